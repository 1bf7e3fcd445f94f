/*
 * Stand-in for the remote instrument of the maker's instrument library
 * com.ixvodex.std, which is not available: a small working replacement
 * written from its callers in this program.
 */
package com.ixvodex.std;

import java.io.IOException;

/**
 * The analyzer as seen through its command connection.
 */
public class RemoteInstrument {

	private SocketConnection connection;
	private IQDConsole console;

	/**
	 * @param connection the connection to the analyzer
	 * @param console where commands and replies are shown
	 */
	public RemoteInstrument(SocketConnection connection, IQDConsole console) {
		this.connection = connection;
		this.console = console;
	}

	/**
	 * Opens the connection to the analyzer.
	 *
	 * @throws IOException when no analyzer answers
	 */
	public void connect() throws IOException {
		connection.connect();
	}

	public boolean isConnected() {
		return connection.isConnected();
	}

	/**
	 * Sends one command and returns the analyzer's reply; never null, never throws.
	 *
	 * @param cmd the command line
	 * @return the reply, or an error response when there is none
	 */
	public synchronized InstrumentResponse sendCmd(String cmd) {
		InstrumentResponse response;
		if(!connection.isConnected()) {
			response = new InstrumentResponse("Not connected to an analyzer.", true);
		} else {
			try {
				response = InstrumentResponse.fromReply(connection.exchange(cmd));
			} catch(IOException e) {
				response = new InstrumentResponse("No reply from the analyzer: " + e.getMessage(), true);
			}
		}
		console.println("> " + cmd);
		console.println("< " + response);
		return response;
	}
}
