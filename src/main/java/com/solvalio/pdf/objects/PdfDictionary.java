/*
 * A dictionary view over a COSDictionary, taking keys as plain strings and turning them into PDF
 * names. Reads go through PdfValue.wrap, so references are followed and a missing key yields null.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;

/**
 * A PDF dictionary.
 */
public class PdfDictionary extends PdfValue {

	public PdfDictionary() {
		this(new COSDictionary());
	}

	PdfDictionary(COSDictionary cos) {
		super(cos);
	}

	private COSDictionary dictionary() {
		return (COSDictionary) cos;
	}

	/**
	 * The value under key, references followed, or null.
	 */
	public PdfValue get(String key) throws PDFException {
		return wrap(dictionary().getDictionaryObject(COSName.getPDFName(key)));
	}

	/**
	 * The same lookup as get, without declaring PDFException.
	 */
	public PdfValue lookup(String key) {
		return wrap(dictionary().getDictionaryObject(COSName.getPDFName(key)));
	}

	public PdfValue getObject(String key) {
		return lookup(key);
	}

	public void put(String key, PdfValue value) {
		// A null value throws NullPointerException here; use remove to drop a key.
		dictionary().setItem(COSName.getPDFName(key), value.getCOSObject());
	}

	/**
	 * Stores dict as an indirect reference.
	 */
	public void putReference(String key, PdfDictionary dict) {
		// Each call makes a new COSObject around the dictionary's own node, so later edits to dict
		// show through the reference.
		dictionary().setItem(COSName.getPDFName(key), new COSObject(dict.getCOSObject()));
	}

	public void remove(String key) {
		dictionary().removeItem(COSName.getPDFName(key));
	}
}
