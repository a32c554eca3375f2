/*
 * Command-line client that signs in to a process server, asks for one page of the signed-in user's
 * worklist, and echoes the XML reply to standard output. main copies the url, userid and password
 * arguments into the fields. queryWorklist then authenticates through a ServerMediator and builds
 * a WorklistQuery that carries the resulting token and six ACEs, which pair the user with each
 * participant role. It sends the query's XML, prints the reply with printContents and logs out.
 * The fields must be set before queryWorklist, since each step reads them through the getters.
 */
package com.torrovo.nxj.bpm.designer.util;

import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.requests.WorklistQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

/**
 * Utility class that queries a process worklist.
 * 
 */
public class WorklistQuerier
{
    static public final String INITIATIVE_PARTICIPANT = "Initiative Participant";
    static public final String ELIGIBLE_PARTICIPANT = "Eligible Participant";
    static public final String TRANSFEREE_PARTICIPANT = "Transferee Participant";
    static public final String TRANSFEROR_PARTICIPANT = "Transferor Participant";
    static public final String DELEGATEE_PARTICIPANT = "Delegatee Participant";
    static public final String DELEGATOR_PARTICIPANT = "Delegator Participant";
    /**
     * Not final, so the sort key used by queryWorklist can be reassigned before a query is built.
     */
    static public String PROCESS_START_DATE = "startDate";
    /**
     * Connection settings read by queryWorklist; each stays null until its setter runs, and main
     * sets all three.
     */
    protected String url = null;
    protected String userid = null;
    protected String password = null;
    
    /**
     * Returns the password.
     * @return The password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Returns the url.
     * @return The url
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Returns the userid.
     * @return The userid
     */
    public String getUserid()
    {
        return userid;
    }

    /**
     * Sets the password.
     * @param p_password The password to set
     */
    public void setPassword(String p_password)
    {
        password = p_password;
    }

    /**
     * Sets the url.
     * @param p_url The url to set
     */
    public void setUrl(String p_url)
    {
        url = p_url;
    }

    /**
     * Sets the userid.
     * @param p_userid The userid to set
     */
    public void setUserid(String p_userid)
    {
        userid = p_userid;
    }

    public void queryWorklist() throws Exception
    {
        ServerMediator mediator = new ServerMediator();
        System.out.println("Authenticating...");
        // Authentication must come first, because the token placed on the query below is read from
        // the mediator after this call.
        mediator.authenticate(getUrl(), getUserid(), getPassword());
        System.out.println("Building query...");
        WorklistQuery wq = new WorklistQuery();
        wq.setAuthToken(mediator.getAuthenticationToken());
        wq.setExpandUser(true);
        wq.setIncludeDefLabels(true);
        wq.setIncludeTitles(true);
        // Requests only the first page: items from 0, at most 10, ordered by process start date
        // ascending.
        wq.setFirstItem(0);
        wq.setMaxItems(10);
        wq.setOrder(PROCESS_START_DATE);
        wq.setSortDirection(WorklistQuery.SORT_ASCENDING);
        // One entry for each of the six role constants, all naming the same userid.
        ACE[] aces = new ACE[6];
        aces[0] = new ACE(3, getUserid(), INITIATIVE_PARTICIPANT);
        aces[1] = new ACE(3, getUserid(), ELIGIBLE_PARTICIPANT);
        aces[2] = new ACE(3, getUserid(), TRANSFEREE_PARTICIPANT);
        aces[3] = new ACE(3, getUserid(), TRANSFEROR_PARTICIPANT);
        aces[4] = new ACE(3, getUserid(), DELEGATOR_PARTICIPANT);
        aces[5] = new ACE(3, getUserid(), DELEGATEE_PARTICIPANT);
        wq.setACEs(aces);
        // The query is serialized to XML text and sent as one string; the reply comes back as XML
        // text too.
        String xmlRequest= wq.toXML().toString();
        System.out.println("Querying for worklist...");
        String processXml = mediator.sendRequest(xmlRequest);
        System.out.println("Output results...");
        printContents(processXml);
        System.out.println("Log out.");
        mediator.logOut();
    }

	/**
	 * Prints the given XML string line by line to standard output.
	 */
	protected void printContents(String xmlString)
		throws IOException
	{
		String nextLine = null;
		BufferedReader reader = new BufferedReader(new StringReader(xmlString));
		// Lines are rewritten with println, so they end with the platform line separator rather
		// than the terminators readLine stripped.
		PrintWriter writer = new PrintWriter(System.out);
		try
		{
			// Reads until readLine returns null at the end of the string; an empty string prints
			// nothing.
			nextLine = reader.readLine();
			while(null != nextLine)
			{
				writer.println(nextLine);
				nextLine = reader.readLine();
			}
		}
		finally
		{
			if(null != writer)  writer.flush();   // closing would also close System.out
		}
	}

    public static void main(String[] args)
    {
        // Any other argument count prints the usage line and returns without querying.
        if (args.length != 3)
        {
            System.out.println("Usage: java " + WorklistQuerier.class.getName() + " <url> <userid> <password>");
            return;
        }
        WorklistQuerier querier = new WorklistQuerier();
        querier.setUrl(args[0]);
        querier.setUserid(args[1]);
        querier.setPassword(args[2]);
        try
        {
            querier.queryWorklist();
        }
        catch (Exception e)
        {
            // Any failure from authentication, sending or printing ends here after its stack trace
            // is printed.
            e.printStackTrace();
            System.out.println("Problem querying worklist...exiting");
        }
    }
}
