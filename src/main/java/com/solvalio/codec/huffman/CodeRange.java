/*
 * Plain holder for one table line, with package-visible fields the decoder reads directly.
 */
package com.solvalio.codec.huffman;

/**
 * A table line: the prefix code length, the count of extra bits and the value they add to.
 */
public class CodeRange {
	int length;
	int extra;
	int base;

	public CodeRange(int length, int extra, int base) {
		this.length = length;
		this.extra = extra;
		this.base = base;
	}
}
