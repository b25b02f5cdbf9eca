package com.solvalio.pdf;

import java.util.List;

/**
 * The items a signature appearance shows.
 */
public interface AppearanceItems {
	/** Keeps only the items the settings show. */
	void keepShown(AppearanceSettings settings);

	/** The lines to draw, one per item. */
	List<String> getLines();
}
