/*
 * Parses a TrueType font held in a ByteBuffer and turns its glyphs into Java2D outlines. load runs
 * parseTables once, which walks the table directory and keeps table offsets and header metrics, so
 * load must be the only way in. Glyph outlines are read only when asked for: getGlyphPath calls
 * appendGlyph, which reads the glyph bytes through readGlyphData (building the loca index on first
 * use) and then decodes either a simple glyph or a compound glyph into one GeneralPath. The shared
 * FontReader is positioned with seek before every read, so each read depends on the seek just
 * before it; the cmap and the glyph index are also built on first use and kept on the instance.
 */
package com.solvalio.pdf.font.truetype;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.encoding.FontEncoding;
import com.solvalio.text.font.metrics.FontDescriptor;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class TrueTypeFont extends FontProgram {
	/**
	 * Single reader for every table; all reads go through seek then read, so its position is
	 * shared state between methods.
	 */
	private FontReader reader;

	/**
	 * Absolute offsets into the font buffer, captured in parseTables; zero means the table was not
	 * listed.
	 */
	private int glyfOffset;
	private int locaOffset;
	private int locaLength;
	private int hmtxOffset;
	private int postOffset;
	private int headFlags;
	private int indexToLocFormat;
	private int numberOfHMetrics;

	/**
	 * Loca entries indexed by glyph id, built on the first readGlyphData call; holds one entry
	 * more than the glyph count.
	 */
	protected Vector glyphEntries;
	/**
	 * Glyph count from the maxp table, despite the name; loadGlyphOffsets reads this plus one loca
	 * entries.
	 */
	protected int maxGlyphIndex;
	protected CMap cmapTable;

	// Compound glyphs whose components are currently being appended
	private final Set<Integer> compoundGlyphsInProgress = new HashSet<Integer>();

	/**
	 * Component flag bits tested in appendCompoundGlyph to decide how many argument and transform
	 * bytes follow each component.
	 */
	private static final int ARG_1_AND_2_ARE_WORDS = 0x0001;
	private static final int ARGS_ARE_XY_VALUES = 0x0002;
	private static final int WE_HAVE_A_SCALE = 0x0008;
	private static final int MORE_COMPONENTS = 0x0020;
	private static final int WE_HAVE_X_AND_Y_SCALE = 0x0040;
	private static final int WE_HAVE_TWO_BY_TWO = 0x0080;
	private static final int WE_HAVE_INSTRUCTIONS = 0x0100;

	// Simple glyph flags
	private static final byte ON_CURVE_POINT = 0x01;
	private static final byte X_SHORT_VECTOR = 0x02;
	private static final byte Y_SHORT_VECTOR = 0x04;
	private static final byte REPEAT_FLAG = 0x08;
	private static final byte X_SAME_OR_POSITIVE = 0x10;
	private static final byte X_SAME_OR_POSITIVE_ALT = 0x10;
	private static final byte Y_SAME_OR_POSITIVE = 0x20;
	private static final byte Y_SAME_OR_POSITIVE_ALT = 0x20;

	/**
	 * Compared against the first four bytes of each 16-byte directory record in parseTables.
	 */
	static final byte[] glyfTag = new byte[] { 'g', 'l', 'y', 'f' };
	static final byte[] headTag = new byte[] { 'h', 'e', 'a', 'd' };
	static final byte[] hheaTag = new byte[] { 'h', 'h', 'e', 'a' };
	static final byte[] hmtxTag = new byte[] { 'h', 'm', 't', 'x' };
	static final byte[] locaTag = new byte[] { 'l', 'o', 'c', 'a' };
	static final byte[] cmapTag = new byte[] { 'c', 'm', 'a', 'p' };
	static final byte[] maxpTag = new byte[] { 'm', 'a', 'x', 'p' };
	static final byte[] cvtTag = new byte[] { 'c', 'v', 't', ' ' };
	static final byte[] nameTag = new byte[] { 'n', 'a', 'm', 'e' };
	static final byte[] cffTag = new byte[] { 'C', 'F', 'F', ' ' };
	static final byte[] postTag = new byte[] { 'p', 'o', 's', 't' };

	/**
	 * parseTables may return a CffFont instead of this instance when a CFF table is found.
	 */
	public static FontProgram load(ByteBuffer ttfData) throws Exception {
		FontReader reader = new FontReader(ttfData);
		return new TrueTypeFont(reader).parseTables();
	}

	private TrueTypeFont(FontReader reader) throws Exception {
		this.reader = reader;
	}

	@Override
	protected GlyphPath getGlyphPath(int glyphId, boolean isSymbolic) throws Exception {
		GeneralPath gp = new GeneralPath();

		appendGlyph(glyphId, new AffineTransform(unitsPerEm, 0, 0, unitsPerEm, 0, 0), gp);

		// The boundary test uses glyphEntries, which is non-null here because appendGlyph has
		// already loaded the loca index.
		return new GlyphPath(gp, getAdvanceWidth(glyphId), glyphId > 0 && glyphId < glyphEntries.size() - 1);
	}

	protected FontProgram parseTables() throws IOException, FontException, Exception {
		// The directory header is 12 bytes and each record is 16 bytes (tag, checksum, offset at
		// +8, length at +12); with numTables 3 this reads 48 bytes starting at offset 12.
		int numTables = reader.readUInt16At(4);
		byte[] table = new byte[numTables * 16];
		reader.seek(4 + 8);
		reader.read(table);

		int tableOffset = 0;

		for (int i = 0; i < numTables; i++) {
			long offset = getUInt32(table, tableOffset + 8);
			long length = getUInt32(table, tableOffset + 12);

			if (compareBytes(table, tableOffset, glyfTag, 0, 4) == 0) {
				// NOTE: Don't read this table, just note the offset
				this.glyfOffset = (int) offset;
			} else if (compareBytes(table, tableOffset, maxpTag, 0, 4) == 0) {
				// Get the number of glyphs from the maxp table
				reader.seek((int) offset + 4);

				byte[] maxpBuf = new byte[2];
				reader.read(maxpBuf);
				maxGlyphIndex = getUInt16(maxpBuf, 0);
			} else if (compareBytes(table, tableOffset, headTag, 0, 4) == 0) {
				byte[] buf = new byte[54];
				reader.seek((int) offset);
				reader.read(buf);
				// Reads fixed offsets of the 54-byte head table; the bounding box fields give
				// bounds with width xmax - xmin.
				unitsPerEm = getUInt16(buf, 18);
				short xmin = getInt16(buf, 36);
				short ymin = getInt16(buf, 38);
				short xmax = getInt16(buf, 40);
				short ymax = getInt16(buf, 42);
				bounds = new Rectangle(xmin, ymin, xmax - xmin, ymax - ymin);

				// Lookup can use either metrics from hhea table or this bounding box; if the values are not set, we'll
				// use the bounding box.
				if (ascent == 0 && descent == 0) {
					// Set values using bounding box
					ascent = bounds.getMaxY();
					descent = bounds.getMinY();
				}

				indexToLocFormat = getUInt16(buf, 50);
				headFlags = getUInt16(buf, 16);
			} else if (compareBytes(table, tableOffset, hheaTag, 0, 4) == 0) {
				byte[] buf = new byte[36];
				reader.seek((int) offset);
				reader.read(buf);
				ascent = getInt16(buf, 4);
				descent = getInt16(buf, 6);

				numberOfHMetrics = getUInt16(buf, 34);
			} else if (compareBytes(table, tableOffset, hmtxTag, 0, 4) == 0) {
				// NOTE: Don't read this table, just note the offset
				this.hmtxOffset = (int) offset;
			} else if (compareBytes(table, tableOffset, locaTag, 0, 4) == 0) {
				// NOTE: Don't read this table, just note the offset
				this.locaOffset = (int) offset;
				this.locaLength = (int) length;
			} else if (compareBytes(table, tableOffset, cmapTag, 0, 4) == 0) {
				// A real cmap table read here stops getCmap from building one out of the post
				// table.
				cmapTable = new CMap((int) offset, reader);
			} else if (compareBytes(table, tableOffset, cvtTag, 0, 4) == 0) {
				byte[] buf = new byte[50];
				reader.seek((int) offset);
				reader.read(buf);
			} else if (compareBytes(table, tableOffset, nameTag, 0, 4) == 0) {
				byte[] buf = new byte[6];
				byte[] dataBuf = new byte[12];
				reader.seek((int) offset);
				reader.read(buf);

				// The name header is 6 bytes and is followed by 12-byte records, so record j
				// starts at offset + 6 + 12 * j.
				short count = (short) getUInt16(buf, 2);
				short storageOffset = (short) getUInt16(buf, 4);

				for (int j = 0; j < count; j++) {
					reader.seek((int) offset + buf.length + j * dataBuf.length);
					reader.read(dataBuf);

					short platform = (short) getUInt16(dataBuf, 0);
					short encoding = (short) getUInt16(dataBuf, 2);
					short languageID = (short) getUInt16(dataBuf, 4);
					short nameID = (short) getUInt16(dataBuf, 6);

					if (languageID == 0x0409 && nameID == 0x0004) { // US English name
						short strLength = (short) getUInt16(dataBuf, 8);
						short stringOff = (short) getUInt16(dataBuf, 10);

						byte[] stringBuf = new byte[strLength];
						reader.seek((int) offset + storageOffset + stringOff);
						reader.read(stringBuf);

						// Unicode-platform strings are big-endian two bytes per char; bytes 0x00
						// 0x41 become 0x0041. The first matching record wins because of the break.
						if (platform == 0 || (platform == 3 && (encoding == 1 || encoding == 0))) {
							// Unicode string
							char[] charArr = new char[strLength / 2];
							for (int k = 0; k < charArr.length; k++) {
								charArr[k] = (char) ((stringBuf[k * 2] & 0xff) * 256 + (stringBuf[k * 2 + 1] & 0xff));
							}
							fontName = new String(charArr);
							break;
						} else if (platform == 1) {
							// Macintosh string
							continue;
						} else {
							// Other string
							fontName = new String(stringBuf);
							break;
						}
					}
				}
			} else if (compareBytes(table, tableOffset, cffTag, 0, 4) == 0) {
				// CFF outlines: the table is read as a stand-alone CFF font program.
				reader.seek((int) offset);
				FontReader cffReader = reader.subReader();
				return new CffFont(cffReader);
			} else if (compareBytes(table, tableOffset, postTag, 0, 4) == 0) {
				postOffset = (int) offset;
			}

			tableOffset += 16;
		}

		encoding = new FontEncoding();

		// When the head flags ask for it, the glyphs are moved up so the bottom of the font bounding box lies on the baseline.
		if ((headFlags & 0x0001) != 0) {
			baseOffset = -bounds.y;
		} else {
			baseOffset = 0;
		}

		// With a glyph count of 99, a 200-byte loca table matches 100 short entries, so the
		// long-format flag is overridden.
		if ((indexToLocFormat != 0) && (locaLength == ((maxGlyphIndex + 1) * 2))) {
			// Font program is malformed. The indextoloc format doesn't match the size of the loca table.
			// The table has the size of short offsets, so it is read as short offsets.
			indexToLocFormat = 0;
		}

		return this;
	}

	@Override
	protected int mapGlyph(int code, boolean symbolicfont, boolean nonsymbolicencoding) throws IOException {
		// Symbolic fonts use the character code directly as the glyph id without any cmap lookup.
		if (symbolicfont) {
			return code;
		}
		return getCmap().mapCode(code, nonsymbolicencoding);
	}

	@Override
	public synchronized boolean hasCmap() {
		try {
			return getCmap().hasMappings();
		} catch (IOException e) {
			return false;
		}
	}

	protected CMap getCmap() throws IOException {
		// Built on the first call and cached; later calls return the same CMap even if it is
		// empty.
		if (cmapTable == null) {
			if (postOffset != 0) {
				// Build the cmap from the post table
				cmapTable = CMap.fromPostTable(reader, postOffset);
			} else {
				// No post table, so fall back to an empty cmap.
				cmapTable = CMap.empty();
			}
		}
		return cmapTable;
	}

	@Override
	public int lookupGlyph(String glyphName) throws IOException {
		// postOffset is passed through as is and may be zero when the font has no post table.
		return getCmap().lookupName(glyphName, postOffset);
	}

	private byte[] readGlyphData(int glyphIndex) throws IOException, PDFException {
		if (glyphEntries == null) {
			// This loads the glyph offsets
			loadGlyphOffsets(locaOffset, locaLength);
		}

		// Glyph index past the end of the glyph list has no data.
		if (glyphIndex >= glyphEntries.size()) {
			return null;
		}

		TableEntry te = (TableEntry) glyphEntries.get(glyphIndex);

		// Duplicate loca offsets give zero length, the usual way an empty glyph such as a space is
		// stored.
		if (te.length == 0) {
			return null;
		}

		byte[] buf = new byte[te.length];
		// Loca offsets are relative to the glyf table, so the glyf start is added here.
		reader.seek(glyfOffset + te.offset);
		reader.read(buf);

		return buf;
	}

	private void loadGlyphOffsets(int locaOffset, int locaLength) throws IOException {
		// Read one entry more than the glyph count; it marks the end of the last glyph.
		int entryCount = maxGlyphIndex + 1;

		if (entryCount == -1) {
			// Count the entries from the size of the loca table.
			if (this.indexToLocFormat != 0) {
				entryCount = locaLength / 4;
			} else {
				entryCount = locaLength / 2;
			}
		}

		byte[] buf = new byte[locaLength];
		reader.seek(locaOffset);
		reader.read(buf);

		this.glyphEntries = new Vector();

		Vector sorted = new Vector();
		for (int i = 0; i < entryCount; i++) {
			TableEntry te = new TableEntry();
			if (this.indexToLocFormat != 0) {
				// Offsets in loca table are relative to start of glyf table.
				te.offset = (int) getUInt32(buf, i * 4);
			} else {
				// Offsets in this table is short entries (divide by two) in order to fit into a short.
				te.offset = getUInt16(buf, i * 2) * 2;
			}

			this.glyphEntries.add(te);
			sorted.add(te);
		}

		// Sort the entries by their offset in order to figure out the length of the entries.
		Collections.sort(sorted);

		// Look at TableEntries in order and use offset to determine length.
		for (int i = 0; i < entryCount - 1; i++) {
			TableEntry te = (TableEntry) sorted.get(i);
			TableEntry nextEntry = (TableEntry) sorted.get(i + 1);
			te.length = nextEntry.offset - te.offset;
		}
	}

	/**
	 * Returns 0 on success and -1 on an invalid or self-referencing glyph; compound callers stop
	 * on a negative result.
	 */
	protected int appendGlyph(int glyphCode, AffineTransform at, GeneralPath gp) throws IOException, PDFException {
		byte[] buf = readGlyphData(glyphCode);

		if (buf == null || buf.length == 0) {
			// No contours
			return 0;
		}

		// Number of contours
		short numContours = getInt16(buf, 0);

		if (numContours >= 0) {
			// Simple glyph
			return appendSimpleGlyph(buf, at, gp, glyphCode);
		} else if (numContours == -1) {
			// Compound glyph; a glyph that refers back to itself is invalid
			if (!compoundGlyphsInProgress.add(glyphCode)) {
				return -1;
			}
			try {
				return appendCompoundGlyph(buf, 10, at, gp);
			} finally {
				// Removed in finally so the glyph can be drawn again later even after an
				// exception.
				compoundGlyphsInProgress.remove(glyphCode);
			}
		} else {
			// Invalid
			return -1;
		}
	}

	private double readF2Dot14(byte[] glyphData, int offset) {
		// 0x4000 gives 1.0 and 0xC000 gives -1.0.
		return getInt16(glyphData, offset) / 16384d;
	}

	private int appendSimpleGlyph(byte[] buf, AffineTransform at, GeneralPath gp, int glyphCode) {
		// Header
		int bufOffset = 10;

		// A buffer with only the 10-byte header has no contour data.
		if (buf.length <= bufOffset) {
			return 0;
		}

		// Calculate size of flag and coordinate data
		int numContours = getInt16(buf, 0);
		short xmin = getInt16(buf, 2);
		int endPtOffset = bufOffset;

		// Point count is the last contour's end point index plus one, read from the end-points
		// array after the header.
		int numPoints = getUInt16(buf, endPtOffset + ((numContours - 1) * 2)) + 1;
		int cursor = endPtOffset + (numContours * 2);
		int instructionLength = getUInt16(buf, cursor);
		cursor += 2 + instructionLength;

		int numPts = numPoints;
		int flagsOffset = cursor;

		// Size of the x coordinate data: one byte per point, one more for long vectors, none for repeated values.
		int xDataLength = numPoints;

		// First pass only measures: it walks the flags to find where x data starts and how long it
		// is, while flagsOffset keeps the flag start for the second pass.
		while (numPts > 0) {
			// Get flag
			byte flag = buf[cursor++];
			// A repeat flag means the next byte is an extra count; a count of 3 applies the flag
			// to 4 points.
			int repeats = (flag & REPEAT_FLAG) == 0 ? 1 : (buf[cursor++] & 0xff) + 1;

			numPts -= repeats;
			// Short vectors were already counted as one byte; long ones add a byte, and "same"
			// ones store nothing and subtract it.
			if ((flag & X_SHORT_VECTOR) == 0) {
				if ((flag & X_SAME_OR_POSITIVE) != 0) {
					xDataLength -= repeats;
				} else {
					xDataLength += repeats;
				}
			}
		}

		// Get x offset
		int xCursor = cursor;

		// Get y offset after x data
		int yCursor = cursor + xDataLength;

		// Get coordinates

		int ptIndex = 0;
		byte flag = 0;
		int repeats = 0;

		// Move across the glyph box by this glyph's left side bearing
		at.translate((float) (getLeftSideBearing(glyphCode) - xmin) / unitsPerEm, 0);
		Point2D.Float p = new Point2D.Float(0, 0);
		// p starts at the transformed origin and so carries the transform's translation exactly
		// once.
		at.transform(p, p);

		int contourPoints = 0;
		float x = 0;
		float y = 0;
		Point2D.Float pointBuf = new Point2D.Float(0, 0);

		float firstPointX = 0, firstPointY = 0;
		float firstOnCurveX = 0, firstOnCurveY = 0;
		float controlX = 0, controlY = 0;
		boolean moveTo = false;
		boolean firstOffCurve = false;
		boolean hasControl = false;
		boolean onCurve = false;

		// Control points are not explicitly stored in simple glyphs. Control points are implied as the midpoint between two consecutive off-curve points. Where two on-curve points occur in a
		// row, they specify a sharp corner in the contour.
		for (int i = 0; i < numContours; i++) {
			moveTo = true;
			firstOffCurve = false;
			hasControl = false;
			int lastPoint = getUInt16(buf, endPtOffset + (i * 2));
			contourPoints = lastPoint - ptIndex + 1;

			for (; ptIndex <= lastPoint; ptIndex++) {
				if (repeats == 0) {
					// Get flag
					flag = buf[flagsOffset++];
					// The flag and repeat count are reread only after the previous flag's repeats
					// are used up.
					repeats = (flag & REPEAT_FLAG) == 0 ? 1 : (buf[flagsOffset++] & 0xff) + 1;
				}

				// Read X offset
				if ((flag & X_SHORT_VECTOR) != 0) {
					if ((flag & X_SAME_OR_POSITIVE) == 0) {
						x = -(buf[xCursor++] & 0xFF);
					} else {
						x = buf[xCursor++] & 0xFF;
					}
					pointBuf.x = x / unitsPerEm;
				} else {
					if ((flag & X_SAME_OR_POSITIVE) == 0) {
						x = getInt16(buf, xCursor);
						xCursor += 2;
						pointBuf.x = x / unitsPerEm;
					} else {
						// A long-vector point with the "same" bit repeats the previous coordinate,
						// so its delta is zero.
						pointBuf.x = 0;
					}
				}

				// Read Y offset
				if ((flag & Y_SHORT_VECTOR) != 0) {
					if ((flag & Y_SAME_OR_POSITIVE) == 0) {
						y = -(buf[yCursor++] & 0xFF);
					} else {
						y = buf[yCursor++] & 0xFF;
					}
					pointBuf.y = y / unitsPerEm;
				} else {
					if ((flag & Y_SAME_OR_POSITIVE) == 0) {
						y = getInt16(buf, yCursor);
						yCursor += 2;
						pointBuf.y = y / unitsPerEm;
					} else {
						pointBuf.y = 0;
					}
				}

				at.transform(pointBuf, pointBuf);

				// The translation is subtracted again so only scale and shear act on each delta;
				// with unitsPerEm 1000, a delta of 50 becomes 0.05, then 50 after the transform.
				p.x += pointBuf.x - at.getTranslateX();
				p.y += pointBuf.y - at.getTranslateY();

				onCurve = (flag & ON_CURVE_POINT) != 0;

				// The contour's start is its first on-curve point, or the midpoint of two leading
				// off-curve points.
				if (moveTo) {
					if (onCurve) {
						// First on curve point starts the contour.
						gp.moveTo(p.x, p.y);
						firstOnCurveX = p.x;
						firstOnCurveY = p.y;
						moveTo = false;
					} else if (!firstOffCurve) {
						// First point is off curve; remember it to close the contour through it.
						firstPointX = controlX = p.x;
						firstPointY = controlY = p.y;
						firstOffCurve = true;
					} else {
						// Two off curve points: start the contour at the implied on curve point between them.
						float ix = (controlX + p.x) / 2f;
						float iy = (controlY + p.y) / 2f;
						gp.moveTo(ix, iy);
						controlX = p.x;
						controlY = p.y;
						firstOnCurveX = ix;
						firstOnCurveY = iy;
						moveTo = false;
						hasControl = true;
					}
				} else if (onCurve) {
					if (hasControl) {
						// Quad curve to this point using the pending control point
						gp.quadTo(controlX, controlY, p.x, p.y);
						hasControl = false;
					} else {
						// Straight line between these points
						gp.lineTo(p.x, p.y);
					}
				} else if (!hasControl) {
					// remember the control point in case the next point is on curve
					controlX = p.x;
					controlY = p.y;
					hasControl = true;
				} else {
					// break the curve by inserting an implied on curve point which is always the midpoint between the control point and this current point
					gp.quadTo(controlX, controlY, (controlX + p.x) / 2f, (controlY + p.y) / 2f);
					controlX = p.x;
					controlY = p.y;
				}

				repeats--;
			}

			// Contours with a single point are never closed; only their move, if any, reaches the
			// path.
			if (contourPoints > 1) {
				// When the contour began off-curve, the curve is routed back through that
				// remembered first point to the first on-curve point.
				if (firstOffCurve) {
					// first point is off curve, so curve around it back to the start of the contour.
					if (hasControl) {
						gp.quadTo(controlX, controlY, (controlX + firstPointX) / 2f, (controlY + firstPointY) / 2f);
						gp.quadTo(firstPointX, firstPointY, firstOnCurveX, firstOnCurveY);
					} else {
						gp.quadTo(firstPointX, firstPointY, firstOnCurveX, firstOnCurveY);
					}
				} else if (hasControl) {
					// last point is a off curve point, wrap back to the first point
					gp.quadTo(controlX, controlY, firstOnCurveX, firstOnCurveY);
				}

				gp.closePath();
			}
		}

		return 0;
	}

	private int getLeftSideBearing(int glyphCode) {
		// Glyphs with a full metric record read the signed bearing two bytes into that 4-byte
		// record; the other branch reads a 2-byte value.
		if (glyphCode < numberOfHMetrics) {
			byte[] miniBuf = new byte[4];
			reader.seek(hmtxOffset + (glyphCode * 4));
			reader.read(miniBuf);
			return getInt16(miniBuf, 2);
		} else {
			byte[] miniBuf = new byte[2];
			reader.seek(hmtxOffset + ((glyphCode + numberOfHMetrics) * 2));
			reader.read(miniBuf);
			return getInt16(miniBuf, 0);
		}
	}

	private int appendCompoundGlyph(byte[] buf, int off, AffineTransform at, GeneralPath gp) throws IOException, PDFException {
		int flags;
		int glyphCode;

		// Each pass reads one component record; the loop continues while MORE_COMPONENTS is set on
		// the record just read.
		do {
			flags = getUInt16(buf, off);
			off += 2;

			glyphCode = getUInt16(buf, off);
			off += 2;

			AffineTransform parentTransform = new AffineTransform(at);

			// Read in the offset of the subglyph
			double dx, dy;
			dx = dy = 0.0;
			if ((flags & ARGS_ARE_XY_VALUES) != 0) {
				if ((flags & ARG_1_AND_2_ARE_WORDS) != 0) {
					dx = getInt16(buf, off);
					off += 2;
					dy = getInt16(buf, off);
					off += 2;
				} else {
					// Byte arguments are Java signed bytes, so the offsets range from -128 to 127.
					dx = buf[off++];
					dy = buf[off++];
				}
			} else {
				// Point numbers to match: two words or two bytes
				off += (flags & ARG_1_AND_2_ARE_WORDS) != 0 ? 4 : 2;
			}

			double sx = 1.0, sy = 1.0;
			double shx = 0.0, shy = 0.0;

			if ((flags & WE_HAVE_A_SCALE) != 0) {
				sx = sy = readF2Dot14(buf, off);
				off += 2;
			} else if ((flags & WE_HAVE_X_AND_Y_SCALE) != 0) {
				sx = readF2Dot14(buf, off);
				sy = readF2Dot14(buf, off + 2);
				off += 4;
			} else if ((flags & WE_HAVE_TWO_BY_TWO) != 0) {
				sx = readF2Dot14(buf, off);
				shy = readF2Dot14(buf, off + 2);
				shx = readF2Dot14(buf, off + 4);
				sy = readF2Dot14(buf, off + 6);
				off += 8;
			}

			AffineTransform componentTransform = new AffineTransform(sx, shy, shx, sy, dx, dy);
			// concatenate makes points go through the parent transform first, then through this
			// component's matrix and offset.
			componentTransform.concatenate(parentTransform);
			int code = appendGlyph(glyphCode, componentTransform, gp);
			if (code < 0) {
				return code;
			}
		} while ((flags & MORE_COMPONENTS) != 0);

		return 0;
	}

	protected int getAdvanceWidth(int glyphCode) throws IOException {
		// Glyph ids at or beyond the metric count share the last metric's advance width; with 50
		// metrics, glyph 70 uses entry 49.
		if (glyphCode >= this.numberOfHMetrics) {
			// Glyphs past the last horizontal metric use the last metric.
			glyphCode = this.numberOfHMetrics - 1;
		}

		int advanceWidth;

		if (glyphCode < this.numberOfHMetrics) {
			byte[] miniBuf = new byte[4];
			// Each full metric record is 4 bytes, advance width first.
			reader.seek(this.hmtxOffset + (glyphCode * 4));
			reader.read(miniBuf);
			advanceWidth = 0xFFFF & getUInt16(miniBuf, 0);
		} else {
			// Use the advance width of the last entry in the metrics array.
			byte[] miniBuf = new byte[4];
			reader.seek(this.hmtxOffset + ((this.numberOfHMetrics - 1) * 4));
			reader.read(miniBuf);
			advanceWidth = 0xFFFF & getUInt16(miniBuf, 0);
		}

		return advanceWidth;
	}

	@Override
	public int getCmapCount() {
		if (cmapTable != null) {
			// Counts only a cmap already built, so it returns 0 before the first getCmap call when
			// the font has no cmap table.
			return cmapTable.getCount();
		}
		return 0;
	}

	@Override
	public boolean isEmbedded() {
		return true;
	}

	@Override
	public FontDescriptor getFontDescriptor() throws PDFException {
		return null;
	}
}
