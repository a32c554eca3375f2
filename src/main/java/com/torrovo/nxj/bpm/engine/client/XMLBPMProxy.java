/*
 * Sends engine requests to a BPM server as XML posted over HTTP and turns the answers into process
 * mediation objects. Each public method builds a request element and passes it to send, which
 * posts it to the URL given to setURL and parses the reply. checkAnswer then turns any result code
 * other than "200" into a BPMProxyException. Objects under return_values/objects are built by the
 * static buildObjects, which uses one shared ClientLabelPathToIdMapperAndCreator when the objects
 * refer to each other by label path. The token from setAuthToken goes into the requests built
 * here, and a successful logout clears it.
 */
package com.torrovo.nxj.bpm.engine.client;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.BPMObjects;
import com.torrovo.nxj.bpm.engine.BPMResponse;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusBuilder;
import com.torrovo.nxj.bpm.engine.requests.BPMRequest;
import com.torrovo.nxj.bpm.engine.requests.Login;
import com.torrovo.nxj.bpm.engine.requests.LoginResponse;
import com.torrovo.nxj.bpm.engine.requests.QueryProcessTree;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A {@link BPMProxy} that talks to the BPM server over HTTP: each request is an XML
 * document POSTed to the server's FrontDesk URL (the protocol the Designer's ServerMediator
 * uses); the objects of the answers are built with the process mediation builders.
 */
public class XMLBPMProxy implements BPMProxy
{
	/**
	 * Stays null until setURL is called; while it is null, send throws on every request.
	 */
	private URL url;
	private String authToken;

	public XMLBPMProxy()
	{
	}

	/**
	 * @param url the FrontDesk URL of the server, e.g. http://localhost:8080/BPMServer/FrontDesk
	 */
	public void setURL(URL url)
	{
		this.url = url;
	}

	public String getAuthToken()
	{
		return authToken;
	}

	public void setAuthToken(String token)
	{
		this.authToken = token;
	}

	public BPMResponse handleRequest(BPMRequest request) throws BPMProxyException
	{
		// A Login answer is read before checkAnswer, so a refused login gives a failed
		// LoginResponse carrying the error text instead of an exception.
		Element answer = send(request.toXML());

		if (request instanceof Login)
		{
			LoginResponse response = new LoginResponse();
			if (failed(answer))
			{
				response.setFailed(true);
				response.setMessage(getErrorInfo(answer));
			}
			else
				response.setAuthToken(getReturnValues(answer).getChildTextTrim("authentication_token"));
			return response;
		}

		// For every request other than Login, a result code other than "200" throws here.
		checkAnswer(answer);
		BPMResponse response = new BPMResponse();
		if (request instanceof QueryProcessTree)
		{
			// When the query uses label paths, useIds is false, so one mapper gives the same new
			// id to every reference to the same path.
			HashSet resultSet = buildObjects(getObjects(answer), !((QueryProcessTree) request).getUseLabelPaths());
			// Other request types get a response with no return values.
			response.getReturnValues().put("resultSet", resultSet);
		}
		return response;
	}

	public BPMObjects query(QueryCriteria criteria, Object unused) throws BPMProxyException
	{
		Element parameters = new Element("parameters");
		// Asks the server to link objects by id, which is why buildObjects is called with useIds
		// true below.
		parameters.addContent(new Element("use_id_object_references"));
		Element query = new Element("query");
		query.addContent(criteria.toElement());
		parameters.addContent(query);

		Element answer = send(BPMRequest.createRequest("process_object_query", authToken, parameters));
		checkAnswer(answer);

		BPMObjects bpmObjects = new BPMObjects();
		Iterator iter = buildObjects(getObjects(answer), true).iterator();
		while (iter.hasNext())
		{
			Object object = iter.next();
			// Only processes without a parent are kept; statuses, operands, policies and
			// subprocesses in the answer are dropped.
			if (object instanceof Process && ((Process) object).getParent() == null)
				bpmObjects.addRootProcess((Process) object);
		}
		return bpmObjects;
	}

	public Object get(BPMObjectId id) throws BPMProxyException
	{
		if (id == null || id.getId() == null)
			return null;

		QueryProcessTree query = new QueryProcessTree(authToken);
		query.setId(id);
		// Depth 0 means no levels of subprocesses are added to the process found.
		query.setDepth(0);
		Element answer = send(query.toXML());
		// Code "420" is turned into a null result before checkAnswer runs; any other code that is
		// not "200" still throws.
		if ("420".equals(getCodeNbr(answer)))
			return null;
		checkAnswer(answer);

		Iterator iter = buildObjects(getObjects(answer), true).iterator();
		while (iter.hasNext())
		{
			Object object = iter.next();
			// Compared as BPMObjectId, so two ids match when their id strings are equal.
			if (object instanceof Process && id.equals(new BPMObjectId(((Process) object).getId())))
				return object;
		}
		return null;
	}

	public void logout() throws BPMProxyException
	{
		Element parameters = new Element("parameters");
		parameters.addContent(new Element("authentication_token").setText(authToken));
		Element answer = send(BPMRequest.createRequest("authentication_logout", authToken, parameters));
		checkAnswer(answer);
		// This is reached only when the server accepted the logout; a failed logout throws above
		// and keeps the token.
		authToken = null;
	}

	/**
	 * POSTs the request to the server.
	 * @return the root element of the answer
	 */
	private Element send(XMLObject request) throws BPMProxyException
	{
		if (url == null)
			throw new BPMProxyException("No BPM server URL set");

		StringBuffer text = new StringBuffer();
		try
		{
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-type", "text/xml");
			connection.setRequestProperty("Accept", "text/xml");
			connection.setRequestProperty("content-encoding", "UTF-8");

			// The body must be written and closed before getInputStream is called, because the
			// reply is read only after the request is sent.
			Writer out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			out.write(request.toString());
			out.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try
			{
				// The reply is rebuilt line by line with "\n", so the original line endings are
				// not kept.
				for (String line = in.readLine(); line != null; line = in.readLine())
					text.append(line).append("\n");
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			// Any IOException is wrapped here, including one thrown by getInputStream for an HTTP
			// error status.
			throw new BPMProxyException("Can't reach the BPM server at " + url + ": " + e, e);
		}

		Element answer = new XMLObject(text.toString()).toElement();
		// Rejecting answers without result_code ensures that getCodeNbr and getErrorInfo can call
		// getChild("result_code") without getting null.
		if (answer == null || answer.getChild("result_code") == null)
			throw new BPMProxyException("Did not receive well formed response from " + url);
		return answer;
	}

	private String getCodeNbr(Element answer)
	{
		return answer.getChild("result_code").getChildTextTrim("code_number");
	}

	private boolean failed(Element answer)
	{
		// Anything other than exactly "200" counts as failure, including a missing code_number.
		return !"200".equals(getCodeNbr(answer));
	}

	private String getErrorInfo(Element answer)
	{
		Element resultCode = answer.getChild("result_code");
		// Three lines: code, user message and debug info. A missing child shows up as "null"
		// through string concatenation.
		return resultCode.getChildTextTrim("code_number") + "\n"
			+ resultCode.getChildTextTrim("user_message") + "\n"
			+ resultCode.getChildTextTrim("debug_info") + "\n";
	}

	private void checkAnswer(Element answer) throws BPMProxyException
	{
		if (failed(answer))
			throw new BPMProxyException(getErrorInfo(answer));
	}

	private Element getReturnValues(Element answer) throws BPMProxyException
	{
		Element returnValues = answer.getChild("return_values");
		if (returnValues == null)
			throw new BPMProxyException("Did not receive well formed response. return_values was null");
		return returnValues;
	}

	private Element getObjects(Element answer) throws BPMProxyException
	{
		Element objects = getReturnValues(answer).getChild("objects");
		if (objects == null)
			throw new BPMProxyException("Did not receive well formed response. objects was null");
		return objects;
	}

	/**
	 * Builds the objects of an answer.
	 * @param useIds false when the objects refer to each other by label path
	 * @return the objects built (ProcessMediationObjects)
	 */
	private HashSet buildObjects(Element objects, boolean useIds) throws BPMProxyException
	{
		try
		{
			// Copying into a HashSet loses the element order that the static buildObjects keeps.
			return new HashSet(buildObjects(objects.getChildren(), useIds ? null : new ClientLabelPathToIdMapperAndCreator()));
		}
		catch (ProcessMediationObjectConstructionException e)
		{
			throw new BPMProxyException("Can't build the objects answered by the server: " + e.getMessage(), e);
		}
	}

	/**
	 * Builds the process, status, operand and policy elements of a list (other elements are skipped).
	 * @param mapper the mapper turning label path references into ids, null for id references
	 * @return the objects built, in the order of the elements
	 */
	public static List buildObjects(List elements, ClientLabelPathToIdMapperAndCreator mapper)
		throws ProcessMediationObjectConstructionException
	{
		ProcessBuilder processBuilder = new ProcessBuilder();
		StatusBuilder statusBuilder = new StatusBuilder();
		OperandBuilder operandBuilder = new OperandBuilder();
		PolicyBuilder policyBuilder = new PolicyBuilder();
		// One mapper is shared by all four builders. This way a path referenced by one object and
		// defined by another maps to the same id.
		if (mapper != null)
		{
			processBuilder.setMapper(mapper);
			statusBuilder.setMapper(mapper);
			operandBuilder.setMapper(mapper);
			policyBuilder.setMapper(mapper);
		}

		List built = new ArrayList();
		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
			Element element = (Element) iter.next();
			String name = element.getName();
			// getName is the local name, so elements match whatever namespace they are in;
			// elements with other names are skipped.
			if (name.equals("process"))
				built.add(processBuilder.build(element));
			else if (name.equals("status"))
				built.add(statusBuilder.build(element));
			else if (name.equals("operand"))
				built.add(operandBuilder.build(element));
			else if (name.equals("policy"))
				built.add(policyBuilder.build(element));
		}
		return built;
	}
}
