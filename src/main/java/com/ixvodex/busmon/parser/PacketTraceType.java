package com.ixvodex.busmon.parser;

/**
 * Enum describing the different types of packet traces
 */
public enum PacketTraceType 
{
	    /**
	     * Stored as traceType. HDMIPacketTrace sets HDMI_PACKET_TRACE_TYPE in both constructors.
	     */
	    UNDEFINED_PACKET_TRACE_TYPE,
	    HDMI_PACKET_TRACE_TYPE,
	    DISPLAYPORT_PACKET_TRACE_TYPE
}
