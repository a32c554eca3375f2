package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.ports.ConnectionPort;

import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;

/**
 * A decision node, drawn by a FigDecision; its process is the
 * figure's meta object.
 */

public class FigDecisionNode extends ActivityNode
{
    /**
     * These fields hide the ones in ActivityNode. That is why getNumber and getId are overridden:
     * the inherited versions would read ActivityNode's field.
     */
    protected int _number;

    static int _NextNumber = 1;

    private FigDecision figDecision;

    @Override
    public FigNode makePresentation(Layer lay)
    {
        return this.figDecision;
    }

    /**
     * Does not call super.initialize, so ActivityNode's figure stays null. That is why
     * getProcessFig and makePresentation return figDecision instead.
     */
    @Override
    public void initialize(Hashtable props)
    {
        /* Well, need ports. */
        this.netPorts = new NetPort[4];

        for (int i = 0; i < 4; i++)
        {
            addPort(this.netPorts[i] = new ConnectionPort(this));
        }

        /* well, we gotta start from somewhere. */
        this.figDecision = new FigDecision();

        this.figDecision.setOwner(this);

        /* Well, lets set up the ports too! */
        this.figDecision.setConnectionPorts(this.netPorts);

        /* Now that I have "figured" things out,
         * here's the final piece of who I am. */
        setFig(this.figDecision);

        this._number = FigDecisionNode._NextNumber++;
    }

    @Override
    public Fig getProcessFig()
    {
        return this.figDecision;
    }

    @Override
    public int getNumber()
    {
        return this._number;
    }

    @Override
    public String getId()
    {
        return "" + this._number;
    }

    /**
     * Throws ClassCastException for a figure that is not a FigDecision, and leaves getFig
     * unchanged.
     */
    @Override
    public void setProcessFig(Fig newFig)
    {
        this.figDecision = (FigDecision) newFig;
    }

    /**
     * The process is read from the figure's meta object, not from setProcess. This fails before
     * initialize, or when the meta object is not a Process.
     */
    @Override
    public com.torrovo.nxj.bpm.engine.processMediation.Process getProcess()
    {
        return (com.torrovo.nxj.bpm.engine.processMediation.Process) this.figDecision.getMetaObject();
    }
}
