/*
 * Keeps a list of places, one per bar in order, and turns them into bounds on one side of the
 * container. Subclasses decide how insert orders a new place and how arrange sets along and row;
 * every layout, thickness query and drop lookup calls arrange first, so those fields are rewritten
 * each time. layout stores the length and the area it covered, and contains, isOver and
 * getConstraintAt all measure against that stored area, so they reflect only the last layout.
 */
package com.solvalio.pdfStudio.toolbar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * A dock on one side of a ToolBarLayout. Its bars lie in rows along the side: north rows run
 * rightwards from the top left, south rows stack up from the bottom, west and east rows run
 * downwards from the top at the left or right edge.
 */
public abstract class ToolBarDock {
	/** How far outside its area a dropped bar still lands in this dock. */
	static final int DROP_MARGIN = 10;

	/** A bar with its offset along the dock and its row, counted from the outer edge. */
	static class Place {
		final JToolBar bar;
		/**
		 * Offset from the dock's start, or from its right end for a north or south dock set to
		 * RIGHT; flowing docks overwrite it in arrange.
		 */
		int along;
		int row;

		Place(JToolBar bar, int along, int row) {
			this.bar = bar;
			this.along = along;
			this.row = row;
		}
	}

	/**
	 * Order matters: flowing docks lay bars out in this order, and getBars returns it.
	 */
	protected final List<Place> places = new ArrayList<Place>();
	private final int kind;
	private final int alignment;
	private int orientation = SwingConstants.LEFT;
	/** The length the dock was last laid out over. */
	protected int lastLength = ToolBarLayout.MAX_SIZE;
	/**
	 * Empty at the origin until the first layout, so contains is false before then.
	 */
	private final Rectangle area = new Rectangle();

	/**
	 * @param kind the side, one of ToolBarLayout's NORTH_KIND, SOUTH_KIND, EAST_KIND, WEST_KIND.
	 * @param alignment FLOW_ONE centres the bars across their row, FLOW_LEADING puts them at its
	 * outer edge.
	 */
	protected ToolBarDock(int kind, int alignment) {
		this.kind = kind;
		this.alignment = alignment;
	}

	/** Puts a new place among the others. */
	protected abstract void insert(Place place);

	/** Sets each visible bar's along and row for a dock of this length. */
	protected abstract void arrange(int length);

	public int getKind() {
		return kind;
	}

	private boolean isHorizontal() {
		return kind == ToolBarLayout.NORTH_KIND || kind == ToolBarLayout.SOUTH_KIND;
	}

	/**
	 * Width along north and south docks, height along east and west; across is the other side.
	 */
	protected int along(Dimension size) {
		return isHorizontal() ? size.width : size.height;
	}

	private int across(Dimension size) {
		return isHorizontal() ? size.height : size.width;
	}

	public JToolBar[] getBars() {
		JToolBar[] bars = new JToolBar[places.size()];
		for (int i = 0; i < bars.length; i++)
			bars[i] = places.get(i).bar;
		return bars;
	}

	/** The number of bars in this dock. */
	public int getSize() {
		return places.size();
	}

	/**
	 * Adds the bar at an offset along the dock and a row; a row past the last one puts it at the
	 * end.
	 */
	public void addToolBar(JToolBar bar, int along, int row) {
		// Removing first means adding a bar that is already here moves it rather than listing it
		// twice.
		removeComponent(bar);
		bar.setOrientation(isHorizontal() ? JToolBar.HORIZONTAL : JToolBar.VERTICAL);
		insert(new Place(bar, along, row));
	}

	public void removeComponent(Component comp) {
		places.removeIf(place -> place.bar == comp);
	}

	/** SwingConstants.RIGHT lays north and south bars from the right end, any other value from the left. */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void refresh() {
		for (Place place : places)
			place.bar.revalidate();
	}

	private int[] rowThickness(int length) {
		// Arranges first so rows match this length; a row with no visible bar still gets a 0 slot,
		// e.g. a fixed dock with bars only in rows 0 and 2 gives three entries, the middle one 0.
		arrange(length);
		int rows = 0;
		for (Place place : places)
			if (place.bar.isVisible())
				rows = Math.max(rows, place.row + 1);
		int[] thickness = new int[rows];
		for (Place place : places)
			if (place.bar.isVisible())
				thickness[place.row] = Math.max(thickness[place.row], across(place.bar.getPreferredSize()));
		return thickness;
	}

	/** The extent across the dock, as last laid out; 0 when it holds no visible bar. */
	public int getThickness() {
		int total = 0;
		// Uses the last length, so it matches what layout last drew; it also rewrites the places
		// through arrange.
		for (int thickness : rowThickness(lastLength))
			total += thickness;
		return total;
	}

	/**
	 * Lays out the bars from x, y (the top left for north and west, the bottom left for
	 * south, the top right for east) over the given length.
	 */
	public void layout(int x, int y, int length) {
		lastLength = length;
		int[] thickness = rowThickness(length);
		// start[i] is where row i begins, counted from the outer edge; [30, 24] gives [0, 30, 54]
		// and a total of 54.
		int[] start = new int[thickness.length + 1];
		for (int i = 0; i < thickness.length; i++)
			start[i + 1] = start[i] + thickness[i];
		int total = start[thickness.length];
		boolean horizontal = isHorizontal();
		boolean inner = kind == ToolBarLayout.SOUTH_KIND || kind == ToolBarLayout.EAST_KIND;
		// East and south anchors lie on the outer edge, so the area is moved back by the total
		// thickness, e.g. a south dock at y 500 with total 54 starts at 446.
		int left = kind == ToolBarLayout.EAST_KIND ? x - total : x;
		int top = kind == ToolBarLayout.SOUTH_KIND ? y - total : y;
		area.setBounds(left, top, horizontal ? length : total, horizontal ? total : length);

		for (Place place : places) {
			if (!place.bar.isVisible())
				continue;
			Dimension size = place.bar.getPreferredSize();
			int across = across(size);
			// With FLOW_ONE, a 24-high bar in a 30-high row gets 3 more; south and east then
			// mirror this, so with total 54 a 30-high bar in row 0 gets 24 and lies against the
			// bottom.
			int offset = start[place.row];
			if (alignment == ToolBarLayout.FLOW_ONE)
				offset += (thickness[place.row] - across) / 2;
			// South and east rows are counted from the outer edge, which is their far side.
			if (inner)
				offset = total - offset - across;
			int position = place.along;
			// RIGHT measures along from the right end: length 800, along 0 and width 200 put the
			// bar at x + 600; east and west docks ignore orientation.
			if (horizontal && orientation == SwingConstants.RIGHT)
				position = length - position - along(size);
			if (horizontal)
				place.bar.setBounds(x + position, top + offset, size.width, size.height);
			else
				place.bar.setBounds(left + offset, y + position, size.width, size.height);
		}
	}

	/**
	 * The exact area of the last layout, with no drop margin.
	 */
	public boolean contains(Point pt) {
		return area.contains(pt);
	}

	/** Whether a bar dropped at this point lands in this dock. */
	public boolean isOver(Point pt) {
		// The copy is grown so the stored area stays as it was; a dock with no visible bar still
		// gets a band 2 × DROP_MARGIN thick along its edge.
		Rectangle zone = new Rectangle(area);
		zone.grow(DROP_MARGIN, DROP_MARGIN);
		return zone.contains(pt);
	}

	/** The place in this dock of a bar dropped at this point. */
	ToolBarConstraint getConstraintAt(Point pt) {
		boolean horizontal = isHorizontal();
		// Offsets are taken relative to the last area; RIGHT measures along back from the right
		// end, as layout does.
		int along = horizontal ? pt.x - area.x : pt.y - area.y;
		if (horizontal && orientation == SwingConstants.RIGHT)
			along = area.width - along;
		int across = horizontal ? pt.y - area.y : pt.x - area.x;
		// Across is counted from the outer edge, as rows are.
		if (kind == ToolBarLayout.SOUTH_KIND || kind == ToolBarLayout.EAST_KIND)
			across = (horizontal ? area.height : area.width) - across;
		int row = 0;
		// Subtracts each row's thickness in turn: with [30, 24], across 40 falls in row 1, and 60
		// runs past both into row 2, a new row. A point in the margin outside the outer edge has a
		// negative across and gives row 0.
		for (int thickness : rowThickness(lastLength)) {
			if (across < thickness)
				break;
			across -= thickness;
			row++;
		}
		// A drop in the margin before the start is clamped to offset 0.
		return new ToolBarConstraint(kind, Math.max(0, along), row);
	}
}
