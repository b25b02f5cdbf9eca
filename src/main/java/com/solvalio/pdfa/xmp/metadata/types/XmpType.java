/*
 * Base of the value types: a fixed name plus a parse method each subclass implements, reading a
 * DOM node with the registry at hand to resolve nested types. XmpTypeException reports a value
 * that does not fit its type.
 */
package com.solvalio.pdfa.xmp.metadata.types;

import com.solvalio.pdfa.xmp.metadata.values.PropertyValue;
import com.solvalio.xmp.metadata.XmpMetadata.XmpException;

import org.w3c.dom.Node;

/**
 * A value type of XMP properties, found by name in a TypeRegistry.
 */
public abstract class XmpType {

	public static class XmpTypeException extends Exception {
		public XmpTypeException(String msg) {
			super(msg);
		}
	}

	private final String name;

	protected XmpType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Reads the value of node: a property element, an rdf:li or a struct field.
	 */
	public abstract PropertyValue parse(Node node, TypeRegistry registry) throws XmpTypeException, XmpException;
}
