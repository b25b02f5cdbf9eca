package com.solvalio.text.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfTextArray;
import com.solvalio.pdf.objects.PdfValue;
import com.solvalio.pdf.render.PdfGraphics;
import com.solvalio.pdf.render.TextState;
import com.solvalio.pdf.text.GlyphInfo;
import com.solvalio.pdf.text.TextSegment;
import com.solvalio.text.font.encoding.CharMapper;
import com.solvalio.text.font.encoding.EncodedText;
import com.solvalio.text.font.metrics.FontDescriptor;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GlyphFont implements TextFont {

	/**
	 * The awt font
	 */
	protected Font font;

	/**
	 * Fine rendering context for glyph layout
	 */
	protected final static FontRenderContext renderContext = new FontRenderContext(new AffineTransform(), true, true);

	/**
	 * Character widths for this font
	 */
	protected CharWidths metrics;
	
	/**
	 * Text encoding object
	 */
	protected CharMapper encoding;
	
	/**
	 * Ascent and descent as fractions of the font size
	 */
	protected double ascent, descent;

	/**
	 * The PDF font descriptor (or null, if unavailable)
	 */
	protected FontDescriptor fontDescriptor;

	/**
	 * Wrap a glyph font
	 * @param widths Glyphs widths for lines of text
	 * @param font The actual font
	 * @param ptSize Size of the font in points
	 * @param encoding Character encoding of the font
	 * @param fontDescriptor The PDF font descriptor, or null to use the font's own bounds
	 */
	public GlyphFont(CharWidths widths, Font font, float ptSize, CharMapper encoding, FontDescriptor fontDescriptor) {
		this.metrics = widths;
		this.font = font.deriveFont(ptSize);
		this.encoding = encoding;

		// Measured on the font as passed in, not on the derived this.font.
		Rectangle2D maxEm = font.getMaxCharBounds(new FontRenderContext(new AffineTransform(), true, true));

		// Override ascender and descender, if possible
		if (fontDescriptor != null) {
			// Descriptor metrics are in 1000 units per em: an ascent of 750 becomes 0.75, which
			// getAscent scales to 9 at 12 points.
			ascent = fontDescriptor.getAscent() / 1000.0;
			// Descriptors give descent as a negative value; abs keeps it positive, so -250 becomes
			// 0.25.
			descent = Math.abs(fontDescriptor.getDescent()) / 1000.0;
		} else {
			// In AWT y grows downward, so the top of the max bounds is negative and abs gives the
			// ascent.
			ascent = Math.abs(maxEm.getMinY());
			descent = maxEm.getMaxY();
		}

		this.fontDescriptor = fontDescriptor;
	}

	/**
	 * Draws the text and returns its advance
	 */
	@Override
	public double measureWidth(char[] text, PdfGraphics g, Stroke outlineStroke, AffineTransform oldTransform) {
		// Drawing and measuring happen together; the result is the cursor after all runs.
		RunLayout layout = new RunLayout(g.getState().textState, null, text);
		return layout.drawText(g, outlineStroke, oldTransform);
	}

	/**
	 * Lay out the text as one glyph vector per bidi run
	 * 
	 * @param encoded Text to be shown
	 */
	protected LayoutResult layoutRuns(EncodedText encoded, TextState state) {
		char[] text = encoded.getChars(false);
			
		// The base direction follows the first strong character and is left to right when there is
		// none.
		Bidi bidi = new Bidi(text, 0, null, 0, text.length, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		// Text with a single direction is laid out as one vector and one advance.
		if (!bidi.isMixed()) {
			
			int flags = (bidi.isRightToLeft() ? Font.LAYOUT_RIGHT_TO_LEFT : Font.LAYOUT_LEFT_TO_RIGHT);
			GlyphVector vector = font.layoutGlyphVector(renderContext, text, 0, text.length, flags);
			double width = layoutGlyphs(vector, encoded.getCharCodes(false), 0, state, flags);
			return new LayoutResult(vector, width);
		}
		int runs = bidi.getRunCount();
		GlyphVector[] vectors = new GlyphVector[runs];
		double[] widths = new double[runs];
		
		for(int i = 0; i < runs; i++) {
			
			int start = bidi.getRunStart(i);
			int stop = bidi.getRunLimit(i);
			
			int flags = (bidi.getRunLevel(i) == Bidi.DIRECTION_RIGHT_TO_LEFT ? Font.LAYOUT_RIGHT_TO_LEFT : Font.LAYOUT_LEFT_TO_RIGHT);
			vectors[i] = font.layoutGlyphVector(renderContext, text, start, stop, flags);
			widths[i] = layoutGlyphs(vectors[i], encoded.getCharCodes(false), start, state, flags);
		}
		return new LayoutResult(vectors, widths);
	}
	
	/**
	 * Compute advances for a sequence of glyphs
	 * 
	 * @param glyphVector Output from font.layoutGlyphVector
	 * @return width of the layout line
	 */
	protected double layoutGlyphs(GlyphVector glyphVector, char[] chars, int runStart, TextState state, int glyphFlags) {
		
		double dx = 0;
		
		if (glyphFlags == Font.LAYOUT_LEFT_TO_RIGHT) {
		
			for (int i = 0; i < glyphVector.getNumGlyphs(); i++) {
	
				Point2D pt = glyphVector.getGlyphPosition(i);
				// Only x is replaced, so positions follow the PDF widths rather than AWT's
				// advances; y stays as laid out.
				pt.setLocation(dx, pt.getY()); 
				glyphVector.setGlyphPosition(i, pt);
				
				GlyphMetrics metrics = glyphVector.getGlyphMetrics(i);
				// Glyph i is read as character i of the run, so this path relies on one glyph per
				// character. The PDF width replaces the AWT advance.
				double advance = this.metrics.getWidth(chars[i + runStart], metrics.getAdvance()) + state.charSpacing;
				// Word spacing applies only to the single code ' ', as PDF applies it to code 32.
				if (chars[i + runStart] == ' ')
					advance += state.wordSpacing;
				dx += advance;
			}

			return dx;
		} 
		
		// Right-to-left runs use the vector's own logical width
		return glyphVector.getLogicalBounds().getWidth();
	}
	
	/**
	 * Measure the advance of a line of text, scaled horizontally
	 */
	@Override
	public double measureLineHeight(char[] chars, TextState state) {
		RunLayout layout = new RunLayout(state, null, chars);
		// The width is scaled horizontally; 100 at a scale of 0.5 gives 50.
		return layout.getTotalWidth() * state.horizontalScale;
	}

	/**
	 * @see com.solvalio.text.font.TextFont#buildGlyphs(char[], com.solvalio.pdf.render.TextState)
	 */
	@Override
	public GlyphInfo buildGlyphs(char[] chars, TextState state) {
		EncodedText encoded = this.encoding.map(chars);
		char[] codes = encoded.getCharCodes(false);

		GlyphInfo.GlyphBox[] glyphs = new GlyphInfo.GlyphBox[codes.length];
		List byteSequences = encoded.getByteSequences();
		
		double unnormAscent, unnormDescent;
		// Ascent as a fraction of font size; 9 at 12 points gives 0.75.
		unnormAscent = getAscent() / getFontSize();
		// Descent is negated so each box spans from below the baseline up to the ascent; the box
		// height is ascent minus this value.
		unnormDescent = -getDescent() / getFontSize();

		// Glyph vector for each font, runs needed for bidi
		double xOffset = 0;
		float unitFontSize = getFontSize();
		
		LayoutResult layout = layoutRuns(encoded, state);
		Bidi bidi = new Bidi(encoded.getChars(false), 0, null, 0, codes.length, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		
		for(int i = 0; i < layout.vectors.length; i++) {
			GlyphVector vector = layout.vectors[i];
			int j = 0;
			int glyphCount = vector.getNumGlyphs();
			
			while(j < glyphCount) {
				// Bounds of each character followed by number of glyphs		
				Rectangle2D extents = vector.getGlyphLogicalBounds(j).getBounds2D();
				GlyphMetrics metrics = vector.getGlyphMetrics(j);
				int glyphOrCharIndex = bidi.getRunStart(i) + vector.getGlyphCharIndex(j);
				double width = this.metrics.getWidth(codes[glyphOrCharIndex], metrics.getAdvance());

				extents.setRect(extents.getX(), extents.getY(), width, extents.getHeight());
				j++;

				// Glyphs sharing one character index are merged into a single box; only the first
				// glyph's width is replaced by the PDF width.
				while(j < glyphCount && glyphOrCharIndex == bidi.getRunStart(i) + vector.getGlyphCharIndex(j)) {
					extents.add(vector.getGlyphLogicalBounds(j).getBounds2D());
					j++;
				}
			
				// Dividing by the font size gives unit-size text space; an x of 6 at 12 points
				// becomes 0.5.
				Rectangle2D.Double bbox = new Rectangle2D.Double((xOffset + extents.getMinX()) / unitFontSize, unnormDescent, extents.getWidth()/ unitFontSize, unnormAscent - unnormDescent);
				byte[] rawBytes = (byte[])byteSequences.get(glyphOrCharIndex);
				// Boxes are stored by character index; a character with no glyph of its own keeps
				// a null entry.
				glyphs[glyphOrCharIndex] = new GlyphInfo.GlyphBox(rawBytes, bbox, codes[glyphOrCharIndex] == ' ');
			}
			
			// Runs are placed one after another, so a run's x offset is the sum of the earlier
			// runs' advances.
			xOffset += layout.advances[i];
		}

		// Spacings are scaled by the same font size as the boxes.
		return new GlyphInfo(glyphs, state.charSpacing / unitFontSize, state.wordSpacing / unitFontSize);
	}

	/**
	 * @see com.solvalio.text.font.TextFont#buildTextSegment(char[], com.solvalio.pdf.render.TextState)
	 */
	@Override
	public TextSegment buildTextSegment(char[] text, TextState state) {
		
		EncodedText encoded = this.encoding.map(text);
		LayoutResult layout = layoutRuns(encoded, state);

		double xOffset = 0;
		Vector charLocs = new Vector();

		for(int i = 0; i < layout.vectors.length; i++) {

			for (int j = 0; j < layout.vectors[i].getNumGlyphs(); j++) {
				Point2D gloc = layout.vectors[i].getGlyphPosition(j);
				// Positions are divided by the font size so they match totalWidth and spaceWidth.
				double xUnmappedLoc = (xOffset + gloc.getX()) / getFontSize();
				charLocs.add(new Double(xUnmappedLoc));
			}
			xOffset += (layout.advances[i]);
		}

		double totalWidth = xOffset / getFontSize();
		double spaceWidth = charWidth(' ') / getFontSize();
		
		double ascent = getAscent() / getFontSize();
		double descent = getDescent() / getFontSize();
		String charCodes = new String(encoded.getBytes(false), StandardCharsets.ISO_8859_1);
		
		return new TextSegment(charCodes, totalWidth, charLocs, ascent, descent, spaceWidth, getEncodingType() == 1);
	}

	@Override
	public boolean canDisplay(String text) {

		// canDisplayUpTo returns -1 only when the AWT font can show every character.
		if (font.canDisplayUpTo(text) != -1)
			return false;

		char[] chars = encoding.map(text).getCharCodes(false);

		for(int i = 0; i < chars.length; i++) {
			// A width of zero or less in the metrics counts as a missing glyph.
			if(metrics.getWidth(chars[i], 0) <= 0.0)
				return false;
		}

		return true;
	}

	@Override
	public double getAscent() {
		return ascent * font.getSize2D();
	}

	@Override
	public double getDescent() {
		return descent * font.getSize2D();
	}

	@Override
	public float getFontSize() {
		return font.getSize2D();
	}

	@Override
	public double charWidth(char charCode) {
		double width = metrics.getWidth(charCode, 0);

		// Codes without a width in the metrics fall back to AWT's measured width.
		if (width <= 0)
			return font.getStringBounds(Character.toString(charCode), renderContext).getWidth();

		return width;
	}

	@Override
	public boolean hasGlyph(char ch) {
		char[] charCode = encoding.mapLenient(new char[] {ch}).getCharCodes(true);
		// An empty or null mapping means no glyph.
		if(charCode != null && charCode.length > 0)
			return metrics.hasWidth(charCode[0]);
		return false;
	}

	@Override
	public int getEncodingType() {
		return encoding.getType();
	}

	@Override
	public double getMaxHeight() {
		return font.getMaxCharBounds(renderContext).getHeight();
	}

	/**
	 * Returns the given AffineTransform unchanged.
	 * 
	 * @see com.solvalio.text.font.TextFont#normalizeTransform(java.awt.geom.AffineTransform)
	 */
	@Override
	public AffineTransform normalizeTransform(AffineTransform oldTrans) {
		return oldTrans;
	}

	/**
	 * @see com.solvalio.text.font.TextFont#deriveFont(com.solvalio.text.font.CharWidths, com.solvalio.text.font.encoding.CharMapper, float)
	 */
	@Override
	public TextFont deriveFont(CharWidths widths, CharMapper encoding, float size) {
		return new GlyphFont(widths, font.deriveFont(1f), size, encoding, fontDescriptor);
	}

	/**
	 * @see com.solvalio.text.font.TextFont#setMetrics(com.solvalio.text.font.CharWidths)
	 */
	@Override
	public void setMetrics(CharWidths metrics) {
		this.metrics = metrics;
	}

	/**
	 * @see com.solvalio.text.font.TextFont#setEncoding(com.solvalio.text.font.encoding.CharMapper)
	 */
	@Override
	public void setEncoding(CharMapper encoding) {
		this.encoding = encoding;
	}

	/**
	 * @see com.solvalio.text.font.TextFont#getGlyphOffset(int)
	 */
	@Override
	public double getGlyphOffset(int glyphIndex) {
		return 0;
	}

	/**
	 * @see com.solvalio.text.font.TextFont#isKerned(int)
	 */
	@Override
	public boolean isKerned(int glyphIndex) {
		return false;
	}

	/**
	 * @see com.solvalio.text.font.TextFont#getLeading()
	 */
	@Override
	public int getLeading() {
		return 0;
	}

	/**
	 * @see com.solvalio.text.font.TextFont#isSpecialChar(int)
	 */
	@Override
	public boolean isSpecialChar(int charCode) {
		return false;
	}

	/**
	 * @see com.solvalio.text.font.TextFont#createLayout(TextState, java.awt.font.FontRenderContext, char[])
	 */
	@Override
	public TextLayout2 createLayout(TextState state, FontRenderContext frc, char[] pdfBytes) {
		return new RunLayout(state, frc, pdfBytes);
	}

	/**
	 * @see com.solvalio.text.font.TextFont#createLayout(TextState, java.awt.font.FontRenderContext, PdfTextArray)
	 */
	@Override
	public TextLayout2 createLayout(TextState state, FontRenderContext frc, PdfTextArray pdfBytes) {
		return new RunLayout(state, frc, pdfBytes);
	}

	/**
	 * @see com.solvalio.text.font.TextFont#getGlyphOutline(char)
	 */
	@Override
	public Shape getGlyphOutline(char pdfCode) {
		char[] glyphIndices = encoding.mapToGlyphs(new char[] { pdfCode }).getChars(false);		
		return font.layoutGlyphVector(renderContext, glyphIndices, 0, 1, Font.LAYOUT_LEFT_TO_RIGHT).getOutline();
	}

	/**
	 * @see com.solvalio.text.font.TextFont#getUnitsPerEm()
	 */
	@Override
	public int getUnitsPerEm() {
		// Matches the 1000 divisor used for descriptor metrics.
		return 1000;
	}
	
	/**
	 * A line of text, broken into one or more runs (for rtl, ltr segments).
	 * Text returned reflects logical order
	 * 
	 */
	protected class RunLayout extends TextLayout2 {

		/**
		 * AWT glyph vectors for each run (null for an inserted offset)
		 */
		protected List glyphVectors = new ArrayList();

		/**
		 * Starting offsets within the text for each run
		 */
		protected List offsets = new ArrayList();
		
		/**
		 * The rendering context used for layout.
		 */
		protected FontRenderContext renderContextRun;

		/**
		 * The laid out runs, in logical order
		 */
		protected List runs = new ArrayList();

		/**
		 * Gather all text fragments, flow into runs in logical order
		 */
		public RunLayout(TextState state, FontRenderContext rendering, char[] text) {
			super(state);
			// A null context falls back to the shared one, which has an identity transform with
			// antialiasing and fractional metrics.
			renderContextRun = rendering == null ? GlyphFont.renderContext : rendering;

			appendText(text);
			bounds = collectRunBounds();
		}

		/**
		 * Collect the text segments of a PDF text array into a list.
		 */
		public RunLayout(TextState state, FontRenderContext rendering, PdfTextArray pdfBytes) {
			super(state);
			this.renderContextRun = rendering == null ? GlyphFont.renderContext : rendering;

			for(int i = 0; i < pdfBytes.size(); i++) {
				PdfValue val = null;
				try {
					val = pdfBytes.get(i);
					// Strings become text runs; any other element is read as a number.
					if(val instanceof PdfString)
						appendText(((PdfString)val).getChars());
					else
						addAdjustment(-val.getNumber());
				} catch (PDFException ex) { }
			}
			// Bounds are collected only after every element is appended, so they cover all runs.
			bounds = collectRunBounds();
		}

		// Collect the segments of all runs
		private SegmentList collectRunBounds() {

			List stored = new ArrayList();
			for(Iterator im = runs.iterator(); im.hasNext();)
				stored.add(((RunSegment) im.next()).toSegments());

			return new SegmentList(stored);
		}

		/**
		 * Append each portion of the text; rtl and ltr segments get appended in different runs
		 */
		protected void appendText(char[] text) {
			// Layout all text and flow into runs
			EncodedText encoded = GlyphFont.this.encoding.map(text);
			appendRuns(encoded.getChars(false), encoded.getCharCodes(false));
		}
		
		/**
		 * Break the segment list at the current point. 
		 * Simulates a breaking in the stream of text at the current line end.
		 */
		protected void breakLine() {
			// Records a placeholder at the end of the last glyph, covering the trailing spacing,
			// before the space is appended.
			addOffset(segmentStart, cursor - this.segmentStart);
			appendString(" ");
			
			Rectangle2D lineRect = lineRect(this.segmentStart, this.cursor - this.segmentStart);
			this.segmentRects.add(lineRect);
			// The next line starts at the cursor left after the appended space.
			this.segmentStart = this.cursor;
		}
		
		/**
		 * Determine number of glyphs from current glyph to next character break
		 * 
		 * @param fromGlyph index of the first glyph
		 * @return number of glyphs
		 */
		private int glyphSpanLength(int fromGlyph) {
			
			// A span always holds at least the starting glyph; an index past every vector also
			// gives 1.
			int count = 1;
			
			// Locate glyph vector containing the glyph
			for(Iterator vi = glyphVectors.iterator(); vi.hasNext(); ) {
				GlyphVector gv = (GlyphVector)vi.next();
				
				// A placeholder counts as one glyph.
				if (gv == null)
					fromGlyph--;
				else if (fromGlyph < gv.getNumGlyphs()) {
					
					int charLoc = gv.getGlyphCharIndex(fromGlyph);
					for(int glyph = fromGlyph + 1; glyph < gv.getNumGlyphs(); glyph++) {
						if (gv.getGlyphCharIndex(glyph) != charLoc)
							return count;
						count++;
					}
					return count;
				} else {
					fromGlyph -= gv.getNumGlyphs();
				}
			}
			
			return count;
		}
		
		/**
		 * Used to append text to the run layout, creating runs based on the Bidirectional algorithm
		 * @param text Logical-order text to render
		 * @param chars Character codes mapped to text
		 */
		protected void appendRuns(char[] text, char[] chars) {

			Bidi bidi = new Bidi(text, 0, null, 0, text.length, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
			int runs = bidi.getRunCount();
			
			for(int i = 0; i < runs; i++) {
				
				int start = bidi.getRunStart(i);
				int stop = bidi.getRunLimit(i);
				
				// An odd bidi level is right to left.
				int flags = (bidi.getRunLevel(i) % 2 == 1 ? Font.LAYOUT_RIGHT_TO_LEFT : Font.LAYOUT_LEFT_TO_RIGHT);
				appendRun(font.layoutGlyphVector(renderContextRun, text, start, stop, flags), Arrays.copyOfRange(chars, start, stop), Arrays.copyOfRange(text, start, stop), flags);
			}
		}

		/**
		 * Append a run to the text layout
		 * Maintains a cursor in the text flow context, an offset from the leftmost edge of the first run in the line
		 * @param glyphVector The text to append in glyph codes
		 * @param gviCharmap The character codes used to display the glyphs
		 * @param gviText The raw text used to display the glyphs
		 */
		protected void appendRun(GlyphVector glyphVector, char[] gviCharmap, char[] gviText, int glyphFlags) {

			// The cursor is recorded as this run's offset and RunSegment origin before
			// positionGlyphs advances it; calling positionGlyphs first would shift every run by
			// its own width.
			glyphVectors.add(glyphVector);
			offsets.add(new Double(cursor));
			double runStart = cursor;
			runs.add(new RunSegment(glyphVector, cursor, gviText, gviCharmap));
			positionGlyphs(glyphVector, gviCharmap, glyphFlags);
			// runStart holds the cursor from before positioning, so the bounds start where the run
			// begins, not where it ends.
			segmentRects.add(this.runBounds(glyphVector, runStart));
		}

		/**
		 * @see com.solvalio.text.font.TextLayout2#getBounds()
		 */
		@Override
		public Rectangle2D getBounds() {
			if(getWritingDirection() != 0)
				return super.getBounds();

			// Best vertical bounds: unscaled from plain old font metrics
			double ascent = metrics.getAscent();
			double descent = metrics.getDescent();

			// Width is segmentStart, so trailing char and word spacing are left out.
			return new Rectangle2D.Double(0, -descent, segmentStart, ascent + descent);
		}

		// Get the vertical and horizontal bounds for one glyph vector, from the current position
		private Rectangle2D runBounds(GlyphVector vector, double curPosition) {

			Rectangle2D bb = vector.getVisualBounds();

			if(getWritingDirection() != 0)
				bb.setRect(bb.getMinX(), -(bb.getHeight() + curPosition), bb.getWidth(), bb.getHeight());
			else {
				// Best vertical bounds: unscaled from plain old font metrics
				double ascent = metrics.getAscent();
				double descent = metrics.getDescent();

				bb.setRect(curPosition + bb.getMinX(), -descent, bb.getWidth(), ascent + descent);
			}

			return bb;
		}

		// Leave space for each glyph in the span.
		private void positionGlyphs(GlyphVector glyphVector, char[] chars, int glyphFlags) {

			boolean vertical = (getWritingDirection() == 1);
			CidFontMetrics cidMetrics = null;
			double negHalfAdvance = 0;
			double fullAdvance = 0;
			
			if (vertical && metrics instanceof CidFontMetrics) {
				cidMetrics = (CidFontMetrics)metrics;
				// Half the vertical origin x, negated, centres the glyph on the vertical line.
				// Values are in 1000 units per em, as in getUnitsPerEm; verticalOriginX 1000 at
				// size 10 gives -5.
				negHalfAdvance = - cidMetrics.verticalOriginX / 2000.0	* getFontSize();
				// With verticalAdvance 1000 at size 10 each glyph moves by -10, so vertical text
				// runs toward negative y.
				fullAdvance = - cidMetrics.verticalAdvance / 1000.0 * getFontSize();
			}
			
			// A clear LAYOUT_RIGHT_TO_LEFT bit means a left-to-right run.
			if ((glyphFlags & Font.LAYOUT_RIGHT_TO_LEFT) == 0) {

				// LTR root glyph vector
				double totalWidth = 0;
				// Each vertical glyph sits the origin height below its place; the cursor moves by the advances alone
				double verticalOrigin = 0;
				
				if (vertical && cidMetrics != null)
					verticalOrigin = cidMetrics.verticalOriginY  / 1000.0 * getFontSize();

				double glyphEnd = totalWidth;
				
				for (int i = 0; i < glyphVector.getNumGlyphs(); i++) {
					Point2D pt = glyphVector.getGlyphPosition(i);

					if (vertical && cidMetrics != null)
						pt.setLocation(negHalfAdvance, verticalOrigin + totalWidth);
					else
						pt.setLocation(totalWidth, pt.getY());
					glyphVector.setGlyphPosition(i, pt);

					GlyphMetrics metrics = glyphVector.getGlyphMetrics(i);
					int glyphOrCharIndex = glyphVector.getGlyphCharIndex(i);
					double curWidth = GlyphFont.this.metrics.getWidth(chars[glyphOrCharIndex], metrics.getAdvance());
					
					if (vertical && cidMetrics != null)
						curWidth = fullAdvance;
					
					assert curWidth >= 0;
					
					glyphEnd = totalWidth + curWidth;

					// In vertical mode advances are negative, so spacing is subtracted to keep it
					// growing in the same direction as the text.
					double adv = curWidth + (vertical ? - state.charSpacing : state.charSpacing);
					if (chars[glyphOrCharIndex] == ' ')
						adv += (vertical ? - state.wordSpacing : state.wordSpacing);
					totalWidth += (adv);
				}

				// Keep track of (1) the end of the last glyph, ignoring trailing spacing, (2) the text cursor advance
				this.segmentStart = (this.cursor + glyphEnd);
				this.cursor += totalWidth;
			
			} else {
				// Right-to-left run: advance by the vector's logical width
				this.cursor += (glyphVector.getLogicalBounds().getWidth());
				this.segmentStart = this.cursor;
			}
		}

		/**
		 * Record an offset that the text starts at
		 */
		protected void addOffset(double off, double len) {
			// offsets and glyphVectors stay parallel: each run or placeholder adds exactly one
			// entry to both, and a null vector marks a placeholder that counts as one glyph in
			// every index walk.
			offsets.add(new Double(off));
			glyphVectors.add(null);
		}

		/**
		 * Return a rectangle for this line
		 */
		@Override
		protected Rectangle2D lineRect(double start, double length) {

			if(getWritingDirection() != 0)
				return new Rectangle2D.Double(0, -start - length, getColumnWidth(), length);
			else
				return new Rectangle2D.Double(start, -GlyphFont.this.getDescent(), length, GlyphFont.this.getAscent());
		}
		
		private double getColumnWidth() {
			
			if (metrics instanceof CidFontMetrics) {
				CidFontMetrics cidMetrics = (CidFontMetrics)metrics;
				return cidMetrics.verticalOriginX * getFontSize() / 1000f;
			}
			return 0f;
		}

		/**
		 * Glyphs in the layout, including single space characters
		 */
		public int getGlyphCount() {
			int count = 0;

			for(Iterator vi = glyphVectors.iterator(); vi.hasNext(); ) {
				GlyphVector gv = (GlyphVector)vi.next();
				// Placeholders count as one glyph, matching the index walks in hitTest,
				// getGlyphPosition and getGlyphBounds.
				count += (gv == null ? 1 : gv.getNumGlyphs());
			}

			return count;
		}

		/**
		 * Hit test relative to the start of text (left to right)
		 */
		protected int hitTest(Point2D testPoint) {

			double hitX = testPoint.getX();
			double endLastRun = 0;
			
			Iterator voffs = offsets.iterator();
			if (voffs.hasNext()) {
				
				// Skip the start offset of the first run
				voffs.next();
				int gv = 0, glyphAcc = 0;
				
				while(voffs.hasNext()) {
					
					// Locate in the run
					GlyphVector glyphs = (GlyphVector)glyphVectors.get(gv);
					// Each offset after the first is where the previous run ends, so the hit lands
					// in the first run whose end lies beyond it.
					double beginNextRun = ((Double)voffs.next()).doubleValue();
					
					if (hitX < beginNextRun)
						return glyphAcc + locateGlyph(glyphs, hitX, endLastRun, beginNextRun);
					
					glyphAcc += (glyphs == null ? 1 : glyphs.getNumGlyphs());
					endLastRun = beginNextRun;
					gv++;
				}
				
				// The last run extends to the cursor
				GlyphVector last = (GlyphVector)glyphVectors.get(gv);
				// Past every recorded start, the hit falls in the last run, which ends at the
				// cursor.
				return glyphAcc + locateGlyph(last, hitX, endLastRun, cursor);
			} 
			
			return 0;
		}
		
		/**
		 * Map a glyph based on vertical offset point
		 * @param testPoint Location relative to the left edge of the cursor
		 * @return glyph index (hit character)
		 */
		protected int hitTestVertical(Point2D testPoint) {
			
			double hitY = - testPoint.getY();
			double endLastRun = 0;
			
			Iterator voffs = offsets.iterator();
			if (voffs.hasNext()) {
				
				// Skip the start offset of the first run
				voffs.next();
				int gv = 0, glyphAcc = 0;
				
				while(voffs.hasNext()) {
					
					// Locate in the run
					GlyphVector glyphs = (GlyphVector)glyphVectors.get(gv);
					double beginNextRun = ((Double)voffs.next()).doubleValue();
					
					if (hitY < beginNextRun)
						return glyphAcc + locateGlyphVertical(glyphs, hitY, endLastRun, beginNextRun);
					
					glyphAcc += (glyphs == null ? 1 : glyphs.getNumGlyphs());
					endLastRun = beginNextRun;
					gv++;
				}
				
				// The last run extends to the cursor
				GlyphVector last = (GlyphVector)glyphVectors.get(gv);
				return glyphAcc + locateGlyphVertical(last, hitY, endLastRun, cursor);
			} 
			
			return 0;
		}

		// Return the glyph index at hitX relative to the start of a glyph run
		private int locateGlyph(GlyphVector glyphs, double hitX, double endLastRun, double beginNextRun) {

			if (glyphs == null) {
				// A placeholder has one slot: a hit in its first half returns 0, in its second
				// half 1.
				if (hitX <= (endLastRun + beginNextRun) / 2)
					return 0;
				else
					return 1;
			} else {
	
				double endLastGlyph = 0.0;
				for(int gi = 0; gi < glyphs.getNumGlyphs(); gi++) {
					Shape glyphBounds = glyphs.getGlyphLogicalBounds(gi);
					double endCurrentGlyph = glyphBounds.getBounds2D().getMaxX();
					// The cut is the centre of glyph gi: with ends at 10 and 20, a hit at 14
					// returns gi and one at 16 moves on.
					if (hitX - endLastRun <= (endLastGlyph + endCurrentGlyph) / 2)
						return gi;
					
					endLastGlyph = endCurrentGlyph;
				}
				
				// Past the centre of the last glyph, the index after the run is returned.
				return (glyphs.getNumGlyphs());
			}
		}
		
		// Return the glyph index at hitY relative to the start of a glyph run
		private int locateGlyphVertical(GlyphVector glyphs, double hitY, double endLastRun, double beginNextRun) {

			if (glyphs == null) {
				if (hitY <= (endLastRun + beginNextRun) / 2)
					return 0;
				else
					return 1;
			} else {
	
				double endLastGlyph = 0.0;
				for(int gi = 0; gi < glyphs.getNumGlyphs(); gi++) {
					Shape glyphBounds = glyphs.getGlyphLogicalBounds(gi);
					double endCurrentGlyph = glyphBounds.getBounds2D().getMaxY();
					if (hitY - endLastRun <= (endLastGlyph + endCurrentGlyph) / 2)
						return gi;
					
					endLastGlyph = endCurrentGlyph;
				}
				
				return (glyphs.getNumGlyphs());
			}
		}

		/**
		 * Get a glyph position
		 */
		public Point2D getGlyphPosition(int glyphIndex) {

			Iterator offs = offsets.iterator();
			Iterator vecs = glyphVectors.iterator();

			while(offs.hasNext()) {
				
				Double outerOffs = (Double)offs.next();
				GlyphVector glyph = (GlyphVector)vecs.next();
				int count = (glyph == null ? 1 : glyph.getNumGlyphs());
				
				if (glyphIndex < count) {
					
					if (glyph == null)
						return new Point2D.Double(outerOffs.doubleValue(), 0);
					
					// Vertical runs follow one another down y
					Point2D innerPos = glyph.getGlyphPosition(glyphIndex); 
					return new Point2D.Double(innerPos.getX() + (isVertical() ? 0 : outerOffs.doubleValue()), innerPos.getY() + (isVertical() ? outerOffs.doubleValue() : 0));
				}
				
				glyphIndex -= (glyph == null ? 1 : glyph.getNumGlyphs());
			}

			// An index past every run maps to the end of the last glyph.
			return new Point2D.Double(this.segmentStart, 0.0);
		}

		/**
		 * Glyph bounds
		 */
		public Rectangle2D getGlyphBounds(int glyphIndex) {
			
			Iterator offs = offsets.iterator();
			Iterator vecs = glyphVectors.iterator();
			
			while(offs.hasNext()) {

				Double outerOffs = (Double)offs.next();
				GlyphVector glyph = (GlyphVector)vecs.next();
				int count = (glyph == null ? 1 : glyph.getNumGlyphs());

				if (glyphIndex < count) {
					
					if (glyph == null) {

						// End, is the final cursor position
						double end = 0;
					
						if (glyphIndex == getGlyphCount())
							end = cursor;
						else
							end = ((Double)offs.next()).doubleValue();
						
						return new Rectangle2D.Double(outerOffs.doubleValue(), -GlyphFont.this.metrics.getDescent(), end - outerOffs.doubleValue(), GlyphFont.this.getAscent());
					} else {
						
						Rectangle2D glyphBounds = glyph.getGlyphLogicalBounds(glyphIndex).getBounds2D();
						// Y is mirrored so the box is in y-up text space, matching the flip in
						// drawText; vertical runs follow one another down y.
						glyphBounds.setRect(glyphBounds.getMinX() + (isVertical() ? 0 : outerOffs.doubleValue()), -glyphBounds.getMaxY() - (isVertical() ? outerOffs.doubleValue() : 0), glyphBounds.getWidth(), glyphBounds.getHeight());
						return glyphBounds;
					}
				}
					
				glyphIndex -= (glyph == null ? 1 : glyph.getNumGlyphs());
			}
			
			return new Rectangle2D.Double();
		}

		public Rectangle2D getRangeBounds(int glyphStart, int glyphEnd) {

			// Bounds of the start and end glyphs
			Rectangle2D boundRect = getGlyphBounds(glyphStart);
			// Only the two end glyphs are measured; on one line their union covers the glyphs
			// between them.
			boundRect.add(getGlyphBounds(glyphEnd));

			return boundRect;
		}
		
		/**
		 * Returns width of a space in this font.
		 * 
		 * @return The width of a space in this font.
		 */
		@Override
		public double getSpaceAdvance() {

			double spaceWidth = charWidth(' ');
			// A zero width falls back to the space width held by the metrics.
			if (spaceWidth == 0.0)
				spaceWidth = metrics.getSpaceWidth();
			
			return spaceWidth;
		}
		
		/**
		 * Obtain an advance vector for the layout
		 */
		@Override
		public double[] getAdvanceVector() {
			
			if(getWritingDirection() != 0) 
				return new double[] { 0, - cursor };
			
			return new double[] { cursor, 0 };
		}

		/**
		 * From TextLayout2, return the font 
		 */
		protected TextFont getOwnerFont() {
			return GlyphFont.this;
		}

		/**
		 * Get the character metrics for this layout
		 */
		@Override
		protected CharWidths getMetrics() {
			return metrics;
		}

		/**
		 * Draw the glyphs
		 */
		@Override
		public double drawText(PdfGraphics graphics, Stroke outlineStroke, AffineTransform oldTransform) {

			// PDF text space has y up while AWT has y down, so glyphs are drawn flipped; the flip
			// is paired with restore.
			graphics.scale(1, -1);
			drawRuns(graphics, outlineStroke);
			graphics.restore();
			// The returned advance includes char and word spacing.
			return this.cursor;
		}
			
		/**
		 * Draw glyphs for each run
		 */
		private void drawRuns(PdfGraphics graphics, Stroke outlineStroke) {

			if (glyphVectors.isEmpty())
				return;
			
			Iterator gs = glyphVectors.iterator();
			int runNum = 0;

			// Glyph positions are relative to each run's start, so the graphics move to the first
			// run and then by each run's width.
			translateCursor(graphics, getRunStart(0));
				
			while(gs.hasNext()) {

				GlyphVector glyphs = (GlyphVector)gs.next();
				
				if (glyphs != null)
					drawGlyphs(glyphs, graphics, outlineStroke);

				// Advance to the next run
				translateCursor(graphics, getRunWidth(runNum++));
			}
		}
		
		/**
		 * Translate the text cursor by a distance
		 */
		private void translateCursor(PdfGraphics graphics, double distance) {
			if(getWritingDirection() != 0)
				graphics.g2d.translate(0, distance);
			else
				graphics.g2d.translate(distance, 0);				
		}
			
		/**
		 * Draw one run of glyphs
		 */
		private void drawGlyphs(GlyphVector glyphs, PdfGraphics graphics, Stroke outlineStroke) {

			if (graphics.getState().textState.isFilled())
				graphics.fillGlyphVector(glyphs, 0.0f, 0.0f);

			if (graphics.getState().textState.isStroked()) {
				Stroke old = graphics.g2d.getStroke();
				graphics.g2d.setStroke(outlineStroke);
				// The outline stroke is set only for this call and the previous stroke is put
				// back.
				graphics.strokeShape(glyphs.getOutline());
				graphics.g2d.setStroke(old);
			}

			if (graphics.getState().textState.isClipped())
				graphics.addTextClip(glyphs.getOutline());
		}
		
		/**
		 * Get starting offset of the run, relative to 0->new cursor(0)
		 */
		private double getRunStart(int gi) {
			return ((Double)offsets.get(gi)).doubleValue();
		}

		/**
		 * Lookup run width from the offsets array
		 */
		private double getRunWidth(int gi) {
		
			double runEnd = cursor;

			// The last run ends at the cursor.
			if (gi < offsets.size() - 1)
				runEnd = getRunStart(gi + 1);
			return runEnd - getRunStart(gi);
		}

		public double getTotalWidth() {
			return this.cursor;
		}

		@Override
		protected boolean isVertical() {
			if(getWritingDirection() == 1)
				return true;
			else
				return false;
		}
			
		/**
		 * Direction of the text
		 */
		@Override
		protected int getWritingDirection() {
			return GlyphFont.this.metrics.getWritingMode();
		}
	
		/**
		 * Do the character widths of each run match the widths AWT measures for the same characters?
		 */
		@Override
		public boolean isWidthConsistent() {

			for(Iterator ri = runs.iterator(); ri.hasNext(); ) {
				RunSegment gv = (RunSegment)ri.next();

				String text = new String(gv.chars);

				for(int i = 0; i < text.length(); i++) {

					String piece = text.substring(i, i + 1);
					char[] codes = GlyphFont.this.encoding.map(piece).getCharCodes(true);
					
					// Pieces the encoding cannot map are skipped rather than counted as
					// mismatches.
					if (codes == null)
						continue;
					
					double sum = 0;

					for(int x = 0; x < codes.length; x++)
						sum += metrics.getWidth(codes[x], 0);
					
					// A difference above 0.1 between the metric widths and AWT's width for any
					// piece makes the layout inconsistent.
					if (Math.abs(sum - GlyphFont.this.font.getStringBounds(piece, GlyphFont.renderContext).getWidth()) > .1)
						return false;
				}
			}
			return true;
		}

		@Override
		public List getSegments() {

			List stored = new ArrayList();
			for(Iterator im = runs.iterator(); im.hasNext();)
				stored.add(((RunSegment) im.next()).toSegments());
			return stored;
		}

		/**
		 * A laid out run, with its offset and characters
		 * 
		 */
		protected class RunSegment {
			/**
			 * A single run, containing multiple glyphs
			 */
			GlyphVector vector;
			
			/**
			 * The offset of this run from the start of the layout
			 */
			double offset;
			
			/**
			 * Characters (maybe ligatures) rendered by this run 
			 */
			char[] chars;

			/**
			 * Character codes of the run
			 */
			char[] sourceChars;

			RunSegment(GlyphVector vector, double offset, char[] chars, char[] codes) {
				this.vector = vector;
				this.offset = offset;
				this.chars = chars; 
				this.sourceChars = codes;
			}

			/**
			 * Convert a run into a list of bounds for each glyph, matched with the text segment
			 */
			public List toSegments() {

				List islands = new ArrayList();

				int currentChar = -1;
				Rectangle2D current = null;
				
				boolean vertical = (getWritingDirection() == 1);
								
				for(int i = 0; i < vector.getNumGlyphs(); i++) {

					int charSpan = vector.getGlyphCharIndex(i);
					Rectangle2D next = vector.getGlyphLogicalBounds(i).getBounds2D();

					// Consecutive glyphs with the same character index merge into one piece.
					if (charSpan == currentChar)
						current.add(next);
					else {

						if (current != null) {
							// Vertical runs use y extents and horizontal runs x extents, both
							// shifted by the run offset.
							double dx = vertical ? current.getMinY() + offset : current.getMinX() + offset;
							double width = vertical ? current.getHeight() : current.getWidth();
							islands.add(new RunPiece(sourceChars[currentChar], chars[currentChar], new String(new char[] { chars[currentChar] }), dx, width));
						}

						current = next;
						currentChar = charSpan;
					}
				}

				// The last open piece is added after the loop.
				if (current != null) {

					double dx = vertical ? current.getMinY() + offset : current.getMinX() + offset;
					double width = vertical ? current.getHeight() : current.getWidth();
					islands.add(new RunPiece(sourceChars[currentChar], chars[currentChar], new String(new char[] { chars[currentChar] }), dx, width));
				}

				return islands;
			}
		}
	}
	
	/**
	 * Internal tuple used to store one or more arrays of laid out text, one per run,
	 * with the advance of each.
	 */
	
	protected static class LayoutResult {
		
		public GlyphVector[] vectors;
		public double[] advances;
		public double width;
		
		public LayoutResult(GlyphVector vector, double width) {
			this.vectors = new GlyphVector[] { vector };
			this.advances = new double[] { width };
			this.width = width;
		}
		
		public LayoutResult(GlyphVector[] vectors, double[] advances) {
			this.vectors = vectors;
			this.advances = advances;
			this.width = 0d;
			
			// The total width is the sum of the run advances.
			for(int i = 0; i < advances.length; i++)
				this.width += advances[i];
		}
	}
}
