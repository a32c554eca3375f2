/*
 * Draws a fixed STOP terminator as a diamond with a bold label and four small port squares, and
 * keeps these parts laid out together. The default constructor builds the parts, and setBounds
 * then moves the diamond, recenters the label, repositions the ports and reroutes connected edges.
 * setOwner pairs each port square with the same-index net port of a terminator node, so the node's
 * port order decides which side each port sits on. initFig(Element) restores the position and an
 * optional size from saved XML, and saveLooks and loadLooks keep two shared colors in a Properties
 * object.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdReorder;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityTerminatorNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JMenu;

import org.jdom.Element;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigPoly;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

public class FigActivityTerminator extends DesignerBaseFig
{
  /**
   * Outline shape; after each setBounds its box is the figure's own box.
   */
  protected FigPoly figDiamond;
  /**
   * Reported by getMinimumSize; setBounds itself accepts any width and height.
   */
  private final int MIN_WIDTH = 40;
  private final int MIN_HEIGHT = 40;
  /**
   * These two shared colors are written by saveLooks and replaced by loadLooks.
   */
  private static Color FILLCOLOR = new Color(136, 211, 67);
  private static Color OUTLINECOLOR = new Color(0, 85, 0);
  private static Color TEXTCOLOR = new Color(0, 0, 0);
  private static final String TEXT = "STOP";
  private FigText figText;

  protected String figId;

  public FigActivityTerminator() {
    initFig();
  }

  private void initFig() {
    // The five points close a 40 by 40 diamond by repeating the first: top (20,0), right (40,20),
    // bottom (20,40), left (0,20).
    int[] x = { 20, 40, 20, 0, 20 };
    int[] y = { 0, 20, 40, 20, 0 };
    Polygon polygon = new Polygon(x, y, 5);
    figDiamond = new FigPoly(Color.black, Color.orange);
    figDiamond.setPolygon(polygon);
    addFig(figDiamond);

    Font font = new Font("Dialog", Font.BOLD, 11);
    figText = new FigText(0, 0, 40, 20, Color.white, font);
    figText.setLineWidth(0);
    figText.setTextFilled(false);
    figText.setBold(true);
    figText.setMultiLine(true);
    figText.setFilled(false);
    figText.setText("STOP");
    figText.setLeftMargin(4);
    figText.setJustification(FigText.JUSTIFY_LEFT);
    addFig(figText);
    // Runs after the diamond has its polygon, so the label is centered on the 40 by 40 box.
    translateToCenter(figText, figDiamond);

    // Index order is top 0, bottom 1, right 2, left 3; each 8 by 8 square sits on a side midpoint,
    // e.g. the top one at x 16 because (40 - 8) / 2 = 16.
    portFigs = new FigRect[4];
    portFigs[0] = new FigRect(16, 0, 8, 8);
    portFigs[1] = new FigRect(16, 32, 8, 8);
    portFigs[3] = new FigRect(0, 16, 8, 8);
    portFigs[2] = new FigRect(32, 16, 8, 8);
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
   * event resizing
   */
  public void setBounds(int x, int y, int w, int h) {
    // Captured before the fields change so the bounds event carries both the old and the new
    // rectangle.
    Rectangle oldBounds = getBounds();

    _x = x;
    _y = y;
    _w = w;
    _h = h;

    figDiamond.setBounds(_x, _y, _w, _h);

    translateToCenter(figText, figDiamond);

    // Ports stay on the side midpoints of the new box: for x=100, y=50, w=60, h=40 the squares
    // land at top (126,50), bottom (126,82), left (100,66) and right (152,66).
    portFigs[0].setLocation(_x + (_w - 8) / 2, _y);
    portFigs[1].setLocation(_x + (_w - 8) / 2, _y + _h - 8);
    portFigs[3].setLocation(_x, _y + (_h - 8) / 2);
    portFigs[2].setLocation(_x + _w - 8, _y + (_h - 8) / 2);

    firePropChange("bounds", oldBounds, getBounds());

    // We need to update all edges after resizing
    int size = getFigEdges().size();
    // Edges are copied into an array and rerouted in a second loop, so computeRoute never runs
    // while the edge iterator is open; each edge must be a FigEdgePoly or the cast throws
    // ClassCastException.
    FigEdgePoly figEdges[] = new FigEdgePoly[size];
    Iterator iter = getFigEdges().iterator();
    for (int i = 0; i < size; i++) {
      figEdges[i] = (FigEdgePoly) iter.next();
    }
    for (int i = 0; i < size; i++) {
      figEdges[i].computeRoute();
    }
  }

  /**
   * Returns the minimum size of the figure.
   */
  public Dimension getMinimumSize() {
    return new Dimension(MIN_WIDTH, MIN_HEIGHT);
  }

  /**
   * Sets the owner and, for a terminator node, binds its ports
   * to the port figures.
   */
  public void setOwner(Object own) {
    // The superclass receives every owner; port binding only happens for a terminator node.
    super.setOwner(own);
    if (! (own instanceof ActivityTerminatorNode))
      return;
    ActivityTerminatorNode node = (ActivityTerminatorNode) own;
    // set port's owner direction;
    for (int i = 0; i < portFigs.length; i++) {
      // Net port 0 goes to the top square, 1 to bottom, 2 to right, 3 to left; a node with fewer
      // than four net ports throws ArrayIndexOutOfBoundsException.
      bindPort(node.netPorts[i], portFigs[i]);
    }
    setConnectionPorts(node.getNetPorts());
  }

  public void setPrivateData(String data) {

  }

  public org.jdom.Element toElement() {
    return null;
  }

  public String getFigId() {
    return this.figId;
  }

  public void setFigId(String newId) {
    this.figId = newId;
  }

  /**
   * Builds an Order submenu with the four stacking commands, a separator marker string, and a
   * delete command for this figure.
   */
  public Vector getPopUpActions(MouseEvent me) {
    getTipString(me);

    Vector popUpActions = new Vector();

    JMenu orderMenu = new JMenu(DesignerMsg.getMessage("menuItem_order_txt"));
    orderMenu.add(DesignerCmdReorder.BringForward);
    orderMenu.add(DesignerCmdReorder.SendBackward);
    orderMenu.add(DesignerCmdReorder.BringToFront);
    orderMenu.add(DesignerCmdReorder.SendToBack);
    popUpActions.addElement(orderMenu);

    popUpActions.add("separator");

    DesignerCmdGenEdit cmd = new DesignerCmdGenEdit(this, DesignerCmdGenEdit.DELETE);
    popUpActions.addElement(cmd);

    return popUpActions;
  }

  /**
   * Terminators refuse editing, copying, cutting and clipping.
   */
  public boolean isEditable() {
    return false;
  }

  public boolean isCopieable() {
    return false;
  }

  public boolean isCutable() {
    return false;
  }

  public boolean isClippable() {
    return false;
  }

  /**
   * This method is used for initiating a figure from a
   * previously saved figure.
   *
   * @param elem_figProperties
   */
  public void initFig(Element elem_figProperties) {

    // JDOM getChild returns null for a missing child, so saved data without position or point
    // fails here with a NullPointerException.
    Element position = elem_figProperties.getChild("position");
    Element pointEle = position.getChild("point");
    Point point = XMLDrawingManager.getPointFromElement(pointEle);

    Element sizeEle = elem_figProperties.getChild("size");
    // Size is optional; without it the figure keeps its current size and is only moved.
    if (sizeEle != null) {
      XMLDrawingManager.setSizeFromElement(this, sizeEle);
    }
    setLocation(point);
  }

  /**
   * Writes the two shared colors under terminator keys; loadLooks reads the same keys back.
   */
  public static void saveLooks(Properties config) {
    config.setProperty("TERMINATOR_FILLCOLOR", Utils.makeStringFromColor(FILLCOLOR));
    config.setProperty("TERMINATOR_OUTLINECOLOR", Utils.makeStringFromColor(OUTLINECOLOR));

  }

  public static void loadLooks(Properties config) {
    // Missing keys fall back to the given default strings.
    FILLCOLOR = Utils.makeColorFromString(config.getProperty("TERMINATOR_FILLCOLOR", "232 189 21"));
    OUTLINECOLOR = Utils.makeColorFromString(config.getProperty("TERMINATOR_OUTLINECOLOR", "53 17 11"));

  }

}
