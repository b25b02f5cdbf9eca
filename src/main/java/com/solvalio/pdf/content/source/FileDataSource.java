/*
 * Supplies what embedding a file needs: an MD5 checksum and Flate-compressed bytes. Each method
 * reads the whole file from disk again, so the file must not change between the two calls or the
 * checksum won't match the data.
 */
package com.solvalio.pdf.content.source;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.DeflaterOutputStream;

/**
 * The bytes of a file to embed in a PDF.
 */
public class FileDataSource {
	private final File file;

	public FileDataSource(File file) {
		this.file = file;
	}

	/**
	 * The MD5 digest of the file, as a PDF CheckSum.
	 */
	public byte[] getChecksum() throws IOException {
		try {
			return MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch isn't expected to run.
			throw new IOException(e);
		}
	}

	/**
	 * The file's bytes, Flate encoded.
	 */
	public byte[] getCompressedData() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the deflater finishes the stream and writes its last block, so out is read only
		// after the try block.
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(Files.readAllBytes(file.toPath()));
		}
		return out.toByteArray();
	}
}
