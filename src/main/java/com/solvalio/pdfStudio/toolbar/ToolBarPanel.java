/*
 * A floatable, rollover toolbar that keeps its kind value and, when the UI environment offers
 * neither a native nor a themed toolbar layout, lines its buttons up left to right with no gaps.
 * The handler methods read the ToolBarHandler that ToolBarLayout stores under the "ToolBarHandler"
 * client property when the bar is added. Until then they do nothing or return null or false. Icon
 * sizing swaps each button's icon, applies the size stored on the button, and repacks a floating
 * window.
 */
package com.solvalio.pdfStudio.toolbar;

import com.solvalio.pdf.base.ButtonIcons;
import com.solvalio.pdf.base.UIEnvironment;
import com.solvalio.pdf.controls.SizedButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class ToolBarPanel extends JToolBar {
	private int kind;

	public ToolBarPanel(int kind) {
		this.kind = kind;
		configure();
	}

	public int getKind() {
		return kind;
	}

	private void configure() {
		if (!UIEnvironment.hasNativeToolBarLayout() && !UIEnvironment.hasThemedToolBarLayout()) {
			FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
			layout.setHgap(0);
			layout.setVgap(0);
			setLayout(layout);
		}
		setOpaque(false);
		setFloatable(true);
		setRollover(true);
	}

	/**
	 * Returns null while no handler is attached. A docked bar reports location (0,0), since the
	 * handler's location is read only when floating.
	 */
	public ToolBarState getHandlerState() {
		Object handler = getClientProperty("ToolBarHandler");
		if (handler != null) {
			ToolBarHandler tbh = (ToolBarHandler) handler;
			String name = tbh.getBarName();
			Point location = new Point();
			if (tbh.isFloating()) {
				location = tbh.getLocation();
			}

			return new ToolBarState(name, location.x, location.y, tbh.isFloating());
		}
		return null;
	}

	/**
	 * Only a floating state has an effect here. The float is queued with invokeLater so it runs
	 * later on the event thread. A null state throws once a handler is attached.
	 */
	public void setHandlerState(final ToolBarState state) {
		Object handler = getClientProperty("ToolBarHandler");
		if (handler != null) {
			final ToolBarHandler tbh = (ToolBarHandler) handler;
			if (state.floating){
				SwingUtilities.invokeLater(new Runnable() {
					
					public void run() {
						tbh.floatTo(state.x, state.y);							
					}
				});				
			}
		}
	}
	
	public void hideHandler(){
		Object handler = getClientProperty("ToolBarHandler");
		if (handler != null){
			final ToolBarHandler tbh = (ToolBarHandler) handler;
			if (tbh.isFloating()){
				tbh.hide();
			}
		}
	}
	
	public boolean isHandlerActive(){
		Object handler = getClientProperty("ToolBarHandler");
		if (handler != null){
			return ((ToolBarHandler) handler).isFloating();
		}

		return false;
	}
	
	public void showHandler(){
		Object handler = getClientProperty("ToolBarHandler");
		if (handler != null){
			final ToolBarHandler tbh = (ToolBarHandler) handler;
			if (tbh.isFloating()){
				tbh.show();
			}
		}
	}

	/**
	 * The floating window is packed so it resizes to the buttons' new preferred sizes instead of
	 * keeping its old bounds.
	 */
	public void applyIconSize(String iconSize) {
		for (Component btn : getComponents()) {
			if (btn instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) btn;
				button.setIcon(ButtonIcons.getIcon(button, iconSize));
				applySizeToButton(button, iconSize);
			}
		}

		Object tbh = getClientProperty("ToolBarHandler");
		if (tbh != null) {
			ToolBarHandler handler = (ToolBarHandler) tbh;
			if (handler.isFloating()) {
				Window wind = SwingUtilities.windowForComponent(this);
				if (wind != null) {
					wind.pack();
				}
			}
		}
	}

	/**
	 * iconSize must be non-null. An unknown name or a missing "<size>_dimension" property leaves
	 * the button unchanged. Non-SizedButton buttons get minimum, preferred and maximum fixed so
	 * layouts cannot stretch or shrink them.
	 */
	public static void applySizeToButton(AbstractButton button, String iconSize) {
		Dimension dim = null;
		if (iconSize.equals("small")) {
			dim = (Dimension) button.getClientProperty("small_dimension");
		} else if (iconSize.equals("medium")) {
			dim = (Dimension) button.getClientProperty("medium_dimension");
		} else if (iconSize.equals("large")) {
			dim = (Dimension) button.getClientProperty("large_dimension");
		} else if (iconSize.equals("xlarge")) {
			dim = (Dimension) button.getClientProperty("xlarge_dimension");
		}

		if (dim != null) {
			if (button instanceof SizedButton) {
				((SizedButton) button).setButtonSize(dim);
			} else {
				button.setMinimumSize(dim);
				button.setPreferredSize(dim);
				button.setMaximumSize(dim);
				
			}			
		}
	}

	/**
	 * A component stays visible only if the filter accepts its name and exclude does not list it.
	 * For example, accepted "save" with exclude ["save"] is hidden and yields false.
	 */
	public boolean setComponentsVisible(Component[] buttons, ComponentFilter filter, Vector exclude, boolean show) {
		boolean anyVisible = false;
		for (Component comp : buttons) {
			boolean vis = filter.accepts(comp.getName(), show);
			if (vis) {
				if (exclude != null && exclude.contains(comp.getName())) {
					vis = false;
				}
				anyVisible = anyVisible || vis;
			}
			comp.setVisible(vis);
		}

		return anyVisible;
	}
}
