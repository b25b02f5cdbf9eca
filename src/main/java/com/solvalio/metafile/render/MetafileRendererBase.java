/*
 * Holds the state a metafile renderer carries from one record to the next, plus helpers its
 * subclasses call. The object table lives in the RecordTable: addObject fills inactive slots, and
 * RecordObject.release frees them for reuse. The bitmap helpers read a device independent bitmap's
 * header and decode it by putting a bitmap file header in front for ImageIO. The text helpers
 * build attributed text from the graphics' current font plus the metafile font's underline and
 * strike-out.
 */
package com.solvalio.metafile.render;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import javax.imageio.ImageIO;

/**
 * What a metafile renderer keeps between records: the table, the selected font, the text alignment,
 * and the object table and bitmap helpers.
 */
public abstract class MetafileRendererBase {

	protected RecordTable records;
	/** The device context's default font until a font is selected. */
	protected TextFont textFont = new TextFont( new Font( Font.DIALOG, Font.PLAIN, 12), 0, 0, 0, 0, 400, 0, 0);
	/** 0 left, 2 right, 6 centred. */
	protected int alignment;
	/** 0 top, 8 bottom, 24 baseline. */
	protected int verticalAlignment;

	public abstract RecordTable getRecords();

	public void setRecords( RecordTable records) {
		this.records = records;
	}

	/**
	 * Puts the object into the first free slot from start on and returns the slot; with no free
	 * slot it is dropped and null is returned.
	 */
	protected RecordObject addObject( RecordTable table, int kind, Object value, int start) {
		// Slots are searched in index order from start. For example, with start 0 and slots 0 and
		// 1 active, the object goes into slot 2.
		for ( int i = start; i < table.getObjectCount(); ++i) {
			RecordObject slot = table.getObject( i);
			// Slot objects are reused rather than replaced, so kind and value overwrite what a
			// released object left, and stroke is left untouched.
			if ( !slot.active) {
				slot.active = true;
				slot.kind = kind;
				slot.value = value;
				return slot;
			}
		}
		return null;
	}

	/** The width and height of a device independent bitmap, from its header. */
	protected Dimension getImageSize( byte[] dib) {
		ByteBuffer buffer = ByteBuffer.wrap( dib).order( ByteOrder.LITTLE_ENDIAN);
		// A 12-byte core header stores width and height as words at 4 and 6, while larger headers
		// use ints at 4 and 8. Height is made positive because a negative height only marks a
		// top-down bitmap.
		if ( buffer.getInt( 0) == 12) {
			return new Dimension( buffer.getShort( 4), Math.abs( buffer.getShort( 6)));
		}
		return new Dimension( buffer.getInt( 4), Math.abs( buffer.getInt( 8)));
	}

	/** Decodes a device independent bitmap (header, colour table, pixels); null when it can't. */
	protected BufferedImage decodeImage( byte[] dib) {
		try {
			ByteBuffer buffer = ByteBuffer.wrap( dib).order( ByteOrder.LITTLE_ENDIAN);
			int headerSize = buffer.getInt( 0);
			boolean core = headerSize == 12;
			// Bit count is at 10 in the core header and at 14 in larger headers.
			int bitCount = buffer.getShort( core ? 10 : 14);
			// A colours-used value of 0, or a core header, means a full table for up to 8 bits:
			// 2^bitCount entries, e.g. 256. Deeper bitmaps get no table.
			int colors = core ? 0 : buffer.getInt( 32);
			if ( colors == 0 && bitCount <= 8) {
				colors = 1 << bitCount;
			}
			// BI_BITFIELDS puts three colour masks after a 40 byte header
			int masks = headerSize == 40 && buffer.getInt( 16) == 3 ? 12 : 0;
			// The offset counts from the start of the file header, with 3-byte table entries for
			// core headers and 4-byte entries otherwise. For example, a 40-byte 8-bit header gives
			// 14 + 40 + 1024 = 1078.
			int pixelOffset = 14 + headerSize + masks + colors * ( core ? 3 : 4);

			// A bitmap file is the bitmap behind a 14 byte file header
			ByteBuffer file = ByteBuffer.allocate( 14 + dib.length).order( ByteOrder.LITTLE_ENDIAN);
			// Writes the signature, the file size, two reserved words as one zero int, then the
			// pixel offset.
			file.put( (byte) 'B').put( (byte) 'M').putInt( 14 + dib.length).putInt( 0).putInt( pixelOffset).put( dib);
			return ImageIO.read( new ByteArrayInputStream( file.array()));
		}
		catch ( Exception e) {
			// ImageIO.read also returns null when no reader accepts the bytes, so callers see null
			// for every kind of failure.
			return null;
		}
	}

	/** The width and height the record names are those of the bitmap's own header. */
	protected BufferedImage decodeBitmap( byte[] dib, int width, int height) {
		return decodeImage( dib);
	}

	/** The text in the graphics' font, with the metafile font's underline and strike-out. */
	protected AttributedCharacterIterator createText( Graphics2D g, String text, TextFont font) {
		AttributedString string = new AttributedString( text);
		// The font attribute replaces family, size and style with the graphics' current font, so
		// the caller must set that font first.
		string.addAttribute( TextAttribute.FONT, g.getFont());
		if ( font.underline) {
			string.addAttribute( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		if ( font.strikeOut) {
			string.addAttribute( TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		}
		return string.getIterator();
	}

	/** drawText places the text by its alignment, so the attributes are those of createText. */
	protected AttributedCharacterIterator createAlignedText( Graphics2D g, String text, TextFont font, int alignment) {
		return createText( g, text, font);
	}
}
