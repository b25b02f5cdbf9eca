/*
 * Renders, measures and edits one page of a DocumentCore, known only by its index and looked up
 * again on each use. All image output goes through draw, which paints the page onto a white RGB
 * image at a given scale and offset. The public render and write methods differ only in how they
 * derive those numbers from the page's displayed size, which swaps the crop box's width and height
 * for quarter-turn rotations.
 */
package com.solvalio.core;

import com.solvalio.pdf.ExtractOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.util.DocumentChecks;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * One page of a DocumentCore.
 */
public class PageRenderer {
	private final DocumentCore core;

	private final int index;

	/**
	 * Holds the pixels per point along x of the last draw, and is 1 until the first draw.
	 */
	private double scale = 1;

	PageRenderer(DocumentCore core, int index) {
		this.core = core;
		this.index = index;
	}

	/**
	 * Adds a text field with one widget at rect (points from the page's lower left) to the
	 * document's form, made when missing, and to this page.
	 */
	public FormField createFormField(String name, Rectangle2D rect) throws PDFException {
		DocumentChecks.ensureOpen(core);
		PDDocument document = core.getDocument().getPDDocument();
		PDPage page = getPDPage();
		PDAcroForm form = document.getDocumentCatalog().getAcroForm();
		// A new form gets Helvetica as /Helv in its default resources and a default appearance of
		// auto-sized (0 Tf) black (0 g) text.
		if (form == null) {
			form = new PDAcroForm(document);
			PDResources resources = new PDResources();
			resources.put(COSName.HELV, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(resources);
			form.setDefaultAppearance("/Helv 0 Tf 0 g");
			document.getDocumentCatalog().setAcroForm(form);
		}
		PDTextField field = new PDTextField(form);
		field.setPartialName(name);
		// A new PDTextField comes with one widget, and that widget is the one placed here.
		PDAnnotationWidget widget = field.getWidgets().get(0);
		PDRectangle box = page.getMediaBox();
		// rect is measured from the media box's lower left corner: with the media box at (10, 20),
		// a rect x of 50 becomes 60.
		widget.setRectangle(new PDRectangle(box.getLowerLeftX() + (float) rect.getX(), box.getLowerLeftY() + (float) rect.getY(), (float) rect.getWidth(), (float) rect.getHeight()));
		widget.setPage(page);
		widget.setPrinted(true);
		try {
			page.getAnnotations().add(widget);
		} catch (IOException e) {
			throw new PDFException("Can't add the field " + name + ": " + e.getMessage(), e);
		}
		form.getFields().add(field);
		return new FormField(field);
	}

	PDPage getPDPage() {
		// The page is fetched on each call, so the index refers to whatever page is at that
		// position now.
		return core.getDocument().getPDDocument().getPage(index);
	}

	/**
	 * The page as displayed, its longer side size pixels.
	 */
	public BufferedImage render(int size) throws PDFException {
		Point2D shown = getShownSize();
		// For example, an unrotated 612 × 792 page with size 1000 gets scale 1000 / 792 ≈ 1.263,
		// giving a 773 × 1000 image.
		return renderAt(size / Math.max(shown.getX(), shown.getY()));
	}

	/**
	 * The page in width x height pixels; with keepAspect scaled uniformly and centred on white.
	 */
	public BufferedImage renderSize(int width, int height, boolean keepAspect) throws PDFException {
		Point2D shown = getShownSize();
		double scaleX = width / shown.getX(), scaleY = height / shown.getY();
		if (!keepAspect)
			return draw(width, height, scaleX, scaleY, 0, 0);
		double uniform = Math.min(scaleX, scaleY);
		// For example, 800 × 800 for a 612 × 792 page gives scale min(1.307, 1.010) = 1.010 and a
		// horizontal margin of (800 − 618.2) / 2 ≈ 90.9 on each side.
		return draw(width, height, uniform, uniform, (width - shown.getX() * uniform) / 2, (height - shown.getY() * uniform) / 2);
	}

	/**
	 * The area (points from the displayed page's top left), its longer side size pixels.
	 */
	public BufferedImage renderArea(Rectangle2D area, int size) throws PDFException {
		double areaScale = size / Math.max(area.getWidth(), area.getHeight());
		// Shifting by the area's scaled top-left corner puts the area at the image origin: area
		// (100, 50, 200, 100) at size 400 gives scale 2, a 400 × 200 image and an offset of (−200,
		// −100).
		return draw(pixels(area.getWidth() * areaScale), pixels(area.getHeight() * areaScale), areaScale, areaScale, -area.getX() * areaScale, -area.getY() * areaScale);
	}

	private BufferedImage renderAt(double pageScale) throws PDFException {
		Point2D shown = getShownSize();
		return draw(pixels(shown.getX() * pageScale), pixels(shown.getY() * pageScale), pageScale, pageScale, 0, 0);
	}

	private static int pixels(double size) {
		// The result is rounded to whole pixels and is never less than 1, since BufferedImage
		// rejects a zero size.
		return Math.max(1, (int) Math.round(size));
	}

	private BufferedImage draw(int width, int height, double scaleX, double scaleY, double x, double y) throws PDFException {
		DocumentChecks.ensureOpen(core);
		// RGB images start black, so the image is cleared to white before rendering.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		try {
			graphics.setBackground(Color.WHITE);
			graphics.clearRect(0, 0, width, height);
			// The translation is in pixels and is applied before the renderer's scale.
			graphics.translate(x, y);
			new PDFRenderer(core.getDocument().getPDDocument()).renderPageToGraphics(index, graphics, (float) scaleX, (float) scaleY);
		} catch (IOException e) {
			throw new PDFException("Can't render page " + (index + 1) + ": " + e.getMessage(), e);
		} finally {
			graphics.dispose();
		}
		scale = scaleX;
		return image;
	}

	private Point2D getShownSize() {
		// Rotations of 90 and 270 (and −90) swap width and height for display.
		boolean turned = getRotation() % 180 != 0;
		return new Point2D.Double(turned ? getHeight() : getWidth(), turned ? getWidth() : getHeight());
	}

	/**
	 * @return Crop box width in points.
	 */
	public double getWidth() {
		return getPDPage().getCropBox().getWidth();
	}

	public double getHeight() {
		return getPDPage().getCropBox().getHeight();
	}

	/**
	 * @return The media box.
	 */
	public Rectangle2D getPageBox() {
		return toRectangle(getPDPage().getMediaBox());
	}

	public Rectangle2D getCropBox() {
		return toRectangle(getPDPage().getCropBox());
	}

	private static Rectangle2D toRectangle(PDRectangle box) {
		return new Rectangle2D.Double(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
	}

	/**
	 * @return The page's /Rotate in degrees.
	 */
	public int getRotation() {
		return getPDPage().getRotation();
	}

	/**
	 * @return Pixels a point of the last render, 1 before any.
	 */
	public double getScale() {
		return scale;
	}

	/**
	 * @return The page's width and height.
	 */
	public Point2D getOffset() {
		// Returns the crop box's width and height, the same values as getWidth and getHeight.
		return new Point2D.Double(getWidth(), getHeight());
	}

	/**
	 * Writes the page at 72 dpi.
	 */
	public void writeImage(OutputStream os, int imageType) throws IOException, PDFException {
		writeImageWithQuality(os, imageType, new ExtractOptions().getQuality());
	}

	public void writeImageWithQuality(OutputStream os, int imageType, float quality) throws IOException, PDFException {
		ExtractOptions options = new ExtractOptions();
		options.setImageType(imageType);
		options.setQuality(quality);
		writeImageWithOptions(os, options);
	}

	/**
	 * Writes the page at the options' dpi as their image type; JPEG at their quality.
	 */
	public void writeImageWithOptions(OutputStream os, ExtractOptions options) throws IOException, PDFException {
		// dpi / 72 converts the resolution to pixels per point, so 72 dpi is scale 1.
		BufferedImage image = renderAt(options.getDpi() / 72);
		// Uses the first ImageIO writer registered for the format name.
		ImageWriter writer = ImageIO.getImageWritersByFormatName(ExtractOptions.getFormatName(options.getImageType())).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Only JPEG gets an explicit compression quality; other formats keep their writer's
		// defaults.
		if (options.getImageType() == ExtractOptions.JPEG) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(options.getQuality());
		}
		// Closing the ImageIO stream flushes the image but leaves os open, so a zip entry can
		// still be closed afterwards.
		try (ImageOutputStream out = ImageIO.createImageOutputStream(os)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			writer.dispose();
		}
	}
}
