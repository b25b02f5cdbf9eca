/*
 * A set of labels a signature appearance shows, tested by exact match.
 */
package com.solvalio.pdf;

import java.util.List;

/**
 * Which items of a signature appearance show, by label.
 */
public class AppearanceSettings {
	private final List<String> shown;

	public AppearanceSettings(String... shown) {
		// List.of copies the labels into an unmodifiable list and throws on a null label.
		this.shown = List.of(shown);
	}

	public boolean shows(String label) {
		return shown.contains(label);
	}
}
