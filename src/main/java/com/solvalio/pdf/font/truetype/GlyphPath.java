/*
 * Holds the result of building one glyph: its outline, its advance width and a flag that is false
 * when the font lacks the glyph, as CffFont sets it for glyph 0 and out-of-range ids.
 */
package com.solvalio.pdf.font.truetype;

import java.awt.geom.GeneralPath;

/**
 * The outline of a glyph in font units, its advance width and whether the font has the glyph.
 */
public class GlyphPath {
	private final GeneralPath path;

	private final double advance;

	private final boolean valid;

	public GlyphPath(GeneralPath path, double advance, boolean valid) {
		this.path = path;
		this.advance = advance;
		this.valid = valid;
	}

	public GeneralPath getPath() {
		return path;
	}

	public double getAdvance() {
		return advance;
	}

	public boolean isValid() {
		return valid;
	}
}
