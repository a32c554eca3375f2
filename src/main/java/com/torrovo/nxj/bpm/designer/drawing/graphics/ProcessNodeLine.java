package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeStatus;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdNewStatus;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdReorder;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;
import com.torrovo.nxj.bpm.designer.listeners.TreePopupListener;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.processViewer.AppletResourceLoader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenu;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.PathConvPercent;
import org.tigris.gef.presentation.Fig;

/**
 * Connector line between nodes. Its label is a separate text path item that holds all font, fill
 * and text styling, so the RepaintableFig getters and setters act on the label rather than the
 * line.
 */
public class ProcessNodeLine extends DesignerFigEdgePoly implements RepaintableFig
{
    DesignerTextPathItem text;
    private static final Color TEXT_FILL_COLOR = new Color(252, 244, 205);

    private String tipString                   = null;
    private float lineThickness                = 1.0f;

    public ProcessNodeLine()
    {
        setDestArrowHead(new DesignerArrowHead());

        // initialize text
        text = new DesignerTextPathItem(10, 30, 90, 20);
        text.setText(AppletResourceLoader.getMessage("drawing.anyStatus", "(Any Status)"));
        text.setTextColor(Color.black);
        text.setFillColor(TEXT_FILL_COLOR);
        text.setTextFillColor(TEXT_FILL_COLOR);
        // The label border takes the line color once here. After that, setLineColor keeps the two
        // in step.
        text.setLineColor(getLineColor());
        text.setTextFilled(true);
        text.setFilled(true);
        text.setLineWidth(1);
        text.setFontFamily("Dialog");
        text.setFontSize(11);
        text.setBotMargin(2);
        text.setRightMargin(4);
        text.setLeftMargin(4);

        // allows lines from the same nodes
        setBetweenNearestPoints(true);

    }

    /**
     * Builds the popup in this order: the status submenu, the ordering submenu, a "separator"
     * string, then paste and delete. Statuses are listed only when the source fig is a
     * FigProcessHolder; otherwise the status submenu holds just the any-status entry.
     */
    public Vector getPopUpActions(MouseEvent me)
    {
        Vector popUpActions = new Vector();
        JMenu orderMenu = null;

        // add set status menu item
        orderMenu = new JMenu(ResourceLoader.getMessage("menu.changeStatus", "Change status"));
        // The any-status entry always comes first, whatever the source node is.
        orderMenu.add(new CmdChangeStatus(this, 
                                          ResourceLoader.getMessage("drawing.anyStatus", "(Any Status)"), 
                                          ResourceLoader.getMessage("menuItem.anyStatus", "(Any Status)")));

        Fig fig = getSourceFigNode();
        DrawingPanel drawingPane = DesignerFrameListener.getCurrentDrawingPanel();
        Map map = drawingPane.getDrawingMediator().getProcessMediationMap();
        // Statuses declared on the source process itself are listed whatever their scope. Those
        // inherited from ancestors further down must have getScope() true.
        if (fig instanceof FigProcessHolder)
        {
            com.torrovo.nxj.bpm.engine.processMediation.Process process = (com.torrovo.nxj.bpm.engine.processMediation.Process) ((FigProcessHolder) fig).getMetaObject();
            Iterator statuses = process.getStatuses().iterator();
            while (statuses.hasNext())
            {
                BPMObjectId statusId = (BPMObjectId) statuses.next();
                if (statusId == null)
                {
                    continue;
                }
                Status status = ProcessMediation.getStatus(statusId, map);

                if (status == null)
                {
                    continue;
                }
                String statusLabelPath = null;
                LabelPath lp = ProcessMediation.getLabelPath(statusId, map);
                if (lp == null)
                {
                    continue;
                }
                statusLabelPath = lp.getPath();

                // Drops everything up to and including the first "/" of the label path, e.g.
                // "Order/Approved" becomes "Approved". With no "/", indexOf gives -1 and the whole
                // path is kept.
                String strModifiedLabel = statusLabelPath.substring(statusLabelPath.indexOf("/") + 1, statusLabelPath.length());
                orderMenu.add(new CmdChangeStatus(this, status, strModifiedLabel));
            }
            
            // decisions dont inherit any statuses
            if (!(process instanceof Decision))
            {
                com.torrovo.nxj.bpm.engine.processMediation.Process parent = null;
                // Walks up the parent chain until a parent id is null or cannot be found in the
                // map. Each ancestor's statuses follow the process's own, nearest ancestor first.
                for (BPMObjectId parentId = process.getParent(); parentId != null; parentId = parent.getParent())
                {
                    parent = ProcessMediation.getProcess(parentId, map);
                    if (parent == null)
                    {
                        break;
                    }
                    statuses = parent.getStatuses().iterator();
                    while (statuses.hasNext())
                    {
                        BPMObjectId statusId = (BPMObjectId) statuses.next();
                        if (statusId == null)
                        {
                            break;
                        }
                        Status status = ProcessMediation.getStatus(statusId, map);

                        if (status == null)
                        {
                            continue;
                        }
                        if (!status.getScope())
                        {
                            // Skip if the current status has local scope.
                            // It can be used only within the context of an activity
                            continue;
                        }
                        String statusLabelPath = null;
                        LabelPath lp = ProcessMediation.getLabelPath(statusId, map);
                        if (lp == null)
                        {
                            continue;
                        }
                        statusLabelPath = lp.getPath();

                        String strModifiedLabel = statusLabelPath.substring(statusLabelPath.indexOf("/") + 1, statusLabelPath.length());
                        orderMenu.add(new CmdChangeStatus(this, status, strModifiedLabel));

                    }
                }
                
                // The new-status command is offered only for processes that are not decisions.
                orderMenu.addSeparator();
                orderMenu.add(new CmdNewStatus(this, 
                                               ResourceLoader.getMessage("drawing.edgeline.popup.New", "New status.."), 
                                               drawingPane, 
                                               TreePopupListener.statusDialogAdapter));
            }
        }

        popUpActions.addElement(orderMenu);

        // add order menu
        orderMenu = new JMenu(ResourceLoader.getMessage("menuItem.order", "Ordering"));
        orderMenu.add(DesignerCmdReorder.BringForward);
        orderMenu.add(DesignerCmdReorder.SendBackward);
        orderMenu.add(DesignerCmdReorder.BringToFront);
        orderMenu.add(DesignerCmdReorder.SendToBack);
        popUpActions.addElement(orderMenu);

        popUpActions.add("separator");

        // Paste is added in its plain form only when the local clipboard holds data of the status
        // flavor; otherwise it is built with the extra false flag. If reading the clipboard
        // throws, no paste entry is added at all, but delete still is.
        Transferable cbContent = DesignerFrameListener.getLocalClipboard().getContents(this);
        try
        {
            if (cbContent != null && cbContent.getTransferData(ProcessTreeSelection.statusFlavor) != null)
            {
                popUpActions.addElement(new DesignerCmdGenEdit(this, DesignerCmdGenEdit.PASTE));
            }
            else
            {
                popUpActions.addElement(new DesignerCmdGenEdit(this, DesignerCmdGenEdit.PASTE, false));
            }
        }
        catch (Exception e)
        {}
        popUpActions.addElement(new DesignerCmdGenEdit(this, DesignerCmdGenEdit.DELETE));
        return popUpActions;
    }

    /**
     * Sets the text to be printed on the line itself 
     * @param text string to be printed on the line itself 
     */
    public void setText(String text)
    {
        // text must not be null. The any-status message removes the label from the line; any other
        // text is shown by PathConvPercent at 50 percent along the line with offset 10.
        if (text.equals(AppletResourceLoader.getMessage("drawing.anyStatus", "(Any Status)")))
        {
            removePathItem(this.text);
        }
        else
        {
            this.text.setText(text);
            addPathItem(this.text, new PathConvPercent(this, 50, 10));
        }
    }

    /**
     * Gets the text printed on the line
     *   
     * @return String
     */
    public String getText()
    {
        return text.getText();
    }

    /**
     * Deletes the line.  This is different from delete
     * in that it does not expect the updateConditions flag.
     */
    public void delete()
    {
        // The no-argument form always recomputes conditions.
        delete(true);
    }

    /**
     * Deletes the connection.  This removes the current edge from both 
     * ports that the current edge connects.
     */
    public void delete(boolean updateConditions)
    {
        // Order: superclass delete, then detach the owning ConnectionEdge from both ports, remove
        // the line from the editor and the selection, drop it from the mediator map, clear its
        // mediation object, optionally recompute conditions, then doPostDelete. The owner must be
        // a ConnectionEdge.
        super.delete();
        DrawingPanel dp = DesignerFrameListener.getCurrentDrawingPanel();

        ConnectionEdge connection = (ConnectionEdge) getOwner();

        connection.getSourcePort().removeEdge(connection);
        connection.getDestPort().removeEdge(connection);

        //update on screen
        dp.getEditor().remove(this);
        dp.getEditor().getSelectionManager().deselect(this);

        //update in lookup table
        DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator().removeFromMap(this);

        //update links
        connection.setProcessMediationObject(null);

        // Recomputes every condition of the current panel's process against the edited graph.
        // Passing false skips this.
        if (updateConditions)
        {
            //go and fix up all of the conditions.
            com.torrovo.nxj.bpm.engine.processMediation.Process process = dp.getProcessMediator().getProcess();
            dp.getDrawingMediator().getConditionAdapter().updateAllConditions(dp.getProcessMediator(), process, dp.getDrawingMediator());
        }

        doPostDelete();

        // Marks the drawing as changed so the deletion gets saved.
        DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);

    }

    /**
     * @return Fig
     */
    @Override
    protected Fig makeEdgeFig()
    {
        // The edge body is a free-angled, unfilled polyline with one fixed handle.
        DesignerFigPoly res = new DesignerFigPoly(Color.black);
        res.setRectilinear(false);
        res.setFixedHandles(1);
        res.setFilled(false);

        return res;
    }

    public String toString()
    {
        return null;
    }

    /**
     * @see org.tigris.gef.presentation.Fig#intersects(Rectangle)
     */
    public boolean intersects(Rectangle r)
    {
        // Rectangle tests go through hit(r), so they follow the same rule as mouse hits.
        return hit(r);
    }

    /**
     * Finds the fig under a 5x5 probe whose top-left corner is the point, e.g. (100,40) probes x
     * 100..105 and y 40..45. pointLocation 0 accepts only a FigProcessHolder. 1 accepts any
     * DesignerBaseFig except swim lanes, notes and start figs. Any other value matches nothing.
     * The first match in editor order wins, and this line is never returned.
     */
    public DesignerBaseFig getNearestAvailableFig(Point point, int pointLocation)
    {
        Editor editor = DesignerGlobals.curEditor();
        Rectangle smallRect = new Rectangle(point.x, point.y, 5, 5);
        Fig fig = null;

        for (Enumeration figs = editor.figs(); figs.hasMoreElements();)
        {
            fig = (Fig) figs.nextElement();
            if (!(fig instanceof DesignerBaseFig) || fig == this)
            {
                continue;
            }
            if (!fig.hit(smallRect))
            {
                continue;
            }
            if (pointLocation == 0)
            {
                if (fig instanceof FigProcessHolder)
                {
                    return (DesignerBaseFig) fig;
                }
                continue;
            }
            if (pointLocation == 1)
            {
                if (fig instanceof SwimLaneFig)
                {
                    continue;
                }
                if (fig instanceof NoteFig)
                {
                    continue;
                }
                if (fig instanceof StartFig)
                {
                    continue;
                }
                return (DesignerBaseFig) fig;
            }
        }

        return null;
    }

    /**
     * @see org.tigris.gef.presentation.Fig#getTipString(MouseEvent)
     */
    public String getTipString(MouseEvent me)
    {
        return tipString;
    }

    /**
     * Set the tip string for this FigLine  
     * 
     * @param text String to be used 
     */
    public void setTipString(String text)
    {
        // null is stored as "", so after any call getTipString no longer returns null. Before the
        // first call it returns null.
        if (text != null)
        {
            tipString = text;
        }
        else
        {
            tipString = "";
        }
    }

    /**
     * Get the line color string 
     * 
     * @return String
     */
    public String getLineColorString()
    {
        Color color = super.getLineColor();
        return Utils.makeStringFromColor(color);
    }

    /** 
     * Set the line thickness 
     * 
     * @param thickness - float
     */
    public void setLineThickness(float thickness)
    {
        this.lineThickness = thickness;
    }

    /**
     * Get the line thickness 
     * 
     * @return - float
     */
    public float getLineThickness()
    {
        return this.lineThickness;
    }

    /**
     *  Paint this FigLine on the target graphic context using the
     *  current line thickness.
     *
     *    @param g    Graphics object
     */
    public void paint(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        // The stroke width comes from lineThickness, so setLineThickness takes effect on the next
        // paint.
        BasicStroke bs = new BasicStroke(lineThickness);
        g2d.setStroke(bs);
        super.paint(g2d);
    }

    /**
     * Sets the color of the label text
     * @param color the text color
     */
    public void setTextColor(Color color)
    {
        text.setTextColor(color);
    }

    /**
     * Gets the fill color string property (name/value pair) of this node figure
     * @return the string of the fill color attribute for this figure
     */
    public String getFillColorString()
    {
        return (Utils.makeStringFromColor(text.getFillColor()));
    }

    /**
     * Gets the text color string property (name/value pair) of this node figure
     * @return the string of the text color attribute for this figure
     */
    public String getTextColorString()
    {
        return (Utils.makeStringFromColor(text.getTextColor()));
    }

    /**
    * @see org.tigris.gef.presentation.Fig#setFillColor(Color)
    */
    public void setFillColor(Color newColor)
    {
        // Fill applies to the label only. The box and the text background are set together so they
        // never differ.
        text.setFillColor(newColor);
        text.setTextFillColor(newColor);
    }

    /**
     * @see org.tigris.gef.presentation.Fig#setLineColor(Color)
     */
    public void setLineColor(Color newColor)
    {
        // The line and the label border always share one color.
        super.setLineColor(newColor);
        text.setLineColor(newColor);
    }

    /**
     * Gets the color of the label text
     * @return the text color
     */
    public Color getTextColor()
    {
        return text.getTextColor();
    }

    /**
     * @see org.tigris.gef.presentation.Fig#getFillColor()
     */
    public Color getFillColor()
    {
        return text.getFillColor();
    }

    /**
     * Gets the font name of the label text
     * @return the font name, or the default font name if none is set
     */
    public String getFontName()
    {
        String fontName = text.getFont().getName();
        // Falls back to DEFAULT_FONTNAME when the font reports no name.
        return ((fontName == null) ? DEFAULT_FONTNAME : fontName);
    }

    /**
     * Sets the font name of the label text
     * @param fontName the font name, or null for the default font name
     */
    public void setFontName(String fontName)
    {
        text.setFontFamily((fontName == null) ? DEFAULT_FONTNAME : fontName);
    }

    /**
     * Sets whether or not the label text should be in boldface.  
     * @param shouldBeBoldened 
     */
    public void setTextBoldened(boolean shouldBeBoldened)
    {
        text.setBold(shouldBeBoldened);
    }

    /**
     * Gets whether or not the label text is in boldface.  
     * @return boolean
     */
    public boolean isTextBoldened()
    {
        return text.getBold();
    }

    /** 
     * Sets whether or not the label text should be in italics. 
     * @param shouldBeItalicized 
     */
    public void setTextItalicized(boolean shouldBeItalicized)
    {
        text.setItalic(shouldBeItalicized);
    }

    /**
     * Gets whether or not the label text should be in italics.  
     * @return boolean
     */
    public boolean isTextItalicized()
    {
        return text.getItalic();
    }

    /**
     * Sets whether or not the text should be underlined.
     * @param shouldBeUnderlined 
     */
    public void setTextUnderlined(boolean shouldBeUnderlined)
    {
        text.setUnderline(shouldBeUnderlined);
    }

    /**
     * Gets whether or not the text should be underlined.  
     * @return boolean
     */
    public boolean isTextUnderlined()
    {
        return text.getUnderline();
    }

    /**
     * Gets the font size of the label text
     * @return the font size
     */
    public int getFontSize()
    {
        return text.getFontSize();
    }

    /**
     * Sets the font size of the label text
     * @param size the font size; non-positive values select the default size
     */
    public void setFontSize(int size)
    {
        text.setFontSize((size <= 0) ? DEFAULT_FONTSIZE : size);
    }

}
