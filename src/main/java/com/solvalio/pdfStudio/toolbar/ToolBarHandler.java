/*
 * Watches one bar's mouse events to tell a drag by its grip from clicks on its buttons. When such
 * a drag is released over a dock, it re-adds the bar to the layout's container with the constraint
 * under the pointer; a docked bar released outside every dock is floated at the pointer. It also
 * keeps the bar's last constraint and gives the layout access to floating, window location and
 * visibility.
 */
package com.solvalio.pdfStudio.toolbar;

import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Moves a bar of a ToolBarLayout. The look and feel's BasicToolBarUI drags the bar by its grip and
 * floats it in its own window; when the bar is let go over a dock, this handler docks it there at
 * the place under the mouse.
 */
class ToolBarHandler extends MouseAdapter {
	private final JToolBar bar;
	private final ToolBarLayout layout;
	private ToolBarConstraint constraint;
	private boolean grip;
	private boolean dragging;

	/**
	 * Registers itself on the bar, so constructing one is enough to attach it.
	 */
	ToolBarHandler(JToolBar bar, ToolBarLayout layout) {
		this.bar = bar;
		this.layout = layout;
		bar.addMouseListener(this);
		bar.addMouseMotionListener(this);
	}

	private BasicToolBarUI getUI() {
		return (BasicToolBarUI) bar.getUI();
	}

	/** The grip is drawn on the bar's border, outside its buttons. */
	public void mousePressed(MouseEvent e) {
		// A press counts as a grip press only outside the insets, on the border, so pressing a
		// button inside never starts a dock move.
		Insets insets = bar.getInsets();
		grip = !new Rectangle(insets.left, insets.top, bar.getWidth() - insets.left - insets.right,
				bar.getHeight() - insets.top - insets.bottom).contains(e.getPoint());
		dragging = false;
	}

	public void mouseDragged(MouseEvent e) {
		// Only a drag that began on the grip arms the release handling.
		dragging = grip;
	}

	/** Runs after the look and feel has docked or floated the bar, and docks it as the layout's docks say. */
	public void mouseReleased(MouseEvent e) {
		if (!dragging)
			return;
		dragging = false;
		Container container = layout.getContainer();
		Point pt = e.getLocationOnScreen();
		// Dock areas are in container coordinates, so the screen point is converted first.
		SwingUtilities.convertPointFromScreen(pt, container);
		ToolBarDock dock = layout.findDockAt(pt);
		if (dock != null) {
			// Floating ends through the UI before the add places the bar at the drop constraint.
			if (isFloating())
				getUI().setFloating(false, null);
			container.add(bar, dock.getConstraintAt(pt));
			container.validate();
			container.repaint();
		} else if (!isFloating() && layout.findDockContaining(pt) == null) {
			floatTo(e.getXOnScreen(), e.getYOnScreen());
		}
	}

	boolean isFloating() {
		return getUI().isFloating();
	}

	/** The floating window's location on the screen. */
	Point getLocation() {
		// getWindowAncestor is the floating window only while the bar floats; while docked it is
		// the window holding the container.
		return SwingUtilities.getWindowAncestor(bar).getLocation();
	}

	/** Floats the bar in its own window at this place on the screen. */
	void floatTo(int x, int y) {
		getUI().setFloatingLocation(x, y);
		getUI().setFloating(true, null);
	}

	void hide() {
		SwingUtilities.getWindowAncestor(bar).setVisible(false);
	}

	void show() {
		SwingUtilities.getWindowAncestor(bar).setVisible(true);
	}

	String getBarName() {
		return bar.getName();
	}

	void setConstraint(ToolBarConstraint constraint) {
		this.constraint = constraint;
	}

	/**
	 * Until setConstraint is called, the getters give the north dock, offset 0 and row MAX_SIZE.
	 */
	int getDockKind() {
		return constraint == null ? ToolBarLayout.NORTH_KIND : constraint.kind;
	}

	/** The bar's offset along its dock. */
	int getAlong() {
		return constraint == null ? 0 : constraint.along;
	}

	/** The bar's row in its dock; MAX_SIZE, at the end, without a constraint. */
	int getRow() {
		return constraint == null ? ToolBarLayout.MAX_SIZE : constraint.row;
	}
}
