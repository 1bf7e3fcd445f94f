/*
 * Decodes one CEC bus bit from a raw monitor packet and joins consecutive bits into messages
 * through a static unfinished block. Each constructor call copies that block's working bits and
 * fault reasons, then appends its own bit. If the bit contains idle, the block builds its own
 * CECMessage. Otherwise it becomes the unfinished block for the next bit. A start bit closes the
 * message of the previous unfinished block, so blocks must be built in capture order, and
 * resetParser drops the carried state between captures.
 */
package com.ixvodex.busmon.parser;

import com.ixvodex.busmon.MainAppFrame;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CECDataBlock extends DataBlock {
	/**
	 * Stays 0 until a message is attached to this block, either in its own constructor or by a
	 * later start bit; getTimestamp returns this, not timestamp.
	 */
	protected long            startstamp; //Timestamp reported for this block.
	protected long            timestamp;
	protected int             sourceID;
	protected CECMessage      message;
	protected Vector<CECBit>  rawMessage;
	/**
	 * Kept only for the hex dump in pedantic details.
	 */
	protected Integer[]       rawPacket;
	protected CECBit          eventBit;
	protected Hashtable<String,String> faultyReasons;

	//Parsing
	protected static CECDataBlock   lastBlock = null;

	public boolean isError() {
		return isBad();
	}

	public CECDataBlock(Integer[] data) {
		sourceID = data[7];
		timestamp = TypeConverter.composeLong(data, 8);
		long bitTiming = TypeConverter.composeLong(data, 12);

		eventBit     = new CECBit(sourceID, timestamp, bitTiming);
		message      = null;
		// A fresh copy, so this block owns its bit list and clearing it below leaves the previous
		// block's bits intact for the message built from them.
		rawMessage   = getWorkingMessage();
		// Must run before lastBlock is replaced below, since it reads the previous unfinished
		// block; inherited reasons are kept even when a start bit restarts the bits.
		faultyReasons = getWhyLastBad();
		rawPacket    = data.clone();

		/*
		 * The bits of the message being received are carried over from the last unfinished block.
		 * If the current bit is a start bit, the last unfinished block gets its message built from
		 * those bits and the working bits are restarted.
		 * 
		 * The current bit is then added to the working bits.  If it contains idle, the message is
		 * complete; otherwise this block becomes the unfinished block for the next bit.
		 */

		if (eventBit.isStart()) {
			if (lastBlock != null) {
				// The message goes to the block holding its last bit. For example, after bits S,
				// d, d with no idle, the third block gets a three-bit message when the next S
				// arrives.
				lastBlock.message = new CECMessage(lastBlock.rawMessage);
				lastBlock.startstamp = lastBlock.timestamp;
			}
			rawMessage.clear();
		}

		rawMessage.add(eventBit);

		// An idle-terminated message includes this block's own bit; clearing lastBlock makes the
		// next block start from an empty bit list.
		if (eventBit.containsIdle() && (rawMessage.size() != 0)) {
			//We have a message termination.
			message = new CECMessage(rawMessage);
			startstamp = timestamp;
			lastBlock = null;
		}
		else {
			//We don't have a message termination.
			lastBlock = this;
		}
	}
	public int getSourceID() {return sourceID;}
	public long getTimestamp() {return startstamp;}
	public void makeDummyBlock() {}

	public boolean isBad() {
		// Counts both inherited reasons and those of an attached message.
		return (whyBad().size() != 0);
	}

	public String getErrorDetails() {
		String reasons = "";
		// Hashtable iteration order is unspecified, and reasons are joined with no separator, each
		// relying on its own trailing newline.
		Iterator<String> reaIterator = whyBad().values().iterator();
		if (reaIterator != null) {
			while (reaIterator.hasNext()) reasons+=reaIterator.next();
		}
		return reasons;
	}

	public Hashtable<String,String> whyBad() {
		// Builds a new table on each call, so callers can change it without touching
		// faultyReasons; keys from the message overwrite equal inherited keys.
		Hashtable<String,String> reasons = new Hashtable<String,String>(faultyReasons);
		if (message != null) reasons.putAll(message.whyBad());
		return reasons;
	}

	public String getType() {
		return "CEC";
	}

	public String getSummary() {
		StringBuffer output = new StringBuffer();

		// Pedantic mode prefixes the six flags of this block's bit.
		if (MainAppFrame.togglePedanticAction.isTrue()) {
			output.append(String.format("%s %s %s %s %s %s /// ",
					eventBit.isInvalid()      ? "INVAL" : "Valid",
							eventBit.isStart()        ? "Start" : "-----",
									eventBit.isErrorSignal()  ? "Error" : "-----",
											eventBit.containsIdle() ? " IDLE" : "-----",
													eventBit.isData()       ? " Data" : "-----",
															eventBit.value()        ? "1" : "0"
					));
		}

		output.append("\n");

		if (message != null) {
			output.append(message.getExplanation());
		} else {
			if (rawMessage != null) {
				output.append("Incomplete Message");
			} else {
				if (isBad()) {
					output.append("Bad Message");
				} else {
					if (!MainAppFrame.togglePedanticAction.isTrue()) {
						output.append("Empty");
					}
				}
			}
		}

		return output.toString();
	}

	public CECMessage getMessage() {
		return message;
	}

	/**
	 * Decoded bytes exist only once a message has been attached; until then this returns null.
	 */
	public Vector<CECByte> getRawMessage() {
		if (message != null) {
			return message.getData();
		} else {
			return null;
		}
	}

	public String getDetails() {
		StringBuffer output = new StringBuffer();

		//Timing information
		output.append("Timing Information\n");
		output.append("------------------\n");

		output.append("     Time since last reset: ");
		output.append(TypeConverter.getTimestampString(startstamp));
		output.append("\n\n");

		//Error information
		if (isBad()) {
			output.append("Error Information\n");
			output.append("-----------------\n");
			output.append(getErrorDetails());
			output.append("\n");
		}

		//Packet contents
		if (message != null) {
			output.append("CEC Payload\n");
			output.append("-----------\n");
			output.append(message.getDetails());
			output.append("\n");
		}

		//Pedantic mode.
		if (MainAppFrame.togglePedanticAction.isTrue()) {
			if (message == null) {
				//This is not a completed message.
				output.append("\nThis datablock does not contain a completed message.\n");
				output.append("\nThe raw data for this block is as follows:\n");
			}

			output.append(
					String.format("\nThis data block contains the following CEC Bit:\n" +
							"      Raw data:\n" +
							"%s\n" +
							"    Monitor ID = %d\n" +
							"     Timestamp = %s\n" +
							" Hi/Low Timing = %s\n" +
							"     Bit Flags = %s %s %s %s %s %s\n",
							getHex(rawPacket),
							eventBit.getMonitorID(),
							TypeConverter.getTimestampString(eventBit.getTimestamp()),
							eventBit.getPeriodString(),
							eventBit.isInvalid()      ? "INVAL" : "Valid",
									eventBit.isStart()        ? "Start" : "-----",
											eventBit.isErrorSignal()  ? "Error" : "-----",
													eventBit.containsIdle() ? " IDLE" : "-----",
															eventBit.isData()       ? " Data" : "-----",
																	eventBit.value()        ? "1" : "0"
							));
			output.append("\n");
		}

		//Complete error dump.
		if (isBad()) {
			output.append("\n------------------\n");
			output.append(getErrorDetails());
			output.append("\n");
		}

		return output.toString();
	}

	/**
	 * Call before parsing a new capture so its first bits do not join a message left from the old
	 * one.
	 */
	public static void resetParser() {
		//Resets the parser by invalidating the stored block.
		lastBlock = null;
	}

	public static Vector<CECBit> getWorkingMessage() {
		if (lastBlock != null) {
			return new Vector<CECBit>(lastBlock.rawMessage);
		} else {
			return new Vector<CECBit>();
		}
	}

	public static boolean lastWasBad() {
		if (lastBlock != null) {
			return lastBlock.isBad();
		} else {
			return false;
		}
	}

	public static Hashtable<String, String> getWhyLastBad() {
		// Reasons are inherited only while the last unfinished block reports itself bad; otherwise
		// the new block starts with an empty table.
		if (lastWasBad()) {
			return new Hashtable<String, String>(lastBlock.whyBad());
		} else {
			return new Hashtable<String,String>();
		}
	}
}
