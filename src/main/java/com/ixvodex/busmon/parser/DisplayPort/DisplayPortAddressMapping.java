/*
 * Translates AUX bus addresses into register names for display and finds each byte's position
 * inside multi-byte HDCP fields. GetAddressName sends an address to one of two private lookups.
 * The HDCP window 0x68000–0x680FF goes to the HDCP table. Any other address is first checked
 * against DisplayPortDataBlock's reserved blocks and then looked up in the DisplayPort register
 * table. The two multi-byte helpers cover only the HDCP span 0x68000–0x6803A and work as a pair:
 * the first decides whether an address lies in a multi-byte field, and the second gives its byte
 * offset there.
 */
package com.ixvodex.busmon.parser.DisplayPort;

public class DisplayPortAddressMapping {

	/**
	 * True for every address in 0x68000–0x6803A except Bcaps (0x68028) and Bstatus (0x68029),
	 * which are single bytes. The debug block 0x680C0–0x680FF is not counted as multi-byte, even
	 * though GetAddressName names it as HDCP.
	 */
	public static boolean IsMultiByteHDCPAddressRegister(int aAddress) {
		boolean result = false;
		if(aAddress >= 0x68000 && aAddress <= 0x6803A) {		// Between the starting and ending address of the HDCP Parameter
			if(aAddress != 0x68028 && aAddress != 0x68029) {	// Not Bcaps or Bstatus
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the zero-based byte position of an address within its HDCP field, using the same
	 * field boundaries as GetHDCPAddressName. For example, 0x68007 is byte 0 of Aksv and 0x6800B
	 * is byte 4, while the KSV FIFO runs from 0x6802C (0) to 0x6803A (14). An address with no
	 * case, such as Bcaps, Bstatus or anything outside the span, returns 0, so check
	 * IsMultiByteHDCPAddressRegister first to tell a real offset 0 from no match.
	 */
	public static int GetMultiByteHDCPAddressRegisterIndex(int aAddress) {
		int index = 0;
		switch(aAddress) {
		case 0x68000:
		case 0x68005:
		case 0x68007:
		case 0x6800C:
		case 0x68014:
		case 0x68018:
		case 0x6801C:
		case 0x68020:
		case 0x68024:
		case 0x6802A:
		case 0x6802C:
			index = 0;
			break;
		case 0x68001:
		case 0x68006:
		case 0x68008:
		case 0x6800D:
		case 0x68015:
		case 0x68019:
		case 0x6801D:
		case 0x68021:
		case 0x68025:
		case 0x6802B:
		case 0x6802D:
			index = 1;
			break;
		case 0x68002:
		case 0x68009:
		case 0x6800E:
		case 0x68016:
		case 0x6801A:
		case 0x6801E:
		case 0x68022:
		case 0x68026:
		case 0x6802E:
			index = 2;
			break;
		case 0x68003:
		case 0x6800A:
		case 0x6800F:
		case 0x68017:
		case 0x6801B:
		case 0x6801F:
		case 0x68023:
		case 0x68027:
		case 0x6802F:
			index = 3;
			break;
		// Index 4 is the last byte of Bksv and Aksv and the fifth byte of An and the KSV FIFO;
		// only An (8 bytes) and the KSV FIFO (15 bytes) reach higher indices.
		case 0x68004:
		case 0x6800B:
		case 0x68010:
		case 0x68030:
			index = 4;
			break;
		case 0x68011:
		case 0x68031:
			index = 5;
			break;
		case 0x68012:
		case 0x68032:
			index = 6;
			break;
		case 0x68013:
		case 0x68033:
			index = 7;
			break;
		case 0x68034:
			index = 8;
			break;
		case 0x68035:
			index = 9;
			break;
		case 0x68036:
			index = 10;
			break;
		case 0x68037:
			index = 11;
			break;
		case 0x68038:
			index = 12;
			break;
		case 0x68039:
			index = 13;
			break;
		case 0x6803A:
			index = 14;
			break;
		}
		return index;
	}

	public static String GetAddressName(int aAddress) {
		String result;
		String name = "";

		// The HDCP test runs first, so an address in 0x68000–0x680FF never reaches the
		// reserved-block check; gaps inside that window get RESERVED from GetHDCPAddressName
		// instead. For any other address a reserved block takes priority over the register table.
		if(isHDCPOnDisplayPortAddress(aAddress)) {
			result = GetHDCPAddressName(aAddress);
		} else if(DisplayPortDataBlock.addressBlockIsReserved(aAddress)) {
			result = "RESERVED";
		} else {
			result = GetDisplayPortAddressName(aAddress);
		}
		return result;
	}

	/**
	 * Matches exact addresses only. Registers wider than one byte list every byte address, so each
	 * byte gets the field's name: 0x00210 and 0x00211 both give SYMBOL_ERROR_COUNT_LANE0, and all
	 * sixteen addresses 0x00080–0x0008F give DWN_STRM_PORT0_CAP.
	 */
	private static String GetDisplayPortAddressName(int aAddress) {
		String result;
		String name = "";

		int data = aAddress;

		switch(data) {
		case 0x00000:
			result = "DPCD_REV";
			break;
		case 0x00001:
			result = "MAX_LINK_RATE";
			break;

		case 0x00002:
			result = "MAX_LANE_COUNT";
			break;

		case 0x00003:
			result = "MAX_DOWNSPREAD";
			break;

		case 0x00004:
			result = "NORP";
			break;

		case 0x00005:
			result = "DOWNSTREAMPORT_PRESENT";
			break;

		case 0x00006:
			result = "MAIN_LINK_CHANNEL_CODING";
			break;

		case 0x00007:
			result = "DOWN_STREAM_PORT_COUNT";
			break;

		case 0x00008:
			result = "RECEIVE_PORT0_CAP_0";
			break;

		case 0x00009:
			result = "RECEIVE_PORT0_CAP_1";
			break;

		case 0x0000a:
			result = "RECEIVE_PORT1_CAP_0";
			break;

		case 0x0000b:
			result = "RECEIVE_PORT1_CAP_1";
			break;

		case 0x00080:
		case 0x00081:
		case 0x00082:
		case 0x00083:
		case 0x00084:
		case 0x00085:
		case 0x00086:
		case 0x00087:
		case 0x00088:
		case 0x00089:
		case 0x0008A:
		case 0x0008B:
		case 0x0008C:
		case 0x0008D:
		case 0x0008E:
		case 0x0008F:
			result = "DWN_STRM_PORT0_CAP";
			break;

		case 0x00100:
			result = "LINK_BW_SET";
			break;

		case 0x00101:
			result = "LANE_COUNT_SET";
			break;

		case 0x00102:
			result = "TRAINING_PATTERN_SET";
			break;

		case 0x00103:
			result = "TRAINING_LANE0_SET";
			break;

		case 0x00104:
			result = "TRAINING_LANE1_SET";
			break;

		case 0x00105:
			result = "TRAINING_LANE2_SET";
			break;

		case 0x00106:
			result = "TRAINING_LANE3_SET";
			break;

		case 0x00107:
			result = "DOWNSPREAD_CTRL";
			break;

		case 0x00108:
			result = "MAIN_LINK_CHANNEL_CODING_SET";
			break;

		case 0x00200:
			result = "SINK_COUNT";
			break;


		case 0x00201:
			result = "DEVICE_SERVICE_IRQ_VECTOR";
			break;

		case 0x00202:
			result = "LANE0_1_STATUS";
			break;

		case 0x00203:
			result = "LANE2_3_STATUS";
			break;

		case 0x00204:
			result = "LANE_ALIGN_STATUS_UPDATED";
			break;

		case 0x00205:
			result = "SINK_STATUS";
			break;

		case 0x00206:
			result = "ADJUST_REQUEST_LANE0_1";
			break;

		case 0x00207:
			result = "ADJUST_REQUEST_LANE2_3";
			break;

		case 0x00208:
			result = "TRAINING_SCORE_LANE0";
			break;

		case 0x00209:
			result = "TRAINING_SCORE_LANE1";
			break;

		case 0x0020A:
			result = "TRAINING_SCORE_LANE2";
			break;

		case 0x0020B:
			result = "TRAINING_SCORE_LANE3";
			break;

		case 0x00210:
		case 0x00211:
			result = "SYMBOL_ERROR_COUNT_LANE0";
			break;

		case 0x00212:
		case 0x00213:
			result = "SYMBOL_ERROR_COUNT_LANE1";
			break;

		case 0x00214:
		case 0x00215:
			result = "SYMBOL_ERROR_COUNT_LANE2";
			break;

		case 0x00216:
		case 0x00217:
			result = "SYMBOL_ERROR_COUNT_LANE3";
			break;

		case 0x00218:
			result = "TEST_REQUEST";
			break;

		case 0x00219:
			result = "TEST_LINK_RATE";
			break;

		case 0x00220:
			result = "TEST_LANE_COUNT";
			break;

		case 0x00221:
			result = "TEST_PATTERN";
			break;

		case 0x00222:
		case 0x00223:
			result = "TEST_H_TOTAL";
			break;

		case 0x00224:
		case 0x00225:
			result = "TEST_V_TOTAL";
			break;

		case 0x00226:
		case 0x00227:
			result = "TEST_H_START";
			break;

		case 0x00228:
		case 0x00229:
			result = "TEST_V_START";
			break;

		case 0x0022A:
		case 0x0022B:
			result = "TEST_HSYNC";
			break;

		case 0x0022C:
		case 0x0022D:
			result = "TEST_VSYNC";
			break;

		case 0x0022E:
		case 0x0022F:
			result = "TEST_H_WIDTH";
			break;

		case 0x00230:
		case 0x00231:
			result = "TEST_V_HEIGHT";
			break;

		case 0x00232:
		case 0x00233:
			result = "TEST_MISC";
			break;

		case 0x00234:
			result = "TEST_REFRESH_RATE_NUMERATOR";
			break;

		case 0x00240:
		case 0x00241:
			result = "TEST_CRC_R_Cr";
			break;

		case 0x00242:
		case 0x00243:
			result = "TEST_CRC_G_Y";
			break;

		case 0x00244:
		case 0x00245:
			result = "TEST_CRC_B_Cb";
			break;

		case 0x00246:
			result = "TEST_SINK_MISC";
			break;

		case 0x00248:
			result = "PHY_TEST_PATTERN";
			break;

		case 0x00260:
			result = "TEST_RESPOSNE";
			break;

		case 0x00261:
			result = "TEST_EDID_CHECKSUM";
			break;

		case 0x00270:
			result = "TEST_SINK";
			break;

		// Each three-byte OUI is named byte by byte, with the bits that byte holds in the 24-bit
		// value: base+0 holds bits 7:0, base+1 bits 15:8 and base+2 bits 23:16.
		case 0x00300:
			result = "SOURCE_IEEE_OUI 7:0";
			break;

		case 0x00301:
			result = "SOURCE_IEEE_OUI 15:8";
			break;

		case 0x00302:
			result = "SOURCE_IEEE_OUI 23:16";
			break;

		case 0x00400:
			result = "SINK_IEEE_OUI 7:0";
			break;

		case 0x00401:
			result = "SINK_IEEE_OUI 15:8";
			break;

		case 0x00402:
			result = "SINK_IEEE_OUI 23:16";
			break;

		case 0x00500:
			result = "BRANCH_IEEE_OUI 7:0";
			break;

		case 0x00501:
			result = "BRANCH_IEEE_OUI 15:8";
			break;

		case 0x00502:
			result = "BRANCH_IEEE_OUI 23:16";
			break;

		case 0x00600:
			result = "SET_POWER";
			break;

		// Any address that matches no case above ends here.
		default:
			result = "INVALID DISPLAY PORT ADDRESS";
		}

		return result;
	}

	/**
	 * Reached only for addresses in 0x68000–0x680FF. Each byte of a field maps to the field's
	 * name, so 0x68005 and 0x68006 both give R0'. The lower-case hex literals here are the same
	 * int values as the upper-case ones in GetMultiByteHDCPAddressRegisterIndex, so both tables
	 * use the same boundaries.
	 */
	private static String GetHDCPAddressName(int aAddress) {
		String name;
		String result;
		int data = aAddress;
		switch(data) {
		case 0x68000:
		case 0x68001:
		case 0x68002:
		case 0x68003:
		case 0x68004:
			result = "Bksv";
			break;
		case 0x68005:
		case 0x68006:
			result = "R0'";
			break;
		case 0x68007:
		case 0x68008:
		case 0x68009:
		case 0x6800a:
		case 0x6800b:
			result = "Aksv";
			break;
		case 0x6800c:
		case 0x6800d:
		case 0x6800e:
		case 0x6800f:
		case 0x68010:
		case 0x68011:
		case 0x68012:
		case 0x68013:
			result = "An";
			break;
		case 0x68014:
		case 0x68015:
		case 0x68016:
		case 0x68017:
			result = "V'.H0";
			break;
		case 0x68018:
		case 0x68019:
		case 0x6801a:
		case 0x6801b:
			result = "V'.H1";
			break;
		case 0x6801c:
		case 0x6801d:
		case 0x6801e:
		case 0x6801f:
			result = "V'.H2";
			break;
		case 0x68020:
		case 0x68021:
		case 0x68022:
		case 0x68023:
			result = "V'.H3";
			break;
		case 0x68024:
		case 0x68025:
		case 0x68026:
		case 0x68027:
			result = "V'.H4";
			break;
		case 0x68028:
			result = "Bcaps";
			break;
		case 0x68029:
			result = "Bstatus";
			break;
		case 0x6802a:
		case 0x6802b:
			result = "Binfo";
			break;
		case 0x6802c:
		case 0x6802d:
		case 0x6802e:
		case 0x6802f:
		case 0x68030:
		case 0x68031:
		case 0x68032:
		case 0x68033:
		case 0x68034:
		case 0x68035:
		case 0x68036:
		case 0x68037:
		case 0x68038:
		case 0x68039:
		case 0x6803a:
			result = "KSV FIFO";
			break;
		case 0x680c0:
		case 0x680c1:
		case 0x680c2:
		case 0x680c3:
		case 0x680c4:
		case 0x680c5:
		case 0x680c6:
		case 0x680c7:
		case 0x680c8:
		case 0x680c9:
		case 0x680ca:
		case 0x680cb:
		case 0x680cc:
		case 0x680cd:
		case 0x680ce:
		case 0x680cf:
		case 0x680d0:
		case 0x680d1:
		case 0x680d2:
		case 0x680d3:
		case 0x680d4:
		case 0x680d5:
		case 0x680d6:
		case 0x680d7:
		case 0x680d8:
		case 0x680d9:
		case 0x680da:
		case 0x680db:
		case 0x680dc:
		case 0x680dd:
		case 0x680de:
		case 0x680df:
		case 0x680e0:
		case 0x680e1:
		case 0x680e2:
		case 0x680e3:
		case 0x680e4:
		case 0x680e5:
		case 0x680e6:
		case 0x680e7:
		case 0x680e8:
		case 0x680e9:
		case 0x680ea:
		case 0x680eb:
		case 0x680ec:
		case 0x680ed:
		case 0x680ee:
		case 0x680ef:
		case 0x680f0:
		case 0x680f1:
		case 0x680f2:
		case 0x680f3:
		case 0x680f4:
		case 0x680f5:
		case 0x680f6:
		case 0x680f7:
		case 0x680f8:
		case 0x680f9:
		case 0x680fa:
		case 0x680fb:
		case 0x680fc:
		case 0x680fd:
		case 0x680fe:
		case 0x680ff:
			result = "DEBUG";
			break;
		default:
			// Within the HDCP window this covers 0x6803B–0x680BF, the addresses between the end of
			// the KSV FIFO and the start of the debug block.
			result = "RESERVED";
		}

		return result;
	}

	/**
	 * The inclusive bounds take in the whole HDCP window, including the debug block, which makes
	 * it wider than the 0x68000–0x6803A span used by IsMultiByteHDCPAddressRegister.
	 */
	private static boolean isHDCPOnDisplayPortAddress(int aAddress) {
		boolean result = false;
		if(aAddress >= 0x68000 && aAddress <= 0x680ff) {	 // Between the starting and ending address of the HDCP Parameter
			result = true;
		}
		return result;
	}
}
