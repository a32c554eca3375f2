package com.torrovo.nxj.bpm.processViewer;

import com.torrovo.nxj.bpm.designer.graphics.DesignerDefaultGraphModel;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import com.torrovo.nxj.bpm.processViewer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.processViewer.graphics.ProcessViewerApplet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.tigris.gef.presentation.Fig;

/**
 * DrawingMediator keeps track of the process tree and the drawing panels.
 * 
 *
 */
public class DrawingMediator
{
	/**
	 * Maps each Fig to the object it draws. Reverse lookups scan this map linearly.
	 */
	private HashMap figProcessMap;
	
	/** Tree Menu for drawing. */
	
	private ProcessTree processTree;
	
	/** Maps a root process to its drawing panel. */
	private HashMap drawingPanelMap;
	
	/** Key is BPMObjectId, value is the process mediation object for that drawing. */
	private Map processMediationMap = new HashMap();
		
	/**
	 * Object that aids in navigating the objects within a process hierarchy. 
	 */
	private ProcessNavigator navigator = new ProcessNavigator(processMediationMap);
	
	/*
	 * Object representing root Process of drawing.
	 **/
	private Process rootProc;
	
	/**
	 * Replaces the map created in the field initializer. The navigator keeps whichever map it was
	 * last given through setProcessMediationMap.
	 */
	public DrawingMediator()
	{
		drawingPanelMap = new HashMap();
		processMediationMap = new HashMap();
		figProcessMap = new HashMap();	
	}
	
	
	/**
	 * This method retrieves and returns the Fig instance that 
	 * corresponds to the object passed in.
	 */
	public Fig getFigFromMap(Object object) {
		// Entries with null values are skipped. If several figs map to equal objects, the one
		// returned depends on HashMap iteration order.
		if (object == null)
			return null;
		Iterator iterator = figProcessMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry)iterator.next();
			if (entry.getValue() != null)
			{
				if (object.equals(entry.getValue()) )
					return (Fig)entry.getKey();
			}
		}
		return null;
	}


	/**
	 * Create a new DrawingPanel for a given process.
	 */
	public DrawingPanel createNewDrawingPanel(Process rootProcess, 
			Process definitionProcess, Map processMediationMap, 
			XMLDrawingManager xmlDrawingManager)
		throws Exception
	{
		DrawingPanel drawingPanel = null;
		
		// Create Object Model
		DesignerDefaultGraphModel objModel = new DesignerDefaultGraphModel();
		
		drawingPanel = new DrawingPanel(objModel);
		drawingPanel.setDrawingMediator(this);
		
		// Must come before the ProcessTree is built, because building the tree dereferences ids
		// through this mediator's map.
		setProcessMediationMap(processMediationMap);
		
		// The root process is used when loading the drawing
		this.rootProc = rootProcess;
		setProcessTree(new ProcessTree(this, rootProcess));
		this.addToDrawingPanelMap(rootProc, drawingPanel);
		
		// If there is no drawing data, null is returned, but the tree, rootProc and panel-map
		// entry set above stay in place. Other exceptions propagate to the caller.
		try
		{	
			loadDrawingFromProcess(drawingPanel, definitionProcess, 
					processMediationMap, xmlDrawingManager);	
		}
		catch (XMLDrawingManager.NoDrawingDataException nde)
		{
			ProcessViewerApplet.showMessage(nde.getMessage());
			ProcessViewerApplet.noError = false;
			return null;
		}
		return drawingPanel;
	}
	


	/**
	 * Method getProcessMediationMap returns the processMediationMap, used for caching the ProcessMediationObject.
	 * @return Map
	 */
	public Map getProcessMediationMap()
	{
		return processMediationMap;
	}

	/**
	 * Method setProcessMediationMap sets the processMediationMap used for caching the ProcessMediationObject.
	 * @param processMediationMap The processMediationMap to set
	 */
	public void setProcessMediationMap(Map processMediationMap)
	{
		this.processMediationMap = processMediationMap;
		
		// The navigator resolves ids through its own map reference, so it has to be re-pointed
		// whenever the map is replaced.
		navigator.setObjectMap(processMediationMap);
	}

	
	/**
	 * This method assigns the given ProcessTree to this drawingMediator.
	 * @param processTree
	 */
	public void setProcessTree(ProcessTree processTree) {
		this.processTree = processTree;
	}
	
	/**
	 * This method returns the ProcessTree associated with this drawingMediator
	 */
	public ProcessTree getProcessTree() {
		return this.processTree;
	}
	
	/*
	 * Adds an entry to the figProcessMap
	 */
	public void addToFigProcessMap(Fig fig, Object bpmObj)
	{
		figProcessMap.put(fig, bpmObj);
	}

	/*
	 * Adds an entry to the drawingPanelMap
	 */
	public void addToDrawingPanelMap(Process process, DrawingPanel drawingPanel)
	{
		drawingPanelMap.put(process,drawingPanel);
	}
	
	/**
	 * Creates a graph from a tree of objects instantiated from XML file, and displays them on the drawingPanel.
	 * @throws ProcessMediationObjectConstructionException
	 * @throws XMLDrawingManager.NoDrawingDataException
	 */
	private void loadDrawingFromProcess(DrawingPanel drawingPanel, 
			Process definitionProcess, Map processMediationMap, 
			XMLDrawingManager xmlDrawingManager) 
		throws ProcessMediationObjectConstructionException, 
				XMLDrawingManager.NoDrawingDataException
	{
		xmlDrawingManager.loadDrawingFromProcess(rootProc, 
				definitionProcess, drawingPanel, processMediationMap);
	}
	
	/*
	 *  Getters 
	 */
	public DrawingPanel getDrawingPanelMap(Process key) {
		return (DrawingPanel) drawingPanelMap.get(key);
	}
	
	public DrawingPanel getDrawingPanel() {
		// Returns an arbitrary panel when several are mapped, and throws NoSuchElementException
		// when none are.
		return (DrawingPanel) drawingPanelMap.values().iterator().next();
	}

	/**
	 * This method returns the root process of the drawing.
	 */
	public Process getParentProcess()
	{
		return rootProc;
	}
}
