/*
 * Extracts alignment bits from a text-align flag word, and decodes text bytes with the Java
 * charset that matches a font's charset number.
 */
package com.solvalio.metafile.render;

import java.nio.charset.Charset;

/**
 * Text alignment flags and text bytes of metafile text records.
 */
public class TextDecoder {

	/** 0: left, 2: right (TA_RIGHT), 6: centred (TA_CENTER). */
	public static int getHorizontalAlignment( int flags) {
		// For example, flags 30 give 30 & 6 = 6, centred, and 30 & 24 = 24, baseline.
		return flags & 6;
	}

	/** 0: top, 8: bottom (TA_BOTTOM), 24: baseline (TA_BASELINE). */
	public static int getVerticalAlignment( int flags) {
		return flags & 24;
	}

	/** Decodes the bytes by the font's charset. */
	public static String decodeText( TextFont font, byte[] bytes) {
		// Charset.forName throws UnsupportedCharsetException when the running Java lacks the named
		// charset.
		return new String( bytes, Charset.forName( getCharsetName( font.charset)));
	}

	private static String getCharsetName( int charset) {
		// The keys are the font record's charset byte, which MetafileReader reads unsigned as 0 to
		// 255. 0 and every unlisted value fall back to windows-1252.
		switch ( charset) {
		case 2:		return "ISO-8859-1";	// symbol: the byte is the code
		case 77:	return "x-MacRoman";
		case 128:	return "windows-31j";
		case 129:	return "x-windows-949";
		case 130:	return "x-Johab";
		case 134:	return "GBK";
		case 136:	return "Big5";
		case 161:	return "windows-1253";
		case 162:	return "windows-1254";
		case 163:	return "windows-1258";
		case 177:	return "windows-1255";
		case 178:	return "windows-1256";
		case 186:	return "windows-1257";
		case 204:	return "windows-1251";
		case 222:	return "x-windows-874";
		case 238:	return "windows-1250";
		case 255:	return "IBM437";
		default:	return "windows-1252";
		}
	}
}
