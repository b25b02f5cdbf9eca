package com.solvalio.pdfStudio.toolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Point;

import javax.swing.JToolBar;

/**
 * This layout implements 4 docks around a center component.
 * North, south, east and west toolbars can be docked to their respective docks. 
 * Bars can be moved to another dock by drag and drop or floated.
 */
public class ToolBarLayout implements LayoutManager, LayoutManager2 {
	private ToolBarDock north = null;
	private ToolBarDock south = null;
	private ToolBarDock east = null;
	private ToolBarDock west = null;

	private Component centerComponent = null;

	private Container container = null;
	private int verticalGap = 0;
	private int horizontalGap = 0;
	private boolean java13Plus = false;

	public static final int KIND_FIXED = -1;
	public static final int KIND_NONE = 0;
	public static final int KIND_HORIZONTAL = 1;

	public static final int MAX_SIZE = Integer.MAX_VALUE;

	/** The toolbar may be located to the north of the center component. */
	public static final int NORTH_KIND = 1;
	/** The toolbar may be located to the south of the center component. */
	public static final int SOUTH_KIND = 5;
	/** The toolbar may be located to the east of the center component. */
	public static final int EAST_KIND = 3;
	/** The toolbar may be located to the west of the center component. */
	public static final int WEST_KIND = 7;

	public static final int FLOW_LEFT = 0;
	public static final int FLOW_LEADING = 0;
	public static final int FLOW_ONE = 1;

	public static final String NORTH_NAME = "North";
	public static final String SOUTH_NAME = "South";
	public static final String EAST_NAME = "East";
	public static final String WEST_NAME = "West";
	public static final String CENTER_NAME = "Center";
	
	/**
	 * Creates new toolbar container using flow docks to lay out the toolbars.
	 * @param co The container to layout.
	 */
	public ToolBarLayout(Container co) {
		this(co, KIND_NONE);
	}
	/**
	 * Creates new toolbar container using flow, horizontal or fixed docks 
	 * to layout the toolbars.
	 * 
	 * @param co The container to layout.
	 * @param kind KIND_HORIZONTAL for horizontal docks, KIND_FIXED for fixed docks;
	 * any other value uses flow docks.
	 */
	public ToolBarLayout(Container co, int kind) {
		container = co;

		String version = System.getProperty("java.specification.version");
		try {
			// Any Java version string above "1.2" enables non-fixed docks: "1.8" gives 1.8F and
			// "11" gives 11.0F. A missing or unparsable property leaves the flag false.
			java13Plus = Float.parseFloat(version) > 1.2F;
		} catch (Exception e) {
		}

		// This must run after java13Plus is set, because setDockArea reads it. No dock exists yet,
		// so no bars are moved on this first call.
		setDockArea(createDockArea(kind, NORTH_KIND, FLOW_ONE));
		setDockArea(createDockArea(kind, SOUTH_KIND, FLOW_ONE));
		setDockArea(createDockArea(kind, EAST_KIND, FLOW_ONE));
		setDockArea(createDockArea(kind, WEST_KIND, FLOW_ONE));
	}

	private ToolBarDock createDockArea(int kind, int side, int alignment) {
		if (kind == KIND_HORIZONTAL)
			return new HorizontalToolBarDock(side, alignment);

		if (kind == KIND_FIXED) {
			return new FixedToolBarDock(side, alignment);
		}

		return new FlowToolBarDock(side, alignment);
	}

	public void setHorizontalGap(int gap){
		horizontalGap = gap;
	}

	public void setVerticalGap(int gap){
		verticalGap = gap;
	}

	public void setOrientation(int orientation) {
		north.setOrientation(orientation);
		south.setOrientation(orientation);
		east.setOrientation(orientation);
		west.setOrientation(orientation);
	}

	public int getHorizontalGap() {
		return horizontalGap;
	}

	public int getVerticalGap() {
		return verticalGap;
	}

	public int getNorthSize() {
		return north.getSize();
	}

	/**
	 * Overrides the dockarea at the specified side. 
	 * The default layout has 4 docks at 4 sides. 
	 * Toolbars of the replaced dock are moved to the new dock.
	 */
	public void setDockArea(ToolBarDock dock) {
		if (dock == null)
			return;

		// Before Java 1.3 only fixed docks are used
		if (!java13Plus) {
			if (!(dock instanceof FixedToolBarDock)) {
				// The replacement fixed dock keeps only the side, not the caller's alignment.
				dock = new FixedToolBarDock(dock.getKind());
			}
		}

		int side = dock.getKind();

		// Bars from the replaced dock are re-added at offset 0 in row MAX_SIZE.
		ToolBarDock old = getDockArea(side);
		JToolBar[] bars = null;
		if (old != null)
			bars = old.getBars();
		if (bars != null) {
			for (int i = 0; i < bars.length; i++) {
				dock.addToolBar(bars[i], 0, MAX_SIZE);
			}
		}

		// A dock whose kind is not one of the four sides is dropped without any change.
		if (side == NORTH_KIND)
			north = dock;
		else if (side == SOUTH_KIND)
			south = dock;
		else if (side == EAST_KIND)
			east = dock;
		else if (side == WEST_KIND)
			west = dock;
	}

	private ToolBarDock getDockArea(int side) {
		if (side == NORTH_KIND)
			return north;
		if (side == SOUTH_KIND)
			return south;
		if (side == EAST_KIND)
			return east;
		if (side == WEST_KIND)
			return west;
		return null;
	}

	private ToolBarDock getDockAreaByName(String name) {
		if (name.equals(NORTH_NAME))
			return north;
		if (name.equals(SOUTH_NAME))
			return south;
		if (name.equals(EAST_NAME))
			return east;
		if (name.equals(WEST_NAME))
			return west;
		return null;
	}

	ToolBarDock findDockContaining(Point pt) {
		// North and south are tested before west and east, so a point inside overlapping areas
		// resolves to north or south.
		if (north.contains(pt))
			return north;
		if (south.contains(pt))
			return south;
		if (west.contains(pt))
			return west;
		if (east.contains(pt))
			return east;
		return null;
	}

	ToolBarDock findDockAt(Point pt) {
		if (north.isOver(pt))
			return north;
		if (south.isOver(pt))
			return south;
		if (west.isOver(pt))
			return west;
		if (east.isOver(pt))
			return east;
		return null;
	}

	Container getContainer() {
		return container;
	}

	/**
	 * Returns the ToolBarHandler of this bar, creating and attaching one if needed.
	 */
	private ToolBarHandler getOrCreateHandler(JToolBar bar) {
		if (bar == null)
			return null;

		ToolBarHandler handler = getHandler(bar);
		if (handler == null) {
			// This key must match the one ToolBarPanel uses to look up the handler.
			handler = new ToolBarHandler(bar, this);
			bar.putClientProperty("ToolBarHandler", handler);
		}

		return handler;
	}

	/**
	 * Retrieve the ToolBarHandler if it was attached previously
	 * to the specified toolbar.
	 */
	private ToolBarHandler getHandler(JToolBar bar) {
		if (bar == null)
			return null;

		return (ToolBarHandler) bar.getClientProperty("ToolBarHandler");
	}

	public float getLayoutAlignmentX(Container target) {
		return Component.CENTER_ALIGNMENT;
	}

	public float getLayoutAlignmentY(Container target) {
		return Component.CENTER_ALIGNMENT;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		String place = "";
		if (comp instanceof JToolBar && constraints instanceof ToolBarConstraint) {
			JToolBar bar = (JToolBar) comp;
			ToolBarHandler handler = getOrCreateHandler(bar);

			handler.setConstraint((ToolBarConstraint) constraints);

			// If the handler's dock kind is not a known side, place stays "". The two-argument
			// overload then falls back to the handler's dock kind.
			int kind = handler.getDockKind();
			if (kind == NORTH_KIND) {
				place = NORTH_NAME;
			} else if (kind == SOUTH_KIND) {
				place = SOUTH_NAME;
			} else if (kind == WEST_KIND) {
				place = WEST_NAME;
			} else if (kind == EAST_KIND) {
				place = EAST_NAME;
			}
		} else if (constraints != null && constraints instanceof String) {
			place = constraints.toString();
		}

		addLayoutComponent(place, comp);

	}

	public void addLayoutComponent(String place, Component comp) {
		synchronized (comp.getTreeLock()) {
			if (comp instanceof JToolBar) {
				JToolBar bar = (JToolBar) comp;

				ToolBarHandler handler = getOrCreateHandler(bar);
				ToolBarDock dock = null;

				if (place != null) {
					dock = getDockAreaByName(place);
				}

				// This happens when the name matches no dock. The handler's own dock kind decides
				// placement instead.
				if (dock == null) {
					// Now setup the dock
					dock = getDockArea(handler.getDockKind());
				}
				dock.addToolBar(bar, handler.getAlong(), handler.getRow());

				dock.refresh();
			} else {
				// Only one center component is kept, so a later non-toolbar component replaces the
				// earlier one.
				centerComponent = comp;
			}			
			
		}		
	}

	/**
	 * Remove a component from this layout.
	 * @param comp the component to be removed
	 */
	public void removeLayoutComponent(Component comp) {
		north.removeComponent(comp);
		south.removeComponent(comp);
		east.removeComponent(comp);
		west.removeComponent(comp);

		if (comp == centerComponent)
			centerComponent = null;
	}

	/**
	 * Nothing is cached between layouts, so there is nothing to clear.
	 */
	public void invalidateLayout(Container target) {
	}

	public void layoutContainer(Container target) {
		container = target;
		synchronized (target.getTreeLock()) {
			int w = target.getWidth();
			int h = target.getHeight();
			Insets insets = target.getInsets();
			int top = insets.top;
			int bottom = h - insets.bottom;
			int left = insets.left;
			int right = w - insets.right;

			// North and south go first because their thickness decides the height left for west,
			// east and the center.
			north.layout(left, top, right - left);
			south.layout(left, bottom, right - left);

			int northHeight = north.getThickness();
			int southHeight = south.getThickness();

			// A gap is added only after a dock that has thickness. An empty dock takes no space
			// and gets no gap.
			if (northHeight > 0)
				northHeight += verticalGap;
			if (southHeight > 0)
				southHeight += verticalGap;

			// For example, h=600 with zero insets, north 30, south 0 and verticalGap 4 gives
			// northHeight 34. That yields vertHeight 566 and top 34.
			int vertHeight = bottom - top - northHeight - southHeight;
			top += northHeight;

			west.layout(left, top, vertHeight);
			east.layout(right, top, vertHeight);

			int eastWidth = east.getThickness();
			int westWidth = west.getThickness();
			if (eastWidth > 0)
				eastWidth += horizontalGap;
			if (westWidth > 0)
				westWidth += horizontalGap;

			// For example, w=800, west 40, east 0 and horizontalGap 4 gives centerWidth
			// 800-44=756, with the center placed at x=44.
			int centerWidth = right - left - eastWidth - westWidth;

			if (centerComponent != null)
				centerComponent.setBounds(left + westWidth, top, centerWidth, vertHeight);
		}
	}

	public Dimension preferredLayoutSize(Container target) {
		Dimension dim = null;

		if (centerComponent != null) {
			dim = centerComponent.getPreferredSize();
		} else {
			dim = new Dimension(0, 0);
		}

		int northHeight = north.getThickness();
		// The gap is added only when both the dock and the size so far are nonzero. A 400x300
		// center with north 30 and gap 4 gives height 334. With no center, the height is just 30.
		if (northHeight > 0 && dim.height > 0)
			dim.height += verticalGap;
		dim.height += northHeight;

		int southHeight = south.getThickness();
		if (southHeight > 0 && dim.height > 0)
			dim.height += verticalGap;
		dim.height += southHeight;

		int westWidth = west.getThickness();
		if (westWidth > 0 && dim.width > 0)
			dim.width += horizontalGap;
		dim.width += westWidth;

		int eastWidth = east.getThickness();
		if (eastWidth > 0 && dim.width > 0)
			dim.width += horizontalGap;
		dim.width += eastWidth;

		return dim;
	}

	public Dimension minimumLayoutSize(Container target) {
		// The layout reports no minimum, so the container may shrink to nothing.
		return new Dimension(0, 0);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(MAX_SIZE, MAX_SIZE);
	}

}
