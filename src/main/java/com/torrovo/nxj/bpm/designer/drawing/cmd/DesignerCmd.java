/*
 * Gives read access to a command's named arguments by key.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

public interface DesignerCmd {
	Object getArgValue(String key);
}
