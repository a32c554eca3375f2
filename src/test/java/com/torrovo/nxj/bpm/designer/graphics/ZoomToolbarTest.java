/*
 * Drives the running Designer frame to check that zooming changes how clicks map to figures. A
 * first invokeAndWait presses File > New; the rest runs in a second one, after the events that
 * press queued have been handled, so the new tab is the selected one. An activity is placed at
 * 100% with the toolbar button, the zoom combo is set to 50%, and three clicks follow: an empty
 * spot, the activity's centre halved, and its unzoomed centre. The selections are copied into
 * result on the event thread and asserted afterwards on the test thread.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerFixture;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import org.tigris.gef.presentation.Fig;

/** A zoom chosen in the toolbar combo; a click on the zoomed drawing reaches the figure drawn under it. */
public class ZoomToolbarTest extends TestCase {

	/**
	 * Drawing component of the new tab; set in the second event-thread task and used by click.
	 */
	private JComponent pane;

	/**
	 * Sends a bare button-1 press and release straight to pane, with no drag in between, in
	 * component coordinates.
	 */
	private void click(int x, int y) {
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
				x, y, 1, false, MouseEvent.BUTTON1));
		}
	}

	private static JComboBox findCombo(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JComboBox) return (JComboBox) child;
		}
		return null;
	}

	/**
	 * Null entries, which JMenu returns for separators, are skipped before the action command is
	 * compared.
	 */
	private static JMenuItem newDrawingItem(DesignerFrame frame) {
		JMenu file = frame.getJMenuBar().getMenu(0);
		for (int i = 0; i < file.getItemCount(); i++) {
			if (file.getItem(i) != null && "new".equals(file.getItem(i).getActionCommand())) return file.getItem(i);
		}
		return null;
	}

	public void testClickOnZoomedDrawingSelectsFigureUnderIt() throws Exception {
		DesignerFixture.start();
		// Slots: the placed activity, the selection after the zoomed click, and the selection
		// after the unzoomed click.
		final Object[] result = new Object[3];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				newDrawingItem(DesignerGlobals.getDesignerFrame()).doClick(); // shown (and zoomed) once the events are handled
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DesignerFrame frame = DesignerGlobals.getDesignerFrame();
				DrawingPanel panel = DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel();
				pane = panel.getEditor().getJComponent();
				JComboBox combo = findCombo(frame.getZoomToolbar());

				// place an activity at (600, 400) with the toolbar, at 100%
				frame.getDesignerToolbar().getAdapter().getButtonForClass(ActivityNode.class).doClick();
				click(600, 400);
				Vector selected = panel.getEditor().getSelectionManager().getFigs();
				Fig activity = (Fig) selected.get(0);
				Rectangle b = activity.getBounds();

				combo.setSelectedItem("50%");
				click(300, 300);                                              // empty: clears the selection
				// At 50% a drawing point appears at half its coordinates: a centre at (640, 430)
				// is clicked at (320, 215).
				click((b.x + b.width / 2) / 2, (b.y + b.height / 2) / 2);     // where the activity is drawn now
				result[0] = activity;
				// Copied at this point so later clicks do not alter what is asserted.
				result[1] = panel.getEditor().getSelectionManager().getFigs().clone();
				click(b.x + b.width / 2, b.y + b.height / 2);                 // where it was drawn at 100%
				result[2] = panel.getEditor().getSelectionManager().getFigs().clone();
				// Restores 100% and drops the drawing without a save prompt, leaving the frame for
				// the following tests.
				combo.setSelectedItem("100%");
				panel.setShouldSave(false);
				frame.removeDrawingPanel(panel);
			}
		});
		Vector atZoomed = (Vector) result[1];
		assertEquals(1, atZoomed.size());
		assertSame(result[0], atZoomed.get(0));
		// An empty selection at the old spot shows the figure is no longer hit where it was drawn
		// at 100%.
		assertEquals(0, ((Vector) result[2]).size());
	}
}
