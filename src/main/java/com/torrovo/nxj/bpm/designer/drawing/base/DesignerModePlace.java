package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.TimerToolLine;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.DesignerNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ProcessReferencingNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.FigModifyingModeImpl;
import org.tigris.gef.base.Layer;
import org.tigris.gef.base.LayerPerspective;
import org.tigris.gef.base.ModePlace;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.graph.GraphFactory;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.MutableGraphModel;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;

/** A mode for placing a new GraphNode.  The new node is derived from a
 * GraphFactory.  The GraphFactory is used to create the Node
 * appropriately based on the context of the mouse location.
 * @see org.tigris.gef.base.Mode
 * @see org.tigris.gef.base.Editor
 * @see org.tigris.gef.graph.GraphFactory
 */
public class DesignerModePlace extends ModePlace
{
	/**
	 * Create a new DesignerModePlace instance to be pushed on the stack of the drawing editor
	 * @param g
	 */
	public DesignerModePlace(GraphFactory g) 
	{
		super(g);
	}

	/**
	 * Create a new DesignerModePlace instance to be pushed on the stack of the drawing editor
	 * @param g
	 */
	public DesignerModePlace(GraphFactory g, String instructions)
	{
		super (g, instructions);
	}

	/** if a place has been registered then place the node inside the
	 * popup-rectangle and add it to the graphmodel, everything else is
	 * very similar to ModeCreate.
	 * @see org.tigris.gef.base.ModeCreate
	 * @see java.awt.event.MouseListener
	 */
	@Override
	public void mouseReleased(MouseEvent me) 
	{
        // A consumed release is ignored entirely: no node is added, no toolbar reset happens and
        // done() is not called.
        if (me.isConsumed()) 
    {
        	return;
        }
    GraphModel gm = editor.getGraphModel();
    // Without a MutableGraphModel nothing is placed, and the mode stays active because done() is
    // not reached.
    if (!(gm instanceof MutableGraphModel)) return;
    MutableGraphModel mgm = (MutableGraphModel) gm;
    // If the model refuses the node, placement is skipped, but the toolbar reset, front ordering,
    // done() and save flag still run.
    if (mgm.canAddNode(_node)) 
    {
            editor.add(_pers);
            mgm.addNode(_node);
            if (_addRelatedEdges) mgm.addNodeRelatedEdges(_node);
            Fig encloser = null;
            Rectangle bbox = _pers.getBounds();
            Layer lay = editor.getLayerManager().getActiveLayer();
            java.util.List otherFigs = lay.getContents();
            int otherFigCount = otherFigs.size();
            // The last FigNode whose trap rectangle holds both corners of the new fig becomes its
            // encloser; if none does, the encloser is null. For example, bounds (10,10,20,20) need
            // a trap containing (10,10) and (30,30).
            for (int otherFigIndex = 0; otherFigIndex < otherFigCount; otherFigIndex++) 
            {
                Fig otherFig = (Fig)otherFigs.get(otherFigIndex);
                if (otherFig instanceof FigNode 
                		&& !otherFig.equals(_pers)) 
                {
                    Rectangle trap = otherFig.getTrapRect();
                    if (trap != null && trap.contains(bbox.x, bbox.y) && trap.contains(bbox.x + bbox.width, bbox.y + bbox.height))
                            encloser = otherFig;
                }
            }
        _pers.setEnclosingFig(encloser);
        
        editor.getSelectionManager().select(_pers);
    }
    
    // make sure that all of the buttons in the DesignerToolbar are unpressed so that the user
    // can continue working in the drawing panel, etc.
    DesignerGlobals.getDesignerFrame().getDesignerToolbar().unpressAllButtons();
    
    
    /* Timer tools and their lines are displayed in front of all
    of the other Fig instances that might be present on the active Layer
     */
    HashSet set_bringToFront = new HashSet();
    // Only these exact classes are raised; alwaysOnTop compares getClass(), so subclasses are not.
    set_bringToFront.add(FigTimerTool.class);
    set_bringToFront.add(TimerToolLine.class);
    
    DesignerEditor curEditor = (DesignerEditor) DesignerGlobals.curEditor();
    
    alwaysOnTop(set_bringToFront, curEditor);
    
    // After a process-referencing node is placed, every timer tool overlapping its process fig is
    // snapped and reactivated.
    if(_node != null && _node instanceof ProcessReferencingNode){
    	Fig processFig = ((ProcessReferencingNode)_node).getProcessFig();
    	Rectangle bounds = processFig.getBounds();
    	Enumeration enumeration = curEditor.figs(); 
    	while(enumeration.hasMoreElements()){
    		Fig aFig = (Fig)enumeration.nextElement();
    		if(aFig instanceof FigTimerTool && aFig.getBounds().intersects(bounds)){
    			((FigTimerTool)aFig).snapToFigBounds();
    			((TimerToolNode)aFig.getOwner()).setActive(false);
    			((TimerToolNode)aFig.getOwner()).setActive(true, true);
    		}
    	}
    }
    
    /*
     * If the user has just placed a timer tool, move it away from any
     * other timer tool it overlaps and snap it to its figure's bounds.
     */
    if(_node != null && _node instanceof TimerToolNode){
    	TimerToolNode timerToolNode = (TimerToolNode)_node;
    	FigTimerTool figTimerTool = (FigTimerTool)timerToolNode.getFig();
    	Fig fig = ((DesignerEditor)DesignerGlobals.curEditor()).hit(figTimerTool, true, FigTimerTool.class);
    	if(fig != null && fig instanceof FigTimerTool){
    		// An overlapping timer tool is moved away with the value 10, and only then snapped, so
    		// the snap uses the new position.
    		figTimerTool.moveAwayFromFig(fig, 10);
    	}
    	figTimerTool.snapToFigBounds();
    	timerToolNode.setActive(false);
    	timerToolNode.setActive(true, true);
    }
    
    done();
    // Consumed so later listeners skip this release. The panel is marked for saving even when no
    // node was added.
    me.consume();
	DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
	}

	protected void gotoModifyMode(MouseEvent me)
	{
    	// Switches the editor to DesignerModeModify and passes it this release.
    	FigModifyingModeImpl nextMode = new DesignerModeModify(editor);
    	editor.mode(nextMode);
    	nextMode.mouseReleased(me);
	}


	/* Runs the swimlane checks for the node being placed. */
	@Override
	public void mousePressed(MouseEvent me)
	{
		super.mousePressed (me);
        
        // Decision nodes are also ActivityNodes but get the general per-swimlane check instead.
        // For other activity nodes, the fig must be a ProcessFig or the cast fails.
        if(_node instanceof ActivityNode && !(_node instanceof FigDecisionNode)){
        	ActivityNode aNode = (ActivityNode)_node;
        	ProcessFig processFig = (ProcessFig)aNode.getFig();
        	processFig.doSwimlaneActivityCheck();
        }else if(_node instanceof DesignerNode ){
			Enumeration swimLanes = ((DesignerEditor)DesignerGlobals.curEditor())
			.getSwimLanes();

			// The node is checked against every swimlane the editor reports.
			while(swimLanes.hasMoreElements()){
				((DesignerBaseFig)((DesignerNode)_node).getFig())
				.doSwimlaneUnderMeCheck(((DesignerNode)_node).getFig(), 
						(SwimLaneFig)swimLanes.nextElement());
			}
        }
    }
	
	/**
	 * Brings every figure whose class is in the given set to the front
	 * of the editor's active layer.
	 * @param set_figTypes
	 * @param curEditor 
	 */
	public static void alwaysOnTop(Set set_figTypes, Editor curEditor) {
		Layer layer = curEditor.getLayerManager().getActiveLayer();
		
        if(layer instanceof LayerPerspective)
        {
        	Vector v_figs = new Vector(); /* what layer manager uses */
        	
        	Enumeration enumeration = curEditor.figs(); 
        	while(enumeration.hasMoreElements()){
        		Fig fig = (Fig)enumeration.nextElement();
        		// Classes are matched exactly against the set.
        		if(set_figTypes.contains(fig.getClass())){
        			v_figs.add(fig);
        		}
        		
        	}
        	// Figs are collected first and raised afterwards, so the layer is not reordered while
        	// its figs are being enumerated.
        	for(int i = 0; i < v_figs.size(); i++){
	            ((LayerPerspective)layer).bringToFront((Fig) v_figs.get(i));
        	}
        }
        SelectionManager sm = curEditor.getSelectionManager();
        // endTrans runs even when the layer is not a LayerPerspective.
        sm.endTrans();
    }

	@Override
	public void start() 
	{
		// Instead of ModePlace's own start, this calls DesignerGlobals.nextMode.
		DesignerGlobals.nextMode();
	}

	/* overridden to make sure that the mode manager does not try to
	 * pop() this mode before it is done being used */
	@Override
	public boolean canExit() {
		// Returning true lets DesignerModeManager.pop remove this mode, which push relies on when
		// a new mode arrives.
		return true;
	}
}
