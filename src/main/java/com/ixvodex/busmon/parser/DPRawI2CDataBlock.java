package com.ixvodex.busmon.parser;

/**
 * Parses one raw I2C-over-AUX packet. The request/reply pairing lives in static fields shared by
 * every instance, so blocks must be built one at a time, in arrival order.
 */
public class DPRawI2CDataBlock extends DataBlock
{
	/**
	 * Block-level states held in sState. They reuse the numbers 1 and 2 from the per-packet parser
	 * states below, but the two sets are never mixed.
	 */
	public static final int WAITING_FOR_REQUEST = 1;
	public static final int WAITING_FOR_REPLY = 2;

	// Define i2c mask bits for the first command byte of a request message
	private static final byte REQUEST_MASK = (byte)0x30;
	/**
	 * Request type sits in bits 4-5 of the command byte. For example, 0x50 masks to 0x10 (read)
	 * with the MOT bit 0x40 set.
	 */
	private static final byte REQUEST_WRITE = (byte)0x00;
	private static final byte REQUEST_READ = (byte)0x10;
	private static final byte REQUEST_STATUS_UPDATE_REQUEST = (byte)0x20;
	private static final byte REQUEST_RESERVED = (byte)0x30;
	private static final byte REQUEST_MOT_MASK = (byte)0x40;
	private static final byte REQUEST_MOT = (byte)0x40;
	// Define i2c mask bits for the first command byte of a reply message
	private static final short REPLY_MASK = (short)0x00C0;
	/**
	 * Reply type sits in bits 6-7 of the reply command byte. The lower six bits must be zero.
	 */
	private static final short REPLY_I2C_ACK = (short)0x0000;
	private static final short REPLY_I2C_NACK = (short)0x0040;
	private static final short REPLY_I2C_DEFER = (short)0x0080;
	private static final short REPLY_I2C_RESERVED = (short)0x00C0;

	// Define the state machine states
	private static final int GET_REQUEST_COMMAND = 1;
	private static final int GET_REQUEST_ADDRESS = 2;
	private static final int GET_REQUEST_DATA_LENGTH = 3;
	private static final int GET_REQUEST_DATA_BYTES = 4;
	private static final int GET_REPLY_COMMAND = 5;
	private static final int GET_REPLY_BYTES = 6;
	private static final int DONE = 7;
	private static final int ERROR = 8;

	//************************* Data Block Access Fields *************************//
	protected Integer[] aRawPacket;
	protected long aTimestamp;
	protected long aPreviousBlockTimestamp;
	protected DPCDMessage aMessage;
	protected int aSourceID;
	private boolean aIsError = false;
	//****************************************************************************//

	//**************************** State Machine Fields **************************//
	protected static DPRawI2CDataBlock sLastBlock = null;
	/**
	 * Starts out expecting a request. Every path through parse() leaves it at WAITING_FOR_REPLY
	 * only after a successfully parsed request.
	 */
	private static int sState = WAITING_FOR_REQUEST;
	//****************************************************************************//

	//******************************** Debug Fields ******************************//
	private String aExplanation = "";
	private StringBuffer aStateMachineTransitions;  //Used for debugging
	//****************************************************************************//

	private static final int PADDING = 2;  //used to pad columns when drawing the table

	// Make sure that the MOT flag is stored
	private static boolean sIsMOT = false;

	/**
	 * Creates a new DisplayPort Generic Raw I2CDataBlock Object
	 *
	 * @param packet The data packet portion of a received message that contains
	 *               data retrieved from the RACER module.
	 */
	public DPRawI2CDataBlock(Integer[] packet)
	{
		// The payload fields start at index 12; indexes 7 and from 8 up carry the source ID and
		// the timestamp.
		aRawPacket = packet.clone();

		// Get the source ID of this data block
		aSourceID = packet[7];

		// Get the timestamp of this data block
		aTimestamp = TypeConverter.composeLong(packet, 8);

		// Read before sLastBlock is replaced, so this is the previous block's time, or 0 for the
		// first block.
		if(sLastBlock != null)
			aPreviousBlockTimestamp = sLastBlock.getTimestamp();
		else
			aPreviousBlockTimestamp = 0;

		// Initialize the state machine transistions text buffer for debug display
		aStateMachineTransitions = new StringBuffer("");
		aStateMachineTransitions.append("Initial State            Data Byte     Next State\n");

		// Parse the imbedded I2C request or reply from this data block
		parse(packet);

		// Save this datablock
		sLastBlock = this;
	}

	/**
	 * Returns the details of this datablock
	 *
	 * @return Details as Text
	 */
	public String getDetails()
	{
		StringBuffer results = new StringBuffer();

		// Show the timing information
        results.append("Timing Information\n");
        results.append("------------------\n");
	    results.append("Time since last reset:  " + TypeConverter.getTimestampString(aTimestamp) + "\n");
	    results.append("Total Time From Last Received Message:  ");
	    // For the first block the previous timestamp is 0, so this shows the full time since
	    // reset.
	    results.append(TypeConverter.getTimeString(aTimestamp - aPreviousBlockTimestamp) + "\n\n");

		// Check to see if an error has occurred at this time and provide the state machine details
		if(isError())
		{
			// Show the error information heading
	        results.append("Error Information\n");
	        results.append("-----------------\n");
			String explanation = "No Error Information Available\n";
			if(!aExplanation.equalsIgnoreCase(""))
				explanation = aExplanation;
			results.append(explanation + "\n");
		}

		// Show information about the parsed message at this time
        results.append("DPCD Message Details\n");
        results.append("---------------------\n");
		if(aMessage != null)
			results.append(aMessage.getDetails() + "\n\n");
		else
			results.append("This datablock does not contain a completed message.\n\n");

		// Show the state machine details
        results.append("DPCD Message Parsing State Transition Details\n");
        results.append("---------------------------------------------\n");
		results.append(aStateMachineTransitions.toString());

		// Return the final results
		return results.toString();
	}

	/**
	 * Returns the summary information for this datablock.
	 *
	 * @return Summary Text
	 */
	public String getSummary()
	{
		StringBuffer results = new StringBuffer();

		// Check to see if this datablock contains a message
		if(aMessage != null)
		{
			// Append the command text to the summary field
			results.append(aMessage.getCommandTypeText());

			// Check to see if this is a read request, and if so remove the hes data string and use the request length
			if(aMessage.getMessageType() == DPCDMessageType.READ_REQUEST)
			{
				// A read request carries only a length and no data bytes, so its length is shown
				// instead.
				DPCDRequestMessage request = (DPCDRequestMessage)aMessage;
				results.append(" " + request.getDataLength() + " Bytes");
			}
			else
			{
				// Get the data bytes from this mssage
				String dataString = DataBlock.getMessageDataAsHexString(aMessage);
				if(!dataString.equalsIgnoreCase(""))
					results.append(" " + dataString);
			}
		}
		else if(aRawPacket != null)
		{
			// Mark this as a partial message
			results.append("Incomplete Message");
		}

		return results.toString();
	}

	/**
	 * Returns the type string that describes this Datablock's type.
	 *
	 * @return Type String Text
	 */
	public String getType()
	{
		String result = "UNDEFINED";
		if(aMessage != null)
			result = aMessage.getMessageTypeText();

		return result;
	}

	/**
	 * Returns whether or not this datablock contains an error that occurred
	 * while parsing the data portion of the received packet from the RACER.
	 *
	 * @return True if an error occurred; otherwise false.
	 */
	public boolean isError()
	{
		return aIsError;
	}

	public Integer[] getRawMessage()
	{
		return aRawPacket;
	}

	public long getTimestamp()
	{
		return aTimestamp;
	}

	public int getSourceID()
	{
		return aSourceID;
	}

	/**
	 * Parses the input data into Generic Raw I2CMessage.
	 *
	 * @param packet The received data packet containing
	 *               the I2C Message's data fields that
	 *               will be parsed into a Data Block.
	 */
	private void parse(Integer[] packet)
	{
		// Runs before sLastBlock is set to this block, so getLastMessageType() still sees the
		// preceding block.
		switch(sState)
		{
			case WAITING_FOR_REQUEST:
			{
				// Parse this message as a request
				boolean success = parseRequest(packet);

				// Check to see if the request was successfully parsed
				if(success || (sLastBlock != null))
				{
					if(success)
					{
						sState = WAITING_FOR_REPLY;

						StringBuffer text = new StringBuffer("");
						text.append("Timestamp of this Request Message:  " + aTimestamp + "\n");
						aExplanation = text.toString();
					}
					else
					{
						sState = WAITING_FOR_REQUEST;
					}
				}
				else
				{
					// State Machine error has occurred
					sState = WAITING_FOR_REQUEST;
				}

				break;
			}

			case WAITING_FOR_REPLY:
			{
				boolean success = parseReply(packet);
				if(success)
				{
					// In this state the previous block is the request that moved sState here, so
					// this is the request-to-reply gap.
					long diff = aTimestamp - aPreviousBlockTimestamp;

					// The explanation is shown by getDetails() only when isError() is true.
					if(diff > 300)
					{
						StringBuffer text = new StringBuffer("");
						text.append("Timestamp of this   Reply Message:  " + aTimestamp + "\n");
						text.append("Timestamp of last Request Message:  " + aPreviousBlockTimestamp + "\n");
						text.append("Difference:  " + diff + "\n");
						aExplanation = text.toString();
					}
				}

				// Reset the state machine to receive the next request command
				sState = WAITING_FOR_REQUEST;

				break;
			}
		}
	}

	/**
	 * Parses the input data into Generic Raw I2CRequestMessage.
	 *
	 * @param packet The received data packet containing
	 *               the I2C Request Message's data fields that
	 *               will be parsed into a Data Block.
	 *
	 * @return True if the packet was successfully parsed;
	 * otherwise, false.
	 */
	private boolean parseRequest(Integer[] packet)
	{
		// Walks the payload byte by byte from index 12. Layout: command, a zero byte, a 7-bit
		// address, then optionally a length byte and data.
		boolean result = true;
		int i;
		boolean isMOT = false;  //used to keep track of Middle Of Transaction (MOT) bit

		// I2C Request Message Fields
		DPCDCommandType commandType;
		DPCDMessageType messageType;
		int sevenBitAddress;
		boolean sevenBitAddressSet;
		int requestDataLength;
		int messageDataByteNumber;
		byte[] messageData;

		// Parsing I-O Fields
		int state;
		int packetData;

		// Set default values for I2C Request Message Fields
		isMOT = false;
		sevenBitAddress = 0;
		sevenBitAddressSet = false;
		requestDataLength = 0;
		messageDataByteNumber = 0;
		messageData = null;
		commandType = DPCDCommandType.WRITE;
		messageType = DPCDMessageType.WRITE_REQUEST;

		// Set the initial state
		state = GET_REQUEST_COMMAND;

		//start at GENERIC I2C MESSAGE CONTENTS 
		for(i = 12; i < packet.length && state != ERROR; i++)
		{
			packetData = packet[i];
			switch(state)
			{
				case GET_REQUEST_COMMAND:
				{
					// Check that all bits are 0, except bits 4, 5 and 6
					if((packetData & 0x8F) != 0)
					{
						state = ERROR;  //handles the case that this is a native displayport transaction

						aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_COMMAND, packetData, state));

						StringBuffer text = new StringBuffer("");
						if ((packetData & 0x80) != 0)
						{
						    text.append("This is a native DisplayPort transaction\n");
						}
						else
						{
						    text.append("Invalid I2C address\n");
						}
						aExplanation = text.toString();

						break;
					}

					// Get the MOT bit
					if((packetData & REQUEST_MOT_MASK) == REQUEST_MOT)
						isMOT = true;

					// Save the MOT value
					sIsMOT = isMOT;

					// Determine the request type being made
					if((packetData & REQUEST_MASK) == REQUEST_WRITE)
					{
						commandType = DPCDCommandType.WRITE;
						messageType = DPCDMessageType.WRITE_REQUEST;
					}
					else if((packetData & REQUEST_MASK) == REQUEST_READ)
					{
						commandType = DPCDCommandType.READ;
						messageType = DPCDMessageType.READ_REQUEST;
					}
					else if((packetData & REQUEST_MASK) == REQUEST_STATUS_UPDATE_REQUEST)
					{
						commandType = DPCDCommandType.UPDATE;
						messageType = DPCDMessageType.STATUS_UPDATE_REQUEST;
					}
					else if((packetData & REQUEST_MASK) == REQUEST_RESERVED)
					{
						state = ERROR;
						// REQUEST_RESERVED is concatenated as a decimal number, so the text reads
						// "Invalid Request Command:  48".
						aExplanation = "Invalid Request Command:  " + REQUEST_RESERVED + "\n";
						break;
					}

					// Set the next state
					state = GET_REQUEST_ADDRESS;

					aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_COMMAND, packetData, state));
					break;
				}

				case GET_REQUEST_ADDRESS:
				{
					// The first address byte must be 0. The second holds the 7-bit address with
					// bit 7 clear.
					if(!sevenBitAddressSet)
					{
						if(packetData != 0)
						{
							state = ERROR;

							aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_ADDRESS, packetData, state));
							aExplanation = "Invalid I2C Address\n";
							break;
						}

						sevenBitAddressSet = true;

						// Set the next state
						state = GET_REQUEST_ADDRESS;

						aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_ADDRESS, packetData, state));
					}
					else
					{
						if((packetData & 0x80) == 0x80)
						{
							state = ERROR;

							aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_ADDRESS, packetData, state));
							aExplanation = "Invalid I2C Address\n";
							break;
						}

						sevenBitAddress = packetData;

						// Check whether or not this is the last byte in the received packet
						if(i == packet.length - 1)
						{
							// Save this I2C Request Message without any data bytes and set the next state
							state = DONE;
							aMessage = new DPCDRequestMessage(messageType, commandType, sevenBitAddress, 0, isMOT);

							aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_ADDRESS, packetData, state));
						}
						else
						{
							// Set the next state
							state = GET_REQUEST_DATA_LENGTH;

							aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_ADDRESS, packetData, state));
						}
					}
					break;
				}

				case GET_REQUEST_DATA_LENGTH:
				{
					// The length byte holds the count minus one. For example, 0x03 means 4 bytes,
					// so valid bytes 0x00-0x0F give 1-16.
					requestDataLength = packetData + 1;

					// Check the message type
					if(messageType == DPCDMessageType.READ_REQUEST)
					{
						// Check if the Data Length specifies more than 16 bytes
						if(requestDataLength > 16)
						{
							// Show an error message and change the next state
							state = ERROR;

							aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_DATA_LENGTH, packetData, state));
							aExplanation = "Invalid Data Length '" + requestDataLength + "' exceeds maximum of 16\n";
						}
						else
						{
							// Save this I2C Request Message without any data bytes and set the next state
							aMessage = new DPCDRequestMessage(messageType, commandType, sevenBitAddress, requestDataLength, isMOT);
							state = DONE;

							aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_DATA_LENGTH, packetData, state));
						}
					}
					else
					{
						// Check if the Data Length specifies more than 16 bytes
						if(requestDataLength > 16)
						{
							// Show an error message and change the next state
							state = ERROR;

							aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_DATA_LENGTH, packetData, state));
							aExplanation = "Invalid Data Length '" + requestDataLength + "' exceeds maximum of 16\n";
						}
						else
						{
							// Get the data for this message
							messageData = new byte[requestDataLength];
							messageDataByteNumber = 0;

							// Set the next state
							state = GET_REQUEST_DATA_BYTES;

							aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_DATA_LENGTH, packetData, state));
						}
					}
					break;
				}

				case GET_REQUEST_DATA_BYTES:
				{
					// Save the current byte in the data array
					messageData[messageDataByteNumber] = (byte)packetData;

					// Check to see if all bytes have been collected
					if(++messageDataByteNumber < requestDataLength)
					{
						state = GET_REQUEST_DATA_BYTES;

						aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_DATA_BYTES, packetData, state));
					}
					else
					{
						// Save this I2C Request Message and set the next state
						aMessage = new DPCDRequestMessage(messageType, commandType, sevenBitAddress, messageData, isMOT);
						state = DONE;

						aStateMachineTransitions.append(makeDisplayString(GET_REQUEST_DATA_BYTES, packetData, state));
					}

					break;
				}

				case DONE:
				{
					// A message completed before the packet ended, and trailing bytes make the
					// whole block an error.
					state = ERROR;

					aStateMachineTransitions.append(makeDisplayString(DONE, packetData, state));
					aExplanation = "Excess invalid bytes at the end of this packet\n";
					break;
				}

				case ERROR:
				{
					state = ERROR;

					aStateMachineTransitions.append(makeDisplayString(ERROR, packetData, state));
				}
			}
		}

		// A packet that ends mid-message, including one with no bytes past index 11, is reported
		// as incomplete.
		if(state != ERROR && state != DONE)
		{
			aStateMachineTransitions.append(getFormattedStateText(state) + "No Data       " + getFormattedStateText(ERROR) + "\n");

			// Set the parsing error status and reason for logging
			state = ERROR;
			aExplanation = "Incomplete Data Packet\n";
		}

		// Check if the state machine finished in the ERROR state
		if(state == ERROR)
		{
			result = false;
			// Set only on failure and never cleared for this block.
			aIsError = true;
		}

		return result;
	}

	/**
	 * Parses the input data into Generic Raw I2CReply Message.
	 *
	 * @param packet The received data packet containing
	 *               the I2C Reply Message's data fields that
	 *               will be parsed into a Data Packet.
	 *
	 * @return True if the packet was successfully parsed;
	 * otherwise, false.
	 */
	private boolean parseReply(Integer[] packet)
	{
		// Reply layout: one command byte, then any data bytes. Its message type is inferred from
		// the preceding block's request.
		boolean result = true;
		int i;

		// I2C Reply Message Fields
		DPCDCommandType commandType;
		DPCDMessageType messageType;
		int replyDataLength;
		byte[] replyData;

		// Parsing I-O Fields
		int state;
		int packetData;
		int byteCounter; //counts bytes as they are read in

		//Set default values for I2C Reply Message Fields
		replyDataLength = 0;
		replyData = null;
		commandType = DPCDCommandType.UNDEFINED;
		messageType = DPCDMessageType.UNDEFINED;

		// Set the initial state
		state = GET_REPLY_COMMAND;
		byteCounter = 0;

		//start at GENERIC I2C MESSAGE CONTENTS
		for(i = 12; i < packet.length && state != ERROR; i++)
		{
			packetData = packet[i];

			switch(state)
			{
				case GET_REPLY_COMMAND:
				{
					//checks that all bits are 0 except bits 6 and 7 (zero-based)
					if((packetData & 0x3F) != 0)
					{
						state = ERROR;		//handles the case that this is a native aux transaction

						aStateMachineTransitions.append(makeDisplayString(GET_REPLY_COMMAND, packetData, state));

						if((packetData & 0x30) != 0)
						{
							aExplanation = "Invalid Reply Command Byte - Specifies a Native DisplayPort Transaction\n";
						}
						else
						{
							aExplanation = "Invalid Reply Command Byte - Corrupted Content\n";
						}
						break;
					}

					// Determine the request that was made previously
					DPCDMessageType lastType = getLastMessageType();
					switch(lastType)
					{
						case READ_REQUEST:
						{
							messageType = DPCDMessageType.REPLY_TO_READ_REQUEST;
							break;
						}

						case WRITE_REQUEST:
						{
							messageType = DPCDMessageType.REPLY_TO_WRITE_REQUEST;
							break;
						}

						case STATUS_UPDATE_REQUEST:
						{
							messageType = DPCDMessageType.REPLY_TO_STATUS_UPDATE_REQUEST;
							break;
						}

						default:
						{
							state = ERROR;
							aStateMachineTransitions.append(makeDisplayString(GET_REPLY_COMMAND, packetData, state));
							aExplanation = "Cannot Reply to a Reply Message\n";
						}
					}

					//parses which type of reply it is (ACK, NACK, DEFER)
					if((packetData & REPLY_MASK) == REPLY_I2C_ACK)
					{
						commandType = DPCDCommandType.AUX_ACK;

						// Check to see if there is another byte in the packet
						if(i == packet.length - 1)
						{
							state = DONE;
							// A reply takes its MOT flag from the most recent request, not from
							// its own bytes.
							aMessage = new DPCDReplyMessage(messageType, commandType, sIsMOT);

							aStateMachineTransitions.append(makeDisplayString(GET_REPLY_COMMAND, packetData, state));
						}
						else
						{
							byteCounter = 0;
							// With an ACK, every remaining byte is data. For example, a 16-entry
							// packet with the command at index 12 gives 3 data bytes.
							replyDataLength = packet.length - 1 - i;
							replyData = new byte[replyDataLength];

							state = GET_REPLY_BYTES;

							aStateMachineTransitions.append(makeDisplayString(GET_REPLY_COMMAND, packetData, state));
						}

						break;
					}

					if((packetData & REPLY_MASK) == REPLY_I2C_NACK)
					{
						// NACK is accepted only after a write request and must be followed by
						// exactly one byte.
						if(messageType != DPCDMessageType.REPLY_TO_WRITE_REQUEST)
						{
							state = ERROR;
							aStateMachineTransitions.append(makeDisplayString(GET_REPLY_COMMAND, packetData, state));
							aExplanation = "Cannot NACK a Previous Read Request Message\n";

							break;
						}

						commandType = DPCDCommandType.AUX_NACK;

						byteCounter = 0;
						replyDataLength = 1;
						replyData = new byte[replyDataLength];
						state = GET_REPLY_BYTES;

						aStateMachineTransitions.append(makeDisplayString(GET_REPLY_COMMAND, packetData, state));
						break;
					}

					if((packetData & REPLY_MASK) == REPLY_I2C_DEFER)
					{
						commandType = DPCDCommandType.AUX_DEFER;
						// DEFER completes at the command byte, and any trailing byte turns the
						// block into an error.
						state = DONE;

						aMessage = new DPCDReplyMessage(messageType, commandType, sIsMOT);

						aStateMachineTransitions.append(makeDisplayString(GET_REPLY_COMMAND, packetData, state));
						break;
					}

					if((packetData & REPLY_MASK) == REPLY_I2C_RESERVED)
					{
						state = ERROR;
						aStateMachineTransitions.append(makeDisplayString(GET_REPLY_COMMAND, packetData, state));
						aExplanation = "I2C_RESERVED is an Invalid Reply Command Type\n";
					}

					break;
				}

				case GET_REPLY_BYTES:
				{
					//saves the current byte into the data array
					replyData[byteCounter] = (byte)packetData;

					//checks to see if all the bytes have been collected
					if(++byteCounter == replyDataLength)
					{
						// Save this I2C Reply Message and set the next state
						state = DONE;
						aMessage = new DPCDReplyMessage(messageType, commandType, replyData, sIsMOT);

						aStateMachineTransitions.append(makeDisplayString(GET_REPLY_BYTES, packetData, state));
					}
					else
					{
						state = GET_REPLY_BYTES;
						aStateMachineTransitions.append(makeDisplayString(GET_REPLY_BYTES, packetData, state));
					}

					break;
				}

				case DONE:
				{
					state = ERROR;
					aStateMachineTransitions.append(makeDisplayString(DONE, packetData, state));
					aExplanation = "Excess invalid bytes at the end of this packet\n";
					break;
				}

				case ERROR:
				{
					state = ERROR;
					aStateMachineTransitions.append(makeDisplayString(ERROR, packetData, state));
				}
			}
		}

		/**
		 * Perform validation of the last state of the parser
		 * The last state should always be the Done state,
		 * and if it isn't, then something happened and we
		 * need to cleanly exit.
		 */
		if(state != ERROR && state != DONE)
		{
			aStateMachineTransitions.append(getFormattedStateText(state) + "No Data       " + getFormattedStateText(ERROR) + "\n");

			// Set the parsing error status and reason for logging
			state = ERROR;
			aExplanation = "Incomplete Data Packet\n";
		}

		//Check if the state machine finished in the ERROR state
		if(state == ERROR)
		{
			result = false;
			aIsError = true;
		}

		return result;
	}

	/**
	 * Only valid while parsing, before sLastBlock is replaced by this block.
	 */
	private DPCDMessageType getLastMessageType()
	{
		DPCDMessageType type = DPCDMessageType.UNDEFINED;

		//Get the previous DPRawI2CDataBlock from this last packet
		if(sLastBlock != null)
		{
			//If the last datablock had a message, getLastMessageType
			DPCDMessage lastMessage = sLastBlock.aMessage;
			if(lastMessage != null)
				type = lastMessage.getMessageType();
		}

		return type;
	}
	
	/**
	 * Pads to PADDING*7 = 14 columns. For example, 5 becomes "0x05" plus 10 spaces. A negative int
	 * prints 8 hex digits.
	 */
	public static String getDataValueAsHexString(int value)
	{
		// Convert the integer to hex
        String prefix = "0x";
        String result = Integer.toHexString(value).toUpperCase();
        if(result.length() == 1)
        	prefix = "0x0";

        result = prefix + result;
		StringBuffer finalResult = new StringBuffer(result);
		int padding = PADDING*7 - result.length();
		for(int i = 0; i < padding; i++)
			finalResult.append(" ");

		// Return with the correct padding
		return finalResult.toString();
	}

	private static String getStateText(int state)
	{
		String result = "UNDEFINED";

        switch (state)
        {
        	case GET_REQUEST_COMMAND: result = "GET_REQUEST_COMMAND"; break;
        	case GET_REQUEST_ADDRESS: result = "GET_REQUEST_ADDRESS"; break;
        	case GET_REQUEST_DATA_LENGTH: result = "GET_REQUEST_DATA_LENGTH"; break;
        	case GET_REQUEST_DATA_BYTES: result = "GET_REQUEST_DATA_BYTES"; break;
        	case GET_REPLY_COMMAND: result = "GET_REPLY_COMMAND"; break;
        	case GET_REPLY_BYTES: result = "GET_REPLY_BYTES"; break;
        	case DONE: result = "DONE"; break;
        	case ERROR: result = "ERROR"; break;
        }

		return result;
	}

	private static int getMaximumStateDescriptionLength()
	{
		// Initialize the result
		int result = 0;

		// Check each state description
		for(int state = GET_REQUEST_COMMAND; state <= ERROR; state++)
		{
			String temp = getStateText(state);
			if(temp.length() > result)
				result = temp.length();
		}

		return result;
	}

	/**
	 * Pads every name to the longest name plus PADDING. "GET_REQUEST_DATA_LENGTH" is 23
	 * characters, so every column is 25 wide.
	 */
	public static String getFormattedStateText(int state)
	{
		// Initialize the result
		StringBuffer result = new StringBuffer("" + getStateText(state));

		// Get the padding to the maximum length of state names
		int padding = getMaximumStateDescriptionLength() - result.length() + PADDING;
		for(int i = 0; i < padding; i++)
			result.append(" ");

		return result.toString();
	}

	private static String makeDisplayString(int state, int packetData, int nextState)
	{
		// One row of the transition table: current state, the byte as hex, then the next state.
		return getFormattedStateText(state) + getDataValueAsHexString(packetData) + getFormattedStateText(nextState) + "\n";
	}
}
