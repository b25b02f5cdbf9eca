/*
 * One reusable entry of a RecordTable object table, filled by addObject and freed by release.
 */
package com.solvalio.metafile.render;

import java.awt.Stroke;

/**
 * A slot of the metafile object table: a pen, brush, font or placeholder while active.
 */
public class RecordObject {

	public boolean active;
	public int kind;
	public Object value;
	/** A pen's stroke: its width and dash pattern. */
	public Stroke stroke;

	public void release() {
		// Only the flag is cleared. Kind, value and stroke remain until the slot is reused.
		active = false;
	}
}
