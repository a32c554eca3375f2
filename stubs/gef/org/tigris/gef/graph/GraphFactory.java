// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph;

/** Makes new nodes (used by the placing mode). */
public interface GraphFactory {
	Object makeNode();
}
