package com.torrovo.nxj.bpm.util;

import junit.framework.TestCase;

public class UniqueIdTest extends TestCase
{
	/** Check-in keeps only objects whose id contains ':'. */
	public void testIdsAreDistinctAndContainColon()
	{
		String a = UniqueId.getId();
		String b = UniqueId.getId();
		assertTrue(a, a.indexOf(':') > 0);
		assertFalse(a.equals(b));
	}
}
