/*
 * Builds code-to-glyph maps for a TrueType font, either from its cmap table or, through
 * fromPostTable, from post table glyph names. The constructor walks the encoding records and
 * decodes subtable formats 0, 4, 6 and 12 into one of three maps; other formats add nothing.
 * mapCode picks the map by whether the encoding is non-symbolic. Post names are read on the first
 * lookupName and cached, so the reader must stay usable until then. Glyph 0 is never stored.
 */
package com.solvalio.pdf.font.truetype;

import com.solvalio.pdf.encoding.FontEncoding;

import org.apache.fontbox.ttf.WGL4Names;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The character code to glyph id maps of a TrueType font: the Unicode (0,*), (3,1) or (3,10), symbol (3,0) and
 * Macintosh (1,0) subtables of its cmap table (formats 0, 4, 6 and 12), or codes mapped from post table names.
 */
class CMap {
	private final Map<Integer, Integer> unicodeTable = new HashMap<Integer, Integer>();

	private final Map<Integer, Integer> symbolTable = new HashMap<Integer, Integer>();

	private final Map<Integer, Integer> codeTable = new HashMap<Integer, Integer>();

	private final FontReader reader;

	// Glyph ids by post table name, read when first needed
	private Map<String, Integer> glyphIds;

	private CMap(FontReader reader) {
		this.reader = reader;
	}

	CMap(int offset, FontReader reader) {
		this(reader);
		// Each 8-byte encoding record holds the platform, the encoding and a 32-bit subtable
		// offset from the cmap table start. Later subtables overwrite codes already in the same
		// map.
		int count = reader.readUInt16At(offset + 2);
		for (int i = 0; i < count; i++) {
			byte[] record = read(reader, offset + 4 + i * 8, 8);
			int platform = FontProgram.getUInt16(record, 0);
			int encoding = FontProgram.getUInt16(record, 2);
			Map<Integer, Integer> table = null;
			// Platform 0 with any encoding, and Windows encodings 1 and 10, count as Unicode.
			// Other pairs are skipped without reading their subtables.
			if (platform == 0 || (platform == 3 && (encoding == 1 || encoding == 10))) {
				table = unicodeTable;
			} else if (platform == 3 && encoding == 0) {
				table = symbolTable;
			} else if (platform == 1 && encoding == 0) {
				table = codeTable;
			}
			if (table != null) {
				readSubtable(reader, offset + (int) FontProgram.getUInt32(record, 4), table);
			}
		}
	}

	static CMap empty() {
		return new CMap(null);
	}

	/** Maps each code of the standard encoding to the glyph the post table gives its name. */
	static CMap fromPostTable(FontReader reader, int postOffset) {
		CMap cmap = new CMap(reader);
		FontEncoding encoding = new FontEncoding();
		// A code whose standard-encoding name the post table lacks gets glyph 0, so it is left
		// out.
		for (int code = 0; code < 256; code++) {
			put(cmap.codeTable, code, cmap.lookupName(encoding.getName(code), postOffset));
		}
		return cmap;
	}

	/** A Unicode code for a non-symbolic encoding, else a code of the symbol subtable (also at 0xF000 + code) or Macintosh subtable. */
	int mapCode(int code, boolean nonsymbolic) {
		// While the Unicode map has any entry, non-symbolic codes use it alone, so a code missing
		// there gives 0 with no fallback to the other maps.
		if (nonsymbolic && !unicodeTable.isEmpty()) {
			return unicodeTable.getOrDefault(code, 0);
		}
		// The symbol map is tried with the plain code, then with 0xF000 + code (e.g. 0x41, then
		// 0xF041), and only then the Macintosh map.
		int glyph = symbolTable.getOrDefault(code, symbolTable.getOrDefault(0xF000 + code, 0));
		return glyph != 0 ? glyph : codeTable.getOrDefault(code, 0);
	}

	boolean hasMappings() {
		return getCount() > 0;
	}

	/** The number of codes in the first subtable that maps any. */
	int getCount() {
		// Follows mapCode's order, so any Unicode entry makes the count that map's size alone.
		return !unicodeTable.isEmpty() ? unicodeTable.size() : !symbolTable.isEmpty() ? symbolTable.size() : codeTable.size();
	}

	/** The glyph the post table gives this name, or 0. */
	int lookupName(String name, int postOffset) {
		// Offset 0 is treated as no post table.
		if (postOffset == 0) {
			return 0;
		}
		if (glyphIds == null) {
			glyphIds = readPostNames(reader, postOffset);
		}
		return glyphIds.getOrDefault(name, 0);
	}

	private static Map<String, Integer> readPostNames(FontReader reader, int postOffset) {
		Map<String, Integer> names = new HashMap<String, Integer>();
		int format = reader.readUInt16At(postOffset);
		// The version is 16.16 fixed, so a non-zero minor part (0x5000 for 2.5) or a major part
		// above 2 gives no names.
		if (reader.readUInt16At(postOffset + 2) != 0 || format > 2) {
			// Formats 2.5 and 3 name no glyphs
			return names;
		}
		// Version 1 names glyph i with standard name i. Version 2 reads the glyph count at 32 and
		// one name index word per glyph from 34.
		int count = format == 1 ? WGL4Names.NUMBER_OF_MAC_GLYPHS : reader.readUInt16At(postOffset + 32);
		int[] nameIndex = new int[count];
		int customNames = 0;
		for (int i = 0; i < count; i++) {
			nameIndex[i] = format == 1 ? i : reader.readUInt16At(postOffset + 34 + i * 2);
			// Indexes at or past the standard count point to custom names, and the largest fixes
			// how many are read. For example, 260 with 258 standard names means 3. For version 1
			// it stays 0.
			customNames = Math.max(customNames, nameIndex[i] - WGL4Names.NUMBER_OF_MAC_GLYPHS + 1);
		}
		// Names past the standard Macintosh glyph names are Pascal strings after the index
		String[] custom = new String[customNames];
		int position = postOffset + 34 + count * 2;
		for (int i = 0; i < customNames; i++) {
			byte[] text = read(reader, position + 1, read(reader, position, 1)[0] & 0xff);
			custom[i] = new String(text, StandardCharsets.ISO_8859_1);
			position += text.length + 1;
		}
		for (int i = 0; i < count; i++) {
			int index = nameIndex[i];
			// putIfAbsent keeps the lowest glyph for a name that several glyphs share.
			names.putIfAbsent(index < WGL4Names.NUMBER_OF_MAC_GLYPHS ? WGL4Names.getGlyphName(index) : custom[index - WGL4Names.NUMBER_OF_MAC_GLYPHS], i);
		}
		return names;
	}

	private static void readSubtable(FontReader reader, int start, Map<Integer, Integer> table) {
		int format = reader.readUInt16At(start);
		if (format == 12) {
			// Format 12 has a 32-bit length and language, so the group count is at 12, followed
			// from 16 by 12-byte groups of start code, end code and start glyph.
			long groups = FontProgram.getUInt32(read(reader, start + 12, 4), 0);
			byte[] data = read(reader, start + 16, (int) groups * 12);
			for (int i = 0; i < data.length; i += 12) {
				long first = FontProgram.getUInt32(data, i);
				long glyph = FontProgram.getUInt32(data, i + 8);
				// Codes in a group map to consecutive glyphs; for example, 0x41 to 0x43 from glyph
				// 10 gives 10, 11, 12.
				for (long code = first; code <= FontProgram.getUInt32(data, i + 4); code++) {
					put(table, (int) code, (int) (glyph + code - first));
				}
			}
			return;
		}
		// Formats 0, 4 and 6 keep their whole length in the word at start + 2, so data holds the
		// subtable and offsets below count from its start.
		byte[] data = read(reader, start, reader.readUInt16At(start + 2));
		if (format == 0) {
			for (int code = 0; code < 256; code++) {
				put(table, code, data[6 + code] & 0xff);
			}
		} else if (format == 6) {
			int first = FontProgram.getUInt16(data, 6);
			for (int i = 0; i < FontProgram.getUInt16(data, 8); i++) {
				put(table, first + i, FontProgram.getUInt16(data, 10 + i * 2));
			}
		} else if (format == 4) {
			// The end code, start code, delta and range offset arrays are each segCountX2 bytes
			// long. A pad word after the end codes explains the 16 in the offsets after it.
			int segmentsTimesTwo = FontProgram.getUInt16(data, 6);
			for (int s = 0; s < segmentsTimesTwo; s += 2) {
				int first = FontProgram.getUInt16(data, 16 + segmentsTimesTwo + s);
				int delta = FontProgram.getInt16(data, 16 + segmentsTimesTwo * 2 + s);
				int rangeOffsetPosition = 16 + segmentsTimesTwo * 3 + s;
				int rangeOffset = FontProgram.getUInt16(data, rangeOffsetPosition);
				// 0xFFFF is never mapped. For example, segment 0x20 to 0x7E with delta -29 maps
				// 0x41 to 0x24.
				for (int code = first; code <= FontProgram.getUInt16(data, 14 + s) && code != 0xFFFF; code++) {
					int glyph = code;
					if (rangeOffset != 0) {
						// The id is read from the glyph id array, at the range offset from where the offset is stored
						int position = rangeOffsetPosition + rangeOffset + (code - first) * 2;
						// A position past the data reads as glyph 0, which skips the code instead
						// of throwing.
						glyph = position + 1 < data.length ? FontProgram.getUInt16(data, position) : 0;
						if (glyph == 0) {
							// A zero array entry means no glyph, and the delta isn't applied to
							// it.
							continue;
						}
					}
					// The sum wraps modulo 65536, and with a range offset the delta is added to
					// the array entry instead of the code.
					put(table, code, (glyph + delta) & 0xFFFF);
				}
			}
		}
	}

	private static void put(Map<Integer, Integer> table, int code, int glyph) {
		// Leaving out glyph 0 keeps getCount and hasMappings to real mappings and lets
		// getOrDefault's 0 mean missing.
		if (glyph != 0) {
			table.put(code, glyph);
		}
	}

	private static byte[] read(FontReader reader, int position, int length) {
		byte[] data = new byte[length];
		reader.seek(position);
		reader.read(data);
		return data;
	}
}
