package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell editor whose text field is wider than the text of the node it edits,
 * so that a clip folder can be renamed to a longer name.
 */
public class WideCellEditor extends DefaultTreeCellEditor {

	/** extra width given to the editing field */
	private static final int EXTRA_WIDTH = 100;

	public WideCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
		super(tree, renderer);
	}

	protected Container createContainer() {
		return new EditorContainer() {
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				size.width += EXTRA_WIDTH;
				return size;
			}
		};
	}
}
