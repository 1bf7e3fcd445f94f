/*
 * Represents a hot-plug detect event: it passes null data to the base class, so hasData is false,
 * and it answers every address, direction and category query with a fixed value. Only the edge
 * type varies, and getSummary turns it into text.
 */
package com.ixvodex.busmon.parser.DisplayPort;

public class DisplayPortHotPlugMessage extends DisplayPortMessage {

	public enum DisplayPortHotPlugType {
		RISING_EDGE,
		FALLING_EDGE
	}

	private DisplayPortHotPlugType aHotPlugType;

	/**
	 * Leaves the edge type null, which makes getSummary return an empty string.
	 */
	public DisplayPortHotPlugMessage(int aHotPlugMessageType) {
		super(aHotPlugMessageType, null);
	}

	public DisplayPortHotPlugMessage(int aHotPlugMessageType,
									 DisplayPortHotPlugType aHotPlugType) {
		this(aHotPlugMessageType);
		this.aHotPlugType = aHotPlugType;
	}

	@Override
	public boolean isMotSet() {
		return false;
	}

	@Override
	public int getAddress() {
		return 0;
	}

	@Override
	public String getDirection() {
		return "HOTPLUG";
	}

	@Override
	public boolean isEvent() {
		return true;
	}

	@Override
	public boolean isI2C() {
		return false;
	}

	@Override
	public boolean isHDCP() {
		return false;
	}

	@Override
	public boolean isDDCCI() {
		return false;
	}

	@Override
	public boolean isEDID() {
		return false;
	}

	@Override
	public boolean isLT() {
		return false;
	}

	@Override
	public String getMessageTypeText() {
		return "HOTPLUG";
	}

	@Override
	public String getDetails() {
		return null;
	}

	@Override
	public String getSummary() {
		StringBuffer message = new StringBuffer();
		if(aHotPlugType == DisplayPortHotPlugType.RISING_EDGE) {
			message.append("HPD RISING EDGE");
		} else if(aHotPlugType == DisplayPortHotPlugType.FALLING_EDGE) {
			message.append("HPD FALLING EDGE");
		}
		return message.toString();
	}

	@Override
	public int getDataLength() {
		return 0;
	}
}
