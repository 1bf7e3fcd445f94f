/*
 * Stand-in for the socket connection of the maker's instrument library
 * com.ixvodex.std, which is not available: a small working replacement
 * written from its callers in this program.
 */
package com.ixvodex.std;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TCP connection to the analyzer's command port: one command line out,
 * one reply line back.
 */
public class SocketConnection {

	/** The analyzer's command port. */
	public static final int COMMAND_PORT = 40001;

	/** How long a connect or a reply may take, in milliseconds. */
	public static final int TIMEOUT = 5000;

	private String host;
	private Socket socket;
	private BufferedReader in;
	private Writer out;

	/**
	 * @param host the analyzer's host name or address
	 */
	public SocketConnection(String host) {
		this.host = host;
	}

	/**
	 * Opens the connection.
	 *
	 * @throws IOException when no analyzer answers at the host
	 */
	void connect() throws IOException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, COMMAND_PORT), TIMEOUT);
			s.setSoTimeout(TIMEOUT);
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
		} catch(IOException e) {
			s.close();
			throw e;
		}
		socket = s;
	}

	/**
	 * Sends one line and reads the one-line reply.
	 *
	 * @throws IOException when the connection fails or closes
	 */
	String exchange(String line) throws IOException {
		String reply;
		try {
			out.write(line + "\n");
			out.flush();
			reply = in.readLine();
		} catch(IOException e) {
			// a lost or late reply leaves the line out of step: drop it
			disconnect();
			throw e;
		}
		if(reply == null) {
			disconnect();
			throw new IOException("The analyzer closed the connection.");
		}
		return reply;
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	public String getHostName() {
		return host;
	}

	public String getName() {
		return host + ":" + COMMAND_PORT;
	}

	/**
	 * Closes the connection.
	 */
	public void disconnect() throws IOException {
		if(socket != null) {
			socket.close();
		}
	}
}
