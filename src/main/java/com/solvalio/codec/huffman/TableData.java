/*
 * Pairs a table's lines with the flag that marks its final line as out-of-band.
 */
package com.solvalio.codec.huffman;

/**
 * The lines of a table; with lastFlag the final line is the out-of-band code.
 */
public class TableData {
	boolean lastFlag;
	CodeRange[] ranges;

	public TableData(boolean lastFlag, CodeRange[] ranges) {
		this.lastFlag = lastFlag;
		this.ranges = ranges;
	}
}
