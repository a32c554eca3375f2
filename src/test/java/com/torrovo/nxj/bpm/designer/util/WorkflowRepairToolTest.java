/*
 * Each test gets a fresh temporary directory holding flow.xml and OperandTypes.xml, runs
 * WorkflowRepairTool in a child JVM with that directory as its working directory, and parses
 * fixed.xml with JDOM to check it. setUp's workflow has a root Order, a subprocess Ship and an
 * operand Due of data type Date, and OperandTypes.xml gives Date a runtime display type and editor
 * type. The child's exit code tells the tests whether the tool succeeded or refused.
 */
package com.torrovo.nxj.bpm.designer.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import junit.framework.TestCase;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Runs the tool from the command line (in its own JVM: it reads OperandTypes.xml from the
 * working directory and exits on errors) on a two-process workflow.
 */
public class WorkflowRepairToolTest extends TestCase
{
	/**
	 * Recreated for every test by setUp and removed by tearDown.
	 */
	private File dir;

	protected void setUp() throws IOException
	{
		// Making a temp file and then deleting it reserves a unique name, which mkdir then turns
		// into a directory.
		dir = File.createTempFile("repair", "");
		dir.delete();
		dir.mkdir();
		write("flow.xml", "<objects engine-designer-version=\"6.0\"><process><label>Order</label>"
			+ "<subprocesses><process_reference><label_path><label>Order</label><label>Ship</label></label_path>"
			+ "</process_reference></subprocesses><operands><operand_reference><label_path><label>Order</label>"
			+ "<label>Due</label></label_path></operand_reference></operands></process>"
			+ "<process><label>Ship</label><parent><label_path><label>Order</label></label_path></parent></process>"
			+ "<operand><label>Due</label><attributes><attribute name=\"dataType\" value=\"Date\"/></attributes>"
			+ "<process><label_path><label>Order</label></label_path></process></operand></objects>");
		write("OperandTypes.xml", "<operand_types><operand_type name=\"Date\"><runtime><display type=\"dateLabel\"/>"
			+ "<editor type=\"datePicker\"/></runtime></operand_type></operand_types>");
	}

	protected void tearDown()
	{
		// Only direct entries are deleted; the directory itself can be removed only once it is
		// empty.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
			files[i].delete();
		dir.delete();
	}

	private void write(String name, String text) throws IOException
	{
		// The file is written explicitly as UTF-8, which the boundary test depends on for its byte
		// positions.
		FileWriter writer = new FileWriter(new File(dir, name), java.nio.charset.StandardCharsets.UTF_8);
		writer.write(text);
		writer.close();
	}

	private int runTool() throws Exception
	{
		// Uses the java binary and the class path of the running JVM, so the child can load
		// WorkflowRepairTool.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		java.lang.ProcessBuilder builder = new java.lang.ProcessBuilder(new String[] { java, "-cp",
			System.getProperty("java.class.path"), WorkflowRepairTool.class.getName(), "flow.xml", "fixed.xml" });
		// The tool resolves flow.xml, fixed.xml and OperandTypes.xml against this working
		// directory.
		builder.directory(dir);
		// stderr is merged into stdout, and both are read to the end so the child cannot block on
		// a full pipe before waitFor.
		builder.redirectErrorStream(true);
		java.lang.Process process = builder.start();
		while (process.getInputStream().read() != -1)
			;
		// The child's exit code; 0 means success.
		return process.waitFor();
	}

	/**
	 * Returns the first direct child with the given element name and label text, or null if there
	 * is none.
	 */
	private Element child(Element objects, String name, String label)
	{
		for (Object o : objects.getChildren()) {
			Element element = (Element) o;
			if (element.getName().equals(name) && label.equals(element.getChildText("label")))
				return element;
		}
		return null;
	}

	/**
	 * Returns the value of the attribute whose name matches the key, or null; an element with no
	 * attributes child throws a NullPointerException.
	 */
	private String attribute(Element pmo, String key)
	{
		for (Object o : pmo.getChild("attributes").getChildren()) {
			Element attribute = (Element) o;
			if (key.equals(attribute.getAttributeValue("name")))
				return attribute.getAttributeValue("value");
		}
		return null;
	}

	public void testRepairsTypesAndOperandControlsAndRefusesExistingOutput() throws Exception
	{
		assertEquals(0, runTool());
		File fixed = new File(dir, "fixed.xml");
		Element objects = new SAXBuilder().build(fixed).getRootElement();
		// The version attribute is rewritten from 6.0 to 5.6.3.
		assertEquals("5.6.3", objects.getAttributeValue("engine-designer-version"));
		// The root gets Type "process" and its subprocess gets Type "activity".
		assertEquals("process", attribute(child(objects, "process", "Order"), "Type"));
		assertEquals("activity", attribute(child(objects, "process", "Ship"), "Type"));
		Element due = child(objects, "operand", "Due");
		// Due's runtime display and editor are filled in from the Date entry of OperandTypes.xml.
		assertEquals("dateLabel", attribute(due, "runtime_display"));
		assertEquals("datePicker", attribute(due, "runtime_editor"));

		// A second run with fixed.xml already present must fail and leave that file's length
		// unchanged.
		long length = fixed.length();
		assertFalse(runTool() == 0);
		assertEquals(length, fixed.length());
	}

	/** A character whose UTF-8 bytes straddle the 8 KB read boundary comes out whole. */
	public void testKeepsCharacterAcrossReadBoundary() throws Exception
	{
		// The padding makes head, the spaces and the prefix exactly 8191 ASCII bytes, at offsets 0
		// to 8190, so é's two UTF-8 bytes land at offsets 8191 and 8192, on either side of the
		// 8192-byte boundary.
		String head = "<objects engine-designer-version=\"6.0\"><!--";
		// the é takes the last byte of the first 8 KB and the first byte after it
		write("flow.xml", head + " ".repeat(8191 - head.length() - "--><process><label>Caf".length())
			+ "--><process><label>Café</label></process></objects>");
		assertEquals(0, runTool());
		Element objects = new SAXBuilder().build(new File(dir, "fixed.xml")).getRootElement();
		// The label matches only if é was decoded whole; a split character would garble it.
		assertNotNull(child(objects, "process", "Café"));
	}
}
