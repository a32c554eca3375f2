// Stand-in for Tigris GEF (org.tigris.gef.base.FigModifyingModeImpl), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Point;

/** Base of the modes that work on the Figs of one editor. */
public class FigModifyingModeImpl extends ModeImpl implements FigModifyingMode {
	protected Editor editor;

	public FigModifyingModeImpl() {
	}

	public FigModifyingModeImpl(Editor par) {
		editor = par;
	}

	public void setEditor(Editor ed) {
		editor = ed;
	}

	public Editor getEditor() {
		return editor;
	}

	public String instructions() {
		return "";
	}

	public void paint(Graphics g) {
	}

	/** Leaves this mode: the editor pops it and goes back to the global mode. */
	public void done() {
		if (editor != null) editor.finishMode();
	}

	/** Converts model coordinates back to those of the editor's component. */
	protected Point toComponent(int x, int y) {
		double s = editor.getScale();
		return new Point((int) (x * s), (int) (y * s));
	}
}
