package com.ixvodex.busmon.parser.DisplayPort;

/**
 * Tells which side of an AUX transaction a message came from.
 */
public enum DisplayPortDirection {
	REQUEST,						// Request (including address, read/write, size) from Source
	REPLY							// Reply from Sink (including reply type and any data read)
}
