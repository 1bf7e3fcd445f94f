/*
 * Decodes a hotplug packet into an edge direction, a source byte and a timestamp, and reports them
 * through the DataBlock display methods. parse must run first to fill the fields; until then the
 * block reads as a rising edge with timestamp 0.
 */
package com.ixvodex.busmon.parser;

/*
 * Parser for Hotplug Data Block
 */
public class HotplugDataBlock extends DataBlock {

    protected HotplugEventType eventType = HotplugEventType.RISING_EDGE;
    protected int sourceID;
    protected long timestamp = 0;	

    /**
     * Reads the event code at index 7, the source at index 8 and the timestamp starting at index
     * 9; codes other than 1 and 2 become UNKNOWN, which isError then reports, and the method
     * returns true in every case.
     */
    public boolean parse(Integer[] packetData) {
	switch (packetData[7]) {
	case 1:
		eventType = HotplugEventType.RISING_EDGE;
		break;

	case 2:
		eventType = HotplugEventType.FALLING_EDGE;
		break;

	default:
		eventType = HotplugEventType.UNKNOWN;
		break;
	}

	sourceID = packetData[8];
	timestamp = TypeConverter.composeLong(packetData, 9);

	return true;
	}

    @Override
    public boolean isError() {
	boolean result = false;

	if ((eventType != HotplugEventType.RISING_EDGE)
		&& (eventType != HotplugEventType.FALLING_EDGE)) {
		result = true;
	    }
	return result;
    }

    public long getTimestamp() {
	return timestamp;
    }

    @Override
    public String getType() {
	return "<html><b>HOTPLUG</b></html>";
    }

    @Override
    public String getSummary() {
	switch (eventType) {
	case RISING_EDGE:
		return "/ RISING edge";

	case FALLING_EDGE:
		return "\\ FALLING edge";

	default:
		return "ERROR: Unknown hotplug event type!?";
	}
    }

    @Override
    public String getDetails() {
	switch (eventType) {
	case RISING_EDGE:
		return "The analyzer noted a low-to-high transition on the hotplug line.";

	case FALLING_EDGE:
		return "The analyzer noted a high-to-low transition on the hotplug line.";

	default:
		return "The analyzer sent a hotplug condition, but did not specify a valid condition type (rising or falling).";
	}
    }	
}
