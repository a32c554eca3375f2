/*
 * Draws a stop node in the process designer. It shows a shared stop image, a centered text label
 * beneath it, and four 8-pixel connection port squares at the middle of its top, right, bottom and
 * left edges. loadLooks fills the static image that the constructor builds each instance's image
 * from, so it has to run before figs are created. setOwner then binds the ports to a StopNode's
 * net ports by index. setBounds keeps the image, label and ports laid out together, while the
 * popup menu offers the statuses of the current process and its ancestors, and setStatus stores a
 * status and shows its label.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeStopStatus;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdNewStopStatus;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdReorder;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.ProcessMediationPickerListener;
import com.torrovo.nxj.bpm.designer.listeners.TreePopupListener;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.i18n.Localizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JToolTip;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigImage;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

/**
 *  Class for the StopFig Figure in the Designer's Drawing Panel.
 *
 */
public class StopFig extends DesignerBaseFig {
    /**
     * Image child whose bounds are reset from the fig bounds in setBounds and from the handle box
     * on every paint.
     */
    Fig figImage;

    private com.torrovo.nxj.bpm.engine.processMediation.Process process;
    private Object metaObject;
    private DefaultMutableTreeNode processNode;


    /**
     * Taken from the image fig's width in the constructor; used as the fallback when setBounds
     * gets a zero size and as the reported minimum width.
     */
    private final int MIN_WIDTH;

    private final int MIN_HEIGHT;

    /**
     * Shared by all instances and set only by loadLooks; the constructor builds its FigImage from
     * whatever is stored here at that moment, so loadLooks must be called first.
     */
    protected static Image imageToLoad = null;

    protected String figId;

    private FigText figText;
    private static Color TEXTCOLOR = Color.black;

    private static Color FILLCOLOR = new Color (0x88, 0xd3, 0x43);

    private static Color OUTLINECOLOR = new Color (0x00, 0x55, 0x00);

    /**
     * Vertical gap in pixels between the bottom of the image and the top of the label.
     */
    private static final int textIconSpace = 3;

    /**
     * TODO define how to create a figText and the font stuff for it...
     */
    protected String _curText;

    /**
     * Current status; null until setStatus is called and again after removeStatus.
     */
    private Status status;

    /**
     * Map of a process's extra statuses to their label path.
     */
    protected Map labelPathMap = new TreeMap();





    /**
     * Default cstr for a StopFig. ToDo change the cstr so it contains x, y.
     *
     */
    public StopFig () {


        // Provisional origin for the image and port squares; the setBounds call at the end of the
        // constructor moves everything to 0,0 at the image's own size.
        int x = 316, y = 316;

        // Label starts empty, unfilled and borderless, centered under the image; setLabel fills it
        // later.
        figText = new DesignerFigText(0, 0, 24, 10, null, null);
        figText.setTextFilled(false);
        figText.setText("");
        figText.setBotMargin(0);
        figText.setLineWidth(0);
        figText.setFontFamily("Dialog");
        figText.setTextColor(TEXTCOLOR);
        figText.setJustification(FigText.JUSTIFY_CENTER);

        figImage = new FigImage(x, y, imageToLoad);

        // Minimum size is the natural size of the image fig, so a larger stop icon gives a larger
        // minimum fig.
        MIN_WIDTH = figImage.getWidth();
        MIN_HEIGHT = figImage.getHeight();


        // Bounds are set directly so that translateToCenter below has this fig's extent to center
        // the image against.
        _w = MIN_WIDTH;
        _h = MIN_HEIGHT;
        _y = 0;
        _x = 0;

        addFig(figImage);
        // center the image in this fig and the text on the image
        translateToCenter(figImage, this);

        translateToCenter(figText, figImage);

        // The label top sits textIconSpace pixels below the image bottom; for example, an image at
        // y 0 with height 32 puts the label at y 35.
        figText.setY(figImage.getY() + figImage.getHeight() + textIconSpace);
        addFig(figText);

        // PORT STUFF
        portFigs = new FigRect[4];

        // top
        portFigs[0] = new FigRect(x + (MIN_WIDTH - 8) / 2, y, 8, 8);
        // bottom
        portFigs[2] = new FigRect(x + (MIN_WIDTH - 8) / 2, y + MIN_HEIGHT - 8, 8, 8);
        // left
        portFigs[3] = new FigRect(x, y + (MIN_HEIGHT - 8) / 2, 8, 8);
        // right
        portFigs[1] =
            new FigRect(x + MIN_WIDTH - 8, y + (MIN_HEIGHT - 8) / 2, 8, 8);

        // Ports have no fill and zero line width, and they are added as children of this group so
        // they are laid out with it.
        for (int i = 0; i < portFigs.length; i++) {
            portFigs[i].setFilled(false);
            portFigs[i].setLineWidth(0);
            portFigs[i].setLineColor(Color.orange);
            addFig(portFigs[i]);
        }
        setBounds(_x, _y, MIN_WIDTH, MIN_HEIGHT);

        JToolTip jToolTip = new JToolTip();
        jToolTip.setToolTipText("Help me please");
        JComponent jComponent = new JInternalFrame();
        jComponent.setToolTipText("Huh");
    }

    /**
     * Binds port square i to the StopNode's netPorts[i], so the node's ports must be in the same
     * top, right, bottom, left order; an owner that is not a StopNode gets no port binding.
     */
    public void setOwner (Object own) {
        super.setOwner(own);
        if (!(own instanceof StopNode)) {
            return;
        }
        StopNode node = (StopNode) own;

        for (int i = 0; i < portFigs.length; i++) {
            bindPort(node.netPorts[i], portFigs[i]);
        }
    }



    public void mousePressed(MouseEvent e) {
    }

    public String getName () {
        return "Stop";
    }

    public com.torrovo.nxj.bpm.engine.processMediation.Process getProcess() {
		return process;
	}

	public void setProcess(com.torrovo.nxj.bpm.engine.processMediation.Process newProcess) {
		this.process = newProcess;
	}


	public void setProcessNode (DefaultMutableTreeNode newProcessNode) {
		this.processNode = newProcessNode;
	}

	public DefaultMutableTreeNode getProcessNode () {
		return this.processNode;
	}


    /**
     * Delete this fig and all the underlying objects too.
     *
     */
    public void delete() {
        String msg = DesignerMsg.getMessage("DeleteConfirm_fmt", new Object[] {DesignerMsg.getMessage("stop_txt")});
        String title = DesignerMsg.getMessage("DeleteConfirmTitle_fmt", new Object[] {DesignerMsg.getMessage("stop_txt")});

        int response = javax.swing.JOptionPane.showConfirmDialog(null, msg, title,
            javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE);

        // On yes, the fig leaves its enclosing FigGroup and delete(false) removes it without a
        // second prompt; any other answer leaves the fig untouched.
        if (response == javax.swing.JOptionPane.YES_OPTION) {
			if (getGroup() instanceof FigGroup) {
				((FigGroup) getGroup()).removeFig(this);
			}
			String label = getLabel();
			delete(false);
	    }
    }

    /**
     * Before the children are drawn, the image is stretched to fill the handle box, so the icon
     * follows the fig's current size.
     */
    public void paint(Graphics g) {
        int h = this.getHandleBox().height;
        int w = this.getHandleBox().width;
        int x = this.getHandleBox().x;
        int y = this.getHandleBox().y;

        figImage.setX(x);
        figImage.setY(y);
        figImage.setWidth(w);
        figImage.setHeight(h);
        super.paint(g);
    }

    /**
     * Returns null whenever the current mode's text contains Select; otherwise the port lookup is
     * passed to deepHitPort.
     */
    public Object hitPort(int x, int y) {
        Object obj = null;

        // In select mode no port is hit.
        if (DesignerGlobals.mode().toString().indexOf("Select") != -1) {
            obj = null;
        } else {
            obj = deepHitPort(x, y);
        }
        return obj;
    }

    /**
     *
     * Defines the bounds of the Stop Fig.
     *
     *
     */
    public void setBounds(int x, int y, int w, int h) {
        // Old bounds are captured before any field changes so that the bounds property change
        // carries both the before and after rectangles.
        Rectangle oldBounds = getBounds();
        // A zero in either dimension resets both to the minimum: setBounds(10, 20, 0, 50) yields a
        // MIN_WIDTH by MIN_HEIGHT fig at 10, 20.
        if (w == 0 || h == 0) {
            // Set the width and height to the minimum width,height if
            // a 0 value was passed in.
            _w = MIN_WIDTH;
            _h = MIN_HEIGHT;

        } else {
            _w = w;
            _h = h;
        }
        _x = x;
        _y = y;

        // The image takes the full fig bounds, then the image and label are re-centered the same
        // way as in the constructor.
        figImage.setBounds(this.getBounds());
        translateToCenter(figImage, this);
        translateToCenter(figText, figImage);

        // Now set the label position
        figText.setY(figImage.getY() + figImage.getHeight() + textIconSpace);

        // Each 8-pixel port is centered on its edge by stepping back 4 from the midpoint: with _x
        // 10 and _w 40, the top port spans x 26 to 34 around the midpoint 30.
        portFigs[0].setLocation(_x + _w / 2 - 4, _y);
        portFigs[2].setLocation(_x + _w / 2 - 4, _y + _h - 8);
        portFigs[3].setLocation(_x, _y + _h / 2 - 4);
        portFigs[1].setLocation(_x + _w - 8, _y + _h / 2 - 4);
        firePropChange("bounds", oldBounds, getBounds());
        // Edge routes are recomputed last, after the ports have their final locations.
        computEdgeRoutes();
    }

    /**
     * getMinmumSize - This is the minimum size that the Fig can be.
     *
     * @return min dimensions
     */
    public Dimension getMinimumSize() {
        int w = MIN_WIDTH;
        int h = MIN_HEIGHT;
        return new Dimension(w, h);
    }

    /**
     * Deletes this fig from the current editor, asking for confirmation first
     * if showWarning is set.
     *
     */
    public void delete(boolean showWarning) {
        boolean deleteNow = true;
        // With showWarning false, the dialog is skipped and deletion goes ahead directly.
        if (showWarning) {
            String msg = Localizer.localizeWithParams("DesignerGUIMessages", "DeleteConfirm.fmt",
                ResourceLoader.getMessage("fig.stopfig", "Stop Figure"));
            String title = Localizer.localizeWithParams("DesignerGUIMessages", "DeleteConfirmTitle.fmt",
                ResourceLoader.getMessage("fig.stopfig", "Stop Figure"));

            int response = javax.swing.JOptionPane.showConfirmDialog(null, msg, title,
                javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE);

            if (response != javax.swing.JOptionPane.YES_OPTION) {
                return;
            }
        }

        // Works on the current editor: the fig is selected around super.delete, and the drawing
        // panel is flagged for saving before the fig is deselected.
        Editor ce = DesignerGlobals.curEditor();
        SelectionManager sm = ce.getSelectionManager();
        sm.select(this);
        if (getGroup() instanceof FigGroup) {
            ((FigGroup) getGroup()).removeFig(this);
        }
        super.delete();

        DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
        sm.deselect(this);
    }


    /**
     *
     * getPopUpActions - pop up Menu actions for the StopFig.
     *
     */
    public Vector getPopUpActions(MouseEvent me) {
        getTipString(me);

        Vector popUpActions = new Vector();
        JMenu orderMenu = new JMenu(DesignerMsg.getMessage("menu_changeStatus_txt"));

        // Statuses come from the current drawing panel's mediation map, starting at the process of
        // its process mediator.
        DrawingPanel drawingPane = DesignerFrameListener.getCurrentDrawingPanel();
        Map mediationmap = drawingPane.getDrawingMediator().getProcessMediationMap();

        com.torrovo.nxj.bpm.engine.processMediation.Process process = drawingPane.getProcessMediator().getProcess();
        BPMObjectId processId = new BPMObjectId(process.getId());

        // walk from the current process up through its parents, offering their statuses
        while (processId != null) {
            // Each pass lists one process's statuses and then moves to its parent until getParent
            // returns null, so the current process's statuses come first, followed by those of
            // each ancestor in turn.
            com.torrovo.nxj.bpm.engine.processMediation.Process p = ProcessMediation.getProcess(processId, mediationmap);
            Iterator it = p.getStatuses().iterator();

            while (it.hasNext()) {
                BPMObjectId statusId = (BPMObjectId) it.next();
                // A missing id, status or label path skips only that entry, and the walk goes on.
                if (statusId == null) {
                    continue;
                }
                Status status = ProcessMediation.getStatus(statusId, mediationmap);

                if (status == null) {
                    continue;
                }

                String statusLabelPath = null;
                LabelPath lp = ProcessMediation.getLabelPath(statusId, mediationmap);
                if (lp == null) {
                    continue;
                }
                statusLabelPath = lp.getPath();
                // Drops everything up to and including the first slash, so "Order/Closed" becomes
                // "Closed"; a path without a slash has indexOf -1, which gives 0, so the whole
                // path is kept.
                String strModifiedLabel = statusLabelPath.substring(statusLabelPath.indexOf("/") + 1,
                    statusLabelPath.length());

                orderMenu.add(new CmdChangeStopStatus(this, status, strModifiedLabel));
            }
            processId = p.getParent();
        }

        popUpActions.addElement(orderMenu);
        // The separator and the New entry are added after the loop, so they sit below all listed
        // statuses.
        orderMenu.addSeparator();

        orderMenu.add(new CmdNewStopStatus(this, DesignerMsg.getMessage("drawing_edgeline_popup_New_txt"), drawingPane,
            TreePopupListener.statusDialogAdapter));

        // Ordering sub-menu for the context sensitive menu
        JMenu orderingMenu = new JMenu(DesignerMsg.getMessage("menuItem_order_txt"));
        orderingMenu.add(DesignerCmdReorder.BringForward);
        orderingMenu.add(DesignerCmdReorder.SendBackward);
        orderingMenu.add(DesignerCmdReorder.BringToFront);
        orderingMenu.add(DesignerCmdReorder.SendToBack);
        popUpActions.addElement(orderingMenu);
        // The plain string "separator" sits in the same Vector as the menu objects, between the
        // ordering submenu and the delete command.
        popUpActions.add("separator");

        popUpActions.addElement(new DesignerCmdGenEdit(this, DesignerCmdGenEdit.DELETE));
        return popUpActions;
    }




    public Element toElement() {
        return null;
    }

    /**
     * Editable.
     *
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * @return true if this fig is set to be copieable
     */
    public boolean isCopieable() {
        return false;
    }

    /**
     * @return true if this fig is set to be cutable
     */
    public boolean isCutable() {
        return false;
    }

    /**
     * @return true if this fig is set to be clippable
     */
    public boolean isClippable() {
        return false;
    }

    /*
     * @return true if this fig is set to be deletable
     */
    public boolean isDeletable() {
        return true;
    }

    /**
     * Load the stop image from the file named by the STOP_FIGURE property,
     * falling back to the built-in "stop" icon.
     */
    public static void loadLooks(Properties config) {
        // Falls back to the "stop" icon from GEF's resource loader when STOP_FIGURE is unset, when
        // loading throws, or when the loaded image reports -1 for width or height, which
        // java.awt.Image returns while a size is unknown.
        try {
            String filename = config.getProperty("STOP_FIGURE");
            if (filename == null) {
                imageToLoad = org.tigris.gef.util.ResourceLoader.lookupIconResource("stop").getImage();
                return;
            }
            ImageIcon imageIcon = new ImageIcon(filename);
            imageToLoad = imageIcon.getImage();
        } catch (Exception ex) {
            imageToLoad = org.tigris.gef.util.ResourceLoader.lookupIconResource("stop").getImage();
            return;
        }

        if (imageToLoad.getWidth(null) == -1 || imageToLoad.getHeight(null) == -1) {
            imageToLoad = org.tigris.gef.util.ResourceLoader.lookupIconResource("stop").getImage();
        }
    }

    public String getFigId() {
        return figId;
    }

    public void setFigId(String newId) {
        figId = newId;
    }

    /**
     * Restores the position and, if present, the size of this fig from
     * its fig properties element.
     *
     */
    public void initFig(org.jdom.Element elem_figProperties) {
        // A null element leaves position and size unchanged; otherwise position/point must be
        // present, and an optional size element is applied before setLocation.
        if (elem_figProperties != null) {
            org.jdom.Element position = elem_figProperties.getChild("position");
            org.jdom.Element pointEle = position.getChild("point");
            java.awt.Point point = XMLDrawingManager.getPointFromElement(pointEle);

            org.jdom.Element sizeEle = elem_figProperties.getChild("size");
            if (sizeEle != null) {
                XMLDrawingManager.setSizeFromElement(this, sizeEle);
            }
            setLocation(point);
        }
    }

    public String getLabel () {
		return figText.getText();
	}

    /**
     * Rewrites the label and reruns setBounds with the current bounds so the label is re-centered
     * under the image.
     */
    public void setLabel (String data, boolean doResize) {
            figText.setText(data);
            setBounds(_x,_y,_w,_h);
    }

    public void setLabel (String data) {
    	setLabel(data, true);
    }

    /**
     * Replaces labelPathMap with a fresh TreeMap filled by
     * ProcessMediationPickerListener.addStatuses from rootProcess, with ids resolved through a
     * mapper over the tree's mediation map.
     */
    private void constructLabelPathMap (com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess) {

        DesignerGlobals.getDesignerFrameListener().getTree().getDrawingMediator()
            .getProcessNavigator();
        Map mediationMap =
            DesignerGlobals.getDesignerFrameListener().getTree().getDrawingMediator()
                .getProcessMediationMap();

        ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(mediationMap);
        labelPathMap = new TreeMap();
        ProcessMediationPickerListener.addStatuses(rootProcess, mapper, mediationMap, labelPathMap);
    }

    /**
     * Sets the status.
     * @param status The status to set
     */
    public void setStatus(Status status) {
        // The status must be non-null, because its label is read at once and shown through
        // setLabel.
        this.status = status;
        java.lang.String label = status.getLabel();
        setLabel(label);
    }




    /**
     * Sets the status to null ..
     */
    public void removeStatus() {
        // Clears only the stored status; the label keeps showing the last status label.
        this.status = null;
    }

    /**
     * Returns the status.
     * @return Status
     */
    public Status getStatus() {
        return status;
    }
}
