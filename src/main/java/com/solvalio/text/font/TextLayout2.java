/*
 * Base for a laid out line of text. Its fields hold the text state, the per-run pieces, the cursor
 * and the rectangles that getBounds unions. This class turns TJ adjustments into cursor moves and
 * merges the bounds. Subclasses supply the font, the metrics, the text appending, the direction
 * and the drawing.
 */
package com.solvalio.text.font;

import com.solvalio.pdf.render.PdfGraphics;
import com.solvalio.pdf.render.TextState;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of PDF text laid out in a font, with a cursor along the writing direction.
 */
public abstract class TextLayout2 {

	protected TextState state;

	/**
	 * Pieces of each run
	 */
	protected SegmentList bounds;

	/**
	 * Advance so far, spacing included
	 */
	protected double cursor;

	/**
	 * End of the last glyph, trailing spacing left out
	 */
	protected double segmentStart;

	/**
	 * Bounds of each run and line
	 */
	protected List<Rectangle2D> segmentRects = new ArrayList<Rectangle2D>();

	protected TextLayout2(TextState state) {
		this.state = state;
	}

	protected abstract TextFont getOwnerFont();

	protected abstract CharWidths getMetrics();

	protected abstract void appendText(char[] text);

	protected void appendString(String text) {
		// The string's chars go to appendText one for one, so subclasses handle strings and char
		// arrays along one path.
		appendText(text.toCharArray());
	}

	/**
	 * Move the cursor by a TJ adjustment (already negated), in thousandths of the font size; in vertical
	 * text the cursor runs down the column, where a TJ number moves the text down
	 */
	protected void addAdjustment(double adjustment) {
		// The adjustment is in thousandths of the font size. For example, 250 at size 12 moves the
		// cursor 250 / 1000 * 12 = 3 units, or -3 in vertical text, where the sign is flipped.
		cursor += (isVertical() ? -adjustment : adjustment) / 1000 * getOwnerFont().getFontSize();
	}

	/**
	 * The union of the run and line bounds
	 */
	public Rectangle2D getBounds() {
		Rectangle2D union = null;
		for (Rectangle2D rect : segmentRects) {
			// The first rectangle is cloned, so adding the later ones never changes a rectangle
			// that is kept in segmentRects.
			if (union == null)
				union = (Rectangle2D) rect.clone();
			else
				union.add(rect);
		}
		// With no rectangles the result is an empty rectangle at the origin, never null.
		return union == null ? new Rectangle2D.Double() : union;
	}

	protected abstract Rectangle2D lineRect(double start, double length);

	public abstract double getSpaceAdvance();

	public abstract double[] getAdvanceVector();

	public abstract double drawText(PdfGraphics graphics, Stroke outlineStroke, AffineTransform oldTransform);

	protected abstract boolean isVertical();

	protected abstract int getWritingDirection();

	public abstract boolean isWidthConsistent();

	public abstract List getSegments();
}
