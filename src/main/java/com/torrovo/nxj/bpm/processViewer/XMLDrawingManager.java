/*
 * Rebuilds a process-viewer diagram in a GEF editor from the XML drawing stored in a definition
 * process's metadata, and binds each drawn activity to the matching subprocess of a running
 * instance. loadDrawingFromProcess first creates one activity or decision fig per instance
 * subprocess and registers it with the DrawingMediator. loadDrawing then parses the XML, places
 * start, logic, join-bar, stop, terminator, swimlane, process, note and timer figs, and queues
 * their connections elements. Connections are made in a fixed order: start and process figs first,
 * then logic and join-bar figs, with a route pass after each, and notes and timers last.
 * makeConnections resolves each target through label paths, Integer-keyed maps or the swimlane
 * under the last bend point, and connectFigs wires ports in the graph model and applies the saved
 * bend points and status text.
 */
package com.torrovo.nxj.bpm.processViewer;

import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdAddSwimLane;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdCreateNode;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerFigEdgePoly;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerFigPoly;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityTerminatorNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.DesignerNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.JoinBarNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.LogicNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.NoteFigNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StartNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.graphics.DesignerDefaultGraphModel;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import com.torrovo.nxj.bpm.processViewer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.processViewer.graphics.ProcessViewerApplet;
import com.torrovo.nxj.bpm.util.UniqueId;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.jdom.Element;
import org.tigris.gef.base.CmdCreateNode;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;

/**
 * Apart from the mediator, every lookup map used during a load is a local of loadDrawing and is
 * handed down by argument to makeConnections.
 */
public class XMLDrawingManager {

  /**
   * Shared lookup between fig and process: loadDrawingFromProcess registers each subprocess fig
   * here, and loadDrawing and makeConnections later fetch those figs by their Process object.
   */
  private DrawingMediator drawingMediator;

  public static final String S_NOTE_VALUE = "value";
  public static final String S_POSITION = "position";

  /**
   * Element and attribute names of the drawing XML, read by the loading methods below.
   */
  protected static final String S_CONNECTIONS = "connections";
  public static final String S_POINT = "point";
  protected static final String S_SRC_PORT = "srcPort";
  protected static final String S_DEST_PORT = "destPort";
  public static final String S_JOINBAR_NODE = "joinbar_node";
  public static final String S_SWIMLANE_NODE = "swimlane_node";
  public static final String S_LOGIC_NODE = "logic_node";
  public static final String S_NOTE_NODE = "note_node";
  public static final String S_TIMER_TOOL_NODE = "timer_tool_node";
  public static final String ELEM_ACTIVITY_TERMINATOR = "activityTerminator_node";
  public static final String S_STOP_NODE = "stop_node";
  public static final String STR_LABELPATH = "label_path";
  public static final String STR_ELEM_LABEL = "label";
  public static final String STR_ELEM_OPERAND = "operand";
  private static final String STR_ELEM_STATUS = "status";
  private static final String S_POLICY_GROUP = "policy_group";
  private static final String S_POLICY = "policy";
  public static final String S_EXPRESSION = "expression";
  private static final String STR_KEY_ID = "id";
  
  /**
   * Attribute on a join bar's connections element giving how many connection ports to create; it
   * is read with Integer.parseInt, so a missing or non-numeric value throws NumberFormatException.
   */
  protected static final String S_CONNECTION_PORT_COUNT = "portCount"; 
  protected Process currentRootProcess = null;

  // Metadata key under which the drawing XML of a process is stored.
  public static final String KEY_DRAWING = "Drawing";


  /**
   * Use this constructor before any loading call, since loadDrawingFromProcess, loadDrawing and
   * makeConnections all call methods on drawingMediator.
   */
  public XMLDrawingManager(DrawingMediator drawingMediator) {
    super();
    this.drawingMediator = drawingMediator;
  }

  /**
   * Leaves drawingMediator null; the static helpers, getPointsFromPointsElement and connectFigs do
   * not read it.
   */
  public XMLDrawingManager(){

  }

  /**
   * Looks figs up by saved id together with fig class, so a terminator and a fig of another class
   * that share an id such as "3" are kept apart.
   */
  private class FigIdMapper {
    private HashMap map;

    public FigIdMapper() {
      map = new HashMap();
    }

    public void addToMap (String figId, Fig fig) {
      // The key is the id string joined directly to the fully qualified class name, e.g. id "3"
      // for a FigActivityTerminator gives "3" followed by that class name; a second fig of the
      // same class and id replaces the first.
      map.put(figId+fig.getClass().getName(), fig);
    }

    /**
     * figType is used only for its class, so callers pass a freshly made instance of the wanted
     * class as a type token; the result is null when no fig of that class was registered under the
     * id.
     */
    public Fig dereferrenceFig (String figId, Fig figType) {
      Iterator iter = map.keySet().iterator();

      // Figs are keyed by id plus class name.
      String key = figId+figType.getClass().getName();
      Fig item = (Fig) map.get(key);
      if (item != null) {
        return item;
      }
      //If the figure not found then return null
        return null;
    }

  }

  /**
   * Reads every connection child of a connections element and links designerBaseFig to the target
   * it names. stopMap and logicMap are keyed by Integer ids, figIdMap holds terminators, and
   * process targets are found through a label path resolved against processMediationMap. A target
   * that cannot be resolved skips that connection without error; only an unparsable logic or stop
   * id also shows a message. The parameter p is not read here.
   */
  private void makeConnections (DesignerBaseFig designerBaseFig, Map stopMap, StartFig startFig, Element connections, Process p, DrawingPanel drawingPanel, Map logicMap, FigIdMapper figIdMap, Map processMediationMap) throws ProcessMediationObjectConstructionException {
    Iterator iterator;
    SwimLaneFig swimLaneFig;
    LabelPath labelPath;

    // A fig saved with no connections element has nothing to link.
    if (connections == null){
       return;
    }

    // Saved label paths begin with the root segment of the drawing they were saved from;
    // getLabelPathFromElement replaces that segment with this label so paths resolve in the
    // current instance tree. It stays empty when the map holds no Process without a parent.
    String rootInstanceLabel = "";
    Status status = null;

    // Find the label of the root process instance.
    Iterator iter = processMediationMap.values().iterator();
    while (iter.hasNext()){
      Object pmo = iter.next();

      if (pmo instanceof Process){
          if (((Process)pmo).getParent() == null){
            rootInstanceLabel = ((Process)pmo).getLabel();
            break;
          }
      }
    }

    DesignerNode startNode = (DesignerNode)designerBaseFig.getOwner();

    //Get connections

    if (connections.getChildren("connection") != null) {
      //Go through connections
      // Each connection is either to a process, a swimlane, the start node, a stop node,
      //  a logic node or a terminator.
      for(iterator = connections.getChildren("connection").iterator(); iterator.hasNext();){
        Element connection = (Element)iterator.next();

        //Get bend points for line
        Element points = connection.getChild("points");
        // Bend points in saved order; connectFigs copies them onto the new line and, for join
        // bars, reads the first two and last two to place the ports.
        Vector v = getPointsFromPointsElement(points);

        if (designerBaseFig instanceof JoinBarFig) {
          // For a join bar the ports are recreated before every connection, using the count on the
          // enclosing connections element, not anything on the single connection.
          int portCount = Integer.parseInt(connections.getAttributeValue(S_CONNECTION_PORT_COUNT));

          ((JoinBarFig)designerBaseFig).createConnectionPorts(portCount);
        }

        // Get destination type information
        String connectedTo = connection.getAttributeValue("to");
        // Default line label, kept when the connection has no status element.
        String statusText = AppletResourceLoader.getMessage("drawing.anyStatus", "(Any Status)");
        // Check first for specific status
        status = null;

        Element statusElement = connection.getChild(STR_ELEM_STATUS);

        if (statusElement != null) {

          // The status name is the last segment of the path string, e.g. "Root/Review/Approved"
          // gives "Approved".
          labelPath = getLabelPathFromElement(statusElement.getChild(STR_LABELPATH), rootInstanceLabel);
          if (labelPath != null) {

            // We have the labelpath, now we can get the name
            String strStatusLabel = labelPath.getPath();
            int intIndex = strStatusLabel.lastIndexOf('/');
            // With no slash in the path the whole string is used as the name.
            if (intIndex != -1) {
              strStatusLabel = strStatusLabel.substring(intIndex + 1, strStatusLabel.length());
            }

            // An empty last segment, as from a path ending in '/', falls back to the default label
            // and reports the path to the user.
            if (strStatusLabel != null && !strStatusLabel.equals("")){
              statusText = strStatusLabel;
            } else {
              statusText = AppletResourceLoader.getMessage("drawing.anyStatus", "(Any Status)");
              ProcessViewerApplet.showMessage("Did not find status for label path:" + labelPath);
            }
          } else {
            statusText = AppletResourceLoader.getMessage("drawing.anyStatus", "(Any Status)");
          }
        } // end if status element isn't null

        // If there aren't any source or dest port attributes
        // then let connectfigs just do what's best in the
        // circumstances.
        int srcPortIndex = -1;
        int destPortIndex = -1;
        // Both indexes are parsed only when srcPort is present; a bad srcPort, or a destPort that
        // is then missing or non-numeric, becomes port 0. So only a connection with no srcPort at
        // all leaves both at -1 and lets connectFigs search for the closest ports.
        if (connection.getAttributeValue(S_SRC_PORT) != null) {
          try {
            srcPortIndex = Integer.parseInt(connection.getAttributeValue(S_SRC_PORT));
          } catch (NumberFormatException nfe) {

            // Lose the port.
            srcPortIndex = 0;

          }

          try {
            destPortIndex = Integer.parseInt(connection.getAttributeValue(S_DEST_PORT));
          } catch (NumberFormatException nfe) {
            destPortIndex = 0;
          }
        }

        // A missing or unrecognised "to" value connects nothing for this entry.
        if (connectedTo != null) {

          //To Process
          if (connectedTo.equals("process")) {
            Process subprocess = null;
            // get process using LabelPath
            labelPath = getLabelPathFromElement(connection.getChild(STR_LABELPATH), rootInstanceLabel);
            if (labelPath != null) {
              labelPath.setType(LabelPath.TYPE_PROCESS);
              // The path is marked as a process path before it is looked up in the mediation map.
              subprocess = ProcessMediation.getProcessUsingLabelPath(labelPath, processMediationMap);
            }

            // We now have the proper subprocess, so find its designer fig.
            DesignerBaseFig subprocessFig = (DesignerBaseFig) drawingMediator.getFigFromMap(subprocess);

            // Now connect the figs.
            if (subprocessFig != null) {
              // When the mediator has no fig for the subprocess, this connection is dropped.
              connectFigs(designerBaseFig, subprocessFig, statusText, v, drawingPanel, srcPortIndex, destPortIndex);
            }
          }

          //To Swimlane Fig
          if (connectedTo.equals("swimlane")) {
            String id = connection.getChildTextTrim(STR_KEY_ID);
            Vector nodes = getPointsFromPointsElement(connection.getChild("points"));

            //find swimlane fig at the last bend point.
            swimLaneFig = getSwimLaneFig(drawingPanel, (Point)nodes.get(nodes.size() - 1));
            // The target lane is the swimlane fig whose hit test covers the last bend point; a
            // point outside every lane drops the connection. The points element must hold at least
            // one point here.
            if(swimLaneFig == null) {continue;}

            connectFigs(designerBaseFig, swimLaneFig, statusText, v, drawingPanel, srcPortIndex, destPortIndex);
            continue;
          }

          //To Logic (Join/Gateway)
          if (connectedTo.equals("logic")) {
            // Logic ids must be integers because logicMap is keyed by Integer; a missing id skips
            // the connection silently, a non-numeric one after a message.
            String id = connection.getChildTextTrim(STR_KEY_ID);
            Integer logicId = null;

            if (id != null) {
              try {
                logicId = new Integer(id);
              } catch (NumberFormatException e) {
                String errMsg = AppletResourceLoader.getMessage("mapviewer.error.invalidlogicid","Invalid logic id provided. Id should be integer.");
                ProcessViewerApplet.showMessage(errMsg);
                continue;
              }
            }
            if (logicId == null) {continue;}

            // logicMap holds both logic and join-bar figs, so either kind can be the target.
            DesignerBaseFig logicFig = (DesignerBaseFig)logicMap.get(logicId);
            if (logicFig == null) {continue;}
            if (status != null) {
              connectFigs(designerBaseFig, logicFig, status, v, drawingPanel, srcPortIndex, destPortIndex);
            } else {
              connectFigs(designerBaseFig, logicFig, statusText, v, drawingPanel, srcPortIndex, destPortIndex);
            }
            continue;
          }

          //To Stop
          if (connectedTo.equals("stop")) {
            String id = connection.getChildTextTrim(STR_KEY_ID);
            Integer stopId = null;
            if (id != null) {
              try{
                stopId = new Integer(id);

              } catch (NumberFormatException e) {
                String errMsg = AppletResourceLoader.getMessage("mapviewer.error.invalidstopid","Invalid stop id provided. Id should be integer.");
                ProcessViewerApplet.showMessage(errMsg);
              }
            } else {
              // A stop reference without an id means stop 0, the key loadDrawing gives a first
              // stop node whose own id is missing or non-numeric.
              stopId = new Integer(0);
            }

            // An unparsable stop id skips the connection after its message.
            if (stopId == null) {continue;}
            DesignerBaseFig stopFig = (DesignerBaseFig)stopMap.get(stopId);
            if (stopFig == null) {continue;}
            if (status != null) {
              connectFigs(designerBaseFig, stopFig, status, v, drawingPanel, srcPortIndex, destPortIndex);
            } else {
              connectFigs(designerBaseFig, stopFig, statusText, v, drawingPanel, srcPortIndex, destPortIndex);
            }
            continue;
          }

          //To Terminator
          if (connectedTo.equals("terminator")) {
            // Read from the id attribute and defaulted to "0", the same key loadDrawing uses for a
            // terminator without an id element.
            String id = connection.getAttributeValue("id");
            if (id == null) {
              id = "0";
            }
            // Get the appropriate activity terminator
            FigActivityTerminator figTerminator = new FigActivityTerminator();
            // The fresh terminator only supplies the class part of the key; the result is the fig
            // registered by loadDrawing, or null.
            figTerminator = (FigActivityTerminator)figIdMap.dereferrenceFig(id, figTerminator);
            if (figTerminator == null) {
              continue;
            }
            if (status != null) {
              connectFigs(designerBaseFig, figTerminator, status, v, drawingPanel, srcPortIndex, destPortIndex);
            } else {
              connectFigs(designerBaseFig, figTerminator, statusText, v, drawingPanel, srcPortIndex, destPortIndex);
            }
            continue;
          }

          //To Start
          if (connectedTo.equals("start")){
            // Start targets go to the one start fig created at the top of loadDrawing.
            connectFigs(designerBaseFig, startFig, statusText, v, drawingPanel, srcPortIndex, destPortIndex);
          }
        }
      }
    }
  }

  /**
   * Creates one fig per subprocess of instanceProcess before any XML is read, so process nodes in
   * the drawing can find their fig through the mediator. Subprocesses whose Type attribute is
   * exactly "decision" get a decision node and FigDecision; all others get an activity node and
   * ProcessFig. The panel's editor is then made current and the layout is loaded from
   * definitionProcess's metadata.
   */
  public void loadDrawingFromProcess(Process instanceProcess, Process definitionProcess, DrawingPanel drawingPanel, Map processMediationMap) throws ProcessMediationObjectConstructionException, NoDrawingDataException {
    int count = 0;
    if (instanceProcess.getSubprocesses() != null){

      Iterator iterator = instanceProcess.getSubprocesses().iterator();
      while (iterator.hasNext()){
        BPMObjectId subprocessId = (BPMObjectId)iterator.next();
        // Each entry is an id that is resolved to its Process through processMediationMap.
        Process subprocess = (Process)subprocessId.dereference(processMediationMap);
        ActivityNode activity = null;
        boolean isOfTypeDecision = false;

        // compareTo returning 0 means an exact, case-sensitive match.
        if ((subprocess.getAttribute("Type")!=null) && (subprocess.getAttribute("Type").compareTo("decision")==0)) {
          isOfTypeDecision = true;
        }

        DesignerBaseFig processFig = null;

        if (isOfTypeDecision) {

          activity = (FigDecisionNode) new CmdCreateNode(FigDecisionNode.class, true, "Decision", "Decision").makeNode();
          processFig = new FigDecision();

        } else{
          activity = (ActivityNode) new CmdCreateNode(ActivityNode.class, true, "Activity", "Activity").makeNode();
          processFig = new ProcessFig();
        }

        // The trimmed label is kept as private data; loadDrawing may set it again, untrimmed, when
        // the saved node has a size.
        processFig.setPrivateData(subprocess.getLabel().trim());

        // This registration is what lets getFigFromMap return the fig in loadDrawing and
        // makeConnections.
        drawingMediator.addToFigProcessMap(processFig, subprocess);
        processFig.setMetaObject(subprocess);
        // Node and fig refer to each other, which makeConnections relies on when it reads the
        // fig's owner.
        activity.setProcessFig(processFig);
        processFig.setOwner(activity);

        drawingPanel.getEditor().add(activity.getProcessFig());
        if (subprocess.getSubprocesses().size() > 0) {
          ((ProcessFig)processFig).setLooks(true);
        }
        count++;
      }
    }

    // The editor is made current here, before loadDrawing creates the remaining nodes and
    // swimlanes.
    DesignerGlobals.curEditor(drawingPanel.getEditor());
    loadDrawing(instanceProcess, definitionProcess, drawingPanel, processMediationMap);

  }

  /**
   * Throws NoDrawingDataException when the metadata is missing or blank, does not parse to an
   * element, or lacks a nodes child. Node kinds are built in a fixed order: logic and join-bar
   * figs fill logicMap, stops fill stopMap and terminators fill figIdMapper before any connection
   * is made, and swimlanes exist before the editor is searched for them. A process node whose
   * subprocess is not found stops the load after a message and sets ProcessViewerApplet.noError to
   * false, leaving figs already added on the panel.
   */
  protected void loadDrawing(Process instanceProcess, Process definitionProcess, DrawingPanel drawingPanel, Map processMediationMap) throws ProcessMediationObjectConstructionException, NoDrawingDataException {
    Point point;
    Iterator iterator;
    HashSet logicFigConnectibles;
    String id;

    // Get start node
    StartNode startNodeObject = new StartNode();
    StartFig startFig = startNodeObject.getStartFig();
    // The start fig is added before the metadata is checked, so it stays in the editor even when
    // NoDrawingDataException is thrown.
    drawingPanel.getEditor().add(startFig);

    String drawingData = definitionProcess.getMetadata(KEY_DRAWING);
    if (drawingData != null && drawingData.trim().length() > 0) {

      //Create new drawing from metadata

      Element processPlan = new XMLObject(drawingData).toElement();
      if (processPlan == null) {throw new NoDrawingDataException(definitionProcess.getId());}

      // Get nodes
      Element nodes = processPlan.getChild("nodes");
      if (nodes == null) {throw new NoDrawingDataException(definitionProcess.getId());}

      // Create a vector for pending connectibles.
      Vector vPendingConnections = new Vector();

      // Create fig mapper for dereferrencing terminators in connections
      FigIdMapper figIdMapper = new FigIdMapper();

      // Get logic nodes
      Element logicNodeElement;

      LogicNode ln;
      LogicFig logicFig;
      // Logic and join-bar connections are made in a later pass, after all first-pass edges exist,
      // because the join-bar port count is compared with edges already attached.
      // ProcessFigConnectibles keeps identity equality, so every entry is distinct and the set's
      // iteration order is unspecified.
      logicFigConnectibles = new HashSet();

      iterator = nodes.getChildren(S_LOGIC_NODE).iterator();
      Map logicMap = new HashMap();

      while (iterator.hasNext()) {

        // Create new logic node
        logicNodeElement = (Element)iterator.next();
        ln = (LogicNode) new DesignerCmdCreateNode(LogicNode.class, true, "Logic").makeNode(false);
        logicFig = (LogicFig) ln.getLogicFig();
        logicFig.initFig(logicNodeElement);
        drawingPanel.getEditor().add(ln.getLogicFig());

        String value = logicNodeElement.getChildText("id");
        // Ids must be integers; a missing or non-numeric id throws NumberFormatException and ends
        // the load.
        int id2 = Integer.parseInt(value);
        logicMap.put(new Integer(id2), logicFig);

        Element connections = logicNodeElement.getChild("connections");
        logicFigConnectibles.add(new ProcessFigConnectibles(logicFig, connections));
      }

      // Get join bars; they share the logic map with the logic nodes.
      JoinBarNode jbn = null;
      JoinBarFig logicFig2 = null;

      // init fig (which adds ports as required).
      iterator = nodes.getChildren(S_JOINBAR_NODE).iterator();
      while (iterator.hasNext()) {
          Element joinbarNodeElement = (Element)iterator.next();
          jbn = (JoinBarNode) new DesignerCmdCreateNode(JoinBarNode.class, true, "Logic").makeNode();
          logicFig2 = (JoinBarFig) jbn.getLogicFig();
          logicFig2.initFig(joinbarNodeElement);
          drawingPanel.getEditor().add(jbn.getLogicFig());

          String value = joinbarNodeElement.getChildText("id");
          int id2 = Integer.parseInt(value);
          // Join bars share the map with logic nodes, so a join bar whose id equals a logic node's
          // id replaces that entry.
          logicMap.put(new Integer(id2), logicFig2);


          Element connections = joinbarNodeElement.getChild("connections");
          logicFigConnectibles.add(new ProcessFigConnectibles(logicFig2, connections));
      }

      // Get start node position and connections
      Element startNode = nodes.getChild("start_node");
      if (startNode != null) {
        // Set position
        Element position = startNode.getChild(S_POSITION);
        Element pointEle = position.getChild(S_POINT);
        point = getPointFromElement(pointEle);

        // There doesn't need to be a size element, it's not expected
        Element sizeEle = startNode.getChild("size");
        if (sizeEle != null) {
          XMLDrawingManager.setSizeFromElement(startFig, sizeEle);
        }

        startFig.setX(point);
        startFig.setY(point);

        Element connections = startNode.getChild(S_CONNECTIONS);
        // Queued for the first connection pass together with the process figs.
        vPendingConnections.add(new ProcessFigConnectibles(startFig, connections));
      }

      Element stopElem;
      StopNode stopNode;
      StopFig stopFig;
      iterator = nodes.getChildren(S_STOP_NODE).iterator();
      String label;
      Integer stopId = null;

      // Next fallback key, one past the last parsed stop id: ids "4" then "x" give keys 4 and 5.
      // It starts at 0 when the first id is unusable, and a missing id element falls back the same
      // way.
      int lastStopNodeId = 0;

      // A repeated id replaces the earlier fig in the map, though both remain in the editor.
      Map stopMap = new HashMap();
      while (iterator.hasNext()) {

        stopElem = (Element)iterator.next();
        stopNode = (StopNode) new DesignerCmdCreateNode(StopNode.class, true, "Stop").makeStopNode(false);
        stopFig = stopNode.getStopFig();

        id = stopElem.getChildTextTrim("id");

        try{
          stopId = new Integer(id);
          lastStopNodeId = stopId.intValue() + 1;
        } catch (NumberFormatException e) {
          stopId = new Integer(lastStopNodeId++);
        }
        // The Integer id itself is the stop fig's meta object.
        stopFig.setMetaObject(stopId);

        label = stopElem.getChildTextTrim("label");

        // keep only the last segment of the label
        if (label != null){
          // e.g. a label "Main/Done" becomes "Done".
          if (label.lastIndexOf("/") != -1) {
              label = label.substring(label.lastIndexOf("/") + 1);
          }
          stopFig.setLabel(label);
        }
        stopFig.initFig(stopElem);
        stopMap.put(stopId, stopFig);

        drawingPanel.getEditor().add(stopNode.getStopFig());
      }

      // Get activity terminators, mapped by id for the connections to them
      Element terminatorElem;
      FigActivityTerminator figTerminator;
      for (iterator = nodes.getChildren(ELEM_ACTIVITY_TERMINATOR).iterator(); iterator.hasNext();) {
        terminatorElem = (Element)iterator.next();
        figTerminator = (FigActivityTerminator) ((ActivityTerminatorNode) new CmdCreateNode(ActivityTerminatorNode.class, true, "Activity Terminator", "Activity Terminator").makeNode()).getFig();

        id = terminatorElem.getChildTextTrim(STR_KEY_ID);
        // A terminator without an id element is keyed as "0"; makeConnections uses the same
        // default.
        figIdMapper.addToMap(id == null ? "0" : id, figTerminator);
        figTerminator.initFig(terminatorElem);
        drawingPanel.getEditor().add(figTerminator);
      }


      // Get swim lane figs
      SwimLaneFig slf;
      Element swimlaneElement;

      for (iterator = nodes.getChildren(S_SWIMLANE_NODE).iterator(); iterator.hasNext();) {
        swimlaneElement = (Element)iterator.next();

        // Each loaded swimlane gets a new id.
        slf = new SwimLaneFig(swimlaneElement, false);
        slf.setSwimLaneId(UniqueId.getId());

        if (swimlaneElement.getChild("ace") != null) {
          Element ace = swimlaneElement.getChild("ace");

          String name = ace.getAttributeValue("name");
          // The ace element needs a numeric type attribute; name and role are passed as read, and
          // the ACE name becomes the lane's private data.
          ACE aceObj = new ACE(Integer.parseInt(ace.getAttributeValue("type")), ace.getAttributeValue("name"), ace.getAttributeValue("role"));

          slf.setAce(aceObj);
          slf.setPrivateData(slf.getACE().getName());
        }

        slf.initFig(swimlaneElement, instanceProcess, null);

        CmdAddSwimLane addSwimLane = new CmdAddSwimLane(slf);
        // The lane must be in the editor before makeConnections runs, since swimlane targets are
        // found by searching the editor's figs.
        addSwimLane.doIt();

      }

      // Get process figs

      // Find the label of the root process instance.
      String rootInstanceLabel = "";

      // Same root-label search as in makeConnections; with no parentless Process in the map, the
      // first label segment becomes empty.
      Iterator iter = processMediationMap.values().iterator();
      while (iter.hasNext()){
        Object pmo = iter.next();

        if (pmo instanceof com.torrovo.nxj.bpm.engine.processMediation.Process){
            if (((com.torrovo.nxj.bpm.engine.processMediation.Process)pmo).getParent() == null){
              rootInstanceLabel = ((Process)pmo).getLabel();
              break;
            }
        }
      }

      // Find the process objects for these process nodes, passing the appropriate maps as required.
      for (iterator = nodes.getChildren("process_node").iterator(); iterator.hasNext();){
        Element processNode = (Element)iterator.next();
        LabelPath labelPath = getLabelPathFromElement(processNode.getChild(STR_LABELPATH), rootInstanceLabel);
        Process subprocess = null;

        // get process using label path
        if (labelPath != null) {
          labelPath.setType(LabelPath.TYPE_PROCESS);
          subprocess = ProcessMediation.getProcessUsingLabelPath(labelPath, processMediationMap);
        }

        if (subprocess == null){
          String errorMsg = AppletResourceLoader.getMessage("activity.notFoundError","The map viewer can't continue to load because one of the activities in this map is missing.");
          errorMsg += "\n" + labelPath.getPath();

          ProcessViewerApplet.showMessage(errorMsg,true);
          ProcessViewerApplet.noError = false;
          return;
        }

        // Found through the mediator, so the subprocess must have been registered by
        // loadDrawingFromProcess.
        DesignerBaseFig processFig = (DesignerBaseFig) drawingMediator.getFigFromMap(subprocess);

        //Only draw the cross lines if there are subprocesses
        if (subprocess.getSubprocesses().size() > 0 && ! (subprocess instanceof Decision)) {
          ((ProcessFig)processFig).setLooks(true);
        }

        //get position and add it to the diagram
        Element position = processNode.getChild(S_POSITION);
        Element pointEle = position.getChild(S_POINT);
        point = getPointFromElement(pointEle);

        // The saved point, rounded to whole pixels by getPointFromElement, becomes the fig's
        // location.
        processFig.setLocation(point.x, point.y);

        // Check size
        Element sizeEle = processNode.getChild("size");

        // Without a size element the fig keeps its default size and the trimmed label set in
        // loadDrawingFromProcess.
        if (sizeEle != null) {
          // Set the fig to the size specified
          XMLDrawingManager.setSizeFromElement(processFig, sizeEle);
          // Finally set the label via the private data.
          processFig.setPrivateData(subprocess.getLabel());
        }
        Element connections = processNode.getChild(S_CONNECTIONS);
        vPendingConnections.add(new ProcessFigConnectibles(processFig, connections));
      }

      // Process pending connections.
      for (int i = 0; i < vPendingConnections.size(); i++) {
        // First pass: start and process figs, in document order, start fig first.
        ProcessFigConnectibles pfc = (ProcessFigConnectibles)vPendingConnections.get(i);
        makeConnections(pfc.designerFig, stopMap, startFig, pfc.connections, instanceProcess, drawingPanel, logicMap, figIdMapper, processMediationMap);
      }

      // Compute the routes for these connections.
      for (int i = 0; i < vPendingConnections.size(); i++) {
        ProcessFigConnectibles pfc = (ProcessFigConnectibles)vPendingConnections.get(i);
        // Routes are computed only once every first-pass connection exists, for each edge the fig
        // reports.
        iterator = pfc.designerFig.getFigEdges().iterator();
        while (iterator.hasNext()){
          FigEdgePoly edge = (FigEdgePoly) iterator.next();
          edge.computeRoute();
        }
      }

      // Process and compute the figs for pending logic conditions.
      iter = logicFigConnectibles.iterator();
      while (iter.hasNext()) {

        ProcessFigConnectibles pfc = (ProcessFigConnectibles) iter.next();

        // Example: portCount 4 with 2 connection elements and 1 edge already attached gives 3
        // ports, and trimConnectionPorts runs after the connections are made.
        boolean tooBigBugPresent = false;

        if (pfc.designerFig instanceof JoinBarFig) {

          // Intialise given number of connection ports.
          int portCount = Integer.parseInt(pfc.connections.getAttributeValue(S_CONNECTION_PORT_COUNT));

          int allConnections = pfc.connections.getChildren("connection").size() + pfc.designerFig.getFigEdges().size();

          tooBigBugPresent = allConnections < portCount;

          // Make sure there are not more ports than connections.
          portCount = allConnections < portCount ? allConnections : portCount;

          ((JoinBarFig)pfc.designerFig).createConnectionPorts(portCount);
        }

        // Second pass, with the same maps as the first.
        makeConnections(pfc.designerFig, stopMap, startFig, pfc.connections, instanceProcess, drawingPanel, logicMap, figIdMapper, processMediationMap);

        if (tooBigBugPresent && pfc.designerFig instanceof JoinBarFig) {

          // Now cut off the excess ports
          ((JoinBarFig)pfc.designerFig).trimConnectionPorts();
        }
      }

      // Compute the routes for these connections.
      iter = logicFigConnectibles.iterator();
      while (iter.hasNext()) {

        ProcessFigConnectibles pfc = (ProcessFigConnectibles) iter.next();

        iterator = pfc.designerFig.getFigEdges().iterator();

        while (iterator.hasNext()){

          FigEdgePoly edge = (FigEdgePoly) iterator.next();
          edge.computeRoute();
        }
      }

      //Create Note Figs
      NoteFigNode nfn;
      NoteFig noteFig;
      Element noteElement;

      // Notes and timers are connected as they are created, with no separate route pass beyond the
      // computeRoute at the end of connectFigs.
      for (iterator = nodes.getChildren(S_NOTE_NODE).iterator(); iterator.hasNext();) {
        noteElement = (Element)iterator.next();
        nfn = (NoteFigNode) new DesignerCmdCreateNode(NoteFigNode.class, true, "Add Note Tool").makeNode();
        noteFig = (NoteFig) nfn.getFig();

        noteFig.initFig(noteElement);
        Element connections = noteElement.getChild(S_CONNECTIONS);

        drawingPanel.getEditor().add(noteFig);
        makeConnections(noteFig, stopMap,startFig,connections, instanceProcess, drawingPanel, logicMap, figIdMapper, processMediationMap);
      }

      //Create Timer Figs
      TimerToolNode timerToolNode;
      FigTimerTool timerFig;
      Element timerToolElement;
      String expression;

      for (iterator = nodes.getChildren(S_TIMER_TOOL_NODE).iterator(); iterator.hasNext();) {
        timerToolElement = (Element)iterator.next();
        timerToolNode = (TimerToolNode) new DesignerCmdCreateNode(TimerToolNode.class, true, "Timer Tool Node").makeNode();
        timerFig = (FigTimerTool) timerToolNode.getFig();

        timerFig.initFig(timerToolElement);
        Element connections = timerToolElement.getChild(S_CONNECTIONS);

        drawingPanel.getEditor().add(timerFig);
        makeConnections(timerFig, stopMap, startFig, connections, instanceProcess, drawingPanel, logicMap, figIdMapper, processMediationMap);

        // The same expression sets both the schedule and the visible text; without an expression
        // element both get null.
        expression = timerToolElement.getChildTextTrim(S_EXPRESSION);
        timerToolNode.getTimerSpec().setScheduleExpression(expression);
        timerToolNode.setText(expression);
      }

    } else {
      throw new NoDrawingDataException(definitionProcess.getId());
    }
  }

  /**
   * Turns each child of a points element, whatever its name, into a Point in document order; an
   * element with no children gives an empty vector.
   */
  protected Vector getPointsFromPointsElement(Element points){
    Element point;

    Vector v = new Vector();
    for (Iterator iterator = points.getChildren().iterator(); iterator.hasNext();) {

      point = (Element)iterator.next();
      Point gfPoint = getPointFromElement(point);
      v.add(gfPoint);
    }
    return v;
  }

  /**
   * x and y are parsed as doubles and rounded by Point.setLocation, e.g. 10.6 becomes 11 and 10.4
   * becomes 10; a missing attribute makes Double.parseDouble throw.
   */
  public static Point getPointFromElement(Element point) {
    String x = point.getAttributeValue("x");
    String y = point.getAttributeValue("y");
    Point gfPoint = new Point();
    gfPoint.setLocation(Double.parseDouble(x), Double.parseDouble(y));
    return gfPoint;
  }

  /**
   * Builds a LabelPath from the label children of e, putting rootInstanceLabel in place of the
   * first one, so a path saved as A/B/C resolves as R/B/C when the root label is R. A null
   * element, or one without label children, yields an empty LabelPath rather than null.
   */
  public static LabelPath getLabelPathFromElement(Element e, String rootInstanceLabel) {
    LabelPath labelPath = null;
    labelPath = new LabelPath();


    // TODO: parsing piece needs to be changed to account for each segment's type.
    if (e==null) {
      return labelPath;
    }
    // The first segment is replaced by the root instance label.
    int i = 0;
    for (Iterator iterator = e.getChildren(STR_ELEM_LABEL).iterator(); iterator.hasNext();) {
      Element labelEle = (Element)iterator.next();

      // i++ reads 0 only on the first label, so only that segment is replaced.
      labelPath.append((i++==0) ? rootInstanceLabel : labelEle.getTextTrim());
    }
    return labelPath;
  }


  /**
   * Connects startFig to endFig in the editor's graph model and shapes the new edge from the saved
   * bend points v. Port indexes of -1 start a search over all port pairs for the shortest
   * centre-to-centre line. For a join bar at either end, v must hold at least two points, since
   * the first two or last two are read. status is shown through its toString on ProcessNodeLine
   * edges.
   */
  protected void connectFigs(DesignerBaseFig startFig,
                             DesignerBaseFig endFig,
                             Object status, Vector v,
                             DrawingPanel drawingPanel, int srcPortIndex, int destPortIndex) {

    // Here we relate bend points to connection ports.
    if (startFig instanceof JoinBarFig) {
      // e.g. source (100,50) with next point (140,50): the next point lies to the right, so the
      // port goes to (92,50).
      Point srcPt = (Point)v.get(0), next = (Point)v.get(1);

      // The line ends on the side of the 8 px port facing its next point: the far side when that point lies right or below.
      ((JoinBarFig)startFig).setPortFigLocation(srcPortIndex, srcPt.x - (next.x > srcPt.x ? 8 : 0), srcPt.y - (next.y > srcPt.y ? 8 : 0));
    }

    // e.g. destination (100,50) with previous point (60,80): only the y test holds, so the port
    // goes to (100,42).
    if (endFig instanceof JoinBarFig) {
      Point destPt = (Point)v.get(v.size() - 1), prev = (Point)v.get(v.size() - 2);

      ((JoinBarFig)endFig).setPortFigLocation(destPortIndex, destPt.x - (prev.x > destPt.x ? 8 : 0), destPt.y - (prev.y > destPt.y ? 8 : 0));
    }

    // Without given ports, use the pair of ports with the shortest line between them.
    if (srcPortIndex == -1 || destPortIndex == -1) {

      // Only a strictly shorter line replaces the current one, so ties keep the earlier pair; both
      // indexes are overwritten by the search.
      Line2D.Double shortestLine = null;

      for (int i = 0; i < startFig.getConnectionPorts().length; i++) {

        for (int j = 0; j < endFig.getConnectionPorts().length; j++) {
          Line2D.Double lineTwo = new Line2D.Double(startFig.getPortFig(startFig.getPort(i)).center(), endFig.getPortFig(endFig.getPort(j)).center());

          if (shortestLine == null || shortestLine.getP1().distance(shortestLine.getP2()) > lineTwo.getP1().distance(lineTwo.getP2())) {
            shortestLine = lineTwo;
            srcPortIndex = i;
            destPortIndex = j;
          }
        }
      }
    }

    // Connect the chosen ports in the graph model.
    DesignerDefaultGraphModel dgm = (DesignerDefaultGraphModel) drawingPanel.getEditor().getGraphModel();

    if ((startFig!=null) && (endFig!=null)){
      dgm.connect(startFig.getPort(srcPortIndex), endFig.getPort(destPortIndex));
    }
    // If there already are edges on this figure here, then it will be the very last.

    int edgeCount = startFig.getPort(srcPortIndex).getEdges().size();

    // If the chosen port has no edges, take the edge count of the first port that has some.
    if (edgeCount == 0) {
      for (int i = 0; i < startFig.getConnectionPorts().length && edgeCount == 0; i++) {
        if (startFig.getPort(i).getEdges().size() > 0) {
          edgeCount = startFig.getPort(i).getEdges().size();
        }
      }
    }

    // The edge is taken from the end of the port's edge list.
    DesignerBaseEdge edge = (DesignerBaseEdge)startFig.getPort(srcPortIndex).getEdges().get(edgeCount - 1);

    // Bend points and the label are applied only when the chosen edge really runs between the two
    // chosen ports; otherwise only its route is recomputed and repainted.
    if (edge!=null&& edge.getSourcePort()==startFig.getPort(srcPortIndex) && edge.getDestPort()==endFig.getPort(destPortIndex)){
      DesignerFigEdgePoly line = (DesignerFigEdgePoly)edge.getLine();
      Point point;
      for (int i = 0; i < v.size(); i++) {
        point = (Point)v.get(i);

        // Apply the saved bend points to the line.
        ((DesignerFigPoly)line.getFig()).setPoint(i,point);
      }

      if (line instanceof ProcessNodeLine){
        // makeConnections passes strings, whose toString is the text itself.
        String strStatus = status.toString();
        ((ProcessNodeLine)line).setText(strStatus == null ? AppletResourceLoader.getMessage("drawing.anyStatus", "(Any Status)") : strStatus);
      }
    }
    edge.getLine().computeRoute();
    edge.getLine().damage();
  }

   /**
    * Holds no equals or hashCode of its own, so instances compare by identity in the HashSet used
    * by loadDrawing.
    */
   protected class ProcessFigConnectibles {
    // A fig together with its connections element. Connections of logic figs are
    // made only after those of the processes and the start fig.
    Element connections;
    DesignerBaseFig designerFig;
    public ProcessFigConnectibles(DesignerBaseFig fig, Element e) {
     super();

     designerFig = fig;
     connections = e;
   }
  }

  /**
   * width and height go to the fig as strings; nothing happens unless both attributes are present,
   * and any exception while setting them is swallowed, which can leave only the width changed.
   */
  public static void setSizeFromElement(DesignerBaseFig go, Element sizeEle) {
    String height = sizeEle.getAttributeValue("height");
    String width = sizeEle.getAttributeValue("width");

    if ((height != null) && (width != null)){
      try {
        go.setWidth(width);
        go.setHeight(height);
        go.damage();
      }catch (Exception e) {
        //Do Nothing
      }
    }
  }
  /**
   * Returns the first SwimLaneFig, in the editor's fig order, whose hit test covers the 1x1
   * rectangle at location, or null when none does.
   */
  public static SwimLaneFig getSwimLaneFig(DrawingPanel drawingPanel, Point location) {
    SwimLaneFig swimlaneFig = null;
    Enumeration figs = drawingPanel.getEditor().figs();
    while (figs.hasMoreElements()){
      Fig fig = (Fig) figs.nextElement();
      if ((fig instanceof SwimLaneFig) && (fig.hit(new Rectangle(location.x,location.y,1,1)))){
        return (SwimLaneFig) fig;
      }
    }
    return swimlaneFig;
  }

  /**
   * An inner class, so each instance is tied to an XMLDrawingManager; getMessage returns the text
   * built from the process id.
   */
  public class NoDrawingDataException extends Exception {

    String message;

    public NoDrawingDataException(String processId) {
      super();
      message = "Drawing data is missing for process with this id: " + processId;
    }

    public String getMessage() {
        return message;
    }

  }

  public static void loadSwimlanePolicy(Element operandElement, SwimLaneFig slf) {
    LabelPath operandLabelPath;

    Element labelPathElement = operandElement.getChild(STR_LABELPATH);

    // TODO: This method just exists to obtain the label path. Just put this straight inline.
    operandLabelPath = getLabelPathFromElement(labelPathElement);

    operandLabelPath.getPath();
  }

  /**
  * Get the LabelPath object from the given xml.
  */
  public static LabelPath getLabelPathFromElement(Element e) {

    LabelPath labelPath = null;
    labelPath = new LabelPath();

    if (e==null) {
      return labelPath;
    }

    // Unlike the two-argument version, every label is kept as written, including the first.
    for (Iterator iterator = e.getChildren(STR_ELEM_LABEL).iterator(); iterator.hasNext();){
      Element labelEle = (Element)iterator.next();

      labelPath.append(labelEle.getTextTrim());

    }
    return labelPath;
  }

}
