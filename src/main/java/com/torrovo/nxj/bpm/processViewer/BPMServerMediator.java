/*
 * Connects the process viewer to a BPM engine and paints a drawing with the progress of a running
 * process. All engine calls go through one static proxy that an authenticateUser overload sets up:
 * either an XML proxy that logs in with a username and password, or a proxy given an existing
 * token. Query methods return root process instances, or maps from object id to engine object
 * built from process-tree requests, including a walk up a process's ancestors.
 * convertDrawingToStatusMap then colors each subprocess fig by its state and draws the edges the
 * run has taken in bold red, first process-to-node lines, then the logic, join and start edges
 * that those lines satisfy. setGraphicsProperties must run before any coloring, since the PF_
 * color fields stay null until it does.
 */
package com.torrovo.nxj.bpm.processViewer;

import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.JoinBarNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.LogicNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StartNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.BPMObjects;
import com.torrovo.nxj.bpm.engine.BPMResponse;
import com.torrovo.nxj.bpm.engine.client.BPMProxy;
import com.torrovo.nxj.bpm.engine.client.BPMProxyException;
import com.torrovo.nxj.bpm.engine.client.EJBBPMProxy;
import com.torrovo.nxj.bpm.engine.client.QueryCriteria;
import com.torrovo.nxj.bpm.engine.client.XMLBPMProxy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.requests.Login;
import com.torrovo.nxj.bpm.engine.requests.LoginResponse;
import com.torrovo.nxj.bpm.engine.requests.QueryProcessTree;
import com.torrovo.nxj.bpm.processViewer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.processViewer.graphics.ProcessViewerApplet;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigNode;

public class BPMServerMediator {

    /**
     * Static, so every mediator instance shares it. The username overload of authenticateUser
     * always replaces it, the token overload creates one only when none exists, and getBPMProxy
     * creates an XML proxy on demand.
     */
    private static BPMProxy engineProxy;

    private static Color color_started = Color.green;
    private static Color color_unstarted = Color.orange;
    private static Color color_finished = Color.lightGray;
    /**
     * Each PF_ field is set only by setGraphicsProperties from the graphics configuration, and
     * setColorAccordingToState applies them to figs exactly as they are.
     */
    private static Color PF_FINISHED_OUTLINECOLOR;
    private static Color PF_FINISHED_TEXTCOLOR;
    private static Color PF_FINISHED_FILLCOLOR;
    private static Color PF_STARTED_OUTLINECOLOR;
    private static Color PF_STARTED_TEXTCOLOR;
    private static Color PF_STARTED_FILLCOLOR;
    private static Color PF_UNSTARTED_OUTLINECOLOR;
    private static Color PF_UNSTARTED_TEXTCOLOR;
    private static Color PF_UNSTARTED_FILLCOLOR;
    private static Color PF_ABORTED_OUTLINECOLOR;
    private static Color PF_ABORTED_TEXTCOLOR;
    private static Color PF_ABORTED_FILLCOLOR;
    private static XMLBPMProxy engine;

    /**
     * Builds a fresh XML proxy aimed at the front desk URL and sends it a Login request. On
     * success the returned token goes both into the static authToken and onto the proxy, so every
     * later request carries it. Returns true only when a response arrived and its failed() flag is
     * false.
     */
    public boolean authenticateUser(String username, String password, String frontDeskURL) {
        boolean loginOK = false;
        engineProxy = new XMLBPMProxy();
        try {
            ((XMLBPMProxy) engineProxy).setURL(new URL(frontDeskURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            loginOK = false;
        }

        Login login = new Login();
        login.setUsername(username);
        login.setPassword(password);

        BPMResponse loginResponse = null;

        // A proxy exception leaves loginResponse null, which leads into the failure branch below,
        // so the method returns false.
        try {
            loginResponse = engineProxy.handleRequest(login);
        } catch (BPMProxyException rpe) {
            String errorMsg = "Login failed: " + rpe;
            ProcessViewerApplet.showMessage(errorMsg);
            loginOK = false;
        }

        // The cast relies on the engine answering a Login request with a LoginResponse.
        if (loginResponse != null && !loginResponse.failed()) {
            authToken = ((LoginResponse) loginResponse).getAuthToken();
            engineProxy.setAuthToken(authToken);
            loginOK = true;
        } else {
            String errorMsg = "Login failed.";
            if (loginResponse != null) {
                errorMsg = loginResponse.getMessage();
            }
            loginOK = false;
            // Clears the applet's static noError flag on every failed login, whether the response
            // was missing or reported failure.
            ProcessViewerApplet.noError = false;
        }

        return loginOK;
    }

    /**
     * Token login that does not contact the engine. It reuses any existing proxy and creates an
     * EJB proxy only when none exists. It then installs the token on the proxy and in the static
     * authToken field.
     */
    public boolean authenticateUser(String authenticationToken) {
        if (this.engineProxy == null) {
            this.engineProxy = new EJBBPMProxy();
        }
        // Runs after the proxy is created, so a null, empty or blank token such as "  " returns
        // false but still leaves a proxy in place, and the previous token stays stored.
        if (authenticationToken == null || authenticationToken.trim().length() == 0) {
            return false;
        }
        BPMServerMediator.authToken = authenticationToken;
        this.engineProxy.setAuthToken(BPMServerMediator.authToken);
        return true;

    }

    /**
     * Asks the engine for root processes that are instances, not definitions, with their statuses,
     * and returns the roots of the result. When the query throws, it shows a message and returns
     * null, so callers must check for null.
     */
    public Collection getInstanceProcesses() {
        QueryCriteria qc = new QueryCriteria();
        qc.setMustBeRoot(true);
        qc.setDepth(-1);

        qc.setMustBeDefinition(false); // false means to only get instances
        qc.setMustBeInstance(true);
        qc.setIncludeStatuses(true);

        BPMObjects engineObjects = new BPMObjects();
        try {
            engineObjects = engineProxy.query(qc, null);
        } catch (BPMProxyException rpe) {
            String errorMsg = "Login failed: " + rpe;
            ProcessViewerApplet.showMessage(errorMsg);
            return null;

        }
        return engineObjects.getRootProcesses();
    }

    /**
     * Delegates to the shared proxy. An authenticateUser or getBPMProxy call must have created it
     * first.
     */
    public void logOut() throws BPMProxyException {
        this.engineProxy.logout();
    }
    /**
     * Static, so the token from the most recent login is shared by every mediator and read again
     * by the token overload.
     */
    static String authToken;

    /**
     * Casts whatever the engine returns for this id to Process. Any other object type throws
     * ClassCastException.
     */
    public Process getProcess(BPMObjectId processId) throws BPMProxyException {
        return (Process) engineProxy.get(processId);
    }

    /**
     * Fetches the whole tree under the given process in one request, with operands, policies,
     * statuses and superprocess data. It indexes every returned object by its getId() value, the
     * key form that convertDrawingToStatusMap and getVisibleStatuses use for their lookups.
     * Returns null, after showing a message, when the request throws.
     */
    public Map getBPMObjectsForProcess(Process process) {

        Map processMediationMap = null;
        // The query starts at this process itself, so the process is part of the result along with
        // its descendants.
        BPMObjectId rootId = new BPMObjectId(process.getId());

        QueryProcessTree queryProcessTree = new QueryProcessTree(this.engineProxy.getAuthToken());
        queryProcessTree.setId(rootId);
        queryProcessTree.setDepth(-1);
        queryProcessTree.setIncludeOperands(true);
        queryProcessTree.setIncludePolicies(true);
        queryProcessTree.setIncludeStatuses(true);
        queryProcessTree.setIncludeSuperprocess(true);
        BPMResponse engineResponse = null;

        try {
            engineResponse = engineProxy.handleRequest(queryProcessTree);
        } catch (BPMProxyException e) {
            String errorMsg = "Can't retrieve process objects for the process, "
                    + process.getLabel() + "\n" + e.getMessage();
            ProcessViewerApplet.showMessage(errorMsg);
            engineResponse = null;
        }

        if (engineResponse == null) {
            return null;
        }

        // The engine returns the objects as a collection under the "resultSet" return value.
        Collection resultSet = (Collection) engineResponse.getReturnValues().get("resultSet");

        processMediationMap = new HashMap();

        Iterator iter = resultSet.iterator();
        while (iter.hasNext()) {
            ProcessMediationObject pmo = (ProcessMediationObject) iter.next();

            // If two objects share an id, the one iterated later replaces the earlier one in the
            // map.
            processMediationMap.put(pmo.getId(), pmo);
        }

        return processMediationMap;

    }

    /**
     * Adds the given process's ancestors, with their statuses, into the caller's map, fetching one
     * parent per request. It stops when it reaches a process without a parent. If a request
     * throws, it shows a message and returns, and the ancestors added so far stay in the map.
     */
    public void getProcessMediationObjects(Process process, Map processMediationMap) {

        BPMObjectId parentId = process.getParent();

        QueryProcessTree queryProcessTree = new QueryProcessTree(this.engineProxy.getAuthToken());
        BPMResponse engineResponse = null;

        // Example: for process C whose parent is B and whose grandparent is A, the first pass
        // queries B and finds A as B's parent. The second pass queries A, finds no parent, and the
        // loop ends. The same request object is reused, and its settings are rewritten each pass.
        while (parentId != null) {
            queryProcessTree.setId(parentId);
            queryProcessTree.setDepth(0);
            queryProcessTree.setIncludeOperands(false);
            queryProcessTree.setIncludePolicies(false);
            queryProcessTree.setIncludeStatuses(true);
            queryProcessTree.setIncludeSuperprocess(false);


            try {
                engineResponse = engineProxy.handleRequest(queryProcessTree);
            } catch (BPMProxyException e) {
                String errorMsg = "Can't retrieve process objects for the process, "
                        + process.getLabel() + "\n" + e.getMessage();
                ProcessViewerApplet.showMessage(errorMsg);
                engineResponse = null;
            }

            if (engineResponse == null) {
                return;
            }

            HashSet resultSet = (HashSet) engineResponse.getReturnValues().get("resultSet");
            // Resetting parentId before the scan makes the loop end unless the result names
            // another parent.
            parentId = null;

            Iterator iter = resultSet.iterator();
            while (iter.hasNext()) {
                ProcessMediationObject pmo = (ProcessMediationObject) iter.next();
                processMediationMap.put(pmo.getId(), pmo);

                // parentId ends as the parent of the last Process seen in the set. If the result
                // has no Process at all, parentId stays null and the walk stops.
                if (pmo instanceof Process) {
                    parentId = ((Process) pmo).getParent();
                }
            }
        }
    }

    /**
     * Works in two passes over the parent process's subprocesses. The first pass colors each drawn
     * subprocess fig and records its start and end dates as an Activity. The second pass needs
     * those activities, because an edge is highlighted only when its target started at or after
     * its source ended. Returns at once when the panel has no drawing mediator.
     */
    public void convertDrawingToStatusMap(DrawingPanel drawingPanel) {
        DrawingMediator drawingMediator = drawingPanel.getDrawingMediator();

        if (drawingMediator == null) {
            return;
        }

        Process parentProcess = drawingMediator.getParentProcess();

        Transitions transitions = new Transitions();

        Activities activities = new Activities();

        Vector vTraversedPath = new Vector();

        // Get global properties saved in the Graphics configuration file.
        Properties graphicsConfig = ViewerUtils.graphicsConfig;

        Map processMediationMap = drawingMediator.getProcessMediationMap();

        //
        //Iterate through subprocesses of the parent activity
        //
        Iterator iter = parentProcess.getSubprocesses().iterator();
        while (iter.hasNext()) {
            BPMObjectId id = (BPMObjectId) iter.next();
            Process subActivity = (Process) processMediationMap.get(id.getId());	// Get ProcessMedationObject by ProcessID in a parent object
            DesignerBaseFig processFig = (DesignerBaseFig) drawingMediator.getFigFromMap(subActivity);	// Get the fig drawn for the subprocess
            // Subprocesses without a drawn fig are skipped, so they get no color and no Activity
            // entry. Edges into them can then only match the stop or logic branches later on.
            if (processFig == null) {
                continue;
            }

            // Get actual start and end times of the activity
            Activity activity = new Activity(processFig.getId(), subActivity.getStartDateObj(), subActivity.getEndDateObj());
            // Activities are keyed by fig id, not process id, because displayTraversedPath looks
            // them up with line.getDestFigNode().getId().
            activities.addActivity(activity);

            int state = subActivity.getState();

            boolean isParent = !subActivity.getSubprocesses().isEmpty();

            //
            // Set fig's color according to the process state
            //
            setColorAccordingToState(graphicsConfig, processFig, state, isParent);
        }

        // Replaces the empty Activities that Transitions creates for itself with the list just
        // filled.
        transitions.setActivites(activities);

        //
        //Iterate through subprocesses of the parent activity
        //
        iter = parentProcess.getSubprocesses().iterator();
        while (iter.hasNext()) {
            BPMObjectId id = (BPMObjectId) iter.next();
            Process subActivity = (Process) processMediationMap.get(id.getId());

            // Edges from every finished subprocess go into one vector, so the node checks that
            // follow see the whole traversal at once.
            vTraversedPath.addAll(displayTraversedPath(drawingMediator, subActivity, transitions));
        }

        if (vTraversedPath != null) {
            // Second stage: with all process-to-node edges known, logic, join and start nodes
            // decide which of their own outgoing edges to highlight.
            displayTraversedPath(drawingMediator, vTraversedPath, transitions);
        }
    }

    /**
     * Recursively fills every part of a fig with light gray (220, 220, 220), except ProcessFig
     * parts, which keep their colors. Groups are not filled themselves; only their inner figs are.
     */
    private void grayFigColor(Fig fig) {

        if (fig instanceof ProcessFig) {
            // Process figs keep their colors.
        } else if (fig instanceof FigGroup) {
            FigGroup group = (FigGroup) fig;

            Iterator iter = group.getFigs().iterator();
            while (iter.hasNext()) {
                Fig innerFig = (Fig) iter.next();
                grayFigColor(innerFig);
            }
        } else {
            Color fillColor = fig.getFillColor();
            Color grayed = new Color(220, 220, 220);
            fig.setFillColor(grayed);
        }
    }

    /**
     * Highlights and returns the outgoing ProcessNodeLines of one subprocess that the run
     * followed. It acts only when the subprocess has a drawn fig, is finished and has a non-empty
     * start date; otherwise it returns an empty vector. A line qualifies if its label is one of
     * the visible status labels, or the any-status label in its localized or default text. Its
     * target must then be a started activity that began no earlier than this subprocess ended, or
     * a stop node, or a logic node.
     */
    private Vector displayTraversedPath(DrawingMediator drawingMediator, Process subprocess, Transitions transitions) {
        DesignerBaseFig processFig = (DesignerBaseFig) drawingMediator.getFigFromMap(subprocess);

        Vector vTraversedEdges = new Vector();
        Vector vDesignerEdges = null;

        Activities activities = transitions.getActivites();

        StopFig sf = new StopFig();
        LogicFig fd = new LogicFig(false);
        JoinBarFig jbf = new JoinBarFig(false);

        // Find outward transitions of a finished (state 3) subprocess

        if (processFig != null && subprocess.getState() == Process.STATE_FINISHED
                && subprocess.getStartDate() != null && !subprocess.getStartDate().equals("")) {
            Vector vStatusLabels = new Vector();

            // Collects the current status labels of this subprocess and of every ancestor. A line
            // labelled with a status set on a parent therefore also counts.
            getVisibleStatuses(subprocess, vStatusLabels, drawingMediator.getProcessMediationMap());

            // Get outward transitions
            vDesignerEdges = getOutwardEdges(processFig);

            // Hilite decided ProcessNodeLine
            ProcessNodeLine line = null;

            String anyStatusLabel =
                    AppletResourceLoader.getMessage("drawing.anyStatus", "(Any Status)");
            for (int i = 0; i < vDesignerEdges.size(); i++) {
                line = (ProcessNodeLine) vDesignerEdges.get(i);

                // Skip the line if it's not in the visible status bank.
                String text = line.getText();


                // If AnyStatus is selected or the line has the status, get the destination Activity

                if (vStatusLabels.contains(text) || text.compareTo(anyStatusLabel) == 0 || text.compareTo("(Any Status)") == 0) {
                    // A null result means the target is not a drawn subprocess, so the stop-node
                    // and logic-node branches below handle it.
                    Activity destActivity = activities.getActivity(line.getDestFigNode().getId());	// Activity is used for FigProcess only.
                    // dest activity wasn't traversed if it's not started. then skip the line.
                    if (destActivity != null) {
                        // A target with no start date was never reached, so its line stays plain.
                        if (destActivity.hasStarted()) {	// If activity has started, compare time stamps between activities

                            Date dateDestStart = destActivity.getStartDateObj();
                            Date dateSourceEnd = subprocess.getEndDateObj();
                            // Example: if the source ended at 10:00 and the target started at
                            // 10:05, compareTo is positive and the line is highlighted. If the
                            // target started at 09:55, it is negative and the line stays plain.
                            // Equal times give 0 and still count.
                            int intComparedDate = dateDestStart.compareTo(dateSourceEnd);
                            if (intComparedDate >= 0) {
                                // the destination activity started after this one ended, hilite the edge.
                                line.drawMeWithBoldStrokes(true);
                                line.setLineColor(Color.red);
                                line.getDestArrowHead().setFillColor(Color.red);

                                // Add the edge to traversed edges vector
                                vTraversedEdges.add(line);
                            }
                        }
                    } else if (line.getDestFigNode().getOwner() instanceof StopNode) {
                        // dest activity isn't a process
                        line.drawMeWithBoldStrokes(true);
                        line.setLineColor(Color.red);
                        line.getDestArrowHead().setFillColor(Color.red);

                        // Add the edge to traversed edges vector
                        vTraversedEdges.add(line);
                    } else if (line.getDestFigNode().getOwner() instanceof LogicNode) {
                        // Logic-node targets are highlighted without any time check. Whether the
                        // path goes on past them is decided later by the Vector overload of
                        // displayTraversedPath.
                        line.drawMeWithBoldStrokes(true);
                        line.setLineColor(Color.red);
                        line.getDestArrowHead().setFillColor(Color.red);

                        // Add the edge to traversed edges vector
                        vTraversedEdges.add(line);
                    }
                }
            }
        }

        return vTraversedEdges;
    }

    /**
     * Scans every fig on the root process's panel and collects the outgoing LogicEdges of nodes
     * the traversal reached, then draws them bold and red. Join bars need all counted inward edges
     * traversed, AND nodes need all inward edges, and OR nodes need at least one. A start node
     * passes when the root has a non-empty start date. Only edges from the first stage count as
     * traversed, so a LogicEdge leaving one logic node does not satisfy the next logic node.
     */
    private void displayTraversedPath(DrawingMediator drawingMediator, Vector vTraversedEdges, Transitions transitions) {
        Activities activities = transitions.getActivites();

        Vector vDesignerEdges = new Vector();

        // Going through logical nodes
        Process rootProcess = drawingMediator.getParentProcess();

        // Figs are taken from the panel that the mediator maps to the root process.
        DrawingPanel drawingPanel = drawingMediator.getDrawingPanelMap(rootProcess);

        Enumeration enumeration = drawingPanel.getEditor().figs();
        while (enumeration.hasMoreElements()) {


            Fig fig = (Fig) enumeration.nextElement();
            if (fig.getOwner() instanceof LogicNode) {
                // Check inward transitions
                Vector inwardEdges = getInwardEdges((DesignerBaseFig) fig);
                if (fig.getOwner() instanceof JoinBarNode) {
                    Vector revisedInwardEdges = new Vector();

                    Iterator iter = inwardEdges.iterator();
                    while (iter.hasNext()) {
                        FigEdge edge = (FigEdge) iter.next();

                        // Edges from the start node only count while the root process is neither finished (3) nor started (2)
                        if (edge.getSourceFigNode() instanceof StartFig) {
                            if (rootProcess.getState() != Process.STATE_FINISHED && rootProcess.getState() != Process.STATE_STARTED) {
                                revisedInwardEdges.add(edge);
                            }
                        } else {
                            revisedInwardEdges.add(edge);
                        }
                    }

                    // containsAll on an empty vector is true. So a join whose only inward edges
                    // come from the start node passes once the root has started or finished.
                    if (vTraversedEdges.containsAll(revisedInwardEdges)) {
                        vDesignerEdges.addAll((Collection) getOutwardEdges((DesignerBaseFig) fig));
                    }

                }


                // The AND or OR kind is read from the fig's private data text, compared ignoring
                // case, so "and" matches as well. A node with no inward edges passes the AND test,
                // because containsAll of an empty vector is true.
                if (((DesignerBaseFig) fig).getPrivateData().compareToIgnoreCase("AND") == 0) {
                    if (vTraversedEdges.containsAll(inwardEdges)) {
                        vDesignerEdges.addAll((Collection) getOutwardEdges((DesignerBaseFig) fig));
                    }
                } else if (((DesignerBaseFig) fig).getPrivateData().compareToIgnoreCase("OR") == 0) {

                    // With no traversed edges at all, an OR node never passes. Otherwise the loop
                    // stops at the first inward edge found among them.
                    if (vTraversedEdges != null && vTraversedEdges.size() > 0) {

                        boolean countTraversedPath = false;

                        for (int i = 0; inwardEdges.size() > i; i++) {
                            if (vTraversedEdges.contains(inwardEdges.get(i))) {
                                countTraversedPath = true;
                                break;
                            }
                        }

                        if (countTraversedPath) {
                            vDesignerEdges.addAll((Collection) getOutwardEdges((DesignerBaseFig) fig));
                        }
                    }
                }
            } else if (fig.getOwner() instanceof StartNode) {
                // Start edges are highlighted as soon as the root process has any non-empty start
                // date, whatever its state.
                if (rootProcess.getStartDate() != null && !rootProcess.getStartDate().equals("")) {
                    vDesignerEdges.addAll((Collection) getOutwardEdges((StartFig) fig));
                }
            }
        }

        LogicEdge logicEdge = null;
        // Styling happens only after the scan, so every collected edge gets the same bold line,
        // red line color and red arrow head.
        for (int i = 0; i < vDesignerEdges.size(); i++) {
            logicEdge = (LogicEdge) vDesignerEdges.get(i);
            logicEdge.drawMeWithBoldStrokes(true);
            logicEdge.setLineColor(Color.red);
            logicEdge.getDestArrowHead().setFillColor(Color.red);
        }
    }

    // Get Outward edges
    private Vector getOutwardEdges(DesignerBaseFig designerBaseFig) {
        Vector vEdges = new Vector();

        // Keeps only edges whose source is this fig. Process holders keep ProcessNodeLines, and
        // figs owned by a LogicNode or that are StartFigs keep LogicEdges. Edges of other kinds,
        // and edges of any other fig, are left out.
        Iterator iter = designerBaseFig.getFigEdges().iterator();
        while (iter.hasNext()) {
            FigEdge edge = (FigEdge) iter.next();

            // Get Outward edges only.
            if (edge.getSourceFigNode().equals(designerBaseFig)) {
                if (designerBaseFig instanceof FigProcessHolder && edge instanceof ProcessNodeLine) {
                    vEdges.add(edge);
                } else if (designerBaseFig.getOwner() instanceof LogicNode || designerBaseFig instanceof StartFig) {
                    if (edge instanceof LogicEdge) {
                        vEdges.add(edge);
                    }
                }
            }
        }

        return vEdges;
    }

    // Get Inward edges
    private Vector getInwardEdges(DesignerBaseFig designerBaseFig) {
        Vector vEdges = new Vector();

        // Keeps every edge that ends at this fig, of any type, without the type filter used by
        // getOutwardEdges. The AND and join checks therefore require all incoming edges, whatever
        // their kind.
        Iterator iter = designerBaseFig.getFigEdges().iterator();
        while (iter.hasNext()) {
            FigEdge edge = (FigEdge) iter.next();

            // Get Inward edges only.
            if (edge.getDestFigNode().equals(designerBaseFig)) {
                vEdges.add(edge);
            }
        }

        return vEdges;
    }

    // Collect the labels of the current statuses of the activity and its ancestors
    private void getVisibleStatuses(Process activity, Vector vStatusBank, Map processMediationMap) {

        // Recurses up the parent chain through the map, so the map must hold every ancestor and
        // each current status; getProcessMediationObjects is what adds the ancestors. Labels are
        // appended without removing duplicates.
        Iterator iter = activity.getCurrentStatuses().iterator();
        String statusId = null;
        while (iter.hasNext()) {
            statusId = ((BPMObjectId) iter.next()).getId();

            Status status = (Status) processMediationMap.get(statusId);

            vStatusBank.add(status.getLabel());
        }

        // continue looking for a parent up to the root process.
        if (activity.getParent() != null) {
            Process parentProcess = ((Process) processMediationMap.get(activity.getParent().getId()));
            getVisibleStatuses(parentProcess, vStatusBank, processMediationMap);
        }
    }

    /**
     * Hold transition data vector in here, to be synchronized with activities.
     *
     */
    class Transitions {

        private Vector vTransitions = new Vector();
        /**
         * Starts as an empty list, so getActivites is never null before setActivites is called.
         */
        private Activities activities = new Activities();

        public void addTransition(Transition transition) {
            vTransitions.add(transition);
        }

        public Vector getTransitions() {
            return vTransitions;
        }

        public void setActivites(Activities activities) {
            this.activities = activities;
        }

        public Activities getActivites() {
            return activities;
        }

        /**
         * Returns true only when the parent activity has an end date and the child activity has a
         * start date; it does not compare the two dates. Both ids must have activities, since the
         * lookup results are used without a null check.
         */
        public boolean isTraversed(String parentId, String childId) {
            // Look up activity status with the parent Id
            Activity parentActivity = activities.getActivity(parentId);
            Activity childActivity = activities.getActivity(childId);

            if (parentActivity.hasEnded() && childActivity.hasStarted()) {
                return true;
            }

            return false;
        }
    }

    class Transition {

        Transition() {
        }

        Transition(String parentId, String childId) {
            this.setParentId(parentId);
            this.setChildId(childId);
        }

        void setParentId(String parentId) {
            this.parentId = parentId;
        }

        void setChildId(String childId) {
            this.childId = childId;
        }

        public String getParentId() {
            return parentId;
        }

        public String getChildId() {
            return childId;
        }
        private String parentId;
        private String childId;
    }

    /**
     * Hold Activity vector here.
     *
     */
    class Activities {

        private Vector vActivities = new Vector();

        public void addActivity(Activity activity) {
            vActivities.add(activity);
        }

        public Vector getActivities() {
            return vActivities;
        }

        /**
         * Linear search that returns the first activity whose id equals the given one. With
         * duplicate ids the earlier entry wins, and when nothing matches it returns null.
         */
        public Activity getActivity(String id) {
            // Look up the activity with a specified ID
            for (int i = 0; i < vActivities.size(); i++) {
                Activity activity = (Activity) vActivities.get(i);
                if (activity.getId().equals(id)) {
                    return activity;
                }
            }

            return null;
        }
    }

    /**
     * Hold activity data here.
     *
     */
    class Activity {

        /**
         * Id starts as an empty string and both dates as null, so an activity built with the
         * no-argument constructor has neither started nor ended.
         */
        private String Id = "";
        private Date startDateObj = null;
        private Date endDateObj = null;

        Activity() {
        }

        Activity(String Id, Date startDateObj, Date endDateObj) {
            this.setId(Id);
            this.setStartDateObj(startDateObj);
            this.setEndDateObj(endDateObj);
        }

        void setId(String Id) {
            this.Id = Id;
        }

        void setStartDateObj(Date startDateObj) {
            this.startDateObj = startDateObj;
        }

        void setEndDateObj(Date endDateObj) {
            this.endDateObj = endDateObj;
        }

        public String getId() {
            return Id;
        }

        public Date getEndDateObj() {
            return endDateObj;
        }

        public Date getStartDateObj() {
            return startDateObj;
        }

        /**
         * Started and ended are judged only by whether a date is present, not by comparing with
         * the current time.
         */
        public boolean hasStarted() {
            if (this.getStartDateObj() == null) {
                return false;
            }

            return true;
        }

        public boolean hasEnded() {
            if (this.getEndDateObj() == null) {
                return false;
            }

            return true;
        }
    }

    /**
     * Asks for root processes that are definitions rather than instances. Any proxy exception
     * passes to the caller.
     */
    private BPMObjects getRootDefinitions() throws BPMProxyException {

        // Create query criteria to get root process definitions only

        QueryCriteria criteria = new QueryCriteria();

        criteria.setMustBeDefinition(true);
        criteria.setMustBeRoot(true);

        // Query process tree and retrieve sets

        BPMObjects rootObjects = engineProxy.query(criteria, null);

        return rootObjects;
    }

    /**
     * Returns null for null input. Otherwise it fetches the definition process whose id the
     * instance holds in getProcessDefinition.
     */
    public Process getCorrespondingDefinition(Process instanceProcess) throws BPMProxyException {
        if (instanceProcess == null) {
            return null;
        }

        return (Process) engineProxy.get(instanceProcess.getProcessDefinition());
    }

    /**
     * Creates an XML proxy if none exists yet. This method sets no URL or token on it.
     */
    public BPMProxy getBPMProxy() {
        if (engineProxy == null) {
            engineProxy = new XMLBPMProxy();
        }
        return engineProxy;
    }

    // States: 3 finished, 2 started, 4 aborted, anything else unstarted
    private void setColorAccordingToState(Properties graphicsConfig, FigNode fig, int state, boolean isParent) {
        // Example: a state equal to Process.STATE_STARTED gets the three PF_STARTED colors for
        // outline, text and fill. Any state other than finished, started or aborted gets the
        // unstarted colors, except that a FigDecision keeps its current colors in that case.
        if (state == Process.STATE_FINISHED) {
            fig.setLineColor(PF_FINISHED_OUTLINECOLOR);
            fig.setTextColor(PF_FINISHED_TEXTCOLOR);
            fig.setFillColor(PF_FINISHED_FILLCOLOR);
        } else if (state == Process.STATE_STARTED) {
            fig.setLineColor(PF_STARTED_OUTLINECOLOR);
            fig.setTextColor(PF_STARTED_TEXTCOLOR);
            fig.setFillColor(PF_STARTED_FILLCOLOR);
        } else if (state == Process.STATE_ABORTED) {
            fig.setLineColor(PF_ABORTED_OUTLINECOLOR);
            fig.setTextColor(PF_ABORTED_TEXTCOLOR);
            fig.setFillColor(PF_ABORTED_FILLCOLOR);
        } else {
            if (!(fig instanceof FigDecision)) {
                fig.setLineColor(PF_UNSTARTED_OUTLINECOLOR);
                fig.setTextColor(PF_UNSTARTED_TEXTCOLOR);
                fig.setFillColor(PF_UNSTARTED_FILLCOLOR);
            }
        }
    }

    /**
     * Reads twelve colors from ViewerUtils.graphicsConfig, four states with outline, text and fill
     * each, and stores them in the static PF_ fields. Each key falls back to a default string of
     * three space-separated numbers. For example, a missing PF_STARTED_FILLCOLOR key passes "153
     * 255 153" to makeColorFromString. It reads the configuration at call time, so it must run
     * after graphicsConfig is loaded and before any figs are colored.
     */
    public static void setGraphicsProperties() {
        PF_FINISHED_OUTLINECOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_FINISHED_OUTLINECOLOR", "0 0 0"));
        PF_FINISHED_TEXTCOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_FINISHED_TEXTCOLOR", "0 0 0"));
        PF_FINISHED_FILLCOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_FINISHED_FILLCOLOR", "204 204 204"));
        PF_STARTED_OUTLINECOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_STARTED_OUTLINECOLOR", "0 153 51"));
        PF_STARTED_TEXTCOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_STARTED_TEXTCOLOR", "0 0 0"));
        PF_STARTED_FILLCOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_STARTED_FILLCOLOR", "153 255 153"));
        PF_UNSTARTED_OUTLINECOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_UNSTARTED_OUTLINECOLOR", "54 87 140"));
        PF_UNSTARTED_TEXTCOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_UNSTARTED_TEXTCOLOR", "0 0 0"));
        PF_UNSTARTED_FILLCOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_UNSTARTED_FILLCOLOR", "199 209 227"));
        PF_ABORTED_OUTLINECOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_ABORTED_OUTLINECOLOR", "0 0 0"));
        PF_ABORTED_TEXTCOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_ABORTED_TEXTCOLOR", "0 0 0"));
        PF_ABORTED_FILLCOLOR =
                ViewerUtils.makeColorFromString(ViewerUtils.graphicsConfig.getProperty("PF_ABORTED_FILLCOLOR", "255 255 255"));
    }
}
