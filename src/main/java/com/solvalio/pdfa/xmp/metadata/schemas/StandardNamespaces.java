/*
 * Builds one prefix-to-namespace map at class load from the predefined schemas, then the struct
 * types, then the extension container, so a later entry with the same prefix replaces an earlier
 * one. getNamespaces returns the shared map itself.
 */
package com.solvalio.pdfa.xmp.metadata.schemas;

import com.solvalio.pdfa.xmp.metadata.types.struct.StructType;

import java.util.HashMap;
import java.util.Map;

/**
 * The prefixes of the predefined schemas, struct types and extension container, each mapped to
 * the one namespace it may be bound to.
 */
public class StandardNamespaces {

	private static final Map<String, String> namespaces = new HashMap<>();

	static {
		for (Schema schema : PredefinedSchemas.getAll()) {
			namespaces.put(schema.getPrefix(), schema.getNamespace());
		}
		for (StructType type : PredefinedSchemas.getStructTypes()) {
			namespaces.put(type.getPrefix(), type.getNamespace());
		}
		namespaces.put(ExtensionSchemas.container.getPrefix(), ExtensionSchemas.container.getNamespace());
	}

	public static Map<String, String> getNamespaces() {
		return namespaces;
	}
}
