/*
 * A start node that builds itself on construction: the constructor runs initialize, which makes a
 * new StartFig, registers four LogicPorts both in netPorts and through addPort, hands the ports to
 * the figure and makes it the node's figure. Each node then takes the next value of a class-wide
 * counter as its number, which getId returns as a string. The attached process is held apart from
 * the figure and stays null until setProcess is called.
 */
package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.ports.LogicPort;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.FigNode;

/**
 * A start node, drawn by a StartFig with four logic ports.
 * The node initializes itself when constructed.
 */

public class StartNode extends DesignerNode implements Serializable, MouseListener
{
    public LogicPort port;
    protected int _number;
    private StartFig startFig;
    private com.torrovo.nxj.bpm.engine.processMediation.Process process;

    public StartNode()
    {
        super();
        // initialize never reads its table, so any table gives the same result.
        initialize(new Hashtable<Object, Object>());
    }

    @Override
    public void initialize(Hashtable args)
    {
        startFig = new StartFig();
        netPorts = new NetPort[4];

        // The bound is the length of the array just made, so exactly four ports are created.
        for (int i = 0; i < this.netPorts.length; i++)
        {
            addPort(netPorts[i] = new LogicPort(this));
        }

        startFig.setOwner(this);

        /* Well, lets set up the ports too! */
        startFig.setConnectionPorts(netPorts);

        /*
         * Now that I have "figured" things out,
         * here's the final piece of who I am.
         */
        setFig(startFig);

        /* and someday in the near future...I'll need a name. */
        _number = _NextNumber++;
    }

    /**
     * Static and declared in this class, so start nodes count from 1 apart from other node types:
     * the first StartNode gets id "1" even if a StopNode already has "1".
     */
    static int _NextNumber = 1;

    public int getNumber()
    {
        return _number;
    }

    public String getId()
    {
        return "" + _number;
    }

    public FigNode makePresentation(Layer lay)
    {
        return this.startFig;
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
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

    public void setProcess(com.torrovo.nxj.bpm.engine.processMediation.Process newProcess)
    {
        this.process = newProcess;
    }

    public com.torrovo.nxj.bpm.engine.processMediation.Process getProcess()
    {
        return this.process;
    }

    public StartFig getStartFig()
    {
        return this.startFig;
    }
}
