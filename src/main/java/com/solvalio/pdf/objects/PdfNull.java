/*
 * The view of PDF null, always wrapping PDFBox's shared null object.
 */
package com.solvalio.pdf.objects;

import org.apache.pdfbox.cos.COSNull;

public class PdfNull extends PdfValue {

	public PdfNull() {
		super(COSNull.NULL);
	}
}
