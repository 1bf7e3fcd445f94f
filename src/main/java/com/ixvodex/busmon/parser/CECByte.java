package com.ixvodex.busmon.parser;

import java.util.Vector;

/**
 * The CECByte represents a byte in a CEC signal that has been generated from the appropriate
 * series of CECBits.
 */
public class CECByte
{
	protected int bitSize;
	protected int data;
	protected boolean eom;
	protected boolean ack;
	
	// following flag marks this value as invalid (made up of bad bits).
	protected boolean bad;
	
	public CECByte(int val, boolean eom, boolean ack)
	{
		data = val;
		this.eom = eom;
		this.ack = ack;
		bad = false;
	}
	
	/**
	 * Needs 10 bits from index: 8 data bits, most significant first, then EOM, then ACK. With
	 * fewer bits the byte is bad and data is -1.
	 */
	public CECByte(Vector<CECBit> bits, int index)
	{
		bitSize = bits.size();
		int newVal = 0;
		
		if (bitSize - index < 10)
		{
			// Not enough bits to create a byte
			bad = true;
			data = -1;
			eom = false;
			ack = false;
		}
		else 
		{
			// otherwise init the value 
			for (int i = index; i< index+8; i++) 
			{
				CECBit b = bits.get(i);
				// Bits that are not data are skipped without shifting, so such a byte holds fewer
				// than 8 bits of value.
				if (b.isData())
					newVal = newVal<<1 | (b.value() ? 1 : 0);
				if (b.isInvalid())
					bad = true;
			}
			data = newVal;
			eom = bits.get(index+8).value();
			ack = bits.get(index+9).value();
		}
	}
	
	public String toString()
	{
		if (data == -1)
		{
			return "I!";
		}
		else
			return String.format("%02X", data);
	}
	
	public String toAscii()
	{
		// Bytes 32 to 127 print as characters, and every other value prints as ".".
		if (data >= 32 && data <= 127 )
			return String.format("%c", data);
		else
			return ".";
	}
	
	public int getData() { return data; }
	public boolean getEOM() { return eom; }
	public boolean getACK() { return ack; }
	public boolean isError() { return bad; }
}
