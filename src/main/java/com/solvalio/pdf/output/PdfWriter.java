/*
 * Turns a value into an indirect reference over the value's own COS node, so later edits to that
 * value show in what the reference points at; each call makes a new reference.
 */
package com.solvalio.pdf.output;

import com.solvalio.pdf.PdfDocument;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfValue;

import org.apache.pdfbox.cos.COSObject;

/**
 * Adds objects to a document; each is written as an indirect object when the document is saved.
 */
public class PdfWriter {
	private final PdfDocument document;

	public PdfWriter(PdfDocument document) {
		this.document = document;
	}

	public PdfReference addObject(PdfValue value) {
		return new PdfReference(new COSObject(value.getCOSObject()));
	}
}
