/*
 * Lists hotplug edge kinds; UNKNOWN marks an unrecognised event code.
 */
package com.ixvodex.busmon.parser;

public enum HotplugEventType {
    UNKNOWN,
    RISING_EDGE,
    FALLING_EDGE
}
