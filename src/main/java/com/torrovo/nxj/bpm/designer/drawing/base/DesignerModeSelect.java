package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.FigModifyingModeImpl;
import org.tigris.gef.base.ModeSelect;
import org.tigris.gef.presentation.Fig;

/** A special case of general behavior for mouse dragging in GEF drawings
 *  within a DrawingPanel for the NXJ-BPM DesignerFrame.
 *
 */
public class DesignerModeSelect extends ModeSelect {

    /**
     * Holds the press point until release, then the normalised selection rectangle.
     */
    private Rectangle selectedArea = new Rectangle();
    private boolean draggingFig = false;

    public DesignerModeSelect(Editor par) {
        super(par);
    }

    // Used by DesignerGlobals to create the default mode
    public DesignerModeSelect() {
    }

    /*
    @see org.tigris.gef.base.ModeSelect#gotoModifyMode(java.awt.event.MouseEvent)
     */
    @Override
    protected void gotoModifyMode(MouseEvent me) {
        FigModifyingModeImpl nextMode = new DesignerModeModify(editor);
        editor.mode(nextMode);
        // The new modify mode is given the press, not a release.
        nextMode.mousePressed(me);
    }

    /*
    @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent me) {
        super.mouseReleased(me);
        // Corners are normalised: a press at (50,40) and release at (20,70) give x=20, y=40, w=30,
        // h=30.
        int x = (int) Math.min(me.getX(), selectedArea.getX());
        int y = (int) Math.min(me.getY(), selectedArea.getY());
        int w = (int) Math.abs(me.getX() - selectedArea.getX());
        int h = (int) Math.abs(me.getY() - selectedArea.getY());

        // No Figs Bounds have been selected
        if (w == 0 || h == 0) {
            return;
        }
        // A press that started on a fig makes this a drag, and selection is left as the superclass
        // set it.
        if(draggingFig){
        	return;
        }

        selectedArea.setBounds(x, y, w, h);
        DesignerSelectionManager sm = (DesignerSelectionManager) DesignerGlobals.curEditor().getSelectionManager();

        // Get Fig Bounds outside then deselect the inside fig bounds
        if (!selectedArea.isEmpty() && !sm.getFigs().isEmpty()) {
            Iterator iter = sm.getFigs().iterator();
            while (iter.hasNext()) {
                Fig f = (Fig) iter.next();
                Rectangle figBounds = f.getBounds();
                // do not allow selection of the internals of ProcessFig or SwimLaneFig instances
                if (!selectedArea.contains(figBounds) && !draggingFig || 
                		(f.getGroup() instanceof ProcessFig) || f.getGroup() instanceof SwimLaneFig) {
                    sm.deselect(f);
                }
            }
        }
    }

    /*
    @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent me) {
    	// While panning, presses, drags and painting are skipped, so panning takes priority.
    	if(DesignerModeDragScroll._isInPanningMode)
    		return;
        super.mousePressed(me);
        // highlight the inside of the fig regions between start point of selection
        // and end point of selection - figs completely within will be selected
        selectedArea.setBounds(me.getX(), me.getY(), 2, 2);
        // check the initial click point to determine if dragging a fig
        if(editor.hit(selectedArea) != null)
        	draggingFig = true;
        else
        	draggingFig = false;
        
    }

    @Override
    public boolean canExit() {
        // Never exits, so DesignerModeManager.pop leaves this mode on the stack.
        return false;
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        if (me.isConsumed()) {
            return;
        }
        // overridden to enable panning to have priority over figure selection
        if(DesignerModeDragScroll._isInPanningMode)
        	return;
        super.mouseDragged(me);
    }

    @Override
    public void paint(Graphics g) {
    	if(!DesignerModeDragScroll._isInPanningMode)
    		super.paint(g);
    }


}
