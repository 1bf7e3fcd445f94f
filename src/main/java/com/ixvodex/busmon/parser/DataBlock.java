package com.ixvodex.busmon.parser;

/**
 * Common display contract for parsed blocks: error flag, type, summary, and details text.
 */
public abstract class DataBlock
{
	public abstract boolean isError();
	public abstract String getType();
	public abstract String getSummary();
	public abstract String getDetails();

	/**
	 * Hex dump with 8 bytes per row, a 4-digit hex offset, and an ASCII column. Null or empty
	 * input gives a fixed message.
	 */
	public String getHex(Integer[] message)
	{
    	// Initialize the result
    	StringBuffer result = new StringBuffer("");

		// Create the placeholder buffers for the hex and ascii strings
		StringBuffer hexBuffer = new StringBuffer();
		StringBuffer asciiBuffer = new StringBuffer();		

		// Check that this is a valid and initialized buffer
		if((message != null) && (message.length != 0))
		{
			// Show the length of this received buffer at the beginning
			result.append(String.format("Length: %d bytes\n\n", message.length));
			result.append("Addr  Data Bytes (Hex)           ASCII Representation\n");

			// Show the contents of this received buffer
        	boolean firstTime = false;
        	int j;
        	int i;
        	for(i = 0; i < message.length; i++)
        	{
        		Integer byteValue = message[i];

			    // A new row starts at every multiple of 8.
			    if(i % 8 == 0)
			    {
			    	// Mark that the first byte of the line has been reached
			    	firstTime = true;
			    }

			    // The previous row is flushed when the next row begins. At index 0 there is
			    // nothing to flush yet.
			    if((firstTime == true) && (i != 0))
			    {
			        // Add in appropriate space for last line
			        for(j = 0; j < 7 - ((i-1) % 8); j++)
			        {
			        	hexBuffer.append("   ");
			        	asciiBuffer.append("  ");
			        }
			    	
	            	// Add in the hex and ascii buffers
			        if(hexBuffer != null)
			        	result.append(hexBuffer);
					if(asciiBuffer != null)
					{
			        	result.append(" | ");
						result.append(asciiBuffer);
					}
					
					// Add in the new row marker and then reset the hex and ascii buffers
		    		result.append('\n');
		    		hexBuffer = new StringBuffer();
		    		asciiBuffer = new StringBuffer();
			    }

			    if(firstTime == true)
			    {
			        result.append(String.format("%04X  ", i));

			        for(j = 0; j < i % 8; j++)   // Add in proper offset for partial row (if necessary)
			        {
			        	hexBuffer.append("   ");
			        	asciiBuffer.append("  ");
			        }
			        	
			    	firstTime = false;
			    }
			    
			    // Build up the hex and ascii byte buffers
			    hexBuffer.append(String.format("%02X ", byteValue));

			    // Only codes 33-126 print as characters. A space and control bytes show as a dot.
			    if(byteValue > 32 && byteValue < 127)
			    	asciiBuffer.append(String.format("%c ", byteValue));
			    else
			    	asciiBuffer.append(". ");
        	}

			// Add in appropriate space for final line
        	for(j = 0; j < 7 - ((i-1) % 8); j++)
			{
				hexBuffer.append("   ");
				asciiBuffer.append("  ");
			}
        	
        	// Add the final hex and ascii buffers
        	if(hexBuffer != null)
	        	result.append(hexBuffer);
			if(asciiBuffer != null)
			{
	        	result.append(" | ");
				result.append(asciiBuffer);
			}

		}
		else
		{
			// Return not message text
			result.append("No datablock contents.");
		}

		return result.toString();
	}
	
	/**
	 * Returns an empty string for a null message or one without data. Bytes are lowercase and not
	 * zero-padded, e.g. "0x5, 0xff".
	 */
	public static String getMessageDataAsHexString(DPCDMessage message)
	{
		// Initialize the result
		StringBuffer result = new StringBuffer("");

		// Check that this DPCD message exists and has data
		if((message != null) && message.hasData())
		{
			// Get the integer data from this DPCD message
			byte[] data = message.getData();
			
			// Show each byte as a hex number
			for(int i = 0; i < data.length; i++)
			{
				// Get the data byte as a hex value
				int dataInt = data[i] & 0xFF;
	            result.append("0x" + Integer.toHexString(dataInt));
	            
	            // Check if not the last byte
	            if(i != data.length - 1)
	            	result.append(", ");
			}
		}
							
		// Return the final result
		return result.toString();
	}

	public DataBlock()
	{
	}

	/**
	 * Creates a new data block for the specified packet.
	 *
	 * @param packet The data portion of a received message.
	 */
	public DataBlock(Integer[] packet)
	{
	}
}
