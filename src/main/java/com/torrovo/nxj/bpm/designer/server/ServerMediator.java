package com.torrovo.nxj.bpm.designer.server;

import com.torrovo.nxj.bpm.designer.exceptions.LoginException;
import com.torrovo.nxj.bpm.designer.exceptions.ObjectNotFoundException;
import com.torrovo.nxj.bpm.designer.exceptions.ProcessCreateException;
import com.torrovo.nxj.bpm.engine.BPMNamespaces;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Allows someone to perform admin functionality like:
 * <ul>
 *		<li>Logging in</li>
 *		<li>Logging out</li>
 *		<li>Deleting a process</li>
 *		<li>Creating a process</li>
 *		<li>Getting a process</li>
 *		<li>Getting the details of a process</li>
 *		<li>etc.</li>
 * </ul>
 */
public class ServerMediator
{
	private String token;
	private String hostname;
	private String username;
	private ConnectionHandler ch;
	
	/**
	 * Determines if the user has logged in or not.
	 * @return true if the user has logged in, and false if they haven't.
	 */
	public boolean isLoggedIn()
	{
		if (token == null)
			return false;
		
		return true;
	}
	
	/**
	 * Returns the usersname that was used to login.
	 * @return the username, or null if no login has succeeded yet.
	 */
	public String getUsername()
	{
		return username;
	}
	
	/**
	 * Performs a login to the specified server.
	 * @param hostname the URL of the server
	 * @param username the usersname to login with
	 * @param password the password to login with
	 * @return true if the user successfully logged in, else false.
	 * @throws MalformedURLException if the hostname is malformed in some way.
	 * @throws IOException if the server was not accessible.
	 * @throws Exception if the user did not receive a well formed response.
	 */
	public boolean authenticate(String hostname,String username,String password) 
		throws MalformedURLException,IOException,Exception
	{
		ch = null;
		this.hostname = hostname;
		
		String xml = createAuthenticationXML(username,password);
		String response = sendRequest(xml);
		XMLObject xmlObj = new XMLObject(response);
		Element root = xmlObj.toElement();
		
		if (failed(root))
		{
			String codeNbr = getCodeNbr(root);
			if (isFailedLogin(codeNbr))
				return false;
			
			throw new Exception(getErrorInfo(root));
		}

		Element returnValues = root.getChild("return_values");  
		if (returnValues == null)
			throw new Exception("Did not receive well formed response. return_values was null");
		
		token = returnValues.getChildTextTrim("authentication_token");
		if (token == null)
			throw new Exception("token was null");

		this.username = username;
		return true;
	}

	/**
	 * Creates a process by sending its XML to the server. Note that the user must be logged in to use this method.
	 * 
	 * @param processXML process in EDL synatx in XML. e.g., &lt;ed:process_reference xmlns:ed=&quot;com.torrovo.nxj.bpm.engine&quot;&gt;<br />
	 * 		&lt;process ed:id=&quot;a_process&quot; /&gt;
	 * 	&lt;/ed:process_reference&gt;
	 * @param appPkg the application package name, or null to omit it from the request
	 * @param useIds if true, then the server will expect object references to be references. For example:<br />
	 * 					  &lt;ed:process_reference xmlns:ed=&quot;com.torrovo.nxj.bpm.engine&quot; id=&quot;a_process&quot;/&gt;<br />
	 * 			a default value of false implies that references will be in standard XML:<br />
	 * 					  &lt;ed:process_reference xmlns:ed=&quot;com.torrovo.nxj.bpm.engine&quot;&gt;&lt;process id=&quot;a_process&quot; /&gt;&lt;/ed:process_reference&gt;
	 * @throws MalformedURLException if the server URL is malformed.
	 * @throws IOException if there was an I/O error connecting to the server.
	 * @throws LoginException if the user has not logged in yet.
	 * @throws Exception is there was some other issue in the response from the server.
	 */
	public void createProcess(String processXML,String appPkg,boolean useIds)
		throws MalformedURLException,IOException,ProcessCreateException,Exception
	{        
		Element processElement = new XMLObject(processXML).toElement();
        Element request = createBPMRequest("process_command_create",token);
        Element parameters = new Element("parameters");
        
        if (useIds)
        {
        	Element refTypeEle = new Element("use_id_object_references");
        	parameters.addContent(refTypeEle);
        }
        else
        {
        	parameters.addContent(new Element("definitions_only"));
        }

        if (appPkg != null)
        {
	        Element appPkgElem = new Element("appPackage");
			appPkgElem.addContent(appPkg);
			parameters.addContent(appPkgElem);
        }
        
        parameters.addContent(processElement);
		request.addContent(parameters);
		
		String xml = new XMLObject(request).toString();
		String response = sendRequest(xml);		
		
	    XMLObject xmlObj = new XMLObject(response);
		Element root = xmlObj.toElement();
		
		if (failed(root))
		{
			if (getCodeNbr(root).equals("404"))
				throw new ProcessCreateException(getErrorInfo(root));
			
			if (isFailedLogin(getCodeNbr(root)))
				throw new LoginException(getErrorInfo(root));
			
			throw new Exception(getErrorInfo(root));
		}
	}

	/**
	 * Deletes a process object on the server. Note that the user must be logged in in order to use this method.
	 *  
	 * @param id the id of the object to delete. For example: a_process
	 * @param type one of:
	 * 			<ul>
	 * 				<li>process</li>
	 * 				<li>data_type</li>
	 * 				<li>data</li>
	 * 				<li>data_domain</li>
	 * 				<li>operand</li>
	 * 				<li>operation</li>
	 * 				<li>dependency</li>
	 * 				<li>policy</li>
	 * 				<li>status</li>
	 * 				<li>role</li>
	 * 				<li>security</li>
	 * 			</ul>
	 * @throws MalformedURLException if the server URL is malformed.
	 * @throws IOException if there was an I/O error connecting to the server.
	 * @throws LoginException if the user has not logged in yet.
	 * @throws Exception is there was some other issue in the response from the server.
	 */
	public void deleteObject(String id,String type)
		throws MalformedURLException,IOException,LoginException,Exception
    {
	    Element request = createBPMRequest("process_command_delete",token);
	
	    Element parameters = new Element("parameters");
	    
	    Element refTypeEle = new Element("use_id_object_references");
	    parameters.addContent(refTypeEle);
	    
	    Element typeEle = new Element("type");
	    typeEle.addContent(type);
	    
	    Element refEle = new Element("object_reference",BPMNamespaces.BPM_COMMON);

	    Element idEle = new Element("id",BPMNamespaces.BPM_COMMON);
	    idEle.addContent(id);
	    
	    refEle.addContent(idEle);
	    
		parameters.addContent(typeEle);
		parameters.addContent(refEle);
		request.addContent(parameters);
		
		String xml = new XMLObject(request).toString();
		String response = sendRequest(xml);		
		
	    XMLObject xmlObj = new XMLObject(response);
		Element root = xmlObj.toElement();
		
		if (failed(root))
		{
			if (isFailedLogin(getCodeNbr(root)))
				throw new LoginException(getErrorInfo(root));
			
			if (getCodeNbr(root).equals("420"))
				throw new ObjectNotFoundException(getErrorInfo(root));
			
			throw new Exception(getErrorInfo(root));
		}
    }

	/**
	 * Deletes a process object on the server. Note that the user must be logged in in order to use this method.
	 * 
	 * @param labelPath to the object. A collection of strings that represent an XML path.
	 * @param type (required) one of:
	 * 			<ul>
	 * 				<li>process</li>
	 * 				<li>data_type</li>
	 * 				<li>data</li>
	 * 				<li>data_domain</li>
	 * 				<li>operand</li>
	 * 				<li>operation</li>
	 * 				<li>dependency</li>
	 * 				<li>policy</li>
	 * 				<li>status</li>
	 * 				<li>role</li>
	 * 				<li>security</li>
	 * 			</ul>
	 * @throws MalformedURLException if the server URL is malformed.
	 * @throws IOException if there was an I/O error connecting to the server.
	 * @throws LoginException if the user has not logged in yet.
	 * @throws Exception is there was some other issue in the response from the server.
	 */
	public void deleteObject(LabelPath labelPath,String type)
		throws MalformedURLException,IOException,LoginException,Exception
    {
	    Element request = createBPMRequest("process_command_delete",token);

	    Element parameters = new Element("parameters");

	    Element typeEle = new Element("type");
	    typeEle.addContent(type);

	    parameters.addContent(new Element("definitions_only"));
	    
	    Element refEle = new Element("object_reference",BPMNamespaces.BPM_COMMON);	    

	    Element labelPathEle = labelPath.toElement();
    
	    refEle.addContent(labelPathEle);

	    parameters.addContent(typeEle);
	    parameters.addContent(refEle);
	    request.addContent(parameters);

	    String xml = new XMLObject(request).toString();
	    String response = sendRequest(xml);

	    XMLObject xmlObj = new XMLObject(response);
	    Element root = xmlObj.toElement();

	    if (failed(root))
	    {
	        if (isFailedLogin(getCodeNbr(root)))
	            throw new LoginException(getErrorInfo(root));
		
	        if (getCodeNbr(root).equals("420"))
	            throw new ObjectNotFoundException(getErrorInfo(root));

	        throw new Exception(getErrorInfo(root));
	    }
    }
	
    /** 
     * Passes an object to the server for creation.
     * Any one of the root elements in the object for-mentioned will work with this method, including data_domain, process, etc. 
     * @param objectXML an xml document describing the object to create. For example: <br />
	 * 	&lt;ed:process_reference xmlns:ed=&quot;com.torrovo.nxj.bpm.engine&quot;&gt; <br />
	 *  	&lt;process ed:id=&quot;a_process&quot; /&gt; <br />
	 *  &lt;/ed:process_reference&gt; <br />
     * @throws MalformedURLException if the server URL is malformed.
	 * @throws IOException if there was an I/O error connecting to the server.
	 * @throws Exception is there was some other issue in the response from the server.
     */
	public void setObject(String objectXML) 
		throws MalformedURLException,IOException,Exception
    {
		Element element = new XMLObject(objectXML).toElement();
		Element request = createBPMRequest("process_object_set",token);

	    Element parameters = new Element("parameters");
	    parameters.addContent(element);
		request.addContent(parameters);
		
		String xml = new XMLObject(request).toString();
		String response = sendRequest(xml);
		
		XMLObject xmlObj = new XMLObject(response);
		Element root = xmlObj.toElement();

		if (failed(root))
		{
			if (isFailedLogin(getCodeNbr(root)))
				throw new LoginException(getErrorInfo(root));
			
			throw new Exception(getErrorInfo(root));
		}
    }
	
    /**
	 * Gets the definition of a process.
	 * 
	 * @param id is id of the object.
	 * @return a string of XML holding the returned objects.
	 * @throws IOException if there was an I/O error connecting to the server.
	 * @throws Exception if a process was not obtained.
	 */
	public String getProcess(String id)
		throws Exception
    {
        Element request = createBPMRequest("process_object_query",token);
		
        Element parameters = new Element("parameters");
	    
	    Element refTypeEle = new Element("use_id_object_references");
	    parameters.addContent(refTypeEle);
	    
        Element type = new Element("process_tree");
		
        Element depthEle = new Element("depth");
		depthEle.addContent("-1");

		Element refEl = new Element("object_reference",BPMNamespaces.BPM_COMMON);
		
		Element idEle = new Element("id",BPMNamespaces.BPM_COMMON);
		idEle.addContent(id);
		
		refEl.addContent(idEle);
		
		Element getSuperprocessEle = new Element("getSuperprocess");
		getSuperprocessEle.addContent("false");

		Element getOperandsEle = new Element("getOperands");
		getOperandsEle.addContent("true");

		Element getStatusesEle = new Element("getStatuses");
		getStatusesEle.addContent("true");
		
		Element getPoliciesEle = new Element("getPolicies");
		getPoliciesEle.addContent("true");
		
		Element queryEle = new Element("query");

		type.addContent(depthEle);
		type.addContent(refEl);
		type.addContent(getSuperprocessEle);
		type.addContent(getOperandsEle);
		type.addContent(getStatusesEle);
		type.addContent(getPoliciesEle);
		
		queryEle.addContent(type);
		
		parameters.addContent(queryEle);
		request.addContent(parameters);
		
		String xml = new XMLObject(request).toString();
		String response = sendRequest(xml);		

	    XMLObject xmlObj = new XMLObject(response);
		Element root = xmlObj.toElement();
		
		if (failed(root))
		{
			if (getCodeNbr(root).equals("410"))
				throw new LoginException(getErrorInfo(root));

			if (getCodeNbr(root).equals("420"))
				throw new ObjectNotFoundException(getErrorInfo(root));

			throw new Exception(getErrorInfo(root));
		}
		
		Element returnValues = root.getChild("return_values");
		if (returnValues == null)
			throw new Exception("Did not receive well formed response. return_values was null");
		
		Element objects = returnValues.getChild("objects");
		if (objects == null)
			throw new Exception("Did not receive well formed response. objects was null");

		objects.getParent().removeContent(objects);
		return new XMLObject(objects).toString();
    }
    
    /**
     * Gets the current authentication token (if there is one).
     * @return the authentication token, and returns null if not logged in.
     */
    public String getAuthenticationToken()
    {
    	return token;
    }
    
	/**
	 * Gets the definition of a process.
	 *
	 * @param labelPath to the object. A collection of strings that represent an XML path.
	 * @return a string of XML holding the returned objects.
	 * @throws IOException if there was an I/O error connecting to the server.
	 * @throws Exception if a process was not obtained.
	 */
	public String getProcess(LabelPath labelPath)
	    throws Exception
	{
	    Element request = createBPMRequest("process_object_query",token);

	    Element parameters = new Element("parameters");
    
	    Element type = new Element("process_tree");

	    Element depthEle = new Element("depth");
	    depthEle.addContent("-1");

	    Element refEl = new Element("object_reference",BPMNamespaces.BPM_COMMON);	    
	    
	    Element labelPathEle = labelPath.toElement();
	    
	    refEl.addContent(labelPathEle);
	    
	    Element getSuperprocessEle = new Element("getSuperprocess");
	    getSuperprocessEle.addContent("false");
	
	    Element getOperandsEle = new Element("getOperands");
	    getOperandsEle.addContent("true");
	
	    Element getStatusesEle = new Element("getStatuses");
	    getStatusesEle.addContent("true");
	    
	    Element getPoliciesEle = new Element("getPolicies");
	    getPoliciesEle.addContent("true");
	    
	    Element queryEle = new Element("query");
	    
	    type.addContent(depthEle);
	    type.addContent(refEl);
	    type.addContent(getSuperprocessEle);
	    type.addContent(getOperandsEle);
	    type.addContent(getStatusesEle);
	    type.addContent(getPoliciesEle);
	    
	    queryEle.addContent(type);
	    
	    parameters.addContent(queryEle);
	    request.addContent(parameters);
	    
	    String xml = new XMLObject(request).toString();
	    String response = sendRequest(xml);		

	    XMLObject xmlObj = new XMLObject(response);
	    Element root = xmlObj.toElement();
	    
	    if (failed(root))
	    {
	    	if (getCodeNbr(root).equals("410"))
	    		throw new LoginException(getErrorInfo(root));

	    	if (getCodeNbr(root).equals("420"))
	    		throw new ObjectNotFoundException(getErrorInfo(root));

	    	throw new Exception(getErrorInfo(root));
	    }
	    
	    Element returnValues = root.getChild("return_values");
	    if (returnValues == null)
	    	throw new Exception("Did not receive well formed response. return_values was null");
	    
	    Element objects = returnValues.getChild("objects");
	    if (objects == null)
	    	throw new Exception("Did not receive well formed response. objects was null");

	    objects.getParent().removeContent(objects);
	    return new XMLObject(objects).toString();
	}

    /**
	 * Gets a the definitions for all the root processes on the server.
	 * 
	 * @return a collection of processes on the server.
	 */
	public Collection getProcesses()
		throws Exception
    {
    	com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder processBuilder = new com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder();
		com.torrovo.nxj.bpm.engine.processMediation.Process bpmProcess;
		HashSet processes = new HashSet();
		Element processElement;
		
        Element request = createBPMRequest("process_object_query",token);
        
        Element parameters = new Element("parameters");
	    
	    Element refTypeEle = new Element("use_id_object_references");
	    parameters.addContent(refTypeEle);
	    
		Element query = new Element("query");
		Element processes_ = new Element("processes");
		Element acePatternEle = new Element("ace_pattern");
		Element pTypeEle = new Element("principal_type");
		pTypeEle.addContent("user");
		Element principalEle = new Element("principal");
		principalEle.addContent(username);
		Element roleEle = new Element("role");
		
		acePatternEle.addContent(pTypeEle);
		acePatternEle.addContent(principalEle);
		acePatternEle.addContent(roleEle);
	
		processes_.addContent(new Element("definitions"));
		processes_.addContent(new Element("must_be_root"));
		
		query.addContent(processes_);
		parameters.addContent(query);
		request.addContent(parameters);
		
		String xml = new XMLObject(request).toString();
		String response = sendRequest(xml);		

	    XMLObject xmlObj = new XMLObject(response);
		Element root = xmlObj.toElement();
		
		if (failed(root))
		{
			if (getCodeNbr(root).equals("410"))
				throw new LoginException(getErrorInfo(root));

			throw new Exception(getErrorInfo(root));
		}
		
		Element returnValues = root.getChild("return_values");
		if (returnValues == null)
			throw new Exception("Did not receive well formed response. return_values was null");
		
		Element objects = returnValues.getChild("objects");
		if (objects == null)
			throw new Exception("Did not receive well formed response. objects was null");
		
		if (objects.getChildren("process",BPMNamespaces.PROCESS) != null)
		{			
			Iterator iter = objects.getChildren("process",BPMNamespaces.PROCESS).iterator();
			while (iter.hasNext())
			{
				processElement = (Element)iter.next();
				bpmProcess = processBuilder.build(processElement);
				
				if ((bpmProcess != null) && (bpmProcess.getParent() == null))	
					processes.add(bpmProcess);	
			}
		}
		
		return processes;
    }

    /**
     * Sends an XML string to the server.
     * @param xmlRequest a string of XML.
     * @return a sting of XML from the server of the response.
     */
    public String sendRequest(String xmlRequest)
	    throws Exception
    {
		if (ch == null)
			ch = new ConnectionHandler(hostname);       
		ch.connect();
		return ch.sendRequest(xmlRequest);
    }
    
	private String createAuthenticationXML(String username, String password) {
		Element engineRequest = createBPMRequest("authentication_login", null);
		Element parameters = new Element("parameters");
		Element credentials = new Element("login");
		Element usernameElement = new Element("username");
		usernameElement.addContent(username);
		Element passwordElement = new Element("password");
		passwordElement.addContent(password);
		
		credentials.addContent(usernameElement);
		credentials.addContent(passwordElement);
		
		parameters.addContent(credentials);
		engineRequest.addContent(parameters);
		
		return new XMLObject(engineRequest).toString();
	}

	private Element createBPMRequest(String requestType,String token) {
		Element engineRequest = new Element("engine_request");
		Element requestTypeElement = new Element("request_type");
		requestTypeElement.addContent(requestType);
		engineRequest.addContent(requestTypeElement);
		
		if (token != null)
		{
			Element tokenElement = new Element("authentication_token");
			tokenElement.addContent(token);
			engineRequest.addContent(tokenElement);
		}
		
		return engineRequest;
	}
	
	private boolean failed(Element root)
		throws Exception
	{
		String codeNbr = getCodeNbr(root);
		if (!codeNbr.equals("200"))
			return true;
		
		return false;
	}
	
	private String getCodeNbr(Element root) throws Exception {
		if (root != null) {
			Element resultCodeElement = root.getChild("result_code");
			if (resultCodeElement != null)
				return resultCodeElement.getChildTextTrim("code_number");
			else
				throw new Exception("Did not receive well formed response. code_number was null");
		}
		else
			throw new Exception("Did not receive well formed response. root was null");

	}

	private String getUserMsg(Element root) throws Exception
	{
		if (root != null) {
			Element resultCodeElement = root.getChild("result_code");
			if (resultCodeElement != null)
				return resultCodeElement.getChildTextTrim("user_message");
			else
				throw new Exception("Did not receive well formed response. user_message was null");
		}		
		return null;
	}
	
	private String getDebugInfo(Element root) throws Exception
	{
		if (root != null) {
			Element resultCodeElement = root.getChild("result_code");
			if (resultCodeElement != null)
				return resultCodeElement.getChildTextTrim("debug_info");
			else
				throw new Exception("Did not receive well formed response. debug_info was null");
		}		
		return null;
	}
	
	private String getErrorInfo(Element root) throws Exception
	{
		StringBuffer buf = new StringBuffer();
		
		String codeNbr = getCodeNbr(root);
		buf.append(codeNbr);
		buf.append("\n");
		
		String userMsg = getUserMsg(root);
		buf.append(userMsg);
		buf.append("\n");
		
		String debugInfo = getDebugInfo(root);
		buf.append(debugInfo);
		buf.append("\n");

		return buf.toString();
	}
	
	private boolean isFailedLogin(String code)
	{
		if (code.equals(Integer.toString(410)))
			return true;
		
		if (code.equals(Integer.toString(411)))
			return true;
		
		if (code.equals(Integer.toString(412)))
			return true;
		
		return false;
	}

	/**
	 * Will log the user out. This removes the authentication token from the object. Note that
	 * after invoking this method, you will need to login again before you can invoke any other
	 * method except the login method.
	 */
	public void logOut()
	{
		if (isLoggedIn())
		{
			try
			{
				String xml = createLogoutXML();
				String response = sendRequest(xml);
				XMLObject xmlObj = new XMLObject(response);
				Element root = xmlObj.toElement();
				String codeNbr = getCodeNbr(root);

				if (!isFailedLogout(codeNbr))
				{
					Element returnValues = root.getChild("return_values");
					if (returnValues == null)
						throw new Exception("Did not receive well formed response. return_values was null");
				}
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
			}
		}

		token = null;
	}

	private String createLogoutXML()
	{
		Element engineRequest = createBPMRequest("authentication_logout", null);

		Element parameters = new Element("parameters");
		Element tokenElement1 = new Element("authentication_token");
		Element tokenElement2 = new Element("authentication_token");
		tokenElement1.addContent(token);
		tokenElement2.addContent(token);

		parameters.addContent(tokenElement2);

		engineRequest.addContent(tokenElement1);
		engineRequest.addContent(parameters);

		return new XMLObject(engineRequest).toString();
	}

	private boolean isFailedLogout(String code)
	{
		if (code.equals(Integer.toString(200)))
			return false;

		return true;
	}
}
