/*
 * Lists the fields of an AcroForm that hold values, wrapping each one in a new FormField on every
 * call.
 */
package com.solvalio.pdf.form;

import java.util.Vector;

import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;

/**
 * The fields of a document's AcroForm.
 */
public class FormFields {
	private final PDAcroForm form;

	public FormFields(PDAcroForm form) {
		this.form = form;
	}

	/**
	 * @return the terminal fields, those that hold a value.
	 */
	public Vector<FormField> getFields() {
		Vector<FormField> fields = new Vector<FormField>();
		// The field tree also yields non-terminal fields, which only group children; they are
		// skipped, and the rest keep their tree order.
		for (PDField field : form.getFieldTree())
			if (field instanceof PDTerminalField)
				fields.add(new FormField(field));
		return fields;
	}
}
