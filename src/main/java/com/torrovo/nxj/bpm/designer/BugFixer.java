/*
 * Scans a process tree's mediation map for policies on the "AclUpdated" or "OperandUpdated" events
 * whose source is set to something other than "ProcessObjectService". If it finds one, it asks the
 * user to confirm and then rewrites the source of those policies. It does nothing until the static
 * switch IS_ACTIVATED is set, and after a confirmed rewrite it marks the current drawing panel as
 * needing a save.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.i18n.Localizer;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Sets the event source of policies listening to "AclUpdated" or
 * "OperandUpdated" events to "ProcessObjectService".
 */
public class BugFixer {
    /**
     * Designer.main sets this to true after the startup task is queued; while it is false, doFix
     * returns at once.
     */
    public static boolean IS_ACTIVATED = false;
    
    
	public BugFixer() {
	}
	
	public static void doFix(ProcessTree processTree) {
	    if (!IS_ACTIVATED) return;
        
	    Map processMediationMap = processTree.getDrawingMediator().getProcessMediationMap();
	    
	    // check if the process mediation map needs fixing
	    boolean containsError = false;
	    Iterator iter = processMediationMap.values().iterator();
	    // The first mismatching policy ends the scan. A null event name or a null source never
	    // counts as a mismatch.
	    while (iter.hasNext() && !containsError) {
	        ProcessMediationObject item = (ProcessMediationObject) iter.next();
	        if (item instanceof Policy) {
	            Policy policy = (Policy) item;
	            String eventName = policy.getEventName();
				String eventSource = policy.getEventSource();
	            if (eventName != null &&
	                (eventName.compareTo("AclUpdated") == 0 ||
				     eventName.compareTo("OperandUpdated") == 0) && 
				     eventSource != null &&  
				     eventSource.compareTo("ProcessObjectService") != 0) {
	            	
	                containsError = true;
	            }
	        }
	    }
	    
	    if (containsError) {
	        // ask user whether to apply the fix
	        String message = Localizer.localize("DesignerGUIMessages", "BugFixerConfirmation.txt");
	        int retVal = JOptionPane.showConfirmDialog(
	                DesignerGlobals.getDesignerFrame(), 
	                message, 
	                DesignerFrame.APP_NAME, 
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.ERROR_MESSAGE);
	        // Only an explicit Cancel stops here; any other return value from the dialog goes on
	        // to the rewrite.
	        if (retVal == JOptionPane.CANCEL_OPTION) return;
	    } else {
	        return;
	    }
	    
	    // fix the error
	    iter = processMediationMap.values().iterator();
	    while (iter.hasNext()) {
	        ProcessMediationObject item = (ProcessMediationObject) iter.next();
	        if (item instanceof Policy) {
	            Policy policy = (Policy) item;
	            String eventName = policy.getEventName();
				String eventSource = policy.getEventSource();
	            // Unlike the scan, this test ignores the current source, so every policy on these
	            // two events gets "ProcessObjectService", including those whose source was null.
	            if (eventName != null &&
	                (eventName.compareTo("AclUpdated") == 0 ||
				     eventName.compareTo("OperandUpdated") == 0)) { 
				     	policy.setEventSource("ProcessObjectService");
	            }
	        }
	    }
		DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
	}
}
