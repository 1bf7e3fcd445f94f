/*
 * Decodes one captured DisplayPort AUX packet, held as an Integer array, into a message object,
 * and formats register contents as text. The constructor reads the source ID, direction flag and
 * timestamp from fixed header slots. Then parse dispatches on direction and on the first payload
 * byte at index 13 to the request, reply, hot-plug or preamble decoder, and each walks the payload
 * with a small state machine to set aMessage. Static fields carry state between blocks: sLastBlock
 * lets an ACK reply be classed as native or I2C from the block before it, and sVH builds
 * multi-byte HDCP values across calls, so blocks must be built in capture order. Static helpers
 * turn register addresses plus a data byte into labelled text and classify address ranges.
 */
package com.ixvodex.busmon.parser.DisplayPort;

import com.ixvodex.busmon.parser.DataBlock;
import com.ixvodex.busmon.parser.TypeConverter;

import java.util.StringTokenizer;

/**
 * Each instance wraps one packet; the DataBlock overrides mostly delegate to aMessage and fall
 * back to an empty string, false or "UNDEFINED" when no message could be decoded.
 */
public class DisplayPortDataBlock extends DataBlock
{

	/**
	 * States for the parse methods; parsingState holds one of them while a parse loop runs, and
	 * the values only need to be distinct within the switch that reads them.
	 */
	private static final int PARSING_STATE_NATIVE_GET_REQUEST_COMMAND = 1;
	private static final int PARSING_STATE_NATIVE_GET_REQUEST_ADDRESS = 2;
	private static final int PARSING_STATE_NATIVE_GET_REQUEST_LENGTH = 3;
	private static final int PARSING_STATE_NATIVE_GET_REQUEST_WRITE_BYTES = 4;

	private static final int PARSING_STATE_I2C_GET_REQUEST_COMMAND = 5;
	private static final int PARSING_STATE_I2C_GET_REQUEST_ADDRESS = 6;
	private static final int PARSING_STATE_I2C_GET_REQUEST_LENGTH = 7;
	private static final int PARSING_STATE_I2C_GET_REQUEST_WRITE_BYTES = 8;

	private static final int PARSING_STATE_I2C_GET_REPLY_COMMAND = 13;
	private static final int PARSING_STATE_GET_REPLY_BYTES = 14;

	/**
	 * Compared against the high nibble of the first request byte after a cast to byte, so 0x90
	 * matches as the byte value -112.
	 */
	private static final byte NATIVE_READ = (byte) 0x90;
	private static final byte NATIVE_WRITE = (byte) 0x80;

	/**
	 * 0x40 is the same bit parseNonNativeRequest tests for its mot flag, and 0x30 covers the two
	 * bits it uses to pick write, read or status update; that method tests literal values rather
	 * than these constants.
	 */
	private static final byte I2C_OVER_AUX_REQUEST_MOT_MASK = 0x40;
	private static final byte I2C_OVER_AUX_REQUEST_MOT = I2C_OVER_AUX_REQUEST_MOT_MASK;

	private static final byte I2C_OVER_AUX_REQUEST_MASK = 0x30;
	private static final byte I2C_OVER_AUX_REQUEST_WRITE = 0x00;
	private static final byte I2C_OVER_AUX_REQUEST_READ = (byte) 0x10;
	private static final byte I2C_OVER_AUX_REQUEST_STATUS_UPDATE_REQUEST = (byte) 0x20;

	/**
	 * Reply codes matched by parseAuxReply after the first reply byte is narrowed to a byte, so
	 * the 0x80 in I2C_DEFER is -128 as a byte and still matches. A code of zero is split further
	 * into a native or I2C ACK by looking at the previous block.
	 */
	private static final byte AUX_ACK = 0;
	private static final byte AUX_NACK = 0x10;
	private static final byte AUX_DEFER = 0x20;

	private static final byte I2C_NACK = 0x40;
	private static final byte I2C_DEFER = (byte) 0x80;

	/**
	 * Most recent block whose message decoded and is not a preamble. The constructor sets it only
	 * after parsing, so while parsing it still refers to the block before. It is read by
	 * wasLastBlockNative, lastBlockAddress, getWorkingMessage and the previous-timestamp step, is
	 * shared by all instances, and is cleared only by resetParser.
	 */
	protected static DisplayPortDataBlock sLastBlock = null;
	/**
	 * Most recent block decoded as a hot-plug message; resetParser leaves it set.
	 */
	protected static DisplayPortDataBlock sLastHotPlugBlock = null;

	/**
	 * Current state of whichever parse method is running; each resets it on entry, so it carries
	 * nothing between blocks.
	 */
	private int parsingState;

	protected long aTimestamp;
	/**
	 * Timestamp of sLastBlock at construction, or 0 for the first block after a reset.
	 */
	protected long aPreviousBlockTimestamp;
	/**
	 * Copied from aMessage.getDetails() once parsing succeeds; it stays null when no message was
	 * decoded, and getDetails returns it unchanged.
	 */
	protected String aParsedMessageDetails;
	protected int aSourceID;
	protected DisplayPortDirection aDirection;
	protected DisplayPortMessage aMessage;
	/**
	 * Private copy of the constructor argument, made with clone, so later changes to the caller's
	 * array do not reach it.
	 */
	protected Integer[] aRawPacket;


	// DisplayPort
	// ===========

	// Constructor
	// -----------
	public DisplayPortDataBlock(Integer[] packetData)
	{
		// The packet must reach at least index 13, the first payload byte that every parse path
		// reads. Slot 7 is the source ID, slot 8 is 1 for a request and anything else for a reply,
		// and the timestamp is composed starting at slot 9.
		aRawPacket = packetData.clone();
		aSourceID = packetData[ 7 ];
		aDirection = (packetData[ 8 ] == 1)? DisplayPortDirection.REQUEST : DisplayPortDirection.REPLY;
		aTimestamp = TypeConverter.composeLong(packetData, 9);
		// Read before parse and before sLastBlock is replaced, so it holds the previous block's
		// time, not this one's.
		aPreviousBlockTimestamp = (sLastBlock == null) ? 0 : sLastBlock.getTimestamp();
		aMessage = null;

		// Parsing runs while sLastBlock still names the preceding block, which parseAuxReply
		// relies on to tell a native ACK from an I2C ACK.
		parse(packetData);
		if (aMessage != null)
		{
			aParsedMessageDetails = aMessage.getDetails();

			// Preambles are skipped so that a reply after a preamble is still matched against the
			// real request; blocks with no decoded message never become sLastBlock either.
			if (aMessage.getMessageType() != DisplayPortMessageType.PREAMBLE)
				sLastBlock  = this;

			if (aMessage.getMessageType() == DisplayPortMessageType.HOTPLUG)
				sLastHotPlugBlock = this;
		}
	}


	// Supporting Methods
	// ------------------
	public String getHexRepresentation(Integer[] data)
	{
		// Builds a hex dump with eight bytes per row: a four-digit hex offset, each byte as two
		// hex digits, then " | " and an ASCII column. In that column, codes 33 to 126 print as
		// characters and everything else, space included, prints as a dot. For 10 bytes the rows
		// start at 0000 and 0008, and the second row is padded by 7 - (9 % 8) = 6 empty slots so
		// its ASCII column lines up.
		StringBuffer result = new StringBuffer("");
		StringBuffer hex = new StringBuffer();
		StringBuffer ascii = new StringBuffer();
		Integer b = 0;
		boolean newLine = false;
		int byteNum = 0;

		// Handle potentially un-used (null or bad datablock being passed to this method) block.
		//
		if (data == null || data.length == 0)
		{
			result.append("No datablock contents.");
			return result.toString();
		}

		result.append(String.format("Length: %d bytes\n\n", data.length));

		result.append("Addr  Data Bytes (Hex)           ASCII Representation\n");

		for (int i = 0; i < data.length; ++i)
		{
			b = data[ i ];

			// Reaching a multiple of eight flushes the previous row's hex and ASCII text into
			// result before the new offset is written.
			if ((i % 8) == 0)
				newLine = true;
			if (newLine == true && i != 0)
			{
				for (int k = 0; k < (7 - ((i - 1) % 8)); ++k)
				{
					hex.append("   ");
					ascii.append("  ");
				}
				if (hex != null)
					result.append(hex);
				if (ascii != null)
				{
					result.append(" | ");
					result.append(ascii);
				}
				result.append('\n');
				hex = new StringBuffer();
				ascii = new StringBuffer();
			}
			if (newLine == true)
			{
				byteNum = i;
				result.append(String.format("%04X  ", byteNum));
				for (int k = 0; k < (byteNum % 8); ++k)
				{
					hex.append("   ");
					ascii.append("  ");
				}
				newLine = false;
			}
			hex.append(String.format("%02X ", b));
			if (b > 32 && b < 127)
				ascii.append(String.format("%c ", b));
			else
				ascii.append(". ");
		}
		// Pads the final, possibly partial row; a full last row, such as 16 bytes, gives 7 - (15 %
		// 8) = 0 padding.
		for (int k = 0; k < (7 - ((data.length - 1) % 8)); ++k)
		{
			hex.append("   ");
			ascii.append("  ");
		}
		if (hex != null)
			result.append(hex);
		if (ascii != null)
		{
			result.append(" | ");
			result.append(ascii);
		}

		return result.toString();
	}

	private void parse(Integer[] packetData)
	{
		// Direction was set from slot 8 in the constructor before this is called.
		if (aDirection == DisplayPortDirection.REQUEST)
			parseRequest(packetData);
		else
			parseReply(packetData);
	}

	private void parseRequest(Integer[] packetData)
	{
		// Bit 7 of the first payload byte set means a native request, e.g. 0x90 or 0x80; clear
		// means an I2C-over-AUX request such as 0x50.
		if ((packetData[ 13 ] & 0x80) == 0x80)
			parseNativeRequest(packetData);
		else
			parseNonNativeRequest(packetData);
	}

	private void parseReply(Integer[] packetData)
	{
		// Only the low nibble is tested: 2 selects hot-plug, 1 a preamble, and every other value
		// goes to the AUX reply decoder, including the reply codes 0x00, 0x10, 0x20, 0x40 and
		// 0x80, whose low nibble is 0.
		if ((packetData[ 13 ] & 0x0F) == 2)
			parseHotPlug(packetData);
		else if ((packetData[ 13 ] & 0x0F) == 1)
			parsePreamble(packetData);
		else
			parseAuxReply(packetData);
	}

	private void parsePreamble(Integer[] packetData)
	{
		int preambleWidth = 0;

		// The preamble width is read from the payload starting at slot 14.
		preambleWidth = TypeConverter.IntegerArrayToInt(packetData, 14);

		aMessage = new DisplayPortPreambleMessage(DisplayPortMessageType.PREAMBLE, preambleWidth);
	}

	private void parseHotPlug(Integer[] packetData)
	{
		// Slot 14 equal to 2 is a falling edge and 1 a rising edge. Any other value leaves
		// aMessage null, so the block gets no details and never becomes sLastBlock or
		// sLastHotPlugBlock.
		if (packetData[ 14 ] == 2)
			aMessage = new DisplayPortHotPlugMessage(DisplayPortMessageType.HOTPLUG,
													 DisplayPortHotPlugMessage.DisplayPortHotPlugType.FALLING_EDGE);
		else if (packetData[ 14 ] == 1)
			aMessage = new DisplayPortHotPlugMessage(DisplayPortMessageType.HOTPLUG,
													 DisplayPortHotPlugMessage.DisplayPortHotPlugType.RISING_EDGE);

	}

	@Override
	public String getDetails()
	{
		return aParsedMessageDetails;
	}


	@Override
	public String getSummary()
	{
		if (aMessage != null)
			return aMessage.getSummary();
		return "";
	}


	@Override
	public String getType()
	{
		if (aMessage != null)
			return aMessage.getMessageTypeText();
		return "UNDEFINED";
	}


	@Override
	public boolean isError()
	{
		if (aMessage != null)
			return aMessage.isError();
		return false;
	}

	/**
	 * Walks the payload from slot 13. The first byte holds the command nibble and address bits
	 * 19-16, the next two hold address bits 15-8 and 7-0, then comes a length byte holding count
	 * minus one, and for writes that many data bytes follow. For example 0x92, 0x00, 0x10, 0x0F
	 * decodes as a native read of 16 bytes at 0x20010.
	 */
	private void parseNativeRequest(Integer[] packetData)
	{
		int command = 0;
		byte addressHi = 0;
		byte addressMid = 0;
		byte addressLo = 0;
		int length = 0;
		byte[] writeBytes = null;
		int address = 0;
		boolean receivedMid = false;
		int writeBytesReceived = 0;
		int writeBytesExpected = 0;

		parsingState = PARSING_STATE_NATIVE_GET_REQUEST_COMMAND;

		for (int i = 13; i < packetData.length; ++i)
		{
			int b = packetData[ i ];

			switch (parsingState)
			{
			case PARSING_STATE_NATIVE_GET_REQUEST_COMMAND:
				// The cast to byte is needed because both constants are negative as bytes; a
				// nibble other than 9 or 8 leaves command at 0, and then the length step builds no
				// message.
				if (((byte) (b & 0xF0)) == NATIVE_READ)
					command = DisplayPortMessageType.NATIVE_READ_REQUEST;
				else if (((byte) (b & 0xF0)) == NATIVE_WRITE)
					command = DisplayPortMessageType.NATIVE_WRITE_REQUEST;
				addressHi = (byte) (b & 0x0F);
				parsingState = PARSING_STATE_NATIVE_GET_REQUEST_ADDRESS;
			break;

			case PARSING_STATE_NATIVE_GET_REQUEST_ADDRESS:
				// The address state is entered twice, and receivedMid tells the middle byte from
				// the low byte.
				if (!receivedMid)
				{
					addressMid = (byte) b;
					receivedMid = true;
					parsingState = PARSING_STATE_NATIVE_GET_REQUEST_ADDRESS;
				}
				else
				{
					addressLo = (byte) b;
					parsingState = PARSING_STATE_NATIVE_GET_REQUEST_LENGTH;
				}
			break;

			case PARSING_STATE_NATIVE_GET_REQUEST_LENGTH:
				// The length is sent as count minus one, so 0x00 means one byte and 0x0F means
				// sixteen.
				length = b + 1;
				// A read carries no data, so its message is complete at the length byte.
				if (command == DisplayPortMessageType.NATIVE_READ_REQUEST)
				{
					address = convertAddress(addressHi, addressMid, addressLo);
					aMessage = new DisplayPortRequestMessage(command, address, length, null, false);
				}
				else if (command == DisplayPortMessageType.NATIVE_WRITE_REQUEST)
				{
					// For a write the buffer is sized from the length byte, and the message is
					// built only once that many data bytes have arrived; a packet that ends early
					// leaves aMessage null.
					writeBytes = new byte[ length ];
					writeBytesReceived = 0;
					writeBytesExpected = length;
					parsingState = PARSING_STATE_NATIVE_GET_REQUEST_WRITE_BYTES;
				}
			break;

			case PARSING_STATE_NATIVE_GET_REQUEST_WRITE_BYTES:
				writeBytes[ writeBytesReceived ] = (byte) b;
				++writeBytesReceived;
				if (writeBytesReceived < writeBytesExpected)
					parsingState = PARSING_STATE_NATIVE_GET_REQUEST_WRITE_BYTES;
				else
				{
					address = convertAddress(addressHi, addressMid, addressLo);
					aMessage = new DisplayPortRequestMessage(command, address, length, writeBytes, false);
				}
			break;
			}
		}
	}

	/**
	 * Same walk for I2C-over-AUX requests: the first byte gives the request kind in bits 5-4 and
	 * the mot flag in bit 6, and the next byte is passed over. The byte after that becomes the
	 * address, then comes a length byte holding count minus one, and for writes the data bytes.
	 * For example 0x50, 0x00, 0x50, 0x00 gives a one-byte read with mot set at address 0x50.
	 */
	private void parseNonNativeRequest(Integer[] packetData)
	{
		int command = 0;
		boolean receivedNonNBytes = false;
		int address = 0;
		int length = 0;
		int writeBytesReceived = 0;
		int writeBytesExpected = 0;
		byte[] writeBytes = null;
		boolean mot = false;

		parsingState = PARSING_STATE_I2C_GET_REQUEST_COMMAND;

		for (int i = 13; i < packetData.length; ++i)
		{
			int b = packetData[ i ];

			switch (parsingState)
			{
			case PARSING_STATE_I2C_GET_REQUEST_COMMAND:
				// Two bits leave a fourth value, 0x30, which matches no branch and keeps command
				// at 0.
				if ((b & 0x30) == 0x00)
					command = DisplayPortMessageType.I2C_WRITE_REQUEST;
				else if ((b & 0x30) == 0x10)
					command = DisplayPortMessageType.I2C_READ_REQUEST;
				else if ((b & 0x30) == 0x20)
					command = DisplayPortMessageType.I2C_WRITE_STATUS_REQUEST;

				if ((b & 0x40) == 0x40)
					mot = true;
				parsingState = PARSING_STATE_I2C_GET_REQUEST_ADDRESS;
			break;

			case PARSING_STATE_I2C_GET_REQUEST_ADDRESS:
				// The first byte after the command only sets receivedNonNBytes; its value is not
				// kept, and only the next byte is stored as the address.
				if (!receivedNonNBytes)
				{
					receivedNonNBytes = true;
					parsingState = PARSING_STATE_I2C_GET_REQUEST_ADDRESS;
				}
				else
				{
					address = b;
					// If the address byte is the last one in the packet, there is no length byte,
					// and the request is recorded with length 0 and no data.
					if (i == packetData.length - 1)
						aMessage = new DisplayPortRequestMessage(command, address, 0, null, mot);
					else
						parsingState = PARSING_STATE_I2C_GET_REQUEST_LENGTH;
				}
			break;

			case PARSING_STATE_I2C_GET_REQUEST_LENGTH:
				length = b + 1;
				// Reads finish at the length byte; only writes go on to collect data bytes.
				if (command == DisplayPortMessageType.I2C_READ_REQUEST)
					aMessage = new DisplayPortRequestMessage(command, address, length, null, mot);
				else if (command == DisplayPortMessageType.I2C_WRITE_REQUEST)
				{
					writeBytes = new byte[ length ];
					writeBytesReceived = 0;
					writeBytesExpected = length;
					parsingState = PARSING_STATE_I2C_GET_REQUEST_WRITE_BYTES;
				}
			break;

			case PARSING_STATE_I2C_GET_REQUEST_WRITE_BYTES:
				writeBytes[ writeBytesReceived ] = (byte) b;
				++writeBytesReceived;
				if (writeBytesReceived < writeBytesExpected)
					parsingState = PARSING_STATE_I2C_GET_REQUEST_WRITE_BYTES;
				else
					aMessage = new DisplayPortRequestMessage(command, address, length, writeBytes, mot);
			break;
			}
		}
	}


	/**
	 * Decodes a reply: the first payload byte is the reply code, and every remaining byte in the
	 * packet is reply data, so no length field is read. For a 20-entry packet the code is at slot
	 * 13 and bytesExpected is 20 - 1 - 13 = 6.
	 */
	private void parseAuxReply(Integer[] packetData)
	{
		int bytesReceived = 0;
		int bytesExpected = 0;
		byte[] replyBytes = null;
		int replyType = 0;

		parsingState = PARSING_STATE_I2C_GET_REPLY_COMMAND;

		for (int i = 13; i < packetData.length; ++i)
		{
			int b = packetData[ i ];

			switch (parsingState)
			{
			case PARSING_STATE_I2C_GET_REPLY_COMMAND:
				// Masking and narrowing to byte makes a code of 0x80 compare equal to I2C_DEFER; a
				// code matching no case leaves replyType at 0.
				switch ((byte)(b & 0xFF))
				{
				case I2C_NACK:
					replyType = DisplayPortMessageType.I2C_NACK;
				break;
				case I2C_DEFER:
					replyType = DisplayPortMessageType.I2C_DEFER;
				break;
				case AUX_NACK:
					replyType = DisplayPortMessageType.AUX_NACK;
				break;
				case AUX_DEFER:
					replyType = DisplayPortMessageType.AUX_DEFER;
				break;
				// wasLastBlockNative inspects sLastBlock, which is still the block before this
				// reply, because the constructor replaces it only after parsing.
				case AUX_ACK:
					// Native ACK after a native request, otherwise I2C ACK
					if (wasLastBlockNative())
						replyType = DisplayPortMessageType.AUX_ACK;
					else
						replyType = DisplayPortMessageType.I2C_ACK;
				break;
				}
				// A reply with only the code byte carries no data and is built with null bytes.
				if (i == packetData.length - 1)
					aMessage = new DisplayPortReplyMessage(replyType, null);
				else
				{
					bytesReceived = 0;
					bytesExpected = packetData.length - 1 - i;
					replyBytes = new byte[ bytesExpected ];
					parsingState = PARSING_STATE_GET_REPLY_BYTES;
				}
				break;

			case PARSING_STATE_GET_REPLY_BYTES:
				replyBytes[ bytesReceived ] = (byte) b;
				++bytesReceived;
				// bytesExpected counts exactly the bytes left in the packet, so this test succeeds
				// on the last entry.
				if (bytesReceived == bytesExpected)
					aMessage = new DisplayPortReplyMessage(replyType, replyBytes);
				else
					parsingState = PARSING_STATE_GET_REPLY_BYTES;
				break;
			}
		}
	}


	enum DisplayPortCommandType{
		UNDEFINED,
		READ,
		WRITE,
		UPDATE,
		AUX_DEFER,
		AUX_ACK,
		AUX_NACK,
		I2C_DEFER,
		I2C_ACK,
		I2C_NACK,
		HOTPLUG,
		PREAMBLE
	}

	/**
	 * Clears only the link to the previous block. The next block therefore gets a previous
	 * timestamp of 0, and an ACK reply is taken as I2C. sLastHotPlugBlock and the accumulated sVH
	 * words are left as they are.
	 */
	public static void resetParser()
	{
		sLastBlock = null;
	}

	/**
	 * True only for native read and native write requests; replies, including AUX_ACK, and blocks
	 * without a message return false.
	 */
	public boolean isNative()
	{
		if (aMessage != null)
		{
			switch (aMessage.getMessageType())
			{
			case DisplayPortMessageType.NATIVE_READ_REQUEST:
				return true;			// Yes, it's native.
			case DisplayPortMessageType.NATIVE_WRITE_REQUEST:
				return true;			// Yes, it's native.
			default:
				return false;			// No, it's NOT native.
			}
		}
		return false;					// No, it's NOT native.
	}

	/**
	 * Answers for the block decoded before the current one; with no such block an ACK is treated
	 * as an I2C ACK.
	 */
	private static boolean wasLastBlockNative()
	{
		if (sLastBlock != null)
			return sLastBlock.isNative();
		return false;
	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes this block's copy.
	 */
	public Integer[] getRawMessage() {
		return aRawPacket;
	}

	@Override
	public int getSourceID()
	{
		return aSourceID;
	}

	@Override
	public long getTimestamp()
	{
		return aTimestamp;
	}

	/**
	 * Packs bits 3-0 of the high byte into bits 19-16 and the other two bytes, unsigned, below
	 * them. Masking with 0xFF stops a byte such as 0x80 from sign-extending into the upper bits.
	 * Example: 0x2, 0x00, 0x10 gives 0x20010.
	 */
	private static int convertAddress(byte addressHi, byte addressMid, byte addressLo)
	{
		int address = 0;
		address |= ((addressHi & 0x0F) << 16);
		address |= ((addressMid & 0xFF) << 8);
		address |= addressLo & 0xFF;
		return address;
	}

	/**
	 * Formats as 0x plus uppercase hex, zero-padding only one-digit values, then pads with spaces
	 * to 14 characters. For 5 the result is "0x05" plus ten spaces, and for 0x1A3 it is "0x1A3"
	 * plus nine. A negative number prints all eight hex digits of its two's-complement form.
	 */
	public static String getDataValueAsHexString(int number)
	{
		String prefix = "";
		String hex = Integer.toHexString(number).toUpperCase();
		if (hex.length() == 1)
			prefix = "0x0";
		else
			prefix = "0x";
		String result = prefix + hex;
		StringBuffer strBuf = new StringBuffer(result);
		int i = 14 - result.length();
		for (int p = 0; p < i; p++)
			strBuf.append(" ");
		return strBuf.toString();
	}


	/**
	 * Address recorded in the message of sLastBlock, or 0 when there is no previous block or it
	 * has no message.
	 */
	static int lastBlockAddress()
	{
		int address = 0;
		if (sLastBlock != null)
		{
			DisplayPortMessage m = sLastBlock.aMessage;
			if (m != null)
				address = m.getAddress();
		}
		return address;
	}


	/**
	 * Maps a register address and the one byte read or written there to labelled text, decoding
	 * the bit fields of each known register; unknown addresses give an empty string. data is a
	 * signed byte, so tests with an int mask such as 0x80 or 0xC0 still see the high bits. Values
	 * concatenated straight into the text print 0x80 and above as negative numbers, e.g. 0xC8
	 * shows as -56.
	 */
	static String getContentData(int address, byte data)
	{
		StringBuffer result = new StringBuffer("");
		int length = 0;
		int requiredMessageLength = 0;

		switch (address)
		{
		case 0x000:
			// The two nibbles give the revision, e.g. 0x11 prints as 1.1 and 0x12 as 1.2.
			result.append("DPCD_REV: " + ((data >> 4) & 0x0F) + "." + (data & 0x0F) + "\n");
		break;
		case 0x001:
		case 0x100:
		case 0x219:
			if (address == 0x001)
				result.append("MAX_LINK_RATE:  ");
			else if (address == 0x100)
				result.append("LINK_BW_SET:  ");
			else
				result.append("TEST_LINK_RATE:  ");
			// Only 0x06 and 0x0A are named; the per-lane suffix is added for 0x001 and 0x100 but
			// not for the test register 0x219.
			if (data == 0x06)
				result.append("1.62Gbps");
			else if (data == 0x0A)
				result.append("2.7Gbps");
			else
				result.append("Undefined Value - Data '" + data + "'");
			if (address != 0x219
				&& (data == 0x06 || data == 0x0A))
				result.append(" per lane");
			result.append("\n");
		break;
		case 0x002:
		case 0x101:
		case 0x220:
			if (address == 0x002)
				result.append("MAXIMUM_LANE_COUNT:  ");
			else if (address == 0x101)
				result.append("LANE_COUNT_SET:  ");
			else
				result.append("TEST_LANE_COUNT:  ");
			// Lane count is in the low nibble; the enhanced-framing flag in bit 7 is reported for
			// 0x002 and 0x101 but not for 0x220.
			if ((data & (byte) 0x0F) == 0x01)
				result.append("One Lane (Lane0)\n");
			else if ((data & (byte) 0x0F) == 0x02)
				result.append("Two Lanes (Lane0, Lane1)\n");
			else if ((data & (byte) 0x0F) == 0x04)
				result.append("Four Lanes (Lane0, Lane1, Lane2, Lane3)\n");
			else
				result.append("Undefined Value - Data '" + data + "'\n");
			if (address != 0x220)
			{
				if ((data & 0x80) == 0x80)
					result.append("    ENHANCED_FRAME_CAP:  Enhanced Framing Symbol Sequence is Supported\n");
				else
					result.append("    ENHANCED_FRAME_CAP:  Enhanced Framing Symbol Sequence is NOT Supported\n");
			}
		break;
		case 0x003:
			result.append("MAX_DOWNSPREAD:\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    MAX_DOWNSPREAD:  0.5% down spread\n");
			else
				result.append("    MAX_DOWNSPREAD:  No down spread\n");
			if ((data & (byte) 0x40) == 0x40)
				result.append("    NO_AUX_HANDSHAKE_LINK_TRAINING:  No AUX Handshake Required\n");
			else
				result.append("    NO_AUX_HANDSHAKE_LINK_TRAINING:  An AUX Handshake Required to Synchronize DisplayPort Transmitter\n");
		break;
		case 0x004:
			if ((data & (byte) 0x01) == 0x01)
				result.append("NORP:  Set\n");
			else
				result.append("NORP:  NOT set\n");
		break;
		case 0x005:
			if ((data & (byte) 0x01) == 0x01)
			{
				result.append("DWN_STRM_PORT_PRESENT:  This Device Has a Downstream Port\n");

				if ((data & (byte) 0x06) == 0x06)
					result.append("    DWN_STRM_PORT_TYPE:  Other\n");
				else if ((data & (byte) 0x06) == 0x02)
					result.append("    DWN_STRM_PORT_TYPE:  Analog VGA or Analog Video over DVI-I\n");
				else if ((data & (byte) 0x06) == 0x04)
					result.append("    DWN_STRM_PORT_TYPE:  DVI or HDMI\n");
				else
					result.append("    DWN_STRM_PORT_TYPE:  DisplayPort\n");

				if ((data & (byte) 0x08) == 0x08)
					result.append("    FORMAT_CONVERSION:  This downstream port has a format conversion block\n");
				else
					result.append("    FORMAT_CONVERSION:  This Branch Device does not have a format conversion block\n");
			}
			else
				result.append("DWN_STRM_PORT_PRESENT:  This Device Has No Downstream Port\n");
		break;
		case 0x006:
			if ((data & (byte) 0x01) == 0x01)
				result.append("MAIN_LINK_CHANNEL_CODING:  DisplayPort Receiver Supports Main Link Channel Coding\n");
			else
				result.append("MAIN_LINK_CHANNEL_CODING:  DisplayPort Receiver Does NOT Support Main Link Channel Coding\n");
		break;
		case 0x007:
			result.append("DOWNSTREAM_PORT_COUNT:\n");
			result.append("    DWN_STRM_PORT_COUNT:  '" + (data & 0x0F) + "'\n");
			if ((data & 0x80) == 0x80)
				result.append("    OUI:  Supported\n");
			else
				result.append("    OUI:  NOT Supported\n");
		break;
		case 0x008:
		case 0x00A:
			if (address == 0x008)
				result.append("RECEIVE_PORT0_CAP_0:  '" + data + "'\n");
			else
				result.append("RECEIVE_PORT1_CAP_0:  '" + data + "'\n");
			if ((data & (byte) 0x02) == 0x02)
				result.append("    LOCAL_EDID_PRESENT:  This receiver port has a local EDID\n");
			else
				result.append("    LOCAL_EDID_PRESENT:  This receiver port does not have a local EDID\n");
			if ((data & (byte) 0x04) == 0x04)
				result.append("    ASSOCIATED_TO_PRECEDING_PORT:  This port is used for secondary isochronous stream\n");
			else
				result.append("    ASSOCIATED_TO_PRECEDING_PORT:  This port is used for main isochronous stream\n");
		break;
		case 0x009:
		case 0x00B:
			// The mask turns the signed byte into 0 to 255 before adding one, so the size runs
			// from 32 to 8192; e.g. 0x03 gives 4 * 32 = 128.
			int bufferSize = (0x00000000000000FF & (data)) + 1;
			bufferSize = bufferSize * 32;
			if (address == 0x009)
				result.append("RECEIVE_PORT0_CAP_1:  '" + data + "'\n");
			else
				result.append("RECEIVE_PORT1_CAP_1:  '" + data + "'\n");
			result.append("    Buffer Size:  '" + bufferSize + "'\n");
		break;
		case 0x102:
			result.append("TRAINING_PATTERN_SET:\n");
			if ((data & (byte) 0x03) == 0x00)
				result.append("    TRAINING_PATTERN_SET:  Training not in progress (or disabled)\n");
			else if ((data & (byte) 0x03) == 0x01)
				result.append("    TRAINING_PATTERN_SET:  Training Pattern 1\n");
			else if ((data & (byte) 0x03) == 0x02)
				result.append("    TRAINING_PATTERN_SET:  Training Pattern 2\n");
			else
				result.append("    TRAINING_PATTERN_SET:  RESERVED\n");
			if ((data & (byte) 0x0C) == 0x00)
				result.append("    LINK_QUAL_PATTERN_SET:  Link Quality Test Pattern Not Transmitted\n");
			else if ((data & (byte) 0x0C) == 0x04)
				result.append("    LINK_QUAL_PATTERN_SET:  D10.2 Test Pattern (unscrambled) Transmitted\n");
			else if ((data & (byte) 0x0C) == 0x08)
				result.append("    LINK_QUAL_PATTERN_SET:  Symbol Error Rate Measurement Pattern Transmitted\n");
			else
				result.append("    LINK_QUAL_PATTERN_SET:  PRBS7 Transmitted\n");
			if ((data & (byte) 0x10) == 0x10)
				result.append("    RECOVERED_CLOCK_OUT_EN:  Enabled\n");
			else
				result.append("    RECOVERED_CLOCK_OUT_EN:  Not Enabled\n");
			if ((data & (byte) 0x20) == 0x20)
				result.append("    SCRAMBLING_DISABLE:  Scrambler Disabled\n");
			else
				result.append("    SCRAMBLING_DISABLE:  Data Scrambled Before Transmission\n");
			if ((data & 0xC0) == 0x00)
				result.append("    SYMBOL_ERROR_COUNT_SEL:  Disparity Error and Illegal Symbol Error\n");
			else if ((data & 0xC0) == 0x40)
				result.append("    SYMBOL_ERROR_COUNT_SEL:  Disparity Error\n");
			else if ((data & 0xC0) == 0x80)
				result.append("    SYMBOL_ERROR_COUNT_SEL:  Illegal Symbol Error\n");
			else
				result.append("    SYMBOL_ERROR_COUNT_SEL:  Reserved");
		break;
		case 0x103:
		case 0x104:
		case 0x105:
		case 0x106:
			// Lane number follows from the offset: 0x103 is lane 0 and 0x106 is lane 3.
			int laneNumber = address - 0x103;
			int voltageSwingLevel = 0;
			int preEmphasisLevel = 0;
			voltageSwingLevel = data & 0x03;
			result.append("TRAINING_LANE" + laneNumber + "_SET\n");
			result.append("    VOLTAGE_SWING_SET:  Training Pattern 1 With Voltage Swing Level " + voltageSwingLevel + "\n");
			if ((data & (byte) 0x04) == 0x04)
				result.append("    MAX_SWING_REACHED:  Maximum Driven Current Setting Is Reached\n");
			else
				result.append("    MAX_SWING_REACHED:  Maximum Driven Current Setting Is NOT Reached\n");
			// Bits 4-3 are shifted down by dividing by 8; e.g. 0x0B has 0x08 set in that field and
			// gives level 1.
			preEmphasisLevel = (byte) (data & (byte) 0x18) / 0x08;
			if (preEmphasisLevel == 0)
				result.append("    PRE-EMPHASIS_SET:  Training Pattern 2 without pre-emphasis\n");
			else
				result.append("    PRE-EMPHASIS_SET:  Training Pattern 2 with pre-emphasis level " + preEmphasisLevel + "\n");
			if ((data & (byte) 0x20) == 0x20)
				result.append("    MAX_PRE-EMPHASIS_REACHED:  Maximum Drive Current Setting Is Reached\n");
			else
				result.append("    MAX_PRE-EMPHASIS_REACHED:  Maximum Drive Current Setting Is NOT Reached\n");
		break;
		case 0x107:
			result.append("DOWNSPREAD_CTRL:\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    MODULATION_FREQ:  33 kHz\n");
			else
				result.append("    MODULATION_FREQ:  30 kHz\n");
			if ((data & (byte) 0x10) == 0x10)
				result.append("    SPREAD_AMP:  0.5% down spread\n");
			else
				result.append("    SPREAD_AMP:  0.0% down spread\n");
		break;
		case 0x108:
			if ((data & (byte) 0x01) == 0x01)
				result.append("MAIN_LINK_CHANNEL_CODING_SET:  SET_ANSI 8B10B\n");
			else
				result.append("MAIN_LINK_CHANNEL_CODING_SET:  Not Selected\n");
		break;
		case 0x200:
			result.append("SINK_COUNT:\n");
			result.append("    SINK_COUNT:  " + (data & (byte) 0x3F) + "\n");
			if ((data & (byte) 0x40) == 0x40)
				result.append("    CP_READY:  All Sink Devices Are CP-Capable\n");
			else
				result.append("    CP_READY:  At Least One Sink Device Is NOT CP-Capable\n");
		break;
		case 0x201:
			result.append("DEVICE_SERVICE_IRQ_VECTOR:\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    REMOTE_CONTROL_COMMAND_PENDING:  Command Is Pending\n");
			else
				result.append("    REMOTE_CONTROL_COMMAND_PENDING:  No Command Pending\n");
			if ((data & (byte) 0x02) == 0x02)
				result.append("    AUTOMATED_TEST_REQUEST:  Must Read Addresses 00218h-0027Fh for Requested Link Test\n");
			else
				result.append("    AUTOMATED_TEST_REQUEST:  No Automated Test Request Pending\n");
			if ((data & (byte) 0x04) == 0x04)
				result.append("    CP_IRQ:  Set\n");
			else
				result.append("    CP_IRQ:  Not Set\n");
			if ((data & (byte) 0x40) == 0x40)
				result.append("    SINK_SPECIFIC_IRQ:  Set\n");
			else
				result.append("    SINK_SPECIFIC_IRQ:  Not Set\n");
		break;
		case 0x202:
		case 0x203:
			{
				int lane0 = 0;
				int lane1 = 0;
				if (address == 0x202)
				{
					lane0 = 0;
					lane1 = 1;
				}
				else
				{
					lane0 = 2;
					lane1 = 3;
				}
				// 0x202 reports lanes 0 and 1, and 0x203 lanes 2 and 3, with the first lane's
				// flags in bits 2-0 and the second's in bits 6-4.
				result.append("LANE" + lane0 + "_" + lane1 + "_STATUS:\n");
				if ((data & (byte) 0x01) == 0x01)
					result.append("    LANE" + lane0 + "_CR_DONE:  Set\n");
				else
					result.append("    LANE" + lane0 + "_CR_DONE:  Cleared\n");
				if ((data & (byte) 0x02) == 0x02)
					result.append("    LANE" + lane0 + "_CHANNEL_EQ_DONE:  Set\n");
				else
					result.append("    LANE" + lane0 + "_CHANNEL_EQ_DONE:  Cleared\n");
				if ((data & (byte) 0x04) == 0x04)
					result.append("    LANE" + lane0 + "_SYMBOL_LOCKED:  Set\n");
				else
					result.append("    LANE" + lane0 + "_SYMBOL_LOCKED:  Cleared\n");
				if ((data & (byte) 0x10) == 0x10)
					result.append("    LANE" + lane1 + "_CR_DONE:  Set\n");
				else
					result.append("    LANE" + lane1 + "_CR_DONE:  Cleared\n");
				if ((data & (byte) 0x20) == 0x20)
					result.append("    LANE" + lane1 + "_CHANNEL_EQ_DONE:  Set\n");
				else
					result.append("    LANE" + lane1 + "_CHANNEL_EQ_DONE:  Cleared\n");
				if ((data & (byte) 0x40) == 0x40)
					result.append("    LANE" + lane1 + "_SYMBOL_LOCKED:  Set\n");
				else
					result.append("    LANE" + lane1 + "_SYMBOL_LOCKED:  Cleared\n");
			}
		break;
		case 0x204:
			result.append("LANE_ALIGN__STATUS_UPDATED:\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    INTERLANE_ALIGN_DONE:  Set\n");
			else
				result.append("    INTERLANE_ALIGN_DONE:  Cleared\n");
			if ((data & (byte) 0x40) == 0x40)
				result.append("    DOWNSTREAM_PORT_STATUS_CHANGED:  Set\n");
			else
				result.append("    DOWNSTREAM_PORT_STATUS_CHANGED:  Cleared\n");
			if ((data & 0x80) == 0x80)
				result.append("    LINK_STATUS_UPDATED:  Set\n");
			else
				result.append("    LINK_STATUS_UPDATED:  Cleared\n");
		break;
		case 0x205:
			result.append("SINK_STATUS:\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    RECEIVE_PORT_0_STATUS:  Sink in synchronization\n");
			else
				result.append("    RECEIVE_PORT_0_STATUS:  Sink out of synchronization\n");
			if ((data & (byte) 0x02) == 0x02)
				result.append("    RECEIVE_PORT_1_STATUS:  Sink in synchronization\n");
			else
				result.append("    RECEIVE_PORT_1_STATUS:  Sink out of synchronization\n");
		break;
		case 0x206:
		case 0x207:
			int lane0 = 0;
			int lane1 = 1;
			if (address == 0x207)
			{
				lane0 = 2;
				lane1 = 3;
			}
			result.append("ADJUST_REQUEST_LANE" + lane0 + "_" + lane1 + ":\n");
			int voltageSwing = 0;
			int preEmphasis = 0;
			// Each lane takes one nibble: swing in bits 1-0 and pre-emphasis in bits 3-2 for the
			// first lane, and bits 5-4 and 7-6 for the second. For 0x26 the first lane gets swing
			// 2 and pre-emphasis 1, the second swing 2 and pre-emphasis 0.
			voltageSwing = data & 0x03;
			preEmphasis = (data & 0x0C) / 0x04;
			result.append("    VOLTAGE_SWING_LANE_" + lane0 + ":  " + voltageSwing + "\n");
			result.append("    PRE-EMPHASIS_LANE_" + lane0 + ":  " + preEmphasis + "\n");
			voltageSwing = (data & 0x30) / 0x10;
			preEmphasis = (data & 0xC0) / 0x40;
			result.append("    VOLTAGE_SWING_LANE_" + lane1 + ":  " + voltageSwing + "\n");
			result.append("    PRE-EMPHASIS_LANE_" + lane1 + ":  " + preEmphasis + "\n");
		break;
		case 0x210:
		case 0x211:
		case 0x212:
		case 0x213:
		case 0x214:
		case 0x215:
		case 0x216:
		case 0x217:
			// Each lane has a register pair; even addresses hold error count bits 7-0, and odd
			// ones hold bits 14-8 plus the valid flag in bit 7.
			int lane = 0;
			if (address == 0x210
				|| address == 0x211)
				lane = 0;
			else if (address == 0x212
				|| address == 0x213)
				lane = 1;
			else if (address == 0x214
				|| address == 0x215)
				lane = 2;
			else if (address == 0x216
				|| address == 0x217)
				lane = 3;
			result.append("SYMBOL_ERROR_COUNT_LANE" + lane + "\n");
			if ((address % 2) == 0)
				result.append("    ERROR_COUNT_BITS7-0:  " + data + "\n");
			else
			{
				result.append("    ERROR_COUNT_BITS14-8:  " + data + "\n");
				if ((data & 0x80) == 0x80)
					result.append("    ERROR_COUNT_VALID:  Set\n");
				else
					result.append("    ERROR_COUNT_VALID:  Cleared\n");
			}
		break;
		case 0x218:
			result.append("TEST_REQUEST:\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    TEST_LINK_TRAINING:  Link Training Test Requested\n");
			else
				result.append("    TEST_LINK_TRAINING:  No Link Training Test Requested\n");
			if ((data & (byte) 0x02) == 0x02)
				result.append("    TEST_PATTERN:  Test Pattern Requested\n");
			else
				result.append("    TEST_PATTERN:  No Test Pattern Requested\n");
			if ((data & (byte) 0x04) == 0x04)
				result.append("    TEST_EDID_READ:  EDID Read Test Requested\n");
			else
				result.append("    TEST_EDID_READ:  No EDID Read Test Requested\n");
			if ((data & (byte) 0x08) == 0x08)
				result.append("    PHY_TEST_PATTERN:  PHY Test Pattern Requested\n");
			else
				result.append("    PHY_TEST_PATTERN:  No Request for PHY Test Pattern\n");
		break;
		case 0x221:
			result.append("TEST_PATTERN:  " + data + " - ");
			if (data == 0x01)
				result.append("color ramps\n");
			else if (data == 0x02)
				result.append("black and white vertical lines\n");
			else if (data == 0x03)
				result.append("color square\n");
			else
				result.append("Undefined Value\n");
		break;
		case 0x222:
		case 0x223:
		case 0x224:
		case 0x225:
			if (address == 0x222
				|| address == 0x223)
				result.append("TEST_H_TOTAL:  ");
			else
				result.append("TEST_V_TOTAL:  ");
			// The even address of each pair holds bits 15-8 and the odd one bits 7-0.
			if ((address % 2) == 0)
				result.append("Bits 15-8:  " + data + "\n");
			else
				result.append("Bits 7-0:  " + data + "\n");
		break;
		case 0x226:
		case 0x227:
		case 0x228:
		case 0x229:
			if (address == 0x226
				|| address == 0x227)
				result.append("TEST_H_START:  ");
			else
				result.append("TEST_V_START:  ");
			if ((address % 2) == 0)
				result.append("Bits 15-8:  " + data + "\n");
			else
				result.append("Bits 7-0:  " + data + "\n");
		break;
		case 0x22A:
		case 0x22B:
		case 0x22C:
		case 0x22D:
			{
				String direction = "";
				if (address == 0x22A || address == 0x22B)
					direction = "H";
				else
					direction = "V";
				result.append("TEST_" + direction + "SYNC:\n");
				// The even address of each pair carries polarity in bit 7 and width bits 14-8; the
				// odd one carries width bits 7-0, shown unsigned by the 0xFF mask.
				if ((address % 2) == 0)
				{
					if ((data & 0x80) == 0x80)
						result.append("    TEST_" + direction + "SYNC_POLARITY:  Set\n");
					else
						result.append("    TEST_" + direction + "SYNC_POLARITY:  Cleared\n");
					result.append("    TEST_" + direction + "SYNC_WIDTH Bits 14-8:  " + (data & 0x7F) + "\n");
				}
				else
					result.append("    TEST_" + direction + "SYNC_WIDTH Bits 7-0:  " + (0x000000FF & data) + "\n");
			}
		break;
		case 0x22E:
		case 0x22F:
		case 0x230:
		case 0x231:
			{
				String direction = "";
				String name = "";
				if (address == 0x22E || address == 0x22F)
				{
					direction = "H";
					name = "WIDTH";
				}
				else
				{
					direction = "V";
					name = "HEIGHT";
				}
				result.append("TEST_" + direction + "_" + name + ":\n");
				if ((address % 2) == 0)
					result.append("    TEST_" + direction + "_" + name + " Bits 15-8:  " + data + "\n");
				else
					result.append("    TEST_" + direction + "_" + name + " Bits 7-0:  " + data + "\n");
			}
		break;
		case 0x232:
			result.append("TEST_MISC:\n");
			String linkStream = "";
			if ((data & (byte) 0x01) == 0x00)
				linkStream = "As";
			else
				linkStream = "S";
			result.append("    TEST_SYNCHRONOUS_CLOCK:  Link Clock and Stream Clock " + linkStream + "\n");
			if ((data & (byte) 0x06) == 0x00)
				result.append("    TEST_COLOR_FORMAT:  RGB\n");
			else if ((data & (byte) 0x06) == 0x02)
				result.append("    TEST_COLOR_FORMAT:  YCbCr 4:2:2\n");
			else if ((data & (byte) 0x06) == 0x04)
				result.append("    TEST_COLOR_FORMAT:  YCbCr 4:4:4\n");
			else
				result.append("    TEST_COLOR_FORMAT:  Reserved\n");
			String text = "VESA range (from 0 to maximum)";
			if ((data & (byte) 0x08) == 0x08)
				text = "CEA range (as defined in CEA-861C Section 5)";
			result.append("    TEST_DYNAMIC_RANGE:  " + text + "\n");
			text = "ITU601";
			if ((data & (byte) 0x10) == 0x10)
				text = "ITU709";
			result.append("    TEST_YCBCR_COEFFICIENTS:  " + text + "\n");
			int bitDepth = 6;
			// Bit depth code is held in bits 7-5
			int bitDepthCode = (data & 0xE0) / 0x20;
			// Codes 0 to 3 give 6, 8, 10 and 12 bits, code 4 gets an extra 2 to reach 16, and
			// codes 5 to 7 are reported as reserved. Example: 0x80 has code 4, so 6 + 8 + 2 = 16
			// bits.
			bitDepth += 2 * bitDepthCode;
			if (bitDepthCode == 4)
				bitDepth += 2;
			if (bitDepthCode >= 5)
				text = "Reserved";
			else
			{
				text = bitDepth + " bits";
			}
			result.append("    TEST_BIT_DEPTH:  " + text + "\n");
		break;
		case 0x233:
			result.append("TEST_MISC:\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    TEST_REFRESH_DENOMINATOR:  1.001\n");
			else
				result.append("    TEST_REFRESH_DENOMINATOR:  1\n");

			if ((data & (byte) 0x02) == 0x02)
				result.append("    TEST_INTERLACED:  Interlaced\n");
			else
				result.append("    TEST_INTERLACED:  Non-Interlaced\n");
		break;
		case 0x234:
			result.append("TEST_REFRESH_RATE_NUMERATOR:  " + data + "\n");
			result.append("    Refresh Rate = TEST_REFRESH_RATE_NUMERATOR / TEST_REFRESH_RATE_DENOMINATOR\n");
		break;
		case 0x240:
		case 0x241:
		case 0x242:
		case 0x243:
		case 0x244:
		case 0x245:
			// 0x240 and 0x241 cover R_Cr, 0x242 and 0x243 G_Y, and 0x244 and 0x245 B_Cb. Even
			// addresses hold the low CRC byte and odd ones the high byte, printed as two unsigned
			// hex digits.
			String subHeading = "R_Cr";
			if (address == 0x242
				|| address == 0x243)
				subHeading = "G_Y";
			else if (address == 0x244
				|| address == 0x245)
				subHeading = "B_Cb";
			result.append("TEST_CRC_" + subHeading + ":\n");
			if ((address % 2) == 0)
				result.append("    CRC Value Bits  7-0:  " + (String.format("%1$02X", data)) + "\n");
			else
				result.append("    CRC Value Bits 15-8:  " + (String.format("%1$02X", data)) + "\n");
		break;
		case 0x246:
			result.append("TEST_SYNC_MISC:\n");
			// The count is the low nibble, so it reads 0 to 15.
			result.append("    TEST_CRC_COUNT:  " + (data & (byte) 0x0F) + "\n");
			if ((data & (byte) 0x20) == 0x20)
				result.append("    TEST_CRC_SUPPORTED:  CRC Supported By Sink Device\n");
			else
				result.append("    TEST_CRC_SUPPORTED:  CRC NOT Supported By Sink Device\n");
		break;
		case 0x248:
			result.append("PHY_TEST_PATTERN:\n");
			if ((data & (byte) 0x03) == 0x00)
				result.append("    PHY_TEST_PATTERN_SEL:  No Test Pattern Selected\n");
			else if ((data & (byte) 0x03) == 0x01)
				result.append("    PHY_TEST_PATTERN_SEL:  D10.2 Without Scrambling\n");
			else if ((data & (byte) 0x03) == 0x02)
				result.append("    PHY_TEST_PATTERN_SEL:  Symbol Error Measurement Count\n");
			else
				result.append("    PHY_TEST_PATTERN_SEL:  PRBS7\n");
		break;
		case 0x260:
			result.append("TEST_RESPONSE:\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    TEST_ACK:  Positive ACK of TEST_REQ\n");
			else
				result.append("    TEST_ACK:  Writing 0 has no effect on TEST_REQ state\n");
			if ((data & (byte) 0x02) == 0x02)
				result.append("    TEST_NAK:  Negative ACK of TEST_REQ\n");
			else
				result.append("    TEST_NAK:  Writing 0 has no effect on TEST_REQ state\n");
			if ((data & (byte) 0x04) == 0x04)
				result.append("    TEST_EDID_CHECKSUM_WRITE:  EDID Checksum has been Written to TEST_EDID_CHECKSUM\n");
			else
				result.append("    TEST_EDID_CHECKSUM_WRITE:  No Write to TEST_EDID_CHECKSUM\n");
		break;
		case 0x261:
			result.append("TEST_EDID_CHECKSUM:  " + data + "\n");
		break;
		case 0x270:
			result.append("TEST_SINK:\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    TEST_SINK_START:  Start Calculating CRC on the Next Frame\n");
			else
				result.append("    TEST_SINK_START:  Stop Calculating CRC on the Next Frame\n");
		break;
		case 0x600:
			result.append("SET_POWER:\n");
			// Only values 1 and 2 in bits 1-0 are named; 0 and 3 print RESERVED.
			if ((data & (byte) 0x03) == 0x01)
				result.append("    SET_POWER_STATE:  Set Local Sink and all downstream sinks to D0 (normal operation mode)\n");
			else if ((data & (byte) 0x03) == 0x02)
				result.append("    SET_POWER_STATE:  Set Local Sink and all downstream sinks to D3 (power down mode)\n");
			else
				result.append("    SET_POWER_STATE:  RESERVED\n");
		break;
		case 0x300:
			result.append("SOURCE_IEEE_OUI 7-0:  " + data + "\n");
		break;
		case 0x301:
			result.append("SOURCE_IEEE_OUI 15-8:  " + data + "\n");
		break;
		case 0x302:
			result.append("SOURCE_IEEE_OUI 23-16:  " + data + "\n");
		break;
		case 0x400:
			result.append("SINK_IEEE_OUI 7-0:  " + data + "\n");
		break;
		case 0x401:
			result.append("SINK_IEEE_OUI 15-8:  " + data + "\n");
		break;
		case 0x402:
			result.append("SINK_IEEE_OUI 23-16:  " + data + "\n");
		break;
		case 0x500:
			result.append("BRANCH_IEEE_OUI 7-0:  " + data + "\n");
		break;
		case 0x501:
			result.append("BRANCH_IEEE_OUI 15-8:  " + data + "\n");
		break;
		case 0x502:
			result.append("BRANCH_IEEE_OUI 23-16:  " + data + "\n");
		break;
		// Unlisted addresses return the still-empty buffer.
		default:
			return result.toString();
		}

		return result.toString();
	}


	/**
	 * Position of an address within its five-byte KSV FIFO group, counting from 0x6802C; e.g.
	 * 0x68031 gives 5 % 5 = 0.
	 */
	private static int computeKSVFifoOffset(int address)
	{
		int result = 0;
		result = (address - 0x6802C) % 5;
		return result;
	}


	/**
	 * One-based group number for the same address; 0x68031 gives 5 / 5 + 1 = 2.
	 */
	private static int computeKSVFifoDeviceNumber(int address)
	{
		int result = 0;
		result = ((address - 0x6802C) / 5) + 1;
		return result;
	}


	/**
	 * Five 32-bit words built up byte by byte across successive getHDCPData calls. The values
	 * persist between calls and blocks, so a word is whole only after its four addresses have been
	 * seen, starting with the one that clears it.
	 */
	private static int[] sVH = new int[5];


	/**
	 * Formats one byte of an HDCP register range. Byte values go through the two-digit
	 * longAddressToHexString overload, and addresses or accumulated words through the unpadded int
	 * one. Addresses outside the listed cases give an empty string.
	 */
	static String getHDCPData(int address, byte data)
	{
		StringBuffer result = new StringBuffer("");
		int offset, deviceNumber;
		offset = deviceNumber = 0;

		switch (address)
		{
		// Bksv
		case 0x68000:
		case 0x68001:
		case 0x68002:
		case 0x68003:
		case 0x68004:
			result.append("Address: " + longAddressToHexString(address) + "\n");
			// Byte numbers count from 1, so 0x68002 prints as Bksv Byte #3.
			result.append("Bksv Byte #" + ((address - 0x68000) + 1));
			result.append(": " + longAddressToHexString(data) + "\n");
		break;
		// R0'
		case 0x68005:
		case 0x68006:
			result.append("R0' Address " + longAddressToHexString(address) + ":  Value = " + longAddressToHexString(data) + "\n");
		break;
		// Aksv
		case 0x68007:
		case 0x68008:
		case 0x68009:
		case 0x6800A:
		case 0x6800B:
			result.append("Address: " + longAddressToHexString(address) + "\n");
			result.append("Aksv Byte #" + ((address - 0x68007) + 1));
			result.append(": " + longAddressToHexString(data) + "\n");
		break;
		// An
		case 0x6800C:
		case 0x6800D:
		case 0x6800E:
		case 0x6800F:
		case 0x68010:
		case 0x68011:
		case 0x68012:
		case 0x68013:
			result.append("An:\n");
			// Each An byte covers eight bits, so 0x6800E is the third byte and prints Bits 23-16.
			int offset2 = 8 * (address - 0x6800C);
			result.append("    SESSION_RANDOM_NUMBER Bits " + (offset2 + 7) + "-" + offset2 + ":  " + longAddressToHexString(data) + "\n");
		break;
		// V'.H0 - V'.H4
		case 0x68014:
		case 0x68015:
		case 0x68016:
		case 0x68017:
		case 0x68018:
		case 0x68019:
		case 0x6801A:
		case 0x6801B:
		case 0x6801C:
		case 0x6801D:
		case 0x6801E:
		case 0x6801F:
		case 0x68020:
		case 0x68021:
		case 0x68022:
		case 0x68023:
		case 0x68024:
		case 0x68025:
		case 0x68026:
		case 0x68027:
			// Twenty addresses form five 4-byte words: counter picks the word, and address % 4
			// gives the byte position. 0x68014 is aligned to 0, so each word starts at shift 0,
			// which clears it before the new byte is ORed in. For 0x68016 the counter is 0 and the
			// shift 16.
			int counter = (address - 0x68014) / 4;
			int shift = 8 * (address % 4);
			if (shift == 0)
				sVH[ counter ] = 0;
			// Masking with 0xFF keeps a byte such as 0x80 from setting the upper bits through sign
			// extension.
			sVH[ counter ] |= ((data & 0xFF) << shift);
			result.append("V'.H" + counter + " Address " + longAddressToHexString(address) + ":  Value = " + longAddressToHexString(sVH[ counter ]) + "\n");
		break;
		// Bcaps
		case 0x68028:
			result.append("Bcaps:\n");
			if ((data & (byte) 0x02) == 0x02)
				result.append("    HDCP_REPEATER_CAPABILITY:  Yes\n");
			else
				result.append("    HDCP_REPEATER_CAPABILITY:  No\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    HDCP_CAPABLE:  Yes\n");
			else
				result.append("    HDCP_CAPABLE:  No\n");
		break;
		// Bstatus
		case 0x68029:
			result.append("Bstatus:\n");
			if ((data & (byte) 0x01) == 0x01)
				result.append("    READY:  This HDCP Receiver Built Attached KSV List and Computed Verification Value\n");
			else
				result.append("    READY:  KSV List Not Computed or Verified\n");
			if ((data & (byte) 0x02) == 0x02)
				result.append("    RO'_AVAILABLE:  R0' is Available for Reading at HDCP Receiver\n");
			else
				result.append("    RO'_AVAILABLE:  R0' is NOT Available for Reading at HDCP Receiver\n");
			if ((data & (byte) 0x04) == 0x04)
				result.append("    LINK_INTEGRITY_FAILURE:  Loss of Cipher Synchronization Detected\n");
			else
				result.append("    LINK_INTEGRITY_FAILURE:  No Loss of Cipher Synchronization Detected\n");
		break;
		// Binfo, low byte
		case 0x6802A:
			result.append("Binfo:\n");
			// Bits 6-0 give the device count and bit 7 the limit flag; e.g. 0x85 reads as 5
			// devices with the limit exceeded.
			int deviceCount = data & 0x0000007F;
			boolean maxExceeded = false;
			if ((data & 0x00000080) == 0x00000080)
				maxExceeded = true;
			else
				maxExceeded = false;
			result.append("    DEVICE_COUNT:  " + deviceCount + "\n");
			result.append("    MAX_DEVS_EXCEEDED:  " + maxExceeded + "\n");
		break;
		// Binfo, high byte
		case 0x6802B:
			result.append("Binfo:\n");
			// Bits 2-0 give the cascade depth and bit 3 the cascade limit flag.
			int deviceCascadeDepth = data & 0x00000007;
			boolean maxCascadeExceeded = false;
			if ((data & 0x00000008) == 0x00000008)
				maxCascadeExceeded = true;
			else
				maxCascadeExceeded = false;
			result.append("    DEPTH:  " + deviceCascadeDepth + " Levels\n");
			result.append("    MAX_CASCADE_EXCEEDED:  " + maxCascadeExceeded + "\n");
		break;
		// KSV FIFO
		case 0x6802C:
		case 0x6802D:
		case 0x6802E:
		case 0x6802F:
		case 0x68030:
		case 0x68031:
		case 0x68032:
		case 0x68033:
		case 0x68034:
		case 0x68035:
		case 0x68036:
		case 0x68037:
		case 0x68038:
		case 0x68039:
		case 0x6803A:
			deviceNumber = computeKSVFifoDeviceNumber(address);
			offset = computeKSVFifoOffset(address);
			// Recombining the two helpers always gives address - 0x6802C, e.g. 0x68031 gives 0 + 5
			// * 1 = 5.
			int fifoOffset = offset + (5 * (deviceNumber - 1));
			result.append("KSV Fifo Address " + longAddressToHexString(address) + ":  Value = " + longAddressToHexString(data) + ", Offset = " + fifoOffset + "\n");
		break;
		// Debug registers
		case 0x680C0:
		case 0x680C1:
		case 0x680C2:
		case 0x680C3:
		case 0x680C4:
		case 0x680C5:
		case 0x680C6:
		case 0x680C7:
		case 0x680C8:
		case 0x680C9:
		case 0x680CA:
		case 0x680CB:
		case 0x680CC:
		case 0x680CD:
		case 0x680CE:
		case 0x680CF:
		case 0x680D0:
		case 0x680D1:
		case 0x680D2:
		case 0x680D3:
		case 0x680D4:
		case 0x680D5:
		case 0x680D6:
		case 0x680D7:
		case 0x680D8:
		case 0x680D9:
		case 0x680DA:
		case 0x680DB:
		case 0x680DC:
		case 0x680DD:
		case 0x680DE:
		case 0x680DF:
		case 0x680E0:
		case 0x680E1:
		case 0x680E2:
		case 0x680E3:
		case 0x680E4:
		case 0x680E5:
		case 0x680E6:
		case 0x680E7:
		case 0x680E8:
		case 0x680E9:
		case 0x680EA:
		case 0x680EB:
		case 0x680EC:
		case 0x680ED:
		case 0x680EE:
		case 0x680EF:
		case 0x680F0:
		case 0x680F1:
		case 0x680F2:
		case 0x680F3:
		case 0x680F4:
		case 0x680F5:
		case 0x680F6:
		case 0x680F7:
		case 0x680F8:
		case 0x680F9:
		case 0x680FA:
		case 0x680FB:
		case 0x680FC:
		case 0x680FD:
		case 0x680FE:
		case 0x680FF:
			result.append("DEBUG_REGISTER " + longAddressToHexString(address) + ":  Data Value is '" + longAddressToHexString(data)
				+ "'\n");
		break;
		default:
		break;
		}

		return result.toString();
	}


	static String longAddressToHexString(int addressSegment)
	{
		String addressAsHex = "";
		// %X on an int gives uppercase hex without padding, e.g. 0x68000; negative ints print as
		// eight digits.
		addressAsHex = String.format("0x%1$X", addressSegment);
		return addressAsHex;
	}


	private static String longAddressToHexString(byte addressSegment)
	{
		String addressAsHex = "";
		// Formatter treats a negative byte as unsigned, so (byte) 0xC8 prints 0xC8 rather than a
		// sign-extended value.
		addressAsHex = String.format("0x%1$02X", addressSegment);
		return addressAsHex;
	}


	/**
	 * True for the gaps between listed register blocks, from 0x0000C up to 0x7FFFF; addresses
	 * above 0x7FFFF and every listed register return false. The range 0x6803B to 0x680BF lies
	 * inside the HDCP page, so an address can be both reserved and HDCP.
	 */
	public static boolean addressBlockIsReserved(int address)
	{
		if (address >= 0x0000C && address <= 0x0007F)
			return true;
		if (address >= 0x00090 && address <= 0x000FF)
			return true;
		if (address >= 0x00109 && address <= 0x001FF)
			return true;
		if (address >= 0x0020C && address <= 0x0020F)
			return true;
		if (address >= 0x00235 && address <= 0x0023F)
			return true;
		if (address == 0x00247)
			return true;
		if (address >= 0x00249 && address <= 0x0025F)
			return true;
		if (address >= 0x00262 && address <= 0x0026F)
			return true;
		if (address >= 0x00271 && address <= 0x002FF)
			return true;
		if (address >= 0x00303 && address <= 0x003FF)
			return true;
		if (address >= 0x00403 && address <= 0x004FF)
			return true;
		if (address >= 0x00503 && address <= 0x005FF)
			return true;
		if (address >= 0x00601 && address <= 0x006FF)
			return true;
		if (address >= 0x00700 && address <= 0x67FFF)
			return true;

		if (address >= 0x69000 && address <= 0x6FFFF)
			return true;
		if (address >= 0x70000 && address <= 0x7FFFF)
			return true;
		if (address >= 0x6803B && address <= 0x680BF)
			return true;

		return false;
	}


	static boolean addressIsHDCPBlock(int address)
	{
		// Covers the whole 0x68000 to 0x68FFF page, including its reserved part.
		if (address >= 0x68000 && address <= 0x68FFF)
			return true;
		return false;
	}


	static boolean addressIsLT(int address)
	{
		// Link-training registers: the settings at 0x100 to 0x108 and the lane status and
		// adjust-request registers at 0x202 to 0x207.
		if ((address >= 0x00100 && address <= 0x00108) || (address >= 0x00202 && address <= 0x00207))
			return true;
		return false;
	}


	public static void printWithIndent(String text)
	{
		final int DEFAULT_INDENT_COUNT = 2;
		printWithIndent(text, DEFAULT_INDENT_COUNT);
	}


	public static void printWithIndent(String block, int indent)
	{
		// StringTokenizer treats consecutive newlines as one separator, so blank lines are
		// dropped; each remaining line is printed to standard output after indent spaces.
		StringTokenizer tokenizer = new StringTokenizer(block, "\n");
		String token;

		while (tokenizer.hasMoreTokens())
		{
			token = tokenizer.nextToken();
			for (int f = 0; f < indent; f++)
				System.out.print(" ");
			System.out.println(token);
		}
	}

	/**
	 * Raw packet of the last non-preamble block, or null when there is none; the array returned is
	 * that block's own copy, not a fresh one.
	 */
	public static Integer[] getWorkingMessage() {
		Integer[] data = null;

		if (sLastBlock != null)
			data = sLastBlock.aRawPacket;

		return data;
	}

	@Override
	public String getDirection() {
		if (aMessage != null)
			return aMessage.getDirection();
		return "";
	}

	@Override
	public short getSource() {
		return 6;
	}

	@Override
	public String getSourceName() {
		return "";
	}


	@Override
	public boolean isEvent() {

		if (aMessage == null)
			return false;

		return aMessage.isEvent();
	}


	@Override
	public boolean isI2C() {

		if (aMessage == null)
			return false;

		return aMessage.isI2C();
	}

	@Override
	public boolean isCEC() {

		return false;
	}

	@Override
	public boolean isHDCP() {

		if (aMessage == null)
			return false;

		return aMessage.isHDCP();
	}


	@Override
	public boolean isDDCCI() {

		if (aMessage == null)
			return false;

		return aMessage.isDDCCI();
	}


	@Override
	public boolean isEDID() {
		if (aMessage == null)
			return false;

		return aMessage.isEDID();
	}

	@Override
	public boolean isLT() {
		if (aMessage == null)
			return false;

		return aMessage.isLT();
	}
}
