// Stand-in for Tigris GEF (org.tigris.gef.base.ModeDragScroll), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The hand tool: dragging scrolls the editor's component so that the
 * point grabbed by the press stays under the mouse.
 */
public class ModeDragScroll extends FigModifyingModeImpl {
	/** The press point in component coordinates, or null when not dragging. */
	protected Point _grab;

	public ModeDragScroll() {
	}

	public ModeDragScroll(Editor par) {
		super(par);
	}

	public String instructions() {
		return "Drag to scroll the drawing";
	}

	public void mousePressed(MouseEvent me) {
		if (me.isConsumed()) return;
		_grab = toComponent(me.getX(), me.getY());
		me.consume();
	}

	public void mouseDragged(MouseEvent me) {
		if (me.isConsumed() || _grab == null) return;
		JComponent c = editor.getJComponent();
		if (c != null) {
			Point p = toComponent(me.getX(), me.getY());
			Rectangle view = c.getVisibleRect();
			view.translate(_grab.x - p.x, _grab.y - p.y);
			c.scrollRectToVisible(view);
		}
		me.consume();
	}

	public void mouseReleased(MouseEvent me) {
		if (me.isConsumed() || _grab == null) return;
		_grab = null;
		me.consume();
	}
}
