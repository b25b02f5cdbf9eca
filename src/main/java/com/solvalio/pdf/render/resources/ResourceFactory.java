/*
 * Builds PageResources; pass a null parent for the top of a chain.
 */
package com.solvalio.pdf.render.resources;

import com.solvalio.pdf.objects.PdfDictionary;

public class ResourceFactory {

	public PageResources createResources(PageResources parent, PdfDictionary dictionary) {
		return new PageResources(parent, dictionary);
	}
}
