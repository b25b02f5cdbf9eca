/*
 * Checks TrueTypeFont and its CFF counterpart against Apache FontBox, which parses the same bytes
 * as a reference, and against fonts altered byte by byte. Most tests load the Liberation Sans copy
 * bundled with PDFBox and patch tables located through the table directory with record(). They
 * then compare cmap lookups, glyph ids found by PostScript name, outlines, bounds and advances.
 * contours() counts closed contours, so a composite glyph can be checked as the sum of its parts.
 * The last two tests run only when the system Cantarell font file exists and are skipped
 * otherwise.
 */
package com.solvalio.pdf.font.truetype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.OTFParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.junit.Assume;
import org.junit.Test;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public class TrueTypeFontTest {
	private static byte[] liberationSans() throws Exception {
		// The font is read again on each call, so every test patches its own copy of the bytes.
		try (InputStream in = TrueTypeFontTest.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
			return in.readAllBytes();
		}
	}

	// Position of a table's record in the table directory
	private static int record(byte[] font, String tag) {
		// Directory records start after the 12-byte font header and are 16 bytes each: tag,
		// checksum, offset, length. A tag that is never found runs past the end of the array and
		// throws.
		for (int position = 12;; position += 16) {
			if (new String(font, position, 4).equals(tag)) {
				return position;
			}
		}
	}

	// Number of contours; fails unless each is closed
	private static int contours(GeneralPath path) {
		int closes = 0;
		boolean open = false;
		for (PathIterator i = path.getPathIterator(null); !i.isDone(); i.next()) {
			// Only the segment type matters here; the coordinates are discarded.
			int segment = i.currentSegment(new float[6]);
			// A new contour may not start while the previous one still has drawn segments and no
			// close.
			assertFalse(open && segment == PathIterator.SEG_MOVETO);
			// A move on its own leaves the contour not open, so only drawn segments need a close.
			open = segment != PathIterator.SEG_MOVETO && segment != PathIterator.SEG_CLOSE;
			closes += segment == PathIterator.SEG_CLOSE ? 1 : 0;
		}
		assertFalse(open);
		return closes;
	}

	@Test
	public void loadsLiberationSansAndDrawsItsGlyphs() throws Exception {
		byte[] data = liberationSans();
		TrueTypeFont font = (TrueTypeFont) TrueTypeFont.load(ByteBuffer.wrap(data));
		org.apache.fontbox.ttf.TrueTypeFont reference = new TTFParser().parse(new RandomAccessReadBuffer(data));
		assertEquals("Liberation Sans", font.fontName);
		assertTrue(font.hasCmap());
		CmapSubtable unicode = reference.getCmap().getSubtable(3, 1);
		int mapped = 0;
		// Every code from 0 to 0xFFFE must give FontBox's glyph id from the (3,1) subtable. The
		// number of non-zero results must then equal getCmapCount().
		for (int code = 0; code < 0xFFFF; code++) {
			assertEquals(unicode.getGlyphId(code), font.mapGlyph(code, false, true));
			mapped += unicode.getGlyphId(code) != 0 ? 1 : 0;
		}
		assertEquals(mapped, font.getCmapCount());

		GlyphPath a = font.getGlyph('A', false, true);
		assertTrue(a.isValid());
		assertEquals(reference.getAdvanceWidth(unicode.getGlyphId('A')), a.getAdvance(), 0);
		// The bounds must match FontBox's outline exactly, with no tolerance.
		assertEquals(reference.getPath("A").getBounds2D(), a.getPath().getBounds2D());
		assertTrue(font.bounds.contains(a.getPath().getBounds2D()));
		assertEquals(2, contours(a.getPath()));

		// A composite glyph: 'A' and the acute accent, moved above it
		GlyphPath aAcute = font.getGlyph(0xC1, false, true);
		// The composite must have as many contours as its two parts together.
		assertEquals(contours(a.getPath()) + contours(font.getGlyph(font.lookupGlyph("acute"), true, false).getPath()), contours(aAcute.getPath()));
		assertEquals(reference.getPath("Aacute").getBounds2D(), aAcute.getPath().getBounds2D());

		// Glyph ids run up to the glyph count
		GlyphPath none = font.getGlyph(font.maxGlyphIndex, true, false);
		assertFalse(none.isValid());
		assertTrue(none.getPath().getPathIterator(null).isDone());
		// 0x10FFFF, the last Unicode code point, maps to no glyph.
		assertFalse(font.getGlyph(0x10FFFF, false, true).isValid());
	}

	@Test
	public void mapsSymbolicCodesAsGlyphIdsAndFindsGlyphsByPostName() throws Exception {
		byte[] data = liberationSans();
		FontProgram font = TrueTypeFont.load(ByteBuffer.wrap(data));
		int a = font.lookupGlyph("A");
		// With the second argument true, a code is taken as the glyph id itself.
		assertEquals(font.mapGlyph('A', false, true), a);
		assertEquals(a, font.mapGlyph(a, true, true));
		assertEquals(font.mapGlyph(0xC1, false, true), font.lookupGlyph("Aacute"));
		// An unknown name gives glyph 0.
		assertEquals(0, font.lookupGlyph("no such glyph"));
		// A symbolic encoding reads the Macintosh (1,0) subtable
		CmapSubtable macintosh = new TTFParser().parse(new RandomAccessReadBuffer(data)).getCmap().getSubtable(1, 0);
		for (int code = 0; code < 256; code++) {
			assertEquals(macintosh.getGlyphId(code), font.mapGlyph(code, false, false));
		}
	}

	@Test
	public void readsSymbolSubtablesOfFormats12And0() throws Exception {
		byte[] data = liberationSans();
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// The offset field lies 8 bytes into the directory record. ByteBuffer is big-endian by
		// default, as font tables are.
		int cmap = buffer.getInt(record(data, "cmap") + 8);
		// Two subtables: (3,0) format 12 maps 0xF041-0xF042 to glyphs 36-37, (1,0) format 0 maps 0x43 to glyph 38
		buffer.position(cmap);
		// The header holds version 0 and a count of two, then two eight-byte encoding records:
		// (3,0) at offset 20 and (1,0) at offset 48. 4 + 2 × 8 = 20 puts the first subtable right
		// after them.
		buffer.putInt(2).putInt(0x30000).putInt(20).putInt(0x10000).putInt(48);
		// Format 12 with its reserved word, then length 28 and language 0, then one group: start
		// 0xF041, end 0xF042, first glyph 36. Its 16 + 12 bytes end exactly at offset 48.
		buffer.putInt(0xC0000).putInt(28).putInt(0).putInt(1).putInt(0xF041).putInt(0xF042).putInt(36);
		// Format 0 and length 262 share one int, then language 0, then 256 glyph bytes starting at
		// offset 48 + 6 = 54.
		buffer.putInt(262).putShort((short) 0).put(new byte[256]);
		// The glyph byte for 'C' (0x43) lies at offset 54 + 0x43.
		data[cmap + 54 + 'C'] = 38;
		FontProgram font = TrueTypeFont.load(ByteBuffer.wrap(data));
		// Without a Unicode subtable, even a non-symbolic encoding reads the symbol subtable, also at 0xF000 + code
		assertEquals(36, font.mapGlyph('A', false, true));
		assertEquals(37, font.mapGlyph(0xF042, false, false));
		assertEquals(38, font.mapGlyph('C', false, true));
		// 'D' is mapped neither in the format 0 bytes nor at 0xF044 in the group.
		assertEquals(0, font.mapGlyph('D', false, true));
		assertEquals(2, font.getCmapCount());
	}

	@Test
	public void readsAPlatformZeroSubtableAsUnicode() throws Exception {
		byte[] data = liberationSans();
		// One subtable is left: the first, (0,3)
		data[ByteBuffer.wrap(data).getInt(record(data, "cmap") + 8) + 3] = 1;
		FontProgram font = TrueTypeFont.load(ByteBuffer.wrap(data));
		assertTrue(font.hasCmap());
		assertEquals(font.lookupGlyph("A"), font.mapGlyph('A', false, true));
	}

	@Test
	public void mapsCodesFromThePostTableWithoutCmapAndStopsAtACompositeNamingItself() throws Exception {
		byte[] data = liberationSans();
		// Loaded from a copy, so the edits below cannot reach it.
		FontProgram original = TrueTypeFont.load(ByteBuffer.wrap(data.clone()));
		int aAcute = original.lookupGlyph("Aacute");
		// After this rename, no directory record reads "cmap".
		data[record(data, "cmap")] = 'x';
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// Glyph data starts at the glyf offset plus the glyph's four-byte loca entry, which is
		// read through the loca table's own offset.
		int glyph = buffer.getInt(record(data, "glyf") + 8) + buffer.getInt(buffer.getInt(record(data, "loca") + 8) + aAcute * 4);
		// A composite's first component starts after the 10-byte glyph header with a flags short,
		// so offset 12 holds its glyph index. Writing the glyph's own id there makes the glyph
		// contain itself.
		buffer.putShort(glyph + 12, (short) aAcute);
		FontProgram font = TrueTypeFont.load(buffer);
		// hasCmap() stays true because codes can still be mapped through the post table.
		assertTrue(font.hasCmap());
		// Codes of the standard encoding: 0x60 is quoteleft there, not grave as in Unicode
		assertEquals(original.mapGlyph('A', false, true), font.mapGlyph('A', false, true));
		// Code 0x60 must give the glyph that Unicode maps at U+2018.
		assertEquals(original.mapGlyph(0x2018, false, true), font.mapGlyph(0x60, false, true));
		// The load must finish and give no contours, instead of recursing without end.
		assertEquals(0, contours(font.getGlyph(aAcute, true, false).getPath()));
	}

	@Test
	public void skipsPointNumbersInWordsAndReadsShortLocaOffsetsUnderALongFormat() throws Exception {
		byte[] data = liberationSans();
		FontProgram original = TrueTypeFont.load(ByteBuffer.wrap(data.clone()));
		ByteBuffer buffer = ByteBuffer.wrap(data);
		int loca = buffer.getInt(record(data, "loca") + 8), quarter = original.lookupGlyph("onequarter");
		// The fraction in onequarter matches two point numbers, words, instead of moving by x and y
		data[buffer.getInt(record(data, "glyf") + 8) + buffer.getInt(loca + quarter * 4) + 17] &= ~2;
		// The contour count must not change, so the loader must still step over the word-sized
		// arguments to reach the next component.
		assertEquals(contours(original.getGlyph(quarter, true, false).getPath()), contours(TrueTypeFont.load(ByteBuffer.wrap(data.clone())).getGlyph(quarter, true, false).getPath()));
		// 100 glyphs, their loca offsets made short while head still says long
		buffer.putShort(buffer.getInt(record(data, "maxp") + 8) + 4, (short) 100).putInt(record(data, "loca") + 12, 202);
		// Rewrites loca in place as half the long offsets, which is how short offsets are stored.
		// Entry i is read at 4i before it is written at 2i, and later reads lie beyond that, so no
		// unread entry is overwritten.
		for (int i = 0; i <= 100; i++)
			buffer.putShort(loca + i * 2, (short) (buffer.getInt(loca + i * 4) / 2));
		// 'A' must still come out with the same bounds as in the unpatched font.
		assertEquals(original.getGlyph('A', false, true).getPath().getBounds2D(), TrueTypeFont.load(buffer).getGlyph('A', false, true).getPath().getBounds2D());
	}

	@Test
	public void loadsTheCffTableOfAnOpenTypeFont() throws Exception {
		File file = new File("/usr/share/fonts/opentype/cantarell/Cantarell-Regular.otf");
		// The test is skipped, not failed, when that font file is absent.
		Assume.assumeTrue("Debian package fonts-cantarell is not installed", file.exists());
		byte[] data = Files.readAllBytes(file.toPath());
		FontProgram font = TrueTypeFont.load(ByteBuffer.wrap(data));
		org.apache.fontbox.ttf.TrueTypeFont reference = new OTFParser().parse(new RandomAccessReadBuffer(data));
		assertTrue(font instanceof CffFont);
		assertEquals("Cantarell-Regular", font.fontName);
		GlyphPath a = font.getGlyph('A', false, true);
		assertTrue(a.isValid());
		assertEquals(font.lookupGlyph("A"), font.mapGlyph('A', false, true));
		assertEquals(reference.getAdvanceWidth(font.lookupGlyph("A")), a.getAdvance(), 0);
		// 'A' stands on the baseline, within its advance
		assertEquals(0, a.getPath().getBounds2D().getMinY(), 0);
		assertTrue(a.getPath().getBounds2D().getMaxX() < a.getAdvance());
		assertEquals(2, contours(a.getPath()));
		assertTrue(font.bounds.contains(a.getPath().getBounds2D()));
	}

	@Test
	public void cffFontMapsUnicodeCodesByGlyphNameAndSymbolicCodesAsGlyphIds() throws Exception {
		File file = new File("/usr/share/fonts/opentype/cantarell/Cantarell-Regular.otf");
		Assume.assumeTrue("Debian package fonts-cantarell is not installed", file.exists());
		FontProgram font = TrueTypeFont.load(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
		// Unicode codes, past 0xFF too, select the glyphs the Adobe glyph list names, not standard encoding ones
		assertEquals(font.lookupGlyph("eacute"), font.mapGlyph(0xE9, false, true));
		assertEquals(font.lookupGlyph("quotesingle"), font.mapGlyph(0x27, false, true));
		assertEquals(font.lookupGlyph("grave"), font.mapGlyph(0x60, false, true));
		assertTrue(font.getGlyph(0x2019, false, true).isValid());
		// A symbolic font's code is the glyph id
		int a = font.lookupGlyph("A");
		assertTrue(font.getGlyph(a, true, false).isValid());
		assertEquals(a, font.mapGlyph(a, true, false));
	}
}
