package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModePlace;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityTerminatorNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.graphics.DesignerToolBar;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Action;

import org.tigris.gef.base.CmdCreateNode;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.FigModifyingMode;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.GraphNodeHooks;
import org.tigris.gef.graph.MutableGraphModel;

/**
 * The Class DesignerCmdCreateNode.
 */
public class DesignerCmdCreateNode
	extends CmdCreateNode
	implements DesignerCmd {

	/**
	 * Constructor.
	 * 
	 * @param args
	 *            the args
	 * @param resource
	 *            the resource
	 * @param name
	 *            the name
	 */
	public DesignerCmdCreateNode(Hashtable args, String resource, String name) {
		super(args, resource, name);
	}

	/**
	 * Instantiates a new designer cmd create node.
	 * 
	 * @param args
	 *            the args
	 * @param name
	 *            the name
	 */
	public DesignerCmdCreateNode(Hashtable args, String name) {
		// Same as the three-argument form, with the resource fixed to "DesignerBase".
		super(args, "DesignerBase", name);
	}

	/**
	 * Instantiates a new designer cmd create node.
	 * 
	 * @param nodeClass
	 *            the node class
	 * @param resource
	 *            the resource
	 * @param name
	 *            the name
	 */
	public DesignerCmdCreateNode(Class nodeClass, String resource, String name) {
		super(nodeClass, resource, name);
	}

	/**
	 * Instantiates a new designer cmd create node.
	 * 
	 * @param nodeClass
	 *            the node class
	 * @param name
	 *            the name
	 */
	public DesignerCmdCreateNode(Class nodeClass, String name) {
		super(nodeClass, name);
	}

	/**
	 * Instantiates a new designer cmd create node.
	 * 
	 * @param nodeClass
	 *            the node class
	 * @param sticky
	 *            the sticky
	 * @param resource
	 *            the resource
	 * @param name
	 *            the name
	 */
	public DesignerCmdCreateNode(
		Class nodeClass,
		boolean sticky,
		String resource,
		String name) {
		super(nodeClass, sticky, resource, name);
	}

	/**
	 * Instantiates a new designer cmd create node.
	 * 
	 * @param nodeClass
	 *            the node class
	 * @param sticky
	 *            the sticky
	 * @param name
	 *            the name
	 */
	public DesignerCmdCreateNode(Class nodeClass, boolean sticky, String name) {
		super(nodeClass, sticky, name);
	}

	/**
	 * Make node.
	 * 
	 * @return the object
	 */
	public Object makeNode() {
		// The no-argument form always passes createTreeNode as true, so process properties are set
		// up.
		return makeNode(true);
	}

	/**
	 * Make node.
	 * 
	 * @param createTreeNode
	 *            the create tree node
	 * @return the object
	 */
	public Object makeNode(boolean createTreeNode) {
		// The class comes from the "className" arg, or the default class if it is absent.
		// Instantiation failures return null instead of throwing, so callers must handle null.
		Class nodeClass = (Class) getArg("className", DEFAULT_NODE_CLASS);
		Object newNode;
		try {
			newNode = nodeClass.newInstance();
		} catch (IllegalAccessException ignore) {
			return null;
		} catch (InstantiationException ignore) {
			return null;
		}

		DesignerFrameListener sfListener = DesignerGlobals.getDesignerFrameListener();
		// Only GraphNodeHooks nodes receive the args. The panel is marked modified only for these
		// nodes, and only when both a frame listener and a drawing panel exist.
		if (newNode instanceof GraphNodeHooks) {
			((GraphNodeHooks) newNode).initialize(_args);
			/*
			 * Mark the current drawing panel as modified, if there is a
			 * frame listener and a drawing panel
			 */
			if (sfListener != null) {
				if (DesignerFrameListener.getCurrentDrawingPanel() != null) {
					DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
				}
			}
		}

		// Decision nodes are kept out of this branch and handled by the next one.
		if (newNode instanceof ActivityNode && !(newNode instanceof FigDecisionNode)) {
			ActivityNode activityNode = (ActivityNode) newNode;
			// When createTreeNode is false, no process is set up and the node gets none.
			if ((activityNode.getProcessFig() != null) && createTreeNode) {
				Process process =
					DesignerFrameListener
						.getCurrentDrawingPanel()
						.getProcessMediator()
						.setProcessProperties((ProcessFig) activityNode.getProcessFig());
				activityNode.setProcess(process);
			}
		} else if (newNode instanceof FigDecisionNode) {
			FigDecisionNode node = (FigDecisionNode) newNode;
			if ((node.getFig() != null) && createTreeNode) {
				DesignerFrameListener.getCurrentDrawingPanel().getProcessMediator().setProcessProperties(
					(FigDecision) node.getFig());
			}
		} else if (newNode instanceof ActivityTerminatorNode) {
			// Unlike the stop branch, this one has no null check, so it needs a current drawing
			// panel.
			DrawingPanel currentDP = DesignerFrameListener.getCurrentDrawingPanel();
			/*
			 * Get the fig instance that is contained this DesignerBaseNode
			 * instance
			 */
			FigActivityTerminator fig = (FigActivityTerminator) ((ActivityTerminatorNode) newNode).getFig();

			// Give the activity terminator the next free id of the drawing panel
			fig.setMetaObject(String.valueOf(currentDP.getNextActivityTerminatorId()));
		} else if (newNode instanceof TimerToolNode) {
			// Without a frame listener the timer tool gets no drawing mediator
			if (sfListener == null) {
				((TimerToolNode) newNode).setDrawingMediator(null);
				return newNode;
			} else {
				DrawingMediator drawingMediator = DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator();
				TimerToolNode timerToolNode = (TimerToolNode) newNode;
				timerToolNode.setDrawingMediator(drawingMediator);
			}
		} else if (newNode instanceof StopNode) {
			DrawingPanel currentDP = DesignerFrameListener.getCurrentDrawingPanel();

			/*
			 * Get the fig instance that is contained this DesignerBaseNode
			 * instance
			 */
			StopFig fig = (StopFig) ((StopNode) newNode).getFig();

			// Without a drawing panel the stop fig gets "0" and an empty label, the same as
			// makeStopNode(false).
			if (currentDP == null) {
				fig.setMetaObject("0");
				fig.setLabel("");
			} else {
				// Passes false here, whereas makeStopNode(true) passes true when loading.
				currentDP.getProcessMediator().setStopProperties(fig, false);
				fig.getMetaObject();
				fig.getLabel();
			}
		}
		return newNode;
	}

	/**
	 * The command.
	 */
	public void doIt() {
		DesignerToolBar designerToolbar = DesignerGlobals.getDesignerFrame().getDesignerToolbar();
		AbstractButton button;

		Class classType = (Class) _args.get("className");
		FigModifyingMode newMode = null;
		Editor ce = DesignerGlobals.curEditor();

		if (classType != null) {
			// The toolbar button is found by node class. If no class or no button is found, only
			// the placement mode is created.
			button = designerToolbar.getAdapter().getButtonForClass(classType);

			if (button != null) {
				// If the button is not pressed, it is selected, the current mode is popped, and
				// the new placement mode becomes the editor's mode. If it is already pressed, the
				// mode is only created.
				if (!button.getModel().isPressed()) {
					button.setSelected(true);
					ce.getModeManager().pop();
					newMode = createNewMode(ce);
					newMode.setEditor(ce);
					ce.mode(newMode);
					return;
				} else {
					newMode = createNewMode(ce);
					return;
				}
			}
		}
		newMode = createNewMode(ce);
	}

	/**
	 * Creates the new mode.
	 * 
	 * @param ce
	 *            the ce
	 * @return the fig modifying mode
	 */
	private FigModifyingMode createNewMode(Editor ce) {
		GraphModel gm = ce.getGraphModel();
		// Placement needs a mutable graph model; for any other model this returns null and sets no
		// mode.
		if (!(gm instanceof MutableGraphModel)) {
			return null;
		}
		// The graph model is stored as an arg before the placement mode is built.
		setArg("graphModel", gm);

		String instructions = null;
		Object actionName = getValue(Action.NAME);
		if (actionName != null) {
			// For example, an action named "Stop" gives "Click to place Stop". With no name,
			// instructions stay null.
			instructions = "Click to place " + actionName.toString();
		}

		DesignerModePlace placeMode = new DesignerModePlace(this, instructions);

		// With no "shouldBeSticky" arg, the default stickiness of DesignerGlobals.mode is used;
		// otherwise the given value is applied.
		Boolean shouldBeSticky = (Boolean) getArg("shouldBeSticky");
		if (shouldBeSticky == null) {
			DesignerGlobals.mode(placeMode);
		} else {
			DesignerGlobals.mode(placeMode, shouldBeSticky.booleanValue());
		}

		return placeMode;
	}

	/**
	 * Make stop node.
	 * 
	 * @param uponLoading
	 *            the upon loading
	 * @return the object
	 */
	public Object makeStopNode(boolean uponLoading) {
		// The "className" arg must give a StopNode class; any other node fails the casts below.
		Class nodeClass = (Class) getArg("className", DEFAULT_NODE_CLASS);
		Object newNode;
		try {
			newNode = nodeClass.newInstance();
		} catch (IllegalAccessException ignore) {
			return null;
		} catch (InstantiationException ignore) {
			return null;
		}
		// When loading, a current drawing panel is required; there is no null check here.
		if (uponLoading) {
			DrawingPanel currentDP = DesignerFrameListener.getCurrentDrawingPanel();

			/*
			 * Get the fig instance that is contained this DesignerBaseNode
			 * instance
			 */
			StopFig fig = (StopFig) ((StopNode) newNode).getFig();

			currentDP.getProcessMediator().setStopProperties(fig, true);
			fig.getMetaObject();
			fig.getLabel();
		}
		else {
			/*
			 * Get the fig instance that is contained this DesignerBaseNode
			 * instance
			 */
			StopFig fig = (StopFig) ((StopNode) newNode).getFig();

			fig.setMetaObject("0");
			fig.setLabel("");
		}
		return newNode;
	}

	/**
	 * Gets the arg value.
	 * 
	 * @param key
	 *            the key
	 * @return the arg value
	 */
	public Object getArgValue(String key) {
		// A plain lookup with no default; missing keys give null.
		return _args.get(key);
	}

}
