/*
 * Assigns a status to a connection line, either a ProcessMediationObject or the localized "any
 * status" text. doIt chooses the case from the type of the meta object, calls changeStatus, then
 * recomputes the route of the edge's line and clears the current editor's selection. changeStatus
 * stores the status on the owning ConnectionEdge, updates the line's text, its tooltip and the
 * drawing mediator's figure-to-process map, and then refreshes conditions.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;

import javax.swing.Icon;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.util.ResourceLoader;

/** The action of changing the status defined in the process mediation.
 */

public class CmdChangeStatus extends Cmd {
	
	/**
	 * @return Returns the metaObject.
	 */
	public Object getMetaObject() {
		return metaObject;
	}
	/**
	 * @param metaObject The metaObject to set.
	 */
	public void setMetaObject(Object metaObject) {
		this.metaObject = metaObject;
	}
	/**
	 * Its owner must be a ConnectionEdge, because both doIt and changeStatus cast it to one.
	 */
	private ProcessNodeLine edgeLine;
	private Object metaObject;
	private DrawingPanel drawingPanel;
	
	/**
	 * The icon is static, so each construction reloads it and replaces it for all instances.
	 */
	protected static Icon icon = null;

	public CmdChangeStatus(ProcessNodeLine el, Object mo, String title) {
		// The panel is captured when the command is built, not when doIt runs.
		this(el, mo, title, DesignerFrameListener.getCurrentDrawingPanel());
	}

	public CmdChangeStatus(ProcessNodeLine el, Object mo, String title, DrawingPanel drawingPanel) {
		super(title);
		edgeLine = el;
		setMetaObject(mo);
		this.drawingPanel = drawingPanel;
		icon = ResourceLoader.lookupIconResource("tstatus");
		putValue("SmallIcon", icon);
	}
	
	public void doIt() {
		Editor ce = Globals.curEditor();
		ce.getLayerManager();
		SelectionManager sm = ce.getSelectionManager();
		
		Object object = getMetaObject();
		// A null meta object skips the status change, but the route is still recomputed and the
		// selection still cleared.
		if (getMetaObject() != null) {
//***********************************************************			
//Change the status
			
			if (object instanceof ProcessMediationObject) {
				changeStatus(object);
			} else if(object instanceof String) {
				// A string counts only if it equals the localized any-status text; any other
				// string changes nothing.
				if (object.equals(DesignerMsg.getMessage("drawing_anyStatus"))) {
					//Lets make sure it is 'any status'
					changeStatus(object);
				}
			} else if (object instanceof ProcessFig) {
			}
		}
		
		((com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge)
		 edgeLine.getOwner()).getLine().computeRoute();
		sm.deselectAll();
	}
	
	private void changeStatus(Object object) {
		com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge connection = 
			(com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge) edgeLine.getOwner();
		
		if (object instanceof ProcessMediationObject) {
			//If you selected an status
				ProcessMediationObject pmo = (ProcessMediationObject) object;
				connection.setProcessMediationObject(pmo);
				
				edgeLine.setText(pmo.getLabel());
				
				DrawingMediator drawingMediator = drawingPanel.getDrawingMediator();
				BPMObjectId id = new BPMObjectId(pmo.getId());
				LabelPath lp = ProcessMediation.getLabelPath(id, drawingMediator.getProcessMediationMap());
				// The tooltip is the label path of the status in the mediation map, or null when
				// no path is found.
				edgeLine.setTipString( lp == null ? null : lp.getPath());
				drawingMediator.addToFigProcessMap(edgeLine, pmo);
			} else {
				//If you selected "Any status"
				connection.setProcessMediationObject(null);
				// The any-status case clears the stored object, the tooltip and the map entry,
				// leaving only the localized label as text.
				edgeLine.setText(DesignerMsg.getMessage("drawing_anyStatus"));
				edgeLine.setTipString(null);
				drawingPanel.getDrawingMediator().addToFigProcessMap(edgeLine, null);
			}
			
			
			DrawingMediator drawingMediator = drawingPanel.getDrawingMediator();
			ProcessMediator processMediator = drawingPanel.getProcessMediator();
			
			com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess = drawingMediator.getProcessTree().getRootProcess(); 
			
			// This edge's conditions are updated first, then every condition under the root
			// process, so the global pass already sees this edge's new status.
			drawingPanel.getProcessMediator().updateConditions(edgeLine);
			drawingMediator.getConditionAdapter().updateAllConditions(processMediator, rootProcess, drawingMediator, true);
	}
	
	public void undoIt() {
	};
}
