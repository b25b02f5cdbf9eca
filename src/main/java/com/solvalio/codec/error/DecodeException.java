/*
 * Checked exception that codec code throws when input data can't be decoded.
 */
package com.solvalio.codec.error;

/**
 * Thrown when coded data can't be decoded.
 */
public class DecodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public DecodeException(String message) {
		super(message);
	}
}
