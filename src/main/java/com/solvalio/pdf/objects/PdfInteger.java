/*
 * An integer view; getNumber widens to double so that integers and reals read alike through
 * PdfValue.
 */
package com.solvalio.pdf.objects;

import org.apache.pdfbox.cos.COSInteger;

public class PdfInteger extends PdfValue {

	public PdfInteger(int value) {
		super(COSInteger.get(value));
	}

	public int intValue() {
		return ((COSInteger) cos).intValue();
	}

	@Override
	public double getNumber() {
		return intValue();
	}
}
