/*
 * Draws each clip explorer tree node as a text label with an icon and a background color. Direct
 * children of the model root get the library icon, and any other node gets an opened or closed
 * folder icon depending on whether it is expanded. The background comes from one of four
 * ClipManager colors, chosen by tree focus and row selection. The constructor loads the three
 * icons into static fields, so every new renderer replaces them for all instances.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.tigris.gef.util.ResourceLoader;

/**
 * This class renders the Clip explorer tree view by setting (displaying) different
 * images for clip library nodes, expanded folder nodes, collapsed folder nodes,
 * and displaying selected background color according to the focus of the tree or not
 */
public class ClipManagerTreeRenderer extends DefaultTreeCellRenderer
{
    public static ImageIcon img_clipLibrary;
    public static ImageIcon img_clipExpandFolder;
    public static ImageIcon img_clipCloseFolder;
    
    public ClipManagerTreeRenderer()
    {
        // Opaque is needed so the background colors set per row below actually fill the label.
        setOpaque(true);
        Font treeFont = new Font("Dialog", Font.PLAIN, 12);
        this.setFont(treeFont);
        setForeground(Color.black);
        
        img_clipLibrary   = ResourceLoader.lookupIconResource("clipLibrary");  
        img_clipExpandFolder  = ResourceLoader.lookupIconResource("folder_opened");
        img_clipCloseFolder   = ResourceLoader.lookupIconResource("folder_closed");
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        
        Object objValue = treeNode.getUserObject();
        // The user object must be a String or null; any other type throws ClassCastException here.
        setText((String)objValue);
        
        // Compared by identity. A folder directly under the root shows as a library, and its
        // subfolders show as folders.
        if ( treeNode.getParent() == tree.getModel().getRoot() )
        {
            setIcon(img_clipLibrary);
        }
        else
        {
            if (expanded)
                setIcon(img_clipExpandFolder);
            else
                setIcon(img_clipCloseFolder);
        }
        
        // For example, a selected row in an unfocused tree gets nonFocusedSelectedBGColor.
        if (tree.hasFocus())
        {
            if (selected)
                setBackground(ClipManager.focusedSelectedBGColor);
            else
                setBackground(ClipManager.focusedNonSelectedBGColor);
        }
        else
        {
            if (selected)
                setBackground(ClipManager.nonFocusedSelectedBGColor);
            else
                setBackground(ClipManager.nonFocusedNonSelectedBGColor);
        }
        
        return this;
    }
}
