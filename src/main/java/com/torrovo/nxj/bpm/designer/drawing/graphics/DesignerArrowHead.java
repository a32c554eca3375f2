package com.torrovo.nxj.bpm.designer.drawing.graphics;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;

import org.tigris.gef.presentation.ArrowHeadTriangle;

/**
 * The arrow head of the designer's lines: a filled triangle in the fill
 * colour (the process viewer paints traversed paths red through it),
 * outlined with a thin stroke whatever the width of the line, and
 * anti-aliased when the graphics context allows it.
 */
public class DesignerArrowHead extends ArrowHeadTriangle
{
	public DesignerArrowHead()
	{
		super();
	}

	public void paint(Graphics g, Point start, Point end)
	{
		if (g instanceof Graphics2D)
		{
			Graphics2D g2d = (Graphics2D) g;
			Stroke oldStroke = g2d.getStroke();
			Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setStroke(new BasicStroke(1.0f));
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(g2d, start, end);
			g2d.setStroke(oldStroke);
			if (oldHint != null)
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
		}
		else
		{
			super.paint(g, start, end);
		}
	}
}
