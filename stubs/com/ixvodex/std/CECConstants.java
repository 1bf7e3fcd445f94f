/*
 * Stand-in for the CEC names of the maker's instrument library com.ixvodex.std,
 * which is not available: a small working replacement written from its callers
 * in this program and from the HDMI-CEC specification (HDMI 1.4, supplement 1).
 */
package com.ixvodex.std;

import java.util.HashMap;
import java.util.Map;

/**
 * The names of the values that CEC messages carry. A value that the
 * specification does not define is named as such, with its hex value.
 */
public final class CECConstants {

	private static final Map<Integer, String> ADDRESSES = table(
			0, "TV", 1, "Recording Device 1", 2, "Recording Device 2", 3, "Tuner 1",
			4, "Playback Device 1", 5, "Audio System", 6, "Tuner 2", 7, "Tuner 3",
			8, "Playback Device 2", 9, "Recording Device 3", 10, "Tuner 4",
			11, "Playback Device 3", 12, "Reserved (12)", 13, "Reserved (13)",
			14, "Specific Use", 15, "Unregistered/Broadcast");

	private static final Map<Integer, String> OPCODES = table(
			0x00, "Feature Abort", 0x04, "Image View On", 0x05, "Tuner Step Increment",
			0x06, "Tuner Step Decrement", 0x07, "Tuner Device Status",
			0x08, "Give Tuner Device Status", 0x09, "Record On", 0x0A, "Record Status",
			0x0B, "Record Off", 0x0D, "Text View On", 0x0F, "Record TV Screen",
			0x1A, "Give Deck Status", 0x1B, "Deck Status", 0x32, "Set Menu Language",
			0x33, "Clear Analogue Timer", 0x34, "Set Analogue Timer", 0x35, "Timer Status",
			0x36, "Standby", 0x41, "Play", 0x42, "Deck Control", 0x43, "Timer Cleared Status",
			0x44, "User Control Pressed", 0x45, "User Control Released", 0x46, "Give OSD Name",
			0x47, "Set OSD Name", 0x64, "Set OSD String", 0x67, "Set Timer Program Title",
			0x70, "System Audio Mode Request", 0x71, "Give Audio Status",
			0x72, "Set System Audio Mode", 0x7A, "Report Audio Status",
			0x7D, "Give System Audio Mode Status", 0x7E, "System Audio Mode Status",
			0x80, "Routing Change", 0x81, "Routing Information", 0x82, "Active Source",
			0x83, "Give Physical Address", 0x84, "Report Physical Address",
			0x85, "Request Active Source", 0x86, "Set Stream Path", 0x87, "Device Vendor ID",
			0x89, "Vendor Command", 0x8A, "Vendor Remote Button Down",
			0x8B, "Vendor Remote Button Up", 0x8C, "Give Device Vendor ID", 0x8D, "Menu Request",
			0x8E, "Menu Status", 0x8F, "Give Device Power Status", 0x90, "Report Power Status",
			0x91, "Get Menu Language", 0x92, "Select Analogue Service",
			0x93, "Select Digital Service", 0x97, "Set Digital Timer", 0x99, "Clear Digital Timer",
			0x9A, "Set Audio Rate", 0x9D, "Inactive Source", 0x9E, "CEC Version",
			0x9F, "Get CEC Version", 0xA0, "Vendor Command With ID", 0xA1, "Clear External Timer",
			0xA2, "Set External Timer", 0xA3, "Report Short Audio Descriptor",
			0xA4, "Request Short Audio Descriptor", 0xC0, "Initiate ARC",
			0xC1, "Report ARC Initiated", 0xC2, "Report ARC Terminated",
			0xC3, "Request ARC Initiation", 0xC4, "Request ARC Termination",
			0xC5, "Terminate ARC", 0xF8, "CDC Message", 0xFF, "Abort");

	private static final Map<Integer, String> ABORT_REASONS = table(
			0, "Unrecognized opcode", 1, "Not in correct mode to respond",
			2, "Cannot provide source", 3, "Invalid operand", 4, "Refused",
			5, "Unable to determine");

	private static final Map<Integer, String> ANALOG_SYSTEMS = table(
			0, "PAL B/G", 1, "SECAM L'", 2, "PAL M", 3, "NTSC M", 4, "PAL I", 5, "SECAM DK",
			6, "SECAM B/G", 7, "SECAM L", 8, "PAL DK", 31, "Other System");

	private static final Map<Integer, String> ANALOG_TYPES = table(
			0, "Cable", 1, "Satellite", 2, "Terrestrial");

	private static final Map<Integer, String> AUDIO_RATES = table(
			0, "Rate Control Off", 1, "WRC Standard Rate: 100% rate",
			2, "WRC Fast Rate: Max 101% rate", 3, "WRC Slow Rate: Min 99% rate",
			4, "NRC Standard Rate: 100% rate", 5, "NRC Fast Rate: Max 100.1% rate",
			6, "NRC Slow Rate: Min 99.9% rate");

	private static final Map<Integer, String> CEC_VERSIONS = table(
			0, "1.1", 1, "1.2", 2, "1.2a", 3, "1.3", 4, "1.3a", 5, "1.4");

	private static final Map<Integer, String> DECK_CONTROL_MODES = table(
			1, "Skip Forward / Wind", 2, "Skip Reverse / Rewind", 3, "Stop", 4, "Eject");

	private static final Map<Integer, String> DECK_INFO = table(
			0x11, "Play", 0x12, "Record", 0x13, "Play Reverse", 0x14, "Still", 0x15, "Slow",
			0x16, "Slow Reverse", 0x17, "Fast Forward", 0x18, "Fast Reverse", 0x19, "No Media",
			0x1A, "Stop", 0x1B, "Skip Forward / Wind", 0x1C, "Skip Reverse / Rewind",
			0x1D, "Index Search Forward", 0x1E, "Index Search Reverse", 0x1F, "Other Status");

	private static final Map<Integer, String> DEVICE_TYPES = table(
			0, "TV", 1, "Recording Device", 2, "Reserved", 3, "Tuner", 4, "Playback Device",
			5, "Audio System", 6, "Pure CEC Switch", 7, "Video Processor");

	private static final Map<Integer, String> DIGITAL_SYSTEMS = table(
			0x00, "ARIB generic", 0x01, "ATSC generic", 0x02, "DVB generic", 0x08, "ARIB-BS",
			0x09, "ARIB-CS", 0x0A, "ARIB-T", 0x10, "ATSC Cable", 0x11, "ATSC Satellite",
			0x12, "ATSC Terrestrial", 0x18, "DVB-C", 0x19, "DVB-S", 0x1A, "DVB-S2",
			0x1B, "DVB-T");

	private static final Map<Integer, String> DISPLAY_CONTROLS = table(
			0x00, "Display for default time", 0x40, "Display until cleared",
			0x80, "Clear previous message");

	private static final Map<Integer, String> EXTERNAL_SOURCES = table(
			4, "External Plug", 5, "External Physical Address");

	private static final Map<Integer, String> MENU_REQUEST_TYPES = table(
			0, "Activate", 1, "Deactivate", 2, "Query");

	private static final Map<Integer, String> MENU_STATES = table(
			0, "Activated", 1, "Deactivated");

	private static final Map<Integer, String> PLAY_MODES = table(
			0x24, "Play Forward", 0x20, "Play Reverse", 0x25, "Play Still",
			0x05, "Fast Forward Min Speed", 0x06, "Fast Forward Medium Speed",
			0x07, "Fast Forward Max Speed", 0x09, "Fast Reverse Min Speed",
			0x0A, "Fast Reverse Medium Speed", 0x0B, "Fast Reverse Max Speed",
			0x15, "Slow Forward Min Speed", 0x16, "Slow Forward Medium Speed",
			0x17, "Slow Forward Max Speed", 0x19, "Slow Reverse Min Speed",
			0x1A, "Slow Reverse Medium Speed", 0x1B, "Slow Reverse Max Speed");

	private static final Map<Integer, String> POWER_STATUS = table(
			0, "On", 1, "Standby", 2, "In transition Standby to On",
			3, "In transition On to Standby");

	private static final Map<Integer, String> REC_STATUS = table(
			0x01, "Recording currently selected source", 0x02, "Recording Digital Service",
			0x03, "Recording Analogue Service", 0x04, "Recording External input",
			0x05, "No recording - unable to record Digital Service",
			0x06, "No recording - unable to record Analogue Service",
			0x07, "No recording - unable to select required service",
			0x09, "No recording - invalid External plug number",
			0x0A, "No recording - invalid External Physical Address",
			0x0B, "No recording - CA system not supported",
			0x0C, "No recording - No or Insufficient CA Entitlements",
			0x0D, "No recording - Not allowed to copy source",
			0x0E, "No recording - No further copies allowed", 0x10, "No recording - no media",
			0x11, "No recording - playing", 0x12, "No recording - already recording",
			0x13, "No recording - media protected", 0x14, "No recording - no source signal",
			0x15, "No recording - media problem", 0x16, "No recording - not enough space available",
			0x17, "No recording - Parental Lock On", 0x1A, "Recording terminated normally",
			0x1B, "Recording has already terminated", 0x1F, "No recording - other reason");

	private static final Map<Integer, String> STATUS_REQUESTS = table(
			1, "On", 2, "Off", 3, "Once");

	private static final Map<Integer, String> SYSTEM_AUDIO_STATUS = table(
			0, "Off", 1, "On");

	private static final Map<Integer, String> TIMER_CLEARED_STATUS = table(
			0x00, "Timer not cleared - recording", 0x01, "Timer not cleared - no matching",
			0x02, "Timer not cleared - no info available", 0x80, "Timer cleared");

	private static final Map<Integer, String> MEDIA_INFO = table(
			0, "Media present and not protected", 1, "Media present, but protected",
			2, "Media not present");

	private static final Map<Integer, String> PROGRAMMED_INFO = table(
			0x08, "Enough space available for recording",
			0x09, "Not enough space available for recording",
			0x0A, "No media info available", 0x0B, "May not be enough space available");

	private static final Map<Integer, String> NOT_PROGRAMMED_INFO = table(
			0x01, "No free timer available", 0x02, "Date out of range",
			0x03, "Recording Sequence error", 0x04, "Invalid External Plug Number",
			0x05, "Invalid External Physical Address", 0x06, "CA system not supported",
			0x07, "No or insufficient CA Entitlements", 0x08, "Does not support resolution",
			0x09, "Parental Lock On", 0x0A, "Clock Failure", 0x0E, "Duplicate: already programmed");

	private static final Map<Integer, String> USER_CONTROL_CODES = table(
			0x00, "Select", 0x01, "Up", 0x02, "Down", 0x03, "Left", 0x04, "Right",
			0x05, "Right-Up", 0x06, "Right-Down", 0x07, "Left-Up", 0x08, "Left-Down",
			0x09, "Root Menu", 0x0A, "Setup Menu", 0x0B, "Contents Menu", 0x0C, "Favorite Menu",
			0x0D, "Exit", 0x10, "Media Top Menu", 0x11, "Media Context-sensitive Menu",
			0x1D, "Number Entry Mode", 0x1E, "Number 11", 0x1F, "Number 12",
			0x20, "Number 0", 0x21, "Number 1", 0x22, "Number 2", 0x23, "Number 3",
			0x24, "Number 4", 0x25, "Number 5", 0x26, "Number 6", 0x27, "Number 7",
			0x28, "Number 8", 0x29, "Number 9", 0x2A, "Dot", 0x2B, "Enter", 0x2C, "Clear",
			0x2F, "Next Favorite", 0x30, "Channel Up", 0x31, "Channel Down",
			0x32, "Previous Channel", 0x33, "Sound Select", 0x34, "Input Select",
			0x35, "Display Information", 0x36, "Help", 0x37, "Page Up", 0x38, "Page Down",
			0x40, "Power", 0x41, "Volume Up", 0x42, "Volume Down", 0x43, "Mute", 0x44, "Play",
			0x45, "Stop", 0x46, "Pause", 0x47, "Record", 0x48, "Rewind", 0x49, "Fast forward",
			0x4A, "Eject", 0x4B, "Forward", 0x4C, "Backward", 0x4D, "Stop-Record",
			0x4E, "Pause-Record", 0x50, "Angle", 0x51, "Sub picture", 0x52, "Video on Demand",
			0x53, "Electronic Program Guide", 0x54, "Timer Programming",
			0x55, "Initial Configuration", 0x56, "Select Broadcast Type",
			0x57, "Select Sound Presentation", 0x60, "Play Function",
			0x61, "Pause-Play Function", 0x62, "Record Function",
			0x63, "Pause-Record Function", 0x64, "Stop Function", 0x65, "Mute Function",
			0x66, "Restore Volume Function", 0x67, "Tune Function",
			0x68, "Select Media Function", 0x69, "Select A/V Input Function",
			0x6A, "Select Audio Input Function", 0x6B, "Power Toggle Function",
			0x6C, "Power Off Function", 0x6D, "Power On Function", 0x71, "F1 (Blue)",
			0x72, "F2 (Red)", 0x73, "F3 (Green)", 0x74, "F4 (Yellow)", 0x75, "F5", 0x76, "Data");

	private static final String[] DAYS = {
			"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	private CECConstants() {
	}

	private static Map<Integer, String> table(Object... pairs) {
		Map<Integer, String> map = new HashMap<Integer, String>();
		for(int i = 0; i < pairs.length; i += 2) {
			map.put((Integer) pairs[i], (String) pairs[i + 1]);
		}
		return map;
	}

	private static String name(Map<Integer, String> names, int value, String what) {
		String text = names.get(value);
		return (text != null) ? text : String.format("Undefined %s (0x%02X)", what, value);
	}

	public static String getCECAddressName(int address) {
		return name(ADDRESSES, address, "logical address");
	}

	public static String getCECOpcodeName(int opcode) {
		return name(OPCODES, opcode, "opcode");
	}

	public static String getAbortReason(int reason) {
		return name(ABORT_REASONS, reason, "abort reason");
	}

	public static String getAnalogBroadcastSystem(int system) {
		return name(ANALOG_SYSTEMS, system, "broadcast system");
	}

	public static String getAnalogBroadcastType(int type) {
		return name(ANALOG_TYPES, type, "broadcast type");
	}

	/**
	 * @param frequency the Analogue Frequency operand, in steps of 62.5 kHz
	 * @return the frequency as a number of MHz
	 */
	public static String getAnalogFrequency(int frequency) {
		if(frequency <= 0x0000 || frequency >= 0xFFFF) {
			return String.format("Undefined frequency (0x%04X) ", frequency);
		}
		return String.format("%.4f ", frequency * 0.0625);
	}

	public static String getAudioRate(int rate) {
		return name(AUDIO_RATES, rate, "audio rate");
	}

	/**
	 * @param status the Audio Status operand: mute bit and volume
	 */
	public static String getAudioStatus(int status) {
		String mute = ((status & 0x80) != 0) ? "Mute on, " : "Mute off, ";
		int volume = status & 0x7F;
		if(volume <= 0x64) {
			return mute + "volume " + volume + "%";
		} else if(volume == 0x7F) {
			return mute + "volume unknown";
		}
		return mute + String.format("Undefined volume (0x%02X)", volume);
	}

	public static String getCECVersion(int version) {
		return "Version " + name(CEC_VERSIONS, version, "CEC version");
	}

	public static String getDeckControlMode(int mode) {
		return name(DECK_CONTROL_MODES, mode, "deck control mode");
	}

	public static String getDeckInfo(int info) {
		return name(DECK_INFO, info, "deck info");
	}

	public static String getDeviceType(int type) {
		return name(DEVICE_TYPES, type, "device type");
	}

	public static String getDigitalBroadcastSystem(int system) {
		return name(DIGITAL_SYSTEMS, system, "digital broadcast system");
	}

	public static String getDisplayControl(int control) {
		return name(DISPLAY_CONTROLS, control, "display control");
	}

	public static String getExternalSourceSpecifier(int specifier) {
		return name(EXTERNAL_SOURCES, specifier, "external source specifier");
	}

	public static String getMenuRequestType(int type) {
		return name(MENU_REQUEST_TYPES, type, "menu request type");
	}

	public static String getMenuState(int state) {
		return name(MENU_STATES, state, "menu state");
	}

	public static String getPlayMode(int mode) {
		return name(PLAY_MODES, mode, "play mode");
	}

	public static String getPowerStatus(int status) {
		return name(POWER_STATUS, status, "power status");
	}

	public static String getRecStatusInfo(int info) {
		return name(REC_STATUS, info, "record status");
	}

	/**
	 * @param sequence the Recording Sequence operand: one bit a day, Sunday in bit 0
	 */
	public static String getRecordingSequence(int sequence) {
		if(sequence == 0) {
			return "Once only";
		}
		if((sequence & 0x80) != 0) {
			return String.format("Undefined recording sequence (0x%02X)", sequence);
		}
		StringBuffer days = new StringBuffer("Every");
		for(int day = 0; day < DAYS.length; day++) {
			if((sequence & (1 << day)) != 0) {
				days.append(' ').append(DAYS[day]);
			}
		}
		return days.toString();
	}

	public static String getStatusRequest(int request) {
		return name(STATUS_REQUESTS, request, "status request");
	}

	public static String getSystemAudioStatus(int status) {
		return name(SYSTEM_AUDIO_STATUS, status, "system audio status");
	}

	public static String getTimerClearedStatusData(int status) {
		return name(TIMER_CLEARED_STATUS, status, "timer cleared status");
	}

	/**
	 * @param status the first byte of the Timer Status Data operand
	 */
	public static String getTimerStatusData(int status) {
		boolean programmed = (status & 0x10) != 0;
		return ((status & 0x80) != 0 ? "Timer overlap, " : "No overlap, ")
				+ name(MEDIA_INFO, (status >> 5) & 0x03, "media info") + ", "
				+ (programmed ? "Programmed: " + name(PROGRAMMED_INFO, status & 0x0F, "programmed info")
						: "Not programmed: " + name(NOT_PROGRAMMED_INFO, status & 0x0F, "error info"));
	}

	public static String getUserControlCode(int code) {
		return name(USER_CONTROL_CODES, code, "user control code");
	}

	/**
	 * @param bcd a byte of two BCD digits
	 * @return its decimal value
	 */
	public static int convertBCDtoDecimal(int bcd) {
		return ((bcd >> 4) & 0x0F) * 10 + (bcd & 0x0F);
	}
}
