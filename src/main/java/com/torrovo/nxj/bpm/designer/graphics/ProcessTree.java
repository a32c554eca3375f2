/*
 * Shows a Process and its nested subprocesses as a Swing tree, and edits that tree through
 * keyboard shortcuts, clipboard-style paste and drag and drop. Each non-decision process node gets
 * five group children in the fixed order given by the index constants: operands, statuses,
 * policies, ACL and subprocesses. Most operand, status and policy nodes also carry their own ACL
 * child. The constructors build the model from the root process with populateTree, then attach
 * listeners, the shared renderer and a custom UI; the tree and its DrawingMediator refer to each
 * other. Update methods find a process node with a recursive search through the subprocess groups
 * and add to a group with an alphabetical insert. Copy, paste and delete go to the tree adapter's
 * popup listener, and drag state is shared through static members of DesignerFrameListener.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.sun.java.swing.plaf.windows.WindowsTreeUI;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;
import com.torrovo.nxj.bpm.designer.listeners.TreeAdapter;
import com.torrovo.nxj.bpm.designer.listeners.TreePopupListener;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.ACL;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * A JTree that has some processMediation specific functionality in it.
 */
public class ProcessTree extends JTree implements KeyListener, FocusListener, DragGestureListener, DragSourceListener, DropTargetListener {

    /**
     * Positions of the group children under a process node. They match the order in which
     * populateTree and createProcessNode add the groups, and every getChildAt lookup in this class
     * depends on that. Reordering the groups in either place without changing these values would
     * make the lookups return the wrong group. ACTIVITIES_NODE is the subprocesses group, which is
     * also the last child read by getSubprocessesNode.
     */
    public final static int  OPERANDS_NODE = 0;
    public final static int  STATUSES_NODE = 1;
    public final static int  POLICIES_NODE = 2;
    public final static int  ACL_NODE = 3;  
    public final static int  ACTIVITIES_NODE = 4;

    // Root Level Nodes Strings
    public final static String S_OPERANDS = DesignerMsg.getMessage("operands_txt");
    /**
     * Group labels are read from the message bundle once, when the class loads. testDropTarget
     * matches String group nodes against the same message keys, so group nodes must keep taking
     * their text from these keys. S_ACE is a fixed literal and is not localized.
     */
    public final static String S_POLICIES = DesignerMsg.getMessage("policies_txt");
    public final static String S_STATUSES = DesignerMsg.getMessage("statuses_txt");
    public final static String S_ACL = DesignerMsg.getMessage("acl_txt");
    public final static String S_ACE = "ace";
    public final static String S_SUBPROCS = DesignerMsg.getMessage("subprocesses_txt");

    /** For tree icons. This value is set along with the renderer in loadTreeIcons(). */
    public static String S_ICON_LOCATION = "/com/torrovo/nxj/bpm/designer/images";

    /** For tree icons. This value is set along with the renderer in loadTreeIcons(). */
    public static String S_IMAGE_EXT = "jpg";

    /** For tree icons. This value is set along with the renderer in loadTreeIcons(). */
    public static boolean S_IMAGE_SHOW_GROUP_ICON = true;

    /** What color does the text become when it gets selected? */
    public static Color TextSelectionBGColor = Color.black;

    /** What color does the text become when it gets selected FG color? */
    public static Color TextSelectionFGColor = Color.white;

    /** What color does the text become when it gets selected and not focused? */
    public static Color TextSelectionNonFocusedBGColor = Color.lightGray;

    /** What color does the text become when it gets selected and not focused FG color? */
    public static Color TextSelectionNonFocusedFGColor = Color.black;

    /**
     * One renderer shared by every ProcessTree, built by loadTreeIcons and null until that runs.
     * The focus handlers of any tree change its selection colors, so those colors change for all
     * trees at once.
     */
    private static ProcessTreeRenderer treeCellRenderer;

    /**
     * Set in initDragNDrop, which only the constructor that takes a TreeAdapter calls; in trees
     * built by the other constructor it stays null.
     */
    private DragSource dragSource = null;

    /**
     * Context of the drag that is running now. It is refreshed on each drag-source enter and over
     * event so that the cursor can be set on it.
     */
    private DragSourceContext dragSourceContext = null;

    private TreePath dragSelectionPath = null;

    /**
     * Selection saved when a drag enters this tree as a drop target. dragOver moves the selection
     * to the row under the pointer, and dragExit puts this saved path back.
     */
    private javax.swing.tree.TreePath beforeDragPath = null;

    /**
     * Receives mouse and will-expand events. Its popup action listener also carries out the copy
     * used when a drag starts and the delete used for a move.
     */
    private TreeAdapter myTreeAdapter = null;

    private static final String XP_THEME_ACTIVE = "win.xpstyle.themeActive";

    private static final String XP_COLOR_NAME = "win.xpstyle.colorName";

    private static final boolean isWindows = System.getProperty("os.name").startsWith("Windows");

    /**
     * Package-private node set by setDragOverNode, which also repaints the tree.
     */
    DefaultMutableTreeNode dragOverNode;

    /**
     * Source of the process mediation map that every id in populateTree is dereferenced against.
     * The mediator holds a reference back to this tree.
     */
    private DrawingMediator drawingMediator;
    /** The top most Process of the project. */
    private Process rootProcess;
    /**
     * Model root wrapping the process given to the constructor. Only the constructors assign it,
     * and the searches by process start here.
     */
    private DefaultMutableTreeNode root;

    /**
     * Builds the full interactive tree. It registers with the mediator, builds and fills the
     * model, then adds listeners, border, renderer, a global registration, the first selection,
     * drag and drop and the hover UI. The renderer installed is whichever one loadTreeIcons built
     * last.
     */
    public ProcessTree(TreeAdapter ta, DrawingMediator drawingMediator,
                                              com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess){

        super();
        this.drawingMediator = drawingMediator;
        drawingMediator.setProcessTree(this);   // Circ. Refs.
        this.rootProcess = rootProcess;

        // The root's user object is the process itself; populateTree reads it back with
        // getUserObject and casts it to Process.
        DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode(rootProcess));
        // The mediator gets events from this model. The initial content is built before setModel,
        // so those insertions are reported on the tree's previous model, not to this listener.
        model.addTreeModelListener(drawingMediator);    // hook up the listener who to be notified

        root = (DefaultMutableTreeNode) model.getRoot();
        // Groups are appended to the root, so the root must start with no children for the group
        // index constants to hold.
        populateTree(root);

        setModel(model);

        myTreeAdapter = ta;
        addMouseListener(myTreeAdapter);
        addTreeWillExpandListener(myTreeAdapter);
        // This tree is its own key listener; setEnableKeyListening can remove it and add it back
        // later.
        addKeyListener(this);

        // An empty outer border plus padding of 2, 3, 2 and 2 pixels (top, left, bottom, right)
        // around the rows.
        setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createEmptyBorder(),
                              BorderFactory.createEmptyBorder(2, 3, 2, 2)));


        // Lets have a tree cell renderer for our nice trees.
        setCellRenderer(treeCellRenderer);
        // Only this constructor registers the tree with DesignerGlobals; the two-argument
        // constructor does not.
        DesignerGlobals.setProcessTree(this);

        // Focus changes switch the shared renderer between the focused and non-focused selection
        // colors.
        addFocusListener(this);
        // Set the Start Node as the default selection,
        setSelectionPath(new TreePath(getRootNode().getPath()));


        // Drag and drop is set up only here, so trees from the other constructor neither start
        // drags nor accept drops.
        initDragNDrop();

        // One object acts as both the mouse-motion listener and the UI, so the hover row it tracks
        // is the row it reports to the renderer.
        TreeUI ui = new TreeUI();

        this.addMouseMotionListener(ui);

        // Reset the UI so we get the right flags to highlight the cursor
        // and set the cell height for the renderer.
        setUI(ui);
    }


    /**
     * Returns null for trees built by the two-argument constructor, which never sets the adapter.
     */
    public TreeAdapter getTreeAdapter() {

        return myTreeAdapter;
    }


    /**
     * Builds a lighter tree over the given process. It has no adapter, no model listener, no key
     * or focus listener and no drag and drop, but it still hands itself to
     * drawingMediator.setProcessTree and uses the hover UI and the shared renderer.
     */
    public ProcessTree(DrawingMediator drawingMediator, com.torrovo.nxj.bpm.engine.processMediation.Process process){

        super();
        this.drawingMediator = drawingMediator;
        drawingMediator.setProcessTree(this);   // Circ. Refs.
        this.rootProcess = process;

        // No model listener is added here, so the mediator gets no model events from this tree.
        DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode(process));

        root = (DefaultMutableTreeNode) model.getRoot();
        populateTree(root);

        setModel(model);

        setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createEmptyBorder(),
                              BorderFactory.createEmptyBorder(2, 3, 2, 2)));


        // Let's have a tree cell renderer for our nice trees.
        setCellRenderer(treeCellRenderer);

        // Set the Start Node as the default selection,
        setSelectionPath(new TreePath(getRootNode().getPath()));

        // Hover highlighting works in this tree too, even though it has no drag and drop.
        TreeUI ui = new TreeUI();
        this.addMouseMotionListener(ui);

        // Reset the UI so we get the right flags to highlight the cursor
        // and set the cell height for the renderer.
        setUI(ui);
    }

    public DrawingMediator getDrawingMediator() {

        return drawingMediator;
    }


    /**
     * The node wrapping the constructor's process; the searches by process and keyPressed use it.
     */
    public DefaultMutableTreeNode getRootNode() {

        return root;
    }


    public Process getRootProcess() {

        return rootProcess;
    }


    /**
     * Called when the tree is created or when we need to repopulate the tree.
     * @param root The node that will be the root, usually BPM.Process.
     */
    public void populateTree(DefaultMutableTreeNode root) throws ObjectDereferencingException {

        // The node's user object must be a Process, or the cast throws. Decision processes and
        // null user objects get no group children, which matches createProcessNode.
        Process proc = (Process) root.getUserObject();

        if (proc == null || proc instanceof Decision) {

            return;
        }

        ////////////////////////  OPERAND NODES  \\\\\\\\\\\\\\\\\\\\\\\\

        DefaultMutableTreeNode operandsNode =
                    new DefaultMutableTreeNode(DesignerMsg.getMessage("operands_txt"));

        Iterator operands = null;
        BPMObjectId operandId = null;

        // When the list is null the operands group is still added, left empty, so the groups keep
        // their fixed positions.
        if ( proc.getOperands() != null ) {

            operands = proc.getOperands().iterator();

            while(operands.hasNext()){

                operandId = (BPMObjectId) operands.next();
                // The id is resolved against the mediator's map. A failure raises
                // ObjectDereferencingException, which leaves populateTree with part of the tree
                // built.
                Operand operand = (Operand) operandId.dereference(drawingMediator.getProcessMediationMap());

                // Don't show operands that are graphical in existence, like the Drawing Object.
                if (!operand.getLabel().equals("Drawing")
                        && operand.getLabel().indexOf(DesignerPolicy.OPERAND_PREFIX) != 0
                        && !operand.getLabel().equals("BPM:Operand Meta Data")) {

                    // The indexOf test hides only labels that begin with OPERAND_PREFIX; a label
                    // that contains the prefix further on is still shown. Shown operands keep
                    // alphabetical order and get an ACL child.
                    doSortedTreeInsert((DefaultTreeModel) getModel(),
                                                    operandsNode,
                                                    createNodeWithACL(
                                                        operand));
                }
            }
        }

        // add the group node to the parent...
        root.add(operandsNode);

        ////////////////////////  STATUSES NODES  \\\\\\\\\\\\\\\\\\\\\\\\

        DefaultMutableTreeNode statusesNode =
                            new DefaultMutableTreeNode(DesignerMsg.getMessage("statuses_txt"));
        Iterator statuses = null;
        BPMObjectId statusId  = null;

        // Every status is shown without filtering, each with its own ACL child.
        if ( proc.getStatuses() != null) {

            statuses = proc.getStatuses().iterator();

            while(statuses.hasNext()){

                statusId = (BPMObjectId) statuses.next();
                    doSortedTreeInsert((DefaultTreeModel) getModel(),
                                                    statusesNode,
                                                    createNodeWithACL((Status)statusId.dereference(
                                                        drawingMediator.getProcessMediationMap())));
            }
        }

        // add the group node to the parent...
        root.add(statusesNode);

        ////////////////////////  POLICIES NODES  \\\\\\\\\\\\\\\\\\\\\\\\

        DefaultMutableTreeNode policiesNode =
                            new DefaultMutableTreeNode(DesignerMsg.getMessage("policies_txt"));
        Iterator policies = null;
        BPMObjectId policyId = null;

        if (proc.getPolicies() != null) {

            policies = proc.getPolicies().iterator();

            while(policies.hasNext()){

                policyId = (BPMObjectId) policies.next();
                // The policy type is read first because it decides whether the policy is listed at
                // all and whether its node gets an ACL child.
                Policy policy = (Policy) policyId.dereference(drawingMediator.getProcessMediationMap());

                // Read the policy type from the policy's metadata XML.
                String sMetadata = "";
                String sPolicyType = "";
                try {

                    // The metadata attribute holds XML whose root element may have a policy_type
                    // child. That child's text becomes sPolicyType, and it stays empty when any
                    // step of the chain yields null.
                    sMetadata = policy.getAttribute(DesignerPolicy.KEY_POLICY_METADATA);
                    XMLObject xmlObject = new XMLObject(sMetadata);
                    Element metadataRoot = xmlObject.toElement();
                    Element policyTypeElement = metadataRoot.getChild("policy_type");
                    sPolicyType = policyTypeElement.getText();
                }
                catch (NullPointerException npe) {

                    // Policies without type metadata are treated as ordinary policies.
                }

                // Don't show STOP node policies under the user defined policy list.
                if (DesignerPolicy.TYPE_STOP_NODE.equals(sPolicyType)) {

                    // Stop-node policies get no node from this overload; populateTree with three
                    // arguments still lists them.
                    continue;
                }

                DefaultMutableTreeNode node = null;

                // Swimlane and timer policies are shown without an ACL node.
                if (sPolicyType.equals("_SwimlaneToolPolicy")
                        || sPolicyType.equals("_TimerToolPolicyAction")) {

                    // Swimlane and timer policies become plain nodes with no ACL child, unlike
                    // every other policy.
                    node = new DefaultMutableTreeNode(policyId.dereference(drawingMediator.getProcessMediationMap()));
                }
                else {

                    // Add everything else
                    node = createNodeWithACL((Policy) policyId.dereference(drawingMediator.getProcessMediationMap()));
                }

                // All listed policies are kept in alphabetical order by label within the group.
                doSortedTreeInsert((DefaultTreeModel) getModel(),
                                    policiesNode,
                                    node);
            }
        }

        // add the group node to the parent...
        root.add(policiesNode);


        ////////////////////////  ACL NODES  \\\\\\\\\\\\\\\\\\\\\\\\

        DefaultMutableTreeNode aclNode = new DefaultMutableTreeNode(DesignerMsg.getMessage("acl_txt"));

        Iterator aclIterator = null;

        if (proc.getACL() != null) {

            aclIterator = proc.getACL().iterator();
            while(aclIterator.hasNext()){

                // ACL entries are held as ACE objects rather than ids, so nothing is dereferenced.
                // Each ACE becomes a leaf sorted by its name.
                ACE ace = (ACE) aclIterator.next();
                doSortedTreeInsert((DefaultTreeModel) getModel(),
                                    aclNode,
                                    new DefaultMutableTreeNode(ace));
            }
        }

        // add the group node to the parent...
        root.add(aclNode);

        ////////////////////////  SUBPROCESS NODES  \\\\\\\\\\\\\\\\\\\\\\\\
        DefaultMutableTreeNode subprocessesNode = new DefaultMutableTreeNode(DesignerMsg.getMessage("subprocesses_txt"));

        Iterator procIterator = null;
        BPMObjectId procId = null;

        if (proc.getSubprocesses() != null) {

            procIterator = proc.getSubprocesses().iterator();

            while(procIterator.hasNext()){

                // get a process off the iterator
                procId = (BPMObjectId) procIterator.next();
                // A subprocess node starts empty; it is filled below once it has been placed in
                // the group.
                DefaultMutableTreeNode node = new DefaultMutableTreeNode((Process) procId.dereference(drawingMediator.getProcessMediationMap()));

                // The four-argument overload sorts the same way, but it takes the new node's label
                // only from a ProcessMediationObject or ACE user object.
                doSortedTreeInsert((DefaultTreeModel) getModel(),
                                                subprocessesNode,
                                                node,
                                                drawingMediator);

                // Recursion fills the subprocess with its own five groups, so the tree depth
                // follows the nesting of subprocesses. A Decision subprocess stays a leaf.
                populateTree(node);
            }
        }

        // add the group node to the parent...
        root.add(subprocessesNode);
    }

    /**
     * Called to populate a node specified by the root param with nodes that are
     * children of it.
     * @param root The node to populate.
     * @param p_processMediationMap All of the data in the drawing.
     */
    public void populateTree(DefaultMutableTreeNode root, Map p_processMediationMap)
                                            throws ObjectDereferencingException {

        // Unlike the single-argument overload, a Decision user object is not turned away here.
        Process proc = (Process) root.getUserObject();

        if (proc == null) {
            return;
        }

        // grab all of the group nodes
        DefaultMutableTreeNode operandsNode = (DefaultMutableTreeNode) root.getChildAt(OPERANDS_NODE);
        // The node must already have its five groups, for example from createProcessNode. On a
        // node with no children, getChildAt throws ArrayIndexOutOfBoundsException.
        DefaultMutableTreeNode statusesNode = (DefaultMutableTreeNode) root.getChildAt(STATUSES_NODE);
        DefaultMutableTreeNode policiesNode = (DefaultMutableTreeNode) root.getChildAt(POLICIES_NODE);
        DefaultMutableTreeNode subprocessesNode = (DefaultMutableTreeNode) root.getChildAt(ACTIVITIES_NODE);
        DefaultMutableTreeNode aclNode = (DefaultMutableTreeNode) root.getChildAt(ACL_NODE);

        BPMObjectId objectId = null;
        // An object belongs to this process when its owning process id equals rootId, tested as
        // compareTo == 0, which is plain string equality.
        String rootId = proc.getId();

        // Iterate through the map and attach every object owned by this process
        Iterator iterator = p_processMediationMap.keySet().iterator();
        iterator = p_processMediationMap.keySet().iterator();

        // Every entry in the whole map is scanned for each process populated, and the recursion
        // for subprocesses scans the map again.
        while (iterator.hasNext()) {

            objectId = (BPMObjectId) iterator.next(); // the key
            Object object = p_processMediationMap.get(objectId);

            // Policy, Operand and Status entries must have a non-null owning process, since
            // getProcess().getId() is called on them directly. Only Process entries have their
            // parent checked for null.
            if (object instanceof Policy
                    && ((Policy) object).getProcess().getId().compareTo(rootId) == 0) {

                Policy policy = (Policy) object;
                // The policy id is recorded on the process, and the policy is re-pointed to a new
                // id built from the same id string before its node is inserted.
                proc.addPolicy(objectId);
                policy.setProcess(new BPMObjectId(proc.getId()));

                doSortedTreeInsert((DefaultTreeModel) getModel(),
                                                policiesNode,
                                                createNodeWithACL(
                                                    (ProcessMediationObject) object));
            } else if (object instanceof Operand
                    && ((Operand) object).getProcess().getId().compareTo(rootId) == 0) {

                Operand operand = (Operand) object;
                // The operand is recorded on the process even when its label hides it below; only
                // its tree node is skipped.
                proc.addOperand(objectId);
                operand.setProcess(new BPMObjectId(proc.getId()));

                if (!operand.getLabel().equals("Drawing")
                        && operand.getLabel().indexOf(DesignerPolicy.OPERAND_PREFIX) != 0
                        && !operand.getLabel().equals("BPM:Operand Meta Data")) {

                    doSortedTreeInsert((DefaultTreeModel) getModel(),
                                                        operandsNode,
                                                        createNodeWithACL(
                                                            (ProcessMediationObject) object));
                }
            } else if (object instanceof Status
                    && ((Status) object).getProcess().getId().compareTo(rootId) == 0) {

                Status status = (Status) object;
                // Statuses are recorded on the process and always get a node with an ACL child.
                proc.addStatus(objectId);
                status.setProcess(new BPMObjectId(proc.getId()));

                doSortedTreeInsert((DefaultTreeModel) getModel(),
                                                statusesNode,
                                                createNodeWithACL(
                                                    (ProcessMediationObject) object));
            } else if (object instanceof Process
                    && ((Process) object).getParent() != null
                    && ((Process) object).getParent().getId().compareTo(rootId) == 0) {

                DefaultMutableTreeNode procNode = new DefaultMutableTreeNode((Process) p_processMediationMap.get(objectId));

                // The subprocess node gets five empty groups from createProcessNode, and the
                // recursive call fills them from the same map before the node is inserted.
                procNode = createProcessNode((Process) object);
                populateTree(procNode, p_processMediationMap);
                doSortedTreeInsert((DefaultTreeModel) getModel(),
                                                subprocessesNode,
                                                procNode);
            }

            // Every entry, whether it matched this process or not, is added to the mediator's map.
            // The cast requires each value to be a ProcessMediationObject.
            drawingMediator.addToProcessMediationMap( (ProcessMediationObject) object);
        }

        // Requires proc.getACL() to be non-null; the entries go into the ACL group in sorted
        // order.
        Iterator aceIterator = proc.getACL().iterator();
        while (aceIterator.hasNext()) {

            ACE ace = (ACE) aceIterator.next();
            doSortedTreeInsert((DefaultTreeModel) getModel(),
                                aclNode,
                                new DefaultMutableTreeNode(ace));
        }
    }


    /**
     * Called to populate a node specified by the root param with the group nodes
     * of the given process.
     * @param root The node to populate.
     * @param proc The process whose children are added.
     * @param owner The owning process.
     */
    public void populateTree(DefaultMutableTreeNode root, Process proc, Process owner)
                                            throws ObjectDereferencingException {

        // Fills root with the five groups of the proc argument rather than of root's user object.
        // Unlike the single-argument overload, it lists every policy, including stop-node,
        // swimlane and timer ones, each with an ACL child.
        if (proc == null) {
            return;
        }

        BPMObjectId pid = new BPMObjectId(proc.getId());

        ////////////////////////  OPERAND NODES  \\\\\\\\\\\\\\\\\\\\\\\\

        DefaultMutableTreeNode operandsNode =
                    new DefaultMutableTreeNode(DesignerMsg.getMessage("operands_txt"));   // OPERANDS_NODE

        Iterator operands = null;
        BPMObjectId operandId = null;

        if ( proc.getOperands() != null ) {

            operands = proc.getOperands().iterator();

            while(operands.hasNext()){

                operandId = (BPMObjectId) operands.next();
                Operand operand = (Operand) operandId.dereference(drawingMediator.getProcessMediationMap());

                if (!operand.getLabel().equals("Drawing")
                        && operand.getLabel().indexOf(DesignerPolicy.OPERAND_PREFIX) != 0
                        && !operand.getLabel().equals("BPM:Operand Meta Data")) {

                    // This uses the same operand filter as the single-argument overload, so the
                    // same labels stay hidden.
                    doSortedTreeInsert((DefaultTreeModel) getModel(),
                                                    operandsNode,
                                                    createNodeWithACL(
                                                        operand));
                }
            }
        }

        // add the group node to the parent...
        root.add(operandsNode);

        ////////////////////////  STATUSES NODES  \\\\\\\\\\\\\\\\\\\\\\\\

        DefaultMutableTreeNode statusesNode =
                            new DefaultMutableTreeNode(DesignerMsg.getMessage("statuses_txt"));     // STATUSES_NODE
        Iterator statuses = null;
        BPMObjectId statusId  = null;

        if ( proc.getStatuses() != null) {

            statuses = proc.getStatuses().iterator();

            while(statuses.hasNext()){

                statusId = (BPMObjectId) statuses.next();

                // Statuses are shown unfiltered, each with an ACL child.
                doSortedTreeInsert((DefaultTreeModel) getModel(),
                                                statusesNode,
                                                createNodeWithACL(
                                                    (Status) statusId.dereference(drawingMediator.getProcessMediationMap())));
            }
        }

        // add the group node to the parent...
        root.add(statusesNode);

        ////////////////////////  POLICIES NODES  \\\\\\\\\\\\\\\\\\\\\\\\

        DefaultMutableTreeNode policiesNode =
                            new DefaultMutableTreeNode(DesignerMsg.getMessage("policies_txt"));      // POLICIES_NODE
        Iterator policies = null;
        BPMObjectId policyId = null;

        if (proc.getPolicies() != null) {

            policies = proc.getPolicies().iterator();

            while(policies.hasNext()){

                policyId = (BPMObjectId) policies.next();

                // No metadata is read here, so every policy type gets a node with its ACL child.
                doSortedTreeInsert((DefaultTreeModel) getModel(),
                                policiesNode,
                                createNodeWithACL(
                                    (Policy) policyId.dereference(
                                        drawingMediator.getProcessMediationMap())));
            }
        }

        // add the group node to the parent...
        root.add(policiesNode);


        ////////////////////////  ACL NODES  \\\\\\\\\\\\\\\\\\\\\\\\

        DefaultMutableTreeNode aclNode = new DefaultMutableTreeNode(DesignerMsg.getMessage("acl_txt"));     // ACL_NODE

        Iterator aclIterator = null;

        if (proc.getACL() != null) {

            aclIterator = proc.getACL().iterator();
            while(aclIterator.hasNext()){

                ACE ace = (ACE) aclIterator.next();
                // The process's own ACEs go into its ACL group, sorted by name.
                doSortedTreeInsert((DefaultTreeModel) getModel(),
                                    aclNode,
                                    new DefaultMutableTreeNode(ace));
            }
        }

        // add the group node to the parent...
        root.add(aclNode);

        ////////////////////////  SUBPROCESS NODES  \\\\\\\\\\\\\\\\\\\\\\\\
        DefaultMutableTreeNode subprocessesNode = new DefaultMutableTreeNode(DesignerMsg.getMessage("subprocesses_txt"));   // ACTIVITIES_NODE

        Iterator procIterator = null;
        BPMObjectId procId = null;

        if (proc.getSubprocesses() != null) {

            procIterator = proc.getSubprocesses().iterator();

            while(procIterator.hasNext()){

                // get a process off the iterator
                procId = (BPMObjectId) procIterator.next();

                // The subprocess node starts empty and is filled after it has been inserted.
                DefaultMutableTreeNode node = new DefaultMutableTreeNode((Process) procId.dereference(drawingMediator.getProcessMediationMap()));

                doSortedTreeInsert((DefaultTreeModel) getModel(),
                                                subprocessesNode,
                                                node,
                                                drawingMediator);

                // Deeper levels are filled by the single-argument overload, so from there down its
                // policy filtering applies.
                populateTree(node);
            }
        }

        // add the group node to the parent...
        root.add(subprocessesNode);
    }


    /**
     * Stores the node and repaints the whole tree so that painting can take the new value into
     * account.
     */
    public void setDragOverNode(javax.swing.tree.DefaultMutableTreeNode value) {
        dragOverNode = value;
        repaint();
    }


    /**
     * Adds ace to the ACL group of proc's node in sorted order. Unlike updateActivityACL, it does
     * not skip duplicates and does not reload the group. If proc is not in the tree, nothing
     * happens.
     */
    public void updateACL(Process proc, ACE ace) {

        // The search starts at the root and yields null when proc is not in the tree.
        DefaultMutableTreeNode targetNode = searchTreeForProcess(proc, root);

        if(targetNode == null){
            return;
        }

        // The target must carry the five groups; a childless node makes getChildAt throw instead
        // of returning null.
        DefaultMutableTreeNode aclNode = getACLNode(targetNode);

        if(aclNode == null){
            return;
        }

        DefaultTreeModel dtm = (DefaultTreeModel) getModel();

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(ace);

        // The model is installed by now, so insertNodeInto reports the insertion to the model's
        // listeners, including the mediator for the full constructor.
        doSortedTreeInsert(dtm, aclNode, node);
    }


    /**
     * Called to add or insert an ActivityACL node to the tree.
     * @param proc Activity the entry is to be added to.
     * @param ace ACL entry to add to the nodes.
     */
    public void updateActivityACL(Process proc, ACE ace) {

        // Does nothing when the process has no node in this tree.
        DefaultMutableTreeNode node = searchTreeForProcess(proc, root);        
        if(node == null){
            return;
        }

        DefaultMutableTreeNode aclNode = getACLNode(node);

        if (aclNode == null) {

            return;
        }

        // Make sure that this entry doesn't exist already
        Enumeration n = aclNode.children();
        // Every existing child of the ACL group must hold an ACE, as the cast requires. The first
        // entry that matches under equalsIgnoreNull ends the method with nothing added.
        while (n.hasMoreElements()) {

            DefaultMutableTreeNode aceNode = (DefaultMutableTreeNode) n.nextElement();
            ACE aceEntry = (ACE) aceNode.getUserObject();
            if (aceEntry.equalsIgnoreNull(ace)) {

                return;
            }
        }

        // After the sorted insert, reload fires a structure change for the ACL group so views
        // rebuild that subtree.
        DefaultTreeModel dtm = (DefaultTreeModel) getModel();

        DefaultMutableTreeNode aceNode = new DefaultMutableTreeNode(ace);
        doSortedTreeInsert(dtm, aclNode, aceNode);

        // force the tree to reflect painted expanded so we can see changes!
        dtm.reload(aclNode);
    }

    /**
     * Removes an activities ACL settings and nodes from
     * the current process node
     * @param proc Activity the entries are to be removed from.
     */
    public void removeActivityACL(Process proc) {

        // Does nothing when the process has no node in this tree.
        DefaultMutableTreeNode node = searchTreeForProcess(proc, root);

        if (node == null) {
            return;
        }

        DefaultMutableTreeNode aclNode = getACLNode(node);

        if (aclNode == null) {

            return;
        }

        DefaultTreeModel dtm = (DefaultTreeModel) getModel();

        // removeAllChildren changes the nodes directly and fires no model events. The reload below
        // is what makes the views drop the removed entries.
        aclNode.removeAllChildren();

        // force repaint so we can see changes!
        dtm.reload(aclNode);
    }

    /**
     * Removes every child of the process's policies group whose user object equals the given
     * policy, then reloads that group. A null policy removes nothing but still triggers the
     * reload.
     */
    public void removeSwimLanePolicy(Process proc, DesignerPolicy policy) {

        DefaultMutableTreeNode node = searchTreeForProcess(proc, root);

        if (node == null) {
            return;
        }

        DefaultMutableTreeNode policyNode = getPoliciesNode(node);

        if (policyNode == null) {

            return;
        }

        DefaultTreeModel dtm = (DefaultTreeModel) getModel();

        // The loop runs from the last index down so that removing child i does not shift the
        // children still to be checked.
        for (int i = policyNode.getChildCount() - 1; i >= 0; i--) {

            DefaultMutableTreeNode child = (DefaultMutableTreeNode) policyNode.getChildAt(i);
            if (policy != null && policy.equals(child.getUserObject())) {

                // A direct node removal fires no event, so the reload after the loop is required
                // for the view to update.
                policyNode.remove(i);
            }
        }

        // force repaint so we can see changes!
        dtm.reload(policyNode);
    }


    /**
     * Returns null when proc is not found anywhere under the root.
     */
    public DefaultMutableTreeNode getTreeNodeForProcess(Process proc) {

        return searchTreeForProcess(proc, root);
    }


    /**
     * This is a recursive function to search the cellular model of
     * DefaultMutableNodes (jtree nodes) for a given process.
     * The called will continue to call this method for each subprocess.
     */
    private static DefaultMutableTreeNode searchTreeForProcess(
        Process processToSearch,
        DefaultMutableTreeNode startNode
        ) {

        // The cast requires every visited node to hold a Process. Only the start node and children
        // of subprocess groups are visited, never group or member nodes.
        Process process = (Process) startNode.getUserObject();

        if (((Object) process).equals(processToSearch)) {

            return startNode;
        }

        // A node with no children, such as a Decision, ends this branch of the search.
        if (startNode.getChildCount() == 0) {
            return null;
        }

        // The search is depth-first and returns the first match. For root A with subprocesses B
        // (holding C) and D, a search for D visits A, B, C and then D.
        DefaultMutableTreeNode subprocessesNode = getSubprocessesNode(startNode);
        Enumeration en = subprocessesNode.children();

        while (en.hasMoreElements()) {

            DefaultMutableTreeNode processNode = (DefaultMutableTreeNode) en.nextElement();
            DefaultMutableTreeNode returnedNode = searchTreeForProcess(processToSearch, processNode);

            if (returnedNode != null) {

                return returnedNode;
            }
        }

        return null;
    }


    /**
     * Takes the last child rather than index 4. The two are the same node only while a process
     * node has exactly its five groups.
     */
    public static DefaultMutableTreeNode getSubprocessesNode(DefaultMutableTreeNode processNode) {

        return (DefaultMutableTreeNode) processNode.getLastChild();
    }


    public  DefaultMutableTreeNode getStatusesNode(DefaultMutableTreeNode processNode) {

        return (DefaultMutableTreeNode) processNode.getChildAt(STATUSES_NODE);
    }


    public  DefaultMutableTreeNode getPoliciesNode(DefaultMutableTreeNode processNode) {

        return (DefaultMutableTreeNode) processNode.getChildAt(POLICIES_NODE);
    }


    public DefaultMutableTreeNode getOperandsNode(DefaultMutableTreeNode processNode) {

        return (DefaultMutableTreeNode) processNode.getChildAt(OPERANDS_NODE);
    }


    /**
     * Static like getSubprocessesNode so that the static search helpers can use it. It reads the
     * fixed ACL position and throws on a node with fewer than four children.
     */
    public static DefaultMutableTreeNode getACLNode(DefaultMutableTreeNode processNode) {

        return (DefaultMutableTreeNode) processNode.getChildAt(ACL_NODE);
    }


    /**
     * called to create a dead leave node that is not hooked to the
     * Cellular Model of the tree. This node contains a process and five
     * empty group nodes below that.
     * @param processMediationObject The process to bind to the first node.
     */
    public DefaultMutableTreeNode createProcessNode(Process processMediationObject){

        // The node returned is detached from the model, and adding it with insertNodeInto reports
        // it to listeners.
        DefaultMutableTreeNode returnNode = new DefaultMutableTreeNode(processMediationObject);

        // return now if we have a decision node
        if (processMediationObject instanceof Decision) {

            // A Decision gets no groups, matching populateTree, which also skips decisions.
            return returnNode;
        }

        // Groups are added in the same order as the index constants, and with labels from the same
        // message keys as populateTree, so both kinds of node look the same to the lookups and to
        // testDropTarget.
        returnNode.add(new DefaultMutableTreeNode(S_OPERANDS));
        returnNode.add(new DefaultMutableTreeNode(S_STATUSES));
        returnNode.add(new DefaultMutableTreeNode(S_POLICIES));
        returnNode.add(new DefaultMutableTreeNode(S_ACL));
        returnNode.add(new DefaultMutableTreeNode(S_SUBPROCS));

        return returnNode;
    }

    /**
     * Creates a node for the object with a child node holding its ACL entries.
     */
    public DefaultMutableTreeNode createNodeWithACL(ProcessMediationObject pmObj) {

        // The ACL child is always added, even when the object has no entries or a null ACL, so
        // every such node has exactly one child at creation.
        DefaultMutableTreeNode returnNode = new DefaultMutableTreeNode(pmObj);

        DefaultMutableTreeNode aclNode = createACLNode(pmObj.getACL());
        returnNode.add(aclNode);
        return returnNode;
    }


    /**
     * Called to create a node that will be fully populated.
     */
    public DefaultMutableTreeNode createPopulatedProcessNode(Process processMediationObject){

        // The node is detached but fully built through populateTree; a Decision process comes back
        // as a leaf.
        DefaultMutableTreeNode processNode = new DefaultMutableTreeNode(processMediationObject);
        populateTree(processNode);
        return processNode;
    }

    public DefaultMutableTreeNode createACLNode(ACL acl){

        // ACEs are added directly in ACL order rather than sorted, and no model events are fired,
        // since the node is not yet in the model.
        DefaultMutableTreeNode aclNode = new DefaultMutableTreeNode(DesignerMsg.getMessage("acl_txt"));
        if(acl != null){
            Iterator aces = acl.iterator();
            while(aces.hasNext()){

                ACE ace = (ACE) aces.next();
                aclNode.add(new DefaultMutableTreeNode(ace));
            }
        }

        return aclNode;
    }


    /**
     * Returns the last component of the selection path, or null when nothing is selected.
     */
    public DefaultMutableTreeNode getSelectedNode() {

        if (getSelectionPath() == null) {
            return null;
        }
        return (DefaultMutableTreeNode) getSelectionPath().getLastPathComponent();
    }


    /**
     * Requires a selection: getSelectionPath() is dereferenced without the null check that
     * getSelectedNode makes.
     */
    public Object getSelectedUserObject() {

        return ((DefaultMutableTreeNode) getSelectionPath().getLastPathComponent()).getUserObject();
    }

    /** Retrieve the static tree cell renderer for use elsewhere */
    public static ProcessTreeRenderer getTreeCellRenderer() {

        return treeCellRenderer;
    }

    /**
     * Reads the tree icon settings (TREEICON_LOCATION, TREEICON_IMGTYPE,
     * TREEICON_SHOW_GROUP) from the given configuration and creates the
     * shared tree cell renderer from them.
     *
     * <PRE>
     *  example: TREEICON_LOCATION = /com/torrovo/nxj/bpm/designer/images
     *           TREEICON_IMGTYPE = gif | jpg
     * </PRE>
     */
    public static void loadTreeIcons(Properties config) {

        // A missing key falls back to the same default as the field's initial value.
        S_ICON_LOCATION = config.getProperty("TREEICON_LOCATION",
                "/com/torrovo/nxj/bpm/designer/images");

        S_IMAGE_EXT = config.getProperty("TREEICON_IMGTYPE", "jpg");

        // Boolean.valueOf accepts only "true", ignoring case; a value such as "yes" turns group
        // icons off.
        S_IMAGE_SHOW_GROUP_ICON = Boolean.valueOf(config.getProperty(
                "TREEICON_SHOW_GROUP", "true")).booleanValue();

        // The new renderer replaces the shared one. Trees built earlier keep the renderer they
        // were given, while their focus handlers recolor this new one.
        treeCellRenderer = new ProcessTreeRenderer(S_IMAGE_EXT, S_ICON_LOCATION, S_IMAGE_SHOW_GROUP_ICON);
    }

    /**
     * Writes the icon location and image type only; this method does not write the group-icon
     * flag.
     */
    public static void saveTreeIcons(Properties config) {

        config.setProperty("TREEICON_LOCATION", S_ICON_LOCATION);
        config.setProperty("TREEICON_IMGTYPE", S_IMAGE_EXT);
    }


    /**
     * Used to keep the tree in sorted order...
     */
    public static void doSortedTreeInsert(DefaultTreeModel dtm,
            DefaultMutableTreeNode parent, DefaultMutableTreeNode node) {

        // Finds the insertion index by counting children whose label sorts strictly below the new
        // label, stopping at the first that does not. The order uses case-sensitive
        // String.compareTo, so with children "Alpha" and "beta", a new "Gamma" lands between them.
        // A new label equal to an existing one goes before it.
        int index = 0;
        Enumeration children = parent.children();
        DefaultMutableTreeNode childNode = null;
        Object userObj = null;

        // A user object that is none of the three types leaves the label empty, and no label sorts
        // below the empty string, so such a node lands at index 0.
        String labelNew = "";   // avoid null pointer

        if (node.getUserObject() instanceof String) {
            labelNew = (String) node.getUserObject();
        } else if (node.getUserObject() instanceof ProcessMediationObject) {
            labelNew = ( (ProcessMediationObject) node.getUserObject()).getLabel();
        } else if (node.getUserObject() instanceof ACE) {
            labelNew = ( (ACE) node.getUserObject()).getName();
        }

        while (children.hasMoreElements()) {

            childNode = (DefaultMutableTreeNode) children.nextElement();
            userObj = childNode.getUserObject();

            // A child whose user object is none of the three types, or is null, falls to the else
            // branch and ends the scan.
            if (userObj instanceof String
                    && ((String) userObj).compareTo(labelNew) < 0) {

                index++;
                continue;
            } else if (userObj instanceof ACE
                    && ((ACE) userObj).getName().compareTo(labelNew) < 0) {

                index++;
                continue;

            } else if (userObj instanceof ProcessMediationObject
                    && ((ProcessMediationObject) userObj).getLabel().compareTo(labelNew) < 0) {

                index++;
                continue;
            } else {

                break;
            }
        }

        // insertNodeInto adds the child and fires the insertion event on dtm, so listeners of that
        // model see the change.
        dtm.insertNodeInto(node, parent, index);
    }


    /**
     * Used to keep the tree in sorted order...
     */
    public static void doSortedTreeInsert(DefaultTreeModel dtm,
            DefaultMutableTreeNode parent, DefaultMutableTreeNode node, DrawingMediator dm) {

        // The scan is the same as in the three-argument version, but a new node holding a String
        // keeps the empty label and so always goes to index 0.
        int index = 0;
        Enumeration children = parent.children();
        DefaultMutableTreeNode childNode = null;
        Object userObj = null;

        String labelNew = "";   // avoid null pointer

        if (node.getUserObject() instanceof ProcessMediationObject) {

            labelNew = ( (ProcessMediationObject) node.getUserObject()).getLabel();
        } else if (node.getUserObject() instanceof ACE) {

            labelNew = ( (ACE) node.getUserObject()).getName();
        }

        while (children.hasMoreElements()) {

            childNode = (DefaultMutableTreeNode) children.nextElement();
            userObj = childNode.getUserObject();

            if (userObj instanceof String
                    && ((String) userObj).compareTo(labelNew) < 0) {

                index++;
                continue;
            } else if (userObj instanceof ACE
                    && ((ACE) userObj).getName().compareTo(labelNew) < 0) {

                index++;
                continue;
            } else if (userObj instanceof ProcessMediationObject
                    && ((ProcessMediationObject) userObj).getLabel().compareTo(labelNew) < 0) {

                index++;
                continue;
            } else {

                break;
            }
        }

        dtm.insertNodeInto(node, parent, index);
    }

    public void keyTyped(KeyEvent event) {
    }

    /**
     * If nothing is selected, the root is selected, so the actions started on key release have a
     * node to act on.
     */
    public void keyPressed(KeyEvent event) {

        // Make sure something is selected so key actions have a target
        if (getSelectedNode() == null) {

            setSelectionPath(new TreePath(getRootNode()));
        }
    }

    /**
     * Handles the tree's keyboard shortcuts for edit, paste, copy and delete.
     */
    public void keyReleased(KeyEvent event) {

        // Skip events another listener has already consumed.
        if (event.isConsumed()) {

            // The consume at the end of this method marks the event, so a second delivery of the
            // same event is ignored here.
            return;
        }

        char keyChar = event.getKeyChar();
        int keyCode = event.getKeyCode();
        int modifiers = event.getModifiers();

        // The actions go to the popup listener of the frame listener's tree adapter, reached
        // through the mediator, not to this tree's own adapter field.
        TreePopupListener treeListener =
            (TreePopupListener) this.drawingMediator.getDesignerFrameListener().
            getTreeAdapter().getPopupActionListener();

        // Ctrl+D and Ctrl+L return before the consume call, so the event stays unconsumed for
        // other listeners.
        if (keyCode == KeyEvent.VK_D && event.isControlDown()) {      // ctrl - d

            return;
        } else if (keyCode == KeyEvent.VK_L && event.isControlDown()) {   // ctrl - l

            return;
        } else if (keyCode == KeyEvent.VK_E && event.isControlDown()) {

            treeListener.performEdit();
        } else if (keyCode == KeyEvent.VK_V && event.isControlDown()) {

            treeListener.performPaste();
        } else if (keyCode == KeyEvent.VK_C && event.isControlDown() && !event.isShiftDown()) {

            // The !isShiftDown test keeps Ctrl+Shift+C out of this branch, so that combination
            // reaches the clip-pad copy below instead of an ordinary copy.
            treeListener.performCopy();
        } else if (keyCode == KeyEvent.VK_DELETE) {

            // Delete fires with any modifiers held.
            treeListener.performDelete();
        } else if (keyCode == KeyEvent.VK_C && event.isShiftDown() && event.isControlDown()) {

            treeListener.performCopyToClipPad();
        }

        // Every key that gets here is consumed, including keys with no shortcut.
        event.consume();
    }

    public void focusGained(FocusEvent fe) {

        // These colors are set on the shared renderer, and revalidate lays the tree out again with
        // them.
        treeCellRenderer.setTextSelectionColor(TextSelectionFGColor);
        treeCellRenderer.setBackgroundSelectionColor(TextSelectionBGColor);
        revalidate();
    }

    public void focusLost(FocusEvent fe) {

        // Focus loss applies the non-focused pair, so a selection in an inactive tree is drawn
        // light gray with black text.
        treeCellRenderer.setTextSelectionColor(TextSelectionNonFocusedFGColor);
        treeCellRenderer.setBackgroundSelectionColor(TextSelectionNonFocusedBGColor);
        revalidate();
    }


    private void initDragNDrop() {

        // This tree is both the component the drag starts from and the gesture listener, for copy
        // or move actions.
        dragSource = DragSource.getDefaultDragSource();
        java.awt.dnd.DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(
                                                      this, //component where drag originates
                                                      DnDConstants.ACTION_COPY_OR_MOVE,
                                                      this);
        // Remove action bit 4 from the supported source actions.
        dgr.setSourceActions(dgr.getSourceActions() & ~4);
        // Building the DropTarget attaches it to this component, so the local variable does not
        // need to be kept.
        DropTarget dropTarget = new DropTarget(this, this);
    }


    /**
     * Starts a drag by running the popup listener's copy, then using whatever that put on the
     * local clipboard as the transferable. The selected node is recorded as the original data so a
     * drop in this tree can delete it for a move.
     */
    public void dragGestureRecognized(DragGestureEvent dge) {

        DefaultMutableTreeNode selectedNode = getSelectedNode();
        if (selectedNode != null) {

            ProcessTreeSelection ptSelect = null;
            ((TreePopupListener) getTreeAdapter().getPopupActionListener()).performCopy();
            // The cast requires the clipboard to hold a ProcessTreeSelection after the copy.
            ptSelect = (ProcessTreeSelection) DesignerFrameListener.getLocalClipboard().getContents(this);

            Cursor cursor = DragSource.DefaultCopyDrop;

            ptSelect.setOriginalSelectedData(this, selectedNode);
            dragSource.startDrag(dge, cursor,
                                 ptSelect, this);
            // The drag is recorded globally with its transferable, and drop clears it again.
            DesignerFrameListener.setDragInProgress(true, ptSelect);
        }
    }


    /**
     * Maps a drop action to a cursor: ACTION_MOVE gives the move cursor, and any other action
     * gives the copy cursor.
     */
    private Cursor selectCursor(int actionRecognized) {

        if(actionRecognized == DnDConstants.ACTION_MOVE){
            return DragSource.DefaultMoveDrop;
        } else {
            return DragSource.DefaultCopyDrop;
        }
    }

    /**
     *
     * Drag Source Listener methods
     */
    public void dragEnter(DragSourceDragEvent dsde) {
        // The cursor follows the global accepted flag, which this class's drop-side dragOver
        // updates, not the drop action in the event.
        dragSourceContext = dsde.getDragSourceContext();
        final int sourceActions = dsde.getDropAction();

        if (DesignerFrameListener.getIsDropTargetAccepted()){
            dragSourceContext.setCursor(DragSource.DefaultCopyDrop);
        }
        else{
            dragSourceContext.setCursor(DragSource.DefaultCopyNoDrop);
        }
    }


    public void dragOver(DragSourceDragEvent dsde) {

        // Set the cursor according to whether the current drop target accepts the drag.
        dragSourceContext = dsde.getDragSourceContext();
        final int sourceActions = dsde.getDropAction();
        // As in dragEnter, the cursor shows whether the target under the pointer last reported the
        // drop as acceptable.
        if (DesignerFrameListener.getIsDropTargetAccepted()){
            dragSourceContext.setCursor(DragSource.DefaultCopyDrop);
        }
        else{
            dragSourceContext.setCursor(DragSource.DefaultCopyNoDrop);
        }
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    public void dragExit(DragSourceEvent dsde) {
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    /**
     * Drop Target Listener Methods
     * @param dtde DropTargetDragEvent
     */

    public void dragEnter(DropTargetDragEvent dtde) {
        // The selection is saved because dragOver moves it to each row the pointer passes over.
        beforeDragPath = getSelectionPath();
    }

    //   The dragOver method keeps track of which path is currently being dragged over.
    public void dragOver(DropTargetDragEvent dtde) {
        // Selects the row under the pointer as feedback, works out the real dragged object, and
        // stores in the global flag whether that row would accept it.
        Point p = dtde.getLocation();
        TreePath destinationPath = getPathForLocation(p.x, p.y);

        if (destinationPath != null) {
            setSelectionPath(destinationPath);
            DefaultMutableTreeNode targetTreeNode = (DefaultMutableTreeNode) destinationPath.getLastPathComponent();
            DesignerTransferable  draggedObject = (DesignerTransferable) DesignerFrameListener.getCurrentDraggable();

            // With no draggable recorded globally, the accepted flag keeps its last value.
            if(draggedObject == null){
                return;
            }

            // A clip-pad entry is unwrapped in order: drawing item first, then tree item, and only
            // when both are null, a folder.
            if(draggedObject instanceof ClipPadSelection &&
               draggedObject instanceof ClipPadSelection){
                Object realPastable =
                    ((ClipPadSelection) draggedObject).
                        getTransferData(ClipPadSelection.drawingItemFlavor);

                if( realPastable == null){
                    realPastable =  ((ClipPadSelection) draggedObject).getTransferData(ClipPadSelection.treeItemFlavor);
                    if( realPastable != null){
                        draggedObject = (DesignerTransferable) realPastable;
                    }
                }
                else{
                    draggedObject = (DesignerTransferable) realPastable;
                }

                // Both single-item flavors were null, so the entry is treated as a folder, and its
                // children holding ProcessTreeSelection objects are gathered into one vector
                // selection.
                if(realPastable == null){
                    ClipPadSelection cpSelection = (ClipPadSelection) draggedObject;

                    // have root node looking to paste
                    realPastable = cpSelection.getTransferData(ClipPadSelection.folderFlavor);
                    if(realPastable instanceof DefaultMutableTreeNode ){
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)realPastable;
                        Enumeration n = node.children();
                        Object obj = null;
                        Vector vPastables = new Vector();
                        while(n.hasMoreElements()){
                            node = (DefaultMutableTreeNode) n.nextElement();
                            obj = node.getUserObject();
                            if(obj !=  null && obj instanceof ProcessTreeSelection){
                                vPastables.add(obj);
                            }
                        }
                        // A folder with no selection children is refused at once.
                        if(vPastables.isEmpty()){
                            DesignerFrameListener.setIsDropTargetAccepted(false);
                            return;
                        }
                        draggedObject = new ProcessTreeSelection(vPastables);
                    }
                }
            }
            // The flag set here is what the drag-source cursor code reads.
            DesignerFrameListener.setIsDropTargetAccepted(testDropTarget(draggedObject,
                                                       new TreePath(targetTreeNode.getPath())));
        } else {
            // Over empty space below or beside the rows, nothing can be dropped.
            DesignerFrameListener.setIsDropTargetAccepted(false);
        }
  }


    /**
     * Decides whether the dragged data may be dropped on the node at the
     * destination path. Processes are accepted on process nodes; operands,
     * statuses, policies and ACEs are accepted on nodes of the same kind or
     * on their group node.
     */
    private boolean testDropTarget(DesignerTransferable sTransferable, TreePath destinationPath) {

        boolean destinationPathIsNull = destinationPath == null;
        // A null destination is refused.
        if (destinationPath == null) return false;

        ProcessTree sProcessTree = sTransferable.getProcessTree();
        Object sObject = sTransferable.getOriginalSelectedData();

        Object sourceObj = null;
        Object targetObj = null;
        DefaultMutableTreeNode source = null, target = null;

        target = (DefaultMutableTreeNode) (destinationPath.getLastPathComponent());
        targetObj = target.getUserObject();

        // When the drag came from a tree node, drops are refused on the node itself, on its own
        // parent and on any sibling. An operand dropped on its Operands group, or on another
        // operand in that group, is refused.
        if (sProcessTree != null && sObject != null && sObject instanceof DefaultMutableTreeNode){

            source = (DefaultMutableTreeNode) sObject;
            final TreePath sourcePath = new TreePath(source.getPath());
            // Don't reinsert a top level node, etc
            if (!source.getAllowsChildren() ||
                    destinationPath.equals(sourcePath) ||
                    sourcePath.getParentPath() != null && sourcePath.getParentPath().equals(destinationPath) ||
                    sourcePath.getParentPath() != null && sourcePath.getParentPath().equals(destinationPath.getParentPath())){

                return false;
            }
            sourceObj = source.getUserObject();
        }
        // These are Drag and Drops
        else{
            // Without an originating node, the source object is whatever the selection reports as
            // its available transfer data.
            if (sTransferable instanceof ProcessTreeSelection){
                sourceObj = ((ProcessTreeSelection)
                    sTransferable).getAvailableTransferData();
            }
            else if(sTransferable instanceof com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection){
                sourceObj = ((com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection)
                    sTransferable).getAvailableTransferData();
            }
        }
        // Decision targets are refused before the Process test.
        if (targetObj instanceof Decision){
            return false;
        }
        // Any other process node accepts the drop, whatever the source type.
        if (targetObj instanceof com.torrovo.nxj.bpm.engine.processMediation.Process){
            return true;
        }

        if (sourceObj instanceof com.torrovo.nxj.bpm.engine.processMediation.Process) {

            // A Process source is also accepted on a String node equal to the processes_txt
            // message.
            if((targetObj instanceof String && ((String) targetObj).compareTo(DesignerMsg.getMessage("processes_txt")) == 0) ||
                (targetObj instanceof com.torrovo.nxj.bpm.engine.processMediation.Process)) {
                return true;
            }
        }
        else if(sourceObj instanceof Operand){
                // Operands may be dropped on another operand or on an operands group.
                if ((targetObj instanceof Operand) ||
                        (targetObj instanceof String && ((String) targetObj).compareTo(DesignerMsg.getMessage("operands_txt")) == 0)) {

                    return true;
                }
            }
        else if(sourceObj instanceof Status){
               // Statuses may be dropped on another status or on a statuses group.
               if((targetObj instanceof Status) ||
                    (targetObj instanceof String && ((String) targetObj).compareTo(DesignerMsg.getMessage("statuses_txt")) == 0) ){

                   return true;
                }
            }
        else if(sourceObj instanceof Policy){
            // Policies may be dropped on another policy or on a policies group.
            if((targetObj instanceof Policy) ||
                (targetObj instanceof String && ((String) targetObj).compareTo(DesignerMsg.getMessage("policies_txt")) == 0)) {

                return true;
            }
        }
        else if(sourceObj instanceof ACE){
                // ACEs may be dropped on another ACE, on an ACL group, or on a node labelled with
                // the activities_txt message.
                if((targetObj instanceof ACE) ||
                    (targetObj instanceof String && ((String) targetObj).compareTo(DesignerMsg.getMessage("acl_txt")) == 0) ||
                    (targetObj instanceof String && ((String) targetObj).compareTo(DesignerMsg.getMessage("activities_txt")) == 0)) {
                    return true;
                }
            }

        // if we get to here, we can't accept the drop
        return false;
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
        // The selection from before the drag comes back only on exit; after a drop the target row
        // stays selected.
        setSelectionPath(beforeDragPath);
    }

    /**
     * The drag-in-progress flag is cleared first, so it is cleared even when the drop is refused.
     */
    public void drop(DropTargetDropEvent dtde) {

        // This is the object that was being dragged
        DesignerTransferable aTxFerableObject  = (DesignerTransferable) DesignerFrameListener.getCurrentDraggable();
        // set this to false
        DesignerFrameListener.setDragInProgress(false, null);

        // A clip-pad entry is unwrapped as in dragOver, except that a tree item is used as a
        // clone. When a drawing item is found, the object stays the clip-pad entry.
        if(aTxFerableObject instanceof ClipPadSelection){
            Object realPastable =
                ((ClipPadSelection) aTxFerableObject).
                    getTransferData(ClipPadSelection.drawingItemFlavor);

            if( realPastable == null){
                realPastable =  ((ClipPadSelection) aTxFerableObject).getTransferData(ClipPadSelection.treeItemFlavor);
                if( realPastable != null){
                    aTxFerableObject = (DesignerTransferable) ((DesignerTransferable) realPastable).clone();
                }
            }
            if(realPastable == null){
                ClipPadSelection cpSelection = (ClipPadSelection) aTxFerableObject;

                // have root node looking to paste
                realPastable = cpSelection.getTransferData(ClipPadSelection.folderFlavor);
                if(realPastable instanceof DefaultMutableTreeNode ){
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)realPastable;
                    Enumeration n = node.children();
                    Object obj = null;
                    Vector vPastables = new Vector();
                    while(n.hasMoreElements()){
                        node = (DefaultMutableTreeNode) n.nextElement();
                        obj = node.getUserObject();
                        if(obj !=  null && obj instanceof ProcessTreeSelection){
                            vPastables.add(obj);
                        }
                    }
                    // An empty folder ends the drop without calling rejectDrop.
                    if(vPastables.isEmpty()){
                        DesignerFrameListener.setIsDropTargetAccepted(false);
                        return;
                    }
                    aTxFerableObject = new ProcessTreeSelection(vPastables);
                }
            }
        }

        // The object must support at least one of the six ProcessTreeSelection flavors, or the
        // drop is rejected.
        if(!aTxFerableObject.isDataFlavorSupported(ProcessTreeSelection.aceFlavor)
            && !aTxFerableObject.isDataFlavorSupported(ProcessTreeSelection.processFlavor)
            && !aTxFerableObject.isDataFlavorSupported(ProcessTreeSelection.operandFlavor)
            && !aTxFerableObject.isDataFlavorSupported(ProcessTreeSelection.statusFlavor)
            && !aTxFerableObject.isDataFlavorSupported(ProcessTreeSelection.vectorFlavor)
            && !aTxFerableObject.isDataFlavorSupported(ProcessTreeSelection.policyFlavor)
            ){

                dtde.rejectDrop();
                return;
        }

        // Nothing to do without a selected node that has a parent
        try{
            // Only a null selection makes this throw; the drop then ends with neither accept nor
            // reject. The root's null parent does not throw because it is never dereferenced.
            DefaultMutableTreeNode targetTreeNodeTemp =
                    (DefaultMutableTreeNode) getSelectedNode().getParent();
        }catch (NullPointerException npe) {
            return;
        }

        // location of where the DropTarget was
        Point loc = dtde.getLocation();

        TreePath destinationPath = getPathForLocation(loc.x, loc.y);

        // The destination is tested again at the exact drop point, because the state from dragOver
        // may be out of date.
        if(destinationPath != null && testDropTarget(aTxFerableObject, destinationPath)){

            DefaultMutableTreeNode newParent = (DefaultMutableTreeNode) destinationPath.getLastPathComponent();
            DefaultMutableTreeNode newChild = null;

            // When moving within this tree, remove the original node first
            if(aTxFerableObject.getProcessTree() == this){
                if(aTxFerableObject instanceof ProcessTreeSelection){

                    ((TreePopupListener) this.myTreeAdapter.getPopupActionListener()).delete((DefaultMutableTreeNode)
                                    aTxFerableObject.getOriginalSelectedData(), false);
                }
            }

            // Paste adds new copies of the data under the node at the drop point.
            addTransferableData(aTxFerableObject, newParent);
        }
        else {
            dtde.rejectDrop();
            return;
        }
    }

    // A helper method for paste
    private void addTransferableData(Transferable cbObject, DefaultMutableTreeNode selectedNode){

        // A clip-pad entry holding a tree item is replaced by that item, which must be a
        // ProcessTreeSelection.
        if(cbObject instanceof ClipPadSelection &&
                    (((ClipPadSelection) cbObject).
                        getTransferData(ClipPadSelection.treeItemFlavor)) != null){

            cbObject = (ProcessTreeSelection) ((ClipPadSelection) cbObject).
                        getTransferData(ClipPadSelection.treeItemFlavor);

        }

        cbObject.getTransferDataFlavors();

        try{
            // Flavors are tried in a fixed order: ACE, status, operand, policy, process, then
            // vector. The first non-null one is pasted, so a selection supporting several is
            // pasted once.
            if(cbObject.getTransferData(ProcessTreeSelection.aceFlavor) != null){
                ACE cbACE = (ACE) cbObject.getTransferData(ProcessTreeSelection.aceFlavor);
                // making a new ace here

                ACE newACE = new ACE(cbACE.getType(), cbACE.getName(),  cbACE.getRole());
                // The pasted ACE is rebuilt from its type, name and role, so the dragged entry
                // itself is never inserted.
                TreePopupListener.doPaste(newACE, selectedNode, this);
            }
            else if(cbObject.getTransferData(ProcessTreeSelection.statusFlavor) != null){

                Status cbStatus = (Status)
                    cbObject.getTransferData(ProcessTreeSelection.statusFlavor);

                Status newStatus = (Status) cbStatus.copy();
                TreePopupListener.doPaste(newStatus, selectedNode, this);
            }
            else if(cbObject.getTransferData(ProcessTreeSelection.operandFlavor) != null){
                Operand cbOperand = (Operand)
                    cbObject.getTransferData(ProcessTreeSelection.operandFlavor);

                // The operand copy is wrapped in a DesignerOperand before pasting.
                Operand newOperand = new DesignerOperand((Operand) cbOperand.copy());
                TreePopupListener.doPaste(newOperand, selectedNode, this);

            }
            else if(cbObject.getTransferData(ProcessTreeSelection.policyFlavor) != null){
                Policy cbPolicy = (Policy)
                    cbObject.getTransferData(ProcessTreeSelection.policyFlavor);

                Policy newPolicy = (Policy) cbPolicy.copy();
                TreePopupListener.doPaste(newPolicy, selectedNode, this);
            }
            else if(cbObject.getTransferData(ProcessTreeSelection.processFlavor) != null){

                com.torrovo.nxj.bpm.engine.processMediation.Process cbProcess =
                            (com.torrovo.nxj.bpm.engine.processMediation.Process) cbObject.getTransferData(
                            ProcessTreeSelection.processFlavor);

                com.torrovo.nxj.bpm.engine.processMediation.Process newProcess = (com.torrovo.nxj.bpm.engine.processMediation.Process) cbProcess.copy();
                TreePopupListener.doPaste(newProcess, selectedNode, this);

            }

            // Paste each element of a vector of selections
            else if(cbObject.getTransferData(ProcessTreeSelection.vectorFlavor) != null){

                Vector vPastables = (Vector) cbObject.getTransferData(
                                                            ProcessTreeSelection.vectorFlavor);

                // Processes pasted onto a process node go into its subprocesses node
                if(selectedNode.getUserObject() instanceof com.torrovo.nxj.bpm.engine.processMediation.Process){

                    // Only the first element decides. If it carries a process, the whole vector
                    // goes into the target's subprocesses group. An empty vector throws here, and
                    // the catch below reports it.
                    Object sentinelObject = vPastables.get(0);
                    if(sentinelObject instanceof ProcessTreeSelection){
                        if(((ProcessTreeSelection) sentinelObject).
                                getTransferData( ProcessTreeSelection.processFlavor) != null){
                            selectedNode = (DefaultMutableTreeNode) selectedNode.getChildAt(ACTIVITIES_NODE);
                        }
                    }

                }
                // Each element is pasted by recursion against the same target, so a nested vector
                // is unfolded the same way.
                for(int i =0; i < vPastables.size(); i++){
                    addTransferableData( (DesignerTransferable) vPastables.elementAt(i), selectedNode);
                }
            }

        }catch(Exception e){

            // Any failure is printed and then dropped; elements pasted before it stay in the tree.
            System.out.println("TreeAdapter: exception occured: " +
                    e.getMessage());
        }
    }

    /**
     * Adds or removes this tree as its own key listener.
     */
    public void setEnableKeyListening(boolean enable) {

        // Enabling adds this tree only when exactly one key listener is registered; any other
        // count leaves the listeners as they are. Disabling always removes it.
        KeyListener[] keyListeners = getListeners(KeyListener.class);
        if (enable && keyListeners.length == 1) {
            addKeyListener(this);
        } else if (!enable) { // enabling a tree that already listens keeps it listening
            removeKeyListener(this);
        }
    }

    public void highlight(){

        // Scrolls the selected row into view; with no selection, JTree ignores the null path.
        scrollPathToVisible(getSelectionPath());
    }

    /**
     * A custom TreeUI that supports row highlighting
     */
    public class TreeUI extends WindowsTreeUI implements MouseMotionListener {

        /**
         * Row under the pointer, or -1 when the pointer is over no row, as getRowForLocation
         * reports.
         */
        private int mouseRow = -1;

        /**
         * Override that installs a better Focus Listener (MyFocusHandler below).
         */
        protected FocusListener createFocusListener() {

            // The basic tree UI installs the listener returned here while it sets up listeners, so
            // this handler replaces the default focus handling.
            return new MyFocusHandler();
        }


        public void mouseDragged(MouseEvent me) {

        }


        public void mouseMoved(MouseEvent e) {

            int row = ProcessTree.this.getRowForLocation(e.getX(), e.getY());

            // Repainting happens only when the pointer crosses into another row. Moving from row 2
            // to row 3 repaints, moving within row 3 does not, and leaving all rows sets -1 and
            // repaints.
            if (row != mouseRow) {

                mouseRow = row;
                // The hover row is set on ProcessTreeRenderer as a whole, not on one tree.
                ProcessTreeRenderer.setMouseRow(row);
                ProcessTree.this.repaint();
            }
        }

        void updateCache() {

            // Makes the protected layout-cache refresh callable from other code in this package.
            this.configureLayoutCache();
        }

        public class MyFocusHandler implements FocusListener {

            public void focusGained(FocusEvent e) {

                Rectangle pathBounds;
                TreePath lead;

                // Only the bounds of the lead selection row are repainted, so the selection
                // drawing can follow the focus-dependent colors.
                lead = ProcessTree.this.getLeadSelectionPath();
                if (lead != null &&
                    (pathBounds = getPathBounds(ProcessTree.this, lead)) != null) {

                    ProcessTree.this.repaint(pathBounds);
                }
                lead = ProcessTree.this.getLeadSelectionPath();
                if (lead != null &&
                    (pathBounds = getPathBounds(ProcessTree.this, lead)) != null) {

                    ProcessTree.this.repaint(pathBounds);
                }
            }


            public void focusLost(FocusEvent e) {

                // Losing focus repaints the lead row the same way that gaining focus does.
                focusGained(e);
            }
        }
    }
}
