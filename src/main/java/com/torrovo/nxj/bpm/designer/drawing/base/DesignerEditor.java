/*
 * Extends the GEF editor for the process designer: it installs designer selection and mode
 * managers, records the last figure added, and finds figures by process id, by class or by
 * overlap. Its mouse handlers keep the static designer globals pointed at this editor, scroll the
 * panel while a drag goes past the visible area, and open an empty-area popup through the current
 * drawing panel's listeners. mousePressed records the current drawing panel that
 * showEmptyAreaPopUpMenu later reads, so a press must come before that popup.
 */
package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerFigTextEditor;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.DrawingListener;
import com.torrovo.nxj.bpm.designer.listeners.DrawingPopupListener;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.tigris.gef.base.Diagram;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.FigModifyingMode;
import org.tigris.gef.base.Layer;
import org.tigris.gef.base.LayerGrid;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.Fig;

public class DesignerEditor extends Editor {
  private Fig lastFig = null;
	private ProcessMediator processMediator;
	private RenderingHints _renderingHints  = new RenderingHints(null);

	public DesignerEditor() {
		this(null, null, null);
	}
	
	/**
	 * Runs the full three-argument setup, then replaces the selection manager with the designer
	 * one. The no-argument and three-argument constructors keep the default selection manager.
	 */
	public DesignerEditor(GraphModel gm, JComponent jComponent) {
		this(gm, jComponent, null);
		_selectionManager = new DesignerSelectionManager(this);
	}
		
	/**
	 * Layers are defined before the grid lookup, which expects defineLayers to have created a
	 * layer named Grid that is a LayerGrid. The default modes are cleared so that only the
	 * designer select and popup modes are stacked, and then this editor becomes the global current
	 * one.
	 */
	public DesignerEditor(GraphModel gm, JComponent jComponent, Layer lay) {
		super();
		
		setJComponent(jComponent);
		defineLayers(gm, lay);
		LayerGrid gridLayer = (LayerGrid) getLayerManager().findLayerNamed("Grid");
		
		gridLayer.setPaintLines(true);
		gridLayer.setPaintBackground(true);
		_modeManager = null;
		_modeManager = new DesignerModeManager(this);
		
		_modeManager.getModes().removeAllElements();
		mode(new DesignerModeSelect(this));
		mode(new DesignerModePopup(this));
		DesignerGlobals.curEditor(this);
    }
  
	public DesignerEditor(Diagram d) {
		super(d);
		_selectionManager = new DesignerSelectionManager(this);
  }
  
	/**
	 * Scans every figure for a ProcessFig whose meta object is a Process with the same id,
	 * compared with equals. Returns the first match, or null if there is none.
	 */
	public ProcessFig getFigForProcess(Process process) {
		Enumeration figs = figs();
		while (figs.hasMoreElements()) {
			Fig currFig = (Fig) figs.nextElement();
			if (currFig instanceof ProcessFig) {
				ProcessFig proFig = (ProcessFig) currFig;
				Process figProcess = (Process) proFig.getMetaObject();
				if (figProcess.getId().equals(process.getId())) {
					return proFig;
				}
			}
		}
		return null;
	}
	
  public Enumeration getSwimLanes() {
    Vector lanes = new Vector();
		Enumeration figs = figs();
		while (figs.hasMoreElements()) {
      Fig f = (Fig)figs.nextElement();
      if (f instanceof SwimLaneFig) {
        lanes.add(f);
      }
    }
    return lanes.elements();
  }

  /**
   * Matching is by exact class, so subclasses of figType are left out.
   */
  public Vector getFigs(Class figType) {
    // allows the selection by figType of all the figs on the drawing panel and not by a swimlane.
    // e.g. get all ProcessFigs, get all LogicFigs, etc.
    Vector vFigs = new Vector();
		Enumeration figs = figs();
		while (figs.hasMoreElements()) {
      Fig f = (Fig)figs.nextElement();
      if (f.getClass() == figType) {
        vFigs.add(f);
      }
    }
    return vFigs;
  }

  /**
   * Fits bigRect into the enclosing DrawingPanel. The panel bounds shrink by 20 pixels on each
   * side, and the smaller of the two axis ratios becomes the scale so the whole rectangle fits.
   * For example, a 600 by 400 panel becomes 560 by 360; a 1120 by 1440 rectangle then gives ratios
   * 0.5 and 0.25, so the scale is 0.25.
   */
  public void setScale(Rectangle bigRect) {
		if (bigRect==null) return;
    JComponent c = getJComponent();
    // Walks up the parent chain until it finds a DrawingPanel.
    while(c != null) {
      if (c instanceof DrawingPanel) {
        break;
      }
      else {
        c = (JComponent)c.getParent();
      }
    }
    // found it - it is the DrawingPanel
    Rectangle dpRect = new Rectangle(c.getBounds());
    dpRect.grow(-20, -20);

    double widthScale = dpRect.getWidth()/bigRect.getWidth();
    double heightScale = dpRect.getHeight()/bigRect.getHeight();
    
    if (widthScale < heightScale) {
      _scale = widthScale;
    }   
    else {
      _scale = heightScale;
    }
    // The scroll target starts at bigRect's origin multiplied by the new scale and grows by 10
    // pixels on each side before scrolling.
    Rectangle aRect = new Rectangle((int)(bigRect.getX()*_scale),
    (int)(bigRect.getY()*_scale), (int)widthScale, (int)heightScale);
    aRect.grow(10,10);
    c.scrollRectToVisible(aRect);
  }

	public Fig getLastAddedFig() {
	  return lastFig;
	} 
	/**
	 * Records every figure added through this editor so that getLastAddedFig can return the newest
	 * one.
	 */
	public void add(Fig f) {
		super.add(f);
		lastFig = f;
	} 
	public void setProcessMediator(ProcessMediator processMediator) {
		this.processMediator = processMediator;
	}
	public ProcessMediator getProcessMediator() {
		return processMediator;
	}
	/**
	 * Repaints the whole component whatever area was damaged.
	 */
	public void damaged(Rectangle r) { getJComponent().repaint(); }

	/**
	 * Pops the current mode, reinstalls the mode held in DesignerGlobals, then clears the status
	 * line.
	 */
	public void finishMode() {
		_modeManager.pop();
		
		mode((org.tigris.gef.base.FigModifyingMode) DesignerGlobals.mode());
		
		DesignerGlobals.clearStatus();
	}

	public void damageAll() {
		super.damageAll();
	}
  
	public void setModeManager(DesignerModeManager manager) {
		_modeManager = manager;
	}

	/**
	 * Makes this editor the global current one and adopts the mode held in DesignerGlobals, so
	 * that mode applies to whichever editor the mouse enters.
	 */
	public void mouseEntered(MouseEvent me) {
		translateMouseEvent(me);

		DesignerGlobals.curEditor(this);
		mode((org.tigris.gef.base.FigModifyingMode) DesignerGlobals.mode());
		DesignerGlobals.curEditor(this);
		getModeManager().setEditor(this);

		setUnderMouse(me);
		if (_canSelectElements) _modeManager.mouseEntered(me);
	}
  
	public void mousePressed(MouseEvent e) {
			// The drawing panel is recorded before GEF handles the press; showEmptyAreaPopUpMenu
			// reads it back later.
			DesignerFrameListener.setCurrentDrawingPanel(getProcessMediator().getDrawingPanel());
			
			super.mousePressed(e);
			//if we pressed in the drawing panel it is possible that the
			//modal text editor could be active
			getJComponent().grabFocus();
			DesignerFigTextEditor.remove();        
	}

	protected MouseEvent translateMouseEvent(MouseEvent me) {
		return super.translateMouseEvent(me);
	}
	
	/**
	 * Returns the first figure in the active layer, other than notMe, that hits notMe's bounds
	 * grown by growthFactor on every side, with a class exactly equal to figType when figType is
	 * given. With startFromFront the layer list is copied and reversed by swapping the ends
	 * inward: [a, b, c, d] becomes [d, c, b, a], and with an odd size the middle element stays
	 * put.
	 */
	public final Fig hit(Fig notMe, boolean startFromFront, Class figType, int growthFactor) { // we need a Class object parameter
		Layer layer = getLayerManager().getActiveLayer();
		List list = layer.getContents();	
		Iterator iter = list.iterator();
		
		if(startFromFront) {
			Vector vFigs = new Vector(list);
			int size = vFigs.size();
			int halfSize = size / 2;
			Object temp = null;
			for(int i = 0; i < halfSize; i++) {
				temp = vFigs.get(i);
				vFigs.set(i, vFigs.get(size - i - 1));
				vFigs.set(size - i - 1, temp);
			}
			iter = vFigs.iterator();
		}
		Rectangle r = notMe.getBounds();
		r.grow(growthFactor, growthFactor);
		while (iter.hasNext()) {
			Fig f = (Fig)iter.next();
			if (f == notMe || !f.hit(r)) continue;
			if (figType == null || f.getClass().equals(figType)) return f;
		}
		return null;
	}
	
	public final Fig hit(Fig notMe, boolean startFromFront, Class figType) {//we need a Class object parameter
		return hit(notMe, startFromFront, figType, 0);
	}

	/**
	 * Scrolls while a drag passes the visible area. Each axis takes the distance past the nearer
	 * edge, divided by the zoom scale. For example, with the visible x running from 100 to 500 and
	 * a point at x 530, dx is 30, and at scale 0.5 the view moves 60 pixels right. Points with x
	 * or y at zero or below are ignored.
	 */
	public void mouseDragged(MouseEvent me) {    
    if (me.isConsumed()) return;
    
  	JPanel pane_drawing = (JPanel)getJComponent();      
    Rectangle visibleRect = pane_drawing.getVisibleRect();
    Point currentLocation = me.getPoint();      
    // we're only interested in this event if this point is not inside the rectangle and it's not (0,0)
    if (!visibleRect.contains(currentLocation) && currentLocation.x > 0 && currentLocation.y > 0) {
      int dx = 0;
      int dy = 0;            
      if (currentLocation.x < visibleRect.x || currentLocation.x > (visibleRect.x + visibleRect.width)) {
        if (currentLocation.x < visibleRect.x) {
          dx = currentLocation.x - visibleRect.x;
        } else {
          dx = currentLocation.x - (visibleRect.x + visibleRect.width);
        }
      }            
      if (currentLocation.y < visibleRect.y || currentLocation.y > (visibleRect.y + visibleRect.height)) {
        if (currentLocation.y < visibleRect.y) {
          dy = currentLocation.y - visibleRect.y;
        } else {
          dy = currentLocation.y - (visibleRect.y + visibleRect.height);
        }
      }            
      double zoomFactor = getScale();
      dx = (int)((float)dx / (float)zoomFactor);
      dy = (int)((float)dy / (float)zoomFactor);
      visibleRect.setLocation(visibleRect.x + dx, visibleRect.y + dy);
      pane_drawing.scrollRectToVisible(visibleRect);
    }
    // GEF always receives the drag after any scrolling.
    super.mouseDragged(me);
	}

  public void mouseMoved(MouseEvent evt) {
		super.mouseMoved(evt);
  }

  public void mouseClicked(MouseEvent evt) {
    super.mouseClicked(evt);
    // getButton returns 2 for the middle button and 3 for the right, and both have bit 2 set. So a
    // click with either one on empty space, with no figure under the mouse, opens the popup.
    if( _curFig == null  &&  (evt.getButton() & MouseEvent.BUTTON2) == MouseEvent.BUTTON2   ) {
      // show the popup menu for an empty area
      Point clickPoint = evt.getPoint(); 
      showEmptyAreaPopUpMenu(clickPoint);
    }
  }

  /**
   * Reaches the popup listener through the static current drawing panel that mousePressed set.
   */
  private void showEmptyAreaPopUpMenu(Point clickPoint) {
    // get the drawing listener and pass on that the MouseEvent should be handled in that context
    DrawingPanel drawingPanel;
    drawingPanel = DesignerFrameListener.getCurrentDrawingPanel();
    DesignerFrameListener sfl = drawingPanel.getDesignerFrameListener();
    DrawingListener drawingListener = sfl.getDrawingListener();
    DrawingPopupListener dpl = drawingListener.getDrawingPopupListener();
    dpl.showEmptyAreaPopupMenu(clickPoint);
  }  
}
