/*
 * Holds one metafile record as its function number plus integer params, with subclasses carrying
 * extra byte data or a string; the params array is stored as given, not copied.
 */
package com.solvalio.metafile.render;

/**
 * One metafile record: its function number and its params in the order the renderer reads them.
 */
public class MetaRecord {

	public final int type;
	private final int[] params;

	public MetaRecord( int type, int[] params) {
		this.type = type;
		this.params = params;
	}

	public int getParam( int index) {
		return params[index];
	}

	/**
	 * Returns the same param boxed as an Integer, for callers that take a Number.
	 */
	public Number getNumber( int index) {
		return Integer.valueOf( params[index]);
	}

	/** A record that also carries bytes: text, or a device independent bitmap. */
	public static class BinaryRecord extends MetaRecord {
		public final byte[] data;

		public BinaryRecord( int type, int[] params, byte[] data) {
			super( type, params);
			this.data = data;
		}
	}

	/** A record that also carries a string: a font's face name. */
	public static class TextRecord extends MetaRecord {
		public final String text;

		public TextRecord( int type, int[] params, String text) {
			super( type, params);
			this.text = text;
		}
	}
}
