/*
 * Draws a timer as an image whose picture follows the activity state of its owning TimerToolNode,
 * with four small port rectangles, one centred on each side, bound to the node's net ports. The
 * static images are shared by all timer figs and set by loadLooks, either from configuration or
 * from resources, with a drawn circle as fallback. initFig reads the current img_grayed, so the
 * image and minimum size come from whatever loadLooks last set. A drag ends in mouseReleased,
 * which pushes the fig clear of overlapping timer figs and toggles the owner inactive then active.
 * It then snaps the fig to the edge of a process holder it touches, and setBounds reroutes the
 * attached edges after each move.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdShowTimerToolMenu;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.jdom.Element;
import org.tigris.gef.base.Cmd;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;
import org.tigris.gef.util.ResourceLoader;

/**
 * This draws the timer tool
 */
public class FigTimerTool extends DesignerBaseFig
{
    
    /**
     * These defaults are replaced in initFig by the image's own dimensions, so the minimum size
     * follows the loaded image.
     */
    private int MIN_WIDTH = 23;
    private int MIN_HEIGHT = 23;
    
    
    private static Color FILLCOLOR1 = new Color(218, 238, 240);
    private static Color FILLCOLOR2 = Color.white;
    private static Color OUTLINECOLOR = Color.black;
    private static Color TEXTCOLOR = new Color(0, 0, 0);
    
    private static final String TEXT = "Timer";
    private FigText figText;
    
    private DesignerFigImage figImage;
    
    /**
     * These three images are static, so they are shared by every timer fig and are replaced only
     * through loadLooks.
     */
    private static Image img_active_inside = null;
    private static Image img_active_outside = null;
    private static Image img_grayed = null;
    /**
     * Pixels by which the bounds are grown on each side, both in the hit test and in the
     * intersection test in snapToFigBounds.
     */
    private static int GROW_FACTOR = 4; // used to check if it is touching a process fig
    /**
     * Point of the last mouse press; mouseReleased compares it with the release point to tell a
     * drag from a click, then moves it to the release point.
     */
    private Point movePoint;
    
    
    public FigTimerTool() {
        initFig();
    }
    
    private void initFig() {
        
        // The image is created first because its size fixes MIN_WIDTH and MIN_HEIGHT, which the
        // port positions below are computed from.
        figImage = new DesignerFigImage(0,0, img_grayed);
        MIN_WIDTH = figImage.getWidth();
        MIN_HEIGHT = figImage.getHeight();
        addFig(figImage);
        
        
        // Port order is 0 top, 1 bottom, 2 right, 3 left, and setOwner binds them by index to the
        // node's netPorts. Example: with a 23-pixel image, the top port sits at x = (23 - 8) / 2 =
        // 7.
        portFigs = new FigRect[4];
        portFigs[0] = new FigRect(( MIN_WIDTH - 8 ) / 2, 0, 8, 8);
        portFigs[1] = new FigRect(( MIN_WIDTH - 8 ) / 2, MIN_HEIGHT - 8, 8, 8);
        portFigs[3] = new FigRect(0, ( MIN_HEIGHT - 8 ) / 2, 8, 8);
        portFigs[2] = new FigRect(MIN_WIDTH - 8, ( MIN_HEIGHT - 8 ) / 2, 8, 8);
        for (int i = 0; i < portFigs.length; i++) {
            portFigs[i].setFilled(false);
            portFigs[i].setLineWidth(0);
            portFigs[i].setLineColor(Color.orange);
            addFig(portFigs[i]);
        }
        
    }
    
    public void delete(boolean showWarning) {
        super.delete();
    }
    
    
    /**
     * Only x and y are stored; w and h are ignored, the image keeps its minimum size, and the
     * ports are placed using the existing _w and _h.
     */
    public void setBounds(int x, int y, int w, int h) {
        
        Rectangle oldBounds = getBounds();
        _x = x;_y = y;
        figImage.setBounds(_x, _y, MIN_WIDTH, MIN_HEIGHT);
        portFigs[0].setLocation(_x + ( _w - 8 ) / 2, _y);
        portFigs[1].setLocation(_x + ( _w - 8 ) / 2, _y + _h - 8);
        portFigs[3].setLocation(_x, _y + ( _h - 8 ) / 2);
        portFigs[2].setLocation(_x + _w - 8, _y + ( _h - 8 ) / 2);
        
        firePropChange("bounds", oldBounds, getBounds());
        
        int edgeCount = getFigEdges().size();
        // Each attached edge is cast to FigEdgePoly, gathered into an array, and then rerouted in
        // a second pass.
        FigEdgePoly[] edges = new FigEdgePoly[edgeCount];
        
        Iterator iter = getFigEdges().iterator();
        
        for (int i = 0; i < edgeCount; i++)
            edges[i] = (FigEdgePoly) iter.next();
        
        //after changing the bounds of this FigNode we make sure that
        //the connected Edges get re-routed correctly.
        for (int i = 0; i < edgeCount; i++) {
            edges[i].computeRoute();
        }
        
    }
    
    
    public Dimension getMinimumSize() {
        return new Dimension(MIN_WIDTH, MIN_HEIGHT);
    }
    
    
    /**
     * Ports are bound only when the owner is a TimerToolNode; any other owner is just stored by
     * super. Port i goes to netPorts[i], so the node needs at least four ports.
     */
    public void setOwner(Object own) {
        super.setOwner(own);
        
        if (!( own instanceof TimerToolNode )) {
            return;
        }
        
        TimerToolNode node = (TimerToolNode) own;
        for (int i = 0; i < portFigs.length; i++)
            bindPort(node.netPorts[i], portFigs[i]);
        
        setConnectionPorts(node.getNetPorts());
        
    }
    
    public Element toElement() {
        return null;
    }
    
    /**
     * Returns a collection with actions that should appear in the
     * popup menu when the user right clicks on a figure.
     */
    public Vector getPopUpActions(MouseEvent me) {
        
        this.getTipString(me);
        
        // The menu lists edit expression, a separator, the inherited actions, another separator,
        // then delete.
        Vector popUpActions = new Vector();
        
        Cmd cmd = new CmdShowTimerToolMenu(this, CmdShowTimerToolMenu.EDIT_EXPRESSION);
        popUpActions.add(cmd);
        
        popUpActions.addElement("separator");
        popUpActions.addAll(super.getPopUpActions(me));
        
        popUpActions.add("separator");
        
        cmd = new DesignerCmdGenEdit(this, DesignerCmdGenEdit.DELETE);
        popUpActions.addElement(cmd);
        
        
        
        return popUpActions;
    }
    
    
    public boolean isEditable() {
        return false;
    }
    
    public boolean isCopieable() {
        return false;
    }
    
    public boolean isCutable() {
        
        return true;
    }
    
    public boolean isClippable() {
        return true;
    }
    
    /**
     * Sets up figure with values from an Element.
     * There must be a position; the size is optional.
     */
    public void initFig(Element elem_figProperties) {
        // set position and size
        Element position = elem_figProperties.getChild("position");
        // Precondition: a position element with a point child must exist, or the chained getChild
        // calls fail; the size is applied before setLocation, so the final location is the one
        // read here.
        Element pointEle = position.getChild("point");
        Point point = XMLDrawingManager.getPointFromElement(pointEle);
        
        Element sizeEle = elem_figProperties.getChild("size");
        if (sizeEle != null) {
            XMLDrawingManager.setSizeFromElement((Fig) this, sizeEle);
        }
        setLocation(point);
    }
    
    public static void saveLooks(Properties config) {
    }
    
    /**
     * An inactive owner always gets the grey image. Otherwise the inside bit is tested first, so a
     * state carrying both bits shows the inside image; when no branch matches, the image is left
     * unchanged.
     */
    public void changeAppearance(int state) {
        if (!( (TimerToolNode) getOwner() ).getIsActive()) {
            figImage.setImage(img_grayed);
        } else {
            if (TimerToolNode.STATE_INSIDE_ACTIVITY == ( state & TimerToolNode.STATE_INSIDE_ACTIVITY )) { //1=inside
                figImage.setImage(img_active_inside);
            } else if (state == 5) { //5=at least one inside, can be more be outside
                figImage.setImage(img_active_inside);
            } else if (TimerToolNode.STATE_OUTSIDE_ACTIVITY == ( state & TimerToolNode.STATE_OUTSIDE_ACTIVITY )) { // 2=outside
                figImage.setImage(img_active_outside);
            } else if (state == 6) { // ==6 at least one outside, can be more be inside
                figImage.setImage(img_active_outside);
            }
        }
        
        
    }
    
    /**
     * Consumed events are ignored; a double click opens the owner's editor and consumes the event,
     * and other clicks go to the superclass.
     */
    public void mouseClicked(MouseEvent e) {
        
        if (e.isConsumed()) {
            return;
        }
        
        if (e.getClickCount() == 2) { // double click
            TimerToolNode parentNode = (TimerToolNode) getOwner();
            parentNode.doEdit();
            e.consume();
            return;
        }
        
        super.mouseClicked(e);
        
    }
    
    
    /**
     * Only the press point is recorded; the superclass is not called.
     */
    public void mousePressed(MouseEvent e) {
        movePoint = new Point(e.getPoint());
    }
    
    public void mouseReleased(MouseEvent e) {
        
        
        // Acts only on unconsumed events released over the image and from any button other than
        // the right one.
        if (!( e.isConsumed() || !( figImage.contains(e.getPoint()) ) ) && e.getButton() != e.BUTTON3) { // left/center button only
            
            Point newLocation = e.getPoint();
            // Only a real move (distance above zero) pushes the fig off other timers and refreshes
            // the owner's state; a release in place only snaps.
            if (movePoint != null && newLocation.distance(movePoint) > 0) {
                // If another FigTimerTool overlaps this one, moveAwayFromFig shifts this fig 10
                // pixels to the right of it.
                Fig fig = ((DesignerEditor) DesignerGlobals.curEditor()).hit(this, true, FigTimerTool.class);
                if (fig != null && fig instanceof FigTimerTool) {
                    moveAwayFromFig(fig, 10);
                }
                
                //to force checking of the state of this timer tool
                ( (TimerToolNode) getOwner() ).setActive(false);
                ( (TimerToolNode) getOwner() ).setActive(true);
                
                
                movePoint = e.getPoint();
            }
            
            //check if it is on top of the FigProcessHolder and snap to its edge.
            //it is not added to that group here.
            snapToFigBounds();


        }


    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    /**
     * Enabling asks the owner to compute its state against the current editor and shows the
     * matching image; disabling sets the grey image directly.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            TimerToolNode parentNode = (TimerToolNode) getOwner();
            int currentState = parentNode.checkState(DesignerGlobals.curEditor());
            setEnable(enable, currentState);
        } else {
            figImage.setImage(img_grayed);
        }
    }
    
    public void setEnable(boolean enable, int currentState) {
        if (enable) {
            changeAppearance(currentState);
        } else {
            // The disable path here calls imageUpdate with the grey image instead of setImage.
            figImage.imageUpdate(img_grayed, 0, _x, _y, MIN_WIDTH, MIN_HEIGHT);
        }
    }
    
    public static void loadLooks(Properties config) {
        
        try {
            // TIMER_TOOL_FIGURE names one image file that is used for all three states; without
            // it, the images come from named resources.
            String filename = config.getProperty("TIMER_TOOL_FIGURE");
            if (filename == null) {
                img_grayed = ResourceLoader.lookupIconResource("timerFig_blue").getImage();
                img_active_inside = img_active_outside = ResourceLoader.lookupIconResource("timerFig_blue").getImage();
                img_active_inside = ResourceLoader.lookupIconResource("timerFig_green").getImage();
                
                // After this line both active images refer to the image loaded for
                // img_active_outside.
                img_active_inside = img_active_outside;
            } else {
                ImageIcon imageIcon = new ImageIcon(filename);
                
                img_grayed = imageIcon.getImage();
                
                img_active_outside = imageIcon.getImage();
                
                img_active_inside = imageIcon.getImage();
            }
            
            
        } catch (Exception ex) {
            
            // fall back to a drawn clock face
            int min_width = 24;
            // On any exception, only img_grayed is replaced, by a 26x26 ARGB image holding a
            // 24-pixel circle; the active images keep their earlier values, and the return skips
            // the size check below.
            img_grayed = new BufferedImage(min_width+2, min_width+2, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = (Graphics2D) img_grayed.getGraphics();
            //Turn on anti-aliasing
            g2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Shape clockShape = new Ellipse2D.Float(0,0,min_width,min_width);
            // Clipping to the ellipse limits the gradient fillRect to the circle; the clip is then
            // widened so the black outline on the circle's border is not cut off.
            g2d.setClip(clockShape);
            
            g2d.setPaint (new GradientPaint(0, 0, Color.WHITE, min_width, min_width, new Color(221,221,238)));
            
            
            
            g2d.fillRect(0,0, min_width, min_width);
            g2d.setClip(0,0, min_width+2, min_width+2);
            g2d.setColor(Color.BLACK);
            g2d.draw(clockShape);
            return;
        }
        
        // Image.getWidth(null) returns -1 while the size is unknown, for example after a failed
        // file load, and in that case the plain timerFig resource is used instead.
        if (img_grayed.getWidth(null) == -1 || img_grayed.getHeight(null) == -1) {
            img_grayed = ResourceLoader.lookupIconResource("timerFig").getImage();
        }
        
        
    }
    
    /**
     * The tooltip is the schedule expression of the owner's timer spec.
     */
    public String getTipString(MouseEvent me) {
        TimerToolNode parent=(TimerToolNode) getOwner();
        return parent.getTimerSpec().getScheduleExpression();
    }
    
    /** Sets the owner's active state to false before this FigTimerTool is deleted.
     */
    public void delete(){
        ( (TimerToolNode) getOwner() ).setActive(false);
        // The owner is set inactive before the figure is removed.
        super.delete();
    }
    
    /**
     * The x is set to the other fig's right edge plus distanceAway, keeping its y. Example: x=100
     * and width 30 give x=140. The method recurses while another timer fig still overlaps, so each
     * step moves further right.
     */
    public void moveAwayFromFig(Fig fig, int distanceAway){
        Rectangle newBounds=fig.getBounds();
        newBounds.setLocation(newBounds.x+newBounds.width+distanceAway, newBounds.y);
        this.setBounds(newBounds);
        fig = ( (DesignerEditor) DesignerGlobals.curEditor() ).hit(this, true, FigTimerTool.class);
        if (fig != null && fig instanceof FigTimerTool) {
            moveAwayFromFig(fig,10);
        }
    }
    
    /**
     * re-snap routine 
     */
    public void snapToFigBounds(){
        snapToFigBounds(false);
    }
    /**
     * Snaps the timer tool to the nearest processfig (ProcessFig Bounds)
     * @param addToFigProcessHolder whether to add this fig to the hit process holder
     */
    public void snapToFigBounds(boolean addToFigProcessHolder){
    // The hit test searches for ProcessFig within GROW_FACTOR pixels, but nothing happens unless
    // the result is a FigProcessHolder.
    Fig fig = ((DesignerEditor)DesignerGlobals.curEditor()).hit(this,true,ProcessFig.class,GROW_FACTOR);
    if (fig!=null && fig instanceof FigProcessHolder){
            Rectangle r1=this.getBounds();
            r1.grow(GROW_FACTOR,GROW_FACTOR);
            Rectangle r2=fig.getBounds();
            
            // Adding to the group happens before the intersection test, so the fig joins the
            // holder even when no snap follows.
            if (addToFigProcessHolder)((FigGroup)fig).addFig(this);
            
            // Snapping happens only when the grown bounds cross the holder's border; a fig lying
            // fully inside, or clear of it, stays where it is.
            if (r1.intersects(r2) && !r2.contains(r1)){
                
                
               //if intersecting with right edge, move _x of timer tool to edge and return
               Line2D line=new Line2D.Float(r2.x + r2.width, r2.y, r2.x + r2.width, r2.y + r2.height);
               // Edges are tried right, left, top, bottom, and the first hit wins, so near a
               // corner a side edge takes priority. The fig is centred on the edge: with a right
               // edge at 300 and _w=24, x becomes 288.
               if (line.intersects(r1)) {
                       this.setBounds((int) ( r2.x+r2.width - _w/2.f ), _y, _w, _h);
                       return;
               }
               //if intersecting with left edge, move _x of timer tool to edge and return
               line=new Line2D.Float(r2.x, r2.y, r2.x, r2.y + r2.height);
               if (line.intersects(r1)) {
                       this.setBounds((int) ( r2.x-_w/2.f), _y, _w, _h);
                       return;
               }
               //if intersecting with top edge, move _y of timer tool to edge and return
               line=new Line2D.Float(r2.x, r2.y, r2.x + r2.width, r2.y);
               if (line.intersects(r1)) {
                       this.setBounds(_x, (int) ( r2.y-_h/2.f), _w, _h);
                       return;
               }
               //if intersecting with bottom edge, move _y of timer tool to edge and return
               line = new Line2D.Float(r2.x, r2.y + r2.height, r2.x + r2.width, r2.y + r2.height);
               if (line.intersects(r1)) {
                       this.setBounds(_x, (int) ( r2.y + r2.height - _h/2.f), _w, _h);
                        return;
               }
               
           }
           
       }
    }
    
}
