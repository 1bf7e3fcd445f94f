package com.ixvodex.busmon.parser;

/**
 * Contains an enumerated list of Display Port Message Directions
 */
public enum DisplayPortDirection
{
	/**
	 * Declaration order fixes ordinal() and compareTo() ordering for these values.
	 */
	MASTER_TO_SLAVE,
	SLAVE_TO_MASTER
}
