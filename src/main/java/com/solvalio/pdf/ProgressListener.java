package com.solvalio.pdf;

/**
 * Told of the progress of a long action, such as writing the images of all pages.
 */
public interface ProgressListener {

	/**
	 * @param done Pages done so far.
	 * @param total Pages in all.
	 */
	void pageDone(int done, int total);
}
