/*
 * Parses an array element by handing each rdf:li to the item type and collecting the results, in
 * the order handed over, into an XmpProperty. The kind picks which RdfArrays reader walks the
 * node.
 */
package com.solvalio.pdfa.xmp.metadata.types;

import com.solvalio.pdfa.xmp.metadata.types.handler.ItemHandler;
import com.solvalio.pdfa.xmp.metadata.values.PropertyValue;
import com.solvalio.pdfa.xmp.metadata.values.XmpProperty;
import com.solvalio.xmp.metadata.RdfArrays;
import com.solvalio.xmp.metadata.XmpMetadata.XmpException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * An XMP array ("bag", "seq" or "alt") of items of one type.
 */
public class ArrayType extends XmpType {

	private final String kind;
	private final XmpType itemType;

	public ArrayType(String name, String kind, XmpType itemType) {
		super(name);
		this.kind = kind;
		this.itemType = itemType;
	}

	public PropertyValue parse(Node node, TypeRegistry registry) throws XmpTypeException, XmpException {
		List<PropertyValue> values = new ArrayList<>();
		// The handler closes over values, so each parse call fills its own list.
		ItemHandler handler = item -> values.add(itemType.parse(item, registry));
		if (kind.equals("bag")) {
			RdfArrays.parseBag(node, handler);
		} else if (kind.equals("seq")) {
			RdfArrays.parseSeq(node, handler);
		} else {
			RdfArrays.parseAlt(node, handler);
		}
		return new XmpProperty(values);
	}
}
