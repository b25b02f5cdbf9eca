/*
 * Delegates code-to-glyph-name lookup to PDFBox's shared StandardEncoding table, so every instance
 * gives the same answers.
 */
package com.solvalio.pdf.encoding;

import org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding;

/**
 * The standard Latin text encoding: the glyph name of each one-byte code, from PDFBox's encoding tables.
 */
public class FontEncoding {
	/** The glyph name of a code, or ".notdef" if the encoding has none. */
	public String getName(int code) {
		return StandardEncoding.INSTANCE.getName(code);
	}
}
