/*
 * Keeps the designer's drawing in step with the process engine model using three maps: figures to
 * engine objects, object ids to process mediation objects, and process tree nodes to their drawing
 * panels. Lookups scan a map's entries and compare each one, and changes that add or remove
 * entries mark the current drawing panel as needing a save when a frame listener is present. XML
 * loading and saving go through the XMLDrawingManager, which is handed the current id map before
 * every call. As a tree model listener, it restyles a process figure when children are inserted
 * under that process's "subprocesses" folder node.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.tigris.gef.presentation.Fig;

public class DrawingMediator implements TreeModelListener
{
 private DesignerFrameListener designerFrameListener;
 private int processNbr;
 private ProcessTree processTree;
 /**
  * Keys are Figs and values are engine objects: Process values for process figures and Status
  * values for ProcessNodeLine edges, among others. Lookups from an engine object back to its
  * figure must scan every entry.
  */
 private HashMap map_figProcess = new HashMap ();
 private com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter conditionAdapter;
 private Operand drawingOperand;
 private XMLDrawingManager xmlDrawingManager;
 /**
  * Keyed by BPMObjectId. The same map instance is given to the ProcessNavigator, so anything added
  * here is also visible through the navigator.
  */
 private Map processMediationMap = new HashMap();
 /**
  * Keys are process tree nodes whose user object is a Process; values are the DrawingPanel that
  * draws that process.
  */
 private Map drawingPanelMap = new HashMap();
 private String drawingTitle;
 private String fileName;
 private boolean isNew;
 private ProcessNavigator navigator;
 
 public boolean suspendTreeModelListening;
 
 public DrawingMediator(DesignerFrameListener listener)
 {
  designerFrameListener = listener;
  conditionAdapter = new ConditionAdapter ();
  xmlDrawingManager = new XMLDrawingManager(this);
  // The navigator shares processMediationMap by reference, which is why setProcessMediationMap
  // must also pass the new map to it.
  navigator = new ProcessNavigator(processMediationMap);
  isNew = true;
 }
 
 public boolean isNew()
 {
  return isNew;
 }
 
 public void setIsNew(boolean anIsNew)
 {
  isNew = anIsNew;
 }
 
 public String getTitle()
 {
  return drawingTitle;
 }
 
 public void setTitle(String title)
 {
  drawingTitle = title;
 }
 
 public Operand getDrawingOperand()
 {
  return drawingOperand;
 }
 
 public void setDrawingOperand(Operand operand)
 {
  drawingOperand = operand;
 }
//------------------------
// Methods for Tree
//-------------------------
 
 public void setProcessTree(ProcessTree aProcessTree)
 {
  processTree = aProcessTree;
 }
 
 public ProcessTree getProcessTree()
 {
  return processTree;
 }
  
 public void addToFigProcessMap(Fig go, Object engineObj)
 {
  map_figProcess.put(go, engineObj);
  // The instance listener is only used as a gate; the panel flagged for saving comes from the
  // static current-panel accessor.
  if(designerFrameListener != null)
  {
   DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
  }
 }
 
 public void removeFromMap(Fig go)
 {
  map_figProcess.remove(go);
 }
 
 public XMLDrawingManager getXMLDrawingManager()
 {
  return xmlDrawingManager;
 }
 
 public void addToProcessMediationMap(ProcessMediationObject pmObject)
 {
  // A new BPMObjectId is built from the object's id, so adding a second object with the same id
  // replaces the first.
  processMediationMap.put(new BPMObjectId(pmObject.getId()), pmObject);
  if(getDesignerFrameListener() != null)
  {
   DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
  }
 }
 
 public void removeFromProcessMediationMap(BPMObjectId id)
 {
  processMediationMap.remove(id);
  // Without a frame listener the entry is still removed, but no panel is flagged for saving.
  if(getDesignerFrameListener() == null)
  {
   return;
  }
  DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
 }
 
 public Map getProcessMediationMap()
 {
  return processMediationMap;
 }

 public void setProcessMediationMap(Map processMediationMap)
 {
  this.processMediationMap = processMediationMap;
  // Replaces the navigator's map too, so the navigator and the mediator keep resolving ids against
  // the same map.
  navigator.setObjectMap(processMediationMap);
 }
 
 public DesignerFrameListener getDesignerFrameListener()
 {
  return designerFrameListener;
 }
 
 public void setDesignerFrameListener(DesignerFrameListener listener)
 {
  designerFrameListener = listener; 
 }
 
 public ConditionAdapter getConditionAdapter()
 {
  return conditionAdapter;
 }
 
 public ProcessNavigator getProcessNavigator()
 {
  return navigator;
 }
 
 public com.torrovo.nxj.bpm.engine.processMediation.Process getProcessFromMap(Fig fig)
 {
  // Only FigProcessHolder figures can resolve to a Process; any other figure, or null, gives null.
  if(fig != null && fig instanceof FigProcessHolder)
  {
   Iterator iter = map_figProcess.keySet().iterator();
   Object pFig = null;
   while(iter.hasNext())
   {
    pFig = iter.next();
    if(pFig.equals(fig))
    {
     return (com.torrovo.nxj.bpm.engine.processMediation.Process)map_figProcess.get(fig);
    }
   }
  }
  return null;
 }

 public com.torrovo.nxj.bpm.engine.processMediation.Process getProcessFromMap(DrawingPanel panel)
 {
  com.torrovo.nxj.bpm.engine.processMediation.Process process = null;
  // Finds the tree node whose panel equals the given panel and returns that node's user object as
  // the Process, or null if no node matches.
  Iterator iter = drawingPanelMap.keySet().iterator();
  DefaultMutableTreeNode processNode;
  DrawingPanel drwPanel;
  while(iter.hasNext())
  {
   processNode = (DefaultMutableTreeNode)iter.next();
   drwPanel = (DrawingPanel)drawingPanelMap.get(processNode);
   if(drwPanel.equals(panel))
   {
    process = (com.torrovo.nxj.bpm.engine.processMediation.Process)processNode.getUserObject();
    break;
   }
  }
  return process;
 }

 public Map getDrawingPanelMap()
 {
  return drawingPanelMap;
 }

 public void setXMLDrawingManager(XMLDrawingManager manager)
 {
  xmlDrawingManager = manager;
 }

 public ProcessMediationObject getPMO(Fig fig)
 {
  // Unlike getProcessFromMap, there is no type check; a mapped value that is not a
  // ProcessMediationObject fails the cast.
  return (ProcessMediationObject)map_figProcess.get(fig);
 }

 public DrawingPanel getDrawingPanel(Fig fig)
 {
  DrawingPanel drawingPanel = null;
  // Find panel
  Iterator iter = drawingPanelMap.values().iterator();
  while(iter.hasNext())
  {
   drawingPanel = (DrawingPanel)iter.next();
   // Each panel's editor is asked only for figures of the fig's exact runtime class, and the first
   // panel holding the fig is returned.
   Vector vFigs = drawingPanel.getEditor().getFigs(fig.getClass());
   if(vFigs != null && vFigs.contains(fig))
   {
    return drawingPanel;
   }
  }
  return null;
 }

 public DrawingPanel getDrawingPanel(com.torrovo.nxj.bpm.engine.processMediation.Process p)
 {
  // Get tree node
  Iterator iter = drawingPanelMap.keySet().iterator();
  while(iter.hasNext())
  {
   DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)iter.next();
   // Matches by identity, so an equal but different Process instance is not found.
   if(treeNode.getUserObject() == p)
   {
    return (DrawingPanel)drawingPanelMap.get(treeNode);
   }
  }
  return null;
 }
 
 public Fig getFigFromMap(Object owner)
 {
  if(owner == null)
  {
   return null;
  }
  // Reverse lookup: returns the key of the first entry whose value equals owner, in HashMap
  // iteration order; entries with null values are skipped.
  Iterator iter = map_figProcess.entrySet().iterator();
  Object key;
  Object value;
  Map.Entry entry;
  while(iter.hasNext())
  {
   entry = (Map.Entry)iter.next();
   // Get value
   value = entry.getValue();
   if(value == null)
   {
    continue;
   }
   if(owner.equals(value))
   {
    key = entry.getKey();
    return (Fig)key;
   }
  }
  
  return null;
 }
 
 private void updateDrawing(Object treeUserObject)
 {
  Iterator iter = map_figProcess.entrySet().iterator();
  Object key;
  Object value;
  Map.Entry entry;
  while(iter.hasNext())
  {
   entry = (Map.Entry)iter.next();
   // Get value
   value = entry.getValue();
   if(value == null)
   {
    continue;
   }
   // Only a Process value changes anything here: the matching key is cast to ProcessFig and its
   // private data is set to process.toString().
   if(treeUserObject.equals(value))
   {
    if(treeUserObject instanceof Status)
    {
    }
    else if(treeUserObject instanceof Policy)
    {
    }
    else if(treeUserObject instanceof com.torrovo.nxj.bpm.engine.processMediation.Process)
    {
     ProcessFig processGO = (ProcessFig)entry.getKey();
     com.torrovo.nxj.bpm.engine.processMediation.Process process = (com.torrovo.nxj.bpm.engine.processMediation.Process)treeUserObject;
     processGO.setPrivateData(process.toString());
    }
   }
  }
 }

 public void addToDrawingPanelMap(DefaultMutableTreeNode processNode, DrawingPanel drawingPanel)
 {
  drawingPanelMap.put(processNode, drawingPanel);
  // The save flag is set only when the panel itself has a frame listener.
  if(drawingPanel.getDesignerFrameListener() != null)
  {
   drawingPanel.setShouldSave(true);
  }
 }
 
 public DrawingPanel getFromDrawingPanelMap(DefaultMutableTreeNode processNode)
 {
  return (DrawingPanel)drawingPanelMap.get(processNode);
 }

 public void removeFromDrawingPanelMap(Object processNode)
 {
  drawingPanelMap.remove(processNode);
  DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
 }

 public void removeProcess(DefaultMutableTreeNode processNode)
 {
  DrawingPanel drawingPanel = getFromDrawingPanelMap(processNode);
  // A node without a parent is the root process, which is never removed this way.
  if(processNode.getParent() == null)
  {
   return;
  }
  // The tree nests a subprocess node under its parent process's "subprocesses" folder node, so the
  // grandparent is the owning process node. Its panel drops the subprocess panel, and its process
  // mediator removes the matching figure.
  DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)processNode.getParent().getParent();
  drawingPanel = getFromDrawingPanelMap(parentNode);
  drawingPanel.removeSubprocessDrawingPanel(processNode);
  drawingPanel.getProcessMediator().removeSubprocess((FigProcessHolder)getFigFromMap(processNode.getUserObject()), processNode);
 }
 
 public String getXML(boolean asExternalReference)
 {
  // The manager is handed the current id map before each XML operation, so a map replaced through
  // setProcessMediationMap is still the one used.
  xmlDrawingManager.setProcessMediationMap(processMediationMap);
  DrawingPanel drawingPanel = designerFrameListener.getSelectedTabDrawingPanel();
  // This should be the root
  drawingPanel = drawingPanel.getRootDrawingPanel();
  return xmlDrawingManager.getXML(drawingPanel, asExternalReference);
 }
 
 public com.torrovo.nxj.bpm.engine.processMediation.Process loadDrawingFromXML(String xmlText, boolean loadSubprocesses) throws ProcessMediationObjectConstructionException, NullPointerException
 {
  xmlDrawingManager.setProcessMediationMap(processMediationMap);
  com.torrovo.nxj.bpm.engine.processMediation.Process p = xmlDrawingManager.getProcessFromXML(xmlText, loadSubprocesses);
  
  // A null result from the manager is turned into a construction exception with a localized
  // message.
  if(p == null)
  {
   throw new ProcessMediationObjectConstructionException(DesignerMsg.getMessage("CouldNotConstructProcessFromXML_txt"));
  }
  return p;
 }
 
 public void loadDrawingFromProcess(boolean refreshOnly) throws ProcessMediationObjectConstructionException
 {
  xmlDrawingManager.setProcessMediationMap(processMediationMap);
  // Always starts from the root tree node; the overload below draws into a given panel instead of
  // the current one.
  xmlDrawingManager.loadDrawingFromProcess(processTree.getRootNode(), 
   DesignerFrameListener.getCurrentDrawingPanel(), refreshOnly);
 }
 
 public void loadDrawingFromProcess(DrawingPanel drawingPanel, boolean refreshOnly) throws ProcessMediationObjectConstructionException
 {
  xmlDrawingManager.setProcessMediationMap(processMediationMap);
  xmlDrawingManager.loadDrawingFromProcess(processTree.getRootNode(), 
   drawingPanel, refreshOnly);
 }
 
 /* (non-Javadoc)
  * @see javax.swing.event.TreeModelListener#treeNodesInserted(javax.swing.event.TreeModelEvent)
  */
 public void treeNodesInserted(TreeModelEvent e)
 {
  DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
  // The event path ends at the parent of the inserted nodes. Only inserts under a node labelled
  // with the localized "subprocesses" text react, and that node's parent is the process whose
  // figure has its looks set to true.
  if(treeNode.getUserObject().equals(DesignerMsg.getMessage("subprocesses_txt")))
  {
   DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)treeNode.getParent();
   ProcessFig processGO  = (ProcessFig)getFigFromMap(processNode.getUserObject());
   if(processGO != null)
   {
    processGO.setLooks(true);
   }
  }
 }

 /* (non-Javadoc)
  * @see javax.swing.event.TreeModelListener#treeNodesChanged(javax.swing.event.TreeModelEvent)
  */
 public void treeNodesChanged(TreeModelEvent e)
 {
  DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
  // Null child indices mean the root itself changed, so there is no child to look up; otherwise
  // only the first changed index is read.
  if(e.getChildIndices() == null)
  {
   return;
  }
  int index = e.getChildIndices()[0];
  DefaultMutableTreeNode nodeChanged = (DefaultMutableTreeNode)treeNode.getChildAt(index);
  nodeChanged.getUserObject();
 }

 /* (non-Javadoc)
  * @see javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.event.TreeModelEvent)
  */
 public void treeStructureChanged(TreeModelEvent arg0)
 {
 }

 /* (non-Javadoc)
  * @see javax.swing.event.TreeModelListener#treeNodesRemoved(javax.swing.event.TreeModelEvent)
  */
 public void treeNodesRemoved(TreeModelEvent e)
 {
  DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
  // A null children array means the root itself was removed; otherwise only the first removed
  // child is read.
  if(e.getChildren() == null)
  {
   return;
  }
  DefaultMutableTreeNode nodeRemoved = (DefaultMutableTreeNode)e.getChildren()[0];
  @SuppressWarnings("unused")
  Object treeUserObject = nodeRemoved.getUserObject();
 }
 
 public void printMap()
 {
  Iterator iter = getProcessMediationMap().entrySet().iterator();
  Map.Entry entry;
  while(iter.hasNext())
  {
   entry = (Map.Entry)iter.next();
  }
 }
 
 public int getProcessFigCount()
 {
  // Counts every mapped figure, including edges mapped to statuses, not only process figures.
  return map_figProcess.size();
 }

 public static void getAllDrawingPanels(DrawingPanel parentDrawingPanel, Vector vDrawingPanels)
 {
  // Depth-first pre-order: each panel is added before its subprocess panels, recursively.
  vDrawingPanels.add(parentDrawingPanel);
  DrawingPanel subPanel = null;
  Iterator iter = parentDrawingPanel.getSubprocessDrawingPanels().iterator();
  while(iter.hasNext())
  {
   subPanel  = (DrawingPanel)iter.next();
   getAllDrawingPanels(subPanel, vDrawingPanels);
  }
 }
 
 /**
  * @param idsOfVisibleProcesses
  * <br>Note: Use this set to collecting ids of procs which has been visited
  */
 public Vector getInvalidEdgeStatusReferences(com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess, Set idsOfVisibleProcesses)
 {
  // An edge is collected when it is mapped to a Status and that status's process is not visible
  // from this process. Example: root R has subprocess S, and S has child T. R is checked with {R},
  // and S is checked with {R, T} plus its own id. A T status on an edge in S is accepted, but a
  // status from a sibling of S is not.
  Vector vInvalidEdges = new Vector();
  // Get drawing panel where current process belong to
  DefaultMutableTreeNode processNode = getProcessTree().getTreeNodeForProcess(rootProcess);
  DrawingPanel drawingPanel = (DrawingPanel)getDrawingPanelMap().get(processNode);
  // If this process has no registered panel, the result is empty and its subprocesses are not
  // visited.
  if(drawingPanel == null)
  {
   return vInvalidEdges;
  }
  // Checkup edges - is the status referenced for the edge
  // Remember that this might sometimes not be visible from the edge
  Set idsOfVisibleProcesses2 = new HashSet();
  // Copied so the caller's set is never modified; the root's own id is then added.
  idsOfVisibleProcesses2.addAll(idsOfVisibleProcesses);
  idsOfVisibleProcesses2.add(rootProcess.getId());

  Enumeration enumeration = drawingPanel.getEditor().figs();
  Fig  fig = null;
  ProcessNodeLine edge;
  ConnectionEdge connectionEdge;
  Object object;
  Status status;
  String statusProcessId;
  while(enumeration.hasMoreElements())
  {
   fig = (Fig)enumeration.nextElement();
   if(fig instanceof ProcessNodeLine)
   {
    edge = (ProcessNodeLine)fig;
    connectionEdge = (ConnectionEdge)edge.getOwner();
    object = map_figProcess.get(edge);
    if(object instanceof Status)
    {
     // Source fig could be a ProcessFig. Collect its id
     Set visibleAncestors = new HashSet();
     visibleAncestors.addAll(idsOfVisibleProcesses2);
     if(edge.getSourceFigNode() instanceof ProcessFig)
     {
      // When the edge starts at a process figure, statuses of that process are treated as visible
      // from this edge.
      com.torrovo.nxj.bpm.engine.processMediation.Process p = 
       ((ProcessFig)edge.getSourceFigNode()).getProcess(this);
      visibleAncestors.add(p.getId());
     }
     
     status = (Status)object;
     statusProcessId = status.getProcess().getId();
     if(!visibleAncestors.contains(statusProcessId))
     {
      // Not visible to this process. Collect it
      vInvalidEdges.add(status);
     }
    }
   }
  }
  // Got all invalid statuses for this process
  // Recursively go down
  Iterator iter = rootProcess.getSubprocesses().iterator();
  BPMObjectId subProcessId = null;
  com.torrovo.nxj.bpm.engine.processMediation.Process subProcess = null;
  while(iter.hasNext())
  {
   subProcessId = (BPMObjectId)iter.next();
   // Each subprocess id is resolved through processMediationMap before its own subprocess ids are
   // gathered.
   subProcess = (com.torrovo.nxj.bpm.engine.processMediation.Process)processMediationMap.get(subProcessId);
   // Collect its subprocesses and start from there
   Iterator subIter = subProcess.getSubprocesses().iterator();
   BPMObjectId item = null;
   // Each subprocess starts from this level's visible ids plus only its own direct subprocess ids,
   // so siblings never share ids.
   Set subVisibleIds = new HashSet(idsOfVisibleProcesses2);
   while(subIter.hasNext())
   {
    item = (BPMObjectId)subIter.next();
    subVisibleIds.add(item.getId());
   }
   vInvalidEdges.addAll(getInvalidEdgeStatusReferences(subProcess, subVisibleIds));
  }
  
  return vInvalidEdges;
 }
}
