package com.ixvodex.busmon.parser;

/**
 * The CEC BitPeriod represents the momentary state of a single CEC bit.
 * </p>
 * BitPeriods represent an unchanging state of data, whether that is high or low. 
 * 
 */
public class CECBit
{
	protected int monitorID;
	protected long timestamp;
	protected long highPeriod;
	protected long lowPeriod;
	protected long rawData; // contains the original raw data as received.
			
	protected boolean bInvalid;
	protected boolean bData;
	protected boolean bValue;
	protected boolean bStartSignal;
	protected boolean bIdlePresent;
	protected boolean bErrorSignal;

	/**
	 * data packs the high period in bits 20-31 and the low period in bits 8-19. For example
	 * 0x0B403C00 gives high 180 and low 60: a data 1 with a valid total of 240.
	 */
	public CECBit(int id, long time, long data)
	{
		rawData = data;
		monitorID = id;
		timestamp = time;
		highPeriod = (data >> 20) & 0x0fffL;
		lowPeriod = (data >> 8) & 0x0fffL;
		
		long period = highPeriod + lowPeriod;
		bInvalid = false;
		bData = false;
		bValue = false;
		bStartSignal = false;
		bIdlePresent = false;
		bErrorSignal = false;

		// classify the bit by the length of its low period
		if (lowPeriod < 40)
			bInvalid = true;
		else if (lowPeriod < 81)
		{
			bData = true;
			bValue = true;
		}
		else if (lowPeriod < 130)
		{
			bData = true;
			bInvalid = true;
			if (lowPeriod < 105)
				bValue = true;
			else
				bValue = false;
		}
		else if (lowPeriod < 171)
		{
			bData = true;
			bValue = false;
		}
		else if (lowPeriod < 336) // Invalid between valid signals T1_0 & Error
		{
			bInvalid = true;
		}
		else if (lowPeriod < 350)
		{
			bErrorSignal = true;
		}
		else if (lowPeriod < 391 && period < 471) // Start bit signal
		{
			bStartSignal = true;
		}
		else if (lowPeriod < 384) // error continuing to line
		{
			bErrorSignal = true;
		}
		else // signal too long
		{
			bInvalid = true;
		}

		if (bData) 
		{
			// A data bit's total is valid at 205-275. A total of 720 or more means line idle
			// follows the bit, and anything between is invalid.
			if ((period < 205) || ((period > 275) && (period < 720)))
			{
				bInvalid = true;
			}
			else if (period >= 720)
			{
				bIdlePresent = true;
			}
		}

		// An error signal counts as valid only when the line then stays idle up to a total of 720.
		if ((bErrorSignal) && period < 720)
		{
			bInvalid = true;
		}
	}
	
	
	public long getRawData()
	{
		return rawData;
	}
	
	public boolean isInvalid()
	{
		return bInvalid;
	}

	public boolean isData()
	{
		return bData;
	}

	public boolean value()
	{
		return bValue;
	}

	public boolean isStart()
	{
		return bStartSignal;
	}

	public boolean isErrorSignal()
	{
		return bErrorSignal;
	}

	public boolean containsIdle()
	{
		return bIdlePresent;
	}

	// Getters and utility functions
	
	public long getHighPeriod()
	{
		return highPeriod;
	}

	public long getLowPeriod()
	{
		return lowPeriod;
	}
	
	public long getTotalPeriod()
	{
		return highPeriod + lowPeriod;
	}
	
	public String getPeriodString()
	{
		return String.format("%5.2f  | %5.2f  | %s | %s | %s ",
				lowPeriod/100f, highPeriod/100f,
				isInvalid() ? "BAD": "---",
				isData() ? " Y ": " N ",
				isErrorSignal() ? "ERR": isStart() ? " S " : value() ? " 1 " : " 0 ");
	}

	public int getMonitorID()
	{
		return monitorID;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}

}
