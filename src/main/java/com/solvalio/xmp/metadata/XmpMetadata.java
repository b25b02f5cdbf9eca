/*
 * Reads the XMP packet from a PDF catalog's Metadata stream and turns it into typed property
 * values grouped by namespace. The constructor does all the work in a fixed order: parse the XML
 * into a DOM, locate rdf:RDF, and gather each rdf:Description's property nodes by namespace. It
 * then takes out the extension schema container and registers its struct types and property
 * definitions in the shared TypeRegistry. Finally it checks every remaining property against
 * predefined and extension schemas and parses it. Most failures append one message to errors and
 * end construction early, leaving properties partly or wholly empty, and the getters read single
 * text values from what was stored.
 */
package com.solvalio.xmp.metadata;

import com.solvalio.pdfa.xmp.metadata.types.SimpleType;
import com.solvalio.pdfa.xmp.metadata.types.TypeRegistry;
import com.solvalio.pdfa.xmp.metadata.types.TypeRegistry.TypeRegistryException;
import com.solvalio.pdfa.xmp.metadata.types.XmpType.XmpTypeException;
import com.solvalio.pdfa.xmp.metadata.types.schema.PropertyType;
import com.solvalio.pdfa.xmp.metadata.types.schema.SchemaDefinition;
import com.solvalio.pdfa.xmp.metadata.types.struct.StructType;
import com.solvalio.pdfa.xmp.metadata.schemas.ExtensionSchema;
import com.solvalio.pdfa.xmp.metadata.schemas.ExtensionSchemas;
import com.solvalio.pdfa.xmp.metadata.schemas.NamespaceInfo;
import com.solvalio.pdfa.xmp.metadata.schemas.PredefinedSchemas;
import com.solvalio.pdfa.xmp.metadata.schemas.Schema;
import com.solvalio.pdfa.xmp.metadata.schemas.StandardNamespaces;
import com.solvalio.pdfa.xmp.metadata.values.PropertyValue;
import com.solvalio.pdfa.xmp.metadata.values.XmpProperty;
import com.solvalio.pdfa.xmp.metadata.values.XmpTextValue;
import com.solvalio.pdfa.xmp.metadata.values.extension.ExtensionEntry;
import com.solvalio.pdfa.xmp.metadata.values.extension.ExtensionField;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.TextUtil;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmpMetadata {

	/**
	 * Namespace URI mapped to a map from local property name to the PropertyValue parsed for it;
	 * filled only by storeProperties and read by the getters.
	 */
	private Map properties;
	/**
	 * Namespace URI mapped to the ExtensionSchema built from the extension schema container;
	 * definitions for the same namespace are merged into one entry.
	 */
	private Map extensionProperties;
	/**
	 * Messages for failures that stopped parsing; a non-empty list means properties may be
	 * incomplete.
	 */
	private List errors;
	/**
	 * Warnings from the xpacket header; they never stop parsing and are not counted by hasErrors.
	 */
	private List headerWarnings;
	private boolean readOnly = false;
	/**
	 * Shared by all parse steps: extension struct types are added before storeProperties, which
	 * parses values against it.
	 */
	private TypeRegistry types;
	/**
	 * True when the Metadata stream dictionary has a Filter entry.
	 */
	private boolean filtered;
	
	public static class XmpException extends Exception{
		public XmpException(String msg){
			super(msg);	
		}
		public XmpException(String msg, Exception e){
			super(msg, e);
		}
	}
	
	/**
	 * Order matters: extension types and properties must be registered before storeProperties,
	 * because buildSchemaMap reads extensionProperties and each property parse looks up types.
	 */
	public XmpMetadata(PdfDictionary catalog) throws PDFException {
		this.filtered = false;
		this.headerWarnings = new ArrayList();
		this.errors = new ArrayList();
		this.properties = new HashMap();
		this.extensionProperties = new HashMap();
		this.types = new TypeRegistry();
		PdfStream metadata = (PdfStream) catalog.getObject("Metadata");
		
		// Without a Metadata entry nothing is parsed and every getter returns null.
		if (metadata == null){
			errors.add("Metadata key missing in root catalog");
			return;
		}
		if (metadata.getObject("Filter") != null){
			filtered = true;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(metadata.getStreamBytes());
			// external entities and DTDs referenced by the embedded metadata are not loaded
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			db = dbf.newDocumentBuilder();
			Document dom = db.parse(bis);
			Node rdfRoot = null;
			try{
				// The specific reason from findRdfRoot is replaced by one generic message.
				rdfRoot = findRdfRoot(dom);
			} catch (XmpException e){
				errors.add("invalid xmp metadata");
				return;
			}
			
			Map descriptions = null;
			try {
				descriptions = parseDescriptions(rdfRoot);
			} catch (XmpException e) {
				errors.add(e.getMessage());
				return;
			}
			
			// The container namespace is taken out so storeProperties does not treat it as an
			// ordinary schema; it must hold exactly one property, named schemas, so for example a
			// second property under it gives size 2 and records an error.
			Map extensionSchemaProperties = (Map)descriptions.remove(ExtensionSchemas.container.getNamespace());
			if (extensionSchemaProperties != null && !extensionSchemaProperties.isEmpty()){
				Node extensionSchemasNode = (Node)extensionSchemaProperties.get("schemas");
				if (extensionSchemasNode == null || extensionSchemaProperties.size() > 1){
					errors.add("Error parsing extension schema defs, extension schemas container namespace used incorrectly");
					return;
				} else {
					List extensions = null;
					try {
						// Types are resolved before properties are registered, so a failed type
						// definition leaves extensionProperties empty.
						extensions = ExtensionSchemas.container.parseSchemas(extensionSchemasNode, types);
						registerExtensionTypes(extensions);
					} catch (XmpException xe){
						errors.add(xe.getMessage());
						return;
					}
					registerExtensionProperties(extensions);
				}
			}
			try{
				// Stops at the first unknown namespace, undeclared property or bad value;
				// properties stored before that point are kept.
				storeProperties(descriptions);
			} catch (XmpException e){
				errors.add(e.getMessage());
				return;
			}
		} catch (SAXException e) {
			errors.add("metadata is not well-formed XML: " + e.getMessage());
		} catch (IOException e) {
			errors.add("metadata can't be read: " + e.getMessage());
		} catch (ParserConfigurationException e) {
			errors.add("metadata can't be parsed: " + e.getMessage());
		} 
		
	}

	
	/**
	 * For each collected namespace, looks up its property definitions and parses each node with
	 * its PropertyType, storing the result under namespace and name; registry and value errors are
	 * rewrapped as XmpException naming the property.
	 */
	private void storeProperties(Map descriptions) throws XmpException {
		Map schemas = buildSchemaMap();

		for (Iterator it = descriptions.keySet().iterator(); it.hasNext();){
			String namespace = (String)it.next();
			Map values = (Map)descriptions.get(namespace);
			Map schema = (Map)schemas.get(namespace);
			// A namespace known neither as predefined nor from an extension schema is an error as
			// soon as it carries a property.
			if (schema == null && !values.isEmpty()){
				throw new XmpException("There is no extension schema definition for the namespace: " + namespace);
			}
			for (Iterator it2 = values.keySet().iterator(); it2.hasNext();){
				String propertyName = (String)it2.next();
				PropertyType property = (PropertyType)schema.get(propertyName);
				if (property == null){
					throw new XmpException("Property '" + propertyName + "' is not a valid property in namespace: " + namespace);
				}
				try {
					PropertyValue value = property.parse((Node)values.get(propertyName), types);
					Map props = (Map)properties.get(namespace);
					if (props == null){
						props = new HashMap();
						properties.put(namespace, props);
					}
					props.put(propertyName, value);
				} catch (TypeRegistryException e) {
					throw new XmpException("Property '" + propertyName + "' in schema '" + namespace + 
							"' has a type error: " + e.getMessage());
				} catch (XmpTypeException e) {
					throw new XmpException("Value for property '" + propertyName + "' (in namespace '" +  namespace + "') of invalid type: " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Predefined schemas go in first so addExtensionSchemas can detect an extension property that
	 * redefines one.
	 */
	private Map buildSchemaMap() throws XmpException {
		HashMap schemas = new HashMap();
		addPredefinedSchemas(schemas);
		addExtensionSchemas(schemas);
		return schemas;
	}


	/**
	 * Merges each extension schema's properties into its namespace's map, creating the map for a
	 * new namespace; a name already present there is an error.
	 */
	private void addExtensionSchemas(Map schemas) throws XmpException {
		for (Iterator it = extensionProperties.values().iterator(); it.hasNext();){
			Schema extensionSchema = (Schema)it.next();
			SchemaDefinition extensionSchemaDef = extensionSchema.getDefinition();
			String namespace = extensionSchema.getNamespace();
			Map schemaProperties = (Map)schemas.get(namespace);
			if (schemaProperties == null){
				schemaProperties = new HashMap();
				schemas.put(namespace, schemaProperties);
			}
			for (Iterator i = extensionSchemaDef.getProperties().values().iterator(); i.hasNext();){
				PropertyType prop = (PropertyType)i.next();

				if (schemaProperties.containsKey(prop.getName())){
					if ("http://www.aiim.org/pdfa/ns/id/".equals(namespace)){
						//an id schema property may be redefined with the same value type
						PropertyType other = (PropertyType)schemaProperties.get(prop.getName());
						// A differing value type falls through to the clash error below.
						if (other.getValueType().equals(prop.getValueType())){
							continue;
						}
					}
					throw new XmpException("Extension property '" + prop.getName() + "' clashes with predefined property in schema '" + namespace + "'");
				} else {
					schemaProperties.put(prop.getName(), prop);
				}
			}
		}
	}


	/**
	 * loads predefined schemas into schema map, will be used as dictionary when interpreting meta data
	 */
	private void addPredefinedSchemas(Map schemas) {
		// Duplicates here come from the predefined schema list rather than the parsed packet, so
		// they raise a RuntimeException instead of being recorded in errors.
		for (Iterator it = PredefinedSchemas.getAll().iterator(); it.hasNext();){
			Schema schema = (Schema)it.next();
			SchemaDefinition schemaDef = schema.getDefinition();
			String namespace = schema.getNamespace();
			Map schemaProperties = (Map)schemas.get(namespace);
			if (schemaProperties != null){
				throw new RuntimeException("Programmer sanity check failed: proceed with extreme caution");
			} else {
				schemaProperties = new HashMap();
				schemas.put(namespace, schemaProperties);
				for (Iterator i = schemaDef.getProperties().values().iterator(); i.hasNext();){
					PropertyType prop = (PropertyType)i.next();
					if (schemaProperties.containsKey(prop.getName())){
						throw new RuntimeException("Programmer sanity check failed: Stop the insanity!");
					} else {
						schemaProperties.put(prop.getName(), prop);
					}
				}
			}
		}
	}


	/**
	 * registers the properties found under extension schemas
	 */
	private void registerExtensionProperties(List schemaDefs) {
		// Entries without a property list are skipped; entries naming the same namespace add their
		// properties to one ExtensionSchema keyed by the namespace text.
		for (Iterator it = schemaDefs.iterator(); it.hasNext();){
			ExtensionEntry entry = (ExtensionEntry) it.next(); 
			XmpProperty property = entry.getProperty();
			if (property == null){
				continue;
			}
			XmpTextValue value = entry.getNamespaceValue();
			ExtensionSchema ext = (ExtensionSchema)extensionProperties.get(value.getText());
			if (ext != null){
				ext.addProperties(property.getValues());
			} else {
				ExtensionSchema newSchema = new ExtensionSchema(value.getText(), property.getValues());
				extensionProperties.put(newSchema.getNamespace(), newSchema);
			}	
		}
	}


	/**
	 * will register any new types defined in extension schemas
	 */
	private void registerExtensionTypes(List schemaDefs) throws XmpException {
		// Keyed by type name, so a later field with the same type name replaces the earlier one.
		Map fields = new HashMap();
		// Collects each field's struct type by type name across all entries, skipping entries with
		// no fields, then resolves them together so types may refer to one another in any order.
		for (Iterator it = schemaDefs.iterator(); it.hasNext();){
			ExtensionEntry entry = (ExtensionEntry) it.next(); 
			if (entry.getFields() == null){
				continue;
			}
			List fieldList = entry.getFields().getValues();
			for (Iterator i = fieldList.iterator(); i.hasNext();){
				ExtensionField field = (ExtensionField) i.next();
				fields.put(field.getTypeName(), field.getStructType());
			}
		}
		resolveTypes(fields);
	}
	
	

	/**
	 * Maps each namespace to the property nodes found for it in the rdf:Description nodes
	 */
	private Map parseDescriptions(Node rdfRoot) throws XmpException {
		HashMap descriptions = new HashMap();
		NodeList children = rdfRoot.getChildNodes();
		for (int i = 0; i < children.getLength(); i++){
			Node node = children.item(i);
			if (node.getNodeName().equals("rdf:Description")){
				// Only the xmlns: attributes on this Description itself are read, so a prefix
				// declared on an ancestor is not known to collectProperties.
				Map namespaces = readNamespaceAttributes(node);
				if (namespaces.isEmpty()){
					// A Description without any xmlns: attribute ends the scan, so later
					// Descriptions are ignored and only what was collected so far is returned.
					return descriptions;
				}
				checkNamespacePrefixes(namespaces);
				// Descriptions for the same namespace are merged; a later property with the same
				// local name replaces the earlier node.
				collectProperties(namespaces, node, descriptions);
			}
		}
		return descriptions;
	}


	/**
	 * Checks that the right namespace prefix is used and no namespaces with reserved prefixes are used
	 */
	private void checkNamespacePrefixes(Map namespaces) throws XmpException {
		// Two rules per declared prefix: a namespace the registry knows must use its fixed prefix,
		// and a standard prefix must be bound to its standard namespace, so binding a standard
		// prefix to another URI fails the second check.
		for (Iterator it = namespaces.keySet().iterator(); it.hasNext();){
			String key = (String)it.next();
			String ns = (String)namespaces.get(key);
			NamespaceInfo schema;
			if ((schema = types.getSchemaByNamespace(ns)) != null){	
				String prefix = schema.getPrefix();
				if (prefix != null){
					if (!prefix.equals(key)){
						throw new XmpException("Namespace '" + ns + "' can only be used with required prefix '" + prefix + "'");
					}
				}
			}
			String realNamespace = (String)StandardNamespaces.getNamespaces().get(key);
			if (realNamespace != null && !realNamespace.equals(ns)){
				throw new XmpException("Namespace prefix '" + key + "' can only be used with namespace '" + realNamespace + "'");
			}
		}
	}





	/**
	 * Only nodes whose name has a prefix are taken, so text and comment nodes are skipped; for a
	 * name with two colons only the part between them is used as the local name.
	 */
	private void collectProperties(Map namespaces, Node node, Map descriptions) throws XmpException {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++){
			Node property = children.item(i);
			String qualifiedName = property.getNodeName();
			String[] parts = qualifiedName.split(":");
			if (parts.length < 2){
				continue;
			}
			// The prefix must be declared on this Description; otherwise the whole parse fails.
			String namespace = (String)namespaces.get(parts[0]);
			if (namespace == null){
				throw new XmpException("undefined namespace prefix used: " + qualifiedName);
			}
			Map namespaceProperties = (Map)descriptions.get(namespace);
			if (namespaceProperties == null){
				namespaceProperties = new HashMap();
				descriptions.put(namespace, namespaceProperties);
			}
			namespaceProperties.put(parts[1], property);
		}
	}


	/**
	 * Scans the document's top-level nodes in order: an xpacket node only adds header warnings,
	 * x:xmpmeta must contain rdf:RDF, a bare rdf:RDF is accepted, and any other node ends with an
	 * error, as does running out of nodes.
	 */
	private Node findRdfRoot(Document dom) throws XmpException {
		NodeList children = dom.getChildNodes();
		for (int i = 0; i < children.getLength(); i++){
			Node node = children.item(i);
			if (node.getNodeName().equals("x:xmpmeta")){
				NodeList mchildren = node.getChildNodes();
				for (int j = 0; j < mchildren.getLength(); j++){
					Node child = mchildren.item(j);
					if (child.getNodeName().equals("rdf:RDF")){
						return child;
					}
				}
				throw new XmpException("rdf:RDF node not found inside x:xmpmeta node");
			} else if (node.getNodeName().equals("rdf:RDF")){
				return node;
			} else if (node.getNodeName().equals("#text") && node.getNodeValue() != null && node.getNodeValue().length() > 0){
				throw new XmpException("metadata is not valid XMP");
			} else if (node.getNodeName().equals("xpacket")){
				checkHeaderAttributes(node);	
			} else {
				throw new XmpException("metadata is not valid XMP");
			}
		}
		throw new XmpException("metadata is not valid XMP");
	}


	private void checkHeaderAttributes(Node xmpPacket) {
		// Splits the processing instruction data on single spaces and warns once per word starting
		// with bytes or encoding; data with one encoding attribute and no bytes attribute adds one
		// warning.
		String parts[] = xmpPacket.getNodeValue().split(" ");
		for (int i = 0; i < parts.length; i++){
			if (parts[i].startsWith("bytes")){
				headerWarnings.add("bytes attribute not allowed in XMP metadata header");
			} else if (parts[i].startsWith("encoding")){
				headerWarnings.add("encoding attribute not allowed in XMP metadata header");
			}
		}
		
	}


	/**
	 * Maps each xmlns:prefix attribute to its URI under the prefix; a default xmlns declaration
	 * has no colon and is ignored.
	 */
	private Map readNamespaceAttributes(Node node) {
		HashMap namespaces = new HashMap();
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++){
			Node attr = attributes.item(i);
			String name = attr.getNodeName();
			if (name.startsWith("xmlns:")){
				namespaces.put(name.substring("xmlns:".length()), attr.getNodeValue());
			}
		}
		return namespaces;
	}


	private void resolveTypes(Map defined) throws XmpException {
		Set keys = defined.keySet();
		// ref keeps every name visited during the run; resolved names leave defined and are never
		// revisited, so meeting a name in ref again only happens on a cycle.
		HashSet ref = new HashSet();
		// resolveType removes what it resolves from defined, so take the next key afresh each time
		while (!keys.isEmpty()){
			String typeName = (String)keys.iterator().next();
			resolveType(typeName, ref, defined);
		}
	}
	
	// registers a type after the still undefined types its fields refer to; a type met twice on that path is circular
	private void resolveType(String typeName, Set ref, Map undefined) throws XmpException {
		// For A with a field of type B and B with a field of type A: resolving A adds A, recursion
		// into B adds B, and B's field leads back to A, already in ref, so this throws.
		if (ref.contains(typeName)){
			throw new XmpException("circular type def with type: " + typeName);
		}
		ref.add(typeName);
		StructType type = (StructType)undefined.get(typeName);
		if (type != null){
			Map fields = type.getFields();
			for (Iterator it = new ArrayList(fields.keySet()).iterator(); it.hasNext();){
				String fieldName = (String)it.next();
				String fieldType = (String)fields.get(fieldName);
				// Field types already registered, or not defined in this batch, are not recursed
				// into.
				if (types.getType(fieldType) == null && undefined.containsKey(fieldType)){
					resolveType(fieldType, ref, undefined);
				}	
			}
			// Registry failures are rewrapped; registerStruct runs only after register succeeds.
			try{
				types.register(type);
			} catch (TypeRegistryException e){
				throw new XmpException(e.getMessage());
			}
			types.registerStruct(type);	
		} else if (types.getType(typeName) == null){
			try{
				types.register(new SimpleType(typeName));
			} catch (TypeRegistryException e){
				throw new XmpException(e.getMessage());
			}
		}
		// Removal shrinks the key set resolveTypes loops over and stops later fields from
		// recursing into this name.
		undefined.remove(typeName);
	}

	/**
	 * Returns the first value of the title property, normalized; null when the namespace, the
	 * property or its values are absent.
	 */
	public String getTitle(){
		Map dc = (Map)properties.get("http://purl.org/dc/elements/1.1/");
		if (dc != null){
			XmpProperty prop = (XmpProperty)dc.get("title");
			if (prop != null){
				List vals = prop.getValues();
				if (!vals.isEmpty()){
					return TextUtil.normalize(
							((XmpTextValue)vals.get(0)).getText());
				}
			}
		}
		return null;
	}

	public String getSubject(){
		Map dc = (Map)properties.get("http://purl.org/dc/elements/1.1/");
		if (dc != null){
			XmpProperty prop = (XmpProperty)dc.get("subject");
			if (prop != null){
				List vals = prop.getValues();
				if (!vals.isEmpty()){
					return TextUtil.normalize(
							((XmpTextValue)vals.get(0)).getText());
				}
			}
		}
		return null;
	}
	
	/**
	 * Only the first creator is returned when the list holds several.
	 */
	public String getCreator(){
		Map dc = (Map)properties.get("http://purl.org/dc/elements/1.1/");
		if (dc != null){
			XmpProperty prop = (XmpProperty)dc.get("creator");
			if (prop != null){
				List vals = prop.getValues();
				if (!vals.isEmpty()){
					return TextUtil.normalize(
							((XmpTextValue)vals.get(0)).getText());
				}
			}
		}
		return null;
	}

	/**
	 * Unlike the title-style getters, this property is stored as a single XmpTextValue rather than
	 * a list.
	 */
	public String getKeywords(){
		Map pdf = (Map)properties.get("http://ns.adobe.com/pdf/1.3/");
		if (pdf != null){
			XmpTextValue val = (XmpTextValue)pdf.get("Keywords");
			if (val != null){
					return TextUtil.normalize(val.getText());
			}
		}
		return null;
	}

	public String getCreatorTool(){
		Map xmp = (Map)properties.get("http://ns.adobe.com/xap/1.0/");
		if (xmp != null){
			XmpTextValue val = (XmpTextValue)xmp.get("CreatorTool");
			if (val != null){
					return TextUtil.normalize(val.getText());
			}
		}
		return null;
	}

	public String getProducer(){
		Map pdf = (Map)properties.get("http://ns.adobe.com/pdf/1.3/");
		if (pdf != null){
			XmpTextValue val = (XmpTextValue)pdf.get("Producer");
			if (val != null){
					return TextUtil.normalize(val.getText());
			}
		}
		return null;
	}

	/**
	 * The date text is returned as stored apart from normalizing; it is not parsed.
	 */
	public String getCreateDate(){
		Map xmp = (Map)properties.get("http://ns.adobe.com/xap/1.0/");
		if (xmp != null){
			XmpTextValue val = (XmpTextValue)xmp.get("CreateDate");
			if (val != null){
					return TextUtil.normalize(val.getText());
			}
		}
		return null;
	}

	public String getModifyDate(){
		Map xmp = (Map)properties.get("http://ns.adobe.com/xap/1.0/");
		if (xmp != null){
			XmpTextValue val = (XmpTextValue)xmp.get("ModifyDate");
			if (val != null){
					return TextUtil.normalize(val.getText());
			}
		}
		return null;
	}

	
	public String getDescription(){
		Map dc = (Map)properties.get("http://purl.org/dc/elements/1.1/");
		if (dc != null){
			XmpProperty prop = (XmpProperty)dc.get("description");
			if (prop != null){
				List vals = prop.getValues();
				if (!vals.isEmpty()){
					return TextUtil.normalize(
							((XmpTextValue)vals.get(0)).getText());
				}
			}
		}
		return null;
	}

			
	/**
	 * Returned as normalized text, with no check of its form.
	 */
	public String getPdfaPart(){
		Map pdfaid = (Map)properties.get("http://www.aiim.org/pdfa/ns/id/");
		if (pdfaid != null){
			XmpTextValue val = (XmpTextValue)pdfaid.get("part");
			if (val != null){
				return TextUtil.normalize(val.getText());
			}
		}
		return null;
	}

	public String getPdfaConformance(){
		Map pdfaid = (Map)properties.get("http://www.aiim.org/pdfa/ns/id/");
		if (pdfaid != null){
			XmpTextValue val = (XmpTextValue)pdfaid.get("conformance");
			if (val != null){
				return TextUtil.normalize(val.getText());
			}
		}
		return null;
	}

			
	/**
	 * Header warnings do not count here.
	 */
	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public List getErrors(){
		return errors;
	}

	public boolean isFiltered(){
		return filtered;
	}

	public boolean isReadOnly(){
		return readOnly;
	}


	/**
	 * Holds only header warnings from checkHeaderAttributes; the list itself is returned.
	 */
	public List getWarnings() {
		return headerWarnings;
	}

}
