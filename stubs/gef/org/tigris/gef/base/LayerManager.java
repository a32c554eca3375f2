// Stand-in for Tigris GEF (org.tigris.gef.base.LayerManager), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.tigris.gef.presentation.Fig;

/**
 * The ordered layers of an editor (grid first, content last). The layer
 * added last becomes the active one, which receives add/remove/hit.
 */
public class LayerManager implements Serializable {
	protected Vector _layers = new Vector();
	protected Layer _activeLayer;
	protected Editor _editor;

	public LayerManager(Editor ed) {
		_editor = ed;
	}

	/** Adds the layer and makes it active; a layer whose name is taken is ignored. */
	public void addLayer(Layer lay) {
		if (findLayerNamed(lay.getName()) != null) return;
		_layers.addElement(lay);
		lay.addEditor(_editor);
		_activeLayer = lay;
	}

	public Layer findLayerNamed(String name) {
		for (int i = 0; i < _layers.size(); i++) {
			Layer lay = (Layer) _layers.elementAt(i);
			if (lay.getName().equals(name)) return lay;
		}
		return null;
	}

	public Layer getActiveLayer() {
		return _activeLayer;
	}

	public void setActiveLayer(Layer lay) {
		if (_layers.contains(lay)) _activeLayer = lay;
	}

	public void add(Fig f) {
		_activeLayer.add(f);
	}

	public void remove(Fig f) {
		_activeLayer.remove(f);
	}

	public Fig hit(Rectangle r) {
		return _activeLayer.hit(r);
	}

	public Enumeration elements() {
		return _activeLayer.elements();
	}

	/** Paints every layer that is not hidden, in order. */
	public void paint(Graphics g) {
		for (int i = 0; i < _layers.size(); i++) {
			Layer lay = (Layer) _layers.elementAt(i);
			if (!lay.isHidden()) lay.paint(g);
		}
	}
}
