package com.torrovo.nxj.bpm.designer;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class Utils {

	public final static String xml = "xml";

	/**
	 * config holds the per-user settings and defaults the install-wide ones; getConfig consults
	 * config first.
	 */
	public final static Properties config = new Properties ();
	public final static Properties defaults = new Properties ();
	public final static Properties graphicsConfig = new Properties ();

	/**
 	 * Get the config file path
	 */
	private static String getConfigFilePath() throws IOException {
		// The per-user file lives under user.home/nxj/bpm/conf and is copied once from the
		// install's designer conf directory.
		final String newDirName = System.getProperty ("user.home") + File.separator + "nxj" + File.separator + "bpm" + File.separator + "conf";
		final String newName = newDirName + File.separator + "designer.properties";
		final String oldName = ProcessMediator.getDesignerHome () + File.separator + "conf" + File.separator + "designer.properties";

		// Does the file already exist in the new place?
		File newFile = new File (newName);
		File newDir = new File (newDirName);
		if (newFile.exists ()) {
			return newName;
		}

		// Can we create the directory?
		if (!newDir.exists () && !newDir.mkdirs ()) {
			// Unable to create the new directory.  Throw an error
			throw new IOException ("There was an error creating " + newDirName);
		}

		// Time to copy the file
		BufferedInputStream istream = null;
		BufferedOutputStream ostream = null;
		// The source is opened before the target, so a missing source throws FileNotFoundException
		// without leaving an empty file that the exists() check would later accept.
		try {
			File oldFile = new File (oldName);
			istream = new BufferedInputStream (new FileInputStream (oldFile));

			ostream = new BufferedOutputStream (new FileOutputStream (newFile));

			int byt;
			while ((byt = istream.read ()) != -1) {
				ostream.write ((byte)byt);
			}
		}
		finally {
			// Close failures are ignored, including the NullPointerException when a stream was
			// never opened.
			try {
				ostream.close ();
			}
			catch (Throwable thr) {
			}

			try {
				istream.close ();
			}
			catch (Throwable thr) {
			}
		}

		// We've copied the file
		return newName;
	}

	public static String getFileExtension (File file) {

		String extension = null;

		String fileName = file.getName ();
		int i = fileName.lastIndexOf ('.');
		// i > 0 excludes names like ".profile" and the upper bound excludes a trailing dot.
		// "a.TXT" gives "txt"; no extension gives null.
		if (i > 0 && i < fileName.length () - 1) {

			extension = fileName.substring (i + 1).toLowerCase ();

		}

		return extension;
	}

	public static void loadConfig () throws FileNotFoundException, IOException {

		// Set the config properties (e.g last dir)
		String fileName = getConfigFilePath ();

		// Open the config file related to this designer instance
		FileInputStream in = new FileInputStream (fileName);

		// Load the config
		config.load (in);
		in.close ();

		// Determine the unify home directory
		String unifyHome = System.getProperty ("unify.home");
		// Unlike getDesignerHome, there is no Portal.properties step, a JNDI failure is only
		// logged, and nothing is cached.
		if (unifyHome == null) {
			// Maybe we're inside a Tomcat
			try {
				InitialContext context = new InitialContext ();

				unifyHome = (String)context.lookup ("java:comp/env/UNIFY_HOME");
			}
			catch (NamingException namingEx) {
				// log the error
				System.err.println ("Unable to get the Environment entry for UNIFY_HOME.");
			}
		}

		// Set the default config properties
		fileName = unifyHome + File.separator + "BPM" + File.separator + "designer" + File.separator + "conf" + File.separator + "designer.properties";

		// Open the default config file
		in = new FileInputStream (fileName);

		// Load the config
		defaults.load (in);
		in.close ();
	}

	public static void loadGraphicsConfig() throws FileNotFoundException, IOException {

		String designerHome = ProcessMediator.getDesignerHome(); 

		String fileName = designerHome + File.separator + "conf" + File.separatorChar + "graphics.properties";

		// Open the graphics config file
		FileInputStream in = new FileInputStream (fileName);

		// Load the config
		graphicsConfig.load (in);
		in.close ();
	}

	/**
	 * Writes to the per-user file; IO errors are printed, not thrown.
	 */
	public static void saveConfig () {
		try {
			// Set the config properties (e.g last dir)
			String fileName = getConfigFilePath ();

			FileOutputStream out = new FileOutputStream (fileName);
			config.store (out, "designer properties");
		}
		catch (IOException e) {
			e.printStackTrace ();
		}
	}

	public static void saveGraphicsConfig () {
		try {
			// Build the name for where we expect to find the config file
			String fileName = ProcessMediator.getDesignerHome() + File.separatorChar + "conf" + File.separatorChar + "graphics.properties";

			FileOutputStream out = new FileOutputStream (fileName);
			graphicsConfig.store (out, "designer graphics properties");
		}
		catch (IOException e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Return a configuration setting
	 */
	public static String getConfig (final String key) {
		// A key missing from both config and defaults yields null.
		String value = (String)config.get (key);
		if (value == null) {
			// Try the defaults
			value = (String)defaults.get (key);
		}

		return value;
	}

	/**
	 * The result is <designer home>/com/unify/nxj/bpm/designer/images/<image>.
	 */
	public static String getImage (final String image) {
		final StringBuffer buf = new StringBuffer ();
		buf.append (ProcessMediator.getDesignerHome ());
		buf.append (File.separatorChar);
		buf.append ("com");
		buf.append (File.separatorChar);
		buf.append ("unify");
		buf.append (File.separatorChar);
		buf.append ("nxj");
		buf.append (File.separatorChar);
		buf.append ("bpm");
		buf.append (File.separatorChar);
		buf.append ("designer");
		buf.append (File.separatorChar);
		buf.append ("images");
		buf.append (File.separatorChar);
		buf.append (image);

		return buf.toString ();
	}

        /**
         * Space-separated RGB: Color(255, 128, 0) becomes "255 128 0"; the alpha channel is
         * dropped.
         */
        public static String makeStringFromColor(java.awt.Color color)
        {
                String colorStr = "";
                colorStr += color.getRed();
                colorStr += " " + color.getGreen();
                colorStr += " " + color.getBlue();

                return colorStr;
        }

        public static java.awt.Color makeColorFromString(String colorStr)
        {
		int[] rgbVal = new int[3];
                // A non-numeric token becomes 0, and "255 x 0" gives Color(255, 0, 0). Fewer than
                // three tokens throws NoSuchElementException, and a value outside 0 to 255 makes
                // the Color constructor throw IllegalArgumentException.
                StringTokenizer strTok = new StringTokenizer(colorStr);

		for (int i = 0; i < rgbVal.length ; i++)
		{
			try {
	                	rgbVal[i] = Integer.parseInt(strTok.nextToken());
                	} catch (NumberFormatException nfe) {
				rgbVal[i] = 0;
			}
		}

		return new Color(rgbVal[0], rgbVal[1], rgbVal[2]);
	}
}
