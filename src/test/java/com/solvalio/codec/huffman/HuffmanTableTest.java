/*
 * Tests reading and decoding JBIG2 Huffman table segments. pack turns text of 0s and 1s into bytes
 * and bin writes fixed-width binary. table puts the flags byte and the 32-bit HTLOW and HTHIGH
 * before the lines and has readTable parse the result. Decoding runs over a BitReader whose
 * position is shared with readBits.
 */
package com.solvalio.codec.huffman;

import static org.junit.Assert.*;

import com.solvalio.codec.error.DecodeException;
import org.junit.Test;

public class HuffmanTableTest {

	/** Packs a string of 0 and 1 (spaces ignored) into bytes, most significant bit first. */
	static byte[] pack(String bits) {
		bits = bits.replace(" ", "");
		// Rounding up to whole bytes leaves the trailing bits zero; for example, "101" gives one
		// byte, 0xA0.
		byte[] out = new byte[(bits.length() + 7) / 8];
		for (int i = 0; i < bits.length(); i++)
			if (bits.charAt(i) == '1')
				out[i / 8] |= 0x80 >> (i % 8);
		return out;
	}

	static String bin(long value, int count) {
		// Setting the bit just above count keeps leading zeros. For example, bin(5, 4) turns
		// 0b10101 into "10101" and keeps the last four digits, "0101".
		String s = Long.toBinaryString((1L << count) | value);
		return s.substring(s.length() - count);
	}

	/** A table segment: flags, HTLOW and HTHIGH, then the table lines as bits. */
	static HuffmanTable table(int flags, int low, int high, String lines) throws DecodeException {
		// The mask makes negative bounds encode as their 32-bit two's complement, which the lower
		// range test needs for -5 and -1.
		byte[] body = pack(bin(flags, 8) + bin(low & 0xFFFFFFFFL, 32) + bin(high & 0xFFFFFFFFL, 32) + lines);
		return HuffmanTable.readTable(new DecoderContext(), new TableInfo(body.length), body, 0);
	}

	/** Standard table B.2: HTOOB, prefix and range lengths in 3 bits each. */
	static HuffmanTable tableB2() throws DecodeException {
		// Bit 0 sets HTOOB, and the two fields of 2 give 3-bit prefix and range lengths. The lines
		// (1,0), (2,0), (3,0), (4,3) and (5,6) cover 0 to 74. Then come lower range prefix 0,
		// upper range prefix 6 and OOB prefix 6.
		return table(1 | 2 << 1 | 2 << 4, 0, 75, "001 000 010 000 011 000 100 011 101 110 000 110 110");
	}

	static BitReader reader(String bits) {
		byte[] data = pack(bits);
		return new BitReader(new WordSource(data, 0, data.length));
	}

	@Test
	public void decodesStandardTableB2AcrossWords() throws DecodeException {
		HuffmanTable table = tableB2();
		// 7 ends at bit 32; the upper range offset crosses bit 64; OOB runs past the data
		BitReader reader = reader("0 10 110 1110100 11110110001 1110010 0 111110" + bin(0x12345678L, 32) + "111111");
		// The codes are 0, 10, 110, then 1110 plus 3 bits from 3 and 11110 plus 6 bits from 11.
		// After those come 111110 plus 32 bits from 75 and 111111 for OOB. So 1110100 is 3 + 4 =
		// 7, and 11110110001 is 11 + 49 = 60.
		int[] expected = { 0, 1, 2, 7, 60, 5, 0, 75 + 0x12345678 };
		boolean[] last = { true };
		for (int value : expected) {
			assertEquals(value, table.decode(reader, last));
			// last stays false for every value; only the OOB code sets it.
			assertFalse(last[0]);
		}
		table.decode(reader, last);
		assertTrue(last[0]);
	}

	@Test
	public void decodesLowerRange() throws DecodeException {
		// no OOB; HTLOW -5, HTHIGH -1; line (1,2), lower range prefix 2, upper 2
		HuffmanTable table = table(1 << 1 | 1 << 4, -5, -1, "01 10 10 10");
		// One line with prefix 1 and two range bits covers -5 to -2, so the codes are 0, then 10
		// for the lower range and 11 for the upper. "0 11" gives -5 + 3 = -2. "10" with offset 7
		// gives HTLOW - 1 - 7 = -13. "11" with 3 gives HTHIGH + 3 = 2.
		BitReader reader = reader("0 11 10" + bin(7, 32) + "11" + bin(3, 32));
		// The table has no OOB flag, so null is passed for last.
		assertEquals(-2, table.decode(reader, null));
		assertEquals(-5 - 1 - 7, table.decode(reader, null));
		assertEquals(-1 + 3, table.decode(reader, null));
	}

	@Test
	public void longLineReadsExtraBitsApart() throws DecodeException {
		// line (1,20) makes 21 bits; range lengths in 5 bits
		HuffmanTable table = table(1 << 1 | 4 << 4, 0, 1 << 20, "01 10100 10 10");
		// All twenty range bits after the 1-bit prefix must come back whole.
		assertEquals(0xABCDE, table.decode(reader("0" + bin(0xABCDE, 20)), null));
		// a prefix length of 17 in 5 bits
		try {
			// readTable must throw DecodeException here; reaching fail() means a prefix length of
			// 17 was accepted.
			table(4 << 1 | 4 << 4, 0, 1, "10001 00000 00001 00001");
			fail();
		} catch (DecodeException expected) {
		}
	}

	@Test
	public void readBitsAndDecodeShareState() throws DecodeException {
		// readBits wraps into the second word; the upper range prefix ends at bit 64, its offset at 96
		HuffmanTable table = tableB2();
		// 40 bits of readBits, then 11 + 7 + 6 + 32 decode bits, reach bit 96. That leaves 8 bits
		// for the final readBits.
		BitReader reader = reader(bin(0xABCDE, 20) + bin(0x12345, 20) + "11110001011 1110110 111110" + bin(0x89ABCDEFL, 32) + "10110011");
		assertEquals(0xABCDE, reader.readBits(20));
		assertEquals(0x12345, reader.readBits(20));
		// 11110 with 001011 is 11 + 11, and 1110 with 110 is 3 + 6.
		assertEquals(11 + 11, table.decode(reader, null));
		assertEquals(3 + 6, table.decode(reader, null));
		// 0x89ABCDEF is an int literal with the sign bit set, so the expected sum wraps just as
		// decode's int result does.
		assertEquals(75 + 0x89ABCDEF, table.decode(reader, null));
		assertEquals(0xB3, reader.readBits(8));
	}
}
