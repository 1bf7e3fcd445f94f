/*
 * Stand-in for the system console of the maker's instrument library
 * com.ixvodex.std, which is not available: a small working replacement
 * written from its callers in this program.
 */
package com.ixvodex.std;

/**
 * An IQDConsole that writes to System.out.
 */
public class SystemConsole implements IQDConsole {

	public void println(String text) {
		System.out.println(text);
	}
}
