package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.EditACLDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.ACL;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Adapter for an instance of EditACLDialog.  
 */
public class ACLDialogAdapter implements ActionListener
{
	protected ACE ace;
	
	protected ACE editedAce = null;
	
	protected EditACLDialog dialog;
		
	protected ProcessTree processTree;
	
	private DesignerFrameListener designerFrameListener; 
	
	private com.torrovo.nxj.bpm.engine.processMediation.Process parentProcess;
	
	/** array of allowable ACE types */
	public static String[] VALID_TYPES;
	
	/** array of filter names */
	public static String[] FILTER_NAMES;

	/** the roles available for editing */	
	private List roles;
	
	/** the operand roles available for editing */	
	private List operandRoles;

	
	
	static {
		// These defaults apply only until the first constructor call, which replaces VALID_TYPES
		// with the keys of the ACL types map.
		if (DesignerFrame.calledFromIDE) {
			VALID_TYPES =  new String[] {"Application Role", "User", "Title", "Group"};
		}
		else {
			VALID_TYPES =  new String[] {"User", "Title", "Group"};
		}
		FILTER_NAMES = new String[] {"Organization"};

	}
		
	/**
	 * Creates a new ACLDialogAdapter.
	 */
	public ACLDialogAdapter(DesignerFrameListener designerFrameListener)
	{
		Map map_aceTypes = ResourceLoader.getACLTypesMap();
		
		Iterator iter = map_aceTypes.keySet().iterator();
		
		//loop & copy
		VALID_TYPES = new String[map_aceTypes.size()];
		int i = 0;
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			VALID_TYPES[i] = key;
			i++;
		}
		
		List filterNames = ResourceLoader.getFilterNames();
		//grow the array if there are more filter names than default entries
		if (filterNames.size()>FILTER_NAMES.length)
		{
			FILTER_NAMES = new String[filterNames.size()];
		}
		
		for (int idx = 0;  idx < filterNames.size() ; idx++)
		{
			FILTER_NAMES [idx] = (String)filterNames.get(idx);
		}
		
		dialog = new EditACLDialog(DesignerFrameListener.getFrame(), true, this);
		dialog.setTitle(DesignerMsg.getMessage("aceDialog_title"));
		
		//setup the list of valid roles 
		roles = loadRoles();
		
		operandRoles = loadOperandRoles();
		
		this.designerFrameListener = designerFrameListener;
	}
	
	public ACLDialogAdapter(DesignerFrameListener designerFrameListener, com.torrovo.nxj.bpm.engine.processMediation.Process parentProcess)
	{
		this(designerFrameListener);
		this.parentProcess = parentProcess; 
	}
	
	/**
	 * Implements disposing and enabling modes depending on buttons
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("OK")) {
			doButtonOKAction();
		} else if (actionCommand.compareTo("useFilter")==0){
			//enable filteroptions -----
			boolean isUsingFilter = dialog.getIsUsingFilter();
			dialog.setEnableFilterChooser(isUsingFilter);
			
		}
		else if(actionCommand.equals("type_combo_action")){
			//enable/disable the filter controls depending on the selected type;
			//type 3 allows no filter
			if(null != dialog){
				String typeString = dialog.getSelectedType();
				
				Map map_aclTypes = ResourceLoader.getACLTypesMap();
				// The selected type must be a key of the ACL types map, or the unboxing fails.
				int type = ((Integer) map_aclTypes.get(typeString)).intValue();
				
				// User entries take no filter, so the checkbox is cleared and both filter controls
				// are disabled.
				if (type == ACE.TYPE_USER) {
					dialog.setIsUsingFilter(false);
					dialog.setEnableFilterChooser(false);
					dialog.setEnableFilterCheckBox(false);
				}
				else {
					dialog.setEnableFilterCheckBox(true);
					if (dialog.getIsUsingFilter()) dialog.setEnableFilterChooser(true);
				}
			}
		}
	}

	/**
	 * Displays the ACL dialog for the given ACE.
	 * @param ace the ACE to modify.
	 * @param processTree the tree in which the ACE is the selected node.
	 * @param isNew whether the ACE is a new one.
	 * @param isOperandActor whether the operand roles are offered.
	 */
	public void showDialog(ACE ace, ProcessTree processTree, boolean isNew, boolean isOperandActor)
	{
		// Reset on every show, so getEditedACE returns null unless OK completes this time.
		editedAce = null;
		
		this.ace = ace;
		this.processTree = processTree;
		
		//now add all the roles that we have.... 
		dialog.clearRoles();
		
		dialog.addRoles(isOperandActor ? operandRoles : roles);
		
		// this is an existing ACE
		if (!isNew)
		{
			int type = ace.getType();
			
			Map map_aclTypes = ResourceLoader.getACLTypesMap();
			
			Iterator iter = map_aclTypes.keySet().iterator();
			
			// The first key mapped to the ACE's type wins. If none matches, the dialog keeps its
			// previous type.
			while (iter.hasNext())
			{
				String key = (String)iter.next();
				if (((Integer)map_aclTypes.get(key)).intValue() == type)
				{
					dialog.setType(key);
					break;
				}
			}
			
			dialog.setRole(ace.getRole()); 
			dialog.setFilterName(ace.getFilterName());

			// A null or empty filter value means "no filter" and clears the filter controls.
			String filterValue = ace.getFilterValue();
			if (filterValue!=null && !("".equals(filterValue))) {
				dialog.setIsUsingFilter(true);
				dialog.setEnableFilterChooser(true);
				dialog.setFilterValue(filterValue);
			}
			else {
				dialog.setFilterValue("");
				dialog.setIsUsingFilter(false);
				dialog.setEnableFilterChooser(false);
			}
			
		}
		else// this is new
		{
			// A new ACE starts as "User" with the first filter name and no filter.
			dialog.setType("User");
			dialog.setFilterName(FILTER_NAMES[0]);
			dialog.setFilterValue("");
			dialog.setIsUsingFilter(false);
			dialog.setEnableFilterChooser(false);
		}

		dialog.setName(ace.getName()); 
		dialog.setIsNew(isNew);
		
		dialog.pack(); 
		
		dialog.setVisible(true);
	}

	/**
	 * Displays the ACL dialog for the given ACE without a process tree.
	 * @param ace the ACE to modify.
	 */
	public void showDialog(ACE ace)
	{
		editedAce = null;
		
		this.ace = ace;
		this.processTree = null;

		dialog.setName(ace.getName());
		
		int type = ace.getType();
		
		Map map_aclTypes = ResourceLoader.getACLTypesMap();		
		Iterator iter = map_aclTypes.keySet().iterator(); 
		
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			if (((Integer)map_aclTypes.get(key)).intValue() == type)
			{
				dialog.setType(key);
				break;
			}
		}
		
		dialog.setFilterName(ace.getFilterName());

		String filterValue = ace.getFilterValue();
		if (filterValue!=null && !("".equals(filterValue))) {
			dialog.setIsUsingFilter(true);
			dialog.setEnableFilterChooser(true);
			dialog.setFilterValue(filterValue);
		}
		else {
			dialog.setFilterValue("");
			dialog.setIsUsingFilter(false);
			dialog.setEnableFilterChooser(false);
		}
		
		dialog.setRole(ace.getRole()); 
		dialog.setIsNew(false);
		dialog.pack(); 
		
		dialog.setVisible(true);
	}
	
	/**
	 * Handles the dialog's OK button.
	 */
	private void doButtonOKAction() {
		String name;
		int type;
		String role;
		String filterName = null;
		String filterValue = null;
		
		name = dialog.getName();
		
		// A blank name shows an error and returns, leaving the dialog open.
		if (name == null || name.trim().length()<=0) {
			String msg = DesignerMsg.getMessage("NameEmptyError_fmt", new Object[] {DesignerMsg.getMessage("ace_txt")});
			JOptionPane.showMessageDialog(dialog, msg, DesignerMsg.getMessage("Error_title"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		String typeString = dialog.getSelectedType();
		Map map_aclTypes = ResourceLoader.getACLTypesMap();
		
		type = ((Integer) map_aclTypes.get(typeString)).intValue();

		role = dialog.getRole();
		
		
		if (dialog.getIsUsingFilter()==true) {
			filterName = dialog.getFilterName();

			filterValue = dialog.getFilterValue();
		}else {
			// With the filter off, both fields are stored as empty strings, not null.
			filterName = "";

			filterValue = "";
		}
		
		
		
		
		ACE newACE = new ACE(type, name, role, filterName, filterValue);
		
		// Without a tree (showDialog(ACE)), only editedAce is set. No ACL or tree changes are
		// made.
		if (processTree != null)
		{
			
			if (dialog.getIsNew())
			{
					
				DefaultMutableTreeNode aclNode = processTree.getSelectedNode();
				DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
				
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)aclNode.getParent();
				
			
				// With a parent process, its own tree node holds the ACL, not the selected node's
				// parent.
				if(parentProcess!=null){
					//get node for this parentProcess
					parentNode = processTree.getTreeNodeForProcess(parentProcess);
				}
				
				Object object = parentNode.getUserObject();
				
				boolean okToInsert = true;
				
				// The ACL is created on first use so the duplicate check and add have a list to
				// work on.
				if (((ProcessMediationObject)object).getACL() == null)
				{
					((ProcessMediationObject)object).setACL(new ACL());
				}
			
				//check if the ACE already exists 
				
				ACL acl = ((ProcessMediationObject)object).getACL();
				
				// A duplicate is only logged. The dialog still closes and editedAce is still set.
				if (!isAceExisting(acl, newACE)) {				
				
					acl.add(newACE);
					
					if(parentProcess!=null){
						// Assumes the fourth child of the selected node is the ACL node that
						// receives the new entry.
						aclNode = (DefaultMutableTreeNode)processTree.getSelectedNode().getChildAt(3);
					}
					
					ProcessTree.doSortedTreeInsert(treeModel, aclNode, new DefaultMutableTreeNode(newACE));
					
				
				} else {
					Designer.logger.warn("[ACLDialogAdapter]: That ace is already existing.");
				}
					
			}
			else // This is not a new ace ----------------------
			{
				DefaultMutableTreeNode aceNode = processTree.getSelectedNode();
				
				DefaultMutableTreeNode aclNode = (DefaultMutableTreeNode) aceNode.getParent();
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) aclNode.getParent();
				
				Object object = parentNode.getUserObject();
				
				ACL acl = ((ProcessMediationObject)object).getACL();
				
				// An unchanged ACE skips the duplicate check, so saving it without edits is always
				// accepted.
				if(!ace.equalsIgnoreNull(newACE)){ //a change has been made
				
					// A missing ACL is reported as "already exists" as well, and the dialog stays
					// open.
					if (acl == null || isAceExisting(acl, newACE)){
						String msg = DesignerMsg.getMessage("AlreadyExistsError_fmt", new Object[] {DesignerMsg.getMessage("ace_txt")});
						JOptionPane.showMessageDialog(dialog, msg, DesignerMsg.getMessage("Error_title"), JOptionPane.ERROR_MESSAGE);
									
						return;
					}
					else {
						acl.remove(ace);
						acl.add(newACE);
						
						// and now set the user object for the tree node 
						aceNode.setUserObject(newACE);
					}
				}
				
				// update the tree!
				((DefaultTreeModel)processTree.getModel()).nodeChanged(aceNode);
			}
			
			// Signifies that it should be saved 
			DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
		}

		// This is a separate instance from the one stored in the ACL and tree.
		editedAce = new ACE(type, name, role, filterName, filterValue);
		dialog.setVisible(false);
		dialog.dispose();
	}
	
	/**
	 * @return the ACE resulting from the participant panel interaction.
	 */
	public ACE getEditedACE() {
		return editedAce;
	}

	/**
	 * Adds the given ACE to the selected tree node, or replaces the
	 * selected ACE with it.
	 */
	public void addACE(ACE newACE, boolean replace)
	{

		//copy the newACE into a fresh ACE 
		String name;
		int type;
		String role;
		
		name = newACE.getName();
		if(name == null || name.trim().length() <= 0) {
			String msg = DesignerMsg.getMessage("NameEmptyError_fmt", new Object[] {DesignerMsg.getMessage("ace_txt")});
			JOptionPane.showMessageDialog(dialog, msg, DesignerMsg.getMessage("Error_title"), 
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		type = newACE.getType();
		
		role = newACE.getRole();
		
		// The previous ACE is kept so replace mode can find and remove it after the field is
		// overwritten.
		ACE oldACE = ace;
		ace = new ACE(type, name, role, newACE.getFilterName(), newACE.getFilterValue());
	
		if (!replace) //new!
		{
			// In add mode the selected node must be the ACL node. Its parent's user object decides
			// which ACL receives the ACE.
			DefaultMutableTreeNode aclNode = processTree.getSelectedNode();
			
			DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
		
			ProcessTree.doSortedTreeInsert(treeModel, aclNode, new DefaultMutableTreeNode(ace));
			
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) aclNode.getParent();
			Object object = parentNode.getUserObject();
			
			// For other parent types the tree node is still inserted but no ACL is changed.
			if (object instanceof com.torrovo.nxj.bpm.engine.processMediation.Process)
			{
				if (((com.torrovo.nxj.bpm.engine.processMediation.Process)object).getACL() == null)
				{
					((com.torrovo.nxj.bpm.engine.processMediation.Process)object).setACL(new ACL());
				}
				
				((com.torrovo.nxj.bpm.engine.processMediation.Process)object).getACL().add(ace);
				
			}
			else if (object instanceof Operand)
			{
				if (((Operand)object).getACL() == null)
				{
					((Operand)object).setACL(new ACL());
				}
				
				((Operand)object).getACL().add(ace);
			}
			//add the ace to the status of the parent
			else if (object instanceof Status)
			{
				if (((Status)object).getACL() == null)
				{
					((Status)object).setACL(new ACL());
				}
				
				((Status)object).getACL().add(ace);
			}
			
			//add the ace to the policy of the parent
			else if (object instanceof Policy)
			{
				if (((Policy)object).getACL() == null)
				{
					((Policy)object).setACL(new ACL());
				}
				
				((Policy)object).getACL().add(ace);
			}
		}
		else {
			//replace
			
			DefaultMutableTreeNode aceNode = processTree.getSelectedNode();
			
			// and now set the user object for the tree node 
			aceNode.setUserObject(ace);
			
			
			
			//remove
			DefaultMutableTreeNode aclNode = (DefaultMutableTreeNode) aceNode.getParent();
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) aclNode.getParent();
			
			Object object = parentNode.getUserObject();
			
			ACL acl = ((ProcessMediationObject)object).getACL();
			
			// Without an ACL, replace changes only the tree node. Otherwise only the first ACE
			// that is sameAs the old one is removed.
			if (acl != null){
				Iterator iterator = acl.iterator();
				
				while (iterator.hasNext()) {
					ACE otherACE = (ACE)iterator.next();
	
					if (oldACE.sameAs(otherACE)) {
						iterator.remove();
						break;
					}
				}
				
				//now add new ace
				acl.add(ace);
			}
			
			// update the tree
			((DefaultTreeModel)processTree.getModel()).nodeChanged(aceNode);
			
			
			
			
		}
		
		DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);	
	}
	
	

	
	
	/** return the list of roles for edit */
	protected List loadRoles() {
	    // The loader's roles are copied, so adding defaults here leaves the loader's list
	    // untouched.
	    List list = new ArrayList(ResourceLoader.getACLRoles());

		if(list.isEmpty()) {
		    createDefaultRoles(list);
		}
		return list;
		
	}
	
	/** return the list of operand roles for edit */
	protected List loadOperandRoles() {
	    List list = new ArrayList(ResourceLoader.getOperandACLRoles());

		if(list.isEmpty()) {
		    createDefaultOperandRoles(list);
		}
		return list;
	}
	
	/**
	 * Adds the default set of roles to the given list.
	 * @param list the list to fill.
	 */
	protected void createDefaultRoles(List list) {
				
	    list.add("Initiative Owner");
	    list.add("Initiative Participant");
		list.add("Initiator");
		list.add("Process Engineer");
		list.add("Process Owner");
		list.add("Spectator");
	}
	
	/**
	 * Adds the default set of operand roles to the given list.
	 * @param list the list to fill.
	 */
	protected void createDefaultOperandRoles(List list) {
				
		list.add("Operand Read");
		list.add("Operand Read-Write");
	}

	/**
	 * Check if the new ACE is already existing in the ACL 
	 * 
	 * @param acl
	 * @param newACE
	 * @return true if it already exists, otherwise false
	 */
	private boolean isAceExisting(ACL acl, ACE newACE) {
		
		Iterator iter = acl.iterator();
		
		while (iter.hasNext()) {
			ACE ace = (ACE) iter.next();
			
			// Filter fields match case-insensitively, and two nulls count as equal. Null and "" do
			// not match.
			boolean filterNameSame = ((ace.getFilterName() != null && ace.getFilterName().equalsIgnoreCase(newACE.getFilterName())) 
					|| ace.getFilterName() == newACE.getFilterName());
			boolean filterValueSame = ((ace.getFilterValue() != null && ace.getFilterValue().equalsIgnoreCase(newACE.getFilterValue())) 
					|| ace.getFilterValue() == newACE.getFilterValue());
			
			// Name and role are compared without null checks, so stored ACEs need both set.
			if (ace.getName().compareToIgnoreCase(newACE.getName())==0 &&
					ace.getRole().compareToIgnoreCase(newACE.getRole())==0 &&
					ace.getType()== newACE.getType() && 
					filterNameSame && filterValueSame) {
				return true;
			}
		}
		
		return false;
	}

}
