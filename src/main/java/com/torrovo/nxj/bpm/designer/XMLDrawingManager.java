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

/**
 * This is responsible for saving and loading everything associated with
 * a diagram into an XML file.
 */
public class XMLDrawingManager {
	protected DrawingMediator drawingMediator;
	protected Font statusFont = new Font("Dialog", Font.PLAIN, 11);
	
	protected ClientIdToLabelPathMapper idToLabelPathMapper;
	protected ClientLabelPathToIdMapperAndCreator labelPathToIdMapper;
	// Used to resolve ids of process mediation objects.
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
	protected boolean isGettingASubprocess = false;
	protected com.torrovo.nxj.bpm.engine.processMediation.Process currentRootProcess = null;

	public static final String KEY_DRAWING = "Drawing";
	private boolean hasMultipleStatusHavingSameConditions = false;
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
							if ( isGettingASubprocess )
							{
								labelPath = ProcessMediation.getLabelPath(new BPMObjectId(currentRootProcess.getId()), processMediationMap);
							}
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

}
