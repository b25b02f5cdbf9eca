/*
 * A string view over a COSString; the text, the raw bytes and the char codes are all read from the
 * same node.
 */
package com.solvalio.pdf.objects;

import org.apache.pdfbox.cos.COSString;

public class PdfString extends PdfValue {

	public PdfString(String text) {
		super(new COSString(text));
	}

	/**
	 * @param format 1 writes the string in hex form
	 */
	public PdfString(byte[] bytes, int format) {
		// Any format other than 1 gives the literal form.
		super(new COSString(bytes, format == 1));
	}

	PdfString(COSString cos) {
		super(cos);
	}

	public String stringValue() {
		return ((COSString) cos).getString();
	}

	/**
	 * The string's bytes, one char code each.
	 */
	public char[] getChars() {
		byte[] bytes = ((COSString) cos).getBytes();
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			chars[i] = (char) (bytes[i] & 0xFF);
		return chars;
	}
}
