/*
 * Parses leaf values: it refuses a node with child elements, checks the trimmed text against a
 * pattern for Integer, Real, Boolean and Date, and returns the untrimmed text as an XmpTextValue.
 */
package com.solvalio.pdfa.xmp.metadata.types;

import com.solvalio.pdfa.xmp.metadata.values.PropertyValue;
import com.solvalio.pdfa.xmp.metadata.values.XmpTextValue;

import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A type whose value is the text of its element.
 */
public class SimpleType extends XmpType {

	// the types that restrict their text; every other simple type takes any text
	private static final Map<String, String> PATTERNS = Map.of(
			"Integer", "[+-]?\\d+",
			"Real", "[+-]?(\\d+\\.?\\d*|\\.\\d+)",
			"Boolean", "True|False",
			"Date", "\\d{4}(-\\d\\d(-\\d\\d(T\\d\\d:\\d\\d(:\\d\\d(\\.\\d+)?)?(Z|[+-]\\d\\d:\\d\\d)?)?)?)?");

	public SimpleType(String name) {
		super(name);
	}

	public PropertyValue parse(Node node, TypeRegistry registry) throws XmpTypeException {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Only element children make a value non-simple; text and comment nodes pass.
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				throw new XmpTypeException("expected a simple value of type " + getName() + " in " + node.getNodeName());
			}
		}
		String text = node.getTextContent();
		String pattern = PATTERNS.get(getName());
		// Matching uses the trimmed text, but the value keeps its spaces: " 42 " passes as Integer
		// and is stored as " 42 ". Real accepts "3." and ".5"; Date accepts a year alone and
		// longer forms down to fractions of a second and a zone.
		if (pattern != null && !text.trim().matches(pattern)) {
			throw new XmpTypeException("'" + text + "' is not a valid " + getName());
		}
		return new XmpTextValue(text);
	}
}
