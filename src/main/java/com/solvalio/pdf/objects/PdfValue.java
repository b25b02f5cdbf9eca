/*
 * The base of all views: each holds one PDFBox COS node, and wrap turns any COS node into its
 * view. Dictionaries, streams and arrays are kept in a weak map, so wrapping a node again gives
 * the same view while something still holds it, and a new view once it has been collected. Names,
 * strings, numbers, booleans and null get a fresh view on every call.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;

/**
 * A view over a PDFBox COS object. Dictionaries, streams and arrays have one view each, so the
 * same node read twice is the same Java object.
 */
public abstract class PdfValue {
	/**
	 * Weak keys let COS nodes go with their document, and weak values let views nobody holds be
	 * collected.
	 */
	private static final Map<COSBase, WeakReference<PdfValue>> views = new WeakHashMap<COSBase, WeakReference<PdfValue>>();

	protected final COSBase cos;

	protected PdfValue(COSBase cos) {
		this.cos = cos;
		if (cos instanceof COSDictionary || cos instanceof COSArray) {
			synchronized (views) {
				// Registering here rather than in wrap also covers views built directly; a later
				// view of the same node replaces the entry.
				views.put(cos, new WeakReference<PdfValue>(this));
			}
		}
	}

	public COSBase getCOSObject() {
		return cos;
	}

	/**
	 * A value that is not a number throws; PdfInteger and PdfReal override this.
	 */
	public double getNumber() throws PDFException {
		throw new PDFException("Not a number: " + cos);
	}

	/**
	 * The view of a COS object, references followed; null for null.
	 */
	public static PdfValue wrap(COSBase base) {
		if (base instanceof COSObject)
			base = ((COSObject) base).getObject();
		if (base == null)
			return null;
		if (base instanceof COSDictionary || base instanceof COSArray) {
			synchronized (views) {
				WeakReference<PdfValue> ref = views.get(base);
				PdfValue view = ref == null ? null : ref.get();
				if (view != null)
					return view;
			}
			// COSStream extends COSDictionary, so it must be tested first or a stream would get a
			// plain dictionary view.
			if (base instanceof COSStream)
				return new PdfStream((COSStream) base);
			if (base instanceof COSDictionary)
				return new PdfDictionary((COSDictionary) base);
			return new PdfTextArray((COSArray) base);
		}
		if (base instanceof COSName)
			return new PdfName(((COSName) base).getName());
		if (base instanceof COSString)
			return new PdfString((COSString) base);
		// Number and boolean views are built over equal COS values, so their getCOSObject need not
		// be the node that was wrapped.
		if (base instanceof COSInteger)
			return new PdfInteger(((COSInteger) base).intValue());
		if (base instanceof COSFloat)
			return new PdfReal(((COSFloat) base).floatValue());
		if (base instanceof COSBoolean)
			return new PdfBoolean(((COSBoolean) base).getValue());
		if (base instanceof COSNull)
			return new PdfNull();
		throw new IllegalArgumentException("Unknown PDF object " + base);
	}
}
