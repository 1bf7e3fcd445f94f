/*
 * Turns one 5-volt sense packet into a display record: the constructor pulls a timestamp,
 * connector id, connector number and status out of fixed positions in the packet array, and every
 * accessor reads only those fields. A status of 0 or 1 marks the block valid; any other value
 * leaves it flagged as an error, and getSummary and getDetails then return fixed fallback text
 * instead of describing a transition.
 */
package com.ixvodex.busmon.parser;

public class FiveVoltSenseDataBlock extends DataBlock {
    private long m_timeStamp;    
    private int m_connectorId;
    private int m_connectorNumber;      
    private int m_status;

    /**
     * Stays false unless the packet constructor sees a status of 0 or 1, so a block built with the
     * no-argument constructor always reports isError() as true.
     */
    private boolean m_valid = false;    
    
    public FiveVoltSenseDataBlock() {
        super();  // Calls base class "DataBlock()"
        m_timeStamp = 0;
        m_connectorId = 0;
        m_connectorNumber = 0;
        m_status = 0;
        m_valid = false;        
    }    
    
    /**
     * The array must hold at least 14 entries, since index 13 is read, and each entry read here
     * must be non-null because it is unboxed into an int.
     */
    public FiveVoltSenseDataBlock(Integer[] a_packetData) {
        super();  // Calls base class "DataBlock()"
        
        m_timeStamp = TypeConverter.composeLong(a_packetData, 7);
        m_connectorId = a_packetData[11];
        m_connectorNumber = a_packetData[12];
        m_status = a_packetData[13];
        
        // Only 1 (on) and 0 (off) count; for example a status of 2 leaves m_valid false, so
        // getSummary returns "Invalid Packet Data".
        if (m_status == 0 || m_status == 1) {
            m_valid = true;                   
        }
    }
    
    public long getTimestamp() {
        return m_timeStamp;
    }    
    
    public boolean isError()    { return !m_valid; }    
    public String getType()     { return "<html><b>5-Volt Sense</b></html>"; }
    
    public String getSummary() { 
        if (!m_valid) {            
            return "Invalid Packet Data";
        } 
        if (m_status == 1) {
            return "5-Volts Turned ON";
        } 
        else {
            return "5-Volts Turned OFF";
        }
    }
    
    public String getDetails() { 
        StringBuffer buff = new StringBuffer();
        if (!m_valid) return "No Details";
        
        buff.append("Timing Information\n");
        buff.append("------------------\n");
        buff.append("     Time since last reset: ");
        buff.append(TypeConverter.getTimestampString(m_timeStamp));
        buff.append("\n\nNOTE: The timing (sequencing) of this packet relative to other packets");
        buff.append("\n      in the above Packet list is only approximate.\n\n");        
        if (m_status == 1) {
            buff.append("The analyzer noted a low-to-high transition on the 5-Volt line\n");
        } 
        else {
            buff.append("The analyzer noted a high-to-low transition on the 5-Volt line\n");
        }
        buff.append("on interface: " + this.getSourceName());
        buff.append("\n\n");        
        return buff.toString(); 
    }
    
    /**
     * Maps connector id 1, 2 and 3 to HDMI output, HDMI input and DVI output and appends the
     * connector number; for example id 2 with number 3 gives "HDMI Input #3", while any other id
     * gives "Unknown" with no number.
     */
    public String getSourceName() {
        String result = "";
        
        switch(m_connectorId) {                    
        case 0x01:
            result = "HDMI Output #" + m_connectorNumber;
            break;
        case 0x02:
            result = "HDMI Input #" + m_connectorNumber;
            break;
        case 0x03:
            result = "DVI Output #" + m_connectorNumber;                
            break;
        default:
            result = "Unknown";
            break;
        }     
        return result;
    }    
}
