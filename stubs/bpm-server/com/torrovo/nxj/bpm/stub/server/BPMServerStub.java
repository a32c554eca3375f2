/*
 * Stand-in for the BPM server (not the product): a small replacement answering the
 * Designer's and Viewer's requests, for tries and tests only.
 */
package com.torrovo.nxj.bpm.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torrovo.nxj.bpm.engine.BPMNamespaces;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Stand-in for the BPM server's FrontDesk: an HTTP server on localhost that takes the XML
 * requests of the Designer, its command line tools and the Viewer (POSTed engine_request
 * documents) and answers them from the objects it holds in memory.
 * <p>
 * Settings (a properties file): <code>port</code> (default 8080), <code>path</code>
 * (default /BPMServer/FrontDesk), and one <code>user.NAME=PASSWORD</code> line per user.
 * The system properties bpm.server.port and bpm.server.path override the file.
 * <p>
 * Besides the requests of the product it offers two of its own, for tries and tests:
 * <code>stub_process_instance_start</code> (parameters definition_id, optional label) and
 * <code>stub_process_instance_set_state</code> (parameters process_id, state, and any number
 * of current_status labels).
 */
public class BPMServerStub
{
	public static final String DEFAULT_SETTINGS = "stubs/bpm-server/bpm-server.properties";

	private Properties settings;
	private HttpServer server;
	private ProcessStore store = new ProcessStore();
	/** user name by authentication token */
	private Map tokens = new Hashtable();

	/**
	 * @param settings port, path and users (see the class comment)
	 */
	public BPMServerStub(Properties settings)
	{
		this.settings = settings;
	}

	/**
	 * Starts answering requests on localhost (port 0 takes a free port).
	 */
	public void start() throws IOException
	{
		int port = Integer.parseInt(getSetting("port", "8080"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(getSetting("path", "/BPMServer/FrontDesk"), new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				answer(exchange);
			}
		});
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	/**
	 * @return the FrontDesk URL of the running server
	 */
	public String getURL()
	{
		return "http://localhost:" + server.getAddress().getPort() + getSetting("path", "/BPMServer/FrontDesk");
	}

	private String getSetting(String key, String defaultValue)
	{
		return System.getProperty("bpm.server." + key, settings.getProperty(key, defaultValue));
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
			body.write(buffer, 0, n);

		Element response = new Element("engine_response");
		Element resultCode = new Element("result_code");
		response.addContent(resultCode);
		try
		{
			Element returnValues = handle(new XMLObject(body.toString("UTF-8")).toElement());
			resultCode.addContent(new Element("code_number").setText("200"));
			resultCode.addContent(new Element("user_message").setText("OK"));
			resultCode.addContent(new Element("debug_info"));
			response.addContent(returnValues);
		}
		catch (RequestException e)
		{
			resultCode.addContent(new Element("code_number").setText(e.getCode()));
			resultCode.addContent(new Element("user_message").setText(e.getMessage()));
			resultCode.addContent(new Element("debug_info"));
		}

		// indented for people reading the answers (the tools print them), text kept as it is
		Format format = Format.getPrettyFormat();
		format.setTextMode(Format.TextMode.PRESERVE);
		format.setLineSeparator("\n");
		byte[] text = new XMLOutputter(format).outputString(response).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, text.length);
		OutputStream out = exchange.getResponseBody();
		out.write(text);
		out.close();
	}

	/**
	 * Carries out a request.
	 * @return the return_values element of the answer
	 */
	private Element handle(Element request) throws RequestException
	{
		if (request == null || !request.getName().equals("engine_request"))
			throw new RequestException("400", "Not an engine_request document");
		String type = request.getChildTextTrim("request_type");
		Element parameters = request.getChild("parameters");
		if (parameters == null)
			parameters = new Element("parameters");
		Element returnValues = new Element("return_values");

		if ("authentication_login".equals(type))
		{
			Element login = parameters.getChild("login");
			String username = (login == null) ? null : login.getChildText("username");
			String password = (login == null) ? null : login.getChildText("password");
			if (username == null || password == null || !password.equals(settings.getProperty("user." + username)))
				throw new RequestException("410", "Login failed: unknown user or wrong password");
			String token = UUID.randomUUID().toString();
			tokens.put(token, username);
			returnValues.addContent(new Element("authentication_token").setText(token));
			return returnValues;
		}

		String token = request.getChildTextTrim("authentication_token");
		if (token == null || !tokens.containsKey(token))
			throw new RequestException("410", "Not logged in");

		boolean useIds = parameters.getChild("use_id_object_references") != null;
		if ("authentication_logout".equals(type))
			tokens.remove(token);
		else if ("process_command_create".equals(type))
		{
			Element objects = parameters.getChild("objects");
			if (objects == null)
				throw new RequestException("404", "No objects to create");
			store.create(objects, useIds, parameters.getChildTextTrim("appPackage"));
		}
		else if ("process_command_delete".equals(type))
		{
			String objectType = parameters.getChildTextTrim("type");
			Element reference = parameters.getChild("object_reference", BPMNamespaces.BPM_COMMON);
			if (!"process".equals(objectType) || reference == null)
				throw new RequestException("400", "Only process references can be deleted");
			if (useIds)
				store.delete(reference.getChildTextTrim("id", BPMNamespaces.BPM_COMMON));
			else if (!reference.getChildren().isEmpty())
				store.delete(LabelPath.fromElement((Element) reference.getChildren().get(0)),
					parameters.getChild("definitions_only") != null);
			else
				throw new RequestException("400", "Empty object_reference");
		}
		else if ("process_object_query".equals(type))
		{
			Element query = parameters.getChild("query");
			if (query != null && query.getChild("process_tree") != null)
				returnValues.addContent(store.queryProcessTree(query.getChild("process_tree"), useIds));
			else if (query != null && query.getChild("processes") != null)
				returnValues.addContent(store.queryProcesses(query.getChild("processes")));
			else
				throw new RequestException("400", "Unknown query");
		}
		else if ("worklist_query".equals(type))
		{
			Element worklist = parameters.getChild("worklist");
			if (worklist == null)
				throw new RequestException("400", "No worklist query");
			returnValues.addContent(store.queryWorklist(worklist));
		}
		else if ("stub_process_instance_start".equals(type))
		{
			Process root = store.startInstance(parameters.getChildTextTrim("definition_id"), parameters.getChildText("label"));
			returnValues.addContent(new Element("instance_id").setText(root.getId()));
		}
		else if ("stub_process_instance_set_state".equals(type))
		{
			int state;
			try
			{
				state = Integer.parseInt(parameters.getChildTextTrim("state"));
			}
			catch (NumberFormatException e)
			{
				throw new RequestException("400", "state must be a number");
			}
			List statusLabels = null;
			if (parameters.getChild("current_status") != null)
			{
				statusLabels = new ArrayList();
				for (Iterator iter = parameters.getChildren("current_status").iterator(); iter.hasNext();)
					statusLabels.add(((Element) iter.next()).getText());
			}
			store.setState(parameters.getChildTextTrim("process_id"), state, statusLabels);
		}
		else
			throw new RequestException("400", "Unknown request type " + type);
		return returnValues;
	}

	/**
	 * Starts the stand-in server.
	 * @param args optional: the settings file (default stubs/bpm-server/bpm-server.properties)
	 */
	public static void main(String[] args) throws IOException
	{
		String fileName = (args.length > 0) ? args[0] : DEFAULT_SETTINGS;
		Properties settings = new Properties();
		FileInputStream in = new FileInputStream(fileName);
		try
		{
			settings.load(in);
		}
		finally
		{
			in.close();
		}

		BPMServerStub server = new BPMServerStub(settings);
		server.start();
		System.out.println("BPM server stand-in answering at " + server.getURL());
	}
}
