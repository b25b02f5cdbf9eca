/*
 * Pairs a property name with a value type name and resolves that name only when parse is called,
 * so the registry's state at that moment decides the type. StructType also builds these on the fly
 * for its fields.
 */
package com.solvalio.pdfa.xmp.metadata.types.schema;

import com.solvalio.pdfa.xmp.metadata.types.TypeRegistry;
import com.solvalio.pdfa.xmp.metadata.types.TypeRegistry.TypeRegistryException;
import com.solvalio.pdfa.xmp.metadata.types.XmpType;
import com.solvalio.pdfa.xmp.metadata.types.XmpType.XmpTypeException;
import com.solvalio.pdfa.xmp.metadata.values.PropertyValue;
import com.solvalio.xmp.metadata.XmpMetadata.XmpException;

import org.w3c.dom.Node;

/**
 * A property a schema defines: its name and the name of its value type.
 */
public class PropertyType {

	private final String name;
	private final String valueType;

	public PropertyType(String name, String valueType) {
		this.name = name;
		this.valueType = valueType;
	}

	public String getName() {
		return name;
	}

	public String getValueType() {
		return valueType;
	}

	/**
	 * Reads node as a value of this property's type; a type the registry doesn't know throws a
	 * TypeRegistryException.
	 */
	public PropertyValue parse(Node node, TypeRegistry registry) throws XmpTypeException, XmpException {
		// The lookup runs on every parse, so types registered after this object was made are still
		// found.
		XmpType type = registry.getType(valueType);
		if (type == null) {
			throw new TypeRegistryException("unknown value type '" + valueType + "'");
		}
		return type.parse(node, registry);
	}
}
