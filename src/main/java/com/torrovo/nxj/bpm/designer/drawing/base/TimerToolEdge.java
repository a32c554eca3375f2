/*
 * Edge whose presentation is a single TimerToolLine, created in the constructor with this edge as
 * its owner. makePresentation ignores the layer, and both it and getLine return that same line.
 */
package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.drawing.graphics.TimerToolLine;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigEdgePoly;

public class TimerToolEdge extends DesignerBaseEdge
{
	public TimerToolEdge()
	{
		super();
		edgeLine = new TimerToolLine();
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
