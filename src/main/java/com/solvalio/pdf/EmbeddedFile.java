/*
 * A read-only view of an embedded file's name and size.
 */
package com.solvalio.pdf;

/**
 * A file embedded in a PDF document.
 */
public interface EmbeddedFile {
	public String getName();

	public int getSize();
}
