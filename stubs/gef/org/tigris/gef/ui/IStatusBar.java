// Stand-in for Tigris GEF (org.tigris.gef.ui.IStatusBar), written from the project's callers only.
package org.tigris.gef.ui;

/** Something that can show a one-line status message (DesignerFrame). */
public interface IStatusBar {
	void showStatus(String msg);
}
