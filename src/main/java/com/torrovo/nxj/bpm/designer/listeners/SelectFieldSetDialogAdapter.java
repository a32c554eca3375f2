/*
 * Drives a dialog that lists the root process's field-set templates and lets the user either add
 * the chosen ones to a parent adapter's chosen operands or delete templates. The constructor loads
 * the accessible field sets once through loadAccessibleOperands and hands them to the new dialog,
 * and button commands are then handled in actionPerformed. OK forwards the selection to the parent
 * FieldSetHandlingAdapter. Delete removes template data from the root process and reloads the same
 * dialog with a fresh list. Field sets the parent already uses, matched by label, are left out of
 * the list.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.FieldSet;
import com.torrovo.nxj.bpm.designer.OperandDisplaySpecs;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.SelectFieldSetDialog;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerProcess;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SelectFieldSetDialogAdapter implements ActionListener { 
	
    private DesignerFrameListener sfListener = null;
    private Process currentProcess = null;
    private ClientIdToLabelPathMapper mapper;
    private ProcessDialogAdapter adapter = null;
    private SelectFieldSetDialog dialog = null;
    private FieldSetHandlingAdapter parentAdapter = null;
    private Map processMediationMap = null;
    private Map clientIdToLabelPathMap;
    /**
     * No method here assigns this field, so loadAccessibleOperands takes the template lookup that
     * also receives processMediationMap.
     */
    private boolean isInReadOnlyMode = false;
    private boolean isCompletionForm = false;
    /**
     * Taken from the global process tree in the constructor; both loading and deleting templates
     * work against this process, not currentProcess.
     */
    private Process rootProcess;
    private boolean includeFieldSet;
    
    public SelectFieldSetDialogAdapter(DesignerFrameListener sfListener,
                               Map processMediationMap,
										 Process currentProcess,
										 ProcessDialogAdapter adapter,
										 FieldSetHandlingAdapter parentAdapter,
										 Map clientIdToLabelPathMap) {
        this.sfListener = sfListener;
        this.processMediationMap = processMediationMap;
        this.currentProcess = currentProcess;
        this.mapper = new ClientIdToLabelPathMapper(processMediationMap);
        this.parentAdapter = parentAdapter;
        this.clientIdToLabelPathMap = clientIdToLabelPathMap;
        
        isCompletionForm = this.parentAdapter.getIsCompletionForm();
        includeFieldSet = true; 
        
        rootProcess = DesignerGlobals.getProcessTree().getRootProcess();
        HashSet set_accessibleSpecs = loadAccessibleOperands(rootProcess, 
                currentProcess,
                isCompletionForm, 
                includeFieldSet);

        
        dialog = new SelectFieldSetDialog(DesignerFrameListener.getFrame(),
                                              DesignerMsg.getMessage("dialog_selectfields_title_txt"),
                                              true,this,set_accessibleSpecs);
        
        this.adapter = adapter;
    }

    /**
     * Dispatches on the command string. OK forwards the selection, cancel only disposes the
     * dialog, and deleteFieldSetTemplate deletes and reloads while leaving the dialog open; any
     * other command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCmd = e.getActionCommand();
        if (actionCmd.compareTo("dialog.worklist.ok") == 0) {
            doOkForSelectFieldSetDialog();
        }
        else if(actionCmd.compareTo("dialog.worklist.cancel") == 0) {
             dialog.dispose();
        }else if(actionCmd.compareTo("deleteFieldSetTemplate") == 0) {
        		deleteFieldSetTemplate();
       }
    }
    
    public void showDialog() {
        dialog.show();
    }

    /**
     * With no operand id the dummy label path is returned. Otherwise fullPath picks the label path
     * from clientIdToLabelPathMap, and false picks the bare label of the Operand in
     * processMediationMap, so the id must be present in the map used.
     */
    public String getOperandName(OperandDisplaySpecs specs,
                               boolean fullPath) {
        String path = specs.getDummyOperandLabelPath(false);
        if (specs.getOperandId() != null) {
            if (fullPath) {
                path = (String)clientIdToLabelPathMap.get(specs.getOperandId());
            }
            else {
                path = ((Operand)processMediationMap.get
							 (specs.getOperandId())).getLabel();
            }
        }

        return path;
    }

  
  
  /**
   * Only FieldSet entries are considered. Each is added only when the parent's used-operand map is
   * non-null and no used field set has the same label, so a null used map gives an empty result,
   * as does includeFieldSet false.
   */
  public HashSet loadAccessibleOperands(Process rootProcess, Process currentProcess,
										  boolean isCompletionForm, boolean includeFieldSet) {

		HashSet set_accessibleSpecs = new HashSet();
		BPMObjectId currentProcessId = new BPMObjectId(currentProcess.getId());
		Map set_specsAlreadyUsed = null ;
      		
		if(includeFieldSet){
			Map map_fieldSet ;
      	if(isInReadOnlyMode) 
      		map_fieldSet = DesignerProcess.getFieldSetTemplates(rootProcess);   
      	else 
      		map_fieldSet = DesignerProcess.getFieldSetTemplates(rootProcess,processMediationMap);   
      	
      	Set setKeys = map_fieldSet.keySet();
  			Iterator iSetKeys = setKeys.iterator();
  			while (iSetKeys.hasNext()) {  
  				Object obj = map_fieldSet.get(iSetKeys.next());
  				if(obj instanceof FieldSet){
  					FieldSet fs = (FieldSet)obj;
  					if(parentAdapter.getOperandAlreadyUsed() != null)
  						if(!isSpecsContained(fs,parentAdapter.getOperandAlreadyUsed())) 
  							set_accessibleSpecs.add(fs); 
  				}	
  			}
		}
      
      return set_accessibleSpecs;

  }
  
  
  /**
   * True when some used value is a FieldSet with a non-null label equal to the candidate's; for
   * example, a candidate labelled Address is excluded if a used field set is also labelled
   * Address. Non-FieldSet candidates never match.
   */
  private boolean isSpecsContained(Object  specs, Map set_specsAlreadyUsed){
  	
  	Iterator iter = set_specsAlreadyUsed.values().iterator();
  	String dummyPath = null;
  	
  	if(specs instanceof FieldSet){
  		FieldSet specs1 = (FieldSet)specs;
  		while(iter.hasNext() ){
  			Object obj = iter.next();

  			if(obj instanceof FieldSet){
  				FieldSet specs2 = (FieldSet)obj;
     			if(specs2.getFieldSetLabel() != null)  {
	        	if(specs2.getFieldSetLabel().compareTo(specs1.getFieldSetLabel()) == 0) return true;
    			}
    		}
  		}
  	}	
  	return false;
  }



    /**
     * The selection reaches the parent only when at least one item is chosen; the dialog is
     * disposed in both cases.
     */
    private void doOkForSelectFieldSetDialog() {
    	
      Vector vSelectedFieldsList = dialog.getSelectedFieldsList();

      if (vSelectedFieldsList.size() > 0) {
          parentAdapter.addToChosenOperands(vSelectedFieldsList);
      }

      dialog.dispose();
    }
    
    
    /**
     * Each selected item is cast to FieldSet and its template removed from the root process by
     * label, then the list is reloaded so deleted entries disappear. With nothing selected,
     * nothing is removed or reloaded.
     */
    private void deleteFieldSetTemplate() {
      	
        Vector vSelectedFieldsList = dialog.getSelectedFieldsList();

      	String[] strRemoveFieldSet = new String[vSelectedFieldsList.size()];

        if (vSelectedFieldsList.size() > 0) {
          int countSelected = vSelectedFieldsList.size();
          for (int i=0; i<countSelected; i++) {
          	FieldSet fs = (FieldSet)(vSelectedFieldsList.get(i));
          	strRemoveFieldSet[i] = fs.getFieldSetLabel();
          	DesignerProcess.removeFieldSetTemplateData(rootProcess,fs.getFieldSetLabel());
          }
          
 				HashSet set_accessibleSpecs = loadAccessibleOperands(rootProcess, 
                currentProcess,
                isCompletionForm, 
                includeFieldSet);

 				dialog.reloadList(set_accessibleSpecs);
      }
    }
    
}
