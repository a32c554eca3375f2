// Stand-in for Tigris GEF (org.tigris.gef.base.CmdCreateNode), written from the project's callers only.
package org.tigris.gef.base;

import java.util.Hashtable;

import org.tigris.gef.graph.GraphFactory;
import org.tigris.gef.graph.GraphNodeHooks;
import org.tigris.gef.graph.presentation.NetNode;

/**
 * Creates nodes of the class stored under "className"; doIt() makes the
 * editors place one with a ModePlace (argument "shouldBeSticky" keeps the
 * mode after a placement).
 */
public class CmdCreateNode extends Cmd implements GraphFactory {
	/** Node class used when no "className" argument is given. */
	public static Class DEFAULT_NODE_CLASS = NetNode.class;

	/** @param resource name of a message bundle, not used by this stand-in */
	public CmdCreateNode(Hashtable args, String resource, String name) {
		super(name);
		_args = args;
	}

	public CmdCreateNode(Class nodeClass, String resource, String name) {
		super(name);
		setArg("className", nodeClass);
	}

	public CmdCreateNode(Class nodeClass, String name) {
		this(nodeClass, "GefBase", name);
	}

	public CmdCreateNode(Class nodeClass, boolean sticky, String resource, String name) {
		this(nodeClass, resource, name);
		setArg("shouldBeSticky", Boolean.valueOf(sticky));
	}

	public CmdCreateNode(Class nodeClass, boolean sticky, String name) {
		this(nodeClass, sticky, "GefBase", name);
	}

	/** Puts a ModePlace for this factory into the global mode and the current editor. */
	public void doIt() {
		ModePlace m = new ModePlace(this, "Click to place " + getValue(NAME));
		Boolean sticky = (Boolean) getArg("shouldBeSticky");
		if (sticky == null) Globals.mode(m);
		else Globals.mode(m, sticky.booleanValue());
		Editor ce = Globals.curEditor();
		if (ce != null) ce.mode(m);
	}

	/** A new instance of the node class, initialized with the arguments; null if it cannot be made. */
	public Object makeNode() {
		Class nodeClass = (Class) getArg("className", DEFAULT_NODE_CLASS);
		Object node;
		try {
			node = nodeClass.newInstance();
		} catch (InstantiationException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
		if (node instanceof GraphNodeHooks) ((GraphNodeHooks) node).initialize(_args);
		return node;
	}
}
