/*
 * Pairs a value type's name with the struct type that describes its fields. A null StructType
 * marks a type without fields, so callers must check for null before they use it.
 */
package com.solvalio.pdfa.xmp.metadata.values.extension;

import com.solvalio.pdfa.xmp.metadata.types.struct.StructType;

/**
 * A value type an extension schema defines (a pdfaType entry).
 */
public class ExtensionField {

	private final String typeName;
	private final StructType structType;

	public ExtensionField(String typeName, StructType structType) {
		this.typeName = typeName;
		this.structType = structType;
	}

	/**
	 * The value type's name.
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * The struct type of its fields; null when it has none.
	 */
	public StructType getStructType() {
		return structType;
	}
}
