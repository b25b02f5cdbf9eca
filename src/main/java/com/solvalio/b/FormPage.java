/*
 * Wraps one PDPage of a FormDocument so signature fields can be placed on it and the page can be
 * rendered. Adding a field links four places: the widget points at the page, the page's
 * annotations hold the widget, the field joins the document's form fields, and its widget joins
 * the document's widget list.
 */
package com.solvalio.b;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.d.b.FormWidget;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * A page of a form document.
 */
public class FormPage {
	private final FormDocument document;
	private final PDPage page;

	FormPage(FormDocument document, PDPage page) {
		this.document = document;
		this.page = page;
	}

	/** Adds a signature field with one widget over the rectangle. */
	public void addSignatureField(String name, Rectangle2D rect) throws PDFException {
		PDSignatureField field = new PDSignatureField(document.form);
		field.setPartialName(name);
		FormWidget widget = new FormWidget();
		// The rectangle is used in page coordinates as given, with no shift by the page's boxes.
		widget.setRectangle(new PDRectangle((float) rect.getX(), (float) rect.getY(), (float) rect.getWidth(),
				(float) rect.getHeight()));
		widget.setPage(page);
		field.setWidgets(List.of(widget));
		// The page's annotations take the widget first, so when that fails the field is in neither
		// the form nor the widget list.
		try {
			page.getAnnotations().add(widget);
		} catch (IOException e) {
			throw new PDFException("Can't add the widget to the page", e);
		}
		document.form.getFields().add(field);
		document.getWidgets().add(widget);
	}

	/** The page rendered at 72 dots per inch. */
	public BufferedImage renderImage() throws PDFException {
		try {
			return new PDFRenderer(document).renderImage(document.getPages().indexOf(page));
		} catch (IOException e) {
			throw new PDFException("Can't render the page", e);
		}
	}
}
