package com.torrovo.nxj.bpm.engine.requests;

import com.torrovo.nxj.bpm.engine.BPMNamespaces;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.xml.XMLObject;

import org.jdom.Element;

/**
 * Queries a process and, down to a given depth, its subprocesses with their operands,
 * statuses and policies (request type process_object_query, query process_tree):
 * <pre>
 * &lt;parameters&gt;
 *   &lt;use_id_object_references/&gt;                 (absent when label paths are used)
 *   &lt;query&gt;&lt;process_tree&gt;
 *     &lt;depth&gt;-1&lt;/depth&gt;
 *     &lt;ed:object_reference&gt;&lt;ed:id&gt;ID&lt;/ed:id&gt;&lt;/ed:object_reference&gt;   (or a label path element)
 *     &lt;getSuperprocess&gt;false&lt;/getSuperprocess&gt;
 *     &lt;getOperands&gt;true&lt;/getOperands&gt;
 *     &lt;getStatuses&gt;true&lt;/getStatuses&gt;
 *     &lt;getPolicies&gt;true&lt;/getPolicies&gt;
 *     &lt;definitionTreeOnly&gt;false&lt;/definitionTreeOnly&gt;
 *   &lt;/process_tree&gt;&lt;/query&gt;
 * &lt;/parameters&gt;
 * </pre>
 */
public class QueryProcessTree extends BPMRequest
{
	private String authToken;
	private BPMObjectId id;
	/**
	 * -1 asks for every level of subprocesses until setDepth says otherwise.
	 */
	private int depth = -1;
	private boolean includeOperands;
	private boolean includePolicies;
	private boolean includeStatuses;
	private boolean includeSuperprocess;
	private boolean useLabelPaths;
	private boolean definitionTreeOnly;

	/**
	 * @param authToken the token of the logged in user
	 */
	public QueryProcessTree(String authToken)
	{
		this.authToken = authToken;
	}

	/**
	 * Sets the process to query: its id, or the text of its absolute label path
	 * (labels from the root process down, separated by '/') when label paths are used.
	 */
	public void setId(BPMObjectId id)
	{
		this.id = id;
	}

	/**
	 * @param depth levels of subprocesses to include: -1 all, 0 just the process itself
	 */
	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	public void setIncludeOperands(boolean includeOperands)
	{
		this.includeOperands = includeOperands;
	}

	public void setIncludePolicies(boolean includePolicies)
	{
		this.includePolicies = includePolicies;
	}

	public void setIncludeStatuses(boolean includeStatuses)
	{
		this.includeStatuses = includeStatuses;
	}

	/**
	 * @param includeSuperprocess true to include the parent process of the queried process
	 */
	public void setIncludeSuperprocess(boolean includeSuperprocess)
	{
		this.includeSuperprocess = includeSuperprocess;
	}

	/**
	 * @param useLabelPaths true when the id is a label path and the answer is to refer to
	 *        objects by label path instead of id
	 */
	public void setUseLabelPaths(boolean useLabelPaths)
	{
		this.useLabelPaths = useLabelPaths;
	}

	public boolean getUseLabelPaths()
	{
		return useLabelPaths;
	}

	/**
	 * @param definitionTreeOnly true to follow the definition path: for an instance
	 *        process, the tree of its definition is answered
	 */
	public void setDefinitionTreeOnly(boolean definitionTreeOnly)
	{
		this.definitionTreeOnly = definitionTreeOnly;
	}

	public XMLObject toXML()
	{
		Element parameters = new Element("parameters");
		// The marker is present only in id mode; its absence is what tells the server that
		// references are label paths.
		if (!useLabelPaths)
			parameters.addContent(new Element("use_id_object_references"));

		Element reference = new Element("object_reference", BPMNamespaces.BPM_COMMON);
		// An unset id gives null text in both branches.
		String idText = (id == null) ? null : id.getId();
		if (useLabelPaths)
			reference.addContent(new LabelPath(LabelPath.TYPE_PROCESS, null, idText).toElement());
		else
			reference.addContent(new Element("id", BPMNamespaces.BPM_COMMON).setText(idText));

		Element tree = new Element("process_tree");
		// The children follow the documented layout: depth, then the reference, then the flags.
		tree.addContent(textElement("depth", Integer.toString(depth)));
		tree.addContent(reference);
		// Flags go out as the literal texts "true" and "false".
		tree.addContent(textElement("getSuperprocess", String.valueOf(includeSuperprocess)));
		tree.addContent(textElement("getOperands", String.valueOf(includeOperands)));
		tree.addContent(textElement("getStatuses", String.valueOf(includeStatuses)));
		tree.addContent(textElement("getPolicies", String.valueOf(includePolicies)));
		tree.addContent(textElement("definitionTreeOnly", String.valueOf(definitionTreeOnly)));

		Element query = new Element("query");
		query.addContent(tree);
		parameters.addContent(query);
		// Every process tree query is sent as request type process_object_query, with the auth
		// token given at construction.
		return createRequest("process_object_query", authToken, parameters);
	}
}
