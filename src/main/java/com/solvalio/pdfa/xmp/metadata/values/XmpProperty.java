/*
 * Holds an XMP array value: the list of its items, kept exactly as passed in, with no copy or
 * check.
 */
package com.solvalio.pdfa.xmp.metadata.values;

import java.util.List;

/**
 * An array value: its items in order.
 */
public class XmpProperty implements PropertyValue {

	private final List values;

	public XmpProperty(List values) {
		this.values = values;
	}

	public List getValues() {
		return values;
	}
}
