/*
 * Null-safe helpers for comparing strings and reading any value as an int.
 */
package com.solvalio.pdf.utils;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfValue;

public class PdfUtils {

	public static boolean stringsEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The number as an int; 0 for null or a value that is not a number.
	 */
	public static int toInt(PdfValue value) {
		try {
			// The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
			return value == null ? 0 : (int) value.getNumber();
		} catch (PDFException e) {
			return 0;
		}
	}
}
