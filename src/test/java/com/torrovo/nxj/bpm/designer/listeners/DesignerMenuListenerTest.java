/*
 * These tests drive File > Print and the Help menu commands through the real menu items of the
 * designer that DesignerFixture starts. Each test gets its own temporary directory, which setUp
 * creates and tearDown empties and removes. A click that opens a modal dialog is queued with
 * invokeLater, so the test thread can wait for the window and then work on it inside onEdt. A
 * click that opens nothing modal runs directly inside onEdt. The help test swaps the browser.unix
 * command for a shell script that records the URL it is given, and restores the old command
 * afterwards.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.find;
import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.menuItem;
import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.onEdt;
import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.waitForWindow;

import com.torrovo.nxj.bpm.designer.DesignerFixture;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.graphics.AboutDialog;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.PrintDialog;
import com.torrovo.util.VersionInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/** The File > Print, Help > Help topics and Help > About menu commands, run from the menu bar. */
public class DesignerMenuListenerTest extends TestCase {

	/**
	 * Holds the PostScript output and the browser script; no test makes subdirectories, so
	 * deleting the direct children is enough to empty it.
	 */
	private File dir;

	protected void setUp() throws Exception {
		DesignerFixture.start();
		dir = Files.createTempDirectory("menu-test").toFile();
	}

	protected void tearDown() {
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
	}

	/**
	 * Sends a button-1 press and then a release at (x, y), with no MOUSE_CLICKED event;
	 * dispatchEvent delivers them at once, so callers run it inside onEdt.
	 */
	private static void click(JComponent pane, int x, int y) {
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
				x, y, 1, false, MouseEvent.BUTTON1));
		}
	}

	/** The drawing and its process tree printed to a PostScript file hold the activity's label on both. */
	public void testPrintDiagramAndProcessTreeToPostScriptFile() throws Exception {
		// One-element arrays carry values out of the lambdas, which can only capture effectively
		// final locals.
		final String[] label = new String[1];
		final DrawingPanel[] drawing = new DrawingPanel[1];
		final JMenuItem newDrawing = menuItem("new");
		onEdt(() -> newDrawing.doClick());
		onEdt(() -> {
			// The new drawing is the selected tab; it is kept so the test can close it at the end.
			DrawingPanel panel = drawing[0] = DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel();
			DesignerGlobals.getDesignerFrame().getDesignerToolbar().getAdapter()
				.getButtonForClass(ActivityNode.class).doClick();
			// The activity tool has just been chosen, so this press and release place an activity,
			// which is then the first selected figure.
			click(panel.getEditor().getJComponent(), 150, 500);
			ProcessFig fig = (ProcessFig) panel.getEditor().getSelectionManager().getFigs().get(0);
			label[0] = fig.getProcess().getLabel();
		});
		// The name has no extension, and the output is expected as drawing.ps, which is read
		// below.
		printDiagramAndTreeToFile("drawing");
		printDiagramAndTreeToFile("upper.PS"); // an upper-case extension counts as the extension
		onEdt(() -> {
			// Clearing the save flag first lets the drawing close without a save prompt.
			drawing[0].setShouldSave(false);
			DesignerGlobals.getDesignerFrame().removeDrawingPanel(drawing[0]);
		});

		assertTrue(new File(dir, "upper.ps").isFile());
		// ISO-8859-1 maps every byte to one char, so the binary-safe read never fails to decode.
		String ps = new String(Files.readAllBytes(new File(dir, "drawing.ps").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(ps.startsWith("%!PS"));
		// A label is drawn in PostScript as a string operand followed by show, for example "(X)
		// show".
		String shown = "(" + label[0] + ") show";
		int first = ps.indexOf(shown);
		// first > 0 holds because the file starts with "%!PS"; the second search starts past the
		// first match, so the label must be drawn twice.
		assertTrue(ps, first > 0 && ps.indexOf(shown, first + 1) > first); // on the diagram and in the tree
		// trim drops the trailing newline before the check for the final showpage.
		assertTrue(ps.trim().endsWith("showpage"));
	}

	/** File > Print of the diagram and the process tree to the PostScript file named in the file chooser; closes the done message. */
	private void printDiagramAndTreeToFile(final String name) throws Exception {
		final JMenuItem print = menuItem("print");
		// The print dialog is modal and doClick would block until it closes, so the click is
		// queued and this thread waits for the window.
		SwingUtilities.invokeLater(() -> print.doClick());
		final Window dialog = waitForWindow(PrintDialog.class);
		onEdt(() -> {
			((AbstractButton) find(dialog, AbstractButton.class, DesignerMsg.getMessage("dialog_print_radio_both_txt"))).doClick();
			AbstractButton printer = (AbstractButton) find(dialog, AbstractButton.class, DesignerMsg.getMessage("dialog_print_check_printer_txt"));
			AbstractButton toFile = (AbstractButton) find(dialog, AbstractButton.class, DesignerMsg.getMessage("dialog_print_check_postscriptFile_txt"));
			// doClick toggles a check box, so each one is clicked only when its state differs,
			// leaving the file output on and the printer off.
			if (printer.isSelected()) printer.doClick();
			if (!toFile.isSelected()) toFile.doClick();
			((AbstractButton) find(dialog, AbstractButton.class, DesignerMsg.getMessage("dialog_print_btn_printNow_txt"))).doClick();
		});
		// Print now with file output asks for the target in a file chooser.
		final Window chooserWindow = waitForWindow(JFileChooser.class);
		onEdt(() -> {
			JFileChooser chooser = (JFileChooser) find(chooserWindow, JFileChooser.class, null);
			chooser.setSelectedFile(new File(dir, name));
			chooser.approveSelection();
		});
		// A message pane reports that printing is done; disposing it ends the modal loop, so the
		// queued print click can return.
		final Window done = waitForWindow(JOptionPane.class);
		onEdt(() -> done.dispose());
	}

	/** Help > Help topics runs the browser.unix command with the URL of the help pages; Tutorial with the shipped tutorial page. */
	public void testHelpTopicsRunsBrowserCommandWithUrl() throws Exception {
		File script = new File(dir, "browser.sh");
		File received = new File(dir, "url.txt");
		// The script writes its first argument to url.txt; each run overwrites it, so every read
		// sees only the latest URL.
		Files.write(script.toPath(), ("echo \"$1\" > " + received.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		// The old value is restored in finally, so later tests see the original configuration.
		String old = Utils.config.getProperty("browser.unix");
		// The URL is put in place of {0}, so the script gets it as $1.
		Utils.config.setProperty("browser.unix", "/bin/sh " + script.getPath() + " {0}");
		try {
			final JMenuItem help = menuItem("contents");
			onEdt(() -> help.doClick());
			String url = new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8).trim();
			assertTrue(url, url.startsWith("http://docs.vendor.example/") && url.endsWith("/index.html"));
			final JMenuItem tutorial = menuItem("tutorial");
			onEdt(() -> tutorial.doClick());
			String page = new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8).trim();
			// The tutorial URL is a file URI, and it must name an existing file.
			assertTrue(page, new File(java.net.URI.create(page)).isFile());
		} finally {
			if (old == null) Utils.config.remove("browser.unix"); else Utils.config.setProperty("browser.unix", old);
		}
	}

	/** Help > About shows the product and version and the copyright from VersionInfo; OK closes it. */
	public void testAboutShowsProductVersionAndCopyright() throws Exception {
		final JMenuItem about = menuItem("about");
		SwingUtilities.invokeLater(() -> about.doClick());
		final Window dialog = waitForWindow(AboutDialog.class);
		// The lambda appends to this buffer; the reference itself stays final.
		final StringBuffer texts = new StringBuffer();
		onEdt(() -> collectLabels(dialog, texts));
		// Bars wrap every label text, so a match must be a whole label and not part of a longer
		// one.
		assertTrue(texts.toString(), texts.indexOf("|" + VersionInfo.getProductAndVersion(VersionInfo.DESIGNER) + "|") >= 0);
		assertTrue(texts.toString(), texts.indexOf("|\u00a9 " + VersionInfo.getCopyrights(VersionInfo.DESIGNER)[0] + "|") >= 0);
		onEdt(() -> ((AbstractButton) find(dialog, AbstractButton.class, "dialog.ok")).doClick());
		// onEdt returns only after the OK click has been handled, so the dialog is already hidden.
		assertFalse(dialog.isShowing());
	}

	/**
	 * Walks the tree depth first and wraps each JLabel's text in bars; a JLabel is itself a
	 * Container, so its children are searched too.
	 */
	private static void collectLabels(Container c, StringBuffer texts) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) texts.append('|').append(((JLabel) child).getText()).append('|');
			if (child instanceof Container) collectLabels((Container) child, texts);
		}
	}
}
