/*
 * Maps property names to PropertyTypes; adding a second property with the same name replaces the
 * first, and getProperties returns the live map.
 */
package com.solvalio.pdfa.xmp.metadata.types.schema;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties of a schema, by name.
 */
public class SchemaDefinition {

	private final Map<String, PropertyType> properties = new HashMap<>();

	public Map<String, PropertyType> getProperties() {
		return properties;
	}

	public void add(PropertyType property) {
		properties.put(property.getName(), property);
	}
}
