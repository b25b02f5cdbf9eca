/*
 * Two unchecked settings for an overlay: a page index array and a text opacity.
 */
package com.solvalio.pdf;

/**
 * What an overlay stamps: the pages (indexes from 0; all when null, the default) and the opacity
 * of the text (1 by default).
 */
public class OverlayOptions {
	private int[] pages;

	private float opacity = 1;

	public int[] getPages() {
		return pages;
	}

	public void setPages(int... pages) {
		// The varargs array is stored as given. Calling with no arguments stores an empty array,
		// not the null that means all pages.
		this.pages = pages;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}
}
