/*
 * Certificate and key-store helpers for document signing. Generic certificates become X.509
 * objects by re-parsing their encoding, and a loose certificate set is ordered into a leaf-to-root
 * chain. Chain entries are checked against the trusted-certificate table by fingerprint, and
 * digest fingerprints are formatted as colon-separated hex. The class also reads attributes from
 * X.500 names, loads the key store and certificate files, and renders a preview image of a
 * signature appearance. Loading the class creates the signing directory under the data directory
 * if it is missing.
 */
package com.solvalio.pdfStudio.signing;

import com.solvalio.b.FormDocument;
import com.solvalio.b.FormPage;
import com.solvalio.b.f.AppearanceWriter;
import com.solvalio.b.f.LabeledItems;
import com.solvalio.pdf.AppearanceItems;
import com.solvalio.pdf.AppearanceSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TrustedCertificates;
import com.solvalio.pdf.b.StringChecks;
import com.solvalio.pdf.d.b.FormWidget;
import com.solvalio.pdfStudio.settings.AppSettings;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.RSAKey;
import java.util.Collection;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;

public class SignatureCertificates {
	private static final String CERT_TYPE = "X.509";
	
	public static final String CERT_ALIAS_PREFIX = "cert_alias";
	public static final String KEY_ALIAS_PREFIX = "key_alias";

	public static final String RSA_ALGORITHM = "RSA";
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	public static final String PRNG_ALGORITHM = "SHA1PRNG";
	public static final int KEY_SIZE = 2048;

	public static final File SIGN_DIR = new File(AppSettings.DATA_DIR, "sign");

	static {
		// mkdir creates only the last path level, so this succeeds only when the data directory
		// already exists; its result is ignored.
		if (!SIGN_DIR.exists())
			SIGN_DIR.mkdir();
	}

	public static X509Certificate[] toX509Array(Certificate[] certs) throws CertificateException {
		X509Certificate[] a = new X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			a[i] = toX509(certs[i]);
		}
		return a;
	}

	public static X509Certificate toX509(Certificate cert) throws CertificateException {
		// Re-parsing the encoded bytes with the X.509 factory turns any Certificate with an X.509
		// encoding into an X509Certificate, and throws CertificateException if the bytes do not
		// parse.
		return (X509Certificate) CertificateFactory.getInstance(CERT_TYPE).generateCertificate(
				new ByteArrayInputStream(cert.getEncoded()));
	}

	/**
	 * Attempt to build a path from the signer to a self-signed cert.
	 */
	public static X509Certificate[] buildCertificateChain(X509Certificate[] certs) {
		int pathIndex = 0;

		X509Certificate[] tmp = certs.clone();
		X509Certificate[] chain = new X509Certificate[certs.length];

		X509Certificate signingCert = null;
		// Every self-signed certificate (issuer equals subject) goes to the front of the chain; if
		// several exist, the walk below starts from the last one found.
		for (int i = 0; i < tmp.length; i++) {
			if (tmp[i].getIssuerDN().equals(tmp[i].getSubjectDN())) {
				signingCert = tmp[i];
				chain[pathIndex++] = signingCert;
			}
		}

		if (signingCert == null)
			return certs;

		boolean chainFound = false;
		// Each pass takes the first certificate issued by the current one's subject, skipping the
		// current certificate itself, and stops when no such child is found.
		do {
			chainFound = false;
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i].getIssuerDN().equals(signingCert.getSubjectDN()) && tmp[i] != signingCert) {
					signingCert = tmp[i];
					chain[pathIndex++] = signingCert;
					chainFound = true;
					break;
				}
			}
		} while (chainFound);

		X509Certificate[] resultCerts = new X509Certificate[pathIndex];
		System.arraycopy(chain, 0, resultCerts, 0, pathIndex);

		// The chain was built root first, so it is reversed here; for input [leaf, root,
		// intermediate] it was [root, intermediate, leaf] and becomes [leaf, intermediate, root].
		X509Certificate[] result = new X509Certificate[pathIndex];
		for (int i = 0; i < pathIndex; i++) {
			result[i] = resultCerts[resultCerts.length - 1 - i];
		}

		return result;
	}

	public static boolean isTrusted(X509Certificate cert, X509Certificate[] chain) {
		if (chain == null)
			return false;

		// The index starts past the end, so no entry is checked until the given certificate is
		// met; entries before it never count, and a certificate absent from the chain gives false.
		int selfSignIndex = chain.length;

		for (int i = 0; i < chain.length; i++) {
			if (chain[i].equals(cert)) {
				selfSignIndex = i;
			}

			// from the given cert onward, look each chain entry up in the trusted table
			if (i >= selfSignIndex && TrustedCertificates.getCertificates().containsKey(TrustedCertificates.getFingerprint(chain[i]))) {
				return true;
			}
		}

		return false;
	}

	public static int getKeySize(PublicKey key) {
		// RSA size is the modulus bit length (2048 for a 2048-bit key), DSA size is the bit length
		// of the prime p, and any other key type gives 0.
		if (key instanceof RSAKey) {
			return ((RSAKey) key).getModulus().bitLength();
		} else if (key instanceof DSAKey) {
			return ((DSAKey) key).getParams().getP().bitLength();
		} else {
			return 0;
		}
	}
	
	public static String getFingerprint(byte[] buffer, String algorithm) {
		
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// An unknown digest algorithm yields null rather than an exception.
			return null;
		}

		byte[] fp = md.digest(buffer);
		// BigInteger drops leading zero digits, so '0's go back in front up to two digits a byte;
		// for example, digest bytes 0x0A 0xFF give "AFF", then "0AFF".
		StringBuffer sb = new StringBuffer(new BigInteger(1, fp).toString(16).toUpperCase());

		while (sb.length() < fp.length * 2) {
			sb.insert(0, '0');
		}

		if (sb.length() > 2) {
			// The loop reads the growing length, so a colon lands after every two hex digits:
			// "0AFF" becomes "0A:FF" when ':' is inserted at index 2, then i is 5, which equals
			// the length, and the loop stops.
			for (int i = 2; i < sb.length(); i+=3) {
				sb.insert(i, ':');
			}
		}

		return sb.toString();

	}

	public static KeyStore loadKeyStore() throws IOException, GeneralSecurityException {
		// load the certificate keystore, or create one if the file does not exist
		File keyStoreFile = new File(AppSettings.DATA_DIR, "pscerts");

		KeyStore keyStore;
		if (keyStoreFile.exists()) {
			keyStore = KeyStoreLoader.load(keyStoreFile, AppSettings.KEYSTORE_PASSWORD);
		} else {
			keyStore = KeyStoreLoader.load(null, null);
		}

		return keyStore;
	}
	

	public static X509Certificate[] loadCertificates(File file) throws FileNotFoundException, CertificateException {
		FileInputStream fIn = new FileInputStream(file);
		CertificateFactory cf = CertificateFactory.getInstance(CERT_TYPE);
		// generateCertificates reads every certificate in the stream, so one file can supply a
		// whole chain.
		Collection certs = cf.generateCertificates(fIn);
		try {
			fIn.close();
		} catch (IOException e) {
			// just closing the file, safe to continue.
		}
		return (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]);
	}
	
	public static String uniqueAlias(String base, KeyStore keyStore) throws KeyStoreException {
		// Numbering starts at 1, so with "cert_alias1" and "cert_alias2" taken, base "cert_alias"
		// yields "cert_alias3".
		int ord = 1;
		String alias = base + ord;
		while (keyStore.containsAlias(alias)) {
			alias = base + (++ord);
		}

		return alias;
	}

	public static String getCommonName(X500Principal cert) {
		if (cert == null) {
			return null;
		}

		return getX500Attribute(cert, X509Name.CN);
	}
	
	public static String getDisplayName(X500Principal cert){
		String name = getCommonName(cert);
		// Falls back from CN to OU to O, and returns null when every one of them is missing.
		if (StringChecks.isBlank(name)){
			name = getX500Attribute(cert, X509Name.OU);
		}
		if (StringChecks.isBlank(name)){
			name = getX500Attribute(cert, X509Name.O);
		}
		return name;
	}

	public static String getX500Attribute(X500Principal cert, ASN1ObjectIdentifier id) {
		if (cert == null) {
			return null;
		}

		// The name is parsed from its RFC 2253 string, and when an attribute repeats, only its
		// first value is returned.
		X509Name x500Name = new X509Name(cert.getName());
		Vector values = x500Name.getValues(id);

		if (values != null && !values.isEmpty()) {
			return values.get(0).toString();
		}

		return null;
	}

	public static String getPrincipalAttribute(X509Principal principal, ASN1ObjectIdentifier id) throws CertificateEncodingException {
		Vector values = principal.getValues(id);

		if (values != null && values.size() > 0) {
			return values.get(0).toString();
		}

		return null;
	}
	
	public static BufferedImage createSignatureImage(SignatureAppearance sigField, AppearanceSettings settings) throws PDFException{
		// The preview is a one-page 350 by 120 form whose single signature field,
		// "signaturefield1", covers the whole page, so widget 0 below is that field.
		Rectangle2D pageSize = new Rectangle2D.Double(0, 0, 350, 120);
		
		FormDocument fmDoc = new FormDocument();
		fmDoc.addPage(pageSize.getWidth(), pageSize.getHeight());
		FormPage fmPage = fmDoc.getFormPage(0);
		fmPage.addSignatureField("signaturefield" + 1, pageSize);
		
		// Without both an appearance and settings, no image is rendered and null is returned.
		if(sigField != null && settings!=null){
			FormWidget widget = fmDoc.getForm().getWidgets().get(0);
			AppearanceItems apt =  new LabeledItems(sigField.getAppearanceData());
			apt.keepShown(settings);
			new AppearanceWriter(apt).write(fmDoc, widget, apt.getLines(), fmPage);
			return fmPage.renderImage();
		}
		
		
		return null;
	}
}
