/*
 * A command named designerCmdZoom whose doIt and undoIt perform no action.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import org.tigris.gef.base.Cmd;

public class DesignerCmdZoom extends Cmd{
	public DesignerCmdZoom(){
		super("designerCmdZoom");
	}
	
	public void doIt(){
	}
	
	public void undoIt(){
	
	}
}
