/*
 * A stop node that sets itself up on construction through initialize(Hashtable), which makes a
 * fresh StopFig with four ConnectionPorts. The other initialize instead wraps a StopFig that
 * already exists. Either path registers its ports through addPort, stores them in netPorts, hands
 * them to the figure, makes it the node's figure and draws the next number from a counter kept for
 * stop nodes alone. The process is held apart from the figure and stays null until setProcess is
 * called.
 */
package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.ports.ConnectionPort;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.FigNode;

/**
 * A stop node, drawn by a StopFig with four connection ports.
 * The node initializes itself when constructed.
 */

public class StopNode extends DesignerNode implements Serializable, MouseListener
{
    protected int _number;
    private StopFig stopFig;
    private com.torrovo.nxj.bpm.engine.processMediation.Process process;

    public StopNode()
    {
        super();
        initialize(new Hashtable());
    }

    @Override
    public void initialize(Hashtable args)
    {
        stopFig = new StopFig();
        netPorts = new NetPort[4];

        for (int i = 0; i < this.netPorts.length; i++)
        {
            addPort(netPorts[i] = new ConnectionPort(this));
        }

        stopFig.setOwner(this);
        _number = _NextNumber++;
        stopFig.setConnectionPorts(netPorts);

        /*
         * Now that I have "figured" things out,
         * here's the final piece of who I am.
         */
        setFig(this.stopFig);
    }

    /*
     * Sets this node up around an already existing stop figure,
     * giving it new ports.
     */
    public void initialize(StopFig stopFig)
    {
        this.stopFig = stopFig;
        stopFig.setOwner(this);
        // Because the constructor has already run initialize(Hashtable), calling this on a new
        // node replaces netPorts with four new ports while the four earlier ones stay registered
        // through addPort, and a second number is drawn: a node first numbered 3 becomes 4 if no
        // other stop node was made in between.
        netPorts = new NetPort[4];

        for (int i = 0; i < this.netPorts.length; i++)
        {
            addPort(netPorts[i] = new ConnectionPort(this));
        }

        stopFig.setConnectionPorts(netPorts);
        setFig(this.stopFig);
        _number = _NextNumber++;
    }

    /**
     * Starts at 1 and each constructor call advances it by one.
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
        return this.stopFig;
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

    public StopFig getStopFig()
    {
        return this.stopFig;
    }
}
