/*
 * Gives callers a node's engine process and the figure that draws it.
 */
package com.torrovo.nxj.bpm.designer.drawing.nodes;

import org.tigris.gef.presentation.Fig;

public interface ProcessReferencingNode
{
    public com.torrovo.nxj.bpm.engine.processMediation.Process getProcess();

    public Fig getProcessFig();
}
