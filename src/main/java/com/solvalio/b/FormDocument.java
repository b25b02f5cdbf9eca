/*
 * Builds a new PDF around a single interactive form: the constructor attaches that form to the
 * catalog, pages are added by size, and FormPage wrappers place signature fields into the form
 * through the package-visible form field while adding each widget to the document's own list.
 */
package com.solvalio.b;

import com.solvalio.pdf.d.b.FormWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

/**
 * A document with one form: its pages and the widgets of its fields.
 */
public class FormDocument extends PDDocument {
	final PDAcroForm form = new PDAcroForm(this);
	private final List<FormWidget> widgets = new ArrayList<>();

	public FormDocument() {
		getDocumentCatalog().setAcroForm(form);
	}

	/** Adds a page of the given size in points. */
	public void addPage(double width, double height) {
		// Width and height become the page's media box, narrowed to float.
		addPage(new PDPage(new PDRectangle((float) width, (float) height)));
	}

	public FormPage getFormPage(int index) {
		// Each call makes a new wrapper over the page at index.
		return new FormPage(this, getPage(index));
	}

	/** The form; the document holds just one, so it is the document itself. */
	public FormDocument getForm() {
		return this;
	}

	/** The widgets of the form's fields, in the order they were added. */
	public List<FormWidget> getWidgets() {
		// This is the live list, not a copy, and FormPage.addSignatureField appends to it.
		return widgets;
	}
}
