/*
 * Resolves the studio's data folder when the class loads and creates it, together with any missing
 * parents.
 */
package com.solvalio.pdfStudio.settings;

import java.io.File;

/**
 * Where the studio keeps its data, and the password of its certificate key store.
 */
public class AppSettings {
	/** The folder the system property solvalio.dataDir names, else .solvalio in the user's home. */
	public static final File DATA_DIR = new File(System.getProperty("solvalio.dataDir",
			new File(System.getProperty("user.home"), ".solvalio").getPath()));

	public static final String KEYSTORE_PASSWORD = "changeit";

	static {
		// Runs once, at class load; a folder that already exists is left as it is.
		DATA_DIR.mkdirs();
	}
}
