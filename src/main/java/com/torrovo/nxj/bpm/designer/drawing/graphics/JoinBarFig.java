package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdRotate;
import com.torrovo.nxj.bpm.designer.drawing.nodes.JoinBarNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.LogicNode;
import com.torrovo.nxj.bpm.designer.drawing.ports.LogicPort;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.i18n.Localizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jdom.Element;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigRRect;
import org.tigris.gef.presentation.FigRect;

/**
 * This class represents a graphical icon/object used to represent a JoinBarNode.
 *
 */
public class JoinBarFig extends DesignerBaseFig {

    /** The stick. */
    private FigRRect stick;

    /** The text. */
    private DesignerFigText text;

    /** The min width. */
    private final int MIN_WIDTH = 8;

    /** The Constant MIN_HEIGHT. */
    private static final int MIN_HEIGHT = 60;

    /** The Constant MIN_PORT_DISTANCE. */
    private static final int MIN_PORT_DISTANCE = 20;

    /** The filling color. */
    private static Color FILLCOLOR = new Color(100, 100, 100);

    /** The line color. */
    private static Color OUTLINECOLOR = Color.black;

    /** The Constant STR_DEFAULT_LOGIC. */
    private static final String STR_DEFAULT_LOGIC = "AND";

    /** The port figs. */
    private Vector portFigs = new Vector();

    /** The rotation angle in radians. */
    private double rotationAngle = Math.toRadians(0);

    /** The joinbar img. */
    private BufferedImage joinbarImg;

    /** The Constant ORIENT_HORIZONTAL. */
    public static final int ORIENT_HORIZONTAL = 0;

    /** The Constant ORIENT_VERTICAL. */
    public static final int ORIENT_VERTICAL = 1;

    /** The Constant ORIENT_UNDEFINED. */
    public static final int ORIENT_UNDEFINED = -1;

    /** The orientation. */
    private int orientation = ORIENT_UNDEFINED;

    /** The fig id. */
    private String figId;

    /**
     * Instantiates a new join bar fig.
     */
    public JoinBarFig() {
        this(true);
    }

    /**
     * Instantiates a new join bar fig.
     * 
     * @param introduceToProcessMediator boolean
     */
    public JoinBarFig(boolean introduceToProcessMediator) {
        initialize();
    }

    /**
     * Initialize.
     */
    private void initialize() {

        stick = new FigRRect(0, 0, MIN_WIDTH, MIN_HEIGHT, OUTLINECOLOR, FILLCOLOR);

        // Make it round
        stick.setCornerRadius(10);

        // Children are cleared first, so the stick is always the first child and port figs follow
        // it.
        removeAll();

        addFig(stick);

        joinbarImg = new BufferedImage(stick.getWidth(), stick.getHeight(), BufferedImage.TYPE_INT_RGB);

        if (orientation == ORIENT_UNDEFINED) {
            Rectangle rect = stick.getBounds();
            // A width of exactly MIN_WIDTH means a standing bar. This inference runs lazily
            // wherever orientation is still undefined.
            orientation = ((rect.width == MIN_WIDTH) ? ORIENT_VERTICAL : ORIENT_HORIZONTAL);
        }
    }

    /**
     * Gets the private data.
     * 
     * @return the private data
     */
    public String getPrivateData() {
        return STR_DEFAULT_LOGIC;
    }

    /**
     * Sets the owner.
     *
     * @param own owner of this fig.
     */
    public void setOwner(Object own) {
        super.setOwner(own);

        if (!(own instanceof JoinBarNode))
            return;

        LogicNode node = (JoinBarNode) own;
        for (int i = 0; i < portFigs.size(); i++) {

            // Port figs are bound to node.netPorts by position, so the node must hold at least as
            // many ports as there are port figs. Owners that are not JoinBarNode get no binding.
            bindPort(node.netPorts[i], (Fig) portFigs.get(i));
        }

        setConnectionPorts(node.getNetPorts());
    }

    /**
     * Sets the private data.
     *
     * @param data the new private data
     */
    public void setPrivateData(String data) {

    }

    /**
     * Gets the pop up actions.
     * 
     * @param me the me
     * @return the pop up actions
     */
    public Vector getPopUpActions(MouseEvent me) {
        Vector popUpActions = new Vector();

        // The rotate action comes first, followed by a separator and then the inherited actions.
        popUpActions.add(new DesignerCmdRotate(this, DesignerCmdRotate.DEG_P90));
        popUpActions.add("separator");

        popUpActions.addAll(super.getPopUpActions(me));

        return popUpActions;

    }

    public void delete() {
        int result = 0;
        result = JOptionPane.showConfirmDialog(DesignerFrameListener.getFrame(),
                "Are you sure you want to delete this join/split bar?", DesignerFrame.APP_NAME, JOptionPane.OK_CANCEL_OPTION);
        // The drawing is marked as needing a save only when the user confirms the deletion.
        if (result == JOptionPane.OK_OPTION) {
            super.delete();
            DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
        }
    }

    /**
     * Gets the fig id.
     * 
     * @return the fig id
     */
    public String getFigId() {
        return figId;
    }

    /**
     * Sets the fig id.
     *
     * @param newId the new fig id
     */
    public void setFigId(String newId) {
        figId = newId;
    }

    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // get the current transform
        AffineTransform at = g2d.getTransform();

        AffineTransform newAT = new AffineTransform();
        // compute centre to rotate about
        int centerx = stick.getX() + stick.getWidth() / 2;
        int centery = stick.getY() + stick.getHeight() / 2;

        // rotate transform
        newAT.rotate(rotationAngle, centerx, centery);

        // paint the FigRRect & children
        super.paint(g);
    }

    /**
     * Hit port.
     *
     * @param x the x
     * @param y the y
     * @return the object
     */
    public Object hitPort(int x, int y) {

        Object obj = null;

        // In any mode whose name contains "Select", no port is reported, so presses select the bar
        // instead of connecting to it or adding a port.
        if (DesignerGlobals.mode().toString().indexOf("Select") != -1) {

            obj = null;
        }
        else {
            obj = deepHitPort(x, y);

        }

        return obj;

    }

    /**
     * Sets the bounds.
     *
     * @param x the x
     * @param y the y
     * @param w the w
     * @param h the h
     */
    public void setBounds(int x, int y, int w, int h) {
        // The bar keeps a fixed thickness: only the length along its orientation is taken from w
        // or h, and the other dimension keeps its current value. A zero w or h resets the bar to
        // MIN_WIDTH by MIN_HEIGHT (8 by 60).
        FigRect portFig = null;
        if (orientation == ORIENT_UNDEFINED) {
            Rectangle rect = stick.getBounds();
            orientation = ((rect.width == MIN_WIDTH) ? ORIENT_VERTICAL : ORIENT_HORIZONTAL);
        }

        Rectangle oldBounds = getBounds();
        if ((w * h) == 0) { // no bounds, just x,y
            _w = MIN_WIDTH;
            _h = MIN_HEIGHT;
        }
        else {
            _w = (orientation == ORIENT_HORIZONTAL ? w : _w);
            _h = (orientation == ORIENT_VERTICAL ? h : _h);
        }

        _x = x;
        _y = y;

        stick.setBounds(_x, _y, _w, _h);

        computEdgeRoutes();

        for (int i = 0; i < portFigs.size(); i++) {
            portFig = (FigRect) portFigs.get(i);

            if (orientation == ORIENT_VERTICAL) {

                // An unchanged length means the bar was moved rather than resized, so the ports
                // move with it. After a resize they keep their place and are only clamped into the
                // bar.
                if (oldBounds.height == _h) {
                    portFig.translate(_x - oldBounds.x, _y - oldBounds.y);
                }
                if (_y > portFig.getY()) {
                    portFig.setY(_y);
                }
                // This keeps the whole 8-pixel port square inside the bar. For example, with
                // _y=100 and _h=60, a port at y=158 ends at 166, which is past 160, so it is moved
                // to 152.
                if ((_y + _h) < (portFig.getY() + MIN_WIDTH)) {
                    portFig.setY(_y + _h - MIN_WIDTH);
                }
            }

            else if (orientation == ORIENT_HORIZONTAL) {

                if (oldBounds.width == _w) {
                    portFig.translate(_x - oldBounds.x, _y - oldBounds.y);
                }
                if (_x > portFig.getX()) {
                    portFig.setX(_x);
                }
                if ((_x + _w) < (portFig.getX() + MIN_WIDTH)) {
                    portFig.setX(_x + _w - MIN_WIDTH);

                }
            }
        }

        firePropChange("bounds", oldBounds, getBounds());

    }

    /**
     * Gets the minimum size.
     *
     * @return the minimum size
     */
    public Dimension getMinimumSize() {
        // A horizontal bar swaps the minimum to 60 wide by 8 high.
        if (orientation == ORIENT_HORIZONTAL)
            return new Dimension(MIN_HEIGHT, MIN_WIDTH);
        else
            return new Dimension(MIN_WIDTH, MIN_HEIGHT);
    }

    /**
     * Gets the default color.
     * 
     * @return the default color
     */
    public Color getDefaultColor() {
        return JoinBarFig.FILLCOLOR;
    }

    /**
     * Insert fig port.
     *
     * @param x the x
     * @param y the y
     * @return the net port
     */
    public NetPort insertFigPort(int x, int y) {

        int pos = portFigs.size();
        FigRect portFig = null;
        if (orientation == ORIENT_VERTICAL)
            portFig = new FigRect(getX(), y, MIN_WIDTH, MIN_WIDTH, Color.white, Color.black);
        else if (orientation == ORIENT_HORIZONTAL)
            portFig = new FigRect(x, getY(), MIN_WIDTH, MIN_WIDTH, Color.white, Color.black);

        // The square has no fill and zero line width, so it serves only as a hit and anchor area
        // for the port.
        portFig.setLineWidth(0);
        portFig.setFilled(false);

        portFigs.add(portFig);
        addFig(portFig);

        LogicNode node = (LogicNode) getOwner();

        LogicPort port;
        
            port = new LogicPort(node);
            // The port is added to the node before the node's ports are read back, so the
            // connection ports include it. The bounds are then recalculated to cover the new
            // child.
            node.insertPort(port);

        bindPort(port, portFig);

        setConnectionPorts(node.getNetPorts());
        calcBounds();

        return port;

    }

    /**
     * Deep hit port.
     *
     * @param x the x
     * @param y the y
     * @return the object
     */
    public Object deepHitPort(int x, int y) {

        Object port = null;

        int figCount = _figs.size();
        for (int figIndex = 0; figIndex < figCount; figIndex++) {
            Fig f = (Fig) _figs.get(figIndex);
            Object own = f.getOwner();
            if (f.contains(x, y) && own != null) {
                port = own;
                break;
            }
        }
        if (port == null) {
            // When no child contains the point exactly, a 32x32 box centred on it is tried
            // instead. Here the last matching child wins, while in the exact pass the first one
            // wins.
            Rectangle r = new Rectangle(x - 16, y - 16, 32, 32);
            for (int figIndex = 0; figIndex < figCount; figIndex++) {
                Fig f = (Fig) _figs.get(figIndex);
                Object own = f.getOwner();
                if (f.hit(r) && own != null) {
                    port = own;
                }
            }
        }
        // A press inside the bar that hits no existing port creates a new port at that spot.
        if (port == null && getBounds().contains(x, y)) {

            port = insertFigPort(x, y);

        }
        return port;
    }

    /**
     * Creates the connection ports.
     *
     * @param portCount the port count
     */
    public void createConnectionPorts(int portCount) {

        if (getConnectionPorts() == null) {
            setConnectionPorts(new NetPort[0]);
        }
        // Ports are only added, never removed, so a portCount at or below the current count
        // changes nothing. A null port array counts as empty.
        for (int i = getConnectionPorts().length; i < portCount; i++) {
            insertFigPort(this.getX(), this.getY());
        }
    }

    /**
     * Sets the port fig location.
     *
     * @param index the index
     * @param x the x
     * @param y the y
     */
    public void setPortFigLocation(int index, int x, int y) {
        // Missing port figs up to index are created first, so index is always valid when the fig
        // is read.
        if (index >= portFigs.size()) {
            for (int i = portFigs.size(); i <= index; i++) {
                insertFigPort(this.getX(), this.getY());
            }
        }

        FigRect portFig = (FigRect) portFigs.get(index);

        if (orientation == ORIENT_VERTICAL) {

            portFig.setLocation(this.getX(), y);

        }
        else if (orientation == ORIENT_HORIZONTAL) {
            // An x at or past the stick's right end is pulled back two port widths from that end.
            // With the stick at x=0 and width 100, x=120 becomes 84.
            if (x >= stick.getX() + stick.getWidth())
                x = stick.getX() + stick.getWidth() - 2 * MIN_WIDTH;

            portFig.setLocation(x, this.getY());

        }
        else
            System.out.println("JoinBarFig.setPortFigLocation:" + "If you're seeing this message, you've encountered a bug.");

    }

    /**
     * Removes the unused port figs.
     */
    public void removeUnusedPortFigs() {

        for (int i = 0; i < portFigs.size(); i++) {

            FigRect portFig = (FigRect) portFigs.get(i);
            if (((NetPort) portFig.getOwner()).getEdges().size() == 0) {
                ((JoinBarNode) getOwner()).removePort((NetPort) portFig.getOwner());
                portFigs.remove(i);
                removeFig(portFig);

                // After a removal the next fig shifts into slot i, so the index is stepped back to
                // avoid skipping it.
                i--;
            }
        }
    }

    /**
     * Sets the rotation angle.
     *
     * @param angle the new rotation angle
     */
    public void setRotationAngle(double angle) {
        // The angle is added to the current rotation rather than replacing it.
        rotationAngle += Math.toRadians(angle);
    }

    /**
     * Returns a Rectangle that represents the smallest rectangle that will encompass the stick once
     * rotated. This is used to determine the bounds for the selection/handle box from the bounds of the unrotated
     * shape.
     * 
     * @param angleRad int the angle of rotation in radians
     * @return Rectangle the maximal rectangle
     */
    public Rectangle rotateHandleBox(int angleRad) {
        // The given angle replaces the stored rotation angle. The result is the box around the
        // stick's four corners after turning them about its centre. An 8x60 stick at (0,0) turned
        // 90 degrees gives x from -26 to 34 and y from 26 to 34.
        rotationAngle = angleRad;
        Rectangle stickRect = stick.getBounds();
        Point[] corners = new Point[4];
        corners[0] = new Point(stickRect.x, stickRect.y);
        corners[1] = new Point((int) stickRect.getMaxX(), stickRect.y);
        corners[2] = new Point((int) stickRect.getMaxX(), (int) stickRect.getMaxY());
        corners[3] = new Point(stickRect.x, (int) stickRect.getMaxY());

        // The extremes start at the centre, which every corner set surrounds, so the first corner
        // always updates them.
        double centerx = (int) stickRect.getCenterX();
        double maxx = (int) stickRect.getCenterX();
        double minx = (int) stickRect.getCenterX();
        double centery = (int) stickRect.getCenterY();
        double maxy = (int) stickRect.getCenterY();
        double miny = (int) stickRect.getCenterY();

        Point2D.Double stickCenter;
        stickCenter = new Point2D.Double((int) stickRect.getCenterX(), (int) stickRect.getCenterY());

        for (int i = 0; i < corners.length; i++) {

            double relx = corners[i].x - stickCenter.x;
            double rely = corners[i].y - stickCenter.y;
            stickCenter.setLocation(0, 0);

            Point2D.Double proj = new Point2D.Double(stickCenter.x + relx, stickCenter.y + rely);

            proj.setLocation(proj.x * Math.cos(rotationAngle) - proj.y * Math.sin(rotationAngle),
                    (proj.y * Math.cos(rotationAngle) + proj.x * Math.sin(rotationAngle)));

            relx = proj.x - stickCenter.x;
            rely = proj.y - stickCenter.y;

            stickCenter.setLocation(centerx, centery);
            corners[i].setLocation(stickCenter.x + relx, stickCenter.y + rely);

            int x = corners[i].x;
            int y = corners[i].y;

            minx = (x < minx) ? x : minx;
            maxx = (x > maxx) ? x : maxx;
            miny = (y < miny) ? y : miny;
            maxy = (y > maxy) ? y : maxy;

        }

        Rectangle2D.Double biggestRect = new Rectangle2D.Double(minx, miny, Math.abs(maxx - minx), Math.abs(maxy - miny));
        return biggestRect.getBounds();
    }

    /**
     * Rotates ONE fig.
     *
     * @param fig the fig
     * @param angleRad the angle rad
     * @param centerOfRotation the center of rotation
     */
    public void rotateFig(Fig fig, double angleRad, Point centerOfRotation) {
        rotationAngle = angleRad;

        // The y axis is flipped so the rotation runs in a y-up frame, and it is flipped back when
        // each corner is stored. As a result, positive angles turn counterclockwise on screen. The
        // caller's point is changed during the call and restored at the end, so setOrientation can
        // pass the same centre for every port fig.
        centerOfRotation.setLocation(centerOfRotation.x, -centerOfRotation.y);
        Rectangle figRect = fig.getBounds();
        Point[] corners = new Point[4];
        corners[0] = new Point(figRect.x, figRect.y);
        corners[1] = new Point((int) figRect.getMaxX(), figRect.y);
        corners[2] = new Point((int) figRect.getMaxX(), (int) figRect.getMaxY());
        corners[3] = new Point(figRect.x, (int) figRect.getMaxY());

        double centerx = centerOfRotation.getX();
        double centery = centerOfRotation.getY();

        for (int i = 0; i < corners.length; i++) {
            corners[i].setLocation(corners[i].x, -corners[i].y);

            double relx = corners[i].x - centerOfRotation.x;
            double rely = corners[i].y - centerOfRotation.y;

            centerOfRotation.setLocation(0, 0);

            Point2D.Double proj = new Point2D.Double(centerOfRotation.x + relx, centerOfRotation.y + rely);

            proj.setLocation(proj.x * Math.cos(rotationAngle) - proj.y * Math.sin(rotationAngle),
                    (proj.y * Math.cos(rotationAngle) + proj.x * Math.sin(rotationAngle)));

            relx = proj.x - centerOfRotation.x;
            rely = proj.y - centerOfRotation.y;

            centerOfRotation.setLocation(centerx, centery);
            corners[i].setLocation(centerOfRotation.x + relx, -(centerOfRotation.y + rely));
        }

        double minx, maxx, miny, maxy;
        minx = maxx = (double) corners[0].x;
        miny = maxy = (double) corners[0].y;

        for (int i = 0; i < corners.length; i++) {
            int x = corners[i].x;
            int y = corners[i].y;

            minx = (x < minx) ? x : minx;
            maxx = (x > maxx) ? x : maxx;
            miny = (y < miny) ? y : miny;
            maxy = (y > maxy) ? y : maxy;
        }

        // The fig is given the axis-aligned box around its rotated corners, with coordinates
        // truncated to whole pixels.
        Rectangle2D.Double biggestRect = new Rectangle2D.Double(minx, miny, Math.abs(maxx - minx), Math.abs(maxy - miny));
        fig.setBounds(biggestRect.getBounds());

        centerOfRotation.setLocation(centerOfRotation.x, -centerOfRotation.y);
    }

    /**
     * Sets the orientation.
     *
     * @param orientation the new orientation
     */
    public void setOrientation(int orientation) {

        if (this.orientation == ORIENT_UNDEFINED) {
            Rectangle rect = stick.getBounds();
            this.orientation = ((rect.width == MIN_WIDTH) ? ORIENT_VERTICAL : ORIENT_HORIZONTAL);
        }

        // Setting the current orientation does nothing, so the shape is never rotated twice.
        if (this.orientation == orientation)
            return;
        else
            this.orientation = orientation;

        // The stick and all port figs turn about the stick's centre. A vertical 8x60 bar at (0,0)
        // has its centre at (4,30) and becomes a 60x8 bar at (-26,26).
        Point centerOfRotation = new Point((int) this.stick.getBounds().getCenterX(),
                (int) this.stick.getBounds().getCenterY());

        if (orientation == ORIENT_HORIZONTAL)
            rotationAngle = Math.toRadians(-90);
        else if (orientation == ORIENT_VERTICAL)
            rotationAngle = Math.toRadians(90);

        this.rotateFig(this.stick, rotationAngle, centerOfRotation);

        for (int i = 0; i < portFigs.size(); i++) {
            rotateFig((Fig) portFigs.get(i), rotationAngle, centerOfRotation);
        }

        // The fig's own bounds and handle box are copied from the rotated stick, so later
        // setBounds calls measure from the new shape.
        Rectangle rect = this.stick.getBounds();

        this._x = rect.x;
        this._y = rect.y;
        this._w = rect.width;
        this._h = rect.height;

        setHandleBox(rect.x, rect.y, rect.width, rect.height);

        this.damage();

    }

    /**
     * Gets the orientation.
     * 
     * @return the orientation
     */
    public int getOrientation() {
        if (orientation == ORIENT_UNDEFINED) {
            Rectangle rect = stick.getBounds();
            orientation = ((rect.width == MIN_WIDTH) ? ORIENT_VERTICAL : ORIENT_HORIZONTAL);
        }

        return this.orientation;
    }

    /**
     * Saves the look settings of join/split bars.
     *
     * @param config the properties to write to
     */
    public static void saveLooks(Properties config) {
        config.setProperty("JSB_FILLCOLOR", Utils.makeStringFromColor(FILLCOLOR));
        config.setProperty("JSB_OUTLINECOLOR", Utils.makeStringFromColor(OUTLINECOLOR));
    }

    /**
     * Loads the look settings of join/split bars.
     *
     * @param config the properties to read from
     */
    public static void loadLooks(Properties config) {
        // The defaults match the initial static colours. New sticks use the loaded fill and
        // outline, while existing sticks keep their colours.
        FILLCOLOR = Utils.makeColorFromString(config.getProperty("JSB_FILLCOLOR", "100 100 100"));
        OUTLINECOLOR = Utils.makeColorFromString(config.getProperty("JSB_OUTLINECOLOR", "0 0 0"));
    }

    /**
     * Creates a copy of me.
     * 
     * @return copy of myself
     */
    public DesignerBaseFig copy() {
        JoinBarFig joinBarFig = new JoinBarFig();
        joinBarFig.setPrivateData(this.getPrivateData());
        // The orientation is set before the bounds, because setBounds only takes the length along
        // the current orientation.
        joinBarFig.setOrientation(this.getOrientation());
        joinBarFig.setBounds(this.getBounds());

        return joinBarFig;
    }

    /**
     * Copies the attributes of another joinbarfig into me.
     *
     * @param fig joinbarfig to copy.
     */
    public void copy(JoinBarFig fig) {
        setPrivateData(fig.getPrivateData());
        setOrientation(fig.getOrientation());
        // The fig keeps its own position and takes only the other fig's size.
        setBounds(_x, _y, fig.getWidth(), fig.getHeight());
    }

    /**
     * Deletes the fig from parent drawings.
     *
     * @param showWarning - if false, don't give the user a "Are you sure?" prompt.
     */
    public void delete(boolean showWarning) {
        if (showWarning) {
            this.delete();
        }
        else {
            // This path deletes without the prompt, but it still marks the drawing for saving.
            super.delete();
            DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
        }
    }

    /**
     * Gets the port fig.
     *
     * @param index the index
     * @return the port fig
     */
    public Fig getPortFig(int index) {

        Fig figPort = null;
        // An index at or beyond the port count returns null.
        if (portFigs.size() > index && portFigs.get(index) != null) {

            figPort = (Fig) portFigs.get(index);
            return figPort;

        }
        return figPort;

    }

    /**
     * Gets the port index.
     *
     * @param portFig the port fig
     * @return the port index
     */
    public int getPortIndex(Fig portFig) {
        for (int portIndex = 0; portIndex < portFigs.size(); portIndex++) {

            // Figs are compared by identity, and -1 means the fig is not one of this bar's ports.
            if (portFigs.get(portIndex) == portFig)

                return portIndex;
        }
        return -1;
    }

    @Override
    public Element toElement() {
        return null;
    }

    @Override
    public void initFig(Element elem_figProperties) {
        String logic = elem_figProperties.getAttributeValue("logic");

        if (logic != null) {
            // Logic is matched without regard to case and stored in upper case. An unknown value
            // is reported and replaced by the default, and a missing attribute leaves the data
            // unchanged.
            if (logic.equalsIgnoreCase("OR")
                    || logic.equalsIgnoreCase("AND")
                    || logic.equalsIgnoreCase("NOT")) {
                setPrivateData(logic.toUpperCase());
            }
            else {
                String msg = Localizer.localizeWithParams("DesignerGUIMessages", "UnknownLogic.fmt",
                        ResourceLoader.getMessage("drawing.defaultLogic", STR_DEFAULT_LOGIC));
                String title = Localizer.localize("DesignerGUIMessages", "LoadError.title");
                Designer.logger.error(msg);
                JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(), msg, title, JOptionPane.ERROR_MESSAGE);

                setPrivateData(ResourceLoader.getMessage("drawing.defaultLogic", STR_DEFAULT_LOGIC));
            }
        }

        Element position = elem_figProperties.getChild("position");
        // The position child is required here, and its point is read again at the end.
        String orientation = position.getAttributeValue("orientation");

        int orientationVal = ORIENT_UNDEFINED;
        try {
            // A missing or non-numeric orientation falls back to vertical. Only horizontal needs a
            // rotation, since a new bar starts out vertical.
            orientationVal = Integer.parseInt(orientation);
        }
        catch (NumberFormatException nfe) {
            orientationVal = JoinBarFig.ORIENT_VERTICAL;
        }
        if (orientationVal == JoinBarFig.ORIENT_HORIZONTAL) {
            setOrientation(JoinBarFig.ORIENT_HORIZONTAL);
        }

        // The size is applied after any rotation, so it sizes the final shape. The location is set
        // last.
        Element sizeEle = elem_figProperties.getChild("size");
        if (sizeEle != null) {
            XMLDrawingManager.setSizeFromElement(this, sizeEle);
        }

        Element pointEle = position.getChild("point");
        Point point = XMLDrawingManager.getPointFromElement(pointEle);
        setLocation(point);
    }

    /**
     * Trim connection ports.
     */
    public void trimConnectionPorts() {
        Vector vAllPorts = ((LogicNode) getOwner()).getPorts();
        Iterator iter = vAllPorts.iterator();
        // Ports without edges are removed from the node's own port Vector in place, and both port
        // arrays are then rebuilt from it.
        while (iter.hasNext()) {
            NetPort item = (NetPort) iter.next();
            if (item.getEdges().size() == 0) {
                iter.remove();
            }
        }

        NetPort[] myNewNetPorts = new NetPort[vAllPorts.size()];
        for (int i = 0; i < vAllPorts.size(); i++) {
            myNewNetPorts[i] = (NetPort) vAllPorts.get(i);
        }
        ((LogicNode) getOwner()).setNetPorts(myNewNetPorts);
        setConnectionPorts(myNewNetPorts);
    }
}
