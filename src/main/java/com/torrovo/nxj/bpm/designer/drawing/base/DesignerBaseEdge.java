package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerFigEdgePoly;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;

import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.presentation.FigEdgePoly;

/**
 * Base class of every edge (connection) of the designer drawing.
 * An edge is presented by one line figure, built by the subclass in its
 * constructor, and may stand for a process mediation object (the status
 * or policy the connection represents).
 * Subclasses need a public no-arg constructor: the ports create edges by
 * reflection through their default edge class.
 */
public abstract class DesignerBaseEdge extends NetEdge
{
	/** The line figure presenting this edge. */
	protected DesignerFigEdgePoly edgeLine;

	/** The status (or policy) this connection stands for, null for none. */
	private ProcessMediationObject processMediationObject;

	public DesignerBaseEdge()
	{
		super();
	}

	/**
	 * Returns the figure of this edge.
	 * @return the line figure
	 */
	public abstract FigEdgePoly getLine();

	public ProcessMediationObject getProcessMediationObject()
	{
		return processMediationObject;
	}

	public void setProcessMediationObject(ProcessMediationObject processMediationObject)
	{
		this.processMediationObject = processMediationObject;
	}

	public String getId()
	{
		return toString();
	}
}
