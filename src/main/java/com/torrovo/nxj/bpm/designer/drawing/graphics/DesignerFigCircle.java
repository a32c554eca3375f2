/*
 * Paints a GEF circle figure with anti-aliasing switched on when the context is a Graphics2D, then
 * restores the previous antialiasing hint. Any other Graphics is painted unchanged.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.tigris.gef.presentation.FigCircle;

/**
 * GEF FigCircle painted with anti-aliasing when the graphics context
 * allows it (not when printing to PostScript).
 */
public class DesignerFigCircle extends FigCircle
{
	public DesignerFigCircle(int x, int y, int w, int h, Color lineColor, Color fillColor)
	{
		super(x, y, w, h, lineColor, fillColor);
	}

	public void paint(Graphics g)
	{
		if (g instanceof Graphics2D)
		{
			Graphics2D g2d = (Graphics2D) g;
			Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(g2d);
			// getRenderingHint can return null for a hint that was never set, and only a non-null
			// old value is written back.
			if (oldHint != null)
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
		}
		else
		{
			super.paint(g);
		}
	}
}
