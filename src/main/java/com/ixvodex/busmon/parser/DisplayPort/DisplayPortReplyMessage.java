/*
 * Models a DisplayPort reply. The message type and data come from the caller, but the address is
 * copied at construction from DisplayPortDataBlock.lastBlockAddress(), so a reply must be built
 * before a later block changes that shared value. The address drives the HDCP, DDC/CI, EDID and
 * link-training tests. getDetails decodes native reply bytes one address at a time, and getSummary
 * renders the ack, nack or defer type on one line.
 */
package com.ixvodex.busmon.parser.DisplayPort;

public class DisplayPortReplyMessage extends DisplayPortMessage
{
    private int address;

    public DisplayPortReplyMessage(int messageType, byte[] messageData)
    {
        super(messageType, messageData);
        // This is a copy taken once, not a live lookup, so getAddress keeps returning it after
        // later blocks move the shared last address.
        address = DisplayPortDataBlock.lastBlockAddress();
    }
    
    /**
     * Returns an empty string for a reply with no data or an I2C reply. A reserved starting
     * address yields a single line. Otherwise each byte is decoded at the next address; for
     * example, three bytes starting at 0x200 are decoded at 0x200, 0x201 and 0x202. The reserved
     * and HDCP tests look only at the starting address.
     */
    public String getDetails()
    {
        StringBuffer results = new StringBuffer("");
        byte[] messageData = getData();
        
        if (messageData == null)
        {
            return results.toString();
        }
        
        if (!isNative())
        {
            return results.toString();
        }
        
        int lastAddress = getAddress();
        results.append("Display Port Message Details\n");
        results.append("----------------------------\n\n");
        
        if (DisplayPortDataBlock.addressBlockIsReserved(lastAddress))
        {
            results.append("DisplayPort Address " + DisplayPortDataBlock.longAddressToHexString(lastAddress) +
                           " is RESERVED\n");
        }
        else if (DisplayPortDataBlock.addressIsHDCPBlock(lastAddress))
        {
            for (int index = 0; index < messageData.length; index++)
            {
                results.append(DisplayPortDataBlock.getHDCPData(lastAddress, messageData[index]));
                lastAddress++;
            }
        }
        else
        {
            for (int index = 0; index < messageData.length; index++)
            {
                results.append(DisplayPortDataBlock.getContentData(lastAddress, messageData[index]));
                lastAddress++;
            }
        }
        
        return results.toString();
    }

    /**
     * Message types not listed in the switch produce an empty summary.
     */
    public String getSummary()
    {
        StringBuffer summary = new StringBuffer();
        byte[] msgData;
        
        switch (getMessageType())
        {
            case DisplayPortMessageType.AUX_ACK:
            {
                if (getDataLength() > 0)
                {
                    msgData = getData();
                    summary.append("AUX ACK [");
                    
                    for (int i = 0; i < getDataLength(); i++)
                    {
                        // %02X on a byte prints two hex digits, with negative values shown as
                        // their unsigned form; byte -1 prints " 0xFF".
                        summary.append(String.format(" 0x%1$02X", msgData[i]));
                    }
                    
                    summary.append(" ]");
                }
                else
                {
                    summary.append("AUX ACK");
                }
                break;
            }
            case DisplayPortMessageType.AUX_NACK:
            {
                if (getDataLength() > 0)
                {
                    msgData = getData();
                    summary.append("AUX NACK [");
                    
                    for (int i = 0; i < getDataLength(); i++)
                    {
                        summary.append(String.format(" 0x%1$02X", msgData[i]));
                    }
                    
                    summary.append(" ]");
                }
                else
                {
                    summary.append("AUX NACK");
                }
                break;
            }
            case DisplayPortMessageType.AUX_DEFER:
            {
                summary.append("AUX DEFER");
                break;
            }
            case DisplayPortMessageType.I2C_ACK:
            {
                if (getDataLength() > 0)
                {
                    msgData = getData();
                    summary.append("I2C ACK ");
                    
                    for (int i = 0; i < getDataLength(); i++)
                    {
                        summary.append(String.format(" 0x%1$02X", msgData[i]));
                    }
                }
                else
                {
                    summary.append("I2C ACK");
                }
                break;
            }
            case DisplayPortMessageType.I2C_NACK:
            {
                // Report the number of bytes written before the NAK
                if (getDataLength() > 0)
                {
                    // Each byte is printed as a signed decimal with no separator between bytes. A
                    // single byte 3 gives "I2C NACK ( M=3 BYTES WRITTEN )".
                    msgData = getData();
                    summary.append("I2C NACK ( M=");
                    for (int i = 0; i < getDataLength(); i++)
                    {
                        summary.append(String.format("%1$d", msgData[i]));
                    }
                    summary.append(" BYTES WRITTEN )");
                }
                else
                {
                    summary.append("I2C NACK");
                }
                break;
            }
            case DisplayPortMessageType.I2C_DEFER:
            {
                summary.append("I2C DEFER");
                break;
            }
            default:
            {
                break;
            }
        }
        
        return summary.toString();
    }

    public String getMessageTypeText()
	{
		return null;
	}

	/**
	 * Null data counts as length 0, and getSummary uses that to choose the short form of each
	 * type.
	 */
	public int getDataLength()
	{
		int messageDataLength = 0;
        byte[] messageData = getData();
        
        if (messageData == null)
        {
            return 0;
        }
        
        messageDataLength = messageData.length;
        
        return messageDataLength;
	}

	public boolean isMotSet()
	{
		return false;
	}

	public int getAddress()
	{
		return address;
	}

	public String getDirection()
	{
		return "REPLY";
	}

	public boolean isEvent()
	{
		return false;
	}

	public boolean isI2C()
	{
		// I2C is defined as not native, so isI2C and isNative are always opposites.
		return !isNative();
	}

	public boolean isHDCP()
	{
		// The HDCP test looks only at the address range, whether the reply is native or I2C.
		return DisplayPortDataBlock.addressIsHDCPBlock(getAddress());
	}

	public boolean isDDCCI()
	{
		// The DDC/CI and EDID tests require I2C plus a fixed address, while the link-training test
		// requires native plus DisplayPortDataBlock.addressIsLT.
		return (getAddress() == 0x6E) && isI2C();
	}

	public boolean isEDID()
	{
		return (isI2C() && ((getAddress() == 0xA0) ||
				(getAddress() == 0x60)));
	}

	public boolean isLT()
	{
		return (isNative() && DisplayPortDataBlock.addressIsLT(getAddress()));
	}
}
