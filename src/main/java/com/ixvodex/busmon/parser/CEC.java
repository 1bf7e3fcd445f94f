package com.ixvodex.busmon.parser;

import com.ixvodex.std.CECConstants;

import java.text.DateFormatSymbols;
import java.util.Vector;

/** 
 * Provides static methods to return basic information about the CEC packet structure.
 */
public class CEC
{
	/**
	 * The byte at index holds a flag in bit 7 and a system type in bits 0-6. With the flag clear
	 * this reads index..index+6. With it set it reads index..index+4.
	 */
	public final static String getDigitalServiceIdentification(Vector<CECByte> cecBytes, int index)
	{
		boolean chanFlag;
		int dsi = cecBytes.get(index).getData();

		// if the channel bool is set then the next 4 bytes contain channel info
		if ((dsi & 0x80) == 0x80)
			chanFlag = true; 
		else
			chanFlag = false;

		// Bottom bits determine system type
		dsi = dsi & 0x7f;

		String dsiString = CECConstants.getDigitalBroadcastSystem(dsi);		
		if (chanFlag)
			dsiString += getChannelIdentifier(cecBytes,index+1);
		else 
			switch(dsi)
		{
		case 0x00:
		case 0x02:
		case 0x09:
		case 0x0a:
		case 0x08:
		case 0x18:
		case 0x19:
		case 0x1a:
		case 0x1b:
			// Each CECByte prints as two hex digits, so two bytes form one four-digit value. For
			// example 0x12 and 0x34 give "1234". A byte with no data prints as "I!".
			dsiString += " TSID=" + cecBytes.get(index+1) + cecBytes.get(index+2) + " SID=" + 
					cecBytes.get(index+3) + cecBytes.get(index+4) + " ONID=" + 
					cecBytes.get(index+5) + cecBytes.get(index+6); 
			break;
		case 0x01:
		case 0x10:
		case 0x11:
		case 0x12:
			dsiString += " TSID=" + cecBytes.get(index+1) + cecBytes.get(index+2) + " CID=" + 
					cecBytes.get(index+3) + cecBytes.get(index+4) + " RSVD=" + cecBytes.get(index+5) + 
					cecBytes.get(index+6); 
			break;
		default:
			// This replaces the broadcast system name rather than appending to it.
			dsiString = "Unknown Digital Service Identifier " + cecBytes.get(index).getData();
		}

		return dsiString;
	}

	public static final String getChannelIdentifier(Vector<CECByte> cecBytes, int index){

		int format = cecBytes.get(index).getData();
		int major = 0;
		int minor = 0;
		String local;

		// major is 10 bits: the low two bits of the format byte, then the next byte. For example
		// format 0x09 with 0x2C gives 1*256+44 = 300, and 0x09>>2 = 2 selects the two-part form.
		// minor is a 16-bit big-endian value.
		major = ( (format&0x03) * 256 ) + cecBytes.get(index+1).getData();
		minor = ( cecBytes.get(index+2).getData() * 256 ) + cecBytes.get(index+3).getData();

		int type = format >> 2; // top six bits are the format code.
		switch(type)
		{
		case 0x01: // One part      
			local = "  One part:           "+ minor;
			break;
		case 0x02: // Two parts
			local = "  Two parts:          " + major + "." + minor;
			break;
		default:
			local = "Unknown channel number format";
		}

		return local;
	}

	public final static String getAnalogueServiceIdentification(Vector<CECByte> cecBytes, int index) {

		String local = "\n";
		int broadType = cecBytes.get(index).getData();
		// Big-endian 16-bit raw value, for example 0x01,0x02 gives 258 before getAnalogFrequency
		// converts it.
		int freq = (cecBytes.get(index+1).getData()) * 256 + cecBytes.get(index+2).getData();
		int sys = cecBytes.get(index+3).getData();

		local = local.concat(
				"    Broadcast Type:   " + CECConstants.getAnalogBroadcastType(broadType) +
				"\n    Frequency:        " + CECConstants.getAnalogFrequency(freq) + "MHz" +
				"\n    Broadcast System: " + CECConstants.getAnalogBroadcastSystem(sys));

		return local;
	}

	public final static String getLanguage(Vector<CECByte> cecBytes, int index)
	{
		String local = cecBytes.get(index).toAscii() +
				cecBytes.get(index+1).toAscii() +
				cecBytes.get(index+2).toAscii();

		return local;
	}

	/**
	 * Format the physical address information from integers to hexadecimal.
	 * 
	 * Output values are printed as hexadecimal, and divide the address into network, 
	 * primary, secondary, and tertiary levels, for example 1.2.3.4
	 * 
	 * @param cecBytes - Byte array contains physical address information
	 * @return String - contains the formated values of the physical address
	 */
	public final static String getPhysicalAddress(Vector<CECByte> cecBytes, int index){
		int pa1 = cecBytes.get(index).getData();
		int pa2 = cecBytes.get(index+1).getData();
		return String.format("%01X.%01X.%01X.%01X",pa1>>4,pa1%16,pa2>>4,pa2%16);
	}


	/**
	 * Return the packet data interpreted as an ASCII string.
	 * 
	 * @param cecBytes - byte array of packet data
	 * @param limit - Maximum byte length of the packet data
	 * @return String - contains the ASCII string from packet 
	 */
	public final static String getRemainderAsString(Vector<CECByte> cecBytes, int index, int limit){
		StringBuffer remainder = new StringBuffer();
		int end = cecBytes.size();
		// Stops after limit bytes or at the end of the vector, whichever comes first. An index at
		// or past the end gives "".
		if (index+limit < end ) {
			end = index+limit;
		}
		for (int i = index; i < end; i++) 
		{
			remainder.append(cecBytes.get(i).toAscii());
		}

		return remainder.toString();
	}


	public final static String getRecordSource(Vector<CECByte> cecBytes, int index)
	{
		StringBuffer sb = new StringBuffer();

		switch(cecBytes.get(index).getData()) {
		case 0x01: // Own Source
			sb.append("Own Source");
			break;

		case 0x02: // Digital Service
			sb.append("Digital Service");
			sb.append("\n  Digital Service ID: ");
			// The size checks count the type byte plus the payload: digital needs index+8,
			// analogue index+5, plug index+2 and physical address index+3.
			if (cecBytes.size() >= index+8)
				sb.append(getDigitalServiceIdentification(cecBytes,index+1));
			else
				sb.append("ERROR: None given");
			break;

		case 0x03: // Analogue Service
			sb.append("Analogue Service");
			sb.append("\n  Analogue Service ID:");
			if (cecBytes.size() >= index+5)
				sb.append(getAnalogueServiceIdentification(cecBytes,index+1));
			else
				sb.append("ERROR: None given");
			break;

		case 0x04: // External Plug
			sb.append("External Plug");
			sb.append("\n  Plug Number:        ");
			if (cecBytes.size() >= index+2)
				sb.append(cecBytes.get(index+1).getData());
			else
				sb.append("ERROR: None given");
			break;

		case 0x05: // External Physical Address
			sb.append("External Physical Address");
			sb.append("\n  Physical Address:   ");
			if (cecBytes.size() >= index+3)
				sb.append(getPhysicalAddress(cecBytes,index+1));
			else
				sb.append("ERROR: None given");
			break;

		default:
			sb.append("Unknown Rec Source Type " + cecBytes.get(index).getData());
			break;
		}

		return sb.toString();
	}

	public final static String getTunerDeviceInfo(Vector<CECByte> cecBytes, int index)
	{

		StringBuffer sb = new StringBuffer();
		int tunerDevice = cecBytes.get(index).getData();


		// Bit 7 is the recording flag. "B" or "Not b" joins "eing used" to read "Being used" or
		// "Not being used".
		if ((tunerDevice & 0x80) == 0x80)
			sb.append("B");
		else
			sb.append("Not b");

		sb.append("eing used for recording, ");
		// Unlike getRecordSource, there is no size check here, so too few bytes makes Vector.get
		// throw.
		switch(tunerDevice & 0x7F) {
		case 0x00: // Displaying Digital Tuner
			sb.append("Displaying Digital Tuner\n");
			sb.append(getDigitalServiceIdentification(cecBytes,index+1));
			break;
		case 0x01: // Not Displaying Tuner
			sb.append("Not displaying Tuner");
			break;
		case 0x02: // Displaying Analogue Tuner
			sb.append("Displaying Analogue Tuner\n");
			sb.append(getAnalogueServiceIdentification(cecBytes,index+1));
			break;
		default:
			sb.append("Unknown Tuner Display Info 0x" + Integer.toHexString(tunerDevice));
			break;
		}

		return sb.toString();
	}


	public final static String getVendorID(Vector<CECByte> cecBytes, int index)
	{
		// Three bytes give six hex digits, for example 0x12,0x34,0x56 gives "0x123456".
		return String.format("0x%02X%02X%02X",
				cecBytes.get(index).getData(),
				cecBytes.get(index+1).getData(),
				cecBytes.get(index+2).getData());		
	}


	public final static String getTime(Vector<CECByte> cecBytes, int index, boolean extended){

		// Both bytes are BCD, so 0x23 reads as 23. extended allows hours up to 99 instead of 23.
		int hour=CECConstants.convertBCDtoDecimal(cecBytes.get(index).getData());  
		int minutes=CECConstants.convertBCDtoDecimal(cecBytes.get(index+1).getData());

		String result = hour+":";
		if (minutes <10)
			result += "0";
		result += minutes;

		if (( !extended && hour>23)||( extended && hour>99)||minutes>59)
			result = "Invalid time (" + result + ")";

		return result;
	}


	/**
	 * Return the day of month, month of year and start time interpreted from the packet.
	 * 
	 * @param cecBytes - Byte array containing packet data.
	 * @return String - formatted date and start time information.
	 */
	public final static String getDate(Vector<CECByte> cecBytes, int index)
	{
		String result = "    Day of Month:     ";

		int day = cecBytes.get(index).getData();
		// An out-of-range day is still printed, with "Invalid" in front of it.
		if (day > 31 || (day == 0))
			result += "Invalid ";

		result += day;

		result += "\n    Month of Year:    ";
		int month = cecBytes.get(index + 1).getData();
		if (month > 12 || (month == 0))
			result += "Invalid " + month;
		else {
			month-=1; // January is represented by 1.
			// Month names come from the default locale.
			String[] mList = new DateFormatSymbols().getMonths();

			if (month >=0 && month <=11)
				result += mList[month];
		}

		result += "\n    Start time:       ";
		result += getTime(cecBytes,index+2,false);

		return result;
	}
}
