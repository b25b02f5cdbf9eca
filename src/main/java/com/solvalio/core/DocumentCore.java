/*
 * Holds one PDFBox document together with the raw bytes it was read from, a page tree over its
 * root /Pages node, and cached PageRenderer objects. Every open path ends in load, which keeps the
 * bytes so applyPassword can reopen them, and in setDocument, which rebuilds the wrapper and page
 * tree and drops the cached pages. Security takes two steps: setSecurity records a handler, and
 * finishSecurity protects the document with it; writeDocument runs finishSecurity if it has not
 * yet run. Most operations first call DocumentChecks.ensureOpen.
 */
package com.solvalio.core;

import com.solvalio.catalog.PageTree;
import com.solvalio.pdf.ExtractOptions;
import com.solvalio.pdf.OverlayOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfDocument;
import com.solvalio.pdf.PdfOptions;
import com.solvalio.pdf.ProgressListener;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.FormFields;
import com.solvalio.pdf.input.PdfInput;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfValue;
import com.solvalio.pdf.render.resources.ResourceFactory;
import com.solvalio.pdf.security.EncryptionMode;
import com.solvalio.pdf.security.SecurityHandler;
import com.solvalio.pdf.util.DocumentChecks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

/**
 * A PDF document opened with PDFBox, and what the products do with it.
 */
public class DocumentCore {
	private PdfDocument document;

	private PageTree pageTree;

	/**
	 * Holds the bytes last loaded, kept so a later applyPassword can reopen them with another
	 * password.
	 */
	private byte[] source;

	/**
	 * Set to true by load and stays true until a successful open shows the file is not encrypted,
	 * so it is still true after a failed password.
	 */
	private boolean encrypted;

	/**
	 * Maps a page index to its PageRenderer, and is emptied whenever setDocument installs a new
	 * document.
	 */
	private final Map<Integer, PageRenderer> pages = new HashMap<Integer, PageRenderer>();

	private SecurityHandler securityHandler;

	/**
	 * True once finishSecurity has protected the document with the current handler; setSecurity
	 * resets it to false.
	 */
	private boolean securityApplied;

	/**
	 * Holds the password used by open, load(InputStream) and the openWithPassword and decrypt
	 * methods.
	 */
	private String password;

	private ProgressListener progressListener;

	/**
	 * An empty document.
	 */
	public DocumentCore() throws PDFException {
		setDocument(new PDDocument());
	}

	public DocumentCore(String file, PdfOptions options) throws PDFException {
		this(readFile(file), options);
	}

	public DocumentCore(InputStream in, PdfOptions options) throws PDFException {
		this(readInput(in), options);
	}

	public DocumentCore(URL url, PdfOptions options) throws PDFException {
		this(readURL(url), options);
	}

	public DocumentCore(PdfInput input, PdfOptions options) throws PDFException {
		// Null options mean no password, which openSource turns into the empty user password; a
		// password that doesn't open the file leaves the object built but not open.
		load(input.getBytes(), options == null ? null : options.getPassword());
	}

	static PdfInput readFile(String file) throws PDFException {
		try {
			return new PdfInput(Files.readAllBytes(new File(file).toPath()));
		} catch (IOException e) {
			throw new PDFException("Can't open " + file + ": " + e.getMessage(), e);
		}
	}

	static PdfInput readInput(InputStream in) throws PDFException {
		try {
			return new PdfInput(in.readAllBytes());
		} catch (IOException e) {
			throw new PDFException("Can't read the document: " + e.getMessage(), e);
		}
	}

	private static PdfInput readURL(URL url) throws PDFException {
		try (InputStream in = url.openStream()) {
			return readInput(in);
		} catch (IOException e) {
			throw new PDFException("Can't open " + url + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Opens the bytes with the password, the empty user password when it is null. An encrypted
	 * file that the password does not open stays closed; false then.
	 */
	boolean load(byte[] bytes, String password) throws PDFException {
		source = bytes;
		// Clearing the document and presuming encryption first means a failed password leaves
		// isAuthorized false and keeps applyPassword willing to retry.
		document = null;
		pageTree = null;
		encrypted = true;
		return openSource(password);
	}

	private boolean openSource(String password) throws PDFException {
		try {
			// Mapping null to the empty string lets an encrypted file with an empty user password
			// open without one.
			setDocument(Loader.loadPDF(source, password == null ? "" : password));
			encrypted = document.getPDDocument().isEncrypted();
			return true;
		} catch (InvalidPasswordException e) {
			return false;
		} catch (IOException e) {
			throw new PDFException("Can't open the document: " + e.getMessage(), e);
		}
	}

	private void setDocument(PDDocument pdDocument) throws PDFException {
		document = new PdfDocument(pdDocument);
		// Cached renderers belong to the previous document's pages, so they are dropped.
		pages.clear();
		PdfDictionary root = (PdfDictionary) PdfValue.wrap(pdDocument.getPages().getCOSObject());
		pageTree = new PageTree(root, null, new ResourceFactory());
	}

	/**
	 * Opens the document read with password (a user or owner password); a wrong one changes nothing,
	 * nor does any password given to a file that is not encrypted.
	 */
	public void applyPassword(String password) throws PDFException {
		// Once a file has opened unencrypted, encrypted is false and further passwords are
		// ignored.
		if (encrypted)
			openSource(password);
	}

	/**
	 * @return true when the document is open, false when its password was not given.
	 */
	public boolean isAuthorized() {
		return document != null;
	}

	/**
	 * @return true when the file read was encrypted.
	 */
	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * Records the security that finishSecurity, or else saving, applies: the passwords, the
	 * encryption, the rights granted with the user password (comma-separated among modify, copy,
	 * annotate, fillForms, extract, assemble) and printing (0 none, 1 low resolution, 2 full).
	 */
	public void setSecurity(String userPassword, String ownerPassword, EncryptionMode mode, String permissions, int permLevel) {
		securityHandler = new SecurityHandler(userPassword, ownerPassword, mode, permissions, permLevel);
		securityApplied = false;
	}

	/**
	 * Applies the security set to the document, which is then written encrypted.
	 */
	public void finishSecurity() throws PDFException {
		DocumentChecks.ensureOpen(this);
		if (securityHandler == null)
			return;
		// An encrypted source may be re-protected only when it was opened with owner rights; an
		// unencrypted source needs no check.
		if (encrypted && !document.getPDDocument().getCurrentAccessPermission().isOwnerPermission())
			throw new PDFException("The file read was encrypted: only its owner password allows new security.");
		try {
			// protect installs the policy built from the handler, and PDFBox applies the
			// encryption when the document is saved.
			document.getPDDocument().protect(securityHandler.createPolicy());
		} catch (IOException e) {
			throw new PDFException("Can't apply the security: " + e.getMessage(), e);
		}
		securityApplied = true;
	}

	public boolean isSecurityApplied() {
		return securityApplied;
	}

	/**
	 * @return the security set, null before setSecurity.
	 */
	public SecurityHandler getSecurityHandler() {
		return securityHandler;
	}

	/**
	 * Stamps the field's value as text in the field's rectangle into the content of each page the
	 * options choose (all when options are null or name none).
	 */
	public void addOverlay(FormField field, OverlayOptions options) throws PDFException {
		DocumentChecks.ensureOpen(this);
		if (options == null)
			options = new OverlayOptions();
		// Without a page list every page is stamped, for example 0, 1 and 2 for a three-page
		// document.
		int[] chosen = options.getPages() != null ? options.getPages() : IntStream.range(0, getPageCount()).toArray();
		PDDocument pdDocument = document.getPDDocument();
		PDRectangle rect = field.getRectangle();
		String text = field.getValue() == null ? "" : field.getValue();
		PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
		PDExtendedGraphicsState state = new PDExtendedGraphicsState();
		// Opacity applies to fills, which is how text is painted by default.
		state.setNonStrokingAlphaConstant(options.getOpacity());
		try {
			// The font size is the smaller of 80% of the rectangle's height and the size at which
			// the text just fills its width: for a 200 × 20 rectangle and text 5000 units wide,
			// min(16, 40) gives 16. Empty text has width 0, so the divisor becomes 1 and the
			// height decides.
			float size = Math.min(rect.getHeight() * 0.8f, rect.getWidth() * 1000 / Math.max(1, font.getStringWidth(text)));
			for (int page : chosen) {
				// Appending with a reset context wraps the existing content in a save and restore
				// of the graphics state, so leftover transforms don't move the stamp; the new
				// stream is compressed.
				try (PDPageContentStream content = new PDPageContentStream(pdDocument, pdDocument.getPage(page), AppendMode.APPEND, true, true)) {
					content.setGraphicsStateParameters(state);
					content.beginText();
					content.setFont(font, size);
					// The baseline is raised so that a band 0.7 of the font size high is centred:
					// with height 20 and size 16 it sits (20 - 11.2) / 2 = 4.4 points above the
					// bottom.
					content.newLineAtOffset(rect.getLowerLeftX(), rect.getLowerLeftY() + (rect.getHeight() - size * 0.7f) / 2);
					content.showText(text);
					content.endText();
				}
			}
		} catch (IOException e) {
			throw new PDFException("Can't add the overlay: " + e.getMessage(), e);
		}
	}

	/**
	 * @return the fields of the document's form, null when it has no form or is not open.
	 */
	public FormFields getFormFields() {
		PDAcroForm form = document == null ? null : document.getPDDocument().getDocumentCatalog().getAcroForm();
		return form == null ? null : new FormFields(form);
	}

	/**
	 * The page at index of the open document; one PageRenderer a page, kept while the document stays.
	 */
	public PageRenderer getPage(int index) throws PDFException {
		DocumentChecks.ensureOpen(this);
		// computeIfAbsent returns the same renderer on repeated calls, so its last render scale
		// persists until setDocument clears the map.
		return pages.computeIfAbsent(index, i -> new PageRenderer(this, i));
	}

	public PdfDocument getDocument() {
		return document;
	}

	/**
	 * The page tree of the root /Pages node.
	 */
	public PageTree getPageTree() {
		return pageTree;
	}

	public int getPageCount() {
		return document == null ? 0 : document.getPDDocument().getNumberOfPages();
	}

	public void writeDocument(OutputStream out) throws IOException, PDFException {
		DocumentChecks.ensureOpen(this);
		// A file read encrypted can be saved only after setSecurity, or after decrypt or
		// decryptStream has marked its security for removal.
		if (securityHandler == null && encrypted && !document.getPDDocument().isAllSecurityToBeRemoved())
			throw new PDFException("The file read was encrypted: set its security again (setSecurity) to save it.");
		// Security that is set but not yet applied is applied here, so it always reaches the saved
		// bytes.
		if (securityHandler != null && !securityApplied)
			finishSecurity();
		document.getPDDocument().save(out);
	}

	public void saveToFile(String fileName) throws IOException, PDFException {
		try (OutputStream out = new FileOutputStream(fileName)) {
			writeDocument(out);
		}
	}

	/**
	 * Opens a file with the password kept by setPassword (the empty user password without one).
	 */
	public void open(String file) throws PDFException {
		// Unlike openWithPassword, a password that doesn't open the file here only leaves the
		// object unopened, with no exception.
		load(readFile(file).getBytes(), password);
	}

	public void load(InputStream in) throws PDFException {
		load(readInput(in).getBytes(), password);
	}

	/**
	 * Keeps password for the opens that follow.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Opens file with the password kept; throws when it does not open it or does not grant reason,
	 * a PDF permission bit (4 print, 8 modify, 16 copy, 32 annotate, 256 fill forms, ...).
	 */
	public void openWithPassword(String file, int reason) throws PDFException {
		openFor(readFile(file), reason);
	}

	/**
	 * Opens file as openWithPassword does and drops its encryption: it is then written plain.
	 */
	public void decrypt(String file, int reason) throws PDFException {
		openFor(readFile(file), reason);
		// Marking the security for removal also lets writeDocument save without setSecurity.
		document.getPDDocument().setAllSecurityToBeRemoved(true);
	}

	public void decryptStream(InputStream in, int reason) throws PDFException {
		openFor(readInput(in), reason);
		document.getPDDocument().setAllSecurityToBeRemoved(true);
	}

	private void openFor(PdfInput input, int reason) throws PDFException {
		if (!load(input.getBytes(), password))
			throw new PDFException("The password does not open the document.");
		// Every bit of reason must be granted, so reason 20 (print 4 + copy 16) fails when either
		// right is missing.
		if ((document.getPDDocument().getCurrentAccessPermission().getPermissionBytes() & reason) != reason) {
			// On refusal the document is set aside as if it had never opened, so isAuthorized
			// returns false.
			document = null;
			pageTree = null;
			throw new PDFException("The password does not grant permission " + reason + ".");
		}
	}

	/**
	 * Writes a zip of the pages' images, one entry a page: prefix, page number, extension.
	 */
	public void writeAllImages(OutputStream os, ExtractOptions options) throws PDFException, IOException {
		DocumentChecks.ensureOpen(this);
		ZipOutputStream zip = new ZipOutputStream(os);
		int count = getPageCount();
		for (int i = 0; i < count; i++) {
			// With prefix "page" the entries are page1, page2 and so on, each followed by the
			// extension for the image type.
			zip.putNextEntry(new ZipEntry(options.getPrefix() + (i + 1) + ExtractOptions.getExtension(options.getImageType())));
			// Each page is written straight into the open entry, at the options' dpi and image
			// type.
			getPage(i).writeImageWithOptions(zip, options);
			zip.closeEntry();
			// The listener is called after each page with the 1-based count done and the total.
			if (progressListener != null)
				progressListener.pageDone(i + 1, count);
		}
		// finish, not close, ends the archive, which leaves os open for the caller.
		zip.finish();
	}

	public void writeAllImagesAtResolution(OutputStream os, double dpi, String prefix) throws PDFException, IOException {
		// Everything except dpi and prefix keeps ExtractOptions' defaults.
		ExtractOptions options = new ExtractOptions();
		options.setDpi(dpi);
		options.setPrefix(prefix);
		writeAllImages(os, options);
	}

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}
}
