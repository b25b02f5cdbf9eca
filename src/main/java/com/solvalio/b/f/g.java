package com.solvalio.b.f;

import com.solvalio.pdf.cb;
import com.solvalio.pdf.s_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A signature appearance over items given label to text.
 */
public class g implements s_2 {
	private final Map<String, String> items;

	public g(Map<String, String> items) {
		this.items = new LinkedHashMap<>(items);
	}

	@Override
	public void b(cb settings) {
		items.keySet().removeIf(label -> !settings.shows(label));
	}

	@Override
	public List<String> e() {
		List<String> lines = new ArrayList<>();
		items.forEach((label, text) -> lines.add(label + ": " + text));
		return lines;
	}
}
