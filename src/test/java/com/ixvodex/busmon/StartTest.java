/*
 * Starts the program through Sniffer.main, as a user would, and checks the main window it builds:
 * the title, the instrument and the running parser thread, the six menus in order, the toolbar
 * toggles found by their text, the nine table columns and the two status fields.
 */
package com.ixvodex.busmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.busmon.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void startOpensMainWindowWithMenusToolbarTableAndStatus() throws Exception {
		// Ui.start calls Sniffer.main only while no window exists, so every test shares one
		// program and relies on the reset of packets, parsers and toggles that Ui.start then
		// performs.
		Ui.start();
		MainAppFrame window = Sniffer.window;
		assertTrue(window.isShowing());
		assertEquals("Quantum Data Auxiliary Channel Analyzer", window.getTitle());
		assertTrue(Parser.instrument != null && Sniffer.parser.isAlive());

		JMenuBar bar = window.getJMenuBar();
		List<String> menus = new ArrayList<String>();
		for(int i = 0; i < bar.getMenuCount(); i++) {
			menus.add(bar.getMenu(i).getText());
		}
		assertEquals(List.of("File", "DDC", "CEC", "DisplayPort", "Search", "Options"), menus);
		// Ui.find searches a JMenu through getMenuComponents, because its items are not among its
		// ordinary children.
		assertNotNull(Ui.button(bar.getMenu(0), "Quit"));

		// Toggles are found by the text they show now. These names match the state Ui.start sets:
		// the filters on, and pause, delta and errors-only off.
		for(String toggle : new String[] { "Capture", "Pause", "EDID", "DDC/CI", "HDCP", "CEC", "DPCD", "Events",
				"Others", "ALL Packets", "DELTA mode" }) {
			assertNotNull(Ui.button(window.getContentPane(), toggle), toggle);
		}
		assertEquals(9, window.getTable().getColumnCount());
		// Ui.start has just cleared the trace, so the packet count field reads zero.
		assertNotNull(Ui.find(window.getContentPane(), JTextField.class, f -> f.getText().equals("Not Connected")));
		assertNotNull(Ui.find(window.getContentPane(), JTextField.class, f -> f.getText().equals("0 packets (0 shown)")));
	}
}
