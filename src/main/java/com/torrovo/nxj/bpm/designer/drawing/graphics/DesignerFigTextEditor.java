package com.torrovo.nxj.bpm.designer.drawing.graphics;

import org.tigris.gef.presentation.FigTextEditor;

/**
 * The designer's in-place text editor. The drawing only needs to end an
 * edit that may still be open when the user presses the mouse elsewhere.
 */
public class DesignerFigTextEditor extends FigTextEditor
{
	public DesignerFigTextEditor()
	{
		super();
	}

	/**
	 * Finishes the active in-place edit, if any: the text goes back to its
	 * figure and the editor is taken off the drawing.
	 */
	public static void remove()
	{
		FigTextEditor.remove();
	}
}
