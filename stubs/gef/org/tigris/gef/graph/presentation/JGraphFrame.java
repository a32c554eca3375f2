// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph.presentation;

import java.awt.BorderLayout;

import javax.swing.JFrame;

import org.tigris.gef.base.Globals;
import org.tigris.gef.graph.GraphModel;

/** A window holding a JGraph; its editor becomes the current editor. */
public class JGraphFrame extends JFrame {
	protected JGraph _graph;

	public JGraphFrame(String title) {
		this(title, new DefaultGraphModel());
	}

	public JGraphFrame(String title, GraphModel gm) {
		super(title);
		_graph = new JGraph(gm);
		// Only the graph is added here, while GEF's JGraphFrame also builds a menu bar and a tool
		// bar.
		getContentPane().add(_graph, BorderLayout.CENTER);
		Globals.curEditor(_graph.getEditor());
	}

	public JGraph getGraph() {
		return _graph;
	}

	public GraphModel getGraphModel() {
		return _graph.getGraphModel();
	}
}
