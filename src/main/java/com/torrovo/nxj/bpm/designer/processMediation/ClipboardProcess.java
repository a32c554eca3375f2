/*
 * Holds a copy of a process along with its figure's size and location, so the process can be
 * pasted back into the designer. The constructor copies the source process's fields into this
 * object. buildMyProcessMediationMap then walks the process tree and fills processMediationMap
 * with copies of its operands, policies, statuses and nested subprocesses, taken from an
 * id-to-object map. getProcessInstance turns the stored copy back into a plain Process with no
 * parent.
 */
package com.torrovo.nxj.bpm.designer.processMediation;

import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.ACL;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessChangeCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessPrecondition;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * ClipboardProcess keeps all the information to paste a process copy into the designer framework.
 * 
 *
 */
public class ClipboardProcess extends Process 
{
	private ProcessFig myFig;
	/**
	 * Set from the figure at copy time; when no figure is given they are 0 by 0 and (-1, -1).
	 */
	private Dimension dimensions;
	private Point location;
	/**
	 * Maps object ids to copied objects for this process and everything under it.
	 */
	private HashMap processMediationMap = new HashMap();	
		
	/**
	 * fig may be null; the source process is copied either way.
	 */
	public ClipboardProcess(Process processToCopy, DesignerBaseFig fig){
		this.copy(processToCopy);
		if (fig != null){
			dimensions = new Dimension(fig.getWidth(), fig.getHeight());
			location = new Point(fig.getX(), fig.getY());
		}
		else{
			dimensions = new Dimension(0, 0);
			location = new Point(-1, -1);
		}
	}
	
	/**
	 * Builds a new Process from this copy. The ACL is built afresh and each timer, precondition
	 * and change condition is cloned or copied. Metadata, attributes and the operand, status,
	 * policy and subprocess sets go through the setters. A timer that cannot be cloned aborts the
	 * call with UnsupportedOperationException.
	 */
	public Process getProcessInstance(){
		Process process = new Process();
		
        process.setId(this.getId());
		process.setIsDefinition(this.isDefinition());
		process.setLabel(this.getLabel());
		process.setDescription(this.getDescription());
		process.setACL(new ACL(this.acl));
		process.setStartDate(this.getStartDate());
		process.setEndDate(this.getEndDate());
		process.setState(this.getState());	
		for (Iterator iterator = this.getMetadataKeys().iterator(); iterator.hasNext();){
			String key = (String)iterator.next();			
			process.putMetadata(key, this.getMetadata(key));
		}
		for (Iterator iterator = this.getAttributeKeys().iterator(); iterator.hasNext();){
			String key = (String)iterator.next();			
			process.putAttribute(key, this.getAttribute(key));
		}
		for (Iterator iterator = this.getTimers().iterator(); iterator.hasNext();){
			try{
			    process.addTimer((TimerSpec)((TimerSpec)iterator.next()).clone());
            }catch(CloneNotSupportedException ce){
            	throw new UnsupportedOperationException("Couldn't this TimerSpec: " + ce);
            }
		}
		process.setCurrentStatuses(this.getCurrentStatuses());
		for (Iterator iterator = this.getPreconditions().iterator(); iterator.hasNext();)
			process.addPrecondition(((ProcessPrecondition)iterator.next()).copy());
		for (Iterator iterator = this.getChangeConditions().iterator(); iterator.hasNext();)
		    process.addChangeCondition(((ProcessChangeCondition)iterator.next()).copy());
		process.setOperands(this.getOperands());
		process.setStatuses(this.getStatuses());
		process.setPolicies(this.getPolicies());		
		process.setSubprocesses(this.getSubprocesses());		
		process.setId(this.getId());
		process.setParent(null);
		return process;
		
	}
	
	/**
	 * An ACE already present in acl is skipped, so duplicates collapse to one entry. new String
	 * requires a non-null source label. The five set fields are cast to HashSet, so source must
	 * return HashSet instances. parent is cleared so the copy is not tied to the source's parent.
	 */
	private void copy(Process source)
	{		
		isDefinition = source.isDefinition();
		label = new String(source.getLabel());
		description = source.getDescription();
		for (Iterator iterator = source.getACL().iterator(); iterator.hasNext();){
			ACE aceToCopy = (ACE)iterator.next();
			if (!acl.hasACE(aceToCopy)){
				ACE aceToAdd = new ACE(aceToCopy.getType(), aceToCopy.getName(), aceToCopy.getRole());
				acl.add(aceToAdd);	
			}			
		}
		startDate = source.getStartDate();
		endDate = source.getEndDate();
		state = source.getState();
		for (Iterator iterator = source.getMetadataKeys().iterator(); iterator.hasNext();){
			String key = (String)iterator.next();			
			putMetadata(key, source.getMetadata(key));
		}
		for (Iterator iterator = source.getAttributeKeys().iterator(); iterator.hasNext();){
			String key = (String)iterator.next();			
			putAttribute(key, source.getAttribute(key));
		}
		for (Iterator iterator = source.getTimers().iterator(); iterator.hasNext();){
			try{
			    addTimer((TimerSpec)((TimerSpec)iterator.next()).clone());
            }catch(CloneNotSupportedException ce){
            	throw new UnsupportedOperationException("Couldn't this TimerSpec: " + ce);
            }
		}
		currentStatuses = (HashSet)source.getCurrentStatuses();
		for (Iterator iterator = source.getPreconditions().iterator(); iterator.hasNext();)
			addPrecondition(((ProcessPrecondition)iterator.next()).copy());
		for (Iterator iterator = source.getChangeConditions().iterator(); iterator.hasNext();)
		    addChangeCondition(((ProcessChangeCondition)iterator.next()).copy());
		operands = (HashSet)source.getOperands();
		statuses = (HashSet)source.getStatuses();
		policies = (HashSet)source.getPolicies();
		subprocesses = (HashSet)source.getSubprocesses();
		this.setId(source.getId());
		parent = null;
	}

	public void setFigDimensions(Dimension newDimension){
		this.dimensions = newDimension;
	}

	public Dimension getFigDimensions(){
		return this.dimensions;
	}
	
	public Point getLocation(){
		return location;
	}
	
	public void setLocation(Point location){
		this.location = location; 
	}
	public Map getProcessMediationMap(){
		return processMediationMap;
	}
	public void buildMyProcessMediationMap(Process subprocess, Map psMap){
		
		// This id is set as the process of each object owned by subprocess and as the parent of
		// its direct subprocesses.
		BPMObjectId newId = new BPMObjectId(subprocess.getId());
		// Only the top-level call, made with this, registers the clipboard process itself;
		// recursive calls receive copies that the caller's loop has already put in the map.
		if (subprocess == this)
			processMediationMap.put(newId, this);
		// Every id listed here must be in psMap, or the cast null value fails with a
		// NullPointerException on copy.
		for (Iterator iterator = subprocess.getOperands().iterator(); iterator.hasNext();){
			BPMObjectId id = (BPMObjectId)iterator.next();
			DesignerOperand designerOperand = new DesignerOperand((Operand)((Operand)psMap.get(id)).copy());			
			designerOperand.setProcess(newId);
			// An operand with no stored parameters gets those of the predefined operand for its
			// data type, which must exist.
			if (designerOperand.getAttribute(DesignerOperand.KEY_OPERAND_PARAMETERS) == null){
				DesignerOperand predefined = (DesignerOperand)ResourceLoader.getPredefinedDesignerOperands().get(designerOperand.getDataType());
				DesignerOperand.addOperandParametersData(designerOperand, predefined.getParameters());
			}
			processMediationMap.put(id, designerOperand);
		}
		for (Iterator iterator = subprocess.getPolicies().iterator(); iterator.hasNext();){
			BPMObjectId id = (BPMObjectId)iterator.next();
			Policy policy = (DesignerPolicy)((DesignerPolicy)psMap.get(id)).copy();			
			policy.setProcess(newId);
			processMediationMap.put(id, policy);	
		}
		for (Iterator iterator = subprocess.getStatuses().iterator(); iterator.hasNext();){
			BPMObjectId id = (BPMObjectId)iterator.next();
			Status status = (Status)((Status)psMap.get(id)).copy();			
			status.setProcess(newId);
			processMediationMap.put(id, status);
		}
		// Recursion covers the whole tree. For example, operand O1 plus subprocess S1 holding
		// status T1 yields entries for this, O1, S1 (parent this) and T1 (process S1).
		for (Iterator iterator = subprocess.getSubprocesses().iterator(); iterator.hasNext();){
			BPMObjectId id = (BPMObjectId)iterator.next();
			Process process = (Process)((Process)psMap.get(id)).copy();			
			process.setParent(newId);
			processMediationMap.put(id, process);	
			this.buildMyProcessMediationMap(process, psMap);
		}		
	}
	
    /**
     * The given map replaces the current one and is stored as passed.
     */
    public void setProcessMediationMap(HashMap processObjects){
		processMediationMap = processObjects;
	}
	
}
