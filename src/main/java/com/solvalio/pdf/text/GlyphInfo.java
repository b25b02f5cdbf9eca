/*
 * Holds one glyph box for each char code of a shown string, together with the char and word
 * spacing that came with it, so callers can locate each char code and tell spaces apart.
 */
package com.solvalio.pdf.text;

import java.awt.geom.Rectangle2D;

/**
 * The glyph boxes of a shown string, in units of the font size.
 */
public class GlyphInfo {
	/**
	 * One box for each char code
	 */
	public final GlyphBox[] glyphs;

	public final double charSpacing, wordSpacing;

	public GlyphInfo(GlyphBox[] glyphs, double charSpacing, double wordSpacing) {
		this.glyphs = glyphs;
		this.charSpacing = charSpacing;
		this.wordSpacing = wordSpacing;
	}

	public static class GlyphBox {
		/**
		 * The bytes of the char code
		 */
		public final byte[] bytes;

		public final Rectangle2D bounds;

		public final boolean space;

		public GlyphBox(byte[] bytes, Rectangle2D bounds, boolean space) {
			this.bytes = bytes;
			this.bounds = bounds;
			this.space = space;
		}
	}
}
