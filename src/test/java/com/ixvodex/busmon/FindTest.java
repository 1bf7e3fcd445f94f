/*
 * Checks Find Next: the match after the selection is chosen, a search past the last match wraps
 * round to the first, and a miss shows a message while the selection stays as it was.
 */
package com.ixvodex.busmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class FindTest {

	@Test
	void findNextSelectsTheNextMatchWrapsAndAMissLeavesTheSelection() throws Exception {
		Ui.start();
		Ui.load(Ui.sample());
		FindDialog[] dialog = new FindDialog[1];
		Ui.edt(() -> dialog[0] = new FindDialog(Sniffer.window, false));
		JTextField field = Ui.find(dialog[0].getContentPane(), JTextField.class, f -> true);
		JTable table = Sniffer.window.getTable();

		Ui.edt(() -> field.setText("BKSV"));
		Ui.click(Ui.button(dialog[0].getContentPane(), "Find Next"));
		int first = table.getSelectedRow();
		// "BKSV" finds "READ Bksv" because the search ignores case.
		assertTrue(table.getValueAt(first, 8).toString().contains("READ Bksv"));
		Ui.edt(dialog[0]::findNext);
		int second = table.getSelectedRow();
		assertTrue(second > first && table.getValueAt(second, 8).toString().contains("REPLY Bksv"));
		Ui.edt(dialog[0]::findNext);
		// The third search wraps round to the first match.
		assertEquals(first, table.getSelectedRow());

		Ui.edt(() -> field.setText("no such packet"));
		// A miss ends in a message box, so the call is queued with invokeLater while the test
		// thread reads the message.
		EventQueue.invokeLater(dialog[0]::findNext);
		assertEquals("\"no such packet\" was not found.", Ui.answerMessage());
		assertEquals(first, table.getSelectedRow());
	}
}
