package com.ralrelix.logging.capture.rest;

/**
 * A REST call the server answered with a status other than 2xx.
 */
public class RestException extends Exception {

	/**
	 * The status and the start of the answer, for the message.
	 */
	public RestException(int status, String answer) {
		super("HTTP " + status + (answer == null || answer.isEmpty() ? "" : ": " + answer));
	}
}
