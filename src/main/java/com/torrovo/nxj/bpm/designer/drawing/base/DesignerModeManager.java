package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.drawing.nodes.ConnectionNode;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.tigris.gef.base.FigModifyingMode;
import org.tigris.gef.base.FigModifyingModeImpl;
import org.tigris.gef.base.ModeManager;
import org.tigris.gef.base.ModeSelect;

/**
 * This class extends the ModeManager class.  It allows custom
 * implementations of FigModifyingMode interfaces to be called that extend
 * their respective custom base and implementation classes for the drawing
 * panel.
 */
public class DesignerModeManager extends ModeManager {

    public DesignerModeManager(DesignerEditor ed) {
        super(ed);
    }

    /**
     * deal with a possible start, continue, or end of a mode.
     * @param ie the InputEvent causing the mode transition
     */
    @Override
    public void checkModeTransitions(InputEvent ie) {
        // if the top mode is a connection node,
        // probably to draw a new edge
        if (top() instanceof ConnectionNode) {

            // pressed mouse event
            if (ie.getID() == MouseEvent.MOUSE_PRESSED) {
                // get x,y coordinates of mouse event
                MouseEvent me = (MouseEvent) ie;
                // Only presses cause a switch here. The new edge mode is pushed and given this
                // same press so it records the source fig. The hit result is not used.
                int x = me.getX();
                int y = me.getY();

                // hit-test under the mouse click
                editor.hit(x, y);

                // Create the DesignerModeCreateEdge instance and push it on
                // the Modes stack of the editor
                FigModifyingModeImpl createArc =
                        new DesignerModeCreateEdge(editor);
                push(createArc);
                createArc.mousePressed(me);
            }
        }
    }

    @Override
    public void push(FigModifyingMode newMode) {
        // A plain ModeSelect is swapped for a DesignerModeSelect. While an edge is being created,
        // it is dropped entirely so selection cannot interrupt the edge.
        if (newMode instanceof ModeSelect) {
            if (getModes().size() > 0
                    && getModes().lastElement() instanceof DesignerModeCreateEdge) {
                return;
            }
            newMode = new DesignerModeSelect(newMode.getEditor());
        }
        // a DesignerModePlace on top of the Modes stack is popped first
        if (getModes().size() > 0 && getModes().lastElement() instanceof DesignerModePlace) {
            // A place mode on top is popped before the new mode goes on. Its canExit returns true,
            // so this pop removes it.
            pop();
        }

        super.push(newMode);
        // This moves the first mode of the same class to the top, which may be an older instance
        // rather than newMode.
        moveToFront(newMode);

        // check to see if the new mode is simply another DesignerModePlace instance
        // but with different instructions
        Vector v = getModes();
        DesignerModePlace smp = null;
        // see if there is an existing place mode already on the stack
        for (int i = v.size() - 1; i >= 0; i--) {
            // The search runs from the top, so the newest place mode is found.
            if ((v.get(i) instanceof DesignerModePlace)) {
                smp = (DesignerModePlace) v.get(i);
                break;
            }
        }
        // if there is another instance of the new place mode on the stack
        if (newMode instanceof DesignerModePlace
                && smp != null
                && (smp.instructions().toLowerCase().compareTo(newMode.instructions().toLowerCase()) != 0)) {

            // replace the old mode on the modes stack with the new mode place instance
            v.remove(smp);
            v.add(newMode);
        }
    }

    /**
     * Moves the first mode of the same class as the given mode to the top
     * of the modes stack.
     * @param mode
     */
    public void moveToFront(FigModifyingMode mode) {
        // determine if the mode is already at the top of the modes stack
        Vector v = getModes();
        // Called after super.push, so the stack is not empty here; on an empty Vector, lastElement
        // would throw.
        if (v.lastElement().getClass() == mode.getClass()) {
            return;
        }

        // get the index of the mode that we wish to move to the modes front
        int index = -1;
        // Classes are compared exactly, so a subclass does not count as a match.
        for (int i = 0; (i < v.size() && index == -1); i++) {
            if (((FigModifyingMode) v.get(i)).getClass() == mode.getClass()) {
                index = i;
                break;
            }
        }
        // the mode instance was not found to exist in the modes stack
        if (index == -1) {
            return;
        }

        // an existing mode of the same class exists in the modes stack
        Object movingMode = v.remove(index);
        // add this mode to the end of the Vector
        v.add(movingMode);
    }

    /**
     * @return the top mode, which is removed only if it can exit,
     * or null if there are no modes
     */
    @Override
    public FigModifyingMode pop() {
        // An empty stack returns null. A mode whose canExit is false is returned but stays on the
        // stack, so the result alone does not show whether it was removed.
        if (getModes().isEmpty()) {
            return null;
        }
        FigModifyingMode res = top();
        if (res.canExit()) {
            if (res instanceof DesignerModeDragScroll) {
                // Leaving a drag-scroll mode clears the shared panning flag that
                // DesignerModeSelect checks on press, drag and paint.
                DesignerModeDragScroll._isInPanningMode = false;
            }
            getModes().removeElement(res);
            fireModeChanged();
        }
        return res;
    }
}
