/*
 * Renders each node of a ProcessTree, choosing an icon and tooltip from the type of the node's
 * user object and drawing String nodes as group folders. Selection highlighting depends on tree
 * focus and on the tree's current drag-over node. A row equal to the shared mouse row gets blue
 * text and an underline while an XP theme is active. The constructor loads icons into static
 * fields, and the inner label UI reads the paintUnderscore flag that getTreeCellRendererComponent
 * sets just before the cell is painted.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.tigris.gef.util.ResourceLoader;

public class ProcessTreeRenderer extends DefaultTreeCellRenderer {
    private static ImageIcon operandGrp;
    private static ImageIcon policyGrp;
    private static ImageIcon statusGrp;
    private static ImageIcon aceGrp;
    private static ImageIcon subProcessGrp;
	
	/**
	 * These icons are static and reassigned by every constructor call, so all renderers and the
	 * static folder getters share the icons of the renderer built last.
	 */
	private static ImageIcon operand;
	private static ImageIcon policy;
	private static ImageIcon timerToolPolicy;
	private static ImageIcon status;
	private static ImageIcon ace;
	private static ImageIcon activity;
	private static ImageIcon decision;
	private static ImageIcon process;
    
    private static ImageIcon tfolder_col;
    private static ImageIcon tfolder_exp;
    private static ImageIcon tfolder_grayed;

    /**
     * Plain is used for every cell except String nodes without children, which get italic.
     */
    private static Font plain = new Font("Dialog", Font.PLAIN, 11);
    private static Font italic = new Font("Dialog", Font.ITALIC, 11);     

    boolean showGroupIcon = true;
    
    
    private boolean recursion;
    private Color defaultBackgroundSelectionColor;
	
	/**
	 * The extension and folder are added to ResourceLoader's global search settings first, so the
	 * lookups below resolve names such as "tpolicy" against them.
	 */
	public ProcessTreeRenderer(String imgExtension, String iconFolder, boolean showGroupIcon) {
	    
        ResourceLoader.addResourceExtension(imgExtension);
        ResourceLoader.addResourceLocation(iconFolder);
        operand = ResourceLoader.lookupIconResource("toperand");
        policy = ResourceLoader.lookupIconResource("tpolicy");
        status = ResourceLoader.lookupIconResource("tstatus");
        ace = ResourceLoader.lookupIconResource("tace");
		activity = ResourceLoader.lookupIconResource("tactivity");
        process = ResourceLoader.lookupIconResource("tprocess");
        decision = ResourceLoader.lookupIconResource("diamond24");
        timerToolPolicy = ResourceLoader.lookupIconResource("tpolicy_timer");
		
        tfolder_col = ResourceLoader.lookupIconResource("folder_closed");
        tfolder_exp = ResourceLoader.lookupIconResource("folder_opened");
        tfolder_grayed = ResourceLoader.lookupIconResource("folder_grayed");
		
		this.showGroupIcon = showGroupIcon;
		
		// Installs RendererUI so text painting goes through its paintEnabledText, which can draw
		// the hover underline.
		setUI( new RendererUI() );
		setBackgroundSelectionColor(SELECTION_BACKGROUND);
		setTextSelectionColor(Color.white);
        defaultBackgroundSelectionColor = SELECTION_BACKGROUND;
	}
    
    /**
     * Static, so one value is shared by all renderers; it is set from outside through setMouseRow
     * and compared with each painted row.
     */
    private static int mouseRow;
    
    static void setMouseRow(int row) {
    	mouseRow = row;
    }
    
    private boolean paintUnderscore;
    private static final String XP_THEME_ACTIVE = "win.xpstyle.themeActive";
    private static final String XP_COLOR_NAME = "win.xpstyle.colorName";
    /**
     * Used both as the selection background and as the stored default selection color.
     */
    private static final Color SELECTION_BACKGROUND =
                                 new Color(49, 106, 197);
    /**
     * Returns the XP color name only when the theme-active desktop property is true; when that
     * property is false or absent, null is returned and the hover underline is not drawn.
     */
    public String getXPThemeName(){
        Toolkit tk = Toolkit.getDefaultToolkit();
        Boolean themeActive = (Boolean)tk.getDesktopProperty(XP_THEME_ACTIVE);
        String colorName = (String)tk.getDesktopProperty(XP_COLOR_NAME);
        if (themeActive != null && themeActive.booleanValue()) {
            return colorName;
        }
        return null;
    }
	
    
    @Override
 	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
        // Without a drag, a selected row is drawn as selected only while the tree has focus;
        // during a drag, only the node under the drag is drawn as selected, whatever the real
        // selection is.
        boolean showAsSelected;
        ProcessTree ptree = (ProcessTree)tree;
        TreePath path = tree.getPathForRow(row);
        if(ptree.dragOverNode == null) {
            showAsSelected = sel;
            showAsSelected &= tree.hasFocus();
        } else {
            showAsSelected = (path != null &&
                    path.getLastPathComponent() == ptree.dragOverNode);
        }
        JComponent comp = (JComponent)super.getTreeCellRendererComponent(
                                tree, value, showAsSelected, expanded, leaf,
                                row, hasFocus);
        // The same component is reused for every cell, so opacity is reset here and set again only
        // in the unfocused-selection case below.
        comp.setOpaque(false);

        // A selected row in an unfocused tree gets a pale blue fill, since showAsSelected was
        // false for it above.
        if(sel && !ptree.hasFocus()) {
            comp.setBackground(new Color(210, 230, 255));
            comp.setOpaque(true);
            comp.setBorder(null);
        } else {
            comp.setBorder(null);
        }
        
        if(row == mouseRow && getXPThemeName() != null) {
            paintUnderscore = true;
            // Selected rows keep the selection text color set by super; only hovered rows that are
            // not selected turn blue.
            if(!sel) {
                setForeground(Color.blue);
            }
        } else {
            paintUnderscore = false;
        }
		
		// process data:
		Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
		
		// Reset on every call because the shared component may still carry italic from a previous
		// empty folder cell.
		this.setFont( plain );
		if (userObject instanceof Operand) {
            setIcon( operand );
			setToolTipText( ((Operand) userObject).getLabel() );
		} else if (userObject instanceof Policy) {
            // A policy with a timer tool node gets the timer variant of the policy icon.
            if(((DesignerPolicy)userObject).getTimerToolNode() != null) {
                setIcon( timerToolPolicy );  
            } else {
                setIcon( policy );  
            }
			setToolTipText( ((Policy) userObject).getLabel() );
		} else if (userObject instanceof Status) {
            setIcon( status );
            setToolTipText( ((Status) userObject).getLabel() );
		} else if (userObject instanceof ACE) {
            setIcon( ace );
            setToolTipText( ((ACE) userObject).toString() );
		} else if (userObject instanceof com.torrovo.nxj.bpm.engine.processMediation.Process) {
            
            // Example: a non-root Decision with no subprocesses gets the diamond; a non-root plain
            // Process with none gets the activity icon; the root, or any process with
            // subprocesses, gets the process icon. The Decision test comes first because a
            // Decision would also pass the activity test.
            if( ((com.torrovo.nxj.bpm.engine.processMediation.Process) userObject).getSubprocesses().isEmpty()
            && !((DefaultMutableTreeNode)value).isRoot()
            && userObject instanceof Decision) { //It's a decision node
            	setIcon( decision );
            } else if( ((com.torrovo.nxj.bpm.engine.processMediation.Process) userObject).getSubprocesses().isEmpty()
            && !((DefaultMutableTreeNode)value).isRoot()) { //It's an activity node
                setIcon( activity );
            } else {
                setIcon( process );
            }
			setToolTipText( ((com.torrovo.nxj.bpm.engine.processMediation.Process) userObject).getLabel() );
        } else if( userObject instanceof String ) {
			// write italic if folder contains no elements
	        String label = (String) userObject;
            // A String node with no children is drawn in italic and, when group icons are on, with
            // the grayed folder.
            boolean hasChildren = ((DefaultMutableTreeNode)value).getChildCount() > 0;
			this.setFont( hasChildren ? plain : italic );
			
			// Leaf and collapsed cells follow the same rule; only an expanded node shows the open
			// folder, and with showGroupIcon false no icon is shown at all.
			if( leaf ) {
				if(this.showGroupIcon)
                    setIcon( (hasChildren) ? tfolder_col : tfolder_grayed );
                else
                    setIcon(null);
			} else if( expanded ) {
				if(this.showGroupIcon)
                    setIcon( tfolder_exp );
                else
                    setIcon(null);
			} else {
				if(this.showGroupIcon)
                    setIcon( (hasChildren) ? tfolder_col : tfolder_grayed );
				else
                    setIcon(null);
            }
		}
		
        DesignerTransferable data = (DesignerTransferable)DesignerFrameListener.getLocalClipboard().getContents(this);
        // Returns the renderer itself, now set up for the one cell being painted.
        return this;
	}
	
	public static ImageIcon getCollapseFolderImg() {
		return tfolder_col;
	}
	public static ImageIcon getExpandedFolderImg() {
		return tfolder_exp;
	}
    public static ImageIcon getGrayedFolderImg() {
		return tfolder_grayed;
	}
    public ImageIcon getActivityImg() {
		return activity;
	}
    public ImageIcon getProcessImg() {
		return process;
	}
    public ImageIcon getOperandImg() {
		return operand;
	}
    public ImageIcon getPolicyImg() {
		return policy;
	}
    public ImageIcon getStatusImg() {
		return status;
	}
    public ImageIcon getACEImg() {
		return ace;
	}
    public ImageIcon getDecisionImg() {
        return decision;
    }
    
    
    /**
     * Draws the label text in its foreground color with the mnemonic underline from
     * BasicGraphicsUtils, then, when paintUnderscore is set, a line along the text baseline as
     * wide as the whole string.
     */
    class RendererUI extends BasicLabelUI {
        @Override
        protected void paintEnabledText(JLabel l, Graphics g, String s,
                                        int textX, int textY) {
            int accChar = l.getDisplayedMnemonic();
            FontMetrics fm = g.getFontMetrics();
            int width = fm.stringWidth(s);

            g.setColor(l.getForeground());
            BasicGraphicsUtils.drawString(g, s, accChar, textX, textY);
            
            if(paintUnderscore) {
                g.drawLine(textX, textY, textX+width, textY);
            }
        }
    }
    
}
