/*
 * An immutable created font: the AWT font to draw with, plus the charset, escapement angle,
 * underline and strike-out that the AWT font does not carry.
 */
package com.solvalio.metafile.render;

import java.awt.Font;

/**
 * A font made by a create font record: the AWT font and what it cannot hold.
 */
public class TextFont {

	public final Font font;
	public final int charset;
	/** Escapement in tenths of a degree, counterclockwise. */
	public final int angle;
	public final boolean underline;
	public final boolean strikeOut;

	public TextFont( Font font, int charset, int angle, int underline, int italic, int weight, int strikeOut,
			int orientation) {
		this.font = font;
		this.charset = charset;
		this.angle = angle;
		// Any non-zero byte counts as set, so 1 and -1 both give true.
		this.underline = underline != 0;
		this.strikeOut = strikeOut != 0;
	}
}
