package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.LogicConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.NoteFigConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeStatus;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerFigPoly;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.PolicyDialogAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.ClipboardProcess;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.util.Template;
import com.torrovo.nxj.bpm.xml.XMLObject;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.JOptionPane;
import org.jdom.Element;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.presentation.Fig;

/**
 * <b>Handles the saving and loading of process plans from meta data.</b><br>
 * XMLDrawingManager manages the conversion between process plans saved in
 * meta data and process plans in the Designer.
 */
public class XMLDrawingManager {

    /** Map used to dereference the ids of process mediation objects */
    protected Map processMediationMap;
    /** Whether we are currently adding the policy metadata to a subprocess or not */
    protected boolean isGettingASubprocess = false;
    protected com.torrovo.nxj.bpm.engine.processMediation.Process currentRootProcess = null;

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
            if (!policy.getPolicyType().equals(DesignerPolicy.TYPE_CUSTOM)) {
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
        if (startGO instanceof JoinBarFig) {
            Point srcPt = (Point) v.get(0);
            ((JoinBarFig)startGO).setPortFigLocation(srcPortIndex, srcPt.x, srcPt.y);
        }
        if (endGO instanceof JoinBarFig) {
            Point destPt = (Point) v.get(v.size() - 1);
            ((JoinBarFig)endGO).setPortFigLocation(destPortIndex, destPt.x, destPt.y);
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
}
