package com.solvalio.pdf.objects;

import org.apache.pdfbox.cos.COSFloat;

/**
 * A real-number view stored as a float, so 0.1 reads back as 0.10000000149011612.
 */
public class PdfReal extends PdfValue {

	public PdfReal(double value) {
		super(new COSFloat((float) value));
	}

	@Override
	public double getNumber() {
		return ((COSFloat) cos).floatValue();
	}
}
