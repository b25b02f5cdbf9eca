package com.solvalio.pdfStudio.toolbar;

/** Chooses the components of a bar to show, by name. */
public interface ComponentFilter {
	/** Whether the component so named is visible when the caller shows (show true) or hides. */
	boolean accepts(String name, boolean show);
}
