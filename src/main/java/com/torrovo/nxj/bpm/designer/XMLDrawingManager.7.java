package com.torrovo.nxj.bpm.designer;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdCreateNode;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import org.jdom.CDATA;
import org.jdom.Element;

public class XMLDrawingManager {

    /** The drawing mediator */
    protected DrawingMediator drawingMediator;

    /** A map of object ids to process mediation objects */
    protected Map processMediationMap;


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
                    Object data = (Object) miniIter.next();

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
}
