/*
 * Declares what a font offers the PDF text code: measuring widths and line height, building glyphs
 * and text segments, and checking which characters it can show. It also creates layouts from
 * string bytes or text arrays. deriveFont, setMetrics and setEncoding tie it to CharWidths and a
 * CharMapper. getEncodingType uses the same 0 or 1 convention as CharMapper's type.
 */
package com.solvalio.text.font;

import com.solvalio.pdf.objects.PdfTextArray;
import com.solvalio.pdf.render.PdfGraphics;
import com.solvalio.pdf.render.TextState;
import com.solvalio.pdf.text.GlyphInfo;
import com.solvalio.pdf.text.TextSegment;
import com.solvalio.text.font.encoding.CharMapper;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * A font that measures, lays out and draws PDF text.
 */
public interface TextFont {

	double measureWidth(char[] text, PdfGraphics g, Stroke outlineStroke, AffineTransform oldTransform);

	double measureLineHeight(char[] chars, TextState state);

	GlyphInfo buildGlyphs(char[] chars, TextState state);

	TextSegment buildTextSegment(char[] text, TextState state);

	boolean canDisplay(String text);

	double getAscent();

	double getDescent();

	float getFontSize();

	double charWidth(char charCode);

	boolean hasGlyph(char ch);

	/**
	 * @return 0 for one byte a code, 1 for two
	 */
	int getEncodingType();

	double getMaxHeight();

	AffineTransform normalizeTransform(AffineTransform oldTrans);

	TextFont deriveFont(CharWidths widths, CharMapper encoding, float size);

	void setMetrics(CharWidths metrics);

	void setEncoding(CharMapper encoding);

	double getGlyphOffset(int glyphIndex);

	boolean isKerned(int glyphIndex);

	int getLeading();

	boolean isSpecialChar(int charCode);

	/**
	 * Both overloads build a TextLayout2 for a text state: this one from the bytes of one string,
	 * the next from a PdfTextArray.
	 */
	TextLayout2 createLayout(TextState state, FontRenderContext frc, char[] pdfBytes);

	TextLayout2 createLayout(TextState state, FontRenderContext frc, PdfTextArray pdfBytes);

	Shape getGlyphOutline(char pdfCode);

	int getUnitsPerEm();
}
