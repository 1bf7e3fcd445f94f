/*
 * Runs a full capture with an analyzer object built from the records of Ui.SAMPLE, choosing the
 * first real port in each Port menu. It checks that only packets from those ports are stored and
 * that Stop switches logging off on each port. It also checks that the end of the log stream
 * switches logging off. Commands the program sends are collected by swapping Parser.console for a
 * list.
 */
package com.ixvodex.busmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import analyzer.AnalyzerStandIn;
import com.ixvodex.busmon.parser.CECDataBlock;
import com.ixvodex.busmon.parser.DPCDDataBlock;
import com.ixvodex.busmon.parser.I2CDataBlock;
import com.ixvodex.busmon.parser.Packet;
import com.ixvodex.busmon.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

class CaptureTest {

	@Test
	void captureStoresTheDecodedPacketsOfTheChosenPortsAndStopEndsLogging() throws Exception {
		Ui.start();
		List<byte[]> file = AnalyzerStandIn.readCapture(Ui.SAMPLE);
		int expected = 0;
		for(byte[] b : file) {
			int source = b[2];
			// The loop counts the records the chosen ports should keep. The source ID compared
			// with 1 sits at b[8] when b[2] is 2, and at b[7] when b[2] is 1 or 6. Any other
			// source counts as 1 and is always kept, while b[2] = 1 with b[7] = 2 is left out.
			expected += (source == 2 ? b[8] : source == 1 || source == 6 ? b[7] : 1) == 1 ? 1 : 0;
		}
		AnalyzerStandIn analyzer = new AnalyzerStandIn(new String[] { "DDC 1" }, new String[] { "ADM 1" },
				new String[] { "CEC 1" }, file);
		analyzer.start();
		List<String> sent = new ArrayList<String>();
		Parser.console = sent::add;
		try {
			Ui.connect();
			JMenuBar bar = Sniffer.window.getJMenuBar();
			// In each of menus 1 to 3, the first radio item other than None is chosen.
			for(int menu = 1; menu <= 3; menu++) {
				Ui.click(Ui.find(bar.getMenu(menu), javax.swing.JRadioButtonMenuItem.class, item -> !item.getText().equals("None")));
			}
			Ui.click(Ui.button(Sniffer.window.getContentPane(), "Capture"));
			// The test polls for up to 300 times 50 ms, which is 15 seconds, until the expected
			// count arrives.
			for(int wait = 0; wait < 300 && Parser.packets.getPacketCount() < expected; wait++) {
				Thread.sleep(50);
			}
			// The extra wait lets any surplus packets arrive, so the equality below also catches
			// too many packets.
			Thread.sleep(200);
			assertEquals(expected, Parser.packets.getPacketCount());
			Ui.edt(() -> { });
			for(int row = 0; row < Parser.packets.getRowCount(); row++) {
				Packet packet = Parser.packets.getPacket(row);
				if(packet.isI2C()) {
					assertEquals(1, ((I2CDataBlock) packet.getDataBlock()).getSourceID());
				} else if(packet.isCEC()) {
					assertEquals(1, ((CECDataBlock) packet.getDataBlock()).getSourceID());
				} else if(packet.isDPCD()) {
					assertEquals(1, ((DPCDDataBlock) packet.getDataBlock()).getSourceID());
				}
			}
			assertTrue(Parser.packets.getValueAt(4, 8).toString().contains("Response"));
			assertTrue(MainAppFrame.saveEDIDAction.isEnabled());

			Ui.click(Ui.button(Sniffer.window.getContentPane(), "Stop"));
			// Stop must send a logging-off command for each of the three chosen ports, which shows
			// up in the collected console lines.
			assertTrue(sent.contains("> DDC1:LOGG 0") && sent.contains("> CEC1:LOGG 0") && sent.contains("> ADM1:ADMG 0"));
			assertFalse(MainAppFrame.toggleCaptureAction.isTrue());
			Thread.sleep(300);
			// The count is unchanged 300 ms after Stop, so nothing was stored once logging ended.
			assertEquals(expected, Parser.packets.getPacketCount());

			// The end of the log stream ends the capture: logging is switched off.
			Ui.click(Ui.button(Sniffer.window.getContentPane(), "Capture"));
			Thread.sleep(300);
			// The list is cleared so that only commands sent after the stream ends are checked.
			sent.clear();
			analyzer.stop();
			for(int wait = 0; wait < 100 && !sent.contains("> DDC1:LOGG 0"); wait++) {
				Thread.sleep(50);
			}
			assertTrue(sent.contains("> DDC1:LOGG 0"), sent.toString());
		} finally {
			// The console is restored in finally so that later tests do not write into this test's
			// list.
			Parser.console = new com.ixvodex.std.SystemConsole();
			Parser.connection.disconnect();
			analyzer.stop();
		}
	}
}
