/*
 * Exposes page rendering, page geometry, embedded-image export and document loading, decryption
 * and saving through one DocumentCore held in document. Nearly every instance method forwards its
 * arguments unchanged, either to that core or to the PageRenderer it returns for a page index. A
 * document comes from a constructor source or, after the no-argument constructor, from openFile,
 * loadStream, readFile, readStream or loadDocument. Only the three render methods call
 * DocumentChecks.ensureOpen before getPage. The static license and version methods use
 * LicenseChecker and need no instance, and the nested launcher is the command-line entry point.
 */
package com.solvalio.images;

import com.solvalio.core.DocumentCore;
import com.solvalio.core.PageRenderer;
import com.solvalio.db.LauncherBase;
import com.solvalio.db.LicenseChecker;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.DocumentChecks;
import com.solvalio.pdf.util.Transform;
import com.solvalio.pdf.ExtractOptions;
import com.solvalio.pdf.PdfDocument;
import com.solvalio.pdf.PdfOptions;
import com.solvalio.pdf.input.PdfInput;
import com.solvalio.pdf.ProgressListener;

import java.applet.Applet;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Renders pages and extracts embedded images from a PDF document.
 */
public class PdfImageExtractor {

	/**
	 * Private Variables
	 */
	private DocumentCore document;

	/**
	 * getVersion returns this unless LicenseChecker reports a demo, in which case it returns
	 * DEMO_PRODUCT_NAME, the same text with a suffix. The launcher passes it as well.
	 */
	private static final String PRODUCT_NAME = "jPDFImages v2014R2";
	private static final String DEMO_PRODUCT_NAME = PRODUCT_NAME + " - Demo Version";
	
	/**
	 * Hands the command-line args, the product name, the byte code 24 that isLicenseValid also
	 * gives LicenseChecker, and two file names to LauncherBase.run.
	 */
	public static class ImageExtractorLauncher extends LauncherBase {
		public static void main(String[] args) {
			
			new ImageExtractorLauncher().run(args, PRODUCT_NAME, (byte) 24, "jPDFImages.keyreq", "jPDFImages.jar");
		}
	}


	/**
	 * Default constructor.
	 * 
	 * @throws PDFException
	 */
	public PdfImageExtractor() throws PDFException {
		// Creates a DocumentCore without a source; the open and load methods below supply the
		// document later.
		document = new DocumentCore();
	}

	/**
	 * Each source constructor passes its source and options unchanged to a new DocumentCore, and a
	 * failure there propagates as PDFException.
	 */
	public PdfImageExtractor(String file, PdfOptions pdfOptions) throws PDFException {
		document = new DocumentCore(file, pdfOptions);
	}

	public PdfImageExtractor(InputStream input, PdfOptions pdfOptions) throws PDFException {
		document = new DocumentCore(input, pdfOptions);
	}

	public PdfImageExtractor(URL url, PdfOptions pdfOptions) throws PDFException {
		document = new DocumentCore(url, pdfOptions);
	}
	

	public PdfImageExtractor(PdfInput input, PdfOptions pdfOptions) throws PDFException {
		document = new DocumentCore(input, pdfOptions);
	}

	/**
	 * @return The PDF document.
	 */
	public PdfDocument getDocument() {
		return document.getDocument();
	}


	/**
	 * Checks if the License Key is valid. Use this call if you're unsure of the validity of the license key prior
	 * to calling any other methods offered by the API.
	 * 
	 * @param key License Key for jPDFImages.
	 * 
	 * @return True if the License Key is valid.
	 */
	public static boolean isLicenseValid(String key) {
		// Works without an instance: it forwards the key with byte code 24 to LicenseChecker and
		// returns its answer unchanged.
		return LicenseChecker.verify(key, (byte) 24);	
	}
	
	/**
	 * Checks if the license key is valid for an applet.
	 */
	public static boolean isLicenseValidForApplet(String key, Applet applet) {
		// Uses the same code 24 as isLicenseValid and also hands the applet to LicenseChecker.
		return LicenseChecker.verifyForApplet(key, (byte) 24, applet);
	}

	/**
	 * Returns the version of jPDFImages. If the version of jPDFImages is a demo version, then a string indicating that
	 * this is a demo version will be included in the return value of this method.
	 * 
	 * @return Version string.
	 */
	public static String getVersion() {
		// The demo check belongs to LicenseChecker, not to an instance, so every instance gets the
		// same string.
		if (LicenseChecker.isDemo())
			return DEMO_PRODUCT_NAME;

		return PRODUCT_NAME;
	}

	/**
	 * Render the page as an image of specified size.
	 * 
	 * @param pageIndex Page to render
	 * @param size Size of the rendered image.
	 * 
	 * @return Image of the specified page.
	 * 
	 * @throws PDFException
	 */
	public BufferedImage renderPage(int pageIndex, int size) throws PDFException {
		// The open check runs before the page lookup; size goes to the page's render unchanged.
		DocumentChecks.ensureOpen(document);
		return document.getPage(pageIndex).render(size);
	}

	/**
	 * Renders the page with the specified width and height.
	 * 
	 * @param pageIndex Page to render
	 * @param width Width of the rendered image.
	 * @param height Height of the rendered image.
	 * 
	 * @return Image of the specified page.
	 * 
	 * @throws PDFException
	 */
	public BufferedImage renderPageSize(int pageIndex, int width, int height) throws PDFException {
		DocumentChecks.ensureOpen(document);
		// Runs the same open check as renderPage, but takes width and height separately instead of
		// a single size.
		return document.getPage(pageIndex).renderSize(width, height, false);
	}

	/**
	 * Render only a certain area specified on a page.
	 * 
	 * @param pageIndex Page to render
	 * @param area Area on the page to render.
	 * @param size Size of the rendered image.
	 * 
	 * @return Image of the specified page.
	 * 
	 * @throws PDFException
	 */
	public BufferedImage renderArea(int pageIndex, Rectangle2D area, int size) throws PDFException {
		DocumentChecks.ensureOpen(document);
		// Runs the same open check as renderPage; area and size go to renderArea unchanged.
		return document.getPage(pageIndex).renderArea(area, size);
	}

	/**
	 * Unlike the render methods, the geometry getters from here on skip ensureOpen and call
	 * getPage directly.
	 */
	public double getPageWidth(int pageIndex) throws PDFException {
		return document.getPage(pageIndex).getWidth();
	}

	public double getPageHeight(int pageIndex) throws PDFException {
		return document.getPage(pageIndex).getHeight();
	}
	
	public Rectangle2D getPageBox(int pageIndex) throws PDFException {
		return document.getPage(pageIndex).getPageBox();
	}
	
	public Rectangle2D getCropBox(int pageIndex) throws PDFException {
		return document.getPage(pageIndex).getCropBox();
	}
	
	public double getRenderedHeight(int pageIndex) throws PDFException {
		PageRenderer page = document.getPage(pageIndex);
		// Builds a transform from the page rotation converted from degrees to radians, its scale
		// and its offset, then reports the absolute Y of the resulting point, because rotation can
		// make it negative. For example, a rotation of 90 becomes about 1.5708 radians.
		return Math.abs(Transform.apply(Math.toRadians(page.getRotation()), page.getScale(), page.getOffset()).point.getY());
	}

	public double getRenderedWidth(int pageIndex) throws PDFException {
		PageRenderer page = document.getPage(pageIndex);
		// Uses the same transform as getRenderedHeight but takes X instead of Y.
		return Math.abs(Transform.apply(Math.toRadians(page.getRotation()), page.getScale(), page.getOffset()).point.getX());
	}

	/**
	 * @return The document's page count.
	 */
	public int getImageCount() {
		// Returns the document's page count from DocumentCore.
		return document.getPageCount();
	}

	/**
	 * @param pageIndex The page to query.
	 * 
	 * @return The rotation of the page.
	 */
	public int getComponentCount(int pageIndex) throws PDFException {
		// Returns the rotation that PageRenderer reports for the page, the same value that
		// getRenderedWidth and getRenderedHeight convert to radians.
		return document.getPage(pageIndex).getRotation();
	}

	/**
	 * Saves image embedded on a specified page to a stream.
	 * 
	 * @param pageIndex
	 * @param os
	 * @param imageType
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void writeImage(int pageIndex, OutputStream os, int imageType) throws IOException, PDFException {
		// The stream belongs to the caller and is left open; imageType is forwarded unchanged.
		document.getPage(pageIndex).writeImage(os, imageType);
	}

	/**
	 * Save image embedded on a specified page to a file.
	 * 
	 * @param pageIndex
	 * @param fileName
	 * @param imageType
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveImage(int pageIndex, String fileName, int imageType) throws IOException, PDFException {
		// try-with-resources closes the file even when writing throws. The file is created or
		// emptied before the page lookup, so a failed lookup leaves it empty.
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			document.getPage(pageIndex).writeImage(fos, imageType);
		}
	}
	
	/**
	 * Saves image embedded on a specified page to a stream.
	 * 
	 * @param pageIndex
	 * @param os
	 * @param imageType
	 * @param quality
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void writeImageQuality(int pageIndex, OutputStream os, int imageType, float quality) throws IOException, PDFException {
		// quality goes to writeImageWithQuality unchanged, with no range check here.
		document.getPage(pageIndex).writeImageWithQuality(os, imageType, quality);
	}

	/**
	 * Saves image embedded on a specified page to a file.
	 * 
	 * @param pageIndex
	 * @param fileName
	 * @param imageType
	 * @param quality
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveImageQuality(int pageIndex, String fileName, int imageType, float quality) throws IOException, PDFException {
		// Handles the file the same way as saveImage, with quality forwarded.
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			document.getPage(pageIndex).writeImageWithQuality(fos, imageType, quality);
		}
	}

	/**
	 * Saves image embedded on a specified page to a file.
	 * 
	 * @param pageIndex
	 * @param fileName
	 * @param options
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveImageWithOptions(int pageIndex, String fileName, ExtractOptions options) throws IOException, PDFException {
		// fos stays null if opening the file throws, which the null check in finally covers;
		// otherwise the stream is closed even when writing fails.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			document.getPage(pageIndex).writeImageWithOptions(fos, options);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
	
	/**
	 * Saves image embedded on a specified page to a stream.
	 * 
	 * @param pageIndex
	 * @param os
	 * @param options
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void writeImageWithOptions(int pageIndex, OutputStream os, ExtractOptions options) throws IOException, PDFException {
		document.getPage(pageIndex).writeImageWithOptions(os, options);
	}

	/**
	 * Saves all embedded images in the document to a file.
	 * 
	 * @param zipFile
	 * @param dpi
	 * @param prefix
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void saveAllImages(String zipFile, double dpi, String prefix) throws PDFException, IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(zipFile);
			// Writes every image through DocumentCore in one call at the given dpi, with prefix
			// forwarded unchanged; the stream is closed in finally.
			document.writeAllImagesAtResolution(fos, dpi, prefix);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Saves all embedded images in the document to a file.
	 * 
	 * @param zipFile
	 * @param options
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void saveAllImagesWithOptions(String zipFile, ExtractOptions options) throws PDFException, IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(zipFile);
			// Works like saveAllImages but takes ExtractOptions instead of dpi and prefix.
			document.writeAllImages(fos, options);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		fos.close();
	}

	/**
	 * Save all embedded images in the document to a stream.
	 * 
	 * @param os
	 * @param options
	 *            Extraction options
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void writeAllImages(OutputStream os, ExtractOptions options) throws PDFException, IOException {
		// The stream counterpart of saveAllImagesWithOptions; os is not closed here.
		document.writeAllImages(os, options);
	}

	// --------------------
	// File I/O
	// --------------------

	/**
	 * Opens a specified PDF file by its name.
	 * 
	 * @param filename
	 *            Name of the PDF file
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */

	public void openFile(String filename) throws PDFException, IOException {
		// openFile and readFile both call document.open, and loadStream, readStream and
		// loadDocument all call document.load, so the methods in each group behave identically.
		document.open( filename );
	}

	/**
	 * Loads a PDF file from a stream.
	 * 
	 * @param stream
	 *            The stream to load the document from.
	 * @throws PDFException
	 * @throws IOException
	 */
	public void loadStream(InputStream stream) throws PDFException, IOException {
		document.load( stream );
	}

	/**
	 * Reads a PDF file.
	 * 
	 * @param filename
	 *            Name of the PDF file
	 * @throws PDFException
	 * @throws IOException
	 */
	public void readFile(String filename) throws PDFException, IOException {
		document.open( filename );
	}

	/**
	 * Reads a PDF file stream.
	 * 
	 * @param stream
	 *            The stream to read the document from.
	 * @throws PDFException
	 * @throws IOException
	 */

	public void readStream(InputStream stream) throws PDFException, IOException {
		document.load( stream );
	}

	// --------------------
	// Decryption
	// --------------------
	/**
	 * Decrypts the given file.
	 * 
	 * @param fileName
	 *            full name of the file to decrypt
	 * @throws PDFException
	 * @throws IOException
	 */
	public void decryptFile(String fileName, int reason) throws PDFException, IOException {
		// reason is passed through to DocumentCore.decrypt unchanged.
		document.decrypt( fileName, reason );
	}

	/**
	 * Decrypts the document read from the given stream.
	 * 
	 * @param is
	 *            InputStream that contains the PDF document
	 * @throws PDFException
	 * @throws IOException
	 */
	public void decryptStream(InputStream is, int reason) throws PDFException, IOException {
		// The stream counterpart of decryptFile, with reason forwarded unchanged.
		document.decryptStream( is, reason );
	}

	/**
	 * Opens the given document.
	 * 
	 * @param filename
	 *            full name of the file to be opened
	 */
	public void openWithPassword(String filename, int reason) throws PDFException, IOException {
		document.openWithPassword( filename, reason );
	}

	/**
	 * Sets a password for the document.
	 * 
	 * @param password
	 *            Password for document
	 */

	public void setPassword(String password) throws PDFException, IOException {
		document.setPassword( password );
	}

	/**
	 * Loads the source PDF document from an InputStream.
	 * 
	 * @param is
	 *            the InputStream that contains the PDF document.
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void loadDocument(InputStream is) throws IOException, PDFException {
		document.load( is );
	}
	
	/**
	 * Writes the document to the specified OutputStream.
	 * 
	 * @param os
	 *            OutputStream to write the document to.
	 * @throws IOException
	 * @throws PDFException
	 */
	public void writeDocument(OutputStream os) throws IOException, PDFException {
		// Writes the whole document, not its images, to the caller's stream, which stays open.
		document.writeDocument( os );
	}

	/**
	 * Saves document to a new destination. Use this method if saving to a file
	 * system, if you are saving to a stream, use writeDocument(OutputStream os).
	 * 
	 * @param fileName
	 *            name of the file to save the current document.
	 */

	public void saveToFile(String fileName) throws IOException, PDFException {
		// The file counterpart of writeDocument; DocumentCore receives only the name.
		document.saveToFile( fileName );
	}

	/**
	 * Sets the listener that is notified of the progress of the current action.
	 */
	public void setProgressListener(ProgressListener listener) {
		// The listener is held by DocumentCore rather than here, so getProgressListener returns
		// whatever the core currently has.
		document.setProgressListener( listener );
	}

	/**
	 * @return Returns the progressListener.
	 */
	public ProgressListener getProgressListener() {
		return document.getProgressListener();
	}

}
