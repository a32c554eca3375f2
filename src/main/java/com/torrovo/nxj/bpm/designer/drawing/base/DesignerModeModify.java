package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Point;
import java.awt.event.MouseEvent;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.ModeModify;

/** A special case of general behavior for custom drawing operations within
 *  the custom graphics framework.
 */
public class DesignerModeModify extends ModeModify {

    /**
     * This is read from the inherited editor field during field initialisation, which runs after
     * super(par) returns.
     */
    private DesignerEditor seditor = (DesignerEditor) editor;
    private Point snapPt;

    public DesignerModeModify(Editor par) {
        super(par);
    }

    /* Marks the current drawing panel as needing to be saved. */
    @Override
    public void mouseDragged(MouseEvent me) {
        super.mouseDragged(me);
        // Any drag through this mode marks the current drawing panel as needing to be saved.
        DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        // The static endpoint flag is cleared only after the superclass release, so it is still
        // set while that handling runs.
        super.mouseReleased(me);

        // endpoint dragging ends when the mouse is released
        DesignerSelectionReshape.IS_DRAGGING_ENDPOINTS = false;
    }
}
