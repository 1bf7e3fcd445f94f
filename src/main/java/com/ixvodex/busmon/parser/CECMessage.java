package com.ixvodex.busmon.parser;

import com.ixvodex.std.CECConstants;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes a bit sequence into 10-bit CEC bytes and records faults as short code keys mapped to
 * text. The constructor does all validation; the getters only read its results.
 */
public class CECMessage {
	protected int bitSize;
	protected Hashtable<String, String> faultyReasons = new Hashtable<String,String>();
	protected Vector<CECBit>  bits;
	protected Vector<CECByte> data;
	protected int  srcAddress;
	protected int  dstAddress;
	protected int  opcode;
	protected boolean missingACK;
	/**
	 * Static, so changing it affects every message built afterwards, not just one.
	 */
	public static boolean recordingStarts = true; //Messages are expected to begin with their start bit.

	public CECMessage(Vector<CECBit> rawBits) {
		bits = new Vector<CECBit>(rawBits);
		data = new Vector<CECByte>();
		bitSize = rawBits.size();

		if (rawBits == null)
			return;
		if (rawBits.size() == 0)
			return;

		/*
		 * Message Structure Validity
		 *
		 * Check the length of the incoming message rawBits vector and handle appropriately.
		 */
		if (recordingStarts) {
			// With a start bit, a whole message has 1 + 10n bits: 21 bits is the start bit plus
			// two bytes, while 25 bits leaves a 4-bit tail.
			if ((rawBits.size() % 10 != 1)) { //Offset by one bit for the start bit.
				faultyReasons.put("INCL", "The message ends in an incomplete byte.\n");
			}
		} else {
			if ((rawBits.size() % 10 != 0)) {
				faultyReasons.put("INCL", "The message ends in an incomplete byte.\n");
			}
		}

		/*
		 * Start bit
		 *
		 * rawBits.get(0) should be the start bit; the bytes follow it.
		 */
		int stBit = 0;
		// stBit keeps byte parsing aligned: without a recognised start bit, bytes are read from
		// bit 0.
		if (recordingStarts) {
			if (rawBits.get(0).isStart()) {
				stBit=1;
			} else {
				//Flag a missing start bit
				faultyReasons.put("STRT", "No START bit was seen after an idle period.  Messages must begin with a START bit to be valid.\n");
			}
		}

		// A trailing partial byte is still handed to CECByte at its offset. Example: 25 bits gives
		// offsets 1, 11 and 21.
		for (int i=stBit; i < rawBits.size(); i+=10) {
			data.add(new CECByte(rawBits, i));
		}

		//ByteList Error Checking

		for (int i=0; i<data.size()-1; i++) { //The last byte is skipped.
			if (data.get(i).isError()) {
				faultyReasons.put("TIME", "The message contains one or more bits that do not conform to CEC timing specifications.\n");
			}
		}

		//Errors in the signal
		for (int i=0; i<rawBits.size(); i++) {
			if (rawBits.get(i).isErrorSignal()) {
				faultyReasons.put("ERRS", "At least one error signal was observed on the CEC bus.\n");
				break; //early break; don't really need more than one.
			}
		}

		//ByteList Structure Validity
		if (data.size()<1) {
			faultyReasons.put("NULL", "The message is empty (contains no data nor source/destination addresses).\n");
		} else {
			// The header byte carries source in the high nibble and destination in the low one:
			// 0x40 gives source 4 and destination 0.
			srcAddress = (data.get(0).getData() >> 4) & 0xF;
			dstAddress = (data.get(0).getData() & 0xF);
			for (int i=0; i<data.size()-1; i++) { //Skip the last one because it is expected to carry EOM.
				if (data.get(i).getEOM()) {
					faultyReasons.put("EOMS", "The message contains EOM bits in the middle of transmission; EOM should only occur at the end.\n");
					// Any EOM found here is at an index below size-1, so byte 1 always exists when
					// this line runs.
					opcode = data.get(1).getData();
					// The return skips the ACK and length checks, so missingACK keeps its default
					// and no SHRT or LONG is recorded.
					return; //This invalidates the following checks completely.
				}
			}

			//Determine if the message was acknowledged properly
			missingACK = false;
			for (int i=0; i<data.size(); i++) {
				// ACK polarity is inverted for destination 15: there a byte whose getACK() is
				// false counts as missing, while for any other destination a true one does.
				if (dstAddress == 15) { //Broadcast
					if (!data.get(i).getACK()) { //expectACK = false
						missingACK=true;
					}
				} else {
					if (data.get(i).getACK()) { //expectACK = true
						missingACK=true;
					}
				}
			}

			if (missingACK) {
				faultyReasons.put("ACKS", "The message is missing one or more acknowledgements from the target(s).\n");
			}

			//Check message length.
			if (data.size() != 1) { //If data size == 1, we're a ping.
				opcode = data.get(1).getData();
				int minCSize=0;
				int maxCSize=0;

				switch(opcode) {
				// Each case sets the minimum and maximum number of bytes for the opcode,
				// counting the header and opcode bytes.

				case 0x00: //Feature Abort
				case 0x81: //Routing Information
				case 0x82: //Active Source
				case 0x86: //Set Stream Path
				case 0x9D: //Inactive Source
					minCSize = 4; maxCSize = 4; break;
				case 0x04: //Image View On
				case 0x05: //Tuner Step Increment
				case 0x06: //Tuner Step Decrement
				case 0x0B: //Record Off
				case 0x0D: //Text View On
				case 0x0F: //Record TV Screen
				case 0x36: //Standby
				case 0x45: //User Control Released
				case 0x46: //Give OSD Name
				case 0x71: //Give Audio Status
				case 0x7D: //Give System Audio Mode Status
				case 0x83: //Give Physical Address
				case 0x85: //Request Active Source
				case 0x8B: //Vendor Remote Button Up
				case 0x8C: //Give Device Vendor ID
				case 0x8F: //Give Device Power Status
				case 0x91: //Get Menu Language
				case 0x9F: //Get CEC Version
				case 0xFF: //Abort
					minCSize = 2; maxCSize = 2; break;
				case 0x08: //Give Tuner Device Status
				case 0x0A: //Record Status
				case 0x1A: //Give Deck Status
				case 0x1B: //Deck Status
				case 0x41: //Play
				case 0x42: //Deck Control
				case 0x43: //Timer Cleared Status
				case 0x72: //Set System Audio Mode
				case 0x7A: //Report Audio Status
				case 0x7E: //System Audio Mode Status
				case 0x8D: //Menu Request
				case 0x8E: //Menu Status
				case 0x90: //Report Power Status
				case 0x9A: //Set Audio Rate
				case 0x9E: //CEC Version
					minCSize = 3; maxCSize = 3; break;
				case 0x09: //Record On: the size depends on the record source type
					// Without a byte 2, the selector is -1 and the default allows 3 bytes, so a
					// 2-byte Record On is reported SHRT.
					switch (data.size() > 2 ? data.get(2).getData() : -1) {
					case 2: //Digital service
						minCSize = 10; maxCSize = 10; break;
					case 3: //Analogue service
						minCSize = 7; maxCSize = 7; break;
					case 4: //External plug
						minCSize = 4; maxCSize = 4; break;
					case 5: //External physical address
						minCSize = 5; maxCSize = 5; break;
					default:
						minCSize = 3; maxCSize = 3; break;
					}
					break;
				case 0x32: //Set Menu Language
				case 0x84: //Report Physical Address
				case 0x87: //Device Vendor ID
					minCSize = 5; maxCSize = 5; break;
				case 0x33: //Clear Analogue Timer
				case 0x34: //Set Analogue Timer
					minCSize = 13; maxCSize = 13; break;
				case 0x35: //Timer Status
					minCSize = 3; maxCSize = 5; break;
				case 0x44: //User Control Pressed
				case 0x47: //Set OSD Name
				case 0x64: //Set OSD String
				case 0x67: //Set Timer Program Title
					minCSize = 3; maxCSize = 16; break;
				case 0x70: //System Audio Mode Request
					minCSize = 2; maxCSize = 4; break;
				case 0x80: //Routing Change
				case 0x92: //Select Analogue Service
					minCSize = 6; maxCSize = 6; break;
				case 0x89: //Vendor Command
				case 0x8A: //Vendor Remote Button Down
					minCSize = 2; maxCSize = 16; break;
				case 0x93: //Select Digital Service
					minCSize = 9; maxCSize = 9; break;
				case 0x07: //Tuner Device Status: analogue or digital tuner device info
					minCSize = 7; maxCSize = 10; break;
				case 0x97: //Set Digital Timer
				case 0x99: //Clear Digital Timer
					minCSize = 16; maxCSize = 16; break;
				case 0xA0: //Vendor Command With ID
					minCSize = 6; maxCSize = 16; break;
				case 0xA1: //Clear External Timer
				case 0xA2: //Set External Timer
					minCSize = 11; maxCSize = 12; break;
				// Unknown opcodes accept any length up to 16, so only LONG can be flagged for
				// them.
				default:
					minCSize = 1; maxCSize = 16; break;
				}

				// SHRT and LONG exclude each other; at most one length fault is recorded.
				if (data.size() < minCSize) {
					faultyReasons.put("SHRT", "The message was shorter than the opcode it contains will allow.\n");
				} else if (data.size() > maxCSize) {
					faultyReasons.put("LONG", "The message was longer than the opcode it contains will allow.\n");
				}
			}
		}
	}

	public String getDirection() {
		if ((data == null) || (data.size() <= 0)) {
			return "";
		} else {
			return CECConstants.getCECAddressName(srcAddress) + " -> " + CECConstants.getCECAddressName(dstAddress);
		}
	}

	public String getExplanation() {
		/*
		 * The explanation depends only on the length: the opcode name for messages with
		 * an opcode, a ping for a lone header, otherwise a null message.
		 */

		if ((data != null) && (data.size() > 1)) {
			// Only reached when there are at least two bytes, so opcode was read from byte 1.
			return CECConstants.getCECOpcodeName(opcode);
		} else {
			if (data.size() == 1) {
				if (isBad()) {
					return "CEC Ping or UnACKed Header";
				} else {
					return "CEC Ping";
				}
			} else {
				return "Null Message";
			}
		}
	}

	public String getDetails() {
		StringBuffer details = new StringBuffer();

		// Vector.get throws ArrayIndexOutOfBoundsException when a parameter byte is missing. Each
		// case builds its whole string before appending, so a short message loses that case's
		// entire line, not just part of it.
		try {
			//Parameters missing from short messages end the parsing early.
			details.append(String.format(
					"Size of message:      %d bytes (%d bits total)\n"+
							"Message source:       %s (0x%01X)\n" +
							"Message destination:  %s (0x%01X)\n",
							data.size(),
							bitSize,
							CECConstants.getCECAddressName(srcAddress),
							srcAddress,
							CECConstants.getCECAddressName(dstAddress),
							dstAddress));

			// Parameter indices below assume byte 2 is the first parameter; opcodes without a case
			// print only the opcode line.
			if (data.size() > 1) {
				details.append(String.format("Message opcode:       %s (0x%02X)\n",
						CECConstants.getCECOpcodeName(opcode),
						opcode));
				//Byte 0 holds source/destination, byte 1 the opcode; parameters start at byte 2
				switch(opcode) {
				case 0x00: //Feature Abort
					details.append(
							"  Feature Opcode:     " + CECConstants.getCECOpcodeName(data.get(2).getData()) + "\n" +
									"  Abort Reason:       " + CECConstants.getAbortReason(data.get(3).getData()) + "\n"
							);
					break;
				case 0x04: //Image View On
				case 0x05: //Tuner Step Increment
				case 0x06: //Tuner Step Decrement
				case 0x0B: //Record Off
				case 0x0D: //Text View On
				case 0x0F: //Record TV Screen
				case 0x36: //Standby
				case 0x45: //User Control Released
				case 0x46: //Give OSD Name
				case 0x83: //Give Physical Address
				case 0x85: //Request Active Source
				case 0x8B: //Vendor Remote Button Up
				case 0x8C: //Give Device Vendor ID
				case 0x8F: //Give Device Power Status
				case 0x91: //Get Menu Language
				case 0xFF: //Abort
					details.append(
							"                     (No details for this opcode.)\n"
							);
					break;
				case 0x07: //Tuner Device Status
					details.append(
							"  Tuner Device Info:  " + CEC.getTunerDeviceInfo(data,2) + "\n"
							);
					break;
				case 0x08: //Give Tuner Device Status
				case 0x1A: //Give Deck Status
					details.append(
							"  Status Request:     " + CECConstants.getStatusRequest(data.get(2).getData()) + "\n"
							);
					break;
				case 0x09: //Record On
					details.append(
							"  Record Source:      " + CEC.getRecordSource(data,2) + "\n"
							);
					break;
				case 0x0A: //Record Status
					details.append(
							"  Record Status:      " + CECConstants.getRecStatusInfo(data.get(2).getData()) + "\n"
							);
					break;
				case 0x1B: //Deck Status
					details.append(
							"  Deck Status:        " + CECConstants.getDeckInfo(data.get(2).getData()) + "\n"
							);
					break;
				case 0x32: //Set Menu Language
					details.append(
							"  Language:           " + CEC.getLanguage(data,2) + "\n"
							);
					break;
				case 0x33: //Clear Analogue Timer
				case 0x34: //Set Analogue Timer
					details.append(
							"  Start Time/Date:    " + "\n" +
									CEC.getDate(data,2) + "\n" +
									"  Duration:           " + CEC.getTime(data,6,true) + "\n" +
									"  Recording Sequence: " + CECConstants.getRecordingSequence(data.get(8).getData()) + "\n" +
									"  Analogue Service ID:" + CEC.getAnalogueServiceIdentification(data,9) + "\n"
							);
					break;
				case 0x35: //Timer Status
					details.append(
							"  Timer Status Data:  " + CECConstants.getTimerStatusData(data.get(2).getData()) + "\n"
							);
					// The duration is shown only when the message holds more than 4 bytes.
					if (data.size() > 4) {
						details.append(
								"  Duration:           " + CEC.getTime(data,3,true) + "\n"
								);
					}
					break;
				case 0x41: //Play
					details.append(
							"  Play Mode:          " + CECConstants.getPlayMode(data.get(2).getData()) + "\n"
							);
					break;
				case 0x42: //Deck Control
					details.append(
							"  Deck Control Mode:  " + CECConstants.getDeckControlMode(data.get(2).getData()) + "\n"
							);
					break;
				case 0x43: //Timer Cleared Status
					details.append(
							"  Timer Clr. Status:  " + CECConstants.getTimerClearedStatusData(data.get(2).getData()) + "\n"
							);
					break;
				case 0x44: //User Control Pressed
					details.append(
							"  UI Command:         " + CECConstants.getUserControlCode(data.get(2).getData()) + "\n"
							);
					break;
				case 0x47: //Set OSD Name
					details.append(
							"  OSD Name:           " + CEC.getRemainderAsString(data,2,14) + "\n"
							);
					break;
				case 0x64: //Set OSD String
					details.append(
							"  Display Control:    " + CECConstants.getDisplayControl(data.get(2).getData()) + "\n" +
									"  OSD String:         " + CEC.getRemainderAsString(data,3,13) + "\n"
							);
					break;
				case 0x67: //Set Timer Program Title
					details.append(
							"  Program Title:      " + CEC.getRemainderAsString(data,2,14) + "\n"
							);
					break;
				case 0x70: //System Audio Mode Request
					if (data.size() > 2) {
						details.append(
								"  Physical Address:   " + CEC.getPhysicalAddress(data,2) + "\n"
								);
					} else {
						details.append(
								"  Type:               Termination request\n"
								);
					}
					break;
				case 0x72: //Set System Audio Mode
				case 0x7E: //System Audio Mode Status
					details.append(
							"  Sys. Audio Status:  " + CECConstants.getSystemAudioStatus(data.get(2).getData()) + "\n"
							);
					break;
				case 0x7A: //Report Audio Status
					details.append(
							"  Audio Status:       " + CECConstants.getAudioStatus(data.get(2).getData()) + "\n"
							);
					break;
				case 0x80: //Routing Change
					details.append(
							"  Original Address:   " + CEC.getPhysicalAddress(data,2) + "\n" +
									"  New Address:        " + CEC.getPhysicalAddress(data,4) + "\n"
							);
					break;
				case 0x81: //Routing Information
				case 0x82: //Active Source
				case 0x86: //Set Stream Path
				case 0x9D: //Inactive Source
					details.append(
							"  Physical Address:   " + CEC.getPhysicalAddress(data,2) + "\n"
							);
					break;
				case 0x84: //Report Physical Address
					details.append(
							"  Physical Address:   " + CEC.getPhysicalAddress(data,2) + "\n" +
									"  Device Type:        " + CECConstants.getDeviceType(data.get(4).getData()) + "\n"
							);
					break;
				case 0x87: //Device Vendor ID
					details.append(
							"  Device Vendor ID:   " + CEC.getVendorID(data,2) + "\n"
							);
					break;
				case 0x89: //Vendor Command
					details.append(
							"  Vendor Spec Data:   TBI\n"
							);
					break;
				case 0x8A: //Vendor Remote Button Down
					details.append(
							"  Vendor Spec RC:     TBI\n"
							);
					break;
				case 0x8D: //Menu Request
					details.append(
							"  Menu Request Type:  " + CECConstants.getMenuRequestType(data.get(2).getData()) + "\n"
							);
					break;
				case 0x8E: //Menu Status
					details.append(
							"  Menu State:         " + CECConstants.getMenuState(data.get(2).getData()) + "\n"
							);
					break;
				case 0x90: //Report Power Status
					details.append(
							"  Power Status:       " + CECConstants.getPowerStatus(data.get(2).getData()) + "\n"
							);
					break;
				case 0x92: //Select Analogue Service
					details.append(
							"  Analogue Service ID:" + CEC.getAnalogueServiceIdentification(data,2) + "\n"
							);
					break;
				case 0x93: //Select Digital Service
					details.append(
							"  Digital Service ID: " + CEC.getDigitalServiceIdentification(data,2) + "\n"
							);
					break;
				case 0x97: //Set Digital Timer
				case 0x99: //Clear Digital Timer
					details.append(
							"  Start Time/Date:    " + "\n" +
									CEC.getDate(data,2) + "\n" +
									"  Duration:           " + CEC.getTime(data,6,true) + "\n" +
									"  Recording Sequence: " + CECConstants.getRecordingSequence(data.get(8).getData()) + "\n" +
									"  Digital Service ID: " + CEC.getDigitalServiceIdentification(data,9) + "\n"
							);
					break;
				case 0x9A: //Set Audio Rate
					details.append(
							"  Audio Rate:         " + CECConstants.getAudioRate(data.get(2).getData()) + "\n"
							);
					break;
				case 0x9E: //CEC Version
					details.append(
							"  CEC Version:        " + CECConstants.getCECVersion(data.get(2).getData()) + "\n"
							);
					break;
				case 0xA0: //Vendor Command With ID
					details.append(
							"  Device Vendor ID:   " + CEC.getVendorID(data,2) + "\n"
							);
					break;
				case 0xA1: //Clear External Timer
				case 0xA2: //Set External Timer
					details.append(
							"  Start Time/Date:    " + "\n" +
									CEC.getDate(data,2) + "\n" +
									"  Duration:           " + CEC.getTime(data,6,true) + "\n" +
									"  Recording Sequence: " + CECConstants.getRecordingSequence(data.get(8).getData()) + "\n" +
									"  Ext. Src. Specifier:" + CECConstants.getExternalSourceSpecifier(data.get(9).getData()) + "\n"
							);
					// The specifier in byte 9 decides how byte 10 is read: 4 means a plug number
					// and 5 a physical address starting there.
					if (data.get(9).getData() == 4) {
						details.append(
								"    External Plug:    " + data.get(10).getData() + "\n"
								);
					} else if (data.get(9).getData() == 5) {
						details.append(
								"    External P.A.:    " + CEC.getPhysicalAddress(data,10) + "\n"
								);
					}
					break;
				default:
					break;
				}
			} else { //data.size() <= 1: a ping.
				details.append("Message opcode:       None (ping message)\n");
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			details.append(
					"\nError: The message unexpectedly ended in the middle of parsing opcode parameters.\n"
					);
		}

		details.append("\n\n");

		//Timing information: all message must have this.
		details.append("Bit Timings\n");
		details.append("-------+--------+--------+-----+-----+-----\n");
		details.append("Number | Lo(ms) | Hi(ms) | Inv | Dat | Val \n");
		details.append("-------+--------+--------+-----+-----+-----\n");
		// The table lists every raw bit, including the start bit and any partial byte, so it is
		// printed even when parsing failed.
		for (int i=0; i<bits.size(); i++) {
			details.append(String.format("%5d  | %s\n",i,bits.get(i).getPeriodString()));
		}
		details.append("-------+--------+--------+-----+-----+-----\n");

		return details.toString();
	}

	public int getOpcode() {
		return opcode;
	}

	public boolean isBad() {
		return (whyBad().size() != 0);
	}

	public Hashtable<String,String> whyBad() {
		// Returns the live table, not a copy, so callers that modify it change this message's
		// fault state.
		return faultyReasons;
	}

	public Vector<CECByte> getData() {
		return data;
	}

}
