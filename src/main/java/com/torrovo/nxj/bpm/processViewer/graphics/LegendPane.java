/*
 * Paints a one-row legend of process states: a title, then pairs of overlapping boxes for
 * unstarted, started, finished and aborted, each with a localized label, and finally an arrow for
 * the traversed path. Positions are fixed x offsets along a text baseline of 20 pixels, drawn over
 * a horizontal gradient. Most colors come from static fields that setLegendColors fills from the
 * graphics configuration, so it must run before the pane paints.
 */
package com.torrovo.nxj.bpm.processViewer.graphics;

import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.processViewer.AppletResourceLoader;
import com.torrovo.nxj.bpm.processViewer.ViewerUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class LegendPane extends JPanel {

	/**
	 * Each legend entry is two of these 24x16 boxes, the second shifted BOX_OFFSET down and right.
	 */
	private static final int DOUBLE_SQUARE_HEIGHT = 16;
	private static final int DOUBLE_SQUARE_WIDTH = 24;
	private static final int BOX_OFFSET = 4;
	private static Color PAINT_1 = new Color(229, 174, 22);
	private static Color PAINT_2 = Color.white;
	public static Color COLOR_STARTED_ACTIVITY;
	public static Color COLOR_STARTED_PROCESS;
	public static Color COLOR_FINISHED_ACTIVITY;
	public static Color COLOR_FINISHED_PROCESS;
	public static Color COLOR_ABORTED_ACTIVITY;
	public static Color COLOR_ABORTED_PROCESS;
	public static Color COLOR_TRAVERSED_PATH;
	private static final int TEXT_BASE = 20;
	
	private static final Color UNSTARTED_ACTIVITY_BGCOLOR = null;
	private static final Color UNSTARTED_ACTIVITY_FGCOLOR = null;
	

	public LegendPane() {
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initComponents() throws Exception {
		setPreferredSize(new Dimension(300, 30));
		setBackground(Color.red);
		setOpaque(true);
		setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 2));
	}

	public void paint(Graphics g) {
		
		// super.paint runs first, so the gradient and the legend are drawn over whatever it
		// painted.
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		Dimension myBounds = this.getSize();
		// Both points lie on y=0, so the gradient is horizontal: for width 800 it holds PAINT_2 up
		// to x=400 and reaches PAINT_1 at x=799, the acyclic paint clamping the left half.
		GradientPaint gradientPaint =
			new GradientPaint(
					myBounds.width / 2,
					0,
					PAINT_2,
					myBounds.width -1,
					0,
					PAINT_1);
		g2d.setPaint(gradientPaint);
		g2d.fillRect(
				0,
				0,
				(int) myBounds.getWidth(),
				(int) myBounds.getHeight());
		
		
		Font font_legends = new Font("Dialog", Font.BOLD, 11);
		// title text
		g2d.setColor(Color.black);
        g2d.setFont(font_legends); 
        String title = AppletResourceLoader.getMessage("legends.title.txt", "Legends:");
        g2d.drawString(title, 10, TEXT_BASE);
        
        // LEGEND: unstarted activity
        int nextX = 100;
        // The unstarted outline color is read from configuration with a default string; the second
        // box uses ProcessFig.FILL_COLOR, and the color read next is used only for the label.
        Color color = ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_UNSTARTED_OUTLINECOLOR", "54 87 140"));
        drawDoubleSquare(nextX, TEXT_BASE, g2d, color);
        color = ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_UNSTARTED_FILLLINECOLOR", "54 87 140"));
        drawDoubleSquare(nextX + BOX_OFFSET, TEXT_BASE + BOX_OFFSET, g2d, ProcessFig.FILL_COLOR);

        // The label starts 14 pixels past the box width: 100+14+24 = 138.
        nextX += 14+DOUBLE_SQUARE_WIDTH;
        g2d.setColor(color);
        title = AppletResourceLoader.getMessage("state.unstarted.txt", "UNSTARTED");
        g2d.drawString(title, nextX, TEXT_BASE);
       
        // LEGEND: started activity
        nextX = 250;
        drawDoubleSquare(nextX, TEXT_BASE, g2d, COLOR_STARTED_PROCESS);
        drawDoubleSquare(nextX + BOX_OFFSET, TEXT_BASE + BOX_OFFSET, g2d, COLOR_STARTED_ACTIVITY);
        nextX += 14+DOUBLE_SQUARE_WIDTH;
        // The started label uses the process color; the finished and aborted labels are black.
        g2d.setColor(COLOR_STARTED_PROCESS);
        title = AppletResourceLoader.getMessage("state.started.txt", "STARTED");
        g2d.drawString(title, nextX, TEXT_BASE);
        
        // LEGEND: finished activity
        nextX = 380;
        drawDoubleSquare(nextX, TEXT_BASE, g2d, COLOR_FINISHED_PROCESS);
        drawDoubleSquare(nextX + BOX_OFFSET, TEXT_BASE + BOX_OFFSET, g2d, COLOR_FINISHED_ACTIVITY);
        nextX += 14+DOUBLE_SQUARE_WIDTH;
        g2d.setColor(Color.black);
        title = AppletResourceLoader.getMessage("state.finished.txt", "FINISHED");
        g2d.drawString(title, nextX, TEXT_BASE);
        
        // LEGEND: aborted activity
        nextX = 500;
        drawDoubleSquare(nextX, TEXT_BASE, g2d, COLOR_ABORTED_PROCESS);
        drawDoubleSquare(nextX + BOX_OFFSET, TEXT_BASE + BOX_OFFSET, g2d, COLOR_ABORTED_ACTIVITY);
        nextX += 14+DOUBLE_SQUARE_WIDTH;
        g2d.setColor(Color.black);
        title = AppletResourceLoader.getMessage("state.aborted.txt", "ABORTED");
        g2d.drawString(title, nextX, TEXT_BASE);
        
        // LEGEND: traversed path
        // first, the line:
        nextX = 620;
        // The line sits 4 pixels above the text baseline, at y=16, the same height as the
        // arrowhead's tip.
        int lineY = TEXT_BASE - BOX_OFFSET;
        BasicStroke stroke = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2d.setStroke(stroke);
        g2d.setColor(COLOR_TRAVERSED_PATH);
        g2d.drawLine(nextX, lineY, nextX+DOUBLE_SQUARE_WIDTH, lineY);
        
        // then the arrow head
        nextX += DOUBLE_SQUARE_WIDTH;
        // With nextX at 644 the points are (636,11), (644,16) and (636,21), so the tip meets the
        // end of the line at y=16.
        int allX[] = { nextX-BOX_OFFSET-BOX_OFFSET, nextX, nextX-BOX_OFFSET-BOX_OFFSET, nextX-BOX_OFFSET-BOX_OFFSET, nextX-BOX_OFFSET-BOX_OFFSET };
        int allY[] = { 11, 16, 21, 11, 11 };
        // Only the first four points are used; the fourth repeats the first, so the shape is a
        // three-point triangle.
        Polygon triangle = new Polygon( allX, allY, 4 );
        stroke = new BasicStroke(0.01f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2d.drawPolygon(triangle);
        g2d.fill(triangle);
        
        g2d.setColor(Color.black);
        
        // The label goes 10 pixels past the arrow tip, at x=654.
        nextX += 10;
        title = AppletResourceLoader.getMessage("legend.traversedPath.title", "TRAVERSED PATH");
        g2d.drawString(title, nextX, TEXT_BASE);
	}  
	
	/**
	 * Draws a box whose bottom-left corner is the given point, outlined in black and then filled.
	 * drawRect covers one pixel more in width and height than fill, so only the right and bottom
	 * outline edges stay visible, and fillColor is left as the current color.
	 */
	public void drawDoubleSquare(int botLeftX, int botLeftY, Graphics2D g2d, Color fillColor) {
		g2d.setColor(Color.black);
		int x = botLeftX;
		int y = botLeftY - DOUBLE_SQUARE_HEIGHT;
		int w = DOUBLE_SQUARE_WIDTH;
		int h = DOUBLE_SQUARE_HEIGHT;
		Rectangle rect = new Rectangle(x,y,w,h);
		g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
		g2d.setColor(fillColor);
		g2d.fill(rect);
	}
	
	/**
	 * Reads each legend color from the graphics configuration, with a default string per key, into
	 * the static fields that paint uses directly.
	 */
	public static void setLegendColors() {
        COLOR_STARTED_ACTIVITY = ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("legend.activity.started", "19 223 67"));
        COLOR_STARTED_PROCESS = ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("legend.process.started", "9 109 67"));
        COLOR_FINISHED_ACTIVITY = ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("legend.activity.finished", "192 192 192"));
        COLOR_FINISHED_PROCESS = ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("legend.process.finished", "96 96 96"));
        COLOR_ABORTED_ACTIVITY = ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("legend.activity.aborted", "255 255 255"));
        COLOR_ABORTED_PROCESS = ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("legend.process.aborted", "0 0 0"));
        COLOR_TRAVERSED_PATH = ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("legend.traversedPath", "255 0 0"));
	}
}
