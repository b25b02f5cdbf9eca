/*
 * Parses Windows Metafile bytes into a RecordTable that a renderer plays in order. Both public
 * read methods load all the bytes and pass them to the private read. That method skips an optional
 * placeable header, takes the object count and header size from the main header, then walks the
 * records by their word-counted sizes. readRecord turns each record body into int params with a
 * fixed layout per type, using blt, unsigned and bytes as helpers. Any runtime failure while
 * reading becomes an IOException.
 */
package com.solvalio.metafile.render;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a Windows Metafile into a RecordTable: the optional placeable header, the header, then the
 * records up to the end of file record, each record's params in the order MetafileRenderer reads them.
 */
public class MetafileReader {

	public static RecordTable read( File file) throws IOException {
		return read( Files.readAllBytes( file.toPath()));
	}

	public static RecordTable read( InputStream in) throws IOException {
		return read( in.readAllBytes());
	}

	private static RecordTable read( byte[] bytes) throws IOException {
		// Metafile fields are little-endian. The absolute getShort and getInt calls never move the
		// position, so only position() and the relative reads in the loop advance it.
		ByteBuffer buffer = ByteBuffer.wrap( bytes).order( ByteOrder.LITTLE_ENDIAN);
		// 72 stays when there is no placeable header, and width and height stay 0 until a window
		// extent record is seen.
		int unitsPerInch = 72;
		float width = 0, height = 0;
		try {
			// Placeable header: key, handle, bounding box left, top, right, bottom, units per inch
			if ( buffer.getInt( 0) == 0x9AC6CDD7) {
				// Box corners are signed words, so width is right minus left; for example left 0
				// and right 2000 give 2000 logical units.
				width = buffer.getShort( 10) - buffer.getShort( 6);
				height = buffer.getShort( 12) - buffer.getShort( 8);
				// Masked so that values above 32767 don't turn negative.
				unitsPerInch = buffer.getShort( 14) & 0xFFFF;
				buffer.position( 22);
			}
			int start = buffer.position();
			// Offsets count from the main header's start, which is 0 or 22. The word at +2 is the
			// header size in words, so the walk begins at start plus twice it.
			int objectCount = buffer.getShort( start + 10) & 0xFFFF;
			buffer.position( start + 2 * ( buffer.getShort( start + 2) & 0xFFFF));

			List<MetaRecord> records = new ArrayList<>();
			while ( buffer.remaining() >= 6) {
				int position = buffer.position();
				// Size counts 16-bit words including the 6-byte prefix. It is read unsigned into a
				// long so that a huge value can't wrap negative.
				long size = buffer.getInt() & 0xFFFFFFFFL;
				int type = buffer.getShort() & 0xFFFF;
				// Type 0 ends the walk. So does a size below 3 words, which couldn't even cover
				// the prefix and would keep the position from advancing.
				if ( type == 0 || size < 3) {
					break;
				}
				// End is clamped to the limit, so an oversized record still gets what remains. For
				// example, size 5 at position 100 ends at 110 with a 4-byte body from 106.
				int end = (int) Math.min( buffer.limit(), position + 2 * size);
				// The slice holds only the body, so readRecord reads offsets from 0. A slice
				// starts big-endian, hence the second order call.
				MetaRecord record = readRecord( type, buffer.slice( position + 6, end - position - 6).order( ByteOrder.LITTLE_ENDIAN));
				// Without a placeable header the first window extent gives the picture size
				if ( type == 524 && width == 0 && height == 0) {
					// Absolute values are taken because an extent may be negative. readRecord has
					// already reversed the stored pair, so param 0 is the horizontal extent.
					width = Math.abs( record.getParam( 0));
					height = Math.abs( record.getParam( 1));
				}
				records.add( record);
				// Jumping to end, rather than relying on what readRecord consumed, keeps the walk
				// on record boundaries.
				buffer.position( end);
			}
			return new RecordTable( records, objectCount, unitsPerInch, width, height);
		}
		catch ( RuntimeException e) {
			throw new IOException( "Broken metafile: " + e, e);
		}
	}

	/**
	 * Every body is first read as signed 16-bit words, dropping an odd trailing byte. Each case
	 * then picks words or raw bytes into params in the order MetafileRenderer reads them.
	 */
	private static MetaRecord readRecord( int type, ByteBuffer body) {
		int[] words = new int[body.limit() / 2];
		for ( int i = 0; i < words.length; ++i) {
			words[i] = body.getShort( i * 2);
		}
		// The first two words read as one little-endian int, used as the raster operation. A body
		// shorter than 4 bytes gives 0.
		int rop = words.length > 1 ? body.getInt( 0) : 0;

		switch ( type) {
		case 513:	// background and text colour
		case 521:
			// The colour bytes are read unsigned, so 255 stays 255 instead of becoming -1.
			return new MetaRecord( type, new int[] { unsigned( body, 0), unsigned( body, 1), unsigned( body, 2)});
		case 523:	// window origin and extent, line to, move to, ellipse, rectangle, round rectangle,
		case 524:	// arc, pie and chord are stored last param first
		case 531:
		case 532:
		case 1048:
		case 1051:
		case 1564:
		case 2071:
		case 2074:
		case 2096:
			// Swaps from both ends toward the middle; for example, stored [b, a] becomes [a, b].
			for ( int i = 0, j = words.length - 1; i < j; ++i, --j) {
				int word = words[i];
				words[i] = words[j];
				words[j] = word;
			}
			return new MetaRecord( type, words);
		case 762:	// pen: style, width as a point, colour
			// Gives style, red, green, blue, then the width's first word. The colour bytes begin
			// at 6, after the style word and the two-word width point.
			return new MetaRecord( type, new int[] { words[0], unsigned( body, 6), unsigned( body, 7), unsigned( body, 8), words[1]});
		case 764:	// brush: style, colour, hatch
			// Gives style, red, green, blue and hatch. The colour begins after the style word, and
			// the hatch is the word after the 4-byte colour.
			return new MetaRecord( type, new int[] { words[0], unsigned( body, 2), unsigned( body, 3), unsigned( body, 4), words[3]});
		case 763: {	// font: height, width, escapement, orientation, weight, italic, underline, strike-out, charset, ...
			// Params are height, italic, weight, charset, escapement, underline, strike-out and
			// orientation, taken by byte offset. The one-byte flags stay signed, while charset is
			// masked.
			int[] params = { words[0], body.get( 10), words[4], unsigned( body, 13), words[2], body.get( 11), body.get( 12), words[3]};
			int length = 0;
			// The face name starts at byte 18 and stops at a zero byte, at the body's end or after
			// 32 bytes, whichever comes first.
			while ( 18 + length < body.limit() && length < 32 && body.get( 18 + length) != 0) {
				length++;
			}
			return new MetaRecord.TextRecord( type, params, new String( bytes( body, 18, length), StandardCharsets.ISO_8859_1));
		}
		case 1313:	// text out: length, string padded to words, y, x
		case 1583: {
			// The string is padded to whole words, so y sits at word 1 + ceil(length / 2). For
			// example, length 5 puts y at words[4] and x at words[5], and params come out as x
			// then y.
			int length = words[0];
			int y = ( length + 1) / 2 + 1;
			return new MetaRecord.BinaryRecord( type, new int[] { words[y + 1], words[y]}, bytes( body, 2, length));
		}
		case 2610: {	// y, x, length, options, the rectangle with options 2 or 4, string
			int options = words[3];
			// With neither bit set, params are x, y and options, and the string starts at byte 8.
			if ( ( options & 6) == 0) {
				return new MetaRecord.BinaryRecord( type, new int[] { words[1], words[0], options}, bytes( body, 8, words[2]));
			}
			// The rectangle adds its left and top plus a width and height taken as right minus
			// left and bottom minus top. The string then moves to byte 16.
			return new MetaRecord.BinaryRecord( type, new int[] { words[1], words[0], options, words[4], words[5],
					words[6] - words[4], words[7] - words[5]}, bytes( body, 16, words[2]));
		}
		case 260:	// set rop2
			return new MetaRecord( type, new int[] { rop});
		case 1565:	// pat blt: rop, height, width, y, x
			return new MetaRecord( type, new int[] { rop, words[2], words[3], words[5], words[4]});
		case 2368: {	// dib bit blt: rop, [reserved without a bitmap], srcY, srcX, height, width, destY, destX, dib
			// More than nine words means a bitmap follows. Without one, an extra reserved word
			// shifts the fields by one, so a 9-word body has srcY at words[3]. Params come out as
			// rop, height, width, srcY, srcX, destY, destX.
			int first = words.length > 9 ? 2 : 3;
			int[] params = { rop, words[first + 2], words[first + 3], words[first], words[first + 1], words[first + 4], words[first + 5]};
			// Only the bitmap form carries bytes, and they start at 16, right after the six fields
			// that follow the rop.
			return first == 3 ? new MetaRecord( type, params) : new MetaRecord.BinaryRecord( type, params, bytes( body, 16, body.limit() - 16));
		}
		case 2881:	// dib stretch blt: rop, the 8 sizes and places as stored, dib
			return blt( type, rop, words, 2, body);
		case 3907:	// stretch dib: rop, colour usage, the 8 sizes and places as stored, dib
			return blt( type, rop, words, 3, body);
		case 322:	// dib pattern brush: style, colour usage, dib
			// All words are kept as params. The bitmap begins after the two leading words.
			return new MetaRecord.BinaryRecord( type, words, bytes( body, 4, body.limit() - 4));
		default:
			return new MetaRecord( type, words);
		}
	}

	/**
	 * Params are the rop, then eight stored words from first on, unreordered. The bitmap starts at
	 * byte 2 * (first + 8): 20 for stretch blt and 22 for stretch dib. A body with no tail gives
	 * an empty array.
	 */
	private static MetaRecord blt( int type, int rop, int[] words, int first, ByteBuffer body) {
		int[] params = new int[9];
		params[0] = rop;
		System.arraycopy( words, first, params, 1, 8);
		int dib = 2 * ( first + 8);
		return new MetaRecord.BinaryRecord( type, params, bytes( body, dib, Math.max( 0, body.limit() - dib)));
	}

	private static int unsigned( ByteBuffer body, int offset) {
		return body.get( offset) & 0xFF;
	}

	/**
	 * Copies from an absolute offset without moving the position. A range past the limit throws,
	 * and read turns that into an IOException.
	 */
	private static byte[] bytes( ByteBuffer body, int offset, int length) {
		byte[] bytes = new byte[length];
		body.get( offset, bytes);
		return bytes;
	}
}
