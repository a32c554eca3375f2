package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import junit.framework.TestCase;

public class PSGrTest extends TestCase
{
	/** Printing to a .ps file: the text of the drawing is in the output, escaped, on its page. */
	public void testTextIsWrittenEscapedOnAPage() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		// The page is 612 x 792 with a margin of 36. The expected coordinates below rest on these
		// numbers.
		PSGr ps = new PSGr(out, image.getGraphics(), 36, 612, 792);
		ps.translate(10, 20);
		// Parentheses and a backslash must be escaped inside a PostScript string, as "\(", "\)"
		// and "\\".
		ps.drawString("Approve (1)\\x", 5, 5);
		ps.showpage();

		// ISO-8859-1 maps each byte to one char, so the PostScript bytes are compared as written.
		String text = out.toString("ISO-8859-1");
		assertTrue(text, text.startsWith("%!PS"));
		// x = margin 36 + 10 + 5, y = 792 - (36 + 20 + 5)
		assertTrue(text, text.indexOf("51 731 moveto (Approve \\(1\\)\\\\x) show") > 0);
		// The page comment is written before the text, and the output ends with showpage.
		assertTrue(text, text.indexOf("%%Page: 1 1") < text.indexOf(") show")
			&& text.trim().endsWith("showpage"));
	}
}
