package com.torrovo.nxj.bpm.workflowconverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import com.torrovo.util.VersionInfo;

/**
 * Converts workflow files written by an older Designer into the current format.
 * <p>
 * The documents of the 5.x line differ from the current ones only in their version:
 * every element is still read as it is (the R5.50 decision node form, for instance,
 * is recognised by the Designer itself). Converting therefore stamps the current
 * Designer version on the <code>objects</code> element, which the Designer reads
 * before any version kept in the root process.
 */
public class WorkflowConverter
{
	/** The attribute holding the version of the Designer that wrote a document. */
	public static final String VERSION_ATTRIBUTE = "engine-designer-version";

	private WorkflowConverter()
	{
	}

	/**
	 * Converts the workflow file in place (UTF-8).
	 * @param filePath path of the file to convert
	 * @throws IOException if the file cannot be read or written
	 * @throws JDOMException if the file is not XML
	 */
	public static void convertProcess(String filePath) throws IOException, JDOMException
	{
		File file = new File(filePath);
		Document document = new SAXBuilder().build(file);
		document.getRootElement().setAttribute(VERSION_ATTRIBUTE, VersionInfo.getVersion(2));

		Format format = Format.getRawFormat();
		format.setEncoding("UTF-8");
		OutputStream out = new FileOutputStream(file);
		try
		{
			new XMLOutputter(format).output(document, out);
		}
		finally
		{
			out.close();
		}
	}
}
