/*
 * A JButton that layouts can't stretch or shrink once setButtonSize sets equal minimum, preferred
 * and maximum sizes.
 */
package com.solvalio.pdf.controls;

import java.awt.Dimension;

import javax.swing.JButton;

/** A button whose size is fixed by setButtonSize. */
public class SizedButton extends JButton {
	public void setButtonSize(Dimension size) {
		setMinimumSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
	}
}
