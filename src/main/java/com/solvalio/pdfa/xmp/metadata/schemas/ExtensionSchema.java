/*
 * A Schema with no prefix, filled from raw lists whose items must all be PropertyType, or the cast
 * throws ClassCastException.
 */
package com.solvalio.pdfa.xmp.metadata.schemas;

import com.solvalio.pdfa.xmp.metadata.types.schema.PropertyType;

import java.util.List;

/**
 * A schema an extension schema block defines.
 */
public class ExtensionSchema extends Schema {

	public ExtensionSchema(String namespace, List properties) {
		super(namespace, null);
		addProperties(properties);
	}

	public void addProperties(List properties) {
		for (Object property : properties) {
			getDefinition().add((PropertyType) property);
		}
	}
}
