package com.torrovo.nxj.bpm.processViewer;

import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.ACL;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The ProcessTree holds the tree model for a process.
 *
 * A pointer to a ProcessTree object is stored by its parent drawingMediator.
 */
public class ProcessTree
{
    /** The drawingMediator who owns this drawing. */
	private DrawingMediator drawingMediator;
	
    private Process rootProcess;
    private DefaultMutableTreeNode rootNode;
    private DefaultTreeModel myTreeModel;
    
    /**
     * These values match the order in which populateTree adds branches under a process node, so
     * reordering the branches shifts their child indices.
     */
    public static final int OPERANDS_NODE = 0;
	public static final int STATUSES_NODE = 1;
	public static final int POLICIES_NODE = 2;
	public static final int ACL_NODE = 3;
	public static final int ACTIVITIES_NODE = 4;
    
    /**
     * Constructor which creates the tree and populates it
     * @param dm drawingMediator who controls the drawing for which this tree is created
     * @param process (sub)process of the drawing.
     */
    public ProcessTree(DrawingMediator dm, Process process)
    {
        // The whole tree is built here, so the mediator's process mediation map must already hold
        // every id the process refers to.
        super();
        drawingMediator = dm;
        this.rootProcess = process;
        this.rootNode = new DefaultMutableTreeNode(rootProcess);
        myTreeModel = new DefaultTreeModel(rootNode);
        
        // Create branches of process tree
        populateTree(rootNode);
    }
    
    /**
     * Method to return the root node of the tree
     * @return a node with the parent process of this ProcessTree
     */
    public DefaultMutableTreeNode getRootNode()
    {
        return rootNode;
    }
    
    /**
     * Method to return the root Process of the parent process of the ProcessTree
     * @return process that is the parent process of this ProcessTree
     */
    public Process getRootProcess()
    {
        return rootProcess;
    }
    
    
    /**
     * This method populates the tree.
     * @param root
     */
	private void populateTree(DefaultMutableTreeNode root) throws ObjectDereferencingException {
		Process process = (Process)root.getUserObject();
		// Null processes and Decision nodes get no branches. Each other process always gets all
		// five branch nodes, even when they are empty.
		if (process != null && !(process instanceof Decision))
		{
			DefaultMutableTreeNode curNode;
			BPMObjectId bpmObjId = null;
			
			// Create Operands branch.
			curNode = new DefaultMutableTreeNode( AppletResourceLoader.getMessage("operands", "Operands") );
			if (process.getOperands() != null)
			{
				Iterator iter = process.getOperands().iterator();
				while (iter.hasNext())
				{
					bpmObjId = (BPMObjectId)iter.next();
					// Ids are resolved through the mediator's current map at the time of the call,
					// not through any map passed elsewhere.
					Operand operand = (Operand)bpmObjId.dereference(drawingMediator.getProcessMediationMap());
					doSortedTreeInsert(getModel(), curNode, createNodeWithACL(operand));
				}
			}
			root.add(curNode);
			
			// Create Statuses branch.
			curNode = new DefaultMutableTreeNode( AppletResourceLoader.getMessage("statuses", "Statuses") );
			if (process.getStatuses() != null)
			{
				Iterator iter = process.getStatuses().iterator();
				while (iter.hasNext())
				{
					bpmObjId = (BPMObjectId)iter.next();
					doSortedTreeInsert(getModel(), curNode, createNodeWithACL((Status)bpmObjId.dereference(drawingMediator.getProcessMediationMap())));
				}
			}
			root.add(curNode);
			
			// Create Policies branch.
			curNode = new DefaultMutableTreeNode( AppletResourceLoader.getMessage("policies","Policies") );
			if(process.getPolicies() != null)
			{
				Iterator iter = process.getPolicies().iterator();
				while (iter.hasNext())
				{
					bpmObjId = (BPMObjectId)iter.next();
					Policy policy = (Policy)bpmObjId.dereference(drawingMediator.getProcessMediationMap());
					doSortedTreeInsert(getModel(), curNode, createNodeWithACL(policy));
				}
			}
			root.add(curNode);
			
			// Create ACL branch.
			curNode = new DefaultMutableTreeNode( AppletResourceLoader.getMessage("acl","ACL") );
			// Process-level ACEs are inserted sorted by name. createACLNode instead keeps the
			// ACL's own iteration order.
			if (process.getACL() != null)
			{
				Iterator iter = process.getACL().iterator();
				while (iter.hasNext())
				{
					ACE ace = (ACE)iter.next();
					doSortedTreeInsert(getModel(), curNode, new DefaultMutableTreeNode(ace));
				}
			}
			root.add(curNode);
			
			// Create Subprocesses branch.
			curNode = new DefaultMutableTreeNode( AppletResourceLoader.getMessage("subprocesses","Subprocesses") );
			if (process.getSubprocesses() != null)
			{
				Iterator iter = process.getSubprocesses().iterator();
				while (iter.hasNext())
				{
					bpmObjId = (BPMObjectId)iter.next();
					//first create a child node with no children to be the node.
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(
							(Process)bpmObjId.dereference(drawingMediator.getProcessMediationMap()));
					//sorted insert the node
					doSortedTreeInsert(getModel(), curNode, newNode, drawingMediator);
					//recursive call to populate the node.
					populateTree(newNode);	
				}
			}
			root.add(curNode);
		}
	}

	/**
	 * Creates a node for an Operand, Status or Policy with ACEs for children.
	 * @param object a ProcessMediationObject such as an operand, status, or policy
	 * @return a node for the object and its children
	 */
	public DefaultMutableTreeNode createNodeWithACL(ProcessMediationObject object) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(object);
		// Every object node gets an ACL child, even when its ACL is null; in that case the ACL
		// child has no entries.
		node.add(createACLNode(object.getACL()));
		return node;
	}
	
	/**
	 * Method createPopulatedProcessNode creates a node for a Process, whose child nodes
	 * are nodes created for Process's components:  the Process's ACL, operands, statuses
	 * policies, etc.  Populate the tree to create the set of nodes for the Process's
	 * components.  If the Process has subprocesses, this method will create nodes for each of
	 * the subprocesses, and so on.
	 * @param process The Process whose components are to be populated into a tree
	 * @return Node with nodes that represent the Process's components
	 */
	public DefaultMutableTreeNode createPopulatedProcessNode(Process process)
	{
		DefaultMutableTreeNode procNode = new DefaultMutableTreeNode(process);
		populateTree(procNode);
		return procNode;
	}

	/**
	 * Method createACLNode; creates the ACL node and, if the ACL exists, ACE nodes as children.
	 * @param acl
	 * @return DefaultMutableTreeNode
	 */
	public DefaultMutableTreeNode createACLNode(ACL acl)
	{
		DefaultMutableTreeNode aclNode = new DefaultMutableTreeNode(AppletResourceLoader.getMessage("acl","ACL"));
		if(acl != null)
		{
			Iterator iter = acl.iterator();
			while (iter.hasNext())
			{
				ACE ace = (ACE)iter.next();
				aclNode.add(new DefaultMutableTreeNode(ace));
			}
		}
		return aclNode;
	}
	
	/**
	 * Inserts new nodes into the tree in sorted order depending on the node type
	 * @param treeModel the treeModel object to insert the nodes in.
	 * @param groupNode the parent group in which newNode should be
	 * inserted.
	 * @param newNode the node to be inserted in tree
	 */
	public static void doSortedTreeInsert(DefaultTreeModel treeModel, 
			DefaultMutableTreeNode groupNode,
				DefaultMutableTreeNode newNode,
				DrawingMediator drawingMediator)
	{
	    // Linear scan that counts the leading children whose label sorts before the new one. It is
	    // correct only if the children are already in sorted order. For example, with children
	    // "a", "c" and new label "b", the index is 1.
	    int index = 0;
	    Enumeration en = groupNode.children();
	        
	    //Get the label of the new node
		String labelNew = "";
	    if(newNode.getUserObject() instanceof ProcessMediationObject)
	    {
	    	labelNew = ((ProcessMediationObject)newNode.getUserObject()).getLabel();
		}
		else if(newNode.getUserObject() instanceof ACE)
		{
			labelNew = ((ACE)newNode.getUserObject()).getName();
		}
	    
	    while (en.hasMoreElements())
	    {
	        DefaultMutableTreeNode currNode = 
            	(DefaultMutableTreeNode) en.nextElement();
	        Object obj = currNode.getUserObject();
	        if (obj instanceof String)
	        {
	            // String.compareTo orders by UTF-16 code units, so uppercase labels sort before
	            // lowercase ones. On equal labels the loop stops, so the new node goes before
	            // existing nodes with the same label.
	            if (((String)obj).compareTo(labelNew) < 0)
	            {
	                index++;
	            }
	            else
	            {
	                break;
	            }
	        }
	        else if (obj instanceof ACE)
	        {
	            if (((ACE)obj).getName().compareTo(labelNew) < 0)
	            {
	                index++;
	            }
	            else
	            {
	                break;
	            }
	        }
			// Node for a ProcessMediationObject
	        else if (obj instanceof ProcessMediationObject
	        		&& ((ProcessMediationObject)obj).getLabel().compareTo(labelNew) < 0)
	        {
	            index++;
	        }
	        else
	        {
	            break;
	        }
        }                
        // insertNodeInto updates the node and fires insertion events from this model, even if
        // groupNode is not yet attached to it.
        treeModel.insertNodeInto(newNode, groupNode, index);
    }
    	    
    /**
	 * Inserts new node into a node according to label order.
	 * @param treeModel the treeModel object to insert the nodes in.
	 * @param groupNode the parent group in which newNode should be
	 * inserted.
	 * @param newNode the node to be inserted in tree
	 */
	public static void doSortedTreeInsert(DefaultTreeModel treeModel, 
			DefaultMutableTreeNode groupNode,
			DefaultMutableTreeNode newNode)
	{
	    int index = 0;
	    Enumeration en = groupNode.children();
	    
	    //Get the label of the new node
		String labelNew = "";
	    // Unlike the four-argument overload, this one also takes the label of a String user
	    // object, so branch-name nodes sort by their text.
	    if(newNode.getUserObject() instanceof String)
	    {
	    	labelNew = (String)newNode.getUserObject();
	    }
	    else if(newNode.getUserObject() instanceof ProcessMediationObject)
	    {
	    	labelNew = ((ProcessMediationObject)newNode.getUserObject()).getLabel();
		}
		else if(newNode.getUserObject() instanceof ACE)
		{
			labelNew = ((ACE)newNode.getUserObject()).getName();
		}
	    
	    while (en.hasMoreElements())
	    {
	        DefaultMutableTreeNode currNode = 
            	(DefaultMutableTreeNode) en.nextElement();
	        Object obj = currNode.getUserObject();
	        if (obj instanceof String)
	        {
	            if (((String)obj).compareTo(labelNew) < 0)
	            {
	                index++;
	            }
	            else
	            {
	                break;
	            }
	        }
	        else if (obj instanceof ACE)
	        {
	            if (((ACE)obj).getName().compareTo(labelNew) < 0)
	            {
	                index++;
	            }
	            else
	            {
	                break;
	            }
	        }
	        else if (obj instanceof ProcessMediationObject
	        		&& ((ProcessMediationObject)obj).getLabel().compareTo(labelNew) < 0)
	        {
	            index++;
	        }
	        else
	        {
	            break;
	        }
        }                
        treeModel.insertNodeInto(newNode, groupNode, index);
	}
    
    public DefaultTreeModel getModel()
    {
        return myTreeModel;
    }
}
