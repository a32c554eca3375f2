// Stand-in for Tigris GEF (org.tigris.gef.base.Editor), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.JComponent;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigTextEditor;

/**
 * A drawing editor: layers of Figs (a grid and a content layer), the
 * selection, and a stack of modes that interpret mouse and key input.
 * The model is kept in unscaled coordinates; painting is zoomed by the
 * scale and incoming mouse coordinates are divided by it.
 */
public class Editor implements Serializable, MouseListener, MouseMotionListener, KeyListener {
	protected LayerManager _layerManager;
	protected ModeManager _modeManager;
	protected SelectionManager _selectionManager;
	protected double _scale = 1.0;
	protected boolean _canSelectElements = true;
	/** The Fig under the mouse. */
	protected Fig _curFig;
	protected transient JComponent _jComponent;

	/** An editor without graph model: a grid and a plain diagram layer. */
	public Editor() {
		this(null, null, null);
	}

	/** An editor showing the graph model in the given component (may be null and set later). */
	public Editor(GraphModel gm, JComponent jc) {
		this(gm, jc, null);
	}

	/** An editor on the graph model and layer of a diagram. */
	public Editor(Diagram d) {
		this(d.getGraphModel(), null, d.getLayer());
	}

	public Editor(GraphModel gm, JComponent jc, Layer lay) {
		_jComponent = jc;
		_layerManager = new LayerManager(this);
		_modeManager = new ModeManager(this);
		_selectionManager = new SelectionManager(this);
		defineLayers(gm, lay);
		mode(new ModeSelect(this));
		Globals.curEditor(this);
	}

	/**
	 * Adds the "Grid" layer and the content layer: the given layer, else a
	 * LayerPerspective on the graph model, else a plain diagram layer.
	 * Layers whose name is already present are ignored.
	 */
	protected void defineLayers(GraphModel gm, Layer lay) {
		_layerManager.addLayer(new LayerGrid());
		if (lay != null) _layerManager.addLayer(lay);
		else if (gm != null) _layerManager.addLayer(new LayerPerspective("Perspective", gm));
		else _layerManager.addLayer(new LayerDiagram("Diagram"));
	}

	// ---------------------------------------------------------------- accessors

	public LayerManager getLayerManager() { return _layerManager; }

	public ModeManager getModeManager() { return _modeManager; }

	public SelectionManager getSelectionManager() { return _selectionManager; }

	public JComponent getJComponent() { return _jComponent; }

	public void setJComponent(JComponent c) { _jComponent = c; }

	public Fig getCurrentFig() { return _curFig; }

	public double getScale() { return _scale; }

	/** Sets the zoom factor and repaints. */
	public void setScaleInt(double scale) {
		_scale = scale;
		damageAll();
	}

	/** The graph model of the active layer, if it is a LayerPerspective. */
	public GraphModel getGraphModel() {
		Layer lay = _layerManager.getActiveLayer();
		return (lay instanceof LayerPerspective) ? ((LayerPerspective) lay).getGraphModel() : null;
	}

	public boolean getGridHidden() {
		Layer grid = _layerManager.findLayerNamed("Grid");
		return grid != null && grid.isHidden();
	}

	public void setGridHidden(boolean b) {
		Layer grid = _layerManager.findLayerNamed("Grid");
		if (grid != null) grid.setHidden(b);
	}

	// ---------------------------------------------------------------- Figs

	public void add(Fig f) {
		_layerManager.add(f);
	}

	public void remove(Fig f) {
		_layerManager.remove(f);
	}

	/** The Figs of the active layer, back to front. */
	public Enumeration figs() {
		return _layerManager.elements();
	}

	/** Called by a layer when a Fig left it: forget it as selected or under the mouse. */
	public void removed(Fig f) {
		if (_selectionManager.containsFig(f)) _selectionManager.deselect(f);
		if (_curFig == f) _curFig = null;
	}

	public Fig hit(Rectangle r) {
		return _layerManager.hit(r);
	}

	/** The top-most Fig near the point. */
	public Fig hit(int x, int y) {
		return hit(new Rectangle(x - 2, y - 2, 4, 4));
	}

	public Fig hit(int x, int y, int w, int h) {
		return hit(new Rectangle(x, y, w, h));
	}

	// ---------------------------------------------------------------- modes

	/** Pushes the mode, binds it to this editor and shows its instructions. */
	public void mode(FigModifyingMode m) {
		m.setEditor(this);
		_modeManager.push(m);
		Globals.showStatus(m.instructions());
	}

	/** Leaves the top mode and goes back to the global mode. */
	public void finishMode() {
		_modeManager.pop();
		mode((FigModifyingMode) Globals.mode());
		Globals.clearStatus();
	}

	// ---------------------------------------------------------------- painting

	/** Paints layers, selection handles and mode feedback, zoomed by the scale. */
	public void paint(Graphics g) {
		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.scale(_scale, _scale);
			g = g2;
		}
		_layerManager.paint(g);
		_selectionManager.paint(g);
		_modeManager.paint(g);
	}

	/** Paints the layers only: no handles, no mode feedback, no scaling. */
	public void print(Graphics g) {
		_layerManager.paint(g);
	}

	/** Repaints the component area showing the model rectangle. */
	public void damaged(Rectangle r) {
		if (_jComponent == null) return;
		_jComponent.repaint((int) (r.x * _scale) - 1, (int) (r.y * _scale) - 1,
			(int) (r.width * _scale) + 3, (int) (r.height * _scale) + 3);
	}

	/** Repaints the visible part of the component. */
	public void damageAll() {
		if (_jComponent == null) return;
		_jComponent.repaint(_jComponent.getVisibleRect());
	}

	// ---------------------------------------------------------------- input

	/** Turns component coordinates into model coordinates (in place). */
	protected MouseEvent translateMouseEvent(MouseEvent me) {
		if (_scale != 1.0) {
			me.translatePoint((int) (me.getX() / _scale) - me.getX(), (int) (me.getY() / _scale) - me.getY());
		}
		return me;
	}

	/** Turns model coordinates back into component coordinates (in place). */
	public MouseEvent retranslateMouseEvent(MouseEvent me) {
		if (_scale != 1.0) {
			me.translatePoint((int) (me.getX() * _scale) - me.getX(), (int) (me.getY() * _scale) - me.getY());
		}
		return me;
	}

	/** Updates the Fig under the mouse, telling the old and new one when they listen. */
	protected void setUnderMouse(MouseEvent me) {
		Fig f = hit(me.getX(), me.getY());
		if (f != _curFig) {
			if (_curFig instanceof MouseListener) ((MouseListener) _curFig).mouseExited(me);
			if (f instanceof MouseListener) ((MouseListener) f).mouseEntered(me);
		}
		_curFig = f;
	}

	public void mouseClicked(MouseEvent me) {
		translateMouseEvent(me);
		Globals.curEditor(this);
		setUnderMouse(me);
		if (_curFig instanceof MouseListener) ((MouseListener) _curFig).mouseClicked(me);
		if (_canSelectElements) {
			_selectionManager.mouseClicked(me);
			_modeManager.mouseClicked(me);
		}
	}

	public void mousePressed(MouseEvent me) {
		if (me.isConsumed()) return;
		translateMouseEvent(me);
		FigTextEditor.remove();
		Globals.curEditor(this);
		setUnderMouse(me);
		if (_curFig instanceof MouseListener) ((MouseListener) _curFig).mousePressed(me);
		if (_canSelectElements) {
			_selectionManager.mousePressed(me);
			_modeManager.mousePressed(me);
		}
	}

	public void mouseReleased(MouseEvent me) {
		translateMouseEvent(me);
		Globals.curEditor(this);
		setUnderMouse(me);
		if (_curFig instanceof MouseListener) ((MouseListener) _curFig).mouseReleased(me);
		if (_canSelectElements) {
			_selectionManager.mouseReleased(me);
			_modeManager.mouseReleased(me);
		}
	}

	public void mouseEntered(MouseEvent me) {
		if (_jComponent != null) _jComponent.requestFocus();
		translateMouseEvent(me);
		Globals.curEditor(this);
		mode((FigModifyingMode) Globals.mode());
		setUnderMouse(me);
		if (_canSelectElements) _modeManager.mouseEntered(me);
	}

	public void mouseExited(MouseEvent me) {
		translateMouseEvent(me);
		if (_curFig instanceof MouseListener) ((MouseListener) _curFig).mouseExited(me);
		_curFig = null;
		if (_canSelectElements) _modeManager.mouseExited(me);
	}

	public void mouseDragged(MouseEvent me) {
		translateMouseEvent(me);
		Globals.curEditor(this);
		setUnderMouse(me);
		if (_canSelectElements) {
			_selectionManager.mouseDragged(me);
			_modeManager.mouseDragged(me);
		}
	}

	/** Also shows the tip of the Fig under the mouse when Fig tips are on. */
	public void mouseMoved(MouseEvent me) {
		translateMouseEvent(me);
		Globals.curEditor(this);
		setUnderMouse(me);
		if (Globals.getShowFigTips() && _jComponent != null) {
			_jComponent.setToolTipText(_curFig == null ? null : _curFig.getTipString(me));
		}
		if (_canSelectElements) {
			_selectionManager.mouseMoved(me);
			_modeManager.mouseMoved(me);
		}
	}

	public void keyPressed(KeyEvent ke) {
		Globals.curEditor(this);
		if (_canSelectElements) {
			_selectionManager.keyPressed(ke);
			_modeManager.keyPressed(ke);
		}
	}

	public void keyReleased(KeyEvent ke) {
		Globals.curEditor(this);
		if (_canSelectElements) {
			_selectionManager.keyReleased(ke);
			_modeManager.keyReleased(ke);
		}
	}

	public void keyTyped(KeyEvent ke) {
		Globals.curEditor(this);
		if (_canSelectElements) {
			_selectionManager.keyTyped(ke);
			_modeManager.keyTyped(ke);
		}
	}
}
