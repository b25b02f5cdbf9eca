/*
 * A name view; nameValue gives the name without its leading slash.
 */
package com.solvalio.pdf.objects;

import org.apache.pdfbox.cos.COSName;

public class PdfName extends PdfValue {

	public PdfName(String name) {
		super(COSName.getPDFName(name));
	}

	public String nameValue() {
		return ((COSName) cos).getName();
	}
}
