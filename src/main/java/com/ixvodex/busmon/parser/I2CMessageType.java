package com.ixvodex.busmon.parser;

/**
 * An enumerated type so checks against the various message types are easy.
 * 
 *
 */
public enum I2CMessageType {
	/**
	 * Compared by identity in Packet, so the constants carry no payload.
	 */
	UNKNOWN,
	DDCCI,
	EDID, 
	HDCP,
	ERROR,
	EMPTY;
}
