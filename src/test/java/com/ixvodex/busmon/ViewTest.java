/*
 * Clicks the toolbar toggles by the text they currently show and checks the rows and times the
 * packet table then displays. Pause keeps storing packets but holds the table until it is
 * released. Each type filter hides its own rows, and errors-only narrows the table to three rows.
 * DELTA mode changes the time column and its header, measuring from a selected row when there is
 * one.
 */
package com.ixvodex.busmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.busmon.parser.Packet;
import com.ixvodex.busmon.parser.Parser;

import java.util.List;

import org.junit.jupiter.api.Test;

class ViewTest {

	/**
	 * A toggle's text changes with its state, so callers pass the text it shows now, for example
	 * Pause, then PAUSED.
	 */
	private static void toggle(String name) throws Exception {
		Ui.click(Ui.button(Sniffer.window.getContentPane(), name));
		Ui.edt(() -> { });
	}

	@Test
	void pauseStoresPacketsButHoldsTheTableUntilReleased() throws Exception {
		Ui.start();
		List<Packet> packets = Ui.sample();
		Ui.load(packets.subList(0, 3));
		toggle("Pause");
		Ui.load(packets.subList(3, packets.size()));
		assertEquals(packets.size(), Parser.packets.getPacketCount());
		// getPacketCount counts every stored packet, while the rows shown stay at the three loaded
		// before the pause.
		assertEquals(3, Parser.packets.getRowCount());
		toggle("PAUSED");
		// Releasing the pause shows all 23 rows at once.
		assertEquals(23, Parser.packets.getRowCount());
	}

	@Test
	void filterTogglesAndErrorsOnlyChooseTheRowsShown() throws Exception {
		Ui.start();
		Ui.load(Ui.sample());
		Ui.load(List.of(Ui.i2c(1, 1, false, 0x50, 0x10), Ui.i2c(2, 2, false)));
		// Each pair is a toggle's text and a word from column 7, the type column, that must vanish
		// once the toggle is off.
		String[][] hidden = { { "EDID", "EDID" }, { "DDC/CI", "DDC/CI" }, { "HDCP", "HDCP" }, { "CEC", "CEC" },
				{ "DPCD", "REQUEST" }, { "Events", "HOTPLUG" }, { "Others", "Other I2C" } };
		for(String[] filter : hidden) {
			toggle(filter[0]);
			assertTrue(Ui.column(7).stream().noneMatch(type -> type.contains(filter[1])), filter[0]);
			// Each filter must hide at least one of the 24 rows: the sample's 23 plus the row of
			// the two added packets.
			assertTrue(Parser.packets.getRowCount() < 24, filter[0]);
			toggle(filter[0]);
			assertEquals(24, Parser.packets.getRowCount());
		}
		toggle("ALL Packets");
		// Only three rows remain, shown by their values in the Number column.
		assertEquals(List.of("0", "18", "212"), Ui.column(0));
		toggle("ERRORS ONLY");
		assertEquals(24, Parser.packets.getRowCount());
	}

	@Test
	void deltaAndCumulativeTimes() throws Exception {
		Ui.start();
		Ui.load(Ui.sample().subList(0, 4));
		// By default each time is measured from the packet before it.
		assertEquals(List.of("00:00:00.0000", "00:00:00.0100", "00:00:00.0050", "00:00:00.0050"), Ui.column(3));
		toggle("DELTA mode");
		assertEquals("Cumulative Time", Sniffer.window.getTable().getColumnModel().getColumn(3).getHeaderValue());
		// After the click the header reads Cumulative Time, and the times run from the first row:
		// 0.0100, then 0.0150, then 0.0200.
		assertEquals(List.of("00:00:00.0000", "00:00:00.0100", "00:00:00.0150", "00:00:00.0200"), Ui.column(3));
		Ui.edt(() -> Sniffer.window.getTableSelectionModel().setSelectionInterval(1, 1));
		Ui.edt(() -> { });
		// The selected row 1 becomes the reference, so each time is its cumulative value minus
		// 0.0100. Row 0 goes negative.
		assertEquals(List.of("-00:00:00.0100", "00:00:00.0000", "00:00:00.0050", "00:00:00.0100"), Ui.column(3));
		toggle("CUMULATIVE mode");
		// Clicking again brings back the Delta Time header.
		assertEquals("Delta Time", Sniffer.window.getTable().getColumnModel().getColumn(3).getHeaderValue());
	}
}
