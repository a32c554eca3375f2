package com.torrovo.nxj.bpm.processViewer;

import com.torrovo.nxj.bpm.processViewer.graphics.LegendPane;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Configuration of the process viewer. The viewer may run as an applet
 * without access to the file system, so its configuration is read through
 * a class loader; until it is loaded (and in the viewer application, which
 * does not load it) every lookup falls back to its default.
 */
public class ViewerUtils {

	/** Name of the graphics configuration resource, at the root of the class path. */
	public static final String GRAPHICS_CONFIG_RESOURCE = "graphics.properties";

	/** Colours and looks of the figures, legend and states ("r g b" values). */
	public static Properties graphicsConfig = new Properties();

	static {
		// the defaults apply until (and unless) a configuration is loaded
		applyColors();
	}

	/**
	 * Loads the viewer configuration (the graphics properties) through the
	 * class loader, then applies the state and legend colours. The colours
	 * are applied (with their defaults) even when the resource cannot be read.
	 *
	 * @throws FileNotFoundException when the resource does not exist
	 * @throws IOException when it cannot be read
	 */
	public static void loadAllConfig(ClassLoader classLoader) throws FileNotFoundException, IOException {
		try {
			InputStream in = (classLoader == null)
				? ClassLoader.getSystemResourceAsStream(GRAPHICS_CONFIG_RESOURCE)
				: classLoader.getResourceAsStream(GRAPHICS_CONFIG_RESOURCE);
			if (in == null) {
				throw new FileNotFoundException(GRAPHICS_CONFIG_RESOURCE);
			}
			try {
				graphicsConfig.load(in);
			} finally {
				in.close();
			}
		} finally {
			applyColors();
		}
	}

	/** hands the configured (or default) state and legend colours to their users */
	private static void applyColors() {
		BPMServerMediator.setGraphicsProperties();
		LegendPane.setLegendColors();
	}

	/**
	 * @param colorStr a colour as "r g b" (missing or bad numbers count as 0)
	 */
	public static Color makeColorFromString(String colorStr) {
		int[] rgbVal = new int[3];
		StringTokenizer strTok = new StringTokenizer(colorStr);

		for (int i = 0; i < rgbVal.length && strTok.hasMoreTokens(); i++) {
			try {
				rgbVal[i] = Integer.parseInt(strTok.nextToken());
			} catch (NumberFormatException nfe) {
				rgbVal[i] = 0;
			}
		}

		return new Color(rgbVal[0], rgbVal[1], rgbVal[2]);
	}
}
