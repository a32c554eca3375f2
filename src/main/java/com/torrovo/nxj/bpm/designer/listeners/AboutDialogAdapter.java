/*
 * Wires the About dialog to the designer frame: the constructor builds the dialog once with this
 * adapter as its listener, showDialog displays it, and the "dialog.ok" command disposes it.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.AboutDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class adapts the About dialog for DesignerFrame.  
 */
public class AboutDialogAdapter  implements ActionListener
{
	private AboutDialog dialog = null;
	
	public AboutDialogAdapter() {
		// Passing this adapter lets the dialog route its button commands back to actionPerformed.
		dialog = new AboutDialog(DesignerGlobals.getDesignerFrame(), DesignerMsg.getMessage("dialog_about_title"), true, this);
	}

	/**
	 * Processes the About dialog's actions.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCmd = e.getActionCommand();
		
		// Any other command is ignored, so the dialog stays open.
		if (actionCmd.compareTo("dialog.ok")==0) {
			dialog.dispose();
		}
	}

	/** Shows the dialog.  */
	public void showDialog() {
		dialog.show();
	}

}
