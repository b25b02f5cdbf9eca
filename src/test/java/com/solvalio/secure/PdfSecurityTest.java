/*
 * Builds small PDFs with PDFBox in a temporary folder, runs them through PdfSecurity and checks
 * the result by reloading the written bytes with PDFBox. Encryption is checked per EncryptionMode
 * for both passwords, the key length and each permission bit. Locked input must stay unreadable
 * and unsavable until a password is given. Created fields and overlays must land on the right
 * pages, and the launcher is checked by what it prints.
 */
package com.solvalio.secure;

import static org.junit.Assert.*;

import com.solvalio.pdf.OverlayOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.security.EncryptionMode;

import java.awt.geom.Rectangle2D;
import java.io.*;
import java.nio.file.Files;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfSecurityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A PDF of pages pages, media box [100 100 500 500], [0 0 300 300] on the page tree root. */
	private File pdf(int pages) throws IOException {
		File file = folder.newFile();
		try (PDDocument doc = new PDDocument()) {
			// PDRectangle(100, 100, 400, 400) is x, y, width, height, so each page has its own box
			// with its origin at 100,100; the root's 300-wide box is seen only through
			// getPageTree, and field rectangles shift by the page's origin.
			for (int i = 0; i < pages; i++)
				doc.addPage(new PDPage(new PDRectangle(100, 100, 400, 400)));
			doc.getPages().getCOSObject().setItem(COSName.MEDIA_BOX, new PDRectangle(300, 300).getCOSArray());
			doc.save(file);
		}
		return file;
	}

	/**
	 * Writes into memory so the result can be reloaded with PDFBox and compared with what
	 * saveToFile wrote.
	 */
	private static byte[] write(PdfSecurity security) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		security.writeTo(out);
		return out.toByteArray();
	}

	@Test
	public void opensFromFileStreamAndURL() throws Exception {
		File file = pdf(2);
		PdfSecurity[] opened = { new PdfSecurity(file.getPath(), null), new PdfSecurity(new FileInputStream(file), null),
				new PdfSecurity(file.toURI().toURL(), null) };
		for (PdfSecurity security : opened) {
			assertEquals(2, security.getDocument().getPDDocument().getNumberOfPages());
			assertEquals(300, security.getPageTree().getMediaBox().getWidth(), 0);
		}
	}

	@Test
	public void encryptsWithEachModeGrantingOnlyTheRightsSet() throws Exception {
		// Indexed by EncryptionMode ordinal. Names are comma-separated, trimmed and
		// case-insensitive, and the level sets printing: 0 gives neither print right, 1 print
		// without faithful print, 2 both.
		String[] permissions = { "modify,annotate", " copy , FillForms", "extract,assemble", "" };
		int[] levels = { 0, 1, 2, 2 };
		// print, faithful print, modify, copy, annotate, fill forms, extract, assemble
		String[] expected = { "00101000", "10010100", "11000011", "11000000" };
		// Trace: mode 0 grants only modify and annotate (00101000), and mode 3, with no names at
		// level 2, grants only the two print rights.
		for (EncryptionMode mode : EncryptionMode.values()) {
			int i = mode.ordinal();
			PdfSecurity security = new PdfSecurity(pdf(1).getPath(), null);
			// Even ordinals take setSecurity then finishSecurity, odd ones a single applySecurity;
			// both must end in the same state.
			if (i % 2 == 0) {
				security.setSecurity("user", "owner", mode, permissions[i], levels[i]);
				security.finishSecurity();
				assertTrue(security.isSecurityApplied());
			} else
				security.applySecurity("user", "owner", mode, permissions[i], levels[i]);
			assertEquals(mode, security.getSecurityHandler().getEncryptionMode());
			File saved = folder.newFile();
			security.saveToFile(saved.getPath());
			assertTrue(security.isSecurityApplied());
			// The saveToFile output and a later writeTo must both be encrypted alike.
			for (byte[] bytes : new byte[][] { Files.readAllBytes(saved.toPath()), write(security) }) {
				try {
					Loader.loadPDF(bytes).close();
					fail("opened without a password");
				} catch (InvalidPasswordException expectedException) {
				}
				try (PDDocument doc = Loader.loadPDF(bytes, "user")) {
					assertEquals(mode.getKeyLength(), doc.getEncryption().getLength());
					AccessPermission p = doc.getCurrentAccessPermission();
					boolean[] rights = { p.canPrint(), p.canPrintFaithful(), p.canModify(), p.canExtractContent(),
							p.canModifyAnnotations(), p.canFillInForm(), p.canExtractForAccessibility(), p.canAssembleDocument() };
					// r follows the order in the comment above expected.
					for (int r = 0; r < rights.length; r++)
						assertEquals(mode + " right " + r, expected[i].charAt(r) == '1', rights[r]);
				}
				try (PDDocument doc = Loader.loadPDF(bytes, "owner")) {
					assertTrue(doc.getCurrentAccessPermission().isOwnerPermission());
				}
			}
		}
	}

	@Test
	public void encryptedFileStaysClosedUntilItsPasswordIsGiven() throws Exception {
		PdfSecurity source = new PdfSecurity(pdf(1).getPath(), null);
		// setSecurity without finishSecurity is enough for writeTo to encrypt; empty names at
		// level 0 grant nothing.
		source.setSecurity("user", "owner", EncryptionMode.AES_128, "", 0);
		byte[] bytes = write(source);
		// Without a password it is secured but unauthorized, gives null fields and refuses to
		// write.
		PdfSecurity security = new PdfSecurity(new ByteArrayInputStream(bytes), null);
		assertFalse(security.isAuthorized());
		assertTrue(security.isSecured());
		assertNull(security.getFormFields());
		try {
			security.writeTo(new ByteArrayOutputStream());
			fail("saved a closed document");
		} catch (PDFException expected) {
		}
		security.setUserPassword("wrong");
		assertFalse(security.isAuthorized());
		security.setUserPassword("user");
		assertTrue(security.isAuthorized());
		// A final copy for the lambdas, since security is reassigned below.
		PdfSecurity user = security;
		// Authorized by the user password alone, writing throws, even after new security is set.
		assertThrows(PDFException.class, () -> write(user));
		user.setSecurity("user2", "owner2", EncryptionMode.AES_128, "", 0);
		assertThrows(PDFException.class, () -> write(user));
		security = new PdfSecurity(new ByteArrayInputStream(bytes), null);
		// Only the owner password lets new security be set and written; owner2 then opens the
		// output.
		security.setOwnerPassword("owner");
		assertTrue(security.isAuthorized());
		assertTrue(security.getDocument().getPDDocument().getCurrentAccessPermission().isOwnerPermission());
		security.setSecurity("user2", "owner2", EncryptionMode.AES_128, "", 0);
		Loader.loadPDF(write(security), "owner2").close();
	}

	@Test
	public void createdFieldIsListedAndSavedOnItsPage() throws Exception {
		PdfSecurity security = new PdfSecurity(pdf(2).getPath(), null);
		// No fields gives null, not an empty Vector.
		assertNull(security.getFormFields());
		security.createFormField(1, "name", new Rectangle2D.Double(10, 20, 200, 30));
		security.setOwnerPassword("x");
		assertEquals("name", ((FormField) security.getFormFields().get(0)).getName());
		PdfSecurity reopened = new PdfSecurity(new ByteArrayInputStream(write(security)), null);
		Vector fields = reopened.getFormFields();
		assertEquals(1, fields.size());
		assertEquals("name", ((FormField) fields.get(0)).getName());
		PDDocument doc = reopened.getDocument().getPDDocument();
		assertTrue(doc.getPage(0).getAnnotations().isEmpty());
		PDAnnotation widget = doc.getPage(1).getAnnotations().get(0);
		// x 10, y 20, width 200, height 30, shifted by page 1's own origin 100,100: 10+100=110,
		// 20+100=120, 110+200=310, 120+30=150.
		assertEquals("[110.0,120.0,310.0,150.0]", widget.getRectangle().toString());
		assertEquals(doc.getPage(1).getCOSObject(), widget.getPage().getCOSObject());
	}

	@Test
	public void overlayStampsTheValueOnTheChosenPages() throws Exception {
		PdfSecurity security = new PdfSecurity(pdf(3).getPath(), null);
		// Default options stamp every page.
		FormField all = security.createFormField(0, "all", new Rectangle2D.Double(10, 10, 300, 40));
		all.setValue("EVERYWHERE");
		security.addOverlay(all, new OverlayOptions());
		FormField some = security.createFormField(0, "some", new Rectangle2D.Double(10, 100, 300, 40));
		some.setValue("CONFIDENTIAL");
		OverlayOptions options = new OverlayOptions();
		// Only index 1, which is page 2 in PDFTextStripper's 1-based count; the opacity leaves the
		// extracted text unchanged.
		options.setPages(1);
		options.setOpacity(0.5f);
		security.addOverlay(some, options);
		try (PDDocument doc = Loader.loadPDF(write(security))) {
			PDFTextStripper stripper = new PDFTextStripper();
			for (int page = 1; page <= 3; page++) {
				stripper.setStartPage(page);
				stripper.setEndPage(page);
				String text = stripper.getText(doc);
				assertTrue(text.contains("EVERYWHERE"));
				assertEquals(page == 2, text.contains("CONFIDENTIAL"));
			}
		}
	}

	@Test
	public void anyLicenseKeyLeavesTheDemoVersion() {
		// Neither setter unlocks with this key, so the version keeps the demo suffix.
		PdfSecurity.setLicenseKey("ABCD-1234");
		PdfSecurity.setLicenseKeyForApplet("ABCD-1234", null);
		assertTrue(PdfSecurity.getVersion().endsWith(" - Demo Version"));
	}

	@Test
	public void launcherPrintsUsageAndWritesTheKeyRequest() throws Exception {
		// System.out and user.dir are process-wide, so both are restored in finally.
		PrintStream out = System.out;
		String dir = System.getProperty("user.dir");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			// The key request is written to user.dir, here the temporary folder.
			System.setProperty("user.dir", folder.getRoot().getPath());
			PdfSecurity.SecurityLauncher.main(new String[0]);
			PdfSecurity.SecurityLauncher.main(new String[] { "-keyreq" });
		} finally {
			System.setOut(out);
			System.setProperty("user.dir", dir);
		}
		// Takes the first .keyreq file; if none was written, indexing the empty array fails the
		// test.
		File request = folder.getRoot().listFiles((directory, name) -> name.endsWith(".keyreq"))[0];
		String text = printed.toString("UTF-8");
		assertTrue(text.startsWith(PdfSecurity.getVersion()));
		assertTrue(text.contains("Usage: java -jar "));
		assertTrue(text.contains(request.getAbsolutePath()));
		assertTrue(new String(Files.readAllBytes(request.toPath()), "UTF-8").contains("Product: 20"));
	}
}
