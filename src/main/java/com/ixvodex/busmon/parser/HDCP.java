/*
 * Looks up HDCP registers by bus address and register offset (called opcode here), giving legality
 * checks, long and short register names, and formatted text that adds a bit-by-bit breakdown for
 * Ainfo, Bcaps and both Bstatus bytes. Every method is static and the class is abstract, so it is
 * used without instances and holds no state. The lookup methods clear bit 0 of the address and
 * keep only the low byte of the opcode before switching, so 0x74/0x75 and 0x76/0x77 each share one
 * table, and the 0x76 table stops at 0x1f. The two ...AndDetails methods build a header line from
 * a name lookup, then pick at most one breakdown helper.
 */
package com.ixvodex.busmon.parser;

public abstract class HDCP {
    
    /**
     * Returns true only for offsets listed in the matching table; an address outside the two
     * ports, or an offset between listed ones such as 0x05, yields false.
     */
    public static boolean isLegalOpcode(int address, int opcode) {
        // Clearing bit 0 folds an odd address onto its even partner, so 0x75 becomes 0x74, and
        // masking the opcode to a byte means a value like 0x140 is checked as 0x40.
        address &= 0xfe;
        opcode &= 0xff;
        switch(address) {
        case 0x74:
            switch(opcode) {
            case 0x00: // Bksv[0]  (HDCP Receiver KSV Byte 0)                
            case 0x01: // Bksv[1]  (HDCP Receiver KSV Byte 1)                
            case 0x02: // Bksv[2]  (HDCP Receiver KSV Byte 2)                
            case 0x03: // Bksv[3]  (HDCP Receiver KSV Byte 3)                
            case 0x04: // Bksv[4]  (HDCP Receiver KSV Byte 4)                
            case 0x08: // Ri' [0]  (Link Verification Response 0)              
            case 0x09: // Ri' [1]  (Link Verification Response 1)              
            case 0x0a: // Pj' [0]  (Enhanced Link Verification Response)        
            case 0x10: // Aksv[0]  (HDCP Transmitter KSV Byte 0)               
            case 0x11: // Aksv[1]  (HDCP Transmitter KSV Byte 1)               
            case 0x12: // Aksv[2]  (HDCP Transmitter KSV Byte 2)               
            case 0x13: // Aksv[3]  (HDCP Transmitter KSV Byte 3)               
            case 0x14: // Aksv[4]  (HDCP Transmitter KSV Byte 4)               
            case 0x15: // Ainfo    (HDCP A Capability Bits)                        
            case 0x18: // An[0]    (Session Random Number Byte 0)              
            case 0x19: // An[1]    (Session Random Number Byte 1)              
            case 0x1a: // An[2]    (Session Random Number Byte 2)              
            case 0x1b: // An[3]    (Session Random Number Byte 3)              
            case 0x1c: // An[4]    (Session Random Number Byte 4)              
            case 0x1d: // An[5]    (Session Random Number Byte 5)              
            case 0x1e: // An[6]    (Session Random Number Byte 6)              
            case 0x1f: // An[7]    (Session Random Number Byte 7)              
            case 0x20: // V' byte 0  (H0)                                     
            case 0x21: // V' byte 1                                           
            case 0x22: // V' byte 2                                           
            case 0x23: // V' byte 3                                           
            case 0x24: // V' byte 4  (H1)                                      
            case 0x25: // V' byte 5                                           
            case 0x26: // V' byte 6                                           
            case 0x27: // V' byte 7                                           
            case 0x28: // V' byte 8  (H2)                                          
            case 0x29: // V' byte 9                                           
            case 0x2a: // V' byte 10                                    
            case 0x2b: // V' byte 11                                          
            case 0x2c: // V' byte 12  (H3)                                          
            case 0x2d: // V' byte 13                                          
            case 0x2e: // V' byte 14                                          
            case 0x2f: // V' byte 15                                          
            case 0x30: // V' byte 16  (H4)                                    
            case 0x31: // V' byte 17                                          
            case 0x32: // V' byte 18                                         
            case 0x33: // V' byte 19                                          
            case 0x40: // Bcaps      (HDCP B Capability Bits)                     
            case 0x41: // Bstatus[0] (HDCP B Status Bits byte 1)              
            case 0x42: // Bstatus[1] (HDCP B Status Bits byte 2)              
            case 0x43: // KSV FIFO   (Key Selection Vector FIFO)               
                // All listed offsets reach this one return through case fall-through, so a new
                // legal offset needs only another case label above it.
                return true;
            }
            // An unlisted offset leaves the switch here and reaches the final return false.
            break;
            
        // This port accepts only offsets 0x00 through 0x1f from the list above; the V' hash,
        // Bcaps, Bstatus and KSV FIFO offsets return false here.
        case 0x76:
            switch(opcode) {
            case 0x00: // Bksv[0]  (HDCP Receiver KSV Byte 0)
            case 0x01: // Bksv[1]  (HDCP Receiver KSV Byte 1)
            case 0x02: // Bksv[2]  (HDCP Receiver KSV Byte 2)
            case 0x03: // Bksv[3]  (HDCP Receiver KSV Byte 3)
            case 0x04: // Bksv[4]  (HDCP Receiver KSV Byte 4)
            case 0x08: // Ri' [0]  (Link Verification Response 0)
            case 0x09: // Ri' [1]  (Link Verification Response 1)
            case 0x0a: // Pj' [0]  (Enhanced Link Verification Response)
            case 0x10: // Aksv[0]  (HDCP Transmitter KSV Byte 0)
            case 0x11: // Aksv[1]  (HDCP Transmitter KSV Byte 1)
            case 0x12: // Aksv[2]  (HDCP Transmitter KSV Byte 2)
            case 0x13: // Aksv[3]  (HDCP Transmitter KSV Byte 3)
            case 0x14: // Aksv[4]  (HDCP Transmitter KSV Byte 4)
            case 0x15: // Ainfo    (HDCP A Capability Bits)
            case 0x18: // An[0]    (Session Random Number Byte 0)
            case 0x19: // An[1]    (Session Random Number Byte 1)
            case 0x1a: // An[2]    (Session Random Number Byte 2)
            case 0x1b: // An[3]    (Session Random Number Byte 3)
            case 0x1c: // An[4]    (Session Random Number Byte 4)
            case 0x1d: // An[5]    (Session Random Number Byte 5)
            case 0x1e: // An[6]    (Session Random Number Byte 6)
            case 0x1f: // An[7]    (Session Random Number Byte 7)
                return true;            
            }
            break;
            
        default:
            break;
        }                
        return false;
    }
    
    
    /**
     * Builds a header line with the offset, the long register name and the data value, then
     * appends one flag breakdown when the register is Ainfo, Bcaps or a Bstatus byte; for example
     * address 0x74, opcode 0x40 and data 0x63 give the Bcaps header followed by its five flag
     * lines.
     */
    public static String getRegisterNameAndDetails(int address, int opcode, int data) {
        StringBuffer buff = new StringBuffer("");        
        // %02X prints at least two uppercase hex digits, so an offset of 0x5 shows as 05.
        buff.append(String.format("  Register 0x%02X (%s) = 0x%02X\n", opcode, getRegisterName(address, opcode), data));
        // The checks form a fixed if-else chain, and each compares the address as given without
        // clearing bit 0, so an odd address such as 0x75 gets a register name but no breakdown.
        if (registerIsAinfo(address, opcode)) {
            buff.append(getAinfoDetails(data));            
        }
        else if (registerIsBcaps(address, opcode)) {
            buff.append(getBcapsDetails(data));
        }
        else if (registerIsBstatusHigh(address, opcode)) {
            buff.append(getBstatusHighDetails(data));
        }
        else if (registerIsBstatusLow(address, opcode)) {
            buff.append(getBstatusLowDetails(data));
        }        
        return buff.toString();
    }
    
    /**
     * Returns a descriptive name for the offset; unlisted offsets on a known port are split at
     * 0xc0 into debug and reserved, and any other port gives a generic message.
     */
    public static String getRegisterName(int address, int opcode) {
        address &= 0xfe;
        opcode &= 0xff;
        switch(address) {
        // Every path through the inner switch returns, so control never falls from this case into
        // the 0x76 case.
        case 0x74:
            switch(opcode) {
            case 0x00: return "Bksv[0] (HDCP Receiver KSV Byte 0)";                
            case 0x01: return "Bksv[1] (HDCP Receiver KSV Byte 1)";                
            case 0x02: return "Bksv[2] (HDCP Receiver KSV Byte 2)";                
            case 0x03: return "Bksv[3] (HDCP Receiver KSV Byte 3)";                
            case 0x04: return "Bksv[4] (HDCP Receiver KSV Byte 4)";                
            case 0x08: return "Ri'[0] (Link Verification Response 0)";              
            case 0x09: return "Ri'[1] (Link Verification Response 1)";              
            case 0x0a: return "Pj' (Enhanced Link Verification Response)";        
            case 0x10: return "Aksv[0] (HDCP Transmitter KSV Byte 0)";               
            case 0x11: return "Aksv[1] (HDCP Transmitter KSV Byte 1)";               
            case 0x12: return "Aksv[2] (HDCP Transmitter KSV Byte 2)";               
            case 0x13: return "Aksv[3] (HDCP Transmitter KSV Byte 3)";               
            case 0x14: return "Aksv[4] (HDCP Transmitter KSV Byte 4)";               
            case 0x15: return "Ainfo (HDCP A Capability Bits)";                        
            case 0x18: return "An[0] (Session Random Number Byte 0)";              
            case 0x19: return "An[1] (Session Random Number Byte 1)";              
            case 0x1a: return "An[2] (Session Random Number Byte 2)";              
            case 0x1b: return "An[3] (Session Random Number Byte 3)";              
            case 0x1c: return "An[4] (Session Random Number Byte 4)";              
            case 0x1d: return "An[5] (Session Random Number Byte 5)";              
            case 0x1e: return "An[6] (Session Random Number Byte 6)";              
            case 0x1f: return "An[7] (Session Random Number Byte 7)";              
            case 0x20: return "V'.H0[0] (H0 part of SHA-1 hash, Byte 0)";                                    
            case 0x21: return "V'.H0[1] (H0 part of SHA-1 hash, Byte 1)";                                           
            case 0x22: return "V'.H0[2] (H0 part of SHA-1 hash, Byte 2)";                                           
            case 0x23: return "V'.H0[3] (H0 part of SHA-1 hash, Byte 3)";                                           
            case 0x24: return "V'.H1[0] (H1 part of SHA-1 hash, Byte 0)";
            case 0x25: return "V'.H1[1] (H1 part of SHA-1 hash, Byte 1)";
            case 0x26: return "V'.H1[2] (H1 part of SHA-1 hash, Byte 2)";
            case 0x27: return "V'.H1[3] (H1 part of SHA-1 hash, Byte 3)";
            case 0x28: return "V'.H2[0] (H2 part of SHA-1 hash, Byte 0)";
            case 0x29: return "V'.H2[1] (H2 part of SHA-1 hash, Byte 1)";
            case 0x2a: return "V'.H2[2] (H2 part of SHA-1 hash, Byte 2)";
            case 0x2b: return "V'.H2[3] (H2 part of SHA-1 hash, Byte 3)";
            case 0x2c: return "V'.H3[0] (H3 part of SHA-1 hash, Byte 0)";
            case 0x2d: return "V'.H3[1] (H3 part of SHA-1 hash, Byte 1)";
            case 0x2e: return "V'.H3[2] (H3 part of SHA-1 hash, Byte 2)";
            case 0x2f: return "V'.H3[3] (H3 part of SHA-1 hash, Byte 3)";
            case 0x30: return "V'.H4[0] (H4 part of SHA-1 hash, Byte 0)";
            case 0x31: return "V'.H4[1] (H4 part of SHA-1 hash, Byte 1)";
            case 0x32: return "V'.H4[2] (H4 part of SHA-1 hash, Byte 2)";
            case 0x33: return "V'.H4[3] (H4 part of SHA-1 hash, Byte 3)";
            case 0x40: return "Bcaps (HDCP B Capability Bits)";                     
            case 0x41: return "Bstatus (HDCP B Status Bits Byte 1)";              
            case 0x42: return "Bstatus (HDCP B Status Bits Byte 2)";              
            case 0x43: return "KSV FIFO (Key Selection Vector FIFO)";               
            default:
                // Offsets 0xc0 to 0xff name the debug range; any lower offset that is not listed,
                // such as 0x05 or 0x50, is reported as reserved.
                if (opcode >= 0xc0) {
                    return "dbg (Debug Register)";
                }
                else {
                    return "Rsvd (Reserved)";
                }                    
            }
            
        // Names only offsets up to 0x1f, so an offset such as 0x40 here falls to the default and
        // is reported as reserved, not as Bcaps.
        case 0x76:
            switch(opcode) {
            case 0x00: return "Bksv[0] (HDCP Receiver KSV Byte 0)";
            case 0x01: return "Bksv[1] (HDCP Receiver KSV Byte 1)";
            case 0x02: return "Bksv[2] (HDCP Receiver KSV Byte 2)";
            case 0x03: return "Bksv[3] (HDCP Receiver KSV Byte 3)";
            case 0x04: return "Bksv[4] (HDCP Receiver KSV Byte 4)";
            case 0x08: return "Ri'[0] (Link Verification Response 0)";
            case 0x09: return "Ri'[1] (Link Verification Response 1)";
            case 0x0a: return "Pj' (Enhanced Link Verification Response)";
            case 0x10: return "Aksv[0] (HDCP Transmitter KSV Byte 0)";
            case 0x11: return "Aksv[1] (HDCP Transmitter KSV Byte 1)";
            case 0x12: return "Aksv[2] (HDCP Transmitter KSV Byte 2)";
            case 0x13: return "Aksv[3] (HDCP Transmitter KSV Byte 3)";
            case 0x14: return "Aksv[4] (HDCP Transmitter KSV Byte 4)";
            case 0x15: return "Ainfo (HDCP A Capability Bits)";
            case 0x18: return "An[0] (Session Random Number Byte 0)";
            case 0x19: return "An[1] (Session Random Number Byte 1)";
            case 0x1a: return "An[2] (Session Random Number Byte 2)";
            case 0x1b: return "An[3] (Session Random Number Byte 3)";
            case 0x1c: return "An[4] (Session Random Number Byte 4)";
            case 0x1d: return "An[5] (Session Random Number Byte 5)";
            case 0x1e: return "An[6] (Session Random Number Byte 6)";
            case 0x1f: return "An[7] (Session Random Number Byte 7)";
            default:
                if (opcode >= 0xc0) {
                    return "dbg (Debug Register)";
                }
                else {
                    return "Rsvd (Reserved)";
                }                    
            }    
            
        // Reached only for addresses other than the two ports, because both port cases return on
        // every path.
        default:
            break;
        }                
        return "Unknown HDCP Register or Port";
    }
    
    /**
     * Same layout and breakdown choice as getRegisterNameAndDetails, differing only in using the
     * short name inside the parentheses, so a change to the header format or to the breakdown
     * checks is duplicated between the two.
     */
    public static String getShortRegisterNameAndDetails(int address, int opcode, int data) {
        StringBuffer buff = new StringBuffer("");        
        buff.append(String.format("  Register 0x%02X (%s) = 0x%02X\n", opcode, getShortRegisterName(address, opcode), data));
        if (registerIsAinfo(address, opcode)) {
            buff.append(getAinfoDetails(data));            
        }
        else if (registerIsBcaps(address, opcode)) {
            buff.append(getBcapsDetails(data));
        }
        else if (registerIsBstatusHigh(address, opcode)) {
            buff.append(getBstatusHighDetails(data));
        }
        else if (registerIsBstatusLow(address, opcode)) {
            buff.append(getBstatusLowDetails(data));
        }        
        return buff.toString();
    }
    
    /**
     * Gives compact names: the first byte of a multi-byte register carries the bare name and later
     * bytes carry an index, so 0x18 gives "An" and 0x19 gives "An[1]"; an unknown port gives
     * "???".
     */
    public static String getShortRegisterName(int address, int opcode) {
        address &= 0xfe;
        opcode &= 0xff;
        switch(address) {
        case 0x74:
            switch(opcode) {
            case 0x00: return "Bksv";                
            case 0x01: return "Bksv[1]";                
            case 0x02: return "Bksv[2]";                
            case 0x03: return "Bksv[3]";                
            case 0x04: return "Bksv[4]";                
            case 0x08: return "Ri'";              
            case 0x09: return "Ri'[1]";              
            case 0x0a: return "Pj'";        
            case 0x10: return "Aksv";               
            case 0x11: return "Aksv[1]";               
            case 0x12: return "Aksv[2]";               
            case 0x13: return "Aksv[3]";               
            case 0x14: return "Aksv[4]";               
            case 0x15: return "Ainfo";                        
            case 0x18: return "An";              
            case 0x19: return "An[1]";              
            case 0x1a: return "An[2]";              
            case 0x1b: return "An[3]";              
            case 0x1c: return "An[4]";              
            case 0x1d: return "An[5]";              
            case 0x1e: return "An[6]";              
            case 0x1f: return "An[7]";              
            // The V' hash is grouped in four-byte words H0 to H4 starting at 0x20, 0x24, 0x28,
            // 0x2c and 0x30, and only each word's first byte is left unindexed.
            case 0x20: return "V'.H0";                                    
            case 0x21: return "V'.H0[1]";                                           
            case 0x22: return "V'.H0[2]";                                           
            case 0x23: return "V'.H0[3]";                                           
            case 0x24: return "V'.H1";
            case 0x25: return "V'.H1[1]";
            case 0x26: return "V'.H1[2]";
            case 0x27: return "V'.H1[3]";
            case 0x28: return "V'.H2";
            case 0x29: return "V'.H2[1]";
            case 0x2a: return "V'.H2[2]";
            case 0x2b: return "V'.H2[3]";
            case 0x2c: return "V'.H3";
            case 0x2d: return "V'.H3[1]";
            case 0x2e: return "V'.H3[2]";
            case 0x2f: return "V'.H3[3]";
            case 0x30: return "V'.H4";
            case 0x31: return "V'.H4[1]";
            case 0x32: return "V'.H4[2]";
            case 0x33: return "V'.H4[3]";
            case 0x40: return "Bcaps";                     
            // 0x41 is the low Bstatus byte and 0x42 the high one, matching which breakdown helper
            // the detail methods pick for each.
            case 0x41: return "Bstatus";              
            case 0x42: return "Bstatus[1]";              
            case 0x43: return "KSV FIFO";               
            default:
                // Uses the same 0xc0 split between debug and reserved as the long names.
                if (opcode >= 0xc0) {
                    return "dbg";
                }
                else {
                    return "Rsvd";
                }                    
            }
            
        // Like the long-name table for this port, it stops at 0x1f, and later offsets fall to the
        // debug or reserved default.
        case 0x76:
            switch(opcode) {
            case 0x00: return "Bksv";
            case 0x01: return "Bksv[1]";
            case 0x02: return "Bksv[2]";
            case 0x03: return "Bksv[3]";
            case 0x04: return "Bksv[4]";
            case 0x08: return "Ri'";
            case 0x09: return "Ri'[1]";
            case 0x0a: return "Pj'";
            case 0x10: return "Aksv";
            case 0x11: return "Aksv[1]";
            case 0x12: return "Aksv[2]";
            case 0x13: return "Aksv[3]";
            case 0x14: return "Aksv[4]";
            case 0x15: return "Ainfo";
            case 0x18: return "An";
            case 0x19: return "An[1]";
            case 0x1a: return "An[2]";
            case 0x1b: return "An[3]";
            case 0x1c: return "An[4]";
            case 0x1d: return "An[5]";
            case 0x1e: return "An[6]";
            case 0x1f: return "An[7]";
            default:
                if (opcode >= 0xc0) {
                    return "dbg";
                }
                else {
                    return "Rsvd";
                }                    
            }    
        default:
            break;                
        }
        return "???";
    }
    
    
    /**
     * Prints one 0/1 line per tested Bcaps bit, 0x40, 0x20, 0x10, 0x02 and 0x01, while bits 0x80,
     * 0x08 and 0x04 are not shown; data 0x63 prints REPEATER 1, READY 1, FAST 0, 1.1_FEATURES 1
     * and FAST_REAUTHENTICATION 1.
     */
    private static String getBcapsDetails(int data) {
        StringBuffer buff = new StringBuffer("");
        buff.append("       REPEATER:  " + (0 != (data & 0x40) ? '1' : '0') + "\n");
        buff.append("       READY:  " + (0 != (data & 0x20) ? '1' : '0') + "\n");
        buff.append("       FAST:  " + (0 != (data & 0x10) ? '1' : '0') + "\n");
        buff.append("       1.1_FEATURES:  " + (0 != (data & 0x02) ? '1' : '0') + "\n");
        buff.append("       FAST_REAUTHENTICATION:  " + (0 != (data & 0x01) ? '1' : '0') + "\n");
        return buff.toString();
    }
    
    /**
     * Reports only bit 0x02; for example data 0x03 prints ENABLE_1.1_FEATURES 1, and bit 0x01 is
     * not shown.
     */
    private static String getAinfoDetails(int data) {
        StringBuffer buff = new StringBuffer("");
        buff.append("       ENABLE_1.1_FEATURES:  " + (0 != (data & 0x02) ? '1' : '0') + "\n");
        return buff.toString();
    }
    
    /**
     * Decodes the high Bstatus byte into two flags from bits 0x10 and 0x08 and a depth from the
     * low three bits; data 0x13 prints HDMI_MODE 1, MAX_CASCADE_EXCEEDED 0 and DEPTH 3.
     */
    private static String getBstatusHighDetails(int data) {
        StringBuffer buff = new StringBuffer("");
        buff.append("       HDMI_MODE:  " + (0 != (data & 0x10) ? '1' : '0') + "\n");
        buff.append("       MAX_CASCADE_EXCEEDED:  " + (0 != (data & 0x08) ? '1' : '0') + "\n");
        buff.append("       DEPTH:  " + (data & 0x7) + "\n");
        return buff.toString();
    }
    
    /**
     * Decodes the low Bstatus byte into a flag from the top bit and a count from the remaining
     * seven bits; data 0x85 prints MAX_DEVS_EXCEEDED 1 and DEVICE_COUNT 5.
     */
    private static String getBstatusLowDetails(int data) {
        StringBuffer buff = new StringBuffer("");
        buff.append("       MAX_DEVS_EXCEEDED:  " + (0 != (data & 0x80) ? '1' : '0') + "\n");
        buff.append("       DEVICE_COUNT:  " + (data & 0x7F) + "\n");
        return buff.toString();
    }    
    
    /**
     * Accepts either port for Ainfo, consistent with the 0x15 entry that appears in both name
     * tables.
     */
    private static boolean registerIsAinfo(int address, int opcode) {
        boolean isHdcpAddress = (address == 0x74) || (address == 0x76);
        return isHdcpAddress && (opcode == 0x15);        
    }
    
    /**
     * Bcaps and both Bstatus checks accept only address 0x74, consistent with the 0x76 tables
     * having no entries at 0x40 to 0x42.
     */
    private static boolean registerIsBcaps(int address, int opcode) {
        boolean isHdcpAddress = (address == 0x74);
        return isHdcpAddress && (opcode == 0x40);
    }
    
    private static boolean registerIsBstatusHigh(int address, int opcode) {
        boolean isHdcpAddress = (address == 0x74);
        return isHdcpAddress && (opcode == 0x42);
    }
    
    private static boolean registerIsBstatusLow(int address, int opcode) {
        boolean isHdcpAddress = (address == 0x74);
        return isHdcpAddress && (opcode == 0x41);
    }
}
