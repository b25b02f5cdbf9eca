/*
 * Wraps a PDFBox field to expose its full name, its value as text and the rectangle of its first
 * widget. PDFBox I/O failures become a PDFException that names the field.
 */
package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/**
 * A form field with its widget, over PDFBox's.
 */
public class FormField {
	private final PDField field;

	public FormField(PDField field) {
		this.field = field;
	}

	public String getName() {
		return field.getFullyQualifiedName();
	}

	public String getValue() {
		return field.getValueAsString();
	}

	public void setValue(String value) throws PDFException {
		try {
			field.setValue(value);
		} catch (IOException e) {
			// The field's name goes into the message so that a failure among many fields can be
			// traced.
			throw new PDFException("Can't set the value of " + getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @return the rectangle of the field's widget, in page space.
	 */
	public PDRectangle getRectangle() {
		// Only the first widget counts; a field with no widgets throws IndexOutOfBoundsException
		// here.
		return field.getWidgets().get(0).getRectangle();
	}
}
