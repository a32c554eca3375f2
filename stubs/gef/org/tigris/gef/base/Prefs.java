// Stand-in for Tigris GEF (org.tigris.gef.base.Prefs), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Color;
import java.io.Serializable;

/** Global drawing preferences: colours of selection handles and of rubber bands. */
public class Prefs implements Serializable {
	protected Color _handleColor = Color.blue;
	protected Color _rubberbandColor = Color.gray;

	public Color getHandleColor() { return _handleColor; }

	public void setHandleColor(Color c) { _handleColor = c; }

	public Color getRubberbandColor() { return _rubberbandColor; }

	public void setRubberbandColor(Color c) { _rubberbandColor = c; }
}
