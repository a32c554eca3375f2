/*
 * Contract for a figure bound to a process: it saves and restores its data as text, finds its
 * process in a drawing panel and its node in a process tree, deletes without confirmation, and
 * exposes metadata.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public interface FigProcessHolder
{

    public void setPrivateData(String privateData);

    public String getPrivateData();

    public DefaultMutableTreeNode getProcessNode(ProcessTree pt);

  public com.torrovo.nxj.bpm.engine.processMediation.Process getProcess(DrawingPanel pd);

  public com.torrovo.nxj.bpm.engine.processMediation.Process getProcess();

  public void deleteRightAway();

    public Object getMetaObject();

  public void setIcon(ImageIcon imageIcon);

}
