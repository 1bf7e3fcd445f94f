/*
 * Decodes one captured DisplayPort AUX-channel packet into a DPCD message object and builds
 * readable text about it. The constructor copies the packet and reads source, direction and
 * timestamp from fixed header slots. parse then sends the data bytes, which start at index 13,
 * through one of three byte-by-byte state machines: native, I2C-over-AUX request or I2C-over-AUX
 * reply. Replies are read against the previous block held in the static sLastBlock, so blocks must
 * be built in capture order, with resetParser called between captures. Completed native writes and
 * read replies are expanded register by register through getContentData or getHDCPData.
 */
package com.ixvodex.busmon.parser;

import java.util.StringTokenizer;

//============================================================================
//DPCDDataBlock Implementation
//============================================================================
public class DPCDDataBlock extends DataBlock {
	/**
	 * State codes shared by all three parsing machines. The values run without gaps from 0x01 to
	 * 0x0E, which getMaximumStateDescriptionLength relies on when it counts from
	 * NATIVE_GET_COMMAND up to ERROR. getStateText gives several native and I2C states the same
	 * display name.
	 */
	private static final int     NATIVE_GET_COMMAND                  = 0x01;
	private static final int     NATIVE_READ_REQUEST_ADDRESS         = 0x02;
	private static final int     NATIVE_READ_REQUEST_DATA_LENGTH     = 0x03;
	private static final int     NATIVE_READ_REQUEST_DATA_BYTES      = 0x04;
	private static final int     NATIVE_READ_REPLY_DATA_BYTES        = 0x05;
	private static final int     NATIVE_READ_REPLY_DATA_BYTE_M       = 0x06;
	private static final int     I2C_OVER_AUX_GET_REQUEST_COMMAND    = 0x07;
	private static final int     I2C_OVER_AUX_GET_REQUEST_ADDRESS    = 0x08;
	private static final int     I2C_OVER_AUX_GET_REQUEST_DATA_LENGTH= 0x09;
	private static final int     I2C_OVER_AUX_GET_REQUEST_DATA_BYTES = 0x0A;
	private static final int     I2C_OVER_AUX_GET_REPLY_COMMAND      = 0x0B;
	private static final int     I2C_OVER_AUX_GET_REPLY_BYTES        = 0x0C;
	private static final int     DONE                                = 0x0D;
	private static final int     ERROR                               = 0x0E;
	
	/**
	 * Native reply codes. parseNative compares them with the high nibble of the first data byte
	 * after shifting it down by four, so 0x20 becomes 0x2, a defer.
	 */
	private static final byte AUX_RESERVED                           = 0x03;
	private static final byte AUX_DEFER                              = 0x02;
	private static final byte AUX_NACK                               = 0x01;
	private static final byte AUX_ACK                                = 0x00;
	/**
	 * Mask tested against the native request nibble: a nibble with bits 3 and 0 both set is a
	 * read, anything else a write. For example, first byte 0x90 gives nibble 0x9, 0x9 & 0x9 ==
	 * 0x9, so READ_REQUEST; 0x80 gives 0x8, so WRITE_REQUEST.
	 */
	private static final byte READ                                   = 0x09;

	//I2C Request Message Constants
	private static final byte I2C_OVER_AUX_REQUEST_MOT_MASK          = (byte)0x40;
	/**
	 * Fields of the I2C-over-AUX request command byte. Bit 6 is the MOT flag and bits 5-4 select
	 * write, read, status update or reserved, as decoded in parseNonNativeRequest.
	 */
	private static final byte I2C_OVER_AUX_REQUEST_MOT               = 0x40;
	private static final byte I2C_OVER_AUX_REQUEST_MASK              = 0x30;
	private static final byte I2C_OVER_AUX_REQUEST_WRITE             = 0x00;
	private static final byte I2C_OVER_AUX_REQUEST_READ              = 0x10;
	private static final byte I2C_OVER_AUX_REQUEST_STATUS_UPDATE_REQUEST        = 0x20;
	private static final byte I2C_OVER_AUX_REQUEST_RESERVED          = 0x30;
	
	//I2C Reply Message Constants
	private static final short I2C_OVER_AUX_REPLY_MASK               = (short)0x00c0;
	/**
	 * Values for bits 7-6 of the first I2C-over-AUX reply byte. parseNonNativeReply gives each of
	 * the four values its own branch.
	 */
	private static final short I2C_OVER_AUX_REPLY_I2C_ACK            = (short)0x0000;
	private static final short I2C_OVER_AUX_REPLY_I2C_NACK           = (short)0x0040;
	private static final short I2C_OVER_AUX_REPLY_I2C_DEFER          = (short)0x0080;
	private static final short I2C_OVER_AUX_REPLY_I2C_RESERVED       = (short)0x00c0;
	
	/**
	 * parse resets this before starting a machine. After any parse it ends as DONE or ERROR,
	 * because every machine turns a leftover intermediate state into ERROR once the packet runs
	 * out.
	 */
	private 	int          	 aState 								= NATIVE_GET_COMMAND;   //state of the parser state machine
	/**
	 * Table of the transitions taken, one row per consumed byte, plus a final 'No Data' row when
	 * the packet ends mid-message. Rows come from makeDisplayString so their columns line up under
	 * the header the constructor writes.
	 */
	private 	StringBuffer   aStateMachineTransitions;
	/**
	 * Reason text for an error. Later assignments overwrite earlier ones: parse runs the timestamp
	 * gap check after the state machine returns, so a reply that fails parsing and also exceeds
	 * the gap keeps only the gap text.
	 */
	private 	String					 aExplanation											= "";
	/**
	 * Decoded register text for a completed native write request or read reply. It stays empty
	 * otherwise, and getDetails leaves it out when empty.
	 */
	private 	String					 aMessageParsedDetail								= "";
	
	protected 	long            aTimestamp;
	/**
	 * Timestamp of the block built just before this one, or 0 for the first block after class load
	 * or resetParser. It feeds both the gap check in parse and the elapsed time in getDetails.
	 */
	protected 	long            aPreviousBlockTimestamp;
	protected 	int          		aSourceID;  //source port id
	protected 	DisplayPortDirection  aDirection;
	/**
	 * Created when a state machine enters DONE. If excess bytes follow, the state moves on to
	 * ERROR but this object stays, so a non-null message alone does not mean the parse succeeded.
	 */
	protected 	DPCDMessage     aMessage;
	protected 	Integer[]       aRawPacket;
	
	/**
	 * Static so the MOT flag decoded from an I2C-over-AUX request carries into the following reply
	 * block, whose command byte is not checked for it here. It is passed to every I2C message
	 * constructor.
	 */
	protected static	boolean sIsMOT											= false;
	/**
	 * True when parse sent this block to parseNative. A later reply whose command byte is 0x00
	 * reads it through wasLastBlockNative to choose its machine.
	 */
	protected 				boolean aNative										= false;
	/**
	 * Set by every ERROR exit of the three machines and by the reply gap check. isError also ORs
	 * in the message's own error flag.
	 */
	protected 				boolean	aErrorDataBlock;
	
	/**
	 * Five 32-bit accumulators that getHDCPData fills from consecutive V' bytes, lowest address in
	 * the lowest bits. They are static so a value split across several messages keeps building.
	 */
	private 	static	int[]		sVH													= new int[5];
	/**
	 * Accumulator for the two-byte R0' value in getHDCPData. Writing or reading its low address
	 * clears it.
	 */
	private 	static	int			sR0													= 0;
	
	/**
	 * Most recently constructed block. Reply parsing reads its message type, native flag,
	 * requested length and address, which is why construction order matters.
	 */
	protected	static	DPCDDataBlock sLastBlock						= null;
	/**
	 * Spaces added after the longest state name, so adjacent columns in the transitions table
	 * never touch.
	 */
	private 	static	int			PADDING												= 2;
	
	//------------------------------------------------------------------------
	//DPCDDataBlock Constructor
	//
	//Accepts the raw packet as an array of integers and parses it.
	//------------------------------------------------------------------------
	public DPCDDataBlock(Integer[] packet) {
		super();
		// A shallow array copy. Integer elements cannot change, so later edits to the caller's
		// array do not affect this block.
		aRawPacket = packet.clone();
		// Header slots read here: index 7 is the source port, and index 8 is the direction, where
		// 1 means master to slave and any other value slave to master. The timestamp starts at
		// index 9.
		aSourceID = packet[7];
		aDirection = (packet[8] == 1) ? DisplayPortDirection.MASTER_TO_SLAVE : DisplayPortDirection.SLAVE_TO_MASTER;
		aTimestamp = TypeConverter.composeLong(packet, 9);
		// With no earlier block the previous timestamp is 0, so the first reply after a reset is
		// measured from zero.
		if (sLastBlock == null) {
			aPreviousBlockTimestamp = 0;
		}
		else {
			aPreviousBlockTimestamp = sLastBlock.getTimestamp();
		}
		aNative = false;
		aMessage = null;
		aErrorDataBlock = false;
		aStateMachineTransitions = new StringBuffer("");
		aStateMachineTransitions.append("Initial State             Data Byte     Next State\n");
		// Must run before sLastBlock is reassigned. The reply logic and the content decoders read
		// the preceding block through sLastBlock, and updating it first would make a block compare
		// against itself.
		parse(packet);
		sLastBlock = this;
	}
	
	//------------------------------------------------------------------------
	//getHexRepresentation
	//
	//Produces a hex dump with an ASCII column of a given integer array,
	//8 bytes per line.
	//------------------------------------------------------------------------
	public String getHexRepresentation(Integer[] packet) {
		// Builds rows of eight values. Each row has a four-digit hex offset, each value as two hex
		// digits plus a space, then ' | ' and an ASCII column where each value takes two
		// characters.
		StringBuffer buffer = new StringBuffer("");
		StringBuffer str = new StringBuffer(), ascii = new StringBuffer();
		if ((packet == null) || (packet.length == 0)) {
			buffer.append("No datablock contents.");
		}
		else {
			buffer.append(String.format("Length: %d bytes\n\n",packet.length));
			buffer.append("Addr  Data Bytes (Hex)           ASCII Representation\n");
			boolean newLine = false;
			int i;
			// A row is written out only when the next index reaches a multiple of 8, so each row
			// is flushed one step late. The last, possibly partial, row is flushed after the loop.
			for(i = 0; i < packet.length; i++) {
				Integer next = packet[i];
				if (i % 8 == 0) {
					newLine = true;
				}
				if ((newLine == true) && (i != 0)) {
					// Pads the finished row to eight cells. For a full row (i-1)%8 is 7, so no
					// padding is added.
					for (int j=0; j < (7 - ((i-1) % 8)); j++) {
						str.append("   ");
						ascii.append("  ");
					}
					if (str != null) {
						buffer.append(str);
					}
					if (ascii != null) {
						buffer.append(" | ");
						buffer.append(ascii);
					}
					buffer.append('\n');
					str = new StringBuffer();
					ascii = new StringBuffer();
				}
				if (newLine == true) {
					buffer.append(String.format("%04X  ",i));
					for (int j=0; j < (i % 8); j++) {
						str.append("   ");
						ascii.append("  ");
					}
					newLine = false;
				}
				str.append(String.format("%02X ",next));
				// Only codes 33 to 126 print as characters; space, control codes and values of 127
				// or more show as a dot.
				if ((next > 32) && (next < 127)) {
					ascii.append(String.format("%c ",next));
				}
				else {
					ascii.append(". ");
				}
			}
			// Pads the final row. For a 10-byte packet i ends at 10 and (i-1)%8 is 1, so six empty
			// cells are added and the ASCII column lines up with the full rows.
			for (int j=0; j < (7 - ((i-1) % 8)); j++) {
				str.append("   ");
				ascii.append("  ");
			}
			if (str != null) {
				buffer.append(str);
			}
			if (ascii != null) {
				buffer.append(" | ");
				buffer.append(ascii);
			}
		}
		return buffer.toString();
	}
	
	//------------------------------------------------------------------------
	//parse
	//
	//Looks at the direction and the first data byte of the packet and hands
	//the packet to the native or the I2C-over-AUX state machine.
	//------------------------------------------------------------------------
	private void parse(Integer[] packet) {
		//The first data byte holds the command field.
		int commandField = packet[13];
		// Precondition: the packet has at least 14 entries, since packet[13] is read
		// unconditionally above. Requests are split on bit 7 alone, so 0x90 goes native and 0x40
		// goes to the I2C request machine.
		if (aDirection == DisplayPortDirection.MASTER_TO_SLAVE) {  //A "request" type message
			//If bit 7 of the Command Field is set, then this is a DPCD native message,
			//otherwise it is an I2C transmission.
			if ((commandField & 0x80) == 0x80) {
				// The flag is set before parsing, so a native block that then fails still counts
				// as native for the next reply's 0x00 decision.
				aNative = true;
				aState = NATIVE_GET_COMMAND;
				parseNative(packet);
			}
			else {  //Truncated I2C message
				aState = I2C_OVER_AUX_GET_REQUEST_COMMAND;  //Jump in at the beginning of the I2C state machine
				parseNonNativeRequest(packet);
			}
		}
		else {  //This must be a "reply" type message
			//If the command byte is 0x00, then this can either be a native ACK or
			//an I2C ACK.  If the previous block was a native message, assume this
			//one is and vice-versa.
			if (commandField == 0) {
				// sLastBlock still points at the preceding block here, because the constructor
				// updates it only after parse returns. A 0x00 command that follows an I2C block,
				// or that comes first after a reset, goes to the I2C reply machine.
				if (wasLastBlockNative()) {
					aNative = true;
					aState = NATIVE_GET_COMMAND;
					parseNative(packet);
				}
				else {  //Truncated I2C message
					aState = I2C_OVER_AUX_GET_REPLY_COMMAND;
					parseNonNativeReply(packet);
				}
			}
			else {  //Do a mask with 0xC0 to see if this is a native or non-native message
				// A nonzero byte with bits 7-6 clear is native; for example 0x20 has nibble 0x2, a
				// defer. A byte with either of bits 7-6 set, such as 0x80, goes to the I2C reply
				// machine.
				if ((commandField & 0xC0) == 0x00) {
					aNative = true;
					aState = NATIVE_GET_COMMAND;
					parseNative(packet);
				}
				else {  //Truncated I2C message
					aState = I2C_OVER_AUX_GET_REPLY_COMMAND;
					parseNonNativeReply(packet);
				}
			}
			//Check the time elapsed between the last Request and this Reply packet.
			//If it is > 300, then there may be a gap in the captured data, and this
			//reply may not correspond correctly with the last request message.
			long diff = aTimestamp - aPreviousBlockTimestamp;
			if (diff > 300) {
				StringBuffer diffMsg = new StringBuffer("");
				diffMsg.append("Timestamp of this   Reply Message:  " + aTimestamp + "\n");
				diffMsg.append("Timestamp of last Request Message:  " + aPreviousBlockTimestamp + "\n");
				diffMsg.append("Difference:  " + diff + "\n");
				aExplanation = diffMsg.toString();
				aErrorDataBlock = true;
			}
		}
	}
	
	@Override
	public String getDetails() {
		// Assembles a timing section, an optional error section and a message section. The elapsed
		// time uses the previous timestamp captured at construction, not whatever sLastBlock
		// points to now.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Timing Information\n");
		buffer.append("------------------\n");
		buffer.append("Time since last reset:  " + TypeConverter.getTimestampString(aTimestamp) + "\n");
		buffer.append("Total Time From Last Received Message:  ");
		buffer.append(TypeConverter.getTimeString(aTimestamp - aPreviousBlockTimestamp) + "\n\n");
		if (isError()) {
			buffer.append("Error Information\n");
			buffer.append("-----------------\n");
			String detail = "No Error Information Available\n";
			// An error flagged without an explanation prints a fixed fallback line instead. One
			// example is a native reply arriving right after another reply.
			if (! aExplanation.equalsIgnoreCase("")) {
				detail = aExplanation;
			}
			buffer.append(detail + "\n");
		}
		buffer.append("DPCD Message Details\n");
		buffer.append("---------------------\n");
		// Parsed register text appears only when a message exists. A block that reached DONE and
		// then hit excess bytes shows both the error section and the message.
		if (aMessage != null) {
			buffer.append(aMessage.getDetails() + "\n\n");
			if (!aMessageParsedDetail.equalsIgnoreCase("")) {
				buffer.append(aMessageParsedDetail);
			}
		}
		else {
			buffer.append("This datablock does not contain a completed message.\n\n");
		}
		return buffer.toString();
	}
	
	@Override
	public String getSummary() {
		StringBuffer buffer = new StringBuffer();
		// Read requests show their requested byte count after the command text. Other messages
		// append their data as hex when there is any, and a block with no message reports
		// Incomplete Message.
		if (this.aMessage != null) {
			buffer.append(this.aMessage.getCommandTypeText());
			if (this.aMessage.getMessageType() == DPCDMessageType.READ_REQUEST) {
				DPCDRequestMessage req = (DPCDRequestMessage)this.aMessage;
				buffer.append(" " + req.getDataLength() + " Bytes");
			}
			else {
				String msgString = getMessageDataAsHexString(aMessage);
				if (!msgString.equalsIgnoreCase("")) {
					buffer.append(" " + msgString);
				}
			}
		}
		else if (this.aRawPacket != null){
			buffer.append("Incomplete Message");
		}
		return buffer.toString();
	}
	
	@Override
	public String getType() {
		String type = "UNDEFINED";
		if (aMessage != null) {
			type = aMessage.getMessageTypeText();
		}
		return type;
	}

	@Override
	public boolean isError() {
		// Either source is enough: the parse and gap-check flag, or the message object's own error
		// flag.
		boolean error = aErrorDataBlock;
		if (aMessage != null) {
			error |= aMessage.isError();
		}
		return error;
	}
	
	/**
	 * Produces one transitions row: the padded current state name, the byte as 0x-prefixed hex
	 * padded to 14 characters, then the padded next state name.
	 */
	private static String makeDisplayString(int currentState, int inputData, int nextState) {
		return (getFormattedStateText(currentState) + getDataValueAsHexString(inputData) + getFormattedStateText(nextState) + "\n");
	}
	
	//------------------------------------------------------------------------
	//parseNative
	//
	//Parses a native DPCD message and creates the appropriate DPCDMessage
	//sub-class.  The state machine begins at NATIVE_GET_COMMAND and evaluates
	//each byte of the packet in turn.  On success an instance of DPCDMessage
	//is assigned to this DPCDDataBlock.
	//------------------------------------------------------------------------
	private void parseNative(Integer[] packet) {
		// The three address parts are held separately until the length byte arrives.
		// convertAddress then joins them into a 20-bit address.
		byte command = 0x00, addressHigh = 0x00, addressMid = 0x00, addressLow = 0x00;
		boolean	addressPhaseComplete = false;
		int	dataLength = 0;
		int	dataIndex = 0;
		byte data[] = null;
		int inputData;
		DPCDMessageType messageType = DPCDMessageType.WRITE_REQUEST;
		DPCDCommandType commandType = DPCDCommandType.WRITE;
		
		// Scanning starts at the first data byte. The ERROR check at the top of the loop means the
		// byte that caused an error is logged but no later byte is read.
		for (int i = 13; i < packet.length; i++) {
			if (aState == ERROR) {  //Break out of for loop, we had an error on the last iteration
				break;
			}
			inputData = packet[i];
			
			switch (aState) {
			case NATIVE_GET_COMMAND:
				// The command is the high nibble, so 0x90 gives 0x9. Bit 3 set marks a request,
				// whose low nibble holds address bits 19-16.
				command = (byte)((inputData & 0xF0) >> 4);
				if ((command & 0x8) == 0x8) {  //Most significant address byte
					addressHigh = (byte)(inputData & 0x0F);
					aState = NATIVE_READ_REQUEST_ADDRESS;
					aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
					break;
				}
				// A nibble without bit 3 is a reply, and its meaning depends on the previous
				// block's message. An undefined previous type, for example after a reset or a
				// parse that never finished, hits the default case. The state stays at
				// NATIVE_GET_COMMAND, so the next byte is read as a command again.
				DPCDMessageType lastType = getLastMessageType();
				switch (lastType) {
				// A native reply directly after another reply is rejected without setting an
				// explanation.
				case REPLY_TO_READ_REQUEST :
				case REPLY_TO_WRITE_REQUEST :
					aState = ERROR;
					aErrorDataBlock = true;
					aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
					break;
				case READ_REQUEST :
					if ((command == AUX_NACK) || (command == AUX_RESERVED)) {
						if (command == AUX_RESERVED) {
							aExplanation = "AUX_RESERVED is an Illegal Reply Command Type\n";
						}
						else if (command == AUX_NACK) {
							aExplanation = "AUX_NACK is an Illegal Reply Command Type to a Previous Read Request Message\n";
						}
						aState = ERROR;
						aErrorDataBlock = true;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
					}
					else if (command == AUX_DEFER) {
						this.aMessage = new DPCDReplyMessage(DPCDMessageType.REPLY_TO_READ_REQUEST,DPCDCommandType.AUX_DEFER);
						aState = DONE;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
					}
					else if (command == AUX_ACK) {
						// An ACK followed by more bytes is a data reply. Every remaining byte in
						// the packet counts as data, so the buffer is sized to what is left, not
						// to the requested length.
						if ((i + 1) < packet.length) {
							dataLength = packet.length - (i + 1);
							data = new byte[dataLength];
							dataIndex = 0;
							aState = NATIVE_READ_REPLY_DATA_BYTES;
							aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
						}
						else {
							// An ACK with nothing after it completes as an empty reply.
							this.aMessage = new DPCDReplyMessage(DPCDMessageType.REPLY_TO_READ_REQUEST,DPCDCommandType.AUX_ACK);
							aState = DONE;
							aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
						}
					}
					else {
						aState = ERROR;
						aExplanation = "Undefined Command Type for this Message\n";
						aErrorDataBlock = true;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
					}
					break;
				case WRITE_REQUEST :
					if (command == AUX_RESERVED) {
						aState = ERROR;
						aExplanation = "AUX_RESERVED is an Illegal Reply Command Type\n";
						aErrorDataBlock = true;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
					}
					else if (command == AUX_DEFER) {
						this.aMessage = new DPCDReplyMessage(DPCDMessageType.REPLY_TO_WRITE_REQUEST,DPCDCommandType.AUX_DEFER);
						aState = DONE;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
					}
					else if (command == AUX_NACK) {
						// A NACK to a write carries one more byte, the M value, which
						// NATIVE_READ_REPLY_DATA_BYTE_M reads.
						aState = NATIVE_READ_REPLY_DATA_BYTE_M;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
					}
					else if (command == AUX_ACK) {
						this.aMessage = new DPCDReplyMessage(DPCDMessageType.REPLY_TO_WRITE_REQUEST,DPCDCommandType.AUX_ACK);
						aState = DONE;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
					}
					else {
						aState = ERROR;
						aExplanation = "Undefined Command Type for this Message\n";
						aErrorDataBlock = true;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_GET_COMMAND,inputData,aState));
					}
					break;
				default :
					break;
				}
				break;
			case NATIVE_READ_REQUEST_ADDRESS:
				// Two address bytes follow the command byte. The flag tells the middle byte (first
				// pass) from the low byte (second pass).
				if (addressPhaseComplete == false) {
					addressMid = (byte)inputData;
					addressPhaseComplete = true;
					aState = NATIVE_READ_REQUEST_ADDRESS;
					aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REQUEST_ADDRESS,inputData,aState));
				}
				else {
					addressLow = (byte)inputData;
					aState = NATIVE_READ_REQUEST_DATA_LENGTH;
					aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REQUEST_ADDRESS,inputData,aState));
				}
				break;
			case NATIVE_READ_REQUEST_DATA_LENGTH:
				// The length field stores the count minus one, so 0x03 means 4 bytes and 0x0F
				// means the maximum of 16. Any field value of 0x10 or more gives 17 or more and is
				// rejected.
				dataLength = inputData + 1;
				messageType = ((command & READ) == READ) ? DPCDMessageType.READ_REQUEST : DPCDMessageType.WRITE_REQUEST;
				commandType = ((command & READ) == READ) ? DPCDCommandType.READ : DPCDCommandType.WRITE;
				
				if (messageType == DPCDMessageType.READ_REQUEST) {
					//If we are reading, then the data byte following the Data Length field is the start of the
					//next Message Header.  A write message can have 1-16 data bytes appended.
					if (dataLength > 0x10) {
						aState = ERROR;
						aExplanation = "Message Data Length of " + dataLength + " exceeds maximum of 16 allowed\n";
						aErrorDataBlock = true;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REQUEST_DATA_LENGTH,inputData,aState));
					}
					else {
						// A read request ends at its length byte. The request keeps that count,
						// and the next reply's data length is checked against it.
						int address = convertAddress(addressHigh, addressMid, addressLow);
						this.aMessage = new DPCDRequestMessage(messageType, commandType, address, dataLength);
						aState = DONE;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REQUEST_DATA_LENGTH,inputData,aState));
					}
				}
				else {  //Write Request Message
					if (dataLength == 0) {
						int address = convertAddress(addressHigh, addressMid, addressLow);
						this.aMessage = new DPCDRequestMessage(messageType, commandType, address, dataLength);
						aState = DONE;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REQUEST_DATA_LENGTH,inputData,aState));
					}
					else if (dataLength > 0x10) {
						aState = ERROR;
						aExplanation = "Message Data Length of " + dataLength + " exceeds maximum of 16 allowed\n";
						aErrorDataBlock = true;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REQUEST_DATA_LENGTH,inputData,aState));
					}
					else {
						// The write's data bytes must fill exactly dataLength slots. Running out
						// early ends as incomplete, and any byte after the last one ends as excess
						// garbage.
						data = new byte[dataLength];
						dataIndex = 0;
						aState = NATIVE_READ_REQUEST_DATA_BYTES;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REQUEST_DATA_LENGTH,inputData,aState));
					}
				}
				break;
			case NATIVE_READ_REQUEST_DATA_BYTES:
				data[dataIndex] = (byte)inputData;
				dataIndex++;
				if (dataIndex < dataLength) {
					aState = NATIVE_READ_REQUEST_DATA_BYTES;
					aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REQUEST_DATA_BYTES,inputData,aState));
				}
				else {
					// The message and command types are worked out again from the nibble, giving
					// the same result as the length state.
					messageType = ((command & READ) == READ) ? DPCDMessageType.READ_REQUEST : DPCDMessageType.WRITE_REQUEST;
					commandType = ((command & READ) == READ) ? DPCDCommandType.READ : DPCDCommandType.WRITE;
					int address = convertAddress(addressHigh, addressMid, addressLow);
					this.aMessage = new DPCDRequestMessage(messageType, commandType, address, data);
					aState = DONE;
					aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REQUEST_DATA_BYTES,inputData,aState));
				}
				break;
			case NATIVE_READ_REPLY_DATA_BYTES:
				data[dataIndex] = (byte)inputData;
				dataIndex++;
				// The reply count was fixed from the packet size in NATIVE_GET_COMMAND, so the
				// else branch is reached on the last packet byte. If the count differs from the
				// previous request's length, for example 3 bytes after a 4-byte read request, the
				// state stays here and the block is closed as incomplete.
				if (dataIndex < dataLength) {
					aState = NATIVE_READ_REPLY_DATA_BYTES;
					aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REPLY_DATA_BYTES,inputData,aState));
				}
				else {
					//Verify that we have seen as many reply data bytes as were requested before finishing the message
					if (dataLength == getLastMessageDataLength()) {
						this.aMessage = new DPCDReplyMessage(DPCDMessageType.REPLY_TO_READ_REQUEST,DPCDCommandType.AUX_ACK,data);
						aState = DONE;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REPLY_DATA_BYTES,inputData,aState));
					}
					else {
						//Stay in this state; the message is reported as incomplete
						aState = NATIVE_READ_REPLY_DATA_BYTES;
						aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REPLY_DATA_BYTES,inputData,aState));
					}
				}
				break;
			case NATIVE_READ_REPLY_DATA_BYTE_M:
				dataLength = 1;
				data = new byte[dataLength];
				data[0] = (byte)inputData;
				// The M value is compared as a signed byte with the previous request's data
				// length. That length is 0 when the previous block holds no request message, so
				// any M of 0 or more is then rejected.
				if (data[0] >= getLastMessageDataLength()) {
					aState = ERROR;
					aExplanation = "M-value of " + data[0] +
						" is larger than requested data length value of " + getLastMessageDataLength() + "\n";
					aErrorDataBlock = true;
					aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REPLY_DATA_BYTE_M,inputData,aState));
				}
				else {
					this.aMessage = new DPCDReplyMessage(DPCDMessageType.REPLY_TO_WRITE_REQUEST,DPCDCommandType.AUX_NACK,data);
					aState = DONE;
					aStateMachineTransitions.append(makeDisplayString(NATIVE_READ_REPLY_DATA_BYTE_M,inputData,aState));
				}
				break;
			case DONE: //After we are done, everything else is considered to be undefined/corrupted
				aState = ERROR;
				aExplanation = "Message contains excess garbage data\n";
				aErrorDataBlock = true;
				aStateMachineTransitions.append(makeDisplayString(DONE,inputData,aState));
				break;
			default :
				aState = ERROR;
				aErrorDataBlock = true;
				aStateMachineTransitions.append(makeDisplayString(ERROR,inputData,aState));
				break;
			}
		}
		// Running out of bytes in any intermediate state is reported as incomplete, with a 'No
		// Data' row recording the missing input.
		if ((aState != ERROR) && (aState != DONE) ) {
			aStateMachineTransitions.append(getFormattedStateText(aState) + "No Data       " + getFormattedStateText(ERROR) + "\n");
			aState = ERROR;
			aExplanation = "Message is Incomplete\n";
			aErrorDataBlock = true;
		}
		// Only a native block that ends in DONE gets register decoding. Write requests are decoded
		// from their own address and read replies from the previous request's address. A block
		// that ended in an excess-byte error skips this, even though it has a message.
		if (aState == DONE) {
			this.aMessage.setIsNative();
			StringBuffer buff = new StringBuffer(aMessageParsedDetail);
			if (this.aMessage instanceof DPCDRequestMessage) {
				DPCDRequestMessage reqMsg = (DPCDRequestMessage) this.aMessage;
				if (reqMsg.getMessageType() == DPCDMessageType.WRITE_REQUEST) {
					String response = parseWriteRequestContentData(reqMsg);
					buff.append(response);
					aMessageParsedDetail = buff.toString();
				}
			}
			else if (this.aMessage instanceof DPCDReplyMessage) {
				DPCDReplyMessage reply = (DPCDReplyMessage) this.aMessage;
				if (reply.getMessageType() == DPCDMessageType.REPLY_TO_READ_REQUEST) {
					String response = parseReplyContentData(reply);
					buff.append(response);
					aMessageParsedDetail = buff.toString();
				}
			}
		}
	}

	/**
	 * Decodes an I2C-over-AUX request: a command byte, a zero byte, the 7-bit I2C address, then
	 * optionally a length byte and, for writes and status updates, that many data bytes. A request
	 * that ends right after the address completes with length 0.
	 */
	private void parseNonNativeRequest(Integer[] packet) {
		boolean	addressPhaseComplete = false;
		int	length = 0;
		int	dataIndex = 0;
		int	i2cAddress = 0;
		byte data[] = null;
		int inputData;
	  DPCDCommandType commandType = DPCDCommandType.WRITE;
		DPCDMessageType messageType = DPCDMessageType.WRITE_REQUEST;
		
		for (int i = 13; i < packet.length; i++) {
			if (aState == ERROR) {  //Break out of for loop, we had an error on the last iteration
				break;
			}
			inputData = packet[i];
			switch (aState) {
			case I2C_OVER_AUX_GET_REQUEST_COMMAND:   //Get the overall command type and I2C command
				//The native bit and the low nibble must be clear for an I2C request command
				if ((inputData & 0x8F) != 0x00) {
					aState = ERROR;
					aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_COMMAND,inputData,aState));
					StringBuffer bufExp = new StringBuffer("");
					if ((inputData & 0x80) != 0x00) { //Data byte was a native transport packet
						bufExp.append("This is a native DisplayPort transaction\n");
					}
					else { //Invalid I2C Address
						bufExp.append("Invalid I2C address\n");
					}
					aExplanation = bufExp.toString();
					break;
				}
				
				// The MOT flag goes into the static sIsMOT, not a local, because the following
				// reply block reuses it.
				if ((inputData & I2C_OVER_AUX_REQUEST_MOT_MASK) == I2C_OVER_AUX_REQUEST_MOT) {
					sIsMOT = true;
				}
				else {
					sIsMOT = false;
				}
				
				if ((inputData & I2C_OVER_AUX_REQUEST_MASK) == I2C_OVER_AUX_REQUEST_WRITE) {
					messageType = DPCDMessageType.WRITE_REQUEST;
					commandType = DPCDCommandType.WRITE;
				}
				else if ((inputData & I2C_OVER_AUX_REQUEST_MASK) == I2C_OVER_AUX_REQUEST_READ) {
					messageType = DPCDMessageType.READ_REQUEST;
					commandType = DPCDCommandType.READ;
				}
				else if ((inputData & I2C_OVER_AUX_REQUEST_MASK) == I2C_OVER_AUX_REQUEST_STATUS_UPDATE_REQUEST) {
					messageType = DPCDMessageType.STATUS_UPDATE_REQUEST;
					commandType = DPCDCommandType.UPDATE;
				}
				else if ((inputData & I2C_OVER_AUX_REQUEST_MASK) == I2C_OVER_AUX_REQUEST_RESERVED) {
					// This branch leaves aErrorDataBlock unset; the check after the loop sets it
					// for every ERROR exit in this method.
					aState = ERROR;
					aExplanation = "Invalid Request Command:  48\n";
					break;
				}
				aState = I2C_OVER_AUX_GET_REQUEST_ADDRESS;
				aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_COMMAND,inputData,aState));
				break;
			case I2C_OVER_AUX_GET_REQUEST_ADDRESS:   //Get the 8-bit I2C Address
				//For sanity check, make sure that the first address byte is zero, and the
				//second address byte is an I2C Address and not a native address byte
				if (addressPhaseComplete == false) {
					if (inputData != 0) {
						aState = ERROR;
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_ADDRESS,inputData,aState));
						aExplanation = "Invalid I2C Address\n";
					}
					else {
						addressPhaseComplete = true;
						aState = I2C_OVER_AUX_GET_REQUEST_ADDRESS;
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_ADDRESS,inputData,aState));
					}
				}
				else {
					if ((inputData & 0x80) == 0x80) {
						aState = ERROR;
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_ADDRESS,inputData,aState));
						aExplanation = "Invalid I2C Address\n";
					}
					else {
						i2cAddress = inputData;
						// When the address byte is the packet's last byte, the request is
						// address-only and completes with length 0.
						if (i == packet.length - 1) {
							aState = DONE;
							aMessage = new DPCDRequestMessage(messageType,commandType, i2cAddress, 0, sIsMOT);
							aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_ADDRESS,inputData,aState));
						}
						else {
							aState = I2C_OVER_AUX_GET_REQUEST_DATA_LENGTH;
							aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_ADDRESS,inputData,aState));
						}
					}
				}
				break;
			case I2C_OVER_AUX_GET_REQUEST_DATA_LENGTH:   //Get the data length
				// The length byte holds the count minus one, as in native messages, so 0x00 means
				// one byte and 0x0F means 16.
				length = inputData + 1;
				if (messageType == DPCDMessageType.READ_REQUEST) {
					//No data bytes follow a READ request
					if (length > 16) {
						aState = ERROR;
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_DATA_LENGTH,inputData,aState));
						aExplanation = "Invalid Data Length '" + length + "' exceeds maximum of 16\n";
					}
					else {
						aMessage = new DPCDRequestMessage(messageType,commandType,i2cAddress, length, sIsMOT);
						aState = DONE;
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_DATA_LENGTH,inputData,aState));
					}
				}
				else {   //WRITE_REQUEST || STATUS_UPDATE_REQUEST, data bytes follow
					if (length > 16) {
						aState = ERROR;
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_DATA_LENGTH,inputData,aState));
						aExplanation = "Invalid Data Length '" + length + "' exceeds maximum of 16\n";
					}
					else {
						data = new byte[length];
						dataIndex = 0;
						aState = I2C_OVER_AUX_GET_REQUEST_DATA_BYTES;
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_DATA_LENGTH,inputData,aState));
					}
				}
				break;
			case I2C_OVER_AUX_GET_REQUEST_DATA_BYTES:
				// Completion is by count. If the packet ends before length bytes have arrived, the
				// block is closed as incomplete, and bytes after completion count as excess.
				data[dataIndex] = (byte)inputData;
				dataIndex++;
				if (dataIndex < length) {
					aState = I2C_OVER_AUX_GET_REQUEST_DATA_BYTES;
					aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_DATA_BYTES,inputData,aState));
				}
				else {
					aMessage = new DPCDRequestMessage(messageType, commandType,i2cAddress, data, sIsMOT);
					aState = DONE;
					aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REQUEST_DATA_BYTES,inputData,aState));
				}
				break;
			case DONE:   //Excess bytes after a complete message
				aState = ERROR;
				aStateMachineTransitions.append(makeDisplayString(DONE,inputData,aState));
				aExplanation = "Excess invalid bytes at the end of this packet\n";
				break;
			case ERROR:
				aState = ERROR;
				aStateMachineTransitions.append(makeDisplayString(ERROR,inputData,aState));
			default:
				break;
			}
		}
		// Any state other than DONE or ERROR at the end means the packet stopped mid-message. A
		// 'No Data' row is logged before the state is forced to ERROR.
		if ((aState != ERROR) && (aState != DONE)) {
			aStateMachineTransitions.append(getFormattedStateText(aState) + "No Data       " + getFormattedStateText(ERROR) + "\n");
			aState = ERROR;
			aExplanation = "Incomplete Data Packet\n";
		}
		if (aState == ERROR) {
			aErrorDataBlock = true;
		}
	}

	/**
	 * Decodes an I2C-over-AUX reply. Its type comes from the previous block's message: it is
	 * accepted only after a read, write or status-update request, and its MOT flag is the sIsMOT
	 * value left by that request.
	 */
	private void parseNonNativeReply(Integer[] packet) {
		int	length = 0;
		int	dataIndex = 0;
		int inputData;
		byte data[] = null;
		DPCDCommandType commandType = DPCDCommandType.UNDEFINED;
		DPCDMessageType messageType = DPCDMessageType.UNDEFINED;
		
		for (int i = 13; i < packet.length; i++) {
			if (aState == ERROR) {  //Break out of for loop, we had an error on the last iteration
				break;
			}
			inputData = packet[i];
			switch (aState) {
			case I2C_OVER_AUX_GET_REPLY_COMMAND:
				// The low six bits of the reply command byte must be clear. Bits 5-4 set are
				// reported as a native transaction and any other low bit as corruption; for
				// example 0x41 fails with the corruption text and 0x40 passes as a NACK.
				if ((inputData & (byte)0x3F) != (byte)0x00) {
					aState = ERROR;
					aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REPLY_COMMAND,inputData,aState));
					if ((inputData & (byte)0x30) != (byte) 0x00) {
						aExplanation = "Invalid Reply Command Byte - Specifies a Native DisplayPort Transaction\n";
					}
					else {
						aExplanation = "Invalid Reply Command Byte - Corrupted Content\n";
					}
					break;
				}
				
				DPCDMessageType lastType = getLastMessageType();
				switch (lastType) {
				case READ_REQUEST:
					messageType = DPCDMessageType.REPLY_TO_READ_REQUEST;
					break;
				case WRITE_REQUEST:
					messageType = DPCDMessageType.REPLY_TO_WRITE_REQUEST;
					break;
				case STATUS_UPDATE_REQUEST:
					messageType = DPCDMessageType.REPLY_TO_STATUS_UPDATE_REQUEST;
					break;
				default:
					aState = ERROR;
					aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REPLY_COMMAND,inputData,aState));
					aExplanation = "Cannot Reply to a Reply Message\n";
				}
				if (aState == ERROR) {
					break;
				}
				// An ACK with trailing bytes takes every remaining byte as data, as the native
				// machine does. A command at index 13 in an 18-entry packet gives length 18 - 1 -
				// 13 = 4.
				if ((inputData & I2C_OVER_AUX_REPLY_MASK) == I2C_OVER_AUX_REPLY_I2C_ACK) {
					commandType = DPCDCommandType.AUX_ACK;
					if (i == packet.length - 1) {
						aState = DONE;
						aMessage = new DPCDReplyMessage(messageType, commandType, sIsMOT);
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REPLY_COMMAND,inputData,aState));
					}
					else {
						dataIndex = 0;
						length = packet.length - 1 - i;  //Just count bytes until end of packet
						data = new byte[length];
						aState = I2C_OVER_AUX_GET_REPLY_BYTES;
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REPLY_COMMAND,inputData,aState));
					}
				}
				else if ((inputData & I2C_OVER_AUX_REPLY_MASK) == I2C_OVER_AUX_REPLY_I2C_NACK) {
					// A NACK is accepted only for a write; after a read or status-update request
					// it is an error. The single byte that follows is stored as the M value.
					if (messageType != DPCDMessageType.REPLY_TO_WRITE_REQUEST) {
						aState = ERROR;
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REPLY_COMMAND,inputData,aState));
						aExplanation = "Cannot NACK a Previous Read Request Message\n";
					}
					else {
						commandType = DPCDCommandType.AUX_NACK;
						length = 1;  //Data contains one byte, the M value
						dataIndex = 0;
						data = new byte[length];
						aState = I2C_OVER_AUX_GET_REPLY_BYTES;
						aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REPLY_COMMAND,inputData,aState));
					}
				}
				else if ((inputData & I2C_OVER_AUX_REPLY_MASK) == I2C_OVER_AUX_REPLY_I2C_DEFER) {
					// A defer completes immediately, so any further byte in the packet is treated
					// as excess.
					commandType = DPCDCommandType.AUX_DEFER;
					aState = DONE;
					aMessage = new DPCDReplyMessage(messageType, commandType, sIsMOT);
					aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REPLY_COMMAND,inputData,aState));
				}
				else if ((inputData & I2C_OVER_AUX_REPLY_MASK) == I2C_OVER_AUX_REPLY_I2C_RESERVED) {
					aState = ERROR;
					aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REPLY_COMMAND,inputData,aState));
					aExplanation = "I2C_RESERVED is an Invalid Reply Command Type\n";
				}
				break;
			case I2C_OVER_AUX_GET_REPLY_BYTES:
				data[dataIndex] = (byte)inputData;
				dataIndex++;
				if (dataIndex == length) {
					aState = DONE;
					aMessage = new DPCDReplyMessage(messageType, commandType, data, sIsMOT);
					aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REPLY_BYTES,inputData,aState));
				}
				else {
					aState = I2C_OVER_AUX_GET_REPLY_BYTES;
					aStateMachineTransitions.append(makeDisplayString(I2C_OVER_AUX_GET_REPLY_BYTES,inputData,aState));
				}
				break;
			case DONE:   //Excess bytes after a complete message
				aState = ERROR;
				aStateMachineTransitions.append(makeDisplayString(DONE,inputData,aState));
				aExplanation = "Excess invalid bytes at the end of this packet\n";
				break;
			case ERROR:
				aState = ERROR;
				aStateMachineTransitions.append(makeDisplayString(ERROR,inputData,aState));
			default :
				break;
			}
		}
		if ((aState != ERROR) && (aState != DONE)) {
			aStateMachineTransitions.append(getFormattedStateText(aState) + "No Data       " + getFormattedStateText(ERROR) + "\n");
			aState = ERROR;
			aExplanation = "Incomplete Data Packet\n";
		}
		if (aState == ERROR) {
			aErrorDataBlock = true;
		}
	}

	/**
	 * Clears only the previous-block link. sIsMOT, sVH and sR0 keep their values across a reset.
	 */
	public static void resetParser() {
		sLastBlock = null;
	}
	
	/**
	 * Returns UNDEFINED when there is no previous block or it never built a message. The native
	 * reply machine treats that as no match, and the I2C reply machine treats it as an error.
	 */
	private DPCDMessageType getLastMessageType() {
		DPCDMessageType lastType = DPCDMessageType.UNDEFINED;
		if (sLastBlock != null) {
			DPCDMessage lm = sLastBlock.aMessage;
			if (lm != null) {
				lastType = lm.getMessageType();
			}
		}
		return lastType;
	}
	
	public boolean isNative() {
		return aNative;
	}
	
	private static boolean wasLastBlockNative() {
		boolean lastBlkNative = false;
		if (sLastBlock != null) {
			lastBlkNative = sLastBlock.isNative();
		}
		return lastBlkNative;
	}
	
	/**
	 * Returns the previous block's requested length only when that block holds a request message.
	 * A previous reply, or no block at all, gives 0, so a native read reply's count check fails
	 * for any non-zero byte count.
	 */
	private int getLastMessageDataLength() {
		int length = 0;
		if (sLastBlock != null) {
			DPCDMessage req = sLastBlock.aMessage;
			if ((req != null) && (req instanceof DPCDRequestMessage)) {
				DPCDRequestMessage lastRequest = (DPCDRequestMessage) req;
				length = lastRequest.getDataLength();
			}
		}
		return length;
	}


	/**
	 * Returns the stored array itself, so changes made through it show in this block and in
	 * getWorkingMessage.
	 */
	public Integer[] getRawMessage() {
		return aRawPacket;
	}

	public int getSourceID() {
		return aSourceID;
	}

	public long getTimestamp() {
		return aTimestamp;
	}
	
	/**
	 * Joins the low four bits of the high part with two full bytes into a 20-bit address. Masking
	 * with 0xFF undoes sign extension of the byte arguments; for example high 0x6, middle 0x80 and
	 * low 0x29 give 0x68029.
	 */
	private static int convertAddress(byte high, byte middle, byte low) {
		int address = 0;
		address = address | ((high & 0x0F) << 16);
		address = address | ((middle & 0xFF) << 8);
		address |= (low & 0xFF);
		return address;
	}
	
	/**
	 * Formats the value as uppercase hex with at least two digits, padded to 14 characters; 10
	 * becomes '0x0A' plus ten spaces. A negative int gives eight hex digits, a 10-character string
	 * plus 4 spaces.
	 */
	public static String getDataValueAsHexString(int dataValue) {
		String inputDataHex = Integer.toHexString(dataValue).toUpperCase();
		int padding = (inputDataHex.length() == 1) ? 1 : 0;
		String dataHexString = (padding == 1) ? "0x0" + inputDataHex : "0x" + inputDataHex;
		StringBuffer buff = new StringBuffer(dataHexString);
		int numSpaces = 14 - dataHexString.length();
		for (int i = 0; i < numSpaces; i++) {
			buff.append(" ");
		}
		return buff.toString();
	}
	
	/**
	 * Checks the name of every state code from NATIVE_GET_COMMAND to ERROR and is recomputed on
	 * each call. The longest name, 'READ_REQUEST_DATA_LENGTH', has 24 characters, so with PADDING
	 * each state column is 26 wide.
	 */
	private static int getMaximumStateDescriptionLength() {
		int maxLength = 0;
		int i = NATIVE_GET_COMMAND;
		while (i <= ERROR) {
			String stateName = getStateText(i);
			if (stateName.length() > maxLength) {
				maxLength = stateName.length();
			}
			i++;
		}
		return maxLength;
	}

	/**
	 * Pads the name so all state columns share one width. For example 'DONE' has 4 characters and
	 * gets 24 - 4 + 2 = 22 spaces.
	 */
	public static String getFormattedStateText(int state) {
		StringBuffer buff = new StringBuffer("" + getStateText(state));
		int maxLength = getMaximumStateDescriptionLength() - buff.length() + PADDING;
		for (int i=0; i < maxLength; i++) {
			buff.append(" ");
		}
		return buff.toString();
	}
	
	/**
	 * Native and I2C states with the same role share a display name, so the transitions table does
	 * not show which machine ran. Codes not listed print UNDEFINED.
	 */
	private static String getStateText(int state) {
		String name = "UNDEFINED";
		switch (state) {
		case NATIVE_GET_COMMAND :
		case I2C_OVER_AUX_GET_REQUEST_COMMAND :
		case I2C_OVER_AUX_GET_REPLY_COMMAND :
			name = "GET_COMMAND";
			break;
		case I2C_OVER_AUX_GET_REQUEST_ADDRESS :
		case NATIVE_READ_REQUEST_ADDRESS :
			name = "READ_REQUEST_ADDRESS";
			break;
		case I2C_OVER_AUX_GET_REQUEST_DATA_LENGTH :
		case NATIVE_READ_REQUEST_DATA_LENGTH :
			name = "READ_REQUEST_DATA_LENGTH";
			break;
		case I2C_OVER_AUX_GET_REQUEST_DATA_BYTES :
		case NATIVE_READ_REQUEST_DATA_BYTES :
			name = "READ_REQUEST_DATA_BYTES";
			break;
		case I2C_OVER_AUX_GET_REPLY_BYTES :
		case NATIVE_READ_REPLY_DATA_BYTES :
			name = "READ_REPLY_DATA_BYTES";
			break;
		case NATIVE_READ_REPLY_DATA_BYTE_M :
			name = "READ_REPLY_DATA_BYTE_M";
			break;
		case DONE :
			name = "DONE";
			break;
		case ERROR :
			name = "ERROR";
			break;
		}
		return name;
	}

	/**
	 * Returns -1 when the previous block holds no request message; otherwise it returns that
	 * request's address, where the reply's data is taken to start.
	 */
	private static int lastBlockAddress() {
		int address = -1;
		if (sLastBlock != null) {
			DPCDMessage lastMsg = sLastBlock.aMessage;
			if ((lastMsg != null) && (lastMsg instanceof DPCDRequestMessage)) {
				DPCDRequestMessage lastRequest = (DPCDRequestMessage) lastMsg;
				address = lastRequest.getAddress();
			}
		}
		return address;
	}

	/**
	 * Decodes one byte at one DPCD address into labelled field text, and unlisted addresses give
	 * an empty string. Callers step the address by one per data byte, so a multi-byte transfer is
	 * described register by register.
	 */
	private static String getContentData(int displayPortAddress, byte value) {
		int index, mask;
		StringBuffer	buff = new StringBuffer("");
		switch(displayPortAddress) {
		case 0x0000 :
			buff.append("DPCD_REV:\n");
			// The high nibble must be exactly 1 and the low nibble 0 or 1. Any other value is
			// shown as undefined, using the masked nibble in hex.
			if ((value & 0xF0) == 0x10) {
				buff.append("    Major Revision Number 1\n");
			}
			else {
				buff.append("    Major Revision Number Undefined Value - Data '" + longAddressToHexString((value&0xF0)) + "'\n");
			}
			if ((value & 0x0F) == 0x00) {
				buff.append("    Minor Revision Number 0\n");
			}
			else if ((value & 0x0F) == 0x01) {
				buff.append("    Minor Revision Number 1\n");
			}
			else {
				buff.append("    Minor Revision Number Undefined Value - Data '" + longAddressToHexString((value&0x0F)) + "'\n");
			}
			break;
		case 0x0001 :
		case 0x0100 :
		case 0x0219 :
			if (displayPortAddress == 0x0001) {
				buff.append("MAX_LINK_RATE:  ");
			}
			else if (displayPortAddress == 0x0100) {
				buff.append("LINK_BW_SET:  ");
			}
			else {
				buff.append("TEST_LINK_RATE:  ");
			}
			// value is a signed byte compared with the exact codes 0x06 and 0x0A. Only those two
			// codes get ' per lane', and never for the test register 0x0219.
			if (value == 0x06) {
				buff.append("1.62Gbps");
			}
			else if (value == 0x0A) {
				buff.append("2.7Gbps");
			}
			else {
				buff.append("Undefined Value - Data '" + value + "'");
			}
			if ((displayPortAddress != 0x0219) && ((value == 0x06) || (value == 0x0A))) {
				buff.append(" per lane");
			}
			buff.append("\n");
			break;
		case 0x0002 :
		case 0x0101 :
		case 0x0220 :
            // The lane count uses only the low nibble, so 0x84 reads as four lanes, with bit 7
            // reported separately as enhanced framing. The test register 0x0220 has no framing
            // line.
            mask = 0x0f;
			if (displayPortAddress == 0x0002) {
				buff.append("MAXIMUM_LANE_COUNT:  ");
			}
			else if (displayPortAddress == 0x0101) {
				buff.append("LANE_COUNT_SET:  ");
			}
			else {
				buff.append("TEST_LANE_COUNT:  ");
			}
			if ((value & mask) == 0x01) {
				buff.append("One Lane (Lane0)\n");
			}
			else if ((value & mask) == 0x02) {
				buff.append("Two Lanes (Lane0, Lane1)\n");
			}
			else if ((value & mask) == 0x04) {
				buff.append("Four Lanes (Lane0, Lane1, Lane2, Lane3)\n");
			}
			else {
				buff.append("Undefined Value - Data '" + value + "'\n");
			}
			if (displayPortAddress != 0x0220) {
				if ((value & 0x80) == 0x80) {
					buff.append("    ENHANCED_FRAME_CAP:  Enhanced Framing Symbol Sequence is Supported\n");
				}
				else {
					buff.append("    ENHANCED_FRAME_CAP:  Enhanced Framing Symbol Sequence is NOT Supported\n");
				}
			}
			break;
		case 0x0003 :
			buff.append("MAX_DOWNSPREAD:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    MAX_DOWNSPREAD:  0.5% down spread\n");
			}
			else {
				buff.append("    MAX_DOWNSPREAD:  No down spread\n");
			}
			if ((value & 0x40) == 0x40) {
				buff.append("    NO_AUX_HANDSHAKE_LINK_TRAINING:  No AUX Handshake Required\n");
			}
			else {
				buff.append("    NO_AUX_HANDSHAKE_LINK_TRAINING:  An AUX Handshake Required to Synchronize DisplayPort Transmitter\n");
			}
			break;
		case 0x0004 :
			if ((value & 0x01) == 0x01) {
				buff.append("NORP:  Set\n");
			}
			else {
				buff.append("NORP:  NOT set\n");
			}
			break;
		case 0x0005 :
			if ((value & 0x01) == 0x01) {
				buff.append("DWN_STRM_PORT_PRESENT:  This Device Has a Downstream Port\n");
				// Bits 2-1 select the port type: 00 DisplayPort, 01 analog, 10 DVI or HDMI, 11
				// other. These bits and the format conversion bit 3 are only reported when bit 0
				// shows a port is present.
				if ((value & 0x06) == 0x06) {
					buff.append("    DWN_STRM_PORT_TYPE:  Other\n");
				}
				else if ((value & 0x06) == 0x02) {
					buff.append("    DWN_STRM_PORT_TYPE:  Analog VGA or Analog Video over DVI-I\n");
				}
				else if ((value & 0x06) == 0x04) {
					buff.append("    DWN_STRM_PORT_TYPE:  DVI or HDMI\n");
				}
				else {
					buff.append("    DWN_STRM_PORT_TYPE:  DisplayPort\n");
				}
				if ((value & 0x08) == 0x08) {
					buff.append("    FORMAT_CONVERSION:  This downstream port has a format conversion block\n");
				}
				else {
					buff.append("    FORMAT_CONVERSION:  This Branch Device does not have a format conversion block\n");
				}
			}
			else {
				buff.append("DWN_STRM_PORT_PRESENT:  This Device Has No Downstream Port\n");
			}
			break;
		case 0x0006 :
			if ((value & 0x01) == 0x01) {
				buff.append("MAIN_LINK_CHANNEL_CODING:  DisplayPort Receiver Supports Main Link Channel Coding\n");
			}
			else {
				buff.append("MAIN_LINK_CHANNEL_CODING:  DisplayPort Receiver Does NOT Support Main Link Channel Coding\n");
			}
			break;
		case 0x0007 :
			buff.append("DOWNSTREAM_PORT_COUNT:\n");
			buff.append("    DWN_STRM_PORT_COUNT:  '" + (value & 0x0F) + "'\n");
			if ((value & 0x80) == 0x80) {
				buff.append("    OUI:  Supported\n");
			}
			else {
				buff.append("    OUI:  NOT Supported\n");
			}
			break;
		case 0x0008 :
		case 0x000A :
			if (displayPortAddress == 0x0008) {
				buff.append("RECEIVE_PORT0_CAP_0:  '" + value + "'\n");
			}
			else {
				buff.append("RECEIVE_PORT1_CAP_0:  '" + value + "'\n");
			}
			if ((value & 0x02) == 0x02) {
				buff.append("    LOCAL_EDID_PRESENT:  This receiver port has a local EDID\n");
			}
			else {
				buff.append("    LOCAL_EDID_PRESENT:  This receiver port does not have a local EDID\n");
			}
			if ((value & 0x04) == 0x04) {
				buff.append("    ASSOCIATED_TO_PRECEDING_PORT:  This port is used for secondary isochronous stream\n");
			}
			else {
				buff.append("    ASSOCIATED_TO_PRECEDING_PORT:  This port is used for main isochronous stream\n");
			}
			break;
		case 0x0009 :
		case 0x000B :
			// The byte is widened without its sign, so 0x01 gives (1 + 1) * 32 = 64 and 0xFF gives
			// 8192. The raw value on the heading line is still printed signed.
			mask = 0x000000FF;
			int fieldValue = value & mask;
			if (displayPortAddress == 0x0009) {
				buff.append("RECEIVE_PORT0_CAP_1:  '" + value + "'\n");
			}
			else {
				buff.append("RECEIVE_PORT1_CAP_1:  '" + value + "'\n");
			}
			buff.append("    Buffer Size:  '" + (fieldValue+1)*32 + "'\n");
			break;
		case 0x0102 :
			buff.append("TRAINING_PATTERN_SET:\n");
			if ((value & 0x03) == 0x00) {
				buff.append("    TRAINING_PATTERN_SET:  Training not in progress (or disabled)\n");
			}
			else if ((value & 0x03) == 0x01) {
				buff.append("    TRAINING_PATTERN_SET:  Training Pattern 1\n");
			}
			else if ((value & 0x03) == 0x02) {
				buff.append("    TRAINING_PATTERN_SET:  Training Pattern 2\n");
			}
			else {
				buff.append("    TRAINING_PATTERN_SET:  RESERVED\n");
			}
			if ((value & 0x0C) == 0x00) {
				buff.append("    LINK_QUAL_PATTERN_SET:  Link Quality Test Pattern Not Transmitted\n");
			}
			else if ((value & 0x0C) == 0x04) {
				buff.append("    LINK_QUAL_PATTERN_SET:  D10.2 Test Pattern (unscrambled) Transmitted\n");
			}
			else if ((value & 0x0C) == 0x08) {
				buff.append("    LINK_QUAL_PATTERN_SET:  Symbol Error Rate Measurement Pattern Transmitted\n");
			}
			else {
				buff.append("    LINK_QUAL_PATTERN_SET:  PRBS7 Transmitted\n");
			}
			if ((value & 0x10) == 0x10) {
				buff.append("    RECOVERED_CLOCK_OUT_EN:  Enabled\n");
			}
			else {
				buff.append("    RECOVERED_CLOCK_OUT_EN:  Not Enabled\n");
			}
			if ((value & 0x20) == 0x20) {
				buff.append("    SCRAMBLING_DISABLE:  Scrambler Disabled\n");
			}
			else {
				buff.append("    SCRAMBLING_DISABLE:  Data Scrambled Before Transmission\n");
			}
			if ((value & 0xC0) == 0x00) {
				buff.append("    SYMBOL_ERROR_COUNT_SEL:  Disparity Error and Illegal Symbol Error\n");
			}
			else if ((value & 0xC0) == 0x40) {
				buff.append("    SYMBOL_ERROR_COUNT_SEL:  Disparity Error\n");
			}
			else if ((value & 0xC0) == 0x80) {
				buff.append("    SYMBOL_ERROR_COUNT_SEL:  Illegal Symbol Error\n");
			}
			else {
				buff.append("    SYMBOL_ERROR_COUNT_SEL:  Reserved\n");
			}
			break;
		case 0x0103 :
		case 0x0104 :
		case 0x0105 :
		case 0x0106 :
			// The lane number is the offset from 0x0103, so 0x0105 is lane 2. Swing is bits 1-0
			// and pre-emphasis bits 4-3, so 0x1A gives swing 2 and pre-emphasis 3, with maximum
			// swing not reached.
			index = displayPortAddress - 0x0103;
			int voltageSwing = (value & 0x03);
			int preEmphasis = (value & 0x18) / 8;
			buff.append("TRAINING_LANE" + index + "_SET\n");
			buff.append("    VOLTAGE_SWING_SET:  Training Pattern 1 With Voltage Swing Level " + voltageSwing + "\n");
			if ((value & 0x04) == 0x04) {
				buff.append("    MAX_SWING_REACHED:  Maximum Driven Current Setting Is Reached\n");
			}
			else {
				buff.append("    MAX_SWING_REACHED:  Maximum Driven Current Setting Is NOT Reached\n");
			}
            if (preEmphasis == 0)
                buff.append("    PRE-EMPHASIS_SET:  Training Pattern 2 without pre-emphasis\n");
            else
                buff.append("    PRE-EMPHASIS_SET:  Training Pattern 2 with pre-emphasis level " + preEmphasis + "\n");
			if ((value & 0x20) == 0x20) {
				buff.append("    MAX_PRE-EMPHASIS_REACHED:  Maximum Drive Current Setting Is Reached\n");
			}
			else {
				buff.append("    MAX_PRE-EMPHASIS_REACHED:  Maximum Drive Current Setting Is NOT Reached\n");
			}
			break;
		case 0x0107 :
			buff.append("DOWNSPREAD_CTRL:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    MODULATION_FREQ:  33 kHz\n");
			}
			else {
				buff.append("    MODULATION_FREQ:  30 kHz\n");
			}
			if ((value & 0x10) == 0x10) {
				buff.append("    SPREAD_AMP:  0.5% down spread\n");
			}
			else {
				buff.append("    SPREAD_AMP:  0.0% down spread\n");
			}
			break;
		case 0x0108 :
			if ((value & 0x01) == 0x01) {
				buff.append("MAIN_LINK_CHANNEL_CODING_SET:  SET_ANSI 8B10B\n");
			}
			else {
				buff.append("MAIN_LINK_CHANNEL_CODING_SET:  Not Selected\n");
			}
			break;
		case 0x0200 :
			buff.append("SINK_COUNT:\n");
			// Bits 5-0 hold the sink count and bit 6 the content-protection readiness.
			buff.append("    SINK_COUNT:  " + (value & 0x3F) + "\n");
			if ((value & 0x40) == 0x40) {
				buff.append("    CP_READY:  All Sink Devices Are CP-Capable\n");
			}
			else {
				buff.append("    CP_READY:  At Least One Sink Device Is NOT CP-Capable\n");
			}
			break;
		case 0x0201 :
			buff.append("DEVICE_SERVICE_IRQ_VECTOR:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    REMOTE_CONTROL_COMMAND_PENDING:  Command Is Pending\n");
			}
			else {
				buff.append("    REMOTE_CONTROL_COMMAND_PENDING:  No Command Pending\n");
			}
			if ((value & 0x02) == 0x02) {
				buff.append("    AUTOMATED_TEST_REQUEST:  Must Read Addresses 00218h-0027Fh for Requested Link Test\n");
			}
			else {
				buff.append("    AUTOMATED_TEST_REQUEST:  No Automated Test Request Pending\n");
			}
			if ((value & 0x04) == 0x04) {
				buff.append("    CP_IRQ:  Set\n");
			}
			else {
				buff.append("    CP_IRQ:  Not Set\n");
			}
			if ((value & 0x40) == 0x40) {
				buff.append("    SINK_SPECIFIC_IRQ:  Set\n");
			}
			else {
				buff.append("    SINK_SPECIFIC_IRQ:  Not Set\n");
			}
			break;
		case 0x0202 :
		case 0x0203 :
			// Each status byte packs two lanes: the low nibble belongs to the first lane and the
			// high nibble to the second.
			int firstLane = 0, secondLane = 1;
			if (displayPortAddress == 0x0203) {
				firstLane = 2;
				secondLane = 3;
			}
			buff.append("LANE" + firstLane + "_" + secondLane + "_STATUS:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    LANE" + firstLane + "_CR_DONE:  Set\n");
			}
			else {
				buff.append("    LANE" + firstLane + "_CR_DONE:  Cleared\n");
			}
			if ((value & 0x02) == 0x02) {
				buff.append("    LANE" + firstLane + "_CHANNEL_EQ_DONE:  Set\n");
			}
			else {
				buff.append("    LANE" + firstLane + "_CHANNEL_EQ_DONE:  Cleared\n");
			}
			if ((value & 0x04) == 0x04) {
				buff.append("    LANE" + firstLane + "_SYMBOL_LOCKED:  Set\n");
			}
			else {
				buff.append("    LANE" + firstLane + "_SYMBOL_LOCKED:  Cleared\n");
			}
			if ((value & 0x10) == 0x10) {
				buff.append("    LANE" + secondLane + "_CR_DONE:  Set\n");
			}
			else {
				buff.append("    LANE" + secondLane + "_CR_DONE:  Cleared\n");
			}
			if ((value & 0x20) == 0x20) {
				buff.append("    LANE" + secondLane + "_CHANNEL_EQ_DONE:  Set\n");
			}
			else {
				buff.append("    LANE" + secondLane + "_CHANNEL_EQ_DONE:  Cleared\n");
			}
			if ((value & 0x40) == 0x40) {
				buff.append("    LANE" + secondLane + "_SYMBOL_LOCKED:  Set\n");
			}
			else {
				buff.append("    LANE" + secondLane + "_SYMBOL_LOCKED:  Cleared\n");
			}
			break;
		case 0x0204 :
			buff.append("LANE_ALIGN__STATUS_UPDATED:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    INTERLANE_ALIGN_DONE:  Set\n");
			}
			else {
				buff.append("    INTERLANE_ALIGN_DONE:  Cleared\n");
			}
			if ((value & 0x40) == 0x40) {
				buff.append("    DOWNSTREAM_PORT_STATUS_CHANGED:  Set\n");
			}
			else {
				buff.append("    DOWNSTREAM_PORT_STATUS_CHANGED:  Cleared\n");
			}
			if ((value & 0x80) == 0x80) {
				buff.append("    LINK_STATUS_UPDATED:  Set\n");
			}
			else {
				buff.append("    LINK_STATUS_UPDATED:  Cleared\n");
			}
			break;
		case 0x0205 :
			buff.append("SINK_STATUS:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    RECEIVE_PORT_0_STATUS:  Sink in synchronization\n");
			}
			else {
				buff.append("    RECEIVE_PORT_0_STATUS:  Sink out of synchronization\n");
			}
			if ((value & 0x02) == 0x02) {
				buff.append("    RECEIVE_PORT_1_STATUS:  Sink in synchronization\n");
			}
			else {
				buff.append("    RECEIVE_PORT_1_STATUS:  Sink out of synchronization\n");
			}
			break;
		case 0x0206 :
		case 0x0207 :
			int firstAdjustLane = 0, secondAdjustLane = 1;
			if (displayPortAddress == 0x0207) {
				firstAdjustLane = 2;
				secondAdjustLane = 3;
			}
			buff.append("ADJUST_REQUEST_LANE" + firstAdjustLane + "_" + secondAdjustLane + ":\n");
			// Two bits per field, two lanes per byte. The masks make the signed byte safe: 0x36
			// gives lane swing 2 and pre-emphasis 1 for the first lane, and swing 3 and
			// pre-emphasis 0 for the second.
			short swing = (short)((value & 0x03));
			short pre = (short)((value & 0x0C) / 4);
			buff.append("    VOLTAGE_SWING_LANE_" + firstAdjustLane + ":  " + swing + "\n");
			buff.append("    PRE-EMPHASIS_LANE_" + firstAdjustLane + ":  " + pre + "\n");
			swing = (short)((value & 0x30) / 16);
			pre = (short)((value & 0xC0) / 64);
			buff.append("    VOLTAGE_SWING_LANE_" + secondAdjustLane + ":  " + swing + "\n");
			buff.append("    PRE-EMPHASIS_LANE_" + secondAdjustLane + ":  " + pre + "\n");
			break;
		case 0x0210 :
		case 0x0211 :
		case 0x0212 :
		case 0x0213 :
		case 0x0214 :
		case 0x0215 :
		case 0x0216 :
		case 0x0217 :
			// Each lane uses a pair of addresses. The even address holds bits 7-0 and the odd
			// address holds bits 14-8, with bit 7 as the valid flag.
			byte errorCountLane = 0x00;
			if ((displayPortAddress == 0x0212) || (displayPortAddress == 0x0213)) {
				errorCountLane = 0x01;
			}
			else if ((displayPortAddress == 0x0214) || (displayPortAddress == 0x0215)) {
				errorCountLane = 0x02;
			}
			else if ((displayPortAddress == 0x0216) || (displayPortAddress == 0x0217)) {
				errorCountLane = 0x03;
			}
			buff.append("SYMBOL_ERROR_COUNT_LANE" + errorCountLane + "\n");
			if ((displayPortAddress % 2) == 0) {
				buff.append("    ERROR_COUNT_BITS7-0:  " + value + "\n");
			}
			else {
				buff.append("    ERROR_COUNT_BITS14-8:  " + value + "\n");
				if ((value & 0x80) == 0x80) {
					buff.append("    ERROR_COUNT_VALID:  Set\n");
				}
				else {
					buff.append("    ERROR_COUNT_VALID:  Cleared\n");
				}
			}
			break;
		case 0x0218 :
			buff.append("TEST_REQUEST:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    TEST_LINK_TRAINING:  Link Training Test Requested\n");
			}
			else {
				buff.append("    TEST_LINK_TRAINING:  No Link Training Test Requested\n");
			}
			if ((value & 0x02) == 0x02) {
				buff.append("    TEST_PATTERN:  Test Pattern Requested\n");
			}
			else {
				buff.append("    TEST_PATTERN:  No Test Pattern Requested\n");
			}
			if ((value & 0x04) == 0x04) {
				buff.append("    TEST_EDID_READ:  EDID Read Test Requested\n");
			}
			else {
				buff.append("    TEST_EDID_READ:  No EDID Read Test Requested\n");
			}
			if ((value & 0x08) == 0x08) {
				buff.append("    PHY_TEST_PATTERN:  PHY Test Pattern Requested\n");
			}
			else {
				buff.append("    PHY_TEST_PATTERN:  No Request for PHY Test Pattern\n");
			}
			break;
		case 0x0221 :
			buff.append("TEST_PATTERN:  "+ value + " - ");
			if (value == 1)
				buff.append("color ramps\n");
			else if (value == 2)
				buff.append("black and white vertical lines\n");
			else if (value == 3)
				buff.append("color square\n");
			else
				buff.append("Undefined Value\n");
			break;
		case 0x0222 :
		case 0x0223 :
		case 0x0224 :
		case 0x0225 :
			if ((displayPortAddress == 0x0222) || (displayPortAddress == 0x0223)) {
				buff.append("TEST_H_TOTAL:  ");
			}
			else {
				buff.append("TEST_V_TOTAL:  ");
			}
			// In the timing fields the even address holds the high byte; for example 0x0222 is
			// bits 15-8 of the horizontal total.
			if ((displayPortAddress % 2) == 0) {
				buff.append("Bits 15-8:  " + value + "\n");
			}
			else {
				buff.append("Bits 7-0:  " + value + "\n");
			}
			break;
		case 0x0226 :
		case 0x0227 :
		case 0x0228 :
		case 0x0229 :
			if ((displayPortAddress == 0x0226) || (displayPortAddress == 0x0227)) {
				buff.append("TEST_H_START:  ");
			}
			else {
				buff.append("TEST_V_START:  ");
			}
			if ((displayPortAddress % 2) == 0) {
				buff.append("Bits 15-8:  " + value + "\n");
			}
			else {
				buff.append("Bits 7-0:  " + value + "\n");
			}
			break;
		case 0x022A :
		case 0x022B :
		case 0x022C :
		case 0x022D :
			String fieldName = "H";
			if ((displayPortAddress == 0x022C) || (displayPortAddress == 0x022D)) {
				fieldName = "V";
			}
			buff.append("TEST_" + fieldName + "SYNC:\n");
			// The even address holds the polarity in bit 7 and width bits 14-8. The odd address
			// holds width bits 7-0, printed unsigned by masking.
			if ((displayPortAddress % 2) == 0) {
				if ((value & 0x80) == 0x80) {
					buff.append("    TEST_" + fieldName + "SYNC_POLARITY:  Set\n");
				}
				else {
					buff.append("    TEST_" + fieldName + "SYNC_POLARITY:  Cleared\n");
				}
				buff.append("    TEST_" + fieldName + "SYNC_WIDTH Bits 14-8:  " + (value & 0x7F) + "\n");
			}
			else {
				buff.append("    TEST_" + fieldName + "SYNC_WIDTH Bits 7-0:  " + ((int)value & 0xFF) + "\n");
			}
			break;
		case 0x022E :
		case 0x022F :
		case 0x0230 :
		case 0x0231 :
			fieldName = "H_WIDTH";
			if ((displayPortAddress == 0x0230) || (displayPortAddress == 0x0231)) {
				fieldName = "V_HEIGHT";
			}
			buff.append("TEST_" + fieldName + ":\n");
			if ((displayPortAddress % 2) == 0) {
				buff.append("    TEST_" + fieldName + " Bits 15-8:  " + value + "\n");
			}
			else {
				buff.append("    TEST_" + fieldName + " Bits 7-0:  " + value + "\n");
			}
			break;
		case 0x0232 :
			buff.append("TEST_MISC:\n");
			String settingText = "S";
			if ((value & 0x01) == 0x00) {
				settingText = "As";
			}
			buff.append("    TEST_SYNCHRONOUS_CLOCK:  Link Clock and Stream Clock " + settingText + "\n");
			if ((value & 0x06) == 0x00) {
				buff.append("    TEST_COLOR_FORMAT:  RGB\n");
			}
			else if ((value & 0x06) == 0x02) {
				buff.append("    TEST_COLOR_FORMAT:  YCbCr 4:2:2\n");
			}
			else if ((value & 0x06) == 0x04) {
				buff.append("    TEST_COLOR_FORMAT:  YCbCr 4:4:4\n");
			}
			else {
				buff.append("    TEST_COLOR_FORMAT:  Reserved\n");
			}
			settingText = "VESA range (from 0 to maximum)";
			if ((value & 0x08) == 0x08) {
				settingText = "CEA range (as defined in CEA-861C Section 5)";
			}
			buff.append("    TEST_DYNAMIC_RANGE:  " + settingText + "\n");
			settingText = "ITU601";
			if ((value & 0x10) == 0x10) {
				settingText = "ITU709";
			}
			buff.append("    TEST_YCBCR_COEFFICIENTS:  " + settingText + "\n");
			//Bit depth is held in bits 7-5
			int bitDepthCode = (value & 0xE0) / 32;
			fieldValue = 6 + (bitDepthCode * 2);
			if (bitDepthCode == 4) {
				fieldValue += 2;
			}
			if (bitDepthCode >= 5) {
				buff.append("    TEST_BIT_DEPTH:  Reserved\n");
			}
			else {
				buff.append("    TEST_BIT_DEPTH:  " + fieldValue + " bits\n");
			}
			break;
		case 0x0233 :
			buff.append("TEST_MISC:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    TEST_REFRESH_DENOMINATOR:  1.001\n");
			}
			else {
				buff.append("    TEST_REFRESH_DENOMINATOR:  1\n");
			}
			if ((value & 0x02) == 0x02) {
				buff.append("    TEST_INTERLACED:  Interlaced\n");
			}
			else {
				buff.append("    TEST_INTERLACED:  Non-Interlaced\n");
			}
			break;
		case 0x0234 :
			buff.append("TEST_REFRESH_RATE_NUMERATOR:  " + value + "\n");
			buff.append("    Refresh Rate = TEST_REFRESH_RATE_NUMERATOR / TEST_REFRESH_RATE_DENOMINATOR\n");
			break;
		case 0x0240 :
		case 0x0241 :
		case 0x0242 :
		case 0x0243 :
		case 0x0244 :
		case 0x0245 :
			fieldName = "R_Cr";
			if ((displayPortAddress == 0x0242) || (displayPortAddress == 0x0243)) {
				fieldName = "G_Y";
			}
			else if ((displayPortAddress == 0x0244) || (displayPortAddress == 0x0245)) {
				fieldName = "B_Cb";
			}
			buff.append("TEST_CRC_" + fieldName + ":\n");
			// Unlike the timing fields above, the CRC registers put bits 7-0 at the even address.
			if ((displayPortAddress % 2) == 0) {
				buff.append("    CRC Value Bits 7-0:  " + value + "\n");
			}
			else {
				buff.append("    CRC Value Bits 15-8:  " + value + "\n");
			}
			break;
		case 0x0246 :
			buff.append("TEST_SYNC_MISC:\n");
			buff.append("    TEST_CRC_COUNT:  " + (value & 0x0F) + "\n");
			if ((value & 0x20) == 0x20) {
				buff.append("    TEST_CRC_SUPPORTED:  CRC Supported By Sink Device\n");
			}
			else {
				buff.append("    TEST_CRC_SUPPORTED:  CRC NOT Supported By Sink Device\n");
			}
			break;
		case 0x0248 :
			buff.append("PHY_TEST_PATTERN:\n");
			if ((value & 0x03) == 0) {
				buff.append("    PHY_TEST_PATTERN_SEL:  No Test Pattern Selected\n");
			}
			else if ((value & 0x03) == 1) {
				buff.append("    PHY_TEST_PATTERN_SEL:  D10.2 Without Scrambling\n");
			}
			else if ((value & 0x03) == 2) {
				buff.append("    PHY_TEST_PATTERN_SEL:  Symbol Error Measurement Count\n");
			}
			else {
				buff.append("    PHY_TEST_PATTERN_SEL:  PRBS7\n");
			}
			break;
		case 0x0260 :
			buff.append("TEST_RESPONSE:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    TEST_ACK:  Positive ACK of TEST_REQ\n");
			}
			else {
				buff.append("    TEST_ACK:  Writing 0 has no effect on TEST_REQ state\n");
			}
			if ((value & 0x02) == 0x02) {
				buff.append("    TEST_NAK:  Negative ACK of TEST_REQ\n");
			}
			else {
				buff.append("    TEST_NAK:  Writing 0 has no effect on TEST_REQ state\n");
			}
			if ((value & 0x04) == 0x04) {
				buff.append("    TEST_EDID_CHECKSUM_WRITE:  EDID Checksum has been Written to TEST_EDID_CHECKSUM\n");
			}
			else {
				buff.append("    TEST_EDID_CHECKSUM_WRITE:  No Write to TEST_EDID_CHECKSUM\n");
			}
			break;
		case 0x0261 :
			buff.append("TEST_EDID_CHECKSUM:  " + value + "\n");
			break;
		case 0x0270 :
			buff.append("TEST_SINK:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    TEST_SINK_START:  Start Calculating CRC on the Next Frame\n");
			}
			else {
				buff.append("    TEST_SINK_START:  Stop Calculating CRC on the Next Frame\n");
			}
			break;
		case 0x0300 :
			buff.append("SOURCE_IEEE_OUI 7-0:  " + value + "\n");
			break;
		case 0x0301 :
			buff.append("SOURCE_IEEE_OUI 15-8:  " + value + "\n");
			break;
		case 0x0302 :
			buff.append("SOURCE_IEEE_OUI 23-16:  " + value + "\n");
			break;
		case 0x0400 :
			buff.append("SINK_IEEE_OUI 7-0:  " + value + "\n");
			break;
		case 0x0401 :
			buff.append("SINK_IEEE_OUI 15-8:  " + value + "\n");
			break;
		case 0x0402 :
			buff.append("SINK_IEEE_OUI 23-16:  " + value + "\n");
			break;
		case 0x0500 :
			buff.append("BRANCH_IEEE_OUI 7-0:  " + value + "\n");
			break;
		case 0x0501 :
			buff.append("BRANCH_IEEE_OUI 15-8:  " + value + "\n");
			break;
		case 0x0502 :
			buff.append("BRANCH_IEEE_OUI 23-16:  " + value + "\n");
			break;
		case 0x0600 :
			buff.append("SET_POWER:\n");
			if ((value & 0x03) == 0x01) {
				buff.append("    SET_POWER_STATE:  Set Local Sink and all downstream sinks to D0 (normal operation mode)\n");
			}
			else if ((value & 0x03) == 0x02) {
				buff.append("    SET_POWER_STATE:  Set Local Sink and all downstream sinks to D3 (power down mode)\n");
			}
			else {
				buff.append("    SET_POWER_STATE:  RESERVED\n");
			}
			break;
		default:
			break;
		}
		return buff.toString();
	}
	
	/**
	 * Position of an address inside its five-byte group, counted from 0x6802C; 0x68033 is 7 bytes
	 * in, giving offset 2.
	 */
	private static int		computeKSVFifoOffset(int address) {
		return (address - 0x0006802C)%5;
	}
	
	/**
	 * One-based group number for the same addresses; 0x68033 gives 7 / 5 + 1 = 2.
	 */
	private static int		computeKSVFifoDeviceNumber(int address) {
		return ((address - 0x0006802C)/5) + 1;
	}

	/**
	 * Decodes one byte in the HDCP address range. Multi-byte keys are reported by byte number, and
	 * the R0' and V' values build up in static fields, so each line shows the value assembled so
	 * far.
	 */
	private static String getHDCPData(int displayPortAddress, byte value) {
		StringBuffer buff = new StringBuffer("");
		switch(displayPortAddress) {
		case 0x00068000 :
		case 0x00068001 :
		case 0x00068002 :
		case 0x00068003 :
		case 0x00068004 : 
			buff.append("Address: " + longAddressToHexString(displayPortAddress) + "\n");
			// Byte numbers count from 1, so 0x68000 is byte #1 and 0x68004 is byte #5.
			buff.append("Bksv Byte #" + (displayPortAddress - 0x00068000 + 1));
			buff.append(": " + longAddressToHexString(value) + "\n");
			break;
		case 0x00068005 :
		case 0x00068006: 
			int r0Byte = 0x000000FF;
			int shiftValue = 0;
			// R0' is two bytes with the low byte at 0x68005. That address clears the accumulator,
			// and 0x68006 adds its byte shifted up by 8, so 0x34 then 0x12 print 0x34 and then
			// 0x1234. A 0x68006 byte arriving without a 0x68005 before it combines with whatever
			// value remained.
			if (displayPortAddress == 0x00068005) {
				sR0 = 0x0;
			}
			else {
				shiftValue = 8;
			}
			r0Byte = (r0Byte & value) << shiftValue;
			sR0 = sR0 | r0Byte;
			buff.append("R0' Address " + longAddressToHexString(displayPortAddress) + ":  Value = " +
					longAddressToHexString(sR0) + "\n");
			break;

		case 0x00068007 :
		case 0x00068008 :
		case 0x00068009 :
		case 0x0006800A:
		case 0x0006800B:
			buff.append("Address: " + longAddressToHexString(displayPortAddress) + "\n");
			buff.append("Aksv Byte #" + (displayPortAddress - 0x00068007 + 1));
			buff.append(": " + longAddressToHexString(value) + "\n");
			break;
		case 0x0006800C :
		case 0x0006800D :
		case 0x0006800E :
		case 0x0006800F :
		case 0x00068010 : 
		case 0x00068011:
		case 0x00068012 :
		case 0x00068013 :
			// Each address covers eight bits of the random number, so 0x6800E gives bits 23-16.
			int lowBit = 8 * (displayPortAddress - 0x0006800C);
			buff.append("An:\n");
			buff.append("    SESSION_RANDOM_NUMBER Bits " + (lowBit + 7) + "-" + lowBit + ":  "
					+ longAddressToHexString(value) + "\n");
			break;
		case 0x00068014 :
		case 0x00068015 :
		case 0x00068016 :
		case 0x00068017 :
		case 0x00068018 : 
		case 0x00068019 :
		case 0x0006801A :
		case 0x0006801B:
		case 0x0006801C :
		case 0x0006801D :
		case 0x0006801E :
		case 0x0006801F:
		case 0x00068020 :
		case 0x00068021 :
		case 0x00068022 :
		case 0x00068023:
		case 0x00068024 :
		case 0x00068025 :
		case 0x00068026 :
		case 0x00068027 :
			// V' holds five 4-byte words. The word is (address - 0x68014) / 4 and the shift is 8 *
			// (address % 4); since 0x68014 is a multiple of 4, each word's first byte has shift 0
			// and clears it. For example 0x68019 puts its byte into bits 15-8 of word 1.
			int arrayNumber = (displayPortAddress - 0x00068014)/4;
			int totalShiftNumber = 8 * (displayPortAddress % 4);
			if (totalShiftNumber == 0) {
				sVH[arrayNumber] = 0x0;
			}
			sVH[arrayNumber] = sVH[arrayNumber] | ((value & 0xFF) << totalShiftNumber);
			buff.append("V'.H" + arrayNumber + " Address " + longAddressToHexString(displayPortAddress) + ":  Value = "
					+ longAddressToHexString(sVH[arrayNumber]) + "\n");
			break;
		case 0x00068028 :
			buff.append("Bcaps:\n");
			if ((value & 0x02) == 0x02) {
				buff.append("    HDCP_REPEATER_CAPABILITY:  This HDCP Receiver Supports Downstream Connections\n");
			}
			else {
				buff.append("    HDCP_REPEATER_CAPABILITY:  This HDCP Receiver Does NOT Support Downstream Connections\n");
			}
			if ((value & 0x01) == 0x01) {
				buff.append("    HDCP_CAPABLE:  Yes\n");
			}
			else {
				buff.append("    HDCP_CAPABLE:  No\n");
			}
			break;
		case 0x00068029 :
			buff.append("Bstatus:\n");
			if ((value & 0x01) == 0x01) {
				buff.append("    READY:  This HDCP Receiver Built Attached KSV List and Computed Verification Value\n");
			}
			else {
				buff.append("    READY:  KSV List Not Computed or Verified\n");
			}
			if ((value & 0x02) == 0x02) {
				buff.append("    RO'_AVAILABLE:  R0' is Available for Reading at HDCP Receiver\n");
			}
			else {
				buff.append("    RO'_AVAILABLE:  R0' is NOT Available for Reading at HDCP Receiver\n");
			}
			if ((value & 0x04) == 0x04) {
				buff.append("    LINK_INTEGRITY_FAILURE:  Loss of Cipher Synchronization Detected\n");
			}
			else {
				buff.append("    LINK_INTEGRITY_FAILURE:  No Loss of Cipher Synchronization Detected\n");
			}
			break;
		case 0x0006802A :
			buff.append("Binfo:\n");
			// Bits 6-0 are the device count and bit 7 the device-limit flag. The next address uses
			// bits 2-0 for depth and bit 3 for the cascade-limit flag.
			int firstVal = value & 0x7F;
			boolean exceeded = ((value & 0x80) == 0x80);
			buff.append("    DEVICE_COUNT:  " + firstVal + "\n");
			buff.append("    MAX_DEVS_EXCEEDED:  " + exceeded + "\n");
			break;
		case 0x0006802B :
			buff.append("Binfo:\n");
			firstVal = value & 0x07;
			exceeded = ((value & 0x08) == 0x08);
			buff.append("    DEPTH:  "+ firstVal + " Levels\n");
			buff.append("    MAX_CASCADE_EXCEEDED:  " + exceeded + "\n");
			break;
        case 0x0006802C :
		case 0x0006802D :
		case 0x0006802E :
		case 0x0006802F :
		case 0x00068030 :
		case 0x00068031 :
		case 0x00068032 :
		case 0x00068033 :
		case 0x00068034 :
		case 0x00068035 :
		case 0x00068036 :
		case 0x00068037 :
		case 0x00068038 :
		case 0x00068039 :
		case 0x0006803A :
			// Combines the group number and offset; 0x68033 gives 5 * 2 + 2 = 12, and 0x6802C
			// gives 5 * 1 + 0 = 5.
			int tOffset = 5*computeKSVFifoDeviceNumber(displayPortAddress) + computeKSVFifoOffset(displayPortAddress);
			buff.append("KSV Fifo Address " + longAddressToHexString(displayPortAddress) + ":  Value = " +
					longAddressToHexString(value) + ", Offset = " + tOffset + "\n");
			break;
        case 0x680C0 : 
		case 0x680C1 : 
		case 0x680C2 : 
		case 0x680C3 : 
		case 0x680C4 : 
		case 0x680C5 : 
		case 0x680C6 : 
		case 0x680C7 : 
		case 0x680C8 : 
		case 0x680C9 : 
		case 0x680CA : 
		case 0x680CB : 
		case 0x680CC : 
		case 0x680CD : 
		case 0x680CE : 
		case 0x680CF : 
		case 0x680D0 : 
		case 0x680D1 : 
		case 0x680D2 : 
		case 0x680D3 : 
		case 0x680D4 : 
		case 0x680D5 : 
		case 0x680D6 : 
		case 0x680D7 : 
		case 0x680D8 : 
		case 0x680D9 : 
		case 0x680DA : 
		case 0x680DB : 
		case 0x680DC : 
		case 0x680DD : 
		case 0x680DE : 
		case 0x680DF : 
		case 0x680E0 : 
		case 0x680E1 : 
		case 0x680E2 : 
		case 0x680E3 : 
		case 0x680E4 : 
		case 0x680E5 : 
		case 0x680E6 : 
		case 0x680E7 : 
		case 0x680E8 : 
		case 0x680E9 : 
		case 0x680EA : 
		case 0x680EB : 
		case 0x680EC : 
		case 0x680ED : 
		case 0x680EE : 
		case 0x680EF : 
		case 0x680F0 : 
		case 0x680F1 : 
		case 0x680F2 : 
		case 0x680F3 : 
		case 0x680F4 : 
		case 0x680F5 : 
		case 0x680F6 : 
		case 0x680F7 : 
		case 0x680F8 : 
		case 0x680F9 : 
		case 0x680FA : 
		case 0x680FB : 
		case 0x680FC : 
		case 0x680FD : 
		case 0x680FE : 
		case 0x680FF :
			// Addresses 0x680C0-0x680FF are printed as their raw byte, with no field decoding.
			buff.append("DEBUG_REGISTER " + longAddressToHexString(displayPortAddress) + ":  Data Value is '" +
	    			longAddressToHexString(value) + "'\n");
			break;
		default:
			break;
		}
		return buff.toString();
	}
	
	/**
	 * Prints uppercase hex without padding, such as 0x68029. Calls with masked expressions such as
	 * value & 0xF0 are ints and use this form.
	 */
	private static String longAddressToHexString(int address) {
		return String.format("0x%1$X", address);
	}
	/**
	 * Pads to two digits, so 0x0A stays 0x0A. A negative byte prints as its unsigned two-digit
	 * form, so (byte)0xFF gives 0xFF.
	 */
	private static String longAddressToHexString(byte address) {
		return String.format("0x%1$02X", address);
	}


	/**
	 * Tests a fixed list of inclusive ranges. The register addresses decoded in getContentData
	 * fall outside them. Only a message's starting address is tested, so a multi-byte transfer
	 * that runs into a reserved range is still decoded byte by byte.
	 */
	private static boolean addressBlockIsReserved(int address) {
		if ((address >= 0x000C) && (address <= 0x007F)) {
			return true;	
		}
		if ((address >= 0x0090) && (address <= 0x00FF)) {
			return true;
		}
		if ((address >= 0x0109) && (address <= 0x01FF)) {
			return true;
		}
		if ((address >= 0x0208) && (address <= 0x020F)) {
			return true;
		}
		if ((address >= 0x0235) && (address <= 0x023F)) {
			return true;
		}
		if ((address == 0x0247)) {
			return true;
		}
		if ((address >= 0x0249) && (address <= 0x025F)) {
			return true;
		}
		if ((address >= 0x0262) && (address <= 0x026F)) {
			return true;
		}
		if ((address >= 0x0271) && (address <= 0x02FF)) {
			return true;
		}
		if ((address >= 0x0303) && (address <= 0x03FF)) {
			return true;
		}
		if ((address >= 0x0403) && (address <= 0x04FF)) {
			return true;
		}
		if ((address >= 0x0503) && (address <= 0x05FF)) {
			return true;
		}
		if ((address >= 0x0601) && (address <= 0x06FF)) {
			return true;
		}
		if ((address >= 0x0700) && (address <= 0x67FFF)) {
			return true;
		}
		if ((address >= 0x69000) && (address <= 0x6FFFF)) {
			return true;
		}
		if ((address >= 0x70000) && (address <= 0x7FFFF)) {
			return true;
		}
		if ((address >= 0x6803B) && (address <= 0x680BF)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Covers 0x68000-0x68FFF. Callers test the reserved ranges first, so 0x6803B-0x680BF is
	 * reported as reserved even though it lies inside this block.
	 */
	private static boolean addressIsHDCPBlock(int address) {
		if ((address >= 0x00068000) && (address <= 0x00068FFF)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The walk starts at the write's own address and goes up by one per data byte. A two-byte
	 * write to 0x0100 decodes LINK_BW_SET and then LANE_COUNT_SET.
	 */
	private static String parseWriteRequestContentData(DPCDRequestMessage reqMsg) {
		StringBuffer buff = new StringBuffer("");
		
		byte[] data = reqMsg.getData();
		int address = reqMsg.getAddress();
		if (addressBlockIsReserved(address)) {
			buff.append("DisplayPort Address " + longAddressToHexString(address) + " is RESERVED\n");
		}
		else if (addressIsHDCPBlock(address)) {
			for (int i=0; i < data.length; i++) {
				String hdcpStr = getHDCPData(address,data[i]);
				buff.append(hdcpStr);
				address++;
			}
		}
		else {
			for (int i=0; i < data.length; i++) {
				String contentStr = getContentData(address,data[i]);
				buff.append(contentStr);
				address++;
			}
		}
		return buff.toString();
	}
	
	/**
	 * A reply carries no address, so the walk starts at the request held in sLastBlock. That is
	 * still the preceding block here, because the constructor reassigns sLastBlock only after
	 * parse returns.
	 */
	private static String parseReplyContentData(DPCDReplyMessage replyMsg) {
		StringBuffer buff = new StringBuffer("");
		byte[] data = replyMsg.getData();
		int address = lastBlockAddress();
		
		if (addressBlockIsReserved(address)) {
			buff.append("DisplayPort Address " + longAddressToHexString(address) + " is RESERVED\n");
		}
		else if (addressIsHDCPBlock(address)) {
			for (int i=0; i < data.length; i++) {
				String hdcpStr = getHDCPData(address,data[i]);
				buff.append(hdcpStr);
				address++;
			}
		}
		else {
			for (int i=0; i < data.length; i++) {
				String contentStr = getContentData(address,data[i]);
				buff.append(contentStr);
				address++;
			}
		}
		return buff.toString();
	}

	/**
	 * Uses a two-space indent.
	 */
	public static void printWithIndent(String str) {
		printWithIndent(str, 2);
	}
	
	/**
	 * StringTokenizer skips empty tokens, so blank lines are dropped and every remaining line is
	 * printed with the given indent.
	 */
	public static void printWithIndent(String str, int spaces) {
		StringTokenizer st = new StringTokenizer(str,"\n");
		while(st.hasMoreTokens()) {
			String nextToken = st.nextToken();
			for (int i=0; i < spaces; i++) {
				System.out.print(" ");
			}
			System.out.println(nextToken);
		}
	}

	/**
	 * Writes a block to standard output. The type-specific line appears only for a non-error
	 * block, which always ended in DONE, so the message there is never null.
	 */
	public static void printBlock(DPCDDataBlock block) {
		String blockType = "DPCDDataBlock";
		printWithIndent(blockType + " - Source ID:  '" + block.getSourceID() + "'");
		printWithIndent(blockType + " - Summary:");
		printWithIndent(block.getSummary(), 4);
		System.out.println("");
		printWithIndent(blockType + " - Details:");
		printWithIndent(block.getDetails(), 4);
		System.out.println("");
		if (! block.isError()) {
			//print message type specific data
			DPCDMessage msg = block.aMessage;
			String blockTypeSpecificMsg = "UNDEFINED";
			if (msg instanceof DPCDRequestMessage) {
				blockTypeSpecificMsg = "DPCDRequestMessage";
				DPCDRequestMessage req = (DPCDRequestMessage) msg;
				printWithIndent(blockTypeSpecificMsg + " - Address:  '" + longAddressToHexString(req.getAddress()) + "'");
			}
			else if (msg instanceof DPCDReplyMessage) {
				blockTypeSpecificMsg = "DPCDReplyMessage";
				DPCDReplyMessage reply = (DPCDReplyMessage) msg;
				printWithIndent(blockTypeSpecificMsg + " - Data an M-Value:  '" + reply.isDataMValue() + "'");
			}
			else {
				printWithIndent(blockTypeSpecificMsg + " - UNKNOWN TYPE");
			}
		}
	}
	
	/**
	 * Returns the stored packet of the most recently built block, or null before any block and
	 * after resetParser. The array is that block's own copy, not a new one.
	 */
	public static Integer[] getWorkingMessage() {
		Integer[]	newMsg = null;
		if (sLastBlock != null) {
			newMsg = sLastBlock.aRawPacket;
		}
		return newMsg;
	}
}
