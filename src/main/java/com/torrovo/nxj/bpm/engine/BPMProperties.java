package com.torrovo.nxj.bpm.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads engine property files.
 */
public class BPMProperties
{
	/**
	 * Loads the named properties file, looked up as a file first and then as a class path resource.
	 * @return the properties read; empty when the file cannot be found or read (never null)
	 */
	public static Properties getProperties(String fileName)
	{
		Properties props = new Properties();
		if (fileName == null)
			return props;
		InputStream in = null;
		try {
			File file = new File(fileName);
			if (file.isFile())
				in = new FileInputStream(file);
			else
				in = BPMProperties.class.getClassLoader().getResourceAsStream(fileName);
			if (in != null)
				props.load(in);
		}
		catch (IOException e) {
			props.clear();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
				}
			}
		}
		return props;
	}
}
