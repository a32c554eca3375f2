package com.torrovo.nxj.bpm.designer.drawing.graphics;

import java.awt.Color;

/**
 * The label placed along a connector (ProcessNodeLine) to show the status
 * the connection stands for. It is added to the line as a path item and
 * painted like the other designer texts.
 */
public class DesignerTextPathItem extends DesignerFigText
{
	public DesignerTextPathItem(int x, int y, int w, int h)
	{
		super(x, y, w, h, Color.black, Color.white);
	}
}
