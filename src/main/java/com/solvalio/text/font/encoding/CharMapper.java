/*
 * Maps PDF char codes to Unicode characters and back through one table; the reverse table is built
 * once in the constructor. For two-byte fonts, map(char[]) first joins byte pairs into codes.
 * Every direction then goes through convert, which pairs each input char with its mapped value and
 * records whether every char mapped.
 */
package com.solvalio.text.font.encoding;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps PDF char codes to Unicode through a table, and back.
 */
public class CharMapper {
	private final int type;

	private final Map<Character, Character> toUnicode;

	private final Map<Character, Character> toCode = new HashMap<Character, Character>();

	/**
	 * @param type 0 for one byte a code, 1 for two bytes (high byte first)
	 * @param toUnicode The character of each code
	 */
	public CharMapper(int type, Map<Character, Character> toUnicode) {
		this.type = type;
		this.toUnicode = toUnicode;
		// When two codes map to the same character, the reverse table keeps whichever entry the
		// iteration reaches last.
		for (Map.Entry<Character, Character> entry : toUnicode.entrySet())
			toCode.put(entry.getValue(), entry.getKey());
	}

	public int getType() {
		return type;
	}

	/**
	 * The text of string bytes, one char a byte
	 */
	public EncodedText map(char[] bytes) {
		char[] codes = bytes;
		if (type == 1) {
			// Each byte pair forms one code, high byte first, so 0x01 and 0x20 give 0x0120. The
			// integer division leaves out a lone trailing byte.
			codes = new char[bytes.length / 2];
			for (int i = 0; i < codes.length; i++)
				codes[i] = (char) (bytes[2 * i] << 8 | bytes[2 * i + 1]);
		}
		return mapToGlyphs(codes);
	}

	/**
	 * The characters to draw for whole codes; a code without one stands for itself
	 */
	public EncodedText mapToGlyphs(char[] codes) {
		return convert(codes, false, false);
	}

	/**
	 * The codes of a text; a character without one is kept as its own code
	 */
	public EncodedText map(String text) {
		return convert(text.toCharArray(), true, false);
	}

	/**
	 * The codes of a text, characters without one dropped
	 */
	public EncodedText mapLenient(char[] text) {
		return convert(text, true, true);
	}

	private EncodedText convert(char[] input, boolean toCodes, boolean lenient) {
		StringBuilder from = new StringBuilder(), to = new StringBuilder();
		boolean complete = true;
		for (char c : input) {
			Character mapped = (toCodes ? toCode : toUnicode).get(c);
			if (mapped == null) {
				// In lenient mode an unmapped char is dropped from both sides and does not clear
				// complete.
				if (lenient)
					continue;
				complete = false;
			}
			from.append(c);
			// An unmapped char stands for itself. With only 'a' mapped, to code 5, map("ab") gives
			// codes {5, 'b'} with complete false, while mapLenient gives {5} with complete true.
			to.append(mapped == null ? c : mapped.charValue());
		}
		char[] source = from.toString().toCharArray(), target = to.toString().toCharArray();
		// from always holds the input and to the mapped values. When the input was codes, the
		// arguments are swapped so that chars come first and codes second.
		return toCodes ? new EncodedText(source, target, type, complete) : new EncodedText(target, source, type, complete);
	}
}
