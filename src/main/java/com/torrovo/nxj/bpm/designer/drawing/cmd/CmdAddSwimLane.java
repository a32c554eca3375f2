/*
 * Puts a swim lane on the current editor. It builds a SwimLaneFig from the stored bounds and name
 * unless one was passed in, gives it a fresh id, and registers it with SwimLaneManager under that
 * id. It then adds it to the editor, sends it behind the active layer's other figures, and flags
 * the drawing for saving. Undo does nothing.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.util.UniqueId;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Layer;
import org.tigris.gef.base.SelectionManager;

public class CmdAddSwimLane extends Cmd 
{	
	protected int x;
	protected int y;
	protected int width;
	protected int hieght;
	protected String name;
	protected SwimLaneFig swimLane = null;
	
	public CmdAddSwimLane(int x, int y, int width, int hieght, String name)
	{
		super("SwimLane");
		this.x=x;
		this.y=y;
		this.width=width;
		this.hieght=hieght;
		this.name=name;
	}
	
	public CmdAddSwimLane(SwimLaneFig swimLane)
	{
		super("SwimLane");
		this.swimLane = swimLane;
	}
		
	public void doIt() 
	{
		Editor ce = DesignerGlobals.curEditor();
		SelectionManager sm = ce.getSelectionManager();
		Layer lay=ce.getLayerManager().findLayerNamed("Grid");
		
		// The figure is created only once: a second doIt reuses it and assigns it another new id.
		if (swimLane == null)
			swimLane = new SwimLaneFig(x,y,width,hieght, name ,true,false);
		
		// The id must be set before the SwimLaneManager.add call on the next line, which keys the
		// lane by it.
		swimLane.setSwimLaneId(UniqueId.getId());
		SwimLaneManager.add(swimLane.getSwimLaneId(), swimLane);
		ce.add(swimLane);

		ce.getLayerManager().getActiveLayer().sendToBack(swimLane);
		// The save flag is set only when a frame listener is registered, and it goes to the panel
		// that DesignerFrameListener reports as current.
		if (DesignerGlobals.getDesignerFrameListener() != null)
			DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
	}
	
	public void undoIt() 
	{
	
	}
}
