/*
 * Holds one clipboard or drag selection from the process tree and offers it through AWT data
 * flavors. The selection is either a single ACE, status, designer operand, designer policy or
 * clipboard process, or a Vector of nested single-item selections. getXML writes the selection as
 * a JDOM element rooted at processTree_node. The Element constructor rebuilds a selection from
 * such an element using the engine's XML builders, and clone relies on this round trip to make a
 * separate copy. The six static flavors are shared by every instance and are recreated by
 * createFlavors at the end of each constructor, while getXML and getLabel follow the item that
 * getAvailableTransferData picks.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.ClipboardProcess;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationException;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ACEBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ACEConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ACEOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ACLConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.BPMObjectIdConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ChangeConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ConditionConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.TimerSpecConstructionException;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.awt.Dimension;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;
import org.jdom.IllegalAddException;

public class ProcessTreeSelection implements DesignerTransferable, ClipboardOwner, Cloneable {
	/**
	 * Package prefixes that createFlavors joins with simple class names to load the flavors'
	 * representation classes by name.
	 */
	private static final String BPM_PATH = "com.torrovo.nxj.bpm.engine.processMediation.";
	/**
	 * Name of the root element that getXML writes; the Element constructor reads the children of
	 * this root.
	 */
	public static final String S_PROCESSTREE_NODE = "processTree_node";
    private static final String BPM_DESIGNER_PATH = "com.torrovo.nxj.bpm.designer.processMediation.";
    
    /**
     * These are static and shared by all instances. Each is null until createFlavors first runs,
     * and each is replaced with a new DataFlavor every time any constructor finishes.
     */
    public static DataFlavor aceFlavor;
    public static DataFlavor statusFlavor;
    public static DataFlavor operandFlavor;
    public static DataFlavor policyFlavor;
    public static DataFlavor processFlavor;
    public static DataFlavor vectorFlavor;

    /**
     * Each constructor sets at most one of these six fields. getAvailableTransferData returns the
     * first non-null one in the order process, operand, policy, status, ACE, group.
     */
    private ACE 				selectedACE;
    private Status 				selectedStatus;
    private DesignerOperand 	selectedOperand;
    private DesignerPolicy 		selectedPolicy;  
    private ClipboardProcess 		selectedProcess;
    /**
     * Holds ProcessTreeSelection items that each wrap one object; getXML skips entries of any
     * other type.
     */
    private Vector 				selectedGroup;
    /**
     * The tree and node the selection was taken from, recorded by setOriginalSelectedData and
     * returned unchanged by the getters.
     */
    private ProcessTree 	    processTree 	= null;
    private DefaultMutableTreeNode 	dataSource 	= null;
    
    /**
     * Defaults to copy. clone does not carry this value over, so a clone always starts with
     * PASTE_COPY.
     */
    private int 				pasteMode 		= PASTE_COPY;
    
 	/**
 	 * Built from the static flavors when the instance is created, which is before its constructor
 	 * calls createFlavors; getTransferDataFlavors overwrites it with the current static values.
 	 */
 	private DataFlavor[] 		supportedFlavors = { 
 		vectorFlavor,   
 		aceFlavor,                          
 		statusFlavor,               
 		operandFlavor,                  
 		policyFlavor,                     
 		processFlavor,        
 };
 	
 	
 	/**
 	 * Stores the given Vector itself, so later changes to that Vector show in this selection.
 	 */
 	public ProcessTreeSelection(Vector vGroup){
 		selectedGroup = vGroup;
 		createFlavors();
 	}

    /**
     * Stores a status, operand, policy or process in the matching field. Operands are cast to
     * DesignerOperand and processes to ClipboardProcess, so callers must pass those subclasses.
     * Any other object leaves every field null, and getAvailableTransferData then returns null.
     */
    public ProcessTreeSelection(ProcessMediationObject PMO) {
        if (PMO instanceof Status) {
            selectedStatus = (Status) PMO;
        } else if (PMO instanceof Operand) {
            selectedOperand = (DesignerOperand)PMO;
        } else if (PMO instanceof DesignerPolicy) {
            selectedPolicy = (DesignerPolicy)PMO;
        } else if (PMO instanceof com.torrovo.nxj.bpm.engine.processMediation.Process) {
            selectedProcess = (ClipboardProcess) PMO;
        }
        createFlavors();
    }


    public ProcessTreeSelection(ACE ace) {
        selectedACE = ace;
        createFlavors();
    }


    /**
     * Passes rebuildPolicyMetadata as true; clone uses this form.
     */
    public ProcessTreeSelection(Element treeNodeData) {
    	this(treeNodeData, true);
    }

    /**
     * Rebuilds a selection from a processTree_node element of the kind getXML writes. With two or
     * more children, each known child becomes its own single-item selection in selectedGroup, and
     * children with unknown names are skipped. With one child, only that child is read into a
     * single field, so a group of one comes back as a plain item. Every construction failure is
     * logged with a short description and swallowed, which can leave the object empty, and
     * createFlavors still runs afterwards.
     */
    @SuppressWarnings("unchecked")
    public ProcessTreeSelection(Element treeNodeData, boolean rebuildPolicyMetadata) {

        Iterator iter = treeNodeData.getChildren().iterator();

        try {

            if (treeNodeData.getChildren().size() > 1){
                selectedGroup = new Vector();
                while (iter.hasNext()) {
                    Element elem = (Element) iter.next();
                    if (elem.getName().compareTo("process") == 0) {
                        com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder builder = new com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder();
                        selectedGroup.add(new ProcessTreeSelection(builder.build(elem)));
                    } else if (elem.getName().compareTo("operand") == 0) {
                        OperandBuilder builder = new OperandBuilder();
                        DesignerOperand operand = new DesignerOperand(builder.build(elem));
                        selectedGroup.add(new ProcessTreeSelection(operand));
                    } else if (elem.getName().compareTo("status") == 0) {
                        StatusBuilder builder = new StatusBuilder();
                        selectedGroup.add(new ProcessTreeSelection(builder.build(elem)));
                    } else if (elem.getName().compareTo("policy") == 0) {
                        PolicyBuilder builder = new PolicyBuilder();
                        DesignerPolicy policy = new DesignerPolicy(builder.build(elem));
                        // The policy's parameters are restored from the metadata XML kept in its
                        // KEY_POLICY_METADATA attribute before the policy is wrapped.
                        DesignerPolicy.loadParameterDetails(policy.getAttribute(DesignerPolicy.KEY_POLICY_METADATA), policy, true);
                        selectedGroup.add(new ProcessTreeSelection(policy));
                    } else if (elem.getName().compareTo("ace") == 0) {
                        ACEBuilder builder = new ACEBuilder();
                        selectedGroup.add(new ProcessTreeSelection(builder.build(elem)));
                    }
                }
            } else {
                // Reads only the first child. With no children this call throws
                // NoSuchElementException, which the final catch logs, leaving every field null.
                Element content = (Element) iter.next();
                if (content.getName().compareTo("status") == 0) {
                    StatusBuilder builder = new StatusBuilder();
                    selectedStatus = builder.build(content);

                } else if (content.getName().compareTo("operand") == 0) {
                    OperandBuilder builder = new OperandBuilder();
                    selectedOperand = new DesignerOperand(builder.build(content));
                    
                } else if (content.getName().compareTo("policy") == 0) {
                    PolicyBuilder builder = new PolicyBuilder();
                    selectedPolicy = new DesignerPolicy(builder.build(content));
                    // Applies the same metadata step as the group branch, this time to the single
                    // policy.
                    DesignerPolicy.loadParameterDetails(selectedPolicy.getAttribute(DesignerPolicy.KEY_POLICY_METADATA), selectedPolicy, true);
                    
                } else if (content.getName().compareTo("objects") == 0) {
                    // get the process
                    Element elem_process = content;
                    // A process arrives as an objects element carrying the fig child that getXML
                    // appends; the size inside that child sets the size of the new ProcessFig.
                    Element elem_fig = elem_process.getChild("fig");
                    //extract the figure
                    ProcessFig fig = new ProcessFig();
                    Element elem_size = elem_fig.getChild("size");
                    XMLDrawingManager.setSizeFromElement(fig, elem_size);
                    XMLDrawingManager.getPointFromElement(elem_fig.getChild("point"));
                    
                    new com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder();
                    // get the XMLObject for the process Element
                    XMLObject xmlObj = new XMLObject(elem_process);
                    // Detaching the element removes it from treeNodeData, so the caller's element
                    // loses this child. The XMLObject made just above already wraps the element
                    // for the pretty string.
                    elem_process.getParent().removeContent(elem_process); 
                    String processDefinition = xmlObj.prettyString();
                    XMLDrawingManager xmlDrawingManager = new XMLDrawingManager();
                    // A fresh map collects the objects the manager creates while parsing. It is
                    // then stored on the clipboard process so getXML can give it back to a manager
                    // when writing.
                    HashMap processMediationMap = new HashMap();
                    xmlDrawingManager.setProcessMediationMap(processMediationMap);
                    com.torrovo.nxj.bpm.engine.processMediation.Process process = null;
                    // A parse failure is only logged at debug level, and selectedProcess stays
                    // null.
                    try {
                    	process = xmlDrawingManager.getProcessFromXML(processDefinition, processMediationMap, true);
					} catch (ProcessMediationException pmue) {
						Designer.logger.debug(pmue);
					}
                    if (process != null) {
	                    selectedProcess = new ClipboardProcess(process, fig);
	                    selectedProcess.setProcessMediationMap(processMediationMap);
						// Walks every parsed object and fixes up each Policy from its metadata
						// XML; each Policy is cast to DesignerPolicy.
						Iterator iter2 = processMediationMap.values().iterator();
						while (iter2.hasNext()) {
							Object item = iter2.next();
							if (item instanceof Policy) {
								DesignerPolicy policy = (DesignerPolicy) item;
								String xml = policy.getAttribute(DesignerPolicy.KEY_POLICY_METADATA);
								XMLObject xmlObject = new XMLObject(xml);
	                            Element rootEle = xmlObject.toElement();
								// Without readable metadata, the policy falls back to the custom
								// type with no parameters, and the loop moves on to the next
								// object.
								if (rootEle == null) {
									Designer.logger.error("root element of policy meta data was null");
									policy.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
									policy.setParameters(new HashMap());
									continue;
								}
	                            String policyType = rootEle.getChildTextTrim("policy_type");
								policy.setPolicyType(policyType);
								// Parameters are reloaded from the metadata only during a paste,
								// and only when this selection is not the local clipboard's
								// current content; otherwise the policy keeps just its type.
								if ((DesignerCmdGenEdit.CURRENT_OPERATION == DesignerCmdGenEdit.PASTE) && (this != DesignerFrameListener.getLocalClipboard().getContents(this))) {
									Element elem_parameters = rootEle.getChild("parameters");
									if(elem_parameters == null) {
	                                    policy.setParameters(new HashMap());
	                                    continue;
	                                }
									DesignerPolicy.setPolicyParameters(elem_parameters, policy, null, true);
								}
							}
						}
                    }
                } else if (content.getName().compareTo("ace") == 0) {
                    ACEBuilder builder = new ACEBuilder();
                    selectedACE = builder.build(content);
                }
            }
        } catch (BPMObjectIdConstructionException ex) {
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {"BPM Object ID of PMO"});
            Designer.logger.error(errorMessage, ex);
        } catch (StatusConstructionException ex) {
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {"status"});
            Designer.logger.error(errorMessage, ex);
        } catch (OperandConstructionException ex) {
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {"operand"});
            Designer.logger.error(errorMessage, ex);
        } catch (PolicyConstructionException ex) {
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {"policy"});
            Designer.logger.error(errorMessage, ex);
        } catch (ProcessConstructionException ex) {
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {"process"});
            Designer.logger.error(errorMessage, ex);
        }catch (ACEConstructionException ex) {
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {"ACE"});
            Designer.logger.error(errorMessage, ex);
        }catch (ACLConstructionException ex) {
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {"ACL"});
            Designer.logger.error(errorMessage, ex);
        }catch (ConditionConstructionException ex) {
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {"pre condition of a process"});
            Designer.logger.error(errorMessage, ex);
        }catch (ChangeConstructionException ex) {
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {"change condition of a process"});
            Designer.logger.error(errorMessage, ex);
        }catch (TimerSpecConstructionException ex) {
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {"timer spec of a process"});
            Designer.logger.error(errorMessage, ex);
        }catch (Exception e){
            String errorMessage = DesignerMsg.getMessage("ErrorRebuilingClipObject_fmt", new Object[] {" "});
            Designer.logger.error(errorMessage , e);
        }
        createFlavors();
    }


    /**
     * Rebuilds the array on every call so it reflects the static flavors as createFlavors last set
     * them, with the group flavor listed first.
     */
    public DataFlavor[] getTransferDataFlavors() {
        supportedFlavors = new DataFlavor[] { vectorFlavor, aceFlavor, statusFlavor, operandFlavor, policyFlavor, processFlavor };
        return supportedFlavors;
    }


    /**
     * Accepts any of the six flavors whatever this instance holds, so getTransferData can still
     * return null for a supported flavor.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(vectorFlavor)	||  
        		flavor.equals(aceFlavor)		|| 
        		flavor.equals(statusFlavor)	|| 
        		flavor.equals(operandFlavor) 	|| 
        		flavor.equals(policyFlavor)  	|| 
        		flavor.equals(processFlavor)) {
            return true;
        }
        return false;
    }


    /**
     * Returns the field that matches the flavor, which is null when that kind is not held. An
     * unknown flavor also yields null rather than an exception.
     */
    public Object getTransferData(DataFlavor flavor) {
    	if (flavor.equals(vectorFlavor)) {
            return selectedGroup;
        }
        if (flavor.equals(aceFlavor)) {
            return selectedACE;
        }
        if (flavor.equals(statusFlavor)) {
            return selectedStatus;
        }
        if (flavor.equals(operandFlavor)) {
            return selectedOperand;
        }
        if (flavor.equals(policyFlavor)) {
            return selectedPolicy;
        }
        if (flavor.equals(processFlavor)) {
            return selectedProcess;
        }
        
        return null;
    }


    /**
     * Left empty, so losing clipboard ownership changes nothing in this selection.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }


    /**
     * Loads each representation class by name and replaces all six shared flavors, so instances
     * made earlier also see the new objects through getTransferDataFlavors. DataFlavor equality
     * compares the MIME type and the representation class but not the readable name, so the
     * flavors are told apart by their classes. If a class cannot be found, the stack trace is
     * printed, flavors assigned before that point keep their new values, and the rest keep their
     * old ones.
     */
    @SuppressWarnings("unchecked")
    public static void createFlavors() {
        try {
            aceFlavor 		= new DataFlavor(Class.forName(BPM_PATH + "ACE"), "ace");
            statusFlavor 	= new DataFlavor(Class.forName(BPM_PATH + "Status"),"ace");
            operandFlavor 	= new DataFlavor(Class.forName(BPM_DESIGNER_PATH + "DesignerOperand"), "designer operand");
            policyFlavor 	= new DataFlavor(Class.forName(BPM_DESIGNER_PATH + "DesignerPolicy"),"designer policy");
            
            processFlavor 	= new DataFlavor(Class.forName(BPM_PATH + "Process"), "process");
            
            vectorFlavor  	= new DataFlavor(Class.forName("java.util.Vector"),"Vector");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Element getXMLfor(FigProcessHolder processFig) {
        return null;
    }

    private void getXML(Element parentNode, DesignerTransferable transferable) {

        // A nested group adds nothing, so groups are written only one level deep. Each single item
        // appends one element written with the default rebuildPolicyMetadata of true.
        if (transferable.getAvailableTransferData() instanceof Vector) { 
            // Multi Item
        } else  if (transferable instanceof ProcessTreeSelection) { // single Item
            Object data = transferable.getAvailableTransferData();
            try {
                if (data instanceof ProcessMediationObject)
                    parentNode.addContent(getXML((ProcessMediationObject) data));
                else if (data instanceof ACE)
                    parentNode.addContent(getXML((ACE) data));
            } catch (IllegalAddException e) {
                // JDOM throws IllegalAddException when an element cannot be attached, for example
                // when it already has a parent; the item is then logged and left out.
                String errorMsg = "Designer was unable to save a process tree object";
                Designer.logger.error(errorMsg, e);
            }
        }

    }
    
    public Element getXML(){
    	return getXML(true);
    }
    
    /**
     * Writes the selection under a new processTree_node root, choosing the branch from
     * getAvailableTransferData. For example, a group of two statuses gives a root with two status
     * children, which the Element constructor reads back as a group. A group of one gives a single
     * child, which comes back as a plain item. rebuildPolicyMetadata reaches only a single policy
     * or process; group items use the default.
     */
    @SuppressWarnings("unchecked")
    public Element getXML(boolean rebuildPolicyMetadata) {
        Element nodes = new Element(S_PROCESSTREE_NODE);   // Parent Node
        Object data = getAvailableTransferData();
        if (data instanceof Vector) {

            Object item;
            // data is a Vector only when every single-item field is null, so selectedGroup is the
            // held group here.
            for (int i =0; i < selectedGroup.size(); i++) {
                item = selectedGroup.elementAt(i);
                if (item instanceof ProcessTreeSelection){
                    getXML(nodes, (ProcessTreeSelection) item);
                }
            }
        }
        else if (data instanceof ACE) { 
            try {
                nodes.addContent(getXML(selectedACE));
            } catch (IllegalAddException e) {
                String errorMsg = "Designer was unable to save a process tree object";
                Designer.logger.error(errorMsg, e);
            }
        }
        else if (data instanceof ProcessMediationObject) {   
            try {
            	nodes.addContent(getXML((ProcessMediationObject) data, rebuildPolicyMetadata));
            } catch (IllegalAddException e) {
                String errorMsg = "Designer was unable to save a process tree object";
                Designer.logger.error(errorMsg, e);
            }
        }
        return nodes;
    }

    private static Element getXML(ACE ace)  {
        ACEOutputter outputter = new ACEOutputter();
        return outputter.outputElement(ace);
    }


    private static Element getXML(ProcessMediationObject pmo)  {
    	return getXML(pmo, true);
    }
    
    /**
     * Picks an outputter by runtime type. Operands must be DesignerOperand and processes
     * ClipboardProcess, because both are cast. Any other type returns null.
     */
    private static Element getXML(ProcessMediationObject pmo, boolean rebuildPolicyMetadata)  {

        Element elem_pmo = null;
        new ClientIdToLabelPathMapper(new HashMap());

        if (pmo instanceof Status) {
            StatusOutputter statusOutputter = new StatusOutputter(true);
            elem_pmo = statusOutputter.outputElement((Status) pmo);
        } else if (pmo instanceof Operand) {
            OperandOutputter operandOutputter = new OperandOutputter(true);
            elem_pmo = operandOutputter.outputElement((DesignerOperand) pmo);
        } else if (pmo instanceof DesignerPolicy) {
            PolicyOutputter policyOutputter = new PolicyOutputter(true);
            elem_pmo = policyOutputter.outputElement((DesignerPolicy) pmo);
        } else if (pmo instanceof com.torrovo.nxj.bpm.engine.processMediation.Process) {
        	ClipboardProcess cbProcess = (ClipboardProcess)pmo;
        	
            // The manager gets the process's own mediation map, which the Element constructor
            // filled while parsing, before it writes the process.
            XMLDrawingManager xmlDrawingManager = new XMLDrawingManager();
            xmlDrawingManager.setProcessMediationMap(cbProcess.getProcessMediationMap());
            elem_pmo = xmlDrawingManager.getXML(cbProcess, false, rebuildPolicyMetadata);
            
            //add figure info ...
            Element elem_fig = new Element("fig");
            // The size element stores height and width, replacing zero with 40 and 92; a 0 by 120
            // figure is written as height 40, width 120. The Element constructor reads this fig
            // child back into a ProcessFig.
            Element sizeEle = new Element("size");
            Dimension dimension = cbProcess.getFigDimensions();
            sizeEle.setAttribute("height", String.valueOf(dimension.height == 0 ? 40 : dimension.height));
            sizeEle.setAttribute("width", String.valueOf(dimension.width == 0 ? 92 : dimension.width));
            elem_fig.addContent(sizeEle);
            Element locationEle = XMLDrawingManager.getPointElement(cbProcess.getLocation());
            elem_fig.addContent(locationEle);
            
            // The fig child goes inside the process element so that it travels with the process
            // through the XML round trip.
            elem_pmo.addContent(elem_fig);
        }
        return elem_pmo;
    }

    /**
     * Any mode other than PASTE_MOVE, including unknown values, is stored as PASTE_COPY.
     */
    public void setPasteMode (int mode){
    	if (mode == PASTE_MOVE)
    		pasteMode = PASTE_MOVE;
    	else
    		pasteMode = PASTE_COPY;
    }
    
    public int getPasteMode (){
    	return pasteMode;
    }
    /**
     * obj is cast to DefaultMutableTreeNode, so callers must pass a tree node or null.
     */
    public void setOriginalSelectedData(ProcessTree tree, Object obj){
     	dataSource 	= (DefaultMutableTreeNode)obj;
    	processTree = tree;
    }
    
    public Object getOriginalSelectedData(){
     	return dataSource;	
    }
    
    public ProcessTree getProcessTree(){
     	return processTree;	
    }
    
    /**
     * The order decides which field wins if more than one is set. With nothing set it returns
     * null, which makes getXML produce an empty root and getLabel return null.
     */
    public Object getAvailableTransferData(){
    	
    	if (selectedProcess != null)
    		return selectedProcess;
    	else if (selectedOperand != null)
    		return selectedOperand;
    	else if (selectedPolicy != null)
    		return selectedPolicy;
    	else if (selectedStatus != null)
    		return selectedStatus;
    	else if (selectedACE != null)
    		return selectedACE;
    	else if (selectedGroup != null)
    		return selectedGroup;

    	return null;
    }
    
    /**
     * Replaces whichever field is held. A held process is swapped only when newData is a Process;
     * otherwise nothing changes, because no other field is set. The other kinds are cast without a
     * check, so newData must be of the kind already held.
     */
    public void replaceData(Object newData){
    	if (selectedProcess != null && newData instanceof com.torrovo.nxj.bpm.engine.processMediation.Process)
    		selectedProcess = (ClipboardProcess)newData;
    	else if (selectedOperand != null)
    		selectedOperand = (DesignerOperand)newData;
    	else if (selectedPolicy != null)
    		selectedPolicy = (DesignerPolicy)newData;
    	else if (selectedStatus != null)
    		selectedStatus = (Status)newData;
    	else if (selectedACE != null)
    		selectedACE = (ACE)newData;
    	else if (selectedGroup != null)
    		selectedGroup = (Vector)newData;
    }
    

    /**
     * Copies through XML: getXML and then the Element constructor build a new, independent object.
     * rebuildPolicyMetadata is false only when this selection is the local clipboard's current
     * content. Paste mode, source tree and source node are not copied, so the clone starts with
     * PASTE_COPY and null sources.
     */
    @Override
    public Object clone() {
    	boolean rebuildPolicyMetadata = this != DesignerFrameListener.getLocalClipboard().getContents(this);
    	Element elem_xml = getXML(rebuildPolicyMetadata);
        ProcessTreeSelection cloneData = new ProcessTreeSelection(elem_xml);
        // A single policy comes back from the round trip as a single policy, so its parameters are
        // copied from the source policy onto the rebuilt one.
        if(selectedPolicy != null && cloneData.getAvailableTransferData() != null) {
        	Map parametersSource = selectedPolicy.getParameters();
            DesignerPolicy policy = (DesignerPolicy)cloneData.getAvailableTransferData();
            policy.populateParameters(parametersSource, true);
        }
        return cloneData;
    }
    
    
    /**
     * Uses the item chosen by getAvailableTransferData; a group or an empty selection has no
     * label, so the method returns null.
     */
    public String getLabel(){
    	Object data = getAvailableTransferData();
    	
    	if ( data instanceof ProcessMediationObject)
    		return ((ProcessMediationObject)data).getLabel();
    	else if (data instanceof ACE)
    		return ((ACE)data).getName();
    	
    	return null;
    }

	
}
