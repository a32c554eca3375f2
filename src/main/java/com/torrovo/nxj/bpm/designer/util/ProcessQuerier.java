package com.torrovo.nxj.bpm.designer.util;

import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.requests.QueryProcessTree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

public class ProcessQuerier {

    protected String url = null;
    protected String userid = null;
    protected String password = null;
    protected String processId = null;

    public String getPassword() {
        return password;
    }

    public String getProcessId() {
        return processId;
    }

    public String getUrl() {
        return url;
    }

    public String getUserid() {
        return userid;
    }
    
    public void setPassword(String value) {
        password = value;
    }

    public void setProcessId(String value) {
        processId = value;
    }

    public void setUrl(String value) {
        url = value;
    }

    public void setUserid(String value) {
        userid = value;
    }

    /**
     * Authenticates, sends one QueryProcessTree request for processId, prints the XML reply to
     * standard output, then logs out. An exception at any step skips logOut().
     */
    public void queryProcess() throws Exception {
        ServerMediator mediator = new ServerMediator();

        System.out.println("Authenticating...");
        mediator.authenticate(this.getUrl(), this.getUserid(), this.getPassword());
        
        System.out.println("Building query...");
        // The request carries the token obtained by authenticate(), so it must be built after that
        // call succeeds.
        QueryProcessTree qpt = new QueryProcessTree(mediator.getAuthenticationToken());
        
        //Query parameters
        qpt.setUseLabelPaths(true);         //perform query using labelpath, not id's
        qpt.setDefinitionTreeOnly(false);   //if true and descendants or operands are included, follow definition path
        qpt.setDepth(-1);                   //depth to traverse to
        qpt.setId(new BPMObjectId(this.getProcessId())); //id or labelpath of the process on which to perform query
        qpt.setIncludeOperands(true);       //should operands be included in the results
        qpt.setIncludeOperands(true);
        qpt.setIncludePolicies(true);       //should process policies be included in the results
        qpt.setIncludeStatuses(true);       //should status list be included in the results
        qpt.setIncludeSuperprocess(false);  //should the superprocess be included in the results
        
        //Extract the xml that will be send in the request
        String xmlRequest = qpt.toXML().toString();
        
        System.out.println("Querying for process...");
        String processXml = mediator.sendRequest(xmlRequest);
        
        System.out.println("Output results...");
        printContents(processXml);

        System.out.println("Log out.");
        mediator.logOut();
    }
    

    /**
     * Echoes the reply line by line. Each line ends with the platform separator, whatever
     * separator the reply used.
     */
    protected void printContents(String xmlString) throws IOException {
        String nextLine;
        BufferedReader reader;
        PrintWriter writer;
        
        reader = new BufferedReader(new StringReader(xmlString));
        writer = new PrintWriter(System.out);
        
        try {
            nextLine = reader.readLine();
            while(nextLine != null) {
                writer.println(nextLine);
                nextLine = reader.readLine();
            }
        }
        finally {
            if(writer != null) {
                // flush only; closing would also close System.out
                writer.flush();
            }
        }
    }

    
    /**
     * Four positional arguments are required. Any other count prints usage and returns before
     * connecting.
     */
    public static void main(String[] args) {
        if(args.length != 4) {
            System.out.println("Usage: java " + ProcessQuerier.class.getName() + " <url> <userid> <password> <process id>");
            return;
        }
        
        ProcessQuerier processQuerier = new ProcessQuerier();
        processQuerier.setUrl(args[0]);
        processQuerier.setUserid(args[1]);
        processQuerier.setPassword(args[2]);
        processQuerier.setProcessId(args[3]);
        
        try {
            processQuerier.queryProcess();
        }
        catch(Exception e) {
            e.printStackTrace();
            System.out.println("Problem querying process...exiting");
        }
    }
}
