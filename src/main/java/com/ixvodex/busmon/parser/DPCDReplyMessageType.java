package com.ixvodex.busmon.parser;

/**
 * An enumeration denoting specific reply messages
 * 
 */
public enum DPCDReplyMessageType {
	/**
	 * Acknowledge this request.
	 */
	AUX_ACK,
	/**
	 * Do not acknowledge this request.
	 */
	AUX_NACK,
	/**
	 * Defer any decision regarding message acknowledgment.
	 */
	AUX_DEFER,
	/**
	 * Not used in AUX DPCD messages.
	 */
	AUX_RESERVED
};
