package com.solvalio.metafile.render;

/**
 * A slot of the metafile object table: a pen, brush, font or placeholder while active.
 */
public class RecordObject {

	public boolean active;
	public int kind;
	public Object value;

	public void release() {
		active = false;
	}
}
