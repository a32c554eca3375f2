// Stand-in for Tigris GEF (org.tigris.gef.base.ModeCreateEdge), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.MutableGraphModel;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.FigPoly;

/**
 * Draws an edge from a port of one node to a port of another: the press
 * must hit a node and one of its ports, a line follows the mouse, and the
 * release over another port asks the graph model to connect the two
 * ports (the ports' canConnectTo rules apply) and selects the new edge.
 */
public class ModeCreateEdge extends ModeCreate {
	protected Object _startPort;
	protected Fig _startPortFig;
	protected FigNode _sourceFigNode;

	public ModeCreateEdge() {
	}

	public ModeCreateEdge(Editor par) {
		super(par);
	}

	public String instructions() {
		return "Drag to define an edge to another port";
	}

	/** The rubber line: two points, the second one follows the mouse. */
	public Fig createNewItem(MouseEvent me, int snapX, int snapY) {
		FigPoly line = new FigPoly(Globals.getPrefs().getRubberbandColor());
		line.addPoint(snapX, snapY);
		line.addPoint(snapX, snapY);
		return line;
	}

	public void mousePressed(MouseEvent me) {
		if (me.isConsumed()) return;
		int x = me.getX(), y = me.getY();
		FigNode fn = nodeAt(x, y);
		Object port = (fn == null) ? null : fn.deepHitPort(x, y);
		if (port == null) {
			done();
			me.consume();
			return;
		}
		_sourceFigNode = fn;
		_startPort = port;
		_startPortFig = fn.getPortFig(port);
		Point start = (_startPortFig != null) ? _startPortFig.center() : new Point(x, y);
		anchorX = start.x;
		anchorY = start.y;
		_newItem = createNewItem(me, start.x, start.y);
		start();
		me.consume();
	}

	protected void creationDrag(int x, int y) {
		FigPoly line = (FigPoly) _newItem;
		line.setPoint(line.getNumPoints() - 1, x, y);
	}

	public void mouseReleased(MouseEvent me) {
		if (me.isConsumed()) return;
		int x = me.getX(), y = me.getY();
		FigNode fn = (_newItem == null) ? null : nodeAt(x, y);
		Object port = (fn == null) ? null : fn.deepHitPort(x, y);
		GraphModel gm = editor.getGraphModel();
		_newItem = null;
		if (port != null && port != _startPort && gm instanceof MutableGraphModel) {
			Object edge = ((MutableGraphModel) gm).connect(_startPort, port);
			Fig f = (edge == null) ? null : editor.getLayerManager().getActiveLayer().presentationFor(edge);
			if (f instanceof FigEdge) {
				FigEdge fe = (FigEdge) f;
				fe.setSourcePortFig(_startPortFig);
				fe.setSourceFigNode(_sourceFigNode);
				fe.setDestPortFig(fn.getPortFig(port));
				fe.setDestFigNode(fn);
				fe.computeRoute();
				fe.endTrans();
				editor.getSelectionManager().select(fe);
			}
		}
		editor.damageAll();
		done();
		me.consume();
	}

	/** The top-most node near the point, looking in a 32x32 area when nothing is right under it. */
	protected FigNode nodeAt(int x, int y) {
		FigNode fn = nodeHit(new Rectangle(x - 2, y - 2, 4, 4));
		return (fn != null) ? fn : nodeHit(new Rectangle(x - 16, y - 16, 32, 32));
	}

	private FigNode nodeHit(Rectangle r) {
		List figs = editor.getLayerManager().getActiveLayer().getContents();
		for (int i = figs.size() - 1; i >= 0; i--) {
			Fig f = (Fig) figs.get(i);
			if (f instanceof FigNode && f.isDisplayed() && f.hit(r)) return (FigNode) f;
		}
		return null;
	}
}
