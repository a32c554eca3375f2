package com.torrovo.nxj.bpm.stub.server;

import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusOutputter;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.jdom.Element;

/**
 * Test data for the tests run against the BPM server stand-in: a started stand-in and small
 * process definition documents.
 */
public class StandInFixture
{
	/**
	 * @return a running stand-in on a free port of localhost, knowing the user admin/admin
	 */
	public static BPMServerStub startServer() throws IOException
	{
		Properties settings = new Properties();
		// Port 0 makes the server take a free port, so tests never clash over one; getURL gives
		// the port taken. The system property bpm.server.port still overrides this.
		settings.setProperty("port", "0");
		// One user, named admin with password admin, in the user.NAME=PASSWORD form the server
		// reads.
		settings.setProperty("user.admin", "admin");
		BPMServerStub server = new BPMServerStub(settings);
		server.start();
		return server;
	}

	/**
	 * @return a label-path objects document as the Designer writes it: root process rootLabel
	 *         with one subprocess subLabel holding the status "Done"
	 * @param ace an entry for the access control list of the root process, or null
	 */
	public static String definition(String rootLabel, String subLabel, ACE ace)
	{
		Process root = new Process();
		root.setLabel(rootLabel);
		root.setState(Process.STATE_NOT_STARTED);
		root.putMetadata("engine-designer-version", "6.0");
		if (ace != null)
			root.getACL().add(ace);
		// The subprocess is linked both ways, parent id here and subprocess id on the root, so
		// lookups can go from the root down and from the subprocess up.
		Process sub = new Process(new BPMObjectId(root.getId()));
		sub.setLabel(subLabel);
		sub.setState(Process.STATE_NOT_STARTED);
		root.addSubprocess(new BPMObjectId(sub.getId()));
		Status status = new Status();
		status.setLabel("Done");
		status.setProcess(new BPMObjectId(sub.getId()));
		sub.addStatus(new BPMObjectId(status.getId()));

		// The mapper needs all three objects, so their references to each other can be written as
		// label paths.
		Map map = new HashMap();
		map.put(new BPMObjectId(root.getId()), root);
		map.put(new BPMObjectId(sub.getId()), sub);
		map.put(new BPMObjectId(status.getId()), status);
		ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);
		ProcessOutputter processOutputter = new ProcessOutputter();
		processOutputter.setMapper(mapper);
		StatusOutputter statusOutputter = new StatusOutputter();
		statusOutputter.setMapper(mapper);

		Element objects = new Element("objects");
		// The server keeps this version for the root process and gives it back in process_tree
		// answers.
		objects.setAttribute("engine-designer-version", "6.0");
		objects.addContent(processOutputter.outputElement(root));
		objects.addContent(processOutputter.outputElement(sub));
		objects.addContent(statusOutputter.outputElement(status));
		return new XMLObject(objects).prettyString();
	}

	/**
	 * Starts an instance of a root definition with the stand-in's own request.
	 * @param label label of the instance, null for the definition's
	 * @return the id of the instance root
	 */
	public static String startInstance(ServerMediator mediator, String definitionId, String label) throws Exception
	{
		String answer = mediator.sendRequest("<engine_request><request_type>stub_process_instance_start</request_type>"
			+ "<authentication_token>" + mediator.getAuthenticationToken() + "</authentication_token>"
			+ "<parameters><definition_id>" + definitionId + "</definition_id>"
			+ (label == null ? "" : "<label>" + label + "</label>") + "</parameters></engine_request>");
		// A failed request's answer has no return_values, so this throws NullPointerException
		// instead of returning null.
		return new XMLObject(answer).toElement().getChild("return_values").getChildText("instance_id");
	}
}
