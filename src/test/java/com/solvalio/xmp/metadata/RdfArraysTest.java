/*
 * Checks RdfArrays helpers on DOM elements parsed from literal strings by a default factory, which
 * is not namespace-aware.
 */
package com.solvalio.xmp.metadata;

import static org.junit.Assert.*;

import com.solvalio.pdfa.xmp.metadata.types.XmpType.XmpTypeException;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;

// items reaching the handler: XmpMetadataTest reads Alt, Seq and Bag values
public class RdfArraysTest {

	static Node parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
	}

	@Test
	public void rejectsOtherContent() throws Exception {
		for (String xml : new String[] {"<p><rdf:Bag/></p>", "<p><rdf:Seq><x/></rdf:Seq></p>", "<p>text<rdf:Seq/></p>", "<p> </p>"}) {
			try {
				// Each case must throw XmpTypeException before any item reaches the handler: a
				// Bag, a non-li item, text beside the Seq, or whitespace only.
				RdfArrays.parseSeq(parse(xml), item -> fail());
				fail(xml);
			} catch (XmpTypeException e) {
			}
		}
	}

	@Test
	public void readsText() throws Exception {
		Node node = parse("<p> <b/>x</p>");
		assertTrue(RdfArrays.isWhitespaceText(node.getFirstChild()));
		assertFalse(RdfArrays.isWhitespaceText(node.getChildNodes().item(1)) || RdfArrays.isWhitespaceText(node.getLastChild()));
		// The first child's text comes back unchanged, even as whitespace, without the x after it;
		// an element first gives null.
		assertEquals(" ", RdfArrays.getTextValue(node));
		assertNull(RdfArrays.getTextValue(parse("<p><b>x</b></p>")));
	}
}
