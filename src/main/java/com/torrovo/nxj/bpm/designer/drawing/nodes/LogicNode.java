package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.ports.LogicPort;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.util.Hashtable;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.FigNode;

/**
 * A logic node (AND, OR, NOT), drawn by a LogicFig with four logic ports.
 * The node is initialized by DesignerCmdCreateNode after construction.
 */

public class LogicNode extends DesignerNode
{
    /** The figure of this node: a LogicFig, or a JoinBarFig for join bars. */
    protected DesignerBaseFig logicFig;
    protected int _number;
    static int _NextNumber = 1;

    @Override
    public FigNode makePresentation(Layer lay)
    {
        return this.logicFig;
    }

    @Override
    public void initialize(Hashtable args)
    {
        /* Well, need ports. */
        this.netPorts = new NetPort[4];

        for (int i = 0; i < 4; i++)
        {
            addPort(this.netPorts[i] = new LogicPort(this));
        }

        /* well, we gotta start from somewhere. */
        LogicFig fig = new LogicFig();
        fig.setFigId(UniqueId.getId());

        /* binds the four port figures and sets the connection ports */
        fig.setOwner(this);

        /* Now that I have "figured" things out,
         * here's the final piece of who I am. */
        setLogicFig(fig);

        /* The logic id of the drawing being edited; loading and pasting
         * replace it by their own, which keeps the drawing's counter going. */
        Editor editor = DesignerGlobals.curEditor();
        if (editor instanceof DesignerEditor)
        {
            ProcessMediator processMediator = ((DesignerEditor) editor).getProcessMediator();
            if (processMediator != null)
            {
                processMediator.setLogicProperties(fig);
            }
        }

        this._number = _NextNumber++;
    }

    public DesignerBaseFig getLogicFig()
    {
        return this.logicFig;
    }

    public void setLogicFig(DesignerBaseFig logicFig)
    {
        this.logicFig = logicFig;
        setFig(logicFig);
    }

    public int getNumber()
    {
        return this._number;
    }

    public String getId()
    {
        return "" + this._number;
    }
}
