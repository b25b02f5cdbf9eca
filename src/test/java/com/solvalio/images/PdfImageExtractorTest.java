/*
 * Tests the page image extractor on two PDFs made with PDFBox before any test runs: a plain one
 * and a copy protected with a user password. The tests open the plain file every supported way,
 * render pages and areas, and read page sizes. They also write single pages and ZIPs of all pages,
 * handle passwords and check the static key and launcher entry points. The expected pixel sizes
 * show one pixel per point when no resolution is set.
 */
package com.solvalio.images;

import static com.solvalio.pdf.ExtractOptions.*;
import static org.junit.Assert.*;

import com.solvalio.pdf.*;
import com.solvalio.pdf.input.PdfInput;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import javax.imageio.*;

import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class PdfImageExtractorTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Color.RED.getRGB() includes full alpha, which is what getRGB returns for opaque red pixels.
	 */
	private static final int RED = Color.RED.getRGB();

	private static String plain, secret;

	// Page 1: 200 x 100, red at 20,10 40 x 30; 2: crop 300 x 400 in 320 x 420, rotated 90.
	@BeforeClass
	public static void makePdfs() throws IOException {
		plain = path("plain.pdf");
		secret = path("secret.pdf");
		try (var doc = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(200, 100)), turned = new PDPage(new PDRectangle(320, 420));
			doc.addPage(page);
			try (var content = new PDPageContentStream(doc, page)) {
				content.setNonStrokingColor(Color.RED);
				content.addRect(20, 10, 40, 30);
				content.fill();
			}
			// The 300 x 400 crop inside the 320 x 420 media box drives the sizes below, with width
			// and height swapped by the 90 rotation.
			turned.setCropBox(new PDRectangle(10, 10, 300, 400));
			turned.setRotation(90);
			doc.addPage(turned);
			doc.save(plain);
			var permission = new AccessPermission();
			permission.setCanModify(false);
			// The protected copy is saved from the same document, so it holds the same two pages
			// as the plain file.
			doc.protect(new StandardProtectionPolicy("owner", "user", permission));
			doc.save(secret);
		}
	}

	private static String path(String name) {
		return folder.getRoot() + "/" + name;
	}

	private static byte[] bytes(String file) throws IOException {
		return Files.readAllBytes(new File(file).toPath());
	}

	private static BufferedImage read(ByteArrayOutputStream image, String format) throws IOException {
		// The first reader for the format decodes image 0, so JPEG, PNG and TIFF output are
		// checked the same way.
		var reader = ImageIO.getImageReadersByFormatName(format).next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(image.toByteArray())));
		return reader.read(0);
	}

	private static void assertSize(int width, int height, BufferedImage image) {
		// Comparing "WxH" strings puts both dimensions into one failure message.
		assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
	}

	@Test
	public void opensEveryWay() throws Exception {
		var bytes = bytes(plain);
		// Four extractors are opened by constructors, from a path, a stream, a URL and a PdfInput.
		// The five empty ones are opened below by the other loading methods.
		PdfImageExtractor[] all = { new PdfImageExtractor(plain, null), new PdfImageExtractor(new ByteArrayInputStream(bytes), null),
				new PdfImageExtractor(new File(plain).toURI().toURL(), null), new PdfImageExtractor(new PdfInput(bytes), null),
				new PdfImageExtractor(), new PdfImageExtractor(), new PdfImageExtractor(), new PdfImageExtractor(), new PdfImageExtractor() };
		all[4].openFile(plain);
		all[5].loadStream(new ByteArrayInputStream(bytes));
		all[6].readFile(plain);
		all[7].readStream(new ByteArrayInputStream(bytes));
		all[8].loadDocument(new ByteArrayInputStream(bytes));
		// Every way must report two images, one for each page of the plain file.
		for (var pdf : all)
			assertEquals(2, pdf.getImageCount());
	}

	@Test
	public void rendersPagesAndAreas() throws Exception {
		var pdf = new PdfImageExtractor(plain, null);
		// 400 pixels for 200 points is scale 2. With y flipped from the 100-point height, the
		// square at 20,10 lands at x 40 to 120 and y 120 to 180. So (80, 150) is inside it, and
		// (80, 110) above it is -1, opaque white.
		var page = pdf.renderPage(0, 400);
		assertSize(400, 200, page);
		assertEquals(RED, page.getRGB(80, 150));
		assertEquals(-1, page.getRGB(80, 110));
		// Each axis scales on its own, 0.5 across and 1 down, so the square covers x 10 to 30 and
		// y 60 to 90.
		var stretched = pdf.renderPageSize(0, 100, 100);
		assertSize(100, 100, stretched);
		assertEquals(RED, stretched.getRGB(20, 75));
		// The area is measured from the top of the page, so y 60 to 90 is exactly the square. At
		// 80 pixels for 40 points it renders 80 x 60, red to the corners.
		var area = pdf.renderArea(0, new Rectangle2D.Double(20, 60, 40, 30), 80);
		assertSize(80, 60, area);
		assertEquals(RED, area.getRGB(1, 1));
		assertEquals(RED, area.getRGB(78, 58));
	}

	@Test
	public void measuresPages() throws Exception {
		var pdf = new PdfImageExtractor(plain, null);
		assertEquals(300, pdf.getPageWidth(1), 0);
		assertEquals(400, pdf.getPageHeight(1), 0);
		// getPageBox gives the media box, while getCropBox and the page width and height follow
		// the crop box.
		assertEquals(new Rectangle2D.Double(0, 0, 320, 420), pdf.getPageBox(1));
		assertEquals(new Rectangle2D.Double(10, 10, 300, 400), pdf.getCropBox(1));
		assertEquals(90, pdf.getComponentCount(1));
		// Before any render, the rendered size is the crop box turned to 400 x 300. After a
		// 200-pixel render it reports 200 x 150.
		assertEquals(400, pdf.getRenderedWidth(1), 1e-9);
		assertEquals(300, pdf.getRenderedHeight(1), 1e-9);
		pdf.renderPage(1, 200);
		assertEquals(200, pdf.getRenderedWidth(1), 1e-9);
		assertEquals(150, pdf.getRenderedHeight(1), 1e-9);
	}

	@Test
	public void writesPageImages() throws Exception {
		var pdf = new PdfImageExtractor(plain, null);
		var low = out();
		var high = out();
		pdf.writeImageQuality(0, low, JPEG, 0.1f);
		pdf.writeImageQuality(0, high, JPEG, 0.95f);
		assertSize(200, 100, read(low, "jpeg"));
		// Quality 0.1 must give a smaller JPEG than 0.95 for the same page.
		assertTrue(low.size() < high.size());
		var file = path("page");
		pdf.saveImageQuality(0, file, JPEG, 0.1f);
		// Saving to a file must yield exactly the bytes that the stream variant wrote with the
		// same arguments.
		assertArrayEquals(low.toByteArray(), bytes(file));
		pdf.writeImage(1, low = out(), PNG);
		// Page 2 renders at its rotated crop size, 400 x 300.
		assertSize(400, 300, read(low, "png"));
		pdf.saveImage(1, file, PNG);
		assertArrayEquals(low.toByteArray(), bytes(file));
		var options = new ExtractOptions();
		options.setImageType(TIFF);
		options.setDpi(144);
		pdf.writeImageWithOptions(0, low = out(), options);
		// At 144 dpi the scale is 144 / 72 = 2, so pixel (80, 150) lands inside the square again.
		assertEquals(RED, read(low, "tiff").getRGB(80, 150));
		pdf.saveImageWithOptions(0, file, options);
		assertArrayEquals(low.toByteArray(), bytes(file));
	}

	private static ByteArrayOutputStream out() {
		return new ByteArrayOutputStream();
	}

	private static Map<String, BufferedImage> unzip(byte[] zip) throws IOException {
		var images = new HashMap<String, BufferedImage>();
		var in = new ZipInputStream(new ByteArrayInputStream(zip));
		// Each entry is decoded straight from the ZIP stream, which ends at the entry's end.
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
			images.put(entry.getName(), ImageIO.read(in));
		return images;
	}

	@Test
	public void writesAllImages() throws Exception {
		var pdf = new PdfImageExtractor(plain, null);
		var heard = new ArrayList<String>();
		// The listener records each done/total pair, one call per page.
		pdf.setProgressListener((done, total) -> heard.add(done + "/" + total));
		var zip = path("all.zip");
		pdf.saveAllImages(zip, 144, "p");
		var images = unzip(bytes(zip));
		// At 144 dpi, page 1 doubles to 400 x 200 and the rotated page 2 to 800 x 600. Each name
		// is the prefix, the page number counted from 1 and the format's extension.
		assertSize(400, 200, images.get("p1.png"));
		assertSize(800, 600, images.get("p2.png"));
		assertEquals(List.of("1/2", "2/2"), heard);
		var options = new ExtractOptions();
		options.setImageType(JPEG);
		options.setPrefix("q");
		pdf.saveAllImagesWithOptions(zip, options);
		// With no dpi set, the JPEG page keeps one pixel per point, 200 x 100.
		assertSize(200, 100, unzip(bytes(zip)).get("q1.jpg"));
		var out = out();
		pdf.writeAllImages(out, options);
		assertEquals(Set.of("q1.jpg", "q2.jpg"), unzip(out.toByteArray()).keySet());
	}

	@Test
	public void opensAndDecryptsWithPassword() throws Exception {
		var pdf = new PdfImageExtractor();
		pdf.setPassword("user");
		// With the user password set, opening with 4 succeeds and opening with 8 throws; rendering
		// page 0 then throws as well.
		pdf.openWithPassword(secret, 4);
		assertEquals(2, pdf.getImageCount());
		assertThrows(PDFException.class, () -> pdf.openWithPassword(secret, 8));
		assertThrows(PDFException.class, () -> pdf.renderPage(0, 10));
		pdf.decryptStream(new FileInputStream(secret), 4);
		assertEquals(2, pdf.getImageCount());
		pdf.decryptFile(secret, 4);
		// The decrypted document written by saveToFile then opens with no password.
		pdf.saveToFile(path("open.pdf"));
		assertEquals(2, new PdfImageExtractor(path("open.pdf"), null).getImageCount());
		pdf.setPassword("wrong");
		assertThrows(PDFException.class, () -> pdf.openWithPassword(secret, 4));
		// Opened without a password, the protected file reports no images and page queries throw.
		var locked = new PdfImageExtractor(secret, null);
		assertEquals(0, locked.getImageCount());
		assertThrows(PDFException.class, () -> locked.getPageWidth(0));
	}

	@Test
	public void writesDocument() throws Exception {
		var pdf = new PdfImageExtractor(plain, null);
		var out = out();
		pdf.writeDocument(out);
		// Writing to a stream and reading the bytes back through PdfInput must keep both pages'
		// images.
		assertEquals(2, new PdfImageExtractor(new PdfInput(out.toByteArray()), null).getImageCount());
	}

	@Test
	public void refusesKeysAndLaunches() throws Exception {
		assertFalse(PdfImageExtractor.isLicenseValid("key"));
		assertFalse(PdfImageExtractor.isLicenseValidForApplet("key", null));
		assertTrue(PdfImageExtractor.getVersion().endsWith(" - Demo Version"));
		var directory = folder.newFolder();
		var workingDirectory = System.getProperty("user.dir");
		// user.dir points at a fresh folder while the launcher runs, so its output lands there;
		// the old value is put back before the check.
		System.setProperty("user.dir", directory.getPath());
		PdfImageExtractor.ImageExtractorLauncher.main(new String[] { "-keyreq" });
		System.setProperty("user.dir", workingDirectory);
		// The first name listed in the folder must end with .keyreq.
		assertTrue(directory.list()[0].endsWith(".keyreq"));
	}
}
