package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteEdge;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigEdgePoly;

/**
 * The edge connecting a note (or a swim lane) to another figure,
 * presented by a NoteEdge.
 */
public class NoteFigConnectionEdge extends DesignerBaseEdge
{
	public NoteFigConnectionEdge()
	{
		super();
		edgeLine = new NoteEdge();
		edgeLine.setOwner(this);
	}

	public FigEdge makePresentation(Layer lay)
	{
		return edgeLine;
	}

	public FigEdgePoly getLine()
	{
		return edgeLine;
	}
}
