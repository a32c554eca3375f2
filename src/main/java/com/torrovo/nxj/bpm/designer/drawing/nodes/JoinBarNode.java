package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigNode;

/**
 * A logical join bar.
 */

public class JoinBarNode extends LogicNode
{
    /**
     * No ports are created here; the figure gets whatever netPorts already holds. Logic properties
     * are only set when a drawing panel is current.
     */
    public void initialize(Hashtable args)
    {
        this.logicFig = new JoinBarFig();
        ((JoinBarFig) this.logicFig).setFigId(UniqueId.getId());

        /* Well, lets set up the ports too! */
        this.logicFig.setConnectionPorts(this.netPorts);
        this.logicFig.setOwner(this);

        /* Now that I have logicFig figured...here's my object. */
        setLogicFig((JoinBarFig) this.logicFig);

        /* my logic id in the drawing, as pasting gives one (saving and loading need it) */
        if (DesignerFrameListener.getCurrentDrawingPanel() != null)
            DesignerFrameListener.getCurrentDrawingPanel().getProcessMediator().setLogicProperties((JoinBarFig) this.logicFig);

        /* and someday in the near future...I'll need a name. */
        this._number = _NextNumber++;
    }

    /**
     * Returns the same figure on every call, whatever the layer.
     */
    @Override
    public FigNode makePresentation(Layer lay)
    {
        return (JoinBarFig) this.logicFig;
    }
}
