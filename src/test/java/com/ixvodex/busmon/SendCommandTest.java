/*
 * Sends commands through the Send Command dialog before and after connecting, and checks the
 * transcript of commands and replies.
 */
package com.ixvodex.busmon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import analyzer.AnalyzerStandIn;
import com.ixvodex.busmon.parser.Parser;

import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class SendCommandTest {

	@Test
	void aCommandReachesTheAnalyzerAndItsReplyIsShown() throws Exception {
		Ui.start();
		AnalyzerStandIn analyzer = new AnalyzerStandIn(new String[] { "DDC 1", "DDC 2" }, new String[] { "ADM 1" },
				new String[] { "CEC 1" }, List.of());
		analyzer.start();
		SendCommandDialog[] dialog = new SendCommandDialog[1];
		Ui.edt(() -> dialog[0] = new SendCommandDialog(Sniffer.window, false));
		JTextField command = Ui.find(dialog[0].getContentPane(), JTextField.class, f -> true);
		JTextArea replies = Ui.find(dialog[0].getContentPane(), JTextArea.class, a -> true);
		try {
			Ui.edt(() -> command.setText("DDCX:NDDC?"));
			Ui.click(Ui.button(dialog[0].getContentPane(), "Send"));
			// Before connecting, the reply starts with "Error: Not connected". The regex removes
			// that whole exchange, and nothing else may be left.
			assertEquals("", replies.getText().replaceFirst("^> DDCX:NDDC\\?\n< Error: Not connected.*\n", ""));

			Ui.connect();
			Ui.edt(() -> replies.setText(""));
			// The field still holds DDCX:NDDC?, so Send repeats it. The analyzer's two DDC names
			// give the reply 2.
			Ui.click(Ui.button(dialog[0].getContentPane(), "Send"));
			Ui.edt(() -> command.setText("DDC2:PNAM?"));
			// Enter in the field sends the command just as the Send button does.
			Ui.edt(() -> command.postActionEvent());
			Ui.edt(() -> command.setText("BOGUS"));
			Ui.click(Ui.button(dialog[0].getContentPane(), "Send"));
			assertEquals("> DDCX:NDDC?\n< 2\n> DDC2:PNAM?\n< DDC 2\n> BOGUS\n< Error: ERR unknown command: BOGUS\n",
					replies.getText());
		} finally {
			Parser.connection.disconnect();
			analyzer.stop();
		}
	}
}
