/*
 * Builds a side panel with a gradient title bar on top and a scroll pane filling the rest, into
 * which a ProcessTree is placed, read back and cleared through the viewport. The title bar sends
 * its commands to this panel as its action listener, and "hide" or "show" is forwarded to the
 * designer frame, whose view menu is then refreshed.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ProcessTreePanel extends JPanel implements ActionListener{
    
    private DesignerFrameListener sfl;
    private JScrollPane scrollPane_processTree;
    
    public static final int PREFERRED_WIDTH = 200;
    
    private static Color color1 = Color.WHITE;
    private static Color color2 = new Color(53, 132, 202);
    
    
    /** Creates new form ProcessTreePanel */
    public ProcessTreePanel(DesignerFrameListener sfl) {
        this.sfl = sfl;

        initComponents();
    }
    
    private void initComponents() {
        setLayout(new BorderLayout());
        
        String title = DesignerMsg.getMessage("processTree_label_txt");
        // Passing this makes the title bar's commands arrive at actionPerformed.
        JPanel panel = new GradientFilledTitleBar( title, color1, color2, this);
        this.add(panel, BorderLayout.NORTH);
        
        scrollPane_processTree = new JScrollPane();
        
        this.add(scrollPane_processTree, BorderLayout.CENTER);
    }
    
    /**
     * Shows the panel alone in a window at screen position (800, 200); setSize runs after pack, so
     * the 280 by 600 size replaces the packed one.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        ProcessTreePanel container = new ProcessTreePanel(null);
        frame.setContentPane(container);
        frame.pack();
        frame.setSize(new Dimension(280, 600));
        frame.setLocation(800, 200);
        frame.setVisible(true);
    }
    
    
    //set the jtree object in our treescroll pane
    public void setTree(ProcessTree processTree) {
        scrollPane_processTree.setViewportView(processTree);
    }
    
    //return the jtree object of the treescroll pane
    public ProcessTree getTree() {
        // The cast expects the view placed by setTree; after hideTree the viewport has no view, so
        // this returns null.
        return (ProcessTree) scrollPane_processTree.getViewport().getView();
    }
    
    //remove the jtree object from the treescroll pane
    public void hideTree() {
        // Only the viewport's children are removed, so the scroll pane stays in place and setTree
        // can show a tree again.
        scrollPane_processTree.getViewport().removeAll();
    }
    
    
    public void actionPerformed(ActionEvent actionEvt) {
        String cmd = actionEvt.getActionCommand();
        
        if (cmd == "hide") {
            //hide process tree
            DesignerFrameListener.getFrame().hideProcessTree();

        }else if(cmd == "show") {
            //show process tree
            DesignerFrameListener.getFrame().showProcessTree();
            
        }
        // Runs for every command, even one matching neither branch.
        DesignerFrameListener.getFrame().updateViewMenu();
    }
}
