/*
 * Models a DisplayPort AUX request seen on the bus and turns it into text for display. The
 * constructor keeps the address, requested length and MOT flag, and passes the type and payload to
 * the superclass. getAddress shifts I2C addresses left one bit, and the summary, detail and
 * address-testing predicates all read the address through it. getSummary builds one line per
 * request type, while getDetails decodes native non-read payloads register by register through
 * DisplayPortDataBlock.
 */
package com.ixvodex.busmon.parser.DisplayPort;

public class DisplayPortRequestMessage extends DisplayPortMessage
{
	private int address;
	private int dataLength;
	private boolean motSet;
	
	public DisplayPortRequestMessage(int type, int address, int dataLength, byte[] data, boolean motSet)
	{
		super(type, data);
		
		this.address = address;
		this.dataLength = dataLength;
		this.motSet = motSet;
	}

	@Override
	public int getAddress() {
		if (isNative()) {
			return address;
		}
		else {
			// The stored I2C address is 7-bit, so shifting gives the 8-bit form; for example 0x50
			// becomes 0xA0, the value isEDID compares against.
			return address << 1;
		}
	}


	@Override
	public String getDetails() {
		StringBuffer buf = new StringBuffer("");	
		
		// Only native requests other than reads reach the decoding branch; every other request
		// returns an empty string.
		if (!isNative()) {
			// I2C requests carry no details
		}
		else if (getMessageType() == DisplayPortMessageType.NATIVE_READ_REQUEST)
		{
			// Native reads carry no details
		}
		else
		{
			buf.append("Display Port Message Details\n");
			buf.append("----------------------------\n");
			
			byte[] data = getData();
			// This local copy hides the field and is advanced per byte, so each byte is decoded
			// against its own register. For example, three bytes sent to 0x00100 are decoded as
			// 0x00100, 0x00101 and 0x00102.
			int address = getAddress();
			
			// Only the starting address is tested, so a payload that runs past it into a reserved
			// range is still decoded.
			if (DisplayPortDataBlock.addressBlockIsReserved(address))
			{
				buf.append("DisplayPort Address " + DisplayPortDataBlock.longAddressToHexString(address) + " is RESERVED\n");
			}			
			else 
			{
				/*! Decode the data register by register, starting at the request address */
				if (DisplayPortDataBlock.addressIsHDCPBlock(address))
				{
					// The HDCP-or-content choice is made once from the starting address, and all
					// bytes use that decoder.
					if (data != null)
					{
						for (int i=0; i < data.length; i++)
						{
							buf.append(DisplayPortDataBlock.getHDCPData(address, data[i]));
							address++;
						}
					}
				}
				else
				{
					
					if (data != null)
					{
						for (int i=0; i < data.length; i++)
						{
							buf.append(DisplayPortDataBlock.getContentData(address, data[i]));
							address++;
						}
					}
				}

			}
		}	
		
		return buf.toString();
	}
	
	@Override
	public String getSummary() 
	{
		StringBuffer buf = new StringBuffer("");	
		
		switch (getMessageType())
		{
			case DisplayPortMessageType.NATIVE_READ_REQUEST:
			{
				int len = getDataLength();
				buf.append("NATIVE READ OF " + len + " BYTES FROM ");
				// For a one-byte access inside a multi-byte HDCP register, the name gets the
				// byte's index within that register.
				if (DisplayPortAddressMapping.IsMultiByteHDCPAddressRegister(getAddress()) && (len == 1)) {
					// %05X pads the address to five hex digits, so 0x100 prints as 0x00100.
					buf.append(DisplayPortAddressMapping.GetAddressName(getAddress()) + "[" + DisplayPortAddressMapping.GetMultiByteHDCPAddressRegisterIndex(getAddress()) + "] ["+String.format("0x%1$05X", getAddress())+"]");
				}
				else {		
					buf.append(DisplayPortAddressMapping.GetAddressName(getAddress()) + " ["+String.format("0x%1$05X", getAddress())+"]");
				}
			}
			break;
			
			case DisplayPortMessageType.NATIVE_WRITE_REQUEST:
			{
				int len = getDataLength();
				buf.append(String.format("NATIVE WRITE OF %1$d BYTES TO ", len));
				if (DisplayPortAddressMapping.IsMultiByteHDCPAddressRegister(getAddress()) && (len == 1)) {
					buf.append(DisplayPortAddressMapping.GetAddressName(getAddress()) + "[" + DisplayPortAddressMapping.GetMultiByteHDCPAddressRegisterIndex(getAddress()) + "] [" + String.format("0x%1$05X:  ", getAddress()));
				}
				else {		
					buf.append(DisplayPortAddressMapping.GetAddressName(getAddress()) + " [" + String.format("0x%1$05X:  ", getAddress()));
				}
	
				byte[] data = getData();
				
				// The loop is bounded by the stored length rather than the array size, so data
				// must hold at least getDataLength() bytes.
				for (int i=0; i < getDataLength(); i++)
				{
					buf.append(String.format("0x%1$02X ", data[i]));
				}
				buf.append("]");
			}
			break;
			
			case DisplayPortMessageType.I2C_WRITE_REQUEST:
				// A zero length marks an address-only transaction, and only the address and MOT
				// flag are printed.
				if (getDataLength() == 0) {
					buf.append("ADDRESS ONLY I2C WRITE OF ADDRESS ");
					buf.append(String.format("0x%1$02X  ", getAddress())); 
					buf.append(isMotSet() ? "(MOT = 1)" : "(MOT = 0)");
				}
				else {
					buf.append("I2C WRITE OF ADDRESS ");
					
					byte[] data = getData();
					
					for (int i=0; i < getDataLength(); i++)
					{
						buf.append(String.format("0x%1$02X ", data[i]));
					}
					
					// The printed target is the shifted 8-bit address from getAddress.
					buf.append(String.format("TO 0x%1$02X  ", getAddress()));
					buf.append(isMotSet() ? "(MOT = 1)" : "(MOT = 0)");
				}
				
				break;
				
			case DisplayPortMessageType.I2C_READ_REQUEST:
				if (getDataLength() == 0) {
					buf.append("ADDRESS ONLY I2C READ OF ADDRESS ");
					buf.append(String.format("0x%1$02X  ", getAddress())); 
					buf.append(isMotSet() ? "(MOT = 1)" : "(MOT = 0)");
				}
				else {
					buf.append("I2C READ " + getDataLength() + " BYTES FROM ");
					buf.append(String.format("0x%1$02X  ", getAddress())); 
					buf.append(isMotSet() ? "(MOT = 1)" : "(MOT = 0)");
				}
				
				break;
				
			case DisplayPortMessageType.I2C_WRITE_STATUS_REQUEST:
				// A status request with a nonzero length, or any type not listed in the switch,
				// yields an empty summary.
				if (getDataLength() == 0) 
				{
					buf.append("I2C WRITE STATUS REQUEST FOR ADDRESS ");
					buf.append(String.format("0x%1$02X  ", getAddress())); 
					buf.append(isMotSet() ? "(MOT = 1)" : "(MOT = 0)");
				}
				break;
		}
		
		return buf.toString();
	}

	@Override
	public String getMessageTypeText()
	{
		return null;
	}
	
	@Override
	public int getDataLength()
	{
		return dataLength;
	}

	@Override
	public boolean isMotSet() {
		return motSet;
	}
	@Override
	public String getDirection()
	{
		return "REQUEST";
	}

	@Override
	public boolean isEvent()
	{
		return false;
	}
	
	@Override
	public boolean isI2C() {
		return !isNative();
	}
	
	@Override
	public boolean isHDCP() {
		return isNative() && DisplayPortDataBlock.addressIsHDCPBlock(getAddress());
	}
	
	@Override
	public boolean isDDCCI() {
		// 0x6E is compared against the shifted 8-bit address, which is 0x37 before the shift.
		return getAddress() == 0x6E && isI2C();
	}

	@Override
	public boolean isEDID() {
		// Both addresses are in shifted form, 0x50 and 0x30 before the shift.
		return isI2C() && (getAddress() == 0xA0 || getAddress() == 0x60);
	}
	
	@Override
	public boolean isLT() {
		// Native requests are the only ones tested, with the raw unshifted address.
		return isNative() && DisplayPortDataBlock.addressIsLT(getAddress());	
	}
}
