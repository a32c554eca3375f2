// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph.presentation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.tigris.gef.base.Editor;
import org.tigris.gef.graph.GraphModel;

/** A Swing panel showing an Editor on a graph model in a scrollable drawing area. */
public class JGraph extends JPanel {
	protected Editor _editor;

	protected JComponent _drawingPane;

	public JGraph() {
		this(new DefaultGraphModel());
	}

	public JGraph(GraphModel gm) {
		super(new BorderLayout());
		_drawingPane = new JPanel(null) {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				_editor.paint(g);
			}
		};
		_drawingPane.setPreferredSize(new Dimension(1000, 1000));
		_editor = new Editor(gm, _drawingPane);
		_drawingPane.addMouseListener(_editor);
		_drawingPane.addMouseMotionListener(_editor);
		_drawingPane.addKeyListener(_editor);
		_drawingPane.setFocusable(true);
		add(new JScrollPane(_drawingPane), BorderLayout.CENTER);
	}

	public Editor getEditor() {
		return _editor;
	}

	public GraphModel getGraphModel() {
		return _editor.getGraphModel();
	}

	/** Makes the keystroke (key code, modifiers) fire the listener while the window has focus. */
	public void bindKey(ActionListener action, int keyCode, int modifiers) {
		_drawingPane.registerKeyboardAction(action, KeyStroke.getKeyStroke(keyCode, modifiers),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
}
