/*
 * Immutable record of the dock side, offset and row for a bar; container add takes it, and
 * ToolBarDock.getConstraintAt builds one for a drop.
 */
package com.solvalio.pdfStudio.toolbar;

/** The dock a bar asks for, and its place there: the offset along the dock and the row. */
public class ToolBarConstraint {
	final int kind;
	final int along;
	final int row;

	/**
	 * @param kind one of ToolBarLayout's NORTH_KIND, SOUTH_KIND, EAST_KIND, WEST_KIND.
	 * @param row ToolBarLayout.MAX_SIZE puts the bar at the end of the dock.
	 */
	public ToolBarConstraint(int kind, int along, int row) {
		this.kind = kind;
		this.along = along;
		this.row = row;
	}
}
