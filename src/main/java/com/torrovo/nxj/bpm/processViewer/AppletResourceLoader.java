package com.torrovo.nxj.bpm.processViewer;

import com.torrovo.nxj.bpm.processViewer.graphics.ProcessViewerApplet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds one static Properties table shared by every caller in the JVM.
 */
public class AppletResourceLoader
{
	protected static Properties messageResources = new Properties();
	
	/**
	 * Until this has run, the table is empty and every getMessage call falls back to its default
	 * and shows a message.
	 */
	public static void loadAppletResources() 
	{
		loadMessageResourcesForApplet();
	}
	
	protected static void loadMessageResourcesForApplet() 
	{
		try
		{
			String filename = "MessageResources.properties";
			// A class-loader lookup resolves the name from the classpath root, not from this
			// class's package.
			InputStream inputStream = AppletResourceLoader.class.getClassLoader().getResourceAsStream(filename);
			new StringBuffer();
			// load adds entries to the existing table: keys already present are overwritten and
			// the rest are kept.
			messageResources.load(inputStream);
		}
		catch (IOException e)
		{
			String errorMsg = "Error occurred while loading messageResources.\n" 
								+ e.getMessage();
			ProcessViewerApplet.showMessage(errorMsg);
		}
	}

	/**
	 * This method is used to retrieve messages from MessageResources.properties
	 * @param key - the key of the property whose value is to be retrieved from MessageResources.properties
	 * @param defaultValue - default value to be used if key is not found
	 * @return the message for the key, or the default value if none is found
	 */
	public static String getMessage(String key, String defaultValue)
	{
		String value = messageResources.getProperty(key);
		// The fallback message is shown on every lookup of a missing key, not just the first.
		if(value == null)
		{
			String errorMsg = "Could not get message for: '" + key 
				+ "' in MessageResources. Using defaultValue:'" + defaultValue 
				+ "' instead.";
			ProcessViewerApplet.showMessage(errorMsg);
			return defaultValue;
		}
		else
		{
			return value;
		}
	}
	
}
