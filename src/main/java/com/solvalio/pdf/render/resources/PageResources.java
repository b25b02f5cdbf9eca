/*
 * Links resource dictionaries into a chain; getDictionary walks toward the root until it finds
 * one.
 */
package com.solvalio.pdf.render.resources;

import com.solvalio.pdf.objects.PdfDictionary;

/**
 * A page's /Resources dictionary; where the page has none, its parent's.
 */
public class PageResources {
	private final PageResources parent;

	private final PdfDictionary dictionary;

	public PageResources(PageResources parent, PdfDictionary dictionary) {
		this.parent = parent;
		this.dictionary = dictionary;
	}

	public PdfDictionary getDictionary() {
		// The recursion climbs past every level without a dictionary and gives null when no level
		// in the chain has one.
		if (dictionary == null && parent != null)
			return parent.getDictionary();
		return dictionary;
	}
}
