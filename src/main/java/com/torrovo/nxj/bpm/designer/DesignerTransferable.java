/*
 * Extends AWT Transferable with a paste mode (PASTE_MOVE or PASTE_COPY), the process tree and data
 * the selection came from, a label, a clone method and the available transfer data.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;

import java.awt.datatransfer.Transferable;

public interface DesignerTransferable extends Transferable
{
    public static final int PASTE_MOVE = 1;
    public static final int PASTE_COPY = 2;
    
    public void setPasteMode(int pasteMode);
    public int getPasteMode();
    
    public void setOriginalSelectedData(ProcessTree processTree, Object userData);
    public Object getOriginalSelectedData();
    
    public ProcessTree getProcessTree();
    
    public Object clone();
    
    public String getLabel();
    
    public Object getAvailableTransferData();
}
