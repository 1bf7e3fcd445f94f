/*
 * Stand-in for the console interface of the maker's instrument library
 * com.ixvodex.std, which is not available: a small working replacement
 * written from its callers in this program.
 */
package com.ixvodex.std;

/**
 * Where a RemoteInstrument reports the commands it sends and the replies it gets.
 */
public interface IQDConsole {

	/**
	 * Shows one line of instrument traffic.
	 *
	 * @param text the line
	 */
	void println(String text);
}
