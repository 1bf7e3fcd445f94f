/*
 * Checks the stand-alone file dialog and the file-type panel that switches the chooser's filter
 * and file name. It also checks the plain cell values and the HTML report of a packet trace.
 */
package com.ixvodex.busmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.busmon.parser.HDMIPacketTrace;
import com.ixvodex.busmon.parser.Parser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class OtherPartsTest {

	@Test
	void fileDialogMainShowsADialogHoldingAFileChooser() throws Exception {
		Ui.start();
		FileDialog.main(new String[0]);
		JFileChooser chooser = Ui.awaitDialog(JFileChooser.class);
		assertTrue(SwingUtilities.getWindowAncestor(chooser) instanceof FileDialog);
		Ui.edt(() -> SwingUtilities.getWindowAncestor(chooser).dispose());
	}

	@Test
	void fileTypePanelSwitchesTheFilterAndTheExtension() throws Exception {
		Ui.start();
		JFileChooser chooser = new JFileChooser();
		TraceFileFormatAccessory accessory = new TraceFileFormatAccessory(chooser);
		chooser.setSelectedFile(null);
		// With no file selected, the new name is built from MainAppFrame.openFile. It is set only
		// around the click and cleared straight after so that it does not reach later steps.
		MainAppFrame.openFile = new File("capture.BMtrace");
		Ui.click(Ui.button(accessory, "HTML"));
		MainAppFrame.openFile = null;
		assertEquals("HTML Files (.html)", chooser.getFileFilter().getDescription());
		assertEquals("capture.html", chooser.getSelectedFile().getName());
		assertEquals(TraceFileFormatType.HTML, accessory.GetFileFormatType());
		// ExtensionFilter lowercases both sides, so REPORT.HTML passes, while the trace extension
		// does not.
		assertTrue(chooser.getFileFilter().accept(new File("REPORT.HTML")));
		assertTrue(!chooser.getFileFilter().accept(new File("capture.BMtrace")));
		chooser.setSelectedFile(null);
		Ui.click(Ui.button(accessory, "EDID"));
		// With no file selected and openFile cleared, EDID falls back to default.xml.
		assertEquals("default.xml", chooser.getSelectedFile().getName());
		assertEquals(TraceFileFormatType.EDID, accessory.GetFileFormatType());
		chooser.setSelectedFile(new File("mytrace.BMtrace"));
		Ui.click(Ui.button(accessory, "HTML"));
		// A selected file keeps its base name under the new extension, so mytrace.BMtrace becomes
		// mytrace.html.
		assertEquals("mytrace.html", chooser.getSelectedFile().getName());
	}

	@Test
	void hdmiTraceGivesPlainValuesAndAnHtmlReport() throws Exception {
		Ui.start();
		HDMIPacketTrace trace = new HDMIPacketTrace();
		Ui.edt(() -> {
			try {
				Ui.sample().forEach(trace::add);
				Ui.sample().forEach(Parser.packets::add);
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		});
		Ui.edt(() -> { });
		// getValueAt with true gives plain text, "!!!" without the markup, matching what the table
		// shows.
		assertEquals("!!!", trace.getValueAt(0, 1, true));
		assertEquals("REPLY Bksv =  8B 2E 14 47 6A", trace.getValueAt(8, 8, true));
		assertEquals(Ui.cell(8, 8), trace.getValueAt(8, 8, true));
		String html = trace.saveToHtml().toString();
		assertTrue(html.contains("<td class=\"headerinfoleft\">REPORT DATE</td>"));
		assertTrue(html.contains("<td class=\"hdcp\">REPLY Bksv =  8B 2E 14 47 6A</td>"));
		assertTrue(html.contains("<td class=\"error\">[Missing START]</td>"));
		// The number of split pieces minus one counts the row starts: 23 sample packets plus 2
		// further rows.
		assertEquals(2 + 23, html.split("<tr>\n<td").length - 1);
	}
}
