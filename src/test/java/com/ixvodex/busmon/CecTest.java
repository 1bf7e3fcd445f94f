/*
 * Checks how CEC bit packets are put together into messages and decoded. It covers header names
 * and direction, opcode names, operands decoded per opcode, and the timestamp kept by a message
 * that the next start bit ends. It also covers two error cases: a missing acknowledgement and a
 * message too short for its opcode.
 */
package com.ixvodex.busmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.busmon.parser.CECDataBlock;
import com.ixvodex.busmon.parser.Packet;

import java.util.List;

import org.junit.jupiter.api.Test;

class CecTest {

	/** Decodes a message from its bit packets; returns the packet that completes it. */
	private static Packet decode(int[] bytes, int[] acks) throws Exception {
		Ui.start();
		List<Packet> bits = Ui.cec(bytes, acks);
		// Only the last packet is used here; an empty list would throw here, since the index would
		// be -1.
		return bits.get(bits.size() - 1);
	}

	/**
	 * Every byte gets the same acknowledgement value. The value 1 leaves the broadcast message in
	 * the first test free of errors, yet makes the lone directed header in the error test an
	 * error.
	 */
	private static int[] acked(int length, int ack) {
		int[] acks = new int[length];
		java.util.Arrays.fill(acks, ack);
		return acks;
	}

	@Test
	void bitPacketsDecodeToAMessageWithItsNamesAndOperands() throws Exception {
		Packet packet = decode(new int[] { 0x4F, 0x84, 0x10, 0x00, 0x04 }, acked(5, 1));
		assertTrue(packet.isCEC());
		assertFalse(packet.isError());
		assertTrue(packet.getDetails().endsWith("Report Physical Address"));
		assertTrue(packet.getDirection().equals("Playback Device 1 -> Unregistered/Broadcast"));
		String details = packet.getExtendedDetails();
		assertTrue(details.contains("Message source:       Playback Device 1 (0x4)"), details);
		assertTrue(details.contains("Message opcode:       Report Physical Address (0x84)"));
		assertTrue(details.contains("Physical Address:   1.0.0.0\n  Device Type:        Playback Device"));

		// A message ended by the next start bit keeps the timestamp of its block.
		Ui.start();
		// The Standby message is taken from this first call's packets, and the call below supplies
		// the start that ends it; its timestamp is expected to be 100.
		List<Packet> standby = Ui.cec(new int[] { 0x40, 0x36 }, acked(2, 0), false);
		Ui.cec(new int[] { 0x40 }, acked(1, 1));
		Packet ended = standby.get(standby.size() - 1);
		assertTrue(ended.getDetails().endsWith("Standby"), ended.getDetails());
		assertEquals(100, ended.getTimestamp());
	}

	@Test
	void operandsAreDecodedByTheirSpecification() throws Exception {
		String abort = decode(new int[] { 0x04, 0x00, 0x8F, 0x04 }, acked(4, 0)).getExtendedDetails();
		assertTrue(abort.contains("Feature Opcode:     Give Device Power Status\n  Abort Reason:       Refused"), abort);

		String name = decode(new int[] { 0x40, 0x47, 'P', 'l', 'a', 'y' }, acked(6, 0)).getExtendedDetails();
		assertTrue(name.contains("OSD Name:           Play\n"));

		// Day 25 and month 12 are shown as 25 and December. The bytes 0x20 0x30 give the time
		// 20:30 and 0x01 0x30 give the duration 1:30, each hex digit read as a decimal digit.
		String timer = decode(new int[] { 0x01, 0x34, 25, 12, 0x20, 0x30, 0x01, 0x30, 0x05, 0x02, 0x1D, 0x70, 0x03 },
				acked(13, 0)).getExtendedDetails();
		assertTrue(timer.contains("Day of Month:     25\n    Month of Year:    December\n    Start time:       20:30"), timer);
		assertTrue(timer.contains("Duration:           1:30\n  Recording Sequence: Every Sunday Tuesday"));
		assertTrue(timer.contains("Broadcast Type:   Terrestrial\n    Frequency:        471.0000 MHz\n    Broadcast System: NTSC M"));

		// 0xB2 is 1011 0010 in binary. The top bit gives "Mute on" and the low seven bits, 0x32,
		// give volume 50%.
		String status = decode(new int[] { 0x50, 0x7A, 0xB2 }, acked(3, 0)).getExtendedDetails();
		assertTrue(status.contains("Audio Status:       Mute on, volume 50%"));

		String undefined = decode(new int[] { 0x40, 0x44, 0x0E }, acked(3, 0)).getExtendedDetails();
		// A UI code with no name still decodes, shown as undefined together with its hex value.
		assertTrue(undefined.contains("UI Command:         Undefined user control code (0x0E)"));

		String service = decode(new int[] { 0x03, 0x93, 0x1B, 0x12, 0x34, 0x00, 0x05, 0x20, 0x01 },
				acked(9, 0)).getExtendedDetails();
		assertTrue(service.contains("DVB-T TSID=1234 SID=0005 ONID=2001"), service);

		String tuner = decode(new int[] { 0x30, 0x07, 0x82, 0x02, 0x1D, 0x70, 0x03 }, acked(7, 0)).getExtendedDetails();
		assertTrue(tuner.contains("Being used for recording, Displaying Analogue Tuner\n"), tuner);
	}

	@Test
	void anUnacknowledgedHeaderAndATooShortMessageAreErrors() throws Exception {
		Packet ping = decode(new int[] { 0x40 }, acked(1, 1));
		assertTrue(ping.isError());
		assertTrue(ping.getDetails().endsWith("CEC Ping or UnACKed Header"));
		assertTrue(((CECDataBlock) ping.getDataBlock()).getErrorDetails().contains("missing one or more acknowledgements"));

		// This has the same opcode and feature bytes, 0x00 then 0x8F, as the abort message above
		// but lacks its last operand byte. Decoding therefore stops in the middle of the operands
		// and the packet is flagged.
		Packet shortAbort = decode(new int[] { 0x40, 0x00, 0x8F }, acked(3, 0));
		assertTrue(shortAbort.isError());
		String details = shortAbort.getExtendedDetails();
		assertTrue(details.contains("The message was shorter than the opcode it contains will allow."));
		assertTrue(details.contains("Error: The message unexpectedly ended in the middle of parsing opcode parameters."));
	}
}
