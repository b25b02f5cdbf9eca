/*
 * Records the offset and length of a region; sorting puts entries in file order, and equal offsets
 * compare equal whatever their lengths.
 */
package com.solvalio.pdf.font.truetype;

/**
 * Where a piece of a font program lies: its offset and length, ordered by offset.
 */
class TableEntry implements Comparable<TableEntry> {
	int offset;

	int length;

	@Override
	public int compareTo(TableEntry other) {
		return Integer.compare(offset, other.offset);
	}
}
