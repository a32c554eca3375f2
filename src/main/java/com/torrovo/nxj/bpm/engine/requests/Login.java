package com.torrovo.nxj.bpm.engine.requests;

import com.torrovo.nxj.bpm.xml.XMLObject;

import org.jdom.Element;

/**
 * Logs a user in with user name and password (request type authentication_login).
 * The server answers with an authentication token (see {@link LoginResponse}).
 */
public class Login extends BPMRequest
{
	private String username;
	private String password;

	public Login()
	{
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public XMLObject toXML()
	{
		Element login = new Element("login");
		login.addContent(textElement("username", username));
		login.addContent(textElement("password", password));

		Element parameters = new Element("parameters");
		parameters.addContent(login);
		return createRequest("authentication_login", null, parameters);
	}
}
