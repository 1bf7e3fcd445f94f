package com.ixvodex.busmon.parser;

/**
 * Layer 1 DPCD message class - specifies the components of a message that comes
 * through the sideband channel of the DisplayPort.
 */
public abstract class DPCDMessage
{
	/**
	 * Indicates if the message contains data bytes, or not.
	 */
	private boolean aHasData = false;
	/**
	 * Indicates the type of message - an enumerated field
	 */
	private DPCDMessageType aMessageType;
	/**
	 * This indicates the specific message command
	 */
	private DPCDCommandType aCommandType;
	/**
	 * This is the variable size byte array that contains the message data.
	 */
	private byte [] aData = null;
	/**
	 * True if this is a native DPCD command.  False for I2C over AUX.
	 */
	protected boolean aNative = false;
	/**
	 * True if this is a Middle of Transaction message.
	 */
	protected boolean aIsMOT = false;
	
	/**
	 * Set when the command is AUX_RESERVED, and by DPCDReplyMessage for a NACK reply to a write
	 * that carries no data.
	 */
	protected boolean aIsError = false;
	
	/**
	 * The message constructor.  Stores the message and command types, then
	 * copies the data bytes for the message.
	 * 
	 * @param messageType The message type
	 * @param commandType The command type
	 * @param data The data bytes, or null if the message has none
	 */
	public DPCDMessage(DPCDMessageType messageType, DPCDCommandType commandType, byte [] data)
	{		
		aMessageType = messageType;
		aCommandType = commandType;
		// Stores a copy, so later changes to the caller's array do not reach this message. A null
		// array leaves aData null and hasData() false, while an empty array still counts as having
		// data.
		setData(data);
		if(aCommandType == DPCDCommandType.AUX_RESERVED)
		{
		  aIsError = true;
		}
	}
	
	public DPCDMessage(DPCDMessageType messageType, DPCDCommandType commandType, byte [] data, boolean MOT)
	{
	  this(messageType,commandType,data);
	  // The delegated constructor leaves MOT false, so the flag is applied after it returns.
	  aIsMOT = MOT;
	}
	
	public DPCDMessage(DPCDMessageType messageType, DPCDCommandType commandType)
	{
	  this(messageType,commandType,null);
	}
	
	public DPCDMessage(DPCDMessageType messageType, DPCDCommandType commandType, boolean MOT)
	{
	  this(messageType,commandType,null);
	  aIsMOT = MOT;
	}
	
	public String getMessageTypeText()
	{
	  String s = "UNDEFINED";

    // A null message type throws NullPointerException here. UNDEFINED falls to the default and
    // keeps "UNDEFINED".
    switch (aMessageType)
    {
      // request and status update requests are combined in the display
      case READ_REQUEST:
        // deliberate fall through
      case WRITE_REQUEST:
        // deliberate fall through
      case STATUS_UPDATE_REQUEST:
        s = "REQUEST";
        break;
      // reply requests and status requests are combined in the display
      case REPLY_TO_READ_REQUEST:
        // deliberate fall through
      case REPLY_TO_WRITE_REQUEST:
        // deliberate fall through
      case REPLY_TO_STATUS_UPDATE_REQUEST:
        s = "REPLY";
        break;
      default:
        break;
    }

	  return s;
	}
	
	/**
   * Retrieves the text associated with the current command type.
   * 
   * @return The command type as text
   */
	public String getCommandTypeText()
	{
	  String s = "UNDEFINED";

    // Any command type without a case here yields "UNDEFINED".
    switch (aCommandType)
    {
      case READ:
        s = "READ";
        break;
      case WRITE:
        s = "WRITE";
        break;
      case AUX_ACK:
        s = "AUX_ACK";
        break;
      case AUX_NACK:
        s = "AUX_NACK";
        break;
      case AUX_DEFER:
        s = "AUX_DEFER";
        break;
      case AUX_RESERVED:
        s = "AUX_RESERVED";
        break;
      case UPDATE:
        s = "UPDATE";
        break;
      default:
        break;
    }

	  return s;
	}
	
	public abstract String getDetails();
	
	/**
	 * @return This retrieves if the current message contains data bytes
	 */
	public boolean hasData()
	{
		return aHasData;
	}
	
	/**
	 * @return This retrieves the message type as an enumerated type.
	 */
	public DPCDMessageType getMessageType()
	{
		return aMessageType;
	}
	
	/**
	 * @return Obtains the command in the message.
	 */
	public DPCDCommandType getCommandType()
	{
		return aCommandType;
	}
	
	/**
	 * @return This retrieves the direction of the message:  Master to slave, or slave to master
	 */
	public String getDirection()
	{
		String direction = "UNKNOWN";
		DPCDMessageType msgType = getMessageType();
		
		// UNDEFINED has no case and keeps "UNKNOWN". A null type throws NullPointerException.
		switch(msgType)
		{
			case READ_REQUEST: // request types are master -> slave.  Falls through.
			case WRITE_REQUEST: // request types are master -> slave.  Falls through.
			case STATUS_UPDATE_REQUEST: // request types are master -> slave.
				direction = "MSTR -> SLAVE";
				break;
			case REPLY_TO_READ_REQUEST: // reply types are slave -> master.  Falls through.
			case REPLY_TO_WRITE_REQUEST: // reply types are slave -> master  Falls through.
			case REPLY_TO_STATUS_UPDATE_REQUEST: // reply types are slave -> master
				direction = "SLAVE -> MSTR";
				break;
		}
		
		return direction;
	}
	
	/**
	 * 
	 * @return The internal bytes from the data buffer member variable
	 */
	public byte [] getData(){
		// Returns the stored array itself, so a caller that writes into it changes this message.
		// It is null when the message has no data.
		return aData;
	}
	
	/**
	 * @return True if this is a Middle of Transaction message.
	 */
  public boolean getMOT()
  {
    return aIsMOT;
  }
  
  public boolean isError()
  {
    return aIsError;
  }
	
	/**
	 * Sets the internal data buffer with the given buffer of data bytes.  Makes
	 * a copy of the passed array.
	 * 
	 * @param iData The data to set to the internal data buffer
	 */
	private void setData(byte [] iData)
	{
		if (iData != null){
			aData = new byte[iData.length];
			for (int i=0; i<aData.length; i++){
				aData[i] = iData[i];
			}
			aHasData = true;
		}
	}
	
	/**
	 * @return  A string containing a hex dump of the data in this message
	 */
	public String getDataAsHexString()
	{
		StringBuffer sb = new StringBuffer("");
		// Callers check hasData() first, because with no data this array is null.
		byte [] theData = getData();
		sb.append("Data Bytes:  ");
		for (int i = 0; i < theData.length; i++) {
			// The mask stops sign extension. Byte 0xFF is -1 and is masked to 255, so it prints as
			// "0xff" rather than "0xffffffff". There is no zero padding, so 0x05 prints as "0x5".
			int targetByte = theData[i] & 0xFF;
			sb.append("0x" + Integer.toHexString(targetByte));
			if (i != theData.length-1) {
				sb.append(", ");
			}
		}

		return sb.toString();
	}
	
	public boolean isNative()
	{
	  return aNative;
	}
	
	/**
	 * The flag can only be set. Nothing here clears it again.
	 */
	public void setIsNative()
	{
	  this.aNative = true;
	}
}
