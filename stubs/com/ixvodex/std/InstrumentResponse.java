/*
 * Stand-in for the instrument response of the maker's instrument library
 * com.ixvodex.std, which is not available: a small working replacement
 * written from its callers in this program.
 */
package com.ixvodex.std;

/**
 * One reply of the analyzer to one command, or the error that took its place.
 */
public class InstrumentResponse {

	/** Replies that start with this text are errors. */
	public static final String ERROR_PREFIX = "ERR";

	private String response;
	private boolean error;

	/**
	 * @param response the reply line, or the text of the error
	 * @param error true when the command failed
	 */
	public InstrumentResponse(String response, boolean error) {
		this.response = (response == null) ? "" : response;
		this.error = error;
	}

	/**
	 * @param reply a reply line as the analyzer sent it
	 * @return the response, an error when the line says so
	 */
	public static InstrumentResponse fromReply(String reply) {
		return new InstrumentResponse(reply, reply.startsWith(ERROR_PREFIX));
	}

	public boolean isError() {
		return error;
	}

	public String getResponse() {
		return response;
	}

	public String toString() {
		return (error ? "Error: " : "") + response;
	}
}
