/*
 * Stand-in for the BPM server (not the product): a small replacement answering the
 * Designer's and Viewer's requests, for tries and tests only.
 */
package com.torrovo.nxj.bpm.stub.server;

/**
 * A request the stand-in server does not carry out, with the result code to answer
 * (410 not logged in, 420 object not found, 404 process not created, 400 bad request).
 */
class RequestException extends Exception
{
	private String code;

	RequestException(String code, String message)
	{
		super(message);
		this.code = code;
	}

	String getCode()
	{
		return code;
	}
}
