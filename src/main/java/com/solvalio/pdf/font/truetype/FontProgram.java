/*
 * Base for embedded font programs: subclasses fill the protected metric fields and supply two
 * mappings, char code to glyph id and glyph id to outline, which getGlyph chains in that order.
 * The static helpers read big-endian integers from raw font bytes and compare byte runs as
 * unsigned values.
 */
package com.solvalio.pdf.font.truetype;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.encoding.FontEncoding;
import com.solvalio.text.font.metrics.FontDescriptor;

import java.awt.Rectangle;
import java.io.IOException;

/**
 * An embedded font program: its metrics in font units and the outlines of its glyphs.
 */
public abstract class FontProgram {
	protected int unitsPerEm;

	protected Rectangle bounds;

	protected double ascent;

	protected double descent;

	protected String fontName;

	protected FontEncoding encoding;

	// How far glyphs are moved up, in font units
	protected int baseOffset;

	/**
	 * The glyph a character code selects: a glyph id in a symbolic font, else a code of a non-symbolic
	 * (Unicode) or symbolic encoding, as mapGlyph takes it.
	 */
	public synchronized GlyphPath getGlyph(int code, boolean symbolicFont, boolean nonsymbolicEncoding) throws Exception {
		// Synchronized on the font object, so concurrent callers map and outline one glyph at a
		// time.
		return getGlyphPath(mapGlyph(code, symbolicFont, nonsymbolicEncoding), symbolicFont);
	}

	protected abstract GlyphPath getGlyphPath(int glyphId, boolean isSymbolic) throws Exception;

	protected abstract int mapGlyph(int code, boolean symbolicfont, boolean nonsymbolicencoding) throws IOException;

	public abstract boolean hasCmap();

	public abstract int lookupGlyph(String glyphName) throws IOException;

	public abstract int getCmapCount();

	public abstract boolean isEmbedded();

	public abstract FontDescriptor getFontDescriptor() throws PDFException;

	protected static int getUInt16(byte[] data, int offset) {
		// Big-endian: the bytes 0x01 0x02 give 258.
		return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
	}

	protected static short getInt16(byte[] data, int offset) {
		// The cast reads the top bit as a sign: 0xFF 0xFE gives -2.
		return (short) getUInt16(data, offset);
	}

	protected static long getUInt32(byte[] data, int offset) {
		// The result is a long, so values from 0x80000000 up stay positive.
		return ((long) getUInt16(data, offset) << 16) | getUInt16(data, offset + 2);
	}

	/** Compares length bytes of a from aOffset with b from bOffset, as unsigned values. */
	protected static int compareBytes(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
		for (int i = 0; i < length; i++) {
			// Masking makes the bytes unsigned, so 0x80 sorts after 0x7F; the sign of the result
			// follows the first byte that differs.
			int difference = (a[aOffset + i] & 0xff) - (b[bOffset + i] & 0xff);
			if (difference != 0) {
				return difference;
			}
		}
		return 0;
	}
}
