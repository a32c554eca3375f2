package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.ports.ConnectionPort;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;

/**
 * An activity node, drawn by a ProcessFig with four connection ports.
 * makePresentation() returns the node's figure, so the drawing can be
 * changed by supplying another figure.
 */

public class ActivityNode extends DesignerNode implements Serializable, MouseListener, ProcessReferencingNode
{
    /**
     * The doodad that contains the drawing
     * functions for this activity.
     */
    private ProcessFig activFig;
    /**
     * This is null until setProcess is called.
     */
    private com.torrovo.nxj.bpm.engine.processMediation.Process process;

    /**
     * The four ports are created and registered before the array is handed to the figure, so the
     * figure never receives null entries.
     */
    @Override
    public void initialize(Hashtable args)
    {
        activFig = new ProcessFig();

        /* Well, need ports. */
        netPorts = new NetPort[4];

        for (int i = 0; i < 4; i++)
        {
            addPort(netPorts[i] = new ConnectionPort(this));
        }

        activFig.setOwner(this);

        /* Well, lets set up the ports too! */
        activFig.setConnectionPorts(netPorts);

        /*
         * Now that I have "figured" things out,
         * here's the final piece of who I am.
         */
        setFig(activFig);

        /* and someday in the near future...I'll need a name. */
        _number = _NextNumber++;
    } // end initialize()

    protected int _number;

    /**
     * This counter is static and never reset, and every initialize call takes the next value.
     * FigDecisionNode declares its own counter, which hides this one.
     */
    static int _NextNumber = 1;

    public int getNumber()
    {
        return _number;
    }

    /**
     * The id is the decimal number, for example "3". Other node classes count from 1 as well, so
     * ids repeat across node types.
     */
    @Override
    public String getId()
    {
        return "" + _number;
    }

    /**
     * The layer is ignored and the same figure is returned on every call. It is null before
     * initialize.
     */
    @Override
    public FigNode makePresentation(Layer lay)
    {
        return this.activFig;
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
    }

    @Override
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

    @Override
    public com.torrovo.nxj.bpm.engine.processMediation.Process getProcess()
    {
        return this.process;
    }

    /**
     * Any figure that is not a ProcessFig throws ClassCastException. setFig is not called, so
     * getFig still returns the earlier figure.
     */
    public void setProcessFig(Fig newFig)
    {
        this.activFig = (ProcessFig) newFig;
    }

    @Override
    public Fig getProcessFig()
    {
        return this.activFig;
    }
}
