/*
 * Arranges as a flow, but over MAX_SIZE instead of the dock's length, so bars wrap only beyond
 * that.
 */
package com.solvalio.pdfStudio.toolbar;

/** A dock that keeps all its bars in one row, however long. */
public class HorizontalToolBarDock extends FlowToolBarDock {
	public HorizontalToolBarDock(int kind, int alignment) {
		super(kind, alignment);
	}

	protected void arrange(int length) {
		super.arrange(ToolBarLayout.MAX_SIZE);
	}
}
