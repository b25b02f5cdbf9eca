/*
 * Reads the resource once in a static block into two shared lists, schemas and struct types, which
 * other classes read through getAll and getStructTypes. Each unindented line opens a schema or a
 * struct type, and the indented lines after it go to whichever was opened last.
 */
package com.solvalio.pdfa.xmp.metadata.schemas;

import com.solvalio.pdfa.xmp.metadata.types.schema.PropertyType;
import com.solvalio.pdfa.xmp.metadata.types.struct.StructType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The XMP schemas PDF/A-1 predefines and the struct types they use, read from predefined.txt. A
 * line "prefix namespace" starts a schema, "prefix namespace TypeName" a struct type; each
 * indented line after it is "name value-type" of a property or field.
 */
public class PredefinedSchemas {

	private static final List<Schema> schemas = new ArrayList<>();
	private static final List<StructType> structTypes = new ArrayList<>();

	static {
		// The resource is looked up beside this class; a read error becomes UncheckedIOException
		// and fails class initialisation.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				PredefinedSchemas.class.getResourceAsStream("predefined.txt"), StandardCharsets.UTF_8))) {
			Schema schema = null;
			Map<String, String> fields = null;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.isBlank()) {
					continue;
				}
				boolean indented = Character.isWhitespace(line.charAt(0));
				// The split limit keeps spaces inside the value type, e.g. an indented "subject
				// bag Text" gives subject and "bag Text".
				String[] words = line.trim().split("\\s+", indented ? 2 : 3);
				if (indented) {
					// fields is set only after a struct line, so lines go to that struct until a
					// schema line resets it to null.
					if (fields != null) {
						fields.put(words[0], words[1]);
					} else {
						schema.getDefinition().add(new PropertyType(words[0], words[1]));
					}
				} else if (words.length == 3) {
					// The map is filled after the StructType is built; this works because the type
					// keeps this same map.
					fields = new HashMap<>();
					structTypes.add(new StructType(words[2], words[1], words[0], fields));
				} else {
					fields = null;
					schema = new Schema(words[1], words[0]);
					schemas.add(schema);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Returns the shared list itself, not a copy.
	 */
	public static List<Schema> getAll() {
		return schemas;
	}

	public static List<StructType> getStructTypes() {
		return structTypes;
	}
}
