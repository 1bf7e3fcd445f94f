/*
 * Checked exception that carries only a text message, with no cause or extra fields.
 */
package com.ixvodex.busmon.parser;

public class BadPacketException extends Exception
{
	public static final long serialVersionUID = 667293486684392766L;

	public BadPacketException(String message)
	{
		super(message);
	}
}
