package com.torrovo.nxj.bpm.engine.client;

import org.jdom.Element;

/**
 * Criteria of a process query ({@link BPMProxy#query}). In XML (inside &lt;query&gt;):
 * <pre>
 * &lt;processes&gt;
 *   &lt;definitions/&gt;          (only definitions)
 *   &lt;instances/&gt;            (only instances)
 *   &lt;must_be_root/&gt;         (only root processes)
 *   &lt;depth&gt;-1&lt;/depth&gt;     (levels of subprocesses to add to each process found; -1 all)
 *   &lt;include_statuses/&gt;     (add the statuses of the processes answered)
 * &lt;/processes&gt;
 * </pre>
 */
public class QueryCriteria
{
	private boolean mustBeRoot;
	private int depth;
	private boolean mustBeDefinition;
	private boolean mustBeInstance;
	private boolean includeStatuses;

	public QueryCriteria()
	{
	}

	public void setMustBeRoot(boolean mustBeRoot)
	{
		this.mustBeRoot = mustBeRoot;
	}

	/**
	 * @param depth levels of subprocesses to add to each process found: -1 all, 0 none
	 */
	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	public void setMustBeDefinition(boolean mustBeDefinition)
	{
		this.mustBeDefinition = mustBeDefinition;
	}

	public void setMustBeInstance(boolean mustBeInstance)
	{
		this.mustBeInstance = mustBeInstance;
	}

	public void setIncludeStatuses(boolean includeStatuses)
	{
		this.includeStatuses = includeStatuses;
	}

	/**
	 * @return the criteria as a &lt;processes&gt; query element
	 */
	Element toElement()
	{
		Element processes = new Element("processes");
		if (mustBeDefinition)
			processes.addContent(new Element("definitions"));
		if (mustBeInstance)
			processes.addContent(new Element("instances"));
		if (mustBeRoot)
			processes.addContent(new Element("must_be_root"));
		processes.addContent(new Element("depth").setText(Integer.toString(depth)));
		if (includeStatuses)
			processes.addContent(new Element("include_statuses"));
		return processes;
	}
}
