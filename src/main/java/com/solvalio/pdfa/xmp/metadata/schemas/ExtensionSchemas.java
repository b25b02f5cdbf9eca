/*
 * A singleton for the extension container's namespace and prefix, which also turns its schemas bag
 * into ExtensionEntry objects. parseSchemas has the registry's bag PDFASchema type read the DOM,
 * then walks each struct. Property items become PropertyTypes, and valueType items become
 * ExtensionFields, with a StructType when they list fields. Type errors and missing required
 * fields are both reported as XmpException.
 */
package com.solvalio.pdfa.xmp.metadata.schemas;

import com.solvalio.pdfa.xmp.metadata.types.TypeRegistry;
import com.solvalio.pdfa.xmp.metadata.types.XmpType.XmpTypeException;
import com.solvalio.pdfa.xmp.metadata.types.schema.PropertyType;
import com.solvalio.pdfa.xmp.metadata.types.struct.StructType;
import com.solvalio.pdfa.xmp.metadata.values.StructValue;
import com.solvalio.pdfa.xmp.metadata.values.XmpProperty;
import com.solvalio.pdfa.xmp.metadata.values.XmpTextValue;
import com.solvalio.pdfa.xmp.metadata.values.extension.ExtensionEntry;
import com.solvalio.pdfa.xmp.metadata.values.extension.ExtensionField;
import com.solvalio.xmp.metadata.XmpMetadata.XmpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * The PDF/A extension schema container. Its one property, schemas, is a bag of pdfaSchema structs
 * (the struct types in predefined.txt) declaring the namespaces, properties and value types a
 * document adds.
 */
public class ExtensionSchemas extends NamespaceInfo {

	/**
	 * The only instance, read by TypeRegistry and StandardNamespaces for its namespace and prefix.
	 */
	public static final ExtensionSchemas container = new ExtensionSchemas();

	private ExtensionSchemas() {
		super("http://www.aiim.org/pdfa/ns/extension/", "pdfaExtension");
	}

	/**
	 * One ExtensionEntry per pdfaSchema.
	 */
	public List parseSchemas(Node schemas, TypeRegistry registry) throws XmpException {
		List<ExtensionEntry> entries = new ArrayList<>();
		try {
			// The bag type is built on request from the PDFASchema struct that TypeRegistry
			// registers from the predefined types.
			for (Object item : items(registry.getType("bag PDFASchema").parse(schemas, registry))) {
				StructValue schema = (StructValue) item;
				text(schema, "namespaceURI"); // required: the entry is keyed by it
				List<PropertyType> properties = new ArrayList<>();
				// items turns an absent field into an empty list, so a schema without property
				// still gives an entry, with a null property list.
				for (Object property : items(schema.getField("property"))) {
					properties.add(new PropertyType(text(property, "name"), text(property, "valueType")));
				}
				List<ExtensionField> valueTypes = new ArrayList<>();
				for (Object valueType : items(schema.getField("valueType"))) {
					Object fieldArray = ((StructValue) valueType).getField("field");
					// fields stays null when the valueType gives no field array; the loop then
					// runs zero times, and the ExtensionField gets no struct type.
					Map<String, String> fields = fieldArray == null ? null : new HashMap<>();
					for (Object field : items(fieldArray)) {
						fields.put(text(field, "name"), text(field, "valueType"));
					}
					String name = text(valueType, "type");
					// E.g. a valueType of type T with two fields gives a StructType T in the
					// valueType's own namespace and prefix, mapping each field name to its value
					// type.
					valueTypes.add(new ExtensionField(name, fields == null ? null
							: new StructType(name, text(valueType, "namespaceURI"), text(valueType, "prefix"), fields)));
				}
				// Absent arrays become null rather than empty, so missing and empty stay distinct.
				entries.add(new ExtensionEntry((XmpTextValue) schema.getField("namespaceURI"),
						schema.getField("property") == null ? null : new XmpProperty(properties),
						schema.getField("valueType") == null ? null : new XmpProperty(valueTypes)));
			}
		} catch (XmpTypeException e) {
			throw new XmpException("Error parsing extension schema defs: " + e.getMessage());
		}
		return entries;
	}

	/**
	 * Null means the array is absent; any other value must be an XmpProperty.
	 */
	private static List items(Object array) {
		return array == null ? List.of() : ((XmpProperty) array).getValues();
	}

	// a field the extension schema must give, trimmed
	private static String text(Object struct, String field) throws XmpException {
		XmpTextValue value = (XmpTextValue) ((StructValue) struct).getField(field);
		if (value == null) {
			throw new XmpException("Error parsing extension schema defs: " + field + " missing");
		}
		// Trimming lets whitespace around names and URIs pass.
		return value.getText().trim();
	}
}
