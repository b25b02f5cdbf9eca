/*
 * Reads and writes the entries of a catalog's viewer preferences dictionary, with one typed getter
 * and setter per key. Getters go through lookupPreference, which tolerates a missing dictionary
 * and read errors. They fall back to false, null or 0 when a key is absent or holds a different
 * type. Setters go through putPreference, which creates the dictionary and links it into the
 * catalog under ViewerPreferences on the first write, so reading alone never changes the catalog.
 */
package com.solvalio.catalog;

import com.solvalio.pdf.IViewerPreferences;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfValue;

public class ViewerPreferences implements IViewerPreferences {

	/**
	 * Each private key name is used both as the dictionary key and as the label in toString.
	 */
	private static final String HIDE_TOOLBAR_KEY = "HideToolbar";

	private static final String HIDE_MENUBAR_KEY = "HideMenubar";
	private static final String HIDE_WINDOW_UI_KEY = "HideWindowUI";
	private static final String FIT_WINDOW_KEY = "FitWindow";
	private static final String CENTER_WINDOW_KEY = "CenterWindow";
	private static final String DISPLAY_DOC_TITLE_KEY = "DisplayDocTitle";
	private static final String NON_FULL_SCREEN_PAGE_MODE_KEY = "NonFullScreenPageMode";
	private static final String DIRECTION_KEY = "Direction";
	private static final String PRINT_SCALING_KEY = "PrintScaling";
	private static final String DUPLEX_KEY = "Duplex";
	private static final String PICK_TRAY_BY_PDF_SIZE_KEY = "PickTrayByPDFSize";
	private static final String NUM_COPIES_KEY = "NumCopies";
	/**
	 * Values for the string setters, which store them as PDF names: page mode, reading direction,
	 * print scaling and duplex.
	 */
	public static final String USE_NONE = "UseNone";
	public static final String USE_OUTLINES = "UseOutlines";
	public static final String USE_THUMBS = "UseThumbs";
	public static final String USE_OC = "UseOC";
	public static final String L2R = "L2R";
	public static final String R2L = "R2L";
	public static final String NONE = "None";
	public static final String APP_DEFAULT = "AppDefault";
	public static final String SIMPLEX = "Simplex";
	public static final String DUPLEX_FLIP_SHORT_EDGE = "DuplexFlipShortEdge";
	public static final String DUPLEX_FLIP_LONG_EDGE = "DuplexFlipLongEdge";
	
	/**
	 * catalog is used only to attach a newly created preferences dictionary. preferences may start
	 * as null when the catalog has none.
	 */
	private PdfDictionary catalog, preferences;

	public ViewerPreferences(PdfDictionary catalog, PdfDictionary preferences) {
		this.catalog = catalog;
		this.preferences = preferences;
	}

	@Override
	public boolean getHideToolbar() {
		// A value of the wrong type, such as an integer stored under this key, reads as false just
		// like a missing one.
		PdfValue val = lookupPreference(HIDE_TOOLBAR_KEY);
		if (val instanceof PdfBoolean)
			return (((PdfBoolean) val).booleanValue());
		return false;
	}

	@Override
	public void setHideToolbar(boolean hideTB) throws PDFException {
		putPreference(HIDE_TOOLBAR_KEY, new PdfBoolean(hideTB));

	}

	@Override
	public boolean getHideMenubar() {
		PdfValue val = lookupPreference(HIDE_MENUBAR_KEY);
		if (val instanceof PdfBoolean)
			return (((PdfBoolean) val).booleanValue());
		return false;
	}

	@Override
	public void setHideMenubar(boolean hideMB) throws PDFException {
		putPreference(HIDE_MENUBAR_KEY, new PdfBoolean(hideMB));
	}

	@Override
	public boolean getHideWindowUI() {
		PdfValue val = lookupPreference(HIDE_WINDOW_UI_KEY);
		if (val instanceof PdfBoolean)
			return (((PdfBoolean) val).booleanValue());
		return false;
	}

	@Override
	public void setHideWindowUI(boolean hideWUI) throws PDFException {
		putPreference(HIDE_WINDOW_UI_KEY, new PdfBoolean(hideWUI));
	}

	@Override
	public boolean getFitWindow() {
		PdfValue val = lookupPreference(FIT_WINDOW_KEY);
		if (val instanceof PdfBoolean)
			return (((PdfBoolean) val).booleanValue());
		return false;
	}

	@Override
	public void setFitWindow(boolean fitW) throws PDFException {
		putPreference(FIT_WINDOW_KEY, new PdfBoolean(fitW));
	}

	@Override
	public boolean getCenterWindow() {
		PdfValue val = lookupPreference(CENTER_WINDOW_KEY);
		if (val instanceof PdfBoolean)
			return (((PdfBoolean) val).booleanValue());

		return false;
	}

	@Override
	public void setCenterWindow(boolean centerWin) throws PDFException {
		putPreference(CENTER_WINDOW_KEY, new PdfBoolean(centerWin));
	}

	@Override
	public boolean getDisplayDocTitle() {
		PdfValue val = lookupPreference(DISPLAY_DOC_TITLE_KEY);
		if (val instanceof PdfBoolean)
			return (((PdfBoolean) val).booleanValue());
		return false;
	}

	@Override
	public void setDisplayDocTitle(boolean displayDocTitle) throws PDFException {
		putPreference(DISPLAY_DOC_TITLE_KEY, new PdfBoolean(displayDocTitle));
	}

	@Override
	public String getNonFullScreenPageMode() {
		// Null means the key is absent or not a name, which is distinct from any stored mode.
		PdfValue val = lookupPreference(NON_FULL_SCREEN_PAGE_MODE_KEY);
		if (val instanceof PdfName)
			return (((PdfName) val).nameValue());

		return null;
	}

	@Override
	public void setNonFullScreenPageMode(String pageModes) throws PDFException {
		putPreference(NON_FULL_SCREEN_PAGE_MODE_KEY, new PdfName(pageModes));
	}

	@Override
	public String getDirection() {
		PdfValue val = lookupPreference(DIRECTION_KEY);
		if (val instanceof PdfName)
			return (((PdfName) val).nameValue());

		return null;
	}

	@Override
	public void setDirection(String direction) throws PDFException {
		putPreference(DIRECTION_KEY, new PdfName(direction));
	}

	@Override
	public String getPrintScaling() {
		PdfValue val = lookupPreference(PRINT_SCALING_KEY);
		if (val instanceof PdfName)
			return (((PdfName) val).nameValue());

		return null;
	}

	@Override
	public void setPrintScaling(String printScaling) throws PDFException {
		putPreference(PRINT_SCALING_KEY, new PdfName(printScaling));
	}

	@Override
	public String getDuplex() {
		PdfValue val = lookupPreference(DUPLEX_KEY);
		if (val instanceof PdfName)
			return (((PdfName) val).nameValue());

		return null;
	}

	@Override
	public void setDuplex(String duplex) throws PDFException {
		putPreference(DUPLEX_KEY, new PdfName(duplex));
	}

	@Override
	public boolean getPickTrayByPDFSize() {
		PdfValue val = lookupPreference(PICK_TRAY_BY_PDF_SIZE_KEY);
		if (val instanceof PdfBoolean)
			return (((PdfBoolean) val).booleanValue());

		return false;
	}

	@Override
	public void setPickTrayByPDFSize(boolean pickTray) throws PDFException {
		putPreference(PICK_TRAY_BY_PDF_SIZE_KEY, new PdfBoolean(pickTray));
	}

	@Override
	public int getNumCopies() {
		// Returns 0 when the key is absent, which cannot be told apart from an explicit 0.
		PdfValue val = lookupPreference(NUM_COPIES_KEY);
		if (val instanceof PdfInteger)
			return (((PdfInteger) val).intValue());

		return 0;
	}

	@Override
	public void setNumCopies(int numCopies) throws PDFException {
		putPreference(NUM_COPIES_KEY, new PdfInteger(numCopies));
	}

	/**
	 * A PDFException from get is swallowed and treated as absent, so none of the getters throw.
	 */
	private PdfValue lookupPreference(String key) {
		try {
			if (preferences == null)
				return null;

			return preferences.get(key);
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * A null value removes the key, but only if it is present. The setters in this class always
	 * pass a newly built wrapper, so they always store a value.
	 */
	private void putPreference(String key, PdfValue value) throws PDFException {
		if (preferences == null) {
			preferences = new PdfDictionary();
			// The new dictionary is put into the catalog at once, so the catalog and later lookups
			// share the same object.
			catalog.put("ViewerPreferences", preferences);
		}

		if (value == null) {
			if (preferences.get(key) != null)
				preferences.remove(key);
		} else {
			preferences.put(key, value);
		}
	}

	@Override
	public String toString() {
		// Calls every getter, so the string reflects the dictionary's current contents and never
		// creates it.
		return "ViewerPreferences[" + HIDE_TOOLBAR_KEY + "=" + getHideToolbar()
				+ "," + HIDE_MENUBAR_KEY + "=" + getHideMenubar() + ","
				+ HIDE_WINDOW_UI_KEY + "=" + getHideWindowUI() + ","
				+ FIT_WINDOW_KEY + "=" + getFitWindow() + ","
				+ CENTER_WINDOW_KEY + "=" + getCenterWindow() + ","
				+ DISPLAY_DOC_TITLE_KEY + "=" + getDisplayDocTitle() + ","
				+ NON_FULL_SCREEN_PAGE_MODE_KEY + "="
				+ getNonFullScreenPageMode() + "," + DIRECTION_KEY + "="
				+ getDirection() + "," + PRINT_SCALING_KEY + "="
				+ getPrintScaling() + "," + DUPLEX_KEY + "=" + getDuplex()
				+ "," + PICK_TRAY_BY_PDF_SIZE_KEY + "="
				+ getPickTrayByPDFSize() + "," + NUM_COPIES_KEY + "="
				+ getNumCopies() + "]";
	}
}
