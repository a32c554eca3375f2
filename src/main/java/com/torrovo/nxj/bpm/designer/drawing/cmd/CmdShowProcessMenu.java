/*
 * Builds one entry of a process fig's context menu as a GEF command. The constructor takes the
 * entry's label from toText, using the function code and, for VIEW, the process's subprocesses.
 * doIt first selects the fig in the current editor and reads the Process held as the fig's meta
 * object. It then either edits the process, opens its subprocess view, or opens a dialog for a new
 * operand, status, policy or access entry tied to that process. Only EDIT, VIEW and the four
 * CREATE_NEW codes do anything in doIt; the other codes only give a label.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.ACLDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.OperandDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.PolicyDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.StatusDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.TreePopupListener;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.UniqueId;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.util.ResourceLoader;

/**
 * ContextMenu for ProcessFig
 *
 */
public class CmdShowProcessMenu extends Cmd {

	/** The holding fig. */
	private FigProcessHolder fig;

	/** The Constant EDIT. */
	public static final int EDIT = 1;

	/** The Constant DELETE. */
	public static final int DELETE = 2;

	/** The Constant VIEW. */
	public static final int VIEW = 3;

	/** The Constant CREATE_FROM_FILE. */
	public static final int CREATE_FROM_FILE = 4;

	/** The Constant CREATE_FROM_DOWNLOAD. */
	public static final int CREATE_FROM_DOWNLOAD = 5;

	/** The Constant CREATE_FROM_NEW. */
	public static final int CREATE_FROM_NEW = 6;

	/** The Constant CREATE_NEW_OPERAND. */
	public static final int CREATE_NEW_OPERAND = 7;

	/** The Constant CREATE_NEW_STATUS. */
	public static final int CREATE_NEW_STATUS = 8;

	/** The Constant CREATE_NEW_POLICY. */
	public static final int CREATE_NEW_POLICY = 9;

	/** The Constant CREATE_NEW_ACTOR. */
	public static final int CREATE_NEW_ACTOR = 10;

	/** The function. */
	private int function;

	/**
	 * Instantiates a new cmd show process menu.
	 * 
	 * @param fig
	 *            the fig
	 * @param p
	 *            the p
	 * @param f
	 *            the f
	 */
	public CmdShowProcessMenu(FigProcessHolder fig, Process p, int f) {
		// toText is static because it must run inside the super call, before fields are set; p is
		// only read for VIEW, so it must be non-null there.
		super(toText(f, p));
		this.fig = fig;
		function = f;
		// Only the EDIT entry gets an icon; every other entry shows its text alone.
		if (function == EDIT) {
			putValue(SMALL_ICON, ResourceLoader.lookupIconResource("edit16"));
		}
	}

	/**
	 * To text.
	 * 
	 * @param f
	 *            the f
	 * @param p
	 *            the p
	 * @return the string
	 */
	protected static String toText(int f, Process p) {
		// Maps a function code to a localized message key; each known code has its own key.
		switch (f) {
		case EDIT:
			return DesignerMsg.getMessage("process_edit");
		case DELETE:
			return DesignerMsg.getMessage("process_delete");
		case VIEW:
			// The VIEW label depends on the process: with no subprocesses it offers to create one,
			// otherwise to view them.
			if (p.getSubprocesses().isEmpty())
				return DesignerMsg.getMessage("process_createSub");
			return DesignerMsg.getMessage("process_viewSub");
		case CREATE_FROM_FILE:
			return DesignerMsg.getMessage("process_create_file");
		case CREATE_FROM_DOWNLOAD:
			return DesignerMsg.getMessage("process_create_download");
		case CREATE_FROM_NEW:
			return DesignerMsg.getMessage("process_create_new");
		case CREATE_NEW_OPERAND:
			return DesignerMsg.getMessage("operand_create_new_title");
		case CREATE_NEW_STATUS:
			return DesignerMsg.getMessage("status_create_new_title");
		case CREATE_NEW_POLICY:
			return DesignerMsg.getMessage("policy_create_new_title");
		case CREATE_NEW_ACTOR:
			return DesignerMsg.getMessage("actor_create_new_title");
		}
		// Any code outside 1 to 10, such as 0 or 11, gets an empty label.
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.tigris.gef.base.Cmd#doIt()
	 */
	public void doIt() {

		// The shared process tree is passed on to the VIEW lookup and to every create dialog
		// below.
		ProcessTree processTree = DesignerGlobals.getProcessTree();

		TreePopupListener tpl;

		// Selecting the fig first makes the menu's target the editor's current selection before
		// any action runs.
		final Editor ce = DesignerGlobals.curEditor();
		ce.getLayerManager();
		SelectionManager sm = ce.getSelectionManager();
		sm.select((Fig) fig);

		// The current drawing panel's mediator is handed to the operand, status and policy
		// dialogs.
		DrawingMediator drawingMediator = DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator();

		// Both casts assume the fig is a DesignerBaseFig whose meta object is a Process; anything
		// else throws ClassCastException before the switch.
		Process process = (Process) ((DesignerBaseFig) fig).getMetaObject();

		switch (function) {

		case EDIT:

			tpl = (TreePopupListener) DesignerGlobals.getDesignerFrameListener().getTreeAdapter().getPopupActionListener();
			// Editing goes through the tree's popup listener, so it works on the same Process
			// object that the fig holds.
			tpl.editProcess((Process) ((DesignerBaseFig) fig).getMetaObject());

			// We must set the contents of the TextField that displays the
			// process brief
			// otherwise the contents of the original fig will be displayed
			// (minus the edit)
			fig.setPrivateData(((Process) ((DesignerBaseFig) fig).getMetaObject()).toString());

			break;
		case VIEW:
			// The fig finds its own node in the process tree, and that node is what the subprocess
			// view opens.
			DesignerGlobals.getDesignerFrameListener().getDrawingListener().getDrawingPopupListener()
					.viewSubprocess(fig.getProcessNode(processTree));
			break;

		case CREATE_NEW_OPERAND: {
			tpl = (TreePopupListener) DesignerGlobals.getDesignerFrameListener().getTreeAdapter().getPopupActionListener();
			// Each new operand gets a fresh unique id and points back to the owning process
			// through a BPMObjectId built from the process id.
			DesignerOperand operand = new DesignerOperand();
			operand.setId(UniqueId.getId());
			operand.setProcess(new BPMObjectId(process.getId()));
			// The label is only a localized default text; the dialog opened next shows it.
			operand.setLabel(DesignerMsg.getMessage("operand_txt"));

			OperandDialogAdapter operandDialogAdapter = new OperandDialogAdapter(DesignerGlobals.getDesignerFrameListener());
			operandDialogAdapter.showDialog(operand, drawingMediator, processTree, true);
		}
			break;

		case CREATE_NEW_STATUS: {
			tpl = (TreePopupListener) DesignerGlobals.getDesignerFrameListener().getTreeAdapter().getPopupActionListener();
			// Set up like the operand, but the status dialog also receives the Process object
			// itself.
			Status status = new Status();
			status.setId(UniqueId.getId());
			status.setProcess(new BPMObjectId(process.getId()));
			status.setLabel(DesignerMsg.getMessage("status_txt"));

			StatusDialogAdapter statusDialogAdapter = new StatusDialogAdapter(DesignerGlobals.getDesignerFrameListener());
			statusDialogAdapter.showDialog(status, drawingMediator, processTree, true, process);
		}
			break;

		case CREATE_NEW_POLICY: {
			tpl = (TreePopupListener) DesignerGlobals.getDesignerFrameListener().getTreeAdapter().getPopupActionListener();

			// Same setup as the operand: new id, a link to the process, and a default label.
			DesignerPolicy policy = new DesignerPolicy();
			policy.setId(UniqueId.getId());
			policy.setProcess(new BPMObjectId(process.getId()));
			policy.setLabel(DesignerMsg.getMessage("policy_txt"));

			PolicyDialogAdapter policyDialogAdapter = new PolicyDialogAdapter(DesignerGlobals.getDesignerFrameListener());
			policyDialogAdapter.showDialog(policy, drawingMediator, processTree, true);

		}
			break;

		case CREATE_NEW_ACTOR: {
			tpl = (TreePopupListener) DesignerGlobals.getDesignerFrameListener().getTreeAdapter().getPopupActionListener();
			// The new access entry starts as a user-type ACE with two empty strings; the process
			// is given to the dialog adapter rather than to the entry.
			ACE ace = new ACE(ACE.TYPE_USER, "", "");
			ACLDialogAdapter aclDialogAdapter = new ACLDialogAdapter(DesignerGlobals.getDesignerFrameListener(), process);
			aclDialogAdapter.showDialog(ace, processTree, true, false);
		}
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.tigris.gef.base.Cmd#undoIt()
	 */
	public void undoIt() {
	}

}
