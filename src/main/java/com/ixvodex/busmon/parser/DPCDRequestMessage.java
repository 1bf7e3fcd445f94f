package com.ixvodex.busmon.parser;

/**
 * A DisplayPort Configuration Data (DPCD) request message.
 *
 */
public class DPCDRequestMessage extends DPCDMessage
{
	/**
	 * The address associated with this request
	 */
	private int aAddress = 0;
    /**
     * The requested length in bytes
     */
    private int aDataLength = 0;
	
	public DPCDRequestMessage(DPCDMessageType messageType, DPCDCommandType commandType, int address, int length)
	{
		// With no data, hasData() is false and only the requested length is kept.
		super(messageType,commandType); // need to call superclass
		aAddress = address; // save the address
		aDataLength = length;
	}
	
  public DPCDRequestMessage(DPCDMessageType messageType, DPCDCommandType commandType, int address, int length, boolean middleOfTransaction)
  {
    this(messageType,commandType,address,length);
    // The delegated constructor leaves MOT false, so it is set after that call.
    aIsMOT = middleOfTransaction;
  }
	
	public DPCDRequestMessage(DPCDMessageType messageType, DPCDCommandType commandType, int address, byte [] data)
	{
		super(messageType,commandType,data); // need to call superclass
		aAddress = address; // save the address
		// The length follows the byte count of the data. A null array throws NullPointerException
		// here.
		aDataLength = data.length;
	}
	
    public DPCDRequestMessage(DPCDMessageType messageType, DPCDCommandType commandType, int address, byte [] data, boolean MOT)
    {
      this(messageType,commandType,address,data);
      aIsMOT = MOT;
    }
	
	/**
	 * @return The address of this request
	 */
	public int getAddress()
	{
		return aAddress;
	}
	
	/**
     * @return The requested length (in bytes)
     */
    public int getDataLength()
    {
        return aDataLength;
    }

	@Override
	public String getDetails() {
		StringBuffer sb = new StringBuffer("");
		
		sb.append("Message Type:  " + getMessageTypeText() + "\n");
    sb.append("Command Type:  " + getCommandTypeText() + "\n");
    sb.append("Direction:  " + getDirection() + "\n");
    sb.append("Middle of Transaction:  " + getMOT() + "\n");		
		// There is no zero padding, so address 0x00202 prints as "0x202". A negative int prints as
		// the eight hex digits of its two's complement.
		sb.append("Address:  0x" + Integer.toHexString(getAddress()) + "\n");
		
		if(hasData())
		{
      sb.append(this.getDataAsHexString());
		}
		else
		{
			sb.append("This message contains no data");
		}
		
		return sb.toString();
	}
}
