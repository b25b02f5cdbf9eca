/*
 * Carries the data byte count of one table segment.
 */
package com.solvalio.codec.huffman;

/**
 * A table segment: length is the byte count of its data.
 */
public class TableInfo {
	public int length;

	public TableInfo(int length) {
		this.length = length;
	}
}
