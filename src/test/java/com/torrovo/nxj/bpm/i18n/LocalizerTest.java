package com.torrovo.nxj.bpm.i18n;

import junit.framework.TestCase;

public class LocalizerTest extends TestCase
{
	/** Texts of a resource that was never added fall back to the key. */
	public void testUnknownResourceGivesKey()
	{
		assertEquals("Warning.txt", Localizer.localize("NeverAdded", "Warning.txt"));
		assertEquals("Delete x?", Localizer.localizeWithParams("NeverAdded", "Delete {0}?", "x"));
	}
}
