package com.torrovo.nxj.bpm.designer.drawing.base;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.ModePopup;

/**
 * The permanent mode of a DesignerEditor that shows the context menu of the
 * figure under a right click. The designer figures return their menu from
 * getPopUpActions(MouseEvent) as a Vector of JMenus, commands (Actions) and
 * the String "separator", all of which the GEF popup mode turns into menu
 * elements; it also makes the figure the selection first, which the
 * commands of the menu work on. Popups over an empty area are shown by
 * DesignerEditor.mouseClicked.
 */
public class DesignerModePopup extends ModePopup
{
	public DesignerModePopup(Editor par)
	{
		super(par);
	}
}
