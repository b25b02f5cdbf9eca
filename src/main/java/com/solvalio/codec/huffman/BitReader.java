/*
 * Reads an MSB-first bit stream from a WordSource through a 32-bit window that is rebuilt after
 * every readBits call.
 */
package com.solvalio.codec.huffman;

/**
 * Reads bits most significant first. bits holds the next 32 unread bits left aligned, bitCount
 * the bits used of the word at pos and nextWord the word at pos + 4.
 */
public class BitReader {
	WordSource words;
	int pos;
	int bitCount;
	long bits;
	long nextWord;

	public BitReader(WordSource words) {
		this.words = words;
		bits = words.readWord(0);
		nextWord = words.readWord(4);
	}

	/** Reads count (at most 32) bits as an unsigned value. */
	public int readBits(int count) {
		int value = (int) (bits >>> (32 - count));
		bitCount += count;
		if (bitCount >= 32) {
			pos += 4;
			bitCount -= 32;
		}
		nextWord = words.readWord(pos + 4);
		// Shifting the word at pos left by bitCount and filling from the next word realigns the
		// window: with bitCount 28, 4 bits come from pos and 28 from pos + 4.
		bits = (words.readWord(pos) << bitCount | nextWord >>> (32 - bitCount)) & 0xFFFFFFFFL;
		return value;
	}
}
