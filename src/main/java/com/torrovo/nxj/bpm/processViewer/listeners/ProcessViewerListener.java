/*
 * Connects a process-browser UI to a BPM server and draws one process with its status. The caller
 * first passes the browser to setBrowserUI and authenticates through initializeProxy.
 * doCheckoutProcessDefinition then climbs to a top-level instance process and finds its drawing
 * data, either on the instance itself or on a matching definition. It builds a mediation map,
 * creates a drawing panel through a new DrawingMediator, and gives the browser the rendered image
 * map and process tree. Progress and failure are reported through static fields and messages on
 * ProcessViewerApplet.
 */
package com.torrovo.nxj.bpm.processViewer.listeners;

import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.client.BPMProxy;
import com.torrovo.nxj.bpm.engine.client.BPMProxyException;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.processViewer.BPMServerMediator;
import com.torrovo.nxj.bpm.processViewer.DrawingMediator;
import com.torrovo.nxj.bpm.processViewer.XMLDrawingManager;
import com.torrovo.nxj.bpm.processViewer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.processViewer.graphics.ProcessBrowser;
import com.torrovo.nxj.bpm.processViewer.graphics.ProcessViewerApplet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Map;

import org.tigris.gef.util.ResourceLoader;

/**
 * This is the class which handles messages between the browser applet (or application) and its actions are passed from the listening objects.
 */

public class ProcessViewerListener implements ActionListener {

	/**
	 * Null until setBrowserUI runs, so any method that reaches it before then throws
	 * NullPointerException.
	 */
	private ProcessBrowser browserDialog;

	/**
	 * Created with the listener and holds the server session that both initializeProxy overloads
	 * authenticate.
	 */
	private BPMServerMediator serverMediator = new BPMServerMediator();

	public ProcessViewerListener() {
	}

	/**
	 * Matches commands exactly and case-sensitively through compareTo; any other command is
	 * ignored, and a null command throws.
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if (action.compareTo("toggleTree")==0) {
			  browserDialog.toggleProcessTree();
			  return;
		  } else if (action.compareTo("zoom")==0) {
			  // The mediator exists only after a process has been checked out, so zooming before
			  // then does nothing.
			  DrawingMediator drawingMediator = browserDialog.getDrawingMediator();
			  if (drawingMediator == null) {
			   return;
			  }
			  DrawingPanel drawingPanel = drawingMediator.getDrawingPanel();
			  if (drawingPanel == null) {
			   return;
			  }
			  double zoomFactor = browserDialog.getCurrentZoomFactor();

			  // do the zoom
			  drawingPanel.setZoomFactor(zoomFactor);
			  // The image map is rebuilt with the same factor, so its regions line up with the
			  // scaled drawing.
			  browserDialog.renderImageMap(drawingPanel, zoomFactor);
			  return;
		  }
	}

	/**
	 * Delegates to the browser, so it needs setBrowserUI to have run first.
	 */
	public com.torrovo.nxj.bpm.engine.processMediation.Process getSelectedProcess()
	{
		return browserDialog.getSelectedProcess();
	}

	public void showProcessListing()
	{
		boolean retry = false;
		getProcesses();
	}

	/**
	 * Loads every instance process from the server and hands the whole collection to the browser
	 * list.
	 */
	private void getProcesses() {
		Collection processes = serverMediator.getInstanceProcesses();
		browserDialog.addProcesses(processes);
	}

	/**
	 * Returns the first instance process the collection yields, or null when there are none.
	 */
	public com.torrovo.nxj.bpm.engine.processMediation.Process getTestProcess()
	{
		Collection processes = serverMediator.getInstanceProcesses();
		if ( processes.iterator().hasNext() )
		{
			return (Process) processes.iterator().next();
		}

		return null;
	}

	public void doCheckoutProcessDefinition(String instanceId) {

		try {
			Process instanceProcess = null;
			Process definitionProcess = null;
			boolean foundParentProcess = false;

			// Walks up the parent chain and stops at a process that has subprocesses or has no
			// parent. For example, for a leaf child C of a parent P that has subprocesses, the
			// first pass swaps instanceId to P's id and the second pass accepts P.
			while ( !foundParentProcess ) {

				instanceProcess = serverMediator.getProcess(new BPMObjectId(instanceId));

				// Also covers a parent id that no longer resolves on a later pass.
				if (null == instanceProcess) {
					String errorMsg = "Can't find the process with this ID: " + instanceId;
					ProcessViewerApplet.showMessage(errorMsg);
					ProcessViewerApplet.noError = false;

					return ;
				}

				if ( instanceProcess.getSubprocesses().size() > 0 || instanceProcess.getParent() == null ) {
					foundParentProcess = true;
				} else {
					// Need to check the parent as this is not a top level process.
					instanceId = instanceProcess.getParent().getId();
				}
			}

			definitionProcess = null;

			// A process with "Drawing" metadata is its own definition; otherwise the matching
			// definition is fetched from the server.
			if ( null == instanceProcess.getMetadata("Drawing") ) {
				definitionProcess = serverMediator.getCorrespondingDefinition(instanceProcess);

				if (null == definitionProcess) {
					String errorMsg = "Unable to find the drawing data for the process with ID: " + instanceId;
					ProcessViewerApplet.showMessage(errorMsg);
					ProcessViewerApplet.noError = false;

					return ;
				}

				// When the definition is a leaf subprocess, both definition and instance move to
				// their parents, so the pair still matches the same drawing.
				if (definitionProcess.getSubprocesses().isEmpty() && definitionProcess.getParent() != null) {
					// Need to get the parent process to get the drawing
					definitionProcess = serverMediator.getProcess(definitionProcess.getParent());

					// Returns without a message and without clearing noError.
					if (definitionProcess == null) {
						return;
					}

					instanceProcess = serverMediator.getProcess(instanceProcess.getParent());
				}

				ProcessViewerApplet.PROGRESS = 80;

			} else {
				definitionProcess = instanceProcess;
			}

			doCheckoutProcessDefinition (instanceProcess, definitionProcess);
		} catch (BPMProxyException e) {
			String errorMsg = "Can't find the instance process with this id: " + instanceId + "\n" + e;
			ProcessViewerApplet.showMessage(errorMsg);
			ProcessViewerApplet.noError = false;

			return ;
		}
	}

	public void doCheckoutProcessDefinition(Process instanceProcess, Process definitionProcess) {
		boolean useIds = false;

		// without a process, render an empty image
		if (instanceProcess == null) {
			BufferedImage bufferedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			Graphics imageGraphics = bufferedImage.getGraphics();
			imageGraphics.setColor(Color.white);

			// fill the background of the image
			imageGraphics.fillRect(1, 1, 1, 1);
			imageGraphics.setClip(0, 0, 1, 1);

			browserDialog.renderImageMap(bufferedImage);
			return;
		}

		ProcessViewerApplet.showMessage("Building process mediation map...");
		// A null map stops the checkout before any drawing work starts.
		Map processMediationMap = serverMediator.getBPMObjectsForProcess(instanceProcess);
		if (processMediationMap == null) {
			String errorMsg = "Unable to build process mediation map.";
			ProcessViewerApplet.showMessage(errorMsg);
			ProcessViewerApplet.noError = false;
			return ;
		} else {
			String message = "Finished building process mediation map..." + processMediationMap.size() + " objects.";
			ProcessViewerApplet.showMessage(message);
		}

		ProcessViewerApplet.PROGRESS = 90;

		// Called with the map that was just built, for the same instance process.
		serverMediator.getProcessMediationObjects(instanceProcess, processMediationMap);

		DrawingPanel drawingPanel = null;
		try {
			// A fresh mediator is created for each checkout and set on the browser first, so later
			// zoom actions use this drawing.
			DrawingMediator drawingMediator = new DrawingMediator();
			browserDialog.setDrawingMediator(drawingMediator);
			XMLDrawingManager xmlDrawingManager = new XMLDrawingManager(drawingMediator);

			// Sets up GEF resource loading for gif resources before the figures are created.
			org.tigris.gef.util.ResourceLoader.addResourceExtension("gif");
			org.tigris.gef.util.ResourceLoader.addResourceLocation("");
			DesignerBaseFig.setResourceClassLoader(null);

			drawingPanel = drawingMediator.createNewDrawingPanel(instanceProcess, definitionProcess, processMediationMap, xmlDrawingManager);

			// Returns silently, leaving the new mediator on the browser with no panel.
			if (drawingPanel == null) {
				return;
			}

			ProcessViewerApplet.PROGRESS = 95;

			serverMediator.convertDrawingToStatusMap(drawingPanel);

			// The first render is at zoom 1.0, whatever zoom factor the browser currently shows.
			browserDialog.renderImageMap(drawingPanel, 1.0);

			ProcessViewerApplet.PROGRESS = 98;

			browserDialog.setProcessTree(drawingMediator.getProcessTree());
		} catch (Exception e) {
			String errorMsg = "";

			if (drawingPanel == null) {
				errorMsg += "DrawingPanel is null.\n";
				errorMsg += "process id: " + instanceProcess.getId();
			}

			errorMsg += e.getMessage();
			ProcessViewerApplet.showMessage(errorMsg);
			ProcessViewerApplet.noError = false;

			return;
		}
	}

	public BPMProxy getBPMProxy() {
		return serverMediator.getBPMProxy();
	}

	/**
	 * Connect to the given front desk URL for the given user
	 * @param username
	 * @param password
	 * @param frontDeskURL
	 * @return  the result of the authentication, or false if any argument is null
	 */
	public boolean initializeProxy(String username, String password, String frontDeskURL)
	{
		// Rejects missing arguments before contacting the server.
		if ( null == username || null == password || null == frontDeskURL ) {
			return false;
		}
		return serverMediator.authenticateUser(username, password, frontDeskURL);
	}

	/**
	 * Authenticate with the given authToken.
	 * @param authToken
	 * @return  the result of the authentication
	 */
	public boolean initializeProxy(String authToken)
	{
		return serverMediator.authenticateUser(authToken);
	}

	public void setBrowserUI(ProcessBrowser processBrowser)
	{
		this.browserDialog = processBrowser;
	}

	/**
	 * Fills null arguments with built-in defaults, logs in with fixed credentials,
	 * re-authenticates with the token that login returned, then checks out the instance.
	 */
	public void performTest(String frontDeskURL, String instanceId)
	{
		if ( null == frontDeskURL ) {
			frontDeskURL = "http://localhost:8080/BPMServer/FrontDesk";
		}
		if ( null == instanceId ) {
			instanceId = "ff808081:56f631:f5ec307de5:-7f19";
		}

		this.initializeProxy("admin","admin",frontDeskURL);

		String authenticationToken = this.getBPMProxy().getAuthToken();

		this.initializeProxy(authenticationToken);

		doCheckoutProcessDefinition(instanceId);
	}
}
