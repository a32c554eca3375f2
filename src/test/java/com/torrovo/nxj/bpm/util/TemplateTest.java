package com.torrovo.nxj.bpm.util;

import junit.framework.TestCase;

public class TemplateTest extends TestCase
{
	public void testPlaceholdersWithValuesAreReplaced()
	{
		Template t = new Template("mail(${to}, ${subject}, ${body})");
		t.set("to", "Root/Manager");
		t.set("subject", "");
		assertEquals("mail(Root/Manager, , ${body})", t.toString());
	}
}
