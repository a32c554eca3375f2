package com.torrovo.nxj.bpm.engine.client;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.BPMObjects;
import com.torrovo.nxj.bpm.engine.BPMResponse;
import com.torrovo.nxj.bpm.engine.requests.BPMRequest;

/**
 * Client side access to a BPM server.
 */
public interface BPMProxy
{
	/**
	 * Sends a request to the server.
	 * A {@link com.torrovo.nxj.bpm.engine.requests.Login} is answered with a
	 * {@link com.torrovo.nxj.bpm.engine.requests.LoginResponse} (failed when the server refused the user);
	 * a {@link com.torrovo.nxj.bpm.engine.requests.QueryProcessTree} with a response whose return value
	 * "resultSet" is the HashSet of the objects found.
	 * @throws BPMProxyException if the server could not be reached or did not carry out a query
	 */
	public BPMResponse handleRequest(BPMRequest request) throws BPMProxyException;

	/**
	 * Queries the processes that meet the given criteria.
	 * @param criteria what the processes must be
	 * @param unused not used, may be null
	 * @return the processes found (their root processes)
	 */
	public BPMObjects query(QueryCriteria criteria, Object unused) throws BPMProxyException;

	/**
	 * @return the process with the given id, or null when the server has none
	 */
	public Object get(BPMObjectId id) throws BPMProxyException;

	public String getAuthToken();

	public void setAuthToken(String token);

	/**
	 * Ends the session of the authentication token.
	 */
	public void logout() throws BPMProxyException;
}
