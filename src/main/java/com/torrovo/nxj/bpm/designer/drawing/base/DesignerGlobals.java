package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.event.MouseEvent;

import org.tigris.gef.base.FigModifyingMode;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Mode;
import org.tigris.gef.graph.presentation.DefaultGraphModel;

/**
 * Global variables and convenience methods for the
 * designer's drawing editor.
 */
public class DesignerGlobals extends Globals {

    private static DesignerFrameListener designerFrameListener;
    private static ProcessTree processTree;

    /**
     * Visually refresh the drawing.
     */
    public static void refresh() {
        // The refresh is done by handing the current editor a synthetic click, so any click
        // handling the editor runs also runs here. The event arguments are passed as they stand.
        curEditor().mouseClicked(
                new MouseEvent(
                curEditor().getJComponent(),
                100,
                System.currentTimeMillis(),
                9,
                100,
                100,
                1,
                true));
    }

    public static void setDesignerFrameListener(DesignerFrameListener sfl) {
        designerFrameListener = sfl;
    }

    public static DesignerFrameListener getDesignerFrameListener() {
        return designerFrameListener;
    }

    public static void setProcessTree(ProcessTree pTree) {
        processTree = pTree;
    }

    /**
     * Return a reference to the ProcessTree instance held by the
     * drawing mediator of the process mediator belonging to the
     * current editor.
     */
    public static ProcessTree getProcessTree() {

        // The current editor must be a DesignerEditor with a process mediator and drawing mediator
        // set, or the cast or the chained calls throw.
        return ((DesignerEditor) _curEditor).getProcessMediator().getDrawingMediator().getProcessTree();
    }
    private static DefaultGraphModel graphFrame;

    public static void setGraphFrame(DefaultGraphModel gf) {
        graphFrame = gf;
    }

    public static DefaultGraphModel getGraphFrame() {
        return graphFrame;
    }

    public static void repaint() {
        // This paints at once with the component's current Graphics rather than queueing a
        // repaint.
        curEditor().getJComponent().paintAll(curEditor().getJComponent().getGraphics());
    }

    /**
     * Return a reference to the current instance of DesignerFrame, providing
     * access to this instance of DesignerFrame's accessor methods.
     */
    public static DesignerFrame getDesignerFrame() {
        // The frame is read statically from DesignerFrameListener, not from the listener stored in
        // this class.
        return DesignerFrameListener.getFrame();
    }

    protected static Mode defaultMode() {
        Mode defaultMode = new DesignerModeSelect();
        // The instanceof check guards the cast, so the new select mode is tied to the current
        // editor before it is returned.
        if (defaultMode instanceof FigModifyingMode) {
            ((FigModifyingMode) defaultMode).setEditor(curEditor());
        }
        return defaultMode;
    }

    public static Mode mode() {
        // The default select mode is created on the first call and reused after that.
        if (_mode == null) {
            _mode = defaultMode();
        }
        return _mode;
    }
}
