/*
 * Holds one I2C bus event as a kind code (I2C_START, I2C_DATA or I2C_STOP), a byte value, an
 * acknowledge flag and a period, all set by a constructor and only read afterward.
 */
package com.ixvodex.busmon.parser;

/**
 * This represents an individual event on the I2C bus.
 * 
 *
 */
public class I2CSignal {
	int type;
	int data;
	boolean ack;
	int period;
	
	public static final int I2C_START = 0x1;
	public static final int I2C_DATA = 0x2;
	public static final int I2C_STOP = 0x3;
	
	public I2CSignal(int type, int data, boolean ack, int period){
		this.type = type;
		
		// Keeps only the low byte, so 0x1A5 is stored as 0xA5.
		this.data = data & 0xFF;
		
		this.ack = ack;
		
		this.period = period;
	}
	
	public I2CSignal(int type, int data, boolean ack){
		this.type = type;
		
		this.data = data & 0xFF;
		
		this.ack = ack;
		
		// Without a given period, 0xFFFF is stored.
		this.period = 0xFFFF;
	}
	
	public I2CSignal(int type, int data){
		this.type = type;
		
		this.data = data & 0xFF;
		
		this.ack = true;
		
		this.period = 0xFFFF;
	}
	public int getData(){
		return data;
	}
	
	public String toString(){
		// Gives the byte in decimal, so 0xA5 prints as 165.
		return Integer.toString(data);
	}
	
	public int getType(){
		return type;
	}
	
	public boolean getAck(){
		return ack;
	}
	
	public int getPeriod(){
		return period;
	}
}
