package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator;
import com.torrovo.nxj.bpm.designer.drawing.ports.FigTerminatorPort;

import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.FigNode;

/**
 * A logical activity terminator.
 */

public class ActivityTerminatorNode extends DesignerNode
{
    /**
     * This stays null until initialize, and makePresentation returns null until then.
     */
    protected FigActivityTerminator terminatorFig = null;
    protected int _number;
    /**
     * This counter belongs to this class only, so its ids start at 1 alongside other node types.
     */
    protected static int _NextNumber = 1;

    public FigNode makePresentation(Layer lay)
    {
        return this.terminatorFig;
    }

    /**
     * The ports exist before the figure is built, so setConnectionPorts receives four filled
     * slots.
     */
    public void initialize(Hashtable props)
    {
        /* Well, need ports. */
        netPorts = new NetPort[4];

        for (int i = 0; i < 4; i++)
        {
            addPort(netPorts[i] = new FigTerminatorPort(this));
        }

        /* well, we gotta start from somewhere. */
        terminatorFig = new FigActivityTerminator();

        /* Well, lets set up the ports too! */
        terminatorFig.setConnectionPorts(netPorts);

        terminatorFig.setOwner(this);
        setFig(terminatorFig);

        /* and someday in the near future...I'll need a name. */
        _number = _NextNumber++;
    }

    public int getNumber()
    {
        return _number;
    }

    public String getId()
    {
        return "" + _number;
    }
}
