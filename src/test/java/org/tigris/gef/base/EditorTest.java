package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPanel;

import junit.framework.TestCase;

import org.tigris.gef.presentation.FigRect;

/** Zoomed painting and mouse input, and rubber-band selection, of the GEF stand-in's Editor. */
public class EditorTest extends TestCase {
	private JPanel source = new JPanel();

	private MouseEvent mouse(int id, int x, int y) {
		return new MouseEvent(source, id, 0L, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	private void drag(Editor ed, int x1, int y1, int x2, int y2) {
		ed.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x1, y1));
		ed.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x2, y2));
		ed.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x2, y2));
	}

	/** At scale 2 a Fig is painted twice as large, and mouse coordinates are halved before they reach it. */
	public void testZoomScalesPaintingAndMouse() {
		Editor ed = new Editor();
		FigRect rect = new FigRect(10, 10, 20, 20, Color.black, Color.black);
		ed.add(rect);
		ed.setGridHidden(true);
		ed.setScaleInt(2.0);

		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 100, 100);
		ed.paint(g);
		g.dispose();
		assertEquals(Color.black.getRGB(), img.getRGB(50, 50)); // model (25,25): inside the rectangle
		assertEquals(Color.white.getRGB(), img.getRGB(15, 15)); // model (7,7): outside it
		assertEquals(Color.white.getRGB(), img.getRGB(75, 75)); // model (37,37): outside, though inside at scale 1

		SelectionManager sm = ed.getSelectionManager();
		ed.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 15, 15)); // model (7,7): misses, though it would hit at scale 1
		ed.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 15, 15));
		assertEquals(0, sm.size());
		ed.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 50, 50)); // model (25,25): hits
		assertTrue(sm.containsFig(rect));
	}

	/** A band selects the Figs it encloses, else those it touches; a click on nothing clears the selection. */
	public void testRubberBandSelectsEnclosedFigs() {
		Editor ed = new Editor();
		FigRect a = new FigRect(10, 10, 20, 20, Color.black, Color.white);
		FigRect b = new FigRect(100, 100, 20, 20, Color.black, Color.white);
		FigRect c = new FigRect(40, 0, 100, 30, Color.black, Color.white);
		ed.add(a);
		ed.add(b);
		ed.add(c);
		SelectionManager sm = ed.getSelectionManager();

		drag(ed, 0, 0, 60, 60); // encloses a, touches c
		Vector sel = sm.getFigs();
		assertEquals(1, sel.size());
		assertSame(a, sel.get(0));

		drag(ed, 50, 110, 110, 200); // encloses nothing, touches b
		sel = sm.getFigs();
		assertEquals(1, sel.size());
		assertSame(b, sel.get(0));

		drag(ed, 300, 300, 300, 300);
		assertEquals(0, sm.size());
	}
}
