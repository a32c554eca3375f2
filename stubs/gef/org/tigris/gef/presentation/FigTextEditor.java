// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;

/**
 * In-place editor of a FigText: a text area laid over the text in the current editor's drawing
 * component. At most one is active; remove() ends it and writes the text back to the FigText.
 */
public class FigTextEditor extends JTextArea {
	private static FigTextEditor _activeTextEditor;

	protected FigText _target;

	protected JComponent _drawing;

	public FigTextEditor() {
	}

	/** Starts editing ft over its area in the current editor (ending any other edit first). */
	public void setFigText(FigText ft) {
		remove();
		Editor ed = Globals.curEditor();
		if (ft == null || ed == null || ed.getJComponent() == null)
			return;
		_target = ft;
		_drawing = ed.getJComponent();
		double s = ed.getScale();
		Rectangle r = ft.getBounds();
		setText(ft.getText());
		setFont(ft.getFont().deriveFont((float) (ft.getFontSize() * s)));
		setLineWrap(false);
		_drawing.add(this);
		setBounds((int) (r.x * s), (int) (r.y * s), (int) (r.width * s) + 4, (int) (r.height * s) + 4);
		_activeTextEditor = this;
		requestFocus();
	}

	public FigText getFigText() {
		return _target;
	}

	/** Writes the text back to the FigText and takes the editor off the drawing. */
	public void endEditing() {
		if (_activeTextEditor == this)
			_activeTextEditor = null;
		if (_target != null) {
			_target.setText(getText());
			_target.endTrans();
		}
		if (_drawing != null) {
			_drawing.remove(this);
			_drawing.repaint();
		}
		_target = null;
		_drawing = null;
	}

	public static FigTextEditor getActiveTextEditor() {
		return _activeTextEditor;
	}

	/** Ends the active in-place edit, if any. */
	public static void remove() {
		if (_activeTextEditor != null)
			_activeTextEditor.endEditing();
	}
}
