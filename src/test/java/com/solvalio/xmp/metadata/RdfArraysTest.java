package com.solvalio.xmp.metadata;

import static org.junit.Assert.*;

import com.solvalio.pdfa.xmp.metadata.types.XmpType.XmpTypeException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;

public class RdfArraysTest {

	static Node parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
	}

	static void assertRejected(String xml) throws Exception {
		try {
			RdfArrays.parseSeq(parse(xml), item -> fail());
			fail(xml);
		} catch (XmpTypeException e) {
		}
	}

	@Test
	public void parsesArrays() throws Exception {
		List<String> items = new ArrayList<>();
		RdfArrays.parseSeq(parse("<p> <rdf:Seq> <rdf:li>a</rdf:li> <rdf:li>b</rdf:li> </rdf:Seq></p>"), item -> items.add(RdfArrays.getTextValue(item)));
		RdfArrays.parseBag(parse("<p><rdf:Bag><rdf:li>c</rdf:li></rdf:Bag></p>"), item -> items.add(RdfArrays.getTextValue(item)));
		RdfArrays.parseAlt(parse("<p><rdf:Alt><rdf:li>d</rdf:li></rdf:Alt></p>"), item -> items.add(RdfArrays.getTextValue(item)));
		assertEquals(List.of("a", "b", "c", "d"), items);
	}

	@Test
	public void rejectsOtherContent() throws Exception {
		assertRejected("<p><rdf:Bag><rdf:li>a</rdf:li></rdf:Bag></p>");
		assertRejected("<p><rdf:Seq><x/></rdf:Seq></p>");
		assertRejected("<p>text<rdf:Seq/></p>");
		assertRejected("<p> </p>");
	}

	@Test
	public void readsText() throws Exception {
		Node node = parse("<p> <b/>x</p>");
		assertTrue(RdfArrays.isWhitespaceText(node.getFirstChild()));
		assertFalse(RdfArrays.isWhitespaceText(node.getChildNodes().item(1)));
		assertFalse(RdfArrays.isWhitespaceText(node.getLastChild()));
		assertEquals(" ", RdfArrays.getTextValue(node));
		assertNull(RdfArrays.getTextValue(parse("<p><b>x</b></p>")));
	}
}
