/*
 * Describes a struct type by name, namespace, prefix and field map, and parses struct elements
 * into StructValue. parse finds the element holding the fields, checks each child's qualified name
 * against the prefix and field map, and parses each field through the registry by its value type
 * name.
 */
package com.solvalio.pdfa.xmp.metadata.types.struct;

import com.solvalio.pdfa.xmp.metadata.types.TypeRegistry;
import com.solvalio.pdfa.xmp.metadata.types.XmpType;
import com.solvalio.pdfa.xmp.metadata.types.schema.PropertyType;
import com.solvalio.pdfa.xmp.metadata.values.PropertyValue;
import com.solvalio.pdfa.xmp.metadata.values.StructValue;
import com.solvalio.xmp.metadata.RdfArrays;
import com.solvalio.xmp.metadata.XmpMetadata.XmpException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A struct value type: named fields, each of a value type, in one namespace.
 */
public class StructType extends XmpType {

	private final String namespace;
	private final String prefix;
	/**
	 * Kept as passed, not copied, which lets PredefinedSchemas fill it after construction.
	 */
	private final Map<String, String> fields;

	public StructType(String name, String namespace, String prefix, Map<String, String> fields) {
		super(name);
		this.namespace = namespace;
		this.prefix = prefix;
		this.fields = fields;
	}

	/**
	 * Field name to value type name.
	 */
	public Map<String, String> getFields() {
		return fields;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Reads the fields of an element with rdf:parseType="Resource" or of the rdf:Description it
	 * holds. Every field must be one of this type's, in its namespace (so with its prefix); missing
	 * fields are allowed.
	 */
	public PropertyValue parse(Node node, TypeRegistry registry) throws XmpTypeException, XmpException {
		Node holder = node;
		// Without rdf:parseType Resource, the fields must sit in the first non-whitespace child,
		// and that child must be rdf:Description.
		if (!((Element) node).getAttribute("rdf:parseType").equals("Resource")) {
			NodeList children = node.getChildNodes();
			// The loop ends at the first non-whitespace child, because holder then differs from
			// node; with only whitespace inside, holder stays node and fails the name check.
			for (int i = 0; i < children.getLength() && holder == node; i++) {
				if (!RdfArrays.isWhitespaceText(children.item(i))) {
					holder = children.item(i);
				}
			}
			if (!holder.getNodeName().equals("rdf:Description")) {
				throw new XmpTypeException("expected a struct of type " + getName() + " in " + node.getNodeName());
			}
		}
		Map<String, PropertyValue> values = new HashMap<>();
		NodeList children = holder.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (RdfArrays.isWhitespaceText(child)) {
				continue;
			}
			// The local name is whatever follows the first colon; a name without a colon is used
			// whole, since indexOf returns -1.
			String name = child.getNodeName().substring(child.getNodeName().indexOf(':') + 1);
			// Both the local name and the exact prefix must match: with prefix p, field f must
			// appear as p:f, and another prefix bound to the same namespace fails.
			if (!fields.containsKey(name) || !child.getNodeName().equals(prefix + ":" + name)) {
				throw new XmpTypeException("'" + child.getNodeName() + "' is not a field of type " + getName());
			}
			// A repeated field overwrites the earlier value; fields not given are simply absent
			// from the map.
			values.put(name, new PropertyType(name, fields.get(name)).parse(child, registry));
		}
		return new StructValue(values);
	}
}
