/*
 * An array view over a COSArray. Element reads go through PdfValue.wrap; writes store each value's
 * COS node, so arrays and dictionaries placed in the array stay shared with their views.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSObject;

/**
 * A PDF array.
 */
public class PdfTextArray extends PdfValue {

	public PdfTextArray() {
		this(new COSArray());
	}

	PdfTextArray(COSArray cos) {
		super(cos);
	}

	private COSArray array() {
		return (COSArray) cos;
	}

	public int size() {
		return array().size();
	}

	/**
	 * The element at index, references followed.
	 */
	public PdfValue get(int index) throws PDFException {
		return wrap(array().getObject(index));
	}

	public PdfValue getObject(int index) {
		// The same as get, without declaring PDFException.
		return wrap(array().getObject(index));
	}

	public void add(PdfValue value) {
		array().add(value.getCOSObject());
	}

	public void insert(PdfValue value, int index) {
		// Later elements shift up by one.
		array().add(index, value.getCOSObject());
	}

	public void remove(int index) {
		array().remove(index);
	}

	public PdfReference addReference(PdfDictionary dict) {
		// Appends by inserting at the current size.
		return insertReference(dict, size());
	}

	public PdfReference insertReference(PdfDictionary dict, int index) {
		PdfReference ref = new PdfReference(new COSObject(dict.getCOSObject()));
		// The array keeps the reference's own node, so the returned PdfReference stands for the
		// stored element.
		array().add(index, ref.getCOSObject());
		return ref;
	}
}
