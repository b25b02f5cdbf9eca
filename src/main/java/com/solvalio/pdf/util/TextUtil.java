/*
 * Collapses white space, so "  a \t b\n" becomes "a b"; null text throws NullPointerException.
 */
package com.solvalio.pdf.util;

public class TextUtil {

	/**
	 * Trims text and turns each run of white space into one space.
	 */
	public static String normalize(String text) {
		return text.trim().replaceAll("\\s+", " ");
	}
}
