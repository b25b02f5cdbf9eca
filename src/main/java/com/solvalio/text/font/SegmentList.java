/*
 * Holds a layout's per-run piece lists in one public field that is set once.
 */
package com.solvalio.text.font;

import java.util.List;

/**
 * The pieces of a layout: one list of RunPiece for each run, in logical order.
 */
public class SegmentList {
	public final List runs;

	public SegmentList(List runs) {
		this.runs = runs;
	}
}
