/*
 * Reads big-endian 32-bit words from a slice of a byte array, padding with zero bytes past the
 * slice's length.
 */
package com.solvalio.codec.huffman;

/**
 * Big-endian 32-bit words from a part of a byte array; bytes past its end read as 0.
 */
public class WordSource {
	private final byte[] bytes;
	private final int offset;
	private final int length;

	public WordSource(byte[] bytes, int offset, int length) {
		this.bytes = bytes;
		this.offset = offset;
		this.length = length;
	}

	/** The word at pos bytes from the start. */
	public long readWord(int pos) {
		long word = 0;
		for (int i = pos; i < pos + 4; i++)
			word = (word << 8) | (i < length ? bytes[offset + i] & 0xFF : 0);
		return word;
	}
}
