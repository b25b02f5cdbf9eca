/*
 * A stream view: the dictionary part comes from PdfDictionary, and the data is written raw and
 * read decoded.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.pdfbox.cos.COSStream;

/**
 * A PDF stream: a dictionary with data.
 */
public class PdfStream extends PdfDictionary {

	public PdfStream() {
		this(new COSStream());
	}

	PdfStream(COSStream cos) {
		super(cos);
	}

	/**
	 * Sets the data, already encoded as the stream's /Filter says.
	 */
	public void setData(byte[] data) throws PDFException {
		// The raw output skips the filters, so the data must already be encoded as /Filter names;
		// the try block closes the stream before returning.
		try (OutputStream out = ((COSStream) cos).createRawOutputStream()) {
			out.write(data);
		} catch (IOException e) {
			throw new PDFException("Can't write stream data.", e);
		}
	}

	/**
	 * The data, decoded.
	 */
	public byte[] getStreamBytes() throws PDFException {
		// createInputStream applies the stream's filters, so data written with setData reads back
		// decoded.
		try (InputStream in = ((COSStream) cos).createInputStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new PDFException("Can't read stream data.", e);
		}
	}
}
