/*
 * Reads fixed-width integers from byte arrays.
 */
package com.solvalio.codec.util;

public class ByteUtils {

	/** Reads the unsigned big-endian 32-bit value at offset. */
	public static long readUInt32(byte[] data, int offset) {
		// A long keeps values of 2^31 and above positive, and offset + 4 must not pass the array's
		// end.
		long value = 0;
		for (int i = 0; i < 4; i++)
			value = (value << 8) | (data[offset + i] & 0xFF);
		return value;
	}
}
