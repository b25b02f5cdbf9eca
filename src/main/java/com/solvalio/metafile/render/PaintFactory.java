/*
 * Builds 8 by 8 hatch textures for hatch brushes and caches them in one shared instance. Each
 * paint is keyed by hatch style, line colour and background, so equal requests return the same
 * TexturePaint until reset clears the map. Both methods that touch the map synchronize on the
 * instance.
 */
package com.solvalio.metafile.render;

import java.awt.Color;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the 8 by 8 pixel hatch paints of hatch brushes, keeping each one made until reset.
 */
public class PaintFactory {

	private static final PaintFactory INSTANCE = new PaintFactory();

	/**
	 * List keys compare element by element, so equal colours share one paint, and a null
	 * background is a key of its own.
	 */
	private final Map<List<Object>, Paint> paints = new HashMap<>();

	public static PaintFactory getInstance() {
		return INSTANCE;
	}

	public synchronized void reset() {
		paints.clear();
	}

	/** Hatch lines on a clear background; null for a hatch style other than 0 to 5. */
	public Paint createHatchPaint( int hatch, Color color) {
		return createOpaqueHatchPaint( hatch, color, null);
	}

	/** Hatch lines on the background colour, or on a clear one when it is null. */
	public synchronized Paint createOpaqueHatchPaint( int hatch, Color color, Color background) {
		// Out-of-range styles return before the cache is touched, so nothing is stored for them.
		if ( hatch < 0 || hatch > 5) {
			return null;
		}
		return paints.computeIfAbsent( Arrays.asList( hatch, color, background), key -> {
			BufferedImage image = new BufferedImage( 8, 8, BufferedImage.TYPE_INT_ARGB);
			// Each of the 64 pixels is tested against the style's line. For example, style 3 marks
			// x + y == 7, from (7,0) to (0,7).
			for ( int y = 0; y < 8; ++y) {
				for ( int x = 0; x < 8; ++x) {
					// 0 horizontal, 1 vertical, 2 down to the right, 3 up to the right, 4 cross,
					// 5 diagonal cross
					boolean line = hatch == 0 ? y == 0 : hatch == 1 ? x == 0 : hatch == 2 ? x == y
							: hatch == 3 ? x + y == 7 : hatch == 4 ? x == 0 || y == 0 : x == y || x + y == 7;
					// With no background, off-line pixels keep the new ARGB image's zero, which is
					// fully transparent.
					if ( line || background != null) {
						image.setRGB( x, y, ( line ? color : background).getRGB());
					}
				}
			}
			// The anchor is one image at the origin, so the pattern repeats in 8-unit steps from
			// user-space 0,0.
			return new TexturePaint( image, new Rectangle2D.Float( 0, 0, 8, 8));
		});
	}
}
