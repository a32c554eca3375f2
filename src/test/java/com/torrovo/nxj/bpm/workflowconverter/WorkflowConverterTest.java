package com.torrovo.nxj.bpm.workflowconverter;

import java.io.File;
import java.io.FileOutputStream;

import junit.framework.TestCase;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/** Opening a 5.x workflow file converts it (job J3). */
public class WorkflowConverterTest extends TestCase
{
	public void testConvertedFileHasCurrentVersion() throws Exception
	{
		File file = File.createTempFile("workflow", ".xml");
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			out.write("<objects engine-designer-version=\"5.6.3\"><process><label>Order</label></process></objects>"
				.getBytes("UTF-8"));
			out.close();

			WorkflowConverter.convertProcess(file.getPath());

			Element root = new SAXBuilder().build(file).getRootElement();
			String version = root.getAttributeValue("engine-designer-version");
			String major = version.substring(0, version.indexOf('.'));
			assertFalse(version, major.equals("5") || major.equals("10"));
			assertEquals("Order", root.getChild("process").getChildText("label"));
		}
		finally
		{
			file.delete();
		}
	}
}
