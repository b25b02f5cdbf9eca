/*
 * The PDFException that font readers throw, as CffFont does when its CFF table holds no font.
 */
package com.solvalio.pdf.font.truetype;

import com.solvalio.pdf.PDFException;

/**
 * Thrown when a font program can't be read.
 */
public class FontException extends PDFException {
	private static final long serialVersionUID = 1L;

	public FontException(String message) {
		super(message);
	}
}
