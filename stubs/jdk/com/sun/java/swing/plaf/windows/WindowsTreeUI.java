package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTreeUI;

/**
 * Stand-in for the JDK class com.sun.java.swing.plaf.windows.WindowsTreeUI,
 * which exists only in Windows builds of the JDK. It lets
 * designer.graphics.ProcessTree (whose TreeUI extends it) compile and run on
 * every platform. Own code written from that caller: it is the plain
 * BasicTreeUI, the superclass of the Windows tree UI; every member the
 * caller uses (createFocusListener, configureLayoutCache,
 * getPathBounds(JTree, TreePath)) is a BasicTreeUI member.
 */
public class WindowsTreeUI extends BasicTreeUI {
}
