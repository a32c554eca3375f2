// Stand-in for Tigris GEF (org.tigris.gef.base.ModePlace), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import org.tigris.gef.graph.GraphFactory;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.MutableGraphModel;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.FigNode;

/**
 * Places a new node: the press makes the node with the GraphFactory and
 * its FigNode follows the mouse; the release adds the Fig to the editor
 * and the node to the graph model, selects it and leaves the mode.
 */
public class ModePlace extends FigModifyingModeImpl {
	protected GraphFactory _factory;
	/** The node made on the press. */
	protected Object _node;
	/** The node's Fig, moved with the mouse until the release. */
	protected FigNode _pers;
	/** Also add the edges already attached to the node's ports. */
	protected boolean _addRelatedEdges = false;
	protected String _instructions;

	public ModePlace(GraphFactory gf) {
		this(gf, "Click to place an object");
	}

	public ModePlace(GraphFactory gf, String instructions) {
		_factory = gf;
		_instructions = (instructions == null) ? "" : instructions;
	}

	public String instructions() {
		return _instructions;
	}

	/** Placing one node uses up a non-sticky global mode. */
	public void start() {
		Globals.nextMode();
	}

	public void mousePressed(MouseEvent me) {
		if (me.isConsumed()) return;
		_node = _factory.makeNode();
		start();
		editor = Globals.curEditor();
		Layer lay = editor.getLayerManager().getActiveLayer();
		_pers = (_node instanceof NetNode) ? ((NetNode) _node).presentationFor(lay) : null;
		follow(me);
		me.consume();
	}

	public void mouseMoved(MouseEvent me) {
		follow(me);
	}

	public void mouseDragged(MouseEvent me) {
		follow(me);
	}

	/** Centres the new Fig on the mouse. */
	private void follow(MouseEvent me) {
		if (_pers == null) return;
		_pers.setLocation(me.getX() - _pers.getWidth() / 2, me.getY() - _pers.getHeight() / 2);
		editor.damageAll();
		me.consume();
	}

	public void mouseReleased(MouseEvent me) {
		if (me.isConsumed()) return;
		GraphModel gm = editor.getGraphModel();
		if (_pers != null && gm instanceof MutableGraphModel) {
			MutableGraphModel mgm = (MutableGraphModel) gm;
			if (mgm.canAddNode(_node)) {
				editor.add(_pers);
				mgm.addNode(_node);
				if (_addRelatedEdges) mgm.addNodeRelatedEdges(_node);
				_pers.setEnclosingFig(ModeModify.encloserOf(editor, _pers));
				editor.getSelectionManager().select(_pers);
			}
		}
		done();
		me.consume();
	}

	/** Draws the new Fig while it is not yet in a layer. */
	public void paint(Graphics g) {
		if (_pers != null && _pers.getLayer() == null) _pers.paint(g);
	}
}
