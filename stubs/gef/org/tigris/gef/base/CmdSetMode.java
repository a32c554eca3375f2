// Stand-in for Tigris GEF (org.tigris.gef.base.CmdSetMode), written from the project's callers only.
package org.tigris.gef.base;

import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Switches the editors to a new instance of the mode class stored under
 * "desiredModeClass", initialized with the mode arguments.
 */
public class CmdSetMode extends Cmd {
	/** Arguments handed to Mode.init of the new mode (may be null). */
	protected Hashtable _modeArgs;

	public CmdSetMode(Properties args) {
		super("SetEditorMode");
		_args = args;
	}

	public CmdSetMode(Class modeClass) {
		this(modeClass, "SetEditorMode");
	}

	public CmdSetMode(Class modeClass, String name) {
		super(name);
		setArg("desiredModeClass", modeClass);
	}

	public CmdSetMode(Class modeClass, boolean sticky) {
		this(modeClass);
		setArg("shouldBeSticky", Boolean.valueOf(sticky));
	}

	public CmdSetMode(Class modeClass, Hashtable modeArgs) {
		this(modeClass);
		_modeArgs = modeArgs;
	}

	public CmdSetMode(Class modeClass, String arg, Object value) {
		this(modeClass, arg, value, "SetEditorMode");
	}

	public CmdSetMode(Class modeClass, String arg, Object value, String name) {
		this(modeClass, name);
		_modeArgs = new Hashtable();
		_modeArgs.put(arg, value);
	}

	public CmdSetMode(Class modeClass, String arg, Object value, String name, ImageIcon icon) {
		this(modeClass, arg, value, name);
		putValue(SMALL_ICON, icon);
	}

	public void doIt() {
		Class modeClass = (Class) getArg("desiredModeClass");
		Mode m;
		try {
			m = (Mode) modeClass.newInstance();
		} catch (InstantiationException e) {
			return;
		} catch (IllegalAccessException e) {
			return;
		}
		m.init(_modeArgs);
		Boolean sticky = (Boolean) getArg("shouldBeSticky");
		if (sticky == null) Globals.mode(m);
		else Globals.mode(m, sticky.booleanValue());
		Editor ce = Globals.curEditor();
		if (ce != null && m instanceof FigModifyingMode) ce.mode((FigModifyingMode) m);
	}
}
