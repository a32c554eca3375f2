package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * Stand-in for the JDK class com.sun.java.swing.plaf.windows.WindowsTreeUI,
 * which exists only in Windows builds of the JDK. It lets
 * designer.graphics.ProcessTree (whose TreeUI extends it) compile and run on
 * every platform. Own code written from that caller: it is the plain
 * BasicTreeUI, the superclass of the Windows tree UI, and adds nothing that
 * the caller does not need.
 */
public class WindowsTreeUI extends BasicTreeUI {

	public static ComponentUI createUI(JComponent c) {
		return new WindowsTreeUI();
	}
}
