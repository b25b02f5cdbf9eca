/*
 * Immutable holder for an encrypted PDF's password; the constructor also accepts null.
 */
package com.solvalio.pdf;

/**
 * Options for opening a PDF: the password of an encrypted file.
 */
public class PdfOptions {
	private final String password;

	public PdfOptions(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
