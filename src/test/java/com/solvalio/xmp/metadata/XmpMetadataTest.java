package com.solvalio.xmp.metadata;

import static org.junit.Assert.*;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class XmpMetadataTest {

	static final String DC = "xmlns:dc='http://purl.org/dc/elements/1.1/' ", ID = "http://www.aiim.org/pdfa/ns/id/";
	static final String EXT = "xmlns:pdfaExtension='http://www.aiim.org/pdfa/ns/extension/' xmlns:pdfaSchema='http://www.aiim.org/pdfa/ns/schema#' "
			+ "xmlns:pdfaProperty='http://www.aiim.org/pdfa/ns/property#' xmlns:pdfaType='http://www.aiim.org/pdfa/ns/type#' "
			+ "xmlns:pdfaField='http://www.aiim.org/pdfa/ns/field#'";

	static XmpMetadata read(String xml, boolean flate) throws Exception {
		byte[] data = xml.getBytes(StandardCharsets.UTF_8);
		PdfStream stream = new PdfStream();
		if (flate) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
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

	static XmpMetadata xmp(String header, String descriptions) throws Exception {
		return read(header + "<x:xmpmeta xmlns:x='adobe:ns:meta/'><rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
				+ descriptions + "</rdf:RDF></x:xmpmeta>", false);
	}

	static String desc(String namespaces, String body) {
		return "<rdf:Description rdf:about='' " + namespaces + ">" + body + "</rdf:Description>";
	}

	static String li(String body) {
		return "<rdf:li rdf:parseType='Resource'>" + body + "</rdf:li>";
	}

	static String seq(String prefix, String name, String items) {
		return "<" + prefix + ":" + name + "><rdf:Seq>" + items + "</rdf:Seq></" + prefix + ":" + name + ">";
	}

	static String ext(String namespace, String name, String valueType, String types) {
		return desc(EXT, "<pdfaExtension:schemas><rdf:Bag>" + li("<pdfaSchema:namespaceURI>" + namespace + "</pdfaSchema:namespaceURI>"
				+ seq("pdfaSchema", "property", li("<pdfaProperty:name>" + name + "</pdfaProperty:name><pdfaProperty:valueType>"
						+ valueType + "</pdfaProperty:valueType>")) + (types.isEmpty() ? "" : seq("pdfaSchema", "valueType", types)))
				+ "</rdf:Bag></pdfaExtension:schemas>");
	}

	static String type(String name, String field, String fieldType) {
		return li("<pdfaType:type>" + name + "</pdfaType:type><pdfaType:namespaceURI>http://example.com/t#</pdfaType:namespaceURI>"
				+ "<pdfaType:prefix>t</pdfaType:prefix>" + seq("pdfaType", "field", li("<pdfaField:name>" + field
				+ "</pdfaField:name><pdfaField:valueType>" + fieldType + "</pdfaField:valueType>")));
	}

	static void assertError(XmpMetadata metadata, String message) {
		assertEquals(metadata.getErrors().toString(), 1, metadata.getErrors().size());
		assertTrue(metadata.getErrors().toString(), ((String) metadata.getErrors().get(0)).contains(message));
	}

	@Test
	public void readsValidFlateMetadata() throws Exception {
		String alt = "<rdf:Alt><rdf:li xml:lang='x-default'> A \n  Title </rdf:li></rdf:Alt>";
		XmpMetadata metadata = read("<?xpacket begin='' id='W5M0MpCehiHzreSzNTczkc9d'?><rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
				+ desc(DC + "xmlns:xmpMM='http://ns.adobe.com/xap/1.0/mm/' xmlns:stEvt='http://ns.adobe.com/xap/1.0/sType/ResourceEvent#'",
						"<dc:title>" + alt + "</dc:title><dc:description>" + alt + "</dc:description>"
						+ "<dc:creator><rdf:Seq><rdf:li>Ann</rdf:li><rdf:li>Bob</rdf:li></rdf:Seq></dc:creator>"
						+ "<dc:subject><rdf:Bag><rdf:li>cats</rdf:li></rdf:Bag></dc:subject>"
						+ seq("xmpMM", "History", li("<stEvt:action>saved</stEvt:action><stEvt:when>2024-01-02T03:04:05Z</stEvt:when>")))
				+ desc("xmlns:xmp='http://ns.adobe.com/xap/1.0/' xmlns:pdf='http://ns.adobe.com/pdf/1.3/' xmlns:pdfaid='" + ID + "'",
						"<xmp:CreatorTool>Tool</xmp:CreatorTool><xmp:CreateDate>2024-01-02</xmp:CreateDate><xmp:ModifyDate>2024-02-03T10:00+01:00</xmp:ModifyDate>"
						+ "<pdf:Producer>Prod</pdf:Producer><pdf:Keywords>a, b</pdf:Keywords><pdfaid:part>1</pdfaid:part><pdfaid:conformance>B</pdfaid:conformance>")
				+ "</rdf:RDF>", true);
		assertFalse(metadata.getErrors().toString(), metadata.hasErrors());
		assertTrue(metadata.isFiltered());
		assertEquals("A Title", metadata.getTitle());
		assertEquals("A Title", metadata.getDescription());
		assertEquals("Ann", metadata.getCreator());
		assertEquals("cats", metadata.getSubject());
		assertEquals("a, b Prod Tool", metadata.getKeywords() + " " + metadata.getProducer() + " " + metadata.getCreatorTool());
		assertEquals("2024-01-02 2024-02-03T10:00+01:00", metadata.getCreateDate() + " " + metadata.getModifyDate());
		assertEquals("1B", metadata.getPdfaPart() + metadata.getPdfaConformance());
		assertTrue(metadata.getWarnings().isEmpty());
	}

	@Test
	public void reportsErrorsAndStops() throws Exception {
		assertError(new XmpMetadata(new PdfDictionary()), "Metadata key missing");
		assertFalse(read("<html/>", false).isFiltered());
		assertError(read("<html/>", false), "invalid xmp metadata");
		assertError(read("not xml", false), "not well-formed");
		assertError(xmp("", desc("xmlns:dc='http://example.com/'", "")), "prefix 'dc' can only be used");
		assertError(xmp("", desc("xmlns:ext='http://www.aiim.org/pdfa/ns/extension/'", "")), "required prefix 'pdfaExtension'");
		assertError(xmp("", desc(DC, "<foo:bar>x</foo:bar>")), "undefined namespace prefix");
		assertError(xmp("", desc(DC, "<dc:colour>red</dc:colour>")), "'colour' is not a valid property");
		assertError(xmp("", desc(DC, "<dc:title>Plain</dc:title>")), "of invalid type");
		assertError(xmp("", desc("xmlns:pdfaid='" + ID + "'", "<pdfaid:part>one</pdfaid:part>")), "of invalid type");
		assertError(xmp("", desc("xmlns:ex='http://example.com/ns/'", "<ex:a>1</ex:a>")), "no extension schema definition");
	}

	@Test
	public void extensionSchemasDefinePropertiesAndTypes() throws Exception {
		String types = type("Box", "w", "Unit") + type("Unit", "v", "Integer");
		String value = "<ex:size rdf:parseType='Resource'><t:w rdf:parseType='Resource'><t:v>%s</t:v></t:w></ex:size>";
		String namespaces = "xmlns:ex='http://example.com/ns/' xmlns:t='http://example.com/t#'";
		String schema = ext("http://example.com/ns/", "size", "Box", types);
		assertFalse(xmp("", schema + desc(namespaces, String.format(value, "5"))).hasErrors());
		assertError(xmp("", schema + desc(namespaces, String.format(value, "five"))), "of invalid type");
		assertError(xmp("", schema + desc(namespaces, "<ex:size rdf:parseType='Resource'><t:h>1</t:h></ex:size>")), "not a field");
		assertError(xmp("", ext("http://purl.org/dc/elements/1.1/", "title", "Text", "")), "clashes with predefined property");
		assertFalse(xmp("", ext(ID, "part", "Integer", "")).hasErrors());
		assertError(xmp("", ext(ID, "part", "Text", "")), "clashes with predefined property");
		assertError(xmp("", ext("http://example.com/ns/", "a", "A", type("A", "b", "B") + type("B", "a", "A"))), "circular type def");
	}

	@Test
	public void warnsOfHeaderAttributes() throws Exception {
		XmpMetadata metadata = xmp("<?xpacket begin='' id='x' bytes='1000' encoding='UTF-8'?>", desc(DC, ""));
		assertFalse(metadata.hasErrors());
		assertEquals(2, metadata.getWarnings().size());
	}
}
