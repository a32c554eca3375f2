/*
 * Picture-only label that, when clicked, passes the listener it was given an ActionEvent with the
 * command "switchToPanelMode" and itself as source.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class SwitchToPanelModeButton extends PictureOnlyLabel {
	private ActionListener actionHandler;
	private ActionEvent myAction;
	
	public SwitchToPanelModeButton (ImageIcon img, String tooltipText, ActionListener actionHandler) {
		super(img, tooltipText);
		this.actionHandler = actionHandler;
		// Built once and reused for every click.
		myAction = new ActionEvent(this, 0, "switchToPanelMode");
	}
	
	public void mouseClicked(MouseEvent evt) {
		actionHandler.actionPerformed(myAction);
	}

}
