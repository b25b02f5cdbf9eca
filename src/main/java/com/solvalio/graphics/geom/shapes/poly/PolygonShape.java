/*
 * Builds a closed polygon path on top of PolylineShape's open path.
 */
package com.solvalio.graphics.geom.shapes.poly;

/**
 * A closed shape through the first count points of the arrays.
 */
public class PolygonShape extends PolylineShape {

	public PolygonShape( float[] xPoints, float[] yPoints, int count) {
		super( xPoints, yPoints, count);
		// closePath on a path with no first point would throw, so a count of 0 leaves the path
		// empty.
		if ( count > 0) {
			closePath();
		}
	}
}
