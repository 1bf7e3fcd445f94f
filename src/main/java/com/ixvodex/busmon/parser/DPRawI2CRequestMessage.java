/*
 * Request subtype of the raw I2C message; it adds no members.
 */
package com.ixvodex.busmon.parser;

public class DPRawI2CRequestMessage extends DPRawI2CMessage
{
}
