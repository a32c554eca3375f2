/*
 * A graph edge whose presentation is one ProcessNodeLine, created with the edge and owned by it.
 * makePresentation ignores the layer and returns that same figure on every call.
 */
package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigEdgePoly;

public class ConnectionEdge extends DesignerBaseEdge {
	private ProcessMediationObject processMediationObject;
	private ProcessNodeLine edgeLine = new ProcessNodeLine();
	private Object metaObject;

	public ConnectionEdge() { 
        edgeLine.setOwner(this);
    }
	public String getId() {
		  return toString();
	}
	public FigEdge makePresentation(Layer lay) {
		return edgeLine;
	}
	public FigEdgePoly getLine() {
		return edgeLine;
	}
	
	
}
