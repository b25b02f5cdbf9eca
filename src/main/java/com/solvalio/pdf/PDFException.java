/*
 * Checked exception with a message and, optionally, the underlying cause.
 */
package com.solvalio.pdf;

/**
 * Thrown when a PDF document can't be read, changed or written.
 */
public class PDFException extends Exception {
	/**
	 * A fixed value keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public PDFException(String message) {
		super(message);
	}

	public PDFException(String message, Throwable cause) {
		super(message, cause);
	}
}
