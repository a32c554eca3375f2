/*
 * Stand-in for the BPM server (not the product): a small replacement answering the
 * Designer's and Viewer's requests, for tries and tests only.
 */
package com.torrovo.nxj.bpm.stub.server;

import com.torrovo.nxj.bpm.engine.BPMNamespaces;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ClientLabelPathToIdMapperAndCreator;
import com.torrovo.nxj.bpm.engine.client.XMLBPMProxy;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ACEBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusOutputter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * The objects the stand-in server holds (in memory): process definitions uploaded by the
 * clients and the instances started from them, with their statuses, operands and policies.
 * Answers the create, delete, query and worklist requests from them.
 */
class ProcessStore
{
	/** every stored object by id (BPMObjectId to ProcessMediationObject) */
	private Map objects = new HashMap();
	/** the engine-designer-version of each uploaded document, by root process id */
	private Map versions = new HashMap();

	/**
	 * Stores the objects of an uploaded objects document.
	 * @param useIds false for a label-path document of definitions: the objects get new ids
	 * @param appPackage application package of the process tree, null for the one the document gives
	 *        (none: the workspace)
	 * @throws RequestException 404 when the document holds no single root process, or a root
	 *         definition with the same label already exists in the application package
	 */
	synchronized void create(Element document, boolean useIds, String appPackage) throws RequestException
	{
		List built;
		try
		{
			built = XMLBPMProxy.buildObjects(document.getChildren(), useIds ? null : new ClientLabelPathToIdMapperAndCreator());
		}
		catch (ProcessMediationObjectConstructionException e)
		{
			throw new RequestException("404", "Can't build the process objects: " + e.getMessage());
		}

		Process root = null;
		for (Iterator iter = built.iterator(); iter.hasNext();)
		{
			ProcessMediationObject pmo = (ProcessMediationObject) iter.next();
			if (objects.containsKey(new BPMObjectId(pmo.getId())))
				throw new RequestException("404", "An object with id " + pmo.getId() + " exists already");
			if (pmo instanceof Process && ((Process) pmo).getParent() == null)
			{
				if (root != null)
					throw new RequestException("404", "The document holds more than one root process");
				root = (Process) pmo;
			}
		}
		if (root == null)
			throw new RequestException("404", "The document holds no root process");
		if (appPackage == null)
			appPackage = root.getAppPackage();
		if ((root.isDefinition() || !useIds) && findRoot(root.getLabel(), appPackage, false, true) != null)
			throw new RequestException("404", "A process definition labelled " + root.getLabel() + " exists already");

		for (Iterator iter = built.iterator(); iter.hasNext();)
		{
			ProcessMediationObject pmo = (ProcessMediationObject) iter.next();
			if (pmo instanceof Process)
			{
				((Process) pmo).setAppPackage(appPackage);
				if (!useIds)
					((Process) pmo).setIsDefinition(true);
			}
			objects.put(new BPMObjectId(pmo.getId()), pmo);
		}
		String version = document.getAttributeValue("engine-designer-version");
		if (version != null)
			versions.put(new BPMObjectId(root.getId()), version);
	}

	/**
	 * Deletes a process with all its descendants.
	 * @throws RequestException 420 when there is no process with that id
	 */
	synchronized void delete(String id) throws RequestException
	{
		Process process = getProcess(id);
		if (process == null)
			throw new RequestException("420", "No process with id " + id);
		deleteTree(process);
	}

	/**
	 * Deletes the process a label path leads to, with all its descendants.
	 * @throws RequestException 420 when the path leads to no process
	 */
	synchronized void delete(LabelPath labelPath, boolean definitionsOnly) throws RequestException
	{
		Process process = resolve(labelPath, definitionsOnly);
		if (process == null)
			throw new RequestException("420", "No process " + labelPath);
		deleteTree(process);
	}

	private void deleteTree(Process process)
	{
		Process parent = getProcess(process.getParent());
		if (parent != null)
			parent.removeSubprocess(new BPMObjectId(process.getId()));

		Set tree = new HashSet();
		addTree(tree, process, -1, true, true, true);
		for (Iterator iter = tree.iterator(); iter.hasNext();)
			objects.remove(new BPMObjectId(((ProcessMediationObject) iter.next()).getId()));
		versions.remove(new BPMObjectId(process.getId()));
	}

	/**
	 * Answers a process_tree query: the process, its statuses/operands/policies when asked for,
	 * its subprocesses down to the given depth and its superprocess when asked for.
	 * @param useIds false to refer to objects by label path
	 * @return the objects element
	 * @throws RequestException 420 when the process does not exist
	 */
	synchronized Element queryProcessTree(Element query, boolean useIds) throws RequestException
	{
		Element reference = query.getChild("object_reference", BPMNamespaces.BPM_COMMON);
		if (reference == null)
			throw new RequestException("400", "No object_reference in the process_tree query");
		Process process;
		Element id = reference.getChild("id", BPMNamespaces.BPM_COMMON);
		if (id != null)
			process = getProcess(id.getTextTrim());
		else if (!reference.getChildren().isEmpty())
			process = resolve(LabelPath.fromElement((Element) reference.getChildren().get(0)), false);
		else
			throw new RequestException("400", "Empty object_reference in the process_tree query");
		if (process != null && isTrue(query, "definitionTreeOnly") && !process.isDefinition())
			process = getProcess(process.getProcessDefinition());
		if (process == null)
			throw new RequestException("420", "Process not found");

		Set found = new LinkedHashSet();
		addTree(found, process, getInt(query, "depth", -1), isTrue(query, "getOperands"),
			isTrue(query, "getStatuses"), isTrue(query, "getPolicies"));
		if (isTrue(query, "getSuperprocess") && process.getParent() != null)
			found.add(getProcess(process.getParent()));
		return output(found, useIds, rootOf(process));
	}

	/**
	 * Answers a processes query: the (definition, instance; root) processes asked for, each with
	 * its subprocesses down to the given depth, and their statuses when asked for.
	 */
	synchronized Element queryProcesses(Element query)
	{
		boolean definitions = query.getChild("definitions") != null;
		boolean instances = query.getChild("instances") != null;
		boolean mustBeRoot = query.getChild("must_be_root") != null;
		boolean statuses = query.getChild("include_statuses") != null;
		int depth = getInt(query, "depth", 0);

		Set found = new LinkedHashSet();
		for (Iterator iter = objects.values().iterator(); iter.hasNext();)
		{
			Object pmo = iter.next();
			if (!(pmo instanceof Process))
				continue;
			Process process = (Process) pmo;
			if ((definitions && !process.isDefinition()) || (instances && process.isDefinition())
				|| (mustBeRoot && process.getParent() != null))
				continue;
			addTree(found, process, depth, false, statuses, false);
		}
		return output(found, true, null);
	}

	/**
	 * Answers a worklist query: the started instance processes whose access control list holds
	 * an entry (principal type, name, role) equal to one of the query's.
	 * The stand-in knows no groups or titles, so expand_user adds no entries.
	 */
	synchronized Element queryWorklist(Element query) throws RequestException
	{
		List aces = new ArrayList();
		Element aceList = query.getChild("aces");
		if (aceList != null)
		{
			ACEBuilder builder = new ACEBuilder();
			try
			{
				for (Iterator iter = aceList.getChildren().iterator(); iter.hasNext();)
					aces.add(builder.build((Element) iter.next()));
			}
			catch (ProcessMediationObjectConstructionException e)
			{
				throw new RequestException("400", "Bad ace in the worklist query: " + e.getMessage());
			}
		}

		final List items = new ArrayList();
		final Map roles = new HashMap();
		for (Iterator iter = objects.values().iterator(); iter.hasNext();)
		{
			Object pmo = iter.next();
			if (!(pmo instanceof Process) || ((Process) pmo).isDefinition() || ((Process) pmo).getState() != Process.STATE_STARTED)
				continue;
			ACE match = findACE((Process) pmo, aces);
			if (match != null)
			{
				items.add(pmo);
				roles.put(pmo, match.getRole());
			}
		}
		if ("startDate".equals(query.getChildTextTrim("order")))
		{
			Collections.sort(items, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					String dateA = ((Process) a).getStartDate();
					String dateB = ((Process) b).getStartDate();
					return (dateA == null ? "" : dateA).compareTo(dateB == null ? "" : dateB);
				}
			});
		}
		if ("descending".equals(query.getChildTextTrim("sort_direction")))
			Collections.reverse(items);

		Element worklist = new Element("worklist");
		worklist.setAttribute("total", Integer.toString(items.size()));
		boolean definitionLabels = isTrue(query, "include_definition_labels");
		boolean titles = isTrue(query, "include_titles");
		int maxItems = getInt(query, "max_items", -1);
		for (int i = getInt(query, "first_item", 0), count = 0; i < items.size() && (maxItems < 0 || count < maxItems); i++, count++)
		{
			Process process = (Process) items.get(i);
			Element item = new Element("work_item");
			item.addContent(new Element("process_id").setText(process.getId()));
			item.addContent(new Element("label").setText(process.getLabel()));
			item.addContent(new Element("start_date").setText(process.getStartDate()));
			item.addContent(new Element("role").setText((String) roles.get(process)));
			Process definition = getProcess(process.getProcessDefinition());
			if (definitionLabels && definition != null)
				item.addContent(new Element("definition_label").setText(rootOf(definition).getLabel()));
			if (titles)
				item.addContent(new Element("title").setText(rootOf(process).getLabel()));
			worklist.addContent(item);
		}
		return worklist;
	}

	private ACE findACE(Process process, List aces)
	{
		for (Iterator own = process.getACL().iterator(); own.hasNext();)
		{
			ACE ace = (ACE) own.next();
			for (Iterator wanted = aces.iterator(); wanted.hasNext();)
			{
				if (ace.sameAs((ACE) wanted.next()))
					return ace;
			}
		}
		return null;
	}

	/**
	 * Starts an instance of a root process definition: a copy of the definition tree with new
	 * ids, each process linked to its definition process, not started, except the root, started now.
	 * @param label the label of the instance root, null for the definition's label
	 * @return the instance root process
	 * @throws RequestException 420 when there is no root process definition with that id
	 */
	synchronized Process startInstance(String definitionId, String label) throws RequestException
	{
		Process definition = getProcess(definitionId);
		if (definition == null || !definition.isDefinition() || definition.getParent() != null)
			throw new RequestException("420", "No root process definition with id " + definitionId);

		// the copy is made by writing the tree with label path references and reading it back:
		// the reader gives new ids and links the new objects through them
		Set tree = new LinkedHashSet();
		addTree(tree, definition, -1, true, true, true);
		List originals = new ArrayList(tree);
		List copies;
		try
		{
			copies = XMLBPMProxy.buildObjects(output(originals, false, null).getChildren(), new ClientLabelPathToIdMapperAndCreator());
		}
		catch (ProcessMediationObjectConstructionException e)
		{
			throw new RequestException("400", "Can't copy the definition: " + e.getMessage());
		}

		for (int i = 0; i < copies.size(); i++)
		{
			if (!(copies.get(i) instanceof Process))
				continue;
			Process copy = (Process) copies.get(i);
			copy.setIsDefinition(false);
			copy.setProcessDefinition(new BPMObjectId(((Process) originals.get(i)).getId()));
			copy.setAppPackage(definition.getAppPackage());
			copy.setState(Process.STATE_NOT_STARTED);
			copy.setStartDate(null);
			copy.setEndDate(null);
			copy.setCurrentStatuses(new HashSet());
		}
		for (Iterator iter = copies.iterator(); iter.hasNext();)
		{
			ProcessMediationObject pmo = (ProcessMediationObject) iter.next();
			objects.put(new BPMObjectId(pmo.getId()), pmo);
		}

		Process root = (Process) copies.get(0);
		if (label != null)
			root.setLabel(label);
		root.setState(Process.STATE_STARTED);
		root.setStartDate(now());
		return root;
	}

	/**
	 * Sets the state of an instance process, stamping its start and end dates, and, when
	 * status labels are given, its current statuses (statuses of the process or its ancestors).
	 * @param statusLabels labels of the new current statuses, null to keep them
	 * @throws RequestException 420 when the process or a status does not exist, 400 for a definition
	 */
	synchronized void setState(String processId, int state, List statusLabels) throws RequestException
	{
		Process process = getProcess(processId);
		if (process == null)
			throw new RequestException("420", "No process with id " + processId);
		if (process.isDefinition())
			throw new RequestException("400", "Process " + processId + " is a definition, not an instance");

		if (statusLabels != null)
		{
			Set current = new HashSet();
			for (Iterator iter = statusLabels.iterator(); iter.hasNext();)
			{
				String statusLabel = (String) iter.next();
				Status status = findStatus(process, statusLabel);
				if (status == null)
					throw new RequestException("420", "No status " + statusLabel + " for process " + processId);
				current.add(new BPMObjectId(status.getId()));
			}
			process.setCurrentStatuses(current);
		}

		process.setState(state);
		if (state == Process.STATE_NOT_STARTED)
		{
			process.setStartDate(null);
			process.setEndDate(null);
		}
		if (state >= Process.STATE_STARTED && isEmpty(process.getStartDate()))
			process.setStartDate(now());
		if (state == Process.STATE_FINISHED || state == Process.STATE_ABORTED)
			process.setEndDate(now());
	}

	private Status findStatus(Process process, String label)
	{
		for (; process != null; process = getProcess(process.getParent()))
		{
			for (Iterator iter = process.getStatuses().iterator(); iter.hasNext();)
			{
				Object status = ((BPMObjectId) iter.next()).dereference(objects);
				if (status instanceof Status && label.equals(((Status) status).getLabel()))
					return (Status) status;
			}
		}
		return null;
	}

	/**
	 * Finds the process a label path leads to: the first label is the label of a root process
	 * (in the path's application package when it addresses a root process), the others labels
	 * of subprocesses. Definitions are preferred to instances of the same label.
	 */
	private Process resolve(LabelPath labelPath, boolean definitionsOnly)
	{
		if (labelPath == null)
			return null;
		String[] labels = labelPath.getLabelArray();
		if (labels.length == 0)
			return null;
		boolean anyPackage = labelPath.getType() != LabelPath.TYPE_ROOT_PROCESS;
		Process process = findRoot(labels[0], labelPath.getAppPackage(), anyPackage, true);
		if (process == null && !definitionsOnly)
			process = findRoot(labels[0], labelPath.getAppPackage(), anyPackage, false);
		for (int i = 1; i < labels.length && process != null; i++)
		{
			Process parent = process;
			process = null;
			for (Iterator iter = parent.getSubprocesses().iterator(); iter.hasNext() && process == null;)
			{
				Process sub = getProcess((BPMObjectId) iter.next());
				if (sub != null && labels[i].equals(sub.getLabel()))
					process = sub;
			}
		}
		return process;
	}

	private Process findRoot(String label, String appPackage, boolean anyPackage, boolean definition)
	{
		for (Iterator iter = objects.values().iterator(); iter.hasNext();)
		{
			Object pmo = iter.next();
			if (!(pmo instanceof Process))
				continue;
			Process process = (Process) pmo;
			if (process.getParent() == null && process.isDefinition() == definition && label.equals(process.getLabel())
				&& (anyPackage || (appPackage == null ? process.getAppPackage() == null : appPackage.equals(process.getAppPackage()))))
				return process;
		}
		return null;
	}

	/**
	 * Adds a process, the statuses/operands/policies asked for, and its subprocesses down to
	 * the given depth (-1 all) to a set; the process comes before its descendants.
	 */
	private void addTree(Set set, Process process, int depth, boolean operands, boolean statuses, boolean policies)
	{
		set.add(process);
		if (operands)
			addAll(set, process.getOperands());
		if (statuses)
			addAll(set, process.getStatuses());
		if (policies)
			addAll(set, process.getPolicies());
		if (depth == 0)
			return;
		for (Iterator iter = process.getSubprocesses().iterator(); iter.hasNext();)
		{
			Process sub = getProcess((BPMObjectId) iter.next());
			if (sub != null)
				addTree(set, sub, depth - 1, operands, statuses, policies);
		}
	}

	private void addAll(Set set, Collection ids)
	{
		for (Iterator iter = ids.iterator(); iter.hasNext();)
		{
			Object pmo = ((BPMObjectId) iter.next()).dereference(objects);
			if (pmo != null)
				set.add(pmo);
		}
	}

	/**
	 * Writes objects into an objects element, referring to each other by id or by label path.
	 * @param root the root of the document whose version is to be given, or null
	 */
	private Element output(Collection pmos, boolean useIds, Process root)
	{
		ProcessOutputter processOutputter = new ProcessOutputter(useIds);
		StatusOutputter statusOutputter = new StatusOutputter(useIds);
		OperandOutputter operandOutputter = new OperandOutputter(useIds);
		PolicyOutputter policyOutputter = new PolicyOutputter(useIds);
		if (!useIds)
		{
			ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(objects);
			processOutputter.setMapper(mapper);
			statusOutputter.setMapper(mapper);
			operandOutputter.setMapper(mapper);
			policyOutputter.setMapper(mapper);
		}

		Element document = new Element("objects");
		if (root != null && versions.containsKey(new BPMObjectId(root.getId())))
			document.setAttribute("engine-designer-version", (String) versions.get(new BPMObjectId(root.getId())));
		for (Iterator iter = pmos.iterator(); iter.hasNext();)
		{
			Object pmo = iter.next();
			if (pmo instanceof Process)
				document.addContent(processOutputter.outputElement((Process) pmo));
			else if (pmo instanceof Status)
				document.addContent(statusOutputter.outputElement((Status) pmo));
			else if (pmo instanceof Operand)
				document.addContent(operandOutputter.outputElement((Operand) pmo));
			else if (pmo instanceof Policy)
				document.addContent(policyOutputter.outputElement((Policy) pmo));
		}
		return document;
	}

	private Process getProcess(String id)
	{
		return getProcess(new BPMObjectId(id));
	}

	private Process getProcess(BPMObjectId id)
	{
		if (id == null)
			return null;
		Object pmo = id.dereference(objects);
		return (pmo instanceof Process) ? (Process) pmo : null;
	}

	private Process rootOf(Process process)
	{
		Process parent = getProcess(process.getParent());
		return (parent == null) ? process : rootOf(parent);
	}

	private static boolean isTrue(Element parent, String name)
	{
		return "true".equals(parent.getChildTextTrim(name));
	}

	private static int getInt(Element parent, String name, int defaultValue)
	{
		String text = parent.getChildTextTrim(name);
		try
		{
			return (text == null) ? defaultValue : Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	private static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	private static String now()
	{
		return new SimpleDateFormat(Process.DATE_FORMAT).format(new Date());
	}
}
