/*
 * Holds a text and its PDF codes as parallel arrays, plus the code width and whether every
 * character mapped. The strict getters give null when the mapping is incomplete. getBytes flattens
 * the per-code byte sequences into one array.
 */
package com.solvalio.text.font.encoding;

import java.util.ArrayList;
import java.util.List;

/**
 * A text with its PDF char codes, one code for each character. Strict getters give null when
 * something did not map.
 */
public class EncodedText {
	private final char[] chars, codes;

	private final int type;

	private final boolean complete;

	public EncodedText(char[] chars, char[] codes, int type, boolean complete) {
		this.chars = chars;
		this.codes = codes;
		this.type = type;
		this.complete = complete;
	}

	public char[] getChars(boolean strict) {
		return strict && !complete ? null : chars;
	}

	public char[] getCharCodes(boolean strict) {
		return strict && !complete ? null : codes;
	}

	/**
	 * The bytes of each code
	 */
	public List<byte[]> getByteSequences() {
		List<byte[]> sequences = new ArrayList<byte[]>();
		// Two-byte codes are written high byte first, so 0x1234 gives 0x12 and then 0x34. One-byte
		// codes keep only their low byte.
		for (char code : codes)
			sequences.add(type == 1 ? new byte[] { (byte) (code >> 8), (byte) code } : new byte[] { (byte) code });
		return sequences;
	}

	public byte[] getBytes(boolean strict) {
		if (strict && !complete)
			return null;
		// The size is known ahead: one or two bytes for each code, which is exactly what
		// getByteSequences yields.
		byte[] bytes = new byte[codes.length * (type == 1 ? 2 : 1)];
		int at = 0;
		for (byte[] sequence : getByteSequences())
			for (byte b : sequence)
				bytes[at++] = b;
		return bytes;
	}
}
