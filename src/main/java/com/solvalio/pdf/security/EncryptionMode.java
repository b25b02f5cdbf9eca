/*
 * Pairs each encryption choice with its key length and an AES flag, both of which
 * SecurityHandler.createPolicy reads.
 */
package com.solvalio.pdf.security;

/**
 * The encryption a secured document is written with: the algorithm and its key length in bits.
 */
public enum EncryptionMode {
	RC4_40(40, false), RC4_128(128, false), AES_128(128, true), AES_256(256, true);

	private final int keyLength;

	private final boolean aes;

	EncryptionMode(int keyLength, boolean aes) {
		this.keyLength = keyLength;
		this.aes = aes;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public boolean isAES() {
		return aes;
	}
}
