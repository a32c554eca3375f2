/*
 * Defines a view that takes processes, renders an image map from an image or from a drawing panel
 * at a zoom factor, shows or toggles a process tree, reports the selected process and zoom, and
 * holds a drawing mediator.
 */
package com.torrovo.nxj.bpm.processViewer.graphics;

import com.torrovo.nxj.bpm.processViewer.DrawingMediator;
import com.torrovo.nxj.bpm.processViewer.ProcessTree;

import java.awt.Image;
import java.util.Collection;

public interface ProcessBrowser {
	public static final int IMAGE_MARGINX = 30;
	public static final int IMAGE_MARGINY = 30;
	void addProcesses(Collection processes);

	void renderImageMap(Image img);

	void renderImageMap(DrawingPanel drawingPanel, double zoomFactor);

	void renderProcessTree(ProcessTree newTree);

	void toggleProcessTree();

	com.torrovo.nxj.bpm.engine.processMediation.Process getSelectedProcess();

	void setProcessTree(ProcessTree newTree);

	DrawingMediator getDrawingMediator();

	void setDrawingMediator(DrawingMediator myMediator);

	float getCurrentZoomFactor();

}
