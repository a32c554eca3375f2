// Stand-in for Tigris GEF (org.tigris.gef.base.ModeCreateFigRRect), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.event.MouseEvent;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigRRect;

/** Drags out a rounded rectangle. */
public class ModeCreateFigRRect extends ModeCreate {
	public ModeCreateFigRRect() {
	}

	public String instructions() {
		return "Drag to define a rounded rectangle";
	}

	public Fig createNewItem(MouseEvent me, int snapX, int snapY) {
		return new FigRRect(snapX, snapY, 0, 0, Color.black, Color.white);
	}
}
