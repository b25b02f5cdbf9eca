/*
 * Wraps a Graphics2D with a stack of saved transforms, the PDF text state and a clip built from
 * glyph outlines. Callers pair each scale with a restore. A text object in a clipping render mode
 * adds its glyphs through addTextClip, then calls endText, so the clip takes effect only after
 * that text is drawn.
 */
package com.solvalio.pdf.render;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * PDF drawing on a Graphics2D, with the graphics state.
 */
public class PdfGraphics {
	public final Graphics2D g2d;

	private final State state = new State();

	private final Deque<AffineTransform> saved = new ArrayDeque<AffineTransform>();

	/**
	 * The glyph outlines of a text object in a clipping render mode, in device space; null if none
	 */
	private Area textClip;

	public PdfGraphics(Graphics2D g2d) {
		this.g2d = g2d;
	}

	public State getState() {
		return state;
	}

	/**
	 * Save the transform, then scale
	 */
	public void scale(double sx, double sy) {
		// Each scale pushes one transform, so every scale needs exactly one restore.
		saved.push(g2d.getTransform());
		g2d.scale(sx, sy);
	}

	/**
	 * Back to the transform saved last
	 */
	public void restore() {
		// Calling restore with nothing saved throws NoSuchElementException.
		g2d.setTransform(saved.pop());
	}

	public void fillGlyphVector(GlyphVector glyphs, float x, float y) {
		g2d.drawGlyphVector(glyphs, x, y);
	}

	public void strokeShape(Shape shape) {
		g2d.draw(shape);
	}

	/**
	 * Joins a glyph outline, in user space, to the text object's clip
	 */
	public void addTextClip(Shape shape) {
		if (textClip == null)
			textClip = new Area();
		// Converting with the transform current at the call fixes the outline in device space, so
		// later transform changes don't move it.
		textClip.add(new Area(g2d.getTransform().createTransformedShape(shape)));
	}

	/**
	 * Ends the text object: as in PDF, the clip shrinks to its glyph outlines only now, so they
	 * don't clip the text object's own glyphs
	 */
	public void endText() {
		if (textClip != null) {
			AffineTransform transform = g2d.getTransform();
			// The clip is already in device space, so the identity transform is set while
			// clipping; the new clip intersects any clip already set.
			g2d.setTransform(new AffineTransform());
			g2d.clip(textClip);
			g2d.setTransform(transform);
			// Cleared so that the next text object starts a fresh clip.
			textClip = null;
		}
	}

	public static class State {
		public TextState textState = new TextState();
	}
}
