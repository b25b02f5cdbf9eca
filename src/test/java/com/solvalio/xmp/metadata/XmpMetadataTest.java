/*
 * Builds XMP packets as strings and places them in a PdfStream under a catalog's Metadata key,
 * optionally Flate-compressed with a Filter entry. The XmpMetadata constructor then parses them
 * and records errors and warnings instead of throwing. The helpers compose descriptions, struct
 * items, Seq properties and PDF/A extension schemas. Each bad packet must produce exactly one
 * error that names its fault.
 */
package com.solvalio.xmp.metadata;

import static org.junit.Assert.*;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class XmpMetadataTest {

	/**
	 * DC is a namespace attribute for desc, ID the pdfaid namespace URI, and RDF the opening tag,
	 * left unclosed.
	 */
	static final String DC = "xmlns:dc='http://purl.org/dc/elements/1.1/'", ID = "http://www.aiim.org/pdfa/ns/id/",
			RDF = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>";

	static XmpMetadata read(String xml, boolean flate) throws Exception {
		byte[] data = xml.getBytes("UTF-8");
		PdfStream stream = new PdfStream();
		if (flate) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Closing the deflater writes out the rest of the compressed data, so it must end
			// before toByteArray.
			try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
				deflater.write(data);
			}
			data = out.toByteArray();
			stream.put("Filter", new PdfName("FlateDecode"));
		}
		stream.setData(data);
		PdfDictionary catalog = new PdfDictionary();
		catalog.put("Metadata", stream);
		return new XmpMetadata(catalog);
	}

	static XmpMetadata xmp(String descriptions) throws Exception {
		// Wraps in x:xmpmeta; read() is also given packets that have an xpacket instruction and
		// RDF without it.
		return read("<x:xmpmeta xmlns:x='adobe:ns:meta/'>" + RDF + descriptions + "</rdf:RDF></x:xmpmeta>", false);
	}

	static String desc(String namespaces, String body) {
		return "<rdf:Description rdf:about='' " + namespaces + ">" + body + "</rdf:Description>";
	}

	static String element(String name, String body) {
		return "<" + name + ">" + body + "</" + name + ">";
	}

	static String resource(String body) {
		return "<rdf:li rdf:parseType='Resource'>" + body + "</rdf:li>";
	}

	static String seq(String name, String items) {
		return element(name, "<rdf:Seq>" + items + "</rdf:Seq>");
	}

	/**
	 * Declares the four namespaces from lowercased kinds, so Type gives .../type#, then one schema
	 * with one property; the valueType Seq is left out when types is empty.
	 */
	static String ext(String namespace, String name, String valueType, String types) {
		String namespaces = "";
		for (String kind : new String[] {"Schema", "Property", "Type", "Field"}) {
			namespaces += " xmlns:pdfa" + kind + "='http://www.aiim.org/pdfa/ns/" + kind.toLowerCase() + "#'";
		}
		String property = resource(element("pdfaProperty:name", name) + element("pdfaProperty:valueType", valueType));
		return desc("xmlns:pdfaExtension='http://www.aiim.org/pdfa/ns/extension/'" + namespaces, "<pdfaExtension:schemas><rdf:Bag>"
				+ resource(element("pdfaSchema:namespaceURI", namespace) + seq("pdfaSchema:property", property)
				+ (types.isEmpty() ? "" : seq("pdfaSchema:valueType", types))) + "</rdf:Bag></pdfaExtension:schemas>");
	}

	static String type(String name, String field, String fieldType) {
		return resource(element("pdfaType:type", name) + element("pdfaType:namespaceURI", "http://example.com/t#")
				+ element("pdfaType:prefix", "t") + seq("pdfaType:field",
				resource(element("pdfaField:name", field) + element("pdfaField:valueType", fieldType))));
	}

	static void assertError(XmpMetadata metadata, String message) {
		String errors = metadata.getErrors().toString();
		// Exactly one error, containing the message; a failure prints all the errors.
		assertTrue(errors, metadata.getErrors().size() == 1 && errors.contains(message));
	}

	@Test
	public void readsValidFlateMetadata() throws Exception {
		// The outer spaces and the inner newline are expected to collapse to 'A Title'.
		String alt = "<rdf:Alt><rdf:li xml:lang='x-default'> A \n Title </rdf:li></rdf:Alt>";
		XmpMetadata metadata = read("<?xpacket begin='' id='x'?>" + RDF
				+ desc(DC, element("dc:title", alt) + element("dc:description", alt) + seq("dc:creator", "<rdf:li>Ann</rdf:li><rdf:li>B</rdf:li>")
						+ element("dc:subject", "<rdf:Bag><rdf:li>cats</rdf:li></rdf:Bag>"))
				+ desc("xmlns:xmp='http://ns.adobe.com/xap/1.0/' xmlns:pdf='http://ns.adobe.com/pdf/1.3/' xmlns:pdfaid='" + ID + "'",
						element("xmp:CreatorTool", "Tool") + element("xmp:CreateDate", "2024-01-02")
						+ element("xmp:ModifyDate", "2024-02-03T10:00+01:00") + element("pdf:Producer", "Prod")
						+ element("pdf:Keywords", "a, b") + element("pdfaid:part", "1") + element("pdfaid:conformance", "B"))
				+ "</rdf:RDF>", true);
		assertFalse(metadata.hasErrors());
		assertTrue(metadata.isFiltered());
		// The creator is the first item of the Seq; part and conformance are joined as 1B; dates
		// come back as written.
		assertEquals("A Title|A Title|Ann|cats|a, b|Prod|Tool|2024-01-02|2024-02-03T10:00+01:00|1B", String.join("|",
				metadata.getTitle(), metadata.getDescription(), metadata.getCreator(), metadata.getSubject(), metadata.getKeywords(),
				metadata.getProducer(), metadata.getCreatorTool(), metadata.getCreateDate(), metadata.getModifyDate(),
				metadata.getPdfaPart() + metadata.getPdfaConformance()));
	}

	@Test
	public void reportsErrorsAndStops() throws Exception {
		// Each of these gives a single error: a missing key, non-XMP or malformed XML, a reserved
		// namespace under the wrong prefix, an unbound prefix, an unknown dc property, plain text
		// where dc:title needs an Alt, and a non-integer part.
		assertError(new XmpMetadata(new PdfDictionary()), "Metadata key missing");
		assertError(read("<html/>", false), "invalid xmp metadata");
		assertError(read("not xml", false), "not well-formed");
		assertError(xmp(desc("xmlns:dc='http://example.com/'", "")), "prefix 'dc' can only be used");
		assertError(xmp(desc("xmlns:ext='http://www.aiim.org/pdfa/ns/extension/'", "")), "required prefix 'pdfaExtension'");
		assertError(xmp(desc("xmlns:id='" + ID + "'", "<id:part>1</id:part>")), "required prefix 'pdfaid'");
		assertError(xmp(desc(DC, "<foo:bar>x</foo:bar>")), "undefined namespace");
		assertError(xmp(desc(DC, "<dc:colour>red</dc:colour>")), "not a valid property");
		assertError(xmp(desc(DC, "<dc:title>Plain</dc:title>")), "of invalid type");
		assertError(xmp(desc("xmlns:pdfaid='" + ID + "'", "<pdfaid:part>one</pdfaid:part>")), "of invalid type");
	}

	@Test
	public void extensionSchemasDefinePropertiesAndTypes() throws Exception {
		// ex:size is a Box whose field w is a Unit whose field v is an Integer, so 5 passes and
		// five fails.
		String ns = "http://example.com/ns/", value = "<ex:size rdf:parseType='Resource'><t:w rdf:parseType='Resource'><t:v>%s</t:v></t:w></ex:size>";
		String schema = ext(ns, "size", "Box", type("Box", "w", "Unit") + type("Unit", "v", "Integer"));
		String namespaces = "xmlns:ex='" + ns + "' xmlns:t='http://example.com/t#'";
		assertFalse(xmp(schema + desc(namespaces, String.format(value, "5"))).hasErrors());
		assertError(xmp(schema + desc(namespaces, String.format(value, "five"))), "of invalid type");
		assertError(xmp(schema + desc(namespaces, "<ex:size rdf:parseType='Resource'><t:h>1</t:h></ex:size>")), "not a field");
		// a field in another namespace than its struct's
		assertError(xmp(schema + desc(namespaces, String.format(value, "5").replace("t:w", "ex:w"))), "not a field");
		// A custom namespace needs an extension schema.
		assertError(xmp(desc("xmlns:ex='http://example.com/other/'", "<ex:a>1</ex:a>")), "no extension schema");
		// Redefining a built-in property clashes unless the types agree: pdfaid:part as Integer
		// passes, while pdfaid:part or dc:title as Text does not.
		assertError(xmp(ext("http://purl.org/dc/elements/1.1/", "title", "Text", "")), "clashes");
		assertFalse(xmp(ext(ID, "part", "Integer", "")).hasErrors());
		assertError(xmp(ext(ID, "part", "Text", "")), "clashes");
		// A has a field of type B, and B one of type A.
		assertError(xmp(ext(ns, "a", "A", type("A", "b", "B") + type("B", "a", "A"))), "circular type def");
	}

	@Test
	public void warnsOfHeaderAttributes() throws Exception {
		XmpMetadata metadata = read("<?xpacket begin='' id='x' bytes='1000' encoding='UTF-8'?>" + RDF + desc(DC, "") + "</rdf:RDF>", false);
		// The bytes and encoding attributes give two warnings but no error; an unfiltered stream
		// reports isFiltered false.
		assertFalse(metadata.hasErrors() || metadata.isFiltered());
		assertEquals(2, metadata.getWarnings().size());
	}
}
