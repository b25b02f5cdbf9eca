/*
 * Holds a simple XMP value as the element's text, exactly as passed in and never parsed.
 */
package com.solvalio.pdfa.xmp.metadata.values;

/**
 * The value of a simple type: the element's text as written.
 */
public class XmpTextValue implements PropertyValue {

	private final String text;

	public XmpTextValue(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
