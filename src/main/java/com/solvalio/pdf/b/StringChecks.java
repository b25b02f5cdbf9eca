/*
 * A null-or-blank test for any value.
 */
package com.solvalio.pdf.b;

public class StringChecks {
	/** True for null or a string of only white space. */
	public static boolean isBlank(Object value) {
		// A non-null value that isn't a String is never blank; for example, an Integer gives
		// false.
		return value == null || value instanceof String && ((String) value).isBlank();
	}
}
