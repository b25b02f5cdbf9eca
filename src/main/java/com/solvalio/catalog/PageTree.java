/*
 * Holds the inheritable attributes of a page-tree node and provides static operations on a tree of
 * Pages and Page dictionaries. An instance is built for one node from that node's dictionary and
 * its parent's instance. It takes Resources through the factory and falls back to the parent's
 * MediaBox, CropBox and Rotate when the node lacks them. The static methods find a page by index,
 * using each Pages kid's Count to skip whole subtrees, and keep Count in step along the path when
 * pages are inserted or removed. Each walk carries an identity set of the nodes on the current
 * path, so a Kids entry pointing back to an ancestor raises a PDFException instead of recursing
 * forever.
 */
package com.solvalio.catalog;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfTextArray;
import com.solvalio.pdf.objects.PdfValue;
import com.solvalio.pdf.output.PdfWriter;
import com.solvalio.pdf.render.resources.PageResources;
import com.solvalio.pdf.render.resources.ResourceFactory;
import com.solvalio.pdf.utils.PdfUtils;
import com.solvalio.pdf.utils.RectUtils;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class PageTree {
	private PageResources resources;

	private Rectangle2D mediaBox;

	private Rectangle2D cropBox;

	private int rotation;

	/**
	 * Called once for each leaf, in document order, by forEachPage.
	 */
	public static interface PageVisitor {
		public void visitPage(PdfDictionary page) throws PDFException;
	}

	public static interface PageAttributes {
		public PdfDictionary getDictionary();

		public void inheritFrom(PageTree parentTree, PdfDictionary parent, int defaultRotate) throws PDFException;
	}

	/**
	 * Identifies a page by the Kids array that holds it and its slot in that array, so getPage can
	 * read it without knowing the parent node.
	 */
	private static class PageLocation {
		public PdfTextArray kids;

		public int index;

		public PageLocation(PdfTextArray kids, int index) {
			this.kids = kids;
			this.index = index;
		}
	}

	public PageTree() {
	}

	/**
	 * A null parentTree marks a root node: the boxes then stay null when the dictionary lacks
	 * them, and rotation keeps whatever toInt yields for the node's own entry.
	 */
	public PageTree(PdfDictionary root, PageTree parentTree, ResourceFactory resFactory) throws PDFException {
		// Inherit resource from parent if we have it otherwise get
		// the default
		PageResources parentResources = null;

		if (parentTree != null)
			parentResources = parentTree.getResources();

		resources = resFactory.createResources(parentResources,
				(PdfDictionary) root.get("Resources"));

		// Inherit or default mediabox.
		mediaBox = RectUtils.toRectangle((PdfTextArray) root
				.get("MediaBox"));
		// The parent's box is used only when this node's own array is missing or did not convert
		// to a rectangle.
		if (mediaBox == null && parentTree != null) {
			mediaBox = parentTree.getMediaBox();
		}

		// Inherit or default cropbox.
		cropBox = RectUtils.toRectangle((PdfTextArray) root.get("CropBox"));
		if (cropBox == null && parentTree != null) {
			cropBox = parentTree.getCropBox();
		}
		// Rotation is read first and replaced by the parent's value only when the key is absent,
		// so an explicit Rotate of 0 still overrides a parent's 90.
		rotation = PdfUtils.toInt(root.get("Rotate"));
		if (root.get("Rotate") == null && parentTree != null)
			rotation = parentTree.getRotation();
	}

	public static void forEachPage(PdfDictionary root, PageVisitor visitor) throws PDFException {
		forEachPage(root, visitor, newNodeSet());
	}

	/**
	 * Visits leaves depth-first in Kids order. The node passed in is read as having a Kids array,
	 * because the loop uses it without a null check.
	 */
	private static void forEachPage(PdfDictionary root, PageVisitor visitor, Set<PdfDictionary> ancestors) throws PDFException {
		if (root == null)
			throw new PDFException("Missing Pages entry in file catalog.");

		enterNode(root, ancestors);
		try {
			// Walk the page tree, passing each page to the visitor
			PdfTextArray kids = (PdfTextArray) root.get("Kids");
			for (int kidnum = 0; kidnum < kids.size(); kidnum++) {
				PdfDictionary kid = (PdfDictionary) kids.get(kidnum);
				String nodeType = getNodeType(kid);
				// The identity comparison holds because getNodeType only ever returns these two
				// literals.
				if (nodeType == "Pages") {
					forEachPage(kid, visitor, ancestors);
				} else {
					visitor.visitPage(kid);
				}
			}
		} finally {
			// The node is removed in finally, so a node reached again through a sibling branch is
			// not reported as a cycle. Only nodes still on the current path count.
			ancestors.remove(root);
		}
	}

	/**
	 * Uses identity, so two distinct dictionaries that compare equal are tracked separately.
	 */
	private static Set<PdfDictionary> newNodeSet() {
		return Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
	}

	private static void enterNode(PdfDictionary node, Set<PdfDictionary> ancestors) throws PDFException {
		if (!ancestors.add(node))
			throw new PDFException("Circular reference in page tree.");
	}

	/**
	 * Classifies by the presence of Kids rather than by Type: any dictionary with Kids is a Pages
	 * node, and everything else is a page.
	 */
	public static String getNodeType(PdfDictionary pageEntry) throws PDFException {
		return pageEntry.get("Kids") != null ? "Pages" : "Page";
	}

	/**
	 * Appends at the end of this node only. Count is raised on this node but not on its ancestors.
	 */
	public static PdfReference addPage(PdfWriter writer, PdfDictionary pagesEntry, PdfDictionary pageEntry, int defaultRotate)
			throws PDFException {
		PdfTextArray kids = (PdfTextArray) pagesEntry.get("Kids");
		if (kids == null) {
			kids = new PdfTextArray();
			pagesEntry.put("Kids", kids);
		}

		// Kids gets a reference to the page and the page gets a Parent reference back, which is
		// the upward link findRoot follows.
		PdfReference kidRef = kids.addReference(pageEntry);
		pageEntry.putReference("Parent", pagesEntry);
		applyRotate(pagesEntry, pageEntry, defaultRotate);
		int oldCount = PdfUtils.toInt(pagesEntry.get("Count"));
		pagesEntry.put("Count", new PdfInteger(oldCount + 1));

		return kidRef;
	}

	public static PdfReference insertPage(PdfWriter writer, PdfDictionary pagesEntry, PdfDictionary pageEntry, int pageIndex, int defaultRotate) throws PDFException {
		return insertPage(writer, pagesEntry, pageEntry, pageIndex, defaultRotate, newNodeSet());
	}

	private static PdfReference insertPage(PdfWriter writer, PdfDictionary pagesEntry, PdfDictionary pageEntry, int pageIndex, int defaultRotate,
			Set<PdfDictionary> ancestors) throws PDFException {
		enterNode(pagesEntry, ancestors);
		try {
			return insertPageInNode(writer, pagesEntry, pageEntry, pageIndex, defaultRotate, ancestors);
		} finally {
			ancestors.remove(pagesEntry);
		}
	}

	private static PdfReference insertPageInNode(PdfWriter writer, PdfDictionary pagesEntry, PdfDictionary pageEntry, int pageIndex, int defaultRotate,
			Set<PdfDictionary> ancestors) throws PDFException {
		// pageIndex is relative to this node, so any index at or past its Count appends here.
		int oldCount = PdfUtils.toInt(pagesEntry.get("Count"));

		// If this is beyond the end of the doc, place it in this location
		// Add to this directory, reassign parent.
		if (pageIndex >= oldCount) {
			PdfTextArray kids = (PdfTextArray) pagesEntry.get("Kids");
			PdfReference kidRef = kids.addReference(pageEntry);
			pageEntry.putReference("Parent", pagesEntry);
			pagesEntry.put("Count", new PdfInteger(oldCount + 1));
			applyRotate(pagesEntry, pageEntry, defaultRotate);

			return kidRef;
		}

		int pageCount = 0; // Search offset for page.
		PdfTextArray kids = (PdfTextArray) pagesEntry.get("Kids");

		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kidEntry = (PdfDictionary) kids.get(i);

			String entryType = getNodeType(kidEntry);

			if (entryType == "Pages") {
				// Kid is a pages directory, get its size.
				int kidCount = PdfUtils.toInt(kidEntry.get("Count"));

				// Uses >= so an index equal to the end of a subtree goes into that subtree, where
				// it becomes an append. For example, kids [Pages Count 3, Page] with pageIndex 3
				// inserts at the end of the first subtree, not before the trailing page.
				if (pageCount + kidCount >= pageIndex) {
					// Page is in this directory.
					PdfReference kidRef = insertPage(writer, kidEntry, pageEntry, pageIndex - pageCount, defaultRotate, ancestors);

					// This node's Count is raised after the recursive call, which has already
					// raised the counts below it.
					pagesEntry.put("Count", new PdfInteger(oldCount + 1));
					return kidRef;
				} else {
					// Page is not in this kid, skip above it.
					pageCount += kidCount;
				}
			} else {
				// Kid is a page, if its where we want to be, drop our entry
				// before it.
				if (pageCount == pageIndex) {
					// Inserting at i gives the new page the old page's position and moves that
					// page one slot later.
					PdfReference kidRef = kids.insertReference(pageEntry, i);
					pageEntry.putReference("Parent", pagesEntry);
					applyRotate(pagesEntry, pageEntry, defaultRotate);
					pagesEntry.put("Count", new PdfInteger(oldCount + 1));
					return kidRef;
				} else {
					// otherwise skip it.
					pageCount++;
				}
			}
		}

		// If we get here, something funny is up, since we are still not
		// at the index and have hit the end. Just treat this as the
		// append
		// case.
		return addPage(writer, pagesEntry, pageEntry, defaultRotate);
	}

	/**
	 * Writes Rotate on the page only when the requested value differs from the parent node's own
	 * Rotate; otherwise the page relies on inheritance. For example, a parent with Rotate 90 and a
	 * requested rotate of 90 leaves the page without its own entry.
	 */
	private static void applyRotate(PdfDictionary pagesEntry, PdfDictionary pageEntry, int rotate) throws PDFException {
		if (rotate != PdfUtils.toInt(pagesEntry.get("Rotate"))) {
			pageEntry.put("Rotate", new PdfInteger(rotate));
		}
	}

	public static void removePage(PdfDictionary pagesEntry, int pageIndex) throws PDFException {
		removePage(pagesEntry, pageIndex, newNodeSet());
	}

	private static void removePage(PdfDictionary pagesEntry, int pageIndex, Set<PdfDictionary> ancestors) throws PDFException {
		enterNode(pagesEntry, ancestors);
		try {
			removePageFromNode(pagesEntry, pageIndex, ancestors);
		} finally {
			ancestors.remove(pagesEntry);
		}
	}

	/**
	 * Uses the same offset walk as insertion but tests subtrees with > because the index must name
	 * an existing page. For example, kids [Pages Count 3, Page] with pageIndex 3 skips the subtree
	 * (0+3 > 3 is false) and removes the trailing page.
	 */
	private static void removePageFromNode(PdfDictionary pagesEntry, int pageIndex, Set<PdfDictionary> ancestors) throws PDFException {
		int pageCount = 0; // Search offset for page.
		PdfTextArray kids = (PdfTextArray) pagesEntry.get("Kids");

		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kidEntry = (PdfDictionary) kids.get(i);
			String entryType = getNodeType(kidEntry);

			if (entryType == "Pages") {
				// The kid is a pages directory, get its size.
				int kidCount = PdfUtils.toInt(kidEntry.get("Count"));

				if (pageCount + kidCount > pageIndex) {
					// It is, search in that directory for
					// the same index and then return after
					// decrementing count.
					removePage(kidEntry, pageIndex - pageCount, ancestors);
					// Count is decremented on the way back up, so every node on the path loses
					// one.
					int oldCount = PdfUtils.toInt(pagesEntry.get("Count"));
					pagesEntry.put("Count", new PdfInteger(oldCount - 1));
					return;
				} else {
					// Not in this pages, skip its page entries
					pageCount += kidCount;
				}
			} else {
				// Kid is a page, if it is the one we want, delete it.
				if (pageCount == pageIndex) {
					// Only the Kids entry is removed; the page dictionary and its Parent entry are
					// left unchanged.
					kids.remove(i); // Delete the page.
					int oldCount = PdfUtils.toInt(pagesEntry.get("Count"));
					pagesEntry.put("Count", new PdfInteger(oldCount - 1));
					return;
				} else {
					// otherwise skip it.
					pageCount++;
				}
			}
		}
		// Page index was not found, nothing removed.
		return;
	}

	/**
	 * An index that matches no page yields a PdfNull object rather than a Java null.
	 */
	public static PdfValue getPage(PdfDictionary pagesEntry, int pageIndex) throws PDFException {
		PageLocation loc = findPageLocation(pagesEntry, pageIndex);
		if (loc != null)
			return loc.kids.getObject(loc.index);
		else
			return new PdfNull();
	}

	private static PageLocation findPageLocation(PdfDictionary pagesEntry, int pageIndex) throws PDFException {
		return findPageLocation(pagesEntry, pageIndex, newNodeSet());
	}

	private static PageLocation findPageLocation(PdfDictionary pagesEntry, int pageIndex, Set<PdfDictionary> ancestors) throws PDFException {
		enterNode(pagesEntry, ancestors);
		try {
			return findPageLocationInNode(pagesEntry, pageIndex, ancestors);
		} finally {
			ancestors.remove(pagesEntry);
		}
	}

	/**
	 * For example, kids [Page, Pages Count 2, Page] with pageIndex 2 skips the first page (offset
	 * 1). The subtree then holds it because 1+2 > 2, so the search continues inside it with index
	 * 1.
	 */
	private static PageLocation findPageLocationInNode(PdfDictionary pagesEntry, int pageIndex, Set<PdfDictionary> ancestors) throws PDFException {
		int pageCount = 0; // Search offset for page.
		PdfTextArray kids = (PdfTextArray) pagesEntry.get("Kids");

		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kidEntry = (PdfDictionary) kids.get(i);

			String entryType = getNodeType(kidEntry);

			if (entryType == "Pages") {
				// Kid is a pages directory, get its size.
				int kidCount = PdfUtils.toInt(kidEntry.get("Count"));

				if (pageCount + kidCount > pageIndex) {
					// Page is in this directory.
					return findPageLocation(kidEntry, pageIndex - pageCount, ancestors);
				} else {
					// Page is not in this kid, skip above it.
					pageCount += kidCount;
				}
			} else {
				// Kid is a page, if this is the page,
				// return its location.
				if (pageCount == pageIndex) {
					return new PageLocation(kids, i);
				} else {
					// otherwise skip it.
					pageCount++;
				}
			}
		}
		// Reached when the index lies past the last page that the Kids and Count values account
		// for.
		return null;
	}

	/**
	 * Follows Parent links upward until a node has none, and returns that node; a node with no
	 * Parent is returned as is. The visited set makes a Parent loop throw instead of spinning
	 * forever.
	 */
	public static PdfDictionary findRoot(PdfDictionary entry) throws PDFException {
		PdfDictionary thisEntry = entry;
		Set<PdfDictionary> visited = newNodeSet();

		while (thisEntry.get("Parent") != null) {
			enterNode(thisEntry, visited);
			thisEntry = (PdfDictionary) thisEntry.get("Parent");
		}

		return thisEntry;
	}

	public PageResources getResources() {
		return resources;
	}

	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	public Rectangle2D getCropBox() {
		return cropBox;
	}

	public int getRotation() {
		return rotation;
	}

	/**
	 * The setters replace the values computed by the constructor; nothing is written back to any
	 * dictionary.
	 */
	public void setCropBox(Rectangle2D cropBox) {
		this.cropBox = cropBox;
	}

	public void setMediaBox(Rectangle2D mediaBox) {
		this.mediaBox = mediaBox;
	}

	public void setResources(PageResources resources) {
		this.resources = resources;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

}
