/*
 * A NamespaceInfo owning a SchemaDefinition that starts empty; getDefinition returns that same
 * mutable instance for loaders to fill.
 */
package com.solvalio.pdfa.xmp.metadata.schemas;

import com.solvalio.pdfa.xmp.metadata.types.schema.SchemaDefinition;

/**
 * A schema: a namespace with the properties defined in it.
 */
public class Schema extends NamespaceInfo {

	private final SchemaDefinition definition = new SchemaDefinition();

	public Schema(String namespace, String prefix) {
		super(namespace, prefix);
	}

	public SchemaDefinition getDefinition() {
		return definition;
	}
}
