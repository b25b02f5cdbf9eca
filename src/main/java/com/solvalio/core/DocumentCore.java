package com.solvalio.core;

import com.solvalio.catalog.PageTree;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfDocument;
import com.solvalio.pdf.PdfOptions;
import com.solvalio.pdf.input.PdfInput;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfValue;
import com.solvalio.pdf.render.resources.ResourceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF document opened with PDFBox, and what the products do with it.
 */
public class DocumentCore {
	private PdfDocument document;

	private PageTree pageTree;

	/**
	 * An empty document.
	 */
	public DocumentCore() throws PDFException {
		setDocument(new PDDocument());
	}

	public DocumentCore(String file, PdfOptions options) throws PDFException {
		try {
			setDocument(Loader.loadPDF(new File(file), password(options)));
		} catch (IOException e) {
			throw new PDFException("Can't open " + file + ": " + e.getMessage(), e);
		}
	}

	public DocumentCore(InputStream in, PdfOptions options) throws PDFException {
		this(readInput(in), options);
	}

	public DocumentCore(URL url, PdfOptions options) throws PDFException {
		this(readURL(url), options);
	}

	public DocumentCore(PdfInput input, PdfOptions options) throws PDFException {
		try {
			setDocument(Loader.loadPDF(input.getBytes(), password(options)));
		} catch (IOException e) {
			throw new PDFException("Can't open the document: " + e.getMessage(), e);
		}
	}

	private static PdfInput readInput(InputStream in) throws PDFException {
		try {
			return new PdfInput(in.readAllBytes());
		} catch (IOException e) {
			throw new PDFException("Can't read the document: " + e.getMessage(), e);
		}
	}

	private static PdfInput readURL(URL url) throws PDFException {
		try (InputStream in = url.openStream()) {
			return readInput(in);
		} catch (IOException e) {
			throw new PDFException("Can't open " + url + ": " + e.getMessage(), e);
		}
	}

	private static String password(PdfOptions options) {
		return options == null || options.getPassword() == null ? "" : options.getPassword();
	}

	private void setDocument(PDDocument pdDocument) throws PDFException {
		document = new PdfDocument(pdDocument);
		PdfDictionary pages = (PdfDictionary) PdfValue.wrap(pdDocument.getPages().getCOSObject());
		pageTree = new PageTree(pages, null, new ResourceFactory());
	}

	public PdfDocument getDocument() {
		return document;
	}

	/**
	 * The page tree of the root /Pages node.
	 */
	public PageTree getPageTree() {
		return pageTree;
	}

	public int getPageCount() {
		return document.getPDDocument().getNumberOfPages();
	}

	public void writeDocument(OutputStream out) throws IOException, PDFException {
		document.getPDDocument().save(out);
	}

	public void saveToFile(String fileName) throws IOException, PDFException {
		try (OutputStream out = new FileOutputStream(fileName)) {
			writeDocument(out);
		}
	}
}
