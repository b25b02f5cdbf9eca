package com.solvalio.pdf.b;

public class w {
	/** True for null or a string of only white space. */
	public static boolean f(Object value) {
		return value == null || value instanceof String && ((String) value).isBlank();
	}
}
