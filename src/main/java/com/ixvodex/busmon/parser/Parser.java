package com.ixvodex.busmon.parser;

import com.ixvodex.busmon.MainAppFrame;
import com.ixvodex.busmon.Sniffer;
import com.ixvodex.std.IQDConsole;
import com.ixvodex.std.InstrumentResponse;
import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.std.SocketConnection;
import com.ixvodex.std.SystemConsole;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class holds the connection to the analyzer.
 * When the user begins data collection the parser obtains a separate network connection
 * to the log server.  This is normally port 40000.
 * The parser pulls data from the log server, parses headers and returns the data in objects which are
 * subsequently stored by the packet trace model.
 */
public final class Parser extends Thread {

	/** logAddress - The log server's network address. */
	InetSocketAddress logAddress;

	/** logSocket - The socket object the parser is listening on. */
	Socket logSocket;

	/** logIn - The input stream of the log server socket. */
	InputStream logIn;

	/** packets - the container class for the log server's captured packets */
	public static PacketTrace packets;

	/** connection - The connection to the analyzer. */
	public static SocketConnection connection;

	/** RemoteInstrument instance.. */
	public static RemoteInstrument instrument;

	/** The UI Console. */
	public static IQDConsole console;

	/** address - The host of the analyzer's log server. */
	public static String address;

	/** The state of the parser.  True if the Thread is capturing data    */
	volatile boolean capturing;

	/** The ordinal of the current packet being parsed. */
	int number;

	/** The DDC port to use for Capture DDC Sniff.                                                  */
	int capturePortDDC;

	/** The CEC port to use for Capture CEC Sniff.                                                  */
	int capturePortCEC;

	/** The DisplayPort to use for Capture Display Port Sniff                                       */
	int captureDisplayPort;

	/**
	 * Constructor. Instantiate the parser, the packet trace and the instrument connection.
	 */

	public Parser() {
		// Each Parser replaces the shared static trace, connection, console and instrument.
		// enable5VoltTPA relies on instrument having been created here.
		packets = new PacketTrace();
		connection = new SocketConnection("");
		console = new SystemConsole();
		instrument = new RemoteInstrument(connection, console);
		// The thread is a daemon, so the endless polling loop does not keep the JVM running.
		setDaemon(true);
		capturing = false;
	}

	/**
	 * Entry point for thread. Poll data from the Analyzer.
	 */
	public void run() {
		while(true)
		{
			try {
				// This pauses for 5000 ns. Interrupts are ignored, so the loop never ends by
				// interrupt.
				sleep(0, 5000);
			} catch(InterruptedException e) {
			}
			// Any lost connection state ends the capture through setCapturing(false), which also
			// sends the stop commands.
			if(capturing) {
				if(!instrument.isConnected()) {
					setCapturing(false);
					continue;
				}

				if(logSocket == null) {
					setCapturing(false);
					continue;
				}

				if(logSocket.isClosed()) {
					setCapturing(false);
					continue;
				}

				if(logIn == null) {
					setCapturing(false);
					continue;
				}

				try {
					Vector<Integer> byteStream = new Vector<Integer>();
					int packetVersion;
					/*
					 * The packet header contains:
					 * Byte 0      - Packet Version
					 * Bytes 3 - 6 - Length of the rest of the packet, MSB first
					 */
					packetVersion = logIn.read();
					// A byte other than version 1 is dropped and the next read tries again, so the
					// reader resyncs one byte at a time.
					if(packetVersion == 1) {	//Ignore any other packet version
						byteStream.add(packetVersion);			//Byte 0 - Packet Version Number
						byteStream.add(logIn.read());		//Byte 1
						byteStream.add(logIn.read());		//Byte 2
						byteStream.add(logIn.read());		//Byte 3 - Length MSB
						byteStream.add(logIn.read());		//Byte 4
						byteStream.add(logIn.read());		//Byte 5
						byteStream.add(logIn.read());		//Byte 6 - Length LSB
						// The remaining bytes follow the header
						long totalLength = TypeConverter.composeLong(byteStream, 3);
						// read() throws EOFException at the end of the stream, so -1 never lands
						// in byteStream and the catch below stops the capture.
						for(long index = 0; index < totalLength; index++) {
							byteStream.add(logIn.read());
						}
						// CEC traffic is filtered by port from the raw bytes before a Packet is
						// built. I2C and DPCD are filtered after building, and all other kinds are
						// kept.
						if(Packet.getPacketSource(byteStream) != Packet.SOURCE_CEC) {
							Packet packet = new Packet(byteStream, number);
							if(packet.isI2C()) {
								if(((I2CDataBlock) packet.getDataBlock()).getSourceID() == capturePortDDC) {
									packets.add(packet);
								}
							} else if(packet.isDPCD()) {
								if(((DPCDDataBlock) packet.getDataBlock()).getSourceID() == captureDisplayPort) {
									packets.add(packet);
								}
							} else {
								packets.add(packet);
							}
						} else if(Packet.getCECDataBlockSourceID(byteStream) == capturePortCEC) {
							Packet packet = new Packet(byteStream, number);
							packets.add(packet);
						}
						// This counts every version 1 packet, including ones dropped by port, so
						// ordinals keep gaps matching the log stream.
						number++;
					}
				} catch(IOException e) {
					setCapturing(false);
				}
			}
		}
	}

	/**
	 * Sets the parser to either start or stop capturing trace data.
	 *
	 * @param flag
	 *            true = start capture; false = stop capture.
	 */
	public void setCapturing(boolean flag) {
		if(flag != capturing) {
			// Ordinals restart on every start and stop.
			number = 0;
			if(!flag) {
				// capturing is cleared first so the polling loop stops reading before the socket
				// closes.
				capturing = false;
				// Turn off bus monitor
				if(capturePortDDC > 0) {
					String cmd = String.format("DDC%1d:DCMG 0", capturePortDDC);
					instrument.sendCmd(cmd);
				}
				if(capturePortCEC > 0) {
					String cmd = String.format("CEC%1d:BUSM:OFF", capturePortCEC);
					instrument.sendCmd(cmd);
				}
				if(captureDisplayPort > 0) {
					String cmd = String.format("ADM%1d:ADMG 0", captureDisplayPort);
					instrument.sendCmd(cmd);
				}
				// close is wrapped so that a null or already closed socket cannot skip the
				// stop-logging commands below.
				try {
					logSocket.close();
				} catch(Exception e) {
				}

				//			 Stop logging...
				if(capturePortDDC > 0) {
					String cmd = String.format("DDC%1d:LOGG 0", capturePortDDC);
					instrument.sendCmd(cmd);
				}
				if(capturePortCEC > 0) {
					String cmd = String.format("CEC%1d:LOGG 0", capturePortCEC);
					instrument.sendCmd(cmd);
				}
			} else {
				if(!instrument.isConnected()) {
					// When not connected, this returns silently with capturing still false.
					return;
				}
				// Open the socket
				logAddress = new InetSocketAddress(address, 40000);
				try {
					logSocket.close();
				} catch(Exception e) {
				}
				logSocket = new Socket();
				try {
					logSocket.connect(logAddress);
					// The end of the log stream stops the capture like a read error.
					logIn = new FilterInputStream(logSocket.getInputStream()) {
						public int read() throws IOException {
							int b = super.read();
							if(b < 0) {
								throw new EOFException();
							}
							return b;
						}
					};
				} catch(Exception e) {
					String err = "An error occurred while attempting to establish a network connection to the analyzer's log server port:\n";
					JOptionPane.showMessageDialog(
							Sniffer.window, err + e.getMessage());
					// A failed connect leaves capturing false.
					return;
				}
				// Log DDC packets
				if(MainAppFrame.numDDCPorts > 0 && capturePortDDC > 0) {
					String cmd = "DDCX:LOGM 5";
					InstrumentResponse response = instrument.sendCmd(cmd);
					if(response.isError()) {
						String err = "An error occurred while attempting to connect to the I2C log server.  The command was:\n"
								+ cmd
								+ "\nThe response was:\n"
								+ response.getResponse();
						JOptionPane.showMessageDialog(
								Sniffer.window,
								err);
						return;
					}

					// Start logging...
					cmd = String.format("DDC%1d:LOGG 1", capturePortDDC);
					response = instrument.sendCmd(cmd);
					if(response.isError()) {
						String err = "An error occurred while attempting to connect to the I2C log server.  The command was:\n"
								+ cmd
								+ "\nThe response was:\n"
								+ response.getResponse();
						JOptionPane.showMessageDialog(
								Sniffer.window,
								err);
						return;
					}

					// Turn on bus monitor. This is optional.
					cmd = String.format("DDC%1d:DCMG 1", capturePortDDC);
					instrument.sendCmd(cmd);

					// Each bus sets capturing on its own, so an error return in a later block
					// leaves earlier buses running and capturing true.
					capturing = true;
				}

				// Log AUX packets
				if(MainAppFrame.numDisplayPorts > 0 && captureDisplayPort > 0) {
					String cmd = String.format("ADM%1d:ADMG 1", captureDisplayPort);
					instrument.sendCmd(cmd);

					capturing = true;
				}

				// Log CEC packets
				if(MainAppFrame.numCECPorts > 0 && capturePortCEC > 0) {
					String cmd = "CECX:LOGM 4001";
					InstrumentResponse response = instrument.sendCmd(cmd);
					if(response.isError()) {
						String err = "An error occurred while attempting to connect to the CEC log server.  The command was:\n"
								+ cmd
								+ "\nThe response was:\n"
								+ response.getResponse();
						JOptionPane.showMessageDialog(
								Sniffer.window,
								err);
						return;
					}
					// Only start logging if the port has a logical address.
					cmd = String.format("CEC%1d:LA?", capturePortCEC);
					String result = instrument.sendCmd(cmd).getResponse();
					// A non-numeric reply throws NumberFormatException out of this method. A
					// negative address skips logging, yet capturing is still set.
					int logicalAddress = Integer.parseInt(result);
					if(logicalAddress >= 0) {
						// Start logging (CEC)...
						cmd = String.format("CEC%1d:LOGG 1", capturePortCEC);
						response = instrument.sendCmd(cmd);
						if(response.isError()) {
							String err = "An error occurred while attempting to connect to the CEC log server.  The command was:\n"
									+ cmd
									+ "\nThe response was:\n"
									+ response.getResponse();
							JOptionPane.showMessageDialog(
									Sniffer.window,
									err);
							return;
						}

						// Turn on bus monitor.
						cmd = String.format("CEC%1d:BUSM:ON", capturePortCEC);
						instrument.sendCmd(cmd);
					}

					capturing = true;
				}
			}
		}
	}

	/**
	 * Sets the DDC Port to use for CaptureDDC Sniff.  Ignored while capturing.
	 *
	 * @param val
	 *            the DDC port number.
	 * @return the DDC port in use.
	 */
	public int setCapturePortDDC(int val) {
		// Ports are fixed while capturing, so the stop commands address the same ports that were
		// started.
		if(capturing == false)
			capturePortDDC = val;
		return capturePortDDC;
	}

	/**
	 * Sets the CEC Port to use for CaptureCEC Sniff.  Ignored while capturing.
	 *
	 * @param val
	 *            the CEC port number.
	 * @return the CEC port in use.
	 */
	public int setCapturePortCEC(int val) {
		if(capturing == false)
			capturePortCEC = val;
		return capturePortCEC;
	}

	/**
	 * Sets the DisplayPort to use for Capture Display Port Sniff.  Ignored while capturing.
	 *
	 * @param val
	 *            the DisplayPort number.
	 * @return the DisplayPort in use.
	 */
	public int setCaptureDisplayPort(int val) {
		if(capturing == false)
			captureDisplayPort = val;
		return captureDisplayPort;
	}

	/**
	 * Enables or disables the TPA (5V option).
	 */
	public static void enable5VoltTPA(boolean val) {
		String cmd;
		String opt;
		if(val == true) {
			cmd = "QD:DCPX:LOGG 1";
			opt = "enable";
		} else {
			cmd = "QD:DCPX:LOGG 0";
			opt = "disable";
		}

		InstrumentResponse response = instrument.sendCmd(cmd);
		if(response.isError()) {
			String err = "Unable to " + opt + " the TPA:\n"
					+ response.getResponse();
			JOptionPane.showMessageDialog(
					Sniffer.window, err);
		}
	}
}
