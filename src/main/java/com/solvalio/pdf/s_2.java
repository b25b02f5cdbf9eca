package com.solvalio.pdf;

import java.util.List;

/**
 * The items a signature appearance shows.
 */
public interface s_2 {
	/** Keeps only the items the settings show. */
	void b(cb settings);

	/** The lines to draw, one per item. */
	List<String> e();
}
