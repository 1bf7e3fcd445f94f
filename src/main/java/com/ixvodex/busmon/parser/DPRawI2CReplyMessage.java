/*
 * Reply subtype of the raw I2C message; it adds no members.
 */
package com.ixvodex.busmon.parser;

public class DPRawI2CReplyMessage extends DPRawI2CMessage
{
}
