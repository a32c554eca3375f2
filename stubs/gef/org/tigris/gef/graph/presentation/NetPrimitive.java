// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph.presentation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/** Common base of nodes, ports and edges: an identifier, a highlight flag and property changes. */
public abstract class NetPrimitive implements Serializable {
	protected boolean _highlight = false;

	private transient PropertyChangeSupport _changeSupport;

	/** Identifier of the node, port or edge. */
	public abstract String getId();

	public void setHighlight(boolean b) {
		boolean old = _highlight;
		_highlight = b;
		firePropertyChange("highlight", Boolean.valueOf(old), Boolean.valueOf(b));
	}

	public boolean getHighlight() {
		return _highlight;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (_changeSupport == null)
			_changeSupport = new PropertyChangeSupport(this);
		_changeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (_changeSupport != null)
			_changeSupport.removePropertyChangeListener(l);
	}

	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		if (_changeSupport != null)
			_changeSupport.firePropertyChange(property, oldValue, newValue);
	}
}
