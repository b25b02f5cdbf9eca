/*
 * Carries a laid-out string: its char codes, its total width, one x location per glyph, its
 * vertical extent and its space width, all in units of the font size.
 */
package com.solvalio.pdf.text;

import java.util.Vector;

/**
 * A shown string with its glyph locations, in units of the font size.
 */
public class TextSegment {
	/**
	 * The string's bytes, one char a byte
	 */
	public final String charCodes;

	public final double totalWidth;

	/**
	 * Double x location of each glyph
	 */
	public final Vector charLocations;

	public final double ascent, descent, spaceWidth;

	/**
	 * Two bytes a char code
	 */
	public final boolean twoByte;

	/**
	 * With twoByte set, each char code spans two chars of charCodes.
	 */
	public TextSegment(String charCodes, double totalWidth, Vector charLocations, double ascent, double descent, double spaceWidth, boolean twoByte) {
		this.charCodes = charCodes;
		this.totalWidth = totalWidth;
		this.charLocations = charLocations;
		this.ascent = ascent;
		this.descent = descent;
		this.spaceWidth = spaceWidth;
		this.twoByte = twoByte;
	}
}
