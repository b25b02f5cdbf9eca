/*
 * Turns a PDF rectangle array into a Rectangle2D whose width and height are never negative.
 */
package com.solvalio.pdf.utils;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfTextArray;

import java.awt.geom.Rectangle2D;

public class RectUtils {

	/**
	 * The rectangle of a PDF [x1 y1 x2 y2] array, or null for null.
	 */
	public static Rectangle2D toRectangle(PdfTextArray array) throws PDFException {
		if (array == null)
			return null;
		double x1 = array.get(0).getNumber(), y1 = array.get(1).getNumber();
		double x2 = array.get(2).getNumber(), y2 = array.get(3).getNumber();
		// The corners may come in any order: [10 20 5 8] gives x 5, y 8, width 5, height 12. An
		// entry that is not a number throws PDFException.
		return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}
}
