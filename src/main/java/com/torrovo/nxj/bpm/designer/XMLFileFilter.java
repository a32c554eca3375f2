package com.torrovo.nxj.bpm.designer;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names of XML files (ending in ".xml", any case) when listing a directory.
 */
public class XMLFileFilter implements FilenameFilter
{
	public XMLFileFilter()
	{
	}

	public boolean accept(File dir, String name)
	{
		return name.toLowerCase().endsWith(".xml");
	}
}
