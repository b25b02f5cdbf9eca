/*
 * Asks UIManager about the installed look and feel on every call, so the results follow a change
 * of look and feel.
 */
package com.solvalio.pdf.base;

import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthLookAndFeel;

/** What the installed look and feel does itself. */
public final class UIEnvironment {
	private UIEnvironment() {
	}

	/** Whether a native look and feel lays out toolbars. */
	public static boolean hasNativeToolBarLayout() {
		return UIManager.getLookAndFeel().isNativeLookAndFeel();
	}

	/** Whether a themed (Synth, such as Nimbus) look and feel lays out toolbars. */
	public static boolean hasThemedToolBarLayout() {
		// Nimbus extends SynthLookAndFeel, so it counts as themed here.
		return UIManager.getLookAndFeel() instanceof SynthLookAndFeel;
	}
}
