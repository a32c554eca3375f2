/*
 * Checks that LabelPath parses typed text such as "operand:/a/b" into a type and a path, and that
 * a root path keeps its application package through both text and XML element round trips. It also
 * checks that relative text is normalised and that malformed text throws LabelPathFormatException.
 */
package com.torrovo.nxj.bpm.engine;

import junit.framework.TestCase;

public class LabelPathTest extends TestCase
{
	/** Typed paths keep type and application package through text and element forms. */
	public void testTypedForms() throws Exception
	{
		LabelPath operand = new LabelPath("operand:/Root/Sub/Amount");
		assertEquals(LabelPath.TYPE_OPERAND, operand.getType());
		assertEquals("Root/Sub/Amount", operand.getPath());
		assertEquals("operand:/Root/Sub/Amount", operand.toString());
		// The label array splits the path at "/", so index 2 is Amount, the last of three labels.
		assertEquals("Amount", operand.getLabelArray()[2]);

		LabelPath root = new LabelPath("pkg", "Root", LabelPath.TYPE_ROOT_PROCESS);
		// Round trips are compared with equals, so the type, path and package must all survive.
		assertEquals(root, new LabelPath(root.toString()));
		assertEquals(root, LabelPath.fromElement(root.toElement()));
		assertEquals("pkg", new LabelPath(root.toString()).getAppPackage());
	}

	/** Relative paths are untyped; repeated "./" and empty labels are dropped. */
	public void testRelativeFormsAreNormalised() throws Exception
	{
		// From "././../process3Label//policy3Label/", the second "./" is dropped, along with the
		// empty label from "//" and the trailing "/".
		LabelPath relative = new LabelPath("././../process3Label//policy3Label/");
		assertEquals("./../process3Label/policy3Label", relative.toString());
		assertTrue(relative.isRelative());

		// Appending "op" gives "op", prepending "../.." gives "../../op", and prepending "." gives
		// "./../../op".
		LabelPath built = new LabelPath();
		built.append("op");
		built.prepend("../..");
		built.prepend(".");
		assertEquals("./../../op", built.getPath());
	}

	public void testMalformedTextIsRejected()
	{
		// Three cases: an unknown type prefix, a typed path containing ".", and a typed path with
		// no labels; each must throw.
		String[] bad = { "foo:/Root", "status:/./Done", "process:/" };
		for (int i = 0; i < bad.length; i++) {
			try {
				new LabelPath(bad[i]);
				fail(bad[i]);
			}
			catch (LabelPathFormatException expected) {
			}
		}
	}
}
