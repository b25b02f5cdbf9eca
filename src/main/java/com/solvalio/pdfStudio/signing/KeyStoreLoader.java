/*
 * Opens a key store of the JVM's default type, either from a file or as a new empty store.
 */
package com.solvalio.pdfStudio.signing;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class KeyStoreLoader {
	/**
	 * The key store held in the file, or a new empty one when the file is null.
	 */
	public static KeyStore load(File file, String password) throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// try-with-resources accepts a null resource and skips closing it; KeyStore.load with a
		// null stream sets up an empty store.
		try (InputStream in = file == null ? null : new FileInputStream(file)) {
			keyStore.load(in, password == null ? null : password.toCharArray());
		}
		return keyStore;
	}
}
