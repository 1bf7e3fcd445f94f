/*
 * Base class for raw I2C messages; getDirection always returns an empty string.
 */
package com.ixvodex.busmon.parser;

public class DPRawI2CMessage
{
	public String getDirection()
	{
		String result = "";

		return result;
	}
}
