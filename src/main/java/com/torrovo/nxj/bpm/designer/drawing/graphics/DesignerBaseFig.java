package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGeometry;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeCreateEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerSelectionReshape;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdReorder;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ConnectionNode;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.graphics.ClipPadSelection;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JMenu;

import org.jdom.Element;
import org.tigris.gef.base.FigModifyingMode;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.FigRect;

/**
 * Base node for designer figures. portFigs[i] is drawn for the port myNetPorts[i], so both arrays
 * are indexed in step.
 */
public abstract class DesignerBaseFig extends FigNode implements MouseListener, KeyListener, FigPort {

  private Object metaObject;
  public static final int HOOK_WIDTH = 8;
  public static final int HOOK_HEIGHT = 8;
  private NetPort[] myNetPorts = new NetPort[0];

  protected FigRect[] portFigs;

  /**
   *
   * @param newMetaObject Object
   */
  public void setMetaObject(Object newMetaObject) {
    metaObject = newMetaObject;
  }

  /**
   *
   * @return Object
   */
  public Object getMetaObject() {
    return metaObject;
  }

  /**
   *
   * @param port NetPort
   */
  public void setPort(NetPort port) {
    // Writes slot 0. With the initial empty array this throws until setConnectionPorts supplies an
    // array.
    myNetPorts[0] = port;
  }

  /**
   *
   * @return NetPort
   */
  public NetPort getPort() {
    return myNetPorts[0];
  }

  /**
   *
   * @param figPort Fig
   */
  public NetPort getPort(Fig figPort) {
    // Matches with equals and returns the port at the same index, or null when nothing matches.
    if (portFigs == null) {
      return null;
    }
    for (int i = 0; i < portFigs.length; i++) {
      if (portFigs[i].equals(figPort)) {
        return myNetPorts[i];
      }
    }
    return null;
  }

  /**
   *
   * @return NetPort
   */
  public NetPort getPort(int index) {
    // An index past the end is clamped to the last port.
    if (index > myNetPorts.length - 1) {
      index = myNetPorts.length - 1;
    }

    return myNetPorts[index];

  }

  /**
    *
    * @return int
    */
   public int getPortIndex(NetPort port) {
     int portIndex=0;
     for (; portIndex < myNetPorts.length; portIndex++) {
       // Ports are compared by identity; -1 means the port is not on this node.
       if (myNetPorts[portIndex] == port) {
         return portIndex;
       }
     }
     return -1;
   }

   /**
   *
   * @return int
   */
  public int getPortIndex(Fig portFig) {
    int portIndex=0;
    for (; portIndex<portFigs.length ; portIndex++) {
      if(portFigs[portIndex]==portFig){
        return portIndex;
      }
    }

    return -1;
  }

  /**
  *
  * @return Fig
  */
 public Fig getPortFig(int index) {
   Fig figPort = null;
   // Returns null for an index at or beyond the end and for an empty slot.
   if(portFigs.length > index && portFigs[index] != null)
     return portFigs[index];
   else
     return figPort;
 }


  /**
   * Returns true when Fig has more than one hook
   * and it wants user to choose one, otherwise returns false  */
  public boolean isMultiPort() {
    if (myNetPorts.length > 1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   *
   * @return NetPort[]
   */
  public NetPort[] getConnectionPorts() {
    return myNetPorts;
  }

  /**
   *
   * @param np NetPort[]
   */
  public void setConnectionPorts(NetPort[] np) {
    // Keeps the caller's array itself; later changes to it show through here.
    myNetPorts = np;
  }

  /**
   * when right-click on a node
   * @param me MouseEvent
   * @return Vector
   */
  public Vector getPopUpActions(MouseEvent me) {

    String instructions = getTipString(me);

    Vector popUpActions = new Vector();

    JMenu orderMenu = new JMenu(DesignerMsg.getMessage("menuItem_order_txt"));
    orderMenu.add(DesignerCmdReorder.BringForward);
    orderMenu.add(DesignerCmdReorder.SendBackward);
    orderMenu.add(DesignerCmdReorder.BringToFront);
    orderMenu.add(DesignerCmdReorder.SendToBack);
    popUpActions.addElement(orderMenu);

    popUpActions.add("separator");

    DesignerCmdGenEdit cmd;

    DesignerGlobals.curEditor().getSelectionManager().getFigs().size();
    cmd = new DesignerCmdGenEdit(this, DesignerCmdGenEdit.COPY);
    popUpActions.addElement(cmd);
    cmd = new DesignerCmdGenEdit(this, DesignerCmdGenEdit.CUT);
    popUpActions.addElement(cmd);
    cmd = new DesignerCmdGenEdit(this, DesignerCmdGenEdit.PASTE);
    boolean existing = false;
    cmd.setEnabled(false);

    // Paste stays disabled unless the local clipboard holds a fig or clip-pad selection, or a
    // process-tree selection. A swim lane also needs non-null aceFlavor data, and any exception
    // while reading it leaves paste disabled.
    Transferable cbObject = DesignerFrameListener.getLocalClipboard().getContents(this);
    if(cbObject != null && cbObject instanceof DesignerFigSelection || cbObject instanceof ClipPadSelection){
      cmd.setEnabled(true);
    }else if(cbObject != null && cbObject instanceof ProcessTreeSelection){
      try{
        if(this instanceof SwimLaneFig && (cbObject.getTransferData(ProcessTreeSelection.aceFlavor) == null))
          cmd.setEnabled(false);
        else
          cmd.setEnabled(true);

      }catch(Exception ex){}
    }
    popUpActions.addElement(cmd);
    cmd = new DesignerCmdGenEdit(this, DesignerCmdGenEdit.DELETE);
    popUpActions.addElement(cmd);

    cmd = new DesignerCmdGenEdit(this, DesignerCmdGenEdit.ADD_TO_CLIPPAD);
    popUpActions.addElement(cmd);
    return popUpActions;
  }

  /**
   * @param anotherPt Point
   * @return Point
   */
  public Point getClosestPoint(Point anotherPt) {
    return DesignerGeometry.ptClosestTo(getBounds(), anotherPt);
  }

  /**
   * @param swimLanes Enumeration
   * @param fig DesignerBaseFig
   * @return SwimLaneFig
   */
  public static SwimLaneFig getIntersectedSwimlane(
    Enumeration swimLanes,
    DesignerBaseFig fig) {

    // When several lanes intersect the fig, the last one in enumeration order wins; null when none
    // does.
    SwimLaneFig newSwimLane = null;

    while (swimLanes.hasMoreElements()) {
      SwimLaneFig slf = (SwimLaneFig) swimLanes.nextElement();
      if (fig.intersects(slf.getBounds())) {
        newSwimLane = slf;
      }
    }

    return newSwimLane;
  }

  /**
   *  Used when dropping the swimlane itself. Checks all other designer items
   *  in the current editor and updates the swimlane for those designer item.
   *  @param swimLane SwimLaneFig
   */
  public void doSwimlaneUnderMeCheck(SwimLaneFig swimLane) {
    // Process figs change lanes through their activity membership and SwimLaneManager. Every other
    // fig, apart from the lane itself, joins the lane's figs only if the lane fully contains it.
    Enumeration sels = DesignerGlobals.curEditor().figs();
    Fig selectedFig;
    Rectangle oldBounds = swimLane.getBounds();
    DesignerEditor curEditor =
      (DesignerEditor) DesignerGlobals.curEditor();
    while (sels.hasMoreElements()) {
      selectedFig = (Fig) sels.nextElement();

      if (selectedFig instanceof ProcessFig) {
        ProcessFig af = (ProcessFig) selectedFig;
        // check for starting swim lane
        SwimLaneFig slf =
          getIntersectedSwimlane(curEditor.getSwimLanes(), af);
        // find if in another pool
        SwimLaneFig oldSwimlane = af.getMyOldSwimlane(curEditor.getSwimLanes());
        if (slf != null) {
          if (oldSwimlane != null && !oldSwimlane.equals(slf)) { // removing  activity and add to the new
            oldSwimlane.removeActivity(af);
            SwimLaneManager.update(af, slf);
          }
          if (oldSwimlane == null) {
            SwimLaneManager.update(af, slf);
          }
        } else {
          if (oldSwimlane != null) // removing activity
            oldSwimlane.removeActivity(af);
        }
      } else { // figure will be a different type
        if (swimLane != selectedFig) {
          // If the swimlane totally contains this fig, then place in swimlane
          // unless it is an object that cant be in the swimlane
          // Otherwise, remove it from the swimlane
          if (swimLane.getBounds().contains(selectedFig.getBounds())) {
            // Don't add an object that is already in the swimlane
            if (!swimLane.getFigs().contains(selectedFig)) {

              // Don't allow an edge with endpoints outside the swimlane into
              // the swimlane
              if (selectedFig instanceof ProcessNodeLine) {
                // The continue skips addFig so that an edge with an endpoint outside the lane is
                // dropped from the lane instead.
                if (!((ProcessNodeLine) selectedFig).isInsideFig(swimLane)) {
                  swimLane.removeFig(selectedFig);
                  continue;
                }
              } else if (selectedFig instanceof DesignerFigEdgePoly) {
                if (!((DesignerFigEdgePoly) selectedFig).isInsideFig(swimLane)) {
                  swimLane.removeFig(selectedFig);
                  continue;
                }
              }

              swimLane.addFig(selectedFig);
            }
          } else { // We are outside of the swimlane - so remove the fig
            // A node that leaves the lane takes its edges out of the lane with it.
            swimLane.removeFig(selectedFig);
            if (selectedFig instanceof DesignerBaseFig) {
              // Removed associated edges too.
              Iterator iter =
                ( (DesignerBaseFig) selectedFig).getFigEdges().iterator();
              DesignerFigEdgePoly figEdge;
              while (iter.hasNext()) {
                figEdge = (DesignerFigEdgePoly) iter.next();
                swimLane.removeFig(figEdge);
              }
            }

          }
        }
        // else it is the swim lane we moved - do nothing
      }
    }

    // The lane's bounds are read before and after calcBounds so listeners see the change.
    swimLane.calcBounds();

    // swim lane bounds may have changed, guarantee listeners
    // to know this by firing property changes.
    firePropChange("bounds", oldBounds, swimLane.getBounds());
  }

  /**
   * Used when dropping a designer item (non-swimlane) onto a swimlane
   * @param newFig Fig
   * @param swimLane SwimLaneFig
   */
  public void doSwimlaneUnderMeCheck(Fig newFig, SwimLaneFig swimLane) {
    // Checks one dropped fig against one lane; mouseReleased calls this once per lane.
    ProcessFig af;
    Vector vSwimlaneFigs;
    SwimLaneFig oldSwimlane;
    SwimLaneFig slf=null;
    Rectangle oldBounds = swimLane.getBounds();

    if (newFig instanceof ProcessFig) {
      af = (ProcessFig) newFig;
      vSwimlaneFigs =
        ((DesignerEditor) DesignerGlobals.curEditor()).getFigs(swimLane.getClass());
      // find if in another pool
      oldSwimlane = af.getMyOldSwimlane(vSwimlaneFigs.elements());
      // Incase this activity is in a different swimlane, find the swimlane
      // it is contained in.
      slf = getIntersectedSwimlane(vSwimlaneFigs.elements(), af);

      // slf may be null
      if (slf != null) {
        if (oldSwimlane != null && !oldSwimlane.equals(slf)) { // removing  activity and add to the new
          oldSwimlane.removeActivity(af);
          SwimLaneManager.update(af, slf);
        }
        if (oldSwimlane == null) {
          SwimLaneManager.update(af, slf);
        }
      } else { // Could be deleted from one swimlane to another.
        // No lane intersects the activity; it is removed from its old lane only when this lane
        // contains it and that old lane is a different one.
        if (oldSwimlane != null && !swimLane.equals(oldSwimlane)) { // removed from this swimlane if it is in it
          if(swimLane.contains(af.getBounds()))
            oldSwimlane.removeActivity(af);
        }
      }
    } else { // figure will be a different type
      if (swimLane != newFig) {
        // Place the fig in the swimlane if the swimlane contains it
        if (swimLane.getBounds().contains(newFig.getBounds())) {
          // Don't add an object that is already in the swimlane
          if (!swimLane.getFigs().contains(newFig)) {

            // Don't allow an edge with endpoints outside the swimlane into
            // the swimlane
            if (newFig instanceof DesignerFigEdgePoly
                && !((DesignerFigEdgePoly) newFig).isInsideFig(swimLane)) {
              swimLane.removeFig(newFig);
            } else {
              swimLane.addFig(newFig);
            }
          }
        } else {

          // This fig was dragged out of the swimlane, so remove it
          swimLane.removeFig(newFig);

          if (newFig instanceof DesignerBaseFig) {
            // Removed associated edges too.
            Iterator iter =
              ( (DesignerBaseFig) newFig).getFigEdges().iterator();
            DesignerFigEdgePoly figEdge;
            while (iter.hasNext()) {
              figEdge = (DesignerFigEdgePoly) iter.next();
              swimLane.removeFig(figEdge);
            }
          }
        }
      }
      // else it is the swim lane we moved - do nothing
    }

    swimLane.calcBounds();

    // swim lane bounds may have changed, guarantee listeners
    // to know this by firing property changes.
    firePropChange("bounds", oldBounds, swimLane.getBounds());
  }

  /**
   * @param width String
   */
  public void setWidth(String width) {
    // A non-numeric string makes parseInt throw NumberFormatException; the bounds are then
    // unchanged.
    int w = Integer.parseInt(width);
    setBounds(_x, _y, w, _h);
  }

  /**
   *
   * @param height String
   */
  public void setHeight(String height) {
    int h = Integer.parseInt(height);
    setBounds(_x, _y, _w, h);
  }

  /**
   *
   * @param p Point
   */
  public void setX(Point p) {
    int x = p.x;
    setBounds(x, _y, _w, _h);
  }

  /**
   *
   * @param p Point
   */
  public void setY(Point p) {
    int y = p.y;
    setBounds(_x, y, _w, _h);
  }

  /**
   * returns null for no tip
   * override this to display a tip
   * @return String
   * @param me MouseEvent
   */
  public String getTipString(MouseEvent me) {
    return null;
  }

  /**
   *
   * @param x int
   * @param y int
   * @param w int
   * @param h int
   */
  public void setBounds(int x, int y, int w, int h) {
    // Each displayed child is scaled from the old box to the new one. Example: old x=10, w=100,
    // new x=20, w=200, child at x=30 with width 10 becomes x=60 with width 20.
    Rectangle oldBounds = getBounds();

    int figCount = _figs.size();
    Fig f;
    int newX;
    int newY;
    int newW;
    int newH;
    for (int figIndex = 0;
         figIndex < figCount; figIndex++) {
      f = (Fig) _figs.get(figIndex);
      // Hidden children keep their bounds.
      if (f.isDisplayed()) {
        // A zero old width or height cannot be scaled, so children move to the new origin with
        // size 0 instead of dividing by zero.
        newX =
            (_w == 0) ? x : (int) (x + (double) (f.getX() - _x) * w / _w);
        newY =
            (_h == 0) ? y : (int) (y + (double) (f.getY() - _y) * h / _h);
        newW =
            (_w == 0) ? 0 : (int) (f.getWidth() * ((double) w / _w));
        newH =
            (_h == 0) ? 0 : (int) (f.getHeight() * ((double) h / _h));

        f.setBounds(newX, newY, newW, newH);
      }
    }
    // This node's own bounds are recomputed from the children; oldBounds was read before any child
    // moved so the event carries both boxes.
    calcBounds();

    // our bounds may have changed, guarantee listeners
    // to know this by firing property changes.
    firePropChange("bounds", oldBounds, getBounds());
  }

  public void mouseEntered(MouseEvent me) {
    FigModifyingMode topMode =
        DesignerGlobals.curEditor().
        getModeManager().top();
    // Ports blink only while an edge is being created, a connection mode asks for blinking, or
    // endpoints are being dragged; otherwise blinking is switched off.
    if(!(topMode instanceof DesignerModeCreateEdge)
        && (!(topMode instanceof ConnectionNode) || getBlinkPorts())
        && !DesignerSelectionReshape.IS_DRAGGING_ENDPOINTS){
      if(!(DesignerGlobals.mode( ) instanceof ConnectionNode ) && getBlinkPorts() || !DesignerSelectionReshape.IS_DRAGGING_ENDPOINTS){
        setBlinkPorts(false);
      }
    } else {
      setBlinkPorts(true);
    }
    super.mouseEntered(me);
  }

  public void showPorts() {
    int figCount = _figs.size();
    Fig f;
    for (int figIndex = 0;
         figIndex < figCount; figIndex++) {
      f = (Fig) _figs.get(figIndex);
      // if the fig's owner is a NetPort then its a port so show it
      if ( (f.getOwner() != null) && (f.getOwner() instanceof NetPort)) {
        f.setLineWidth(1); // port line width (in pixels)
        f.setFilled(true);
      }
    }
    // endTrans ends the change so the node is redrawn with the new port look.
    endTrans();
  }

  public void hidePorts() {
    int figCount = _figs.size();
    Fig f;
    for (int figIndex = 0;
         figIndex < figCount; figIndex++) {
      f = (Fig) _figs.get(figIndex);
      // if the fig's owner is a NetPort then its a port so hide it
      if ( (f.getOwner() != null) && (f.getOwner() instanceof NetPort)) {
        // Ports are hidden by a zero line width and no fill; they stay among the children.
        f.setLineWidth(0); // port line width (in pixels)
        f.setFilled(false);
      }
    }
    endTrans();
  }

  public void setLineWidth(int w) {
    super.setLineWidth(w);
  }

  /**
   * Translate the src fig to the middle of the dest figure.
   *
   * @param src the fig to move
   * @param dest the fig to center on
   */
  public static void translateToCenter(Fig src, Fig dest) {
    Rectangle rect1 = dest.getBounds();
    Rectangle rect2 = src.getBounds();
    // Example: a 20x20 source on a 100x60 destination at (0,0) moves to (40,20). A larger source
    // gets negative offsets and overhangs on every side.
    int xadj = (rect1.width - rect2.width) / 2;
    int yadj = (rect1.height - rect2.height) / 2;
    src.setLocation(rect1.x + xadj, rect1.y + yadj);
  }

  /**
   *
   * @param e MouseEvent
   */
  public void mouseReleased(MouseEvent e) {
    // If we belong to a swimlane, update that swimlane;
    // otherwise check this fig against every swimlane.

    if(getGroup() instanceof SwimLaneFig)
      doSwimlaneUnderMeCheck((SwimLaneFig) getGroup());
    else{
      Enumeration enumeration = ((DesignerEditor) DesignerGlobals.curEditor()).getSwimLanes();
      while (enumeration.hasMoreElements()) {
        doSwimlaneUnderMeCheck(this,(SwimLaneFig)enumeration.nextElement());
      }
    }
  }

  /**
   *
   * @param ke KeyEvent
   */
  public void keyTyped(KeyEvent ke) {
  }

  /**
   *
   * @param ke KeyEvent
   */
  public void keyPressed(KeyEvent ke) {
  }

  /**
   *
   * @param ke KeyEvent
   */
  public void keyReleased(KeyEvent ke) {
    // Only the Delete key acts, and only on release.
    if (ke.getKeyCode() == KeyEvent.VK_DELETE) {
      delete();
    }
  }

  /**
   * load current colors defined
   *
   * @param config the config instance
   */
  public static void loadFigColors(Properties config) {
    ProcessFig.loadLooks(config);
    LogicFig.loadLooks(config);
    SwimLaneFig.loadLooks(config);
    NoteFig.loadLooks(config);
    JoinBarFig.loadLooks(config);
    StartFig.loadLooks(config);
    StopFig.loadLooks(config);
    FigTimerTool.loadLooks(config);
  }

  /**
   * save current colors defined
   * @param config the config instance   */
      public static void saveFigColors(Properties config) {
        ProcessFig.saveLooks(config);
        LogicFig.saveLooks(config);
        SwimLaneFig.saveLooks(config);
        NoteFig.saveLooks(config);
        JoinBarFig.saveLooks(config);
      }

  public DesignerBaseFig copy() {

    return null;
  }

  /**
   *
   * @param dx int
   * @param dy int
   */
  public void superTranslate(int dx, int dy) {
    // While the enclosing lane is selected, the move is left to the lane and this fig is not
    // translated on its own.
    if ( (getGroup() instanceof SwimLaneFig)
        && (DesignerGlobals.curEditor().getSelectionManager().containsFig(getGroup()))) {
      return;
    }
    super.superTranslate(dx, dy);
  }

  /**
   * A port fig that contains the point wins at once; otherwise the port fig whose center is
   * nearest wins. Returns that fig's owner, or null if it has none or there are no port figs.
   */
  public Object deepHitPort(int x, int y) {
      final int figCount = getPortFigs().size();
      Fig nearestFig = null;
      if (figCount == 0) {
          if (getPortFigs().isEmpty()) { return null; }
          nearestFig = ((Fig)((getPortFigs()).iterator()).next());
      }

      Iterator iter = getPortFigs().iterator();
      Point hitPoint = new Point(x, y);
      int max = Integer.MAX_VALUE;
      while (iter.hasNext()) {
          Fig f = (Fig)iter.next();

          if (f.getBounds().contains(hitPoint)) {
              nearestFig = f;
              break;
          }

          if (f.center().distance(hitPoint) < max) {
              max = (int)  f.center().distance(hitPoint);
              nearestFig = f;
          }
      }

      Object own = nearestFig.getOwner();
      return (own != null) ? (own) : null;
  }

  /**
   * Unlike the other overload there is no containment test, and nested DesignerBaseFig members are
   * never chosen; only center distance decides.
   */
  public Object deepHitPort(Point aPointAlongTheEdge) {
      final int figCount = getPortFigs().size();
      Fig nearestFig = null;
      if (figCount == 0) {
          if (getPortFigs().isEmpty()) { return null; }
          nearestFig = ((Fig)((getPortFigs()).iterator()).next());
      }

      Iterator iter = getPortFigs().iterator();
      int max = Integer.MAX_VALUE;
      while (iter.hasNext()) {
          Fig f = (Fig)iter.next();
          if (f.center().distance(aPointAlongTheEdge) < max && !(f instanceof DesignerBaseFig))
          {
              max = (int) f.center().distance(aPointAlongTheEdge);
              nearestFig = f;
          }
      }

      Object own = nearestFig.getOwner();
      return (own != null) ? (own) : null;
  }

  public abstract void delete(boolean deleteSelection);

  private static ClassLoader classLoader = null;
  public static void setResourceClassLoader(ClassLoader cl) {  classLoader = cl; }
  public static ClassLoader getResourceClassLoader() { return classLoader; }

  public void computEdgeRoutes() {
      // All edges are collected before any route is computed, so routing never runs while the edge
      // collection is being iterated.
      final int edgeCount = getFigEdges().size();
      FigEdgePoly[] edges = new FigEdgePoly[edgeCount];
      Iterator iter = getFigEdges().iterator();
      for (int i = 0; i < edgeCount; i++) {
          edges[i] = (FigEdgePoly)iter.next();
      }
      for (int i = 0; i < edgeCount; i++) {
        edges[i].computeRoute();
      }
  }

  public abstract Element toElement();
  public boolean isEditable() { return false; }

  public boolean isCopieable() {
      return true;
  }

  public boolean isCutable() {
      return true;
  }

  public boolean isClippable() {
      return true;
  }

  public boolean isDeletable() {
      return true;
  }

  public void initFig(Element elem_figProperties) {
  }

  public void paint(Graphics g) {
    int figCount = _figs.size();
    Fig f;
    Set set_portFigs = new HashSet();

    if(portFigs==null)
      portFigs = new FigRect[0];

    for(int i=0; i < portFigs.length; i++)
    {
      set_portFigs.add(portFigs[i]);
    }
    Graphics2D g2d = (Graphics2D) g;
    Stroke oldStroke = g2d.getStroke();
    Stroke basicStroke = new BasicStroke(1.0f);
    for (int figIndex = 0; figIndex < figCount; figIndex++)
    {
      f = (Fig) _figs.get(figIndex);
      if(f.isDisplayed())
      {
        // Port figs are drawn with a 1-pixel stroke. The caller's stroke is restored after each
        // one, so other children draw with it.
        if(set_portFigs.contains(f))
        {
          g2d.setStroke(basicStroke);
          f.paint(g2d);
          g2d.setStroke(oldStroke);
        }else
        {
          f.paint(g);
        }
      }
    }
  }
}
