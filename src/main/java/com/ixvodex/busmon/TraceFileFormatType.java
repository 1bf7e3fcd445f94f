/*
 * Lists the formats a trace can be saved in.
 */
package com.ixvodex.busmon;

public enum TraceFileFormatType {
	HTML,
	TEXT,
	BMTRACE,
	EDID
}
