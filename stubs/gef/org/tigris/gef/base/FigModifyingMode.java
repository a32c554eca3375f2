// Stand-in for Tigris GEF (org.tigris.gef.base.FigModifyingMode), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;

/** A mode that lives on an editor's mode stack and may draw feedback. */
public interface FigModifyingMode extends Mode {
	void setEditor(Editor ed);

	Editor getEditor();

	/** Status-bar text describing what the user can do in this mode. */
	String instructions();

	/** Draws the mode's transient feedback (rubber band, edge being drawn). */
	void paint(Graphics g);
}
