/*
 * A thin wrapper over a PDFBox PDDocument that exposes its catalog through this library's PdfValue
 * types.
 */
package com.solvalio.pdf;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfValue;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF document, over PDFBox's.
 */
public class PdfDocument {
	private final PDDocument document;

	public PdfDocument(PDDocument document) {
		this.document = document;
	}

	public PDDocument getPDDocument() {
		return document;
	}

	public PdfDictionary getCatalog() {
		// The cast needs PdfValue.wrap to return a PdfDictionary for the catalog dictionary;
		// otherwise it throws ClassCastException.
		return (PdfDictionary) PdfValue.wrap(document.getDocumentCatalog().getCOSObject());
	}
}
