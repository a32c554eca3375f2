/*
 * Uploads every file in a directory that XMLFileFilter accepts to a server as a process
 * definition. loadDefinitions authenticates through a ServerMediator using the url, user id and
 * password properties, lists the directory, reads each file as text and passes it to
 * createProcess, then logs out. All four properties must be set before loadDefinitions runs; main
 * sets them from exactly four command-line arguments.
 */
package com.torrovo.nxj.bpm.designer.util;

import com.torrovo.nxj.bpm.designer.XMLFileFilter;
import com.torrovo.nxj.bpm.designer.server.ServerMediator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ProcessDefinitionLoader {

    protected String url = null;
    protected String userid = null;
    protected String password = null;
    protected String directory = null;

    public String getDirectory() {
        return directory;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getUserid() {
        return userid;
    }

    public void setDirectory(String value) {
        directory = value;
    }

    public void setPassword(String value) {
        password = value;
    }

    public void setUrl(String value) {
        url = value;
    }

    public void setUserid(String value) {
        userid = value;
    }

    /**
     * Steps run in a fixed order: authenticate, then one createProcess per listed file, then
     * logOut. Any exception from these steps goes to the caller, and the loop stops at the first
     * file that fails.
     */
    public void loadDefinitions() throws Exception {
        ServerMediator mediator = new ServerMediator();

        System.out.println("Authenticating...");
        mediator.authenticate(this.getUrl(), this.getUserid(), this.getPassword());
        
        String[] definitionFilenames = this.getDefinitionFilenames();
        for(int i = 0; i < definitionFilenames.length; i++) {
            String definitionContents = this.getContents(definitionFilenames[i]);

            System.out.println("Loading: " + definitionFilenames[i]);
            
            mediator.createProcess(definitionContents, null, false);
        }
    
        System.out.println("Log out.");
        mediator.logOut();
    }

    /**
     * Joins the directory and the relative name with File.separator, then copies the file line by
     * line through println. Line endings therefore become the platform separator and a trailing
     * one is always added: a file holding "a\r\nb" comes back as "a", separator, "b", separator.
     * FileReader decodes with the platform default charset.
     */
    protected String getContents(String relativeFilename) throws IOException {
        String nextLine;
        BufferedReader reader;
        PrintWriter writer;
        StringWriter stringWriter = new StringWriter();
        String qualifiedFilename = this.getDirectory() + File.separator + relativeFilename;
        
        reader = new BufferedReader(new FileReader(qualifiedFilename));
        writer = new PrintWriter(stringWriter);
        
        try {
            nextLine = reader.readLine();
            while(nextLine != null) {
                writer.println(nextLine);
                nextLine = reader.readLine();
            }
        }
        finally {
            if(reader != null) {
                reader.close();
            }
        }

        return stringWriter.toString();
    }

    /**
     * Returns bare file names, not paths; getContents qualifies them with the directory again. The
     * directory is checked first so that a wrong path fails with a clear message. File.list gives
     * no particular order.
     */
    protected String[] getDefinitionFilenames() throws IOException {
        File definitionDirectory = new File(this.getDirectory());
        
        if(!definitionDirectory.exists()) {
            throw new IOException("Directory doesn't exist: " + this.getDirectory());
        }
        else if(!definitionDirectory.isDirectory()) {
            throw new IOException("Not a directory: " + this.getDirectory());
        }
        return definitionDirectory.list(new XMLFileFilter());
    }    
    
    /**
     * Any other argument count prints the usage line and returns. Exceptions from loading are
     * printed rather than rethrown.
     */
    public static void main(String[] args) {
        if(args.length != 4) {
            System.out.println("Usage: java " + ProcessDefinitionLoader.class.getName() + " <url> <userid> <password> <directory>");
            return;
        }
        
        ProcessDefinitionLoader pdLoader = new ProcessDefinitionLoader();
        pdLoader.setUrl(args[0]);
        pdLoader.setUserid(args[1]);
        pdLoader.setPassword(args[2]);
        pdLoader.setDirectory(args[3]);
        
        try {
            pdLoader.loadDefinitions();
        }
        catch(Exception e) {
            e.printStackTrace();
            System.out.println("Problem loading definitions...exiting");
        }
    }
}
