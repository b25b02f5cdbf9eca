/*
 * Holds a struct's parsed fields by name; getField returns null for a field the struct lacked,
 * which ExtensionSchemas uses to detect absent arrays.
 */
package com.solvalio.pdfa.xmp.metadata.values;

import java.util.Map;

/**
 * A struct value: the fields it holds, by name.
 */
public class StructValue implements PropertyValue {

	private final Map<String, PropertyValue> fields;

	public StructValue(Map<String, PropertyValue> fields) {
		this.fields = fields;
	}

	public PropertyValue getField(String name) {
		return fields.get(name);
	}
}
