// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.base.LayerDiagram;

/**
 * The Fig of a graph node: a group owned by the node whose children owned by ports are the port
 * Figs. It keeps the FigEdges attached to it and re-routes them when it moves or is resized.
 * Ports can be shown while the mouse is over the node (blinking ports).
 */
public class FigNode extends FigGroup implements MouseListener {
	/** Edges attached to this node (live list). */
	protected List _figEdges = new ArrayList();

	protected boolean _blinkPorts = false;

	protected Fig _encloser;

	public FigNode() {
	}

	// ---------------------------------------------------------------- ports

	/** Makes fig the presentation of port (the previous Fig of that port loses it). */
	public void bindPort(Object port, Fig fig) {
		Fig old = getPortFig(port);
		if (old != null && old != fig)
			old.setOwner(null);
		fig.setOwner(port);
	}

	/** The child presenting the port, or null. */
	public Fig getPortFig(Object port) {
		if (port == null)
			return null;
		for (int i = 0; i < _figs.size(); i++) {
			Fig f = (Fig) _figs.get(i);
			if (f.getOwner() == port)
				return f;
		}
		return null;
	}

	/** New list of the children that have an owner, in child order. */
	public List getPortFigs() {
		List res = new ArrayList();
		for (int i = 0; i < _figs.size(); i++) {
			Fig f = (Fig) _figs.get(i);
			if (f.getOwner() != null)
				res.add(f);
		}
		return res;
	}

	/** The port whose Fig (a direct child) contains (x,y), or null. */
	public Object hitPort(int x, int y) {
		for (int i = 0; i < _figs.size(); i++) {
			Fig f = (Fig) _figs.get(i);
			if (f.getOwner() != null && !(f instanceof FigNode) && f.contains(x, y))
				return f.getOwner();
		}
		return null;
	}

	/** Like hitPort, also looking into nested nodes. */
	public Object deepHitPort(int x, int y) {
		for (int i = 0; i < _figs.size(); i++) {
			Fig f = (Fig) _figs.get(i);
			if (f instanceof FigNode) {
				Object p = ((FigNode) f).deepHitPort(x, y);
				if (p != null)
					return p;
			}
			else if (f.getOwner() != null && f.contains(x, y))
				return f.getOwner();
		}
		return null;
	}

	/** Port Figs (not nested nodes) drawn: line width 1 and filled. */
	public void showPorts() {
		List ports = getPortFigs();
		for (int i = 0; i < ports.size(); i++) {
			Fig f = (Fig) ports.get(i);
			if (f instanceof FigNode)
				continue;
			f.setLineWidth(1);
			f.setFilled(true);
		}
		damage();
	}

	/** Port Figs (not nested nodes) invisible: line width 0 and not filled. */
	public void hidePorts() {
		List ports = getPortFigs();
		for (int i = 0; i < ports.size(); i++) {
			Fig f = (Fig) ports.get(i);
			if (f instanceof FigNode)
				continue;
			f.setLineWidth(0);
			f.setFilled(false);
		}
		damage();
	}

	public boolean getBlinkPorts() {
		return _blinkPorts;
	}

	/** Whether ports show while the mouse is over the node; hides them now. */
	public void setBlinkPorts(boolean b) {
		_blinkPorts = b;
		hidePorts();
	}

	// ---------------------------------------------------------------- edges

	public List getFigEdges() {
		return _figEdges;
	}

	public void addFigEdge(FigEdge fe) {
		if (!_figEdges.contains(fe))
			_figEdges.add(fe);
	}

	public void removeFigEdge(FigEdge fe) {
		_figEdges.remove(fe);
	}

	/** Re-routes every attached edge. */
	protected void updateEdges() {
		Object[] edges = _figEdges.toArray();
		for (int i = 0; i < edges.length; i++) {
			FigEdge fe = (FigEdge) edges[i];
			fe.startTrans();
			fe.computeRoute();
			fe.endTrans();
		}
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		updateEdges();
	}

	public void translate(int dx, int dy) {
		super.translate(dx, dy);
		updateEdges();
	}

	/** Moves the node without re-routing its edges. */
	public void superTranslate(int dx, int dy) {
		super.translate(dx, dy);
	}

	/** Ends the change on every attached edge, then on the node. */
	public void endTrans() {
		Object[] edges = _figEdges.toArray();
		for (int i = 0; i < edges.length; i++)
			((FigEdge) edges[i]).endTrans();
		super.endTrans();
	}

	/** Deletes the attached edges, then the node Fig itself. */
	public void delete() {
		Object[] edges = _figEdges.toArray();
		for (int i = 0; i < edges.length; i++)
			((FigEdge) edges[i]).delete();
		super.delete();
	}

	/** Records the Fig this node was dropped into and brings the node's edges in front of it. */
	public void setEnclosingFig(Fig f) {
		_encloser = f;
		Layer lay = getLayer();
		if (f != null && lay instanceof LayerDiagram) {
			Object[] edges = _figEdges.toArray();
			for (int i = 0; i < edges.length; i++)
				((LayerDiagram) lay).bringToFront((Fig) edges[i]);
		}
	}

	public Fig getEnclosingFig() {
		return _encloser;
	}

	// ---------------------------------------------------------------- mouse

	public void mouseClicked(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	/** Shows the ports when blinking ports is on. */
	public void mouseEntered(MouseEvent me) {
		if (_blinkPorts)
			showPorts();
	}

	/** Hides the ports again when blinking ports is on. */
	public void mouseExited(MouseEvent me) {
		if (_blinkPorts)
			hidePorts();
	}
}
