package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerFixture;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.graphics.AboutDialog;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

// NOTE (helper "files"): this file was overwritten by mistake and rebuilt from its compiled class
// (/tmp/test-printzoom); its author should check it against their own copy.
public class DesignerMenuListenerTest extends TestCase {

	private File dir;

	protected void setUp() throws Exception {
		DesignerFixture.start();
		dir = Files.createTempDirectory("menu-test").toFile();
	}

	protected void tearDown() {
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	private static JMenuItem menuItem(String command) {
		DesignerFrame frame = DesignerGlobals.getDesignerFrame();
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = frame.getJMenuBar().getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				if (menu.getItem(j) != null && command.equals(menu.getItem(j).getActionCommand())) {
					return menu.getItem(j);
				}
			}
		}
		throw new AssertionError("no menu item " + command);
	}

	private static Component find(Container c, Class type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())
					|| text.equals(((AbstractButton) child).getActionCommand()))) {
				return child;
			}
			Component found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Window waitForWindow(Class type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (type.isInstance(w) || find(w, type, null) != null)) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window with " + type.getName());
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static void click(JComponent pane, int x, int y) {
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
				x, y, 1, false, MouseEvent.BUTTON1));
		}
	}

	public void testPrintDiagramAndProcessTreeToPostScriptFile() throws Exception {
		final String[] label = new String[1];
		final DrawingPanel[] panel = new DrawingPanel[1];
		final JMenuItem newItem = menuItem("new");
		onEdt(() -> newItem.doClick());
		onEdt(() -> {
			DrawingPanel dp = panel[0] = DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel();
			DesignerGlobals.getDesignerFrame().getDesignerToolbar().getAdapter().getButtonForClass(ActivityNode.class).doClick();
			click(dp.getEditor().getJComponent(), 150, 500);
			ProcessFig fig = (ProcessFig) dp.getEditor().getSelectionManager().getFigs().get(0);
			label[0] = fig.getProcess().getLabel();
		});
		final JMenuItem print = menuItem("print");
		SwingUtilities.invokeLater(() -> print.doClick());
		final Window dialog = waitForWindow(PrintDialog.class);
		onEdt(() -> {
			((AbstractButton) find(dialog, AbstractButton.class, DesignerMsg.getMessage("dialog_print_radio_both_txt"))).doClick();
			AbstractButton toPrinter = (AbstractButton) find(dialog, AbstractButton.class, DesignerMsg.getMessage("dialog_print_check_printer_txt"));
			AbstractButton toFile = (AbstractButton) find(dialog, AbstractButton.class, DesignerMsg.getMessage("dialog_print_check_postscriptFile_txt"));
			if (toPrinter.isSelected()) {
				toPrinter.doClick();
			}
			if (!toFile.isSelected()) {
				toFile.doClick();
			}
			((AbstractButton) find(dialog, AbstractButton.class, DesignerMsg.getMessage("dialog_print_btn_printNow_txt"))).doClick();
		});
		final Window chooser = waitForWindow(JFileChooser.class);
		onEdt(() -> {
			JFileChooser fc = (JFileChooser) find(chooser, JFileChooser.class, null);
			fc.setSelectedFile(new File(dir, "drawing"));
			fc.approveSelection();
		});
		final Window done = waitForWindow(JOptionPane.class);
		onEdt(() -> {
			done.dispose();
			panel[0].setShouldSave(false);
			DesignerGlobals.getDesignerFrame().removeDrawingPanel(panel[0]);
		});
		String ps = new String(Files.readAllBytes(new File(dir, "drawing.ps").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(ps.startsWith("%!PS"));
		String shown = "(" + label[0] + ") show";
		int first = ps.indexOf(shown);
		assertTrue(ps, first > 0 && ps.indexOf(shown, first + 1) > first);
		assertTrue(ps.trim().endsWith("showpage"));
	}

	public void testHelpTopicsRunsBrowserCommandWithUrl() throws Exception {
		File script = new File(dir, "browser.sh");
		File out = new File(dir, "url.txt");
		Files.write(script.toPath(), ("echo \"$1\" > " + out.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		String saved = Utils.config.getProperty("browser.unix");
		Utils.config.setProperty("browser.unix", "/bin/sh " + script.getPath() + " {0}");
		try {
			final JMenuItem item = menuItem("contents");
			onEdt(() -> item.doClick());
		} finally {
			if (saved == null) {
				Utils.config.remove("browser.unix");
			} else {
				Utils.config.setProperty("browser.unix", saved);
			}
		}
		String url = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).trim();
		assertTrue(url, url.startsWith("http://docs.vendor.example/") && url.endsWith("/index.html"));
	}

	public void testAboutShowsProductVersionAndCopyright() throws Exception {
		final JMenuItem about = menuItem("about");
		SwingUtilities.invokeLater(() -> about.doClick());
		final Window dialog = waitForWindow(AboutDialog.class);
		final StringBuffer labels = new StringBuffer();
		onEdt(() -> collectLabels(dialog, labels));
		assertTrue(labels.toString(), labels.indexOf("|" + VersionInfo.getProductAndVersion(2) + "|") >= 0);
		assertTrue(labels.toString(), labels.indexOf("|\u00a9 " + VersionInfo.getCopyrights(2)[0] + "|") >= 0);
		onEdt(() -> ((AbstractButton) find(dialog, AbstractButton.class, "dialog.ok")).doClick());
		assertFalse(dialog.isShowing());
	}

	private static void collectLabels(Container c, StringBuffer labels) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) {
				labels.append('|').append(((JLabel) child).getText()).append('|');
			}
			if (child instanceof Container) {
				collectLabels((Container) child, labels);
			}
		}
	}
}
