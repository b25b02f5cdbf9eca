/*
 * A guard to call before document operations; it throws PDFException whenever core.isAuthorized()
 * is false.
 */
package com.solvalio.pdf.util;

import com.solvalio.core.DocumentCore;
import com.solvalio.pdf.PDFException;

public class DocumentChecks {

	/**
	 * Throws when the document is not open: an encrypted file whose password was not given.
	 */
	public static void ensureOpen(DocumentCore core) throws PDFException {
		if (!core.isAuthorized())
			throw new PDFException("The document is encrypted and its password was not given.");
	}
}
