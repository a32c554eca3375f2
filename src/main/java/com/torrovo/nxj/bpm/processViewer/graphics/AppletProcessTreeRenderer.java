/*
 * Each row of the tree is painted by this one reused renderer component, which picks an icon,
 * label and tool tip from the type of the node's user object. The constructor loads every icon
 * once, and two of them fall back to another icon when the lookup gives null. Each call first lets
 * the superclass set the selection colours and the default text, then resets the font and tool tip
 * so that nothing is left over from the previous row.
 */
package com.torrovo.nxj.bpm.processViewer.graphics;

import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.tigris.gef.util.ResourceLoader;

/**
 * Renders the nodes of the process viewer's process tree (a plain
 * <code>JTree</code> over <code>processViewer.ProcessTree</code>) with the
 * icons of the designer's process tree: processes, activities and
 * decisions, operands, statuses, policies, ACL entries and the group
 * folders (in italics when empty). Icons are looked up through the class
 * loader of the figures (the applet's).
 */
public class AppletProcessTreeRenderer extends DefaultTreeCellRenderer {

	private static Font plain = new Font("Dialog", Font.PLAIN, 11);
	private static Font italic = new Font("Dialog", Font.ITALIC, 11);

	private ImageIcon operand;
	private ImageIcon policy;
	private ImageIcon timerToolPolicy;
	private ImageIcon status;
	private ImageIcon ace;
	private ImageIcon activity;
	private ImageIcon decision;
	private ImageIcon process;
	private ImageIcon folderClosed;
	private ImageIcon folderOpened;
	private ImageIcon folderGrayed;

	/**
	 * When the timer policy icon or the greyed folder icon is missing, the plain policy icon or
	 * the closed folder icon is used in its place.
	 */
	public AppletProcessTreeRenderer() {
		super();
		operand = icon("toperand");
		policy = icon("tpolicy");
		timerToolPolicy = icon("tpolicy_timer");
		status = icon("tstatus");
		ace = icon("tace");
		activity = icon("tactivity");
		process = icon("tprocess");
		decision = icon("diamond24");
		folderClosed = icon("folder_closed");
		folderOpened = icon("folder_opened");
		folderGrayed = icon("folder_grayed");
		if (timerToolPolicy == null) {
			timerToolPolicy = policy;
		}
		if (folderGrayed == null) {
			folderGrayed = folderClosed;
		}
	}

	/**
	 * Icons come through the figures' resource class loader, so they are found in the same place
	 * as the drawing's own images.
	 */
	private static ImageIcon icon(String name) {
		return ResourceLoader.lookupIconResource(name, DesignerBaseFig.getResourceClassLoader());
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// The superclass sets the text from the value's toString(), which the ACE and folder rows
		// keep as it is.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		setFont(plain);
		setToolTipText(null);
		// Values that are not DefaultMutableTreeNode keep the superclass rendering.
		if (!(value instanceof DefaultMutableTreeNode)) {
			return this;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		Object userObject = node.getUserObject();

		if (userObject instanceof Operand) {
			setIcon(operand);
			setText(((Operand) userObject).getLabel());
			setToolTipText(((Operand) userObject).getLabel());
		} else if (userObject instanceof Policy) {
			// Only a DesignerPolicy that has a timer tool node counts as a timer policy; any other
			// Policy gets the plain icon.
			boolean timerPolicy = userObject instanceof DesignerPolicy
				&& ((DesignerPolicy) userObject).getTimerToolNode() != null;
			setIcon(timerPolicy ? timerToolPolicy : policy);
			setText(((Policy) userObject).getLabel());
			setToolTipText(((Policy) userObject).getLabel());
		} else if (userObject instanceof Status) {
			setIcon(status);
			setText(((Status) userObject).getLabel());
			setToolTipText(((Status) userObject).getLabel());
		} else if (userObject instanceof ACE) {
			setIcon(ace);
			setToolTipText(userObject.toString());
		} else if (userObject instanceof Process) {
			Process p = (Process) userObject;
			// Decision is tested first because a Decision is also a Process. Any process at the
			// root gets the process icon, and a non-root process with no subprocesses gets the
			// activity icon.
			if (userObject instanceof Decision && !node.isRoot()) {
				setIcon(decision);
			} else if (p.getSubprocesses().isEmpty() && !node.isRoot()) {
				setIcon(activity);
			} else {
				setIcon(process);
			}
			setText(p.getLabel());
			setToolTipText(p.getLabel());
		} else if (userObject instanceof String) {
			// group folders: italic when empty
			boolean hasChildren = node.getChildCount() > 0;
			setFont(hasChildren ? plain : italic);
			if (!hasChildren) {
				setIcon(folderGrayed);
			} else {
				setIcon(expanded ? folderOpened : folderClosed);
			}
		}
		return this;
	}
}
