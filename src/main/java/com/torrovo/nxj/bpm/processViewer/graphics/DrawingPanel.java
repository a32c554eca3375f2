/*
 * Hosts a GEF editor in a scrollable Swing panel. Every constructor ends in initComponents, which
 * binds the editor to an inner pane wrapped by a scroll pane and also routes the outer panel's
 * mouse, motion and key events to the editor. A corner button shows a navigator over the scroll
 * pane's lower-right corner. The inner pane swaps the shared handle color on focus changes and
 * repaints.
 */
package com.torrovo.nxj.bpm.processViewer.graphics;

import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.processViewer.DrawingMediator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.tigris.gef.base.Diagram;
import org.tigris.gef.base.Editor;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.util.ResourceLoader;

public class DrawingPanel extends JPanel {
	protected Editor _editor;
	private DrawingPanelInternalPane _drawingPane;
	private Color bgcolor;
	private GradientPaint gradientPaint;

	protected JScrollPane _scroll;
	/**
	 * Shared by every instance; 2400 by 2400 is the initial preferred size of the outer panel.
	 */
	protected static Dimension _defaultSize = new Dimension(2400, 2400);
	private DrawingMediator drawingMediator;
	private ProcessMediator processMediator;
	
	/**
	 * Static, so constructing another DrawingPanel replaces the navigator that every instance's
	 * corner button shows.
	 */
	private static DrawingNavigator navigator = null;
	// background colors
	public static boolean DISPLAY_GRID = false;
	public static Color BACKGROUNDCOLOR = Color.white;
    public static Color GRIDCOLOR = Color.lightGray ;
    private static final Color FOCUSED_HANDLEBOX_COLOR = new Color(  0,  82, 164 ) ;
    private static final Color UNFOCUSED_HANDLEBOX_COLOR = new Color( 157, 167, 157 ) ;


	public DrawingPanel(Diagram d) {
		this(new DesignerEditor(d));
	}

	public DrawingPanel(GraphModel gm) {
		this(new Editor(gm, null));
	}

	public DrawingPanel(Editor ed) {

		_editor = ed;
		initComponents();
	}

	private void initComponents() {

		_drawingPane = new DrawingPanelInternalPane(_editor, this);
		// Sets the preferred size of this outer panel, not of the inner pane.
		setDrawingSize(getDefaultSize());
		_editor.setJComponent(_drawingPane);
		_scroll = new JScrollPane(_drawingPane);
		_scroll.setBorder(null);
		// increase the scroll increment
		_scroll.getHorizontalScrollBar().setUnitIncrement(25);
		_scroll.getVerticalScrollBar().setUnitIncrement(25);

		navigator = new DrawingNavigator(_editor);
		JButton btn_navigator = new JButton();
        btn_navigator.setPreferredSize(new Dimension(10,10));
        btn_navigator.setIcon(ResourceLoader.lookupIconResource("panner"));
        btn_navigator.addMouseListener(new MouseAdapter() {
        	public void mousePressed(MouseEvent e) {
				showDrawingNavigator() ;
        	}
        });
        // The corner component is shown only where both scroll bars are visible and leave a
        // corner.
        _scroll.setCorner("LOWER_RIGHT_CORNER", btn_navigator);

		setLayout(new BorderLayout());

		add(_scroll, BorderLayout.CENTER);

		addMouseListener(_editor);
		addMouseMotionListener(_editor);
		addKeyListener(_editor);

	}

	public Dimension getDefaultSize() {
		return _defaultSize;
	}

	// places the navigator at the lower right corner of the scroll pane
	private void showDrawingNavigator() {
		int w = navigator.getSize().width;
		int h = navigator.getSize().height;
		Point scrollPaneLocation = _scroll.getLocationOnScreen();
		// Aligns the navigator's lower-right corner with the scroll pane's on screen: a scroll
		// pane at (100,50) sized 800x600 and a navigator sized 200x150 give (700,500).
		navigator.setLocation(scrollPaneLocation.x + _scroll.getSize().width-w,
			scrollPaneLocation.y + _scroll.getSize().height-h) ;
		// Refreshes the navigator's thumbnail from the editor just before it appears.
		navigator.createSmallImage(_editor);
		navigator.show();
	}
	
	public void setDrawingSize(int width, int height) {
		setDrawingSize(new Dimension(width, height));
	}

	public void setDrawingSize(Dimension dim) {
		setPreferredSize(dim);
		revalidate();
	}
	private class DrawingPanelInternalPane extends JPanel
			implements FocusListener
	{
		protected Editor _editor;
		private Color bgcolor;
		private GradientPaint gradientPaint;
		private DrawingPanel _myDrawingPanel;
		public DrawingPanelInternalPane(Editor e, DrawingPanel drawingPanel) {
			_editor = e;

			setLayout(null);
			setDoubleBuffered(true);
			setBorder(BorderFactory.createEtchedBorder());

			// DISPLAY_GRID and BACKGROUNDCOLOR are read once here, so changing them later does not
			// affect panes that already exist.
			_editor.setGridHidden(!DISPLAY_GRID);
		    bgcolor = BACKGROUNDCOLOR;
			setBackground(bgcolor);
			_myDrawingPanel = drawingPanel;
			addFocusListener(this);
		}
		
		
		@Override
		public void focusGained(FocusEvent event) {
			DesignerGlobals.getPrefs().setHandleColor(FOCUSED_HANDLEBOX_COLOR);
			_editor.damageAll();
		}
		
		@Override
		public void focusLost(FocusEvent event) {
			DesignerGlobals.getPrefs().setHandleColor(UNFOCUSED_HANDLEBOX_COLOR);
			_editor.damageAll();
		}

	  }

	public DrawingMediator getDrawingMediator() {
		return drawingMediator;
	}

	public void setDrawingMediator(DrawingMediator drawingMediator) {
		this.drawingMediator = drawingMediator;
	} 
	
	public Editor getEditor() {
		return _editor;
	}
	
	public void setZoomFactor(double currentZoomFactor) { 
		// Skips the rescale when the scale already equals the requested factor, compared exactly.
		if (_editor.getScale() ==  currentZoomFactor)
			return;
		_editor.setScaleInt(currentZoomFactor);
	}

	public Graphics getDrawing() {
		// Swing returns null here while the pane is not displayable.
		return _drawingPane.getGraphics();
	}

}
