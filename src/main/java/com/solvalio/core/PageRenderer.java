package com.solvalio.core;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.util.DocumentChecks;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

/**
 * One page of a DocumentCore.
 */
public class PageRenderer {
	private final DocumentCore core;

	private final int index;

	PageRenderer(DocumentCore core, int index) {
		this.core = core;
		this.index = index;
	}

	/**
	 * Adds a text field with one widget at rect (points from the page's lower left) to the
	 * document's form, made when missing, and to this page.
	 */
	public FormField createFormField(String name, Rectangle2D rect) throws PDFException {
		DocumentChecks.ensureOpen(core);
		PDDocument document = core.getDocument().getPDDocument();
		PDPage page = getPDPage();
		PDAcroForm form = document.getDocumentCatalog().getAcroForm();
		if (form == null) {
			form = new PDAcroForm(document);
			PDResources resources = new PDResources();
			resources.put(COSName.HELV, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(resources);
			form.setDefaultAppearance("/Helv 0 Tf 0 g");
			document.getDocumentCatalog().setAcroForm(form);
		}
		PDTextField field = new PDTextField(form);
		field.setPartialName(name);
		PDAnnotationWidget widget = field.getWidgets().get(0);
		PDRectangle box = page.getMediaBox();
		widget.setRectangle(new PDRectangle(box.getLowerLeftX() + (float) rect.getX(), box.getLowerLeftY() + (float) rect.getY(), (float) rect.getWidth(), (float) rect.getHeight()));
		widget.setPage(page);
		widget.setPrinted(true);
		try {
			page.getAnnotations().add(widget);
		} catch (IOException e) {
			throw new PDFException("Can't add the field " + name + ": " + e.getMessage(), e);
		}
		form.getFields().add(field);
		return new FormField(field);
	}

	PDPage getPDPage() {
		return core.getDocument().getPDDocument().getPage(index);
	}
}
