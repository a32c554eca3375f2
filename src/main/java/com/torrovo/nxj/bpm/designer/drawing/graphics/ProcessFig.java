/*
 * Draws a process on the design canvas either as a rounded rectangle with centred label text or as
 * an icon with the label beneath it, and keeps four connection ports at its top, bottom, left and
 * right. The isUsingImage flag, switched by setIcon, chooses which layout branch setBounds,
 * relocatePortFigs, getMinimumSize and paint take. Every bounds change goes through setBounds,
 * which places the shapes and ports and recomputes edge routes. Mouse handlers keep the selection
 * in step with the process tree and keep swimlane membership current. Deletion clears operand
 * swimlane policies, timer figs and the subprocess entry in the mediator. The static colours,
 * outline width and default font are shared by all instances, are read from and written to
 * Properties, and are applied to each fig when it is built.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdShowProcessMenu;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.ProcessDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.TreePopupListener;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.util.RelativePath;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigImage;
import org.tigris.gef.presentation.FigRRect;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

public class ProcessFig extends DesignerBaseFig implements FigProcessHolder, RepaintableFig {

	/** For display purposes only */
	private Fig fig_front;

	/**
	 * Label of the process; setPrivateData and setBounds overwrite MIN_WIDTH and MIN_HEIGHT from
	 * its measured size.
	 */
	private DesignerFigText text;

	private Color color;

	/**
	 * Bounds recorded after the last shape-mode setBounds, by setIcon and by initFig; used as the
	 * old value of the "bounds" property change.
	 */
	private Rectangle beforeImageBounds = null; // bounds before image inserted

	/**
	 * Description of the icon last given to setIcon; getIconFilePath turns it into a relative
	 * path.
	 */
	private String iconFile = null;
	
	//parent fig
	private FigRect fig_parentLooks1 = null, fig_parentLooks2 = null;
	
	/**
	 * When false, getMyOldSwimlane returns null without scanning any swimlane.
	 */
	private boolean belongsToSwimLane;

	private Process process;
	
	/**
	 * Per-instance and mutable: it starts at 92 for the constructor's port layout and initFig's
	 * shapes, and later becomes the text-fitting size that setBounds uses when given a zero width
	 * or height.
	 */
	public int MIN_WIDTH = 92;

	private int MARGIN = 30;

	public int MIN_HEIGHT = 40;
	
	/**
	 * Shared by all instances; initFig reads these when a fig is built, so loadLooks changes only
	 * figs created afterwards.
	 */
	public static Color FILL_COLOR = new Color(199,209,227);
	public static Color OUTLINE_COLOR = new Color(54,87,140);
	public static Color TEXT_COLOR = Color.black;
	
	public static final String KEY_FILL_COLOR = "PF_FILLCOLOR";
	public static final String KEY_OUTLINE_COLOR = "PF_OUTLINECOLOR";
	public static final String KEY_TEXT_COLOR = "PF_TEXTCOLOR";
	public static final String KEY_OUTLINE_WIDTH = "PF_OUTLINE_WIDTH";
	/**
	 * Copied into lineThickness at construction; paint strokes with lineThickness, not with this
	 * field.
	 */
	public static float OUTLINE_WIDTH = 0.5f;
	
	/**
	 * loadLooks sets these to the same values as the normal fill, outline and text colours.
	 */
	public static Color PARENT_FILL_COLOR = new Color(18,86,138), PARENT_OUTLINE_COLOR = Color.black, PARENT_TEXT_COLOR = Color.white;
	
	public static String DEFAULT_FONT_FAMILY = "Dialog";
	public static int DEFAULT_FONT_SIZE = 11;
	public static int DEFAULT_FONT_STYLE = Font.PLAIN;
	
	public static final String KEY_DEFAULT_FONT = "processFig.text.defaultFont";
	public static final String KEY_DEFAULT_FONTSIZE = "processFig.text.defaultSize";
	public static final String KEY_DEFAULT_FONTSTYLE = "processFig.text.defaultStyle";
	
	/**
	 * Shift of the two stacked shapes behind the front one: with 5, they sit 10 and 5 pixels up
	 * and to the left.
	 */
	protected static final int PARENT_FIG_OFFSET = 5;
	
	private static final int TEXT_MARGIN = 4;

	private boolean isUsingImage = false;

	private FigImage figImage;

	/**
	 * Vertical pixel gap between the bottom of the icon and the top of the label in image mode.
	 */
	private static final int textIconGap = 3;

	private float lineThickness = 1f;//default

	/**
	 * initFig must run first because the port positions below are derived from MIN_WIDTH and
	 * MIN_HEIGHT, and the ports are added to the group after the shapes and text.
	 */
	public ProcessFig() {
		initFig();

		// ports
		portFigs = new FigRect[4];
		// With 92 by 40, top is at (42,0), bottom (42,32), right (84,16), left (0,16). Index 2 is
		// right and 3 is left, and setOwner binds the ports to the node's ports by these indexes.
		portFigs[0] = new FigRect((MIN_WIDTH - 8) / 2, 0, 8, 8); // top
		portFigs[1] = new FigRect((MIN_WIDTH - 8) / 2, MIN_HEIGHT - 8, 8, 8); // bottom
		portFigs[3] = new FigRect(0, (MIN_HEIGHT - 8) / 2, 8, 8); // left
		portFigs[2] = new FigRect(MIN_WIDTH - 8, (MIN_HEIGHT - 8) / 2, 8, 8); // right

		// Ports are unfilled orange outlines with zero line width.
		for (int i = 0; i < portFigs.length; i++) {
			portFigs[i].setFilled(false);
			portFigs[i].setLineWidth(0);
			portFigs[i].setLineColor(Color.orange);
			addFig(portFigs[i]);
		}
	}

	public String getPrivateData() {
		return "text=\"" + text.getText() + "\"";
	}

	/**
	 * Binds portFigs[i] to the node's netPorts[i], so both arrays must share the same index order;
	 * owners that are not ActivityNodes get no port binding.
	 */
	@Override
	public void setOwner(Object own) {
		super.setOwner(own);

		if (!(own instanceof ActivityNode))
			return;

		ActivityNode node = (ActivityNode) own;
		for (int i = 0; i < portFigs.length; i++)
			bindPort(node.netPorts[i], portFigs[i]);
		setConnectionPorts(node.getNetPorts());
	}

	public void setPrivateData(String data) {
		setPrivateData(data, true);
	}
	/**
	 * Returns early when the trimmed data equals the current single-line text, so the fig is not
	 * resized. The preferred size is set to the current width and height before the text changes,
	 * so the new text wraps to the current box.
	 */
	public void setPrivateData(String data, boolean doResize) {
		String s1;

		s1 = text.getSingleLineText();
		if (data.trim().compareTo(s1) == 0)
			return;

		text.setPreferredDimension(_w, _h, false); // no resize
		text.setText(data.trim()); // resize

		// In image mode, shape size is not touched; the ports follow the text and the bounds are
		// rebuilt from the children.
		if (isUsingImage) {
			relocatePortFigs();
			calcBounds();
		} else {
			if (doResize) {
				resize();
			}

			/** Due to drawing issues, calculate the dimensions and set fig dimensions accordingly */
			MIN_WIDTH = text.getLongestWordWidth();
			MIN_HEIGHT = text.getHeight();
		}
	}
	
	private boolean in = false;

	/**
	 * Acts only when the text no longer fits inside the current bounds. It skips the change when
	 * the current bounds already contain a rectangle of the golden size placed at (0,0).
	 */
	private void resize() {
		if (!getBounds().contains(text.getBounds())) {
			in = true;
			Dimension goldenRect = text.getGoldenRect(); // calc new shape size;
			boolean doResize = true;
			if (getBounds().contains(new Rectangle(goldenRect.width,
					goldenRect.height)))
				doResize = false; // needless to resize
			if (doResize) {
				// refreshText is false so the text that was just set is not wrapped again.
				setBounds(_x, _y, goldenRect.width, goldenRect.height, false); // resize
																				// without
																				// refreshing
																				// text
			}
		}
	}

	public void mousePressed(MouseEvent me) {
		ActivityNode an = (ActivityNode) getOwner();
	}

	/**
	 * Menu order: edit, separator, the operand, status, policy, actor and view commands,
	 * separator, then the inherited actions. The process here comes from getMetaObject, not from
	 * the mediator map.
	 */
	public Vector getPopUpActions(MouseEvent me) {
		Vector popUpActions = new Vector();
		
		Process process = (Process) getMetaObject();
		popUpActions.addElement(new CmdShowProcessMenu(this, process, CmdShowProcessMenu.EDIT));
		
		popUpActions.add("separator");
		popUpActions.addElement(new CmdShowProcessMenu(this, process, CmdShowProcessMenu.CREATE_NEW_OPERAND));
		popUpActions.addElement(new CmdShowProcessMenu(this, process, CmdShowProcessMenu.CREATE_NEW_STATUS));
		popUpActions.addElement(new CmdShowProcessMenu(this, process, CmdShowProcessMenu.CREATE_NEW_POLICY));
		popUpActions.addElement(new CmdShowProcessMenu(this, process, CmdShowProcessMenu.CREATE_NEW_ACTOR));
		popUpActions.addElement(new CmdShowProcessMenu(this, process, CmdShowProcessMenu.VIEW));
		
		popUpActions.add("separator");
		popUpActions.addAll(super.getPopUpActions(me));

		return popUpActions;
	}

	public String getName() {
		return text.getText();
	}

	public void setBelongsToSwimLane(boolean belongsToSwimLane) {
		this.belongsToSwimLane = belongsToSwimLane;
	}
	
	public boolean belongsToSwimLane() {
		return belongsToSwimLane;
	}

	/**
	 * The three getProcess overloads all look this fig up in a DrawingMediator's map; the
	 * no-argument form uses the mediator of the frame's process tree. None of them reads the
	 * process field set by setProcess.
	 */
	public Process getProcess() {
		return DesignerGlobals.getDesignerFrameListener().getTree().
			getDrawingMediator().getProcessFromMap(this);
	}
	
	public Process getProcess(DrawingMediator drawingMediator) {
		return drawingMediator.getProcessFromMap(this);
	}
	
	public Process getProcess(DrawingPanel myDrawingPanel) {
		return myDrawingPanel.getDrawingMediator().
			getProcessFromMap(this);
	}
	
	public void setProcess(Process newProcess) {
		this.process = newProcess;
	}

	public DefaultMutableTreeNode getProcessNode(ProcessTree processTree) {
		Process p = processTree.getDrawingMediator().
			getProcessFromMap(this);
		return processTree.getTreeNodeForProcess(p);
	}

	/**
	 * Relayouts from the handle box on every paint: image mode calls setBounds without text
	 * refresh, shape mode resizes the front shape and recentres the text. The stroke width must be
	 * set on the Graphics2D before super.paint draws the children.
	 */
	public void paint(Graphics g) {
		Rectangle hb = getHandleBox();
		
		int h = hb.height;
		int w = hb.width;
		int x = hb.x;
		int y = hb.y;
		
		if (isUsingImage) {
			setBounds(x, y, w, h, false);
		} else {
			fig_front.setX(x);
			fig_front.setY(y);
			fig_front.setWidth(w);
			fig_front.setHeight(h);
			
			translateToCenter(text, fig_front);
		}
		
		Graphics2D g2d = (Graphics2D) g;
		
		BasicStroke bs = new BasicStroke(getLineThickness());
		
		g2d.setStroke(bs);
		
		super.paint(g2d);
		
	}
	
	/**
	 * Colours the base fill and the text's fill and line; this differs from setFillColor, which
	 * colours the three rectangle shapes.
	 */
	public void setColor(Color color) {
		super.setFillColor(color);
		text.setTextFillColor(color);
		text.setLineColor(color);
	}
	
	/**
	 * The stacked shapes get the same fill so the stacked look matches the front shape.
	 */
	public void setFillColor(Color color) {
		fig_front.setFillColor(color);
		fig_parentLooks1.setFillColor(color);
		fig_parentLooks2.setFillColor(color);
	}
	
	public void setTextColor(Color color) {
		text.setTextColor(color);
	}
	
	public void setLineColor(Color color) {
		this.fig_front.setLineColor(color);
		fig_parentLooks1.setLineColor(color);
		fig_parentLooks2.setLineColor(color);
	}
	
	/**
	 * Returns the first swimlane whose activities include this process's id, using the current
	 * editor's mediator. It advances the enumeration it is given and returns null when none
	 * matches.
	 */
	public SwimLaneFig getMyOldSwimlane(Enumeration swimlanes) {
		if (!belongsToSwimLane()) return null;
		
		SwimLaneFig mySwimlane = null;
		DrawingMediator drawingMediator = ((DesignerEditor) 
				DesignerGlobals.curEditor()).getProcessMediator().getDrawingMediator();
		
		SwimLaneFig slf = null; 
		while(swimlanes.hasMoreElements()) {
			slf = (SwimLaneFig) swimlanes.nextElement();
			if (slf.
					containsActivity(getProcess(drawingMediator).getId())) {
				mySwimlane = slf;
				break;
			}
		}
		return mySwimlane;
	}

	/**
	 * Order matters: the fig is selected, dropped from its swimlane, stripped of timer figs,
	 * removed as a subprocess from the current panel's mediator, deselected and deleted. Only then
	 * are the timer nodes updated, so their policies are recomputed without this fig.
	 */
	public void deleteRightAway() {
		
		DesignerEditor ce = (DesignerEditor) 
				DesignerGlobals.
				curEditor();
		SelectionManager sm = ce.getSelectionManager();
		sm.select(this);
		
		SwimLaneFig slf = getMyOldSwimlane(ce.getSwimLanes());
		if (slf != null) {
			slf.removeActivity(this);
		}
		
		/** Delete all timer figs attached to this process */
		Iterator iter = getFigs().iterator();
		Fig fig = null;
		TimerToolNode timerToolNode = null;
		FigTimerTool timerTool = null;
		HashSet set_timerFigs = new HashSet();
		//collect all timer figs
		while (iter.hasNext()) {
			fig = (Fig) iter.next();
			if (fig instanceof FigTimerTool) set_timerFigs.add(fig);
		}
		
		//now remove the timer figs
		iter = set_timerFigs.iterator();
		while(iter.hasNext()) {
			timerTool = (FigTimerTool) iter.next();
			removeFig(timerTool);
		}
		
		DrawingPanel currentDP = DesignerFrameListener.getCurrentDrawingPanel();
		currentDP.getProcessMediator().removeSubprocess(this);

		sm.deselect(this);
		//delete the fig itself
		super.delete();
		
		//update the timer nodes that have these figs
		iter = set_timerFigs.iterator();
		while(iter.hasNext()) {
			timerTool = (FigTimerTool) iter.next();
			timerToolNode = (TimerToolNode) timerTool.getOwner();
			timerToolNode.updatePolicies(currentDP);
		}
	}

	/**
	 * Nothing happens unless the user answers Yes; closing the dialog counts as no.
	 */
	public void delete() {
		/**
		 * 1. Prompt user; if accepted, 2. remove the swimlane policies of
		 * this process's operands and delete it
		 */
		String msg = DesignerMsg.getMessage("DeleteConfirm_fmt",
				new Object[] { DesignerMsg.getMessage("subprocess_txt") });
		String title = DesignerMsg.getMessage("DeleteConfirmTitle_fmt",
				new Object[] { DesignerMsg.getMessage("subprocess_txt") });
		int response = JOptionPane.showConfirmDialog(null, msg, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (response == JOptionPane.YES_OPTION) {
			
			// instanceof is false for a null group, so a fig outside any group skips this step.
			if(this.getGroup() instanceof FigGroup) {
				FigGroup slf = (FigGroup) getGroup();
				slf.removeFig(this);
			}
			
			ProcessTree processTree = DesignerGlobals.
				getDesignerFrameListener().getTree();

			DefaultMutableTreeNode operandsNode = 
				processTree.getOperandsNode(
					getProcessNode(processTree));
			
			Enumeration operands = operandsNode.children();
			DesignerOperand operand = null;
			DefaultMutableTreeNode operandNode = null;
			BPMObjectId operandId = null;
			LabelPath labelPath = null;
			
			// For each operand node under this process's tree node, the operand id is resolved to
			// a label path and that path's swimlane policy is removed from the root process.
			while (operands.hasMoreElements()) {
				operandNode = (DefaultMutableTreeNode) operands.nextElement();
				operand = (DesignerOperand) operandNode.getUserObject();
				operandId = new BPMObjectId(operand.getId());
				labelPath = ProcessMediation.getLabelPath(operandId, 
						processTree.getDrawingMediator().
						getProcessMediationMap());
				
				TreePopupListener.removeSwimlanePolicy(
						processTree.getRootProcess(), labelPath.getPath());
			}

			deleteRightAway();
			
		}
	}
	
	/**
	 * Deletes without asking for confirmation unless showWarning is set
	 */
	public void delete(boolean showWarning) {
		// With showWarning false, the same steps as the confirmed branch of delete() run without
		// any dialog.
		if (showWarning) {
			delete();
		} else {
			if(this.getGroup() instanceof FigGroup) {
				FigGroup slf = (FigGroup) getGroup();
				slf.removeFig(this);
			} 
			
			ProcessTree processTree = DesignerGlobals.
				getDesignerFrameListener().getTree();

			DefaultMutableTreeNode operandsNode = 
				processTree.getOperandsNode(
					getProcessNode(processTree));
			
			Enumeration operands = operandsNode.children();
			DesignerOperand operand = null;
			DefaultMutableTreeNode operandNode = null;
			BPMObjectId operandId = null;
			LabelPath labelPath = null;
			
			while (operands.hasMoreElements()) {
				operandNode = (DefaultMutableTreeNode) operands.nextElement();
				operand = (DesignerOperand) operandNode.getUserObject();
				operandId = new BPMObjectId(operand.getId());
				labelPath = ProcessMediation.getLabelPath(operandId, 
						processTree.getDrawingMediator().
						getProcessMediationMap());
				
				TreePopupListener.removeSwimlanePolicy(
						processTree.getRootProcess(), labelPath.getPath());
			}

			deleteRightAway();
		}
	}

	/**
	 * Ports are hit-tested only when the editor mode's string form does not contain "Select";
	 * otherwise it returns null, so selecting does not start a connection.
	 */
	public Object hitPort(int x, int y) {
		Object obj = null;
		if (DesignerGlobals.mode().toString().indexOf("Select") == -1) {
			obj = deepHitPort(x, y);
		}
		return obj;
	}

	/**
	 * In image mode the width is the wider of label and icon, and the height is icon plus gap plus
	 * label. For example, a 32 by 32 icon and an 80 by 20 label give 80 by 55.
	 */
	public Dimension getMinimumSize() {
		if (isUsingImage) {
			int minW = Math.max(text.getWidth(), figImage.getWidth());
			return new Dimension(minW, figImage.getHeight() + textIconGap +
					text.getHeight());
		} else {
			return new Dimension(MIN_WIDTH, MIN_HEIGHT);
		}
	}

	/**
	 * The image branch ignores x, w and h and leaves _x, _y, _w and _h unchanged: it centres the
	 * narrower of icon and label under the wider one, starting from the current _x and the given
	 * y. For example, a 60-pixel icon over a 100-pixel label starts 20 pixels right of _x.
	 */
	public void setBounds(int x, int y, int w, int h, boolean refreshText) {
		if (isUsingImage) {
			//repositioning the figImage and text
			//re-position figImage
			int newX = _x;
			if (figImage.getWidth() < text.getWidth()) {
				newX += (int) ((text.getWidth() - figImage.getWidth()) / 2f);
			}
			figImage.setLocation(newX, y);
			//re-position text
			newX = _x;
			if (figImage.getWidth() > text.getWidth()) {
				newX = figImage.getX() + (int) ((figImage.getWidth() - text.getWidth()) / 2f);
			}
			text.setLocation(newX, figImage.getY() + figImage.getHeight() + textIconGap);
			relocatePortFigs();
			
		} else {
			Rectangle oldBounds = beforeImageBounds;
			// A zero width or height replaces both with the minimum size.
			if (w == 0 || h == 0) {
				w = MIN_WIDTH;
				h = MIN_HEIGHT;
			}
			
			_w = w;
			_h = h;
			_x = x;
			_y = y;
			
			fig_front.setBounds(_x, _y, _w, _h);
			// The stacked shapes keep the front shape's size but are shifted up and left by two
			// offsets and one offset.
			fig_parentLooks1.setBounds(_x - 2 * PARENT_FIG_OFFSET, _y - 2 * PARENT_FIG_OFFSET, _w, _h);
			fig_parentLooks2.setBounds(_x - PARENT_FIG_OFFSET, _y - PARENT_FIG_OFFSET, _w, _h);
	
			relocatePortFigs();
			
			firePropChange("bounds", oldBounds, getBounds());
			beforeImageBounds = getBounds();
		}
		// Edge routes are recomputed in both modes so that connected edges follow the new port
		// positions.
		computEdgeRoutes();
		
		// Rewraps the text to the new box and makes its height the new minimum height.
		if(refreshText) {
			text.setPreferredDimension(_w, _h, true);
			text.setText(text.getSingleLineText(), true);
			//reset the boxbounds as well
			MIN_HEIGHT = text.getHeight();
		}

	}
	/**
	 * Text is refreshed only in shape mode, because image mode does not size the label to the box.
	 */
	public void setBounds(int x, int y, int w, int h) {
		setBounds(x, y, w, h, !isUsingImage);
	}
	
	/**
	 * A right-button release makes this the only selected fig and selects its process in the tree.
	 * Every release then checks swimlane membership: an existing swimlane is checked against what
	 * lies under the fig, otherwise the fig may join one.
	 */
	public void mouseReleased(MouseEvent me) {
		DesignerEditor ce = (DesignerEditor) DesignerGlobals.
		curEditor();
		if ((me.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
			ce.getSelectionManager().deselectAll();
			ce.getSelectionManager().select(this);
			
			ProcessTree processTree = DesignerGlobals.
				getProcessTree();
			processTree.setSelectionPath(new TreePath(processTree.
					getTreeNodeForProcess(getProcess())
					.getPath()));
			
		}
		SwimLaneFig myOldSwimlane = getMyOldSwimlane(ce.getSwimLanes()); 
		if(myOldSwimlane != null) {
			doSwimlaneUnderMeCheck(myOldSwimlane);
		} else {
			doSwimlaneActivityCheck();
		}
	}

	/**
	 * Cases: if the fig overlaps a swimlane different from its old one, it is removed from the old
	 * one and added to the new; if it is the same swimlane, nothing changes; if it had none, it is
	 * added; if it overlaps no swimlane, it leaves its old one.
	 */
	public void doSwimlaneActivityCheck() {
		SwimLaneFig slf = null;
		Enumeration swimlanes = ((DesignerEditor) DesignerGlobals.
				curEditor()).getSwimLanes();
		SwimLaneFig oldSwimlane = getMyOldSwimlane(swimlanes);
		if ( (slf = getIntersectedSwimlane(swimlanes, this)) != null ) {
			//there is swimlaneFig
			if ( oldSwimlane != null && ! oldSwimlane.equals(slf) ) {
				oldSwimlane.removeActivity(this);
				SwimLaneManager.update(this,slf);
			} 
			if (oldSwimlane == null){
				SwimLaneManager.update(this,slf);
			}
		} else {
			//there is NO swimlaneFig
			if (oldSwimlane != null) {
				oldSwimlane.removeActivity(this);
			}
		}

	}

	public Color getDefaultColor() {
		return FILL_COLOR;
	}

	/**
	 * Any click selects and highlights the process in the tree. A double click opens the
	 * subprocess view when the process has subprocesses, and the process dialog otherwise. The
	 * event is consumed so no other handler acts on it.
	 */
	public void mouseClicked(MouseEvent me) {
		if (me.getClickCount() >= 1) {
			ProcessTree processTree = DesignerGlobals.
				getProcessTree();
			processTree.setSelectionPath(new TreePath(processTree.
					getTreeNodeForProcess(getProcess())
					.getPath()));
			processTree.highlight();
		}
		
		if (me.getClickCount() == 2) {
			ProcessTree processTree = DesignerGlobals.
			getProcessTree();
			//change tree selection to represnet the one whos properties we are viewing
			Process myProcess = getProcess();
			DefaultMutableTreeNode myProcessNode = 
				processTree.getTreeNodeForProcess(myProcess);
			processTree.setSelectionPath(new TreePath(myProcessNode.
					getPath()));
			
			DesignerFrameListener sfl;
			sfl = DesignerGlobals.getDesignerFrameListener();
			if (!myProcess.getSubprocesses().isEmpty())
				sfl.getDrawingListener().getDrawingPopupListener().viewSubprocess(myProcessNode); 
			else new ProcessDialogAdapter(sfl).
					showDialog(getProcess(), DesignerFrameListener.
							getCurrentDrawingPanel().getDrawingMediator(),
							sfl.getTree());
		}
		
		me.consume();
	}
	
	/**
	 * Returns null when there is no meta object or no description (the NullPointerException is
	 * caught); otherwise the trimmed description.
	 */
	public String getTipString(MouseEvent me) {
		Process myProcess = (Process) getMetaObject();
		try {
			if (myProcess == null)
				return null;
			return myProcess.getDescription().trim();
		} catch (NullPointerException npe) {
		}
		return null;
		
	}
	
	/**
	 * For single-line text, the preferred width is the pixel width of the first longest
	 * whitespace-separated word, measured with antialiasing and fractional metrics. Empty text
	 * measures 0. Multi-line text keeps the text's current width.
	 */
	public void resize2() {
		//get preferred width
		int prefWidth = text.getWidth();
		
		//If the text contains no new lines, size the fig to fit
		//its longest word
		if (text.getText().indexOf("\n") == -1) {
			//find the longest word
			StringTokenizer strTokenizer = new StringTokenizer(text.getText());
			int maxChar = 0;
			int i = 0;
			String longestWord = "";
			String token = "";
			while (strTokenizer.hasMoreTokens()) {
				token = strTokenizer.nextToken();
				if (token.length() > maxChar) {
					maxChar = token.length();
					longestWord = token;
				}
				i++;
			}
			
			//now measure width use the nice font
			Font font = text.getFont();
			FontRenderContext frc = new FontRenderContext(
					new AffineTransform(), true, true);
			prefWidth = (int) (font.getStringBounds(longestWord, frc)).getWidth();
		}
		
		int TEXT_OFFSET = 10;
		// Grows only when the text overflows the front shape: for example, a 70-pixel word and
		// 30-pixel text give 80 by 50.
		if (!fig_front.getBounds().contains(text.getBounds())) {
			//do resizing fig_front
			setWidth(prefWidth + TEXT_OFFSET);
			setHeight(text.getHeight() + TEXT_OFFSET *2);
		}
		
		DesignerBaseFig.translateToCenter(text, fig_front);
	}

	public boolean doOptimizedDimension(FigText text, Rectangle prefBounds,
			boolean getBigger) {
		return false;
	}

	/**
	 * The two stacked shapes are shown only for a parent look; their bounds are always maintained
	 * by setBounds.
	 */
	public void setLooks(boolean isParent) {
		if(isParent) {
			fig_parentLooks1.setDisplayed(true);
			fig_parentLooks2.setDisplayed(true);
		}
		else {
			fig_parentLooks1.setDisplayed(false);
			fig_parentLooks2.setDisplayed(false);
		}
	}
	
	/**
	 * Writes only the static defaults, not the colours of any particular fig.
	 */
	public static void saveLooks(Properties config) {
		config.setProperty(KEY_FILL_COLOR, Utils.makeStringFromColor(FILL_COLOR));
		config.setProperty(KEY_OUTLINE_COLOR, Utils.makeStringFromColor(OUTLINE_COLOR));
		config.setProperty(KEY_TEXT_COLOR, Utils.makeStringFromColor(TEXT_COLOR));
		
		config.setProperty(KEY_OUTLINE_WIDTH, String.valueOf(OUTLINE_WIDTH));
		
		config.setProperty(KEY_DEFAULT_FONT, DEFAULT_FONT_FAMILY);
		config.setProperty(KEY_DEFAULT_FONTSIZE, String.valueOf(DEFAULT_FONT_SIZE));
		config.setProperty(KEY_DEFAULT_FONTSTYLE, String.valueOf(DEFAULT_FONT_STYLE));
	}
	
	/**
	 * Missing keys take the given default strings. Unparsable numbers fall back to 0.5, 11 and
	 * Font.PLAIN.
	 */
	public static void loadLooks(Properties config) {
		PARENT_FILL_COLOR = FILL_COLOR = Utils.makeColorFromString(
				config.getProperty(KEY_FILL_COLOR, "199 209 227"));
		PARENT_OUTLINE_COLOR = OUTLINE_COLOR = Utils.makeColorFromString(config.getProperty(KEY_OUTLINE_COLOR, 
				"54 87 140"));
		PARENT_TEXT_COLOR = TEXT_COLOR = Utils.makeColorFromString(config.getProperty(KEY_TEXT_COLOR,"0 0 0"));
		
		try {
			OUTLINE_WIDTH = Float.parseFloat(config.
					getProperty(KEY_OUTLINE_WIDTH,"0.5"));
		} catch (NumberFormatException e) {
			OUTLINE_WIDTH = 0.5f;
		}
		
		DEFAULT_FONT_FAMILY = config.getProperty(KEY_DEFAULT_FONT,"Dialog");
		
		try {
			DEFAULT_FONT_SIZE = Integer.parseInt(config.
					getProperty(KEY_DEFAULT_FONTSIZE, String.valueOf(11)));
		} catch (NumberFormatException e) {
			DEFAULT_FONT_SIZE = 11;
		}
		
		try {
			DEFAULT_FONT_STYLE = Integer.parseInt(config.
					getProperty(KEY_DEFAULT_FONTSTYLE, String.valueOf(Font.PLAIN)));
		} catch (NumberFormatException e) {
			DEFAULT_FONT_STYLE = Font.PLAIN;
		}
		
	}
	
	/**
	 * Selects this process's tree node so that the tree's copy action works on it, then returns
	 * null, leaving the copy to the tree.
	 */
	public DesignerBaseFig copy() {
		ProcessTree processTree = DesignerGlobals.getProcessTree();
		processTree.setSelectionPath(new TreePath(getProcessNode(processTree)));
		((TreePopupListener) DesignerGlobals.getDesignerFrameListener().getTreeAdapter().
				getPopupActionListener()).performCopy();
		return null;
	}
	
	public Element toElement() {
		return null;
	}
	
	public boolean isEditable() {
		return true;
	}
	
	/**
	 * The union covers displayed children only, and timer figs are excluded so attached timers do
	 * not enlarge the process. The first child contributes its own bounds and the others
	 * contribute getSubFigBounds. With no displayed child, the bounds are a zero rectangle at the
	 * origin, plus _extraFrameSpace in height.
	 */
	public void calcBounds() {
		Rectangle bbox = null;
		int figCount = _figs.size();
		Fig f;
		for (int figIndex = 0; figIndex < figCount; figIndex++) {
			f = (Fig) _figs.get(figIndex);
			if (f.isDisplayed() && (!(f instanceof FigTimerTool))) {
				if (bbox == null)
					bbox = f.getBounds();
				else
					bbox.add(getSubFigBounds(f));
			}
		}
		if (bbox == null)
			bbox = new Rectangle(0, 0, 0, 0);
		_x = bbox.x;
		_y = bbox.y;
		_w = bbox.width;
		_h = bbox.height + _extraFrameSpace;
	}
	
	public void setIcon(ImageIcon imgIcon) {
		// A null icon, or one with negative size, returns the fig to shape mode. The shapes are
		// re-added only if an image was in use, because setIcon with an image removes them from
		// the group.
		if (imgIcon == null || imgIcon.getIconHeight() < 0 || imgIcon.getIconWidth() < 0) {
			if(figImage != null)
				removeFig(figImage);
			boolean previouslyUsingAnImage = isUsingImage;
			isUsingImage = false;
			figImage = null;
			if (previouslyUsingAnImage) {
				fig_parentLooks1.setLocation(_x - 2 * PARENT_FIG_OFFSET, _y - 2 * PARENT_FIG_OFFSET);
				addFig(fig_parentLooks1);
				
				fig_parentLooks2.setLocation(_x - PARENT_FIG_OFFSET, _y - PARENT_FIG_OFFSET);
				addFig(fig_parentLooks2);
				
				fig_front.setLocation(_x, _y);
				addFig(fig_front);
				text.setLocation(_x, _y);
				// Removing and re-adding the text puts it after the front shape in the group's
				// list.
				removeFig(text);
				addFig(text);
				relocatePortFigs();
			}
			return;
		}
		
		//adjust figImage and text locations
		//reposition figImage
		int newX = _x, oldX = _x;
		// Centres the icon over a wider label: for example, a 40-pixel icon and a 100-pixel label
		// put the icon 30 pixels right of _x.
		if (imgIcon.getIconWidth() < text.getWidth()) {
			newX += (int) ((text.getWidth() - imgIcon.getIconWidth()) / 2f);
		}
		figImage = new FigImage(newX, getY(), imgIcon.getImage());
		isUsingImage = true;
		// removeAll drops the front and stacked shapes from the group; only the icon, the label
		// and the ports are added back, in that order.
		removeAll();
		addFig(figImage);
		//re-position text
		text.getBounds();
		
		newX = oldX;
		if (imgIcon.getIconWidth() > text.getWidth()) {
			newX = figImage.getX() + (int) ((imgIcon.getIconWidth() - text.getWidth())/ 2f);
		}
		text.setLocation(newX, figImage.getY() + figImage.getHeight() + textIconGap);
		addFig(text);
		
		relocatePortFigs();
		for (int i = 0; i < portFigs.length; i++) {
			addFig(portFigs[i]);
		}
		
		beforeImageBounds = getBounds();
		iconFile = imgIcon.getDescription();
		
	}
	
	/**
	 * The stacked shapes are added first and hidden, then the front shape and the text, so the
	 * text comes last among these. Bold, italic and underline come from the bits of
	 * DEFAULT_FONT_STYLE.
	 */
	private void initFig() {
		fig_parentLooks1 = new FigRRect(-2 * PARENT_FIG_OFFSET, -2 * PARENT_FIG_OFFSET, MIN_WIDTH,
				MIN_HEIGHT, OUTLINE_COLOR, FILL_COLOR);
		addFig(fig_parentLooks1);
		fig_parentLooks1.setDisplayed(false);
		
		fig_parentLooks2 = new FigRRect(-PARENT_FIG_OFFSET, -PARENT_FIG_OFFSET, MIN_WIDTH,
				MIN_HEIGHT, OUTLINE_COLOR, FILL_COLOR);
		addFig(fig_parentLooks2);
		fig_parentLooks2.setDisplayed(false);
		
		//the main rectangle
		fig_front = new FigRRect(0, 0, MIN_WIDTH, MIN_HEIGHT, OUTLINE_COLOR,
				FILL_COLOR);
		setLineThickness(OUTLINE_WIDTH);

		text = new DesignerFigText(0, 0, MIN_WIDTH, MIN_HEIGHT, null, null);
		text.setTextFilled(false);
		text.setTextColor(TEXT_COLOR);
		text.setLineWidth(0);
		
		//set font
		text.setFontFamily(DEFAULT_FONT_FAMILY);
		text.setFontSize(DEFAULT_FONT_SIZE);
		text.setJustification(FigText.JUSTIFY_CENTER); //center
		text.setTopMargin(TEXT_MARGIN);
		text.setBotMargin(TEXT_MARGIN); //this will help centre the text in
		text.setLeftMargin(TEXT_MARGIN);// vertical plane
		text.setRightMargin(TEXT_MARGIN);
		
		text.setBold((INT_BOLD & DEFAULT_FONT_STYLE) == INT_BOLD);
		text.setItalic((INT_ITALIC & DEFAULT_FONT_STYLE) == INT_ITALIC);
		text.setUnderline((INT_UNDERLINE & DEFAULT_FONT_STYLE) == INT_UNDERLINE);
		
		addFig(fig_front);
		addFig(text);
		beforeImageBounds = getBounds();
		
	}
	
	/**
	 * These string forms use the same Utils colour format that saveLooks writes.
	 */
	public String getFillColorString() {
		Color color = fig_front.getFillColor();
		return Utils.makeStringFromColor(color);
	}
	
	public String getTextColorString() {
		Color color = text.getTextColor();
		return Utils.makeStringFromColor(color);
	}
	
	public String getLineColorString() {
		Color color = fig_front.getLineColor();
		return Utils.makeStringFromColor(color);
	}
	
	/**
	 * In image mode the ports span the union width of icon and label but sit vertically on the
	 * icon only. In shape mode, a box at (100,50) sized 92 by 40 puts top at (142,50), bottom
	 * (142,82), left (100,66) and right (184,66).
	 */
	private void relocatePortFigs() {
		// set ports
		if (isUsingImage) {
			int maxWidth = Math.max(text.getWidth(), figImage.getWidth());
			int minX = Math.min(text.getX(), figImage.getX());
			portFigs[0].setLocation(minX +((maxWidth -8)/2), figImage.getY());
			portFigs[2].setLocation(minX +maxWidth -8, figImage.getY()+ 
					(figImage.getHeight()-8)/2);
			portFigs[1].setLocation(minX +((maxWidth -8)/2), figImage.getY()+ 
					figImage.getHeight()-8);
			portFigs[3].setLocation(minX, figImage.getY() +
					((figImage.getHeight()-8)/2));
		} else {
			// ports
			portFigs[0].setLocation(_x + (_w - 8) / 2, _y); // top
			portFigs[1].setLocation(_x + (_w - 8) / 2, _y + _h -8); // bottom
			// meant for edge _routes to these ports so that they can arrive at these
			// point as ceter!
			portFigs[3].setLocation(_x, _y + (_h - 8) / 2); // left
			portFigs[2].setLocation(_x + _w - 8, _y + (_h - 8) / 2); // right
		}
	}
	
	public void setLineThickness(float lineThickness) {
		this.lineThickness = lineThickness;
	}
	
	public float getLineThickness() {
		return lineThickness;
	}
	
	public boolean isUsingImage() {
		return isUsingImage;
	}
	
	/**
	 * iconFile must already be set by setIcon; the result is relative to the given folder.
	 */
	public String getIconFilePath(File xmlFileFolder) {
		File imageFile = new File(iconFile);
		return RelativePath.getRelativePath(xmlFileFolder, imageFile);
	}
	
	/** FigStyles */
	/** Line color */
	public Color getLineColor() {
		return fig_front.getLineColor();
	}
	
	public Color getTextColor() {
		return text.getTextColor();
	}
	
	public Color getFillColor() {
		return fig_front.getFillColor();
	}
	
	/**
	 * Falls back to "Dialog" when the font reports no name.
	 */
	public String getFontName() {
		String fontName = text.getFont().getName();
		return fontName == null ? "Dialog" : fontName;
	}
	
	public void setFontName(String fontName) {
		text.setFontFamily(fontName == null ? "Dialog": fontName);
	}
	
	public void setTextBoldened(boolean shouldBeBoldened) {
		text.setBold(shouldBeBoldened);
	}
	
	public boolean isTextBoldened() {
		return text.getBold();
	}
	
	public void setTextItalicized(boolean shouldBeItalicized) {
		text.setItalic(shouldBeItalicized);
	}
	
	public boolean isTextItalicized() {
		return text.getItalic();
	}
	
	public void setTextUnderlined(boolean shouldBeUnderlined) {
		text.setUnderline(shouldBeUnderlined);
	}
	
	public boolean isTextUnderlined() {
		return text.getUnderline();
	}

	public int getFontSize() {
		
		return text.getFontSize();
	}
	
	/**
	 * Non-positive sizes become 11.
	 */
	public void setFontSize(int size) {
		text.setFontSize(size <= 0? 11: size);
	}
	
	/**
	 * The static default setters affect only figs built afterwards, because initFig reads them at
	 * construction.
	 */
	public static void setDefaultFontSize(int fontSize) {
		DEFAULT_FONT_SIZE = fontSize;
	}
	
	public static void setDefaultFontFamily(String fontName) {
		DEFAULT_FONT_FAMILY = fontName;
	}
	
	public static void setDefaultFontStyle(int fontStyle) {
		DEFAULT_FONT_STYLE = fontStyle;
	}
	
}
