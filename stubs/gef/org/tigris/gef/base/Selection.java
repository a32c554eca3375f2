// Stand-in for Tigris GEF (org.tigris.gef.base.Selection), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.Handle;

/**
 * The decoration of one selected Fig: its handles. Key events reach the
 * Fig through its selection when the Fig is a KeyListener.
 */
public abstract class Selection implements Serializable, MouseListener, MouseMotionListener, KeyListener {
	/** Width and height of a handle. */
	public static final int HAND_SIZE = 6;
	protected Fig _content;

	public Selection(Fig f) {
		_content = f;
	}

	public Fig getContent() {
		return _content;
	}

	public boolean contains(Fig f) {
		return f == _content;
	}

	/** The area covered by the Fig and its handles. */
	public Rectangle getBounds() {
		Rectangle r = _content.getBounds().union(_content.getHandleBox());
		r.grow(HAND_SIZE, HAND_SIZE);
		return r;
	}

	/** Sets h.index and h.instructions for the handle under r (index -1: move the object). */
	public abstract void hitHandle(Rectangle r, Handle h);

	/** Drags handle h to the mouse point (mX, mY); (anX, anY) is where the drag started. */
	public abstract void dragHandle(int mX, int mY, int anX, int anY, Handle h);

	/** Paints a handle at each corner of the Fig's handle box. */
	public void paint(Graphics g) {
		Rectangle r = _content.getHandleBox();
		g.setColor(Globals.getPrefs().getHandleColor());
		paintHandle(g, r.x, r.y);
		paintHandle(g, r.x + r.width, r.y);
		paintHandle(g, r.x, r.y + r.height);
		paintHandle(g, r.x + r.width, r.y + r.height);
	}

	/** A filled handle centred on (x, y), in the current colour. */
	protected void paintHandle(Graphics g, int x, int y) {
		g.fillRect(x - HAND_SIZE / 2, y - HAND_SIZE / 2, HAND_SIZE, HAND_SIZE);
	}

	/** Whether r touches the handle centred on (x, y). */
	protected boolean hitsHandle(Rectangle r, int x, int y) {
		return r.intersects(new Rectangle(x - HAND_SIZE / 2, y - HAND_SIZE / 2, HAND_SIZE, HAND_SIZE));
	}

	public void translate(int dx, int dy) {
		_content.translate(dx, dy);
	}

	public void endTrans() {
		_content.endTrans();
	}

	public void keyPressed(KeyEvent ke) {
		if (!ke.isConsumed() && _content instanceof KeyListener) ((KeyListener) _content).keyPressed(ke);
	}

	public void keyReleased(KeyEvent ke) {
		if (!ke.isConsumed() && _content instanceof KeyListener) ((KeyListener) _content).keyReleased(ke);
	}

	public void keyTyped(KeyEvent ke) {
		if (!ke.isConsumed() && _content instanceof KeyListener) ((KeyListener) _content).keyTyped(ke);
	}

	public void mouseClicked(MouseEvent me) { }
	public void mousePressed(MouseEvent me) { }
	public void mouseReleased(MouseEvent me) { }
	public void mouseEntered(MouseEvent me) { }
	public void mouseExited(MouseEvent me) { }
	public void mouseDragged(MouseEvent me) { }
	public void mouseMoved(MouseEvent me) { }
}
