/*
 * Looks up icons stored on a button as client properties named after a size.
 */
package com.solvalio.pdf.base;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/** The icons a button keeps for each size, beside the "<size>_dimension" sizes. */
public final class ButtonIcons {
	private ButtonIcons() {
	}

	/** The icon in the button's "<size>_icon" client property, or null. */
	public static Icon getIcon(AbstractButton button, String size) {
		// The cast throws ClassCastException if the property holds something other than an Icon.
		return (Icon) button.getClientProperty(size + "_icon");
	}
}
