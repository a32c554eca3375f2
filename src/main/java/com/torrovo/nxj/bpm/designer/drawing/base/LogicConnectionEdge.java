package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicEdge;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigEdgePoly;

/**
 * The edge leaving a logic node (or a join bar), presented by a LogicEdge.
 */
public class LogicConnectionEdge extends DesignerBaseEdge
{
	public LogicConnectionEdge()
	{
		super();
		edgeLine = new LogicEdge();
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
