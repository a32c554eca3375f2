package com.torrovo.nxj.bpm.designer.drawing;

import com.torrovo.nxj.bpm.designer.DesignerFixture;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.tigris.gef.base.Editor;
import org.tigris.gef.presentation.Fig;

/**
 * Drives the running Designer as a user would for the drawing tests: a new drawing from the File menu,
 * toolbar buttons, and mouse presses, drags and releases on the canvas. Not a test itself.
 */
public class DrawingKit {

	/** Starts the Designer if needed and opens a new, empty drawing (File > New); returns its panel. */
	public static DrawingPanel newDrawing() throws Exception {
		// The Designer is started first, because the menus and globals used below exist only once
		// it runs.
		DesignerFixture.start();
		final DrawingPanel[] panel = new DrawingPanel[1];
		onEdt(() -> {
			// The File > New item must fire the action command "new"; menuItem throws if none
			// does.
			menuItem("new").doClick();
			panel[0] = DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel();
		});
		// The wait runs off the event thread, since the "shown" event can only be handled after
		// the block above returns.
		waitCurrent(panel[0]);
		return panel[0];
	}

	/** Waits until the shown tab's drawing is the current editor (once its "shown" event is handled). */
	public static void waitCurrent(final DrawingPanel panel) throws Exception {
		final boolean[] current = new boolean[1];
		// Polls up to 50 × 20 ms ≈ 1 s and returns quietly if the drawing never became current.
		for (int i = 0; i < 50 && !current[0]; i++) {
			// Read on the event thread, where the current editor is changed.
			onEdt(() -> current[0] = DesignerGlobals.curEditor() == panel.getEditor());
			if (!current[0]) Thread.sleep(20);
		}
	}

	/** Closes the drawing without the save prompt. */
	public static void close(final DrawingPanel panel) throws Exception {
		onEdt(() -> {
			// Turned off before removal so that closing raises no save prompt.
			panel.getRootDrawingPanel().setShouldSave(false);
			DesignerGlobals.getDesignerFrame().removeDrawingPanel(panel.getRootDrawingPanel());
		});
	}

	/** Presses the toolbar button whose command creates or selects the given node or mode class. */
	public static void tool(Class type) {
		// The toolbar must have a button for the class.
		DesignerGlobals.getDesignerFrame().getDesignerToolbar().getAdapter().getButtonForClass(type).doClick();
	}

	/** Moves the mouse to the canvas point (the canvas sees it enter first, as with a real mouse), then clicks there. */
	public static void click(DrawingPanel panel, int x, int y, int button, int count) {
		JComponent c = panel.getEditor().getJComponent();
		// Only BUTTON3 gets its own mask; any other button is pressed as button 1.
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		// A move comes first so the canvas sees the pointer arrive before the press.
		mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0, 0, MouseEvent.NOBUTTON);
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, mask, count, button);
		// Release and click carry no modifiers, as the button is already up.
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0, count, button);
		mouse(c, MouseEvent.MOUSE_CLICKED, x, y, 0, count, button);
	}

	public static void click(DrawingPanel panel, int x, int y) {
		click(panel, x, y, MouseEvent.BUTTON1, 1);
	}

	/** Moves the mouse to (x1,y1), presses the left button there, drags in a few steps to (x2,y2) and releases there. */
	public static void drag(DrawingPanel panel, int x1, int y1, int x2, int y2) {
		JComponent c = panel.getEditor().getJComponent();
		int mask = InputEvent.BUTTON1_DOWN_MASK;
		mouse(c, MouseEvent.MOUSE_MOVED, x1, y1, 0, 0, MouseEvent.NOBUTTON);
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, mask, 1, MouseEvent.BUTTON1);
		// Five steps with integer division; from (150,150) to (200,190) the first step is
		// (160,158) and the last is exactly (200,190).
		for (int i = 1; i <= 5; i++) {
			// Drags carry the button only in the mask, with click count 0 and NOBUTTON.
			mouse(c, MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, mask, 0, MouseEvent.NOBUTTON);
		}
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 0, 1, MouseEvent.BUTTON1);
	}

	/**
	 * Hands the event straight to the canvas's editor, the mouse listener of the canvas (going through AWT
	 * would let the window's own pointer position add enter/exit events in the middle of a drag).
	 */
	private static void mouse(JComponent c, int id, int x, int y, int mask, int count, int button) {
		// A popup is triggered only by a right-button press.
		MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, count,
			id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3, button);
		// Events go to the current editor, not to c's owner, so callers must first make the panel
		// current (see waitCurrent).
		Editor editor = DesignerGlobals.curEditor();
		if (id == MouseEvent.MOUSE_MOVED) editor.mouseMoved(e);
		else if (id == MouseEvent.MOUSE_PRESSED) editor.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) editor.mouseDragged(e);
		else if (id == MouseEvent.MOUSE_RELEASED) editor.mouseReleased(e);
		else editor.mouseClicked(e);
	}

	/** The figures on the drawing's layer. */
	public static List figs(DrawingPanel panel) {
		return panel.getEditor().getLayerManager().getActiveLayer().getContents();
	}

	/** The first figure of the type on the drawing, or null. */
	public static Fig fig(DrawingPanel panel, Class type) {
		for (Object f : figs(panel)) {
			if (type.isInstance(f)) return (Fig) f;
		}
		return null;
	}

	/** The number of figures of the type on the drawing. */
	public static int count(DrawingPanel panel, Class type) {
		int n = 0;
		for (Object f : figs(panel)) {
			if (type.isInstance(f)) n++;
		}
		return n;
	}

	/** The menu bar item firing the action command. */
	public static JMenuItem menuItem(String command) {
		javax.swing.JMenuBar bar = DesignerGlobals.getDesignerFrame().getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				// Null entries, such as separators, are skipped, and only the top-level items of
				// each menu are searched.
				if (menu.getItem(i) != null && command.equals(menu.getItem(i).getActionCommand())) return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + command);
	}

	/** The first component of the type (with a text: the button with that text or action command) in the container. */
	public static Component find(Container c, Class type, String text) {
		for (Component child : c.getComponents()) {
			// Matching on text casts to AbstractButton, so a text may be given only with a button
			// type. The search is depth-first over nested containers.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())
				|| text.equals(((AbstractButton) child).getActionCommand()))) return child;
			Component found = (child instanceof Container) ? find((Container) child, type, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** Waits for a showing window that is, or holds, a component of the type. */
	public static Window waitForWindow(Class type) throws InterruptedException {
		// Polls up to 100 × 100 ms = 10 s.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (type.isInstance(w) || find(w, type, null) != null)) return w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window with " + type.getName());
	}

	/** Clicks the button with the text or action command in the window, later on the event thread (it may open a modal dialog). */
	public static void press(final Window w, final String button) {
		// invokeLater keeps a modal dialog opened by the click from blocking the caller.
		SwingUtilities.invokeLater(() -> ((AbstractButton) find(w, AbstractButton.class, button)).doClick());
	}

	/** Runs the code later on the event thread (for what opens a modal dialog). */
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Waits until the window is no longer showing. */
	public static void waitClosed(Window w) throws InterruptedException {
		// Polls up to 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && w.isShowing(); i++) Thread.sleep(50);
		if (w.isShowing()) throw new AssertionError("still showing: " + w);
	}

	/**
	 * Unlike Runnable, a Block may throw checked exceptions.
	 */
	public interface Block {
		void run() throws Exception;
	}

	/** Runs the block on the event thread and rethrows what it throws. */
	public static void onEdt(final Block block) throws Exception {
		// Exceptions and errors are carried out of the event thread separately, so each is
		// rethrown with its own type instead of the wrapping invokeAndWait would apply.
		final Exception[] failure = new Exception[1];
		final Error[] error = new Error[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				block.run();
			} catch (Exception e) {
				failure[0] = e;
			} catch (Error e) {
				error[0] = e;
			}
		});
		// Only one of the two can be set, since the block stops at its first throw.
		if (failure[0] != null) throw failure[0];
		if (error[0] != null) throw error[0];
	}
}
