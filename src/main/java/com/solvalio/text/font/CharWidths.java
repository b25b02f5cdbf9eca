/*
 * Turns a font's PDF glyph widths, ascent and descent from thousandths of an em into sizes at one
 * font size. Widths sit in an array whose first slot belongs to firstCode. A lookup therefore
 * subtracts firstCode, and any code outside the array gets the caller's fallback.
 */
package com.solvalio.text.font;

/**
 * PDF glyph widths of a font at one font size.
 */
public class CharWidths {
	private final int firstCode;

	private final double[] widths;

	private final double ascent, descent;

	/**
	 * Thousandths of an em to the font size
	 */
	private final double scale;

	/**
	 * @param widths PDF widths in thousandths of an em, the first for firstCode
	 * @param ascent PDF ascent in thousandths of an em
	 * @param descent PDF descent in thousandths of an em (its sign is dropped)
	 */
	public CharWidths(int firstCode, double[] widths, double ascent, double descent, float size) {
		this.firstCode = firstCode;
		this.widths = widths;
		this.ascent = ascent;
		this.descent = Math.abs(descent);
		this.scale = size / 1000.0;
	}

	/**
	 * The width of a code at the font size, or fallback when the code has none
	 */
	public double getWidth(char code, double fallback) {
		// A code below firstCode gives a negative index, so both ends are checked. For example,
		// with firstCode 32, widths[0] 250 and size 12, the space gets 250 * 0.012 = 3.0. The
		// fallback itself is returned unscaled.
		int index = code - firstCode;
		return index >= 0 && index < widths.length ? widths[index] * scale : fallback;
	}

	public boolean hasWidth(char code) {
		// A width of exactly zero counts as missing, just like a code outside the table.
		return getWidth(code, 0) > 0;
	}

	public double getSpaceWidth() {
		return getWidth(' ', 0);
	}

	public double getAscent() {
		return ascent * scale;
	}

	public double getDescent() {
		return descent * scale;
	}

	/**
	 * @return 0 horizontal, 1 vertical
	 */
	public int getWritingMode() {
		return 0;
	}
}
