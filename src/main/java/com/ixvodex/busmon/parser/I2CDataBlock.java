/*
 * Turns analyzer rows for I2C events into blocks and stitches them into whole messages across
 * several rows. Static parser state carries the in-progress block and the last start and stop
 * times from one constructor call to the next, so rows must be built in capture order. The
 * constructor copies the previous block's signals, then appends a START, data bytes or a STOP
 * depending on the event type. A STOP or a missing ACK turns the collected signals into an
 * I2CMessage, and the getters report timing, errors and text from that message or from the raw
 * state.
 */
package com.ixvodex.busmon.parser;

import java.util.Vector;

public class I2CDataBlock extends DataBlock {

    // Parser working values.
    protected static long lastStartstamp = 0;
    protected static long lastStopstamp = 0;
    /**
     * Block whose signals are still being collected; null after a STOP, after an unknown event, or
     * before the first row.
     */
    protected static I2CDataBlock lastBlock = null;

    // Message timing details.
    protected long timestamp;
    protected long startstamp;
    protected long stopstamp;
    /**
     * Smallest signal period seen in the message, starting at 65535 so that any real signal period
     * replaces it.
     */
    protected int period;

    // Message information.
    protected int eventType;
    protected int sourceID;

    protected I2CMessage message;
    /**
     * Own copy of the signals gathered so far; set to null when a later STOP or data row takes
     * over the message.
     */
    protected Vector<I2CSignal> rawMessage;
    protected boolean isFaulty;
    protected String whyFaulty;

    public I2CDataBlock(Integer[] rowData) {
        // Get common event information.
        eventType = rowData[7];
        sourceID = rowData[8];
        timestamp = TypeConverter.composeLong(rowData, 9);

        // Default values for this message.
        startstamp = 0;
        stopstamp = 0;
        period = 65535;
        message = null;
        // Copy made before the switch, so this block continues from the previous block's signals
        // even though that block's list may be nulled below.
        rawMessage = getWorkingMessage();
        isFaulty = false;
        whyFaulty = "";
        boolean forceFinalize = false;
        // Counts row values, not data bytes: each byte uses four values, so 8 means two bytes.
        long detailsLength = TypeConverter.composeLong(rowData, 13);

        switch(eventType) {
            case 1:
                // Check for an incomplete message, or a message without a STOP condition.
                if (lastBlock != null && lastBlock.eventType != 2) {
                    // The previous block was an incomplete I2C message.
                    lastBlock.message = new I2CMessage(lastBlock.rawMessage);
                    // An error in the previous message marks this block as faulty.
                    if (lastBlock.message.isError()) {
                        isFaulty = true;
                    }

                    for (int i = 0; i < lastBlock.rawMessage.size(); ++i) {
                        if (lastBlock.rawMessage.get(i).getPeriod() < lastBlock.period) {
                            lastBlock.period = lastBlock.rawMessage.get(i).getPeriod();
                        }
                    }
                }

                // Create the current message.
                rawMessage.clear();
                rawMessage.add(new I2CSignal(I2CSignal.I2C_START, 0));
                startstamp = timestamp;
                lastStartstamp = timestamp;
                // Keeps the previous stop time as this block's stop time until this message ends.
                stopstamp = lastStopstamp;
                lastStopstamp = timestamp;

                if (detailsLength > 0) {
                    // Each detail entry is 4 values: data, ack flag, and a composed int.
                    for (int i = 0; i < detailsLength; i += 4) {
                        boolean ack = (rowData[17 + i + 1] == 1);
                        if (!ack) {
                            // A byte with no ACK ends the transfer, so the message is finalized
                            // after the switch.
                            forceFinalize = true;
                        }
                        rawMessage.add(new I2CSignal(I2CSignal.I2C_DATA, 
                                                     rowData[17 + i],
                                                     ack,
                                                     TypeConverter.composeInt(rowData, 17 + i + 2)));
                    }
                }
                lastBlock = this;
                break;

            case 2:
                // Release the previous block's partial data.
                if (lastBlock != null) {
                    // The previous block's signals now live on in this block's copy, so only this
                    // block keeps them.
                    lastBlock.rawMessage = null;
                    lastBlock.message = null;
                }
                rawMessage.add(new I2CSignal(I2CSignal.I2C_STOP, 0));
                // rawMessage holds every signal since the START plus this STOP, so the whole
                // message is parsed at once.
                message = new I2CMessage(rawMessage);
                if (message.isError()) {
                    isFaulty = true;
                }
                stopstamp = timestamp;
                lastStopstamp = timestamp;

                for (int i = 0; i < rawMessage.size(); ++i) {
                    if (rawMessage.get(i).getPeriod() < period) {
                        period = rawMessage.get(i).getPeriod();
                    }
                }
                lastBlock = null;

                // Clear the pending I2C read state.
                I2CMessage.processingI2CRead = false;
                break;

            case 3:
                // Release the previous block's partial data.
                if (lastBlock != null) {
                    lastBlock.rawMessage = null;
                    lastBlock.message = null;
                }
                // Data-only rows extend the inherited signals without adding a START or STOP.
                if (detailsLength > 0) {
                    // Add all of the data bytes in the datastore.
                    for (int i = 0; i < detailsLength; i += 4) {
                        boolean ack = (rowData[17 + i + 1] == 1);
                        if (!ack) {
                            forceFinalize = true;
                        }
                        rawMessage.add(new I2CSignal(I2CSignal.I2C_DATA,
                                                     rowData[17 + i],
                                                     ack,
                                                     TypeConverter.composeInt(rowData, 17 + i + 2)));
                    }
                }
                lastBlock = this;
                break;

            default:
                // The data packet was not recognized.
                isFaulty = true;
                whyFaulty += String.format("An I2C event from the analyzer had the unknown data type 0x%04X.\n",
                                           eventType);
                // An unknown row breaks the chain, so the next row starts with an empty signal
                // list.
                lastBlock = null;
                break;
        }
        // Replaces the zero default so that every block reports the start time of the message it
        // belongs to.
        startstamp = lastStartstamp;

        // A missing ACK ends the message here.
        if (forceFinalize) {
            message = new I2CMessage(rawMessage);
            if (message.isError()) {
                isFaulty = true;
            }
            stopstamp = timestamp;
            lastStopstamp = timestamp;

            for (int i = 0; i < rawMessage.size(); ++i) {
                if (rawMessage.get(i).getPeriod() < period) {
                    period = rawMessage.get(i).getPeriod();
                }
            }
            // The block stays current, so a following START parses its signals again as an
            // unfinished message.
            lastBlock = this;
        }
    }

    @Override
    public boolean isError() {
        // Combines this block's own flag with any error found while parsing the message.
        boolean isError = isFaulty;
        if (message != null) {
            isError |= message.isError();
        }
        return isError;
    }

    public String whyError() {
        String errorInfo = whyFaulty;
        if (message != null) {
            // Appends the message's reasons after this block's own reasons.
            errorInfo += message.whyError();
        }
        return errorInfo;
    }

    public long getTimestamp() {
        return timestamp;    
    }

    public long getStartTimestamp() {
        return startstamp;    
    }

    public long getStopTimestamp() {
        return stopstamp;    
    }

    public int getPeriod() {
        return period;    
    }

    public I2CMessageType getMessageType() {
        if (message != null) {
            return message.getMessageType();
        }
        // Used when no message has been parsed, as for partial or released blocks.
        return I2CMessageType.UNKNOWN;
    }

    @Override
    public String getType() {
        if (message != null) {
            return message.getType();
        }
        return "Other I2C";
    }

    @Override
    public String getSummary() {
        // Parsed text comes first; otherwise still-held signals mean a partial message, and a
        // released block is reported by its fault flag.
        StringBuffer buffer = new StringBuffer();

        if (message != null) {
            buffer.append(message.getExplanation());
        }
        else if (rawMessage != null) {
            buffer.append("Incomplete Message");
        }
        else if (isFaulty) {
            buffer.append("Bad I2C Message");
        }
        else {
            buffer.append("Empty Packet");
        }

        return buffer.toString();
    }

    @Override
    public String getDetails() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("I2C Message Details\n");
        buffer.append("-------------------\n");
        buffer.append("     Time since last reset: ");
        buffer.append(TypeConverter.getTimestampString(startstamp));
        buffer.append("\n");
        buffer.append("        Total message time: ");
        // Time from the message's START up to this row; for a START row it is zero.
        buffer.append(TypeConverter.getTimeString(timestamp - startstamp));
        buffer.append("\n");
        buffer.append("Maximum I2C transfer speed: ");
        // Converts the smallest signal period into a speed, so a single fast signal sets the
        // figure.
        buffer.append(TypeConverter.getSpeedString(period));
        buffer.append(" kbps");
        buffer.append("\n");

        if (message != null) {
            buffer.append(message.getDetails());
        }
        else if (rawMessage != null) {
            buffer.append("This I2C message is incomplete, and therefore could not be fully parsed.");
        }
        else {
            buffer.append("This I2C message contains no data.");
        }

        buffer.append("\n");
        // Own reasons are added only when the flag is set; the message's reasons are not repeated
        // here.
        if (isFaulty) {
            buffer.append("\n");
            buffer.append(whyFaulty);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    public Vector<I2CSignal> getRawMessage() {
        return rawMessage;
    }

    public I2CMessage getMessage() {
        return message;
    }

    public int getSourceID() {
        return sourceID;
    }

    public static void resetParser() {
        // Only lastBlock is cleared, so the next row starts with an empty signal list while the
        // stored times remain.
        lastBlock = null;
    }

    public static Vector<I2CSignal> getWorkingMessage() {
        if (lastBlock != null) {
            // Returns a copy, so the new block can add or clear signals without changing the
            // previous block's list.
            return new Vector<I2CSignal>(lastBlock.rawMessage);
        }
        else {
            return new Vector<I2CSignal>();
        }
    }

}
