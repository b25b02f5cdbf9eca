/*
 * Reads and edits the embedded-files name tree stored under the catalog's Names dictionary. The
 * constructor walks the whole tree once and snapshots every file specification into a vector of
 * entries. Later edits through addFile, attachFileSpec or containsFile change the catalog
 * dictionaries but do not refresh that vector. Adding a file builds a Filespec dictionary whose EF
 * entry references an EmbeddedFile stream registered with the writer. It then either appends a
 * name/spec pair or replaces the spec that already carries the same file name. Every Names array
 * is read as flat pairs: an even slot holds the name string and the odd slot after it holds the
 * file specification.
 */
package com.solvalio.catalog;

import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.source.FileDataSource;
import com.solvalio.pdf.content.source.StreamDataSource;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfTextArray;
import com.solvalio.pdf.objects.PdfValue;
import com.solvalio.pdf.output.PdfWriter;
import com.solvalio.pdf.utils.PdfUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class FileAttachments {
	private static final String EMBEDDED_FILES_KEY = "EmbeddedFiles";

	private static final String NAMES_KEY = "Names";

	private static final String KIDS_KEY = "Kids";

	/**
	 * Filled only by the constructor through collectFiles, in tree order with each node's own
	 * pairs before its kids. getFiles hands out this same vector, so callers share it.
	 */
	private Vector files;

	/**
	 * A catalog without Names, or without EmbeddedFiles inside it, leaves the list empty rather
	 * than failing.
	 */
	public FileAttachments(PdfDictionary catalog) throws PDFException {
		files = new Vector();
		PdfDictionary namesDict = (PdfDictionary) catalog.lookup(NAMES_KEY);
		if (namesDict != null) {
			PdfDictionary efiles = (PdfDictionary) namesDict.lookup(EMBEDDED_FILES_KEY);
			if (efiles != null) {
				collectFiles(efiles);
			}
		}
	}

	// Removes the matching embedded file from the name tree; returns true if one was found.
	public boolean containsFile(EmbeddedFile efSpec, PdfDictionary catalog) throws IOException, PDFException {
		// A missing Names or EmbeddedFiles dictionary means there is nothing to remove, so the
		// result is false. Unlike addFile, nothing is created in the catalog here.
		PdfDictionary namesDict = (PdfDictionary) catalog.lookup(NAMES_KEY);
		if (namesDict != null) {
			PdfDictionary efiles = (PdfDictionary) namesDict.lookup(EMBEDDED_FILES_KEY);
			if (efiles != null) {
				return removeFromTree(efiles, efSpec);
			}
		}

		return false;
	}

	/**
	 * Names and EmbeddedFiles are created on demand and put into the catalog before the file is
	 * read, so the catalog is changed even if reading the file later throws.
	 */
	public EmbeddedFile addFile(PdfWriter writer, File file, PdfDictionary catalog) throws IOException, PDFException {
		PdfDictionary namesDict = (PdfDictionary) catalog.lookup(NAMES_KEY);
		if (namesDict == null) {
			namesDict = new PdfDictionary();
			catalog.put(NAMES_KEY, namesDict);
		}

		PdfDictionary efiles = (PdfDictionary) namesDict.lookup(EMBEDDED_FILES_KEY);
		if (efiles == null) {
			efiles = new PdfDictionary();
			namesDict.put(EMBEDDED_FILES_KEY, efiles);
		}

		return addFileToNameTree(writer, file, efiles);
	}

	/**
	 * A node with neither Names nor Kids gets a fresh Names array, so an empty tree becomes a
	 * single leaf. A node with Names takes the file itself. A node with only Kids hands the work
	 * to its first kid alone, and a node with empty Kids yields null.
	 */
	private EmbeddedFile addFileToNameTree(PdfWriter writer, File file, PdfDictionary node) throws IOException, PDFException {
		PdfTextArray names = (PdfTextArray) node.lookup(NAMES_KEY);
		PdfTextArray kids = (PdfTextArray) node.lookup(KIDS_KEY);
		if (names == null && kids == null) {
			names = new PdfTextArray();
			node.put(NAMES_KEY, names);
		}

		if (names != null) {
			int index = -1;
			// Steps over pairs and checks the spec at i+1. index records the spec slot of the
			// first spec whose F string equals the file name; for example, names [a.txt, specA,
			// b.txt, specB] and file b.txt give index 3.
			for (int i = 0; i < names.size(); i += 2) {
				PdfDictionary fileSpec = (PdfDictionary) names.get(i + 1);
				if (fileSpec == null)
					continue;
				PdfString f = (PdfString) fileSpec.get("F");
				if (f != null && PdfUtils.stringsEqual(f.stringValue(), file.getName())) {
					index = i + 1;
					break;
				}
			}
			// A new spec is built even when a match exists, and the old spec is replaced whole, so
			// its previous EF stream is no longer referenced from this pair.
			PdfDictionary fileSpec = new PdfDictionary();

			fileSpec.put("Type", new PdfName("Filespec"));
			fileSpec.put("F", new PdfString(file.getName()));

			FileDataSource extractor = new FileDataSource(file);

			PdfDictionary efParams = new PdfDictionary();
			// Size is the on-disk length narrowed to int. CheckSum comes from the same data source
			// that supplies the stream bytes.
			efParams.put("Size", new PdfInteger((int) file.length()));
			efParams.put("CheckSum", new PdfString(extractor.getChecksum(), 1));

			PdfStream efDict = new PdfStream();
			efDict.put("Type", new PdfName("EmbeddedFile"));
			efDict.put("Params", efParams);
			// The Filter entry has to agree with the bytes passed to setData, which are the
			// compressed form taken from the data source.
			efDict.put("Filter", new PdfName("FlateDecode"));
			efDict.setData(extractor.getCompressedData());

			// The stream is registered with the writer so that EF can hold an indirect reference
			// to it instead of the stream itself.
			PdfReference fileRef = writer.addObject(efDict);

			PdfDictionary efs = new PdfDictionary();
			efs.put("F", fileRef);
			fileSpec.put("EF", efs);

			// With no match, the name is appended before the spec to keep the pairs aligned. With
			// a match, only the spec in its odd slot is swapped, and the existing name string and
			// pair order stay intact.
			if (index == -1) {
				names.add(new PdfString(file.getName()));
				names.add(fileSpec);
			} else {
				names.remove(index);
				names.insert(fileSpec, index);
			}

			// The returned entry wraps the in-memory stream dictionary rather than the reference,
			// which is what attachToNameTree later requires of a spec it will write.
			return new EmbeddedFileEntry(file.getName(),
					new StreamDataSource(efDict));
		} else if (kids != null && kids.size() > 0) {
			return addFileToNameTree(writer, file, (PdfDictionary) kids.get(0));
		} else {
			return null;
		}
	}
	
	/**
	 * Creates Names and EmbeddedFiles in the same way addFile does, then attaches an already built
	 * entry instead of reading a file.
	 */
	public void attachFileSpec(PdfWriter writer, EmbeddedFile efSpec, PdfDictionary catalog) throws IOException, PDFException {
		PdfDictionary namesDict = (PdfDictionary) catalog.lookup(NAMES_KEY);
		if (namesDict == null) {
			namesDict = new PdfDictionary();
			catalog.put(NAMES_KEY, namesDict);
		}

		PdfDictionary efiles = (PdfDictionary) namesDict.lookup(EMBEDDED_FILES_KEY);
		if (efiles == null) {
			efiles = new PdfDictionary();
			namesDict.put(EMBEDDED_FILES_KEY, efiles);
		}

		attachToNameTree(writer, efSpec, efiles);
	}

	/**
	 * Only an EmbeddedFileEntry backed by a StreamDataSource is written; any other EmbeddedFile
	 * leaves the names untouched. Unlike addFileToNameTree, this does not stop after handling the
	 * current node. When the node also has non-empty Kids, the same spec is attached again in the
	 * first kid.
	 */
	private void attachToNameTree(PdfWriter writer, EmbeddedFile efSpec, PdfDictionary node) throws IOException, PDFException {
		PdfTextArray names = (PdfTextArray) node.lookup(NAMES_KEY);
		PdfTextArray kids = (PdfTextArray) node.lookup(KIDS_KEY);
		if (names == null && kids == null) {
			names = new PdfTextArray();
			node.put(NAMES_KEY, names);
		}

		if (names != null && efSpec instanceof EmbeddedFileEntry
				&& ((EmbeddedFileEntry) efSpec).getDataSource() instanceof StreamDataSource) {
			int index = -1;
			for (int i = 0; i < names.size(); i += 2) {
				PdfDictionary fileSpec = (PdfDictionary) names.get(i + 1);
				if (fileSpec == null)
					continue;
				PdfString f = (PdfString) fileSpec.get("F");
				if (f != null && PdfUtils.stringsEqual(f.stringValue(), efSpec.getName())) {
					index = i + 1;
					break;
				}
			}
			PdfDictionary fileSpec = new PdfDictionary();

			fileSpec.put("Type", new PdfName("Filespec"));
			fileSpec.put("F", new PdfString(efSpec.getName()));

			// The entry's existing stream object is handed to the writer again to obtain a
			// reference; no data is read or compressed here.
			PdfReference fileRef = writer.addObject(((StreamDataSource) ((EmbeddedFileEntry) efSpec).getDataSource()).getStream());

			PdfDictionary efs = new PdfDictionary();
			efs.put("F", fileRef);
			fileSpec.put("EF", efs);

			if (index == -1) {
				names.add(new PdfString(efSpec.getName()));
				names.add(fileSpec);
			} else {
				names.remove(index);
				names.insert(fileSpec, index);
			}
		}

		if (kids != null && kids.size() > 0) {
			attachToNameTree(writer, efSpec, (PdfDictionary) kids.get(0));
		}
	}

	/**
	 * Searches depth-first, checking this node's own pairs before each kid in order. The first
	 * match anywhere ends the search with true.
	 */
	private boolean removeFromTree(PdfDictionary node, EmbeddedFile efSpec) throws IOException, PDFException {
		PdfTextArray names = (PdfTextArray) node.lookup(NAMES_KEY);
		if (names != null) {
			for (int i = 0; i < names.size(); i += 2) {
				PdfDictionary fileSpec = (PdfDictionary) names.get(i + 1);
				if (fileSpec == null)
					continue;
				String fileSpecName = null;
				PdfStream embDict = null;

				PdfString nameString = (PdfString) fileSpec.get("F");
				if (nameString != null)
					fileSpecName = nameString.stringValue();
				PdfDictionary efs = (PdfDictionary) fileSpec.get("EF");
				if (efs != null)
					embDict = (PdfStream) efs.get("F");

				// A temporary entry is built around the stored stream only so its size can be
				// compared. A match needs both the same F name and the same getSize as the given
				// spec.
				EmbeddedFileEntry targetSpec = new EmbeddedFileEntry(fileSpecName, new StreamDataSource(embDict));

				if (PdfUtils.stringsEqual(fileSpecName, efSpec.getName()) && efSpec.getSize() == targetSpec.getSize()) {
					// Removing at i twice works because the first removal shifts the spec down
					// into slot i. For example, [a, specA, b, specB] matched at i=2 becomes [a,
					// specA, specB] and then [a, specA].
					names.remove(i);
					names.remove(i); // Both the name and reference.
					return true;
				}
			}
		}

		PdfTextArray kids = (PdfTextArray) node.lookup(KIDS_KEY);
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				if (removeFromTree((PdfDictionary) kids.get(i), efSpec))
					return true;
			}
			return false;
		} else
			return false;
	}

	/**
	 * Reads this node's own pairs first, then recurses into every kid, so entries keep the order
	 * of the tree's leaves.
	 */
	private void collectFiles(PdfDictionary node) throws PDFException {
		PdfTextArray names = (PdfTextArray) node.lookup(NAMES_KEY);
		if (names != null) {
			// Starts at 1 so only the spec slot of each pair is read. Null and non-dictionary
			// values are skipped without adding an entry.
			for (int i = 1; i < names.size(); i += 2) {
				PdfValue value = names.get(i);
				if (value == null)
					continue;
				if (!(value instanceof PdfDictionary))
					continue;
				PdfDictionary fileSpec = (PdfDictionary) value;
				String fileSpecName = null;
				PdfStream embDict = null;

				// The fallback name uses the odd array index, so a spec at index 3 without an F
				// entry is listed as "file3". An F string overrides it.
				fileSpecName = "file" + (i);
				if (fileSpec != null) {
					PdfString nameString = (PdfString) fileSpec.get("F");
					if (nameString != null)
						fileSpecName = nameString.stringValue();
					PdfDictionary efs = (PdfDictionary) fileSpec.get("EF");
					if (efs != null)
						embDict = (PdfStream) efs.get("F");

					// The data source may wrap a null stream when EF or its F entry is absent.
					EmbeddedFileEntry efSpec = new EmbeddedFileEntry(fileSpecName, new StreamDataSource(embDict));

					files.add(efSpec);
				}
			}
		}

		PdfTextArray kids = (PdfTextArray) node.lookup(KIDS_KEY);
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				collectFiles((PdfDictionary) kids.get(i));
			}
		}
	}

	public Vector getFiles() {
		return files;
	}
}
