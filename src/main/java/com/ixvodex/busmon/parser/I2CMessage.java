package com.ixvodex.busmon.parser;

import com.ixvodex.busmon.MainAppFrame;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JOptionPane;



// ////////////////////////////////////////////////////////////////////////////
//														public class I2CMessage
// ////////////////////////////////////////////////////////////////////////////
public class I2CMessage
{
	// ------------------------------------------------------------------
	//												 	Private constants
	// ------------------------------------------------------------------
	private static final int    sRequiredEDIDBlockSize               = 128;
	private static final int  	sHDCPShortReadRequestStartRegister   = 0x08;
	private static final int    sDestinationEnhancedEDIDRead         = 0x60;
	private static final int  	sDestinationHDCP1                    = 0x74;
	private static final int    sDestinationHDCP2                    = 0x76;
	private static final int    sDestinationDDCCI                    = 0x6E;
	private static final int  	sDestinationEDIDReadWrite            = 0xA0;
	private static final int  	sGetVCPFeatureCommand                = 0x01;
	private static final int  	sGetVCPFeatureReply                  = 0x02;

	private static final String sFileHeader    = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String sEDIDHeader    = "<HEADER TYPE=\"DID\" VERSION=\"1.0\"></HEADER>";

	/**
	 * The EDID assembly state is static and shared by all messages. Reads add to it until
	 * resetEDID clears it.
	 */
	private static StringBuffer sEDID      = new StringBuffer("");
	private static int          sTotalEDIDBlocks = 1;
	private static boolean      sGotTotalBlocks  = false;
	private static boolean      sEDIDComplete    = false;



	// ------------------------------------------------------------------
	//            						 The official list of valid states
	// ------------------------------------------------------------------
	private enum ParseState
	{
		PARSE_BEGIN,
		GET_START,
		GET_DESTINATION,
		GET_EDID_SEGMENT,
		GET_EDID_REQUEST_OFFSET,
		GET_HDCP_REGISTER,
		GET_HDCP_WRITE_DATA,
		GET_HDCP_DATA,
		GET_VCP_COMMAND,
		GET_VCP_REPLY,
		GET_VCP_CHECKSUM,
		GET_DATA,
		GET_STOP,
		GET_EOM,
		IGNORE_REST,
		ERROR
	}



	// ------------------------------------------------------------------
	//            							 Data associated with an I2CMessage
	// ------------------------------------------------------------------
	protected I2CMessageType aMessageType;
	protected String aDetails = "";
	protected String aExplanation = "";
	protected String aStateMachineTraversal;
	protected String aWhyFaulty;
    
	protected int    aCommand = 0;
	protected int    aCurrentValue = 0;
	protected int    aDestination = 0;
	protected int    aDirection = 0;
	protected int    aLength = 0;
	protected int    aMaxValue = 0;
	protected int    aOpCode = 0;
	protected int    aRegister = 0;
	protected int    aResultCode = 0;
	protected int    aSource = 0;
	protected int    aTypeCode = 0;
	


	protected boolean aIsWrite  = false;
	protected boolean aIsFaulty = false;
	

	// Static variables
	public  static boolean processingI2CRead = false;
	/**
	 * lastRegister is the register that labels the next HDCP data byte. readRegister keeps the
	 * register set by the last HDCP write for the read that follows.
	 */
	private static int     lastRegister      = 0;
	private static int	   readRegister      = 0;



	// ////////////////////////////////////////////////////////////////////////
	//          Creates an I2CMessage and sets its initial state to UNKNOWN
	// ////////////////////////////////////////////////////////////////////////
	public I2CMessage()
	{
		aMessageType = I2CMessageType.UNKNOWN;
	}



	// ////////////////////////////////////////////////////////////////////////
	//         Creates an I2CMessage that has been decoded from a Vector of
	//         parsed I2CSignals.  If something goes wrong, then a message is
	//         also created and aWhyFaulty is set, which can trigger an error
	//         state via the isError() method.
	// ////////////////////////////////////////////////////////////////////////
	public I2CMessage(Vector<I2CSignal> signals)
	{
		this();

		int 	  dataByte;
		int 	  i            = 0;
		int       signalType   = 0;

		// Parsing starts at GET_START, so the first signal must be a START.
		ParseState state       = ParseState.GET_START;
		StringBuffer explanation = new StringBuffer();   // A short, succinct explanation
		StringBuffer details     = new StringBuffer();   // A longer, more detailed description
		StringBuffer traversal   = new StringBuffer();   // State machine traversal

		traversal.append("State Machine Traversal:\n");


		try
		{
			// The loop ends on ERROR or once every signal is used. States that finish early set i
			// to signals.size(), and the i++ at the bottom of the loop keeps it past the end.
			while (i < signals.size() && state != ParseState.ERROR)
			{
				// Masked to 0..255 so the address and data comparisons work on unsigned byte
				// values.
				dataByte = signals.get(i).getData() & 0xFF;
				signalType = signals.get(i).getType();

				// Useful for debugging.
				traversal.append(state.toString() + " -> ");

				// If we see a START condition in the midst of a message -- unless we aren't looking
				// for one -- then something has gone awry.
				if ((state != ParseState.GET_START))
					if (signalType == I2CSignal.I2C_START)
					{
						aWhyFaulty = "The parser saw an I2C START condition when none was expected."
							+ "  This should not be possible during normal bus monitor usage,"
							+ " and constitutes a program malfunction.  Please contact Acme Instruments.\n";
						state = ParseState.ERROR;
						// This break leaves the while loop itself, not the switch, so the i++ at
						// the bottom is skipped and the loop condition is never checked again.
						break;
					}
				switch (state)
				{
				case GET_START:
					if (signalType != I2CSignal.I2C_START)
					{
						aWhyFaulty = "The parser did not see an I2C START condition when one was expected.\n";
						explanation.append("[Missing START]");
						state = ParseState.ERROR;
						break;
					}
					aDestination = 0;
					state = ParseState.GET_DESTINATION;
					break;

				case GET_DESTINATION:
					// Bit 0 of the address byte is the read/write flag. It is cleared from the
					// destination and kept in aIsWrite, e.g. 0xA1 gives destination 0xA0 and a
					// read.
					aDestination |= (dataByte & 0xFE);   // Make sure the LSB is clear
					aIsWrite     = (dataByte & 0x01) == 0;
					aDirection   = aIsWrite ? 1 : -1;
					if (signalType != I2CSignal.I2C_DATA)
					{
						aWhyFaulty = "The parser did not see an I2C destination address when one was expected.\n";
						explanation.append("[Missing Data]");
						state = ParseState.ERROR;
						break;
					}
					// The signal type is valid, so continue
					if ((dataByte & 0xF0) == 0xF0)   // This signals a 10-bit address
						aDestination = (dataByte & 0x6) << 7;
					else
						switch (aDestination)
						{
						case sDestinationEDIDReadWrite:  // 0xA0
							aMessageType = I2CMessageType.EDID;
							if (aIsWrite)
								state = ParseState.GET_EDID_REQUEST_OFFSET;
							else
							{
								explanation.append("Response");
								details.append("The slave issued a response.\n");
								// If we are building an EDID, append the data bytes to it,
								// as long as the last signal of the message is not a STOP
								if (!sEDIDComplete && (signals.get(signals.size() - 1).getType() != I2CSignal.I2C_STOP))
									buildEDID(signals);
								// buildEDID has already taken every data byte of this read, so the
								// remaining signals are only skipped until STOP.
								state = ParseState.IGNORE_REST;
							}
							break;

						case sDestinationEnhancedEDIDRead:    // 0x60
							aMessageType = I2CMessageType.EDID;
							state = ParseState.GET_EDID_SEGMENT;
							explanation.append("E-EDID Segment ");
							details.append("The master requested an Enhanced EDID Read and set the segment to ");
							break;

						case sDestinationHDCP1:
						case sDestinationHDCP2:
							aMessageType = I2CMessageType.HDCP;
							if (aIsWrite)
							{
								// Reads the register byte by consuming the next signal directly,
								// so it skips the START check at the top of the loop. If the
								// signal is missing, the IndexOutOfBoundsException is caught below
								// and reported as an end of packet.
								aRegister = signals.get(++i).getData() & 0xFF;
								
								// A write whose only data byte is the register just sets the
								// register pointer for a following read, so it is labelled as a
								// read request.
								if (i == signals.size() - 1)
								{
									
									explanation.append(String.format("READ %s", HDCP.getShortRegisterName(aDestination, aRegister)));
									details.append(String.format("The master requested a read of register 0x%02X", aRegister));
								}
								
								// These statics outlive this message. The next HDCP read message
								// uses readRegister as its starting register while
								// processingI2CRead stays set.
								lastRegister = aRegister;
								readRegister = aRegister;
								state = ParseState.GET_HDCP_WRITE_DATA;
								processingI2CRead = true;
							}
							else
							{
								// A read with no earlier register write is reported as a short
								// form read starting at sHDCPShortReadRequestStartRegister.
								if (processingI2CRead)
								{
									aRegister = readRegister;
									lastRegister = readRegister;
									explanation.append(String.format("REPLY %s = ", HDCP.getShortRegisterName(aDestination, aRegister)));
									details.append("The master read the following data:\n");
								}
								else
								{
									explanation.append("SFR REPLY Ri' = ");
									details.append("The master requested an HDCP Short Form Read, and read the following data:\n");
									aRegister = sHDCPShortReadRequestStartRegister;
									lastRegister = aRegister;
									readRegister = aRegister;
								}
								state = ParseState.GET_HDCP_DATA;
							}
							break;

						case sDestinationDDCCI:
							aMessageType = I2CMessageType.DDCCI;
							if (aIsWrite)
							{
								state = ParseState.GET_VCP_COMMAND;
								explanation.append("Command ");
								details.append("The master issued the VCP command ");
							}
							else
							{
								state = ParseState.GET_VCP_REPLY;
								explanation.append("Reply ");
								details.append("The master requested the VCP Reply ");
							}
							break;

						default:
							aMessageType = I2CMessageType.UNKNOWN;
							explanation.append("I2C");
							explanation.append(aIsWrite ? "W" : "R");
							details.append("An I2C");
							details.append(aIsWrite ? " Write" : " Read");
							// In the 10-bit path, bits 2..1 of the first byte were moved to bits
							// 9..8, e.g. 0xF6 gives 0x300. A non-zero value under 0x300 therefore
							// marks a 10-bit address.
							if ((aDestination & 0x300) == 0)   // 7-bit address
							{
								explanation.append(String.format(" %02X", aDestination));
								details.append(" was performed on address");
								details.append(String.format(" 0x%02X", aDestination));
							}
							else   // Presumably this is a 10-bit address
							{
								explanation.append(String.format(" %03X", aDestination));
								details.append(" was performed on 10-bit address");
								details.append(String.format(" 0x%03X", aDestination));
							}
							details.append(".  No further information is available about this message.\n");
							state = ParseState.IGNORE_REST;
							break;
						}
					break;

				case GET_EDID_SEGMENT:
					if (signalType != I2CSignal.I2C_DATA)
					{
						aWhyFaulty = "The parser did not see an E-EDID segment address when one was expected.\n";
						explanation.append("Missing Data");
						state = ParseState.ERROR;
						break;
					}
					explanation.append(String.format("%02d ", dataByte));
					details.append(String.format("%02d (0x%02x).\n", dataByte, dataByte));
					state = ParseState.GET_EOM;
					break;

				case GET_EDID_REQUEST_OFFSET:
					if (signalType != I2CSignal.I2C_DATA)
					{
						aMessageType = I2CMessageType.ERROR;
						aIsFaulty = true;
						aWhyFaulty = "The parser saw an EDID request with no following EDID offset.\n";
						explanation.append("Request: [Missing Data]");
						details.append("\nERROR: " + aWhyFaulty);
					}
					else if (dataByte != 0)
					{
						explanation.append(String.format("Request @ Ofs %02d", dataByte));
						details.append(String.format("The master requested EDID data from offset %02d.\n", dataByte));
					}
					else
					{
						explanation.append("Request @ Last Offset");
						details.append("The master requested EDID data continuing from the last offset read.\n");
					}
					state = ParseState.GET_EOM;
					break;

				case GET_VCP_COMMAND:
					// Consumes three signals in a row: source, length and command. Only the low 7
					// bits of the length are kept, e.g. 0x82 gives 2. Running past the end lands
					// in the catch below.
					aSource = signals.get(i).getData();   // Save source field
					aLength = signals.get(++i).getData() & 0x7F;   // Extract the length field at this state
					aCommand = signals.get(++i).getData();

					explanation.append(DDCCI.getCommandName(aCommand) + ": ");
					details.append(DDCCI.getCommandName(aCommand) + "\n");

					switch (aCommand)
					{
					case sGetVCPFeatureCommand:
						aOpCode = signals.get(++i).getData();
						explanation.append(DDCCI.getShortOpcodeName(aOpCode));
						details.append("Opcode ");
						details.append(DDCCI.getOpcodeName(aOpCode));
						state = ParseState.GET_VCP_CHECKSUM;
						break;

					case sGetVCPFeatureReply:   // Reply Get VCP Features
						aWhyFaulty = "This message type cannot be issued by a host device.\n";
						explanation.append("[Invalid Issuer]");
						state = ParseState.ERROR;
						break;

					default:
						explanation.append(String.format("0x%02X (unknown)", aCommand));
						details.append(String.format(": Unknown message type 0x%02X\nThe parser does not recognize this message type.\n", aCommand));
						state = ParseState.IGNORE_REST;
						break;
					}
					break;

				case GET_VCP_REPLY:
					aSource = signals.get(i).getData();   // Save source field
					aLength = signals.get(++i).getData() & 0x7F;   // Extract the length field at this state
					aCommand = signals.get(++i).getData();

					explanation.append(DDCCI.getCommandName(aCommand));
					details.append(DDCCI.getCommandName(aCommand));

					switch (aCommand)
					{
					case sGetVCPFeatureCommand:   // Get VCP Features
						aWhyFaulty = "This message type cannot be issued by a display device.\n";
						explanation.append("Invalid Issuer");
						state = ParseState.ERROR;
						break;

					case sGetVCPFeatureReply:   // Reply Get VCP Features
						// Pull out the fields associated with the command bytes
						aResultCode = signals.get(++i).getData();
						aOpCode = signals.get(++i).getData();
						aTypeCode = signals.get(++i).getData();
						// The maximum and current values each span two signals
						aMaxValue = TypeConverter.composeIntFromSignals(signals, ++i);
						i++;
						aCurrentValue = TypeConverter.composeIntFromSignals(signals, ++i);
						i++;

						explanation.append(String.format("%s = ", DDCCI.getShortOpcodeName(aOpCode)));
						details.append(String.format("Opcode %s = ", DDCCI.getOpcodeName(aOpCode)));
						// A result code of 1 marks the opcode as unsupported, and the current
						// value is not shown.
						if (aResultCode == 1)
						{
							explanation.append("(Unsup)");
							details.append("(Unsupported VCP Code)");
						}
						else
						{
							explanation.append(DDCCI.getArgumentString(aOpCode, aCurrentValue));
							details.append(DDCCI.getArgumentString(aOpCode, aCurrentValue));
						}

						state = ParseState.GET_VCP_CHECKSUM;
						break;

					default:
						explanation.append(String.format("0x%02X (unknown)", aCommand));
						details.append(String.format(": Unknown message type 0x%02X\nThe parser does not recognize this message type.\n", aCommand));
						state = ParseState.IGNORE_REST;
						break;
					}
					break;

				case GET_VCP_CHECKSUM:
					// Now that the last byte has been seen, ignore the rest of the message
					state = ParseState.IGNORE_REST;
					break;

				case IGNORE_REST:
					// Skip the remaining signals until a STOP ends the message
					if (signalType == I2CSignal.I2C_STOP)
						i = signals.size();   // Force the loop exit condition
					break;

				case GET_EOM:
					if (signalType == I2CSignal.I2C_DATA)
					{
						aWhyFaulty = "The parser saw extra data when it was expecting a START condition.\n";
						explanation.append("[Extraneous Data]");
						state = ParseState.ERROR;
						break;
					}
					aWhyFaulty = "An I2C STOP at this point is not supported by VESA E-DDC Spec v1.1.  "
						+ "A REPEATED START is expected.\n";
					explanation.append("[Unexpected STOP]");
					state = ParseState.ERROR;
					break;

				case GET_STOP:
					if (signalType == I2CSignal.I2C_STOP)
					{
						i = signals.size();   // Force a loop exit
						break;
					}
					aWhyFaulty = "The parser did not see an expected STOP signal.\n";
					explanation.append("[Missing STOP]");
					state = ParseState.ERROR;
					break;

				// A STOP right after the register write is rejected here. Any other signal falls
				// through to GET_HDCP_DATA in the same iteration, so the first written byte is
				// labelled and not lost.
				case GET_HDCP_WRITE_DATA:
					aRegister = lastRegister;
					if (signalType == I2CSignal.I2C_STOP)
					{
						aWhyFaulty = "The parser expected data to write, or an end-of-message, but saw a START condition instead.\n";
						explanation.append("[Invalid Data]");
						state = ParseState.ERROR;
						break;
					}
					// No break here - just fall into GET_HDCP_DATA handler
					aMessageType = I2CMessageType.HDCP;
					explanation.append(String.format("WRITE %s = ", HDCP.getShortRegisterName(aDestination, aRegister)));
					details.append("The master wrote the following data:\n");
					state = ParseState.GET_HDCP_DATA;
					// NO BREAK HERE

				case GET_HDCP_DATA:
					aRegister = lastRegister;
					if (signalType == I2CSignal.I2C_DATA)
					{
						aMessageType = I2CMessageType.HDCP;
						explanation.append(String.format(" %02X", dataByte));
						
						details.append(HDCP.getRegisterNameAndDetails(aDestination, aRegister, dataByte));
						
						// Each data byte advances the register, so bytes are labelled with
						// consecutive registers. For example, a write at 0x10 with three bytes
						// labels 0x10, 0x11 and 0x12.
						lastRegister++;
						state = ParseState.GET_HDCP_DATA;
					}
					else
						i = signals.size();   // Advanced to the last signal, so get out of the loop now
					break;

				default:
					explanation.append("(?" + state.toString() + "?):");
					details.append("\nPROGRAM ERROR: Parser in unimplemented state ");
					details.append(state.toString() + "\n");
					state = ParseState.IGNORE_REST;
					break;
				}

				i++;   // Move to next I2C signal in vector
			}   // end of parse loop

			// Ending in a state that still expected bytes means the packet was cut short. That
			// case falls through into ERROR, which also appends aWhyFaulty.
			switch (state)
			{
			case GET_EDID_SEGMENT:
			case GET_EDID_REQUEST_OFFSET:
			case GET_VCP_COMMAND:
			case GET_VCP_CHECKSUM:
			case GET_VCP_REPLY:
				aMessageType = I2CMessageType.ERROR;
				aIsFaulty = true;
				explanation.append(":EOP");
				details.append("\nERROR: ");
				details.append("Unexpected end of packet.\n");
				// [Fall through here]
			case ERROR:
				aMessageType = I2CMessageType.ERROR;
				aIsFaulty = true;
				details.append("\nERROR: " + aWhyFaulty);
				break;
			default:
				break;
			}

			details.append("\nEnd of parsing.\n");
			aExplanation = explanation.toString();
			aDetails = details.toString();
		}
		catch (java.lang.IndexOutOfBoundsException ex)
		{
			aMessageType = I2CMessageType.ERROR;
			aIsFaulty = true;
			aWhyFaulty = "Unexpected end of packet.\n";
			explanation.append(":EOP");
			details.append("\nERROR: " + aWhyFaulty);
			aExplanation = explanation.toString();
			aDetails = details.toString();
		}

		traversal.append("(END)\n");
		aStateMachineTraversal = traversal.toString();

	}   // I2CMessage(), constructor



	public I2CMessageType getMessageType()
	{
		return aMessageType;
	}



	/**
	 * This is wrapper for the getMessageType() method, but gives nicer names.
	 * 
	 */
	public String getType()
	{
		String label = "Other I2C";

		switch (aMessageType)
		{
		case DDCCI:
			label = "DDC/CI";
			break;
		case EDID:
			label = "EDID";
			break;
		case HDCP:
			label = "HDCP";
			break;
		case ERROR:
			label = "BAD I2C";
			break;
		// EMPTY is never set by the parser above, and it still gets its own label.
		case EMPTY:
			label = "Empty I2C";
			break;
		default:
			break;
		}

		return label;
	}



	public String getExplanation()
	{
		return aExplanation;
	}



	public String getDetails()
	{
		String details = aDetails;

		// The state trace is added only while the trace toggle is on. The stored details never
		// change.
		if (MainAppFrame.toggleStateTraceAction.isTrue())
			details = aDetails + "\n\n" + aStateMachineTraversal;

		return details;
	}



	public String getDirection()
	{
		String direction = "(n/a)";

		if (aDirection > 0)
			direction = "MSTR -> SLAVE";
		else if (aDirection < 0)
			direction = "SLAVE -> MSTR";

		return direction;
	}



	// Returns the actual VCP command, not a string name that is used for display
	// ONLY.
	public int getVCPCommand()
	{
		return aCommand;
	}



	// Returns the actual VCP opcode, not a string name that is used for display
	// ONLY.
	public int getVCPOpcode()
	{
		return aOpCode;
	}



	public int getHDCPRegister()
	{
		return aRegister;
	}



	public String getStateMachineTraversal()
	{
		return aStateMachineTraversal;
	}



	public boolean isError()
	{
		return aIsFaulty;
	}



	public String whyError()
	{
		return aWhyFaulty;
	}



	/**
	 * Adds this read's data to the static hex string, two characters per byte, so a 128-byte block
	 * is 256 characters. Once the base block is in, byte 126 (characters 252..253) gives the
	 * extension count.
	 */
	private static void buildEDID(Vector<I2CSignal> signals)
	{
		// Convert the data
		String parsed = parsedDataToString(signals);
		sEDID.append(parsed);

		// Look for the bytes that signal how many additional E-EDID blocks are contained
		// in the download.  If that value has never been determined, and if the whole
		// E-EDID base block has been received
		if ((!sGotTotalBlocks) && (sEDID.length() >= sRequiredEDIDBlockSize * 2))
		{
			// Look at byte 126 of the first E-EDID block
			String totalBlocksHex = sEDID.substring(126 * 2, 127 * 2);

			// Convert value to decimal, taking off the LSN and MSN delta to get to
			// decimal
			int blockCount = (totalBlocksHex.charAt(0) - '0') * 16 + (totalBlocksHex.charAt(1) - '0');

			// Total up the blocks region
			sTotalEDIDBlocks += blockCount;

			// Set the total appropriate to the length of the E-EDID
			sGotTotalBlocks = true;
		}

		// Completion requires an exact length match. For example, one extension gives 2 * 2 * 128
		// = 512 characters, and a read that overshoots never marks the EDID complete.
		if (sGotTotalBlocks)
		{
			int expectedLength = 2 * sTotalEDIDBlocks * sRequiredEDIDBlockSize;
			if (sEDID.length() == expectedLength)
			{
				sEDIDComplete = true;
				
				// Saving is offered only once the expected number of blocks has arrived.
				MainAppFrame.setEnableSaveEDIDOption( true );					
			}
		}
	}   // buildEDID(Vector<I2CSignal>)



	// ////////////////////////////////////////////////////////////////
	//                          writeXMLEDID
	// ////////////////////////////////////////////////////////////////
	public static void writeXMLEDID(File file)
	{
		PrintWriter writer = null;

		try
		{
			// The writer is created with autoflush, so each println is flushed to the file.
			writer = new PrintWriter(new FileWriter(file), true);

			// File header stuff
			writer.println(sFileHeader);
			writer.println("<DATAOBJ>");
			writer.println("  " + sEDIDHeader);

			// Now output the data
			writer.println("  <DATA>");

			// Hex dump all the blocks of raw data
			String block0 = "";
			String block1 = "";
			String block2 = "";
			String block3 = "";

			int length = sEDID.length();

			// Determine how many blocks we have, output accordingly
			switch (length)
			{
			// Only 1 to 4 whole blocks (256, 512, 768 or 1024 characters) fill the block strings.
			// Any other length leaves all four empty, and all four tags are always written.
			case (sRequiredEDIDBlockSize * 2):   // 8-bit formatted bytes, two per data byte
				block0 = sEDID.toString();
				break;

			case (2 * sRequiredEDIDBlockSize * 2):   // 128*2 is 8-bit hex dump string size, x2 for blocks 0&1
				block0 = sEDID.substring(0, length / 2);
				block1 = sEDID.substring(length / 2);
				break;

			case (3 * sRequiredEDIDBlockSize * 2):   // 128*2 is 8-bit hex dump string size, x3 for blocks 0, 1, & 2
				int blockLength = length / 3;
				block0 = sEDID.substring(0, blockLength);
				block1 = sEDID.substring(blockLength, 2 * blockLength);
				block2 = sEDID.substring(2 * blockLength);
				break;

			case (4 * sRequiredEDIDBlockSize * 2):   // 128*2 is 8-bit hex dump string size, x4 for blocks 0 through 3
				blockLength = length / 4;
				block0 = sEDID.substring(0, blockLength);
				block1 = sEDID.substring(blockLength, 2 * blockLength);
				block2 = sEDID.substring(2 * blockLength, 3 * blockLength);
				block3 = sEDID.substring(3 * blockLength);
				break;
			}

			writer.println("    <BLOCK0>" + block0 + "</BLOCK0>");
			writer.println("    <BLOCK1>" + block1 + "</BLOCK1>");
			writer.println("    <BLOCK2>" + block2 + "</BLOCK2>");
			writer.println("    <BLOCK3>" + block3 + "</BLOCK3>");

			writer.println("  </DATA>");
			writer.println("</DATAOBJ>");

			writer.close();
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage());
		}

	}   // writeXMLEDID(File)



	// /////////////////////////////////////////////////////////////////////////
	//              parsedDataToString
	//                  Writes only the data from a Vector<I2CSignal>
	//              to a hex string
	// /////////////////////////////////////////////////////////////////////////
	private static String parsedDataToString(Vector<I2CSignal> signals)
	{
		StringBuffer buffer = new StringBuffer("");
		int i;

		// Loop through rest of Vector up to the EOP (Requires 2 bytes at the beginning, so
		// skipping them is good).
		for (i = 2; i < signals.size(); i++)
		{
			I2CSignal signal = signals.get(i);
			int intValue = signal.getData();
			// Values below 0x10 get a leading zero so every byte is two hex digits, e.g. 0x0A
			// becomes "0A".
			if (intValue < 0x10)
				buffer.append("0");
			buffer.append(Integer.toHexString(intValue).toUpperCase());
		}

		return buffer.toString();
	}



	// /////////////////////////////////////////////////////////////////////////
	//              resetEDID
	// /////////////////////////////////////////////////////////////////////////
	public static synchronized void resetEDID()
	{
		// Puts the shared EDID state back to an empty base block and turns the save option off
		// again.
		sEDID = new StringBuffer("");
		sTotalEDIDBlocks = 1;   // Assume a base block to start with
		sGotTotalBlocks = false;
		sEDIDComplete = false;
		MainAppFrame.setEnableSaveEDIDOption(false);
	}

}   // end class
