package com.torrovo.nxj.bpm.designer.drawing.base;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import org.tigris.gef.base.ModeCreateFigRRect;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigRect;

/**
 * This class extends the ModeCreateFigRRect class and overrides its
 * default method implementations so that the creation of new FigRect
 * instances can be customized.
 */
public class DesignerModeCreateFigRect extends ModeCreateFigRRect {

    /* The majority of methods in this class do nothing or are unsupported.
     * The only significant implementation is the createNewItem() method.
     */
    @Override
    public void setArg(String name, Object value) {
    }

    /**
     * Does nothing, so no setup runs when this mode begins.
     */
    @Override
    public void start() {
    }

    @Override
    public Object getArg(String name) {
        throw new UnsupportedOperationException("Method getArg() not yet implemented.");
    }

    @Override
    public boolean canExit() {
        // Throws instead of answering, so this mode must not be popped through
        // DesignerModeManager.pop, which calls canExit.
        throw new UnsupportedOperationException("Method canExit() not yet implemented.");
    }

    @Override
    public void setArgs(java.util.Hashtable h) {
    }

    @Override
    public void init(java.util.Hashtable h) {
    }

    @Override
    public java.util.Hashtable getArgs() {
        throw new UnsupportedOperationException("Method getArgs() not yet implemented.");
    }

    /** Return a new instance of a FigRect for use by the parent class. */
    @Override
    public Fig createNewItem(MouseEvent me, int snapX, int snapY) {
        // The rectangle is always created at (100,100) with zero size; the mouse event and snap
        // point are ignored.
        FigRect fr = new FigRect(100, 100, 0, 0,
                Color.red,
                Color.yellow);
        fr.setContext("");
        fr.setPrivateData("private data");
        return fr;

    }
}
