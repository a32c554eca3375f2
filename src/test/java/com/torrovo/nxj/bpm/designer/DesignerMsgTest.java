package com.torrovo.nxj.bpm.designer;

import junit.framework.TestCase;

public class DesignerMsgTest extends TestCase
{
	public void testMissingKeyGivesTheKeyItself()
	{
		// ResourceLoader.getMessage detects a missing text by its "_txt" ending
		assertEquals("no_such_key_txt", DesignerMsg.getMessage("no_such_key_txt"));
		assertEquals("no_such_key_txt", DesignerMsg.getMnemonicMessage("no_such_key_txt").getText());
	}
}
