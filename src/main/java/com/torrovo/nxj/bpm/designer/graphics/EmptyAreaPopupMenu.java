/*
 * Builds the context menu for a click on empty drawing space. It first adds an Edit item titled
 * with the current drawing panel's name, then the adapter's general edit items. A separator
 * follows, then Save, Save As and Close. Every item sends its action command to the
 * DrawingPopupListener. The constructor also hands the click point to the adapter.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.DrawingPopupListener;

import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import org.tigris.gef.util.ResourceLoader;

public class EmptyAreaPopupMenu extends javax.swing.JPopupMenu
{
    private DrawingPopupListener adapter;

    public EmptyAreaPopupMenu(DrawingPopupListener adapter, Point clickPoint)
    {
        this.adapter = adapter;
        initComponents();

        // Runs after the items are built, so the adapter holds the point for whichever command the
        // user picks.
        adapter.setPopUpLocation(clickPoint);
    }

    private void initComponents()
    {
        // A current drawing panel must exist, since its title and saving state are read without a
        // null check.
        DrawingPanel currentDP = DesignerFrameListener.getCurrentDrawingPanel();

        String processName = currentDP.getTitle(true);

        String title = "Edit " + processName;
        JMenuItem mnuItem = new JMenuItem(title);
        mnuItem.setActionCommand("editDrawingPanelProcess");
        mnuItem.addActionListener(adapter);
        Icon icon = ResourceLoader.lookupIconResource("edit16");
        mnuItem.setIcon(icon);
        add(mnuItem);
        
        // getX and getY are read while the menu is still being built, before it is shown.
        adapter.getGeneralEditPopupItems(this, getX(), getY(), true);
        addSeparator();

        title = "Save workflow ...";
        mnuItem = new JMenuItem(title);
        mnuItem.setActionCommand("saveWorkflow");
        mnuItem.addActionListener(adapter);
        // Save is enabled only while the current drawing has unsaved changes.
        mnuItem.setEnabled(currentDP.isSavingRequired());
        icon = ResourceLoader.lookupIconResource("save24");
        mnuItem.setIcon(icon);
        add(mnuItem);

        title = "Save workflow As ...";
        mnuItem = new JMenuItem(title);
        mnuItem.setActionCommand("saveWorkflowAs");
        mnuItem.addActionListener(adapter);
        icon = ResourceLoader.lookupIconResource("saveAs24");
        mnuItem.setIcon(icon);
        add(mnuItem);

        title = "Close drawing";
        mnuItem = new JMenuItem(title);
        mnuItem.setActionCommand("closeDrawing");
        mnuItem.addActionListener(adapter);
        icon = ResourceLoader.lookupIconResource("close24");
        mnuItem.setIcon(icon);
        add(mnuItem);
    }
}
