/*
 * A modal Swing dialog that connects to or disconnects from a remote analyzer and, after
 * connecting, asks it which DDC, ADM and CEC ports it has. The results go into shared static state
 * on Parser, MainAppFrame and Sniffer. The constructor fills the address field from the current
 * connection or a default. The Connect button and the Enter key both run doConnect, which toggles
 * the connection. doConnect then re-enables the controls, refreshes the main window and relabels
 * the button from the instrument's state.
 */
package com.ixvodex.busmon;

import com.ixvodex.busmon.parser.Parser;
import com.ixvodex.std.InstrumentResponse;
import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.std.SocketConnection;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ConnectDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Close hides the dialog; its mnemonic is 'l' because Connect already uses 'C'.
	 */
	private JButton jButtonClose;
	private JButton jButtonConnect;
	private JLabel jLabelConnectTo;
	private JLabel jLabelStatus;
	private JTextField jTextConnect;

	/**
	 * Creates new form ConnectDialog
	 */
	public ConnectDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();

		// Centering needs the packed size, so this runs after initComponents has called pack();
		// for example, a 1920-wide screen and a 400-wide dialog give x = 760.
		java.awt.Dimension screenSize = this.getToolkit().getScreenSize();

		if(Parser.connection.isConnected()) {
			jTextConnect.setText(Parser.connection.getHostName());
		} else {
			jTextConnect.setText(Sniffer.defaultIP);
		}
		setBounds((screenSize.width-this.getBounds().width)/2, (screenSize.height-this.getBounds().height)/2, this.getBounds().width, this.getBounds().height);
		
		// The connection can change while the dialog is hidden, so the button label and status
		// text are refreshed each time the window is activated.
		this.addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				updateConnectButton();
			}
		});
	}

	/**
	 * Labels the toggle button from Parser.instrument's state, so the same button either connects
	 * or disconnects.
	 */
	private void updateConnectButton() {
		if(Parser.instrument.isConnected()) {
			jButtonConnect.setText("Disconnect");
			jButtonConnect.setMnemonic('D');
			jLabelStatus.setText("Connected to " + Parser.address);
		} else {
			jButtonConnect.setText("Connect");
			jButtonConnect.setMnemonic('C');
			jLabelStatus.setText("Disconnected");
		}
	}

	/**
	 * Greys out every control and shows the wait cursor while doConnect talks to the instrument;
	 * both exits of doConnect (the failure return and the end) call enableAll to undo this.
	 */
	private void disableAll() {
		this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		jTextConnect.setEnabled(false);
		jButtonConnect.setEnabled(false);
		jButtonClose.setEnabled(false);
		this.repaint();
	}

	private void enableAll() {
		this.setCursor(java.awt.Cursor.getDefaultCursor());
		jTextConnect.setEnabled(true);
		jButtonConnect.setEnabled(true);
		jButtonClose.setEnabled(true);
		this.repaint();
	}

	/**
	 * Lays out a three-column grid: label and address field on the first row, the status text
	 * across all three columns on the second, and Connect and Close in columns 1 and 2 of the
	 * third.
	 */
	private void initComponents() {

		jLabelConnectTo = new JLabel();
		jTextConnect = new JTextField();
		jButtonConnect = new JButton();
		jLabelStatus = new JLabel();
		jButtonClose = new JButton();

		getContentPane().setLayout(new java.awt.GridBagLayout());

		// The window's close box disposes the dialog, whereas the Close button only hides it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Connect to Analyzer...");
		// This forces the dialog to be modal whatever modal value was passed to the constructor.
		setModal(true);
		setResizable(false);
		jLabelConnectTo.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelConnectTo.setLabelFor(jTextConnect);
		jLabelConnectTo.setText("Connect To:");
		jLabelConnectTo.setMaximumSize(new java.awt.Dimension(40, 14));
		jLabelConnectTo.setMinimumSize(new java.awt.Dimension(100, 14));
		jLabelConnectTo.setPreferredSize(new java.awt.Dimension(100, 14));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 10;
		gridBagConstraints.weighty = 33.3;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jLabelConnectTo, gridBagConstraints);

		jTextConnect.setMinimumSize(new java.awt.Dimension(200, 19));
		jTextConnect.setPreferredSize(new java.awt.Dimension(200, 19));
		// Pressing Enter in the address field connects, just like the Connect button.
		jTextConnect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jTextConnectActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 90;
		gridBagConstraints1.weighty = 33.3;
		gridBagConstraints1.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jTextConnect, gridBagConstraints1);
		jButtonConnect.setMnemonic('C');
		jButtonConnect.setText("Connect");
		jButtonConnect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonConnectActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 1;		
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.weightx = 45;
		gridBagConstraints2.weighty = 33.3;
		gridBagConstraints2.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jButtonConnect, gridBagConstraints2);
		jLabelStatus.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelStatus.setMaximumSize(new java.awt.Dimension(40, 14));
		jLabelStatus.setMinimumSize(new java.awt.Dimension(100, 14));
		jLabelStatus.setPreferredSize(new java.awt.Dimension(100, 14));
		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.gridwidth = 3;
		gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints3.weightx = 10;
		gridBagConstraints3.weighty = 33.3;
		gridBagConstraints3.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jLabelStatus, gridBagConstraints3);
		jButtonClose.setMnemonic('l');
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
		gridBagConstraints4.gridx = 2;
		gridBagConstraints4.gridy = 2;
		gridBagConstraints4.weightx = 45;
		gridBagConstraints4.weighty = 33.3;
		getContentPane().add(jButtonClose, gridBagConstraints4);
		pack();
	}

	private void jTextConnectActionPerformed(java.awt.event.ActionEvent evt) {
		doConnect();
	}

	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
		setVisible(false);
	}

	private void jButtonConnectActionPerformed(java.awt.event.ActionEvent evt) {
		doConnect();
	}

	/**
	 * Toggles the connection: if connected it disconnects, otherwise it opens a socket to the
	 * typed address and asks the instrument for its port counts, names and capabilities.
	 */
	private void doConnect() {
		disableAll();
		String cmd;
		if(Parser.connection.isConnected()) {
			try {
				Parser.connection.disconnect();
			} catch (Exception e) {
				Parser.connection = new SocketConnection(jTextConnect.getText());
			}
		} else {
			// Zeroing the counts first means that a count query that fails leaves 0, which the
			// no-subsystems check further down relies on.
			MainAppFrame.numDDCPorts = 0;
			MainAppFrame.numCECPorts = 0;
			jLabelStatus.setText("Attempting to connect to " + jTextConnect.getText() +
					"...");
			try {
				Parser.connection = new SocketConnection(jTextConnect.getText());
				Parser.instrument = new RemoteInstrument(Parser.connection, Parser.console);
				Parser.instrument.connect();
			} catch (Exception e) {
				javax.swing.JOptionPane.showMessageDialog(this,
						"Unable to establish a connection with the address you specified.");
				enableAll();
				Sniffer.window.updateConnectionInformation();
				updateConnectButton();
				return;
			}
			// The address is recorded only after a successful connect, because updateConnectButton
			// shows it in the status text.
			Parser.address = jTextConnect.getText();
			jLabelStatus.setText("Connected.  Gathering information...");
			int ndx;
			String ddcName;
			String admName;
			String cecName;
			cmd = "DDCX:NDDC?";
			InstrumentResponse ddcCountResponse = Parser.instrument.sendCmd(cmd);
			if(ddcCountResponse.isError() == false) {
				// Integer.decode also accepts 0x and # hex prefixes, and a leading 0 makes it read
				// the reply as octal.
				MainAppFrame.numDDCPorts = Integer.decode(ddcCountResponse.getResponse()).intValue();
				if(MainAppFrame.numDDCPorts > 0) {
					// Index 0 of each port list is a "None" entry; the third PortAction argument
					// is 0 in this DDC list, 2 in the ADM list and 1 in the CEC list.
					MainAppFrame.analyzerDDCPorts = new Vector<PortAction>();
					MainAppFrame.analyzerDDCPorts.add(new PortAction("None",0,0,false));
					// Ports are numbered from 1. For example, a count of 2 queries DDC1 and DDC2,
					// and a port is listed only if its name query succeeds and DCMX? answers "1".
					// Only port 1 gets a true last argument.
					for(ndx=1;ndx<MainAppFrame.numDDCPorts+1;ndx++) {
						// The %1d format sets a minimum width of 1, so ndx 12 still gives
						// "DDC12:PNAM?".
						cmd = "DDC" + String.format("%1d",ndx) + ":PNAM?";
						InstrumentResponse ddcNameResponse = Parser.instrument.sendCmd(cmd);
						if(ddcNameResponse.isError() == false) {
							ddcName = ddcNameResponse.getResponse();
							cmd = "DDC" + String.format("%1d",ndx) + ":DCMX?"; 
							if(Parser.instrument.sendCmd(cmd).getResponse().equals("1")) {
								MainAppFrame.analyzerDDCPorts.add(new PortAction(ddcName,ndx,0,(ndx==1)));
							}
						}
					}
				}
			}

			cmd = "ADMX:NADM?";
			InstrumentResponse admCountResponse = Parser.instrument.sendCmd(cmd);
			if(admCountResponse.isError() == false) {
				MainAppFrame.numDisplayPorts = Integer.decode(admCountResponse.getResponse()).intValue();
				if(MainAppFrame.numDisplayPorts > 0) {
					MainAppFrame.analyzerDisplayPorts = new Vector<PortAction>();
					MainAppFrame.analyzerDisplayPorts.add(new PortAction("None",0,2,false));
					for(ndx=1;ndx<MainAppFrame.numDisplayPorts+1;ndx++) {
						cmd = "ADM" + String.format("%1d",ndx) + ":PNAM?";
						InstrumentResponse admNameResponse = Parser.instrument.sendCmd(cmd);
						if(admNameResponse.isError() == false) {
							admName = admNameResponse.getResponse();
							// Unlike DDC and CEC, an ADM port is added whenever its name query
							// succeeds, with no second capability query.
							MainAppFrame.analyzerDisplayPorts.add(new PortAction(admName,ndx,2,(ndx==1)));
						}
					}
				} else {
					javax.swing.JOptionPane.showMessageDialog(Sniffer.window,
							"The analyzer reports no ADM subsystems to monitor.");
				}
			} else {
				javax.swing.JOptionPane.showMessageDialog(Sniffer.window,
						"There was an error when asking how many ADM subsystems "
						+ "were present.\n\nThe command was:\n" + cmd
						+ "\n\nAnd the response was:\n" + admCountResponse.toString());
			}
			cmd = "CECX:NCEC?";
			InstrumentResponse cecCountResponse = Parser.instrument.sendCmd(cmd);
			if(cecCountResponse.isError() == false) {
				MainAppFrame.numCECPorts = Integer.decode(cecCountResponse.getResponse()).intValue();
				if(MainAppFrame.numCECPorts > 0) {
					MainAppFrame.analyzerCECPorts = new Vector<PortAction>();
					MainAppFrame.analyzerCECPorts.add(new PortAction("None",0,1,false));
					for(ndx=1;ndx<MainAppFrame.numCECPorts+1;ndx++) {
						cmd = "CEC" + String.format("%1d",ndx) + ":PNAM?";
						InstrumentResponse cecNameResponse = Parser.instrument.sendCmd(cmd);
						if(cecNameResponse.isError() == false) {
							cecName = cecNameResponse.getResponse();
							cmd = "CEC" + String.format("%1d",ndx) + ":BUSM?"; 
							// A CEC port is listed only if BUSM? answers exactly "1".
							if(Parser.instrument.sendCmd(cmd).getResponse().equals("1")) {
								MainAppFrame.analyzerCECPorts.add(new PortAction(cecName,ndx,1,(ndx==1)));
							}
						}
					}
				} else {
					javax.swing.JOptionPane.showMessageDialog(this,
							"The analyzer reports no CEC subsystems to monitor.");
				}
			} else {
				javax.swing.JOptionPane.showMessageDialog(this,
						"There was an error when asking how many CEC subsystems "
						+ "were present.\n\nThe command was:\n" + cmd
						+ "\n\nAnd the response was:\n" + cecCountResponse.toString());
			}
			if((MainAppFrame.numDDCPorts + MainAppFrame.numCECPorts) == 0) {
				javax.swing.JOptionPane.showMessageDialog(this,
						"Connection to the analyzer was successful; however, this "
						+ "analyzer reports no I2C or CEC subsystems which can be monitored.");
			}
			// If this logging query returns an error, the 5 V action is disabled. Otherwise the
			// action is enabled and its checked state follows whether the reply begins with "1".
			InstrumentResponse dcpxResponse = Parser.instrument.sendCmd("QD:DCPX:LOGG?");
			if(dcpxResponse.isError()) {
				MainAppFrame.enable5VoltTPAAction.setEnabled(false);
			} else {
				MainAppFrame.enable5VoltTPAAction.setEnabled(true);
				if(dcpxResponse.getResponse().startsWith("1")) {
					MainAppFrame.enable5VoltTPAAction.setValue(true);
				} else {
					MainAppFrame.enable5VoltTPAAction.setValue(false);
				}
			}
		}

		// Both branches end here, so the controls come back and the main window and button reflect
		// the new state. The dialog hides itself only when the instrument reports it is connected,
		// so after a disconnect it stays open.
		enableAll();
		Sniffer.window.updateConnectionInformation();
		updateConnectButton();
		if(Parser.instrument.isConnected()) {
			setVisible(false);
		}
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Stand-alone launcher that builds the dialog on the Swing event thread with a throwaway
		// parent frame.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new ConnectDialog(new JFrame(), true).setVisible(true);
			}
		});
	}

}
