package com.ixvodex.busmon.parser;

import java.util.Vector;

/**
 * TypeConverter is a static library for performing typecast conversions between various n-length
 * primitive types.
 *
 */
public final class TypeConverter {

	/**
	 * Convert a 4 byte vector to a long (for Packet Length)
	 */
	public static final long composeLong(Vector<Integer> array, int offset) {
		// Bytes are read big-endian: 00 01 02 03 gives 66051. The long first factor keeps a top
		// byte of 0x80 or more from overflowing int. Too few entries return 0.
		try {
			return
				array.get(offset + 0) * 0x1000000L
				+ array.get(offset + 1) * 0x10000
				+ array.get(offset + 2) * 0x100
				+ array.get(offset + 3);
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
	}
	/**
	 * Convert the data of 4 signals to a long
	 */
	public static final long composeLongFromSignals(Vector<I2CSignal> array, int offset) {
		// This uses the same big-endian layout over the signals' data values, and too few signals
		// return 0.
		try {
			return
				array.get(offset + 0).getData() * 0x1000000L +
				array.get(offset + 1).getData() * 0x10000 +
				array.get(offset + 2).getData() * 0x100 +
				array.get(offset + 3).getData();
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
	}
	/**
	 * Convert a 4 byte array to a long
	 */
	public static final long composeLong(Integer[] array, int offset) {
		try {
			return
				array[offset + 0] * 0x1000000L
				+ array[offset + 1] * 0x10000
				+ array[offset + 2] * 0x100
				+ array[offset + 3];
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
	}
	/**
	 * Convert the data of two signals to an int
	 */
	public static final int composeIntFromSignals(Vector<I2CSignal> array, int offset) {
		// Big-endian, so 0x12 then 0x34 gives 4660. There is no guard here, and a short input
		// throws.
		return array.get(offset + 0).getData() * 0x100 + array.get(offset + 1).getData();
	}
	/**
	 * Convert two bytes to an int
	 */
	public static final int composeInt(Integer[] array, int offset) {
		return array[offset + 0] * 0x100 + array[offset + 1];
	}


	/**
	 * Converts units of 100 usec into a timestamp string, like this:
	 * 00:00:00.0000
	 */
	public static final String getTimestampString(long hundredMicros) {
		StringBuffer buffer = new StringBuffer();
		long decimals, seconds, minutes, hours, days;
		// For example, 367512345 gives 10:12:31.2345. Each 864000000 units adds one to the "Nd "
		// prefix, and negative input gives negative fields.
		decimals = hundredMicros % 10000L;
		seconds = (hundredMicros / 10000L) % 60L;
		minutes = (hundredMicros / (10000L * 60L)) % 60L;
		hours = (hundredMicros / (10000L * 60L * 60L)) % 24L;
		days = (hundredMicros / (10000L * 60L * 60L * 24L));
		if(days > 0) {
			buffer.append(days);
			buffer.append("d ");
		}
		buffer.append(String.format("%02d:%02d:%02d.%04d", hours, minutes, seconds, decimals));
		return buffer.toString();
	}
	/**
	 * Converts units of 100 usec into a more human readable time format, like this:
	 * 12 sec, 10.0 msec
	 */
	public static final String getTimeString(long hundredMicros) {
		StringBuffer buffer = new StringBuffer();

		// Time fields
		double millis;
		long sec, min, hrs, dys;
		// For example, 120100 gives "12 sec, 10.0 msec", and zero gives an empty string.
		millis = (double)(hundredMicros % 10000L) / 10.0;
		sec = (hundredMicros / 10000) % 60L;
		min = (hundredMicros / 10000 / 60) % 60L;
		hrs = (hundredMicros / 10000 / 60 / 60) % 24L;
		dys = (hundredMicros / 10000 / 60 / 60 / 24);

		// Truncate leading zeros - <days>+
		if(dys > 0) {
			buffer.append(dys);
			buffer.append(" days");
			if(hrs > 0 || min > 0 || sec > 0 || millis > 0) {
				buffer.append(", ");
			}
		}

		// Hours
		if(hrs > 0) {
			buffer.append(hrs);
			buffer.append(" hrs");
			if(min > 0 || sec > 0 || millis > 0) {
				buffer.append(", ");
			}
		}

		// Minutes
		if(min > 0) {
			buffer.append(min);
			buffer.append(" min");
			if(sec > 0 || millis > 0) {
				buffer.append(", ");
			}
		}

		// Seconds
		if(sec > 0) {
			buffer.append(sec);
			buffer.append(" sec");
			if(millis > 0) {
				buffer.append(", ");
			}
		}

		// Milliseconds
		if(millis > 0) {
			buffer.append(millis);
			buffer.append(" msec");
		}

		return buffer.toString();
	}
	/**
	 * Converts the divisor value for the bus speed into the actual speed in kHz
	 */
	public static final String getSpeedString(int divisor) {
		// The speed is 49152 divided by the divisor, so 256 gives 192.00. A zero divisor shows an
		// empty cell.
		if(divisor != 0)
			return String.format("%3.2f", (float) 49152 / divisor);
		return "";
	}
}
