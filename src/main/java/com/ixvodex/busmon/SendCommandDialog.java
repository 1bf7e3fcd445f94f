/*
 * Lets the user type a raw command, send it to the analyzer through Parser.instrument and keep a
 * running transcript of each command and its reply. The Enter key in the command field and the
 * Send button both call sendCommand. The transcript area only grows, since nothing in this dialog
 * clears it. Close hides the dialog, so the transcript is still there the next time it is shown.
 */
package com.ixvodex.busmon;

import com.ixvodex.busmon.parser.Parser;
import com.ixvodex.std.InstrumentResponse;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SendCommandDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JButton jButtonClose;
	private JButton jButtonSend;
	private JLabel jLabelCommand;
	private JScrollPane jScrollReplies;
	private JTextArea jTextReplies;
	private JTextField jTextCommand;

	/**
	 * Creates new form SendCommandDialog
	 */
	public SendCommandDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setLocationRelativeTo(parent);
	}

	/**
	 * Sends the command to the analyzer and shows it with the reply.
	 */
	private void sendCommand() {
		// The command is trimmed, so blank or space-only input sends nothing and leaves the
		// transcript unchanged.
		String cmd = jTextCommand.getText().trim();
		if(cmd.length() == 0) {
			return;
		}
		// sendCmd hands back the reply as its return value, and the next line writes that reply
		// out through its toString.
		InstrumentResponse response = Parser.instrument.sendCmd(cmd);
		// Each exchange adds two lines, for example "> DDCX:NDDC?" and then "< 2".
		jTextReplies.append("> " + cmd + "\n< " + response + "\n");
		// The command stays selected, so typing replaces it, while Enter or Send repeats it
		// unchanged.
		jTextCommand.selectAll();
	}

	private void initComponents() {

		jLabelCommand = new JLabel();
		jTextCommand = new JTextField();
		jButtonSend = new JButton();
		jTextReplies = new JTextArea();
		jScrollReplies = new JScrollPane(jTextReplies);
		jButtonClose = new JButton();

		getContentPane().setLayout(new java.awt.GridBagLayout());

		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		setTitle("Send Command");
		jLabelCommand.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCommand.setLabelFor(jTextCommand);
		jLabelCommand.setText("Command:");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jLabelCommand, gridBagConstraints);

		// A preferred width of 300 plus weightx 90 below lets the field take most of the extra
		// width of row 0.
		jTextCommand.setPreferredSize(new java.awt.Dimension(300, 19));
		jTextCommand.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sendCommand();
			}
		});
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 90;
		gridBagConstraints1.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jTextCommand, gridBagConstraints1);
		jButtonSend.setMnemonic('S');
		jButtonSend.setText("Send");
		jButtonSend.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sendCommand();
			}
		});
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jButtonSend, gridBagConstraints2);

		// The area is read-only, so the transcript changes only through sendCommand; the
		// monospaced font keeps columns inside replies lined up.
		jTextReplies.setEditable(false);
		jTextReplies.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
		jScrollReplies.setPreferredSize(new java.awt.Dimension(460, 200));
		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 1;
		// The area spans all three columns of row 1, and with fill BOTH and the largest weights it
		// takes the space the dialog gains when resized.
		gridBagConstraints3.gridwidth = 3;
		gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints3.weightx = 100;
		gridBagConstraints3.weighty = 100;
		gridBagConstraints3.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jScrollReplies, gridBagConstraints3);
		jButtonClose.setMnemonic('C');
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setVisible(false);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
		// Column 2 of row 2 puts Close under the Send button, at the right below the transcript.
		gridBagConstraints4.gridx = 2;
		gridBagConstraints4.gridy = 2;
		gridBagConstraints4.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jButtonClose, gridBagConstraints4);
		// pack runs after every add so the dialog is sized from the preferred sizes set above,
		// including the 460 by 200 transcript.
		pack();
	}

}
