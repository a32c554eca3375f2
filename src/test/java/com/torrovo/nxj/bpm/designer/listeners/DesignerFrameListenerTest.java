package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerFixture;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/** The recent-file history and the exit prompt, through DesignerFrameListener and DesignerFrame. */
public class DesignerFrameListenerTest extends TestCase {

	private DesignerFrameListener listener;

	protected void setUp() throws Exception {
		listener = DesignerFixture.start();
	}

	private void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clear file history empties the Recent files menu; the history is kept in conf/recentFiles.txt of the designer home. */
	public void testClearedHistoryIsSavedInTheDesignerHome() throws Exception {
		// The history file lives under the designer home given by the fixture.
		File history = new File(DesignerFixture.getHome(), "BPM/designer/conf/recentFiles.txt");
		final String path = new File(DesignerFixture.getHome(), "flow.xml").getPath();
		listener.getFileHistoryManager().addToHistory(path);
		run(new Runnable() {
			public void run() {
				listener.saveConfigurations(); // as exitDesigner does
			}
		});
		// One path per line, newest last, each ending in "\n".
		assertTrue(new String(Files.readAllBytes(history.toPath()), StandardCharsets.UTF_8).endsWith(path + "\n")); // most recent last

		run(new Runnable() {
			public void run() {
				// The history is cleared before saving, so the file is written empty.
				listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, DesignerFrameListener.ACTION_CLEAR_HISTORY));
				listener.saveConfigurations();
			}
		});
		JMenu recent = null;
		// The last submenu of the File menu is taken as Recent files.
		for (Component c : DesignerGlobals.getDesignerFrame().getJMenuBar().getMenu(0).getMenuComponents()) {
			if (c instanceof JMenu) recent = (JMenu) c;
		}
		// The Recent files menu is disabled once it holds no entry.
		assertFalse(recent.isEnabled());
		assertEquals(0, history.length());
	}

	/** Answering Yes at the exit prompt and then Cancel when Save As would overwrite a file keeps the Designer open. */
	public void testExitStaysOpenWhenTheOverwriteIsCancelled() throws Exception {
		run(new Runnable() {
			public void run() {
				listener.getDesignerMenuListener().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "new"));
			}
		});
		final DrawingPanel panel = listener.getSelectedTabDrawingPanel();
		for (Component c : DesignerGlobals.getDesignerFrame().getDesignerTabPanes().getComponents()) {
			((DrawingPanel) c).setShouldSave(c == panel); // only the new drawing asks
		}
		File existing = File.createTempFile("existing", ".xml");
		existing.deleteOnExit();

		// Yes at the exit prompt, the existing file in the Save As chooser, then Cancel at the
		// overwrite prompt.
		Thread t = DesignerMenuListenerFilesTest.answer("Yes", existing, "Cancel");
		run(new Runnable() {
			public void run() {
				DesignerGlobals.getDesignerFrame().exitDesigner();
			}
		});
		// The wait is bounded, so a prompt that never shows cannot hang the test.
		t.join(5000);
		assertTrue(DesignerGlobals.getDesignerFrame().isShowing());
		// The existing file is still empty, so the cancelled overwrite wrote nothing.
		assertEquals(0, existing.length());
		assertTrue(panel.isSavingRequired());
		// The drawing is marked as not needing a save, so later exits and tests get no prompt.
		panel.setShouldSave(false);
	}
}
