/*
 * Groups the three parts of one extension schema entry: a text value for the namespace and two
 * array values, whose items are PropertyTypes and ExtensionFields. The constructor stores all
 * three as given. Either array may be null, and the getters hand back whatever was stored.
 */
package com.solvalio.pdfa.xmp.metadata.values.extension;

import com.solvalio.pdfa.xmp.metadata.values.XmpProperty;
import com.solvalio.pdfa.xmp.metadata.values.XmpTextValue;

/**
 * One pdfaSchema entry of an extension schema block.
 */
public class ExtensionEntry {

	private final XmpTextValue namespaceValue;
	private final XmpProperty property;
	private final XmpProperty fields;

	public ExtensionEntry(XmpTextValue namespaceValue, XmpProperty property, XmpProperty fields) {
		this.namespaceValue = namespaceValue;
		this.property = property;
		this.fields = fields;
	}

	/**
	 * The pdfaSchema:namespaceURI.
	 */
	public XmpTextValue getNamespaceValue() {
		return namespaceValue;
	}

	/**
	 * The pdfaSchema:property items as PropertyTypes, or null.
	 */
	public XmpProperty getProperty() {
		return property;
	}

	/**
	 * The pdfaSchema:valueType items as ExtensionFields, or null.
	 */
	public XmpProperty getFields() {
		return fields;
	}
}
