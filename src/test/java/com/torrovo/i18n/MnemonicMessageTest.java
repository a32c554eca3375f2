package com.torrovo.i18n;

import junit.framework.TestCase;

public class MnemonicMessageTest extends TestCase
{
	public void testMarkerGivesMnemonicAndIsRemoved()
	{
		MnemonicMessage m = new MnemonicMessage("Save &As && Close");
		assertEquals("Save As & Close", m.getText());
		assertEquals('A', m.getMnemonic());
		assertEquals('\0', new MnemonicMessage("Open").getMnemonic());
	}
}
