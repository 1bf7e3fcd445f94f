package com.ixvodex.busmon.parser.DisplayPort;

/**
 * Event message for the preamble phase. It carries only a count and no data, so its address and
 * data length are 0.
 */
public class DisplayPortPreambleMessage extends DisplayPortMessage
{
    private long aPreambleCount = 0;
    
    public DisplayPortPreambleMessage(int messageType, long aCount)
    {
        // Passes null data, so any data-based logic in the parent sees an empty message.
        super(messageType, null);
        
        aPreambleCount = aCount;
    }
    
    public String getDetails()
    {
        return "";
    }
    
    public long GetPreambleCount()
    {
    	return aPreambleCount;
    }
    
    public String getSummary()
    {
        StringBuffer summary = new StringBuffer();
        summary.append("PRECHARGE AND SYNC COUNT = " + aPreambleCount);
        return summary.toString();
    }
    
    public String getMessageTypeText()
    {
    	return null;
    }

    public int getDataLength()
    {
    	return 0;
    }

    public boolean isMotSet()
    {
    	return false;
    }

    public int getAddress()
    {
    	return 0;
    }

    public String getDirection()
    {
    	return "PRECHARGE/SYNC";
    }
    
    /**
     * This is the only category this message reports. The packet filters treat it as an event.
     */
    public boolean isEvent()
	{
		return true;
	}

    /*
     * Determine if the packet is I2C
     */
    public boolean isI2C()
    {
    	return false;
    }
    
    /*
     * Determine if the packet is HDCP
     */
    public boolean isHDCP()
    {
    	return false;
    }
    
    /*
     * Determine if the packet is DDC/CI
     */
    public boolean isDDCCI()
    {
    	return false;
    }
    
    /*
     * Determine if the packet is EDID
     */
    public boolean isEDID()
    {
    	return false;
    }
    
    /*
     * Determine if the packet is link training
     */
    public boolean isLT()
    {
    	return false;
    }
    
}
