/*
 * Wraps an existing PDF stream as a data source and returns it unchanged.
 */
package com.solvalio.pdf.content.source;

import com.solvalio.pdf.objects.PdfStream;

/**
 * Data held in a PDF stream.
 */
public class StreamDataSource {
	private final PdfStream stream;

	public StreamDataSource(PdfStream stream) {
		this.stream = stream;
	}

	public PdfStream getStream() {
		return stream;
	}
}
