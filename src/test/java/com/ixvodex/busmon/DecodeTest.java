/*
 * Loads packet logs into the table and checks the text each packet decodes to. This covers the
 * detail and source columns, the error mark, the timing and direction cells, the extended details
 * and the hex dumps. Two further tests feed hand-built records to follow the I2C state machine and
 * the DisplayPort AUX request and reply rules, including the rows they mark as errors.
 */
package com.ixvodex.busmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.busmon.parser.Packet;
import com.ixvodex.busmon.parser.Parser;

import java.util.List;

import org.junit.jupiter.api.Test;

class DecodeTest {

	@Test
	void everyKindOfPacketIsDecodedIntoTheTableAndItsPanes() throws Exception {
		Ui.start();
		Ui.load(Ui.sample());
		// The list has one entry per table row, in order. Newlines in the CEC details become a
		// visible \n so each row compares as a single line.
		assertEquals(List.of("Dummy Error Event", "5-Volts Turned ON", "/ RISING edge", "Request @ Last Offset",
				"Response", "Command Get VCP Feature: Luminance", "Reply VCP Feature ReplyLuminance = 50",
				"READ Bksv", "REPLY Bksv =  8B 2E 14 47 6A", "WRITE Aksv =  0F 1E 2D 3C 4B",
				"Command Get VCP Feature: Luminance", "[Missing START]", "\\nReport Physical Address",
				"\\nSet OSD Name", "\\nFeature Abort", "\\nGive Device Power Status", "\\nActive Source",
				"READ 4 Bytes", "AUX_ACK 0x12, 0xa, 0x84, 0x1", "WRITE 0xa", "AUX_ACK", "READ 1 Bytes",
				"\\ FALLING edge"), Ui.column(8).stream().map(t -> t.replace("\n", "\\n")).toList());
		assertEquals(List.of("Error", "HDMI Input #1", "Hotplug", "I2C", "I2C", "I2C", "I2C", "I2C", "I2C", "I2C",
				"I2C", "I2C", "CEC", "CEC", "CEC", "CEC", "CEC", "DPCD", "DPCD", "DPCD", "DPCD", "DPCD", "Hotplug"),
				Ui.column(6));
		// getValueAt gives the error mark wrapped in red HTML markup, which is the form FindDialog
		// strips before matching; row 14 has no mark at all.
		assertEquals("<html><span style='color:#ff0000;'>!!!</span></html>", Parser.packets.getValueAt(11, 1));
		assertEquals("!!!", Ui.cell(15, 1));
		assertEquals("", Ui.cell(14, 1));
		assertEquals("99.90", Ui.cell(4, 4));
		assertEquals("SLAVE -> MSTR", Ui.cell(4, 5));

		Packet edid = Parser.packets.getPacket(4);
		assertTrue(edid.isEDID() && edid.getExtendedDetails().contains("The slave issued a response."));
		assertTrue(edid.getHex().contains("0000  A1 00 FF FF FF FF FF FF  |"), edid.getHex());
		assertTrue(Parser.packets.getPacket(6).getExtendedDetails().contains("Opcode Luminance = 50"));
		assertTrue(Parser.packets.getPacket(8).getExtendedDetails().contains("Register 0x00 (Bksv[0]"));
		assertTrue(Parser.packets.getPacket(11).getExtendedDetails().contains(
				"The parser did not see an I2C START condition when one was expected."));
		assertTrue(Parser.packets.getPacket(18).getHex().contains("12 0A 84 01"));
		assertTrue(Parser.packets.getPacket(2).getExtendedDetails().contains("low-to-high transition on the hotplug line"));
		assertTrue(Parser.packets.getPacket(1).getExtendedDetails().contains("on interface: HDMI Input #1"));

		// A three-value record whose first value is 2 is named Program and counts as an event.
		Packet program = new Packet(new Integer[] { 2, 0, 0 }, 0);
		assertEquals("Program", Packet.getSourceName(program.getSource()));
		assertTrue(program.isEvent());
	}

	@Test
	void i2cMessagesFollowTheirStateMachine() throws Exception {
		Ui.start();
		// These four records make three rows, which are asserted just below.
		List<Packet> segment = List.of(Ui.i2c(1, 1, false, 0x60, 0x01), Ui.i2c(1, 2, false, 0xA0, 0x80),
				Ui.i2c(1, 3, true, 0xA1, 0x02, 0x03), Ui.i2c(2, 4, false));
		Ui.load(segment);
		assertEquals(List.of("E-EDID Segment 01 ", "Request @ Ofs 128", "Response"), Ui.column(8));

		Ui.start();
		// These nine records make five rows. A request that a STOP cuts short is reported as an
		// unexpected STOP and flagged as an error, and so is the VCP reply that names an invalid
		// issuer.
		Ui.load(List.of(Ui.i2c(1, 1, false, 0xA0, 0x00), Ui.i2c(2, 2, false), Ui.i2c(1, 3, false, 0x50, 0x10),
				Ui.i2c(2, 4, false), Ui.i2c(1, 5, false, 0x74, 0x08), Ui.i2c(1, 6, true, 0x75, 0x11, 0x22),
				Ui.i2c(2, 7, false), Ui.i2c(1, 8, false, 0x6F, 0x6E, 0x82, 0x01, 0x10), Ui.i2c(2, 9, false)));
		assertEquals(List.of("Request @ Last Offset[Unexpected STOP]", "I2CW 50", "READ Ri'", "REPLY Ri' =  11 22",
				"Reply Get VCP FeatureInvalid Issuer"), Ui.column(8));
		assertTrue(Parser.packets.getPacket(0).isError());
		assertTrue(Parser.packets.getPacket(1).isOther() && !Parser.packets.getPacket(1).isError());
		assertTrue(Parser.packets.getPacket(4).isError());

		Ui.start();
		Ui.load(List.of(Ui.i2c(1, 1, false, 0x74, 0x15, 0x02), Ui.i2c(2, 2, false)));
		assertTrue(Parser.packets.getPacket(0).getExtendedDetails().contains("ENABLE_1.1_FEATURES:  1"));
	}

	@Test
	void dpcdRequestsAndRepliesFollowTheirRules() throws Exception {
		Ui.start();
		// The length byte holds the byte count minus one. So 0x01 gives "READ 2 Bytes", while 0x1F
		// asks for 32, over the 16 allowed, and the row reads "Incomplete Message".
		Ui.load(List.of(dpcd(1, 10, 0x80, 0x01, 0x00, 0x01, 0x0A, 0x84), dpcd(0, 11, 0x00),
				dpcd(1, 20, 0x90, 0x00, 0x00, 0x1F), dpcd(1, 30, 0x90, 0x02, 0x00, 0x01), dpcd(0, 900, 0x00, 0x01, 0x02)));
		assertEquals(List.of("WRITE 0xa, 0x84", "AUX_ACK", "Incomplete Message", "READ 2 Bytes", "AUX_ACK 0x1, 0x2"), Ui.column(8));
		assertFalse(Parser.packets.getPacket(0).isError());
		assertTrue(Parser.packets.getPacket(2).getExtendedDetails().contains("Message Data Length of 32 exceeds maximum of 16 allowed"));
		assertTrue(Parser.packets.getPacket(4).isError());
		// The last reply arrives at timestamp 900, after the request at 30, a difference of 870,
		// and it is flagged as an error.
		assertTrue(Parser.packets.getPacket(4).getExtendedDetails().contains("Difference:  870"));

		Ui.start();
		// The replies to the two reads are decoded register by register. After the write at 30,
		// one reply is accepted, but a second reply in a row is an error.
		Ui.load(List.of(dpcd(1, 10, 0x90, 0x00, 0x00, 0x05), dpcd(0, 11, 0x00, 0x11, 0x0A, 0x84, 0x40, 0x00, 0x03),
				dpcd(1, 20, 0x96, 0x80, 0x28, 0x00), dpcd(0, 21, 0x00, 0x01), dpcd(1, 30, 0x50, 0x00, 0x50),
				dpcd(0, 31, 0x00), dpcd(0, 32, 0x00)));
		String caps = Parser.packets.getPacket(1).getExtendedDetails();
		assertTrue(caps.contains("Major Revision Number 1\n    Minor Revision Number 1\n"), caps);
		assertTrue(caps.contains("NO_AUX_HANDSHAKE_LINK_TRAINING:  No AUX Handshake Required"));
		assertTrue(caps.contains("DWN_STRM_PORT_TYPE:  Analog VGA or Analog Video over DVI-I"));
		String bcaps = Parser.packets.getPacket(3).getExtendedDetails();
		assertTrue(bcaps.contains("Does NOT Support Downstream Connections\n    HDCP_CAPABLE:  Yes"), bcaps);
		assertFalse(Parser.packets.getPacket(5).isError());
		assertTrue(Parser.packets.getPacket(6).isError());
		assertTrue(Parser.packets.getPacket(6).getExtendedDetails().contains("Cannot Reply to a Reply Message"));
	}

	/**
	 * Builds one AUX record. body[0] is 1 and body[1] is the request argument (1 or 0 in these
	 * tests). Bytes 2 and 3 stay 0, and bytes 4 and 5 hold the timestamp high byte first, so 900
	 * becomes 3 and 132. The AUX bytes follow from body[6].
	 */
	private static Packet dpcd(int request, int timestamp, int... aux) {
		int[] body = new int[6 + aux.length];
		body[0] = 1;
		body[1] = request;
		body[4] = timestamp >> 8;
		body[5] = timestamp & 0xFF;
		System.arraycopy(aux, 0, body, 6, aux.length);
		return new Packet(Ui.log(6, body), 0);
	}
}
