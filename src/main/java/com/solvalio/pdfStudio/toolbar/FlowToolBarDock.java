/*
 * Lays visible bars end to end in list order and starts a new row when the next bar would run past
 * the dock's length. insert uses the dropped along and row only to pick the bar's list position,
 * and arrange then recomputes both.
 */
package com.solvalio.pdfStudio.toolbar;

/**
 * A dock whose bars follow each other along it, wrapping into another row where the next bar does
 * not fit.
 */
public class FlowToolBarDock extends ToolBarDock {
	public FlowToolBarDock(int kind, int alignment) {
		super(kind, alignment);
	}

	/** The new bar goes before the first bar of a later row or lying further along its row. */
	protected void insert(Place place) {
		// Refreshes every along and row for the last length, so the comparison below sees the
		// current layout.
		arrange(lastLength);
		int i = 0;
		for (; i < places.size(); i++) {
			Place other = places.get(i);
			// A visible bar comes after the drop once its middle lies past it: a bar at 100 and 60
			// wide has middle 130, so a drop at 120 goes before it.
			if (other.bar.isVisible() && (other.row > place.row || other.row == place.row
					&& other.along + along(other.bar.getPreferredSize()) / 2 > place.along))
				break;
		}
		places.add(i, place);
	}

	protected void arrange(int length) {
		int along = 0;
		int row = 0;
		for (Place place : places) {
			if (!place.bar.isVisible())
				continue;
			int extent = along(place.bar.getPreferredSize());
			// The along > 0 test keeps a bar longer than the dock alone on its row instead of
			// opening empty rows.
			if (along > 0 && along + extent > length) {
				row++;
				along = 0;
			}
			place.along = along;
			place.row = row;
			along += extent;
		}
	}
}
