package com.torrovo.nxj.bpm.xml;

import junit.framework.TestCase;

public class XMLObjectTest extends TestCase
{
	public void testUnparsableTextGivesNoElement()
	{
		assertNull(new XMLObject("<objects>").toElement());
	}

	/** Pretty output indents elements but keeps text (e.g. policy source code) as it is. */
	public void testPrettyStringKeepsText()
	{
		String xml = "<policy><source>  if (a)\n    b();</source></policy>";
		String pretty = new XMLObject(xml).prettyString();
		assertEquals("  if (a)\n    b();", new XMLObject(pretty).toElement().getChildText("source"));
	}
}
