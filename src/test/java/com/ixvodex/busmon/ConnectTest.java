/*
 * Checks connecting to and disconnecting from an analyzer through the Connect dialog, and the
 * messages shown when no analyzer answers or a TPA request is made without one.
 */
package com.ixvodex.busmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import analyzer.AnalyzerStandIn;
import com.ixvodex.busmon.parser.Parser;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ConnectTest {

	/**
	 * Collects each action's menu name, in list order.
	 */
	private static List<String> names(List<PortAction> ports) {
		List<String> names = new ArrayList<String>();
		ports.forEach(p -> names.add((String) p.getValue(PortAction.NAME)));
		return names;
	}

	@Test
	void connectFindsThePortsAndDisconnectEndsIt() throws Exception {
		Ui.start();
		AnalyzerStandIn analyzer = new AnalyzerStandIn(new String[] { "HDMI In", "HDMI Out" },
				new String[] { "DP In" }, new String[] { "CEC In" }, List.of());
		analyzer.start();
		try {
			analyzer.answer("QD:DCPX:LOGG 1");
			ConnectDialog dialog = Ui.connect();
			assertTrue(Parser.instrument.isConnected());
			// Each port list starts with a None entry, followed by the analyzer's names in the
			// order the analyzer gave them.
			assertEquals(List.of("None", "HDMI In", "HDMI Out"), names(MainAppFrame.analyzerDDCPorts));
			assertEquals(List.of("None", "DP In"), names(MainAppFrame.analyzerDisplayPorts));
			assertEquals(List.of("None", "CEC In"), names(MainAppFrame.analyzerCECPorts));
			JMenu ddcPort = (JMenu) Sniffer.window.getJMenuBar().getMenu(1).getMenuComponent(0);
			// The DDC port submenu holds one item per list entry, so None plus two names gives 3.
			assertEquals(3, ddcPort.getMenuComponentCount());
			// The status text totals the ports by kind: two DDC names are reported as 2 I2C, one
			// CEC name as 1 CEC and one DP name as 1 DisplayPort.
			assertNotNull(Ui.find(Sniffer.window.getContentPane(), JTextField.class, f -> f.getText().endsWith(
					": 2 I2C, 1 CEC, 1 DisplayPort devices available for monitoring")));
			// Once connected, the 5 V TPA action is both enabled and switched on.
			assertTrue(MainAppFrame.enable5VoltTPAAction.isEnabled());
			assertTrue(MainAppFrame.enable5VoltTPAAction.isTrue());

			Ui.click(Ui.button(dialog.getContentPane(), "Disconnect"));
			assertFalse(Parser.instrument.isConnected());
			assertNotNull(Ui.find(Sniffer.window.getContentPane(), JTextField.class, f -> f.getText().equals("Not Connected")));
		} finally {
			analyzer.stop();
		}
	}

	@Test
	void noAnalyzerAtTheAddressGivesItsMessage() throws Exception {
		Ui.start();
		ConnectDialog[] dialog = new ConnectDialog[1];
		Ui.edt(() -> dialog[0] = new ConnectDialog(Sniffer.window, true));
		// The click ends in a message box, so it is queued with invokeLater, leaving the test
		// thread free to read that message.
		EventQueue.invokeLater(Ui.button(dialog[0].getContentPane(), "Connect")::doClick);
		assertEquals("Unable to establish a connection with the address you specified.", Ui.answerMessage());
		Ui.edt(() -> { });
		assertFalse(Parser.instrument.isConnected());
	}

	@Test
	void tpaWithoutAnAnalyzerReportsTheErrorReply() throws Exception {
		Ui.start();
		// No analyzer is connected here, so the request fails and the error reply "Not connected"
		// follows the fixed prefix of the message.
		EventQueue.invokeLater(() -> Parser.enable5VoltTPA(true));
		assertTrue(Ui.answerMessage().startsWith("Unable to enable the TPA:\nNot connected"));
	}
}
