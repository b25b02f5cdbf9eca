/*
 * Holds label-to-text pairs for a signature appearance, drops those the settings hide, and renders
 * the rest as lines.
 */
package com.solvalio.b.f;

import com.solvalio.pdf.AppearanceItems;
import com.solvalio.pdf.AppearanceSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A signature appearance over items given label to text.
 */
public class LabeledItems implements AppearanceItems {
	private final Map<String, String> items;

	public LabeledItems(Map<String, String> items) {
		// Copying into insertion order makes lines follow the caller's map order and leaves the
		// caller's map untouched.
		this.items = new LinkedHashMap<>(items);
	}

	@Override
	public void keepShown(AppearanceSettings settings) {
		items.keySet().removeIf(label -> !settings.shows(label));
	}

	@Override
	public List<String> getLines() {
		List<String> lines = new ArrayList<>();
		// Each pair becomes "label: text", so Reason with approval gives "Reason: approval".
		items.forEach((label, text) -> lines.add(label + ": " + text));
		return lines;
	}
}
