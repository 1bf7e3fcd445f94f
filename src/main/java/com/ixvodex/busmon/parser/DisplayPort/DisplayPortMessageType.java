/*
 * Integer codes for each kind of AUX message: requests, replies and non-data events.
 * DisplayPortMessage.isNative counts the two native requests and the three AUX replies as native,
 * but none of the I2C codes.
 */
package com.ixvodex.busmon.parser.DisplayPort;

/*
 * DisplayPortMessageType
 * Contains expected messages for use in decoding and filtering
 */

public class DisplayPortMessageType {
	public static final int UNDEFINED				= 0x00;
	public static final int NATIVE_READ_REQUEST		= 0x01;
	public static final int NATIVE_WRITE_REQUEST	= 0x02;
	public static final int I2C_WRITE_REQUEST		= 0x03;
	public static final int I2C_READ_REQUEST			= 0x04;
	public static final int I2C_WRITE_STATUS_REQUEST	= 0x05;
	public static final int AUX_ACK					= 0x06;
	public static final int AUX_NACK				= 0x07;
	public static final int AUX_DEFER				= 0x08;
	public static final int I2C_ACK					= 0x09;
	public static final int I2C_NACK				= 0x0A;
	public static final int I2C_DEFER				= 0x0B;
	public static final int HOTPLUG					= 0x0C;
	public static final int PREAMBLE				= 0x0D;
}
