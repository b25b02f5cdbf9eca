/*
 * Pairs a name from the document's EmbeddedFiles name tree with the source of its file stream, and
 * reports the file's size from that stream.
 */
package com.solvalio.catalog;

import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.source.StreamDataSource;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.utils.PdfUtils;

/**
 * An entry of a document's EmbeddedFiles name tree.
 */
public class EmbeddedFileEntry implements EmbeddedFile {
	private final String name;

	private final StreamDataSource dataSource;

	public EmbeddedFileEntry(String name, StreamDataSource dataSource) {
		this.name = name;
		this.dataSource = dataSource;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The size in the stream's /Params, else the length of its decoded data; 0 without a stream.
	 */
	@Override
	public int getSize() {
		PdfStream stream = dataSource.getStream();
		if (stream == null)
			return 0;
		PdfDictionary params = (PdfDictionary) stream.lookup("Params");
		// A declared /Params /Size wins over the data, so the stream is decoded only when that
		// entry is absent.
		if (params != null && params.lookup("Size") != null)
			return PdfUtils.toInt(params.lookup("Size"));
		try {
			return stream.getStreamBytes().length;
		} catch (PDFException e) {
			return 0;
		}
	}

	public StreamDataSource getDataSource() {
		return dataSource;
	}
}
