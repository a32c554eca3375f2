package com.torrovo.nxj.bpm.designer.processMediation;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.FieldSet;
import com.torrovo.nxj.bpm.designer.OperandDisplaySpecs;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.listeners.EditWorkListDialogAdapter;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.LabelPathFormatException;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ClientLabelPathToIdMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.i18n.Localizer;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A process as used by the designer, with helpers that maintain the operand
 * display specifications and field set templates stored in process
 * attributes.
 */
public class DesignerProcess extends Process {
	public static final String KEY_TYPE = "Type"; //$NON-NLS-1$

	// operation codes telling whether an operand was renamed or removed, or a
	// process was renamed
	public static final int OPERATION_RENAME_OPERAND = 0;

	public static final int OPERATION_REMOVE_OPERAND = 1;

	public static final int OPERATION_RENAME_PROCESS = 2;

	/**
	 * Same name as the literal "availableToAllForms" that this class reads and writes, so the two
	 * must stay in step.
	 */
	private static final String ATTRIB_VISIBILITY = "availableToAllForms"; //$NON-NLS-1$

	/**
	 * Create a DesignerProcess from an already-existing process. This is a
	 * shallow copy.
	 * 
	 * @param processTocopy
	 */
	public DesignerProcess(Process processTocopy) {
		setId(processTocopy.getId());

		setParent(processTocopy.getParent());

		setOperands(processTocopy.getOperands());

		setPolicies(processTocopy.getPolicies());

		setStatuses(processTocopy.getStatuses());

		setACL(processTocopy.getACL());

		setSubprocesses(processTocopy.getSubprocesses());

		setChangeConditions(processTocopy.getChangeConditions());

		setPreconditions(processTocopy.getPreconditions());

		setCurrentStatuses(processTocopy.getCurrentStatuses());

		setState(processTocopy.getState());

		setEndDate(processTocopy.getEndDate());

		setStartDate(processTocopy.getStartDate());

		setTimerIds(processTocopy.getTimerIds());

		setTimers(processTocopy.getTimers());

		setIsDefinition(processTocopy.isDefinition());

		setDescription(processTocopy.getDescription());

		setLabel(processTocopy.getLabel());

		Iterator metadataKeys = processTocopy.getMetadataKeys().iterator();
		String key;
		while (metadataKeys.hasNext()) {
			key = (String) metadataKeys.next();

			putMetadata(key, processTocopy.getMetadata(key));
		}

		Iterator attributeKeys = processTocopy.getAttributeKeys().iterator();
		while (attributeKeys.hasNext()) {
			key = (String) attributeKeys.next();

			putAttribute(key, processTocopy.getAttribute(key));
		}
	}

	/**
	 * Rewrite the OperandDisplaySpecs of the process (initial and completion
	 * form) so that the references to the operand get newOperandLabel as the
	 * last element of their label path. For OPERATION_RENAME_OPERAND the
	 * subprocesses, except decisions, are updated as well. Nothing is done for
	 * OPERATION_REMOVE_OPERAND.
	 * 
	 * @param curProcess
	 * @param operandId -
	 *            the Operand being renamed.
	 * @param processMediationMap
	 * @param operation -
	 *            OPERATION_RENAME_OPERAND or OPERATION_RENAME_PROCESS.
	 * @param newRootProcessLabel
	 * @param newOperandLabel -
	 *            the new label of the operand
	 */
	public static void validateOperandReferences(Process curProcess,
			BPMObjectId operandId, Map processMediationMap, int operation,
			String newRootProcessLabel, String newOperandLabel) {
		// A null process is a no-op, which also ends the recursion.
		if (curProcess == null)
			return;

		// OPERATION_REMOVE_OPERAND and any other code make this a no-op.
		if (operation == OPERATION_RENAME_OPERAND
				|| operation == OPERATION_RENAME_PROCESS) {
			OperandSpecsComparator comparator = new OperandSpecsComparator();

			// first the initial form, then the completion form
			boolean isCompletionForm = false;
			// Two passes: the initial-form specs first, then the completion-form specs. Each pass
			// reads, rewrites and stores its own attribute.
			for (int i = 0; i < 2; i++) {
				Map specsSet = getOperandSpecs(curProcess, processMediationMap, isCompletionForm);
				buildOpDisplaySpecsData(curProcess, processMediationMap,
						specsSet, operandId, newOperandLabel, isCompletionForm);
				isCompletionForm = true;
			}
			
			// subprocesses are held as BPMObjectIds and resolved through the map
			if (operation == OPERATION_RENAME_OPERAND) {
				Iterator iter = curProcess.getSubprocesses().iterator();

				BPMObjectId childId = null;
				Process subactivity = null;
				while (iter.hasNext()) {
					childId = (BPMObjectId) iter.next();

					// Child ids that are missing from the map are skipped.
					subactivity = (Process) processMediationMap.get(childId);

					// decisions are skipped
					if (subactivity != null && !(subactivity instanceof Decision)) {
						validateOperandReferences(subactivity, operandId,
								processMediationMap, operation, newRootProcessLabel,
								newOperandLabel);
					}
				}
			}
		}
	}

	/**
	 * Remove any specifications in this process's OperandDisplaySpecs
	 * referencing the Operand specified by operandId, then recurse on the
	 * subprocesses, except decisions.
	 * 
	 * @param curProcess
	 * @param operandId
	 * @param processMediationMap
	 */
	public static void removeOperandReferences(Process curProcess,
			BPMObjectId operandId, Map processMediationMap) {
		if (curProcess == null)
			return;

		OperandSpecsComparator comparator = new OperandSpecsComparator();

		// first the initial form, then the completion form
		boolean isCompletionForm = false;
		// Both forms are rebuilt through the overload that leaves the deleted operand's specs out
		// of field sets.
		for (int i = 0; i < 2; i++) {
			Map specsSet = getOperandSpecs(curProcess, processMediationMap, isCompletionForm);
			buildOpDisplaySpecsData(curProcess, processMediationMap, specsSet,
					operandId, isCompletionForm);
			isCompletionForm = true;
		}

		// subprocesses are held as BPMObjectIds and resolved through the map
		Iterator iter = curProcess.getSubprocesses().iterator();

		BPMObjectId childId = null;
		Process subactivity = null;
		while (iter.hasNext()) {
			childId = (BPMObjectId) iter.next();

			subactivity = (Process) processMediationMap.get(childId);

			// decisions are skipped
			if (subactivity != null && !(subactivity instanceof Decision)) {
				removeOperandReferences(subactivity, operandId,
						processMediationMap);
			}
		}
	}

	/**
	 * Rewrite the OperandDisplaySpecs of the process and of all its
	 * subprocesses so that label paths below oldProcessLabelPath use
	 * newRootProcessLabel in place of the renamed process label. Nothing is
	 * done for OPERATION_REMOVE_OPERAND.
	 * 
	 * @param curProcess
	 * @param processMediationMap
	 * @param operation -
	 *            OPERATION_RENAME_PROCESS
	 * @param oldProcessLabelPath -
	 *            the label path of the process before the renaming.
	 * @param newRootProcessLabel -
	 *            the new label of the process
	 */
	public static void validateOperandReferences(Process curProcess,
			Map processMediationMap, int operation, String oldProcessLabelPath,
			String newRootProcessLabel) {
		if (curProcess == null)
			return;

		if (operation == OPERATION_RENAME_OPERAND
				|| operation == OPERATION_RENAME_PROCESS) {
			OperandSpecsComparator comparator = new OperandSpecsComparator();

			// first the initial form, then the completion form
			boolean isCompletionForm = false;
			for (int i = 0; i < 2; i++) {
				Map specsSet = getOperandSpecs(curProcess, processMediationMap, isCompletionForm);
				buildOpDisplaySpecsData(curProcess, processMediationMap,
						specsSet, oldProcessLabelPath, newRootProcessLabel,
						isCompletionForm);
				isCompletionForm = true;
			}

			// subprocesses are held as BPMObjectIds and resolved through the map
			Iterator iter = curProcess.getSubprocesses().iterator();

			BPMObjectId childId = null;
			Process subactivity = null;
			while (iter.hasNext()) {
				childId = (BPMObjectId) iter.next();

				subactivity = (Process) processMediationMap.get(childId);

				// Unlike the operand variants, decisions are visited here too.
				if (subactivity != null) {
					validateOperandReferences(subactivity, processMediationMap,
							operation, oldProcessLabelPath, newRootProcessLabel);
				}
			}
		}
	}

	/**
	 * Remove from each field set template of the process the first
	 * specification that refers to the Operand specified by operandIdToDelete,
	 * and shift the order of the remaining specifications.
	 * 
	 * @param process
	 * @param operandIdToDelete
	 * @param processMediationMap
	 */
	public static void removeOperandReferencesFromFieldSetTemplates(Process process,
			BPMObjectId operandIdToDelete, Map processMediationMap) {
		// The templates are kept as XML text in the "fieldset_templates" attribute and are read
		// and rewritten as a whole.
		String str_specsList = process.getAttribute("fieldset_templates"); //$NON-NLS-1$
		
		if (str_specsList != null) {
			XMLObject contents = new XMLObject(str_specsList);

			Element elem_root = null;
			try {
				elem_root = contents.toElement();
			} catch (NullPointerException e) {
				Designer.logger.error(
						"Error: The operand data specification of " + process.getLabel() + " is malformatted.", e);  //$NON-NLS-1$ //$NON-NLS-2$
			}

			Iterator iter = elem_root.getChildren("fieldset").iterator(); //$NON-NLS-1$

			Element elem_specs = null;
			Element elem_FieldSet = null;
			Element updatedElem_Specs = null;
			OperandDisplaySpecs specs = null;
			OperandDisplaySpecs operandDisplaySpecsSubitem = null;
			Element elem_subitem = null;
			String message = null;
			LabelPath labelPath = null;
			int intCount = 0;
			
			while (iter.hasNext()) {
				elem_specs = (Element) iter.next();
				
				FieldSet fieldSet = new FieldSet();
				fieldSet.setFieldSetLabel(elem_specs.getAttributeValue("name")); //$NON-NLS-1$

				elem_FieldSet = fieldSet.toElement(elem_specs.getAttributeValue("name")); //$NON-NLS-1$
				new HashSet();
				Iterator iterFieldSetOperands = elem_specs.getChildren(
						"specification").iterator();			// Each operand display spec for this field set template.

				OperandDisplaySpecs[] fieldSetOperandDisplaySpecs = new OperandDisplaySpecs[elem_specs.getChildren("specification").size()];
				int j = 0;
				
				ClientLabelPathToIdMapper mapper = null;
				
				// Search the operands for the one that will be deleted.
				boolean found = false;
				int index = -1;
				while (iterFieldSetOperands.hasNext()) {
					elem_subitem = (Element) iterFieldSetOperands.next();
					index++;
					try {
						labelPath = XMLDrawingManager.getLabelPathFromElement(elem_subitem.getChild("label_path"));
						Operand operand = ProcessMediation.getOperandUsingLabelPath(labelPath, processMediationMap);

						// Only the first specification matching the operand is removed from each
						// template; the loop stops at it.
						if (operand.getId().compareTo(operandIdToDelete.getId()) == 0){
							found = true;
							break;
						}
					} catch (NullPointerException e) {
						String errorMsg = "ERROR: There is a problem retrieving an operand display specification for the process, " + process.getLabel() + //$NON-NLS-1$
								".  The specification wasn't loaded."; //$NON-NLS-1$
						Designer.logger.error(errorMsg, e);
					}
				}
				
				if(found) {
					// remove the operand from the field set
					int removedOrder = 0;
					try {
						removedOrder = Integer.parseInt(elem_subitem.getAttributeValue("order"));
					} catch(NumberFormatException exception) {}
					// elem_specs is still attached to elem_root, so the attribute rewritten below
					// reflects this removal.
					elem_specs.removeContent(elem_subitem);
					
					// Fix the order of remaining elements
					List lstChildren = elem_specs.getChildren();
					Iterator itrChildren = lstChildren.iterator();
					int order = 0;
					while(itrChildren.hasNext()) {
						Element eleChild = (Element) itrChildren.next();
						try {
							String str_order = eleChild.getAttributeValue("order");
							order = Integer.parseInt(str_order);
							if (order > removedOrder)
								eleChild.setAttribute("order", (new Integer(order - 1)).toString());
						} catch(NumberFormatException exception) {}
					}
				}

			}

			// The attribute is rewritten from elem_root even when no template referred to the
			// operand.
			process.removeAttribute("fieldset_templates"); //$NON-NLS-1$
			contents = new XMLObject(elem_root);
			String strNew = contents.prettyString();
			process.putAttribute("fieldset_templates", strNew); //$NON-NLS-1$
		}
	}
	
	/**
	 * Read the field sets stored in the operand display specs attribute of the
	 * process (initial or completion form) and return them sorted by their
	 * order. The operand of each specification is resolved through the
	 * processMediationMap; specifications whose operand is not found are
	 * skipped.
	 * 
	 * @param process -
	 *            the process for whom we're getting the specs
	 * @param processMediationMap -
	 *            the processMediation map used to resolve the label paths.
	 * @param isCompletionForm -
	 *            whether to read the completion form specs
	 */	
	public static Map getOperandSpecs(Process process, Map processMediationMap, boolean isCompletionForm) {
		// Keyed by each field set's order attribute. Two field sets with the same order keep only
		// the one read last.
		TreeMap sortedSet = new TreeMap();
		
		String key = 
			isCompletionForm ? "completionForm.operandDisplaySpecs" : "operandDisplaySpecs"; //$NON-NLS-1$ //$NON-NLS-2$
		
		String str_specsList = process.getAttribute(key);
		
		if (str_specsList != null) {
			XMLObject contents = new XMLObject(str_specsList);

			Element elem_root = null;
			try {
				elem_root = contents.toElement();
			} catch (NullPointerException e) {
				Designer.logger.error(
						"Error: The operand data specification of " + process.getLabel() + " is malformatted.", e);  //$NON-NLS-1$ //$NON-NLS-2$
			}

			Iterator iter = elem_root.getChildren().iterator();

			Element elem_specs = null;
			OperandDisplaySpecs specs = null;
			OperandDisplaySpecs operandDisplaySpecsSubitem = null;
			Element elem_subitem = null;
			ClientLabelPathToIdMapper mapper = null;
			try {
				// If the mapper cannot be built from the map, an empty map is returned and no
				// field set is read.
				mapper = new ClientLabelPathToIdMapper(getStringMap(processMediationMap));
			} catch (Exception e) {
				String errorMsg = Localizer.localize("Designer", "ProcessMediationMapError.txt"); //$NON-NLS-1$ //$NON-NLS-2$
				Designer.logger.error(errorMsg);
				return new TreeMap();
			}
			BPMObjectId operandId = null;
			Operand operand = null;
			LabelPath labelPath = null;
			String message = null;

			while (iter.hasNext()) {
				elem_specs = (Element) iter.next();

				String strName = elem_specs.getName();
				// Only "fieldset" children are read; any other child of the root is ignored.
				if(strName.equals("fieldset")) {
					FieldSet fieldSet = new FieldSet();
					fieldSet.setFieldSetLabel(elem_specs.getAttributeValue("name")); //$NON-NLS-1$
					fieldSet.setOrder(new Integer(elem_specs.getAttributeValue("order"))); //$NON-NLS-1$

					Iterator iterFieldSetOperands = elem_specs.getChildren(
							"specification").iterator();			// Each operand display spec for this field set template.
					// The array is sized for every specification child, so slots of skipped
					// specifications stay null at the end.
					OperandDisplaySpecs[] fieldSetOperandDisplaySpecs = new OperandDisplaySpecs[elem_specs.getChildren("specification").size()];
					int j = 0;
					while (iterFieldSetOperands.hasNext()) {
						elem_subitem = (Element) iterFieldSetOperands.next();

						try {
							labelPath = XMLDrawingManager.getLabelPathFromElement(elem_subitem.getChild("label_path"));
							operand = ProcessMediation.getOperandUsingLabelPath(labelPath, processMediationMap);

							// A specification whose label path no longer resolves to an operand is
							// skipped.
							if (operand==null) continue;
							operandId = new BPMObjectId(operand.getId());
							int displayType = 0;
							try {
								String str_type = elem_subitem.getChild("displayType")
										.getText();
								// The display type is the index of the matching text in STR_TYPES.
								// Text that matches no entry keeps index 0.
								for (int i = 0; i < OperandDisplaySpecs.STR_TYPES.length; i++) {
									if (OperandDisplaySpecs.STR_TYPES[i].compareTo(str_type) == 0) {
										displayType = i;
										break;
									}
								}
							} catch (NumberFormatException e) {
							}

							message = elem_subitem.getChild("message") //$NON-NLS-1$
									.getText();
							
							// A missing or non-numeric order attribute gives 0. Integer.parseInt
							// throws NumberFormatException for null as well.
							int order = 0;
							try {
								String str_order = elem_subitem.getAttributeValue("order");
								order = Integer.parseInt(str_order);
							}
							catch(NumberFormatException exception) {}

							operandDisplaySpecsSubitem = new OperandDisplaySpecs(operandId,
									displayType, message, order);
							// The label path read from the XML is kept alongside the id, so the
							// spec can be saved later without resolving it through the map.
							operandDisplaySpecsSubitem
									.setDummyOperandLabelPath(labelPath.getPath());

							fieldSetOperandDisplaySpecs[j++] = operandDisplaySpecsSubitem;

						} catch (NullPointerException e) {
							// the specification is skipped and logged
							Designer.logger.error("ERROR: There is a problem retrieving an operand display specification for the process, " + process.getLabel() + //$NON-NLS-1$
									".  The specification wasn't loaded.", e); //$NON-NLS-1$
						}
						if (fieldSetOperandDisplaySpecs.length > 0) {
							fieldSet.setOperandDisplaySpecs(fieldSetOperandDisplaySpecs);
						}
					}
					// The visibility of this field set template not needed for specs.
					sortedSet.put(new Integer(fieldSet.getOrder()), fieldSet);
				}
			}
		}
		return sortedSet;
	}
	
	/**
	 * Read the field sets stored in the operand display specs attribute of the
	 * process (initial or completion form) without resolving the operands; the
	 * specifications keep only their label paths. Only field sets having at
	 * least one specification are returned, keyed by their order.
	 * 
	 * @param process -
	 *            the process for whom we're getting the specs
	 * @param isCompletionForm -
	 *            whether to read the completion form specs
	 */
	public static Map getOperandSpecs(Process process, boolean isCompletionForm) {
		TreeMap sortedSet = new TreeMap();
		String key = isCompletionForm ? "completionForm.operandDisplaySpecs" : "operandDisplaySpecs"; //$NON-NLS-1$ //$NON-NLS-2$
		String str_specsList = process.getAttribute(key);
		if (str_specsList != null) {
			XMLObject contents = new XMLObject(str_specsList);

			Element elem_root = null;
			try {
				elem_root = contents.toElement();
			} catch (NullPointerException e) {
				Designer.logger.error(
						"Error: The operand data specification of " + process.getLabel() + " is malformatted.", e);  //$NON-NLS-1$ //$NON-NLS-2$
			}

			Iterator iter = elem_root.getChildren().iterator();

			Element elem_specs = null;
			OperandDisplaySpecs specs = null;
			OperandDisplaySpecs operandDisplaySpecsSubitem = null;
			Element elem_subitem = null;
			String message = null;
			LabelPath labelPath = null;
			while (iter.hasNext()) {
				elem_specs = (Element) iter.next();

				String strName = elem_specs.getName();
				if(strName.equals("fieldset")) {
					FieldSet fieldSet = new FieldSet();
					fieldSet.setFieldSetLabel(elem_specs.getAttributeValue("name")); //$NON-NLS-1$
					// A missing attribute means the field set is available to all forms.
					// Boolean.valueOf yields true only for "true", ignoring case.
					boolean visibleToAll = true;
					String value = elem_specs.getAttributeValue("availableToAllForms"); //$NON-NLS-1$
					if (value != null){
						visibleToAll = Boolean.valueOf(value).booleanValue();
					}
					fieldSet.setAvailableToAllForms(visibleToAll);
					fieldSet.setOrder(new Integer(elem_specs.getAttributeValue("order")).intValue()); //$NON-NLS-1$

					Iterator iterFieldSetOperands = elem_specs.getChildren(
							"specification").iterator();			// Each operand display spec for this field set template.
					OperandDisplaySpecs[] fieldSetOperandDisplaySpecs = new OperandDisplaySpecs[elem_specs.getChildren("specification").size()];
					int j = 0;
					while (iterFieldSetOperands.hasNext()) {
						elem_subitem = (Element) iterFieldSetOperands.next();

						try {
							labelPath = XMLDrawingManager.getLabelPathFromElement(elem_subitem.getChild("label_path"));
							int displayType = 0;
							try {
								String str_type = elem_subitem.getChild(
										"displayType").getText();
								for (int i = 0; i < OperandDisplaySpecs.STR_TYPES.length; i++) {
									if (OperandDisplaySpecs.STR_TYPES[i].compareTo(str_type) == 0) {
										displayType = i;
										break;
									}
								}
							} catch (NumberFormatException e) {
							}

							message = elem_subitem.getChild("message").getText(); //$NON-NLS-1$
							
							int order = 0;
							try {
								String str_order = elem_subitem.getAttributeValue("order");
								order = Integer.parseInt(str_order);
							}
							catch(NumberFormatException exception) {}
							operandDisplaySpecsSubitem = new OperandDisplaySpecs(labelPath.getPath(),
									displayType, message, order);

							fieldSetOperandDisplaySpecs[j++] = operandDisplaySpecsSubitem;

						} catch (NullPointerException e) {
							String errorMsg = "ERROR: There is a problem retrieving an operand display specification for the process, " + process.getLabel() + //$NON-NLS-1$
									".  The specification wasn't loaded."; //$NON-NLS-1$
							// the specification is skipped and logged
							Designer.logger.error(errorMsg, e);
						}

						// This is put inside the loop, so a field set without any specification
						// child never reaches the map. Repeating the put under the same order key
						// replaces the same entry.
						fieldSet.setOperandDisplaySpecs(fieldSetOperandDisplaySpecs);
						sortedSet.put(new Integer(fieldSet.getOrder()), fieldSet);
					}
				}
			}
		}
		return sortedSet;
	}

	/**
	 * Simple converter from keys of general type Object of the map to String
	 * keys for ClientLabelPathToIdMapper.
	 * 
	 * @param map -
	 *            contains general keys
	 * @return a HashMap with keys of type String
	 */
	protected static Map getStringMap(Map map) {
		// Two keys with the same string form collapse into one entry, and whichever is iterated
		// last wins.
		Map stringMap = new HashMap();

		Map.Entry entry;
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			entry = (Map.Entry) iterator.next();

			stringMap.put(entry.getKey().toString(), entry.getValue());
		}

		return stringMap;
	}

	/**
	 * Save the operand display specs for this process. The label paths are
	 * resolved through the processMediationMap. An empty set removes the
	 * attribute.
	 * 
	 * @param process
	 * @param processMediationMap
	 * @param opDisplaySpecs
	 * @param isCompletionForm
	 */	
	public static void buildOpDisplaySpecsData(Process process,
			Map processMediationMap, HashSet opDisplaySpecs, boolean isCompletionForm) {
		String key = isCompletionForm ? "completionForm.operandDisplaySpecs" : "operandDisplaySpecs"; //$NON-NLS-1$ //$NON-NLS-2$
		String strNew;
		// An empty set removes the attribute instead of writing an empty list.
		if (opDisplaySpecs.isEmpty()) {
			process.removeAttribute(key);
			return;
		}
		
		Element elem_root = new Element(
				"operand_display_specification_list"); //$NON-NLS-1$
		Element elem_FieldSet = new Element("fieldset"); //$NON-NLS-1$
		OperandDisplaySpecs operandDisplaySpecs = null;
		FieldSet fieldSetSpecs = null;
		Object specs = null;
		Element elem_specs = null;
		LabelPath operandLabelPath = null;
		// Elements are written in HashSet iteration order, which is unspecified.
		Iterator iter = opDisplaySpecs.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			// Loose specs go directly under the root and field sets become fieldset elements.
			// Objects of any other type are ignored.
			if(obj instanceof OperandDisplaySpecs) {
				operandDisplaySpecs = (OperandDisplaySpecs) obj;
				try {
				// A spec whose operand id no longer maps to a label path is logged and left out of
				// the saved list.
				operandLabelPath = ProcessMediation.getLabelPath(
						operandDisplaySpecs.getOperandId(), processMediationMap);
				elem_specs = operandDisplaySpecs.toElement(operandLabelPath);
				elem_root.addContent(elem_specs);
				} catch (Exception e) {
					//Print a warning
					String errorMsg = "Warning: One item in the operand display specs of " + process.getLabel() + //$NON-NLS-1$
							" is no longer valid, thus was unloaded.";
					Designer.logger.error(errorMsg, e);
				}
			} 
			else if(obj instanceof FieldSet) {
				fieldSetSpecs = (FieldSet) obj;
				elem_FieldSet = fieldSetSpecs.toElement(fieldSetSpecs.getFieldSetLabel());
				OperandDisplaySpecs[] ods = fieldSetSpecs.getOperandDisplaySpecs();
				if(ods!=null) {
					for(int i=0; i<ods.length; i++) {
						operandDisplaySpecs = ods[i];
						try {
							operandLabelPath = ProcessMediation.getLabelPath(
									operandDisplaySpecs.getOperandId(), processMediationMap);
							elem_specs = operandDisplaySpecs.toElement(operandLabelPath);
							elem_FieldSet.addContent(elem_specs);
						} catch (Exception e) {
							//Print a warning
							String errorMsg = "Warning: One item in the  field set " + fieldSetSpecs.getFieldSetLabel() + " of " + process.getLabel() + //$NON-NLS-1$
									" is no longer valid, thus was unloaded.";
							Designer.logger.error(errorMsg, e);
						}
					}
				}
				elem_root.addContent(elem_FieldSet);
			}
		}
		
		
		XMLObject xmlObject = new XMLObject(elem_root);
		strNew = xmlObject.prettyString();
		process.putAttribute(key, strNew);

	}
	
	/**
	 * Revise the operand's specs' label references by replacing the
	 * label of the renamed process below oldProcessLabelPath with
	 * newRootProcessLabel. This is used to fix existing specs.
	 * 
	 * @param process
	 * @param processMediationMap
	 * @param oldProcessLabelPath
	 * @param newRootProcessLabel
	 */
	private static void buildOpDisplaySpecsData(Process process, Map processMediationMap,
			Map opDisplaySpecs, String oldProcessLabelPath, String newRootProcessLabel, boolean isCompletionForm) {
		// Unlike the other overloads, an empty map does not remove the attribute; an empty list is
		// written instead.
		Element elem_root = new Element(
				"operand_display_specification_list"); //$NON-NLS-1$
		OperandDisplaySpecs specs = null;
		Element elem_specs = null;
		LabelPath operandLabelPath = null;		
		String str_labelPath = null;
		Element elem_FieldSet = new Element("fieldset"); //$NON-NLS-1$
		// When the map comes from getOperandSpecs, values arrive in ascending order of their key.
		Iterator iter = opDisplaySpecs.values().iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if(obj instanceof OperandDisplaySpecs) {
				specs = (OperandDisplaySpecs) obj;
				try {
					operandLabelPath = ProcessMediation.getLabelPath(specs.getOperandId(),
							processMediationMap);
					// knock the new path into this spec
					str_labelPath = operandLabelPath.getPath();
					elem_specs = specs.toElement(operandLabelPath);
					// position of last separator
					int index = str_labelPath.lastIndexOf('/');
					if (index != -1) {
						// The renamed process sits at a depth equal to the number of '/' in
						// oldProcessLabelPath. For "P/Q" that is 1, so the label at index 1 of the
						// spec's label_path is the one replaced.
						int depthLevel_process = DesignerProcess.count(oldProcessLabelPath, '/');
						// the -1 leaves out the operand's own label at the
						// end of the path
						int depthLevel_operandProcess = DesignerProcess.count(
								operandLabelPath.getPath(), '/') - 1;
						// knock the first element of the specs' path
						if (depthLevel_operandProcess >= depthLevel_process) {
							// The prefix test compares the first oldProcessLabelPath.length()
							// characters, so "P/Q/x" matches an oldProcessLabelPath of "P/Q". If
							// the operand's path is shorter than that prefix, substring throws,
							// and the catch below logs it; the spec is then left out of the
							// rewritten list.
							index = oldProcessLabelPath.length();
							String parentLabelPath = str_labelPath.substring(0, index);
							String oldParentLabelPath = oldProcessLabelPath;
							if (parentLabelPath.compareTo(oldParentLabelPath) == 0) {
								Element elem_child = elem_specs.getChild("label_path");
								List list = elem_child.getChildren("label");
								// getting the correct path element structure
								Element elem_label_start = (Element) list.get(depthLevel_process);
								elem_label_start.setText(newRootProcessLabel);
							}
						}
					}
					elem_root.addContent(elem_specs);
				} catch (Exception e) {
					Designer.logger.error(
							"Error: Failed to create a correct labelpath from " + str_labelPath + ".", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} 
			else if(obj instanceof FieldSet) {
				FieldSet fs = (FieldSet) obj; 
				elem_FieldSet = fs.toElement(fs.getFieldSetLabel());
				OperandDisplaySpecs[] ops = fs.getOperandDisplaySpecs();
				if(ops!=null) {
					for(int i=0; i<ops.length; i++) {
						specs = ops[i];
						try {
							operandLabelPath = ProcessMediation.getLabelPath(specs.getOperandId(),
									processMediationMap);
							// knock the new path into this spec
							str_labelPath = operandLabelPath.getPath();
							elem_specs = specs.toElement(operandLabelPath);
							// position of last separator
							int index = str_labelPath.lastIndexOf('/');
							if (index != -1) {
								// Same depth and prefix rule as for the loose specs above, applied
								// to each spec of the field set.
								int depthLevel_process = DesignerProcess.count(oldProcessLabelPath, '/');
								// the -1 leaves out the operand's own label at
								// the end of the path
								int depthLevel_operandProcess = DesignerProcess.count(operandLabelPath.getPath(), '/') - 1;
								// knock the first element of the specs' path
								if (depthLevel_operandProcess >= depthLevel_process) {
									index = oldProcessLabelPath.length();
									String parentLabelPath = str_labelPath.substring(0, index);
									String oldParentLabelPath = oldProcessLabelPath;
									if (parentLabelPath.compareTo(oldParentLabelPath) == 0) {
										Element elem_child = elem_specs.getChild("label_path");
										List list = elem_child.getChildren("label");
										// getting the correct path element structure
										Element elem_label_start = (Element) list.get(depthLevel_process);
										elem_label_start.setText(newRootProcessLabel);
									}
								}
							}
							elem_FieldSet.addContent(elem_specs);
						} catch (Exception e) {
							Designer.logger.error(
									"Error: Failed to create a correct labelpath from " + str_labelPath + ".", e); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
				elem_root.addContent(elem_FieldSet);
			}
			
		}
		
		
		XMLObject xmlObject = new XMLObject(elem_root);
		String key = isCompletionForm ? "completionForm.operandDisplaySpecs" : "operandDisplaySpecs"; //$NON-NLS-1$ //$NON-NLS-2$
		process.putAttribute(key, xmlObject.prettyString());
	}

	/**
	 * Save the operand specs for this process. Unlike the variant taking the
	 * processMediationMap, this one does not resolve label paths; it relies on
	 * the dummyOperandLabelPath stored in the specs, and skips specs without
	 * one. An empty set removes the attribute.
	 * 
	 * @param process
	 * @param opDisplaySpecs
	 * @param isCompletionForm
	 */	
	public static void buildOpDisplaySpecsData(Process process, HashSet opDisplaySpecs, boolean isCompletionForm) {
		String key = isCompletionForm ? "completionForm.operandDisplaySpecs" : "operandDisplaySpecs"; //$NON-NLS-1$ //$NON-NLS-2$
		if (opDisplaySpecs.isEmpty()) {
			process.removeAttribute(key);
			return;
		}
		Element elem_root = new Element(
				"operand_display_specification_list"); //$NON-NLS-1$
		Element elem_FieldSet = new Element("fieldset"); //$NON-NLS-1$
		OperandDisplaySpecs operandDisplaySpecs = null;
		FieldSet fieldSetSpecs = null;
		Object specs = null;
		Element elem_specs = null;
		LabelPath operandLabelPath = null;
		Iterator iter = opDisplaySpecs.iterator();
		String str_labelPath = null;

		while (iter.hasNext()) {
			Object obj = iter.next();
			if(obj instanceof OperandDisplaySpecs) {
				operandDisplaySpecs = (OperandDisplaySpecs) obj;
				try {
					// Specs without a stored label path are skipped without a warning.
					str_labelPath = operandDisplaySpecs.getDummyOperandLabelPath(true);
					if (str_labelPath == null)
						continue;
					elem_specs = operandDisplaySpecs.toElement(str_labelPath);
					elem_root.addContent(elem_specs);
				} catch (Exception e) {
					//Print a warning
					String errorMsg = "Warning: One item in the operand display specs of " + process.getLabel() + //$NON-NLS-1$
							" is no longer valid, thus was unloaded.";
					Designer.logger.error(errorMsg, e);
				}
			}
			else if(obj instanceof FieldSet) {
				fieldSetSpecs = (FieldSet) obj;
				elem_FieldSet = fieldSetSpecs.toElement(fieldSetSpecs.getFieldSetLabel());
				OperandDisplaySpecs[] ods = fieldSetSpecs.getOperandDisplaySpecs();
				for(int i=0; i<ods.length; i++) {
					operandDisplaySpecs = ods[i];
					try {
						str_labelPath = operandDisplaySpecs.getDummyOperandLabelPath(true);
						if (str_labelPath != null){
							elem_FieldSet.addContent(operandDisplaySpecs.toElement(str_labelPath));
						}
					} catch (Exception e) {
						//Print a warning
						String errorMsg = "Warning: One item in the  field set " + fieldSetSpecs.getFieldSetLabel() + " of " + process.getLabel() + //$NON-NLS-1$
								" is no longer valid, thus was unloaded.";
						Designer.logger.error(errorMsg, e);
					}
				}
				elem_root.addContent(elem_FieldSet);
			}
		}

		XMLObject xmlObject = new XMLObject(elem_root);
		process.putAttribute(key, xmlObject.prettyString());
	}

	/**
	 * Create a map of BPMObjectId -> label path string for the operands of the
	 * process and of all its ancestors up to the top-level process. Operands
	 * the mapper cannot resolve are left out.
	 * 
	 * @param process
	 * @param processMediationMap
	 * @param mapper -
	 *            mapper used to get the label paths
	 * @return a Map of ids->label paths for this process
	 */	
	public static Map buildClientIdToLabelPathMap(Process process, Map processMediationMap,
			ClientIdToLabelPathMapper mapper) {
		Map clientIdToLabelPathMap = new HashMap();
		new HashSet();
		
		
		BPMObjectId parentId = new BPMObjectId(process.getId());
		BPMObjectId operandId = null;
		int order = 0;
		Process processToSearch = process;
		// Add the operands of the current process and then move up the 
		// hierarchy to the root.
		while(processToSearch!=null){
			Iterator iter = processToSearch.getOperands().iterator();

			while (iter.hasNext()) {
				operandId = (BPMObjectId) iter.next();

				// get the label path of this operand
				String labelPathString = null;
				try {
					labelPathString = mapper.getLabelPath(operandId).getPath();
					// An operand id met again higher up overwrites the same key with its label
					// path.
					clientIdToLabelPathMap.put(operandId, labelPathString);
				} catch (IdentifierMappingException e) {
					// unresolvable operands are left out
					continue;
				}
			}
			// move to the next level up 
			parentId = processToSearch.getParent();
			if(parentId==null){
				break;
			}
			else{
				processToSearch = (Process) processMediationMap.get(parentId);
			}
		}		

		return clientIdToLabelPathMap;
	}
		
	/**
	 * Revise the operand's specs' name references by replacing the last element
	 * of the renamed operand's label path with the alternateName. This is used
	 * to fix existing specs. Field sets without specifications are dropped.
	 * 
	 * @param process
	 * @param processMediationMap
	 */	
	public static void buildOpDisplaySpecsData(Process process, Map processMediationMap,
			Map opDisplaySpecs, BPMObjectId operandIdToRename, String alternateName, boolean isCompletionForm) {
		String key = isCompletionForm ? "completionForm.operandDisplaySpecs" : "operandDisplaySpecs"; //$NON-NLS-1$ //$NON-NLS-2$
		if (opDisplaySpecs.isEmpty()) {
			process.removeAttribute(key);
			return;
		}
		Element elem_root = new Element(
				"operand_display_specification_list"); //$NON-NLS-1$
		Element elem_FieldSet = new Element("fieldset"); //$NON-NLS-1$
		OperandDisplaySpecs specs = null;
		Element elem_specs = null;
		LabelPath operandLabelPath = null;
		Iterator iter = opDisplaySpecs.values().iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if(obj instanceof OperandDisplaySpecs) {
				specs = (OperandDisplaySpecs) obj;
				try {
					operandLabelPath = ProcessMediation.getLabelPath(
							specs.getOperandId(), processMediationMap);
					elem_specs = specs.toElement(operandLabelPath);
					// Only the spec for operandIdToRename gets its last label, the operand's own
					// name, replaced, so "P/Q/old" is written as "P/Q/alternateName".
					if (specs.getOperandId().getId().compareTo(
							operandIdToRename.getId()) == 0) {
						Element elem_child = elem_specs
								.getChild("label_path");
						List list = elem_child.getChildren("label");
						Element elem_label_end = (Element) list.get(list.size() - 1);
						elem_label_end.setText(alternateName);
					}
					elem_root.addContent(elem_specs);
				} catch (Exception e) {
					// Print a warning that one of the specs is no longer valid and was unloaded.
					Designer.logger.error(
							"Warning: One of item in the operand display specs of " + process.getLabel() + //$NON-NLS-1$
							" was no longer valid, thus was unloaded.", e);
				}
			} 
			else if(obj instanceof FieldSet) {
				FieldSet fs = (FieldSet) obj; 
				elem_FieldSet = fs.toElement(fs.getFieldSetLabel());
				// A field set whose spec array is null is not written at all.
				if(fs.getOperandDisplaySpecs()!=null){
					OperandDisplaySpecs[] ods = fs.getOperandDisplaySpecs();
					for(int i=0; i<ods.length; i++){
						specs = ods[i];
						try {
							operandLabelPath = ProcessMediation.getLabelPath(
									specs.getOperandId(), processMediationMap);
							elem_specs = specs.toElement(operandLabelPath);
							if (specs.getOperandId().getId().compareTo(
									operandIdToRename.getId()) == 0) {
								Element elem_child = elem_specs
										.getChild("label_path");
								List list = elem_child.getChildren("label");
								Element elem_label_end = (Element) list.get(list.size() - 1);
								elem_label_end.setText(alternateName);
							}
							elem_FieldSet.addContent(elem_specs);
						} catch (Exception e) {
							// Print a warning that one of the specs is no longer valid and was unloaded.
							Designer.logger.error(
									"Warning: One of item in the operand display specs of " + process.getLabel() + //$NON-NLS-1$
									" was no longer valid, thus was unloaded.", e);
						}
					}
					elem_root.addContent(elem_FieldSet);
				}
			}
		}
		
		XMLObject xmlObject = new XMLObject(elem_root);
		process.putAttribute(key, xmlObject.prettyString());
	}

	/**
	 * Rebuild the operand's specs, leaving out of the field sets the
	 * specifications that refer to the operand being deleted. Field sets
	 * without specifications are dropped.
	 * 
	 * @param process
	 * @param processMediationMap
	 * @param opDisplaySpecs
	 * @param operandIdToDelete
	 * @param isCompletionForm
	 */
	public static void buildOpDisplaySpecsData(Process process, Map processMediationMap,
			Map opDisplaySpecs, BPMObjectId operandIdToDelete, boolean isCompletionForm) {
		String key = isCompletionForm ? "completionForm.operandDisplaySpecs" : "operandDisplaySpecs"; //$NON-NLS-1$ //$NON-NLS-2$
		if (opDisplaySpecs.isEmpty()) {
			process.removeAttribute(key);
			return;
		}
		Element elem_root = new Element(
				"operand_display_specification_list"); //$NON-NLS-1$
		Element elem_FieldSet = new Element("fieldset"); //$NON-NLS-1$
		OperandDisplaySpecs specs = null;
		Element elem_specs = null;
		LabelPath operandLabelPath = null;
		Iterator iter = opDisplaySpecs.values().iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if(obj instanceof OperandDisplaySpecs) {
				specs = (OperandDisplaySpecs) obj;
				try {
					operandLabelPath = ProcessMediation.getLabelPath(
							specs.getOperandId(), processMediationMap);
					elem_specs = specs.toElement(operandLabelPath);
					if (specs.getOperandId().getId().compareTo(
							operandIdToDelete.getId()) == 0) {
						Element elem_child = elem_specs
								.getChild("label_path");
						List list = elem_child.getChildren("label");
						Element elem_label_end = (Element) list.get(list.size() - 1);
					}
					elem_root.addContent(elem_specs);
				} catch (Exception e) {
					// Print a warning that one of the specs is no longer valid and was unloaded.
					Designer.logger.error(
							"Warning: One of item in the operand display specs of " + process.getLabel() + //$NON-NLS-1$
							" was no longer valid, thus was unloaded.", e);
				}
			} 
			else if(obj instanceof FieldSet) {
				FieldSet fs = (FieldSet) obj; 
				elem_FieldSet = fs.toElement(fs.getFieldSetLabel());
				if(fs.getOperandDisplaySpecs()!=null){
					OperandDisplaySpecs[] ods = fs.getOperandDisplaySpecs();
					for(int i=0; i<ods.length; i++){
						specs = ods[i];
						try {
							// Inside field sets, a spec whose label path cannot be resolved is
							// logged and left out, just like the deleted operand's spec.
							operandLabelPath = ProcessMediation.getLabelPath(
									specs.getOperandId(), processMediationMap);
							elem_specs = specs.toElement(operandLabelPath);
							// keep every specification except the deleted operand's
							if (specs.getOperandId().getId().compareTo(
									operandIdToDelete.getId()) != 0) {
								elem_FieldSet.addContent(elem_specs);
							}
						} catch (Exception e) {
							// Print a warning that one of the specs is no longer valid and was unloaded.
							Designer.logger.error(
									"Warning: One of item in the operand display specs of " + process.getLabel() + //$NON-NLS-1$
									" was no longer valid, thus was unloaded.", e);
						}
					}
					elem_root.addContent(elem_FieldSet);
				}
			}
		}
		
		XMLObject xmlObject = new XMLObject(elem_root);
		process.putAttribute(key, xmlObject.prettyString());
	}
	
	/**
	 * Count the occurrences of a character in a string.
	 * 
	 * @param string
	 * @param c
	 * @return the number of occurrences of c
	 */
	private static int count(String string, char c) {
		// Used to measure label path depth by counting '/' separators.
		int length = string.length();
		int count = 0;

		for (int i = 0; i < length; i++) {
			if (string.charAt(i) == c) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Read the field set templates of the process without resolving the
	 * operands; the specifications keep only their label paths. Only templates
	 * having at least one specification are returned, keyed by a running
	 * count.
	 * 
	 * @param process
	 * @return the field set templates
	 */
	public static Map getFieldSetTemplates(Process process) {
		// Keyed by a running count 0, 1, 2, ... in document order, not by any order attribute.
		TreeMap sortedSet = new TreeMap();
		
		String str_specsList = process.getAttribute("fieldset_templates"); //$NON-NLS-1$
		
		if (str_specsList != null) {
			XMLObject contents = new XMLObject(str_specsList);

			Element elem_root = null;
			try {
				elem_root = contents.toElement();
			} catch (NullPointerException e) {
				Designer.logger.error(
						"Error: The operand data specification of " + process.getLabel() + " is malformatted.", e);  //$NON-NLS-1$ //$NON-NLS-2$
			}

			Iterator iter = elem_root.getChildren("fieldset").iterator(); //$NON-NLS-1$

			Element elem_specs = null;
			OperandDisplaySpecs specs = null;
			OperandDisplaySpecs operandDisplaySpecsSubitem = null;
			Element elem_subitem = null;
			String message = null;
			LabelPath labelPath = null;
			int intCount = 0;
			
			while (iter.hasNext()) {
				elem_specs = (Element) iter.next();
				
				FieldSet fieldSet = new FieldSet();
				fieldSet.setFieldSetLabel(elem_specs.getAttributeValue("name")); //$NON-NLS-1$
				boolean visibleToAll = true;
				String value = elem_specs.getAttributeValue("availableToAllForms"); //$NON-NLS-1$
				if (value != null){
					visibleToAll = Boolean.valueOf(value).booleanValue();
				}
				fieldSet.setAvailableToAllForms(visibleToAll);

				Iterator iterFieldSetOperands = elem_specs.getChildren(
						"specification").iterator();			// Each operand display spec for this field set template.
				OperandDisplaySpecs[] fieldSetOperandDisplaySpecs = new OperandDisplaySpecs[elem_specs.getChildren("specification").size()];
				int j = 0;
				while (iterFieldSetOperands.hasNext()) {
					elem_subitem = (Element) iterFieldSetOperands.next();

					try {
						labelPath = XMLDrawingManager.getLabelPathFromElement(elem_subitem.getChild("label_path"));
						int displayType = 0;
						try {
							String str_type = elem_subitem.getChild(
									"displayType").getText();
							for (int i = 0; i < OperandDisplaySpecs.STR_TYPES.length; i++) {
								if (OperandDisplaySpecs.STR_TYPES[i].compareTo(str_type) == 0) {
									displayType = i;
									break;
								}
							}
						} catch (NumberFormatException e) {
						}

						message = elem_subitem.getChild("message").getText(); //$NON-NLS-1$
						
						int order = 0;
						try {
							String str_order = elem_subitem.getAttributeValue("order");
							order = Integer.parseInt(str_order);
						}
						catch(NumberFormatException exception) {}
						operandDisplaySpecsSubitem = new OperandDisplaySpecs(labelPath.getPath(),
								displayType, message, order);

						fieldSetOperandDisplaySpecs[j++] = operandDisplaySpecsSubitem;
					} catch (NullPointerException e) {
						// the specification is skipped and logged
						String errorMsg = "ERROR: There is a problem retrieving an operand display specification for the process, " + process.getLabel() + //$NON-NLS-1$
								".  The specification wasn't loaded."; //$NON-NLS-1$
						Designer.logger.error(errorMsg, e);
					}
					fieldSet.setOperandDisplaySpecs(fieldSetOperandDisplaySpecs);
				}
				// A template is kept when it has at least one specification child, even if every
				// one of them failed to load.
				if (fieldSetOperandDisplaySpecs.length > 0) {
					sortedSet.put(new Integer(intCount++), fieldSet);
				}
			}
		}
		return sortedSet;
	}

	/**
	 * Read the field set templates of the process. The operand of each
	 * specification is resolved through the processMediationMap; specifications
	 * whose operand is not found are skipped.
	 * 
	 * @param process
	 *            The process to get the field set templates from.
	 * @param processMediationMap
	 *            the map containing the processes and operands of the process.
	 * @return a Map of FieldSets, keyed by a running count.
	 */
	public static Map getFieldSetTemplates(Process process, Map processMediationMap) {
		TreeMap sortedSet = new TreeMap();
		String str_specsList = process.getAttribute("fieldset_templates"); //$NON-NLS-1$
		if (str_specsList != null) {
			XMLObject contents = new XMLObject(str_specsList);
			Element elem_root = null;
			try {
				elem_root = contents.toElement();
			} catch (NullPointerException e) {
				Designer.logger.error(
						"Error: The operand data specification of " + process.getLabel() + " is malformatted.", e);  //$NON-NLS-1$ //$NON-NLS-2$
			}

			Iterator iter = elem_root.getChildren("fieldset").iterator(); //$NON-NLS-1$
			Element elem_specs = null;
			OperandDisplaySpecs specs = null;
			OperandDisplaySpecs operandDisplaySpecsSubitem = null;
			Element elem_subitem = null;
			ClientLabelPathToIdMapper mapper = null;
			try {
				mapper = new ClientLabelPathToIdMapper(
						getStringMap(processMediationMap));
			} catch (Exception e) {
				String errorMsg = Localizer.localize("Designer", "ProcessMediationMapError.txt"); //$NON-NLS-1$ //$NON-NLS-2$
				Designer.logger.error(errorMsg);
				return new TreeMap();
			}
			BPMObjectId operandId = null;
			Operand operand = null;
			LabelPath labelPath = null;
			String message = null;
			int intCount = 0;
			while (iter.hasNext()) {
				elem_specs = (Element) iter.next();
				FieldSet fieldSet = new FieldSet();
				fieldSet.setFieldSetLabel(elem_specs.getAttributeValue("name")); //$NON-NLS-1$
				boolean visibleToAll = true;
				String value = elem_specs.getAttributeValue("availableToAllForms"); //$NON-NLS-1$
				if (value != null){
					visibleToAll = Boolean.valueOf(value).booleanValue();
				}
				fieldSet.setAvailableToAllForms(visibleToAll);

				Iterator iterFieldSetOperands = elem_specs.getChildren(
						"specification").iterator();			// Each operand display spec for this field set template.
				OperandDisplaySpecs[] fieldSetOperandDisplaySpecs = new OperandDisplaySpecs[elem_specs.getChildren("specification").size()];
				int j = 0;
				while (iterFieldSetOperands.hasNext()) {
					elem_subitem = (Element) iterFieldSetOperands.next();

					try {
						labelPath = XMLDrawingManager.getLabelPathFromElement(elem_subitem.getChild("label_path"));
						operand = ProcessMediation.getOperandUsingLabelPath(labelPath, processMediationMap);

						// A specification whose operand cannot be resolved is skipped, and its
						// slot in the array stays null.
						if (operand==null) continue;
						operandId = new BPMObjectId(operand.getId());
						int displayType = 0;
						try {
							String str_type = elem_subitem.getChild(
									"displayType").getText();
							for (int i = 0; i < OperandDisplaySpecs.STR_TYPES.length; i++) {
								if (OperandDisplaySpecs.STR_TYPES[i].compareTo(str_type) == 0) {
									displayType = i;
									break;
								}
							}
						} catch (NumberFormatException e) {
						}

						message = elem_subitem.getChild("message").getText(); //$NON-NLS-1$
						
						int order = 0;
						try {
							String str_order = elem_subitem.getAttributeValue("order");
							order = Integer.parseInt(str_order);
						}
						catch(NumberFormatException exception) {}
						operandDisplaySpecsSubitem = new OperandDisplaySpecs(operandId, displayType,
								message, order);
						operandDisplaySpecsSubitem
								.setDummyOperandLabelPath(labelPath.getPath());

						fieldSetOperandDisplaySpecs[j++] = operandDisplaySpecsSubitem;
					} catch (NullPointerException e) {
						// the specification is skipped and logged
						Designer.logger.error("ERROR: There is a problem retrieving an operand display specification for the process, " + process.getLabel() + //$NON-NLS-1$
								".  The specification wasn't loaded.", e); //$NON-NLS-1$
					}
					if (fieldSetOperandDisplaySpecs.length > 0) {
						fieldSet.setOperandDisplaySpecs(fieldSetOperandDisplaySpecs);
					}
				}
				// Every template is added under a running count, including one whose
				// specifications all failed to resolve.
				sortedSet.put(new Integer(intCount++), fieldSet);
			}
		}
		return sortedSet;
	}
	
	/**
	 * Get the element for a field set.
	 */
	public static Element buildFieldSetTemplateElement(Process process, Map processMediationMap, FieldSet fs) {
		Element elem_FieldSet = new Element("fieldset"); //$NON-NLS-1$
		Attribute att = new Attribute("availableToAllForms", String.valueOf(fs.isAvailableToAllForms())); //$NON-NLS-1$

		OperandDisplaySpecs operandDisplaySpecs = null;
		FieldSet fieldSetSpecs = null;
		Object specs = null;
		Element elem_specs = null;
		LabelPath operandLabelPath = null;
		fieldSetSpecs = fs;
		// The element comes from the field set's own toElement, and the resolved specs are
		// appended to it.
		elem_FieldSet = fieldSetSpecs.toElement(fieldSetSpecs.getFieldSetLabel());
		OperandDisplaySpecs[] ods = fieldSetSpecs.getOperandDisplaySpecs();
		if(ods!=null) {
			for(int i=0; i<ods.length; i++) {
				operandDisplaySpecs = ods[i];
				try {
					// Each spec's label path is resolved from its operand id. A spec that cannot
					// be resolved is logged and left out of the element.
					operandLabelPath = ProcessMediation.getLabelPath(
							operandDisplaySpecs.getOperandId(), processMediationMap);
					elem_specs = operandDisplaySpecs.toElement(operandLabelPath);
					elem_FieldSet.addContent(elem_specs);
				} catch (Exception e) {
					String errorMsg = "Warning: One item in the  field set " + fieldSetSpecs.getFieldSetLabel() + " of " + process.getLabel() + //$NON-NLS-1$
							" is no longer valid, thus was unloaded.";
					Designer.logger.error(errorMsg, e);
				}
			}
		}
		return elem_FieldSet;
	}

	/**
	 * Add the field set to the field set templates of the process.
	 * 
	 * @return false if a template with the same name already exists
	 */
	public static boolean addFieldSetTemplateElement(Process process, Map processMediationMap, FieldSet fs) {
		Element elem_fs = buildFieldSetTemplateElement(process, processMediationMap, fs);
		String fsToBeAdded = fs.getFieldSetLabel();
		String str_specsList = process.getAttribute("fieldset_templates"); //$NON-NLS-1$
		if (str_specsList != null) {
			XMLObject contents = new XMLObject(str_specsList);

			Element elem_root = null;
			try {
				elem_root = contents.toElement();
			} catch (NullPointerException e) {
				Designer.logger.error(
						"Error: The operand data specification of " + process.getLabel() + " is malformatted.", e);  //$NON-NLS-1$ //$NON-NLS-2$
			}

			Iterator iter = elem_root.getChildren("fieldset").iterator(); //$NON-NLS-1$
			Element elem_specs;
			String strName = null;
			
			while (iter.hasNext()) {
				elem_specs = (Element) iter.next();
				strName = elem_specs.getAttributeValue("name");
				
				// Names compare case-sensitively. On a duplicate, the attribute is left unchanged.
				if(fsToBeAdded.equals(strName)) { return false; }
			}
			elem_root.addContent(elem_fs);
			XMLObject xmlObject = new XMLObject(elem_root);
			String strNew = xmlObject.prettyString();
			process.putAttribute("fieldset_templates", strNew); //$NON-NLS-1$
			return true;
			
		} else {
			// With no templates stored yet, a new "fieldset_templates" root is created holding
			// only this field set.
			Element elem_FieldSetTemplate = new Element("fieldset_templates");
			elem_FieldSetTemplate.addContent(elem_fs);
			// Convert the Element object into a String.
			XMLObject xmlObject = new XMLObject(elem_FieldSetTemplate);
			String strNew = xmlObject.prettyString();
			// Write to the attribute.
			process.putAttribute("fieldset_templates", strNew); //$NON-NLS-1$
			return true;
		}
	}

	/**
	 * Remove the field set template having the specified name from the
	 * field set templates of the process.
	 * @param process
	 * @param removeFieldSetName
	 */
	public static void removeFieldSetTemplateData(Process process, String removeFieldSetName) {
		String str_specsList = process.getAttribute("fieldset_templates"); //$NON-NLS-1$
		if (str_specsList != null) {
			XMLObject contents = new XMLObject(str_specsList);

			Element elem_root = null;
			try {
				elem_root = contents.toElement();
			} catch (NullPointerException e) {
				Designer.logger.error(
						"Error: The operand data specification of " + process.getLabel() + " is malformatted.", e);  //$NON-NLS-1$ //$NON-NLS-2$
			}
			contents = null;
			Iterator iter = elem_root.getChildren("fieldset").iterator(); //$NON-NLS-1$
			Element elem_specs = null;
			String strFieldSetName;
			int indexToBeRemoved = -1;
			boolean found = false;
			
			while (iter.hasNext()) {
				indexToBeRemoved++;
				elem_specs = (Element) iter.next();
				strFieldSetName = elem_specs.getAttributeValue("name");
				
				// Only the first template with that name is removed. Without a match, the
				// attribute is not rewritten.
				if(removeFieldSetName.equals(strFieldSetName)) { 
					found = true;
					break; }
			}
			
			if(found) {
				elem_root.removeContent(elem_specs);
				process.removeAttribute("fieldset_templates"); //$NON-NLS-1$
				// Convert the Element object into a String.
				XMLObject xmlObject = new XMLObject(elem_root);
				String strNew = xmlObject.prettyString();
				// Write to the attribute.
				process.putAttribute("fieldset_templates", strNew); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Revise the field set templates' label references by replacing the
	 * label of the renamed process below oldProcessLabelPath with
	 * newRootProcessLabel. This is used to fix existing specs.
	 * 
	 * @param process
	 * @param processMediationMap
	 * @param oldProcessLabelPath
	 * @param newRootProcessLabel
	 */
	public static void renameOperandLabelPathReferencesFromFieldSetTemplates(Process process, 
			Map processMediationMap, String oldProcessLabelPath, String newRootProcessLabel) {
		String str_specsList = process.getAttribute("fieldset_templates"); //$NON-NLS-1$
		
		if (str_specsList != null) {
			XMLObject contents = new XMLObject(str_specsList);

			Element elem_root = null;
			try {
				elem_root = contents.toElement();
			} catch (NullPointerException e) {
				Designer.logger.error(
						"Error: The operand data specification of " + process.getLabel() + " is malformatted.", e);  //$NON-NLS-1$ //$NON-NLS-2$
			}

			Iterator iter = elem_root.getChildren("fieldset").iterator(); //$NON-NLS-1$

			Element elem_specs = null;
			Element elem_FieldSet = null;
			Element updatedElem_Specs = null;
			OperandDisplaySpecs specs = null;
			OperandDisplaySpecs operandDisplaySpecsSubitem = null;
			Element elem_subitem = null;
			String message = null;
			LabelPath labelPath = null;
			int intCount = 0;
			LabelPath operandLabelPath = null;
			String str_labelPath = ""; //$NON-NLS-1$
			
			while (iter.hasNext()) {
				elem_specs = (Element) iter.next();
				FieldSet fieldSet = new FieldSet();
				fieldSet.setFieldSetLabel(elem_specs.getAttributeValue("name")); //$NON-NLS-1$

				elem_FieldSet = fieldSet.toElement(elem_specs.getAttributeValue("name")); //$NON-NLS-1$
				new HashSet();
				Iterator iterFieldSetOperands = elem_specs.getChildren(
						"specification").iterator();			// Each operand display spec for this field set template.

				OperandDisplaySpecs[] fieldSetOperandDisplaySpecs = new OperandDisplaySpecs[elem_specs.getChildren("specification").size()];
				int j = 0;
				
				ClientLabelPathToIdMapper mapper = null;
				Operand operand = null;
				boolean found = false;
				BPMObjectId operandId = null;
				while (iterFieldSetOperands.hasNext()) {
					elem_subitem = (Element) iterFieldSetOperands.next();
					try {
						labelPath = XMLDrawingManager.getLabelPathFromElement(elem_subitem.getChild("label_path"));
						operand = ProcessMediation.getOperandUsingLabelPath(labelPath, processMediationMap);

						// A specification whose operand cannot be resolved is left unchanged in
						// the XML.
						if (operand==null) continue;
						operandId = new BPMObjectId(operand.getId());
						int displayType = 0;
						try {
							String str_type = elem_subitem.getChild(
									"displayType").getText();
							for (int i = 0; i < OperandDisplaySpecs.STR_TYPES.length; i++) {
								if (OperandDisplaySpecs.STR_TYPES[i].compareTo(str_type) == 0) {
									displayType = i;
									break;
								}
							}
						} catch (NumberFormatException e) {
						}

						message = elem_subitem.getChild("message").getText(); //$NON-NLS-1$
						int order = 0;
						try {
							String str_order = elem_subitem.getAttributeValue("order");
							order = Integer.parseInt(str_order);
						}
						catch(NumberFormatException exception) {}
						operandDisplaySpecsSubitem = new OperandDisplaySpecs(operandId, displayType,
								message, order);
						operandDisplaySpecsSubitem.setDummyOperandLabelPath(labelPath.getPath());
					} catch (NullPointerException e) {
						String errorMsg = "ERROR: There is a problem retrieving an operand display specification for the process, " + process.getLabel() + //$NON-NLS-1$
								".  The specification wasn't loaded."; //$NON-NLS-1$
						Designer.logger.error(errorMsg, e);
					}
					/*
					 * Revise the operand's specs' label references by replacing the
					 * renamed process label with the newRootProcessLabel.
					 */
					try {
						operandLabelPath = ProcessMediation.getLabelPath(operandId,
								processMediationMap);
						// knock the new path into this spec
						str_labelPath = operandLabelPath.getPath();
						// position of last separator
						int index = str_labelPath.lastIndexOf('/');

						if (index != -1) {
							// Same depth and prefix rule as in buildOpDisplaySpecsData. For "P/Q"
							// renamed, a spec at "P/Q/x" gets its label at index 1 replaced.
							int depthLevel_process = DesignerProcess.count(oldProcessLabelPath, '/');
							// the -1 leaves out the operand's own label at the
							// end of the path
							int depthLevel_operandProcess = DesignerProcess.count(
									operandLabelPath.getPath(), '/') - 1;
							// knock the first element of the specs' path
							if (depthLevel_operandProcess >= depthLevel_process) {
								index = oldProcessLabelPath.length();
								String parentLabelPath = str_labelPath.substring(0, index);
								String oldParentLabelPath = oldProcessLabelPath;
								if (parentLabelPath.compareTo(oldParentLabelPath) == 0) {
									// The label is edited on elem_subitem itself, which still
									// hangs in elem_root, so the rewrite below keeps all other
									// template content as it was.
									Element elem_child = elem_subitem.getChild("label_path");
									List list = elem_child.getChildren("label");
									// getting the correct path element structure
									Element elem_label_start = (Element) list.get(depthLevel_process);
									elem_label_start.setText(newRootProcessLabel);
								}
							}
						}
					} catch (Exception f) {
						Designer.logger.error(
								"Error: Failed to create a correct labelpath from " + str_labelPath + ".", f); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			process.removeAttribute("fieldset_templates"); //$NON-NLS-1$
			// Convert the Element object into a String.
			XMLObject xmlObject = new XMLObject(elem_root);
			String strNew = xmlObject.prettyString();
			// Write to the attribute.
			process.putAttribute("fieldset_templates", strNew); //$NON-NLS-1$
		}
	
	}
	
	/**
	 * Revise the field set templates' name references by replacing the
	 * last element of the renamed operand's label path with the new label.
	 * This is used to fix existing specs.
	 */	
	public static void renameOperandNameReferencesFromFieldSetTemplates(Process process, 
			Map processMediationMap, BPMObjectId renameOperandId, String newLabel) {
		String str_specsList = process.getAttribute("fieldset_templates"); //$NON-NLS-1$
		
		if (str_specsList != null) {
			XMLObject contents = new XMLObject(str_specsList);

			Element elem_root = null;
			try {
				elem_root = contents.toElement();
			} catch (NullPointerException e) {
				Designer.logger.error(
						"Error: The operand data specification of " + process.getLabel() + " is malformatted.", e);  //$NON-NLS-1$ //$NON-NLS-2$
			}

			Iterator iter = elem_root.getChildren("fieldset").iterator(); //$NON-NLS-1$

			Element elem_specs = null;
			Element elem_FieldSet = null;
			Element updatedElem_Specs = null;
			OperandDisplaySpecs specs = null;
			OperandDisplaySpecs operandDisplaySpecsSubitem = null;
			Element elem_subitem = null;
			String message = null;
			LabelPath labelPath = null;
			int intCount = 0;
			LabelPath operandLabelPath = null;
			String str_labelPath = ""; //$NON-NLS-1$
			
			while (iter.hasNext()) {
				elem_specs = (Element) iter.next();
				FieldSet fieldSet = new FieldSet();
				fieldSet.setFieldSetLabel(elem_specs.getAttributeValue("name")); //$NON-NLS-1$

				elem_FieldSet = fieldSet.toElement(elem_specs.getAttributeValue("name")); //$NON-NLS-1$
				new HashSet();
				Iterator iterFieldSetOperands = elem_specs.getChildren(
						"specification").iterator();			// Each operand display spec for this field set template.
				int size = elem_specs.getChildren("specification").size();
				OperandDisplaySpecs[] fieldSetOperandDisplaySpecs = new OperandDisplaySpecs[size];
				int j = 0;
				
				ClientLabelPathToIdMapper mapper = null;
				Operand operand = null;
				boolean found = false;
				BPMObjectId operandId = null;
				while (iterFieldSetOperands.hasNext()) {
					elem_subitem = (Element) iterFieldSetOperands.next();
					try {
						labelPath = XMLDrawingManager.getLabelPathFromElement(elem_subitem.getChild("label_path"));
						operand = ProcessMediation.getOperandUsingLabelPath(labelPath, processMediationMap);

						if (operand==null) continue;
						operandId = new BPMObjectId(operand.getId());
						int displayType = 0;
						try {
							String str_type = elem_subitem.getChild(
									"displayType").getText();
							for (int i = 0; i < OperandDisplaySpecs.STR_TYPES.length; i++) {
								if (OperandDisplaySpecs.STR_TYPES[i].compareTo(str_type) == 0) {
									displayType = i;
									break;
								}
							}
						} catch (NumberFormatException e) {
						}
						message = elem_subitem.getChild("message").getText(); //$NON-NLS-1$
						int order = 0;
						try {
							String str_order = elem_subitem.getAttributeValue("order");
							order = Integer.parseInt(str_order);
						}
						catch(NumberFormatException exception) {}
						operandDisplaySpecsSubitem = new OperandDisplaySpecs(operandId, displayType,
								message, order);
						operandDisplaySpecsSubitem.setDummyOperandLabelPath(labelPath.getPath());
					} catch (NullPointerException e) {
						String errorMsg = "ERROR: There is a problem retrieving an operand display specification for the process, " + process.getLabel() + //$NON-NLS-1$
								".  The specification wasn't loaded."; //$NON-NLS-1$
						Designer.logger.error(errorMsg, e);
					}
					/*
					 * Revise the display specs' label references by replacing the
					 * last element of the operand's label path with the new label.	
					 */
					if(operandId.equals(renameOperandId)) {
						// Only the specification directly referring to the renameOperandId is altered.
						try{
							Element elem_child = elem_subitem.getChild("label_path");
							List list = elem_child.getChildren("label");
							Element elem_label_end = (Element) list.get(list.size() - 1);
							elem_label_end.setText(newLabel);
						} catch (Exception f) {
							Designer.logger.error(
									"Warning: One of item in the operand display specs of " + process.getLabel() + //$NON-NLS-1$
									" was no longer valid, thus was unloaded.", f);
						}
					}
				}
			}
			// The attribute is rewritten in full from elem_root, including templates that were not
			// touched.
			process.removeAttribute("fieldset_templates"); //$NON-NLS-1$
			// Convert the Element object into a String.
			XMLObject xmlObject = new XMLObject(elem_root);
			String strNew = xmlObject.prettyString();
			// Write to the attribute.
			process.putAttribute("fieldset_templates", strNew); //$NON-NLS-1$
		}
	
	}

	/**
	 * Revise the process instance title's label reference by replacing the
	 * label of the renamed process below oldProcessLabelPath with
	 * newRootProcessLabel.
	 * 
	 * @param process
	 * @param processMediationMap
	 * @param oldProcessLabelPath
	 * @param newRootProcessLabel
	 */
	public static void renameOperandLabelPathReferenceFromInstanceName(Process process, Map processMediationMap,
			String oldProcessLabelPath, String newRootProcessLabel) {
		// The instance title attribute holds an operand label path. It is resolved to an operand
		// before anything is changed.
		String str_OperandLabelPath = process.getAttribute(EditWorkListDialogAdapter.KEY_INSTANCE_TITLE);
		if (str_OperandLabelPath != null) {
			LabelPath labelPath = null;
			try {
				// The attribute holds a path without the "operand:/" prefix. The prefix is added
				// here only to build a LabelPath for the operand lookup.
				labelPath = new LabelPath("operand:/" + str_OperandLabelPath); //$NON-NLS-1$
				Operand operand = ProcessMediation.getOperandUsingLabelPath(labelPath,
						processMediationMap);
				if (operand != null) {
					try {
						LabelPath operandLabelPath = ProcessMediation.getLabelPath(new BPMObjectId(operand.getId()),
								processMediationMap);

						String strLabelpath;
						strLabelpath = str_OperandLabelPath;
						// split the path into label elements
						Element elem_subitem = new Element("label_path"); //$NON-NLS-1$
						// Splits the bare path on '/' into one label element per segment. "P/Q/x"
						// gives labels P, Q and x; the last segment is added after the loop.
						while(strLabelpath.indexOf("/") > -1) { //$NON-NLS-1$
							Element elem_path = new Element("label"); //$NON-NLS-1$
							elem_path.setText(strLabelpath.substring(0, strLabelpath.indexOf("/"))); //$NON-NLS-1$
							elem_subitem.addContent(elem_path);
							strLabelpath = strLabelpath.substring(strLabelpath.indexOf("/") + 1, strLabelpath.length()); //$NON-NLS-1$
						}
						Element elem_path = new Element("label"); //$NON-NLS-1$
						elem_path.setText(strLabelpath.substring(0, strLabelpath.length()));
						elem_subitem.addContent(elem_path);
						XMLObject xmlObject = new XMLObject(elem_subitem);

						
						// knock the new path into this spec
						String str_labelPath = operandLabelPath.getPath();
						// position of last separator
						int index = str_labelPath.lastIndexOf('/');

						if (index != -1) {
							// Same depth and prefix rule as the spec rewrites, but applied to the
							// label elements built from the title path.
							int depthLevel_process = DesignerProcess.count(oldProcessLabelPath, '/');
							// the -1 leaves out the operand's own label at the
							// end of the path
							int depthLevel_operandProcess = DesignerProcess.count(
									operandLabelPath.getPath(), '/') - 1;
							// knock the first element of the specs' path
							if (depthLevel_operandProcess >= depthLevel_process) {
								index = oldProcessLabelPath.length();
								String parentLabelPath = str_labelPath.substring(0, index);
								String oldParentLabelPath = oldProcessLabelPath;
								
								if (parentLabelPath.compareTo(oldParentLabelPath) == 0) {
									List elem_list = elem_subitem.getChildren();
									Iterator itet = elem_list.iterator();
									Element elem_child;
									int i=0;
									// Getting the correct elem_label_start.
									while(itet.hasNext()) {
										elem_child = (Element) itet.next();
										
										// Replaces the label at position depthLevel_process, the
										// same index the spec rewrites use.
										if(depthLevel_process == i) {
											elem_child.setText(newRootProcessLabel);
											break;
										}
										i++;
									}
								}
							}
						}
						// The edited elements are turned back into a path string. If anything
						// above throws, the original string is what gets stored again below.
						labelPath = XMLDrawingManager.getLabelPathFromElement(elem_subitem);
						str_OperandLabelPath = labelPath.getPath();
					} catch (Exception f) {
						Designer.logger.error(
								"Error: Failed to create a correct labelpath from " + labelPath + ".", f); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// The title is written back whether or not the rewrite above succeeded.
					process.removeAttribute(EditWorkListDialogAdapter.KEY_INSTANCE_TITLE);
					process.putAttribute(EditWorkListDialogAdapter.KEY_INSTANCE_TITLE, str_OperandLabelPath);
				}
			} catch (LabelPathFormatException e) {
				Designer.logger.error(
						"Error: Failed to create a correct labelpath from " + labelPath + ".", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
	/**
	 * Revise the process instance title's reference by replacing the last
	 * element of the renamed operand's label path with the new label.
	 */
	public static void renameOperandNameReferencesFromInstanceName(Process process, Map processMediationMap, 
			 BPMObjectId renameOperandId, String newLabel) {
		String str_OperandLabelPath = process.getAttribute(EditWorkListDialogAdapter.KEY_INSTANCE_TITLE);
		if (str_OperandLabelPath != null) {
			LabelPath labelPath = null;
			try {
				labelPath = new LabelPath("operand:/" + str_OperandLabelPath); //$NON-NLS-1$
				Operand operand = ProcessMediation.getOperandUsingLabelPath(labelPath,
						processMediationMap);
				if (operand != null) {
					// The operand's id string is compared with renameOperandId.toString(), so only
					// a title pointing at that very operand is rewritten.
					if(operand.getId().equals(renameOperandId.toString())) {
						// Only the reference directly to the renameOperandId is altered.
						String str_labelPath = str_OperandLabelPath.substring(0, str_OperandLabelPath.lastIndexOf("/") + 1);
						str_labelPath = str_labelPath + newLabel;
						// Write to the attribute.
						process.removeAttribute(EditWorkListDialogAdapter.KEY_INSTANCE_TITLE);
						process.putAttribute(EditWorkListDialogAdapter.KEY_INSTANCE_TITLE, str_labelPath);
					}
				}
			} catch (LabelPathFormatException e) {
				Designer.logger.error(
						"Error: Failed to create a correct labelpath from " + labelPath + ".", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Remove the process instance title when it refers to the removed operand.
	 */
	public static void removeOperandReferenceFromInstanceName(Process process, Map processMediationMap, 
			 BPMObjectId removeOperandIdLabel) {
		String str_OperandLabelPath = process.getAttribute(EditWorkListDialogAdapter.KEY_INSTANCE_TITLE);
		if (str_OperandLabelPath != null) {
			LabelPath labelPath = null;
			try {
				labelPath = new LabelPath("operand:/" + str_OperandLabelPath); //$NON-NLS-1$
				Operand operand = ProcessMediation.getOperandUsingLabelPath(labelPath,
						processMediationMap);
				// The title is removed only when it resolves to this operand. A title whose
				// operand cannot be found is kept.
				if (operand != null) {
					if(operand.getId().equals(removeOperandIdLabel.toString())) {
						process.removeAttribute(EditWorkListDialogAdapter.KEY_INSTANCE_TITLE);
					}
				}
			} catch (LabelPathFormatException e) {
				Designer.logger.error(
						"Error: Failed to create a correct labelpath from " + labelPath + ".", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
	/**
	 * A comparator ordering OperandDisplaySpecs by their order value.
	 */
	private static class OperandSpecsComparator implements Comparator {
		/**
		 * Ascending by getOrder; equal orders compare as equal.
		 */
		public int compare(Object obj1, Object obj2) {
			OperandDisplaySpecs specs1 = (OperandDisplaySpecs) obj1;
			OperandDisplaySpecs specs2 = (OperandDisplaySpecs) obj2;

			if (specs1.getOrder() < specs2.getOrder()){
				return -1;
			}
			else if (specs1.getOrder() > specs2.getOrder()){
				return 1;
			}
			else{
				return 0;
			}
		}
	}
	
	
}
