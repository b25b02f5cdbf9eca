/*
 * Wraps a ByteBuffer slice so that every position counts from where the font program begins;
 * subReader cuts a nested view the same way.
 */
package com.solvalio.pdf.font.truetype;

import java.nio.ByteBuffer;

/**
 * Reads the big-endian data of a font program, from its own start.
 */
class FontReader {
	private final ByteBuffer buffer;

	FontReader(ByteBuffer data) {
		// slice makes the current position index 0 and shares the bytes without copying them.
		buffer = data.slice();
	}

	void seek(int position) {
		buffer.position(position);
	}

	void read(byte[] data) {
		buffer.get(data);
	}

	int readUInt16At(int position) {
		// An absolute read that leaves the position alone; the mask makes 0xFFFE read as 65534,
		// not -2.
		return buffer.getShort(position) & 0xFFFF;
	}

	/** A reader whose data starts at the current position. */
	FontReader subReader() {
		return new FontReader(buffer);
	}

	int length() {
		return buffer.limit();
	}
}
