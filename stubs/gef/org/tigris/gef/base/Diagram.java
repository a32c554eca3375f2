// Stand-in for Tigris GEF (org.tigris.gef.base.Diagram), written from the project's callers only.
package org.tigris.gef.base;

import java.io.Serializable;

import org.tigris.gef.graph.GraphModel;

/** A named graph model together with the layer that shows it. */
public class Diagram implements Serializable {
	protected String _name;
	protected GraphModel _graphModel;
	protected LayerPerspective _layer;

	public Diagram(String name, GraphModel gm) {
		_name = name;
		_graphModel = gm;
		_layer = new LayerPerspective(name, gm);
	}

	public String getName() { return _name; }

	public GraphModel getGraphModel() { return _graphModel; }

	public LayerPerspective getLayer() { return _layer; }
}
