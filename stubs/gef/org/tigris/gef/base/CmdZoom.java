// Stand-in for Tigris GEF (org.tigris.gef.base.CmdZoom), written from the project's callers only.
package org.tigris.gef.base;

/** Multiplies the zoom of the current editor by a factor; factor 0 resets it to 1:1. */
public class CmdZoom extends Cmd {
	protected double _magnitude;

	public CmdZoom(double magnitude) {
		super("Zoom");
		_magnitude = magnitude;
	}

	public void doIt() {
		Editor ce = Globals.curEditor();
		if (ce == null) return;
		ce.setScaleInt(_magnitude == 0 ? 1.0 : ce.getScale() * _magnitude);
	}
}
