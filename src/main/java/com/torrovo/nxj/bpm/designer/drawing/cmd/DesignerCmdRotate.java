/*
 * Changes the orientation or rotation angle of a join bar according to a function code fixed at
 * construction, with the label chosen by toText. doIt casts the stored Fig to JoinBarFig for every
 * code, so the Fig must be a JoinBarFig whichever constructor was used.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;

import org.tigris.gef.base.Cmd;

/** A Cmd to change the orientation or rotation of a join bar.
 * Also displays the appropriate text
 */

public class DesignerCmdRotate extends Cmd {

	/**
	 * Declared as DesignerBaseFig so the second constructor accepts any such Fig, but doIt casts
	 * it to JoinBarFig.
	 */
	private DesignerBaseFig fig;
	
	public final static int DEG_P90 = 1;
	public final static int DEG_P45 = 2;
	public final static int DEG_M90 = 3;
	public final static int DEG_M45 = 4;
	
	private int function;
	
	public DesignerCmdRotate(JoinBarFig fig, int f) {
		super(toText(f));
		this.fig = fig;
		function =f;
		
	}

	public DesignerCmdRotate(DesignerBaseFig fig, int f) {
		super(toText(f));
		this.fig = fig;
		function =f;
		
	}
	
	/**
	 * Leaves fig null and function 0, which matches no case, so doIt does nothing.
	 */
	public DesignerCmdRotate() {
		super("Rotate");
	}

	/**
	 * Only DEG_P90 takes its label from DesignerMsg; the other codes use fixed English text.
	 */
	protected static String toText(int f) {
		switch (f) {
			case DEG_P90:	String text = DesignerMsg.getMessage("change_orientation"); 
							return text;
			case DEG_P45: 	return "45 deg clockwise";
			case DEG_M90:	return "Orient Vertically";
			case DEG_M45: 	return "45 deg counter-clockwise";
			default: return "";
		}
	}


	/**
	 * Applies the orientation or rotation selected by the function code.
	 */

	public void doIt() {
				
		switch (function) {
			// Toggles the orientation: vertical becomes horizontal, and any other value becomes
			// vertical.
			case DEG_P90:
				// toggle between the two orientations
				if (((JoinBarFig)fig).getOrientation() == JoinBarFig.ORIENT_VERTICAL) {
					((JoinBarFig)fig).setOrientation(JoinBarFig.ORIENT_HORIZONTAL);
				} else {
					((JoinBarFig)fig).setOrientation(JoinBarFig.ORIENT_VERTICAL);
				}
				break;
			case DEG_P45:
				((JoinBarFig)fig).setRotationAngle(45.0);
				break;
			case DEG_M90:
				((JoinBarFig)fig).setOrientation(JoinBarFig.ORIENT_VERTICAL);
				break;
			case DEG_M45:
				((JoinBarFig)fig).setRotationAngle(-45.0);
				break;
		}
		
	}
	
	/**
	 * @see org.tigris.gef.base.Cmd#undoIt()
	 */
	public void undoIt() {
	}
}
