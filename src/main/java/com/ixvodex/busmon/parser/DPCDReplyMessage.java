/*
 * Reply message that checks one case when built: a NACK reply to a write request. If that reply
 * carries data, its first byte is reported as the M-value; if it carries none, the message is
 * marked as an error. getDetails then renders the base fields, the M-value line and a hex dump as
 * text.
 */
package com.ixvodex.busmon.parser;

/**
 * A DPCD reply message.
 *
 */
public class DPCDReplyMessage extends DPCDMessage
{
  /**
   * True only when the three-argument constructor saw a write-request NACK with non-null data.
   */
  private boolean aDataMValue = false;

  public DPCDReplyMessage(DPCDMessageType messageType,
      DPCDCommandType commandType)
  {
    super(messageType, commandType);
    aDataMValue = false;
  }

  public DPCDReplyMessage(DPCDMessageType messageType,
      DPCDCommandType commandType, boolean MOT)
  {
    this(messageType, commandType);
    aIsMOT = MOT;
  }

  public DPCDReplyMessage(DPCDMessageType messageType,
      DPCDCommandType commandType, byte[] iData)
  {
    super(messageType, commandType, iData);

    // a NACK reply to a write carries the M-value in its data
    if (commandType == DPCDCommandType.AUX_NACK
        && messageType == DPCDMessageType.REPLY_TO_WRITE_REQUEST)
    {
      if (iData != null)
      {
        aDataMValue = true;
      } else
      {
        // A write NACK without data has no M-value to show, so it is flagged through the base
        // error flag.
        aIsError = true;
      }
    }
  }

  public DPCDReplyMessage(DPCDMessageType messageType,
      DPCDCommandType commandType, byte[] iData, boolean MOT)
  {
    this(messageType, commandType, iData);
    aIsMOT = MOT;
  }

  public boolean isDataMValue()
  {
    return aDataMValue;
  }

  @Override
  public String getDetails()
  {
    StringBuffer sb = new StringBuffer("");
    String nativeOrI2C = (isNative()) ? "DPCD" : "I2C Over AUX";

    sb.append("Message Type:  " + getMessageTypeText() + "\n");
    sb.append("Command Type:  " + getCommandTypeText() + "\n");
    sb.append("Direction:  " + getDirection() + "\n");
    sb.append("Middle of Transaction:  " + getMOT() + "\n");
    if(isDataMValue())
    {
      // Java bytes are signed, so a first byte of 0xC8 prints as -56.
      byte M = this.getData()[0];
      sb.append("This message is a Reply NACK with an M-Value of:  " + M + "\n");
    }

    if (hasData())
    {
      sb.append(this.getDataAsHexString());
    } else
    {
      sb.append("This message contains no data");
    }

    return sb.toString();
  }
}
