package com.torrovo.nxj.bpm.designer.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This is the central place that connections are managed to the BPM server.
 *
 */
public class ConnectionHandler
{
	private URL url = null;
	private HttpURLConnection connection = null;
    
	/**
	 * Default Constructor.
	 */
	public ConnectionHandler() {};
    
	/**
	 * Constructor which sets the url to connect to.
	 * @param urlStr A string representing a URL. Can be http, etc.
	 */
	public ConnectionHandler(String urlStr)
		throws MalformedURLException
    {
    	this.url = new URL(urlStr);
    }
    
	/**
	 * Allows you to set the url to connect to.
	 * @param urlStr A string representing a URL. Can be http, etc.
	 */
    public void setURL(String urlStr)
    	throws MalformedURLException
    {
    	this.url = new URL(urlStr);
    }
    
    /**
     * Connects to the current specified URL.
     * 
     * @throws IOException if there was a problem connecting.
     */
	public void connect()
		throws IOException
    {
		// Must run before every sendRequest. The settings below apply only to this new connection.
		connection = (HttpURLConnection)url.openConnection();
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        
        connection.setRequestProperty ("Content-type","text/xml");
        connection.setRequestProperty ("Accept","text/xml");
        connection.setRequestProperty ("content-encoding","UTF-8");
        
        // Automatic following is off so that a 302 reaches sendRequest, which then resends the XML
        // body to the new location itself.
        connection.setInstanceFollowRedirects(false);
    }
	
	/**
	 * Sends an XML document to the server.
	 * 
	 * @param request a string of XML.
	 * @return a string of XML from the server of the response.
	 * @throws Exception if the connection was null, or the request was null.
	 * @throws IOException if the connection had a problem sending and receiving data.
	 */
	public String sendRequest(String request)
		throws IOException,Exception
    {
		if (connection == null)
			throw new Exception("connection was null");
		if (request == null)
			throw new Exception("request was null");
		
		// follow 302 redirects manually, resending the request to each new location
		for (;;)
		{
	    	// The body is written before getResponseCode() because asking for the response
	    	// completes the request. After that, this connection accepts no more output.
	    	BufferedWriter out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(),"UTF8"));
	        out.write(request);
	        out.flush();

	        if (connection.getResponseCode() != 302)
	        	break;

	        String redirectedUrl = connection.getHeaderField("Location");
		    if (redirectedUrl == null)
		    	break;

		    URL target = new URL(url, redirectedUrl);
		    if (!isSameServer(target))
		    	break;

		    // The redirected URL is kept, so later connect() calls go straight there.
		    this.url = target;
		    // A fresh connection is opened for each hop, since one HttpURLConnection carries a
		    // single request. The loop ends on any status other than 302, on a missing Location,
		    // or on a target that is on another server.
		    connect();
		}
        
        BufferedReader in = null;
        if (connection != null)
        	try {
        		in = new BufferedReader(new InputStreamReader(
        				connection.getInputStream(),"UTF8"));
        	} catch (IOException ioe) {
        		throw ioe;
        	}
        else
        	throw new Error("connection was null");
        
        StringBuffer stringBuf = new StringBuffer("");
        
        try {
	        for (;;)
	        {
	        	String line = in.readLine();      
	        	if (line == null)
	        		break;
	        	// Lines are rejoined with "\n" whatever line ending the server used, and the
	        	// result always ends with one. An empty body gives "".
	        	stringBuf.append(line).append("\n");
	        }
        } catch (EOFException eofe) {
        	// just break out of loop
        }
        
        return stringBuf.toString();
    }

	/**
	 * Determines if a redirect target is on the same server as the current URL,
	 * either with the same protocol and port or moving from http to https.
	 */
	private boolean isSameServer(URL target)
	{
		if (!url.getHost().equalsIgnoreCase(target.getHost()))
			return false;

		String from = url.getProtocol();
		String to = target.getProtocol();
		if (from.equalsIgnoreCase(to))
		{
			int fromPort = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
			int toPort = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
			return fromPort == toPort;
		}

		// Across protocols only a move from http to https is accepted, and at any port. A move
		// from https to http is refused.
		return "http".equalsIgnoreCase(from) && "https".equalsIgnoreCase(to);
	}
}
