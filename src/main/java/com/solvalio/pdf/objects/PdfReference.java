/*
 * An indirect reference view; PdfValue does not register it among its shared views.
 */
package com.solvalio.pdf.objects;

import org.apache.pdfbox.cos.COSObject;

/**
 * An indirect reference to a PDF object.
 */
public class PdfReference extends PdfValue {

	public PdfReference(COSObject cos) {
		super(cos);
	}
}
