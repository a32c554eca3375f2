// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph;

import java.util.Hashtable;

/** Hooks of a node object. */
public interface GraphNodeHooks {
	/** Called once on a freshly made node with the creating command's arguments. */
	void initialize(Hashtable args);
}
