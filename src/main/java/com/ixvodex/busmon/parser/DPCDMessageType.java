package com.ixvodex.busmon.parser;

/**
 * Top level enumeration of DisplayPort Configuration Data (DPCD) message types.
 *
 */
public enum DPCDMessageType {
	/**
	 * An undefined message type.
	 */
	UNDEFINED,
	/**
	 * A read request.
	 */
	READ_REQUEST,
	/**
	 * A reply to a read request.
	 */
	REPLY_TO_READ_REQUEST,
	/**
	 * A write request.
	 */
	WRITE_REQUEST,
	/**
	 * A reply to a write request.
	 */
	REPLY_TO_WRITE_REQUEST,
	/**
	 * A status update request.
	 */
	STATUS_UPDATE_REQUEST,
	/**
	 * A reply to a status update request.
	 */
	REPLY_TO_STATUS_UPDATE_REQUEST
};
