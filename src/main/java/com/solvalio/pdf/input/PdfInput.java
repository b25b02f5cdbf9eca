/*
 * Holds PDF bytes; getBytes returns the very array passed in.
 */
package com.solvalio.pdf.input;

/**
 * A PDF already in memory.
 */
public class PdfInput {
	private final byte[] bytes;

	public PdfInput(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
