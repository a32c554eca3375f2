// Stand-in for Tigris GEF (org.tigris.gef.base.Globals), written from the project's callers only.
package org.tigris.gef.base;

import org.tigris.gef.ui.IStatusBar;

/**
 * Static state shared by all editors: the current editor, the "next"
 * global mode (optionally sticky), the status bar and the preferences.
 * DesignerGlobals extends it and hides mode() and defaultMode().
 */
public class Globals {
	protected static Editor _curEditor;
	protected static Mode _mode;
	protected static boolean _sticky = false;
	protected static IStatusBar _statusBar;
	protected static Prefs _prefs = new Prefs();
	protected static boolean _showFigTips = true;

	public Globals() {
	}

	/** The editor that last received input or registered itself. */
	public static Editor curEditor() {
		return _curEditor;
	}

	public static void curEditor(Editor ed) {
		_curEditor = ed;
	}

	/** The next global mode; a default one when none is set. */
	public static Mode mode() {
		if (_mode == null) _mode = defaultMode();
		return _mode;
	}

	/** Sets the next global mode, keeping the sticky flag. */
	public static void mode(Mode m) {
		_mode = m;
	}

	public static void mode(Mode m, boolean sticky) {
		_mode = m;
		_sticky = sticky;
	}

	/** Returns the global mode, going back to the default one unless the mode is sticky. */
	public static Mode nextMode() {
		if (!_sticky) _mode = defaultMode();
		return _mode;
	}

	protected static Mode defaultMode() {
		ModeSelect m = new ModeSelect();
		m.setEditor(curEditor());
		return m;
	}

	public static void setStatusBar(IStatusBar sb) {
		_statusBar = sb;
	}

	public static void showStatus(String msg) {
		if (_statusBar != null) _statusBar.showStatus(msg);
	}

	public static void clearStatus() {
		showStatus("");
	}

	public static Prefs getPrefs() {
		return _prefs;
	}

	public static void setShowFigTips(boolean b) {
		_showFigTips = b;
	}

	public static boolean getShowFigTips() {
		return _showFigTips;
	}
}
