package com.solvalio.b;

import com.solvalio.pdf.d.b.b_2;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

/**
 * A document with one form: its pages and the widgets of its fields.
 */
public class h extends PDDocument {
	final PDAcroForm form = new PDAcroForm(this);
	private final List<b_2> widgets = new ArrayList<>();

	public h() {
		getDocumentCatalog().setAcroForm(form);
	}

	/** Adds a page of the given size in points. */
	public void b(double width, double height) {
		addPage(new PDPage(new PDRectangle((float) width, (float) height)));
	}

	public j i(int index) {
		return new j(this, getPage(index));
	}

	/** The form; the document holds just one, so it is the document itself. */
	public h ab() {
		return this;
	}

	/** The widgets of the form's fields, in the order they were added. */
	public List<b_2> b() {
		return widgets;
	}
}
