/*
 * Builds and shows a standalone graph editor window, with GIF images loaded from an Images
 * resource location, a Delete key binding, and one start node and one stop node. The frame is held
 * in a static field, so every instance and the static getter share the window created most
 * recently.
 */
package com.torrovo.nxj.bpm.designer.drawing.app;

import com.torrovo.nxj.bpm.designer.drawing.nodes.StartNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.tigris.gef.base.CmdDelete;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.LayerManager;
import org.tigris.gef.base.LayerPerspective;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.graph.presentation.JGraphFrame;
import org.tigris.gef.util.ResourceLoader;

public class DesignerGrid {
	protected static JGraphFrame jGraphFrame;
	
	public DesignerGrid() {
		ResourceLoader.addResourceExtension("gif");
		ResourceLoader.addResourceLocation("/Images");
		
		jGraphFrame = new JGraphFrame("Designer");
		jGraphFrame.setSize(500, 400);
		
		LayerManager lm = jGraphFrame.getGraph().getEditor().getLayerManager();
		LayerPerspective lay = (LayerPerspective) lm.getActiveLayer();
		Editor ce = Globals.curEditor();
		Globals.setShowFigTips(false);
		
		// look up the grid layer
		ce.getLayerManager().findLayerNamed("Grid"); 	
		
		DefaultGraphModel dgm = (DefaultGraphModel) jGraphFrame.getGraphModel();
		// Closing the window disposes it, and the closed event that follows ends the whole JVM.
		jGraphFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				jGraphFrame.dispose();
			}

			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
		// Bind key events to delete objects.
		jGraphFrame.getGraph().bindKey(new CmdDelete(), KeyEvent.VK_DELETE, 0);
		jGraphFrame.setBounds(10, 10, 600, 500);
		jGraphFrame.setVisible(true);
		
		
		// Both nodes are added after the frame is visible, straight to the graph model that the
		// frame exposes.
		StartNode sn = new StartNode();
		dgm.addNode(sn);
		StopNode stop = new StopNode();
		dgm.addNode(stop);
	}
	
	public static JGraphFrame getjGraphFrame() {
		return jGraphFrame;
	}

	public void setjGraphFrame(JGraphFrame jGraphFrame) {
		// This writes the shared static field, so every instance sees the change.
		DesignerGrid.jGraphFrame = jGraphFrame;
	}
	
}
