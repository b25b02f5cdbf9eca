/*
 * Callback RdfArrays calls once per array item; ArrayType passes a lambda that parses and collects
 * each item.
 */
package com.solvalio.pdfa.xmp.metadata.types.handler;

import com.solvalio.pdfa.xmp.metadata.types.XmpType.XmpTypeException;
import com.solvalio.xmp.metadata.XmpMetadata.XmpException;

import org.w3c.dom.Node;

/**
 * Takes each rdf:li of an array that RdfArrays reads.
 */
public interface ItemHandler {

	void handle(Node item) throws XmpTypeException, XmpException;
}
