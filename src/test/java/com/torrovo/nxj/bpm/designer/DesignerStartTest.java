package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import junit.framework.TestCase;

/** The Designer starts through its own start-up and shows an empty drawing with its process tree. */
public class DesignerStartTest extends TestCase {

	/**
	 * The Designer is shared across the JVM, so it may already have been started by an earlier
	 * test.
	 */
	public void testStartShowsFrameWithDrawingPanel() throws Exception {
		DesignerFrameListener listener = DesignerFixture.start();
		assertTrue(Designer.isMainFrameShowing());
		DrawingPanel panel = listener.getSelectedTabDrawingPanel();
		assertNotNull(panel);
		assertTrue(panel.isShowing());
		// Even an empty drawing has a root node in its process tree.
		assertNotNull(listener.getTree().getRootNode());
	}
}
