// Stand-in for Tigris GEF (org.tigris.gef.base.LayerDiagram), written from the project's callers only.
package org.tigris.gef.base;

import java.util.List;
import java.util.Vector;

import org.tigris.gef.presentation.Fig;

/** A layer holding an ordered list of Figs. */
public class LayerDiagram extends Layer {
	protected Vector _contents = new Vector();

	public LayerDiagram(String name) {
		super(name);
	}

	public List getContents() {
		return _contents;
	}

	/** Appends the Fig (painted last) unless it is already here. */
	public void add(Fig f) {
		if (f == null || _contents.contains(f)) return;
		_contents.addElement(f);
		f.setLayer(this);
		damaged(f);
	}

	public void remove(Fig f) {
		if (!_contents.removeElement(f)) return;
		damaged(f);
		if (f.getLayer() == this) f.setLayer(null);
		removed(f);
	}
}
