/*
 * A boolean view; PDFBox supplies its shared true and false objects, so no new COS node is made.
 */
package com.solvalio.pdf.objects;

import org.apache.pdfbox.cos.COSBoolean;

public class PdfBoolean extends PdfValue {

	public PdfBoolean(boolean value) {
		super(COSBoolean.getBoolean(value));
	}

	public boolean booleanValue() {
		return ((COSBoolean) cos).getValue();
	}
}
