/*
 * Queues each File action on the event thread and, from the test thread, waits for the file
 * chooser or message dialog it opens and answers it. The tests then check the files written and
 * the table that results. They cover saving, clearing and reopening a .BMtrace trace, the
 * confirmation before overwriting, Open refusing a newer file version or a file that is not a
 * trace, the HTML export with its column order, and the EDID XML export. After a dialog is
 * answered, an empty Ui.edt job waits for the event thread to finish the rest of the action.
 */
package com.ixvodex.busmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.busmon.parser.Packet;
import com.ixvodex.busmon.parser.PacketTrace;
import com.ixvodex.busmon.parser.Parser;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceFileTest {

	@TempDir
	Path folder;

	/**
	 * The action goes through invokeLater, not invokeAndWait, so the modal dialog it opens does
	 * not block the test thread that must answer it.
	 */
	private static void run(CommandAction action) {
		EventQueue.invokeLater(() -> action.actionPerformed(null));
	}

	/**
	 * Concatenates the shown text of all nine columns, one column after another, without colour
	 * markup. Equal lists therefore mean the same table contents.
	 */
	private static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for(int column = 0; column < 9; column++) {
			rows.addAll(Ui.column(column));
		}
		return rows;
	}

	@Test
	void saveAsOpenSaveAndNewTrace() throws Exception {
		Ui.start();
		Ui.load(Ui.sample());
		List<String> shown = rows();
		// The chosen name has no extension; the file is expected as capture.BMtrace.
		File file = folder.resolve("capture").toFile();
		run(MainAppFrame.saveAsAction);
		Ui.chooseFile(file);
		Ui.edt(() -> { });
		File saved = folder.resolve("capture.BMtrace").toFile();
		assertTrue(saved.length() > 0);

		// New empties the trace and disables both Save and Save EDID.
		run(MainAppFrame.newAction);
		Ui.edt(() -> { });
		assertEquals(0, Parser.packets.getPacketCount());
		assertFalse(MainAppFrame.saveAction.isEnabled() || MainAppFrame.saveEDIDAction.isEnabled());

		// Reopening must reproduce every shown cell and enable both save actions again.
		run(MainAppFrame.openAction);
		Ui.chooseFile(saved);
		Ui.edt(() -> { });
		assertEquals(shown, rows());
		assertTrue(MainAppFrame.saveAction.isEnabled() && MainAppFrame.saveEDIDAction.isEnabled());

		// These two packets add one row, taking the sample's 23 rows to 24. Save then writes to
		// the same file, so it asks whether to overwrite, and the answer is Yes.
		Ui.load(List.of(Ui.i2c(1, 1, false, 0x50, 0x10), Ui.i2c(2, 2, false)));
		run(MainAppFrame.saveAction);
		assertEquals("capture.BMtrace exists.  Overwrite?", Ui.answerMessage());
		Ui.edt(() -> { });
		run(MainAppFrame.openAction);
		Ui.chooseFile(saved);
		Ui.edt(() -> { });
		// The reloaded trace has 24 rows, so the save wrote the added packets.
		assertEquals(24, Parser.packets.getRowCount());
	}

	@Test
	void openRefusesANewerFormatAndAFileThatIsNoTrace() throws Exception {
		Ui.start();
		File newer = folder.resolve("newer.BMtrace").toFile();
		// Only a header is written: the same major version and the next minor one. That is why the
		// expected message reads 2.8 against the program's 2.7.
		try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(newer))) {
			out.writeInt(PacketTrace.VERSION_MAJOR);
			out.writeInt(PacketTrace.VERSION_MINOR + 1);
			out.writeInt(0);
		}
		run(MainAppFrame.openAction);
		Ui.chooseFile(newer);
		assertEquals("Error Reading Packet Trace File\nFile Version 2.8 Incompatible with Program Version 2.7",
				Ui.answerMessage());

		// Plain text is not in the object-stream form written above. Only the start of the message
		// is checked, because the rest is the error text.
		File text = folder.resolve("text.BMtrace").toFile();
		Files.writeString(text.toPath(), "no trace");
		run(MainAppFrame.openAction);
		Ui.chooseFile(text);
		assertTrue(Ui.answerMessage().startsWith("There was an I/O error while attempting to read the trace file: "));
	}

	@Test
	void saveToHtmlWritesTheTableWithItsRawData() throws Exception {
		Ui.start();
		List<Packet> packets = Ui.sample();
		Ui.load(packets);
		File html = folder.resolve("report.html").toFile();
		run(MainAppFrame.saveToHTMLAction);
		Ui.chooseFile(html);
		Ui.edt(() -> { });
		String report = Files.readString(html.toPath());
		// The first row is the header, with each column name in bold.
		assertTrue(report.startsWith("<html><body><TABLE border=1><tr><td><b>Number</b></td>"));
		assertTrue(report.contains("<td><b>Details</b></td><td><b>Raw data</b></td></tr>"));
		// Splitting on "<tr>" gives one more piece than there are rows, so this counts 24 rows:
		// the header plus the sample's 23 packet rows.
		assertEquals(24, report.split("<tr>").length - 1);
		// The Details cell keeps its HTML markup, while the Raw data cell holds the packet's bytes
		// as plain hex.
		assertTrue(report.contains("REPLY Bksv =  8B 2E 14 47 6A</span></html></td><td>00758B2E14476A00</td>"));

		// Columns dragged into another order keep their names over their cells.
		Ui.edt(() -> Sniffer.window.getTable().moveColumn(8, 0));
		// The finally block restores the column order, because later tests use the same window.
		try {
			run(MainAppFrame.saveToHTMLAction);
			Ui.chooseFile(html);
			// The report file exists from the first export, so an overwrite question comes up and
			// is answered Yes.
			Ui.answerMessage();
			Ui.edt(() -> { });
			report = Files.readString(html.toPath());
			// After Details moves to view position 0, the header row follows the view order, not
			// the model order.
			assertTrue(report.startsWith("<html><body><TABLE border=1><tr><td><b>Details</b></td><td><b>Number</b></td>"), report);
		} finally {
			Ui.edt(() -> Sniffer.window.getTable().moveColumn(0, 8));
		}
	}

	@Test
	void saveEdidWritesTheBlocksOnceTheWholeEdidWasRead() throws Exception {
		Ui.start();
		List<Packet> sample = Ui.sample();
		Ui.load(sample);
		assertTrue(MainAppFrame.saveEDIDAction.isEnabled());
		File xml = folder.resolve("edid.xml").toFile();
		run(MainAppFrame.saveEDIDAction);
		Ui.chooseFile(xml);
		Ui.edt(() -> { });
		// The expected BLOCK0 text is packet 5's hex without its first four hex digits (two bytes)
		// and its last two (one byte).
		String stop = sample.get(5).getHexString();
		String edid = stop.substring(4, stop.length() - 2);
		// Only block 0 is filled, because the sample reads just the 128-byte base block.
		assertEquals(List.of("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<DATAOBJ>",
				"  <HEADER TYPE=\"DID\" VERSION=\"1.0\"></HEADER>", "  <DATA>", "    <BLOCK0>" + edid + "</BLOCK0>",
				"    <BLOCK1></BLOCK1>", "    <BLOCK2></BLOCK2>", "    <BLOCK3></BLOCK3>", "  </DATA>", "</DATAOBJ>"),
				Files.readAllLines(xml.toPath()));

		// A base block that counts one extension block: the EDID is whole after 256 bytes.
		Ui.start();
		// Each array holds the read address 0xA1 followed by 128 EDID bytes. Index 127 is
		// therefore EDID byte 126, the extension count, here set to 1.
		int[] base = new int[129];
		base[0] = 0xA1;
		base[127] = 1;
		int[] extension = new int[129];
		extension[0] = 0xA1;
		// 0x02 is the extension block's tag byte.
		extension[1] = 0x02;
		Ui.load(List.of(Ui.i2c(1, 1, true, base), Ui.i2c(2, 2, false)));
		// The base block announces one extension that has not been read yet, so Save EDID stays
		// disabled.
		assertFalse(MainAppFrame.saveEDIDAction.isEnabled());
		Ui.load(List.of(Ui.i2c(1, 3, true, extension), Ui.i2c(2, 4, false)));
		assertTrue(MainAppFrame.saveEDIDAction.isEnabled());
		run(MainAppFrame.saveEDIDAction);
		Ui.chooseFile(xml);
		Ui.edt(() -> { });
		// Block 1 is the extension's 128 bytes: 02 followed by 127 zero bytes.
		assertTrue(Files.readString(xml.toPath()).contains("<BLOCK1>02" + "00".repeat(127) + "</BLOCK1>"));
	}
}
