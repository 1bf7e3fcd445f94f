package com.ixvodex.busmon;

import analyzer.AnalyzerStandIn;
import com.ixvodex.busmon.parser.CECDataBlock;
import com.ixvodex.busmon.parser.DPCDDataBlock;
import com.ixvodex.busmon.parser.I2CDataBlock;
import com.ixvodex.busmon.parser.I2CMessage;
import com.ixvodex.busmon.parser.Packet;
import com.ixvodex.busmon.parser.Parser;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

/**
 * Test helpers: the program started as a user starts it, its components, its
 * dialogs, and log packets made from bytes.
 */
final class Ui {

	static final File SAMPLE = new File("stubs/sample.capture");

	/** Starts the program once, through its start class. */
	static synchronized void start() throws Exception {
		// The program starts only once; later calls only reset its state.
		if(Sniffer.window == null) {
			Sniffer.main(new String[0]);
		}
		// Everything below is static and outlives a test, so packets, parser state, filters, modes
		// and selection go back to their start values.
		edt(() -> {
			Parser.packets.clear();
			I2CDataBlock.resetParser();
			CECDataBlock.resetParser();
			DPCDDataBlock.resetParser();
			I2CMessage.resetEDID();
			for(ToggleAction filter : new ToggleAction[] { MainAppFrame.filterEDIDAction, MainAppFrame.filterDDCCIAction,
					MainAppFrame.filterHDCPAction, MainAppFrame.filterCECAction, MainAppFrame.filterDPCDAction,
					MainAppFrame.filterEventsAction, MainAppFrame.filterOtherAction }) {
				filter.setValue(true);
			}
			MainAppFrame.errorsOnlyAction.setValue(false);
			MainAppFrame.deltaTimeAction.setValue(false);
			MainAppFrame.togglePauseAction.setValue(false);
			MainAppFrame.deltaTimeStartIndex = -1;
			Sniffer.window.getTableSelectionModel().clearSelection();
			Parser.packets.updateFilteredTrace();
		});
		// Waits for events that the reset itself queued.
		edt(() -> { });
	}

	static void edt(Runnable job) throws Exception {
		EventQueue.invokeAndWait(job);
	}

	/** The first component under the container of the type that passes the test. */
	static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		// A JMenu keeps its items in its popup, which getComponents does not return.
		for(Component c : container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents()) {
			if(type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if(c instanceof Container) {
				T found = find((Container) c, type, test);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Clicks a button on the event thread and waits for what it does. */
	static void click(AbstractButton button) throws Exception {
		edt(button::doClick);
	}

	/** Waits for a showing dialog that holds a component of the type. */
	static <T extends Component> T awaitDialog(Class<T> type) throws Exception {
		// Polls for up to 200 × 50 ms = 10 seconds.
		for(int i = 0; i < 200; i++) {
			for(Window w : Window.getWindows()) {
				// Dialogs that were hidden but not yet disposed can still be listed, so only
				// showing ones count.
				if(w instanceof JDialog && w.isShowing()) {
					T found = find(((JDialog) w).getContentPane(), type, c -> true);
					if(found != null) {
						return found;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName() + " showed");
	}

	/** Waits for a message or confirm dialog, answers it with OK/Yes, and returns its text. */
	static String answerMessage() throws Exception {
		JOptionPane pane = awaitDialog(JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		// YES_OPTION equals OK_OPTION, so this answers both message and confirm dialogs. Setting
		// the value closes the dialog.
		edt(() -> pane.setValue(JOptionPane.YES_OPTION));
		return message;
	}

	/** Waits for a file chooser and chooses the file in it. */
	static void chooseFile(File file) throws Exception {
		JFileChooser chooser = awaitDialog(JFileChooser.class);
		// Swing components are changed only on the event thread.
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Connects through the Connect dialog's own button, to the address it offers. */
	static ConnectDialog connect() throws Exception {
		ConnectDialog[] dialog = new ConnectDialog[1];
		edt(() -> dialog[0] = new ConnectDialog(Sniffer.window, true));
		click(button(dialog[0].getContentPane(), "Connect"));
		return dialog[0];
	}

	/** The shown text of a cell of the packet table, without its colour markup. */
	static String cell(int row, int column) {
		// Strips only a leading <html><span …> and a trailing </span></html>, so "<html><span
		// style=x>EDID</span></html>" gives "EDID".
		return Parser.packets.getValueAt(row, column).toString().replaceAll("^<html><span[^>]*>|</span></html>$", "");
	}

	/** The shown texts of one column of the packet table. */
	static List<String> column(int column) {
		List<String> texts = new ArrayList<String>();
		for(int row = 0; row < Parser.packets.getRowCount(); row++) {
			texts.add(cell(row, column));
		}
		return texts;
	}

	static Integer[] ints(byte[] bytes) {
		Integer[] result = new Integer[bytes.length];
		for(int i = 0; i < bytes.length; i++) {
			// Masking makes bytes unsigned: (byte) 0xEC gives 236, not -20.
			result[i] = bytes[i] & 0xFF;
		}
		return result;
	}

	/** The packets of the sample capture file, parsed in order. */
	static List<Packet> sample() throws Exception {
		List<Packet> packets = new ArrayList<Packet>();
		for(byte[] b : AnalyzerStandIn.readCapture(SAMPLE)) {
			// The list size before the add numbers the packets 0, 1, 2 and so on.
			packets.add(new Packet(ints(b), packets.size()));
		}
		return packets;
	}

	/** Adds the packets to the trace as the parser does. */
	static void load(List<Packet> packets) throws Exception {
		// Packets go into the trace on the event thread, as the table model is read there.
		edt(() -> packets.forEach(Parser.packets::add));
		// Waits for the table updates that the adds queued.
		edt(() -> { });
	}

	/** A log packet: version 1, source, length, body. */
	static Integer[] log(int source, int... body) {
		// Layout: version, source as two bytes, body length as four bytes (both big-endian), then
		// the body. log(2, 7, 9) gives 1, 0, 2, 0, 0, 0, 2, 7, 9.
		Vector<Integer> packet = new Vector<Integer>();
		packet.add(1);
		packet.add(source >> 8);
		packet.add(source & 0xFF);
		for(int shift = 24; shift >= 0; shift -= 8) {
			packet.add((body.length >> shift) & 0xFF);
		}
		for(int b : body) {
			packet.add(b);
		}
		return packet.toArray(new Integer[0]);
	}

	/** An I2C log packet of DDC port 1: event, timestamp, bytes (all acknowledged but a last one read). */
	static Packet i2c(int event, int timestamp, boolean lastRead, int... data) {
		// 10 header bytes and then 4 bytes per data byte. The length in body[8..9] holds only 16
		// bits, so at most 16383 data bytes.
		int[] body = new int[10 + 4 * data.length];
		body[0] = event;
		body[1] = 1;
		body[5] = timestamp;
		body[8] = (4 * data.length) >> 8;
		body[9] = (4 * data.length) & 0xFF;
		for(int i = 0; i < data.length; i++) {
			body[10 + 4 * i] = data[i];
			// 1 marks an acknowledged byte. Only the last byte of a read gets 0.
			body[11 + 4 * i] = (lastRead && i == data.length - 1) ? 0 : 1;
			body[12 + 4 * i] = 0x01;
			body[13 + 4 * i] = 0xEC;
		}
		return new Packet(log(2, body), 0);
	}

	/** The bit packets of a CEC message on port 1; acks holds the ACK bit of each byte. */
	static List<Packet> cec(int[] bytes, int[] acks) {
		return cec(bytes, acks, true);
	}

	/** The same, ending with bus idle or, if not idle, left for the next start bit to end. */
	static List<Packet> cec(int[] bytes, int[] acks, boolean idle) {
		List<Packet> bits = new ArrayList<Packet>();
		// Each message starts with this start-bit packet. Low plus high is 450 here, against 240
		// for a data bit.
		bits.add(cecBit(370, 80));
		for(int n = 0; n < bytes.length; n++) {
			for(int k = 0; k < 10; k++) {
				// Bits 0 to 7 are the byte, most significant bit first. Bit 8 is set only on the
				// last byte. Bit 9 is the byte's ACK from acks.
				int bit = k < 8 ? (bytes[n] >> (7 - k)) & 1 : k == 8 ? (n == bytes.length - 1 ? 1 : 0) : acks[n];
				int low = bit == 1 ? 60 : 150;
				// Each bit has low + high = 240, except the last bit of an idle-ended message,
				// which has 800.
				bits.add(cecBit(low, (idle && n == bytes.length - 1 && k == 9 ? 800 : 240) - low));
			}
		}
		return bits;
	}

	private static Packet cecBit(int low, int high) {
		// high goes in bits 20 to 31 and low in bits 8 to 19, so each fits only below 4096. The
		// three upper bytes are sent high first. For low 60 and high 180: 0x0B403C00, sent as 0B
		// 40 3C.
		int timing = (high << 20) | (low << 8);
		return new Packet(log(1, 1, 0, 0, 0, 100, timing >>> 24, (timing >> 16) & 0xFF, (timing >> 8) & 0xFF, 0), 0);
	}
}
