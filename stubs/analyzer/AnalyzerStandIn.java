/*
 * Stand-in for the protocol analyzer, a device that is not here: it listens on
 * this machine on the command port (SocketConnection.COMMAND_PORT) and on the
 * log port 40000, answers the commands the bus monitor sends with one line each,
 * and, while logging is on, streams the log packets of a capture file.
 *
 * Start: java -cp target/classes analyzer.AnalyzerStandIn [--ddc NAMES] [--adm NAMES] [--cec NAMES] [CAPTURE-FILE]
 * NAMES: the port names, comma-separated (one of each by default; "" for none).
 * CAPTURE-FILE: text, one log packet a line in hex, '#' starting a comment.
 */
package analyzer;

import com.ixvodex.std.SocketConnection;

import java.io.File;
import java.io.IOException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalyzerStandIn {

	/** The port the log packets stream from. */
	public static final int LOG_PORT = 40000;

	/** The pause between two streamed packets, in milliseconds. */
	static final int PACKET_GAP = 10;

	private static final Pattern PORT_COMMAND = Pattern.compile("(DDC|ADM|CEC)(\\d+|X):(\\S+?)(?: (\\S+))?");

	private String[] ddcNames;
	private String[] admNames;
	private String[] cecNames;
	private List<byte[]> packets;
	private boolean[] ddcLogging;
	private boolean[] admLogging;
	private boolean[] cecLogging;
	private boolean tpaLogging;
	private List<OutputStream> logClients = new ArrayList<OutputStream>();
	private ServerSocket commandServer;
	private ServerSocket logServer;
	private Thread streamer;

	/**
	 * @param ddcNames the names of the DDC ports
	 * @param admNames the names of the DisplayPort (ADM) ports
	 * @param cecNames the names of the CEC ports
	 * @param packets the log packets to stream
	 */
	public AnalyzerStandIn(String[] ddcNames, String[] admNames, String[] cecNames, List<byte[]> packets) {
		this.ddcNames = ddcNames;
		this.admNames = admNames;
		this.cecNames = cecNames;
		this.packets = packets;
		ddcLogging = new boolean[ddcNames.length + 1];
		admLogging = new boolean[admNames.length + 1];
		cecLogging = new boolean[cecNames.length + 1];
	}

	/**
	 * Opens the command and log ports on this machine.
	 */
	public void start() throws IOException {
		InetAddress host = InetAddress.getLoopbackAddress();
		commandServer = new ServerSocket(SocketConnection.COMMAND_PORT, 5, host);
		logServer = new ServerSocket(LOG_PORT, 5, host);
		daemon(new Runnable() {
			public void run() {
				while(!commandServer.isClosed()) {
					try {
						final Socket client = commandServer.accept();
						daemon(new Runnable() {
							public void run() {
								serve(client);
							}
						});
					} catch(IOException e) {
						// closed
					}
				}
			}
		});
		daemon(new Runnable() {
			public void run() {
				while(!logServer.isClosed()) {
					try {
						OutputStream out = logServer.accept().getOutputStream();
						synchronized(logClients) {
							logClients.add(out);
						}
					} catch(IOException e) {
						// closed
					}
				}
			}
		});
	}

	/**
	 * Closes both ports and ends the streaming.
	 */
	public void stop() throws IOException {
		commandServer.close();
		logServer.close();
		synchronized(this) {
			Arrays.fill(ddcLogging, false);
			Arrays.fill(admLogging, false);
			Arrays.fill(cecLogging, false);
		}
		synchronized(logClients) {
			for(OutputStream out : logClients) {
				out.close();
			}
			logClients.clear();
		}
	}

	private static Thread daemon(Runnable job) {
		Thread thread = new Thread(job);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private void serve(Socket client) {
		try(Socket socket = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			String line;
			while((line = in.readLine()) != null) {
				out.print(answer(line.trim()) + "\n");
				out.flush();
			}
		} catch(IOException e) {
			// the program went away
		}
	}

	/**
	 * @param cmd one command line
	 * @return the one-line reply; "OK" for a setting, "ERR ..." for a command it does not know
	 */
	public synchronized String answer(String cmd) {
		String command = cmd.toUpperCase();
		switch(command) {
		case "VERF?":
		case "VERG?":
			return "1.0 (stand-in)";
		case "QD:DCPX:LOGG?":
			return tpaLogging ? "1" : "0";
		case "QD:DCPX:LOGG 0":
		case "QD:DCPX:LOGG 1":
			tpaLogging = command.endsWith("1");
			return "OK";
		}
		Matcher m = PORT_COMMAND.matcher(command);
		if(!m.matches()) {
			return "ERR unknown command: " + cmd;
		}
		String system = m.group(1);
		String[] names = system.equals("DDC") ? ddcNames : system.equals("ADM") ? admNames : cecNames;
		String query = m.group(3) + (m.group(4) == null ? "" : " " + m.group(4));
		if(m.group(2).equals("X")) {
			if(query.equals("N" + system + "?")) {
				return Integer.toString(names.length);
			}
			if(query.equals("LOGM 5") && system.equals("DDC") || query.equals("LOGM 4001") && system.equals("CEC")) {
				return "OK";
			}
			return "ERR unknown command: " + cmd;
		}
		int port = Integer.parseInt(m.group(2));
		if(port < 1 || port > names.length) {
			return "ERR no such port: " + cmd;
		}
		if(query.equals("PNAM?")) {
			return names[port - 1];
		}
		String what = system + ":" + m.group(3);
		boolean on = "1".equals(m.group(4));
		if(m.group(4) != null && !m.group(4).matches("[01]") || m.group(4) == null && what.endsWith("G")) {
			return "ERR bad setting: " + cmd;
		}
		switch(what) {
		case "DDC:DCMX?":
		case "CEC:BUSM?":
			return "1";
		case "CEC:LA?":
			return "4";
		case "CEC:BUSM:ON":
		case "CEC:BUSM:OFF":
		case "DDC:DCMG":
			return "OK";
		case "DDC:LOGG":
			ddcLogging[port] = on;
			break;
		case "ADM:ADMG":
			admLogging[port] = on;
			break;
		case "CEC:LOGG":
			cecLogging[port] = on;
			break;
		default:
			return "ERR unknown command: " + cmd;
		}
		if(on && (streamer == null || !streamer.isAlive())) {
			streamer = daemon(new Runnable() {
				public void run() {
					stream();
				}
			});
		}
		return "OK";
	}

	private synchronized boolean isLogging() {
		for(boolean[] ports : new boolean[][] { ddcLogging, admLogging, cecLogging }) {
			for(boolean on : ports) {
				if(on) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sends the packets to every log connection while logging is on.
	 */
	private void stream() {
		for(byte[] packet : packets) {
			if(!isLogging()) {
				return;
			}
			synchronized(logClients) {
				for(int i = logClients.size() - 1; i >= 0; i--) {
					try {
						logClients.get(i).write(packet);
						logClients.get(i).flush();
					} catch(IOException e) {
						logClients.remove(i);
					}
				}
			}
			try {
				Thread.sleep(PACKET_GAP);
			} catch(InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Reads a capture file: one log packet a line in hex, '#' starting a comment.
	 */
	public static List<byte[]> readCapture(File file) throws IOException {
		List<byte[]> result = new ArrayList<byte[]>();
		int number = 0;
		for(String line : Files.readAllLines(file.toPath())) {
			number++;
			String hex = line.replaceAll("#.*", "").replaceAll("\\s", "");
			if(hex.length() == 0) {
				continue;
			}
			if(!hex.matches("([0-9A-Fa-f]{2})+")) {
				throw new IOException(file + " line " + number + ": not a packet in hex");
			}
			byte[] packet = new byte[hex.length() / 2];
			for(int i = 0; i < packet.length; i++) {
				packet[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			result.add(packet);
		}
		return result;
	}

	private static String[] names(String list) {
		return list.isEmpty() ? new String[0] : list.split(",");
	}

	public static void main(String[] args) throws IOException {
		String ddc = "DDC 1";
		String adm = "ADM 1";
		String cec = "CEC 1";
		List<byte[]> packets = new ArrayList<byte[]>();
		for(int i = 0; i < args.length; i++) {
			if(args[i].equals("--ddc") && i + 1 < args.length) {
				ddc = args[++i];
			} else if(args[i].equals("--adm") && i + 1 < args.length) {
				adm = args[++i];
			} else if(args[i].equals("--cec") && i + 1 < args.length) {
				cec = args[++i];
			} else {
				packets = readCapture(new File(args[i]));
			}
		}
		new AnalyzerStandIn(names(ddc), names(adm), names(cec), packets).start();
		System.out.println("Analyzer stand-in on " + InetAddress.getLoopbackAddress().getHostAddress()
				+ ": commands on port " + SocketConnection.COMMAND_PORT + ", log on port " + LOG_PORT
				+ ", " + packets.size() + " packets to stream. Ctrl+C ends it.");
		try {
			Thread.currentThread().join();
		} catch(InterruptedException e) {
		}
	}
}
