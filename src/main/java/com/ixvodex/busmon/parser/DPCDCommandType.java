package com.ixvodex.busmon.parser;

/**
 * Possible commands for an <tt>DPCDDataBlock</tt>.
 *
 */
public enum DPCDCommandType {
	/**
	 * Reordering changes ordinal() and compareTo results for every constant.
	 */
	UNDEFINED, READ, WRITE, UPDATE, AUX_DEFER, AUX_ACK, AUX_NACK, AUX_RESERVED;
}
