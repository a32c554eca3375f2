/*
 * Builds a ProcessViewerApplication on the event dispatch thread and checks the window it shows
 * with no process loaded. The window must be 80% of the screen each way and contain one legend, a
 * six-entry zoom box at factor 1.0 and a tree toggle button, both wired to a
 * ProcessViewerListener. The finally block disposes the window whether or not the checks pass.
 */
package com.torrovo.nxj.bpm.processViewer.graphics;

import com.torrovo.nxj.bpm.processViewer.listeners.ProcessViewerListener;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The Process Viewer application opens its (empty) window.
 */
public class ProcessViewerApplicationTest
{
	@Test
	public void testOpensViewerWindow() throws Exception
	{
		// The one-element array carries the window out of the anonymous Runnable, which can only
		// write into a final variable's contents.
		final ProcessViewerApplication[] application = new ProcessViewerApplication[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				application[0] = new ProcessViewerApplication();
			}
		});
		ProcessViewerApplication window = application[0];
		try
		{
			assertTrue(window.isShowing());
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// Polls at most 40 times at 50 ms, about 2 seconds, and the size is asserted either
			// way; a 1920 by 1080 screen expects 1536 by 864.
			for (int i = 0; i < 40 && window.getWidth() != (int) (screen.width * 0.8f); i++)
				Thread.sleep(50); // the X server may first report the packed size back
			assertEquals((int) (screen.width * 0.8f), window.getWidth());
			assertEquals((int) (screen.height * 0.8f), window.getHeight());

			assertEquals(1, ProcessViewerAppletTest.find(window.getContentPane(), LegendPane.class).size());
			JComboBox zoom = (JComboBox) ProcessViewerAppletTest.find(window.getContentPane(), JComboBox.class).get(0);
			assertEquals(6, zoom.getItemCount());
			assertEquals(1.0f, window.getCurrentZoomFactor(), 0f);
			assertEquals("zoom", zoom.getActionCommand());
			// Only the first registered listener is checked.
			assertTrue(zoom.getActionListeners()[0] instanceof ProcessViewerListener);

			JButton toggle = null;
			List buttons = ProcessViewerAppletTest.find(window.getContentPane(), JButton.class);
			for (int i = 0; i < buttons.size(); i++)
			{
				// If no button carries toggleTree, toggle stays null and the text check below
				// throws NullPointerException.
				if ("toggleTree".equals(((JButton) buttons.get(i)).getActionCommand()))
					toggle = (JButton) buttons.get(i);
			}
			assertEquals("View Process Tree", toggle.getText());
			assertTrue(toggle.getActionListeners()[0] instanceof ProcessViewerListener);
		}
		finally
		{
			window.dispose();
		}
	}
}
