/*
 * Reads a font program with CFF outlines through FontBox and keeps the first font in the table,
 * copying its name, units per em, bounding box, ascent and descent into the fields FontProgram
 * shares. Glyph access takes two steps: getGlyph on the base class calls mapGlyph to turn a char
 * code into a glyph id, then getGlyphPath to build that glyph's outline. A CID-keyed font converts
 * between CIDs and glyph ids through its charset at both steps.
 */
package com.solvalio.pdf.font.truetype;

import com.solvalio.pdf.encoding.FontEncoding;
import com.solvalio.text.font.metrics.FontDescriptor;

import org.apache.fontbox.cff.CFFCIDFont;
import org.apache.fontbox.cff.CFFFont;
import org.apache.fontbox.cff.CFFParser;
import org.apache.fontbox.cff.CFFType1Font;
import org.apache.fontbox.cff.Type2CharString;
import org.apache.fontbox.util.BoundingBox;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.List;

/**
 * A font program with CFF outlines (the 'CFF ' table of an OpenType font), read by FontBox's CFF parser.
 */
public class CffFont extends FontProgram {
	private final CFFFont font;

	CffFont(FontReader reader) throws IOException, FontException {
		// length() counts from the reader's start, so the reader must be at position 0 here or the
		// read runs short and throws.
		byte[] data = new byte[reader.length()];
		reader.read(data);
		List<CFFFont> fonts = new CFFParser().parse(new RandomAccessReadBuffer(data));
		if (fonts.isEmpty()) {
			throw new FontException("The CFF table holds no font");
		}
		font = fonts.get(0);
		fontName = font.getName();
		// The font matrix scales font units to text space, so its first entry is 1 / units per em:
		// 0.001 gives 1000.
		unitsPerEm = (int) Math.round(1 / font.getFontMatrix().get(0).doubleValue());
		BoundingBox box = font.getFontBBox();
		// The casts truncate fractional box coordinates toward zero.
		bounds = new Rectangle((int) box.getLowerLeftX(), (int) box.getLowerLeftY(), (int) box.getWidth(), (int) box.getHeight());
		ascent = box.getUpperRightY();
		descent = box.getLowerLeftY();
		encoding = new FontEncoding();
	}

	@Override
	protected GlyphPath getGlyphPath(int glyphId, boolean isSymbolic) throws IOException {
		// A CID-keyed font selects its char strings by CID
		Type2CharString charString = font.getType2CharString(font instanceof CFFCIDFont ? font.getCharset().getCIDForGID(glyphId) : glyphId);
		// Glyph id 0 is .notdef, and ids at or past the char string count are out of range, so
		// both are flagged as glyphs the font lacks.
		return new GlyphPath(charString.getPath(), charString.getWidth(), glyphId > 0 && glyphId < font.getNumCharStrings());
	}

	/** A glyph id in a symbolic font, else a Unicode code named by the Adobe glyph list or a code of the standard encoding; a CID in a CID-keyed font. */
	@Override
	protected int mapGlyph(int code, boolean symbolicfont, boolean nonsymbolicencoding) {
		if (font instanceof CFFCIDFont) {
			return font.getCharset().getGIDForCID(code);
		}
		if (symbolicfont) {
			return code;
		}
		// With a non-symbolic encoding the code is a Unicode code point, named through the Adobe
		// glyph list; otherwise this font's encoding names it. Either name is then looked up as a
		// glyph id.
		return lookupGlyph(nonsymbolicencoding ? GlyphList.getAdobeGlyphList().codePointToName(code) : encoding.getName(code));
	}

	@Override
	public boolean hasCmap() {
		return false;
	}

	@Override
	public int lookupGlyph(String glyphName) {
		// Only a name-keyed font can look up glyph names; any other font gives 0, the .notdef
		// glyph.
		return font instanceof CFFType1Font ? ((CFFType1Font) font).nameToGID(glyphName) : 0;
	}

	@Override
	public int getCmapCount() {
		return 0;
	}

	@Override
	public boolean isEmbedded() {
		return true;
	}

	@Override
	public FontDescriptor getFontDescriptor() {
		return null;
	}
}
