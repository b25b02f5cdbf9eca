/*
 * Builds an open path from parallel coordinate arrays.
 */
package com.solvalio.graphics.geom.shapes.poly;

import java.awt.geom.Path2D;

/**
 * An open shape through the first count points of the arrays.
 */
public class PolylineShape extends Path2D.Float {

	public PolylineShape( float[] xPoints, float[] yPoints, int count) {
		for ( int i = 0; i < count; ++i) {
			// The first point starts the path and each later point adds a segment; count 0 gives
			// an empty path, and count must not exceed either array's length.
			if ( i == 0) {
				moveTo( xPoints[i], yPoints[i]);
			}
			else {
				lineTo( xPoints[i], yPoints[i]);
			}
		}
	}
}
