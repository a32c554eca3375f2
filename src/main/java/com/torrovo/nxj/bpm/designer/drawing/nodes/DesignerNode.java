/*
 * Shared base for the designer's nodes: a subclass stores its drawing figure here and keeps its
 * ports twice, in the netPorts array and, through the inherited addPort, in the port list
 * inherited from NetNode. insertPort and removePort update both stores in one call, except that
 * removePort does nothing while netPorts is null. The mouse handlers do nothing.
 */
package com.torrovo.nxj.bpm.designer.drawing.nodes;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;

import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;

/**
 * Base node of the designer: holds the node's figure and its ports.
 */

public abstract class DesignerNode extends NetNode implements MouseListener, Serializable
{
    /**
     * The doodad that contains the drawing
     * functions and special interactions
     * for this activity node.
     */
    private Fig fig;
    /**
     * Public and replaceable as a whole; it stays null until a subclass or setNetPorts assigns it.
     */
    public NetPort[] netPorts;

    public static final int i_NORTH = 0;
    public static final int i_EAST = 1;
    public static final int i_SOUTH = 2;
    public static final int i_WEST = 3;

    public Fig getFig()
    {
        return fig;
    }

    public void setFig(Fig f)
    {
        fig = f;
    }

    public void setNetPorts(NetPort[] netPorts)
    {
        this.netPorts = netPorts;
    }

    public NetPort[] getNetPorts()
    {
        return netPorts;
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

    public void insertPort(NetPort newPort)
    {
        // A null array counts as empty, so the first insert yields a one-element array.
        if (this.netPorts == null)
            this.netPorts = new NetPort[0];

        // The array grows by one: with four ports the copy has five slots and the new port lands
        // at index 4.
        NetPort[] dest = new NetPort[this.netPorts.length + 1];

        System.arraycopy(this.netPorts, 0, dest, 0, this.netPorts.length);
        dest[dest.length - 1] = newPort;
        addPort(newPort);
        setNetPorts(dest);
    }

    /* Removes the port and rebuilds netPorts from the remaining ports. */
    public void removePort(NetPort deadPort)
    {
        if (this.netPorts == null)
            return;

        // netPorts is rebuilt from the inherited list, so afterwards it follows that list's order
        // and holds every port registered through addPort.
        this._ports.remove(deadPort);
        Object[] ports = this._ports.toArray();

        this.netPorts = null;
        this.netPorts = new NetPort[ports.length];

        for (int i = 0; i < ports.length; i++)
            this.netPorts[i] = (NetPort) ports[i];
    }
}
