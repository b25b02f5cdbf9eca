package com.solvalio.db;

import java.applet.Applet;

/**
 * Stand-in for the maker's licence key check, which can't be had here: it refuses every key, so
 * the products always run as demo versions.
 */
public class LicenseChecker {

	/**
	 * @return whether key unlocks the product; never.
	 */
	public static boolean verify(String key, byte product) {
		return false;
	}

	/**
	 * @return whether key unlocks the product in the applet; never.
	 */
	public static boolean verifyForApplet(String key, byte product, Applet applet) {
		return false;
	}

	public static boolean isDemo() {
		return true;
	}
}
