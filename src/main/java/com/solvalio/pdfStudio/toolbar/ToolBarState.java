/*
 * Immutable record of a bar's name, its window position on screen and whether it floats.
 */
package com.solvalio.pdfStudio.toolbar;

/** A bar's name, and whether it floats and where its window is, to be kept and restored. */
public class ToolBarState {
	public final String name;
	public final int x;
	public final int y;
	public final boolean floating;

	public ToolBarState(String name, int x, int y, boolean floating) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.floating = floating;
	}
}
