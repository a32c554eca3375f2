/*
 * Applies a chosen Status to a StopFig: doIt sets the figure's label from the status label, stores
 * the status on the figure and marks the current drawing panel for saving.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import javax.swing.Icon;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.util.ResourceLoader;

/**
 * The action of changing the status defined in the process mediation.
 */

public class CmdChangeStopStatus extends Cmd {

	private StopFig stopFig;

	private String title;

	private DrawingPanel drawingPanel;

	protected static Icon icon = null;

	private Status status;

	public CmdChangeStopStatus(StopFig sf, Object mo, String title) {
		this(sf, mo, title, DesignerFrameListener.getCurrentDrawingPanel());
	}

	public CmdChangeStopStatus(StopFig sf, Object mo, String title,
			DrawingPanel drawingPanel) {
		super(title);
		stopFig = sf;
		// The object passed in must be a Status; any other type fails the cast here, and a null
		// fails on getLabel.
		status = (Status) mo;
		// The title given to super is the menu text, while the label written onto the figure comes
		// from the status.
		this.title = status.getLabel();
		this.drawingPanel = drawingPanel;
		icon = ResourceLoader.lookupIconResource("tstatus");
		putValue("SmallIcon", icon);
	}

	public void doIt() {
		stopFig.setLabel(title);
		stopFig.setStatus(status);
		// This uses the panel that is current when doIt runs, not the stored drawingPanel.
		DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
		
	}



	private void changeStatus(Object object) {
		stopFig.setStatus(status);
	}

	public void undoIt() {
	};
}
