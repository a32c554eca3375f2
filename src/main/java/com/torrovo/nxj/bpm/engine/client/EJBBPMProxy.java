package com.torrovo.nxj.bpm.engine.client;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The proxy used when the Viewer is handed the authentication token of an existing session.
 * There is no EJB container to call here: it reaches the BPM server the way {@link XMLBPMProxy}
 * does, at the FrontDesk URL given by the system property <code>bpm.frontDeskURL</code>
 * (default {@link #DEFAULT_FRONT_DESK_URL}), with the token set through {@link #setAuthToken}.
 */
public class EJBBPMProxy extends XMLBPMProxy
{
	public static final String DEFAULT_FRONT_DESK_URL = "http://localhost:8080/BPMServer/FrontDesk";

	public EJBBPMProxy()
	{
		String frontDeskURL = System.getProperty("bpm.frontDeskURL", DEFAULT_FRONT_DESK_URL);
		try
		{
			setURL(new URL(frontDeskURL));
		}
		catch (MalformedURLException e)
		{
			// no URL: every request fails with a BPMProxyException saying so
		}
	}
}
