/*
 * Holds the text state fields and reads the render mode as three independent flags.
 */
package com.solvalio.pdf.render;

/**
 * The PDF text state a font needs: spacings in text space units, horizontal scale as a fraction.
 */
public class TextState {
	public double charSpacing;

	public double wordSpacing;

	public double horizontalScale = 1;

	/**
	 * PDF text render mode (Tr): 0 fill, 1 stroke, 2 both, 3 invisible, 4 to 7 the same and clip
	 */
	public int renderMode;

	public boolean isFilled() {
		// Modes 0, 2, 4 and 6 fill; modes 3 and 7 neither fill nor stroke.
		return renderMode % 2 == 0;
	}

	public boolean isStroked() {
		// Modulo 4 folds the clip modes onto 0 to 3, so modes 1, 2, 5 and 6 stroke.
		return renderMode % 4 == 1 || renderMode % 4 == 2;
	}

	public boolean isClipped() {
		return renderMode >= 4;
	}
}
