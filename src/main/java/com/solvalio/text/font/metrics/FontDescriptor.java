/*
 * Holds a font descriptor's ascent and descent as given; the descent keeps its sign.
 */
package com.solvalio.text.font.metrics;

/**
 * The /Ascent and /Descent of a PDF font descriptor, in thousandths of an em.
 */
public class FontDescriptor {
	private final double ascent;

	private final double descent;

	public FontDescriptor(double ascent, double descent) {
		this.ascent = ascent;
		this.descent = descent;
	}

	public double getAscent() {
		return ascent;
	}

	public double getDescent() {
		return descent;
	}
}
