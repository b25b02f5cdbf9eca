/*
 * Keeps each bar at the along and row given when it was added, since arrange does nothing, and
 * isOver is always false, so a drop never lands here.
 */
package com.solvalio.pdfStudio.toolbar;

import java.awt.Point;

/** A dock that keeps each bar at the offset and row it was added at, and takes no drops. */
public class FixedToolBarDock extends ToolBarDock {
	public FixedToolBarDock(int kind) {
		this(kind, ToolBarLayout.FLOW_LEADING);
	}

	public FixedToolBarDock(int kind, int alignment) {
		super(kind, alignment);
	}

	/** A row past the last one opens a new row. */
	protected void insert(Place place) {
		int rows = 0;
		for (Place other : places)
			rows = Math.max(rows, other.row + 1);
		// Clamping to the row count turns a far row such as MAX_SIZE into the next new row, e.g.
		// rows 0 and 1 in use give row 2.
		place.row = Math.min(place.row, rows);
		places.add(place);
	}

	protected void arrange(int length) {
	}

	public boolean isOver(Point pt) {
		return false;
	}
}
