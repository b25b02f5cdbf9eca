/*
 * Draws a widget's normal appearance as a stack of text lines and installs it on the widget. write
 * builds a stream the size of the widget's rectangle and picks a font size so all lines fit
 * vertically. It prints each line one leading below the last, then replaces the widget's
 * appearance dictionary with one holding only this stream.
 */
package com.solvalio.b.f;

import com.solvalio.b.FormDocument;
import com.solvalio.b.FormPage;
import com.solvalio.pdf.AppearanceItems;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.d.b.FormWidget;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;

/**
 * Writes a widget's appearance stream: lines of text from its top left corner down.
 */
public class AppearanceWriter {
	private static final float MARGIN = 4;

	// The lines to draw come to write(), so the appearance itself is not read here.
	public AppearanceWriter(AppearanceItems appearance) {
	}

	public void write(FormDocument document, FormWidget widget, List<String> lines, FormPage page) throws PDFException {
		PDRectangle box = widget.getRectangle();
		PDAppearanceStream stream = new PDAppearanceStream(document);
		// The bounding box starts at the origin with the widget's size, so stream coordinates run
		// from the widget's lower left corner.
		stream.setBBox(new PDRectangle(box.getWidth(), box.getHeight()));
		stream.setResources(new PDResources());
		// 12 points, smaller when the lines would not fit the height
		float size = Math.min(12, (box.getHeight() - 2 * MARGIN) / (1.2f * Math.max(lines.size(), 1)));
		try (PDPageContentStream out = new PDPageContentStream(document, stream)) {
			// Liberation Sans from PDFBox's jar, a Unicode font for names in Latin, Greek and Cyrillic;
			// loaded before the text block opens
			PDType0Font font = PDType0Font.load(document,
					AppearanceWriter.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
			out.beginText();
			out.setFont(font, size);
			out.setLeading(1.2f * size);
			// The first baseline sits one font size below the top margin, and each newLine then
			// steps down by the 1.2 × size leading.
			out.newLineAtOffset(MARGIN, box.getHeight() - MARGIN - size);
			for (String line : lines) {
				out.showText(line);
				out.newLine();
			}
			out.endText();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			throw new PDFException("Can't write the widget's appearance", e);
		}
		PDAppearanceDictionary appearance = new PDAppearanceDictionary();
		appearance.setNormalAppearance(stream);
		widget.setAppearance(appearance);
	}
}
