// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph;

/** Hooks of a port object, asked when ports are connected or disconnected. */
public interface GraphPortHooks {
	/** Whether this port accepts a connection to the other port. */
	boolean canConnectTo(GraphModel gm, Object anotherPort);

	/** Called after this port was connected to the other port. */
	void postConnect(GraphModel gm, Object anotherPort);

	/** Called after this port was disconnected from the other port (gm may be null). */
	void postDisconnect(GraphModel gm, Object anotherPort);
}
