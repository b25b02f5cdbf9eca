/*
 * Getter and setter pairs for a catalog's viewer preference entries: window and interface hiding,
 * page mode, reading direction, print scaling, duplex, tray choice and copy count. Only the
 * setters declare PDFException, so an implementation may reject or fail to write a value, while
 * reading never throws a checked exception.
 */
package com.solvalio.pdf;

/**
 * How a viewer shows a document: the catalog's /ViewerPreferences.
 */
public interface IViewerPreferences {
	public boolean getHideToolbar();
	public void setHideToolbar(boolean hideTB) throws PDFException;
	public boolean getHideMenubar();
	public void setHideMenubar(boolean hideMB) throws PDFException;
	public boolean getHideWindowUI();
	public void setHideWindowUI(boolean hideWUI) throws PDFException;
	public boolean getFitWindow();
	public void setFitWindow(boolean fitW) throws PDFException;
	public boolean getCenterWindow();
	public void setCenterWindow(boolean centerWin) throws PDFException;
	public boolean getDisplayDocTitle();
	public void setDisplayDocTitle(boolean displayDocTitle) throws PDFException;
	public String getNonFullScreenPageMode();
	public void setNonFullScreenPageMode(String pageModes) throws PDFException;
	public String getDirection();
	public void setDirection(String direction) throws PDFException;
	public String getPrintScaling();
	public void setPrintScaling(String printScaling) throws PDFException;
	public String getDuplex();
	public void setDuplex(String duplex) throws PDFException;
	public boolean getPickTrayByPDFSize();
	public void setPickTrayByPDFSize(boolean pickTray) throws PDFException;
	public int getNumCopies();
	public void setNumCopies(int numCopies) throws PDFException;
}
