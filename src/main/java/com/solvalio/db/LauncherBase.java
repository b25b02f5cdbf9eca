/*
 * Start-up logic shared by product jars. It prints the product name, adding a demo suffix when
 * LicenseChecker.isDemo() is true, then either writes a key request file or prints usage.
 */
package com.solvalio.db;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;

/**
 * What a product's jar does when started: names the product and writes the key request file a
 * buyer sends to get a licence key.
 */
public class LauncherBase {
	private static final String DEMO_SUFFIX = " - Demo Version";

	public void run(String[] args, String productName, byte productId, String keyRequestFile, String jarName) {
		System.out.println(LicenseChecker.isDemo() ? productName + DEMO_SUFFIX : productName);
		// Only an exact -keyreq first argument writes the file; anything else, including no
		// arguments, prints usage.
		if (args.length > 0 && args[0].equals("-keyreq")) {
			File file = new File(System.getProperty("user.dir"), keyRequestFile);
			// The file holds the product id, this host's name and the current user name, written
			// in UTF-8 to the working directory and replacing any earlier file.
			try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
				out.println("Product: " + productId);
				out.println("Host: " + InetAddress.getLocalHost().getHostName());
				out.println("User: " + System.getProperty("user.name"));
			} catch (IOException e) {
				System.out.println("Can't write the key request file: " + e.getMessage());
				return;
			}
			System.out.println("Key request file written to " + file.getAbsolutePath());
		} else {
			System.out.println("Usage: java -jar " + jarName + " -keyreq");
			System.out.println("  -keyreq  writes a key request file in the working directory");
		}
	}
}
