package com.torrovo.nxj.bpm.designer;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.NoteFigConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerFigEdgePoly;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ClientLabelPathToIdMapperAndCreator;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusOutputter;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.xml.XMLObject;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import org.jdom.Element;
import org.tigris.gef.presentation.Fig;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.ClipManagerAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.ClipboardProcess;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerTimerSpec;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.i18n.Localizer;
import com.torrovo.util.VersionInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.swing.JOptionPane;
import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.LabelPathFormatException;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import java.util.HashMap;
import java.util.HashSet;
import com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.LogicConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeStatus;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerFigPoly;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.listeners.PolicyDialogAdapter;
import com.torrovo.nxj.bpm.util.Template;
import java.awt.Point;
import java.awt.geom.Line2D;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import com.torrovo.nxj.bpm.designer.drawing.nodes.DesignerNode;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusBuilder;
import com.torrovo.nxj.bpm.util.UniqueId;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdAddSwimLane;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdCreateNode;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityTerminatorNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.JoinBarNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.LogicNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.NoteFigNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StartNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import org.tigris.gef.presentation.FigEdgePoly;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import java.util.StringTokenizer;
import javax.swing.tree.DefaultMutableTreeNode;
import org.jdom.CDATA;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableFig;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableLine;
import com.torrovo.nxj.bpm.designer.listeners.DesignerMenuListener;
import java.awt.Color;
import java.io.File;
import javax.swing.ImageIcon;
import org.jdom.Attribute;

/**
 * This is responsible for saving and loading everything associated with
 * a diagram into an XML file.
 * <p>
 * <b>Handles the saving and loading of process plans from meta data.</b><br>
 * XMLDrawingManager manages the conversion between process plans saved in
 * meta data and process plans in the Designer.
 * <p>
 * This Class is used to obtain XML objects of various drawing elements of the process
 * <p>
 * Manages designer drawings: removes stop-node policies from processes,
 * refreshes timer tool policies, reads and writes image and custom display
 * settings for figures, and checks the version of a process definition.
 */
public class XMLDrawingManager {
    // -----------------------------------------------------------------------
    // Fields
	/**
	 * The mediator giving access to the drawing panels of the current session.
	 * The drawing mediator; reference to the DrawingMediator associated with the designer.
	 */
	protected DrawingMediator drawingMediator;
	protected Font statusFont = new Font("Dialog", Font.PLAIN, 11);
	
	protected ClientIdToLabelPathMapper idToLabelPathMapper;
	protected ClientLabelPathToIdMapperAndCreator labelPathToIdMapper;
	// Used to resolve ids of process mediation objects.
	/**
	 * processMediationMap maps a BPM object ID to the Process Mediation object (includes named objects)
	 * The map used to dereference the ids of the process mediation objects.
	 * Map used to dereference the ids of process mediation objects; A map of object ids to process mediation objects; Map containing the process mediation objects.
	 */
	protected Map processMediationMap;
	
	protected Object _curObject;

	protected static final String NEWLINE = "%NL%";

	public static final String S_NOTE_VALUE = "value";
	public static final String S_POSITION = "position";
	public static final String S_CUSTOM_DISPLAY = "custom_display";
	public static final String S_TEXT_COLOR = "text_color";
	public static final String S_FILL_COLOR = "fill_color";
	public static final String S_LINE_COLOR = "line_color";
	public static final String S_LINE_THICKNESS = "line_thickness";
	public static final String S_FONT = "font";
	public static final String S_FONT_FAMILY = "family";
	public static final String S_FONT_SIZE = "size";
	public static final String S_FONT_STYLE = "style";
	protected static final String S_CONNECTIONS = "connections";
	private static final String S_CONNECTION = "connection";
	public static final String S_POINT = "point";
	private static final String S_POINTS = "points";
	protected static final String S_SRC_PORT 	= "srcPort";
	protected static final String S_DEST_PORT 	= "destPort";
	public static final String S_JOINBAR_NODE = "joinbar_node";
	public static final String S_SWIMLANE_NODE = "swimlane_node";
	public static final String S_LOGIC_NODE = "logic_node";
	private static final String S_LOGIC = "logic";
	public static final String S_NOTE_NODE = "note_node";
	public static final String S_TIMER_TOOL_NODE = "timer_tool_node";
	public static final String ELEM_ACTIVITY_TERMINATOR = "activityTerminator_node";
	public static final String S_STOP_NODE = "stop_node";
	public static final String STR_LABELPATH = "label_path";
	public static final String STR_ELEM_LABEL	= "label" ;
	public static final String STR_ELEM_OPERAND	= "operand" ;
	public static final String STR_ELEM_OPERAND_FILTER = "filter_operand";
	private static final String S_POLICY_GROUP = "policy_group";
	private static final String S_POLICY = "policy";
	private static final String S_EXPRESSION = "expression";
	protected static final String S_CONNECTION_PORT_COUNT = "portCount";
	protected static final String STR_IMAGE_FILE = "image";
	/**
	 * isGettingASubprocess is true if the XML being written will not be sent to the server as a whole process, currently used for Clipboard processes and Subprocesses
	 * Set to true when operation= "Get Sub Process"
	 * Whether we are currently adding the policy metadata to a subprocess or not; flag indicating that we are processing the XML of a subprocess; label paths are then made relative to the root process.
	 */
	protected boolean isGettingASubprocess = false;
	/**
	 * root process of a sub process when operation = "Get Sub Process"
	 * (the root process in the currently opened tabbed frame)
	 */
	protected com.torrovo.nxj.bpm.engine.processMediation.Process currentRootProcess = null;
	/**
	 * label path of the process that receives a process loaded from XML as its subprocess, while the drawing
	 * of the loaded process is loaded: the first label of the drawing's label paths stands for it
	 */
	protected String receivingProcessPath = null;

	public static final String KEY_DRAWING = "Drawing";
	private boolean hasMultipleStatusHavingSameConditions = false;
	/**
	 * This flag indicates whether we need the changes done to the loaded file
	 * after we warn for the version upgrade, to be saved instantly or not. The
	 * ones responsible for load, have to check this flag before exiting the
	 * loading routine.
	 */
	private static boolean endOfLoadingShouldSave = false;

	public static final String ATTRIB_DESIGNER_VERSION = "engine-designer-version";
	public static final String KEY_VERSION = "engine-designer-version";

	public XMLDrawingManager(DrawingMediator drawingMediator) {
		this.drawingMediator = drawingMediator;
		labelPathToIdMapper = new ClientLabelPathToIdMapperAndCreator ( ) ;
	}

	public XMLDrawingManager() {
		drawingMediator = null;
		processMediationMap = null;
		labelPathToIdMapper = new ClientLabelPathToIdMapperAndCreator ( ) ;
	}

	public void setProcessMediationMap(Map processMediationMap) {
		this.processMediationMap = processMediationMap;
	}

	public void setReceivingProcessPath(String receivingProcessPath) {
		this.receivingProcessPath = receivingProcessPath;
	}

	/**
	 * Gets xml element that represents point p
	 * @param gfPoint the graphics point to be converted to an element
	 * @return the element representing gfPoint
	 */
	public static Element getPointElement(java.awt.Point gfPoint) {
		Element point = new Element(S_POINT);
		point.setAttribute("x", String.valueOf(gfPoint.x));
		point.setAttribute("y", String.valueOf(gfPoint.y));
		return point;
	}

	/**
	 * Creates the elements representing the points of this edge and returns
	 * the element that contains them.
	 * @param line the drawing figure edge to be converted to an element
	 * @return the containing element of the edge
	 */
	private Element getPointsElement(DesignerBaseEdge line) {
		Element points = new Element(S_POINTS);
		java.awt.Point[] gfPoints = line.getLine().getPoints();
		for (int i = 0; i < gfPoints.length; i++) {
			java.awt.Point point = gfPoints[i];
			points.addContent(getPointElement(point));
		}
		return points;
	}

	/**
	 * Returns an element that represents the width and the height of the
	 * drawing figure
	 * @param fig the drawing figure
	 * @return the element representing the width and the height of the figure
	 */
	public static Element getSizeElement(Fig fig) {
		Dimension dimension = fig.getSize();
		Element sizeEle = new Element("size");
		sizeEle.setAttribute("height", String.valueOf(dimension.height));
		sizeEle.setAttribute("width", String.valueOf(dimension.width));
		return sizeEle;
	}

	/**
	 * Gets a note Fig and collects all of the relevant information of every line connected to it.
	 * Now the edges that start from a port within the note will be handled
	 * @param go The note object through which the connections are obtained
	 * @param useIds A flag which indicates whether the connections are saved by ides or names
	 * @return the Connections element which will be stored in the diagram file
	 */
	private Element getConnectionsElement(NoteFig go, boolean useIds) {
		Element connections = new Element(S_CONNECTIONS);
		for (int i = 0; i < go.getConnectionPorts().length; i++) {
			Vector attachedLines = ConditionAdapter.getAttachedLinesToMe(go, i);
			Enumeration edges = attachedLines.elements();
			while (edges.hasMoreElements() ){
				DesignerFigEdgePoly edge = (DesignerFigEdgePoly)edges.nextElement();
				Element connection = new Element(S_CONNECTION);
				connection.setAttribute(S_SRC_PORT, String.valueOf(i));

				NoteFigConnectionEdge connectionEdge = (NoteFigConnectionEdge)edge.getOwner();
				DesignerBaseFig endNode = (DesignerBaseFig) connectionEdge.getLine().getDestFigNode() ;
				connection.setAttribute(S_DEST_PORT, String.valueOf(endNode.getPortIndex (connectionEdge.getLine().getDestPortFig()) ) );
				if (endNode instanceof StopFig) {
					connection.setAttribute("to", "stop");
					Element idEle = new Element("id");
					Object metaObject = ((StopFig) endNode).getMetaObject();
					idEle.addContent(metaObject == null ? "0" : metaObject.toString());
					connection.addContent(idEle);
				} 
				else if (endNode instanceof StartFig) {
					connection.setAttribute("to", "start");
				} 
				else if (endNode instanceof FigProcessHolder) {
					connection.setAttribute("to", "process");
					FigProcessHolder procFig = (FigProcessHolder) endNode;
					if (useIds) {
						Element idEle = new Element("id");
						idEle.addContent(procFig.getProcess().getId());
						connection.addContent(idEle);
					} else {
						LabelPath labelPath = ProcessMediation.getLabelPath (new BPMObjectId (procFig.getProcess ( ).getId ( )), processMediationMap) ;
						if ( labelPath == null ) {
							// Invalid destination process.
							continue ;
						}
						Element labelPathEle = null ;	
						if (isGettingASubprocess) {
							LabelPath rootPath = ProcessMediation.getLabelPath (new BPMObjectId (currentRootProcess.getId ( ) ), processMediationMap) ;
							labelPathEle = getLabelPathElement (labelPath, rootPath) ;
						}
						else{
							labelPathEle = getLabelPathElement (labelPath) ;
						}
						connection.addContent(labelPathEle);
					}
				} else if (endNode instanceof LogicFig) {
					connection.setAttribute("to", "logic");
					Element idEle = new Element("id");
					idEle.addContent(((LogicFig) endNode).getMetaObject().toString());
					connection.addContent(idEle);
				} else if (endNode instanceof JoinBarFig) {
					connection.setAttribute("to", "logic");
					Element idEle = new Element("id");
					idEle.addContent(((JoinBarFig) endNode).getMetaObject().toString());
					connection.addContent(idEle);
				} else if (endNode instanceof SwimLaneFig) {
					connection.setAttribute("to", "swimlane");
					SwimLaneFig swimlaneFig = (SwimLaneFig)endNode;
					Element idEle = new Element("id");
					idEle.addContent(swimlaneFig.getSwimLaneId().toString());
					connection.addContent(idEle);
				} else if (endNode instanceof FigActivityTerminator) {
					connection.setAttribute("to", "terminator");
					Object id = ((FigActivityTerminator) endNode).getMetaObject();
					connection.setAttribute("id", id == null ? "0" : id.toString());
				}
				connection.addContent(getPointsElement(connectionEdge));
				connections.addContent(connection);
			}
		}
		return connections;
	}

	/**
	 * Gets a DrawingFigure and collects all of the relevant information of every line connected to it.
	 * Now the edges that start from a port within the object will be handled
	 * @param go The object through which the connections are obtained
	 * @param useIds A flag which indicates whether the connections are saved by ides or names
	 * @return the Connections element which will be stored in the diagram file
	 */
	
	private Element getConnectionsElement(DesignerBaseFig go, boolean useIds) {
		Map map = processMediationMap;
		Element connections = new Element(S_CONNECTIONS);
		
		if (go.getConnectionPorts() == null) {
			connections.setAttribute (S_CONNECTION_PORT_COUNT, String.valueOf (0));
			return connections;
		}
		connections.setAttribute (S_CONNECTION_PORT_COUNT, String.valueOf (go.getConnectionPorts().length));
		Enumeration edges =  null;
		for (int portIndex = 0; portIndex < go.getConnectionPorts().length; portIndex++) {
			Vector attachedLines = ConditionAdapter.getAttachedLinesToMe(go, portIndex);
			Fig figPort1 =go.getPortFig (portIndex) ;
			Enumeration en = attachedLines.elements();
			while (en.hasMoreElements() ){
				DesignerFigEdgePoly edge = (DesignerFigEdgePoly)en.nextElement();
				DesignerBaseEdge connectionEdge = (DesignerBaseEdge)edge.getOwner();
				Fig figPort2 = edge.getSourcePortFig() ;
				// Only edges that start from this port are saved here
				if ( ! figPort1.equals(figPort2) )continue;
								
				Element connection = new Element(S_CONNECTION);
				connection.setAttribute(S_SRC_PORT, String.valueOf(portIndex));
				// Put status or policy under the connection item.
				if ( connectionEdge.getProcessMediationObject ( ) != null ) {
					if ( connectionEdge.getProcessMediationObject ( ) instanceof Status ) {
						Element statusEle = new Element ( "status" ) ;
						if (useIds) {
							Element idEle = new Element("id");
							idEle.addContent(connectionEdge.getProcessMediationObject().getId());
							statusEle.addContent(idEle);
						} else {
							LabelPath labelPath = ProcessMediation.getLabelPath(new BPMObjectId(connectionEdge.getProcessMediationObject().getId()), map) ;
							if ( labelPath == null ) {
								// Invalid destination status.
								continue ;
							}
							Element labelPathEle = null ;	
							labelPathEle = getLabelPathElement (labelPath) ;
							if (isGettingASubprocess) {
								LabelPath rootPath = ProcessMediation.getLabelPath (new BPMObjectId (currentRootProcess.getId ( ) ), processMediationMap) ;
								labelPathEle = getLabelPathElement (labelPath, rootPath) ;
							}
							statusEle.addContent (labelPathEle) ;
						}
						connection.addContent ( statusEle ) ;
					} else if ( connectionEdge.getProcessMediationObject ( ) instanceof Policy ) {
						Element policyEle = new Element ( S_POLICY ) ;
						if (useIds) {
							Element idEle = new Element("id");
							idEle.addContent(connectionEdge.getProcessMediationObject().getId());
							policyEle.addContent(idEle);
						} else {
							LabelPath labelPath = ProcessMediation.getLabelPath(new BPMObjectId(connectionEdge.getProcessMediationObject().getId()), map) ;
							if ( labelPath == null ) {
								// Invalid destination policy.
								continue ;
							}
							Element labelPathEle = getLabelPathElement (labelPath) ;
							if (isGettingASubprocess) {
								LabelPath rootPath = ProcessMediation.getLabelPath (new BPMObjectId (currentRootProcess.getId ( ) ), processMediationMap) ;
								labelPathEle = getLabelPathElement (labelPath, rootPath) ;
							}
							policyEle.addContent ( labelPathEle ) ;
						}
						connection.addContent ( policyEle ) ;
					}
				}
				DesignerBaseFig endNode = (DesignerBaseFig) connectionEdge.getLine().getDestFigNode() ;
				connection.setAttribute(S_DEST_PORT, String.valueOf(endNode.getPortIndex (connectionEdge.getLine().getDestPortFig()) ) );
				if (endNode instanceof StopFig) {
					connection.setAttribute("to", "stop");
					
					Element idEle = new Element("id");
					StopFig tempFig = (StopFig)endNode ;
					Object metaObject = tempFig.getMetaObject ();
					String id = metaObject == null ? null : metaObject.toString ();
					if(id == null)
					{
						String error = DesignerMsg.getMessage("NoIdStopFigure_txt");
						Designer.logger.error(error);
						id="0";
					}
					idEle.addContent (id.toString ()) ;
					connection.addContent (idEle) ;
					Element pointsEle = getPointsElement(connectionEdge);
					connection.addContent(pointsEle);
					// Check if Custom display is enabled for port
					Element customDisplayEle = getCustomDisplayElement(edge);
					connection.addContent(customDisplayEle);
					connections.addContent(connection);
				}
				else if(endNode instanceof FigActivityTerminator){
					connection.setAttribute("to", "terminator");
					String id = (String)((FigActivityTerminator)endNode).getMetaObject ();
					if(id == null)
					{
						String error = DesignerMsg.getMessage("NoIdForTerminatorFigure_txt");
						Designer.logger.error(error);
						id="0";
					}
					connection.setAttribute("id", id);
					// Add points
					Element pointsEle = getPointsElement(connectionEdge);
					connection.addContent(pointsEle);
					// Check if Custom display is enabled for port
					Element customDisplayEle = getCustomDisplayElement(edge);
					connection.addContent(customDisplayEle);
					connections.addContent(connection);

				}
				else if (endNode instanceof FigProcessHolder) {
					connection.setAttribute("to", "process");
					com.torrovo.nxj.bpm.engine.processMediation.Process process = (com.torrovo.nxj.bpm.engine.processMediation.Process)((FigProcessHolder)endNode).getMetaObject () ;
					if (useIds) {
						Element idEle = new Element("id");
						idEle.addContent(process.getId());
						connection.addContent(idEle);
					} else {
						LabelPath labelPath = ProcessMediation.getLabelPath(new BPMObjectId(process.getId()), map) ;
						if ( labelPath == null ) {
							// Invalid destination process.
							continue ;
						}
						Element labelPathEle = getLabelPathElement (labelPath) ;
						if (isGettingASubprocess) {
							LabelPath rootPath = ProcessMediation.getLabelPath (new BPMObjectId (currentRootProcess.getId ( ) ), processMediationMap) ;
							labelPathEle = getLabelPathElement (labelPath, rootPath) ;
						}
						connection.addContent(labelPathEle);
					}
					// Add points
					Element pointsEle = getPointsElement(connectionEdge);
					connection.addContent(pointsEle);
					// Check if Custom display is enabled for port
					Element customDisplayEle = getCustomDisplayElement(edge);
					connection.addContent(customDisplayEle);
					connections.addContent(connection);
				} else if (endNode instanceof LogicFig) {
					connection.setAttribute("to", "logic");
					Integer id =(Integer)((LogicFig) endNode).getMetaObject () ;
					Element idEle = new Element("id");
					idEle.addContent(id.toString ());
					connection.addContent(idEle);
					// Add points
					Element pointsEle = getPointsElement(connectionEdge);
					connection.addContent(pointsEle);
					// Check if Custom display is enabled for port
					Element customDisplayEle = getCustomDisplayElement(edge);
					connection.addContent(customDisplayEle);
					connections.addContent(connection);
 				} else if (endNode instanceof JoinBarFig) {
					connection.setAttribute("to", "logic");
					Integer id =((Integer)((JoinBarFig) endNode).getMetaObject ()) ;
					Element idEle = new Element("id");
					idEle.addContent(id.toString ());
					connection.addContent(idEle);
					// Add points
					Element pointsEle = getPointsElement(connectionEdge);
					connection.addContent(pointsEle);
					// Check if Custom display is enabled for port
					Element customDisplayEle = getCustomDisplayElement(edge);
					connection.addContent(customDisplayEle);
					connections.addContent(connection);					
					
				}
			}
		}
		return connections;
	}
	
	/**
	 * Gets whole process information and save it in the Element corresponding to the process
	 * @param p The process which is going to be saved
	 * @return The whole XML string which will be saved in the diagram file
	 */
	public String constructCompleteXMLWithIds(com.torrovo.nxj.bpm.engine.processMediation.Process p) {
		BPMObjectId id = null;
		idToLabelPathMapper = new ClientIdToLabelPathMapper(processMediationMap);
		ProcessNavigator navigator = drawingMediator.getProcessNavigator();
		OperandOutputter operandOutputter = new OperandOutputter (true) ;
		StatusOutputter statusOutputter = new StatusOutputter (true) ;
		PolicyOutputter policyOutputter = new PolicyOutputter (true) ;
		ProcessOutputter processOutputter = new ProcessOutputter (true) ;
						
		Element objects = new Element("objects");
		try {
		objects.addContent (processOutputter.outputElement ( p ) );
		Iterator iterator = navigator.getDescendantAssociations(new BPMObjectId(p.getId())).iterator();

		while (iterator.hasNext ( ) ) {
			id = (BPMObjectId) iterator.next ( ) ;
			Object object = id.dereference(processMediationMap) ;

			if ( object instanceof com.torrovo.nxj.bpm.engine.processMediation.Process ) {
				Element processEle = processOutputter.outputElement ( (com.torrovo.nxj.bpm.engine.processMediation.Process) object ) ;
				objects.addContent ( processEle ) ;
			} if ( object instanceof Status ) {
				Element statusEle = statusOutputter.outputElement ( (Status) object ) ;
				objects.addContent ( statusEle ) ;
			} else if ( object instanceof Operand ) {
				Element operandEle = operandOutputter.outputElement ( (Operand) object ) ;
				objects.addContent ( operandEle ) ;
			} else if ( object instanceof Policy ) {
				DesignerPolicy policy = (DesignerPolicy)object ;
				Element policyEle = policyOutputter.outputElement ( policy ) ;
				objects.addContent ( policyEle ) ;
			}
		}
		} catch (ObjectDereferencingException e) {
			Designer.logger.error ( DesignerMsg.getMessage ( "DeferencingIdError_fmt", new Object[] { id } ), e ) ;
		}		
		return new XMLObject ( objects ).prettyString ( ) ;
	}

	/**
	 * Converts the specified Process's timers, subprocess' timers to {@link DesignerTimerSpec}
	 * 
	 * @param process the process whose timers are to be replaced
	 */

	private void convertTimerSpecToDesignerTimerSpec(Process process)
	{
		Map map = processMediationMap;
		
		//replace the timers with designer specific versions
		List timers = new ArrayList();
		Iterator iterator = process.getTimers().iterator();
		while(iterator.hasNext())
		{
			TimerSpec timerSpec = (TimerSpec)iterator.next();
			timers.add(new DesignerTimerSpec(timerSpec));
		}
		process.setTimers(timers);
		
		//call this for all subprocesses
		Iterator i = process.getSubprocesses().iterator();
		while (i.hasNext())
		{
			BPMObjectId id = (BPMObjectId)i.next();
			Process subprocess = null;
			try
			{
				subprocess = (Process)id.dereference(Process.class, map);
				
			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
						new Object[]{id}),
						e);
				continue;
			}
			
			if (subprocess == null)
			{
				Designer.logger.error(DesignerMsg.getMessage("CouldNotGetObjectWithId_fmt",
						new Object[]{"subprocess", id} ));
				continue;
			}
			//convert this subprocess' timers to designer timer spec
			convertTimerSpecToDesignerTimerSpec(subprocess);
		}
	}
	
	
	/**
	 * Builds a complete XML string representing all the processes and objects which exist at or under the specified point.
	 * <p>
	 * NOTE: This method does not refresh the timer tool policies.  Call getXML instead.
	 * 
	 * @param p The Process which is at or under the point at which the complete XML is built
	 * @return a complete XML string representing all the processes and objects which exist at or under the specified point
	 */
	private String constructCompleteXMLWithLabelPaths(Process p)
	{
		ProcessNavigator navigator = drawingMediator.getProcessNavigator();
		
		OperandOutputter operandOutputter = new OperandOutputter();
		StatusOutputter statusOutputter = new StatusOutputter();
		PolicyOutputter policyOutputter = new PolicyOutputter();
		ProcessOutputter processOutputter = new ProcessOutputter();
		
		idToLabelPathMapper = new ClientIdToLabelPathMapper(processMediationMap);
		
		processOutputter.setMapper(idToLabelPathMapper);
		statusOutputter.setMapper(idToLabelPathMapper);
		operandOutputter.setMapper(idToLabelPathMapper);
		policyOutputter.setMapper(idToLabelPathMapper);

		BPMObjectId id = null;
		Element objects = new Element("objects");
		String attribValue = VersionInfo.getVersion(2);

		objects.setAttribute("engine-designer-version", attribValue);
		
		// add the designer version to the process metadata
		p.putMetadata("engine-designer-version", attribValue);
		try
		{
			// Update the change conditions of the Stop Node Policies and
			// collect them in the StopNodeChangeConditionBean.
			ConditionAdapter conditionAdapter = new ConditionAdapter();
			StopNodeChangeConditionBean stopNodeChangeConditionBean = new StopNodeChangeConditionBean();
			conditionAdapter.updateChangeConditionForStopNodePolicy(drawingMediator,stopNodeChangeConditionBean);
			// Replace the Stop Node Policy change conditions with labeled conditions
			conditionAdapter.createLabeledStopNodeConditions(processMediationMap,stopNodeChangeConditionBean);
			objects.addContent(processOutputter.outputElement(p));
			Iterator i = navigator.getDescendantAssociations(new BPMObjectId(p.getId())).iterator();
		
			while (i.hasNext())
			{
				id = (BPMObjectId)i.next();
				if (id.getId().indexOf(":") == -1)
				{
					continue;
				}

				Object object = processMediationMap.get(id);
				if(object instanceof Process)
				{
					Process process = (Process)object;
					Element processEle = processOutputter.outputElement(process);
					objects.addContent(processEle);
				}

				if (object instanceof Status)
				{
					Element statusEle = statusOutputter.outputElement((Status)object);
					objects.addContent(statusEle);
				}
				else if (object instanceof Operand)
				{
					Element operandEle = operandOutputter.outputElement((Operand)object);
					objects.addContent(operandEle);
				}
				else if (object instanceof Policy)
				{
					DesignerPolicy policy = (DesignerPolicy)object;
					Element policyEle = policyOutputter.outputElement(policy);
					objects.addContent(policyEle);
				}
			}
		}
		catch (ObjectDereferencingException e)
		{
			Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
					new Object[]{id}),
					e);
			e.printStackTrace();
		}

		
		return new XMLObject(objects).prettyString();
	}
	
	/**
	 * Builds a complete XML string representing all the processes and objects which exist at or under the specified point.
	 * The timer tool policies are refreshed first.
	 * 
	 * @param drawingPanel the <code>DrawingPanel</code> that contains the drawing. Used to store the <code>ProcessDrawing</code> which is added as metadata to the <code>Process</code>.
	 * @param useIds whether the XML references objects by id instead of by label path
	 * @return a complete XML string representing all the processes and objects which exist at or under the specified point
	 */
	public String getXML(DrawingPanel drawingPanel, boolean useIds)
	{
		String includeDrawing = Utils.config.getProperty("buildDrawingInfo","true");

		refreshAllTimerToolPolicies();

		if(includeDrawing.compareToIgnoreCase("true") == 0)
		{
			storeDrawingInMetaData(drawingPanel, useIds, null);
		}
		else
		{
			drawingPanel.getProcessMediator().getProcess().putMetadata("Drawing", "not included");
		}
		
		ProcessMediator processMediator = drawingPanel.getEditor().getProcessMediator();
		Process process = processMediator.getProcess();
		storePolicyMetaDataInOperand(process, useIds);


        String xml = null;
        if (useIds)
        {
            xml = constructCompleteXMLWithIds(process);
        }
        else
        {
            hasMultipleStatusHavingSameConditions = false;
            xml = constructCompleteXMLWithLabelPaths(process);
            if(hasMultipleStatusHavingSameConditions)
            {
                String headerMsg = Localizer.localize("DesignerGUIMessages", "Warning.txt");
                String errorMsg = Localizer.localize("DesignerGUIMessages",
                        "MultipleStopNodesSameConditions.txt");
                JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(),
                        errorMsg, headerMsg,
                        JOptionPane.WARNING_MESSAGE);
            }
        }
		
        // Remove the timers from the process and all its subprocesses.
        removeTimersFromProcesses(process);
        // reset timerevent if necessary
        resetTimerEventName(process);

		// remove extra Policies created for StopNode
		removeStopNodePolicyFromProcesses(process);
		return xml;
	}
	
	/**
	 * Stores the drawing of the given panel in the metadata of the given process.
	 * @param drawingPanel
	 * @param process
	 */
	public void storeDrawingInMetadata(DrawingPanel drawingPanel, Process process)
	{
		if(process.getParent() == null)
			isGettingASubprocess = false;
		else
			isGettingASubprocess = true;

		//remember the root process and use its process map
		currentRootProcess = process;
		Map origMap = processMediationMap;
		
		if(process instanceof ClipboardProcess)
		{
			processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
		}
		
		if(drawingPanel != null)
			storeDrawingInMetaData(drawingPanel, false, currentRootProcess);
		
		isGettingASubprocess = false;
		currentRootProcess = null;
		processMediationMap = origMap;
	}

	
	public Element getXML(Process process)
	{
		return getXML(process, true);
	}
	
	public Element getXML(Process process, boolean validateReferences)
	{
		return getXML(process, validateReferences, true);
	}
	
	public Element getXML(Process process, boolean validateReferences, boolean rebuildPolicyMetadata)
	{
		if(process.getParent() == null)
		{
			isGettingASubprocess = false;
		}
		else
		{
			isGettingASubprocess = true;
		}
		//remember the root process and use its process map
		currentRootProcess = process;
		Map origMap = processMediationMap;
		
		if(process instanceof ClipboardProcess)
		{
			processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
		}
		
		if(validateReferences)
		{
			storeOperandMetaDataInOperand(process);
			storePolicyMetaDataInOperand(process);
		}
		ProcessNavigator navigator = new ProcessNavigator(processMediationMap);
		
		OperandOutputter operandOutputter = new OperandOutputter();
		StatusOutputter statusOutputter = new StatusOutputter();
		PolicyOutputter policyOutputter = new PolicyOutputter();
		ProcessOutputter processOutputter = new ProcessOutputter();
		
		idToLabelPathMapper = new ClientIdToLabelPathMapper(processMediationMap);
		
		processOutputter.setMapper(idToLabelPathMapper);
		statusOutputter.setMapper(idToLabelPathMapper);
		operandOutputter.setMapper(idToLabelPathMapper);
		policyOutputter.setMapper(idToLabelPathMapper);

		Element objects = new Element("objects");
		BPMObjectId id = null;
		try
		{
			objects.addContent(processOutputter.outputElement(process));
			Iterator i = navigator.getDescendantAssociations(new BPMObjectId(process.getId())).iterator();
			
			while (i.hasNext())
			{
				id = (BPMObjectId)i.next();
				Object object =  id.dereference(processMediationMap);
				
				if(object instanceof Process)
				{
					Element processEle = processOutputter.outputElement((Process)object);
					objects.addContent(processEle);
				}
	
				if (object instanceof Status)
				{
					Element statusEle = statusOutputter.outputElement((Status)object);
					objects.addContent(statusEle);
				}
				else if (object instanceof Operand)
				{
					Element operandEle = operandOutputter.outputElement((Operand)object);
					objects.addContent(operandEle);
				}
				else if (object instanceof Policy)
				{
					DesignerPolicy policy = (DesignerPolicy)object;
					
					//skip rebuilding the metadata during certain designer and clipboard operations
					if(rebuildPolicyMetadata
							&& DesignerCmdGenEdit.CURRENT_OPERATION != DesignerCmdGenEdit.COPY
							&& DesignerCmdGenEdit.CURRENT_OPERATION != DesignerCmdGenEdit.ADD_TO_CLIPPAD
							&& DesignerCmdGenEdit.CURRENT_OPERATION != DesignerCmdGenEdit.CUT
							&& ClipManagerAdapter.CURRENT_OPERATION != ClipManagerAdapter.PASTE
							&& ClipManagerAdapter.CURRENT_OPERATION != ClipManagerAdapter.COPY)
					{
						DesignerPolicy.buildMetaDataString(policy, processMediationMap);
					}
					
					Element policyEle = policyOutputter.outputElement(policy);
					objects.addContent(policyEle);
				}
			}
		}
		catch (ObjectDereferencingException e)
		{
			e.printStackTrace();
			Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
					new Object[]{id}),
					e);
		}
		
		// Remove the timers from the process and all its subprocesses.
		removeTimersFromProcesses(process);
		// reset timerevent if necessary
		resetTimerEventName(process);
		
		isGettingASubprocess = false;
		currentRootProcess = null;
		processMediationMap = origMap;
		return objects;
	}
	
	public String getXML(DrawingPanel drawingPanel, Process process, boolean useIds)
	{
		isGettingASubprocess = true;
		
		//remember the root process and use its process map
		currentRootProcess = process;
		Map origMap = processMediationMap;
		
		if(process instanceof ClipboardProcess)
		{
			processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
		}
		
		if(drawingPanel != null)
			storeDrawingInMetaData(drawingPanel, useIds, currentRootProcess);

		storePolicyMetaDataInOperand(process, useIds);
		
        String xml = null;
        if (useIds)
        {
            xml = constructCompleteXMLWithIds(process);
        }
        else
        {
            xml = constructCompleteXMLWithLabelPaths(process);
        }
		
        // Remove the timers from the process and all its subprocesses.
        removeTimersFromProcesses(process);
        
        resetTimerEventName(process);
		
		isGettingASubprocess = false;
		currentRootProcess = null;
		processMediationMap = origMap;
		
		return xml;
	}

	/*
	 * stores the meta data of the operands of the process and its subprocesses
	 */
	private void storeOperandMetaDataInOperand(Process process)
	{
		//get the map in use by the process
		Map map = processMediationMap;
		
		Set operands = process.getOperands();
		
		if (operands != null && !operands.isEmpty())
		{
			getOperandMetaData(operands, map);
		}
		
		Iterator iterator = process.getSubprocesses().iterator();
		while(iterator.hasNext())
		{
			BPMObjectId id  = (BPMObjectId)iterator.next();
			if(id == null)
			{
				continue;
			}
			
			Process subprocess = null;
			try
			{
				subprocess = (Process)id.dereference(Process.class, map);
			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
						new Object[]{id}),
						e);
				continue;
			}
			if(subprocess == null)
			{
				continue;
			}
			else
			{
				storeOperandMetaDataInOperand(subprocess);
			}
		}
	}

	/*
	 * stores the data type of each operand as an attribute of the operand
	 * @param operands
	 * @param map
	 */
	private void getOperandMetaData(Set operands,Map map)
	{
		
		map = processMediationMap;
		
		if(operands.isEmpty())
		{
			return;
		}
		
		Iterator iterator = operands.iterator();
		while(iterator.hasNext())
		{
			BPMObjectId id = (BPMObjectId)iterator.next();
			if(id == null)
			{
				continue;
			}
			
			DesignerOperand designerOperand = null;
			try
			{
				designerOperand = (DesignerOperand)id.dereference(Operand.class, map);

			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(Localizer.localizeWithParams("Designer", "DeferencingOperandIdError.fmt",
						null, id),
						e);

				continue;
			}
			if (designerOperand == null)
			{
				continue;
			}
			
			designerOperand.putAttribute("dataType", designerOperand.getDataType());
		}
		
	}

	/*
	 * reset timer event to default, irrespective of the type of timer.
	 */
	private void resetTimerEventName(Process process)
	{
		Iterator iterator = process.getPolicies().iterator();
		
		while(iterator.hasNext())
		{
			BPMObjectId id = (BPMObjectId)iterator.next();
			if(id == null)
			{
				continue;
			}
			
			Policy policy = (Policy)processMediationMap.get(id);
			
			if(policy != null)
			{
				if (policy.getEventName() != null &&
						policy.getEventName().indexOf("TimerExpired") == 0)
					policy.setEventName("TimerExpired");	
			}
		}
		
		Iterator i = process.getSubprocesses().iterator();
		while(i.hasNext())
		{
			BPMObjectId id = (BPMObjectId)i.next();
			if(id == null)
			{
				continue;
			}
			
			Process subprocess = (Process)processMediationMap.get(id);
			if(subprocess == null)
			{
				continue;
			}
			else
			{
				resetTimerEventName(subprocess);
			}
		}
	}

	/**
	 * Removes the timers from the process and its subprocesses
	 *
	 * @param process the process from which the timers will be removed
	 */
	private void removeTimersFromProcesses(Process process)
	{
		process.setTimers(new ArrayList());
		Iterator i = process.getSubprocesses().iterator();
		while(i.hasNext())
		{
			BPMObjectId id = (BPMObjectId)i.next();
			if(id == null)
			{
				continue;
			}
			
			Process subprocess = (Process)processMediationMap.get(id);
			if(subprocess == null)
			{
				continue;
			}
			else
			{
				removeTimersFromProcesses(subprocess);
			}
		}
	}
	
	/*
	 * remove created meta data operand while building XML
	 */
	private void removePolicyMetaDataOperands(Process process)
	{
		Map map = processMediationMap;
		
		Iterator iterator = process.getOperands().iterator();
		while(iterator.hasNext())
		{
			//remove the operands created by the designer only which have the meta data for the other operands 
			BPMObjectId operandId = (BPMObjectId)iterator.next();
			if(operandId == null)
			{
				continue;
			}
			
			Operand operand = null;
			try
			{
				operand = (Operand)operandId.dereference(map);
			}
			catch (ObjectDereferencingException e)
			{
				
				Designer.logger.error(Localizer.localizeWithParams("Designer", "DeferencingOperandIdError.fmt",
						operandId, process.getLabel()),
						e);
			}
			//check for the meta data operand
			if(operand == null || operand.getLabel().indexOf(DesignerPolicy.OPERAND_PREFIX) != 0)
			{
				continue;
			}
			iterator.remove();
			drawingMediator.removeFromProcessMediationMap(operandId);
		}
		
		//make similar call for all subprocesses of this process
		Iterator i = process.getSubprocesses().iterator();
		while(i.hasNext())
		{
			BPMObjectId id = (BPMObjectId)i.next();
			if(id == null)
			{
				continue;
			}
			
			Process subprocess = null;
			try
			{
				subprocess = (Process)id.dereference(Process.class, map);
			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(Localizer.localizeWithParams("Designer", "DeferencingProcessIdError.fmt",
						process.getLabel(), id),
						e);
			}
			if(subprocess == null)
			{
				continue;
			}
			else
			{
				removePolicyMetaDataOperands(subprocess);
			}
		}
	}
	
	/*
	 * remove the operand meta data operands from the process and its subprocesses
	 */
	private void removeOperandMetaDataOperands(Process process)
	{
		Map map = processMediationMap;
		
		Iterator iterator = process.getOperands().iterator();
		while(iterator.hasNext())
		{
			BPMObjectId operandId = (BPMObjectId)iterator.next();
			if(operandId == null)
			{
				continue;
			}
			
			Operand operand = null;
			try
			{
				operand = (Operand)operandId.dereference(map);
			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
						new Object[]{operandId}),
						e);
				continue;
			}
			if(operand.getLabel().equals("BPM:Operand Meta Data"))
			{
				iterator.remove();
				drawingMediator.removeFromProcessMediationMap(operandId);
			}
		}
		
		//make similar call for all subprocesses of this process
		Iterator i = process.getSubprocesses().iterator();
		while(i.hasNext())
		{
			BPMObjectId id = (BPMObjectId)i.next();
			if(id == null)
			{
				continue;
			}
			
			Process subprocess = null;
			try
			{
				subprocess = (Process)id.dereference(Process.class, map);
			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
						new Object[]{id}),
						e);
				continue;
			}
			if(subprocess == null)
			{
				continue;
			}
			else
			{
				removeOperandMetaDataOperands(subprocess);
			}
		}
	}
	
	private void loadPolicyMetaDataFromOperand(
		com.torrovo.nxj.bpm.engine.processMediation.Process process, boolean useIds) {
		Map map = processMediationMap;

		//this is a set of Ids
		Iterator iterator = process.getPolicies().iterator();
		String xml = null;

		DesignerPolicy policy = null;
		while (iterator.hasNext()) {
			BPMObjectId id = (BPMObjectId) iterator.next();

			if (id == null) {
				continue;
			}

			try {
				policy = (DesignerPolicy) id.dereference(map);
			} catch (ObjectDereferencingException e) {
				Designer.logger.error(DesignerMsg.getMessage(
						"DeferencingIdError_fmt", new Object[] { id }), e); //$NON-NLS-1$
				continue;
			}

			xml = policy.getAttribute(
							DesignerPolicy.KEY_POLICY_METADATA);

			// check if the xml meta data is included in the policy attributes,
			// otherwise take it from the operand of the policy
			if (xml == null)
			{
				String policyLabel = policy.getLabel(); 

				//get the operand that is associated with this policy
				Operand policyOperand =
					ProcessMediation.getOperandUsingLabel(
							process,
							DesignerPolicy.OPERAND_PREFIX + policyLabel,
							map);

				if (policyOperand == null) {
					policy.setPolicyType(DesignerPolicy.TYPE_CUSTOM); 
					policy.setParameters(new HashMap());

					continue;
				}

				//get the policy xml data stored in the operand
				xml = policyOperand.getIndexValue();

				BPMObjectId operandId = new BPMObjectId(policyOperand.getId());

				process.removeOperand(operandId);
				drawingMediator.removeFromProcessMediationMap(operandId);
			}

			setPolicyMetaData(xml, policy, processMediationMap);

			getPolicyAttributes(policy, map);
		}

		Iterator i = process.getSubprocesses().iterator();

		while (i.hasNext()) {
			BPMObjectId id = (BPMObjectId) i.next();

			if (id == null) {
				continue;
			}

			com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;

			try {
				subprocess =
					  (com.torrovo.nxj.bpm.engine.processMediation.Process) id.dereference(map);

			} catch (ObjectDereferencingException e) {
				Designer.logger.error(DesignerMsg.getMessage(
						"DeferencingIdError_fmt", new Object[] { id }), e); //$NON-NLS-1$

				continue;
			}

			if (subprocess == null) {
				continue;
			}

			loadPolicyMetaDataFromOperand(subprocess, useIds);
		}
	}

	/**
	 * Takes a value and sets the processMediationObjectId on
	 * the PolicyParameterBean. It also sets the value of the bean
	 * to the label path of the process mediation object found.
	 * @param bean
	 * @param value
	 * @param policy
	 * @param anotherProcessMediationMap
	 */
	public static void setProcessMediationObject(
		PolicyParameterBean bean,
		String value,
		DesignerPolicy policy,
		Map anotherProcessMediationMap)
		
	{
		BPMObjectId id =null;
		BPMObjectId policyId= new BPMObjectId(policy.getId());
		String dataType = bean.getDataType();
		if(dataType==null){
			bean.setValue(value);
			return;
		}
		if (value == null)
		{
			bean.setValue(null);
			bean.setProcessMediationObjectId(null);

			return;
		}
		//do the required conversion according to the restriction applied( if any).
		Set pmoType = new HashSet();
		pmoType.add("Operand");
		pmoType.add("Status");
		pmoType.add("Policy");
		pmoType.add("Process");
		if(pmoType.contains(dataType)){
			if(anotherProcessMediationMap != null && anotherProcessMediationMap.size()>1){
			Class filterClass =null;
			if(bean.dataType.compareTo("Operand")==0) 
				filterClass=Operand.class;
			else
			if(bean.dataType.compareTo("Status")==0) 
				filterClass=Status.class;
			else
			if(bean.dataType.compareTo("Policy")==0) 
				filterClass=Policy.class;
			else
			if(bean.dataType.compareTo("Process")==0) 
				filterClass=com.torrovo.nxj.bpm.engine.processMediation.Process.class;
			
				
			try {
				try {
					if (DesignerCmdGenEdit.CURRENT_OPERATION == DesignerCmdGenEdit.PASTE) {
						ProcessMediationObject targetPMO =
							ProcessMediation.getPmoUsingAbsolutePath(
								value,
								anotherProcessMediationMap,
								filterClass);

						if (targetPMO != null) {
							//the value is found by filtering based on process label
							id = new BPMObjectId(targetPMO.getId());
						}
					}
					else
						id =
						ProcessMediation.dereferenceLabelPath(
							new LabelPath(value),
							filterClass,
							policyId,
							anotherProcessMediationMap);
					
				} catch(LabelPathFormatException e1){
					String errorMsg = "XMLDrawingManager: LabelpathFormatException encountered while manipulating the policy, "
								+ProcessMediation.getLabelPath(new BPMObjectId(policy.getId()),anotherProcessMediationMap).getPath()
								+".\nPlease check its properties.";
					Designer.logger.error(errorMsg);
				}

				//not resolved while pasting, or an absolute path: retry below with the absolute path lookup
				if (id == null && (DesignerCmdGenEdit.CURRENT_OPERATION == DesignerCmdGenEdit.PASTE || value.indexOf("/") > 0 && !value.startsWith("."))) {
					throw new Exception();
				}

				bean.setProcessMediationObjectId(id);
			}
			catch (Exception e) {
				
				ProcessMediationObject targetPMO =
					ProcessMediation.getPmoUsingAbsolutePath(
						value,
						anotherProcessMediationMap,
						filterClass);
				
				if (targetPMO != null) {
					//the value is found by filtering based on process label
					id = new BPMObjectId(targetPMO.getId());
				}		
				
				if(id == null && DesignerCmdGenEdit.CURRENT_OPERATION != DesignerCmdGenEdit.COPY
						&& DesignerCmdGenEdit.CURRENT_OPERATION != DesignerCmdGenEdit.ADD_TO_CLIPPAD
						&& DesignerCmdGenEdit.CURRENT_OPERATION != DesignerCmdGenEdit.CUT
						&& ClipManagerAdapter.CURRENT_OPERATION != ClipManagerAdapter.PASTE
						&& ClipManagerAdapter.CURRENT_OPERATION != ClipManagerAdapter.COPY
				){
					//Log an error
					LabelPath policyLabelPath =
						ProcessMediation.getLabelPath(
						new BPMObjectId(policy.getId()),
						anotherProcessMediationMap);
				
					String errorMsg = DesignerMsg.getMessage(
								"InvalidValueInPMOParameter_fmt",
								new Object[] {
									bean.getName(),
									"policy, " + policyLabelPath.getPath()});
					//warn the user about invalid parameter value
					JOptionPane.showMessageDialog(
							DesignerGlobals.getDesignerFrame(),
							errorMsg,
							DesignerMsg.getMessage("ErrorLoadingParamters_fmt",new Object[]{"policy"}),
							JOptionPane.ERROR_MESSAGE);
							Designer.logger.error(errorMsg,e);
					
				}
			}
			
			if(id==null){
				//set the value
				bean.setValue(value);
			}
			else {
				LabelPath labelPath =
					ProcessMediation.getLabelPath(
							id,
							anotherProcessMediationMap);
			
				if(labelPath==null)
					bean.setValue(value);
				else
					bean.setValue(labelPath.getPath());
			}
			}
		}
	}

	/**
	 * Reads the policy type and the parameters from the policy meta data.
	 * @param xml_policyMetadata
	 * @param policy
	 * @param processMediationMap
	 */
	public static void setPolicyMetaData(
		String xml_policyMetadata,
		DesignerPolicy policy,
		Map processMediationMap) {

		setPolicyMetaData(
			xml_policyMetadata,
			policy,
			processMediationMap,
			false);
	}

	public static void setPolicyMetaData(
		String xml_policyMetadata,
		DesignerPolicy policy,
		Map processMediationMap,
		boolean useDefaultParamValues) //when true, use default attribute value for non-defined attributes.
	{
		XMLObject xmlObject = new XMLObject(xml_policyMetadata);
		Element rootEle = xmlObject.toElement();

		if (rootEle == null) {
			Designer.logger.error(
				DesignerMsg.getMessage(
					"ElementOfObjectNull_fmt",
					new Object[] { "root", "policy metadata" })); //$NON-NLS-1$ //$NON-NLS-2$
			policy.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
			policy.setParameters(new HashMap());

			return;
		}

		String policyType = rootEle.getChildTextTrim("policy_type"); //$NON-NLS-1$

		if (policyType == null) {
			Designer.logger.error(
				DesignerMsg.getMessage(
					"ElementOfObjectNull_fmt",
					new Object[] {
						"policy_type",
						"policy meta data" })); //$NON-NLS-1$ //$NON-NLS-2$
			policy.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
			policy.setParameters(new HashMap());

			return;
		}

		policy.setPolicyType(policyType);

		Element parametersEle = rootEle.getChild("parameters"); //$NON-NLS-1$

		if (parametersEle == null) {
			policy.setParameters(new HashMap());

			return;
		}

		DesignerPolicy.setPolicyParameters(
			parametersEle,
			policy,
			processMediationMap,
			useDefaultParamValues);
	}

	/**
	 * Sets the event attributes of the policy from the sources of its event.
	 *  
	 * @param policy
	 * @param map
	 */
	private void setPolicyAttributes(DesignerPolicy policy, Map map) {
		LabelPath labelPath = null;

		if (policy.getEventName() != null) {
			if (policy.getEventName().equals("TimerExpired"))
			{
				Map attributes = new HashMap();

				// timer event

				LabelPath policyLabelPath = null;
				LabelPath processLabelPath = null;

				//policy label path
				labelPath =
					ProcessMediation.getRelativeLabelPath(
							new BPMObjectId(policy.getId()),
							new BPMObjectId(policy.getId()),
							map);

				if (labelPath == null) {
					return;
				}

				policyLabelPath = labelPath;

				//process source
				BPMObjectId processId = policy.getProcessSource();

				if (processId != null) {
					com.torrovo.nxj.bpm.engine.processMediation.Process process =
						null;

					try {
						process =
							  (com.torrovo.nxj.bpm.engine.processMediation.Process) processId.dereference(
									com.torrovo.nxj.bpm.engine.processMediation.Process.class,
									map);
					} catch (ObjectDereferencingException e) {
						Designer.logger.error(
							DesignerMsg.getMessage(
								"DeferencingIdError_fmt",
								new Object[] { processId }),
							e);

						return;
					}

					if (process == null) {
						return;
					}

					DesignerTimerSpec timer = policy.getTimer();

					if (timer == null) {
						return;
					}

					//process label path
					labelPath =
						ProcessMediation.getLabelPath(
								new BPMObjectId(process.getId()),
								map);

					if (labelPath == null) {
						return;
					}

					processLabelPath = labelPath;

					//change timer description
					labelPath =
						ProcessMediation.getLabelPath(
								new BPMObjectId(policy.getId()),
								map);

					if (labelPath == null) {
						return;
					}

					timer.setDescription(
						"TimerForPolicy:" + labelPath.getPath()); //$NON-NLS-1$
					BPMEvent event =
						new BPMEvent(
							"TimerExpired"
								+ processLabelPath.getPath()
								+ "/"
								+ policy.getLabel(),
							null,
							attributes,
							null);
					timer.setEvent(event);

					process.addTimer(timer);
				}
					if(processLabelPath != null){
					policy.setEventName(
							"TimerExpired"
							+ processLabelPath.getPath()
							+ "/"
							+ policy.getLabel()
							);
					}
					policy.setEventAttributes(attributes);
				} 
			else {
			Map attributes = new HashMap();
			String eventName = policy.getEventName();

			if (eventName.compareTo("OperandUpdated") == 0) //$NON-NLS-1$
			{
				//operand source
				BPMObjectId operandId = policy.getOperandSource();

				if (operandId != null) {
					labelPath =
						ProcessMediation.getRelativeLabelPath(
								operandId,
								new BPMObjectId(policy.getId()),
								map);

					if (labelPath != null) {
						LabelPath operandLabelPath = labelPath;

						//Delete Parent Process Path
						String operandLabel = labelPath.getPath();
						int index = operandLabel.lastIndexOf("/");

						if (index > -1) {
							operandLabel = operandLabel.substring(index + 1);
						}

						attributes.put("OperandLabel", operandLabel);
					}
				}
			} else if (
				(eventName.compareTo("StatusAddition") == 0)
					|| (eventName.compareTo("StatusRemoval") == 0)
					|| (eventName.compareTo("ProcessStarted") == 0)
					|| (eventName.compareTo("ProcessFinished") == 0)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// process source
				BPMObjectId processId = policy.getProcessSource();

				if (processId != null) {
					labelPath =
						ProcessMediation.getRelativeLabelPath(
								processId,
								new BPMObjectId(policy.getId()),
								map);

					if (labelPath != null) {
						LabelPath processLabelPath = labelPath;
						attributes.put("ProcessLabelPath", processLabelPath);
					}
				}

				//status source
				BPMObjectId statusId = policy.getStatusSource();

				if (statusId != null) {
					labelPath =
						ProcessMediation.getRelativeLabelPath(
								statusId,
								new BPMObjectId(policy.getId()),
								map);

					if (labelPath != null) {
						attributes.put("StatusLabelPath", labelPath);
					}
				}
			} else if (
				(eventName.compareTo("ProcessStarted") == 0)
					|| (eventName.compareTo("ProcessFinished") == 0)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// process source
				BPMObjectId processId = policy.getProcessSource();

				if (processId != null) {
					labelPath =
						ProcessMediation.getRelativeLabelPath(
								processId,
								new BPMObjectId(policy.getId()),
								map);

					if (labelPath != null) {
						attributes.put("ProcessLabelPath", labelPath);
					}
				}
			}

			policy.setEventAttributes(attributes);
		}
	}
}
	private void getPolicyAttributes(DesignerPolicy policy, Map map) {
		ClientIdToLabelPathMapper clienttolabelpathmapper =
			new ClientIdToLabelPathMapper(map);

		Map eventAttributes = policy.getEventAttributes();

		Iterator i = eventAttributes.entrySet().iterator();
		while (i.hasNext()) {
			Object o = i.next();
			Map.Entry entry = (Map.Entry) o;

			String key =
				 (String) entry.getKey();

			Object value = entry.getValue();

			if (value == null) {
				continue;
			}

			if (key == null) {
				continue;
			}

			if (key.equals("StatusID")) {
				String id = value.toString();

				if (id != null) {
					policy.setStatusSource(
							new BPMObjectId(id));
				}
			}
			if (key.equals("OperandID")) {
				String id = value.toString();

				if (id != null) {
					policy.setOperandSource(
							new BPMObjectId(id));
				}
			}

			if (key.equals("ProcessLabelPath")) {
				LabelPath lp = null;

				if (!(value instanceof LabelPath)) {
					try {
						lp = new LabelPath(value.toString());
					} catch (LabelPathFormatException e) {
						Designer.logger.error(
							DesignerMsg.getMessage("InvalidLabelPathFormat_txt"),
							e);

						lp = null;
					}
				} else {
					lp = (LabelPath) value;
				}

				if (lp != null) {
					BPMObjectId id =
						ProcessMediation.dereferenceLabelPath(
								lp,
								com.torrovo.nxj.bpm.engine.processMediation.Process.class,
								new BPMObjectId(policy.getId()),
											map);

					policy.setProcessSource(id);
				}
			} else if (key.equals("StatusLabelPath")) {
				LabelPath lp = null;

				if (!(value instanceof LabelPath)) {
					try {
						lp = new LabelPath(value.toString());
					} catch (LabelPathFormatException e) {
						Designer.logger.error(DesignerMsg.getMessage("InvalidLabelPathFormat_txt"), e); //$NON-NLS-1$
					}
				} else {
					lp = (LabelPath) value;
				}

				if (lp != null) {
					BPMObjectId id =
						ProcessMediation.dereferenceLabelPath(
								lp,
								Status.class,
								new BPMObjectId(policy.getId()),
									map);

					policy.setStatusSource(id);
				}
			} else if (key.equals("OperandLabel")) {
				LabelPath lp = null;

				if (!(value instanceof LabelPath)) {
					BPMObjectId processId = policy.getProcess();
					BPMObjectId id =getOperand(value.toString(), processId, map);
					if (id == null) {
						continue;
					}

					policy.setOperandSource(id);
				}
			}
		}

		String eventName = policy.getEventName();

		if ((eventName != null) && (eventName.indexOf("TimerExpired") == 0)) {
			//just remove the process label path
			policy.setEventName("TimerExpired");

			int index = eventName.lastIndexOf("/");

			if (index < 0) {
				Designer.logger.error(
					DesignerMsg.getMessage(
						"NoLabelPathInEventName_fmt",
						new Object[] { "/" })); //$NON-NLS-1$ //$NON-NLS-2$
				policy.setTimer(new DesignerTimerSpec());

				return;
			}

			String processLabelPath =
				eventName.substring("TimerExpired".length(), index);	//label path

			com.torrovo.nxj.bpm.engine.processMediation.Process process =
				ProcessMediation.getProcessUsingLabelPath(
										new LabelPath(	3, 
														null, 
														processLabelPath),
										map);

			if (process == null) {
				Designer.logger.error(
					DesignerMsg.getMessage(
						"CouldNotGetAttributeInTimer_fmt",
						new Object[] { "process" })); //$NON-NLS-1$ //$NON-NLS-2$
				policy.setTimer(new DesignerTimerSpec());

				return;
			}

			policy.setProcessSource(
					new BPMObjectId(process.getId()));

			LabelPath policyLabelPath = null;
				
			policyLabelPath =
				ProcessMediation.getLabelPath(
						new BPMObjectId(policy.getId()),
						map);

			if (policyLabelPath == null) {
				Designer.logger.error(
					DesignerMsg.getMessage(
						"CouldNotGetAttributeInTimer_fmt",
						new Object[] { "PolicyLabelPath" })); //$NON-NLS-1$ //$NON-NLS-2$
				policy.setTimer(new DesignerTimerSpec());

				return;
			}

			DesignerTimerSpec timer =
				getTimer(process, policyLabelPath.getPath());

			if (timer == null) {
				Designer.logger.error(
					DesignerMsg.getMessage("NoTimerInProcess_txt")); //$NON-NLS-1$
				policy.setTimer(new DesignerTimerSpec());

				return;
			}
				policy.setTimer(
					(DesignerTimerSpec) timer.copy());
				
			
		}
	}

	private DesignerTimerSpec getTimer(
		com.torrovo.nxj.bpm.engine.processMediation.Process process,
		String policyLabelPath) {
		Iterator iterator = process.getTimers().iterator();

		while (iterator.hasNext()) {
			DesignerTimerSpec timer =
				  (DesignerTimerSpec) iterator.next();
			String description = timer.getDescription();

			if (description == null) {
				continue;
			}

			if (description.indexOf(policyLabelPath) > 0) {
				return timer;
			}
		}

		return null;
	}

	private void storePolicyMetaDataInOperand(
		com.torrovo.nxj.bpm.engine.processMediation.Process process, boolean useIds) {
		Map map = processMediationMap;

		Iterator iterator = process.getPolicies().iterator();
		while (iterator.hasNext()) {
			BPMObjectId id = (BPMObjectId) iterator.next();

			if (id == null) {
				continue;
			}

			DesignerPolicy policy =
				  (DesignerPolicy) id.dereference(map);

			String policyLabel = policy.getLabel(); //$NON-NLS-1$

			// policy meta data will be updated in "setPredefinedData" method if 
			// it's a predefined policy
			if (policy.getPolicyType() != null && !policy.getPolicyType().equals(DesignerPolicy.TYPE_CUSTOM)) 
			{
				setPredefinedData(policy);
			}

			// update the attribute
			policy.putAttribute(
				DesignerPolicy.KEY_POLICY_METADATA,
				XMLDrawingManager.getPolicyMetaData(
					policy,
					map,
					isGettingASubprocess,
					currentRootProcess));

			setPolicyAttributes(policy, map);
		}

		Iterator i = process.getSubprocesses().iterator();

		while (i.hasNext()) {
			BPMObjectId id = (BPMObjectId) i.next();

			if (id == null) {
				continue;
			}

			com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;

			try {
				subprocess =
					  (com.torrovo.nxj.bpm.engine.processMediation.Process) id.dereference(map);
			} catch (ObjectDereferencingException e) {
				Designer.logger.error(
					DesignerMsg.getMessage(
						"DeferencingIdError_fmt",
						new Object[] { id }));
			}

			if (subprocess == null) {
				continue;
			}

			storePolicyMetaDataInOperand(subprocess, useIds);
		}
	}

    //----------------------------------------------------
    // POLICY MANAGEMENT
    //----------------------------------------------------

    private void storePolicyMetaDataInOperand(com.torrovo.nxj.bpm.engine.processMediation.Process process) {
        // Store each policy's meta data, then do the same for every subprocess
        DesignerPolicy policy;
        BPMObjectId id;
        Map map = processMediationMap;
        for (Iterator iterator = process.getPolicies().iterator(); iterator.hasNext();) {
            id = (BPMObjectId) iterator.next();
            if (id == null) {
                continue;
            }
            policy = (DesignerPolicy)(id.dereference(map));
            policy.getLabel();
            // If we're not getting a metaData dump of a custom policy, we have to OVERWRITE the
            //  data with predefined data, just in case it has been changed...
            if (policy.getPolicyType() != null && !policy.getPolicyType().equals(DesignerPolicy.TYPE_CUSTOM)) {
                setPredefinedData(policy);
            }

            policy.putAttribute(DesignerPolicy.KEY_POLICY_METADATA, getPolicyMetaData(policy, map,
                    isGettingASubprocess, currentRootProcess));
            setPolicyAttributes(policy, map);
        }
        // Call self on all subprocesses associated with this process
        Iterator i = process.getSubprocesses().iterator();
        while (i.hasNext()) {
            id = (BPMObjectId) i.next();
            if (id == null) {
                continue;
            }
            com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;
            try {
                subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process)id.dereference(map);
            } catch (ObjectDereferencingException e) {
                Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt", new Object[] { id }), e);
                return;
            }
            if (subprocess == null) {
                continue;
            }
            storePolicyMetaDataInOperand(subprocess);
        }
    }

    // Sets script-related data for predefined policies.
    private void setPredefinedData(DesignerPolicy policy) {
        Map predefinedPolicies = PolicyDialogAdapter.getPredefinedPolicies();
        // Set this policy's data according to its predefined counterpart, just in case it changed.
        DesignerPolicy predefinedPolicy = (DesignerPolicy) predefinedPolicies.get(policy.getPolicyType());
        if (predefinedPolicy == null) {
            return; // No predefined counterpart
        }

        policy.setSourceCode(predefinedPolicy.getSourceCode());
        policy.setSourceCodeType(predefinedPolicy.getSourceCodeType());
        policy.setLanguage(predefinedPolicy.getLanguage());

        // Substitute the parameter values into the source code or the script parameters
        substituteParameters(policy);
    }

    // Replaces the parameters of the policy with their values. For Interpreted source code
    //   (source code type 3) the values are set into the source code through a Template;
    //   otherwise they are set as script parameters. Parameters referring to other process
    //   mediation objects get label paths relative to the policy.
    private void substituteParameters(DesignerPolicy policy) {
        Map parameters = policy.getParameters();
        if (parameters.isEmpty()) {
            return;
        }
        String[] keys = new String[parameters.size()];
        String[] substs = new String[parameters.size()];

        Template template = null; // Only used for Interpreted source code
        LabelPath labelPath = null;

        // Prepare template if it's an Interpreted script
        if (policy.getSourceCodeType() == 3) {
            String source = policy.getSourceCode();
            if (source == null || source.length() <= 0) {
                return; // No source code to replace strings in
            }
            template = new Template(source);
        }
        // keep track of number of parameters we need to replace (skip empty keys)
        int substIndex = -1;

        // Load parameter values into substs[]
        Iterator iterator = parameters.keySet().iterator();
        while (iterator.hasNext()) {
            // Load each substitution into variable for use later in recreating the source code
            String key = (String) iterator.next();
            if (key == null || key.length() <= 0) {
                continue; // Skip empty keys
            }
            substIndex++;
            keys[substIndex] = key;
            PolicyParameterBean bean = (PolicyParameterBean) parameters.get(key);
            if (bean.isOperand()) {
                BPMObjectId operandId = null;
                // If the parameter sources from an operand, use the currently assigned
                //   operand's label path relative to the policy
                operandId = bean.getOperand();
                if (operandId != null) {
                    labelPath = ProcessMediation.getRelativeLabelPath(
                            operandId, new BPMObjectId(policy.getId()), processMediationMap);
                    if (labelPath != null) {
                        substs[substIndex] = labelPath.getPath();
                    } else {
                        substs[substIndex] = ""; // If an operand is removed, substitute ""
                    }
                } else {
                    substs[substIndex] = ""; // If an operand is removed, substitute ""
                }
            } else { // Operand is not source
                // If the parameter has a reference to a process mediation object, then
                //   update the PolicyParameterBean.value to contain a label path
                //   to the referenced object, relative to this policy.
                if (bean.getProcessMediationObjectId() != null) {
                    BPMObjectId id = null;
                    id = bean.getProcessMediationObjectId();
                    if (id != null) {
                        labelPath = ProcessMediation.getRelativeLabelPath(
                                id, new BPMObjectId(policy.getId()), processMediationMap);
                        if (labelPath != null) {
                            bean.setValue(labelPath.getPath());
                        } else {
                            // If the object that it refers to no longer exists,
                            //    leave it empty.
                            bean.setValue("");
                        }
                    }
                }
                substs[substIndex] = bean.getValue();
            }
        } // End of bean iterator

        // Iterate setting parameters into the text (set remembers keys)
        for (int i = 0; i <= substIndex; i++) {
            if (template == null) { // is not Interpreted
                policy.setScriptParameter(keys[i], substs[i]);
            } else { // is Interpreted
                template.set(keys[i], substs[i]);
            }
        }
        // Now, store the newly built code into the string:
        if (template != null) {
            policy.setSourceCode(template.toString());
        }
    }

    /**
      * Retrieves {@link PolicyParameterBean} values from a DesignerPolicy and adds
      * them to an Element, "policy_data"; the Element's prettified contents are
      * returned to be placed into metadata.
      * @param policy the DesignerPolicy to retrieve parameters from
      * @param processMediationMap the processMediationMap used to resolve referenced objects
      * @return a metadata String representation of the DesignerPolicy's parameters
      */
    public static String getPolicyMetaData(DesignerPolicy policy, Map processMediationMap) {
        return getPolicyMetaData(policy, processMediationMap, false, null);
    }

    public static String getPolicyMetaData(DesignerPolicy policy, Map processMediationMap,
            boolean isExtractingASubProcess, com.torrovo.nxj.bpm.engine.processMediation.Process subProcess) {
        return getPolicyMetaData(policy, processMediationMap, isExtractingASubProcess
                , subProcess, false);
    }
    /**
      * Retrieves {@link PolicyParameterBean} values from a DesignerPolicy and adds
      * them to an Element, "policy_data"; the Element's prettified contents are
      * returned to be placed into metadata.
      * @param policy the DesignerPolicy to retrieve parameters from
      * @param processMediationMap the processMediationMap containing all the subprocesses
      * @param isExtractingASubProcess whether a subprocess is being extracted
      * @param subProcess the process being extracted
      * @param includeDefaultValue whether the current value is also written as the default
      * @return a metadata String representation of the DesignerPolicy's parameters
      */
    public static String getPolicyMetaData(DesignerPolicy policy, Map processMediationMap
            , boolean isExtractingASubProcess, com.torrovo.nxj.bpm.engine.processMediation.Process subProcess
            , boolean includeDefaultValue) {
        LabelPath labelPath = null;

        Element policyDataEle = new Element("policy_data");

        Element policyTypeEle = new Element("policy_type");
        policyTypeEle.addContent(policy.getPolicyType());
        policyDataEle.addContent(policyTypeEle);

        Element parametersEle = new Element("parameters");
        Map parameters = policy.getParameters();
        // For each parameter in the policy
        for (Iterator iterator = policy.getParameters().keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            PolicyParameterBean bean = (PolicyParameterBean) parameters.get(key);
            if (bean == null) {
                Designer.logger.error(DesignerMsg.getMessage("PolicyHasNullParameterLabelAndType_fmt",
                        new Object[] { policy.getLabel(), policy.getPolicyType() }));
                JOptionPane.showMessageDialog(null, DesignerMsg.getMessage("InvalidValueInPMOParameter_fmt",
                        new Object[] { key, policy.getLabel() }),
                        DesignerMsg.getMessage("Warning_txt"), JOptionPane.WARNING_MESSAGE);
                continue;
            }
            Element paramEle = new Element("parameter");

            Element nameEle = new Element("name");
            nameEle.addContent(key);
            paramEle.addContent(nameEle);

            Element dataTypeEle = new Element("data_type");
            dataTypeEle.addContent(bean.getDataType());
            paramEle.addContent(dataTypeEle);

            Element valueEle = new Element("value");
            // If the parameter refers to another object, write its path relative to the policy
            if (bean.getProcessMediationObjectId() != null) {
                if (processMediationMap == null) {
                    // Without a map the reference can't be resolved; keep the stored value
                    bean.setValue(bean.getValue());
                } else { // THE NORMAL CASE:
                    BPMObjectId id = null;
                    id = bean.getProcessMediationObjectId();
                    if (policy.getProcess() == null) { // no process: skip the relative path
                        labelPath = null;
                    } else {
                        labelPath = ProcessMediation.getRelativeLabelPath(
                                id, new BPMObjectId(policy.getId()), processMediationMap);
                    }
                    if (labelPath != null) {
                        valueEle.addContent(labelPath.toString());
                    } else {
                        // If the object that it refers to no longer exists,
                        //    leave it as it was in the PolicyParameterBean.value.
                        valueEle.addContent(bean.getValue());
                    }
                    // The metadata gets the RELATIVE path, while the bean.value keeps the
                    //  ABSOLUTE path of the referenced object.
                    labelPath = ProcessMediation.getLabelPath(id, processMediationMap);
                    if (labelPath != null) {
                        bean.setValue(labelPath.getPath());
                    }
                }
            } else {
                valueEle.addContent(bean.getValue());
            }
            // Optionally include the current value as the default
            if (includeDefaultValue) {
                Element elem_default = new Element("default");
                if (bean.getValue() != null) {
                    elem_default.addContent(bean.getValue());
                    paramEle.addContent(elem_default);
                }
            }
            paramEle.addContent(valueEle);
            parametersEle.addContent(paramEle);

            Element dependOnEle = new Element("depends_on");
            dependOnEle.addContent(bean.getDependOn());

            paramEle.addContent(dependOnEle);
        }
        policyDataEle.addContent(parametersEle);
        XMLObject xmlObject = new XMLObject(policyDataEle);
        return xmlObject.prettyString();
    }
    // G R A P H I C S    M E T H O D S

    /**
      * Saves the drawing data of a DrawingPanel and of its subprocess DrawingPanels
      * into process metadata as an XML string.
      * @param drawingPanel the DrawingPanel that stores the drawing data to save
      * @param useIds whether ids are used when converting the figs to elements
      * @param processToEdit the process to store the drawing in, or null to use the
      *        process of the panel's ProcessMediator
    */
    public void storeDrawingInMetaData(final DrawingPanel drawingPanel, boolean useIds, com.torrovo.nxj.bpm.engine.processMediation.Process processToEdit) {
        final Element processPlan = new Element("process_plan");
        // SAVE DATA FOR ROOT DRAWING
        final Element nodes = new Element("nodes");
        processPlan.addContent(nodes);
        final ProcessMediator processMediator = drawingPanel.getEditor().getProcessMediator();
        Element elem_figSpecs = null;
        Fig fig = null;
        for (Enumeration figs = drawingPanel.getEditor().figs(); figs.hasMoreElements();) {
            fig = (Fig) figs.nextElement();
            elem_figSpecs = convertFigToElement(fig, useIds);
            if (elem_figSpecs != null) {
                nodes.addContent(elem_figSpecs);
            }
        }
        com.torrovo.nxj.bpm.engine.processMediation.Process process;
        if (processToEdit != null) {
            process = processToEdit;
        } else {
            process = processMediator.getProcess();
        }
        // SET METADATA
        process.putMetadata("Drawing", new XMLObject(processPlan).prettyString());
        // Iterate over subprocess drawings and add their contents to parent process
        for (final Iterator iterator = drawingPanel.getSubprocessDrawingPanels().iterator(); iterator.hasNext(); ) {
            final DrawingPanel subprocessDrawingPanel = (DrawingPanel) iterator.next();
            if (processToEdit != null) {
                com.torrovo.nxj.bpm.engine.processMediation.Process subprocess =
                        drawingPanel.getDrawingMediator().getProcessFromMap(subprocessDrawingPanel);
                com.torrovo.nxj.bpm.engine.processMediation.Process processToModify = null;
                // get the process to modify, matched by label:
                Iterator iter = process.getSubprocesses().iterator();
                while (iter.hasNext()) {
                    BPMObjectId processId = (BPMObjectId) iter.next();
                    com.torrovo.nxj.bpm.engine.processMediation.Process p = null;
                    if (process instanceof ClipboardProcess) {
                        p = (com.torrovo.nxj.bpm.engine.processMediation.Process) ((ClipboardProcess) process).getProcessMediationMap().get(processId);
                    } else {
                        p = (com.torrovo.nxj.bpm.engine.processMediation.Process) processMediationMap.get(processId);
                    }
                    if (p.getLabel().compareTo(subprocess.getLabel()) == 0) {
                        processToModify = p; // this one is what we want to save to
                        break;
                    }
                }
                // recursion!
                storeDrawingInMetaData(subprocessDrawingPanel, useIds, processToModify);
            } else {
                storeDrawingInMetaData(subprocessDrawingPanel, useIds, null);
            }
        }
    }

    /**
      * Retrieves a java.awt.Point object from a JDOM element containing x and y
      * attributes; used for retrieving points from port definitions and elsewhere.
      * @param point the Element to convert into a point
      */
    public static Point getPointFromElement(Element point) {
        // Retrieve values from the attributes
        String x = point.getAttributeValue("x");
        String y = point.getAttributeValue("y");
        // Convert values to Point
        java.awt.Point gfPoint = new java.awt.Point();
        gfPoint.setLocation(Double.parseDouble(x), Double.parseDouble(y));
        return gfPoint;
    }

    /**
    * Converts an Element containing the XML for points in a ProcessNode Fig into
    * a Vector of Points that gef (Graphics Editing Framework) can use. Each child
    * element is a point with x and y attributes.<br><pre>
    * points
    * |-- point (x, y)
    * '-- point (x, y)
    * </pre>
    * @param points the Element to convert into a Vector of Points
    */
    protected Vector getPointsFromPointsElement(Element points) {
        // Convert each point in the "points" subelement into a Point object and
        // add it to the list of points
        final Iterator iterator = points.getChildren().iterator();
        final Vector v = new Vector();
        while (iterator.hasNext()) {
            Element point = (Element) iterator.next();
            Point gfPoint = getPointFromElement(point);
            v.add(gfPoint);
        }
        return v;
    }

    /**
    * Connects two figures with an edge and sets the given line points on it.
    * If a port index is -1, the pair of ports with the shortest distance is used.
    * @param startGO the figure to have a starting connection at
    * @param endGO the figure to have an ending connection at
    * @param status the connection status of the connection
    * @param v a Vector containing the draw points between the startGO and endGO
    * @param drawingPanel the DrawingPanel to connect within
    * @param srcPortIndex the port index on startGO, or -1
    * @param destPortIndex the port index on endGO, or -1
    * @param elem_customDisplay custom display data for the line, or null
    */
    protected void connectFigs(
            final DesignerBaseFig startGO, final DesignerBaseFig endGO,
            Object status, Vector v
            , final DrawingPanel drawingPanel, int srcPortIndex, int destPortIndex
            , Element elem_customDisplay) {
        // If either figure is a joinBar, place its port at the matching end point of the line.
        // The line ends on the side of the 8 px port facing its next point: the far side when that point lies right or below.
        if (startGO instanceof JoinBarFig) {
            Point srcPt = (Point) v.get(0), next = (Point) v.get(1);
            ((JoinBarFig)startGO).setPortFigLocation(srcPortIndex, srcPt.x - (next.x > srcPt.x ? 8 : 0), srcPt.y - (next.y > srcPt.y ? 8 : 0));
        }
        if (endGO instanceof JoinBarFig) {
            Point destPt = (Point) v.get(v.size() - 1), prev = (Point) v.get(v.size() - 2);
            ((JoinBarFig)endGO).setPortFigLocation(destPortIndex, destPt.x - (prev.x > destPt.x ? 8 : 0), destPt.y - (prev.y > destPt.y ? 8 : 0));
        }

        // If no port indices are given, get shortest line between
        if (srcPortIndex == -1 || destPortIndex == -1) {
            Line2D.Double shortestLine = null;
            Line2D.Double lineTwo;

            for (int i = 0; i < startGO.getConnectionPorts().length; i++) {
                for (int j = 0; j < endGO.getConnectionPorts().length; j++) {
                    //if line is shorter, replace shortest line
                    lineTwo = new Line2D.Double(startGO.getPortFig(startGO.getPort(i)).center(),
                                                endGO.getPortFig(endGO.getPort(j)).center());
                    if (shortestLine == null ||
                            shortestLine.getP1().distance(shortestLine.getP2()) >
                            lineTwo.getP1().distance(lineTwo.getP2())) {
                        shortestLine = lineTwo;
                        srcPortIndex = i;
                        destPortIndex = j;
                    }
                }
            }
        }

        // Connect the two figures via creating the Edge
        DefaultGraphModel dgm = (DefaultGraphModel) drawingPanel.getEditor().getGraphModel();
        // Only connect when both figures exist
        if (startGO != null && endGO != null) {
            dgm.connect(startGO.getPort(srcPortIndex), endGO.getPort(destPortIndex));
        }

        // Get connecting edge and add the points to it... don't use
        //   "startGO.getPort(startConnecting).getEdges().get(0)", if possible.
        int edgeCount = startGO.getPort(srcPortIndex).getEdges().size();
        // if the source port has no edges, look through the entire set of ports for one that has
        if (edgeCount == 0) {
            for (int i = 0; i < startGO.getConnectionPorts().length && edgeCount == 0; i++) {
                if (startGO.getPort(i).getEdges().size() > 0) {
                    edgeCount = startGO.getPort(i).getEdges().size();
                }
            }
        }
        DesignerBaseEdge edge =
                (DesignerBaseEdge) startGO.getPort(srcPortIndex).getEdges().get(edgeCount - 1);
        // -- set the Fig points --
        if (edge instanceof ConnectionEdge) {
            ConnectionEdge cedge = (ConnectionEdge) edge;
            // Make sure the line connects the srcPort to the appropriate end port
            if (cedge.getSourcePort() == startGO.getPort(srcPortIndex)
                    && cedge.getDestPort() == endGO.getPort(destPortIndex)) {
                ProcessNodeLine sel = (ProcessNodeLine)edge.getLine();
                // Set all points in Fig line and show them, so labels and fig will move with them
                for (int i = 0; i < v.size(); i++) {
                    Point point = (Point) v.get(i);
                    ((DesignerFigPoly)sel.getFig()).setPoint(i, point);
                }
                // Apply the connection status
                new CmdChangeStatus(sel, status, status.toString(), drawingPanel).doIt();
            }

// L O G I C

        } else if (edge instanceof LogicConnectionEdge) {
            LogicConnectionEdge lcEdge = (LogicConnectionEdge) edge;
            // Make sure the line connects the srcPort to the appropriate end port
            if (lcEdge.getSourcePort() == startGO.getPort(srcPortIndex)
                    && lcEdge.getDestPort() == endGO.getPort(destPortIndex)) {
                LogicEdge le = (LogicEdge)edge.getLine();
                for (int i = 0; i < v.size(); i++) {
                    Point point = (Point) v.get(i);
                    ((DesignerFigPoly)le.getFig()).setPoint(i, point);
                }
                drawingPanel.getProcessMediator().updateConditions(le);
            }

        // N O T E
        } else if (edge instanceof NoteFigConnectionEdge) {
            NoteFigConnectionEdge noteFigEdge = (NoteFigConnectionEdge)edge;
            NoteEdge noteEdge = (NoteEdge)edge.getLine();
            // Set all points in Fig line
            for (int i = 0; i < v.size(); i++) {
                Point point = (Point) v.get(i);
                ((DesignerFigPoly)noteEdge.getFig()).setPoint(i, point);
            }
        }
        // Now that we have established the connection, we need to apply the custom
        // label locations and message points
        if (elem_customDisplay != null) {
        	setCustomDisplayFromElement(elem_customDisplay, edge.getLine());
        }

        // do this at the very end
        edge.getLine().computeRoute();
        edge.getLine().damage(); // this is what makes the line appear

    }

    /** Inner class which maps figure ids, qualified by the class of the figure,
     * to drawing figures. */    
  private class FigIdMapper {

    private HashMap map = new HashMap();

    public void addToMap(String figId, Fig fig) {
      map.put(figId + fig.getClass().getName(), fig);
    }

    /**
     * @param figId
     *            id of the figure
     * @param figType
     *            figure whose class, together with the id, forms the lookup key
     * @return the mapped figure, or null if there is none
     */
    public Fig dereferrenceFig(String figId, Fig figType) {
      Fig item = null;
      Iterator it = map.keySet().iterator();
      String key = figId + figType.getClass().getName();
      item = (Fig) map.get(key);
      if (item != null) {
        return item;
      }
      return null;
    }
  }

  private void makeConnections(DesignerBaseFig designerBaseGO, Map stopMap, StartFig startGO, Element connections, com.torrovo.nxj.bpm.engine.processMediation.Process p, DrawingPanel drawingPanel, Map logicMap, FigIdMapper figIdMap,
      boolean useIds) throws ProcessMediationObjectConstructionException {
    if (connections == null)
      return;
    Map map = processMediationMap;
    DesignerNode startNode = (DesignerNode) designerBaseGO.getOwner();
    if (connections.getChildren("connection") == null)
      return;
    for (Iterator iterator = connections.getChildren("connection").iterator(); iterator.hasNext();) {
      Element connection = (Element) iterator.next();
      Element points = connection.getChild("points");
      Vector v = getPointsFromPointsElement(points);
      String connectedTo = connection.getAttributeValue("to");
      Status status = null;
      ProcessMediationObject pmo = null;
      String textGO = "";
      Element statusElement = connection.getChild("status");
      if (statusElement != null) {
        if (useIds) {
          String id = statusElement.getChildTextTrim("id");
          if (id != null) {
            status = (Status) ((new BPMObjectId(id)).dereference(map));
            if (status != null) {
              textGO = status.toString();
              pmo = status;
            } else {
              textGO = DesignerMsg.getMessage("drawing_anyStatus_txt");
              Designer.logger.error(DesignerMsg.getMessage("NoObjectForId_fmt", new Object[] { DesignerMsg.getMessage("status_txt"), id }));
            }
          } else {
            textGO = DesignerMsg.getMessage("drawing_anyStatus_txt");
            Designer.logger.error(DesignerMsg.getMessage("NullId_txt"));
          }
        } else {
          LabelPath labelPath = rebaseLabelPath(getLabelPathFromElement(statusElement.getChild("label_path")));
          if (labelPath != null) {
            labelPath.setType(5);
            status = ProcessMediation.getStatusUsingLabelPath(labelPath, map);
            if (status != null) {
              textGO = status.toString();
              pmo = status;
            } else {
              textGO = DesignerMsg.getMessage("drawing_anyStatus_txt");
              Designer.logger.error(DesignerMsg.getMessage("CouldNotGetElementForLabelPath_fmt", new Object[] { DesignerMsg.getMessage("status_txt"), labelPath }));

            }
          } else {
            textGO = DesignerMsg.getMessage("drawing_anyStatus_txt");
            Designer.logger.error(DesignerMsg.getMessage("NullElement_fmt", new Object[] { "LabelPath" }));
          }
        }
      } else {
        Element policyElement = connection.getChild("policy");
        if (policyElement != null) {
          if (useIds) {
            String id = policyElement.getChildTextTrim("id");
            if (id != null) {
              Policy policy = (Policy) ((new BPMObjectId(id)).dereference(map));
              if (policy != null) {
                pmo = policy;
              } else {
                textGO = DesignerMsg.getMessage("drawing_anyStatus_txt");
                Designer.logger.error(DesignerMsg.getMessage("NoObjectForId_fmt", new Object[] { DesignerMsg.getMessage("policy_txt"), "Id", id }));
              }
            } else {
              textGO = DesignerMsg.getMessage("drawing_anyStatus_txt");
              Designer.logger.error(DesignerMsg.getMessage("NullElement_fmt", new Object[] { "Id" }));
            }
          } else {
            LabelPath labelPath = rebaseLabelPath(getLabelPathFromElement(policyElement.getChild("label_path")));
            if (labelPath != null) {
              labelPath.setType(6);
              Policy policy = ProcessMediation.getPolicyUsingLabelPath(labelPath, map);
              if (policy != null) {
                textGO = policy.toString();
                pmo = policy;
              } else {
                textGO = DesignerMsg.getMessage("drawing_anyStatus_txt");
                Designer.logger.error(DesignerMsg.getMessage("NoObjectForId_fmt", new Object[] { DesignerMsg.getMessage("policy_txt"), "LabelPath", labelPath }));
              }
            } else {
              textGO = DesignerMsg.getMessage("drawing_anyStatus_txt");
              Designer.logger.error(DesignerMsg.getMessage("NullElement_fmt", new Object[] { "LabelPath" }));
            }

          }
        } else
          textGO = ResourceLoader.getMessage("drawing.anyStatus", "(Any Status)");
      }
      int srcPortIndex = -1;
      int destPortIndex = -1;
      if (connection.getAttributeValue("srcPort") != null) {
        try {
          srcPortIndex = Integer.parseInt(connection.getAttributeValue("srcPort"));
        } catch (NumberFormatException nfe) {
          srcPortIndex = 0;
        }
        try {
          destPortIndex = Integer.parseInt(connection.getAttributeValue("destPort"));
        } catch (NumberFormatException nfe) {
          destPortIndex = 0;
        }
      }
      if (connectedTo == null)
        continue;

      Element elem_customDisplay = connection.getChild("custom_display");

      if (connectedTo.equals("process")) {
        com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;
        if (useIds) {
          String id = connection.getChildTextTrim("id");
          if (id != null) {
            subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process) (new BPMObjectId(id)).dereference(map);
          }
        } else {
          LabelPath labelPath = rebaseLabelPath(getLabelPathFromElement(connection.getChild("label_path")));
          if (labelPath != null) {
            labelPath.setType(3);
            subprocess = ProcessMediation.getProcessUsingLabelPath(labelPath, map);
          }
        }
        DesignerBaseFig go = (DesignerBaseFig) drawingMediator.getFigFromMap(subprocess);
        if (go != null) {
          if (status != null)
            connectFigs(designerBaseGO, go, status, v, drawingPanel, srcPortIndex, destPortIndex, elem_customDisplay);
          else
            connectFigs(designerBaseGO, go, textGO, v, drawingPanel, srcPortIndex, destPortIndex, elem_customDisplay);
        }
      }
      if (connectedTo.equals("swimlane")) {
        String id = connection.getChildTextTrim("id");
        Vector nodes = getPointsFromPointsElement(connection.getChild("points"));
        SwimLaneFig swimLaneFig = SwimLaneManager.getSwimLaneFig(drawingPanel, (Point) nodes.get(nodes.size() - 1));
        if (swimLaneFig != null) {
          connectFigs(designerBaseGO, swimLaneFig, textGO, v, drawingPanel, srcPortIndex, destPortIndex, elem_customDisplay);
        } else
          continue;
      }
      if (connectedTo.equals("logic")) {
        String id = connection.getChildTextTrim("id");
        Integer logicId = null;
        if (id != null) {
          try {
            logicId = new Integer(id);
          } catch (NumberFormatException e) {
            Designer.logger.error(DesignerMsg.getMessage("InvlaidLogicId_txt"), e);
            continue;
          }
        }
        if (logicId == null) {
          continue;
        }
        DesignerBaseFig logicGO = (DesignerBaseFig) logicMap.get(logicId);
        if (logicGO == null)
          continue;
        if (status != null)
          connectFigs(designerBaseGO, logicGO, status, v, drawingPanel, srcPortIndex, destPortIndex, elem_customDisplay);
        else
          connectFigs(designerBaseGO, logicGO, textGO, v, drawingPanel, srcPortIndex, destPortIndex, elem_customDisplay);
      }
      if (connectedTo.equals("stop")) {
        String id = connection.getChildTextTrim("id");
        Integer stopId = null;
        if (id != null) {
          try {
            stopId = new Integer(id);
          } catch (NumberFormatException e) {
            Designer.logger.error(DesignerMsg.getMessage("InvlaidStopId_txt"), e);
            continue;
          }
        } else {
          // Without an id element the default stop id 0 is used.
          stopId = new Integer(0);
        }
        if (stopId == null) {
          continue;
        }
        DesignerBaseFig stopGO = (DesignerBaseFig) stopMap.get(stopId);
        if (stopGO == null)
          continue;
        if (status != null)
          connectFigs(designerBaseGO, stopGO, status, v, drawingPanel, srcPortIndex, destPortIndex, elem_customDisplay);
        else
          connectFigs(designerBaseGO, stopGO, textGO, v, drawingPanel, srcPortIndex, destPortIndex, elem_customDisplay);
      }
      if (connectedTo.equals("terminator")) {
        String id = connection.getAttributeValue("id");
        if (id == null)
          id = "0"; // default terminator id
        FigActivityTerminator figTerminator = new FigActivityTerminator();
        figTerminator = (FigActivityTerminator) figIdMap.dereferrenceFig(id, figTerminator);
        if (figTerminator == null)
          continue;
        if (status != null)
          connectFigs(designerBaseGO, figTerminator, status, v, drawingPanel, srcPortIndex, destPortIndex, elem_customDisplay);
        else
          connectFigs(designerBaseGO, figTerminator, textGO, v, drawingPanel, srcPortIndex, destPortIndex, elem_customDisplay);
      } else if (connectedTo.equals("start")) {
        connectFigs(designerBaseGO, startGO, textGO, v, drawingPanel, srcPortIndex, destPortIndex, elem_customDisplay);
      }

    }

  }

  public com.torrovo.nxj.bpm.engine.processMediation.Process getProcessFromXML(String xml, boolean useIds) throws ProcessMediationObjectConstructionException {
    com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess = null;
    labelPathToIdMapper = new ClientLabelPathToIdMapperAndCreator();

    com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder processBuilder = new com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder();
    OperandBuilder operandBuilder = new OperandBuilder();
    StatusBuilder statusBuilder = new StatusBuilder();
    PolicyBuilder policyBuilder = new PolicyBuilder();
    if (!useIds) {
      processBuilder.setMapper(labelPathToIdMapper);
      operandBuilder.setMapper(labelPathToIdMapper);
      statusBuilder.setMapper(labelPathToIdMapper);
      policyBuilder.setMapper(labelPathToIdMapper);
    }
    XMLObject xmlObject = new XMLObject(xml);
    Element root = xmlObject.toElement();
    Vector vDecisions = new Vector();
    if (root != null) {
      String strAttrVersion = getVersionAttributeString(root);
      if (strAttrVersion != null) {
        if (verifyProcessVersion(strAttrVersion)) {
          throw new ProcessMediationObjectConstructionException(DesignerMsg.getMessage("ProcessRequiresConversion"));
        }
      } else {
        throw new ProcessMediationObjectConstructionException(DesignerMsg.getMessage("ProcessVersionNotFound"));
      }
      for (Iterator iterator = root.getChildren().iterator(); iterator.hasNext();) {
        Element e = (Element) iterator.next();
        com.torrovo.nxj.bpm.engine.processMediation.Process process;
        if (e != null) {
          String name = e.getName();
          if (name.equals("process")) {
            process = processBuilder.build(e);
            if (process.getParent() == null) {
              rootProcess = process;
            } else if ((process.getAttribute("Type") != null) && process.getAttribute("Type").compareTo("decision") == 0) {
              // a process of type "decision" is converted into a Decision object
              Decision decision = new Decision(new BPMObjectId(UniqueId.getId()));

              // copy everything from the original process...

              decision.setLabel(process.getLabel());
              decision.setDescription(process.getDescription());
              decision.setId(process.getId());
              decision.setParent(process.getParent());

              if(process.getState()==0){
                process.setState(1);
              }
              
              decision.setState(process.getState());

              decision.setStatuses(process.getStatuses());
              decision.setPolicies(process.getPolicies());

              for (Iterator i = process.getMetadataKeys().iterator(); i.hasNext();) {
                String key = (String) i.next();
                decision.putMetadata(key, process.getMetadata(key));
              }

              for (Iterator i = process.getAttributeKeys().iterator(); i.hasNext();) {
                String key = (String) i.next();
                decision.putAttribute(key, process.getAttribute(key));
              }

              decision.setPreconditions(process.getPreconditions());

              if (!process.getChangeConditions().isEmpty()) {
                endOfLoadingShouldSave = true;
              }

              process = decision;
              vDecisions.add(decision);
            }

            drawingMediator.addToProcessMediationMap(process);
            continue;
          }
          if (name.equals("operand")) {
            DesignerOperand operand = new DesignerOperand(operandBuilder.build(e));
            drawingMediator.addToProcessMediationMap(operand);
          } else if (name.equals("status")) {

            Status status = statusBuilder.build(e);
            drawingMediator.addToProcessMediationMap(status);
          } else if (name.equals("policy")) {
            DesignerPolicy policy = new DesignerPolicy(policyBuilder.build(e));
            drawingMediator.addToProcessMediationMap(policy);
          }
        }
      }
      if (rootProcess == null) {
        JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(), DesignerMsg.getMessage("NoRootToLoad_txt"), DesignerMsg.getMessage("ProcessLoadingError_title"), JOptionPane.ERROR_MESSAGE);
        throw new ProcessMediationObjectConstructionException();
      }
    } else {
      throw new ProcessMediationObjectConstructionException("could not get root element");
    }

    initializeDecisions(vDecisions, processMediationMap);

    // convert the timer spec objects to the new ones.
    convertTimerSpecToDesignerTimerSpec(rootProcess);

    loadPolicyMetaDataFromOperand(rootProcess, useIds);
    
    removeTimersFromProcesses(rootProcess);

    removeStopNodePolicyFromProcesses(rootProcess);
    return rootProcess;
  }

  private void initializeDecisions(Vector vDecisions, Map processMediationMap) {
    for (int i = 0; i < vDecisions.size(); i++) {
      Decision d = (Decision) vDecisions.get(i);
      d.initialize(processMediationMap);
    }
  }

  /**
   * Fills mapToFill with BPMObjectId -> process mediation object entries (not LabelPath keys).
   * 
   * @param xml
   *          the xml string representing Mi process objects
   * @param mapToFill
   *          map that receives the objects built from the xml
   * @return the root process
   */
  public com.torrovo.nxj.bpm.engine.processMediation.Process getProcessFromXML(String xml, Map mapToFill) throws ProcessMediationObjectConstructionException {
    return getProcessFromXML(xml, mapToFill, false);
  }

  /**
   * Fills mapToFill with BPMObjectId -> process mediation object entries (not LabelPath keys).
   * 
   * @param xml
   *          the xml string representing Mi process objects
   * @param mapToFill
   *          map that receives the objects built from the xml
   * @param buildPmosOnly
   *          whether to only build the mi objects without loading the policy metadata from the operands
   * @return the root process
   */
  public com.torrovo.nxj.bpm.engine.processMediation.Process getProcessFromXML(String xml, Map mapToFill, boolean buildPmosOnly) throws ProcessMediationObjectConstructionException {
    com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess = null;
    labelPathToIdMapper = new ClientLabelPathToIdMapperAndCreator();
    com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder processBuilder = new com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder();
    OperandBuilder operandBuilder = new OperandBuilder();
    StatusBuilder statusBuilder = new StatusBuilder();
    PolicyBuilder policyBuilder = new PolicyBuilder();
    processBuilder.setMapper(labelPathToIdMapper);
    operandBuilder.setMapper(labelPathToIdMapper);
    statusBuilder.setMapper(labelPathToIdMapper);
    policyBuilder.setMapper(labelPathToIdMapper);
    XMLObject xmlObject = new XMLObject(xml);
    Element root = xmlObject.toElement();
    if (root != null) {
      for (Iterator iterator = root.getChildren().iterator(); iterator.hasNext();) {
        Element e = (Element) iterator.next();
        com.torrovo.nxj.bpm.engine.processMediation.Process process;
        if (e != null) {
          String name = e.getName();
          if (name.equals("process")) {
            process = processBuilder.build(e);
            if (process.getParent() == null) {
              rootProcess = process;
            }
            mapToFill.put(new BPMObjectId(process.getId()), process);
          } else if (name.equals("operand")) {
            DesignerOperand operand = new DesignerOperand(operandBuilder.build(e));
            mapToFill.put(new BPMObjectId(operand.getId()), operand);
          } else if (name.equals("status")) {

            Status status = statusBuilder.build(e);
            mapToFill.put(new BPMObjectId(status.getId()), status);
          } else if (name.equals("policy")) {
            DesignerPolicy policy = new DesignerPolicy(policyBuilder.build(e));
            mapToFill.put(new BPMObjectId(policy.getId()), policy);
          }
        }
      }
    } else {
      throw new ProcessMediationObjectConstructionException("could not get root element");
    }

    // convert the timer spec objects to the new ones.
    convertTimerSpecToDesignerTimerSpec(rootProcess);

    // the policy metadata is only loaded from the operands when not just building the objects
    if (!buildPmosOnly) {
      loadPolicyMetaDataFromOperand(rootProcess, false);
    }

    removeTimersFromProcesses(rootProcess);

    return rootProcess;
  }

  /***************************************************************************
   * Change the size of a go to reflect whats in the element obj. The assumption is that the fig was created from the element
   * obj.
   **************************************************************************/
  public static void setSizeFromElement(DesignerBaseFig go, Element sizeEle) {
    String height = sizeEle.getAttributeValue("height");
    String width = sizeEle.getAttributeValue("width");
    if (height != null && width != null) {
      try {
        go.setWidth(width);
        go.setHeight(height);
        go.damage();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Same as {@link #setSizeFromElement(DesignerBaseFig, Element)} for a caller holding the
   * figure as a Fig (FigTimerTool); the figure must be a DesignerBaseFig.
   */
  public static void setSizeFromElement(Fig go, Element sizeEle) {
    setSizeFromElement((DesignerBaseFig) go, sizeEle);
  }

protected void loadDrawing(com.torrovo.nxj.bpm.engine.processMediation.Process p, DrawingPanel drawingPanel, boolean useIds) throws ProcessMediationObjectConstructionException {
	Map map = this.processMediationMap;
	StartNode strtNode = new StartNode();
	StartFig startGO = strtNode.getStartFig();
	drawingPanel.getEditor().add(startGO);
	
	String drawingData = null;
	drawingData = p.getMetadata("Drawing");
	
	if(drawingData==null){
		Operand drawingOperand = ProcessMediation.getOperandUsingLabel(p, "Drawing", map);
		if(drawingOperand != null){
			drawingData = drawingOperand.getIndexValue();
			BPMObjectId operandId = new BPMObjectId(drawingOperand.getId());
			p.removeOperand(operandId);
			drawingMediator.removeFromProcessMediationMap(operandId);
		}
	}
	
	if(drawingData!=null && drawingData.trim().length()>0)
	{
		Element processPlan = new XMLObject(drawingData).toElement();
		
		if (processPlan == null) {
			Designer.logger.error(DesignerMsg.getMessage("RootErrorInDrawing_txt"));
			return;
		}

		Element nodes = processPlan.getChild("nodes");
		if (nodes == null) {
			Designer.logger.error(DesignerMsg.getMessage("NodesErrorInDrawing_txt"));
			return;
		}

		Vector vPendingConnections = new Vector();
		FigIdMapper figIdMapper = new FigIdMapper();
		/** 
		 * Loading Logic
		 */
		
		Iterator nodesIterator = nodes.getChildren("logic_node").iterator();
		Integer logicId = null;
		Map logicMap = new HashMap();
		while (nodesIterator.hasNext()) {
			Element logicNode = (Element) nodesIterator.next();
			LogicNode logicNodeDesigner = ( LogicNode )new DesignerCmdCreateNode(LogicNode.class,true,"Logic").makeNode();
			LogicFig logicGO = ( LogicFig )logicNodeDesigner.getLogicFig();
			
			String id = logicNode.getChildTextTrim("id");
			if( id == null )
				logicId = drawingPanel.getProcessMediator().getLogicId();
			try{
				logicId = new Integer(id);
				// make sure that the implicit counter in process mediator is set to updated value.
				drawingPanel.getProcessMediator().setPreNextLogicId(logicId);
			}
			catch (NumberFormatException e) {
				Designer.logger.error(DesignerMsg.getMessage("InvlaidLogicId_txt"), e);
				logicId = drawingPanel.getProcessMediator().getLogicId();
			}
			logicGO.setMetaObject(logicId);
			logicGO.initFig(logicNode);
			logicMap.put(logicId,logicGO);
			
			Element customDisplayEle = logicNode.getChild("custom_display");
			setCustomDisplayFromElement(customDisplayEle, logicGO);
			
			drawingPanel.getEditor().add(logicNodeDesigner.getLogicFig());
		}
		
		nodesIterator = nodes.getChildren("joinbar_node").iterator();
		logicId = null;
		

		while (nodesIterator.hasNext()) {
			Element logicNode = (Element) nodesIterator.next();
			JoinBarNode logicNodeDesigner = ( JoinBarNode )new DesignerCmdCreateNode(JoinBarNode.class,true,"Logic").makeNode();
			JoinBarFig logicGO = ( JoinBarFig )logicNodeDesigner.getLogicFig();
			
			String id = logicNode.getChildTextTrim("id");
			if( id == null )
				logicId = drawingPanel.getProcessMediator().getLogicId();
			try{
				logicId = new Integer(id);
				// make sure that the implicit counter in process mediator is set to updated value.
				drawingPanel.getProcessMediator().setPreNextLogicId(logicId);
			}
			catch (NumberFormatException e) {
				Designer.logger.error(DesignerMsg.getMessage("InvlaidLogicId_txt"), e);
				logicId = drawingPanel.getProcessMediator().getLogicId();
			}
			logicGO.setMetaObject(logicId);
			logicGO.initFig(logicNode);
			

			logicMap.put(logicId,logicGO);
			
			
			
			drawingPanel.getEditor().add(logicNodeDesigner.getLogicFig());
		}
		
		/** 
		 * Loading START node
		 */
		Element startNode = nodes.getChild("start_node");
		if (startNode != null) {
			Element position = startNode.getChild("position");
			Element pointEle = position.getChild("point");
			Point point = getPointFromElement(pointEle);		
			Element sizeEle = startNode.getChild("size");
			if(sizeEle != null) {
				setSizeFromElement(startGO, sizeEle);
			}
			startGO.setX(point);
			startGO.setY(point);

			Element connections = startNode.getChild("connections");
			vPendingConnections.add(new ProcessFigConnectibles(startGO,connections));
		}
		
		/** 
		 * Loading STOP node
		 */
		nodesIterator = nodes.getChildren("stop_node").iterator();
		Integer stopId = null;
		Map stopMap = new HashMap();
		while (nodesIterator.hasNext()) {
			Element stopElem = (Element) nodesIterator.next();
			String label="";
			StopNode stopNodeDesigner = (StopNode)new DesignerCmdCreateNode(StopNode.class, true, "Stop").makeStopNode(true);
			StopFig stopGO = stopNodeDesigner.getStopFig();

			String id = stopElem.getChildTextTrim("id");
			label= stopElem.getChildTextTrim("label");
			try {
				stopId = new Integer(id);
				drawingPanel.getProcessMediator().setPreNextStopId(stopId);
			} catch (NumberFormatException e) {
				Designer.logger.error(DesignerMsg.getMessage("InvlaidStopId_txt"), e);
				stopId = new Integer(0);
				drawingPanel.getProcessMediator().setPreNextStopId(stopId);
			}
			stopGO.setMetaObject(stopId);
			if(label != null){
				label = rebaseLabelPath(new LabelPath(LabelPath.TYPE_STATUS, null, label)).getPath();
				drawingMediator= drawingPanel.getDrawingMediator();
				com.torrovo.nxj.bpm.engine.processMediation.Process process=drawingMediator.getProcessTree().getRootProcess();
				Map processMediationMap=drawingMediator.getProcessMediationMap();
				ClientIdToLabelPathMapper mapper=new ClientIdToLabelPathMapper(processMediationMap);
				HashMap labelPathMap=new HashMap();
				createStatusIDLabelpathMap(process,mapper,processMediationMap, labelPathMap);			
				
				Iterator iLabelPathMap = labelPathMap.keySet().iterator();
				BPMObjectId statusId= null;
				String strKey,strId;
				while(iLabelPathMap.hasNext()){
					strKey=iLabelPathMap.next().toString();
					strId=labelPathMap.get(strKey).toString();
					if(strKey.equals(label)){
						statusId=new BPMObjectId(strId);
						break;
					}
				}
				if(statusId!=null){
					Status status=(Status)statusId.dereference(Status.class, map);
					stopGO.setStatus(status);
					stopGO.setLabel(status.getLabel());
				}	
			}else{
					label="";
			}
			
			stopGO.initFig(stopElem);
			stopMap.put(stopId, stopGO);

			drawingPanel.getEditor().add(stopNodeDesigner.getStopFig());
		}
		
		/*
		 * activity terminator nodes
		 */
		nodesIterator = nodes.getChildren("activityTerminator_node").iterator();
		
		while(nodesIterator.hasNext()){
			Element elem_activityTerminator = (Element) nodesIterator.next();
			ActivityTerminatorNode node_terminator = (ActivityTerminatorNode)new DesignerCmdCreateNode(ActivityTerminatorNode.class, true,"Add Activity Terminator Tool").makeNode();
			FigActivityTerminator figTerminator = (FigActivityTerminator)node_terminator.getFig();
			Element elem_id = elem_activityTerminator.getChild("id");
			String id = "0";
			if(elem_id != null){
				id = elem_id.getText();
			}
			figTerminator.setMetaObject(id);
			figIdMapper.addToMap(id, figTerminator);
			figTerminator.initFig(elem_activityTerminator);
			
			drawingPanel.getEditor().add(figTerminator);
			
			
			Element connections = elem_activityTerminator.getChild("connections");
			this.makeConnections(figTerminator,stopMap,startGO,connections,p,drawingPanel,logicMap,figIdMapper, useIds);
		}
		drawingPanel.rebuildActivityTerminatorId(nodes.getChildren("activityTerminator_node").size());
		
		
		
		/*
		 *  Loading swimlanes
		 * */
		
		nodesIterator = nodes.getChildren("swimlane_node").iterator();

		while (nodesIterator.hasNext()) {
			Element elem_swimlane = (Element) nodesIterator.next();
			SwimLaneFig slf = new SwimLaneFig(elem_swimlane, false);
			slf.setSwimLaneId(UniqueId.getId());
			slf.initFig(elem_swimlane,p,drawingPanel);
			new CmdAddSwimLane(slf).doIt();
		}
	
		/**
		 *  Loading Logic connections
		 */
		HashSet logicFigConnectibles = new HashSet();		
		nodesIterator = nodes.getChildren("logic_node").iterator();
		while (nodesIterator.hasNext()) {
			Element logicNode = (Element) nodesIterator.next();
					
			String id = logicNode.getChildTextTrim("id");
			if( id == null )
				continue;
			
			try{
				logicId = new Integer(id);
			}catch (NumberFormatException e) {
				Designer.logger.error(DesignerMsg.getMessage("InvlaidLogicId_txt"), e);
				logicId = drawingPanel.getProcessMediator().getLogicId();
			}
			
			LogicFig logicGO = (LogicFig)logicMap.get(logicId);
			logicMap.put(logicId,logicGO);
			
			Element connections = logicNode.getChild("connections");
			logicFigConnectibles.add(new ProcessFigConnectibles(logicGO,connections));
		}
		
		nodesIterator = nodes.getChildren("joinbar_node").iterator();
		
		while (nodesIterator.hasNext()) {
			Element logicNode = (Element) nodesIterator.next();
					
			String id = logicNode.getChildTextTrim("id");
			if( id == null )
				continue;
			
			try{
				logicId = new Integer(id);
			}catch (NumberFormatException e) {
				Designer.logger.error("Invalid logic id provided. Id should be integer", e);
				logicId = drawingPanel.getProcessMediator().getLogicId();
			}
			
			JoinBarFig logicGO = (JoinBarFig)logicMap.get(logicId);
			logicMap.put(logicId,logicGO);
			
			Element connections = logicNode.getChild("connections");
			logicFigConnectibles.add(new ProcessFigConnectibles(logicGO,connections));
		}
		
		/**
		 * Loading PROCESS nodes
		 */
		nodesIterator = nodes.getChildren("process_node").iterator();
		while (nodesIterator.hasNext()) {
 			Element processNode  = (Element) nodesIterator.next();
			com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;
			
			if( useIds ) {
			
				String id = processNode.getChildTextTrim("id");
				if( id == null )
					continue;
				subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process) new BPMObjectId(id).dereference(map);
			}
			
			else {
				LabelPath labelPath = rebaseLabelPath(getLabelPathFromElement( processNode.getChild("label_path") ));
				if( labelPath != null ) {
					labelPath.setType( 3 );
					subprocess = ProcessMediation.getProcessUsingLabelPath(labelPath, map);
				}
			}
			
			DesignerBaseFig processGO = (DesignerBaseFig)this.drawingMediator.getFigFromMap(subprocess);
			
			if( processGO == null )
				continue;
			
			 if( subprocess.getSubprocesses().size() > 0 && !(subprocess instanceof Decision)){
	        	  ((ProcessFig)processGO).setLooks(true);
	         }
			
			Element position = processNode.getChild("position");
			Element pointEle = position.getChild("point");
			Point point = getPointFromElement(pointEle);
			processGO.setPrivateData("_");
			processGO.setLocation(point.x,point.y);
			
			Element sizeEle = processNode.getChild("size");
			if(sizeEle != null) {
				setSizeFromElement(processGO, sizeEle);
				String label = ((FigProcessHolder)processGO).getProcess(drawingPanel).getLabel();
				
				if(processGO instanceof ProcessFig){
					((ProcessFig)processGO).setPrivateData(label,false);
				}else{
					processGO.setPrivateData(label);
				}
			}
			

			Element customDisplayEle = processNode.getChild("custom_display");
			setCustomDisplayFromElement(customDisplayEle, processGO);
			
			if(customDisplayEle != null){
				Element elem_image = customDisplayEle.getChild("image");
				if(processGO instanceof ProcessFig && elem_image != null){
					String path = elem_image.getText();
					if(path != null && path.trim().length() > 0){
						setImageFile((ProcessFig)processGO, drawingMediator, path);
					}
				}
			}
			
			Element connections = processNode.getChild("connections");
			vPendingConnections.add(new ProcessFigConnectibles(processGO,connections));
			
			if(subprocess instanceof Decision)
				continue;
			/*
			 * Decisions take no part in swim lanes.
			 * */
			
			Enumeration swimlanes = ((DesignerEditor)DesignerGlobals.curEditor()).getSwimLanes();
			ProcessTree processTree = drawingPanel.getDrawingMediator().getProcessTree();
			
			//Update swim lanes for the processFig.
			while(swimlanes.hasMoreElements()) {
				SwimLaneFig swimlane = (SwimLaneFig) swimlanes.nextElement();
				if(swimlane.getBounds().intersects(processGO.getBounds())){
					SwimLaneManager.update(processTree, (ProcessFig)processGO, swimlane);
				}
			}	
		}
		
		/**
		 *  Loading connections of the start and process nodes
		 */
		for(int i=0;i<vPendingConnections.size();i++) {
			ProcessFigConnectibles pfc = (ProcessFigConnectibles)vPendingConnections.get(i);
			this.makeConnections(pfc.designerFig,stopMap,startGO,pfc.connections,p,drawingPanel,logicMap,figIdMapper, useIds);
		}
		
		for(int i=0;i<vPendingConnections.size();i++)
		{
			// Making sure that the newly added edges are having proper route set.
			ProcessFigConnectibles pfc = (ProcessFigConnectibles)vPendingConnections.get(i);
			Iterator iter = pfc.designerFig.getFigEdges().iterator();
			while(iter.hasNext())
			{
				FigEdgePoly edge = (FigEdgePoly) iter.next();
				edge.computeRoute();
			}			
		}
		Iterator iter = logicFigConnectibles.iterator();
		while(iter.hasNext())
		{
			ProcessFigConnectibles pfc = (ProcessFigConnectibles)iter.next();
			boolean tooBigBugPresent = false;
			if( pfc.designerFig instanceof JoinBarFig) {
				int portCount = Integer.parseInt( pfc.connections.getAttributeValue("portCount"));
				int allConnections = pfc.connections.getChildren("connection").size() + pfc.designerFig.getFigEdges().size();
				tooBigBugPresent = allConnections < portCount;
				portCount = (allConnections < portCount)? allConnections : portCount;
				((JoinBarFig)pfc.designerFig).createConnectionPorts(portCount );
			}
			this.makeConnections(pfc.designerFig,stopMap, startGO, pfc.connections, p, drawingPanel,logicMap,figIdMapper, useIds);
			if( tooBigBugPresent && pfc.designerFig instanceof JoinBarFig ) {								
				((JoinBarFig)pfc.designerFig).trimConnectionPorts();
			}
		}
		iter = logicFigConnectibles.iterator();
		
		while(iter.hasNext())
		{
			ProcessFigConnectibles pfc = (ProcessFigConnectibles)iter.next();
			Iterator iter2 = pfc.designerFig.getFigEdges().iterator();
			while(iter2.hasNext())
			{
				FigEdgePoly edge = (FigEdgePoly) iter2.next();
				edge.computeRoute();
			}
		}
		
		//go thro all connections, set imp start and end on check if connections needs to be dashed or not
		updateAllConditions( drawingPanel.getProcessMediator(), drawingPanel.getDrawingMediator(), p);
		
		
		/*
		 * note nodes
		 * */
		nodesIterator = nodes.getChildren("note_node").iterator();
		while(nodesIterator.hasNext()){
			Element elem_noteFig = (Element)nodesIterator.next();
			NoteFigNode nfn = (NoteFigNode)new DesignerCmdCreateNode(NoteFigNode.class, true, "Add Note Tool").makeNode();
			NoteFig noteGO = (NoteFig)nfn.getFig();
			noteGO.initFig(elem_noteFig);
			
			//Custom display
			Element customDisplayEle = elem_noteFig.getChild("custom_display");
			setCustomDisplayFromElement(customDisplayEle, noteGO);
			
			Element connections = elem_noteFig.getChild("connections");
			drawingPanel.getEditor().add(noteGO);
			makeConnections(noteGO,stopMap,startGO,connections,p,drawingPanel,logicMap,figIdMapper, useIds);
		}
		
		/*
		 * timer tool nodes
		 * */
		nodesIterator = nodes.getChildren("timer_tool_node").iterator();
		while(nodesIterator.hasNext()){
			Element elem_timerToolFig = (Element)nodesIterator.next();
			TimerToolNode timerToolNode = (TimerToolNode)new DesignerCmdCreateNode(TimerToolNode.class, true, "Timer Tool Node").makeNode();
			FigTimerTool fig = (FigTimerTool)timerToolNode.getFig();
			fig.initFig(elem_timerToolFig);
			
			Element connections = elem_timerToolFig.getChild("connections");
			drawingPanel.getEditor().add(fig);
			
			fig.snapToFigBounds(true);
			makeConnections(fig,stopMap,startGO,connections,p,drawingPanel,logicMap,figIdMapper, useIds);
			//setting expression
			String expression = elem_timerToolFig.getChildTextTrim("expression");
			timerToolNode.getTimerSpec().setScheduleExpression(expression);
			timerToolNode.setText(expression);
			
			Element elem_policyGrp = elem_timerToolFig.getChild("policy_group");
			if(elem_policyGrp != null){
				List list = elem_policyGrp.getChildren("policy");
				if(list != null && list.size() > 0){
					HashSet set_policies = timerToolNode.getTimerExpiredPolicies();
					if(set_policies == null) set_policies = timerToolNode.initializePolicySet();
					
					iter = list.iterator();
					while(iter.hasNext()){
						Element elem_policy = (Element)iter.next();
						String path = elem_policy.getText();
						LabelPath lp = null;
							lp = new LabelPath();
							lp.setType(6);
							lp.setPath(path);
							lp = rebaseLabelPath(lp);
						DesignerPolicy policy = (DesignerPolicy)ProcessMediation.getPolicyUsingLabelPath(lp, this.processMediationMap);
						if(policy !=null) {
							policy.setTimerToolNode(timerToolNode);
							set_policies.add(policy);
						}
					}
				}
			}
			if(timerToolNode.getTimerExpiredPolicies() != null && timerToolNode.getTimerExpiredPolicies().size() != 0)
				timerToolNode.setActive(true, false);
			else{
				timerToolNode.initializePolicySet();
				timerToolNode.setActive(false, false);
			}
		}
} 
else
{
	Designer.logger.error(DesignerMsg.getMessage("DrawingDetailsMissing_txt"));
	return;
}
}

    /**
     * Loads a swimlane and its policy into a graph.
     * 
     * @param subProcess the sub process being loaded
     * @param drawingMediator the drawing mediator
     * @param elem_operand the operand that populates the swimlane
     * @param slf the graph being populated
     * @param filterOperandElement the element of the filter operand, or null if the swimlane has no filter
     */
    public static void loadSwimlanePolicy(com.torrovo.nxj.bpm.engine.processMediation.Process subProcess,
                                          DrawingMediator drawingMediator, 
                                          Element elem_operand,
                                          SwimLaneFig slf,
                                          Element filterOperandElement)
    {
        // Check to see if we are loading an operand or a literal value
        Element opLitValue = elem_operand.getChild("literal");
        boolean usingValueLiteral = false;

        if (opLitValue != null)
            usingValueLiteral = true;

        // get the process mediation map
        Map processMediationMap = drawingMediator.getProcessMediationMap();
        BPMObjectId operandId = null;

        // if we're not using a literal value..
        String processLabelPath = null;

        if (!usingValueLiteral) {
        	//get the name of the operand of the swimlane
            Element elem_labelPath = elem_operand.getChild("label_path");
            LabelPath tempOperandLP = getLabelPathFromElement(elem_labelPath);
            String str_operandLabelPath = tempOperandLP.getPath();

            // get the label path of the sub process
            processLabelPath = ProcessMediation.getLabelPath(new BPMObjectId(subProcess.getId()), processMediationMap).getPath();
            operandId = ProcessMediation.getOperandUsingLabelPath(tempOperandLP, processMediationMap, processLabelPath);

            if (operandId == null) {
                // if this is the case, the process was not populated with the correct operand
                String errorMsg = DesignerMsg.getMessage("NoObjectForSwimlane_fmt",
                                                         new Object[] { DesignerMsg.getMessage("operand_txt"),
                                                                        str_operandLabelPath });
                JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(),
                                              errorMsg,
                                              DesignerMsg.getMessage("SwimLaneInitError_title"),
                                              JOptionPane.ERROR_MESSAGE
                                             );
                Designer.logger.error(errorMsg);
            }
        }

        // get the standard swimlane policy.  We will
        // populate this policy with values applicable to the process we
        // are currently loading
        DesignerPolicy template = null;

        if (filterOperandElement == null) {
            template = ResourceLoader.getSwimlanePolicy();
        } else {
            // This swimlane policy has a role and a value filter
            template = (DesignerPolicy) ResourceLoader.getPredefinedPolicies().get("_SwimlaneToolPolicyWithFilter");
        }

        // Get a copy of the template, we need our own copy so that it can
        // be populated with the particular values we need and not be
        // shared with other processes.
        DesignerPolicy designerPolicy = new DesignerPolicy(template);

        // initialize the designer policy from the template
        designerPolicy.setEventName("ProcessStarted");
        designerPolicy.setEventSource("ProcessCommandService");
        designerPolicy.populateParameters(template.getParameters());

        // assign the policy a label based on the name of the swimlane's first ACE
        designerPolicy.setLabel("@" + ((ACE) slf.getACEs().get(0)).getName());
        designerPolicy.setDescription("SwimLanePolicy for " + slf.getLabel());

        Map parameters = designerPolicy.getParameters();
        PolicyParameterBean bean = (PolicyParameterBean) parameters.get("Role");

        // set the role of the new policy to the role of the drawing swimlane
        bean.setValue(((ACE) slf.getACEs().get(0)).getRole());

        // set the name or value filter of the new policy to the name or
        // value filter of the drawing swimlane
        if (filterOperandElement == null) {
            bean = (PolicyParameterBean) parameters.get("Name");
        }
        // There is a value filter to process.  Construct the UI model that represents
        // the filter ACE on the given swimlane
        else {
            PolicyParameterBean filterParamBean = null;

            if (usingValueLiteral) {
                usingValueLiteral = true;
                bean = (PolicyParameterBean) parameters.get("Literal Value");

                // get the literal value for this ACE
                Element litValue = elem_operand.getChild("literal");

                bean.setValue(litValue.getTextTrim());
            } else {
                bean = (PolicyParameterBean) parameters.get("Operand Value");
            }

            // Set the filter name of the ACE, if it has one
            ACE anACE = (ACE) slf.getACEs().get(0);

            String filterName = anACE.getFilterName();

            if (filterName != null) {
                PolicyParameterBean nameBean = (PolicyParameterBean) parameters.get("FilterName");

                nameBean.setValue(filterName);
            }

            // The ACE has a filter so now process the filter operand
            Element litValue = filterOperandElement.getChild("literal");

            if (litValue != null) {
                // The filter is a literal value
                filterParamBean = (PolicyParameterBean) parameters.get("Filter Literal Value");
                filterParamBean.setValue(litValue.getTextTrim());
            } else {
                //filter is an operand
                filterParamBean = (PolicyParameterBean) parameters.get("Filter Operand Value");

                // Get the label path of the filter operand
                Element filterOperandLPElement = filterOperandElement.getChild("label_path");
                LabelPath tempFilterOperandLP = getLabelPathFromElement(filterOperandLPElement);

                // Get the BPMObjectId from the label path
                BPMObjectId filterOperandID = ProcessMediation.getOperandUsingLabelPath(tempFilterOperandLP,
                                                                            processMediationMap, processLabelPath);

                // Associate the filter with the filterOperandID
                filterParamBean.setOperand(filterOperandID);
                filterParamBean.setProcessMediationObjectId(filterOperandID);
                Operand op = (Operand) filterOperandID.dereference(processMediationMap);
                slf.setUsePolicy(true);

                LabelPath lp = ProcessMediation.getLabelPath(filterOperandID, processMediationMap);
                filterParamBean.setValue(lp.getPath());
            }
        }

        // Associate the main ACE Operand with the Swimlane Policy
        if (!usingValueLiteral) {
            // set the name of the new policy based on the operand of the drawing swimlane
            bean.setOperand(operandId);

            if (operandId != null) {
                bean.setProcessMediationObjectId(operandId);

                Operand op = (Operand) operandId.dereference(processMediationMap);
                slf.setUsePolicy(true);

                LabelPath lp = ProcessMediation.getLabelPath(operandId, processMediationMap);
                bean.setValue(lp.getPath());
            } else {
                bean.setValue("");
                slf.setUsePolicy(false);
            }
        }

        // store the new policy with the swimlane graph
        slf.updatePolicy(designerPolicy);

        // set the new policy's swimlane figure to the
        // swimlane figure on the drawing
        designerPolicy.setSwimLaneFig(slf);

        // Put SwimLaneFig into a map for sending temp info to later steps
        SwimLaneManager.add(slf.getSwimLaneId(), slf);
    }

    /**
     * Load a swimlane policy resource.
     * 
     * @param elem_operand the element (node) representing the operand that populates the swimlane
     * @param slf - A swimlane gfx figure
     */
    public static void loadSwimlanePolicy(Element elem_operand, SwimLaneFig slf)
    {
        // find the element that contains the swimlane operand's label path
        Element elem_labelPath = elem_operand.getChild("label_path");

        // get the name of the operand of the swimlane
        LabelPath tempOperandLP = getLabelPathFromElement(elem_labelPath);
        String str_operandLabelPath = tempOperandLP.getPath();

        // get the standard swimlane policy
        DesignerPolicy template = ResourceLoader.getSwimlanePolicy();

        // Get a copy of the template, we need our own copy so that it can
        // be populated with the particular values we need and not be
        // shared with other processes.
        DesignerPolicy designerPolicy = new DesignerPolicy(template);

        // initialize the designer policy from the template
        designerPolicy.setEventName("ProcessStarted");
        designerPolicy.setEventSource("ProcessCommandService");
        designerPolicy.populateParameters(template.getParameters());

        // assign the policy a label based on the name of the swimlane's first ACE
        designerPolicy.setLabel("@" + ((ACE) slf.getACEs().get(0)).getName());
        designerPolicy.setDescription("SwimLanePolicy for " + slf.getLabel());

        Map parameters = designerPolicy.getParameters();
        PolicyParameterBean bean = (PolicyParameterBean) parameters.get("Role");

        // set the role of the new policy to the role of the drawing swimlane
        bean.setValue(((ACE) slf.getACEs().get(0)).getRole());
        bean = (PolicyParameterBean) parameters.get("Type");
        bean.setValue(String.valueOf(((ACE) slf.getACEs().get(0)).getType()));
        bean = (PolicyParameterBean) parameters.get("Name");
        bean.setValue(str_operandLabelPath);

        // register the swimlane figure
        SwimLaneManager.add(slf.getSwimLaneId(), slf);

        // store the new policy with the swimlane graph
        slf.setUsePolicy(true);
        slf.updatePolicy(designerPolicy);

        // set the new policy's swimlane figure to the
        // swimlane figure on the drawing
        designerPolicy.setSwimLaneFig(slf);
    }

    /**
     * Add a process, its subprocesses and its drawing to the tree model and drawing panel.
     * 
     * @param parentProcessNode        The tree node of the parent process
     * @param p         The process to load
     * @param parentDrawingPanel       The drawing panel of the parent process
     * @param useIds               Passed on when loading the drawing
     *
     * @throws ProcessMediationObjectConstructionException  If the drawing does not correspond to the model 
     */
    public void loadDrawingFromProcess(DefaultMutableTreeNode parentProcessNode,
                                       com.torrovo.nxj.bpm.engine.processMediation.Process p,
                                       DrawingPanel parentDrawingPanel,
                                       boolean useIds)
                                throws ProcessMediationObjectConstructionException
    {
        Map map = processMediationMap;
        DefaultMutableTreeNode subprocessesNode = ProcessTree.getSubprocessesNode(parentProcessNode);
        DefaultMutableTreeNode processTreeNode = null;

        for (Enumeration en = subprocessesNode.children(); en.hasMoreElements();) {
            processTreeNode = (DefaultMutableTreeNode) en.nextElement();

            Object object = processTreeNode.getUserObject();

            if (object.equals(p))
                break;
        }

        DrawingPanel drawingPanel = DrawingFactory.createNewSubprocessDrawingPanel(
                                drawingMediator.getDesignerFrameListener(), processTreeNode, parentDrawingPanel, false);

        // Recursively make the subprocesses and their drawings
        if (p.getSubprocesses() != null) {
            Iterator iterator = p.getSubprocesses().iterator();

            for (int i = 0; i < p.getSubprocesses().size(); i++) {
                DefaultMutableTreeNode test = (DefaultMutableTreeNode) processTreeNode.getChildAt(4);
                BPMObjectId subprocessId;

                if ((subprocessId = (BPMObjectId) iterator.next()) != null) {
                    com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process) subprocessId.dereference(processMediationMap);
                    DesignerFrameListener.setCurrentDrawingPanel(drawingPanel);

                    {
                        //Check to determine if current object is a decision
                        boolean isOfTypeDecision = false;

                        if ((subprocess.getAttribute("Type") != null)
                                && (subprocess.getAttribute("Type").compareTo("decision") == 0)) {
                            isOfTypeDecision = true;
                        }

                        //Create necessary objects based on type
                        ActivityNode activity = null;
                        DesignerBaseFig processGO = null;

                        if (isOfTypeDecision) {
                            activity = (FigDecisionNode) new DesignerCmdCreateNode(FigDecisionNode.class, true,
                                                                                   "Decision").makeNode(false);
                            processGO = new FigDecision();

                            // Create the decision to display the conditions
                            // and in the properties panel
                            if (!(subprocess instanceof Decision)) {
                                Decision decision = Decision.createDecisionFromProcess(subprocess, subprocessId, processMediationMap);
                                DefaultMutableTreeNode treeNode = drawingMediator.getProcessTree().getTreeNodeForProcess(subprocess);

                                treeNode.setUserObject(decision);

                                subprocess = decision;
                            }
                        } else {
                            activity = (ActivityNode) new DesignerCmdCreateNode(ActivityNode.class, true, "Activity").makeNode(false);
                            processGO = new ProcessFig();
                        }

                        processGO.setPrivateData(subprocess.toString());
                        // map the figure to its process
                        drawingMediator.addToFigProcessMap(processGO, subprocess);
                        processGO.setMetaObject(subprocess);
                        activity.setProcessFig(processGO);
                        activity.setProcess(subprocess);
                        processGO.setOwner(activity);

                        // add the figure to the drawing
                        drawingPanel.getEditor().add(activity.getProcessFig());

                        if (subprocess.getSubprocesses().size() > 0) {
                            // load the nested subprocesses
                            loadDrawingFromProcess(processTreeNode, subprocess, drawingPanel, useIds);
                        }
                    }
                }
            }
        }

        DrawingPanel oldDP = DesignerFrameListener.getCurrentDrawingPanel();

        DesignerFrameListener.setCurrentDrawingPanel(drawingPanel);

        // now that we have the mediation objects, let's draw the process
        DesignerGlobals.curEditor(drawingPanel.getEditor());
        loadDrawing(p, drawingPanel, useIds);
        DesignerFrameListener.setCurrentDrawingPanel(oldDP);
    }

    /**
     * Add a process, its subprocesses and its drawing to the tree model and drawing panel.
     *
     * @param processTreeNode the process tree node to use
     * @param drawingPanel    The drawing panel to draw the process in
     * @param useIds Passed on when loading the drawing
     *
     * @throws ProcessMediationObjectConstructionException  If the drawing does not correspond to the model 
     */
    public void loadDrawingFromProcess(DefaultMutableTreeNode processTreeNode,
                                       DrawingPanel drawingPanel, boolean useIds)
                                throws ProcessMediationObjectConstructionException
    {
        Object object = processTreeNode.getUserObject();
        DefaultMutableTreeNode procNode = (DefaultMutableTreeNode) processTreeNode.getChildAt(4);

        if (!(object instanceof com.torrovo.nxj.bpm.engine.processMediation.Process)) {
            throw new ProcessMediationObjectConstructionException("Invalid process object");
        }

        com.torrovo.nxj.bpm.engine.processMediation.Process p = (com.torrovo.nxj.bpm.engine.processMediation.Process) object;
        int count = 0;

        // Recursively make the subprocesses and their drawings
        if (p.getSubprocesses() != null) {
            Iterator iterator = p.getSubprocesses().iterator();

            //p.getSubprocesses by iterator
            while (iterator.hasNext()) {
                BPMObjectId subprocessId = (BPMObjectId) iterator.next();
                com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process) subprocessId.dereference(processMediationMap);
                boolean isOfTypeDecision = false;

                if ((subprocess.getAttribute("Type") != null)
                        && (subprocess.getAttribute("Type").compareTo("decision") == 0)) {
                    isOfTypeDecision = true;
                }

                //Create necessary objects based on type
                ActivityNode activity = null;
                DesignerBaseFig processGO = null;

                if (isOfTypeDecision) {
                    activity = (FigDecisionNode) new DesignerCmdCreateNode(FigDecisionNode.class, true,
                                                                           "Decision").makeNode(false);
                    processGO = new FigDecision();

                    // Create the decision to display the conditions
                    // and in the properties panel
                    if (!(subprocess instanceof Decision)) {
                        Decision decision = Decision.createDecisionFromProcess(subprocess, subprocessId, processMediationMap);
                        DefaultMutableTreeNode treeNode = drawingMediator.getProcessTree().getTreeNodeForProcess(subprocess);

                        treeNode.setUserObject(decision);

                        subprocess = decision;
                    }
                } else {
                    activity = (ActivityNode) new DesignerCmdCreateNode(ActivityNode.class, true, "Activity").makeNode(false);
                    processGO = new ProcessFig();
                }

                //Assign values to objects
                processGO.setPrivateData(subprocess.getLabel().trim());
                // map the figure to its process
                drawingMediator.addToFigProcessMap(processGO, subprocess);
                processGO.setMetaObject(subprocess);

                activity.setProcessFig(processGO);
                activity.setProcess(subprocess);
                processGO.setOwner(activity);       // we save the ActivityNode

                // add the figure to the drawing
                drawingPanel.getEditor().add(activity.getProcessFig());

                if (subprocess.getSubprocesses().size() > 0) {
                    // load the nested subprocesses
                    loadDrawingFromProcess(processTreeNode, subprocess, drawingPanel, useIds);
                }

                count++;
            }
        }

        // If the drawing panel has a frame listener, save the current
        // drawing panel, make this one current while drawing, and then
        // restore the former
        if (drawingPanel.getDesignerFrameListener() != null) {
            DrawingPanel oldDP = DesignerFrameListener.getCurrentDrawingPanel();

            DesignerFrameListener.setCurrentDrawingPanel(drawingPanel);

            // now that we have the mediation objects, let's draw the process
            DesignerGlobals.curEditor(drawingPanel.getEditor());
            loadDrawing(p, drawingPanel, useIds);
            DesignerFrameListener.setCurrentDrawingPanel(oldDP);
        }
        // .. otherwise draw the process without changing the current drawing panel
        else {
            DesignerGlobals.curEditor(drawingPanel.getEditor());
            loadDrawing(p, drawingPanel, useIds);
        }
    }

    /** Returns a label path element from a labelpath, and for processes, the parent labelpath.
     *
     * @param labelPath the child label path to add to the parent label path.
     * @param root the parent label path.
     * 
     * @return Element an xml element.
     */
    protected static Element getLabelPathElement(LabelPath labelPath, LabelPath root) {
        // Remove the root path up to its last label
        String remove = root.getPath();
        int endIndex = remove.lastIndexOf("/");

        if (endIndex > 0) {
            remove = remove.substring(0, endIndex + 1).trim();
        }

        String path = labelPath.getPath();
        endIndex = remove.length();

        if (remove.length() > 0) {
            if (path.length() > remove.length()) {
                if (path.substring(0, endIndex).compareTo(remove) == 0) {
                    path = path.substring(endIndex).trim();
                }
            }
        }

        //create Element
        StringTokenizer t = new StringTokenizer(path, "/");
        Element e = null;

        Element pathElement = new Element("label_path");

        while (t.hasMoreTokens()) {
            e = new Element("label");
            e.addContent(t.nextToken());
            pathElement.addContent(e);
        }

        return pathElement;
    }

    /** Returns an element with the labels that define the given path.
     *
     * @param labelPath the label path to create a label path element from.
     * 
     * @return Element an xml element.
     */
    protected static Element getLabelPathElement(LabelPath labelPath) {
        //create Element
        StringTokenizer t = new StringTokenizer(labelPath.getPath(), "/");
        Element e = null;

        Element pathElement = new Element("label_path");

        while (t.hasMoreTokens()) {
            e = new Element("label");
            e.addContent(t.nextToken());
            pathElement.addContent(e);
        }

        return pathElement;
    }

    /** Returns an element with the labels that define the given path.
     *
     * @param labelPath the label path to create a label path element from.
     * 
     * @return Element an xml element.
     */
    protected static Element getLabelPathElement(String labelPath) {
        //create Element
        StringTokenizer t = new StringTokenizer(labelPath, "/");
        Element e = null;

        Element pathElement = new Element("label_path");

        while (t.hasMoreTokens()) {
            e = new Element("label");
            e.addContent(t.nextToken());
            pathElement.addContent(e);
        }

        return pathElement;
    }

    /** Returns a LabelPath object from the given XML element. If
     * the element is null, an empty label path is returned.
     *
     * @return LabelPath
     */
    public static LabelPath getLabelPathFromElement(Element e) {
        LabelPath labelPath = null;

        labelPath = new LabelPath();

        if (e == null) {
            return labelPath;
        }

        // build label path
        for (Iterator iterator = e.getChildren("label").iterator(); iterator.hasNext();) {
            Element labelEle = (Element) iterator.next();

            labelPath.append(labelEle.getTextTrim());
        }

        return labelPath;
    }

    /** Returns the label path of the drawing being loaded, its first label replaced by the
     * label path of the receiving process when the drawing is that of a process loaded from XML as its subprocess.
     *
     * @return LabelPath
     */
    protected LabelPath rebaseLabelPath(LabelPath labelPath) {
        int index = labelPath.getPath().indexOf("/");

        if ((receivingProcessPath != null) && (index != -1)) {
            labelPath.setPath(receivingProcessPath + labelPath.getPath().substring(index));
        }

        return labelPath;
    }

    /** Sets the attributes of the swimlane's policy from the given XML element.
     *
     * @param slf the swimlane figure whose policy is set
     * @param ePolicy the XML element representing a policy
     */
    public static void setDesignerPolicy(SwimLaneFig slf, Element ePolicy) {
        DesignerPolicy policy = slf.getPolicy();

        // process all of the objects attributes
        for (Iterator iter1 = ePolicy.getChildren().iterator(); iter1.hasNext();) {
            Element element = (Element) iter1.next();
            String elemName = element.getName();

            // set the policy's ID
            if (elemName.compareTo("id") == 0) {
                policy.setId(element.getText());
            }
            // set the policy's label
            else if (elemName.compareTo("label") == 0) {
                policy.setLabel(element.getText());
            }
            // set the policy's description
            else if (elemName.compareTo("description") == 0) {
                // find the policy description
                for (Iterator miniIter = element.getContent().iterator(); miniIter.hasNext();) {
                    Object data = miniIter.next();

                    if (data instanceof CDATA) {
                        CDATA cdata = (CDATA) data;
                        policy.setDescription(cdata.getText());

                        break;
                    }
                }
            }
            // the acl is ignored for swimlanes
        else if (elemName.compareTo("acl") == 0) {
            }
            // set the policy's event source
            else if (elemName.compareTo("event_source") == 0) {
                policy.setEventSource(element.getText());
            }
            // set the policy's event name
            else if (elemName.compareTo("event_name") == 0) {
                policy.setEventName(element.getText());
            }
            // the event attributes are ignored
            else if (elemName.compareTo("event_attributes") == 0) {
            }
            // set the policy's language
            else if (elemName.compareTo("language") == 0) {
                policy.setLanguage(element.getText());
            }
            // set the policy's source code - contains the ACE values
        else if (elemName.compareTo("policy_definition") == 0) {
                boolean found = false;

                // find the source code
                for (Iterator miniIter = element.getContent().iterator(); miniIter.hasNext() && !found;) {
                    Object data = miniIter.next();

                    if (data instanceof Element) {
                        Element element2 = (Element) data;

                        for (Iterator miniIter2 = element2.getContent().iterator(); miniIter2.hasNext() && !found;) {
                            Object data2 = miniIter2.next();

                            if (data2 instanceof CDATA) {
                                CDATA cdata = (CDATA) data2;

                                // set the source code
                                policy.setSourceCode(cdata.getText());
                                found = true;
                            }
                        }
                    }
                }
            }
            // security policy and associated process are ignored
        else if (elemName.compareTo("security_policy") == 0) {} else if (elemName.compareTo("associated_process") == 0) {}
            // the metadata is ignored
        else if (elemName.compareTo("metadata") == 0) {}
        }

        SwimLaneManager.add(slf.getSwimLaneId(), slf);

        // add the policy to the graph, set the other shared attributes
        slf.setUsePolicy(true);
        slf.updatePolicy(policy);
    }

    /**
     * Represents a model element and its children connections.
     * 
     * The purpose of this class is to keep a hold of the connections
     * XML element until the time that all connectibles (processes and 
     * operands) have been added to the graph view.  Once this is
     * complete, the list of these objects can be iterated through and
     * the connections set up
     */
    protected class ProcessFigConnectibles {
        /** The XML element of the model element which details how it is connected to the
              other connectibles of the drawing */
        Element connections;

        /** The graphical view element the connections element corresponds to */
        DesignerBaseFig designerFig;

        /**
         * Creates a new ProcessFigConnectibles instance.
         * 
         * @param fig a graphical view element
         * @param e an element representing the connections of the figure to other
         * connectibles in a drawing
         */
        public ProcessFigConnectibles(DesignerBaseFig fig, Element e) {
            designerFig = fig;
            connections = e;
        }
    }

    /** Collect All Operand Ids from a given map of IDs/Objects
    * 
    * @param sourceMap
    * @return a Vector of the operand ids
    */
    private static Vector collectAllOperands(Map sourceMap) {
        Vector vOperandId = new Vector();

        for (Iterator iter = sourceMap.values().iterator(); iter.hasNext();) {
            Object value1 = iter.next();

            if (value1 instanceof Operand) {
                // Value is an operand, now find the key
                for (Iterator keyIter = sourceMap.keySet().iterator(); keyIter.hasNext();) {
                    Object keyId = keyIter.next();
                    Object value2 = sourceMap.get(keyId);

                    if (value2.equals(value1)) {
                        // If the key has been found and it is a
                        // String convert it into a BPMObjectId
                        if (keyId instanceof String) {
                            keyId = new BPMObjectId((String) keyId);
                        }

                        vOperandId.add(keyId);

                        break;
                    }
                }
            }
        }

        return vOperandId;
    }

	 /** @return the XML element describing the given figure, or null if the figure
      * is null, of an unknown type, or a process without a label path */
     public Element convertFigToElement(org.tigris.gef.presentation.Fig fig, boolean useIds) {
         if (fig == null) {
             return null;
         }
         
         if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig startFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig) fig;
             //Element detailed Information
             Element startNode = new Element("start_node");
             //Element for Size
             startNode.addContent(getSizeElement(startFig));
             //Element for Position
             Element position = new Element("position");
             startNode.addContent(position);
             java.awt.Point gfPoint = startFig.getLocation();
             position.addContent(getPointElement(gfPoint));
             startNode.addContent(getConnectionsElement(startFig, useIds));
             return startNode;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig proFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig) fig;
             //Element detailed Information
             Element processNode = new Element("process_node");
             //Element for Size
             processNode.addContent(getSizeElement(proFig));
             //Element for Position
             Element position = new Element("position");
             processNode.addContent(position);
             java.awt.Point gfPoint = proFig.getLocation();
             position.addContent(getPointElement(gfPoint));
             //Find out the custom Display
             if (fig instanceof RepaintableFig) {
                 try {
                     Element elem_customDisplay = getCustomDisplayElement(fig);
                     
                     //image file of process figures
                     if( fig instanceof ProcessFig )
                     	elem_customDisplay.addContent( getImageFileElement((ProcessFig)fig, this.drawingMediator ) );    
                     
                     processNode.addContent(elem_customDisplay);
                 } catch (Exception e) {
                 	String errorMsg = "There was an error converting a process figure to xml, " + 
                 	( (com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder)fig ).getPrivateData();
                 	Designer.logger.error( errorMsg, e );
                 }
             }

             com.torrovo.nxj.bpm.engine.processMediation.Process process = (com.torrovo.nxj.bpm.engine.processMediation.Process) proFig.getMetaObject();
             
             //identify the process by its id or by its label path
             if(useIds){
                 Element idEle = new Element("id");
                 idEle.addContent(process.getId());
                 processNode.addContent(idEle);
             }
             else{
             	LabelPath labelPath = ProcessMediation.getLabelPath(new BPMObjectId(process.getId()), this.processMediationMap);
                 if (labelPath == null) {
                     return null;
                 } else {    
                 	Element labelPathEle = getLabelPathElement(labelPath);
                 	//If we are grabbing a subprocess, the LabelPath needs to be local to the currently
                 	//opened Tree Tab.  Use the root process to calculate a relative LabelPath.
                     if ( isGettingASubprocess ) {
                   	  	LabelPath rootPath = ProcessMediation.getLabelPath(new BPMObjectId(this.currentRootProcess.getId()), this.processMediationMap);
                   	  	labelPathEle = getLabelPathElement(labelPath,rootPath);
                   	}
                   	processNode.addContent(labelPathEle);
                 }    
             }
             processNode.addContent(getConnectionsElement(proFig, useIds));
             return processNode;
         
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig stopFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig) fig;
             //Element detailed Information
             Element stopNode = new Element("stop_node");
             //Element for Size
             stopNode.addContent(getSizeElement(stopFig));
             //Element for Position
             Element position = new Element("position");
             stopNode.addContent(position);
             java.awt.Point gfPoint = stopFig.getLocation();
             position.addContent(getPointElement(gfPoint));

             Status status = null;
             
             //id
             if(stopFig.getMetaObject() != null){
                 Element idEle = new Element("id");
                 idEle.addContent(stopFig.getMetaObject().toString());
                 stopNode.addContent(idEle);
                 
                 status = stopFig.getStatus();
                 
                 Element labelEle = new Element("label");
                 if (status != null) {
                 	
                 	//map the statuses of the root process tree to label paths
                 	com.torrovo.nxj.bpm.engine.processMediation.Process process = DesignerGlobals.getDesignerFrameListener().getTree().getRootProcess();
                 	Map map = DesignerGlobals.getDesignerFrameListener().getTree().getDrawingMediator().getProcessMediationMap();
                 	ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);
                 	HashMap labelPathMap = new HashMap();
                 	
                 	//populate labelpathmap with LabelPaths and correspondingly Status IDs
                    createStatusIDLabelpathMap(process,mapper,map,labelPathMap);
                 	
                 	
                 	//look up the status id of this figure to find its label path
                 	Iterator iLabelPathMap = labelPathMap.keySet().iterator();
                 	String strLabelPath="";
                 	while(iLabelPathMap.hasNext()){
                 		String strKey = iLabelPathMap.next().toString();
                 		String strId = labelPathMap.get(strKey).toString();
                 		if (strId.equals(stopFig.getStatus().getId())){
                 			strLabelPath = strKey;
                 			break;
                 		}
                 	}
                 	                 	
                 	labelEle.addContent(strLabelPath);
                 }
                 else {
                 	labelEle.addContent( "" );
                 }

                 stopNode.addContent(labelEle);
                 
             }
             return stopNode;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig logicFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig) fig;
             //Element detailed Information
             Element logicNode = new Element("logic_node");
             //Element for Size
             logicNode.addContent(getSizeElement(logicFig));
             //Attribute for the logic of the node
             logicNode.setAttribute("logic", logicFig.getPrivateData());
             //Element for Position
             Element position = new Element("position");
             logicNode.addContent(position);
             java.awt.Point gfPoint = logicFig.getLocation();
             position.addContent(getPointElement(gfPoint));
             //Element for the id of the logic node
             if(logicFig.getMetaObject() != null){
                 Element idEle = new Element("id");
                 idEle.addContent(logicFig.getMetaObject().toString());
                 logicNode.addContent(idEle);
             }
             if (fig instanceof RepaintableFig) {
                 try {
                     Element elem_customDisplay = getCustomDisplayElement(fig);
                     logicNode.addContent(elem_customDisplay);
                 } catch (NullPointerException exp) {
                 }
             }
             
             logicNode.addContent(getConnectionsElement(logicFig, useIds));
             return logicNode;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig swimFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig) fig;
             //Element detailed Information
             Element swimNode = new Element("swimlane_node");
             //Element for Size
             swimNode.addContent(getSizeElement(swimFig));
             //Element for Position
             Element position = new Element("position");
             swimNode.addContent(position);
             java.awt.Point gfPoint = swimFig.getLocation();
             position.addContent(getPointElement(gfPoint));

             for (int idx=0; idx<swimFig.getACEs().size(); idx++) {
                 com.torrovo.nxj.bpm.engine.processMediation.ACE swimLaneACE = (com.torrovo.nxj.bpm.engine.processMediation.ACE)swimFig.getACEs().get(idx);
                 Element ace = new Element("ace");
                 ace.setAttribute("name", swimLaneACE.getName());
                 ace.setAttribute("role", swimLaneACE.getRole());
                 ace.setAttribute("type", String.valueOf(swimLaneACE.getType()));
                 if (swimLaneACE.getFilterName() != null) {
                     ace.setAttribute("filterName", swimLaneACE.getFilterName());
                     ace.setAttribute("filterValue", swimLaneACE.getFilterValue());
                 }
                 swimNode.addContent(ace);
             }



             if (swimFig.getUsePolicy()) {
                 Element elem_operandUsed = new Element("operand");
                 DesignerPolicy slfPolicy = swimFig.getPolicy();
                 try {
                     PolicyParameterBean bean;
                     bean = (PolicyParameterBean) slfPolicy.getParameters().get("Name");
                     if (bean == null) {
                         bean = (PolicyParameterBean) slfPolicy.getParameters().get("Operand Value");
                     }
                     BPMObjectId operandId = bean.getProcessMediationObjectId();
                     LabelPath opLP = ProcessMediation.getLabelPath(operandId, processMediationMap);
                     //if label path is null, save literal value
                     if (opLP != null) {
                        if( this.processMediationMap == null ) {
                           Element elem_labelPath = getLabelPathElement( bean.getValue() );
                           elem_operandUsed.addContent(elem_labelPath);     
                        } else {
                           Element elem_labelPath = getLabelPathElement(opLP);
                           elem_operandUsed.addContent(elem_labelPath);                        
                        }
                     	swimNode.addContent(elem_operandUsed);
                     } else {
                        //check for literal                        
                        bean = (PolicyParameterBean) slfPolicy.getParameters().get("Literal Value");
                        Element literalValueElem = new Element("literal");
                        literalValueElem.addContent(bean.getValue());
                        elem_operandUsed.addContent(literalValueElem);
                        swimNode.addContent(elem_operandUsed);
                     }
                 } catch (java.lang.NullPointerException npe) {
                 }

                 //filter operand
                 try {
                     PolicyParameterBean bean;
                     bean = (PolicyParameterBean) slfPolicy.getParameters().get("Filter Operand Value");
                     BPMObjectId operandId = bean.getProcessMediationObjectId();
                     LabelPath opLP = ProcessMediation.getLabelPath(operandId, processMediationMap);
                     
                     Element elem_filterOperand = new Element("filter_operand");
                     if (opLP != null) {
                        if( this.processMediationMap == null ) {
                           Element elem_labelPath = getLabelPathElement( bean.getValue() );
                           elem_filterOperand.addContent(elem_labelPath);     
                        } else {
                           Element elem_labelPath = getLabelPathElement(opLP);
                           elem_filterOperand.addContent(elem_labelPath);                        
                        }
                     	swimNode.addContent(elem_filterOperand);
                        
                     //check for filter literal value
                     } else {
                       bean = (PolicyParameterBean) slfPolicy.getParameters().get("Filter Literal Value");
                       if( bean != null ) {
                          Element literalValueElem = new Element("literal");
                          literalValueElem.addContent(bean.getValue());
                          elem_filterOperand.addContent(literalValueElem);
                           swimNode.addContent(elem_filterOperand);                           
                       }
                     }
                    
                     
                    
                 } catch (java.lang.NullPointerException exc) {
                 }
                     
             }


             return swimNode;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig noteFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig) fig;
             //Element detailed Information
             Element noteFigNode = new Element("note_node");
             //Element for Size
             noteFigNode.addContent(getSizeElement(noteFig));
             //Element for Position
             Element position = new Element("position");
             noteFigNode.addContent(position);
             java.awt.Point gfPoint = noteFig.getLocation();
             position.addContent(getPointElement(gfPoint));
             //Element for the note text
             Element noteValue = new Element("value");
             noteFigNode.addContent(noteValue);
             noteValue.addContent(noteFig.getPrivateData());
             if (fig instanceof RepaintableFig) {
                 Element elem_customDisplay = getCustomDisplayElement(fig);
                 noteFigNode.addContent(elem_customDisplay);
             }
             noteFigNode.addContent(getConnectionsElement(noteFig, useIds));
             return noteFigNode;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator terminatorFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator) fig;
             Element elem_terminator = new Element("activityTerminator_node");
             elem_terminator.addContent(getSizeElement(terminatorFig));
             //Element for Position
             Element position = new Element("position");
             elem_terminator.addContent(position);
             java.awt.Point gfPoint = terminatorFig.getLocation();
             position.addContent(getPointElement(gfPoint));

             Element idEle = new Element("id");
             idEle.addContent(terminatorFig.getMetaObject().toString());
             elem_terminator.addContent(idEle);

             elem_terminator.addContent(getConnectionsElement(terminatorFig, useIds));
             return elem_terminator;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig joinBarFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig) fig;
             //Element detailed Information
             Element joinBarFigNode = new Element("joinbar_node");
             //Element for Size
             joinBarFigNode.addContent(getSizeElement(joinBarFig));
             //Element for Join Type
             joinBarFigNode.setAttribute("logic", joinBarFig.getPrivateData());
             //Element for Position
             Element position = new Element("position");
             java.awt.Point gfPoint = joinBarFig.getLocation();
             position.addContent(getPointElement(gfPoint));
             //add orientation to position
             position.setAttribute( "orientation", String.valueOf( joinBarFig.getOrientation() ) );
             
             joinBarFigNode.addContent(position);
             //id
             if(joinBarFig.getMetaObject() != null){
                 Element idEle = new Element("id");
                 idEle.addContent(joinBarFig.getMetaObject().toString());
                 joinBarFigNode.addContent(idEle);
             }
             //Connections
             if (joinBarFig.getOwner() != null) joinBarFig.trimConnectionPorts(); // a copy on the clipboard has no node
             joinBarFigNode.addContent(getConnectionsElement(joinBarFig, useIds));
             return joinBarFigNode;
         }
         else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool timerToolFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool) fig;
             
             Element elem_timerTool = new Element("timer_tool_node");
             
             //Element for Size
             elem_timerTool.addContent(getSizeElement(timerToolFig));
             
             //Element for Position
             Element position = new Element("position");
             
             java.awt.Point gfPoint = timerToolFig.getLocation();
             
             //add point element
             position.addContent(getPointElement(gfPoint));
             //add position to timer tool.
             elem_timerTool.addContent(position);
             //Connections
             elem_timerTool.addContent( getConnectionsElement(timerToolFig, useIds) );
             // node owning the timer spec of this figure
             TimerToolNode timerToolNode = (TimerToolNode)timerToolFig.getOwner();
             
             Element elem_timerExpression = new Element("expression");
             elem_timerExpression.setText( timerToolNode.getTimerSpec().getScheduleExpression() );
             elem_timerTool.addContent(elem_timerExpression);         
             
             //Policies
             Element elem_policyGrp = new Element( "policy_group" );
             BPMObjectId policyId = null;
             ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper( this.processMediationMap );
             HashSet set = timerToolNode.getTimerExpiredPolicies();
             Iterator iter;
             DesignerPolicy policy;
             if( set != null && set.size() != 0 ) {
                 for( iter = set.iterator() ; iter.hasNext(); ) {
                   policy = (DesignerPolicy)iter.next();              
                   policyId = new BPMObjectId( policy.getId() );
                   LabelPath lp = ProcessMediation.getLabelPath(policyId, mapper);
                   if( lp != null ) {
                     Element elem_policy = new Element( "policy" );
                     elem_policy.setText( lp.getPath() );
                     elem_policyGrp.addContent( elem_policy );                             
                   }               
                 }             
                 //set policy_group
                 elem_timerTool.addContent(elem_policyGrp);
             }
             
             return elem_timerTool;
         } 
         else {
             return null;
         }
     }

     /** @return the id of the operand with the given label, searched in the process
      * and then in its parents, or null if none is found */
     private  BPMObjectId getOperand(String operandLabel, BPMObjectId processId, Map processMediationMap) {
         boolean found = false;
         DesignerOperand operand = null;
         BPMObjectId operandId = null;
         com.torrovo.nxj.bpm.engine.processMediation.Process process;
         while ((!found) && (processId != null)) {
           process = (com.torrovo.nxj.bpm.engine.processMediation.Process)processId.dereference(com.torrovo.nxj.bpm.engine.processMediation.Process.class, processMediationMap);
           Set setOperands = process.getOperands();
           setOperands.iterator();
           for(Iterator iter = setOperands.iterator(); iter.hasNext() && !found; ) {
                 operandId = (BPMObjectId)iter.next();
                 operand = (DesignerOperand)operandId.dereference(Operand.class, processMediationMap);
                 if (operand.getLabel().compareTo(operandLabel) == 0 ) {
                     found = true;
                     break;
                 }
             }
           if (found) {
             break;
           }
           operandId = null;
           processId = process.getParent();
         }
         return operandId;
     }

     
     private void updateAllConditions( ProcessMediator processMediator, DrawingMediator drawingMediator,
     		com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess ) {
     	drawingMediator.getConditionAdapter().updateAllConditions( processMediator, rootProcess, drawingMediator, true );
     }

     
     /*
      * Method: createStatusIDLabelpathMap
      * Description: populates labelPathMap with status ids and the respected label path as the key,
      * including the statuses of all subprocesses
      */
     public static void createStatusIDLabelpathMap(com.torrovo.nxj.bpm.engine.processMediation.Process process,ClientIdToLabelPathMapper mapper, Map map, Map labelPathMap){
     	for(Iterator iterator = process.getStatuses().iterator(); iterator.hasNext();){
    		
    		BPMObjectId id = (BPMObjectId)iterator.next();
    		if(id == null){
    			continue;
    		}
    		LabelPath labelPath = null;
    		try{
    			labelPath = mapper.getLabelPath(id);
    		} catch(IdentifierMappingException e) {
    			String msg = DesignerMsg.getMessage("NoLabelPathForId_fmt",new Object[]{id});
    			Designer.logger.error(msg);
    		}
    		if(labelPath == null){
    			continue;
    		}
    		labelPathMap.put(labelPath.getPath(), id);
    	}
    	

    	for (Iterator i = process.getSubprocesses().iterator() ; i.hasNext() ;

    	) {
    		BPMObjectId processId = (BPMObjectId)i.next();
    		if(processId == null){
    			continue;
    		}
    		com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;
    		try{
    			subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process) processId.dereference(com.torrovo.nxj.bpm.engine.processMediation.Process.class, map);
    		}catch( com.torrovo.nxj.bpm.util.ObjectDereferencingException odex ) {
    			Designer.logger.error( DesignerMsg.getMessage( "DeferencingIdError_fmt", new Object[]{ processId } ) , odex );
    		}
    		if(subprocess == null){
    			continue;
    		}
    		createStatusIDLabelpathMap(subprocess, mapper, map, labelPathMap);
    	}
    }

	/**
	 * This method runs through a hierarchy of connected processes and for each
	 * process it:
	 * <ol>
	 * <li>Searches through all of the policies for 'stop' policies
	 * <li>Removes all the stop policies it finds in the hierarchy.
	 * </ol>
	 * 
	 * @param process
	 *            - the top process in the hierarchy to check. All of the
	 *            children are also checked for stop policies.
	 */
	private void removeStopNodePolicyFromProcesses(final com.torrovo.nxj.bpm.engine.processMediation.Process process) {
		Map map = processMediationMap;
		Set setPolicies = process.getPolicies();
		Iterator iSetPolicies = setPolicies.iterator();
		HashSet markedPolicies = new HashSet();
		while (iSetPolicies.hasNext()) {
			BPMObjectId policyId = (BPMObjectId) iSetPolicies.next();
			Policy policy = (Policy) policyId.dereference(map);
			String strMetadata = "";
			String strPolicyType = "";
			try {
				// get the meta-data of the policy and if it is of type stop
				// policy, then mark it for removal.
				strMetadata = policy.getAttribute(DesignerPolicy.KEY_POLICY_METADATA);

				// create the XMLObject from the meta-data string
				XMLObject xmlObject = new XMLObject(strMetadata);
				Element rootMetadata = xmlObject.toElement();
				Element elePolicyType = rootMetadata.getChild("policy_type");
				strPolicyType = elePolicyType.getText();
			} catch (NullPointerException e1) {
				// If no metadata for the policy - do nothing.
			}

			// If this policy has a policy_type of 'stop.node' then mark
			// it for removal.
			if (DesignerPolicy.TYPE_STOP_NODE.equals(strPolicyType)) {
				markedPolicies.add(new BPMObjectId(policy.getId()));
			}

		} // iterator over all of the policies

		// remove all of the 'marked for removal' policies
		Iterator iMarkedPolicies = markedPolicies.iterator();
		while (iMarkedPolicies.hasNext()) {
			process.removePolicy((BPMObjectId) iMarkedPolicies.next());
		}

		// recursively call here to process all of the children processes.
		Iterator i = process.getSubprocesses().iterator();
		while (i.hasNext()) {
			BPMObjectId id = (BPMObjectId) i.next();
			if (id == null) {
				continue;
			}
		
			com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;
			try {
				subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process) id.dereference(
						com.torrovo.nxj.bpm.engine.processMediation.Process.class, map);
			} catch (ObjectDereferencingException e) {
				// dereference error - log and continue with the next
				//   subprocess.
				Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt", new Object[] { id }), e);
				continue;
			}
			if (subprocess == null) {
				// skip entries that do not resolve to a process.
				continue;
			}

			// recursively call on this child process.
			removeStopNodePolicyFromProcesses(subprocess);
		}

	}

	/**
	 * Once the stop policies are deleted from the processes this method is
	 * called to force the policy list of the timer tools to be updated in the
	 * case that a stop policy was one of the policies connected to a timer
	 * tool.
	 */
	private void refreshAllTimerToolPolicies() {
		if (drawingMediator == null) {
			return;
		}
		Iterator iter = drawingMediator.getDrawingPanelMap().values().iterator();
		while (iter.hasNext()) {
			DrawingPanel drawingPanel = (DrawingPanel) iter.next();
			Enumeration enumeration = drawingPanel.getEditor().figs();
			while (enumeration.hasMoreElements()) {
				Fig fig = (Fig) enumeration.nextElement();
				if (fig instanceof FigTimerTool) {
					((TimerToolNode) fig.getOwner()).updatePolicies(drawingPanel);
				}
			}
		}

	}
	
	/*---------- IMAGE METHODS ----------------*/
	/**
	 * Returns the current Image file section.
	 * 
	 * @return Element holding the current image, or null if the figure has
	 *         no icon path.
	 */
	private Element getImageFileElement(ProcessFig fig, DrawingMediator dm) {
		Element elem_image;
		if(fig.isUsingImage() == false) {
			elem_image = new Element ("image");
			elem_image.addContent("");
			return elem_image;
		}

		// the image path is made relative to the folder of the current
		//   xml file.
		File fromFolder = null;
		if(dm != null) {
			// get a file handle to the first drawing panel
			//   to determine the folder that the designer is
			//   currently processing.
			String filepath = null;
			Iterator iter = dm.getDrawingPanelMap().values().iterator();
			while(iter.hasNext()) {
				DrawingPanel dp = (DrawingPanel) iter.next();
				filepath = dp.getSourceFile();
				if(filepath != null) {
					break;
				}
			}
			if( (filepath != null) && (filepath.trim().length() > 0)) {
				File xmlFile = new File(filepath);
				fromFolder = xmlFile.getParentFile();
			}
		} else {
			// if we are not using the drawing mediator, then
			//   refer to the designer home directory.
			String designerHome = System.getProperty("designer.home");
			fromFolder = new File(designerHome);
		}

		String relativePath = fig.getIconFilePath(fromFolder);
		if(relativePath == null) {
			return null;
		}

		if(relativePath.trim().length() == 0) {
			return null;
		}


		// create the element holding the relative path of the image
		//   and return it back to the caller.
		elem_image = new Element ("image");
		elem_image.addContent(relativePath);
		return elem_image;
	}

	/**
	 * Sets the current image file property using a relative (to the last
	 * accessed folder) file path provided in the data stream.
	 * 
	 * @param fig
	 *            - the drawing to set the image on.
	 * @param dm
	 *            - the drawing mediator for the current xml file being read.
	 * @param relativePath -
	 *            the relative path of the icon read from the element.
	 * 
	 */
	private void setImageFile(ProcessFig fig, DrawingMediator dm,
			String relativePath) {

		String filepath = DesignerMenuListener.getLastAccessedFolder();
		
		
		if( (filepath != null) && (filepath.trim().length() > 0)) {
			if(relativePath.startsWith("..")) {
				relativePath = File.separatorChar + relativePath;
			}
			filepath = filepath + relativePath;
			
			ImageIcon img = new ImageIcon(filepath);
			if( (img == null) || ((img.getIconHeight() == -1) && (img.getIconWidth() == -1) ) ){
				return;
			}

			fig.setIcon(img);
		}
	}
	/*---------- IMAGE METHODS END --------------*/

	/*---------- CUSTOM DISPLAY METHODS ----------------*/
	/**
	 * Returns the current Custom Display section containing the line color
	 * and thickness, fill and text colors and font.
	 * 
	 * @return Element holding the current Fig display settings.
	 */
	private Element getCustomDisplayElement(Fig fig) {
	    Element elem_customDisplay = new Element("custom_display");
	    Element lineColorEle = new Element("line_color");
	    Element lineThicknessEle = new Element("line_thickness");
	    
	    if (fig  instanceof RepaintableLine) {
	        lineColorEle.addContent(((RepaintableLine) fig).getLineColorString());
	        elem_customDisplay.addContent(lineColorEle);
	        lineThicknessEle.addContent(new Float(((RepaintableLine) fig).getLineThickness()).toString());
	        elem_customDisplay.addContent(lineThicknessEle);
	    }
	    
	    if (fig instanceof RepaintableFig) {
	        RepaintableFig repFig = (RepaintableFig) fig;
	        Element elem_color = new Element("fill_color");
	        elem_color.addContent(((RepaintableFig) fig).getFillColorString());
	        elem_customDisplay.addContent(elem_color);
		
	        elem_color = new Element("text_color");
	        elem_color.addContent(((RepaintableFig) fig).getTextColorString());
	        elem_customDisplay.addContent(elem_color);
		
	        Element newElement = new Element("font");
	        Attribute newAttrib = new Attribute("family", repFig.getFontName());
	        newElement.setAttribute(newAttrib);
		
	        newAttrib = new Attribute("size", String.valueOf(repFig.getFontSize()));
	        newElement.setAttribute(newAttrib);
	        int style = 0;
	        style |= repFig.isTextBoldened() ? 1 : 0;
	        style |= repFig.isTextItalicized() ?  2: 0;
	        style |= repFig.isTextUnderlined() ? 4 : 0;
	        newAttrib = new Attribute("style", String.valueOf(style));
	        newElement.setAttribute(newAttrib);	    
	        elem_customDisplay.addContent(newElement);
	    }
		return elem_customDisplay;
	}

	/**
	 * Sets the custom display properties using the Element given.
	 * 
	 * @param elem_customDisplay
	 *            - Element containing the custom display information to set.
	 */
	private void setCustomDisplayFromElement(Element elem_customDisplay, Fig fig) {
	    
		if (elem_customDisplay == null) {
			return;
		}
		try {
		    if (fig instanceof RepaintableLine) {
		        Element outlineColorEle = elem_customDisplay.getChild("line_color");
		        Element lineThicknessEle = elem_customDisplay.getChild("line_thickness");
		        RepaintableLine rLine = (RepaintableLine) fig;
		        Color color = Utils.makeColorFromString(outlineColorEle.getTextTrim());
		        rLine.setLineColor(color);  
		        rLine.setLineThickness(new Float(lineThicknessEle.getTextTrim()));
		    }
		    
		    if (fig instanceof RepaintableFig) {
		        Element fillColorEle = elem_customDisplay.getChild("fill_color");
				Element textColorEle = elem_customDisplay.getChild("text_color");
				RepaintableFig rf = (RepaintableFig) fig;
				Color color = Utils.makeColorFromString(fillColorEle.getTextTrim());
				rf.setFillColor(color);
				color = Utils.makeColorFromString(textColorEle.getTextTrim());
				rf.setTextColor(color);
				
				Element elem_font = elem_customDisplay.getChild("font");
				String value = elem_font.getAttributeValue("family");
				
				rf.setFontName(value);
				
				value = elem_font.getAttributeValue("size");
				int intVal = Integer.parseInt(value);
				rf.setFontSize(intVal);
				
				value = elem_font.getAttributeValue("style");
				intVal = Integer.parseInt(value);
				
				rf.setTextBoldened ((1 == (intVal&1)) ? true : false);
				rf.setTextItalicized((2 == (intVal&2)) ? true : false);
				rf.setTextUnderlined((4 == (intVal&4)) ? true : false);
		        

		        
		    }
			
		} catch (Exception e) {
			String errorMsg = ResourceLoader.getMessage("DesignerGUIMessages",
			"file.loading.customDisplayElement.error.fmt");
			Designer.logger.error(errorMsg, e);		
		}
	}
	/*---------- CUSTOM DISPLAY METHODS END ------------*/

	/**
	 * @return the endOfLoadingShouldSave
	 */
	public static boolean isLoadingRequiresSaving() {
		boolean value = endOfLoadingShouldSave;
		
		//reset the flag for the next load execution
		endOfLoadingShouldSave = false;
		return value;
	}

	/**
	 * Get the FIRST process's Metadata engine-designer-version for the given
	 * processes. The version metadata should be present only for the top level
	 * processes. The other processes will not have that data.
	 * 
	 * @return The Metada of the first process
	 */
	private static String getVersionAttributeString(
			final Element objects) throws ProcessMediationObjectConstructionException {

		// Get the version from the 'objects' attribute and if there
		//   is no pre-loaded version, then  check to see if the 
		//   processes have any. 
		Attribute attrVersion = objects.getAttribute(
				"engine-designer-version");
		
		if(attrVersion != null) {
			// if the version string value was found in the objects, 
			//   then return it.
			return attrVersion.getValue();
		}

		// if the version type was not pre-loaded into the 'objects'
		//   tag, then iterate through the processes and find 
		//   if there is a version in the processes.
		com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder processBuilder = new com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder();
		processBuilder.setMapper(new ClientLabelPathToIdMapperAndCreator());

		Iterator iterator = objects.getChildren().iterator();
		while (iterator.hasNext()) {
			Element e = (Element) iterator.next();
			if (e != null) {
				String name = e.getName();
				if (name.equals("process")) {
					com.torrovo.nxj.bpm.engine.processMediation.Process process = processBuilder.build(e);

					// find the first found process that does not have a parent.
					if (process.getParent() == null) {
						return process.getMetadata("engine-designer-version");
					}
				}
			}
		}

		// the version could not be found in the child elements - return
		//   null.
		return null;
	}

	/**
	 * At this point, the "XML" string is supposed to be an XML flow segment
	 * enclosed in an "objects" tag. The version is read from the
	 * engine-designer-version attribute of the root element or, if it is
	 * missing, from the metadata of the first top level process, and then
	 * checked.
	 * 
	 * @param xml
	 *            A valid XML string containing the "objects" segment.
	 *            
	 * @return TRUE if this XML requires a conversion, FALSE otherwise.
	 * 
	 * @throws ProcessMediationObjectConstructionException
	 *             If there is no root element, or the version can not be
	 *             found or is not recognized.
	 */
	public static boolean doesProcessRequireConversion(String xml)
		throws ProcessMediationObjectConstructionException {

		XMLObject xmlObject = new XMLObject(xml);
		Element root = xmlObject.toElement();
		if (root == null) {
			// did not contain a root element
			throw new ProcessMediationObjectConstructionException(DesignerMsg
					.getMessage("NoRootElement_txt"));
		}
		
		String strAttrVersion = getVersionAttributeString(root);
		if (strAttrVersion != null) {
			// we got the version from somewhere
			return verifyProcessVersion(strAttrVersion) ;
		}
		
		// the version was found neither in the root element nor in a
		//   top level process.
		throw new ProcessMediationObjectConstructionException(DesignerMsg
				.getMessage("ProcessVersionNotFound"));

	}

	/**
	 * @param strVersion
	 * @return true if this process requires conversion, false otherwise.
	 * @throws ProcessMediationObjectConstructionException
	 */
	private static boolean verifyProcessVersion(String strVersion)
			throws ProcessMediationObjectConstructionException {
		//    Must start with a number followed by a period.
		//    Then a sequence of digits before any non-numeric data
		//    Then any remaining characters.
		int verLen = strVersion.length();
		int dotInx = strVersion.indexOf('.');

		if (dotInx < 1) {
			throw new ProcessMediationObjectConstructionException(DesignerMsg
					.getMessage("UnrecognizedProcessVersion",
							new Object[] { strVersion }));
		}
		String strMajor = strVersion.substring(0, dotInx);
		String strNext = strVersion.substring(dotInx + 1);
		int major;
		try {
			major = Integer.parseInt(strMajor);
		} catch (NumberFormatException nfEx) {
			throw new ProcessMediationObjectConstructionException(DesignerMsg
					.getMessage("UnrecognizedProcessVersion",
							new Object[] { strVersion }));
		}

		if (dotInx + 1 == verLen) {
			throw new ProcessMediationObjectConstructionException(DesignerMsg
					.getMessage("UnrecognizedProcessVersion",
							new Object[] { strVersion }));
		}

		int numericMinor = 0;
		int position = dotInx;
		char digit;
		boolean firstMinor = true;
		while (++position < verLen) {
			digit = strVersion.charAt(position);
			if (digit >= '0' && digit <= '9') {
				numericMinor *= 10;
				numericMinor += digit - '0';
				firstMinor = false;
				continue;
			}

			if (firstMinor) {
				// non digit after period.
				throw new ProcessMediationObjectConstructionException(DesignerMsg
						.getMessage("UnrecognizedProcessVersion",
								new Object[] { strVersion }));
			} else {
				// passed the numeral minor digit sequence
				break;
			}

		}
		String alphaMinor = null;
		if (position < verLen) {
			alphaMinor = strVersion.substring(position);
		}

		if (major != 5 
		    && major != 10) {
			// this is a version we KNOW we need to 
			//   ignore
			return false;
		}
		
		return true;
	}

}
