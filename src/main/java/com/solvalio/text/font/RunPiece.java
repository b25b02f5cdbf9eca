/*
 * Holds one laid out character: its PDF code, the character it shows, its text, its offset along
 * the writing direction and its width. All of them are fixed at construction.
 */
package com.solvalio.text.font;

/**
 * One character of a laid out run, with its place along the writing direction.
 */
public class RunPiece {
	public final char code;

	public final char character;

	public final String text;

	public final double offset;

	public final double width;

	public RunPiece(char code, char character, String text, double offset, double width) {
		this.code = code;
		this.character = character;
		this.text = text;
		this.offset = offset;
		this.width = width;
	}
}
