/*
 * Provides four shared reorder commands, one for each GEF CmdReorder direction, with labels from
 * DesignerMsg. Their icons are looked up into static fields during construction.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import javax.swing.Icon;

import org.tigris.gef.base.CmdReorder;
import org.tigris.gef.util.ResourceLoader;

public class DesignerCmdReorder extends CmdReorder {

	/**
	 * Built during class initialisation, before the static icon fields below are initialised.
	 */
	public static CmdReorder SendToBack = new DesignerCmdReorder(CmdReorder.SEND_TO_BACK);
	public static CmdReorder BringToFront =	new DesignerCmdReorder(CmdReorder.BRING_TO_FRONT);
	public static CmdReorder SendBackward = new DesignerCmdReorder(CmdReorder.SEND_BACKWARD);
	public static CmdReorder BringForward =	new DesignerCmdReorder(CmdReorder.BRING_FORWARD);

	/**
	 * putValue("Name") replaces the label set by CmdReorder with the localised text from wordFor.
	 */
	public DesignerCmdReorder(int f) {
		super(f);
		putValue("Name", wordFor(f));
		// When the flag is set, the icons already held in the static fields are reused instead of
		// looked up again.
		if (!iconsAlreadyLoaded) {
			icon_front =
				ResourceLoader.lookupIconResource("order_front");
			icon_back =
				ResourceLoader.lookupIconResource("order_back");
			icon_backone =
				ResourceLoader.lookupIconResource("order_backone");
			icon_forward =
				ResourceLoader.lookupIconResource("order_forward");
			iconsAlreadyLoaded = true;
		}		
		Icon icon = null;
		// Any other code leaves icon null.
		switch (f) {
			case CmdReorder.SEND_TO_BACK: icon = icon_back; break;
			case CmdReorder.BRING_TO_FRONT: icon = icon_front; break;
			case CmdReorder.SEND_BACKWARD: icon = icon_backone; break;
			case CmdReorder.BRING_FORWARD: icon = icon_forward; break;
		}
		putValue("SmallIcon", icon);
	}
	
    /**
     * Returns an empty string for codes other than the four reorder directions.
     */
    protected static String wordFor(int f) {
        switch (f) {
            case CmdReorder.SEND_TO_BACK: return DesignerMsg.getMessage("menuItem_order_to_back_txt");
            case CmdReorder.BRING_TO_FRONT: return DesignerMsg.getMessage("menuItem_order_to_front_txt");
            case CmdReorder.SEND_BACKWARD: return DesignerMsg.getMessage("menuItem_order_back_one_txt");
            case CmdReorder.BRING_FORWARD: return DesignerMsg.getMessage("menuItem_order_forward_one_txt");
            default: return "";
        }
    }
    
	/**
	 * Shared by all instances and filled by the constructor's lookup.
	 */
	protected static Icon icon_front;
	protected static Icon icon_back;
	protected static Icon icon_backone;
	protected static Icon icon_forward;
	protected static boolean iconsAlreadyLoaded = false;
}
