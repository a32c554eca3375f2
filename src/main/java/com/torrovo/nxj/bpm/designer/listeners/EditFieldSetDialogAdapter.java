/*
 * Links a modal form-editing dialog to the process model. It collects the operands reachable from
 * the root process tree as display specs and loads them into the dialog. On OK it builds a
 * FieldSet from the dialog's chosen entries and hands it back to the parent adapter. Button clicks
 * arrive in actionPerformed as command strings, which dispatch to helpers that edit the dialog
 * lists, open nested operand or display-spec dialogs, or finish with a create, rename, overwrite
 * or in-place update. The shared clientIdToLabelPathMap is filled with full label paths as
 * operands are scanned or created, and it is read later to name them.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.FieldSet;
import com.torrovo.nxj.bpm.designer.OperandDisplaySpecs;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.EditFieldSetDialog;
import com.torrovo.nxj.bpm.designer.graphics.OperandDisplaySpecsDialog;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerProcess;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class interfaces between the UI for Edit Fieldsets and the data objects.
 */
public class EditFieldSetDialogAdapter implements ActionListener, Comparator, FieldSetHandlingAdapter
{
   // ~ Instance/Static variables ..............................................
   private Map								clientIdToLabelPathMap;

   /**
    * Keyed by BPMObjectId; depending on the caller, its values are cast to DesignerOperand,
    * Operand or Process.
    */
   private Map								processMediationMap  = null;

   private DesignerFrameListener			sfListener			 = null;

   private Process							currentProcess		 = null;

   /**
    * Built in the constructor from processMediationMap and used while scanning operands to turn
    * each id into its full label path.
    */
   private ClientIdToLabelPathMapper		mapper;

   private ProcessDialogAdapter				adapter				 = null;

   private EditFieldSetDialog				dialog				 = null;

   /**
    * Assigned only by editOperandSpecs, so the two spec-dialog commands in actionPerformed depend
    * on that dialog having been opened first.
    */
   private OperandDisplaySpecsDialog		specsDlg			 = null;

   /**
    * Chooses, in loadAccessibleOperands, whether the already-used specs are looked up with or
    * without processMediationMap.
    */
   private boolean							isInReadOnlyMode	 = false;

   private FieldSetHandlingAdapter			parentAdapter		 = null;

   private FieldSet							editFieldSet		 = null;

   /**
    * Copied from the parent adapter in the constructor and passed down when the used specs and
    * accessible operands are loaded.
    */
   boolean									isCompletionForm	 = false;

   /** This records whether the corresponding fieldset is new or not. The adapter is used for either case. */
   boolean									isNew				 = true;

   /** The name of the fieldset to be edited */
   private String							oldFieldSetLabel	 = null;

   // ~ Constructor ............................................................
   public EditFieldSetDialogAdapter(DesignerFrameListener sfListener,
                                    Map processMediationMap,
                                    Process currentProcess,
                                    ProcessDialogAdapter adapter,
                                    FieldSetHandlingAdapter parentAdapter,
                                    FieldSet editFieldSet,
                                    Map clientIdToLabelPathMap)
   {
      this.sfListener = sfListener;
      this.processMediationMap = processMediationMap;
      this.currentProcess = currentProcess;

      // The mapper and the two maps must be assigned before loadAccessibleOperands runs on the
      // next lines, because the scan reads them. editFieldSet and parentAdapter are not set until
      // after that call.
      mapper = new ClientIdToLabelPathMapper(processMediationMap);

      this.clientIdToLabelPathMap = clientIdToLabelPathMap;
      isCompletionForm = parentAdapter.getIsCompletionForm();
      HashSet set_accessibleSpecs = loadAccessibleOperands(currentProcess,
            isCompletionForm); // Set of OperandDisplaySpecs

      this.editFieldSet = editFieldSet;

      this.dialog = new EditFieldSetDialog(DesignerFrameListener.getFrame(),
            DesignerMsg.getMessage("edit_fieldset_title_txt"), true, // Is Modal
            this, set_accessibleSpecs);
      this.parentAdapter = parentAdapter;

      // A null editFieldSet means a new fieldset is being created, so isNew stays true and
      // oldFieldSetLabel stays null.
      if (editFieldSet != null) // We are editing an existing fieldset.
      {
         isNew = false;
         oldFieldSetLabel = editFieldSet.getFieldSetLabel();

         // Need to sort the array of specs so they will be in the correct order.
         OperandDisplaySpecs[] operandDisplaySpecs = editFieldSet.getOperandDisplaySpecs();

         if (operandDisplaySpecs != null)
         {
            // Places each spec at the slot given by its order. For example, specs with orders 2,
            // 0, 1 land at slots 0, 1, 2 in that sequence. This requires the orders to be distinct
            // and to lie between 0 and length-1.
            Object[] sortedSpecs = new Object[operandDisplaySpecs.length];
            int order;

            for (int i = 0; i < operandDisplaySpecs.length; i++) {
               order = operandDisplaySpecs[i].getOrder();
               sortedSpecs[order] = operandDisplaySpecs[i];
            }

            Vector chosenOperand = new Vector();

            for (int i = 0; i < sortedSpecs.length; i++) {
               chosenOperand.add(sortedSpecs[i]);
            }

            dialog.addToChosenOperands(chosenOperand);
         }

         // Runs for every edit, even one whose fieldset has no specs.
         dialog.reloadOperandList();
      }

      // Assigned last; createNewOperand reads its drawingMediator and processTree.
      this.adapter = adapter;
   }

   // ~ Methods ................................................................

   public boolean getIsCompletionForm()
   {
      return isCompletionForm;
   }

   // This method is called when any of the buttons are clicked.
   public void actionPerformed(ActionEvent e)
   {
      // Commands are matched exactly, and a command that matches no branch is ignored.
      String actionCmd = e.getActionCommand();

      if (actionCmd.compareTo("dialog.worklist.ok") == 0)
      {
         doOkForWorkListDialog();
      }
      else if (actionCmd.compareTo("dialog.worklist.cancel") == 0) // Cancel
                                                                  // button
                                                                  // clicked
      {
         dialog.dispose();
      }
      else if (actionCmd.compareTo("addOp") == 0)
      {
         addNewField();
      }
      else if (actionCmd.compareTo("newOperand") == 0)
      {
         createNewOperand();
      }
      else if (actionCmd.compareTo("remove") == 0)
      {
         dialog.removeAllSelectedUsedOps();
      }

      else if (actionCmd.compareTo("removeAllOp") == 0)
      {
         dialog.removeAllSelectedUsedOps(true);
      }
      else if (actionCmd.compareTo("moveUp") == 0)
      {
         dialog.moveSelection(true);
      }
      else if (actionCmd.compareTo("moveDown") == 0)
      {
         dialog.moveSelection(false);
      }
      else if (actionCmd.compareTo("edit") == 0)
      {
         editOperandSpecs(dialog.getDisplaySpecsForEdit());
      }
      else if (actionCmd.compareTo("dialog.specs.edit.cancel") == 0)
      {
         // Valid only after an "edit" command has created specsDlg.
         specsDlg.dispose();
      }
      else if (actionCmd.compareTo("dialog.specs.edit.ok") == 0)
      {
         doOkForOpDisplaySpecsDialog();
      }
   }

   // This is the compare method for the comparator interface.
   public int compare(Object obj1, Object obj2)
   {
      // Orders specs by ascending getOrder(); for example, orders 1 and 3 give -1, and equal
      // orders give 0. Any object that is not an OperandDisplaySpecs causes a ClassCastException.
      OperandDisplaySpecs specs1 = (OperandDisplaySpecs) obj1;
      OperandDisplaySpecs specs2 = (OperandDisplaySpecs) obj2;

      if (specs1.getOrder() < specs2.getOrder())
         return -1;
      if (specs1.getOrder() > specs2.getOrder())
         return 1;

      return 0;
   }

   public String getOperandName(OperandDisplaySpecs specs, boolean fullPath)
   {
      // Falls back to the spec's dummy path. When the spec carries an operand id, it uses either
      // the full path recorded in clientIdToLabelPathMap or the short label of the Operand in
      // processMediationMap.
      String path = specs.getDummyOperandLabelPath(false);
      if (specs.getOperandId() != null)
      {
         if (fullPath)
         {
            path = (String) clientIdToLabelPathMap.get(specs.getOperandId());
         }
         else
         {
            path = ((Operand) processMediationMap.get(specs.getOperandId())).getLabel();
         }
      }

      return path;
   }

   private void createNewOperand()
   {
      OperandDialogAdapter opDialogAdapter = new OperandDialogAdapter(sfListener);
      DesignerOperand newOperand = new DesignerOperand();
      // A fresh unique id is needed so the new operand can later be keyed in processMediationMap
      // and in clientIdToLabelPathMap.
      newOperand.setId(UniqueId.getId());
      newOperand.setLabel(DesignerMsg.getMessage("operand_defaultName_txt"));
      opDialogAdapter.showDialog(newOperand,
                                 adapter.drawingMediator,
                                 adapter.processTree,
                                 true,
                                 currentProcess);

      // Cancelling the operand dialog leaves both operand lists unchanged.
      if (!opDialogAdapter.bOkResponse)
         return;

      newOperand = opDialogAdapter.getOperand(); // The dialog may have changed it. e.g., the
                                                 // localized msg.
      if (newOperand == null)
         return;

      BPMObjectId operandId = new BPMObjectId(newOperand.getId());
      BPMObjectId processId = opDialogAdapter.getAssociatedProcess();

      // Without an associated process there is nothing to build a label path from, so the new
      // operand is dropped.
      if (processId == null)
         return;

      // The new operand is editable and starts with order -1 and an empty third argument.
      OperandDisplaySpecs specs = new OperandDisplaySpecs(operandId, OperandDisplaySpecs.type_EDITABLE, "", -1);

      LabelPath operandLabelPath = ProcessMediation.getLabelPath(operandId,
            processMediationMap);

      // Get the full path for the new operand
      String path = operandLabelPath.getPath();
      specs.setDummyOperandLabelPath(path);

      // Recording the path lets getOperandName and editOperandSpecs resolve the new operand's full
      // path later.
      clientIdToLabelPathMap.put(operandId, operandLabelPath.getPath());

      // The new operand goes into the accessible list, not the chosen list; the user still has to
      // add it.
      dialog.addAccessibleOperands(specs);
   }

   private void editOperandSpecs(OperandDisplaySpecs specs)
   {
      if (specs != null)
      {
         String labelPath = null;
         if (specs.getOperandId() != null)
         {
            labelPath = (String) clientIdToLabelPathMap.get(specs.getOperandId());
         }
         else
         {
            labelPath = specs.getDummyOperandLabelPath(true);
         }

         // Keeps only the last path segment as the dialog's label, so "Main/Sub/amount" becomes
         // "amount", and a path without "/" is kept whole. This relies on an id-bearing spec
         // having an entry in clientIdToLabelPathMap.
         int index = labelPath.lastIndexOf("/");
         if (index > -1)
         {
            labelPath = labelPath.substring(index + 1, labelPath.length());
         }

         specsDlg = new OperandDisplaySpecsDialog(DesignerFrameListener.getFrame(),
               DesignerMsg.getMessage("dialog_opDisplaySpecs_title"), true, this, specs,
               labelPath);

         // The dialog is modal and reports back through the "dialog.specs.edit.ok" and
         // "dialog.specs.edit.cancel" commands, which this class handles.
         specsDlg.show();
      }
   }

   public void addToChosenOperands(Vector vSpecs)
   {
      dialog.addToChosenOperands(vSpecs);
   }

   private void addNewField()
   {
      // Moves the selected accessible operands into the chosen list. They are added before being
      // removed from the source list.
      Vector vSelectedOperands = dialog.getSelectedOperand();
      addToChosenOperands(vSelectedOperands);
      dialog.removeSelectedOperand();
   }

   private void doOkForOpDisplaySpecsDialog()
   {
      specsDlg.getSpecs();

      // Probably there is nothing to do here since the specs object is modified in place.
      specsDlg.dispose();
      // Repainting lets the chosen list show the edited display values.
      dialog.repaint();
   }

   private boolean isSpecsContained(Object specs, Map set_specsAlreadyUsed)
   {
      // Returns true when any OperandDisplaySpecs value in the map has the same operand id, or the
      // same full dummy path, as the given spec. FieldSet values in the map are skipped.
      if (!(specs instanceof OperandDisplaySpecs))
         return false;

      OperandDisplaySpecs odsSpecs = (OperandDisplaySpecs) specs;

      Iterator iter = set_specsAlreadyUsed.values().iterator();

      Object specs2;
      OperandDisplaySpecs odsSpecs2;
      String dummyPath = null;

      for (; iter.hasNext();)
      {
         specs2 = iter.next();
         if (specs2 instanceof OperandDisplaySpecs)
         {
            odsSpecs2 = (OperandDisplaySpecs) specs2;
            dummyPath = odsSpecs2.getDummyOperandLabelPath(true);

            if (odsSpecs2.getOperandId() != null)
            {
               // Compares ids by their string form. This requires the given spec to carry an
               // operand id whenever an id-bearing used spec is checked.
               if (odsSpecs2.getOperandId().getId().compareTo(odsSpecs.getOperandId()
                     .getId()) == 0)
               {
                  return true;
               }
            }
            // The path comparison also lets used specs that have no operand id match.
            if (dummyPath != null)
            {
               if (dummyPath.compareTo(odsSpecs.getDummyOperandLabelPath(true)) == 0)
               {
                  return true;
               }
            }
         }
      }

      return false;
   }

   public HashSet loadAccessibleOperands(Process process, boolean isCompletionForm)
   {
      // This set is handed into the recursive scan, which fills it and returns it.
      HashSet set_accessibleSpecs = new HashSet();

      new HashSet();
      new BPMObjectId(process.getId());
      Map set_specsAlreadyUsed = null;

      // Both branches fetch the specs the process already uses; only the non-read-only branch
      // passes processMediationMap.
      if (isInReadOnlyMode)
      {
         set_specsAlreadyUsed = DesignerProcess.getOperandSpecs(process, isCompletionForm);
      }
      else
      {
         set_specsAlreadyUsed = DesignerProcess.getOperandSpecs(process,
               processMediationMap, isCompletionForm);
      }

      // The fieldset info is only stored in the root process, so load the fields
      // starting from the root process rather than the currently shown one.
      set_accessibleSpecs = loadProcessAccessibleOperands(DesignerGlobals.getProcessTree()
            .getRootProcess(), isCompletionForm, set_specsAlreadyUsed, set_accessibleSpecs);

      return set_accessibleSpecs;
   }

   /**
    * Walks the process tree depth first: first the operands of the given process, then each
    * subprocess in turn. Every spec it builds is added to the one shared set. Every spec created
    * here has order 0.
    */
   private HashSet loadProcessAccessibleOperands(
                                                 Process process,
                                                 boolean isCompletionForm,
                                                 Map set_specsAlreadyUsed,
                                                 HashSet set_accessibleSpecs)
   {
      Process processToSearch = process;

      BPMObjectId operandId = null;
      OperandDisplaySpecs specs = null;

      int order = 0;

      Iterator iter = processToSearch.getOperands().iterator();
      DesignerOperand designerOperand = null;
      String dataType = null;
      
      while (iter.hasNext())
      {
         operandId = (BPMObjectId) iter.next();
          designerOperand = (DesignerOperand) processMediationMap.get(operandId);
          // Operand ids that have no entry in processMediationMap are skipped.
          if (designerOperand == null) continue;

          dataType = designerOperand.getDataType(); // Could be null if not set
    	  
          /* Check if recognized data type */
          DesignerOperand designerOperand2 = (DesignerOperand) ResourceLoader.getPredefinedDesignerOperands().get(dataType);
          // An unrecognised data type, including a null one, triggers a Yes/No prompt.
          if ( designerOperand2 == null ) { // Could not resolve data type 
      		String msg = DesignerMsg.getMessage(
      				"NoOperandDataType_fmt", 
      				new Object[] {dataType, designerOperand.getLabel(), DesignerOperand.DEFAULT_DATATYPE} );
      		int result = JOptionPane.showConfirmDialog(DesignerGlobals.getDesignerFrame(), msg, 
      				DesignerMsg.getMessage("UnknownOperandDataType_title"), 
    			   JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);	
  				// YES_OPTION and OK_OPTION share the value 0, so only a Yes answer continues. No,
  				// or closing the prompt, skips this operand, while Yes falls back to the default
  				// data type.
  				if (result != JOptionPane.OK_OPTION) continue;

  				dataType = DesignerOperand.DEFAULT_DATATYPE; // Change and continue
				designerOperand = (DesignerOperand) ResourceLoader.getPredefinedDesignerOperands().get(dataType);
            }
          else // Set the designer operand to a legitimate one
          {
        	  // From here on, designerOperand is the predefined operand for the data type, so the
        	  // editor attribute below comes from the type and not from the process operand.
        	  designerOperand = designerOperand2;  
          }          

          String metadataValue = designerOperand.getAttribute("runtime_editor");
		// A missing or blank "runtime_editor" attribute makes the field read-only; any other value
		// makes it editable.
		int displayType = (metadataValue == null || metadataValue.trim().length() == 0) ? OperandDisplaySpecs.type_READONLY : OperandDisplaySpecs.type_EDITABLE;

         specs = new OperandDisplaySpecs(operandId,
         displayType, "", order);

		if (displayType == OperandDisplaySpecs.type_READONLY) {
				specs.isReadOnly = true;
				}

         try
         {
            // If mapping fails, the spec keeps no dummy path and the shared map is left unchanged,
            // but the spec is still considered below.
            String fullPath = mapper.getLabelPath(operandId).getPath();
            specs.setDummyOperandLabelPath(fullPath);
            clientIdToLabelPathMap.put(operandId, fullPath);
         }
         catch (IdentifierMappingException e)
         {
            // exception disregarded
         }

         // Operands already placed in the form are left out, and an operand id already in the
         // accessible set is not added again, even if it is reached through more than one process.
         if (!isSpecsContained(specs, set_specsAlreadyUsed))
         {
            boolean found = false;
            Iterator iterSpecs = set_accessibleSpecs.iterator();
            while (iterSpecs.hasNext())
            {
               OperandDisplaySpecs ods = (OperandDisplaySpecs) iterSpecs.next();
               if (ods.getOperandId().equals(specs.getOperandId()))
               {
                  found = true;
                  break;
               }
            }
            if (!found)
            {
               set_accessibleSpecs.add(specs);
            }
         }
      }

      Iterator iterProcess = process.getSubprocesses().iterator();
      BPMObjectId childId = null;
      Process subactivity = null;

      while (iterProcess.hasNext())
      {
         childId = (BPMObjectId) iterProcess.next();
         subactivity = (Process) processMediationMap.get(childId);
         // A Decision element is not descended into, so operands below it are not collected.
         if (subactivity != null && !(subactivity instanceof Decision)) // Skip if this is
                                                                        // a decision element
         {
            loadProcessAccessibleOperands(subactivity, isCompletionForm,
                  set_specsAlreadyUsed, set_accessibleSpecs);
         }
      }

      return set_accessibleSpecs;
   }

   private void doOkForWorkListDialog()
   {
      // A blank name shows an error and leaves the dialog open. Otherwise there are three paths:
      // create a new fieldset, rename an existing one, or update one in place.
      if (dialog.getFieldSetLabel() == null || dialog.getFieldSetLabel().trim().length() <= 0)
      {
         String strError = ResourceLoader.getMessage("DesignerGUIMessages",
               "FieldSetLabelMissing_txt", "Form name cannot be empty.");
         JOptionPane.showMessageDialog(dialog, strError, DesignerMsg.getMessage("Error_title"),
               JOptionPane.ERROR_MESSAGE);
      }
      else if (isNew) // Create and add a new fieldset.
      {
         String strName = dialog.getFieldSetLabel();
         // A collision means another FieldSet among the parent's used entries has exactly the same
         // label.
         Iterator iter = parentAdapter.getOperandAlreadyUsed().values().iterator();
         boolean collisionExists = false;

         while (iter.hasNext())
         {
            Object obj = iter.next();
            if (obj instanceof FieldSet)
            {
               FieldSet specs = (FieldSet) obj;
               if (specs.getFieldSetLabel() != null
                     && specs.getFieldSetLabel().compareTo(strName) == 0)
               {
                  collisionExists = true;
                  break;
               }
            }
         }

         // The overwrite prompt appears only when the fieldset is not marked available to all
         // forms. Answering No returns and keeps the dialog open.
         if (collisionExists && !dialog.getIsIncluded())
         {
            Object[] params = { dialog.getFieldSetLabel().trim() };
            String msg = DesignerMsg.getMessage("DeleteOverwrite_fmt", params);
            String title = DesignerMsg.getMessage("DeleteOverwriteTitle_fmt", params);
            int response = JOptionPane.showConfirmDialog(null, msg, title,
                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response == JOptionPane.NO_OPTION)
               return;
         }

         FieldSet fieldSet = new FieldSet();
         fieldSet.setFieldSetLabel(dialog.getFieldSetLabel());
         OperandDisplaySpecs[] selectedFields = dialog.getAllSelectedUsedOps();
         fieldSet.setOperandDisplaySpecs(selectedFields);

         Vector vSelectedFieldsList = new Vector();
         vSelectedFieldsList.add(fieldSet);

         // If the fieldset is marked as available-to-all in the Edit Fieldset dialog,
         // we need to reflect this value back
         fieldSet.setAvailableToAllForms(dialog.getIsIncluded());
			// If checkbox is checked, also store in root process
			if (dialog.getIsIncluded()) // Template element
         {
            Process rootProcess = DesignerGlobals.getProcessTree().getRootProcess();

            // Add the fieldset to the root process and deal with potential conflict
				boolean bolFieldSetAdded =
						DesignerProcess.addFieldSetTemplateElement(
								rootProcess, processMediationMap, fieldSet);

            // A false result means a template of this name already exists on the root process; the
            // user must then confirm replacing it.
            if (!bolFieldSetAdded) // An existing template has to be overwritten
            {
               boolean wasOverWritten = overwriteFieldSetTemplate(rootProcess, fieldSet);

               if (!wasOverWritten)
                  return; // Do not close the dialog
            }
         }

         // The parent receives the new fieldset as a one-element Vector, the same form that
         // addNewField uses.
         parentAdapter.addToChosenOperands(vSelectedFieldsList);
         dialog.dispose();
      }
      else
      {
         String strName = dialog.getFieldSetLabel();

         // The name is compared with the label captured in the constructor.
         if (!strName.equals(oldFieldSetLabel))
         {
            // Name has changed, so we should perform a real move or delete-create

            // Check if the name conflicts with any other field sets.
            Iterator iter = parentAdapter.getOperandAlreadyUsed().values().iterator();
            boolean collisionExists = false;

            while (iter.hasNext())
            {
               Object obj = iter.next();
               if (obj instanceof FieldSet)
               {
                  FieldSet specs = (FieldSet) obj;
                  // The fieldset being edited is excluded, so it never collides with itself.
                  if (specs.getFieldSetLabel() != null
                        && specs.getFieldSetLabel().compareTo(strName) == 0
                        && specs != editFieldSet)
                  {
                     collisionExists = true;
                     break;
                  }
               }
            }

            if (collisionExists)
            {
               Object[] params = { dialog.getFieldSetLabel().trim() };
               String msg = DesignerMsg.getMessage("DeleteOverwrite_fmt", params);
               String title = DesignerMsg.getMessage("DeleteOverwriteTitle_fmt", params);
               int response = JOptionPane.showConfirmDialog(null, msg, title,
                     JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
               if (response == JOptionPane.NO_OPTION)
                  return;
            }

            FieldSet fieldSet = createNewFieldSet();

            // Check and deal with the case of updating root process data and template
			if (dialog.getIsIncluded()) // Template element
            {
               Process rootProcess = DesignerGlobals.getProcessTree().getRootProcess();

               // Add the fieldset to the root process and deal with potential conflict
					boolean bolFieldSetAdded =
							DesignerProcess.addFieldSetTemplateElement(
									rootProcess, processMediationMap, fieldSet);

               if (!bolFieldSetAdded) // An existing template has to be overwritten
               {
                  boolean wasOverWritten = overwriteFieldSetTemplate(rootProcess, fieldSet);

                  if (!wasOverWritten)
                     return; // Do not close the dialog
               }
            }

            // When there is a collision, the other fieldset with the new name is replaced;
            // otherwise the edited fieldset is renamed under the parent adapter.
            if (collisionExists) // Delete and add
            {
               overwriteFieldSet(oldFieldSetLabel, fieldSet);
            }
            else
            // Move
            {
               renameFieldSet(oldFieldSetLabel, fieldSet);
            }

            dialog.dispose();
         }
         else
         {
            // In-place update.
            FieldSet fieldSet = createNewFieldSet();

			// Unlike the rename path, an existing template with this name is replaced without a
			// prompt: it is removed under the old label and added again.
			if (dialog.getIsIncluded()) {
				// Template element
				Process rootProcess = DesignerGlobals.getProcessTree().getRootProcess();

				// Overwrite the fieldset in the root process and deal with potential conflict
				boolean bolFieldSetAdded = DesignerProcess.addFieldSetTemplateElement(rootProcess, processMediationMap,
						fieldSet);

				if (!bolFieldSetAdded) // An existing template has to be replaced
				{
					DesignerProcess.removeFieldSetTemplateData(rootProcess, oldFieldSetLabel);
					DesignerProcess.addFieldSetTemplateElement(rootProcess, processMediationMap, fieldSet);
				}
			}
			Vector vSelectedFieldsList = new Vector();
			vSelectedFieldsList.add(fieldSet);
			// For an in-place update, the rebuilt fieldset is sent to the parent through
			// addToChosenOperands, just as a new one is.
			parentAdapter.addToChosenOperands(vSelectedFieldsList);

			dialog.dispose();
		}
	}
   }

	/**
	 * Builds the fieldset from the dialog's state at the moment OK is pressed: its label, its
	 * chosen specs and the available-to-all flag.
	 */
	private FieldSet createNewFieldSet() {
		FieldSet newFieldSet = new FieldSet();
		newFieldSet.setFieldSetLabel(dialog.getFieldSetLabel());
		OperandDisplaySpecs[] selectedFields = dialog.getAllSelectedUsedOps();
		newFieldSet.setOperandDisplaySpecs(selectedFields);
		newFieldSet.setAvailableToAllForms(dialog.getIsIncluded());

		return newFieldSet;
	}

   /**
    * Asks before replacing a root-process template. Yes removes the template with this label and
    * adds the new one, then returns true. Any other answer returns false, and the caller then
    * keeps the dialog open.
    */
   private boolean overwriteFieldSetTemplate(Process rootProcess, FieldSet fieldSet)
   {
      boolean wasOverWritten = false;

      Object[] params = { dialog.getFieldSetLabel().trim() };
      String msgOverwriteTemplate = DesignerMsg.getMessage("DeleteOverwriteForm_fmt",
            params);
      String titleOverwriteTemplate = DesignerMsg.getMessage(
            "DeleteOverwriteTitleForm_fmt", params);
      int responseOverwriteTemplate = JOptionPane.showConfirmDialog(null,
            msgOverwriteTemplate, titleOverwriteTemplate, JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE);

      if (responseOverwriteTemplate == JOptionPane.YES_OPTION) // Overwrite
      {
         DesignerProcess.removeFieldSetTemplateData(rootProcess, fieldSet.getFieldSetLabel());
         DesignerProcess.addFieldSetTemplateElement(rootProcess, processMediationMap,
               fieldSet);
         wasOverWritten = true;
      }

      return wasOverWritten;
   }

   /**
    * Never returns null; a new fieldset, or one without a label, gives "".
    */
   public String getFieldSetLabel()
   {
      if (editFieldSet == null)
      {
         return "";
      }
      else if (editFieldSet.getFieldSetLabel() == null)
      {
         return "";
      }
      else
      {
         return editFieldSet.getFieldSetLabel();
      }
   }

   public void showDialog()
   {
      dialog.show();
   }

   /**
    * Forwards to the parent adapter, passing the label captured in the constructor.
    */
   public void renameFieldSet(String oldFieldSetlabel, FieldSet fs)
   {
      parentAdapter.renameFieldSet(oldFieldSetLabel, fs);
   }

   public void overwriteFieldSet(String oldFieldSetlabel, FieldSet fs)
   {
      parentAdapter.overwriteFieldSet(oldFieldSetLabel, fs);
   }

   public Map getOperandAlreadyUsed()
   {
      // Builds a TreeMap keyed by each entry's order, so iterating it follows display order.
      // Entries that share an order keep only the last one, and entries that are neither specs nor
      // fieldsets are dropped.
      Vector vOperandAlreadyUsed = dialog.getOperandAlreadyUsed();
      TreeMap mapOperandAlreadyUsed = new TreeMap();
      Object obj;
      OperandDisplaySpecs ods;
      FieldSet fs;
      Iterator iOperandAlreadyUsed = vOperandAlreadyUsed.iterator();

      while (iOperandAlreadyUsed.hasNext())
      {
         obj = iOperandAlreadyUsed.next();
         if (obj instanceof OperandDisplaySpecs)
         {
            ods = (OperandDisplaySpecs) obj;
            mapOperandAlreadyUsed.put(new Integer(ods.getOrder()), ods);
         }
         else if (obj instanceof FieldSet)
         {
            fs = (FieldSet) obj;
            mapOperandAlreadyUsed.put(new Integer(fs.getOrder()), fs);
         }
      }

      return mapOperandAlreadyUsed;
   }

   public Process getCurrentProcess()
   {
      return currentProcess;
   }

   public boolean isCompletionForm()
   {
      return isCompletionForm;
   }

   public boolean isFieldSetAvailableToAllForms()
   {
      // A new fieldset counts as available to all forms; an edited one reports its own flag.
      if (editFieldSet == null)
      {
         return true;
      }
      else
      {
         return editFieldSet.isAvailableToAllForms();
      }
   }
}
