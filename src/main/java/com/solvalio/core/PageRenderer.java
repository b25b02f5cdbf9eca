package com.solvalio.core;

import org.apache.pdfbox.pdmodel.PDPage;

/**
 * One page of a DocumentCore.
 */
public class PageRenderer {
	private final DocumentCore core;

	private final int index;

	PageRenderer(DocumentCore core, int index) {
		this.core = core;
		this.index = index;
	}

	PDPage getPDPage() {
		return core.getDocument().getPDDocument().getPage(index);
	}
}
