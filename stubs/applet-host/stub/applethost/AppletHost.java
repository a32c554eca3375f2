/*
 * Stand-in for a browser's applet host (this machine has no browser that runs applets).
 * It does the host's part and no more: it puts the applet in a frame, hands it its
 * parameters and its code base, then calls init() and start().
 *
 * Usage: java stub.applethost.AppletHost <applet class> <code base URL> [name=value ...]
 */
package stub.applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost implements AppletStub {

	private final URL codeBase;
	private final Map<String, String> parameters;
	private JFrame frame;

	public AppletHost(URL codeBase, Map<String, String> parameters) {
		this.codeBase = codeBase;
		this.parameters = parameters;
	}

	/** Puts the applet in a frame of the given size, hands it this stub, and calls init() and start(). */
	public JFrame show(Applet applet, int width, int height) {
		applet.setStub(this);
		frame = new JFrame(applet.getClass().getName());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet, BorderLayout.CENTER);
		frame.setSize(width, height);
		frame.setVisible(true);
		applet.init();
		applet.start();
		return frame;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	/** Like a page, keeps the applet at the size the frame gives it when the applet resizes itself. */
	public void appletResize(int width, int height) {
		if (frame != null)
			SwingUtilities.invokeLater(() -> frame.validate());
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: AppletHost <applet class> <code base URL> [name=value ...]");
			System.exit(1);
		}
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		new AppletHost(new URL(args[1]), parameters).show(applet, 1000, 750);
	}
}
