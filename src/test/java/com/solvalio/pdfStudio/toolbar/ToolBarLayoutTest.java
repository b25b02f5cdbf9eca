/*
 * Tests ToolBarLayout, which places ToolBarPanel bars in docks around a centre component, together
 * with ToolBarPanel's floating, dragging and icon-size behaviour. Most tests lay out a bare 800 by
 * 600 JPanel with doLayout() and no window. pane() replaces the shared pane and layout fields, so
 * each test or loop pass starts fresh. barsFloatAndDock shows a real frame, runs Swing work on the
 * event thread through edt(), and waits on a Robot so floating windows are shown before they are
 * checked.
 */
package com.solvalio.pdfStudio.toolbar;

import static com.solvalio.pdfStudio.toolbar.ToolBarLayout.*;
import static org.junit.Assert.*;

import com.solvalio.pdf.controls.SizedButton;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.*;

import org.junit.Test;

public class ToolBarLayoutTest {
	private JPanel pane;
	private ToolBarLayout layout;

	/**
	 * The layout is given its container when built and is also set on it. The size is set by hand
	 * because no window ever lays this pane out.
	 */
	private void pane(int kind) {
		pane = new JPanel();
		layout = new ToolBarLayout(pane, kind);
		pane.setLayout(layout);
		pane.setSize(800, 600);
	}

	private static ToolBarPanel bar(String name, int width) {
		// Each bar holds one button of the given width and height 20, so the bar's size follows
		// that width.
		ToolBarPanel bar = new ToolBarPanel(0);
		bar.setName(name);
		SizedButton button = new SizedButton();
		button.setButtonSize(new Dimension(width, 20));
		bar.add(button);
		return bar;
	}

	private static void edt(Runnable run) throws Exception {
		// Blocks until the event thread has run the task, so the checks that follow see its
		// effects.
		SwingUtilities.invokeAndWait(run);
	}

	@Test
	public void docksSurroundTheCenterWithGaps() {
		for (int kind : new int[] { KIND_NONE, KIND_HORIZONTAL, KIND_FIXED }) {
			pane(kind);
			layout.setHorizontalGap(4);
			layout.setVerticalGap(4);
			ToolBarPanel n = bar("n", 50), s = bar("s", 50), e = bar("e", 50), w = bar("w", 50);
			JPanel center = new JPanel();
			center.setPreferredSize(new Dimension(400, 300));
			// Docks are named both by constraint objects and by name strings, so both forms are
			// covered.
			pane.add(n, new ToolBarConstraint(NORTH_KIND, 0, 0));
			pane.add(s, SOUTH_NAME);
			pane.add(e, new ToolBarConstraint(EAST_KIND, 0, 0));
			pane.add(w, WEST_NAME);
			// A plain panel added without a constraint becomes the centre.
			pane.add(center);
			pane.doLayout();
			int nh = n.getHeight(), sh = s.getHeight(), ew = e.getWidth(), ww = w.getWidth();
			assertEquals(new Point(0, 0), n.getLocation());
			assertEquals(600, s.getY() + sh);
			assertEquals(new Point(0, nh + 4), w.getLocation());
			// The east bar sits against the right edge, below the north dock, and is turned
			// vertical.
			assertEquals(new Point(800 - ew, nh + 4), e.getLocation());
			assertEquals(JToolBar.VERTICAL, e.getOrientation());
			// Each dock next to the centre adds one 4-pixel gap, two per axis, so the width is 800
			// − ww − ew − 8.
			assertEquals(new Rectangle(ww + 4, nh + 4, 800 - ww - ew - 8, 600 - nh - sh - 8), center.getBounds());
			// The preferred size is the centre's 400 by 300 plus the docks and the same gaps.
			assertEquals(new Dimension(400 + ww + ew + 8, 300 + nh + sh + 8), layout.preferredLayoutSize(pane));
		}
		// Flow docks wrap bars that don't fit; horizontal docks keep one row.
		for (int kind : new int[] { KIND_NONE, KIND_HORIZONTAL }) {
			pane(kind);
			// Two 500-wide bars cannot share the 800-wide pane. The bar added without a constraint
			// joins the north dock along with b.
			ToolBarPanel a = bar("a", 500), b = bar("b", 500);
			pane.add(a);
			pane.add(b, NORTH_NAME);
			pane.doLayout();
			// Flow puts b on a second row under a; horizontal puts it right after a, overflowing
			// the 800-pixel width.
			Point expected = kind == KIND_NONE ? new Point(0, a.getHeight()) : new Point(a.getWidth(), 0);
			assertEquals(expected, b.getLocation());
			// The preferred height is two bar rows for flow and one for horizontal.
			assertEquals((kind == KIND_NONE ? 2 : 1) * a.getHeight(), layout.preferredLayoutSize(pane).height);
		}
	}

	@Test
	public void emptyDocksTakeNoGap() {
		pane(KIND_NONE);
		layout.setHorizontalGap(4);
		layout.setVerticalGap(4);
		JPanel center = new JPanel();
		pane.add(center);
		pane.doLayout();
		// With every dock empty, no gap is taken and the centre fills the whole pane.
		assertEquals(new Rectangle(0, 0, 800, 600), center.getBounds());
		assertEquals(center.getPreferredSize(), layout.preferredLayoutSize(pane));
	}

	@Test
	public void docksAreReplacedAndBarsRemoved() {
		pane(KIND_NONE);
		ToolBarPanel a = bar("a", 500), b = bar("b", 500);
		pane.add(a);
		pane.add(b);
		// The replacement dock takes over the two bars already in the north dock.
		layout.setDockArea(new HorizontalToolBarDock(NORTH_KIND, FLOW_LEADING));
		assertEquals(2, layout.getNorthSize());
		pane.doLayout();
		// The new dock keeps its bars in one row, so b follows a even past the pane's width.
		assertEquals(new Point(a.getWidth(), 0), b.getLocation());
		pane.remove(a);
		assertEquals(1, layout.getNorthSize());
		JPanel first = new JPanel(), second = new JPanel();
		pane.add(first);
		// The later centre component replaces the earlier one, which is left with empty bounds.
		pane.add(second);
		layout.setOrientation(SwingConstants.RIGHT);
		pane.doLayout();
		// RIGHT moves b against the right edge.
		assertEquals(800, b.getX() + b.getWidth());
		assertEquals(new Rectangle(0, b.getHeight(), 800, 600 - b.getHeight()), second.getBounds());
		assertEquals(new Rectangle(), first.getBounds());
	}

	private static void drag(JToolBar bar, Component target, int x, int y) {
		Point to = new Point(x, y);
		// The target point, in screen coordinates.
		SwingUtilities.convertPointToScreen(to, target);
		Point from = bar.getLocationOnScreen();
		// Drag distance from the bar's origin on screen; the bar must be showing for
		// getLocationOnScreen() to work.
		int dx = to.x - from.x, dy = to.y - from.y;
		long when = System.currentTimeMillis();
		int button = MouseEvent.BUTTON1_DOWN_MASK;
		// Press, drag and release are dispatched straight to the bar, not posted to the queue. The
		// drag and release carry the offset in bar coordinates, so the pointer ends on the target
		// point.
		bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, when, button, 3, 3, 1, false, MouseEvent.BUTTON1));
		bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_DRAGGED, when, button, dx, dy, 0, false, MouseEvent.BUTTON1));
		bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_RELEASED, when, 0, dx, dy, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void barsFloatAndDock() throws Exception {
		JFrame frame = new JFrame();
		ToolBarPanel tools = bar("Tools", 60), other = bar("Other", 60), mover = bar("Mover", 60), first = bar("First", 60);
		ToolBarHandler[] handler = new ToolBarHandler[1];
		edt(() -> {
			pane(KIND_NONE);
			frame.setContentPane(pane);
			pane.add(tools);
			pane.add(first);
			pane.add(mover);
			pane.add(new JPanel());
			frame.setBounds(0, 0, 600, 400);
			frame.setVisible(true);
			// The bar's handler is reached through its client property.
			handler[0] = (ToolBarHandler) tools.getClientProperty("ToolBarHandler");
			handler[0].floatTo(250, 150);
		});
		try {
			Robot robot = new Robot();
			// Waits until the floated window is shown and its events are handled.
			robot.waitForIdle();
			ToolBarState state = tools.getHandlerState();
			assertEquals("Tools", state.name);
			// The saved state records the bar's name, its floating position and the floating flag.
			assertEquals(new Point(250, 150), new Point(state.x, state.y));
			assertTrue(state.floating && tools.isHandlerActive());
			Window window = SwingUtilities.getWindowAncestor(tools);
			edt(() -> tools.hideHandler());
			assertFalse(window.isVisible());
			edt(() -> tools.showHandler());
			assertTrue(window.isVisible());

			edt(() -> {
				pane.add(other);
				// Giving another bar the saved state floats it at the same position.
				other.setHandlerState(state);
			});
			robot.waitForIdle();
			assertTrue(other.isHandlerActive());
			assertEquals(new Point(250, 150), SwingUtilities.getWindowAncestor(other).getLocation());

			// Dropped at the start of its dock, the bar goes before the others there.
			edt(() -> drag(mover, pane, 2, 3));
			assertEquals(new Point(0, 0), mover.getLocation());
			assertEquals(mover.getWidth(), first.getX());

			// Dropped on the east edge, the docked bar moves to the east dock.
			edt(() -> drag(mover, pane, pane.getWidth() - 3, 200));
			// Docking returns the bar to the pane itself.
			assertSame(pane, mover.getParent());
			assertEquals(JToolBar.VERTICAL, mover.getOrientation());
			assertEquals(pane.getWidth(), mover.getX() + mover.getWidth());

			// The floating bar dropped on the south edge is docked there.
			edt(() -> drag(tools, pane, 100, pane.getHeight() - 3));
			assertFalse(tools.isHandlerActive());
			assertSame(pane, tools.getParent());
			assertEquals(pane.getHeight(), tools.getY() + tools.getHeight());
		} finally {
			edt(() -> frame.dispose());
		}
	}

	@Test
	public void iconSizesAndVisibility() {
		ToolBarPanel bar = new ToolBarPanel(0);
		AbstractButton[] buttons = { new SizedButton(), new JButton(), new JButton() };
		String[] names = { "open", "save", "print" };
		for (int i = 0; i < 3; i++) {
			buttons[i].setName(names[i]);
			bar.add(buttons[i]);
			for (String size : new String[] { "small", "medium", "large", "xlarge" }) {
				buttons[i].putClientProperty(size + "_icon", new ImageIcon());
				// Width is 4 per letter of the size name and height is 10 plus the button index,
				// so every size and button gets its own dimension: "small" for button 0 is 20 by
				// 10.
				buttons[i].putClientProperty(size + "_dimension", new Dimension(size.length() * 4, i + 10));
			}
		}
		for (String size : new String[] { "small", "medium", "large", "xlarge" }) {
			// Icon, preferred size and maximum size all come from the client properties of the
			// chosen size, for plain JButtons as well as SizedButton.
			bar.applyIconSize(size);
			for (AbstractButton button : buttons) {
				assertSame(button.getClientProperty(size + "_icon"), button.getIcon());
				assertEquals(button.getClientProperty(size + "_dimension"), button.getPreferredSize());
				assertEquals(button.getPreferredSize(), button.getMaximumSize());
			}
		}
		Vector<String> exclude = new Vector<String>();
		exclude.add("save");
		// The predicate gets each name and the requested show flag. "open" stays visible, "print"
		// is refused by the predicate, and "save" is hidden by the exclude list.
		assertTrue(bar.setComponentsVisible(buttons, (name, show) -> show && !name.equals("print"), exclude, true));
		assertTrue(buttons[0].isVisible());
		assertFalse(buttons[1].isVisible() || buttons[2].isVisible());
		// With show false every button is hidden, and the result is false, following the last
		// argument in both calls.
		assertFalse(bar.setComponentsVisible(buttons, (name, show) -> show, exclude, false));
		assertFalse(buttons[0].isVisible());
	}
}
