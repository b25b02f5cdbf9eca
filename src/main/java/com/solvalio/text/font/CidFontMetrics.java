/*
 * Adds vertical writing data to the inherited widths: the vertical origin and the vertical
 * advance. These three values stay in thousandths of an em and are public and mutable. Nothing
 * here scales them to the font size.
 */
package com.solvalio.text.font;

/**
 * Widths of a CID font written vertically (PDF writing mode 1).
 */
public class CidFontMetrics extends CharWidths {

	/**
	 * Horizontal width whose half puts the vertical origin (PDF vx = w0 / 2), thousandths of an em
	 */
	public double verticalOriginX;

	/**
	 * Height of the vertical origin above the baseline (PDF vy), thousandths of an em
	 */
	public double verticalOriginY;

	/**
	 * Vertical displacement (PDF w1y, negative for text running down), thousandths of an em
	 */
	public double verticalAdvance;

	public CidFontMetrics(int firstCode, double[] widths, double ascent, double descent, float size, double verticalOriginX, double verticalOriginY, double verticalAdvance) {
		super(firstCode, widths, ascent, descent, size);
		this.verticalOriginX = verticalOriginX;
		this.verticalOriginY = verticalOriginY;
		this.verticalAdvance = verticalAdvance;
	}

	@Override
	public int getWritingMode() {
		// Always 1, so callers lay this font's text down the column.
		return 1;
	}
}
