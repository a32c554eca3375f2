package com.torrovo.nxj.bpm.engine.requests;

import com.torrovo.nxj.bpm.xml.XMLObject;

import org.jdom.Element;

/**
 * A request to the BPM server. Its XML form is the engine request envelope:
 * <pre>
 * &lt;engine_request&gt;
 *   &lt;request_type&gt;TYPE&lt;/request_type&gt;
 *   &lt;authentication_token&gt;TOKEN&lt;/authentication_token&gt;   (absent when there is no token)
 *   &lt;parameters&gt;...&lt;/parameters&gt;
 * &lt;/engine_request&gt;
 * </pre>
 */
public abstract class BPMRequest
{
	/**
	 * @return the complete request document; its toString() is the text sent to the server.
	 */
	public abstract XMLObject toXML();

	/**
	 * Builds the envelope of a request with the given parameters.
	 * @param authToken the token of the logged in user, null for none
	 */
	public static XMLObject createRequest(String requestType, String authToken, Element parameters)
	{
		Element request = new Element("engine_request");
		request.addContent(new Element("request_type").setText(requestType));
		if (authToken != null)
			request.addContent(new Element("authentication_token").setText(authToken));
		request.addContent(parameters);
		return new XMLObject(request);
	}

	/**
	 * @return an element holding the given text.
	 */
	protected Element textElement(String name, String text)
	{
		return new Element(name).setText(text);
	}
}
