/*
 * Each registry starts with the simple types and the predefined structs, and extension types are
 * added through register and registerStruct. getType looks a name up in the map, then builds array
 * types on request without storing them, so repeated lookups return new ArrayType objects. A
 * second map, keyed by namespace URI, gives the prefix each such namespace must use.
 */
package com.solvalio.pdfa.xmp.metadata.types;

import com.solvalio.pdfa.xmp.metadata.schemas.ExtensionSchemas;
import com.solvalio.pdfa.xmp.metadata.schemas.NamespaceInfo;
import com.solvalio.pdfa.xmp.metadata.schemas.PredefinedSchemas;
import com.solvalio.pdfa.xmp.metadata.types.XmpType.XmpTypeException;
import com.solvalio.pdfa.xmp.metadata.types.struct.StructType;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The value types known by name: the simple types, the predefined struct types and those an
 * extension schema registers; "bag T", "seq T", "alt T" and "Lang Alt" are made on request. Also
 * the namespaces that need a prefix: the PDF/A identification schema's, the extension container's
 * and each registered struct type's.
 */
public class TypeRegistry {

	public static class TypeRegistryException extends XmpTypeException {
		public TypeRegistryException(String msg) {
			super(msg);
		}
	}

	/**
	 * Split on single spaces into one SimpleType each; only some of them have patterns in
	 * SimpleType.
	 */
	private static final String SIMPLE_TYPES = "Text URI URL Date Integer Real Boolean AgentName ProperName MIMEType "
			+ "Locale RenditionClass GUID XPath Rational GPSCoordinate";
	/**
	 * The item part may itself be an array name, so "bag seq Text" nests.
	 */
	private static final Pattern ARRAY = Pattern.compile("(bag|seq|alt) (.+)");

	private final Map<String, XmpType> types = new HashMap<>();
	private final Map<String, NamespaceInfo> namespaces = new HashMap<>();

	public TypeRegistry() {
		namespaces.put(ExtensionSchemas.container.getNamespace(), ExtensionSchemas.container);
		namespaces.put("http://www.aiim.org/pdfa/ns/id/", new NamespaceInfo("http://www.aiim.org/pdfa/ns/id/", "pdfaid"));
		for (String name : SIMPLE_TYPES.split(" ")) {
			types.put(name, new SimpleType(name));
		}
		for (StructType type : PredefinedSchemas.getStructTypes()) {
			types.put(type.getName(), type);
			registerStruct(type);
		}
	}

	/**
	 * The type of that name, or null when none is known.
	 */
	public XmpType getType(String name) {
		XmpType type = types.get(name);
		// A null name returns null without any matching.
		if (type != null || name == null) {
			return type;
		}
		// Lang Alt is an alt of Text, built anew on each request.
		if (name.equals("Lang Alt")) {
			return new ArrayType(name, "alt", types.get("Text"));
		}
		Matcher array = ARRAY.matcher(name);
		// The item is resolved recursively, and an unknown item leaves the whole name unknown:
		// "bag Foo" is null unless Foo is registered.
		XmpType item = array.matches() ? getType(array.group(2)) : null;
		return item == null ? null : new ArrayType(name, array.group(1), item);
	}

	public void register(XmpType type) throws TypeRegistryException {
		// The check goes through getType, so names it would build, such as "bag Text" or "Lang
		// Alt", count as defined too.
		if (getType(type.getName()) != null) {
			throw new TypeRegistryException("value type '" + type.getName() + "' is already defined");
		}
		types.put(type.getName(), type);
	}

	/**
	 * Makes the struct's prefix the one its namespace must be used with.
	 */
	public void registerStruct(StructType type) {
		// A later struct with the same namespace replaces the earlier prefix; the type itself is
		// not added to types here.
		namespaces.put(type.getNamespace(), new NamespaceInfo(type.getNamespace(), type.getPrefix()));
	}

	public NamespaceInfo getSchemaByNamespace(String namespace) {
		return namespaces.get(namespace);
	}
}
