package com.ixvodex.busmon.parser.DisplayPort;

/*
 * DisplayPortMessage
 * An abstract base class for all DisplayPort messages
 */

public abstract class DisplayPortMessage {
	private int aMessageType;				// Link message type
	private byte[] aData = null;			// Data field bytes - May be null if no data
	/**
	 * Protected so subclasses can mark decode errors. It stays false unless a subclass sets it.
	 */
	protected boolean aIsError = false;

	/**
	 * Keeps the passed array itself, not a copy. Later changes to it show through getData().
	 */
	public DisplayPortMessage(int aMessageType, byte[] aData) {
		this.aMessageType = aMessageType;
		this.aData = aData;
	}

	public int getMessageType() {
		return aMessageType;
	}

	public abstract int getAddress();
	public abstract String getDirection();
	public abstract boolean isMotSet();

	public abstract String getMessageTypeText();
	public abstract String getSummary();
	public abstract String getDetails();
	public abstract int getDataLength();

	/**
	 * True for native read and write requests and for AUX ACK, NACK and DEFER replies. I2C types,
	 * HOTPLUG, PREAMBLE and UNDEFINED give false.
	 */
	protected boolean isNative() {
		boolean result = false;
		switch(aMessageType) {
		case DisplayPortMessageType.NATIVE_READ_REQUEST:
		case DisplayPortMessageType.NATIVE_WRITE_REQUEST:
		case DisplayPortMessageType.AUX_ACK:
		case DisplayPortMessageType.AUX_NACK:
		case DisplayPortMessageType.AUX_DEFER:
			result = true;
			break;
		}
		return result;
	}

	public boolean isError() {
		return aIsError;
	}

	public byte[] getData() {
		return aData;
	}

	/**
	 * Only tests for null, so a zero-length array still counts as having data.
	 */
	public boolean hasData() {
		return aData != null;
	}

	// Event messages are non-data messages such as HPD
	public abstract boolean isEvent();

	public abstract boolean isI2C();
	public abstract boolean isHDCP();
	public abstract boolean isDDCCI();
	public abstract boolean isEDID();

	public abstract boolean isLT();		// Link Training
}
