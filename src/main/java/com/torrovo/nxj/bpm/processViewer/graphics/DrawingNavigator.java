package com.torrovo.nxj.bpm.processViewer.graphics;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.tigris.gef.base.Editor;
import org.tigris.gef.presentation.Fig;

/**
 * The drawing panner: a small window showing a thumbnail of the whole
 * diagram with the visible part of the drawing framed. Pressing or
 * dragging in the thumbnail scrolls the drawing to that place; releasing
 * the mouse, or pressing anywhere outside the window, hides it again.
 */
public class DrawingNavigator extends JWindow {

	/** the largest side of the thumbnail */
	private static final int MAX_SIDE = 180;
	private static final Color FRAME_COLOR = Color.red;

	private Editor editor;
	private BufferedImage smallImage;
	/** thumbnail pixels per model unit */
	private double thumbScale = 1.0;
	private ThumbnailPane pane;
	private AWTEventListener outsideClickListener;

	public DrawingNavigator(Editor editor) {
		super();
		this.editor = editor;
		pane = new ThumbnailPane();
		pane.setBorder(BorderFactory.createLineBorder(Color.gray));
		getContentPane().add(pane);
		setSize(MAX_SIDE, MAX_SIDE);

		outsideClickListener = new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (event.getID() == MouseEvent.MOUSE_PRESSED) {
					Object source = event.getSource();
					if (!(source instanceof Component)
							|| SwingUtilities.getWindowAncestor((Component) source) != DrawingNavigator.this
							&& source != DrawingNavigator.this) {
						setVisible(false);
					}
				}
			}
		};
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				try {
					Toolkit.getDefaultToolkit().addAWTEventListener(outsideClickListener, AWTEvent.MOUSE_EVENT_MASK);
				} catch (SecurityException ex) {
					// applet without the permission: the window hides on release only
				}
			}

			public void componentHidden(ComponentEvent e) {
				try {
					Toolkit.getDefaultToolkit().removeAWTEventListener(outsideClickListener);
				} catch (SecurityException ex) {
					// see componentShown
				}
			}
		});
	}

	/**
	 * Renders the thumbnail of the whole diagram of the given editor (the
	 * navigator then scrolls that editor's drawing) and sizes the window to it.
	 */
	public void createSmallImage(Editor editor) {
		this.editor = editor;
		Rectangle area = getDiagramArea();
		thumbScale = Math.min((double) MAX_SIDE / area.width, (double) MAX_SIDE / area.height);
		int w = Math.max(1, (int) Math.ceil(area.width * thumbScale));
		int h = Math.max(1, (int) Math.ceil(area.height * thumbScale));

		smallImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = smallImage.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.scale(thumbScale, thumbScale);
		boolean gridWasHidden = editor.getGridHidden();
		editor.setGridHidden(true);
		editor.print(g);
		editor.setGridHidden(gridWasHidden);
		g.dispose();

		pane.setPreferredSize(new Dimension(w + 2, h + 2));
		setSize(w + 2, h + 2);
		pane.repaint();
	}

	/**
	 * The part of the model shown in the thumbnail: from the origin to the
	 * far corner of the figures and of the visible part of the drawing.
	 */
	private Rectangle getDiagramArea() {
		Rectangle area = new Rectangle(0, 0, 1, 1);
		Enumeration figs = editor.figs();
		while (figs.hasMoreElements()) {
			Fig fig = (Fig) figs.nextElement();
			area.add(fig.getBounds());
		}
		Rectangle visible = getVisibleModelRect();
		if (visible != null) {
			area.add(visible);
		}
		area.grow(10, 10);
		area.add(new Point(0, 0));
		return new Rectangle(0, 0, area.x + area.width, area.y + area.height);
	}

	/** the visible part of the drawing in model coordinates, or null */
	private Rectangle getVisibleModelRect() {
		JComponent component = editor.getJComponent();
		if (component == null) {
			return null;
		}
		Rectangle r = component.getVisibleRect();
		double scale = editor.getScale();
		return new Rectangle((int) (r.x / scale), (int) (r.y / scale), (int) (r.width / scale),
			(int) (r.height / scale));
	}

	/** scrolls the drawing so that the thumbnail point is in the middle */
	private void scrollTo(Point thumbPoint) {
		JComponent component = editor.getJComponent();
		if (component == null) {
			return;
		}
		double scale = editor.getScale();
		Rectangle r = component.getVisibleRect();
		int cx = (int) ((thumbPoint.x - 1) / thumbScale * scale);
		int cy = (int) ((thumbPoint.y - 1) / thumbScale * scale);
		r.x = Math.max(0, cx - r.width / 2);
		r.y = Math.max(0, cy - r.height / 2);
		component.scrollRectToVisible(r);
		pane.repaint();
	}

	/**
	 * Shows the thumbnail and the frame of the visible part.
	 */
	private class ThumbnailPane extends JPanel {

		ThumbnailPane() {
			setBackground(Color.white);
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					scrollTo(e.getPoint());
				}

				public void mouseReleased(MouseEvent e) {
					DrawingNavigator.this.setVisible(false);
				}
			});
			addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e) {
					scrollTo(e.getPoint());
				}
			});
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (smallImage == null) {
				return;
			}
			g.drawImage(smallImage, 1, 1, null);
			Rectangle visible = getVisibleModelRect();
			if (visible != null) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setColor(FRAME_COLOR);
				g2d.setStroke(new BasicStroke(2));
				g2d.drawRect(1 + (int) (visible.x * thumbScale), 1 + (int) (visible.y * thumbScale),
					(int) (visible.width * thumbScale), (int) (visible.height * thumbScale));
			}
		}
	}
}
