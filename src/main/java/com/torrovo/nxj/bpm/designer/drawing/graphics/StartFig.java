/*
 * Draws a process's start node as one shared image with four small orange port squares, and keeps
 * those squares on the image's edges whenever the figure is moved or resized. The image comes from
 * the static imageToLoad, which loadLooks fills from configuration; the constructor reads that
 * image's size as the minimum size. setOwner pairs the squares with the ports of a StartNode, and
 * hitPort only exposes them outside selection modes. Deleting, copying, cutting, editing and XML
 * output are all turned off, and the popup menu offers the diagram process's properties and
 * z-ordering.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdReorder;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StartNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;
import org.tigris.gef.presentation.FigImage;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;
import org.tigris.gef.util.ResourceLoader;

/**
 * This class handles the graphical representation of a start node.
 * The start node itself is represented by the StartNode class.
 */
public class StartFig extends DesignerBaseFig
{
    FigImage figImage;
    FigText text;

    private com.torrovo.nxj.bpm.engine.processMediation.Process process;

    private Object metaObject;

    private DefaultMutableTreeNode processNode;

    /**
     * Taken from the image size when the figure is built; setBounds falls back to these when given
     * a zero width or height.
     */
    private final int MIN_WIDTH;
    private final int MIN_HEIGHT;

    /**
     * Shared by every StartFig and set by loadLooks, so the image present at construction decides
     * each new figure's picture and minimum size.
     */
    protected static Image imageToLoad = null;

    public StartFig()
    {
        // Fixed starting position; setBounds later moves the image and the ports.
        int y = 26, x = 26;
        this.figImage = new FigImage(x, y, imageToLoad);

        MIN_WIDTH = this.figImage.getWidth();
        MIN_HEIGHT = this.figImage.getHeight();

        addFig(this.figImage);

        // Port squares are 8 by 8: index 0 is top centre, 1 bottom centre, 2 right middle, 3 left
        // middle. For a 32-wide image, port 0 sits at x = 26 + (32 - 8) / 2 = 38.
        this.portFigs = new FigRect[4];
        this.portFigs[0] = new FigRect(x + (MIN_WIDTH - 8) / 2, y, 8, 8);
        this.portFigs[1] = new FigRect(x + (MIN_WIDTH - 8) / 2, y + MIN_HEIGHT - 8, 8, 8);
        this.portFigs[3] = new FigRect(x, y + (MIN_HEIGHT - 8) / 2, 8, 8);
        this.portFigs[2] = new FigRect(x + MIN_WIDTH - 8, y + (MIN_HEIGHT - 8) / 2, 8, 8);

        for (int i = 0; i < this.portFigs.length; i++)
        {
            this.portFigs[i].setFilled(false);
            this.portFigs[i].setLineWidth(0);
            this.portFigs[i].setLineColor(Color.orange);
            addFig(this.portFigs[i]);
        }
    }

    /**
     * Associate a netNode object with this Fig
     * 
     * @param owner netNode object to be used for this Fig
     */
    public void setOwner(Object owner)
    {
        super.setOwner(owner);

        // The superclass records any owner, but only a StartNode gets its ports bound to the
        // squares.
        if (!(owner instanceof StartNode))
        {
            return;
        }

        StartNode node = (StartNode) owner;

        // Ports are paired by index, so netPorts[0] attaches to the top square, [1] to the bottom,
        // [2] to the right and [3] to the left.
        for (int i = 0; i < this.portFigs.length; i++)
        {
            bindPort(node.netPorts[i], this.portFigs[i]);
        }
    }

    /**
     * Sets the bounds of the figure and repositions its ports.
     * A zero width or height falls back to the minimum size.
     */
    public void setBounds(int x, int y, int w, int h)
    {
        // Captured before any field changes so the bounds property event carries both the old and
        // the new rectangle.
        Rectangle oldBounds = getBounds();
        // Either dimension being zero resets both to the minimum, e.g. setBounds(100, 50, 40, 0)
        // gives MIN_WIDTH by MIN_HEIGHT at (100, 50); negative sizes pass through unchanged.
        if (w == 0 || h == 0)
        {
            this._w = this.MIN_WIDTH;
            this._h = this.MIN_HEIGHT;
        }
        else
        {
            this._w = w;
            this._h = h;
        }
        this._x = x;
        this._y = y;

        this.figImage.setBounds(getBounds());

        // Same layout as the constructor but from the new size: a 40 by 40 figure at (100, 50)
        // puts port 0 at (116, 50) and port 2 at (132, 66).
        this.portFigs[0].setLocation(this._x + this._w / 2 - 4, this._y);
        this.portFigs[1].setLocation(this._x + this._w / 2 - 4, this._y + this._h - 8);
        this.portFigs[3].setLocation(this._x, this._y + this._h / 2 - 4);
        this.portFigs[2].setLocation(this._x + this._w - 8, this._y + this._h / 2 - 4);

        firePropChange("bounds", oldBounds, getBounds());

        // recalculate edge pieces too
        computEdgeRoutes();
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(this.MIN_WIDTH, this.MIN_HEIGHT);
    }

    /**
     * @return the name of this figure
     */
    public String getName()
    {
        return "Start";
    }

    /**
     * Get the process object
     * @return com.torrovo.nxj.bpm.engine.processMediation.Process 
     */
    public com.torrovo.nxj.bpm.engine.processMediation.Process getProcess()
    {
        return this.process;
    }

    /**
     * Set the process
     * @param newProcess com.torrovo.nxj.bpm.engine.processMediation.Process 
     */
    public void setProcess(com.torrovo.nxj.bpm.engine.processMediation.Process newProcess)
    {
        this.process = newProcess;
    }

    /**
     * Set the process node
     * @param processNode
     */
    public void setProcessNode(DefaultMutableTreeNode processNode)
    {
        this.processNode = processNode;
    }

    /**
     * Get the process node
     * @return DefaultMutableTreeNode
     */
    public DefaultMutableTreeNode getProcessNode()
    {
        return this.processNode;
    }

    /**
    * @see org.tigris.gef.presentation.Fig#delete()
    */
    public void delete()
    {

    }

    /**
    * @see org.tigris.gef.presentation.Fig#paint(Graphics)
    */
    public void paint(Graphics g)
    {

        // Stretches the image to the current handle box on every paint, so the drawn image matches
        // the figure's bounds before the child figures are painted.
        int h = getHandleBox().height;
        int w = getHandleBox().width;
        int x = getHandleBox().x;
        int y = getHandleBox().y;

        this.figImage.setX(x);
        this.figImage.setY(y);
        this.figImage.setWidth(w);
        this.figImage.setHeight(h);

        super.paint(g);
    }

    /**
    * Only reports a hit port when the current mode is not a selection mode.
    * 
    * @see org.tigris.gef.presentation.Fig#hitPort(int, int)
    */
    public Object hitPort(int x, int y)
    {
        Object obj = null;
        // In any mode whose name contains Select no port is reported, so a press on a port square
        // counts as a hit on the figure; other modes get the result of deepHitPort.
        if (DesignerGlobals.mode().toString().indexOf("Select") == -1)
        {
            obj = deepHitPort(x, y);
        }
        return obj;
    }

    /**
    * Start figures cannot be deleted.
    * @param showWarning ignored
    */
    public void delete(boolean showWarning)
    {}

    /**
    * @see org.tigris.gef.presentation.Fig#getPopUpActions(MouseEvent)
    */
    public Vector getPopUpActions(MouseEvent me)
    {
        getTipString(me);
        Vector popUpActions = new Vector();
        JMenuItem properties = null;

        ProcessTree processTree = DesignerGlobals.getProcessTree();
        DrawingPanel curDP = DesignerFrameListener.getCurrentDrawingPanel();
        // Uses the process mapped to the current drawing panel, not the process field of this
        // figure.
        com.torrovo.nxj.bpm.engine.processMediation.Process process =
            processTree.getDrawingMediator().getProcessFromMap(curDP);
        DefaultMutableTreeNode treeNode = null;

        //get the current process node & set the tree to that node.
        treeNode = processTree.getTreeNodeForProcess(process);
        // Moves the tree selection to this diagram's process before the menu appears.
        processTree.setSelectionPath(new TreePath(treeNode.getPath()));

        //  add the process properties option
        properties = new JMenuItem(DesignerMsg.getMessage("processDialog_title_process_txt"));
        // editProcess is the action command handed to the process tree's popup action listener.
        properties.setActionCommand("editProcess");
        properties.addActionListener(DesignerGlobals.getProcessTree().getTreeAdapter().getPopupActionListener());
        properties.setIcon(ResourceLoader.lookupIconResource("edit16"));
        popUpActions.add(properties);

        JMenu orderMenu = null;

        // add order menu
        orderMenu = new JMenu(DesignerMsg.getMessage("menuItem_order_txt"));
        orderMenu.add(DesignerCmdReorder.BringForward);
        orderMenu.add(DesignerCmdReorder.SendBackward);
        orderMenu.add(DesignerCmdReorder.BringToFront);
        orderMenu.add(DesignerCmdReorder.SendToBack);
        popUpActions.addElement(orderMenu);

        return popUpActions;
    }

    /**
    *
    * @return null
    */
    public Element toElement()
    {
        // Returns no element, so this figure produces no XML of its own.
        return null;
    }

    /**
    * @return false
    */
    public boolean isEditable()
    {
        return false;
    }

    /**
    * @return false
    */
    public boolean isCopieable()
    {
        return false;
    }

    /**
    * @return false
    */
    public boolean isCutable()
    {
        return false;
    }

    /**
    * @return false
    */
    public boolean isClippable()
    {
        return false;
    }

    /**
    * @return false
    */
    public boolean isDeletable()
    {
        // Together with the checks above, reports every edit, copy, cut, clip and delete
        // capability as unavailable.
        return false;
    }

    public static void loadLooks(Properties config)
    {
        String filename;
        try
        {
            // START_FIGURE names an image file; without it the bundled start icon is loaded
            // through the designer's resource class loader.
            filename = config.getProperty("START_FIGURE");
            if (filename == null)
            {
                imageToLoad = ResourceLoader.lookupIconResource("start", DesignerBaseFig.getResourceClassLoader()).getImage();
                return;
            }
            else
            {
                ImageIcon imageIcon = new ImageIcon(filename);
                imageToLoad = imageIcon.getImage();
            }
        }
        catch (Exception ex)
        {
            // Any failure while reading the property or loading the file falls back to the start
            // icon looked up without that class loader.
            imageToLoad = ResourceLoader.lookupIconResource("start").getImage();
            return;
        }
        // An Image reports -1 for a width or height it does not know yet, which is taken here as a
        // failed load and replaced by the start icon.
        if (imageToLoad.getWidth(null) == -1 || imageToLoad.getHeight(null) == -1)
        {
            imageToLoad = ResourceLoader.lookupIconResource("start").getImage();
        }
    }

}
