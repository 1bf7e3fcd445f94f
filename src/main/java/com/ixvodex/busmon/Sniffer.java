package com.ixvodex.busmon;

import com.ixvodex.busmon.parser.Parser;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;

/**
 * Start class of the bus monitor: creates the parser, builds and shows the
 * main window, then starts the parser thread.
 */
public final class Sniffer {

	/** The main application window. */
	public static MainAppFrame window;

	/** The thread that reads the analyzer's log stream. */
	public static Parser parser;

	/** Set when the bus monitor runs as the application (File > Quit exists). */
	public static Sniffer program;

	/** The address the Connect dialog offers. */
	public static String defaultIP = InetAddress.getLoopbackAddress().getHostAddress();

	/**
	 * @param args the analyzer's address (optional)
	 */
	public static void main(String[] args) throws InterruptedException, InvocationTargetException {
		program = new Sniffer();
		if(args.length > 0) {
			defaultIP = args[0];
		}
		// The parser makes the packet trace and the connection the window reads.
		parser = new Parser();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				window = new MainAppFrame();
				window.setVisible(true);
			}
		});
		parser.start();
	}
}
