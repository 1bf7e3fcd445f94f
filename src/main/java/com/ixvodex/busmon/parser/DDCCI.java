/*
 * Turns raw DDC/CI bytes captured from the bus into readable text, with every method static and no
 * fields, so calls share no state and can come in any order. getCommandName and isLegalCommand
 * work over one set of command bytes: the first names a byte and the second only reports whether
 * it is in the set. getShortOpcodeName and getOpcodeName map VCP opcode bytes to abbreviated and
 * full labels. Both sort unlisted opcodes into unknown ones below 0xE0 and manufacturer ones from
 * 0xE0 up. getArgumentString decodes a 16-bit argument for a given opcode, mostly by its high
 * byte, and falls back to plain decimal; for opcode 0x52 it calls back into getOpcodeName.
 */
package com.ixvodex.busmon.parser;

/**
 * Declared abstract and holds only static lookups, so nothing here is meant to be built as an
 * object; every caller goes through the class name.
 */
public abstract class DDCCI
{

	// Returns the command name of byteval, or 'Unknown Command XX' if it is not a known command
	public static String getCommandName(int byteval)
	{
		// Only the low eight bits pick a case, so a sign-extended Java byte such as (byte)0xE3,
		// which arrives as -29, still matches 0xE3 and gives "Capabilities Reply". Any byte not
		// listed reaches the default, which prints it as two upper-case hex digits, e.g. 0x05
		// gives "Unknown Command 05".
		switch ( byteval & 0xFF )
		{
			// DDC Monitor Commands
			case 0x01:	return "Get VCP Feature";
			case 0x02:	return "VCP Feature Reply";
			case 0x03:	return "Set VCP Feature";
			case 0x06:	return "Timing Message";
			case 0x07:	return "Get Timing Report";
			case 0x0C:	return "Save Current Settings";
				
			case 0xA1:	return "Application Test Reply";
			case 0xB1:	return "Application Test";

			// Command bytes and VCP opcode bytes are separate number spaces: 0xBE names a command
			// here, while getOpcodeName maps the same value to a DPVL control.
			case 0xBE:	return "Null DDC/CI Message";
		
			// Table commands
			case 0xE2:	return "Table Read";
			case 0xE3:	return "Capabilities Reply";
			case 0xE7:	return "Table Write";

			// Capabilities request
			case 0xF3:	return "Capabilities Request Command";

			// For any byte that doesn't correspond to a command
			default:	return "Unknown Command " + String.format("%02X", byteval & 0xFF );
		}
	}

	// Function to return a boolean -- is the supplied byte value and legal command?
	public static boolean isLegalCommand( int byteval )
	{
		// Accepts exactly the thirteen bytes that getCommandName names, so it is true precisely
		// when getCommandName would not return an "Unknown Command" label. Adding a command to one
		// switch without the other breaks that match. The same 0xFF mask applies, so negative byte
		// values are accepted by their low eight bits.
		switch ( byteval & 0xFF )
		{
		// DDC Monitor Commands
		case 0x01:	// Get VCP Feature
		case 0x02:	// VCP Feature Reply
		case 0x03:	// Set VCP Feature
		case 0x06:	// Timing Message
		case 0x07:	// Get Timing Report
		case 0x0C:	// Save Current Settings
			
		case 0xA1:	// Application Test Reply
		case 0xB1:	// Application Test

		case 0xBE:	// Null DDC/CI Message
		
		// Table commands
		case 0xE2:	// Table Read
		case 0xE3:	// Capabilities Reply
		case 0xE7:	// Table Write

		// Capabilities request
		case 0xF3:	// Capabilities Request Command
			// All the cases above fall through to this single return, so a new legal command only
			// needs another case label placed before it.
			return true;

		default:	return false;
		}
	}

	// Short opcode names
	public static String getShortOpcodeName( int byteval )
	{
		// Lists the same opcodes in the same order as getOpcodeName, with shorter labels for tight
		// display columns. Two opcodes share a label here: 0x1E and 0xA2 both return "Auto Setup",
		// while the full names tell them apart. As with the command lookup, the mask makes the
		// sign of a byte argument irrelevant.
		switch ( byteval & 0xFF )
		{
			case 0x01:	return "Degauss";
			case 0x02:	return "New Ctrl Value";
			case 0x03:	return "Soft Ctrls";
			case 0x04:	return "Rst Fac Def";
			case 0x05:	return "Rst Fac Lum/Con";
			case 0x06:	return "Rst Fac Geom";
			case 0x08:	return "Rst Fac Color";
			case 0x0A:	return "Rst Fac TV";
			case 0x0B:	return "Clr Temp Inc";
			case 0x0C:	return "Clr Temp Req";
			case 0x0E:	return "Clock";
			case 0x10:	return "Luminance";
			case 0x11:	return "Flesh Tone Enh";
			case 0x12:	return "Contrast";
			case 0x13:	return "Backlt Ctrl";
			case 0x14:	return "Sel Clr Preset";
			case 0x16:	return "RED Video Gain";
			case 0x17:	return "Clr Vis Comp";
			case 0x18:	return "GRN Video Gain";
			case 0x1A:	return "BLU Video Gain";
			case 0x1C:	return "Focus";
			case 0x1E:	return "Auto Setup";
			case 0x1F:	return "Auto Clr Setup";
			case 0x20:	return "H Pos";
			case 0x22:	return "H Size";
			case 0x24:	return "H Pin";
			case 0x26:	return "H Pin Bal";
			case 0x28:	return "H Conv R/B";
			case 0x29:	return "H Conv M/G";
			case 0x2A:	return "H Lin";
			case 0x2C:	return "H Lin Bal";
			case 0x2E:	return "Gray Scale Exp";
			case 0x30:	return "V Pos";
			case 0x32:	return "V Size";
			case 0x34:	return "V Pin";
			case 0x36:	return "V Pin Bal";
			case 0x38:	return "V Conv R/B";
			case 0x39:	return "V Conv M/G";
			case 0x3A:	return "V Lin";
			case 0x3C:	return "V Lin Bal";
			case 0x3E:	return "Clock Phase";
			case 0x40:	return "H Prlgram";
			case 0x41:	return "V Prlgram";
			case 0x42:	return "H Key";
			case 0x43:	return "V Key";
			case 0x44:	return "Rotation";
			case 0x46:	return "Top Cnr Flare";
			case 0x48:	return "Top Cnr Hook";
			case 0x4A:	return "Bot Cnr Flare";
			case 0x4C:	return "Bot Cnr Hook";
			case 0x52:	return "Actv Ctrl";
			case 0x54:	return "Perf Presvn";
			case 0x56:	return "H Moire";
			case 0x58:	return "V Moire";
			case 0x59:	return "6 Axis Sat RED";
			case 0x5A:	return "6 Axis Sat YEL";
			case 0x5B:	return "6 Axis Sat GRN";
			case 0x5C:	return "6 Axis Sat CYN";
			case 0x5D:	return "6 Axis Sat BLU";
			case 0x5E:	return "6 Axis Sat MAG";
			case 0x60:	return "Input Src";
			case 0x62:	return "Audio: Spk Vol";
			case 0x64:	return "Audio: Mic Vol";
			case 0x66:	return "Amb Light Sensor";
			case 0x6C:	return "RED Vid Blk Lvl";
			case 0x6E:	return "GRN Vid Blk Lvl";
			case 0x70:	return "BLU Vid Blk Lvl";
			case 0x72:	return "Gamma";
			case 0x73:	return "LUT Size";
			case 0x74:	return "Point LUT Op";
			case 0x75:	return "Block LUT Op";
			case 0x76:	return "RPC";
			case 0x78:	return "EDID Op";
			case 0x7C:	return "Adjust Zoom";
			case 0x82:	return "H Mirror";
			case 0x84:	return "V Mirror";
			case 0x86:	return "Disp Scale";
			case 0x87:	return "Sharpness";
			case 0x88:	return "Vel Scan Mod";
			case 0x8A:	return "Color Sat";
			case 0x8B:	return "TV-Channel";
			case 0x8C:	return "TV-Sharpness";
			case 0x8D:	return "Audio Mute";
			case 0x8E:	return "TV-Contrast";
			case 0x8F:	return "Audio Treble";
			case 0x90:	return "Hue";
			case 0x91:	return "Audio Bass";
			case 0x92:	return "TV-Blk Lvl/Lum";
			case 0x93:	return "Audio Bal L/R";
			case 0x94:	return "Audio: St Mode";
			case 0x95:	return "Win Pos (TL_X)";
			case 0x96:	return "Win Pos (TL_Y)";
			case 0x97:	return "Win Pos (BR_X)";
			case 0x98:	return "Win Pos (BR_Y)";
			case 0x9A:	return "Win Bkgrd";
			case 0x9B:	return "6 Axis Hue RED";
			case 0x9C:	return "6 Axis Hue YLW";
			case 0x9D:	return "6 Axis Hue GRN";
			case 0x9E:	return "6 Axis Hue CYN";
			case 0x9F:	return "6 Axis Hue BLU";
			case 0xA0:	return "6 Axis Hue MAG";
			case 0xA2:	return "Auto Setup";
			case 0xA4:	return "Window Ctrl";
			case 0xA5:	return "Window Sel";
			case 0xAA:	return "Screen Orient";
			case 0xAC:	return "H Freq";
			case 0xAE:	return "V Freq";
			case 0xB0:	return "Settings";

			case 0xB2:	return "Flat Pnl Subpxl Layout";
			case 0xB6:	return "Disp Tech Type";
			case 0xB7:	return "DPVL Mon Status";
			case 0xB8:	return "DPVL Pkt Count";
			case 0xB9:	return "DPVL Mon X Org";
			case 0xBA:	return "DPVL Mon Y Org";
			case 0xBB:	return "DPVL Hdr Err Cnt";
			case 0xBC:	return "DPVL Body CRC Err Cnt";
			case 0xBD:	return "DPVL Client ID";
			case 0xBE:	return "DPVL Link Ctrl";

			case 0xC0:	return "Disp Usage Time";
			case 0xC2:	return "Disp Descr Len";
			case 0xC3:	return "Xmit Disp Descr";
			case 0xC4:	return "Display 'Disp Descr'";
			case 0xC6:	return "App Ena Key";
			case 0xC7:	return "Disp Ena Key";
				
			case 0xC8:	return "Disp Ctrlr Type";
			case 0xC9:	return "Disp FW Lvl";
			case 0xCA:	return "OSD";
			case 0xCC:	return "OSD Lang";
			case 0xCD:	return "Status Ind";
			case 0xCE:	return "Aux Disp Size";
			case 0xCF:	return "Aux Disp Data";
			case 0xD0:	return "Output Sel";
			case 0xD4:	return "Stereo Video";
			case 0xD6:	return "Power Mode";
			case 0xD7:	return "Aux Pwr Output";

			case 0xDA:	return "Scan Mode";
			case 0xDC:	return "Display App";
			case 0xDE:	return "Op Mode";
			case 0xDF:	return "VCP Vers";

			default:
				{
					// Unlisted opcodes are split at 0xE0. 0x07 gives "Unk Opcode 07", and 0xE5
					// gives "Mfr Opcode E5" because every value from 0xE0 to 0xFF lands in the
					// second branch.
					if ( ( byteval & 0xFF ) < 0xE0 )
					{
						return "Unk Opcode " + String.format("%02X", byteval & 0xFF );
					}
					else
					{
						return "Mfr Opcode " + String.format("%02X", byteval & 0xFF );
					}
				}
		}
	}

	// Returns the opcode name of byteval, or an unknown / manufacturer specific label
	public static String getOpcodeName( int byteval )
	{
		// Full-length counterpart of getShortOpcodeName, keyed on the same masked byte.
		// getArgumentString also calls it to name the opcode carried in the high byte of an Active
		// Control argument.
		switch ( byteval & 0xFF )
		{
			case 0x01:	return "Degauss";
			case 0x02:	return "New Control Value";
			case 0x03:	return "Soft Controls";
			case 0x04:	return "Restore Factory Defaults";
			case 0x05:	return "Restore Factory Luminance/Contrast Defaults";
			case 0x06:	return "Restore Factory Geometry Defaults";
			case 0x08:	return "Restore Factory Color Defaults";
			case 0x0A:	return "Restore Factory TV Defaults";
			case 0x0B:	return "Color Temperature Increment";
			case 0x0C:	return "Color Temperature Request";
			case 0x0E:	return "Clock";
			case 0x10:	return "Luminance";
			case 0x11:	return "Flesh Tone Enhancement";
			case 0x12:	return "Contrast";
			case 0x13:	return "Backlight Control";
			case 0x14:	return "Select Color Preset";
			case 0x16:	return "Red Video Gain (Drive)";
			case 0x17:	return "User Color Vision Compensation";
			case 0x18:	return "Green Video Gain (Drive)";
			case 0x1A:	return "Blue Video Gain (Drive)";
			case 0x1C:	return "Focus";
			case 0x1E:	return "Auto Setup";
			case 0x1F:	return "Auto Color Setup";
			case 0x20:	return "Horizontal Position (Phase)";
			case 0x22:	return "Horizontal Size";
			case 0x24:	return "Horizontal Pincushion";
			case 0x26:	return "Horizontal Pincushion Balance";
			case 0x28:	return "Horizontal Convergence R/B";
			case 0x29:	return "Horizontal Convergence M/G";
			case 0x2A:	return "Horizontal Linearity";
			case 0x2C:	return "Horizontal Linearity Balance";
			case 0x2E:	return "Gray Scale Expansion";
			case 0x30:	return "Vertical Position (Phase)";
			case 0x32:	return "Vertical Size";
			case 0x34:	return "Vertical Pincushion";
			case 0x36:	return "Vertical Pincushion Balance";
			case 0x38:	return "Vertical Convergence R/B";
			case 0x39:	return "Vertical Convergence M/G";
			case 0x3A:	return "Vertical Linearity";
			case 0x3C:	return "Vertical Linearity Balance";
			case 0x3E:	return "Clock Phase";
			case 0x40:	return "Horizontal Parallelogram";
			case 0x41:	return "Vertical Parallelogram";
			case 0x42:	return "Horizontal Keystone";
			case 0x43:	return "Vertical Keystone";
			case 0x44:	return "Rotation";
			case 0x46:	return "Top Corner Flare";
			case 0x48:	return "Top Corner Hook";
			case 0x4A:	return "Bottom Corner Flare";
			case 0x4C:	return "Bottom Corner Hook";
			case 0x52:	return "Active Control";
			case 0x54:	return "Performance Preservation";
			case 0x56:	return "Horizontal Moire";
			case 0x58:	return "Vertical Moire";
			case 0x59:	return "6 Axis Saturation Control: Red";
			case 0x5A:	return "6 Axis Saturation Control: Yellow";
			case 0x5B:	return "6 Axis Saturation Control: Green";
			case 0x5C:	return "6 Axis Saturation Control: Cyan";
			case 0x5D:	return "6 Axis Saturation Control: Blue";
			case 0x5E:	return "6 Axis Saturation Control: Magenta";
			case 0x60:	return "Input Source";
			case 0x62:	return "Audio: Speaker Volume";
			case 0x64:	return "Audio: Microphone Volume";
			case 0x66:	return "Ambient Light Sensor";
			case 0x6C:	return "Red Video Black Level";
			case 0x6E:	return "Green Video Black Level";
			case 0x70:	return "Blue Video Black Level";
			case 0x72:	return "Gamma";
			case 0x73:	return "LUT Size";
			case 0x74:	return "Single Point LUT Operation";
			case 0x75:	return "Block LUT Operation";
			case 0x76:	return "Remote Procedure Call";
			case 0x78:	return "EDID Operation";
			case 0x7C:	return "Adjust Zoom";
			case 0x82:	return "Horizontal Mirror (Flip)";
			case 0x84:	return "Vertical Mirror (Flip)";
			case 0x86:	return "Display Scaling";
			case 0x87:	return "Sharpness";
			case 0x88:	return "Velocity Scan Modulation";
			case 0x8A:	return "Color Saturation";
			case 0x8B:	return "TV-Channel Up/Down";
			case 0x8C:	return "TV-Sharpness";
			case 0x8D:	return "Audio Mute";
			case 0x8E:	return "TV-Contrast";
			case 0x8F:	return "Audio Treble";
			case 0x90:	return "Hue";
			case 0x91:	return "Audio Bass";
			case 0x92:	return "TV-Black Level/Luminance";
			case 0x93:	return "Audio Balance L/R";
			case 0x94:	return "Audio: Stereo Mode";
			case 0x95:	return "Window Position (TL_X)";
			case 0x96:	return "Window Position (TL_Y)";
			case 0x97:	return "Window Position (BR_X)";
			case 0x98:	return "Window Position (BR_Y)";
			case 0x9A:	return "Window Background";
			case 0x9B:	return "6 Axis Hue Control: Red";
			case 0x9C:	return "6 Axis Hue Control: Yellow";
			case 0x9D:	return "6 Axis Hue Control: Green";
			case 0x9E:	return "6 Axis Hue Control: Cyan";
			case 0x9F:	return "6 Axis Hue Control: Blue";
			case 0xA0:	return "6 Axis Hue Control: Magenta";
			case 0xA2:	return "Auto Setup On / Off";
			case 0xA4:	return "Window Control On / Off";
			case 0xA5:	return "Window Select";
			case 0xAA:	return "Screen Orientation";
			case 0xAC:	return "Horizontal Frequency";
			case 0xAE:	return "Vertical Frequency";
			case 0xB0:	return "Settings";

			case 0xB2:	return "Flat Panel Sub-Pixel Layout";
			case 0xB6:	return "Display Technology Type";
			case 0xB7:	return "DPVL Monitor Status";
			case 0xB8:	return "DPVL Packet Count";
			case 0xB9:	return "DPVL Monitor X Origin";
			case 0xBA:	return "DPVL Monitor Y Origin";
			case 0xBB:	return "DPVL Header Error Count";
			case 0xBC:	return "DPVL Body CRC Error Count";
			case 0xBD:	return "DPVL Client ID";
			case 0xBE:	return "DPVL Link Control";

			case 0xC0:	return "Display Usage Time";
			case 0xC2:	return "Display Descriptor Length";
			case 0xC3:	return "Transmit Display Descriptor";
			case 0xC4:	return "Enable Display of 'Display Descriptor'";
			case 0xC6:	return "Application Enable Key";
			case 0xC7:	return "Display Enable Key";
				
			case 0xC8:	return "Display Controller Type";
			case 0xC9:	return "Display Firmware Level";
			case 0xCA:	return "OSD";
			case 0xCC:	return "OSD Language";
			case 0xCD:	return "Status Indicators";
			case 0xCE:	return "Auxiliary Display Size";
			case 0xCF:	return "Auxiliary Display Data";
			case 0xD0:	return "Output Select";
			case 0xD4:	return "Stereo Video Mode";
			case 0xD6:	return "Power Mode";
			case 0xD7:	return "Auxiliary Power Output";

			case 0xDA:	return "Scan Mode";
			case 0xDC:	return "Display Application";
			case 0xDE:	return "Operation Mode";
			case 0xDF:	return "VCP Version";

			default:
				{
					// Uses the same 0xE0 split as the short form, so 0x50 gives "Unknown Opcode
					// 50" and 0xF0 gives "Manufacturer Specific Opcode F0".
					if ( ( byteval & 0xFF ) < 0xE0 )
					{
						return "Unknown Opcode " + String.format("%02X", byteval & 0xFF );
					}
					else
					{
						return "Manufacturer Specific Opcode " + String.format("%02X", byteval & 0xFF );
					}
				}
		}
	}

	/**
	 * Chooses a decoding by opcode and returns text for the argument. Enumerated controls read
	 * only the high byte, and some composite ones combine it with the low byte. A few use the
	 * whole argument, and everything unmatched is printed in decimal. It never returns null,
	 * because each case and the default end in a return.
	 */
	public static String getArgumentString( int opcode, int argument )
	{
		// Splits the 16-bit argument into its two bytes: 0x1234 gives hibyte 0x12 and lobyte 0x34.
		// The mask after the shift keeps both in 0..255 whatever the upper bits hold. Branches
		// that format the raw argument still see those upper bits.
		int hibyte = ( argument >> 8 ) & 0xFF;
		int lobyte = argument & 0xFF;

		// The opcode is not masked here, unlike in the name lookups, so it must be passed as
		// 0..255. A sign-extended byte such as -30 matches none of the cases from 0x80 up and
		// falls to the decimal default.
		switch( opcode )
		{
			case 0x01:	// Degauss
				{
					// Any nonzero high byte triggers the cycle, so 0x0100 and 0xFF00 both give
					// "Perform Cycle". 0x00FF gives "Ignore" because the low byte is never read.
					if ( hibyte == 0x00 )
					{
						return "Ignore";
					}
					else
					{
						return "Perform Cycle";
					}
				}

			case 0x02:	// New Control Value
				{
					// Only 0x01, 0x02 and 0xFF have meanings; a zero high byte falls into
					// "Reserved".
					switch ( hibyte )
					{
						case 0x01:	return "No new control value";
						case 0x02:	return "New control value saved";
						case 0xFF:	return "No user controls present";
						default:	return "Reserved";
					}
				}

			case 0x03:	// Soft Controls, or what the 'active' button value is
				{
					// High byte 0 means no button, 1 to 7 name a button and 0xFF means none are
					// present. So 0x0300 gives "Button 3 active", and 0x0800 gives "Reserved".
					switch ( hibyte )
					{
						case 0x00:	return "No button active";
						case 0x01:	return "Button 1 active";
						case 0x02:	return "Button 2 active";
						case 0x03:	return "Button 3 active";
						case 0x04:	return "Button 4 active";
						case 0x05:	return "Button 5 active";
						case 0x06:	return "Button 6 active";
						case 0x07:	return "Button 7 active";
						case 0xFF:	return "No controls present";
						default:	return "Reserved";
					}
				}

			// Factory resets
			case 0x04:
			case 0x05:
			case 0x06:
			case 0x08:
			case 0x0A:
				{
					// The five factory-reset opcodes share the Degauss rule: a zero high byte
					// ignores the request and any other value executes it, whatever the low byte
					// holds.
					if ( hibyte == 0 )
					{
						return "Ignore";
					}
					else
					{
						return "Execute";
					}
				}

			case 0x0B:	// Color Temperature Increment
				{
					// The test is on the whole argument, not on one byte. 100 gives "100 K" and
					// 5000 gives "5000 K", while 0 and 5001 give "Invalid Value 0" and "Invalid
					// Value 5001".
					if ( argument != 0x00 && argument <= 5000 )
					{
						return String.format("%d K", argument);
					}
					else
					{
						return "Invalid Value " + argument;
					}
				}
				
			case 0x11:	// Flesh Tone Enhancement
				{
					// High bytes 0 to 4 are named and anything else is "Reserved"; the low byte is
					// ignored.
					switch ( hibyte )
					{
						case 0x00:	return "Off";
						case 0x01:	return "Enhancement 1";
						case 0x02:	return "Enhancement 2";
						case 0x03:	return "Demo Mode";
						case 0x04:	return "User Mode";
						default:	return "Reserved";
					}
				}

			case 0x14:	// Select Color Preset
				{
					// Starts from the invalid-tolerance text because the switch below has no
					// default. A high byte of 11 or more keeps it, e.g. 0x0C05 gives "Invalid
					// Tolerance 12, 6500 K".
					String msg = "Invalid Tolerance " + hibyte;
					switch ( hibyte )
					{
						case 0:		msg = "Relative Scale";		break;
						case 1:		msg = "1% Tolerance";		break;
						case 2:		msg = "2% Tolerance";		break;
						case 3:		msg = "3% Tolerance";		break;
						case 4:		msg = "4% Tolerance";		break;
						case 5:		msg = "5% Tolerance";		break;
						case 6:		msg = "6% Tolerance";		break;
						case 7:		msg = "7% Tolerance";		break;
						case 8:		msg = "8% Tolerance";		break;
						case 9:		msg = "9% Tolerance";		break;
						case 10:	msg = "10% Tolerance";		break;
					}

					// The high byte picks which meaning the low byte's preset numbers carry. A
					// zero high byte reads presets 3 to 10 as an eight-step warm-to-cool bar, so
					// 0x0005 gives "Relative Scale, Warm |--#-----| Cool". Any nonzero high byte
					// reads them as fixed kelvin values, so 0x0205 gives "2% Tolerance, 6500 K". A
					// low byte outside 1..13 appends nothing.
					if ( hibyte == 0 )
					{
						switch ( lobyte )
						{
							case 1:		msg = msg + ", sRGB";					break;
							case 2:		msg = msg + ", Display Native";			break;
							case 3:		msg = msg + ", Warm |#-------| Cool";	break;
							case 4:		msg = msg + ", Warm |-#------| Cool";	break;
							case 5:		msg = msg + ", Warm |--#-----| Cool";	break;
							case 6:		msg = msg + ", Warm |---#----| Cool";	break;
							case 7:		msg = msg + ", Warm |----#---| Cool";	break;
							case 8:		msg = msg + ", Warm |-----#--| Cool";	break;
							case 9:		msg = msg + ", Warm |------#-| Cool";	break;
							case 10:	msg = msg + ", Warm |-------#| Cool";	break;
							case 11:	msg = msg + ", User 1";					break;
							case 12:	msg = msg + ", User 2";					break;
							case 13:	msg = msg + ", User 3";					break;
						}
					}
					else
					{
						switch ( lobyte )
						{
							case 1:		msg = msg + ", sRGB";			break;
							case 2:		msg = msg + ", Display Native";break;
							case 3:		msg = msg + ", 4000 K";		break;
							case 4:		msg = msg + ", 5000 K";		break;
							case 5:		msg = msg + ", 6500 K";		break;
							case 6:		msg = msg + ", 7500 K";		break;
							case 7:		msg = msg + ", 8200 K";		break;
							case 8:		msg = msg + ", 9300 K";		break;
							case 9:		msg = msg + ", 10000 K";		break;
							case 10:	msg = msg + ", 11500 K";		break;
							case 11:	msg = msg + ", User 1";			break;
							case 12:	msg = msg + ", User 2";			break;
							case 13:	msg = msg + ", User 3";			break;
						}
					}

					return msg;
				}

			case 0x1E:	// Auto Setup
			case 0x1F:	// Auto Color Setup
				{
					// Auto Setup and Auto Color Setup share one three-state table, so 0x0100 gives
					// "Perform / In Progress" for either opcode.
					switch ( hibyte )
					{
						case 0x00:	return "Inactive";
						case 0x01:	return "Perform / In Progress";
						case 0x02:	return "Periodic / Continuous";
						default:	return "Reserved";
					}
				}
				
			case 0x2E:	// Gray Scale Expansion
				{
					// Builds the text from two independent parts, white expansion from the high
					// byte and black expansion from the low byte, each with its own invalid
					// message. The black levels start at 0x10, so 0x0211 gives "2nd Level white
					// expansion, 1st Level black expansion". 0x0200 ends with "Invalid black
					// expansion level 0".
					String msg;
					switch ( hibyte )
					{
						case 0x00:	msg = "No white region expansion";					break;
						case 0x01:	msg = "1st Level white expansion";					break;
						case 0x02:	msg = "2nd Level white expansion";					break;
						case 0x03:	msg = "3rd Level white expansion";					break;
						default:	msg = "Invalid white expansion level " + hibyte;	break;
					}

					switch ( lobyte )
					{
						case 0x10:	msg = msg + ", No black region expansion";				break;
						case 0x11:	msg = msg + ", 1st Level black expansion";				break;
						case 0x12:	msg = msg + ", 2nd Level black expansion";				break;
						case 0x13:	msg = msg + ", 3rd Level black expansion";				break;
						default:	msg = msg + ", Invalid black expansion level " + lobyte;break;
					}

					return msg;
				}

			case 0x52:	// Active control
				{
					// The high byte is itself an opcode and is named through getOpcodeName. 0x1000
					// gives "Luminance", and 0xE500 gives "Manufacturer Specific Opcode E5".
					return getOpcodeName( hibyte );
				}

			case 0x54:	// Performance Preservation
				// Returns a fixed placeholder without reading the argument.
				return "(bitfield not implemented in this version)";

			case 0x60:	// Input Source
			case 0xD0:	// Output Sel
				{
					// Input Source and Output Select share one table of connector names. High byte
					// 0x00 and anything from 0x0F up give "Reserved".
					switch ( hibyte )
					{
						case 0x01:	return "RGB 1";			
						case 0x02:	return "RGB 2";			
						case 0x03:	return "TMDS 1";		
						case 0x04:	return "TMDS 2";		
						case 0x05:	return "Composite 1";	
						case 0x06:	return "Composite 2";	
						case 0x07:	return "S-Video 1";		
						case 0x08:	return "S-Video 2";		
						case 0x09:	return "Tuner 1";		
						case 0x0A:	return "Tuner 2";		
						case 0x0B:	return "Tuner 3";		
						case 0x0C:	return "Component 1";	
						case 0x0D:	return "Component 2";	
						case 0x0E:	return "Component 3";	
						default:	return "Reserved";
					}
				}
				
			case 0x66:	// Ambient Light Sensor
				{
					switch ( hibyte )
					{
						case 0x01:	return "Disabled";
						case 0x02:	return "Enabled";
						default:	return "Reserved";
					}
				}

			case 0x72:	// Gamma
				{
					String msg;
					// High bytes 0 to 3 set an absolute gamma and 4 adjusts white gamma by a step.
					// 5 and any unknown value return at once, before the low byte is looked at.
					switch ( hibyte )
					{
						case 0x00:	msg = "Set White Gamma to ";			break;
						case 0x01:	msg = "Set Red Gamma to ";				break;
						case 0x02:	msg = "Set Green Gamma to ";			break;
						case 0x03:	msg = "Set Blue Gamma to ";				break;
						case 0x04:	msg = "Adjust White Gamma by ";			break;
						case 0x05:	return "Disable Gamma Correction";
						default:	return "Invalid High Byte " + hibyte;
					}

					if ( hibyte == 0x04 )
					{
						// The low byte holds a signed step in tenths: 0x01 to 0x0A subtract 0.1 to
						// 1.0, and 0x11 to 0x1A add them. So 0x0413 gives "Adjust White Gamma by
						// +0.3". A low byte of 0x20 replaces the whole message with "Disable Gamma
						// Correction". Values 0x0B to 0x10 and the rest fall into the invalid
						// text.
						switch(lobyte)
						{
							case 0x00:	msg = msg + "0 (no change)";	break;
							case 0x01:	msg = msg + "-0.1";		break;
							case 0x02:	msg = msg + "-0.2";		break;
							case 0x03:	msg = msg + "-0.3";		break;
							case 0x04:	msg = msg + "-0.4";		break;
							case 0x05:	msg = msg + "-0.5";		break;
							case 0x06:	msg = msg + "-0.6";		break;
							case 0x07:	msg = msg + "-0.7";		break;
							case 0x08:	msg = msg + "-0.8";		break;
							case 0x09:	msg = msg + "-0.9";		break;
							case 0x0A:	msg = msg + "-1.0";		break;
							case 0x11:	msg = msg + "+0.1";		break;
							case 0x12:	msg = msg + "+0.2";		break;
							case 0x13:	msg = msg + "+0.3";		break;
							case 0x14:	msg = msg + "+0.4";		break;
							case 0x15:	msg = msg + "+0.5";		break;
							case 0x16:	msg = msg + "+0.6";		break;
							case 0x17:	msg = msg + "+0.7";		break;
							case 0x18:	msg = msg + "+0.8";		break;
							case 0x19:	msg = msg + "+0.9";		break;
							case 0x1A:	msg = msg + "+1.0";		break;
							case 0x20:	msg = "Disable Gamma Correction";	break;
							default:	msg = msg + "Invalid Low Byte " + lobyte; break;
						}
					}
					else
					{
						// Absolute gamma value is 1.0 + lobyte / 100
						msg = msg + String.format( "%1.2f", (float)(1.0 + ( (float)lobyte / 100 ) ) );
					}

					return msg;
				}

			case 0x73:	// LUT Size
			case 0x74:	// Single Point LUT Operation
			case 0x75:	// Block LUT Operation
			case 0x76:	// Remote Procedure Call
			case 0x78:	// EDID Operation
			case 0xCF:	// Auxiliary Display Data
			case 0xC3:	// Transmit Display Descriptor
				// These opcodes carry table data, not a single value, so the argument is not
				// decoded and a fixed label is returned.
				return "(TABLE READ)";

			case 0x82:	// Horizontal Mirror
			case 0x84:	// Vertical Mirror
				{
					// Both mirror opcodes share the same two states; any high byte other than 0 or
					// 1 is "Reserved".
					switch ( hibyte )
					{
						case 0x00:	return "Normal";
						case 0x01:	return "Mirrored";
						default:	return "Reserved";
					}
				}

			case 0x86:	// Display Scaling
				{
					// High byte 0x01 through 0x0A name a scaling mode; 0x00 and values above 0x0A
					// give "Reserved".
					switch( hibyte )
					{
						case 0x01:	return "No scaling";
						case 0x02:	return "Max Image";
						case 0x03:	return "Max Vt 1";
						case 0x04:	return "Max Hz 1";
						case 0x05:	return "Max Vt 2";
						case 0x06:	return "Max Hz 2";
						case 0x07:	return "Full mode";
						case 0x08:	return "Zoom mode";
						case 0x09:	return "Squeeze mode";
						case 0x0A:	return "Variable";
						default:	return "Reserved";
					}
				}
				
			case 0x8B:	// TV-Channel Up/Down
				{
					// Only 1 and 2 are named, so a zero high byte on a channel step reads as
					// "Reserved".
					switch ( hibyte )
					{
						case 0x01:	return "Increment";
						case 0x02:	return "Decrement";
						default:	return "Reserved";
					}
				}
				
			case 0x8D:	// Audio Mute
				{
					// The mute states start at 1, not 0, so 0x0000 gives "Reserved".
					switch ( hibyte )
					{
						case 0x01:	return "Mute";
						case 0x02:	return "Unmute";
						default:	return "Reserved";
					}
				}
				
			case 0x94:	// Audio: Stereo Mode
				{
					switch ( hibyte )
					{
						// A zero high byte here means the speaker is off, not reserved.
						case 0x00:	return "Speaker Off";
						case 0x01:	return "Mono";
						case 0x02:	return "Stereo";
						case 0x03:	return "Stereo expanded";
						default:	return "Reserved";
					}
				}
				
			case 0xA2:	// Auto Setup On / Off
				{
					// The Off and On states start at 1, so a zero high byte gives "Reserved".
					switch ( hibyte )
					{
						case 0x01:	return "Off";
						case 0x02:	return "On";
						default:	return "Reserved";
					}
				}
				
			case 0xA4:	// Window Control On / Off
				// Binary, zero-padded to 8 digits
				return String.format( "%8s", Integer.toBinaryString( argument ) ).replace( ' ', '0' );
				
			case 0xA5:	// Window Select
				// A zero high byte means the whole screen, and any other value is printed as a
				// window number, e.g. 0x0300 gives "Window 3".
				if ( hibyte == 0 )
				{
					return "Full Display";
				}
				else
				{
					return String.format("Window %d", hibyte);
				}
				
			case 0xAA:	// Screen Orientation
				{
					// Orientations start at 1, so 0x0100 gives "0 degrees", and 0xFF marks a
					// display that cannot report orientation.
					switch( hibyte )
					{
						case 0x01:	return "0 degrees";
						case 0x02:	return "90 degrees";
						case 0x03:	return "180 degrees";
						case 0x04:	return "270 degrees";
						case 0xFF:	return "Unsupported";
						default:	return "Reserved";
					}
				}
				
			case 0xB0:	// Settings
				{
					// Only store (1) and restore (2) are named; anything else gives "Reserved".
					switch(hibyte)
					{
						case 0x01:	return "Store";
						case 0x02:	return "Restore";
						default:	return "Reserved";
					}
				}
				
			case 0xB2:	// Flat Pnl Subpxl Layout
				{
					// High byte 0 is a named state ("Not Defined") here, and only values above 8
					// give "Reserved".
					switch ( hibyte )
					{
						case 0x00:	return "Not Defined";
						case 0x01:	return "RGB Vertical Stripe";
						case 0x02:	return "RGB Horizontal Stripe";
						case 0x03:	return "BGR Vertical Stripe";
						case 0x04:	return "BGR Horizontal Stripe";
						case 0x05:	return "Quad-pixel: Top RG, Bottom GB";
						case 0x06:	return "Quad-pixel: Top GB, Bottom RG";
						case 0x07:	return "Delta";
						case 0x08:	return "Mosaic";
						default:	return "Reserved";
					}
				}
				
			case 0xB6:	// Display Technology Type
				{
					// Technology codes run from 1 to 9; 0 and higher values give "Reserved".
					switch ( hibyte )
					{
						case 0x01:	return "CRT (shadow mask)";
						case 0x02:	return "CRT (aperture grill)";
						case 0x03:	return "TFT";
						case 0x04:	return "LCoS";
						case 0x05:	return "Plasma";
						case 0x06:	return "OLED";
						case 0x07:	return "EL";
						case 0x08:	return "MEM";
						case 0x09:	return "FED";
						default:	return "Reserved";
					}
				}
				
			case 0xB7:	// DPVL Monitor Status
				{
					String msg;
					
					// Each of the low three bits adds one clause, so the text always has three
					// parts and higher bits are ignored. 0x0500 sets bits 0 and 2, giving "Raster
					// scan mode, not ready to accept next packet, last header had no errors".
					if ( ( hibyte & ( 1 << 0 ) ) != 0 )
					{
						msg = "Raster scan mode";	// DPVL is in raster scan mode
					}
					else
					{
						msg = "DPVL mode";			// DPVL is in DPVL mode
					}
					
					if ( ( hibyte & ( 1 << 1 ) ) != 0 )
					{
						msg = msg + ", ready to recieve next packet";	// Ready to receive next packet
					}
					else
					{
						msg = msg + ", not ready to accept next packet";	// Not ready
					}
					
					if ( ( hibyte & ( 1 << 2 ) ) != 0 )
					{
						msg = msg + ", last header had no errors";		// No detected header errors
					}
					else
					{
						msg = msg + ", last header contained an error";	// Header error(s) occured
					}

					return msg;
				}
				
			case 0xBE:	// DPVL Link Ctrl
				{
					String msg;
					
					// Only bit 0 is read: a set bit means shutdown is disabled, and the other
					// seven bits have no effect on the text.
					if ( ( hibyte & ( 1 << 0 ) ) != 0 )
					{
						msg = "Link shutdown is disabled";
					}
					else
					{
						msg = "Link shutdown is enabled";
					}

					return msg;
				}
				
			case 0xC4:	// Display Display Descriptor
				// Only an exact high byte of 1 counts as enabled, so 2 or 0xFF also read as
				// "Disabled".
				if ( hibyte == 1 )
				{
					return "Enabled";
				}
				else
				{
					return "Disabled";
				}
				
			case 0xC6:	// Application Enable Key
				// Prints the whole argument as unpadded upper-case hex, so 0x00AB gives "AB" and
				// 0x0A00 gives "A00".
				return String.format("%X", argument);
				
			case 0xC7:	// Display Enable Key
				// Same unpadded hex output as the application key above, again over the whole
				// argument.
				return String.format("%X", argument);
			
			case 0xC8:	// Display Controller Type
				{
					// High byte 0x01 to 0x13 name a controller maker, and 0xFF marks a
					// maker-designed controller. All other values give "Reserved".
					switch ( hibyte )
					{
						case 0x01:	return "Conexant";
						case 0x02:	return "Genesis Microchip";
						case 0x03:	return "Macronix";
						case 0x04:	return "MRT (Media Reality Technologies)";
						case 0x05:	return "Mstar Semiconductor";
						case 0x06:	return "Myson";
						case 0x07:	return "Philips";
						case 0x08:	return "PixelWorks";
						case 0x09:	return "RealTek Semiconductor";
						case 0x0A:	return "Sage";
						case 0x0B:	return "Silicon Image";
						case 0x0C:	return "SmartASIC";
						case 0x0D:	return "STMicroelectronics";
						case 0x0E:	return "Topro";
						case 0x0F:	return "Trumpion";
						case 0x10:	return "Welltrend";
						case 0x11:	return "Samsung";
						case 0x12:	return "Novatek Microelectronics";
						case 0x13:	return "STK";
						case 0xFF:	return "Manufacturer designed";
						default:    return "Reserved";
					}
				}
				
			case 0xCA:	// OSD
				{
					switch ( hibyte )
					{
						// Case order in a switch has no effect, so 0xFF listed first still matches
						// only 0xFF. 0x00 is "Reserved", not off.
						case 0xFF:	return "Not supported by display";
						case 0x01:	return "Enabled";
						case 0x02:	return "Disabled";
						default:	return "Reserved";
					}
				}
				
			case 0xCC:	// OSD Language
				{
					switch ( hibyte )
					{
						// A zero high byte means "No effect" rather than "Reserved"; language
						// codes run from 1 to 10.
						case 0x00:	return "No effect";
						case 0x01:	return "Chinese";
						case 0x02:	return "English";
						case 0x03:	return "French";
						case 0x04:	return "German";
						case 0x05:	return "Italian";
						case 0x06:	return "Japanese";
						case 0x07:	return "Korean";
						case 0x08:	return "Portuguese";
						case 0x09:	return "Russian";
						case 0x0A:	return "Spanish";
						default:	return "Reserved";
					}
				}
				
			case 0xCD:	// Status Indicators
				// Placeholder text, returned whatever the argument holds.
				return "(bitfield not implemented in this version)";
				
			case 0xCE:	// Auxiliary Display Size
				// Placeholder text, returned whatever the argument holds.
				return "(display size not implemented in this version)";
				
			case 0xD4:	// Stereo Video Mode
				// Binary, zero-padded to 8 digits
				return String.format( "%8s", Integer.toBinaryString( argument ) ).replace( ' ', '0' );
				
			case 0xD6:	// Power Mode
				// High byte 1 to 5 name power states; a zero high byte gives "Reserved".
				switch ( hibyte )
				{
					case 0x01:	return "DPM ON, DPMS ON";
					case 0x02:	return "DPM Off, DPMS Standby";
					case 0x03:	return "DPM Off, DPMS Suspend";
					case 0x04:	return "DPM Off, DPMS Off";
					case 0x05:	return "Power Off";
					default:	return "Reserved";
				}
				
			case 0xD7:	// Auxiliary Power Output
				{
					switch ( hibyte )
					{
						// Disable and enable start at 1, so a zero high byte gives "Reserved".
						case 0x01:	return "Disable";
						case 0x02:	return "Enable";
						default:	return "Reserved";
					}
				}
				
			case 0xDA:	// Scan Mode
				{
					switch ( hibyte )
					{
						// Normal scan is 0, so only values above 2 give "Reserved".
						case 0x00:	return "Normal";
						case 0x01:	return "Underscan";
						case 0x02:	return "Overscan";
						default:	return "Reserved";
					}
				}
				
			case 0xDC:	// Display Application
				{
					switch ( hibyte )
					{
						// High byte 0x00 to 0x0A name an application mode; anything above gives
						// "Reserved".
						case 0x00:	return "Standard";
						case 0x01:	return "Productivity";
						case 0x02:	return "Mixed";
						case 0x03:	return "Movie";
						case 0x04:	return "User Defined";
						case 0x05:	return "Games";
						case 0x06:	return "Sports";
						case 0x07:	return "Professional";
						case 0x08:	return "Standard with intermediate power consumption";
						case 0x09:	return "Standard with low power consumption";
						case 0x0A:	return "Demonstration";
						default:	return "Reserved";
					}
				}
				
			case 0xDE:	// Operation Mode
				{
					switch ( hibyte )
					{
						// Only 1 and 2 are named; 0 gives "Reserved".
						case 0x01:	return "Stand-alone";
						case 0x02:	return "Slave";
						default:	return "Reserved";
					}
				}
				
			case 0xDF:	// VCP Version
				// Splits the argument into its two bytes, so 0x0202 gives "Version 2, Revision 2"
				// and 0x0301 gives "Version 3, Revision 1".
				return String.format("Version %d, Revision %d", hibyte, lobyte );


			// These continuous controls have no decoding of their own and fall through into the
			// default with any opcode not listed, such as 0x0C or 0x88. Removing or adding labels
			// here changes no output.
			case 0x0E:	// Clock
			case 0x10:	// Luminance
			case 0x12:	// Contrast
			case 0x13:	// Backlight control
			case 0x16:	// Red Video Gain (Drive)
			case 0x18:	// Green Video Gain (Drive)
			case 0x1A:	// Blue Video Gain (Drive)
			case 0x1C:	// Focus
			case 0x20:	// Horizontal Position (Phase)
			case 0x22:	// Horizontal Size
			case 0x24:	// Horizontal Pincushion
			case 0x26:	// Horizontal Pincushion Balance
			case 0x28:	// Horizontal Convergence R/B
			case 0x29:	// Horizontal Convergence M/G
			case 0x2A:	// Horizontal Linearity
			case 0x2C:	// Horizontal Linearity Balance
			case 0x30:	// Vertical Position (Phase)
			case 0x32:	// Vertical Size
			case 0x34:	// Vertical Pincushion
			case 0x36:	// Vertical Pincushion Balance
			case 0x38:	// Vertical Convergence R/B
			case 0x39:	// Vertical Convergence M/G
			case 0x3A:	// Vertical Linearity
			case 0x3C:	// Vertical Linearity Balance
			case 0x3E:	// Clock Phase
			case 0x40:	// Horizontal Parallelogram
			case 0x41:	// Vertical Parallelogram
			case 0x42:	// Horizontal Keystone
			case 0x43:	// Vertical Keystone
			case 0x44:	// Rotation
			case 0x46:	// Top Corner Flare
			case 0x48:	// Top Corner Hook
			case 0x4A:	// Bottom Corner Flare
			case 0x4C:	// Bottom Corner Hook
			case 0x56:	// Horizontal Moire
			case 0x58:	// Vertical Moire
			case 0x59:	// 6 Axis Saturation Control: Red
			case 0x5A:	// 6 Axis Saturation Control: Yellow
			case 0x5B:	// 6 Axis Saturation Control: Green
			case 0x5C:	// 6 Axis Saturation Control: Cyan
			case 0x5D:	// 6 Axis Saturation Control: Blue
			case 0x5E:	// 6 Axis Saturation Control: Magenta
			case 0x62:	// Audio: Speaker Volume
			case 0x64:	// Audio: Microphone Volume
			case 0x6C:	// Red Black Level
			case 0x6E:	// Green Black Level
			case 0x70:	// Blue Black Level
			case 0x7C:	// Adjust Zoom
			case 0x87:	// Sharpness
			case 0x8A:	// Color Saturation
			case 0x8C:	// TV-Sharpness
			case 0x8E:	// TV-Contrast
			case 0x8F:	// Audio Treble
			case 0x90:	// Hue
			case 0x91:	// Audio Bass
			case 0x93:	// Audio Balance L/R
			case 0x9B:	// 6 Axis Hue Control: Red
			case 0x9C:	// 6 Axis Hue Control: Yellow
			case 0x9D:	// 6 Axis Hue Control: Green
			case 0x9E:	// 6 Axis Hue Control: Cyan
			case 0x9F:	// 6 Axis Hue Control: Blue
			case 0xA0:	// 6 Axis Hue Control: Magenta
			case 0xAC:	// Horizontal Frequency
			case 0xAE:	// Vertical Frequency
			case 0xB8:	// DPVL Packet Count
			case 0xB9:	// DPVL Monitor X Origin
			case 0xBA:	// DPVL Monitor Y Origin
			case 0xBB:	// DPVL Header Error Count
			case 0xBC:	// DPVL Body CRC Error Count
			case 0xBD:	// DPVL Client ID
			case 0xC0:	// Display Usage Time
			case 0xC2:	// Display Descriptor Length
			case 0xC9:	// Display Firmware Level

			default:
				// Prints the whole argument as a signed decimal, not just one byte: 0x0032 gives
				// "50", and 0x1234 gives "4660".
				return String.format("%d", argument);
		}
	}
}
