package com.torrovo.nxj.bpm.designer;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.DesignerNode;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientLabelPathToIdMapperAndCreator;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusBuilder;
import com.torrovo.nxj.bpm.util.UniqueId;
import com.torrovo.nxj.bpm.xml.XMLObject;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.JOptionPane;
import org.jdom.Element;
import org.tigris.gef.presentation.Fig;

public class XMLDrawingManager {

  protected DrawingMediator drawingMediator;
  protected ClientLabelPathToIdMapperAndCreator labelPathToIdMapper;
  protected Map processMediationMap;
  private static boolean endOfLoadingShouldSave = false;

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
          LabelPath labelPath = getLabelPathFromElement(statusElement.getChild("label_path"));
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
            LabelPath labelPath = getLabelPathFromElement(policyElement.getChild("label_path"));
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
          LabelPath labelPath = getLabelPathFromElement(connection.getChild("label_path"));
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
          return;
      }
      if (connectedTo.equals("logic")) {
        String id = connection.getChildTextTrim("id");
        Integer logicId = null;
        if (id != null) {
          try {
            logicId = new Integer(id);
          } catch (NumberFormatException e) {
            Designer.logger.error(DesignerMsg.getMessage("InvlaidLogicId_txt"), e);
            return;
          }
        }
        if (logicId == null) {
          return;
        }
        DesignerBaseFig logicGO = (DesignerBaseFig) logicMap.get(logicId);
        if (logicGO == null)
          return;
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
            return;
          }
        } else {
          // Without an id element the default stop id 0 is used.
          stopId = new Integer(0);
        }
        if (stopId == null) {
          return;
        }
        DesignerBaseFig stopGO = (DesignerBaseFig) stopMap.get(stopId);
        if (stopGO == null)
          return;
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
            DesignerPolicy policy = new DesignerPolicy((Policy) policyBuilder.build(e));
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
            DesignerPolicy policy = new DesignerPolicy((Policy) policyBuilder.build(e));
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
}
