/*
 * Applies and inspects PDF encryption and passwords, adds overlays and form fields, and saves the
 * result, all by forwarding to one DocumentCore built from a stream, file name or URL. Security is
 * set through setSecurity or applySecurity, which make the same call, and finishSecurity and
 * isSecurityApplied then act on the core's state. saveToFile or writeTo write the document out.
 * The static license and version methods work through LicenseChecker without an instance, using
 * the byte code 20 that the nested launcher also passes.
 */
package com.solvalio.secure;

import com.solvalio.core.DocumentCore;
import com.solvalio.db.LauncherBase;
import com.solvalio.db.LicenseChecker;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.FormFields;
import com.solvalio.pdf.OverlayOptions;
import com.solvalio.catalog.PageTree;
import com.solvalio.pdf.PdfDocument;
import com.solvalio.pdf.PdfOptions;
import com.solvalio.pdf.security.EncryptionMode;
import com.solvalio.pdf.security.SecurityHandler;

import java.applet.Applet;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * This class enables you to secure PDF files. It allows access to applying user and owner passwords and setting
 * select permissions.
 */
public class  PdfSecurity {

	/**
	 * Private Variables
	 */
	private DocumentCore document;
	
	/**
	 * getVersion returns this unless LicenseChecker reports a demo, in which case it returns
	 * DEMO_SECURITY_PRODUCT_NAME, which adds a suffix.
	 */
	private static final String SECURITY_PRODUCT_NAME = "jPDFSecure v2014R2";
	private static final String DEMO_SECURITY_PRODUCT_NAME = SECURITY_PRODUCT_NAME + " - Demo Version";
	
	/**
	 * The command-line entry point: hands args, the product name, code 20 and two file names to
	 * LauncherBase.run.
	 */
	public static class SecurityLauncher extends LauncherBase {
		public static void main(String[] args) {
			new SecurityLauncher().run(args, SECURITY_PRODUCT_NAME, (byte) 20, "jPDFSecure.keyreq", "jPDFSecure.jar");
		}
	}

	
	/**
	 * Stream Constructor.
	 * 
	 * @param is
	 *            InputStream that contains PDF document.
	 * 
	 * @throws PDFException
	 */

	public PdfSecurity(InputStream is, PdfOptions options) throws PDFException {
		// Every constructor needs a source, since the class has no empty constructor; options are
		// forwarded unchanged.
		document = new DocumentCore(is, options);
	}

	public PdfSecurity(String filename, PdfOptions options) throws PDFException {
		document = new DocumentCore(filename, options );
	}

	public PdfSecurity(URL url, PdfOptions options) throws PDFException {
		document = new DocumentCore(url, options);
	}


	/**
	 * Sets the owner and user passwords to document.
	 * 
	 * @param userPassword
	 *            The password required to open the document.
	 * @param ownerPassword
	 *            The owner password.
	 * @param mode
	 *            Specify the algorithm for encryption.
	 * @param permissions
	 *            Permissions to set to PDF document.
	 * @param permLevel
	 * @throws PDFException
	 */	
	public void setSecurity(String userPassword, String ownerPassword, EncryptionMode mode, String permissions, int permLevel) throws PDFException {
		// All five arguments, including the permissions string and permLevel, go to
		// DocumentCore.setSecurity as given.
		document.setSecurity( userPassword, ownerPassword, mode, permissions, permLevel);
	}

	/**
	 * Sets the owner and user passwords to document.
	 * 
	 * @param userPassword
	 * @param ownerPassword
	 * @param mode
	 * @param permissions
	 * @param permLevel
	 * @throws PDFException
	 */	
	public void applySecurity(String userPassword, String ownerPassword, EncryptionMode mode, String permissions, int permLevel) throws PDFException {
		// Makes exactly the same DocumentCore.setSecurity call as setSecurity, so the two methods
		// are interchangeable.
		document.setSecurity( userPassword, ownerPassword, mode, permissions, permLevel);
	}
	
	/**
	 * @return True if the document is encrypted.
	 */
	public boolean isSecured(){
		// Differs from isSecurityApplied, which asks the core whether security was applied rather
		// than whether the document is encrypted.
		return document.isEncrypted();
	}
	
	//-------------------
	// Document
	//-------------------
	/**
	 * @return The PDF document.
	 */
	public PdfDocument getDocument() {
		return document.getDocument();
	}
	
	/**
	 * @return The document's page tree.
	 */
	public PageTree getPageTree() {
		return document.getPageTree();
	}
	
	/**
	 * @return The document's security handler.
	 */
	public final SecurityHandler getSecurityHandler(){
		return document.getSecurityHandler();
	}

	/**
	 * Finalizes the security that has been applied.
	 */
	public void finishSecurity() throws PDFException{
		// Acts on the security already passed to setSecurity or applySecurity.
		document.finishSecurity();
	}
	
	/**
	 * @return True if the security has been applied.
	 */
	public boolean isSecurityApplied() {
		return document.isSecurityApplied();
	}

	/**
	 * Saves document to a new destination. Use this method if saving to a file
	 * system, if you are saving to a stream, use writeTo(OutputStream os).
	 * 
	 * @param fileName
	 *            name of the file to save the current document.
	 * @throws IOException
	 * @throws PDFException
	 */

	public void saveToFile(String fileName) throws IOException, PDFException {
		// DocumentCore does the saving; writeTo is the stream counterpart and leaves the stream
		// open.
		document.saveToFile( fileName );
	}

	/**
	 * This method writes the document to an outputStream.
	 * 
	 * @param os
	 *            the OutputStream to write the document to.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void writeTo(OutputStream os) throws IOException, PDFException {
		document.writeDocument( os );
	}
	
	/**
	 * Sets the license key for the software
	 * 
	 * @param key
	 *            Your licensekey to enable the software.
	 */
	 public static void setLicenseKey(String key) {
		 // Calls LicenseChecker.verify with code 20 and discards the boolean it returns, so the
		 // caller gets no result.
		 LicenseChecker.verify( key, (byte) 20);
	 }
	 
	 /**
		 * Sets the license key for the software
		 * 
		 * @param key
		 *            Your licensekey to enable the software.
		 */
		 public static void setLicenseKeyForApplet(String key, Applet applet) {
			 // The applet variant, with the same code 20; its result is discarded too.
			 LicenseChecker.verifyForApplet(key, (byte) 20, applet);
		 }
		
	/**
	 * Returns the version of jPDFSecure. If the version of jPDFSecure is a demo version, then a string indicating that this is a demo version will be included in the return value of this
	 * method.
	 * 
	 * @return the version of jPDFSecure.
	 */
	public static String getVersion() {
		if (LicenseChecker.isDemo())
			return DEMO_SECURITY_PRODUCT_NAME;
		
		return SECURITY_PRODUCT_NAME;
	}
	
	/**
	 * To determine whether the document is authorized to open.
	 */
	public boolean isAuthorized() {
		return document.isAuthorized();
	}

	/**
	 * Sets the owner password.
	 * @param password
	 */
	public void setOwnerPassword(String password) throws PDFException {
		// setOwnerPassword and setUserPassword make the same applyPassword call, so the core
		// receives the password without being told which kind it is.
		document.applyPassword( password );
	}
	
	/**
	 * Sets the user password.
	 * @param password
	 */
	public void setUserPassword(String password) throws PDFException {
		document.applyPassword( password );
	}
	
	/**
	 * Add an overlay/watermark to the document.
	 */
	public void addOverlay(FormField field, OverlayOptions overlay) throws PDFException {
		// field and overlay go to DocumentCore.addOverlay unchanged.
		document.addOverlay(field, overlay);
	}
	
	/**
	 * Creates a form field in this page with the specified name and bounds.
	 * @param name the new field name
	 * @param rect the new field bounds
	 * @throws PDFException for any exceptions
	 */
	public FormField createFormField(int pageIndex, String name, Rectangle2D rect) throws PDFException{
		// The page at pageIndex creates the field, which is returned to the caller.
		return document.getPage(pageIndex).createFormField(name, rect);
	}
	
	/**
	 * @return The document's form fields, or null if it has none.
	 */
	public Vector getFormFields() {
		// Returns null when the core has no FormFields object; otherwise returns its raw Vector of
		// fields.
		FormFields f = document.getFormFields();
		return f == null ? null : f.getFields();
	}
}
