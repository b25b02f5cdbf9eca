/*
 * Holds the point that apply computes by scaling and then rotating an offset.
 */
package com.solvalio.pdf.util;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * A point scaled, then rotated about the origin.
 */
public class Transform {
	public final Point2D point;

	private Transform(Point2D point) {
		this.point = point;
	}

	/**
	 * @return offset scaled by scale and rotated by angle (radians).
	 */
	public static Transform apply(double angle, double scale, Point2D offset) {
		AffineTransform transform = AffineTransform.getRotateInstance(angle);
		// Concatenating the scale after the rotation applies the scale to the point first: angle
		// π/2, scale 2 and offset (1, 0) give about (0, 2).
		transform.scale(scale, scale);
		return new Transform(transform.transform(offset, null));
	}
}
