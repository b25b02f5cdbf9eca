/*
 * Tests the static helpers of SignatureCertificates and the signature image that
 * SignatureAppearance draws. A three-level certificate chain (root, intermediate, signer) is
 * generated once and shared by every test. The chain is used to convert and load certificate
 * files, to order chains, and to check trust against a key store written into a fresh data folder.
 * The remaining tests measure key sizes, format fingerprints, read X.500 name attributes and count
 * dark pixels in rendered signature images.
 */
package com.solvalio.pdfStudio.signing;

import static com.solvalio.pdfStudio.signing.SignatureAppearance.*;
import static com.solvalio.pdfStudio.signing.SignatureCertificates.*;
import static org.junit.Assert.*;

import com.solvalio.pdf.AppearanceSettings;
import com.solvalio.pdfStudio.settings.AppSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.*;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HexFormat;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class SignatureCertificatesTest {
	/**
	 * These pairs are kept so the intermediate and the signer can be signed by their issuers. The
	 * signer's own private key is never kept.
	 */
	static KeyPair rootKey, interKey;
	static X509Certificate root, inter, signer;

	@BeforeClass
	public static void makeCertificates() throws Exception {
		// before the classes load: a data folder not there yet
		System.setProperty("solvalio.dataDir", Files.createTempDirectory("sign").resolve("data").toString());
		rootKey = keys("RSA", 1024);
		interKey = keys("RSA", 1024);
		// The root is self-signed: its subject and issuer match, and its own key signs it.
		root = certificate("CN=Root", "CN=Root", rootKey.getPublic(), rootKey.getPrivate());
		inter = certificate("CN=Inter", "CN=Root", interKey.getPublic(), rootKey.getPrivate());
		signer = certificate("CN=Signer", "CN=Inter", keys("RSA", 1024).getPublic(), interKey.getPrivate());
	}

	static KeyPair keys(String algorithm, int size) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
		generator.initialize(size);
		return generator.generateKeyPair();
	}

	static X509Certificate certificate(String subject, String issuer, PublicKey key, PrivateKey issuerKey) throws Exception {
		// Every certificate has serial number one and the same validity span, and each is signed
		// with SHA256withRSA by the issuer key passed in.
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(issuer),
				BigInteger.ONE, new Date(0), new Date(4000000000000L), new X500Name(subject), key)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	@Test
	public void convertsAndLoadsCertificates() throws Exception {
		X509Certificate[] both = { root, signer };
		// The converted array must hold the same certificates in the same order.
		assertArrayEquals(both, toX509Array(new Certificate[] { root, signer }));
		File file = new File(AppSettings.DATA_DIR, "two.cer");
		try (OutputStream out = new FileOutputStream(file)) {
			// Two DER certificates are written back to back; loading must return both, in file
			// order.
			out.write(root.getEncoded());
			out.write(signer.getEncoded());
		}
		assertArrayEquals(both, loadCertificates(file));
	}

	@Test
	public void buildsChainFromSignerToRoot() {
		// Given out of order, the chain must come back starting at the signer and ending at the
		// self-signed root.
		assertArrayEquals(new X509Certificate[] { signer, inter, root },
				buildCertificateChain(new X509Certificate[] { inter, signer, root }));
		X509Certificate[] noRoot = { signer, inter };
		// Without a root, the very same array instance is returned, not a copy.
		assertSame(noRoot, buildCertificateChain(noRoot));
	}

	@Test
	public void trustsChainsReachingTheKeyStore() throws Exception {
		assertTrue(SIGN_DIR.isDirectory());
		X509Certificate[] chain = { signer, inter, root };
		// No key store file exists yet in the fresh data folder, so the loaded store is empty and
		// nothing is trusted.
		assertEquals(0, loadKeyStore().size());
		assertFalse(isTrusted(signer, chain));
		KeyStore store = KeyStoreLoader.load(null, null);
		store.setCertificateEntry(uniqueAlias(CERT_ALIAS_PREFIX, store), inter);
		// The alias taken first was cert_alias1, so the next free one is cert_alias2.
		assertEquals("cert_alias2", uniqueAlias(CERT_ALIAS_PREFIX, store));
		File file = new File(AppSettings.DATA_DIR, "pscerts");
		try (OutputStream out = new FileOutputStream(file)) {
			// Saved under the file name and password that loadKeyStore() is expected to read.
			store.store(out, AppSettings.KEYSTORE_PASSWORD.toCharArray());
		}
		try {
			assertTrue(loadKeyStore().isCertificateEntry("cert_alias1"));
			assertTrue(isTrusted(signer, chain));
			assertTrue(isTrusted(inter, chain));
			// the trusted certificate comes before the given one, or the given one is not in the chain
			assertFalse(isTrusted(root, chain));
			assertFalse(isTrusted(signer, new X509Certificate[] { inter, root }));
			assertFalse(isTrusted(signer, null));
		} finally {
			// Deleted again so that other tests still find no key store file, whatever order they
			// run in.
			file.delete();
		}
	}

	@Test
	public void measuresKeysAndFingerprints() throws Exception {
		assertEquals(1024, getKeySize(rootKey.getPublic()));
		assertEquals(2048, getKeySize(keys("DSA", 2048).getPublic()));
		// An EC key gives 0.
		assertEquals(0, getKeySize(keys("EC", 256).getPublic()));
		// The fingerprint is uppercase hex pairs separated by colons.
		assertEquals("A9:99:3E:36:47:06:81:6A:BA:3E:25:71:78:50:C2:6C:9C:D0:D8:9D", getFingerprint("abc".getBytes(), "SHA-1"));
		// An unknown digest name gives null rather than an exception.
		assertNull(getFingerprint(new byte[1], "NO-SUCH-DIGEST"));
		// digests with one or two leading zero digits keep them: 0x0A.. and 0x00.. both occur here
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		for (int i = 0; i < 1000; i++) {
			// Two bytes taken from i, low byte first.
			byte[] data = { (byte) i, (byte) (i >> 8) };
			assertEquals(HexFormat.ofDelimiter(":").withUpperCase().formatHex(sha1.digest(data)), getFingerprint(data, "SHA-1"));
		}
	}

	@Test
	public void readsNameAttributes() throws Exception {
		X500Principal full = new X500Principal("CN=Ann Lee, OU=Sales, O=Acme, CN=Second");
		// When the name has two CN values, the first one wins.
		assertEquals("Ann Lee", getCommonName(full));
		assertNull(getCommonName(null));
		// The display name falls back from CN to OU to O, and is null when none of them is
		// present.
		assertEquals("Ann Lee", getDisplayName(full));
		assertEquals("Sales", getDisplayName(new X500Principal("OU=Sales, O=Acme")));
		assertEquals("Acme", getDisplayName(new X500Principal("O=Acme")));
		assertNull(getDisplayName(new X500Principal("C=DE")));
		assertEquals("Acme", getX500Attribute(full, X509Name.O));
		X509Principal principal = new X509Principal("CN=Ann Lee, O=Acme");
		assertEquals("Acme", getPrincipalAttribute(principal, X509Name.O));
		assertNull(getPrincipalAttribute(principal, X509Name.OU));
	}

	@Test
	public void drawsSignatureImage() throws Exception {
		SignatureAppearance appearance = new SignatureAppearance("Ann Lee", "Approval", "Berlin", new Date(0));
		BufferedImage all = createSignatureImage(appearance, new AppearanceSettings(NAME, REASON, LOCATION, DATE));
		// The image has a fixed size, whichever items are shown.
		assertEquals(350, all.getWidth());
		assertEquals(120, all.getHeight());
		// the first line lies in rows 0 to 20; hidden items leave the rest blank
		assertTrue(dark(all, 0, 21) > 0 && dark(all, 21, 120) > 0);
		BufferedImage nameOnly = createSignatureImage(appearance, new AppearanceSettings(NAME));
		assertTrue(dark(nameOnly, 0, 21) > 0);
		assertEquals(0, dark(nameOnly, 21, 120));
		// names in Latin, Greek and Cyrillic scripts beyond Western Latin
		appearance = new SignatureAppearance("Jiří Dvořák, Łukasz, Γιώργος, Пётр", null, null, null);
		assertTrue(dark(createSignatureImage(appearance, new AppearanceSettings(NAME)), 0, 21) > 0);
		// A null appearance or null settings gives no image.
		assertNull(createSignatureImage(null, new AppearanceSettings(NAME)));
		assertNull(createSignatureImage(appearance, null));
	}

	static int dark(BufferedImage image, int fromRow, int toRow) {
		// Counts the pixels whose lowest byte, the blue channel, is below 128: white gives 0xFF
		// and is not counted, black gives 0 and is.
		int count = 0;
		for (int y = fromRow; y < toRow; y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xFF) < 128)
					count++;
		return count;
	}
}
