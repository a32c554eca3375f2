package com.torrovo.nxj.bpm.engine.requests;

import com.torrovo.nxj.bpm.engine.BPMResponse;

/**
 * Answer to a {@link Login}: on success it carries the authentication token to send
 * with every further request.
 */
public class LoginResponse extends BPMResponse
{
	private String authToken;

	public LoginResponse()
	{
	}

	public String getAuthToken()
	{
		return authToken;
	}

	public void setAuthToken(String authToken)
	{
		this.authToken = authToken;
	}
}
