/*
 * Maps the certificates of the key store that SignatureCertificates loads, keyed by SHA-1
 * fingerprint so that a certificate can be found by its fingerprint. The store is loaded again on
 * every call, so changes to it show up, at the cost of a reload each time.
 */
package com.solvalio.pdf;

import com.solvalio.pdfStudio.signing.SignatureCertificates;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The trusted certificates: those in the certificate key store.
 */
public class TrustedCertificates {
	/** The certificates of the key store, read anew on each call, keyed by {@link #getFingerprint}. */
	public static Map<String, Certificate> getCertificates() {
		try {
			KeyStore keyStore = SignatureCertificates.loadKeyStore();
			Map<String, Certificate> table = new HashMap<>();
			// KeyStore.getCertificate gives null for an alias without a certificate, and such
			// aliases are skipped. Two aliases holding the same certificate collapse into one
			// entry.
			for (String alias : Collections.list(keyStore.aliases())) {
				Certificate cert = keyStore.getCertificate(alias);
				if (cert != null)
					table.put(getFingerprint(cert), cert);
			}
			return table;
		} catch (IOException | GeneralSecurityException e) {
			// Load failures become unchecked, so callers declare nothing.
			throw new IllegalStateException("Can't read the certificate key store", e);
		}
	}

	/** The certificate's SHA-1 fingerprint. */
	public static String getFingerprint(Certificate cert) {
		try {
			return SignatureCertificates.getFingerprint(cert.getEncoded(), "SHA-1");
		} catch (CertificateEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
