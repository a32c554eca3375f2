package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.drawing.ports.NoteFigPort;

import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.FigNode;

/**
 * A logical note node.
 */

public class NoteFigNode extends DesignerNode
{
    protected int _number;
    static int _NextNumber = 1;
    /**
     * This is null until initialize.
     */
    private NoteFig noteFig;

    /**
     * The layer is ignored, and the result is null before initialize.
     */
    @Override
    public FigNode makePresentation(Layer lay)
    {
        return this.noteFig;
    }

    /**
     * Creates four NoteFigPorts before building the figure. The number comes from this class's own
     * counter, which starts at 1.
     */
    @Override
    public void initialize(Hashtable args)
    {
        /* Well, need ports. */
        netPorts = new NetPort[4];

        for (int i = 0; i < 4; i++)
        {
            addPort(netPorts[i] = new NoteFigPort(this));
        }

        /* well, we gotta start from somewhere. */
        noteFig = new NoteFig();

        noteFig.setOwner(this);

        /* Well, lets set up the ports too! */
        noteFig.setConnectionPorts(netPorts);

        /* Now that I have "figured" things out,
         * here's the final piece of who I am. */
        setFig(noteFig);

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
