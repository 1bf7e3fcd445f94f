package com.ixvodex.busmon.parser;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.BufferUnderflowException;
import java.util.Vector;

/**
 * <code>Packet</code> represents a single packet received from the device. The packet can be any
 * of the following types:
 * <ul>
 * <li> Program
 * <li> CEC
 * <li> I2C
 * <li> Hotplug
 * <li> Error
 * <li> 5-Volt Sense
 * <li> DPCD
 * </ul>
 * Some of these packet types have multiple message types (I2C messages, for example, may be EDID
 * or HDCP messages).
 * 
 * 
 */
public class Packet implements Externalizable {

	private static final long serialVersionUID = 1L;

	protected int ordinal;

	protected int version;

	protected long dataBlockSize;

	protected DataBlock dataBlock;

	/**
	 * Starts empty so getRawData and writeExternal work before any parse; parse only ever replaces
	 * it with a non-empty copy.
	 */
	protected Integer[] packetData = new Integer[0];

	// Definitions for the data source
	public static final short SOURCE_EMPTY = 0;
	public static final short SOURCE_CEC = 1;
	public static final short SOURCE_I2C = 2;
	public static final short SOURCE_HOTPLUG = 3;
	public static final short SOURCE_ERROR = 4;
	public static final short SOURCE_5VOLTSENSE = 5;
	public static final short SOURCE_DPCD = 6;
	public static final short SOURCE_PROGRAM = 1000;

	public static final short SOURCE_UNKNOWN = -1;

	public Packet() {
		// Blank constructor so it can be initialized from a file
		packetData = new Integer[0];
	}

	public Packet(Integer[] data, int ordinal) {
		super();
		parse(data);
		// Set after parse, which never touches the ordinal.
		this.ordinal = ordinal;
	}

	public Packet(Vector<Integer> data, int ordinal) {
		super();
		parse(data.toArray(new Integer[data.size()]));
		this.ordinal = ordinal;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Layout is ordinal, element count, then one int per element. Only raw data is written;
		// readExternal rebuilds the data block by parsing it again.
		out.writeInt(ordinal);
		int size = packetData.length;
		out.writeInt(size);

		for (int i = 0; i < size; ++i) {
			out.writeInt(packetData[i]);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// parse ignores an empty record, so clearing first keeps a zero-length read from leaving
		// an earlier block behind.
		clear();

		ordinal = in.readInt();
		int size = in.readInt();
		// A negative count is rejected before any element is read.
		if (size < 0) {
			throw new IOException("Invalid packet data size: " + size);
		}

		Vector<Integer> data = new Vector<Integer>();
		for (int i = 0; i < size; ++i) {
			data.add(in.readInt());
		}
		parse(data.toArray(new Integer[data.size()]));
	}

	/**
	 * Restores the packet to an empty state.
	 */
	public void clear() {
		// Only the parsed state is reset; packetData and ordinal are left as they are.
		dataBlockSize = 0;
		dataBlock = null;
	}

	public static int getPacketSource(Integer[] data) {
		// Reads the type from index 1, the same offset parse uses for the packet type.
		return TypeConverter.composeInt(data, 1);
	}

	public static int getPacketSource(Vector<Integer> data) {
		return getPacketSource(data.toArray(new Integer[data.size()]));
	}

	public static int getCECDataBlockSourceID(Integer[] data) {
		// Index 7 of the raw array; the array must hold at least 8 elements.
		return data[1 + 6];
	}

	public static int getCECDataBlockSourceID(Vector<Integer> data) {
		return getCECDataBlockSourceID(data.toArray(new Integer[data.size()]));
	}

	/**
	 * Parses the next packet in the packet array.
	 * 
	 * @param data
	 *            The raw packet data
	 */
	public void parse(Integer[] data) {
		// Null or empty input leaves the packet unchanged, including any earlier block.
		if (data == null) {
			return;
		}
		if (data.length == 0) {
			return;
		}
		// Copied so later changes to the caller's array do not reach the stored data.
		packetData = data.clone();

		try {
			// The first element picks the format: 0x1 is a binary packet, any other value becomes
			// a program event.
			switch (packetData[0]) {

			case 0x1: // New packet type (binary packet)
				int packetType = TypeConverter.composeInt(packetData, 1);
				// Set even when the type turns out empty or unknown and no block is kept.
				dataBlockSize = TypeConverter.composeLong(packetData, 3);
				// False means no block is kept; for hotplug and error it comes from their own
				// parse result.
				boolean retVal = true;

				// Start filling in a new packet
				switch (packetType) {
				case SOURCE_EMPTY: // Empty packet
					retVal = false;
					break;
				case SOURCE_CEC: // CEC packet
					dataBlock = new CECDataBlock(packetData);
					break;
				case SOURCE_I2C: // I2C packet
					dataBlock = new I2CDataBlock(packetData);
					break;
				case SOURCE_HOTPLUG: // Hotplug packet
					dataBlock = new HotplugDataBlock();
					retVal = ((HotplugDataBlock)dataBlock).parse(packetData);
					break;
				case SOURCE_ERROR:
					dataBlock = new ErrorDataBlock();
					retVal = ((ErrorDataBlock)dataBlock).parse(packetData);
					break;
				case SOURCE_5VOLTSENSE:
					dataBlock = new FiveVoltSenseDataBlock(packetData);
					break;
				case SOURCE_DPCD:
					dataBlock = new DPCDDataBlock(packetData);
					break;
				case SOURCE_PROGRAM: // Program packet
					// A program type inside a binary packet is dropped; only a non-binary first
					// element yields a ProgramDataBlock.
					retVal = false; // Not an actual packet type
					break;
				default: // We don't have a packet type for this
					retVal = false;
					break;
				}
				// With no block, getSource reports SOURCE_EMPTY, so unknown types read as empty,
				// not SOURCE_UNKNOWN.
				if (!retVal)
					dataBlock = null;
				break;

			default: 
				// Program packet, we really don't care
				dataBlock = new ProgramDataBlock(1);
				break;
			}
		} catch (BufferUnderflowException e) {
			// Only a buffer underflow is caught; the block and size are dropped but the copied raw
			// data stays.
			clear();
		}
	}

	public short getSource() {
		if (dataBlock == null) {
			return SOURCE_EMPTY;
		}
		if (dataBlock instanceof ProgramDataBlock) {
			return SOURCE_PROGRAM;
		}
		if (dataBlock instanceof CECDataBlock) {
			return SOURCE_CEC;
		}
		if (dataBlock instanceof I2CDataBlock) {
			return SOURCE_I2C;
		}
		if (dataBlock instanceof HotplugDataBlock) {
			return SOURCE_HOTPLUG;
		}
		if (dataBlock instanceof ErrorDataBlock) {
			return SOURCE_ERROR;
		}
		if (dataBlock instanceof FiveVoltSenseDataBlock) {
			return SOURCE_5VOLTSENSE;
		}
		if (dataBlock instanceof DPCDDataBlock) {
			return SOURCE_DPCD;
		}

		// Reached only for a block class not listed above.
		return SOURCE_UNKNOWN;
	}

	public long getDataBlockSize() {
		return dataBlockSize;
	}

	/**
	 * Checks if the packet has an error. An I2C packet whose raw message could not be parsed
	 * into a message also counts as an error.
	 * 
	 * @return true if the packet has an error, false otherwise
	 */
	public boolean isError() {
		if (dataBlock == null) {
			return false;
		}
		// An I2C block with raw signals but no decoded message counts as an error even if the
		// block itself reports none.
		if (dataBlock instanceof I2CDataBlock) {
			if (((I2CDataBlock)dataBlock).getMessage() == null
					&& (((I2CDataBlock)dataBlock).getRawMessage() != null)) {
				return true;
			}
		}
		if (dataBlock.isError()) {
			return true;
		}
		return false;
	}

	/**
	 * First checks if the packet is an I2C packet, then check if it has an EDID message type
	 * 
	 * @return true if it is EDID type, false otherwise
	 */
	public boolean isEDID() {
		if (dataBlock == null) {
			return false;
		}
		if (dataBlock instanceof I2CDataBlock) {
			if (((I2CDataBlock)dataBlock).getMessageType() == I2CMessageType.EDID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * First checks if the packet is an I2C packet, then check if it has a DDCCI message type
	 * 
	 * @return true if DDCCI, else false.
	 */
	public boolean isDDCCI() {
		if (dataBlock == null) {
			return false;
		}
		if (dataBlock instanceof I2CDataBlock) {
			if (((I2CDataBlock)dataBlock).getMessageType() == I2CMessageType.DDCCI) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The same procedure as done for DDCCI or EDID, except that the type is HDCP
	 * 
	 * @return true for an HDCP packet, false otherwise
	 */
	public boolean isHDCP() {
		if (dataBlock == null) {
			return false;
		}
		if (dataBlock instanceof I2CDataBlock) {
			if (((I2CDataBlock)dataBlock).getMessageType() == I2CMessageType.HDCP) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A simple check if the datablock is CECDataBlock
	 * 
	 * @return true if CEC
	 */
	public boolean isCEC() {
		if (dataBlock == null) {
			return false;
		}
		return (dataBlock instanceof CECDataBlock);
	}

	/**
	 * A simple check if the datablock is I2CDataBlock
	 * 
	 * @return true if I2C packet
	 */
	public boolean isI2C() {
		if (dataBlock == null) {
			return false;
		}
		return (dataBlock instanceof I2CDataBlock);
	}

	/**
	 * Checks if the packet is a program, hotplug or 5-volt sense event
	 * 
	 * @return true if it's one of the 3 types listed above, false otherwise
	 */
	public boolean isEvent() {
		if (dataBlock == null) {
			return false;
		}
		// Error packets are not events, so they fall under isOther.
		return ((dataBlock instanceof ProgramDataBlock)
				|| (dataBlock instanceof HotplugDataBlock) || (dataBlock instanceof FiveVoltSenseDataBlock));
	}

	/**
	 * Checks for a DisplayPort Configuration Data packet
	 * 
	 * @return true if it is the DPCD type
	 */
	public boolean isDPCD() {
		if (dataBlock == null) {
			return false;
		}
		return ((dataBlock instanceof DPCDDataBlock));
	}

	/**
	 * For any other type of packet.
	 * 
	 * @return true for non-categorized packets, false otherwise.
	 */
	public boolean isOther() {
		// Empty packets, error packets and I2C packets whose type is not EDID, DDCCI or HDCP all
		// count as other.
		return !(isDDCCI() || isHDCP() || isEDID() || isCEC() || isEvent() || isDPCD());
	}

	/**
	 * Returns the I2C period of the packet.
	 * 
	 * @return The period for I2C packets, or 0 otherwise
	 */
	public int getSpeed() {
		if (dataBlock == null) {
			return 0;
		}
		if (dataBlock instanceof I2CDataBlock) {
			// For I2C this is the period, not a rate.
			return ((I2CDataBlock)dataBlock).getPeriod();
		}
		return 0;
	}

	public int getOrdinal() {
		return ordinal;
	}

	/**
	 * Program and error packets, and empty packets, report 0.
	 */
	public long getTimestamp() {
		if (dataBlock == null) {
			return 0;
		}
		if (dataBlock instanceof CECDataBlock) {
			return ((CECDataBlock)dataBlock).getTimestamp();
		}
		if (dataBlock instanceof I2CDataBlock) {
			return ((I2CDataBlock)dataBlock).getTimestamp();
		}
		if (dataBlock instanceof HotplugDataBlock) {
			return ((HotplugDataBlock)dataBlock).getTimestamp();
		}
		if (dataBlock instanceof FiveVoltSenseDataBlock) {
			return ((FiveVoltSenseDataBlock)dataBlock).getTimestamp();
		}
		if (dataBlock instanceof DPCDDataBlock) {
			return ((DPCDDataBlock)dataBlock).getTimestamp();
		}
		return 0;
	}

	public String getDirection() {
		// Stays empty for other packet types or when no message was decoded.
		String direction = "";
		if (dataBlock != null) {
			if (dataBlock instanceof I2CDataBlock) {
				if (((I2CDataBlock)dataBlock).message != null) {
					direction = ((I2CDataBlock)dataBlock).message.getDirection();
				}
			}
			if (dataBlock instanceof CECDataBlock) {
				if (((CECDataBlock)dataBlock).message != null) {
					direction = ((CECDataBlock)dataBlock).message.getDirection();
				}
			}
			if (dataBlock instanceof DPCDDataBlock) {
				if (((DPCDDataBlock)dataBlock).aMessage != null) {
					direction = ((DPCDDataBlock)dataBlock).aMessage.getDirection();
				}
			}
		}
		return direction;
	}

	public String getDescription() {
		if (dataBlock != null) {
			return dataBlock.getType();
		}
		return "Empty Packet";
	}

	public String getDetails() {
		if (dataBlock != null) {
			return dataBlock.getSummary();
		}
		return "Empty Packet";
	}

	public String getExtendedDetails() {
		if (dataBlock != null) {
			return dataBlock.getDetails();
		}
		return "Empty Packet";
	}

	public Integer[] getRawData() {
		// A copy, so callers cannot alter the stored data.
		return packetData.clone();
	}

	/**
	 * Returns the data block parsed from the packet.
	 * 
	 * @return DataBlock The data block described by the Packet
	 */
	public DataBlock getDataBlock() {
		return dataBlock;
	}

	/**
	 * Returns the raw data block as a string: characters for I2C packets, hex bytes for CEC and
	 * DPCD packets. Empty string for other packets.
	 * 
	 * @return The raw string
	 */
	public String getRawString() {
		if (dataBlock == null) {
			return "";
		}
		StringBuffer out = new StringBuffer();

		if (dataBlock instanceof I2CDataBlock) {
			Vector<I2CSignal> raw = ((I2CDataBlock)dataBlock).getRawMessage();
			for (int i = 0; i < raw.size(); ++i) {
				// Every byte is cast to a char as is, including non-printable ones.
				out.append(String.format("%c", (char)raw.get(i).getData()));
			}
		} else if (dataBlock instanceof CECDataBlock) {
			Vector<CECByte> raw = ((CECDataBlock)dataBlock).getRawMessage();
			for (int i = 0; i < raw.size(); ++i) {
				out.append(String.format("%02X", raw.get(i).getData()));
			}
		} else if (dataBlock instanceof DPCDDataBlock) {
			Integer[] raw = ((DPCDDataBlock)dataBlock).getRawMessage();
			for (int i = 0; i < raw.length; i++) {
				out.append(String.format("%02X",raw[i]));
			}
		}

		return out.toString();
	}

	/**
	 * Returns a hex representation of the data block for I2C, CEC and DPCD packets, two hex
	 * characters per byte. Empty string for other packets.
	 * 
	 * @return The hex string
	 */
	public String getHexString() {
		if (dataBlock == null) {
			return "";
		}
		StringBuffer out = new StringBuffer();

		if (dataBlock instanceof I2CDataBlock) {
			Vector<I2CSignal> raw = ((I2CDataBlock)dataBlock).getRawMessage();
			for (int i = 0; i < raw.size(); ++i) {
				out.append(String.format("%02X", raw.get(i).getData()));
			}
		} else if (dataBlock instanceof CECDataBlock) {
			Vector<CECByte> raw = ((CECDataBlock)dataBlock).getRawMessage();
			for (int i = 0; i < raw.size(); ++i) {
				out.append(String.format("%02X", raw.get(i).getData()));
			}
		} else if (dataBlock instanceof DPCDDataBlock) {
			Integer[] raw = ((DPCDDataBlock)dataBlock).getRawMessage();
			for (int i = 0; i < raw.length; i++) {
				out.append(String.format("%02X",raw[i]));
			}
		}

		return out.toString();
	}

	/**
	 * Returns a hex dump of the data block with an ASCII column beside the hex bytes
	 * 
	 * @return The constructed hexstring
	 */
	public String getHex() {
		StringBuffer out = new StringBuffer(); // The huge string
		StringBuffer aux = new StringBuffer(); // For each line, contains the appropriate spacing
		// and hex bytes
		StringBuffer asciiline = new StringBuffer(); // For each line, contains the printable
		// representation of hex bytes
		if ((packetData == null) || (packetData.length == 0)) {
			// Checks the raw data, not the block; raw data with no block falls through to the last
			// branch.
			return "No binary data for this packet type.";
		}

		if (dataBlock instanceof I2CDataBlock) {
			Vector<I2CSignal> raw = ((I2CDataBlock)dataBlock).getRawMessage();

			if (raw == null) {
				return "No data.";
			}
			if (raw.size() == 0) {
				return "No data.";
			}
			out.append(String.format("Data Size: %d packets\n", raw.size()));

			boolean newline = false; // 'true' for the first byte in the line
			int i = 0; // byte index
			int j = 0; // signal index
			for (; j < raw.size(); ++j) {
				I2CSignal sig = raw.get(j);
				if (newline == true) {
					// Pads the unused columns of an 8-byte row. After 3 bytes (3 - 1) % 8 is 2, so
					// 5 blanks are added. With i at 0 the Java remainder is -1, giving 8 blanks.
					for (int k = 0; k < (7 - ((i - 1) % 8)); ++k) { // Fill to the right for those
						// already written
						aux.append("   ");
						asciiline.append("  ");
					}
					if (aux != null)
						out.append(aux);
					if ((aux != null) && (asciiline != null))
						out.append(" | ");
					if (asciiline != null)
						out.append(asciiline);
					out.append('\n');
					aux = new StringBuffer();
					asciiline = new StringBuffer();
				}
				switch (sig.getType()) {
				case I2CSignal.I2C_START:
					// The marker starts with a newline, so it prints on its own line after the
					// ASCII column.
					asciiline.append("\n* START *");
					newline = true;
					break;
				case I2CSignal.I2C_DATA:
					if (newline == true) {
						// Row offset is the data byte index in 4 hex digits.
						out.append(String.format("%04X  ", i));
						// Leading blanks align the first byte to its column; at i = 10, 2 columns
						// are skipped.
						for (int k = 0; k < (i % 8); ++k) { // Fill to the right
							aux.append("   ");
							asciiline.append("  ");
						}
						newline = false;
					}
					aux.append(String.format("%02X", sig.getData() & 0xFF));
					// Only 33 to 126 print as characters; space and control bytes show as '.'.
					if ((sig.getData() > 32) && (sig.getData() < 127)) {
						asciiline.append(String.format("%c ", sig.getData()));
					} else {
						asciiline.append(". ");
					}
					// Each column is 3 characters: two hex digits, then a space for ack or '-' for
					// no ack.
					aux.append(sig.getAck() ? " " : "-");
					++i;
					break;
				case I2CSignal.I2C_STOP:
					asciiline.append("\n* STOP *");
					// Falls through into default, which does nothing.
					newline = true;
				default:
				}

				// After every 8th data byte the next signal starts a new row. This also holds
				// while i is still 0.
				if (i % 8 == 0)
					newline = true;
			}
			for (int k = 0; k < (7 - ((i - 1) % 8)); ++k) { // Fill to the right for those already
				// written
				aux.append("   ");
				asciiline.append("  ");
			}
			if (aux != null)
				out.append(aux);
			if ((aux != null) && (asciiline != null))
				out.append(" | ");
			if (asciiline != null)
				out.append(asciiline);
		} else if (dataBlock instanceof CECDataBlock) {
			Vector<CECByte> raw = ((CECDataBlock)dataBlock).getRawMessage();

			if (raw == null) {
				return "No data.";
			}
			if (raw.size() == 0) {
				return "No data.";
			}
			out.append(String.format("Data Size: %d bytes\n", raw.size()));
			boolean newline = false; // 'true' for the first byte in the line
			int i = 0; // byte index
			int j = 0; // signal index
			for (; j < raw.size(); ++j) {
				// CEC rows hold 4 bytes.
				if (j % 4 == 0)
					newline = true;
				CECByte sig = raw.get(j);
				if (newline == true) {
					if (aux != null)
						out.append(aux);
					if ((aux != null) && (asciiline != null))
						out.append(" | ");
					if (asciiline != null)
						out.append(asciiline);
					out.append('\n');
					aux = new StringBuffer();
					asciiline = new StringBuffer();
					out.append(String.format("%04X  ", i));
					for (int k = 0; k < (i % 4); ++k) { // Fill to the right
						aux.append("    ");
						asciiline.append("  ");
					}
					newline = false;
				}
				aux.append(sig.toString());
				if ((sig.getData() > 32) && (sig.getData() < 127)) {
					asciiline.append(String.format("%c ", sig.getData()));
				} else {
					asciiline.append(". ");
				}
				// '+' marks ack, '-' no ack; a trailing '.' marks end of message.
				aux.append(sig.getACK() ? "+" : "-");
				aux.append(sig.getEOM() ? "." : " ");
				++i;
			}
			// Pads the last row: after 5 bytes (5 - 1) % 4 is 0, so 3 blank columns follow.
			for (int k = 0; k < (3 - ((i - 1) % 4)); ++k) { // Fill to the right for those already
				// written
				aux.append("    ");
				asciiline.append("  ");
			}
			if (aux != null)
				out.append(aux);
			if ((aux != null) && (asciiline != null))
				out.append(" | ");
			if (asciiline != null)
				out.append(asciiline);
		} 
		else if (dataBlock instanceof DPCDDataBlock) {
			DPCDDataBlock raw = (DPCDDataBlock)dataBlock;
			Integer[] rawMessage = raw.getRawMessage();
			//Must be at least 14 bytes long - 13 bytes of header, 1 byte of data
			//subtract 13 to get number of data bytes
			String dataString = "No Data";
			if(rawMessage.length >= 14){
				Integer[] rawData = new Integer[rawMessage.length-13]; 
				for(int i=13; i < rawMessage.length; i++)
					rawData[i-13]=rawMessage[i];
				dataString = raw.getHexRepresentation(rawData);
			}
			return dataString;
		}
		else{
			// Returns without the accumulated buffer, so nothing else is shown.
			return "Hex data does not exist for this packet type.\n";
		}
		return out.toString();
	}

	public static String getSourceName(short source) {
		// SOURCE_UNKNOWN and any value not listed here give "Unknown".
		String value = "Unknown";
		switch (source) {
		case SOURCE_EMPTY:
			value = "Empty";
			break;
		case SOURCE_CEC:
			value = "CEC";
			break;
		case SOURCE_I2C:
			value = "I2C";
			break;
		case SOURCE_HOTPLUG:
			value = "Hotplug";
			break;
		case SOURCE_ERROR:
			value = "Error";
			break;
		case SOURCE_PROGRAM:
			value = "Program";
			break;
		case SOURCE_5VOLTSENSE:
			value = "5-Volt Sense";
			break;
		case SOURCE_DPCD:
			value = "DPCD";
			break;
		default:
			// Unknown source already set
			break;
		}
		return value;
	}
}
