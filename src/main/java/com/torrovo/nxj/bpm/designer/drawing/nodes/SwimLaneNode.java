/*
 * A swimlane node with two set-up paths. initialize(Hashtable) builds a new SwimLaneFig and keeps
 * its four ports in the portN, portS, portE and portW fields, while initialize(SwimLaneFig) wraps
 * an existing figure and keeps its four ports in netPorts instead. Each path makes the figure the
 * node's own and takes a number from this class's counter; the key handlers do nothing.
 */
package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.ports.SwimlaneFigPort;

import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.FigNode;

/**
 * A logical SwimLane.
 */

public class SwimLaneNode extends DesignerNode implements Serializable
{
    public SwimlaneFigPort portN;
    public SwimlaneFigPort portE;
    public SwimlaneFigPort portW;
    public SwimlaneFigPort portS;

    protected int _number;

    /**
     * Counter kept for swimlanes alone, advanced once by either initialize.
     */
    static int _NextNumber = 1;
    private SwimLaneFig swimlaneFig;

    @Override
    public FigNode makePresentation(Layer lay)
    {
        return this.swimlaneFig;
    }

    @Override
    public void initialize(Hashtable args)
    {
        /* Well, need ports. */
        addPort(portN = new SwimlaneFigPort(this));
        addPort(portS = new SwimlaneFigPort(this));
        addPort(portE = new SwimlaneFigPort(this));
        addPort(portW = new SwimlaneFigPort(this));

        /* well, we gotta start from somewhere. */
        this.swimlaneFig = new SwimLaneFig();

        this.swimlaneFig.setOwner(this);

        /* Well, lets set up the ports too! */
        SwimlaneFigPort[] nfp = {this.portN, this.portS, this.portE, this.portW};
        // The figure receives the ports in the order north, south, east, west; this path never
        // assigns netPorts, so for a fresh node it stays null, getNetPorts returns null and
        // removePort returns at once.
        this.swimlaneFig.setConnectionPorts(nfp);

        /* Now that I have "figured" things out,
         * here's the final piece of who I am. */
        setFig(this.swimlaneFig);
        this._number = SwimLaneNode._NextNumber++;
    }

    public void initialize(SwimLaneFig slf)
    {
        // This path fills netPorts but leaves portN, portE, portW and portS unset.
        netPorts = new NetPort[4];

        for (int i = 0; i < netPorts.length; i++)
        {
            addPort(netPorts[i] = new SwimlaneFigPort(this));
        }

        this.swimlaneFig = slf;
        this.swimlaneFig.setOwner(this);
        slf.setConnectionPorts(netPorts);
        setFig(this.swimlaneFig);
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

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }
}
