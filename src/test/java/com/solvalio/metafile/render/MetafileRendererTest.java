/*
 * Builds small metafiles in memory from arrays of record words, reads them with MetafileReader,
 * and draws them with MetafileRenderer onto a white 200 by 200 image. The tests then check the
 * colours of single pixels or the bounds of coloured regions. wmf() assembles the bytes, and rec()
 * and dib() turn text and images into record words. render() sets the shared scale field, which
 * assertColours() and the text test use to turn logical coordinates into pixels. Every colour
 * check runs at zoom 1 and 2, so positions must scale with zoom. The last test writes a file and
 * reads it back, as a caller converting one to PNG would.
 */
package com.solvalio.metafile.render;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Test;

public class MetafileRendererTest {

	/**
	 * Colours are 24-bit RGB. Pixels are compared after masking with WHITE, because getRGB on an
	 * RGB image returns an opaque alpha byte as well.
	 */
	private static final int RED = 0xFF0000, GREEN = 0xFF00, BLUE = 0xFF, WHITE = 0xFFFFFF;
	/**
	 * Pixels per logical unit for the last render; it is only valid after render() has run.
	 */
	private float scale;

	/** Window extent 50, 100 points square if placeable; records: type, words as stored */
	private static byte[] wmf( boolean placeable, int[]... records) {
		// Little-endian, as the format stores its words. The total size is capped at 8192 bytes,
		// and more records throw BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate( 8192).order( ByteOrder.LITTLE_ENDIAN);
		if ( placeable) {
			// The long puts 100 in its top two bytes, so its four shorts read 0, 0, 0, 100, and
			// the int adds 100 and 72. Position 22 skips the remaining six bytes, which are left
			// zero.
			b.putInt( 0x9AC6CDD7).putLong( 100L << 48).putInt( 100 | 72 << 16).position( 22);
		}
		// Header (9 objects), window extent 50, 50
		b.putInt( 0x90001).putInt( 0x300).putInt( 9 << 16).putInt( 0).putShort( (short) 0).putInt( 5).putInt( 524 | 50 << 16).putShort( (short) 50);
		for ( int[] record : records) {
			// The size field counts words: two for the field itself plus the type and the
			// parameters. So { 301, 0 } is written with size 4.
			b.putInt( record.length + 2);
			for ( int word : record) {
				b.putShort( (short) word);
			}
		}
		// Appends a three-word record of type 0 to end the list. Arguments are evaluated left to
		// right, so position() is read after that record is written, and the copy keeps it.
		return Arrays.copyOf( b.putInt( 3).putShort( (short) 0).array(), b.position());
	}

	/** head, the bytes as words, tail */
	private static int[] rec( int[] head, byte[] bytes, int... tail) {
		// Bytes fill words low byte first, and an odd count leaves the last high byte zero. So
		// "HHH" becomes two words, with the tail words placed after them.
		int[] r = Arrays.copyOf( head, head.length + ( bytes.length + 1) / 2 + tail.length);
		for ( int i = 0; i < bytes.length; ++i) {
			r[head.length + i / 2] |= ( bytes[i] & 0xFF) << ( i % 2 * 8);
		}
		System.arraycopy( tail, 0, r, r.length - tail.length, tail.length);
		return r;
	}

	/** A DIB: a bitmap file less its 14 byte header */
	private static byte[] dib( int width, int... rgb) throws Exception {
		// Height is rgb.length / width, so a trailing partial row is dropped. Pixels run row by
		// row from the top.
		BufferedImage image = new BufferedImage( width, rgb.length / width, BufferedImage.TYPE_INT_RGB);
		image.setRGB( 0, 0, width, rgb.length / width, rgb, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write( image, "bmp", out);
		// ImageIO writes a whole BMP file; dropping its first 14 bytes leaves the info header and
		// the pixel data.
		return Arrays.copyOfRange( out.toByteArray(), 14, out.size());
	}

	private BufferedImage render( float zoom, int[]... records) throws Exception {
		BufferedImage image = new BufferedImage( 200, 200, BufferedImage.TYPE_INT_RGB);
		// A new image's graphics draw in white by default, so this fill gives the white background
		// that the WHITE checks expect.
		image.createGraphics().fillRect( 0, 0, 200, 200);
		// The file is always placeable here: a 100-unit frame over the 50-unit window extent gives
		// two pixels per logical unit at zoom 1.
		new MetafileRenderer( MetafileReader.read( new ByteArrayInputStream( wmf( true, records))), zoom).render( image.createGraphics());
		// At zoom 2, logical point 7 is checked at pixel 28.
		scale = 2 * zoom;
		return image;
	}

	private static Rectangle bounds( BufferedImage image, int rgb) {
		Rectangle r = null;
		for ( int i = 0; i < 40000; ++i) {
			Rectangle p = new Rectangle( i % 200, i / 200, 1, 1);
			// Keeps the union of every pixel whose RGB equals rgb, or null if none does. The 40000
			// steps visit each pixel of the 200 by 200 image once.
			r = ( image.getRGB( p.x, p.y) & WHITE) != rgb ? r : r == null ? p : r.union( p);
		}
		return r;
	}

	/** At zoom 1 and 2, checks each x, y, colour */
	private void assertColours( int[][] records, double... xyColour) throws Exception {
		// The float counter takes exactly the values 1 and 2. Each pass renders again, which also
		// updates scale before the pixel lookups.
		for ( float zoom = 1; zoom <= 2; ++zoom) {
			BufferedImage image = render( zoom, records);
			for ( int k = 0; k < xyColour.length; k += 3) {
				// Each triple is x, y and colour, in logical units. The product is truncated, so
				// 14.5 at zoom 1 is pixel 29.
				assertEquals( (int) xyColour[k + 2], image.getRGB( (int) ( xyColour[k] * scale), (int) ( xyColour[k + 1] * scale)) & WHITE);
			}
		}
	}

	@Test
	public void shapesInPenAndBrush() throws Exception {
		// The second pen, 10 wide, is not selected
		assertColours( new int[][] {{ 762, 0, 1, 0, 0, 0xFF}, { 764, 0, 0xFF, 0, 0}, { 762, 0, 10, 0, 0, 0xFF}, { 301, 0}, { 301, 1},
				{ 1051, 12, 12, 2, 2}, { 1048, 12, 24, 2, 14}, { 1564, 8, 8, 12, 36, 2, 26}, { 804, 3, 38, 2, 48, 2, 43, 12},
				{ 1336, 2, 4, 4, 2, 14, 12, 14, 12, 24, 2, 24, 5, 17, 9, 17, 9, 21, 5, 21}, { 805, 2, 14, 30, 24, 30},
				{ 532, 36, 26}, { 531, 36, 36}}, 7, 7, RED, 2, 7, BLUE, 19, 7, RED, 14.5, 2.5, WHITE, 31, 7, RED,
				26.1, 2.1, WHITE, 43, 5, RED, 39, 11, WHITE, 3.5, 19, RED, 7, 19, WHITE, 19, 30, BLUE, 31, 36, BLUE);
		// Negative extent: origin 50 flips, y -45 lands at 5
		assertColours( new int[][] {{ 764, 0, 0xFF, 0, 0}, { 301, 0}, { 523, 50, 0}, { 524, -50, 50}, { 1051, -35, 20, -45, 5}},
				12, 10, RED);
	}

	@Test
	public void arcsHatchesPatterns() throws Exception {
		// The pattern bitmap built below is 8 pixels wide and one row high: four red pixels, then
		// four blue.
		assertColours( new int[][] {{ 762, 0, 1, 0, 0, 0xFF}, { 764, 0, 0xFF, 0, 0}, { 301, 1}, { 301, 0}, { 2071, 12, 2, 12, 22, 22, 22, 2, 2}, { 301, 17},
				{ 2074, 2, 36, 12, 46, 22, 46, 2, 26}, { 2096, 36, 2, 36, 22, 46, 22, 26, 2},
				{ 764, 2, 0xFF00, 0, 0}, { 301, 2}, { 1051, 46, 36, 26, 26},
				{ 258, 2}, { 513, 0, 0xFF}, { 764, 2, 0xFF00, 0, 0}, { 301, 3}, { 1051, 36, 48, 26, 38},
				{ 764, 2, 0xFF00, 0, 7}, { 301, 4}, { 1051, 48, 48, 38, 38},
				rec( new int[] { 322, 0, 0}, dib( 8, RED, RED, RED, RED, BLUE, BLUE, BLUE, BLUE)), { 301, 5}, { 1565, 0x21, 0xF0, 10, 10, 38, 2}},
				// Hatch and pattern repeat every 8 pixels
				12, 2, BLUE, 12, 12, WHITE, 39, 9, RED, 33, 15, WHITE, 12, 30, RED, 12, 42, WHITE,
				30, 28, GREEN, 30, 29, WHITE, 43, 28, GREEN, 43, 29, BLUE, 43, 43, WHITE, 4, 43, RED, 3, 43, BLUE);
	}

	private BufferedImage renderText( float zoom, int align, int escapement) throws Exception {
		// Only align and escapement vary, so the bounds checks compare the same blue "HHH" drawn
		// four ways. The second text record draws "HHHH" in green, and the test reads that as
		// clipped to end by logical x 30.
		return render( zoom, new int[][] { { 763, -10, 0, escapement, 0, 400, 0, 0, 0, 0},
				{ 301, 0}, { 521, 0, 0xFF}, { 302, align}, rec( new int[] { 1313, 3}, "HHH".getBytes(), 20, 25),
				{ 521, 0xFF00, 0}, rec( new int[] { 2610, 40, 25, 4, 4, 0, 35, 30, 50}, "HHHH".getBytes())});
	}

	@Test
	public void alignedClippedRotatedText() throws Exception {
		for ( float zoom = 1; zoom <= 2; ++zoom) {
			BufferedImage image = renderText( zoom, 0, 0);
			Rectangle left = bounds( image, BLUE), clipped = bounds( image, GREEN), centred = bounds( renderText( zoom, 6, 0), BLUE),
					right = bounds( renderText( zoom, 2, 0), BLUE), rotated = bounds( renderText( zoom, 0, 900), BLUE);
			// Edges sit a side bearing past the point
			assertEquals( 25 * scale + scale / 2, left.x, scale / 2);
			// Centred text must be centred on the left edge of the unaligned text, and
			// right-aligned text must end there, both within one pixel.
			assertEquals( left.x, centred.x + centred.width / 2, 1);
			assertEquals( left.x, right.x + right.width, 1);
			assertTrue( left.y > 20 * scale && left.y < 25 * scale && left.height > 5 * scale && left.height < 10 * scale);
			assertTrue( clipped.x == left.x && clipped.x + clipped.width <= 30 * scale && left.width > 10 * scale);
			// An escapement of 900 turns the line, so its ink must be more than twice as tall as
			// it is wide.
			assertTrue( rotated.height > 2 * rotated.width);
			// The opaque box lies under the centred text
			BufferedImage opaque = render( zoom, new int[][] {{ 513, 0, 0xFF}, { 302, 6}, rec( new int[] { 2610, 25, 25, 2, 2, 0, 0, 0, 0}, "HH".getBytes())});
			// Adding the blue glyph pixels may widen the black region by at most two pixels.
			assertEquals( bounds( opaque, 0).width, bounds( opaque, 0).union( bounds( opaque, BLUE)).width, 2);
		}
	}

	@Test
	public void bitmapsScaled() throws Exception {
		// A two by two image: red and green on the top row, blue and black below.
		byte[] dib = dib( 2, RED, GREEN, BLUE, 0);
		// stretchdib scales by zoom only
		assertColours( new int[][] { rec( new int[] { 3907, 0x20, 0xCC, 0, 2, 2, 0, 0, 20, 20, 2, 2}, dib),
				rec( new int[] { 2881, 0x20, 0xCC, 2, 2, 0, 0, 10, 10, 26, 26}, dib)}, 3.5, 3.5, RED, 8.5, 8.5, 0, 28.5, 28.5, RED, 33.5, 33.5, 0);
	}

	@Test
	public void savedStateAndFreedSlots() throws Exception {
		int[][] records = {{ 764, 0, 0xFF, 0, 0}, { 301, 0}, { 521, 0x8080, 0x80}, { 30},
				{ 764, 0, 0, 0xFF, 0}, { 301, 1}, { 521, 0xFF, 0xFF}, { 1051, 10, 10, 2, 2}, { 295}, { 1051, 10, 20, 2, 12},
				{ 496, 1}, { 764, 0, 0xFF00, 0, 0}, { 301, 1}, { 1051, 10, 30, 2, 22},
				{ 301, 0}, { 496, 1}, { 301, 1}, { 1051, 10, 40, 2, 32}, rec( new int[] { 1313, 2}, "HH".getBytes(), 30, 5)};
		// One sample per rectangle, in drawing order.
		assertColours( records, 6, 6, BLUE, 16, 6, RED, 26, 6, GREEN, 36, 6, RED);
		// Checked at zoom 1 only: at least one pixel must be exactly grey 0x808080.
		assertNotNull( bounds( render( 1, records), 0x808080));
	}

	@Test
	public void readmeWmfToPng() throws Exception {
		// Both temporary files are removed when the JVM exits.
		File wmf = File.createTempFile( "wmf", ".wmf"), png = File.createTempFile( "png", ".png");
		wmf.deleteOnExit();
		png.deleteOnExit();
		// Written without the placeable header, unlike every file that render() builds.
		Files.write( wmf.toPath(), wmf( false, new int[][] {{ 764, 0, 0xFF, 0, 0}, { 301, 0}, { 1051, 40, 40, 10, 10}}));
		RecordTable records = MetafileReader.read( wmf);
		float zoom = 2;
		// The image size is the device size times zoom, rounded to whole pixels.
		BufferedImage image = new BufferedImage( Math.round( records.getDeviceWidth() * zoom),
				Math.round( records.getDeviceHeight() * zoom), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		new MetafileRenderer( records, zoom).render( g);
		g.dispose();
		ImageIO.write( image, "png", png);
		BufferedImage read = ImageIO.read( png);
		// The ARGB image keeps alpha, so opaque red is expected with its alpha byte. Pixel 50, 50
		// is expected to lie inside the filled rectangle.
		assertEquals( 0xFFFF0000, read.getRGB( 50, 50));
	}
}
