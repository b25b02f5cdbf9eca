/*
 * Immutable pair of a namespace URI and its prefix, the base of Schema and ExtensionSchemas and
 * TypeRegistry's record of required prefixes.
 */
package com.solvalio.pdfa.xmp.metadata.schemas;

/**
 * A namespace and its prefix.
 */
public class NamespaceInfo {

	private final String namespace;
	private final String prefix;

	public NamespaceInfo(String namespace, String prefix) {
		this.namespace = namespace;
		this.prefix = prefix;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPrefix() {
		return prefix;
	}
}
