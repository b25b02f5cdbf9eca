/*
 * Builds the labelled lines of a signature's visible text in a fixed order and drops any item left
 * null.
 */
package com.solvalio.pdfStudio.signing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * What a signature shows: signer name, reason, location and date, each under its label.
 */
public class SignatureAppearance {
	public static final String NAME = "Signed by";
	public static final String REASON = "Reason";
	public static final String LOCATION = "Location";
	public static final String DATE = "Date";

	/**
	 * Insertion order is the display order: name, reason, location, date.
	 */
	private final Map<String, String> data = new LinkedHashMap<>();

	public SignatureAppearance(String signerName, String reason, String location, Date date) {
		data.put(NAME, signerName);
		data.put(REASON, reason);
		data.put(LOCATION, location);
		// The pattern ends in the zone offset, such as +0200, taken from the default time zone.
		data.put(DATE, date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(date));
		// items not given don't show
		data.values().removeIf(Objects::isNull);
	}

	/** Label to text, in the order they show. */
	public Map<String, String> getAppearanceData() {
		// The live map is returned, so a caller's changes alter what shows.
		return data;
	}
}
