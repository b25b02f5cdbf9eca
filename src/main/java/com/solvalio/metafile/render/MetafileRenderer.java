/*
 * Replays a table of metafile records onto a Java2D Graphics, in table order, turning each record
 * type into a state change or a drawing call. The render loop keeps the current position and the
 * selected pen, brush and font as local table indices. Scale, origin, extent, colours and
 * background mode live in fields, and every point is mapped as scale * (origin + translate +
 * param). Create records add pens, brushes and fonts to the record table; select records look them
 * up by index and copy their colour, paint, stroke or font into the graphics context.
 * fillAndStroke, strokeShape, applyPaint and applyPenColor turn those indices back into paint and
 * stroke just before each shape is drawn, and the text helpers place, rotate and back-fill
 * strings.
 */
package com.solvalio.metafile.render;

import com.solvalio.graphics.geom.shapes.poly.PolygonShape;
import com.solvalio.graphics.geom.shapes.poly.PolylineShape;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Holds scale and position state for a render pass; render may be called again, since it
 * recomputes origin and extent from the table and releases every table object before replaying.
 */
public class MetafileRenderer extends MetafileRendererBase {

	/**
	 * Upper bound on point and polygon counts accepted by the polygon records; 0x7800 is 30720.
	 */
	private final static int DEFAULT_LIMIT = 0x7800;
	/**
	 * Value stored in the placeholder objects that keep object table indices in step.
	 */
	private final static Integer ZERO = new Integer( 0);

	/**
	 * scaleX and scaleY start at the zoom and become zoom times device size over window extent
	 * after an extent record; initialScale stays the plain zoom and is used by the two image
	 * records that ignore the extent.
	 */
	private float baseScale, scaleX, scaleY, initialScale;
	/**
	 * Points map as scale * (origin + translate + logical), so translateX and translateY hold the
	 * negated constructor offsets and shift every point by them.
	 */
	private float translateX, translateY, originX, originY, extentX, extentY;
	private Color textColor;
	private Color backgroundColor;
	/**
	 * Set by the background mode record; it decides whether hatch brushes, text backgrounds and
	 * images get the background colour behind them.
	 */
	private boolean opaqueBackground = false;
	/**
	 * Stays true until the first fill, stroke or text is painted, and while true, shapes whose
	 * paint equals white are skipped. render does not reset it, so it only covers the first pass
	 * of this instance.
	 */
	private transient boolean unpainted = true;

	/**
	 * Static, so shared by every instance; the extent record replaces it with a stroke two scaled
	 * units wide, and the curve record draws with it.
	 */
	private static BasicStroke penStroke = new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
	private static BasicStroke textStroke = new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
	/**
	 * Returning false tells AWT that no further updates are wanted for the image; the images drawn
	 * here are decoded BufferedImages.
	 */
	private transient ImageObserver imageObserver 	= new ImageObserver(){

		@Override
		public boolean imageUpdate( Image img, int infoflags, int x, int y, int width, int height) {
			return false;
		}
	};

	private transient BufferedInputStream inputBuffer = null;

	/**
	 * Renders with no translation.
	 */
	public MetafileRenderer( RecordTable records, float zoom) {
		this( records, 0, 0, zoom);
	}

	/**
	 * Translations are stored negated, so an offset of (10, 20) shifts the drawing 10 and 20 units
	 * up and left before scaling. The shared PaintFactory is reset before the table is used.
	 */
	public MetafileRenderer( RecordTable records, int xTranslation, int yTranslation, float zoom) {
		setRecords( records);
		PaintFactory.getInstance().reset();
		initialScale = zoom;
		translateX = -xTranslation;
		translateY = -yTranslation;

		baseScale = zoom;
		scaleX = baseScale;
		scaleY = baseScale;
	}

	/**
	 * Walks every record in order and applies it; brush, pen and font hold object table indices,
	 * with -1 meaning none, and x, y hold the current position in device pixels. Record types not
	 * listed reach the default and are ignored.
	 */
	public void render( Graphics g) {
		float width = 0, x = 0, y = 0;
		int brush = -1, pen = -1, font = -1;
		Stack stack = new Stack();
		int recordCount = records.getRecordCount();
		int objectCount = records.getObjectCount();

		// Origin and extent are reset from the table on every pass and scaled by the zoom; extent
		// records below replace the extent with unscaled values.
		originX = records.getOriginX() * baseScale;
		originY = records.getOriginY() * baseScale;
		extentX = records.getExtentX() * baseScale;
		extentY = records.getExtentY() * baseScale;

		// An empty table returns before the graphics context is touched.
		if ( records.isEmpty()) {
			return;
		}

		g.setPaintMode();
		// The cast to Graphics2D is needed for the strokes, paints and transforms used below.
		Graphics2D g2d = (Graphics2D) g;

		g2d.setStroke( penStroke);
		textColor = null;

		backgroundColor = Color.white;

		// Every object in the table is released before the records are replayed, so the object
		// records of this pass work on a released table.
		for ( int i = 0; i < objectCount; ++i) {
			( records.getObject( i)).release();
		}

		float previousExtentX = 0, previousExtentY = 0;

		g2d.setColor( Color.black);

		for ( int i = 0; i < recordCount; ++i) {

			MetaRecord mr = records.getRecord( i);

			switch ( mr.type) {

			// Both type codes set the window extent. Example: device width 800, extent 1600 and
			// zoom 1 give scaleX 0.5 and a pen stroke 1.0 wide.
			case 0:
			case 524: {
				// Window extent
				previousExtentX = mr.getParam( 0);
				previousExtentY = mr.getParam( 1);

				extentX = previousExtentX;
				extentY = previousExtentY;

				// A negative extent flips the axis: keep the extent positive and flip the origin
				if ( extentY < 0) {
					originY *= -1;
					extentY *= -1;
				}

				if ( extentX < 0) {
					extentX *= -1;
					originX *= -1;
				}

				// Each scale is device size over extent; a zero extent gives an infinite float
				// scale.
				int deviceHeight = records.getDeviceHeight( );

				float scale1 = records.getDeviceWidth( ) / extentX;
				float scale2 = deviceHeight / extentY;

				scaleX = baseScale * scale1;
				scaleY = baseScale * scale2;

				// Replaces the static pen stroke that the curve record uses; its width is two
				// scaled units.
				penStroke = new BasicStroke( scaleX * 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
				break;
			}

			// Pushes eight values that the restore record pops in reverse order. Graphics colour,
			// paint, stroke, font, textFont and alignment are not part of the saved state.
			case 30:
				// Save the drawing state
				stack.push( new Float( width));
				stack.push( new Float( x));
				stack.push( new Float( y));
				stack.push( new Integer( brush));
				stack.push( new Integer( pen));
				stack.push( new Integer( font));
				stack.push( textColor);
				stack.push( backgroundColor);
				break;

			// Type 247 adds a kind-8 placeholder and the next five types add kind-6 placeholders,
			// so later select and delete records address the same slots the records were written
			// for.
			case 247:
				// Placeholder object, keeps the object table indices in step
				addObject( records, 8, ZERO, 0);
				break;

			case 248:
			case 505:
			case 765:
			case 1790:
			case 1791:
				// Placeholder object, keeps the object table indices in step
				addObject( records, 6, ZERO, 0);
				break;

			// Any value other than 2 makes the background transparent; the mode is read later by
			// hatch brush creation, image records and text backgrounds.
			case 258:
				// 2: opaque background mode
				opaqueBackground = mr.getParam( 0) == 2;
				break;

			case 260: {
				// The raster operation is read as an int and compared as a float. Only the three
				// listed values change the paint, and this record draws nothing: it only sets the
				// paint for the next shape.
				float rop = mr.getNumber( 0).intValue();
				Paint p = null;
				boolean assign = false;

				if ( rop == 0x42) {				// BLACKNESS
					p = Color.black;
					assign = true;
				}
				else if ( rop == 0xFF0062) {		// WHITENESS
					p = Color.white;
					assign = true;
				}
				else if ( rop == 0xF00021 && brush >= 0) {	// PATCOPY
					p = getRecordPaint( records, brush);
					assign = true;
				}

				if ( assign) {
					if ( p != null) {
						// set the paint and use it the next shape
						g2d.setPaint( p);
					}
					else {
						// Set the paint for a pending shape
						applyPaint( records, g2d, brush);
					}
				}
				break;
			}

			// Pops in reverse of the save order; a restore without a matching save throws
			// EmptyStackException, which is not caught here and ends the render.
			case 295:
				// Restore the drawing state
				backgroundColor = (Color) stack.pop();
				textColor = (Color) stack.pop();
				font = ( ( Integer) stack.pop()).intValue();
				pen = ( ( Integer) stack.pop()).intValue();
				brush = ( ( Integer) stack.pop()).intValue();
				y = ( ( Float) stack.pop()).floatValue();
				x = ( ( Float) stack.pop()).floatValue();
				width = ( ( Float) stack.pop()).floatValue();
				break;

			// Selects an object into the graphics context by table index.
			case 301: {
				int item = mr.getParam( 0);

				// Indices with the top bit set are ignored.
				if ( ( item & 0x80000000) != 0) {
					break;
				}

				// Stock objects lie past the object table: 5 is the null brush, 8 the null pen
				if ( item >= objectCount) {
					// continue leaves both switches and goes on with the next record; stock
					// indices other than 5 and 8 do nothing.
					switch ( item - objectCount) {
					case 0x05:
						brush = -1;
						continue;
					case 0x08:
						pen = -1;
						continue;
					default:
						continue;
					}
				}

				RecordObject ro = records.getObject( item);

				// Inactive objects are ignored, leaving the current selection as it was.
				if ( ro.active == false) {
					break;
				}

				// Kinds match what the create records store: 1 pen colour, 2 brush colour, paint
				// or texture bytes, 3 TextFont, 4 null pen, 5 a brush the create record could not
				// build.
				switch ( ro.kind) {

				case 1:
					// Selecting a pen sets only its colour here; its stroke is applied by
					// applyPenColor when something is drawn.
					Color penColor = (Color) ro.value;
					g2d.setColor( penColor);
					pen = item;
					break;

				case 2:
					if ( ro.value instanceof Color) {
						g2d.setColor( (Color)ro.value);
					}
					else if ( ro.value instanceof Paint) {
						g2d.setPaint( (Paint)ro.value);
					}
					else {	// Texture
						// Texture bytes are decoded into a new TexturePaint on every selection.
						g2d.setPaint( createTexturePaint( (byte[]) ro.value));
					}

					brush = item;
					break;

				case 3:
					// textFont is the field the text records read for decoding and rotation.
					textFont = (TextFont) ro.value;
					g2d.setFont( textFont.font);
					font = item;
					break;

				case 4:
					pen = -1;	// Null pen
					break;

				case 5:
					brush = -1;	// Null brush
					break;
				}
				break;
			}

			// Both alignments come from the same parameter; drawText, drawTextBackground and
			// measureTextOffset read them.
			case 302:
				alignment = TextDecoder.getHorizontalAlignment( mr.getParam( 0));
				verticalAlignment = TextDecoder.getVerticalAlignment( mr.getParam( 0));
				break;

			case 322: {
				// Texture brush
				byte[] pattern = ( ( MetaRecord.BinaryRecord) mr).data;
				// Stored as a kind-2 brush holding raw bytes, which select, applyPaint and
				// getRecordPaint turn into a TexturePaint.
				addObject( records, 2, pattern, 0);
				break;
			}

			// Deletes an object; out-of-range indices, stock indices included, are ignored. The
			// checks are chained, so only the first matching selection among brush, pen and font
			// is cleared.
			case 496: {
				int item = mr.getParam( 0);

				if ( item < 0 || item >= objectCount) {
					break;
				}

				RecordObject obj = records.getObject( item);

				if ( item == brush) {
					brush = -1;
				}
				else if ( item == pen) {
					pen = -1;
				}
				else if ( item == font) {
					font = -1;
				}
				obj.release();
				break;
			}

			// Sets the background colour from three components and also makes it the current
			// drawing colour; hatch brushes, text backgrounds and images read it.
			case 513:
				backgroundColor = new Color( mr.getParam( 0), mr.getParam( 1), mr.getParam( 2));
				g2d.setColor( backgroundColor);
				break;

			// Text records set this colour before drawing; while it is null they draw in black.
			case 521:
				textColor = new Color( mr.getParam( 0), mr.getParam( 1), mr.getParam( 2));
				g2d.setColor( textColor);
				break;

			// The origin is stored negated in both the table and the field, then flipped back when
			// the last extent was negative. Example: origin 100, no translation and scaleX 0.5 map
			// logical x 150 to 0.5 * (-100 + 150) = 25.
			case 523:
				// Window origin
				records.setOriginX( originX = -(float) mr.getParam( 0));
				records.setOriginY( originY = -(float) mr.getParam( 1));

				if ( previousExtentX < 0) {
					originX *= -1;
				}

				if ( previousExtentY < 0) {
					originY *= -1;
				}
				break;

			// Draws from the current position to the new point with the pen, then moves there even
			// when no pen is selected.
			case 531: {
				// Line to
				float toX = scaleX * ( originX + translateX + mr.getParam( 0));
				float toY = scaleY * ( originY + translateY + mr.getParam( 1));
				strokeShape( pen, new Line2D.Float( x, y, toX, toY), g2d);
				x = toX;
				y = toY;
				break;
			}

			// Only moves the current position; nothing is drawn.
			case 532:
				// Move to
				x = scaleX * ( originX + translateX + mr.getParam( 0));
				y = scaleY * ( originY + translateY + mr.getParam( 1));
				break;

			// Creates a pen; style 5 yields a kind-4 object, which clears the pen when selected.
			case 762: {
				int penStyle = mr.getParam( 0);

				if ( penStyle == 5) {
					// Null pen
					addObject( records, 4, Color.white, 0);
					break;
				}

				width = mr.getParam( 4);
				// The pen keeps the stroke made here; applyPenColor sets it again whenever the pen
				// draws.
				setPenStyle( g2d, penStyle, width, scaleX);
				// Params 1 to 3 are the pen colour; param 4, read above, is its width.
				Color penColor = new Color( mr.getParam( 1), mr.getParam( 2), mr.getParam( 3));
				RecordObject penObject = addObject( records, 1, penColor, 0);
				if ( penObject != null) {
					penObject.stroke = g2d.getStroke();
				}
				break;
			}

			case 763: {
				// The height in param 0 is scaled by scaleY and truncated, and a negative height
				// gives the same size as its absolute value. Example: height -24 at scaleY 0.5
				// gives size 12.
				float size = (int) ( scaleY * mr.getParam( 0));
				int charset = mr.getParam( 3);
				int italic = mr.getParam( 1);
				int weight = mr.getParam( 2);
				// Any italic value above zero sets italic, and a weight above 400 sets bold, so
				// weight 700 is bold and 400 is not.
				int style = ( italic > 0 ? Font.ITALIC : 0) | ( weight > 400 ? Font.BOLD : 0);
				String faceName = ( ( MetaRecord.TextRecord) mr).text;

				// Keep the leading letters, digits and blanks of the face name
				int length;
				// Stops at the first character that is neither letter, digit nor whitespace, so
				// anything after the name is dropped; a name that starts with such a character
				// falls back to System.
				for ( length = 0; length < faceName.length() && ( Character.isLetterOrDigit( faceName.charAt( length))
						|| Character.isWhitespace( faceName.charAt( length))); length++) {
				}

				String fontName;
				if ( length > 0) {
					fontName = faceName.substring( 0, length);
				}
				else {
					fontName = "System";
				}

				if ( size < 0) {
					size = -size;
				}

				// The int size builds the font and the float size derives it; both hold the same
				// whole number here.
				Font awtFont = new Font( fontName, style, ( int) size).deriveFont( size);
				int rotationAngle = mr.getParam( 4);
				int underlined = mr.getParam( 5);
				int strikeout = mr.getParam( 6);
				int orientation = mr.getParam( 7);

				TextFont tf = new TextFont( awtFont, charset, rotationAngle, underlined, italic, weight, strikeout, orientation);

				addObject( records, 3, tf, 0);
				break;
			}

			// Creates a brush: style 0 is solid and style 2 hatched. Any other style, or a hatch
			// the factory returns null for, becomes a kind-5 object that clears the brush when
			// selected.
			case 764: {
				int brushStyle = mr.getParam( 0);
				Color brushColor = new Color( mr.getParam( 1), mr.getParam( 2), mr.getParam( 3));

				// Solid brush
				if ( brushStyle == 0) {
					addObject( records, 2, brushColor, 0);
					break;
				}

				// Hatch brush
				if ( brushStyle == 2) {
					int hatch = mr.getParam( 4);
					Paint paint;

					// The background mode and colour in effect now are built into the hatch paint,
					// so they must come before this record to take effect.
					if ( opaqueBackground == false) {
						paint = PaintFactory.getInstance().createHatchPaint( hatch, brushColor);
					}
					else {
						paint = PaintFactory.getInstance().createOpaqueHatchPaint( hatch, brushColor, backgroundColor);
					}

					if ( paint != null) {
						addObject( records, 2, paint, 0);
						break;
					}

					addObject( records, 5, Color.black, 0);
					break;
				}

				addObject( records, 5, Color.black, 0);
				break;
			}

			// Param 0 is the point count and the pairs follow from param 1: point k reads params
			// 2k+1 and 2k+2, so point 2 reads 5 and 6. Counts outside 0 to 30720 skip the record.
			case 804: {
				int numberOfPoints = mr.getParam( 0);
				if ( !isValidPointCount( numberOfPoints)) {
					break;
				}
				float[] xPoints = new float[numberOfPoints];
				float[] yPoints = new float[numberOfPoints];

				for ( int k = 0; k < numberOfPoints; ++k) {
					xPoints[k] = scaleX * ( originX + translateX + mr.getParam( k * 2 + 1)); // + 1 skip numberOfPoints
					yPoints[k] = scaleY * ( originY + translateY + mr.getParam( k * 2 + 2));
				}
				fillAndStroke( brush, pen, new PolygonShape( xPoints, yPoints, numberOfPoints), g2d);
				break;
			}

			// Same layout as the polygon record, but the open polyline is only stroked with the
			// pen.
			case 805: {
				int numberOfPoints = mr.getParam( 0);
				if ( !isValidPointCount( numberOfPoints)) {
					break;
				}
				float[] xPoints = new float[numberOfPoints];
				float[] yPoints = new float[numberOfPoints];

				for ( int k = 0; k < numberOfPoints; ++k) {
					xPoints[k] = scaleX * ( originX + translateX + mr.getParam( k * 2 + 1));	// + 1 skip numberOfPoints
					yPoints[k] = scaleY * ( originY + translateY + mr.getParam( k * 2 + 2));
				}
				strokeShape( pen, new PolylineShape( xPoints, yPoints, numberOfPoints), g2d);
				break;
			}

			// Params 0 to 3 are left, top, right and bottom; the ellipse fills that box with the
			// brush and outlines it with the pen.
			case 1048: {
				float x1 = scaleX * ( originX + translateX + mr.getParam( 0));
				float x2 = scaleX * ( originX + translateX + mr.getParam( 2));	// 2: X location of right edge of the rectangle
				float y1 = scaleY * ( originY + translateY + mr.getParam( 1));
				float y2 = scaleY * ( originY + translateY + mr.getParam( 3));	// 3: Y location of bottom edge of the rectangle

				fillAndStroke( brush, pen, new Ellipse2D.Float( x1, y1, x2 - x1, y2 - y1), g2d);
				break;
			}

			// Same box layout as the ellipse record, drawn as a rectangle.
			case 1051: {
				float x1 = scaleX * ( originX + translateX + mr.getParam( 0));
				float x2 = scaleX * ( originX + translateX + mr.getParam( 2));	// 2: X location of right edge of the rectangle
				float y1 = scaleY * ( originY + translateY + mr.getParam( 1));
				float y2 = scaleY * ( originY + translateY + mr.getParam( 3));	// 3: Y location of bottom edge of the rectangle

				fillAndStroke( brush, pen, new Rectangle2D.Float( x1, y1, x2 - x1, y2 - y1), g2d);
				break;
			}

			// Both types draw text at params 0 and 1 and pass -1 as options, so drawText draws no
			// background. Any exception from decoding or layout drops just this record.
			case 1313:
			case 1583:
				try {
					byte[] bytes = ( ( MetaRecord.BinaryRecord) mr).data;
					String text = TextDecoder.decodeText( textFont, bytes);
					float textX = scaleX * ( originX + translateX + mr.getParam( 0));
					float textY = scaleY * ( originY + translateY + mr.getParam( 1));

					if ( textColor != null) {
						g2d.setColor( textColor);
					}
					else {
						g2d.setColor( Color.black);
					}

					// The layout uses the font on the graphics, which is the one set by the last
					// font selection.
					FontRenderContext fontRenderCtx = g2d.getFontRenderContext();
					TextLayout textLayout = new TextLayout( text, g2d.getFont(), fontRenderCtx);

					unpainted = false;

					//Adjust text position
					textY += measureTextOffset( textLayout, verticalAlignment);

					drawText( -1, g2d, createText( g2d, text, textFont), textX, textY, textLayout, textFont, alignment);
				}
				catch ( Exception e) {
					//Avoid any engine interruption because of a text drawing error
				}
				break;

			// Param 0 counts polygons, the next params hold each polygon's point count, then all
			// the points follow. Example: counts 3 and 4 start the points at param 3; the first
			// polygon reads params 3 to 8 and the second starts at 9.
			case 1336: {
				int polygonCount = mr.getParam( 0);
				if ( !isValidPointCount( polygonCount)) {
					break;
				}
				int[] pointCounts = new int[polygonCount];
				long pointTotal = 0;

				for ( int k = 0; k < polygonCount; ++k) {
					pointCounts[k] = mr.getParam( k + 1);
					// Summed as a long so large counts cannot overflow; a negative count adds more
					// than the limit, so the check below skips the record.
					pointTotal += pointCounts[k] < 0 ? ( long) DEFAULT_LIMIT + 1 : pointCounts[k];
				}
				if ( pointTotal > DEFAULT_LIMIT) {
					break;
				}
				int index = polygonCount + 1;
				List polyList = new ArrayList( polygonCount);

				for ( int polygonIndex = 0; polygonIndex < polygonCount; ++polygonIndex) {
					int numberOfPoints = pointCounts[polygonIndex];
					float[] xPoints = new float[numberOfPoints];
					float[] yPoints = new float[numberOfPoints];

					for ( int k = 0; k < numberOfPoints; ++k) {
						xPoints[k] = scaleX * ( originX + translateX + mr.getParam( index + k * 2)); // x coordinate
						yPoints[k] = scaleY * ( originY + translateY + mr.getParam( index + k * 2 + 1)); // y coordinate
					}
					index += numberOfPoints * 2;
					polyList.add( new PolygonShape( xPoints, yPoints, numberOfPoints));
				}

				// All polygons are filled first as one shape, then each outline is drawn on top.
				if ( brush >= 0) {
					applyPaint( records, g2d, brush);
					fillPolygons( g2d, polyList);
					unpainted = false;
				}

				if ( pen >= 0) {
					applyPenColor( records, g2d, pen);
					drawPolygons( g2d, polyList);
					unpainted = false;
				}
				break;
			}

			// Params 4 and 5 are corner ellipse sizes, scaled without origin or translation
			// because they are lengths, not positions.
			case 1564: {
				float x1 = scaleX * ( originX + translateX + mr.getParam( 0));
				float x2 = scaleX * ( originX + translateX + mr.getParam( 2));	// 2: X location of right edge of the rectangle
				float x3r = scaleX * ( mr.getParam( 4)); 					// 4: Width of ellipse used to round corners

				float y1 = scaleY * ( originY + translateY + mr.getParam( 1));
				float y2 = scaleY * ( originY + translateY + mr.getParam( 3));	// 3: Y location of bottom edge of the rectangle
				float y3r = scaleY * ( mr.getParam( 5)); 					// 5: Height of ellipse used to round corners

				fillAndStroke( brush, pen, new RoundRectangle2D.Float( x1, y1, x2 - x1, y2 - y1, x3r, y3r), g2d);
				break;
			}

			// Fills a rectangle whose height and width (params 1 and 2) come before its position
			// (params 3 and 4). Only the three listed raster operations draw; any other value
			// draws nothing.
			case 1565: {
				float rop = mr.getParam( 0);
				float rectHeight = scaleY * mr.getParam( 1);
				float rectWidth = scaleX * mr.getParam( 2);
				float x1 = scaleX * ( originX + translateX + mr.getParam( 3));
				float y1 = scaleY * ( originY + translateY + mr.getParam( 4));
				Paint p = null;
				boolean assign = false;

				if ( rop == 0x42) {					// BLACKNESS
					p = Color.black;
					assign = true;
				}
				else if ( rop == 0xFF0062) {			// WHITENESS
					p = Color.white;
					assign = true;
				}
				else if ( rop == 0xF00021 && brush >= 0) {	// PATCOPY
					p = getRecordPaint( records, brush);
					assign = true;
				}

				if ( assign) {
					// After the fill the earlier colour is set again.
					Color colorSaved = g2d.getColor();
					// set the paint and use it the next shape
					if ( p != null) {
						g2d.setPaint( p);
					}
					else {
						// Set the paint for a pending shape
						applyPaint( records, g2d, brush);
					}

					g2d.fill( new Rectangle2D.Float( x1, y1, rectWidth, rectHeight));
					g2d.setColor( colorSaved);
				}
				break;
			}

			// 2071 draws an open arc with the pen and 2074 fills a pie with the paint in effect
			// after applyPaint. Params 0 to 3 bound the ellipse and params 4 to 7 give points
			// whose directions from the centre start and end the arc.
			case 2071:
			case 2074: {
				double x1 = scaleX * ( originX + translateX + mr.getParam( 0));
				double y1 = scaleY * ( originY + translateY + mr.getParam( 1));
				double x2 = scaleX * ( originX + translateX + mr.getParam( 2));
				double y2 = scaleY * ( originY + translateY + mr.getParam( 3));
				double x3 = scaleX * ( originX + translateX + mr.getParam( 4));
				double y3 = scaleY * ( originY + translateY + mr.getParam( 5));
				double x4 = scaleX * ( originX + translateX + mr.getParam( 6));
				double y4 = scaleY * ( originY + translateY + mr.getParam( 7));

				// The pie is filled with the brush paint; the arc is an outline in the pen's colour.
				applyPaint( records, g2d, brush);

				// Calculate the angles for the middle point of the
				// rectangle
				double cx = ( x1 + ( ( x2 - x1) / 2));
				double cy = ( y1 + ( ( y2 - y1) / 2));

				// Angles are negated because y grows downward. Example: a start point above the
				// centre gives atan2(-r, 0) = -90°, so 90°; an end point to its left gives 180°,
				// so -180°; the extent -270 becomes 90, running counter-clockwise from top to
				// left.
				double startAngle = -Math.toDegrees( Math.atan2( y3 - cy, x3 - cx));
				double endAngle = -Math.toDegrees( Math.atan2( y4 - cy, x4 - cx));

				// Calculate the extent angle
				double extentAngle = endAngle - startAngle;
				if ( extentAngle < 0) {
					extentAngle = 360 + extentAngle;
				}

				// Start angles below zero are moved into 0 to 360; the extent is already computed
				// and is not affected.
				if ( startAngle < 0) {
					startAngle = 360 + startAngle;
				}

				Arc2D.Double arc = new Arc2D.Double( x1, y1, x2 - x1, y2 - y1, startAngle, extentAngle, mr.type == 2071 ? Arc2D.OPEN : Arc2D.PIE);

				if ( mr.type == 2071) {
					strokeShape( pen, arc, g2d);
				}
				else {
					g2d.fill( arc);
				}
				unpainted = false;
				break;
			}

			// Same angle computation as the arc record, drawn as a chord that is filled with the
			// brush and outlined with the pen.
			case 2096: {
				double x1 = scaleX * ( originX + translateX + mr.getParam( 0));
				double y1 = scaleY * ( originY + translateY + mr.getParam( 1));
				double x2 = scaleX * ( originX + translateX + mr.getParam( 2));
				double y2 = scaleY * ( originY + translateY + mr.getParam( 3));
				double x3 = scaleX * ( originX + translateX + mr.getParam( 4));
				double y3 = scaleY * ( originY + translateY + mr.getParam( 5));
				double x4 = scaleX * ( originX + translateX + mr.getParam( 6));
				double y4 = scaleY * ( originY + translateY + mr.getParam( 7));

				applyPaint( records, g2d, brush);

				double cx = ( x1 + ( ( x2 - x1) / 2));
				double cy = ( y1 + ( ( y2 - y1) / 2));

				double startAngle = -Math.toDegrees( Math.atan2( y3 - cy, x3 - cx));
				double endAngle = -Math.toDegrees( Math.atan2( y4 - cy, x4 - cx));

				double extentAngle = endAngle - startAngle;
				if ( extentAngle < 0) {
					extentAngle = 360 + extentAngle;
				}

				if ( startAngle < 0) {
					startAngle = 360 + startAngle;
				}

				fillAndStroke( brush, pen, new Arc2D.Double( x1, y1, x2 - x1, y2 - y1,
						startAngle, extentAngle, Arc2D.CHORD), g2d);
				unpainted = false;
				break;
			}

			// Destination size and position use initialScale, the zoom alone, not the extent-based
			// scale; params 6 and 5 are the destination x and y.
			case 2368: {
				// parameter 0 is read but not used
				mr.getNumber( 0).intValue();
				float destHeight = mr.getNumber( 1).intValue() * initialScale;
				float destWidth = mr.getNumber( 2).intValue() * initialScale;
				int srcY = mr.getNumber( 3).intValue();
				int srcX = mr.getNumber( 4).intValue();
				float destY = initialScale * ( originY + translateY + mr.getNumber( 5).intValue());
				float destX = initialScale * ( originX + translateX + mr.getNumber( 6).intValue());

				if ( mr instanceof MetaRecord.BinaryRecord) {
					BufferedImage image = decodeImage( ( ( MetaRecord.BinaryRecord) mr).data);
					if ( image != null) {
						int imageWidth = image.getWidth();
						int imageHeight = image.getHeight();
						// With an opaque background, transparent pixels are drawn in the
						// background colour.
						if ( opaqueBackground) {
							g2d.drawImage( image, (int) destX, (int) destY, (int) ( destX + destWidth), (int) ( destY + destHeight),
									srcX, srcY, srcX + imageWidth, srcY + imageHeight, backgroundColor, imageObserver);
						}
						else {
							g2d.drawImage( image, (int) destX, (int) destY, (int) ( destX + destWidth), (int) ( destY + destHeight),
									srcX, srcY, srcX + imageWidth, srcY + imageHeight, imageObserver);
						}
					}
					break;
				}

				// Without image data only the background is painted
				if ( opaqueBackground) {
					Color colorSaved = g2d.getColor();
					g2d.setColor( backgroundColor);
					g2d.fill( new Rectangle2D.Float( destX, destY, destWidth, destHeight));
					g2d.setColor( colorSaved);
				}
				break;
			}

			// Param 2 holds option flags: bit 4 clips to the rectangle in params 3 to 6, and bit
			// 2, read in drawTextBackground, fills behind the text.
			case 2610:
				try {
					byte[] bytes = ( ( MetaRecord.BinaryRecord) mr).data;
					String text = TextDecoder.decodeText( textFont, bytes);
					float textX = scaleX * ( originX + translateX + mr.getParam( 0));
					float textY = scaleY * ( originY + translateY + mr.getParam( 1));

					if ( textColor != null) {
						g2d.setColor( textColor);
					}
					else {
						g2d.setColor( Color.black);
					}

					FontRenderContext fontRenderCtx = g2d.getFontRenderContext();
					TextLayout textLayout = new TextLayout( text, g2d.getFont(), fontRenderCtx);

					int options = mr.getParam( 2);
					boolean clipped = false;
					Shape savedClip = null;

					// 4: clip the text to the given rectangle
					if ( ( options & 4) != 0) {
						clipped = true;
						int clipX = (int) ( scaleX * ( originX + translateX + mr.getParam( 3)));
						int clipY = (int) ( scaleY * ( originY + translateY + mr.getParam( 4)));
						int clipWidth = (int) ( scaleX * mr.getParam( 5));
						int clipHeight = (int) ( scaleY * mr.getParam( 6));
						// The previous clip is kept and set again after drawing.
						savedClip = g2d.getClip();
						g2d.setClip( clipX, clipY, clipWidth, clipHeight);
					}

					unpainted = false;

					//Adjust text position
					textY += measureTextOffset( textLayout, verticalAlignment);

					drawText( options, g2d, createAlignedText( g2d, text, textFont, alignment), textX, textY, textLayout, textFont, alignment);

					if ( clipped) {
						g2d.setClip( savedClip);
					}
				}
				catch ( Exception e) {
					//Avoid any engine interruption because of a text drawing error
				}
				break;

			// Source rectangle in params 1 to 4 and destination in params 5 to 8, scaled by the
			// extent-based scale; transparent pixels are drawn in the background colour whatever
			// the background mode.
			case 2881: {
				int srcHeight = mr.getParam( 1);
				int srcWidth = mr.getParam( 2);
				int srcY = mr.getParam( 3);
				int srcX = mr.getParam( 4);
				float destY = scaleY * ( originY + translateY + mr.getParam( 7));
				float destX = scaleX * ( originX + translateX + mr.getParam( 8));
				float destHeight = scaleY * mr.getParam( 5);
				float destWidth = scaleX * mr.getParam( 6);

				BufferedImage image = decodeBitmap( ( ( MetaRecord.BinaryRecord) mr).data, srcWidth, srcHeight);
				if ( image != null) {
					g2d.drawImage( image, (int) destX, (int) destY, (int) ( destX + destWidth), (int) ( destY + destHeight),
							srcX, srcY, srcX + srcWidth, srcY + srcHeight, backgroundColor, imageObserver);
				}
				break;
			}

			// Same parameter layout as the record above, but sized with initialScale and using the
			// background colour only in opaque mode.
			case 3907: {
				int srcHeight = mr.getParam( 1);
				int srcWidth = mr.getParam( 2);
				int srcY = mr.getParam( 3);
				int srcX = mr.getParam( 4);
				float destY = initialScale * ( originY + translateY + mr.getParam( 7));
				float destX = initialScale * ( originX + translateX + mr.getParam( 8));
				float destWidth = mr.getParam( 6) * initialScale;
				float destHeight = mr.getParam( 5) * initialScale;

				BufferedImage image = decodeBitmap( ( ( MetaRecord.BinaryRecord) mr).data, srcWidth, srcHeight);
				if ( image != null) {
					if ( opaqueBackground) {
						g2d.drawImage( image, (int) destX, (int) destY, (int) ( destX + destWidth), (int) ( destY + destHeight),
								srcX, srcY, srcX + srcWidth, srcY + srcHeight, backgroundColor, imageObserver);
					}
					else {
						g2d.drawImage( image, (int) destX, (int) destY, (int) ( destX + destWidth), (int) ( destY + destHeight),
								srcX, srcY, srcX + srcWidth, srcY + srcHeight, imageObserver);
					}
				}
				break;
			}

			// Param 0 counts points: one start point plus three per curve. Example: 7 points give
			// 2 curves; the start is params 1 and 2, curve 0 reads params 3 to 8 and curve 1
			// params 9 to 14.
			case 4096:
				try {
					// Sets the pen colour when a pen is selected; the path is then drawn with the
					// static penStroke, which replaces the stroke applyPenColor sets.
					applyPenColor( records, g2d, pen);

					// A start point followed by three points per curve
					int curveCount = ( mr.getParam( 0) - 1) / 3;
					float startX = scaleX * ( originX + translateX + mr.getParam( 1));
					float startY = scaleY * ( originY + translateY + mr.getParam( 2));

					GeneralPath path = new GeneralPath( GeneralPath.WIND_NON_ZERO);
					path.moveTo( startX, startY);

					for ( int k = 0; k < curveCount; ++k) {
						int index = k * 6;
						float ctrlX1 = scaleX * ( originX + translateX + mr.getParam( index + 3));
						float ctrlY1 = scaleY * ( originY + translateY + mr.getParam( index + 4));
						float ctrlX2 = scaleX * ( originX + translateX + mr.getParam( index + 5));
						float ctrlY2 = scaleY * ( originY + translateY + mr.getParam( index + 6));
						float endX = scaleX * ( originX + translateX + mr.getParam( index + 7));
						float endY = scaleY * ( originY + translateY + mr.getParam( index + 8));
						path.curveTo( ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX, endY);
					}

					g2d.setStroke( penStroke);
					g2d.draw( path);
					unpainted = false;
				}
				catch ( Exception e) {
					// A broken curve record is skipped
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * True for 0 to 30720 inclusive.
	 */
	private static boolean isValidPointCount( int count) {
		return count >= 0 && count <= DEFAULT_LIMIT;
	}

	/**
	 * The anchor is the image size from getImageSize, so the texture repeats every width by height
	 * pixels from the user-space origin.
	 */
	private Paint createTexturePaint( byte[] bytes) {
		Dimension dimension = getImageSize( bytes);
		BufferedImage image 	= decodeImage( bytes);

		Rectangle2D.Float anchor = new Rectangle2D.Float( 0, 0, dimension.width, dimension.height);
		return new TexturePaint( image, anchor);
	}

	/**
	 * Draws one string; options -1 means no background, and font.angle is in tenths of a degree.
	 * Alignment 6 centres the string on textX, 2 ends it at textX, and any other value starts it
	 * there.
	 */
	private void drawText( int options, Graphics2D g2d, AttributedCharacterIterator characterIterator,
			float textX, float textY, TextLayout textLayout, TextFont font,
			int alignment) {
		if ( font.angle == 0) {
			// The string width is taken from the layout's bounds.
			float textAdvance = (float)textLayout.getBounds().getWidth();
			if ( options != -1) {
				// The background moves with the alignment, as the string does.
				drawTextBackground( alignment, options, g2d, textX, textY, textAdvance, textLayout);
			}

			// 6: centered, 2: aligned to the right
			if ( alignment == 6) {
				g2d.drawString( characterIterator, textX - (textAdvance / 2), textY);
			}
			else if ( alignment == 2) {
				g2d.drawString( characterIterator, textX - textAdvance, textY);
			}
			else  {
				g2d.drawString( characterIterator, textX, textY);
			}
		}
		else {
			// The transform is saved and set again at the end, so the shift and rotation affect
			// only this string.
			AffineTransform savedTransform = g2d.getTransform();

			// Rotate the point using Affine current transformation
			float angle = (float)(-( font.angle * Math.PI) / 1800);

			float textWidth =  (float)textLayout.getBounds().getWidth();
			float textHeight =  (float)textLayout.getBounds().getHeight();

			// The angle is negated because y grows downward, so 900 tenths, -π/2 radians, turns
			// the text to run upward. Each branch shifts by half the text height, plus half the
			// width for centred and right alignment, and rotates about a pivot moved left by the
			// alignment while the string is still drawn at textX.
			if ( alignment == 6){
				g2d.translate( -textWidth / 2, textHeight / 2);
				g2d.rotate( angle, textX - (textWidth /2), textY);
			}
			else if ( alignment == 2){
				g2d.translate( -textWidth / 2, textHeight / 2);
				g2d.rotate( angle, textX - textWidth , textY);
			}
			else {
				g2d.translate( 0, textHeight  / 2);
				g2d.rotate( angle, textX, textY);
			}

			//		 Background: the translation above has aligned it with the string at textX
			if ( options != -1) {
				// -1 is passed as alignment, so the background starts at textX inside the shifted
				// and rotated transform.
				drawTextBackground( -1, options, g2d, textX, textY, textWidth, textLayout);
			}
			// Text

			Stroke saveStroke = g2d.getStroke();
			g2d.setStroke( textStroke);
			g2d.drawString( characterIterator, textX, textY);
			g2d.setStroke( saveStroke);

			// Restore the The previous Transform
			g2d.setTransform( savedTransform);
		}
	}

	/**
	 * Moves the start left by the same alignment offset as drawText, then fills the layout bounds,
	 * which are relative to the baseline point, in the background colour. Option bit 2 fills in
	 * either mode; otherwise the fill happens only in opaque mode.
	 */
	private void drawTextBackground( int alignment, int options, Graphics2D g, float tx, float ty, float advance, TextLayout textLayout) {
		float x = tx;

		if ( alignment == 6) {
			x = tx - (advance / 2);
		}
		else if ( alignment == 2) {
			x = tx - advance;
		}

		// 2: opaque text background
		if ( ( options & 2) != 0) {
			Color savedColor = g.getColor();
			AffineTransform savedTfm = g.getTransform();

			g.setColor( backgroundColor);
			g.translate( x, ty);
			g.fill( textLayout.getBounds());

			g.setColor( savedColor);
			g.setTransform( savedTfm);
			return;
		}

		if ( this.opaqueBackground) {
			Color savedColor = g.getColor();
			AffineTransform savedTfm = g.getTransform();

			g.setColor( backgroundColor);
			g.translate( x, ty);
			g.fill( textLayout.getBounds());

			g.setColor( savedColor);
			g.setTransform( savedTfm);
		}
	}

	/**
	 * Outlines each polygon separately with the current stroke and colour.
	 */
	private void drawPolygons( Graphics2D g2d, List polyList) {
		Iterator iterator = polyList.iterator();
		PolygonShape poly;

		while ( iterator.hasNext()) {
			poly = (PolygonShape)iterator.next();
			g2d.draw( poly);
		}
	}

	/**
	 * Several polygons are merged into one even-odd path, so overlapping areas are left as holes;
	 * a single polygon is filled directly.
	 */
	private void fillPolygons( Graphics2D g2d, List polyList) {
		if ( polyList.size() != 1) {
			GeneralPath polypolygon = new GeneralPath( GeneralPath.WIND_EVEN_ODD);

			for ( int k = 0; k < polyList.size(); ++k) {
				polypolygon.append( (PolygonShape)polyList.get(k), false);
			}
			g2d.fill( polypolygon);

		}
		else {
			g2d.fill( (PolygonShape)polyList.get( 0));
		}
	}

	/**
	 * resFactor cancels out, so the width is width times zoom (here scaleX): width 3 at zoom 2
	 * gives 6 pixels, and width 0 counts as 1. Dash lengths scale with K = strokeScale / 350, so
	 * strokeScale 700 gives K 2 and a dotted pattern of 2 on, 10 off; unknown styles are solid.
	 */
	private void setPenStyle( Graphics2D g2d, int style, float width, float zoom) {
		float  penWidth;
        if ( width == 0) {
        	penWidth = 1.f; // a used pen must have a width >= 1 unit
        }
        else {
        	penWidth = width;
        }

		float screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();			// px / inch
		float resFactor =  screenResolution / records.getUnitsPerInch();					// px / unit

		float scale = zoom / resFactor;

		penWidth = penWidth * resFactor * scale;
		final float K = records.getStrokeScale() * 1.f / 350.0F;	// scale of the dash pattern

		if ( style == 0) {
			// solid
			g2d.setStroke( new BasicStroke( penWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		}
		else if ( style == 2) {
			// dotted
			float dash1[] = { 1 * K, 5 * K};
			g2d.setStroke( new BasicStroke( penWidth, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND, 10.f * K, dash1, 0.0f));
		}
		else if ( style == 1) {
			// dashed
			float dash1[] = { 5 * K, 2 * K};
			g2d.setStroke( new BasicStroke( penWidth, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND, 10.f * K, dash1, 0.0f));
		}
		else if ( style == 3) {
			// dash, dot
			float dash1[] = { 5 * K, 2 * K, 1 * K, 2 * K};
			g2d.setStroke( new BasicStroke( penWidth, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND, 10.f * K, dash1, 0.0f));
		}
		else if ( style == 4) {
			// dash, dot, dot
			float dash1[] = { 5 * K , 2 * K, 1 * K, 2 * K, 1 * K, 2 * K};
			g2d.setStroke( new BasicStroke( penWidth, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND, 15.f * K, dash1, 0.0f));
		}
		else {
			g2d.setStroke( new BasicStroke( penWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		}
	}

	/**
	 * Sets the colour and stroke stored in the pen object, whose value must be a Color; a negative
	 * index leaves the graphics unchanged.
	 */
	private void applyPenColor( RecordTable holder, Graphics2D g2d, int penIndex) {
		if ( penIndex >= 0 ) {
			Color color = (Color) holder.getObject( penIndex).value;
			g2d.setColor( color);
			g2d.setStroke( holder.getObject( penIndex).stroke);
			penIndex = -1;
		}
	}

	/**
	 * Reduces a style value to 6, 2 or 0 from its remainder modulo 8: 14 gives 6, 10 gives 2, 9
	 * gives 0, and negative values give 0.
	 */
	private int classifyAlignment(int style ) {
		style %= 24;

		style = style % 8;

		if ( style >= 6) {
			return 6;
		}
		else if ( style >= 2) {
			return 2;
		}
		else {
			return 0;
		}
	}

	/**
	 * Colour values set the colour, other paints set the paint, and anything else is taken as
	 * texture bytes and decoded on every call.
	 */
	private void applyPaint( RecordTable holder, Graphics2D g2d, int brushIndex) {
		if ( brushIndex >= 0 ) {
			RecordObject obj = holder.getObject( brushIndex);

			if ( obj.value instanceof Color) {
				g2d.setColor( (Color) obj.value);
			}
			else if ( obj.value instanceof Paint) {
				g2d.setPaint( (Paint)obj.value);
			}
			else {	// Texture
				Paint p = createTexturePaint( (byte[]) obj.value);
				g2d.setPaint( p);
			}

			brushIndex = -1;
		}
	}

	/**
	 * Colours are returned as Paints too, and non-Paint values are decoded as texture bytes; a
	 * negative index returns null.
	 */
	private Paint getRecordPaint( RecordTable holder, int brushIndex ) {
		Paint p = null;

		if ( brushIndex >= 0 ) {
			RecordObject obj = holder.getObject( brushIndex);

			if ( obj.value instanceof Paint) {
				p = (Paint)obj.value;
			}
			else {
				p = createTexturePaint( (byte[]) obj.value);	// texture image
			}
		}
		return p;
	}

	/**
	 * Fills with the brush, then outlines with the pen, each only when its index is set. While
	 * nothing has been painted yet, a brush or pen whose paint equals white is skipped, so a white
	 * shape drawn first draws nothing.
	 */
	private void fillAndStroke( int brushIndex, int penIndex, Shape shape, Graphics2D g2d) {
		Paint p;
		if ( brushIndex >= 0 ) {
			p = getRecordPaint( records, brushIndex);

			if ( unpainted == false || p.equals( Color.white) != true) {
				applyPaint( records, g2d, brushIndex);
				g2d.fill( shape);
				unpainted = false;
			}
		}

		if ( penIndex >= 0 ) {
			// For a pen, getRecordPaint returns the pen's Color, which the white check compares.
			p = getRecordPaint( records, penIndex);

			if ( unpainted == false || p.equals( Color.white) != true) {
				applyPenColor( records, g2d, penIndex);
				g2d.draw( shape);
				unpainted = false;
			}
		}
	}

	/**
	 * Pen-only form of the same white check, used for lines, polylines and open arcs.
	 */
	private void strokeShape( int penIndex, Shape shape, Graphics2D g2d) {
		Paint p;
		if ( penIndex >= 0) {
			p = getRecordPaint( records, penIndex);

			if ( unpainted == false || p.equals( Color.white) != true) {
				applyPenColor( records, g2d, penIndex);
				g2d.draw( shape);
				unpainted = false;
			}
		}
	}

	/**
	 * Shifts a baseline y for vertical alignment: 8 lifts the text by its descent, 0 lowers it by
	 * its ascent so y is the top, and any other value keeps y as the baseline. Example: ascent 12
	 * with alignment 0 moves the baseline 12 pixels down.
	 */
	private float measureTextOffset(TextLayout textLayout, int verticalAlignment){

		if(verticalAlignment == 8){
			return -textLayout.getDescent();
		} else if(verticalAlignment == 0){
			return textLayout.getAscent();
		} else {
			return 0;
		}
	}

	/**
	 * Returns the table passed to the constructor, whose origin the window-origin record updates
	 * during render.
	 */
	@Override
	public RecordTable getRecords() {
		return records;
	}
}
