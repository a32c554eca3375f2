package com.torrovo.nxj.bpm.engine.requests;

import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ACEOutputter;
import com.torrovo.nxj.bpm.xml.XMLObject;

import org.jdom.Element;

/**
 * Queries the work items of a user (request type worklist_query): the started processes
 * whose access control list holds one of the given entries.
 * <pre>
 * &lt;parameters&gt;&lt;worklist&gt;
 *   &lt;expand_user&gt;true&lt;/expand_user&gt;
 *   &lt;include_definition_labels&gt;true&lt;/include_definition_labels&gt;
 *   &lt;include_titles&gt;true&lt;/include_titles&gt;
 *   &lt;first_item&gt;0&lt;/first_item&gt;
 *   &lt;max_items&gt;10&lt;/max_items&gt;
 *   &lt;order&gt;startDate&lt;/order&gt;
 *   &lt;sort_direction&gt;ascending&lt;/sort_direction&gt;
 *   &lt;aces&gt;ace elements&lt;/aces&gt;
 * &lt;/worklist&gt;&lt;/parameters&gt;
 * </pre>
 */
public class WorklistQuery extends BPMRequest
{
	public static final String SORT_ASCENDING = "ascending";

	private String authToken;
	private boolean expandUser;
	private boolean includeDefLabels;
	private boolean includeTitles;
	private int firstItem;
	private int maxItems = -1;
	private String order;
	private String sortDirection = SORT_ASCENDING;
	private ACE[] aces = new ACE[0];

	public WorklistQuery()
	{
	}

	public void setAuthToken(String authToken)
	{
		this.authToken = authToken;
	}

	/**
	 * @param expandUser true to match, besides the user's own entries, those of the
	 *        groups and titles the user belongs to
	 */
	public void setExpandUser(boolean expandUser)
	{
		this.expandUser = expandUser;
	}

	/**
	 * @param includeDefLabels true to have the label of each item's root definition given
	 */
	public void setIncludeDefLabels(boolean includeDefLabels)
	{
		this.includeDefLabels = includeDefLabels;
	}

	/**
	 * @param includeTitles true to have the title (root instance label) of each item given
	 */
	public void setIncludeTitles(boolean includeTitles)
	{
		this.includeTitles = includeTitles;
	}

	/**
	 * @param firstItem index of the first item to answer (0 = first)
	 */
	public void setFirstItem(int firstItem)
	{
		this.firstItem = firstItem;
	}

	/**
	 * @param maxItems the largest number of items to answer (-1 = all)
	 */
	public void setMaxItems(int maxItems)
	{
		this.maxItems = maxItems;
	}

	/**
	 * @param order the process field to sort by, e.g. "startDate"
	 */
	public void setOrder(String order)
	{
		this.order = order;
	}

	public void setSortDirection(String sortDirection)
	{
		this.sortDirection = sortDirection;
	}

	/**
	 * @param aces the access control entries (principal and role) an item must match one of
	 */
	public void setACEs(ACE[] aces)
	{
		this.aces = aces;
	}

	public XMLObject toXML()
	{
		Element worklist = new Element("worklist");
		worklist.addContent(textElement("expand_user", String.valueOf(expandUser)));
		worklist.addContent(textElement("include_definition_labels", String.valueOf(includeDefLabels)));
		worklist.addContent(textElement("include_titles", String.valueOf(includeTitles)));
		worklist.addContent(textElement("first_item", Integer.toString(firstItem)));
		worklist.addContent(textElement("max_items", Integer.toString(maxItems)));
		if (order != null)
			worklist.addContent(textElement("order", order));
		worklist.addContent(textElement("sort_direction", sortDirection));

		Element aceList = new Element("aces");
		ACEOutputter outputter = new ACEOutputter();
		for (int i = 0; i < aces.length; i++)
			aceList.addContent(outputter.outputElement(aces[i]));
		worklist.addContent(aceList);

		Element parameters = new Element("parameters");
		parameters.addContent(worklist);
		return createRequest("worklist_query", authToken, parameters);
	}
}
