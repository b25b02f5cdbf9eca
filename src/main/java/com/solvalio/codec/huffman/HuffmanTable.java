/*
 * Builds a one-level lookup table for canonical prefix codes and decodes values with it. readTable
 * parses a packed definition into value ranges, two 32-bit escape codes and an optional end code.
 * The constructor assigns canonical codes and fills 2^maxBits slots, so decode finds a value and
 * its bit count by indexing on the reader's top bits, then adds any extra bits.
 */
package com.solvalio.codec.huffman;

import com.solvalio.codec.error.DecodeException;
import com.solvalio.codec.util.ByteUtils;

import java.util.Vector;

public class HuffmanTable {

	private static final int MAX_BITS = 16;

	/**
	 * FLAG_NEGATE makes decode subtract the extra bits from the base instead of adding them.
	 * FLAG_CHILD sends decode on into entry.child, but nothing in this class sets it.
	 */
	private static final int FLAG_LAST = 1;
	private static final int FLAG_NEGATE = 2;
	private static final int FLAG_CHILD = 4;

	Entry[] entries;
	int bitCount;

	public static class Entry {
		int value;
		HuffmanTable child;
		byte extraBits;
		byte length;
		byte flags;
	}

	/**
	 * Reads a table definition: a header byte holding the field widths, the lower and upper
	 * bounds of the values and then the code length and extra bit count of each range.
	 */
	public static HuffmanTable readTable(DecoderContext context, TableInfo table, byte[] input, int baseOffset) throws DecodeException {

		int pos = baseOffset;

		// Bit 0 flags an end code, and bits 1-3 and 4-6 hold the two field widths minus one, so
		// each width is 1 to 8 bits. For example, 0x35 gives hasLast true, lengthBits 3 and
		// extraBits 4.
		int tableFlags = input[pos++] & 0xFF;
		boolean hasLast = ((tableFlags & FLAG_LAST) != 0);

		int lengthBits = ((tableFlags & 0x0E) >> 1) + 1;
		int extraBits = ((tableFlags & 0x70) >> 4) + 1;

		int lowValue = (int) ByteUtils.readUInt32(input, pos);
		pos += 4;

		int highValue = (int) ByteUtils.readUInt32(input, pos);
		pos += 4;

		int rangeLow = lowValue;

		Vector<CodeRange> ranges = new Vector<CodeRange>();

		// The bit stream covers what remains of the table after the 9 header bytes, with
		// table.length counted from baseOffset.
		WordSource words = new WordSource(input, pos, table.length - (pos - baseOffset));
		BitReader reader = new BitReader(words);

		// Each range covers 2^extra values starting at rangeLow, and the do-while always reads at
		// least one. For example, with low 0, high 10 and extras 2 then 3, the bases are 0 and 4
		// and rangeLow stops at 12, past highValue.
		do {
			int length = reader.readBits(lengthBits);
			int extra = reader.readBits(extraBits);
			ranges.add(new CodeRange(length, extra, rangeLow));
			rangeLow += (int) Math.pow(2, extra);
		} while (rangeLow < highValue);

		// Escape codes sit just below lowValue and at highValue, each with 32 extra bits. The
		// constructor marks the lower one FLAG_NEGATE, so decode subtracts a whole 32-bit word
		// from it.
		int lowPrefixLength = reader.readBits(lengthBits);
		ranges.add(new CodeRange(lowPrefixLength, 32, lowValue - 1));

		int highPrefixLength = reader.readBits(lengthBits);
		ranges.add(new CodeRange(highPrefixLength, 32, highValue));

		if (hasLast) {
			int lastPrefixLength = reader.readBits(lengthBits);
			// The end code has base 0 and no extra bits, and it is last in the array, so the
			// constructor gives it FLAG_LAST.
			ranges.add(new CodeRange(lastPrefixLength, 0, 0));
		}

		CodeRange[] data = new CodeRange[ranges.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = ranges.get(i);
		}

		return new HuffmanTable(new TableData(hasLast, data));
	}

	public HuffmanTable(TableData table) throws DecodeException {
		int[] counts = new int[256];
		int maxLength = -1;
		int maxBits = 0;

		for (int i = 0; i < table.ranges.length; i++) {
			int len = table.ranges[i].length;
			if (len < 0 || len > MAX_BITS)
				throw new DecodeException("invalid code length " + len + " (maximum is " + MAX_BITS + ")");
			if (len > maxLength) {
				for (int j = maxLength + 1; j < len + 1; j++) {
					counts[j] = 0;
				}
				maxLength = len;
			}
			counts[len]++;

			// A code whose length plus extra bits exceeds 16 counts only its code length, which
			// keeps maxBits at most 16; case (a) below then reads those extra bits during decode.
			int bits = len + table.ranges[i].extra;
			if (bits > MAX_BITS)
				bits = len;
			if (bits <= MAX_BITS && maxBits < bits) {
				maxBits = bits;
			}
		}

		// first step fill the first level
		int maxCount = (1 << maxBits);
		bitCount = maxBits;

		entries = new Entry[maxCount];
		for (int i = 0; i < maxCount; i++)
			entries[i] = new Entry();

		int code = 0;
		counts[0] = 0;
		for (int length = 1; length <= maxLength; length++) {
			int bits = (maxBits - length);
			// The first code of each length is the previous first code plus that length's count,
			// doubled. With lengths 1, 2, 2 and no extra bits (maxBits 2), code 0 fills slots 0-1
			// and codes 2 and 3 fill slots 2 and 3.
			code = (code + counts[length - 1]) << 1;

			int next = code;
			for (int i = 0; i < table.ranges.length; i++) {
				int len = table.ranges[i].length;
				if (len != length)
					continue;

				int extra = table.ranges[i].extra;

				// A code of length len owns 2^(maxBits-len) consecutive slots, all of which share
				// the code as their top bits.
				int start = (next << bits);
				int end = (next + 1) << bits;

				// Lengths that ask for more codes than there are slots end up here.
				if (end > maxCount)
					throw new DecodeException("ran off the end of the entries table! (" + end + " >= " + maxCount + ")");

				int index;
				byte flags = 0;

				if (table.lastFlag && i == table.ranges.length - 1) {
					flags |= FLAG_LAST;
				}

				// The range two from the end, or three from the end when an end code follows, is
				// readTable's lowValue-1 escape.
				if (i == table.ranges.length - (table.lastFlag ? 3 : 2)) {
					flags |= FLAG_NEGATE;
				}

				// two cases
				// (a) len + extra > MAX_BITS: the entry keeps the base value and the
				// extra bits are read separately while decoding
				// (b) len + extra <= MAX_BITS: the code and its extra bits fit in the
				// first level, so every slot gets its final value

				if (len + extra > MAX_BITS) {
					// case (a)
					for (index = start; index < end; index++) {
						entries[index].value = table.ranges[i].base;
						entries[index].length = (byte) len;
						entries[index].extraBits = (byte) extra;
						entries[index].flags = flags;
					}
				} else {
					// case (b)
					for (index = start; index < end; index++) {
						// Here maxBits is at least len+extra, so bits is at least extra and the
						// shift picks out the extra bits that follow the code. For example, with
						// len 1, extra 1 and maxBits 3, slots 0-3 get extraValue 0, 0, 1, 1 and
						// length 2.
						long extraValue = (index >> (bits - extra)) & ((1L << extra) - 1);
						if ((flags & FLAG_NEGATE) != 0) {
							entries[index].value = (int) (table.ranges[i].base - extraValue);
						} else {
							entries[index].value = (int) (table.ranges[i].base + extraValue);
						}
						entries[index].length = (byte) (len + extra);
						entries[index].extraBits = 0;
						entries[index].flags = flags;
					}
				}

				next++;
			}
		}
	}

	/**
	 * Decodes the next value from the reader. If last is given, its first element is set to
	 * whether the decoded code carries the last flag.
	 */
	public int decode(BitReader reader, boolean[] last) {

		HuffmanTable table = this;
		// Treats reader.bits as the next 32 stream bits, left-aligned, bitCount as the bits
		// already used from the word at reader.pos, and nextWord as the word at pos+4. All three
		// are updated in place.
		int len = reader.bitCount;
		long n = reader.bits;
		long next;
		Entry entry;
		int flags;

		// follow child tables until a leaf entry is reached

		while (true) {
			int index = (int) (n >> (32 - table.bitCount));

			entry = table.entries[index];

			// now get the flags
			flags = entry.flags;

			int consumed = entry.length;

			next = reader.nextWord;
			len += consumed;
			// For example, len 30 plus 5 consumed gives 35. The window restarts at nextWord, the
			// following word is fetched, len becomes 3, and the shift below refills the 3 low bits
			// from the new next word.
			if (len >= 32) {
				// the current word is used up, so move on to the next one
				n = next;
				reader.pos += 4;
				next = reader.words.readWord(reader.pos + 4);
				len -= 32;
				reader.nextWord = next;
				consumed = len;
			}

			// combine our currently shifted bits with the remaining
			// bits from the next word so that we can continue
			if (consumed != 0)
				n = ((n << consumed) & 0xFFFFFFFFL) | (next >> (32 - len));

			// finished walking the tree?
			if ((flags & FLAG_CHILD) == 0)
				break;

			// no, so continue with the new table
			table = entry.child;
		}

		// read out the base value for this leaf
		int baseline = entry.value;

		// now if we have any additional bits, then read them out
		int extraBits = entry.extraBits;
		// The extra bits of a case (a) entry lead the window; with 32 extra bits the shift is 0
		// and the whole window is taken.
		if (extraBits > 0) {
			int extra = (int) (n >> (32 - extraBits));
			if ((flags & FLAG_NEGATE) != 0) {
				baseline -= extra;
			} else {
				baseline += extra;
			}

			len += extraBits;
			if (len >= 32) {
				n = next;
				reader.pos += 4;
				next = reader.words.readWord(reader.pos + 4);
				len -= 32;
				reader.nextWord = next;
				extraBits = len;
			}

			if (extraBits != 0)
				n = ((n << extraBits) & 0xFFFFFFFFL) | (next >> (32 - len));
		}

		// The window and count are written back so that the next call continues from here.
		reader.bits = n;
		reader.bitCount = len;

		if (last != null)
			last[0] = ((flags & FLAG_LAST) != 0);

		return baseline;
	}

}
