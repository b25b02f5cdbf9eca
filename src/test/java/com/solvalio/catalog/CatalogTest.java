/*
 * Tests file attachments, page tree edits and inheritance, and viewer preferences. Most tests
 * change a catalog, then save the document to a temporary file and reopen it through saveAndOpen.
 * That way the assertions check what was written, not objects still in memory. The page tree tests
 * build bare Pages and Page dictionaries by hand and read the visiting order through
 * PageTree.forEachPage.
 */
package com.solvalio.catalog;

import static org.junit.Assert.*;

import com.solvalio.core.DocumentCore;
import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfOptions;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfReal;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfTextArray;
import com.solvalio.pdf.output.PdfWriter;
import com.solvalio.pdf.render.resources.ResourceFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CatalogTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8, so for these ASCII texts the file size in bytes equals the
	 * character count.
	 */
	private File file(String name, String text) throws Exception {
		File file = new File(temp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private DocumentCore saveAndOpen(DocumentCore core) throws Exception {
		String path = temp.newFile().getPath();
		// Each call saves to a fresh temporary file and parses it again, passing null for the
		// options.
		core.saveToFile(path);
		return new DocumentCore(path, (PdfOptions) null);
	}

	@Test
	public void attachmentsAreEmbeddedListedReplacedAndRemoved() throws Exception {
		DocumentCore core = new DocumentCore();
		PdfDictionary catalog = core.getDocument().getCatalog();
		PdfWriter writer = new PdfWriter(core.getDocument());
		FileAttachments attachments = new FileAttachments(catalog);
		attachments.addFile(writer, file("a.txt", "first version"), catalog);
		attachments.addFile(writer, file("b.txt", "bee"), catalog);
		// A second file named a.txt must replace the first entry, not add one, as the count of
		// three and the content checked below show.
		attachments.addFile(writer, file("a.txt", "second, longer version"), catalog);

		DocumentCore other = new DocumentCore();
		PdfDictionary otherCatalog = other.getDocument().getCatalog();
		// A separate document gets its own attachment, so that a file spec from another document
		// can be attached here.
		new FileAttachments(otherCatalog).addFile(new PdfWriter(other.getDocument()), file("c.txt", "from elsewhere"), otherCatalog);
		EmbeddedFile foreign = (EmbeddedFile) new FileAttachments(otherCatalog).getFiles().get(0);
		// The EmbeddedFile read from the other catalog must appear after reopening as c.txt, with
		// its 14 bytes.
		attachments.attachFileSpec(writer, foreign, catalog);

		catalog = saveAndOpen(core).getDocument().getCatalog();
		Vector files = new FileAttachments(catalog).getFiles();
		assertEquals(3, files.size());
		// Entries keep their order: the replaced a.txt stays first, then come b.txt and the
		// foreign c.txt.
		EmbeddedFileEntry a = (EmbeddedFileEntry) files.get(0);
		assertEquals("a.txt", a.getName());
		// "second, longer version" is 22 bytes and "first version" is 13, so the size must follow
		// the replacement.
		assertEquals(22, a.getSize());
		assertEquals("second, longer version", new String(a.getDataSource().getStream().getStreamBytes(), "UTF-8"));
		PdfDictionary params = (PdfDictionary) a.getDataSource().getStream().lookup("Params");
		// The CheckSum parameter must be 16 bytes long, the length of the MD5 digest PDF keeps
		// there.
		assertEquals(16, ((PdfString) params.lookup("CheckSum")).getChars().length);
		assertEquals("b.txt", ((EmbeddedFile) files.get(1)).getName());
		assertEquals(3, ((EmbeddedFile) files.get(1)).getSize());
		assertEquals("c.txt", ((EmbeddedFile) files.get(2)).getName());
		assertEquals(14, ((EmbeddedFile) files.get(2)).getSize());

		FileAttachments reopened = new FileAttachments(catalog);
		assertTrue(reopened.containsFile((EmbeddedFile) files.get(1), catalog));
		// A file spec that is not in the catalog, here one with a null data source, must not be
		// reported as contained.
		assertFalse(reopened.containsFile(new EmbeddedFileEntry("none.txt", null), catalog));
		assertEquals(2, new FileAttachments(catalog).getFiles().size());
	}

	/**
	 * Builds a bare leaf with a Name so that order() can identify it; it has no Parent until it is
	 * added.
	 */
	private static PdfDictionary page(String name) {
		PdfDictionary page = new PdfDictionary();
		page.put("Type", new PdfName("Page"));
		page.put("Name", new PdfName(name));
		return page;
	}

	/**
	 * Builds an empty intermediate node with no kids and Count 0; the tree edits must then keep
	 * that count.
	 */
	private static PdfDictionary pages() {
		PdfDictionary pages = new PdfDictionary();
		pages.put("Kids", new PdfTextArray());
		pages.put("Count", new PdfInteger(0));
		return pages;
	}

	/**
	 * Collects each leaf's Name in the order forEachPage visits them, joined with commas for a
	 * one-line comparison.
	 */
	private static String order(PdfDictionary root) throws PDFException {
		List<String> names = new ArrayList<String>();
		PageTree.forEachPage(root, page -> names.add(((PdfName) page.get("Name")).nameValue()));
		return String.join(",", names);
	}

	@Test
	public void pageTreeEditsNestedNodesAndKeepsCounts() throws Exception {
		PdfDictionary root = pages(), nested = pages();
		// Each addPage call appends to the node's kids, as the order p0,p1,p2,p3 checked below
		// shows.
		PageTree.addPage(null, root, page("p0"), 0);
		PageTree.addPage(null, nested, page("p1"), 0);
		PageTree.addPage(null, nested, page("p2"), 0);
		PageTree.addPage(null, root, nested, 0);
		// root's Count is set by hand to 3, p0 plus the two pages inside nested, before the later
		// edits change it.
		root.put("Count", new PdfInteger(3));
		PageTree.addPage(null, root, page("p3"), 0);
		assertEquals("p0,p1,p2,p3", order(root));

		PageTree.insertPage(null, root, page("front"), 0, 0);
		// Index 3 of front,p0,p1,p2,p3 falls on p2, which lives in nested. The new page therefore
		// goes into nested before p2, and the counts rise to 3 for nested and 6 for root.
		PageTree.insertPage(null, root, page("inner"), 3, 90);
		assertEquals("front,p0,p1,inner,p2,p3", order(root));
		assertEquals(6, ((PdfInteger) root.get("Count")).intValue());
		assertEquals(3, ((PdfInteger) nested.get("Count")).intValue());
		PdfDictionary inner = (PdfDictionary) PageTree.getPage(root, 3);
		// The rotation argument is stored on the inserted page as Rotate. Its Parent is the nested
		// node that took it, and findRoot climbs back up to root.
		assertEquals(90, ((PdfInteger) inner.get("Rotate")).intValue());
		assertSame(nested, inner.get("Parent"));
		assertSame(root, PageTree.findRoot(inner));

		// Index 2 is p1, inside nested, so removing it drops nested's Count to 2 and root's to 5.
		PageTree.removePage(root, 2);
		assertEquals("front,p0,inner,p2,p3", order(root));
		assertEquals(5, ((PdfInteger) root.get("Count")).intValue());
		assertEquals(2, ((PdfInteger) nested.get("Count")).intValue());
		// An index past the last page yields a PdfNull object rather than an exception.
		assertEquals("PdfNull", PageTree.getPage(root, 9).getClass().getSimpleName());
	}

	@Test(expected = PDFException.class)
	public void circularPageTreeThrows() throws Exception {
		PdfDictionary root = pages();
		PageTree.addPage(null, root, page("p0"), 0);
		((PdfTextArray) root.get("Kids")).addReference(root);
		// root now lists itself among its kids, so the walk must notice the cycle and throw
		// PDFException instead of recursing forever.
		order(root);
	}

	@Test
	public void pageTreeInheritsFromParent() throws Exception {
		// The parent carries MediaBox, Resources and Rotate and the child page has none, so every
		// value the child reports must come from the parent.
		PdfDictionary root = pages(), resources = new PdfDictionary();
		PdfTextArray box = new PdfTextArray();
		for (double v : new double[] { 0, 0, 612.5, 792 })
			box.add(new PdfReal(v));
		root.put("MediaBox", box);
		root.put("Resources", resources);
		root.put("Rotate", new PdfInteger(90));
		ResourceFactory factory = new ResourceFactory();
		PageTree parent = new PageTree(root, null, factory);
		PageTree child = new PageTree(page("p"), parent, factory);
		assertEquals(612.5, child.getMediaBox().getWidth(), 0);
		// No node sets a CropBox, so the child reports null and does not fall back to the media
		// box.
		assertNull(child.getCropBox());
		assertEquals(90, child.getRotation());
		assertSame(resources, child.getResources().getDictionary());

		DocumentCore core = new DocumentCore();
		// Rotate is set directly on the root Pages dictionary of the underlying document; after
		// saving and reopening, the page tree must report it.
		core.getDocument().getPDDocument().getPages().getCOSObject().setInt("Rotate", 180);
		assertEquals(180, saveAndOpen(core).getPageTree().getRotation());
	}

	@Test
	public void viewerPreferencesReadDefaultsAndWriteThrough() throws Exception {
		DocumentCore core = new DocumentCore();
		PdfDictionary catalog = core.getDocument().getCatalog();
		// With no ViewerPreferences dictionary passed in, the getters report defaults: false, null
		// and 0.
		ViewerPreferences preferences = new ViewerPreferences(catalog, null);
		assertFalse(preferences.getHideToolbar());
		assertNull(preferences.getDuplex());
		assertEquals(0, preferences.getNumCopies());
		// The setters must write through into the catalog, because only the saved and reopened
		// catalog is read below.
		preferences.setHideToolbar(true);
		preferences.setDuplex(ViewerPreferences.DUPLEX_FLIP_LONG_EDGE);
		preferences.setNumCopies(3);
		preferences.setDirection(ViewerPreferences.R2L);

		catalog = saveAndOpen(core).getDocument().getCatalog();
		preferences = new ViewerPreferences(catalog, (PdfDictionary) catalog.lookup("ViewerPreferences"));
		assertTrue(preferences.getHideToolbar());
		// HideMenubar was never set, so it still reads as false after the round trip.
		assertFalse(preferences.getHideMenubar());
		assertEquals("DuplexFlipLongEdge", preferences.getDuplex());
		assertEquals("R2L", preferences.getDirection());
		assertEquals(3, preferences.getNumCopies());
		// toString lists name=value pairs joined by commas and ends with NumCopies and a closing
		// bracket.
		assertTrue(preferences.toString().contains("HideToolbar=true,HideMenubar=false"));
		assertTrue(preferences.toString().endsWith("NumCopies=3]"));
	}
}
