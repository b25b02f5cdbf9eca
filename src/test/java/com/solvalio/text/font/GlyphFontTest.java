/*
 * Checks GlyphFont, which takes advances from PDF width tables (CharWidths, CidFontMetrics) and
 * outlines from an AWT font, here Liberation Sans from PDFBox's bundled resources. The static
 * fixtures build a small table and mapper, font() wraps them at a size, and state() sets character
 * spacing, word spacing and horizontal scale. The tests trace spacing arithmetic, render modes on
 * a bitmap, glyph boxes, text arrays, bidirectional runs, vertical CID layout and AWT fallbacks.
 */
package com.solvalio.text.font;

import static org.junit.Assert.*;

import com.solvalio.pdf.objects.*;
import com.solvalio.pdf.render.PdfGraphics;
import com.solvalio.pdf.render.TextState;
import com.solvalio.pdf.text.GlyphInfo;
import com.solvalio.pdf.text.TextSegment;
import com.solvalio.text.font.encoding.CharMapper;
import com.solvalio.text.font.metrics.FontDescriptor;

import java.awt.*;
import java.awt.font.FontRenderContext;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.util.*;
import java.util.List;

import org.junit.Test;

public class GlyphFontTest {
	static final Font AWT;
	static final CharMapper MAPPER;
	static {
		try {
			AWT = Font.createFont(Font.TRUETYPE_FONT, GlyphFontTest.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Map<Character, Character> table = new HashMap<Character, Character>();
		for (char c : " ABCI\u00e9".toCharArray())
			table.put(c, c);
		table.put('\u00e0', '\u05d0');
		table.put('\u00e1', '\u05d1');
		MAPPER = new CharMapper(0, table);
	}

	// Widths from code 32: space 250, A 600 (or a), B 700, I 300, e acute 550, Hebrew 500; C none
	static double[] widths(double a) {
		// 202 entries for codes 32 to 233 (0xE9), indexed by code minus 32; a zero entry, such as
		// C's, counts as no glyph.
		double[] w = new double[0xEA - 32];
		w[0] = 250; w['A' - 32] = a; w['B' - 32] = 700; w['I' - 32] = 300; w[0xE9 - 32] = 550; w[0xE0 - 32] = 500; w[0xE1 - 32] = 500;
		return w;
	}

	static GlyphFont font(CharWidths w, float size, CharMapper mapper, FontDescriptor d) {
		return new GlyphFont(w, AWT, size, mapper, d);
	}

	static GlyphFont font(double a, float size) {
		return font(new CharWidths(32, widths(a), 750, -250, size), size, MAPPER, new FontDescriptor(750, -250));
	}

	static TextState state(double cs, double ws, double hs) {
		TextState s = new TextState();
		s.charSpacing = cs; s.wordSpacing = ws; s.horizontalScale = hs;
		return s;
	}

	@Test
	public void lineWidthAddsSpacingsAndScales() {
		GlyphFont f = font(600, 10);
		// At size 10: A 6+1, space 2.5+1+2 and B 7+1 give 20.5; measureLineHeight returns it
		// halved by the 0.5 scale, while the layout's total stays unscaled.
		assertEquals(10.25, f.measureLineHeight("A B".toCharArray(), state(1, 2, 0.5)), 1e-4);
		assertEquals(20.5, ((GlyphFont.RunLayout) f.createLayout(state(1, 2, 0.5), null, "A B".toCharArray())).getTotalWidth(), 1e-4);
	}

	@Test
	public void measureWidthDrawsAsRenderModeSays() {
		GlyphFont f = font(600, 100);
		Rectangle2D stem = f.getGlyphOutline('I').getBounds2D();
		int x = 5 + (int) stem.getCenterX(), y = 90 + (int) stem.getCenterY();
		for (int mode = 0; mode < 8; mode++) {
			BufferedImage image = new BufferedImage(60, 100, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.translate(5, 90);
			g.scale(1, -1);
			PdfGraphics pg = new PdfGraphics(g);
			pg.getState().textState.renderMode = mode;
			assertEquals(30, f.measureWidth("I".toCharArray(), pg, new BasicStroke(1), null), 1e-4);
			int inked = 0;
			// Rows past 92, just below the baseline at row 90, weigh 1000, so a count from 1 to
			// 999 means ink only above them.
			for (int i = 0; i < 60; i++)
				for (int j = 0; j < 100; j++)
					inked += image.getRGB(i, j) != 0 ? (j > 92 ? 1000 : 1) : 0;
			// Fill modes (0, 2, 4, 6) ink the stem's centre; modes 1 and 5 stroke only its
			// outline; modes 3 and 7 draw nothing.
			assertEquals("mode " + mode, mode % 4 != 1 && mode % 4 != 3, image.getRGB(x, y) != 0);
			assertEquals("mode " + mode, mode % 4 != 3, inked > 0 && inked < 1000);
			// Modes 4 to 7 clip to the glyph at the end of the text object
			pg.endText();
			// In device space this covers the whole 60 by 100 image, so only a clip left by
			// endText keeps the corner blank.
			g.fillRect(-5, -10, 60, 100);
			assertEquals("mode " + mode, mode < 4, image.getRGB(0, 0) != 0);
			assertTrue(image.getRGB(x, y) != 0);
		}
	}

	@Test
	public void glyphBoxesAndSegmentFollowPdfWidths() {
		GlyphFont f = font(600, 10);
		// Bounds are in text-space units with the size divided out: A is 0.6 wide, 0.1 spacing
		// puts the space at 0.7 (width 0.25), then 0.1 + 0.2 more puts é at 1.25.
		GlyphInfo info = f.buildGlyphs("A \u00e9".toCharArray(), state(1, 2, 1));
		double[] x = { 0, 0.7, 1.25 }, w = { 0.6, 0.25, 0.55 };
		for (int i = 0; i < 3; i++) {
			assertEquals(x[i], info.glyphs[i].bounds.getX(), 1e-4);
			assertEquals(w[i], info.glyphs[i].bounds.getWidth(), 1e-4);
			assertEquals(i == 1, info.glyphs[i].space);
		}
		assertArrayEquals(new byte[] { (byte) 0xE9 }, info.glyphs[2].bytes);
		assertEquals(0.2, info.wordSpacing, 1e-9);
		TextSegment segment = f.buildTextSegment("A \u00e9".toCharArray(), state(1, 2, 1));
		assertEquals("A \u00e9", segment.charCodes);
		assertEquals(1.9, segment.totalWidth, 1e-4);
		assertEquals(1.25, (Double) segment.charLocations.get(2), 1e-4);
		assertEquals(0.75, segment.ascent, 1e-9);
		// With 1 as first argument the pair 0, 'A' is read as one two-byte code 0x0041, giving one
		// A of width 0.6, not two glyphs.
		GlyphFont twoByte = font(new CharWidths(32, widths(600), 750, -250, 10), 10, new CharMapper(1, Collections.singletonMap('A', 'A')), null);
		TextSegment two = twoByte.buildTextSegment(new char[] { 0, 'A' }, state(0, 0, 1));
		assertEquals("\0A", two.charCodes);
		assertTrue(two.twoByte);
		assertEquals(0.6, two.totalWidth, 1e-4);
	}

	@Test
	public void textArrayNumbersMoveFollowingText() {
		PdfTextArray array = new PdfTextArray();
		array.add(new PdfString("AB"));
		array.add(new PdfInteger(-500));
		array.add(new PdfName("skipped"));
		array.add(new PdfString("A"));
		// The name is skipped; -500 moves the next string right by 500/1000 × 10 = 5, so the
		// second A sits at 6 + 7 + 5 = 18.
		GlyphFont.RunLayout layout = (GlyphFont.RunLayout) font(600, 10).createLayout(state(0, 0, 1), null, array);
		assertEquals(3, layout.getGlyphCount());
		assertEquals(18, layout.getGlyphPosition(2).getX(), 1e-4);
		assertEquals(18, layout.getGlyphBounds(2).getX(), 1e-4);
		assertEquals(0, layout.hitTest(new Point2D.Double(2, 0)));
		assertEquals(1, layout.hitTest(new Point2D.Double(8, 0)));
		assertEquals(2, layout.hitTest(new Point2D.Double(19, 0)));
		assertEquals(18, layout.getRangeBounds(0, 2).getMaxX(), 7);
		// From descent -2.5 to ascent 7.5, and across 18 + 6 = 24.
		assertEquals(new Rectangle2D.Double(0, -2.5, 24, 10), layout.getBounds());
		// breakLine adds two glyphs and a third segment; the advance grows from 24 by 2.5, the
		// width of a 250 space at size 10.
		layout.breakLine();
		assertEquals(5, layout.getGlyphCount());
		assertEquals(26.5, layout.getAdvanceVector()[0], 1e-4);
		assertEquals(24, layout.getGlyphBounds(3).getX(), 1e-4);
		assertEquals(3, layout.getSegments().size());
	}

	@Test
	public void mixedRunsKeepLogicalOrderAndCidTextRunsDown() {
		GlyphFont f = font(600, 10);
		assertEquals('B', f.buildGlyphs("A \u00e0\u00e1 B".toCharArray(), state(0, 0, 1)).glyphs[5].bytes[0]);
		GlyphFont.RunLayout layout = (GlyphFont.RunLayout) f.createLayout(state(0, 0, 1), null, "A \u00e0\u00e1 B".toCharArray());
		List runs = layout.getSegments();
		assertEquals(3, runs.size());
		// The second run starts with á mapped to bet, the later Hebrew code, so it lists them
		// reversed; the third run holds a space then B, 2.5 apart.
		RunPiece hebrew = (RunPiece) ((List) runs.get(1)).get(0);
		assertEquals("\u00e1\u05d1", "" + hebrew.code + hebrew.character);
		List last = (List) runs.get(2);
		assertEquals('B', ((RunPiece) last.get(1)).character);
		assertEquals(2.5, ((RunPiece) last.get(1)).offset - ((RunPiece) last.get(0)).offset, 1e-4);
		// With CidFontMetrics the run advances along y only, downward, and y -15 at size 10 falls
		// in glyph 1.
		CharWidths cid = new CidFontMetrics(32, widths(600), 750, -250, 10, 1000, 880, -1000);
		GlyphFont.RunLayout down = (GlyphFont.RunLayout) font(cid, 10, MAPPER, null).createLayout(state(0, 0, 1), null, "AB".toCharArray());
		assertEquals(-5, down.getGlyphPosition(1).getX(), 1e-4);
		assertEquals(18.8, down.getGlyphPosition(1).getY(), 1e-4);
		assertEquals(0, down.getAdvanceVector()[0], 0);
		assertTrue(down.getAdvanceVector()[1] < 0);
		assertEquals(1, down.hitTestVertical(new Point2D.Double(0, -15)));
	}

	/**
	 * At size 20 the number moves B by number/1000 × 20, so 500 gives 10.
	 */
	static GlyphFont.RunLayout vertical(GlyphFont f, int number) {
		PdfTextArray array = new PdfTextArray();
		array.add(new PdfString("A"));
		array.add(new PdfInteger(number));
		array.add(new PdfString("B"));
		return (GlyphFont.RunLayout) f.createLayout(state(0, 0, 1), null, array);
	}

	/**
	 * translate(15, 0) with the y flip keeps text running toward negative y inside the 30 by 60
	 * image.
	 */
	static int[] pixels(TextLayout2 layout) {
		BufferedImage image = new BufferedImage(30, 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.translate(15, 0);
		g.scale(1, -1);
		layout.drawText(new PdfGraphics(g), null, null);
		return image.getRGB(0, 0, 30, 60, null, 0, 30);
	}

	@Test
	public void verticalTextArrayRunsAsOneStringAndNumbersMoveItDown() {
		GlyphFont f = font(new CidFontMetrics(32, widths(600), 750, -250, 20, 1000, 880, -1000), 20, MAPPER, null);
		GlyphFont.RunLayout ab = (GlyphFont.RunLayout) f.createLayout(state(0, 0, 1), null, "AB".toCharArray());
		assertEquals(40, ab.getTotalWidth(), 1e-4);
		// A zero number changes nothing: the array draws exactly like the plain string.
		assertArrayEquals(pixels(ab), pixels(vertical(f, 0)));
		// [(A) 500 (B)] puts B and the end 10 points further down than [(A)(B)] and "AB"
		for (int down = 0; down <= 10; down += 10) {
			GlyphFont.RunLayout layout = vertical(f, down * 50);
			// Positions move by +down and bounds by -down, so the two use opposite y directions;
			// the hit test shifts with them.
			assertEquals(40 + down, layout.getTotalWidth(), 1e-4);
			assertEquals(ab.getGlyphPosition(1).getX(), layout.getGlyphPosition(1).getX(), 1e-4);
			assertEquals(ab.getGlyphPosition(1).getY() + down, layout.getGlyphPosition(1).getY(), 1e-4);
			assertEquals(ab.getGlyphBounds(1).getX(), layout.getGlyphBounds(1).getX(), 1e-4);
			assertEquals(ab.getGlyphBounds(1).getY() - down, layout.getGlyphBounds(1).getY(), 1e-4);
			assertEquals(ab.hitTestVertical(new Point2D.Double(0, -45)), layout.hitTestVertical(new Point2D.Double(0, -45 - down)));
		}
	}

	@Test
	public void fontAnswersFromPdfWidthsAndAwt() {
		GlyphFont f = font(600, 10);
		// canDisplay needs a nonzero table width for every character; C and U+4E00 have none.
		assertTrue(f.canDisplay("AB"));
		assertFalse(f.canDisplay("AC"));
		assertFalse(f.canDisplay("A\u4e00"));
		assertTrue(f.hasGlyph('A'));
		assertFalse(f.hasGlyph('C'));
		assertFalse(f.hasGlyph('Z'));
		// 600/1000 × 10 = 6; C, with no table width, falls back to the AWT font's string bounds at
		// size 10.
		assertEquals(6, f.charWidth('A'), 1e-4);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		assertEquals(AWT.deriveFont(10f).getStringBounds("C", frc).getWidth(), f.charWidth('C'), 1e-4);
		GlyphFont plain = font(new CharWidths(32, widths(600), 750, -250, 10), 10, MAPPER, null);
		TextFont big = plain.deriveFont(new CharWidths(32, widths(600), 750, -250, 20), MAPPER, 20);
		assertEquals(2 * plain.getAscent(), big.getAscent(), 1e-4);
		Rectangle2D a = f.getGlyphOutline('A').getBounds2D();
		assertTrue(a.getHeight() > 6 && a.getHeight() < 7.5);
		// Consistency holds only when the table width matches AWT's: the 1-point AWT width × 1000
		// does, 600 does not.
		assertFalse(((GlyphFont.RunLayout) f.createLayout(state(0, 0, 1), null, "A".toCharArray())).isWidthConsistent());
		double awtA = AWT.getStringBounds("A", frc).getWidth() * 1000;
		assertTrue(((GlyphFont.RunLayout) font(awtA, 10).createLayout(state(0, 0, 1), null, "A".toCharArray())).isWidthConsistent());
	}
}
