/*
 * Presents a filtered list of DisplayPort packets in two forms: a four-column Swing table model
 * and an HTML report. Packets enter through addFilteredPacket, which judges each REPLY by the last
 * REQUEST seen. That request is kept in a static field that clear() resets. Accepted packets go
 * into the inherited filteredVector, which every cell lookup indexes by row. getValueAt formats
 * the number, time, direction and details, and unless plain output is asked for it adds an HTML
 * colour chosen from the row and the row above it. saveToHtml walks the on-screen packet table and
 * renders each cell through getHtmlDecoratedValue, which adds a raw-hex column and picks a CSS
 * class from the packet's own flags.
 */
package com.ixvodex.busmon.parser.DisplayPort;

import com.ixvodex.busmon.MainAppFrame;
import com.ixvodex.busmon.Sniffer;
import com.ixvodex.busmon.parser.BadPacketException;
import com.ixvodex.busmon.parser.Packet;
import com.ixvodex.busmon.parser.PacketTrace;
import com.ixvodex.busmon.parser.PacketTraceType;
import com.ixvodex.busmon.parser.Parser;
import com.ixvodex.busmon.parser.TypeConverter;

import java.io.IOException;
import java.io.ObjectInput;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;

public class DisplayPortPacketTrace extends PacketTrace
{
    public DisplayPortPacketTrace()
    {
    	traceType = PacketTraceType.DISPLAYPORT_PACKET_TRACE_TYPE;
    }
       
    public DisplayPortPacketTrace(ObjectInput aInput) throws ClassNotFoundException, IOException, BadPacketException
    {
        super(aInput);
    	// This runs after super(aInput) has read the stream, so the DisplayPort tag is the value
    	// the object holds once construction ends.
    	traceType = PacketTraceType.DISPLAYPORT_PACKET_TRACE_TYPE;
    }

    private static final long  serialVersionUID = 1L;  

    //================================================================================
    //  Column names
    //================================================================================
	private static String[] sColumnNames = { "NUMBER",
		                                     "<HTML><CENTER>DELTA TIME</CENTER>"
		                                   + "<BR>(HH:MM:SS:MICROS)</HTML>",
		                                     "TYPE",
		                                     "DETAILS" };
	/**
	 * Holds the same headers as sColumnNames, index for index, but without markup;
	 * getNonHtmlColumnName reads from it.
	 */
	private static String[] nonHtmlColumnNames = { "NUMBER",
	                                                 "DELTA TIME",
	                                                 "TYPE",
	                                                 "DETAILS" };

    /**
     * The column count comes from the HTML header array, so both name arrays must keep the same
     * length and order.
     */
    public int getColumnCount()
    {
        return sColumnNames.length;
    }

    public String getColumnName(int aCol)
    {
        // An aCol outside 0 to 3 throws ArrayIndexOutOfBoundsException, as does the same index in
        // getNonHtmlColumnName.
        return sColumnNames[aCol];
    }
    
    public String getNonHtmlColumnName(int aCol)
    {
        return nonHtmlColumnNames[aCol];
    }


    //================================================================================
    //  Table Cell Contents
    //================================================================================
    public Object getValueAt(int aRow, int aCol)
    {
    	// The table model path always asks for the coloured HTML form.
    	return getValueAt(aRow, aCol, false);
    }
    
    /*
     * Return the packet info for the current packet in the table
     */
    public String getValueAt(int aRow, int aCol, boolean plain)
    {
    	StringBuffer result = new StringBuffer();
        String returnString = null;
        Packet currentPacket = null;
  
        // For a row at or past the end of filteredVector nothing is built and the method returns
        // null.
        if (aRow < filteredVector.size())
        {
        	currentPacket = filteredVector.get(aRow);
            
        	switch (aCol)
            {
                case 0:
                {
                    // Packet number column
                    String value = Integer.toString(currentPacket.getOrdinal());
                    result.append(value);
                    break;
                }
                case 1:
                {
                    String value = "";

                	// With the delta-time option on, this column shows cumulative time (the header
                	// is switched by updateTimeColumnName). Each row is measured from the selected
                	// table row, or from row 0 when nothing is selected.
                	if (MainAppFrame.deltaTimeAction.isTrue())
                    {
                	    int selectedRow = Sniffer.window.jPacketTable.getSelectedRow();
                	    
                	    if (selectedRow == -1)
                	    {
                    	    if (aRow == 0)
                    	    {
    	                        value = GetTimestampAsString(0);
                    	    }
                          	else
                    	    {
						        value = GetTimestampDifferenceAsString(currentPacket, 
                            			                               filteredVector.get(0));
                	        }
                	    }
                	    else if (aRow >= selectedRow)
                	    {
						    value = GetTimestampDifferenceAsString(currentPacket, 
                        			                               filteredVector.get(selectedRow));
                	    }
                	    else
                	    {
						    // For rows above the selection the operands are swapped and a minus
						    // sign is prepended. The formatter then gets a non-negative difference
						    // when timestamps rise with row order. For example, a selection at
						    // timestamp 500 and this row at 200 gives "-" plus the format of
						    // (500-200)*10 = 3000.
						    value = "-"+GetTimestampDifferenceAsString(filteredVector.get(selectedRow), 
                        			                                   currentPacket);
                	    }
                    }
                    else 
                    {            	
                	    // With the option off, the column shows the time since the previous row
                	    // that has a timestamp. A packet whose timestamp is 0 gets an empty cell.
                	    if (currentPacket.getTimestamp() == 0)
                	    {
                            value = "";
                	    }                   
   	                    else if (aRow == 0)
   	                    {
                            value = GetTimestampAsString(0);
  	                    }
  	                    else
  	                    {
			                // For example, if rows 3 and 4 have timestamp 0, row 5 is measured
			                // from row 2. If no earlier row has a timestamp, index reaches -1 and
			                // the formatted zero is shown.
			                int index = aRow-1;
   	                        
			                // Skip back over packets without a timestamp
			                while ((index != -1) && (filteredVector.get(index).getTimestamp() == 0))
				            {
				                index--;
				            }
   	                        
			                if (index == -1)
			                {
                                value = GetTimestampAsString(0);
			                }
			                else
			                {
				                value = GetTimestampDifferenceAsString(currentPacket, filteredVector.get(index));
			                }
  	                    }
                    }
                    
	                result.append(value);
                    break;
                }
                case 2:
                {
                    String value = currentPacket.getDirection();
                	result.append(value);
                    break;
                }
                case 3:
                {
                    String value = currentPacket.getDetails();
                	result.append(value);
                    break;
                }
                default:
                {
                    result.append("???");
                    break;
                }
            }
            // Plain requests skip the colour prefix and get the bare text.
            if (!plain)
            {
	        	// Error rows stay red. A non-error row takes the first match in the order EDID,
	        	// HDCP, hot-plug, otherwise the default colour, so a row that passes both the EDID
	        	// and HDCP tests is shown as EDID.
	        	String color = "<html><span style='color:#ff0000;'>";
	        	
	            if (!currentPacket.isError())
	            {
	        	    boolean isEDID = isEDID(aRow);
	        	    boolean isHDCP = isHDCP(aRow);
	        	    boolean isHotPlug = isHotPlug(aRow);
	        	        
	        	    if (isEDID)
	        		    color = "<html><span style='color:#808000;'>";
	        	    else if (isHDCP)
	        		    color = "<html><span style='color:#00c000;'>";
	        	    else if (isHotPlug)
	        		    color = "<html><span style='color:#008080;'>";
	        	    else
	        		    color = "<html><span style='color:#0c000c;'>";
	            }
	        	// Because the text starts with <html>, Swing's label-based renderer draws the cell
	        	// as HTML in the chosen colour.
	        	returnString = color+result.toString();   
	        }
            else
            {
        	    returnString = result.toString();   
            }
        }
        
        return returnString;
    }
    
    /**
     * Matches the data block's type string against HOTPLUG, ignoring case; a null type means the
     * row is not hot-plug. getDataBlock() is used without a null check, and rows added through
     * addFilteredPacket always have a data block.
     */
    private boolean isHotPlug(int aRow)
    {
        Packet currentPacket = filteredVector.get(aRow);

        String dataBlockType = currentPacket.getDataBlock().getType();
         
        if ((dataBlockType != null) && (dataBlockType.equalsIgnoreCase("HOTPLUG")))
        {
        	return true;
        }
            
        return false;
    }

    public String GetTimestampAsString(long aTimestamp)
	{
    	// Timestamps are multiplied by 10 before TypeConverter formats them. Both overloads and
    	// the difference method use this same scaling.
    	return TypeConverter.getDisplayPortTimestampString(aTimestamp*10);
	}
    
	public String GetTimestampAsString(Packet aPacket)
	{
	    return TypeConverter.getDisplayPortTimestampString(aPacket.getTimestamp()*10);
	}

	/**
	 * Returns aPacket1 minus aPacket2 after scaling each by 10. For example, timestamps 150 and
	 * 100 pass 1500 - 1000 = 500 to the formatter. Callers order the arguments so the difference
	 * is normally non-negative.
	 */
	public String GetTimestampDifferenceAsString(Packet aPacket1, Packet aPacket2)
	{
		long ts1 = aPacket1.getTimestamp()*10;			
		long ts2 = aPacket2.getTimestamp()*10;
	    
		return TypeConverter.getDisplayPortTimestampString(ts1-ts2);
	}
	
    /**
     * A row is EDID if its own message meets the EDID criteria. It is also EDID if it is not an
     * I2C request itself (a reply, for instance) and the row directly above meets the criteria, so
     * a reply takes its colour from the request before it. The look-back uses the filtered list,
     * so this pairing is only seen when the request row is visible directly above.
     */
    private boolean isEDID(int aRow)
    {
        boolean isEDID = false; 

        Packet currentPacket = filteredVector.get(aRow);
        
        if (currentPacket.getDataBlock() instanceof DisplayPortDataBlock)
        {
        	DisplayPortDataBlock currentDataBlock = (DisplayPortDataBlock) (currentPacket.getDataBlock());
        	
	        if (DisplayPortPacketTrace.meetsEDIDCriteria(currentDataBlock.aMessage))
	        {
	            isEDID = true;
	        }
	        else if (!DisplayPortPacketTrace.isEDIDRequest(currentDataBlock.aMessage))
	        {
	            if (aRow > 0)
	            {   
	            	Packet previousPacket = filteredVector.get(aRow-1);
	            	
			        if (previousPacket.getDataBlock() instanceof DisplayPortDataBlock)
			        {
	                    DisplayPortDataBlock previousAuxDataBlock = (DisplayPortDataBlock) (previousPacket.getDataBlock());

	                    if (DisplayPortPacketTrace.meetsEDIDCriteria(previousAuxDataBlock.aMessage))
	                    {
	                        isEDID = true;
	                    }
	                }
	            }
	        }
        }
        
        return isEDID;
    }

	/**
	 * Uses the same pairing scheme as isEDID, but with native read and write requests and the HDCP
	 * address test.
	 */
	private boolean isHDCP(int aRow)
	{
	    boolean isHDCP = false; 
	    
	    Packet currentPacket = filteredVector.get(aRow);
	    
	    if (currentPacket.getDataBlock() instanceof DisplayPortDataBlock)
        {
        	DisplayPortDataBlock currentDataBlock = (DisplayPortDataBlock) (currentPacket.getDataBlock());
        	
		    if (DisplayPortPacketTrace.meetsHDCPCriteria(currentDataBlock.aMessage))
		    {
			    isHDCP = true;
			}
			else if (!DisplayPortPacketTrace.isHDCPRequest(currentDataBlock.aMessage))
			{
			    if (aRow > 0)
			    {   
 		            Packet previousPacket = filteredVector.get(aRow-1);
		    
			        if (previousPacket.getDataBlock() instanceof DisplayPortDataBlock)
			        {
	                    DisplayPortDataBlock previousAuxDataBlock = (DisplayPortDataBlock) (previousPacket.getDataBlock());

	                    if (DisplayPortPacketTrace.meetsHDCPCriteria(previousAuxDataBlock.aMessage))
	                    {
	                        isHDCP = true;
	                    }
	                }
			    }
			}
        }
	    
	    return isHDCP;  
	}
    
    /**
     * An EDID request is an I2C read, write or write-status request whose address is 160 or 96.
     * These are 0xA0 and 0x60, the same pair that DisplayPortReplyMessage.isEDID checks.
     */
    private static boolean meetsEDIDCriteria(DisplayPortMessage aMessage)
    {
    	boolean result = false;
    	
        if ((aMessage != null) && 
        	DisplayPortPacketTrace.isEDIDRequest(aMessage))
        {
            int msgAddr = aMessage.getAddress();
        	
            if ((msgAddr == 160) ||
                (msgAddr == 96))
            {
            	result =  true;
            }
        }
            
        return result;
    }

    /**
     * An HDCP request is a native read or write request addressed at 0x68000 or above; no upper
     * bound is applied.
     */
    private static boolean meetsHDCPCriteria(DisplayPortMessage aMessage)
    {
    	boolean result = false;
    	
        if ((aMessage != null) && 
        	DisplayPortPacketTrace.isHDCPRequest(aMessage) &&
        	(aMessage.getAddress() >= 0x68000))
        {
	        result =  true;
	    }
        
	    return result;
    }
    
    /**
     * Returns true only for the three I2C request types; a null message or any reply type gives
     * false.
     */
    private static boolean isEDIDRequest(DisplayPortMessage aMessage)
    {
        boolean result = false;
        
        if (aMessage != null)
        {
	        int msgType = aMessage.getMessageType();
	        
	        if ((msgType == DisplayPortMessageType.I2C_READ_REQUEST) ||
	 		    (msgType == DisplayPortMessageType.I2C_WRITE_REQUEST) ||
		        (msgType == DisplayPortMessageType.I2C_WRITE_STATUS_REQUEST))
		    {
		        result = true;
		    }
        }

        return result; 
    }
    
    /**
     * Returns true only for native read and write requests; a null message gives false.
     */
    private static boolean isHDCPRequest(DisplayPortMessage aMessage)
    {
        boolean result = false;
        
        if (aMessage != null)
        {
	        int msgType = aMessage.getMessageType();
	        
	        if ((msgType == DisplayPortMessageType.NATIVE_READ_REQUEST) ||
	   	        (msgType == DisplayPortMessageType.NATIVE_WRITE_REQUEST))
	        {
		        result = true;
		    }
        }

        return result; 
    }
    
    /**
     * Call this when the delta-time option changes. The header reads CUMULATIVE TIME when the
     * option is on, matching how getValueAt then measures from the selected row or from row 0.
     * Only the live column header changes; sColumnNames keeps "DELTA TIME".
     */
    public void updateTimeColumnName(JTable aTable)
    {   
        if (MainAppFrame.deltaTimeAction.isTrue())
        {
            aTable.getColumnModel().getColumn(1).setHeaderValue("<HTML><CENTER>" +
            		                                            "CUMULATIVE TIME" +
            		                                            "</CENTER><BR>" +
            		                                            "(HH:MM:SS:MICROS)" +
            		                                            "</HTML>");
        }
        else
        {
            aTable.getColumnModel().getColumn(1).setHeaderValue("<HTML><CENTER>" +
                                                                "DELTA TIME" +
                                                                "</CENTER><BR>" +
                                                                "(HH:MM:SS:MICROS)" +
                                                                "</HTML>");
        }
    }

    /**
     * Builds a complete HTML page. A header table holds the program version, the report time and,
     * when the instrument is connected, the firmware and gateware versions. A packet table follows
     * with one row per row of the on-screen table. Column and row counts come from
     * Sniffer.window.jPacketTable while cells are read from filteredVector, so that table must be
     * showing this trace.
     */
    public StringBuffer saveToHtml()
    {
        StringBuffer returnBuffer = new StringBuffer();
        
        returnBuffer.append("<html>\n");
        returnBuffer.append("<head>\n");
        returnBuffer.append("<title>ACA Program Version 1.41</title>\n");
        returnBuffer.append("<style>\n");
        returnBuffer.append("table{font-weight: bold; font-size: 10px; color: #000000; font-family: verdana, arial, helvetica, sans-serif}\n");
        returnBuffer.append("td{border-style: 1px solid black; }\n");
        returnBuffer.append("td.event{color: black;  background-color: #00C0F7;}\n");
        returnBuffer.append("td.hdcp{color: black;  background-color: #71FFBD;}\n");
        returnBuffer.append("td.edid{color: black;  background-color: #FFD471;}\n");
        returnBuffer.append("td.lt{color: black;  background-color: #ffffff;}\n");
        returnBuffer.append("td.error{color: black;  background-color: #FF0000;}\n");
        returnBuffer.append("td.headerinfoleft{color: white; background-color: #000000;}\n");
        returnBuffer.append("td.headerinforight{border: 1px solid black;}\n");
        returnBuffer.append("th{border-bottom: 1px solid black; color: white; background-color: #000000}\n");
        returnBuffer.append("</style>\n");
        returnBuffer.append("</head>\n");
        returnBuffer.append("<body>\n");
        returnBuffer.append("<table>\n");

        returnBuffer.append("<tr>\n");
        returnBuffer.append("<td class=\"headerinfoleft\">ACA PROGRAM VERSION</td>\n");        
        returnBuffer.append("<td class=\"headerinforight\">1.41</td>\n");
        returnBuffer.append("</tr>\n");
        
        // The report time is taken when the page is built, in the default time zone, and the z
        // pattern prints that zone's name.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
        Date date = new Date();  
        
        returnBuffer.append("<tr>\n");
        returnBuffer.append("<td class=\"headerinfoleft\">REPORT DATE</td>\n");
        returnBuffer.append("<td class=\"headerinforight\">" + formatter.format(date) + "</td>\n");
        returnBuffer.append("</tr>\n");   
        
        // Each save sends two query commands to the instrument. A null or empty response leaves
        // out that header row.
        if (Parser.instrument.isConnected())
        {
            String firmwareVersion = Parser.instrument.sendCmd("verf?").getResponse();
            String gatewareVersion = Parser.instrument.sendCmd("verg?").getResponse();
            
            if ((firmwareVersion != null) && (firmwareVersion.length() > 0))
            {
                returnBuffer.append("<tr>\n");
                returnBuffer.append("<td class=\"headerinfoleft\">FIRMWARE VERSION</td>\n");
                returnBuffer.append("<td class=\"headerinforight\">" + firmwareVersion + "</td>\n");
                returnBuffer.append("</tr>\n");        
            }
	    
            if ((gatewareVersion != null) && (gatewareVersion.length() > 0))
            {
                returnBuffer.append("<tr>\n");
                returnBuffer.append("<td class=\"headerinfoleft\">GATEWARE VERSION</td>\n");
                returnBuffer.append("<td class=\"headerinforight\">" + gatewareVersion + "</td>\n");
                returnBuffer.append("</tr>\n");        
            }
        }
        
        returnBuffer.append("</table>\n"); 
        returnBuffer.append("<p>\n");
        returnBuffer.append("<table>\n"); 
        returnBuffer.append("  <tr>\n"); 
                
        JTable packetTable = Sniffer.window.jPacketTable;
        int numColumns = packetTable.getColumnCount();
        
        for(int col = 0; col < numColumns; col++)
        { 
            returnBuffer.append("<th>\n"); 
            // Headers are the HTML column names in upper case, so the time header's markup is
            // carried into the page.
            returnBuffer.append(getColumnName(col).toUpperCase());
            returnBuffer.append("</th>\n"); 
        }
        
        // The RAW DATA column has no entry in sColumnNames; its cells come from the extra column
        // index in the loop below.
        returnBuffer.append("<th align=\"left\">RAW DATA</th>");
        returnBuffer.append("</tr>"); 
        
        int numRows    = packetTable.getRowCount();
        
        for(int row = 0; row < numRows; row++)
        { 
            returnBuffer.append("<tr>\n"); 
            
            // The + 1 adds the raw data cell. With the table's 4 columns the last index is 4,
            // which getHtmlDecoratedValue maps to the packet's hex string.
            for (int col = 0; col < numColumns + 1; col++)
            {         	
            	returnBuffer.append(getHtmlDecoratedValue(row, col));
            }
            
            returnBuffer.append("</tr>\n"); 
        }
        
        returnBuffer.append("</table></body></html>");
        
        return returnBuffer;
    }
    
    
    /*
     * Return the packet info for the current packet in the table
     */
    private String getHtmlDecoratedValue(int aRow, int aCol)
    {
        String result       = "";
        String displayClass = "";
        // aRow must be below filteredVector.size(); unlike getValueAt, this method has no bounds
        // check.
        Packet currentPacket = filteredVector.get(aRow);
        
        switch (aCol)
        {
            case 0:
            {
                // Packet number column
                result = Integer.toString(currentPacket.getOrdinal());
                break;
            }
            case 1:
            {
                result = "";

            	// Follows the same time rules as column 1 of getValueAt, so the report matches
            	// what the screen shows for the current selection and delta-time setting.
            	if (MainAppFrame.deltaTimeAction.isTrue())
                {
            	    int selectedRow = Sniffer.window.jPacketTable.getSelectedRow();
            	    
            	    if (selectedRow == -1)
            	    {
                	    if (aRow == 0)
                	    {
	                        result = GetTimestampAsString(0);
                	    }
                      	else
                	    {
					        result = GetTimestampDifferenceAsString(currentPacket, 
                        			                                filteredVector.get(0));
            	        }
            	    }
            	    else if (aRow >= selectedRow)
            	    {
					    result = GetTimestampDifferenceAsString(currentPacket, 
                    			                                filteredVector.get(selectedRow));
            	    }
            	    else
            	    {
					    result = "-"+GetTimestampDifferenceAsString(filteredVector.get(selectedRow), 
                    			                                    currentPacket);
            	    }
                }
                else 
                {            	
            	    if (currentPacket.getTimestamp() == 0)
            	    {
                        result = "";
            	    }                   
	                else if (aRow == 0)
	                {
                        result = GetTimestampAsString(0);
	                }
	                else
	                {
		                int index = aRow-1;
	                        
		                // Skip back over packets without a timestamp
		                while ((index != -1) && (filteredVector.get(index).getTimestamp() == 0))
			            {
			                index--;
			            }
	                        
		                if (index == -1)
		                {
                            result = GetTimestampAsString(0);
		                }
		                else
		                {
			                result = GetTimestampDifferenceAsString(currentPacket, filteredVector.get(index));
		                }
	                }
	
                }
       
                break;
            }
            case 2:
            {
                result = currentPacket.getDirection();
                break;
            }
            case 3:
            {
                // Packet header column
                result = currentPacket.getDetails();
                break;
            }
            case 4:
            {
                // Raw packet data column
                result = currentPacket.getHexString();
                break;
            }
            // Any other column index leaves result empty, so the cell is written as &nbsp;.
            default:
            {
                break;
            }
        }
        
        String entry = "";
        StringBuffer decoratedData = new StringBuffer();
 
        // The CSS class follows the packet's own flags, in priority order: error, EDID, DDC/CI,
        // HDCP, event, otherwise lt. This differs from the on-screen colouring, which also looks
        // at the row above.
        if (currentPacket.isError())
        {
        	displayClass = "<td class=\"error\">";
        }
    	else if (currentPacket.isEDID())
    	{
    		displayClass = "<td class=\"edid\">";
    	}
    	else if (currentPacket.isDDCCI())
    	{
    		displayClass = "<td class=\"ddcci\">";
    	}
    	else if (currentPacket.isHDCP())
       	{
            displayClass = "<td class=\"hdcp\">";
       	}
    	else if (currentPacket.isEvent())
    	{
    		displayClass = "<td class=\"event\">";
    	}
        else
        {
        	displayClass = "<td class=\"lt\">"; // presume this is link training
        }

        decoratedData.append(displayClass);
    
        // An empty value is written as &nbsp; so the cell still draws its background.
        if (result.length() > 0)
        {
        	decoratedData.append(result + "</td>\n");
        }
        else
        {
        	decoratedData.append("&nbsp;</td>\n");
        }
        
        entry = decoratedData.toString();
        return entry;
    }

	private boolean checkPacketFilters(Packet aPacket)
	{
		// With errors-only on, every non-error packet fails this test; with it off, every packet
		// passes it.
		boolean errorFilterPassed = (!aPacket.isError() && MainAppFrame.errorsOnlyAction.isTrue()) ? false : true;
		
		// The type test passes when any category the packet belongs to has its filter on. A packet
		// flagged both EDID and HDCP shows if either filter is on, and a packet with no category
		// flag never passes.
		boolean typeFilterPassed = ((aPacket.isDDCCI() && MainAppFrame.filterDDCCIAction.isTrue()) ||
		                            (aPacket.isEDID() && MainAppFrame.filterEDIDAction.isTrue()) ||
		                            (aPacket.isEvent() && MainAppFrame.filterEventsAction.isTrue()) ||
		                            (aPacket.isHDCP() && MainAppFrame.filterHDCPAction.isTrue()) ||
		                            (aPacket.isLT() && MainAppFrame.filterLTAction.isTrue()) ||
		                            (aPacket.isOther() && MainAppFrame.filterOtherAction.isTrue()));
	
		return (errorFilterPassed && typeFilterPassed);
	}
	
    /*
     * Add packet to the filtered vector
     */
	private static Packet previousFilteredPacket = null;

	/**
	 * Resets the remembered request before the superclass clears, so the first reply after a clear
	 * is not judged by an old request. The field is static, so this also resets it for every other
	 * instance of the class.
	 */
	public synchronized void clear()
	{
		previousFilteredPacket = null;
		super.clear();
	}
	
    /**
     * Packets without a data block are never added. For DisplayPort blocks, each REQUEST is
     * remembered whether or not it passes, and each REPLY is judged by that request's flags, or by
     * its own flags if no request has been seen. The reply itself is what gets added. For example,
     * with the HDCP filter off, an HDCP request and the reply that follows it are both dropped.
     */
    protected boolean addFilteredPacket(Packet aPacket)
	{
		boolean added = false;

		Packet rawPacket = aPacket;
		
		if (aPacket.getDataBlock() == null)
		{
		    return false;
		}
    	else if (aPacket.getDataBlock() instanceof DisplayPortDataBlock)
    	{
            // Other directions, such as PRECHARGE/SYNC, and non-DisplayPort blocks are judged by
            // their own flags.
            if (aPacket.getDirection().equals("REQUEST"))
            {
                previousFilteredPacket = aPacket;
            }
            else if (aPacket.getDirection().equals("REPLY"))
            {
                // Filter replies by the request they answer
                rawPacket = (previousFilteredPacket != null) ? previousFilteredPacket : aPacket;
            }
        }
        
        if (checkPacketFilters(rawPacket))
		{
			filteredVector.add(aPacket);
			added = true;
		}
        
		return added;
	}

}
