// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

/**
 * Describes the handle being manipulated: its index (a vertex of a polygon, a corner of a box,
 * -1 for "move the whole object") and a status-bar text.
 */
public class Handle {
	public int index;

	public String instructions = "";

	public Handle(int ind) {
		index = ind;
	}
}
