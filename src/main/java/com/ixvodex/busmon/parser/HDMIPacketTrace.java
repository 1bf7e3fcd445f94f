/*
 * Supplies the cell text for a table of HDMI packets, where each row is a packet from the
 * inherited filteredVector and each of nine columns is formatted from that packet. getValueAt
 * returns either plain text or text with an HTML colour prefix for the Swing table. saveToHtml
 * builds a complete HTML report from the live table's row and column counts, with one extra
 * raw-hex column, and renders each cell through getHtmlDecoratedValue. Column 3 depends on the
 * shared MainAppFrame.deltaTimeAction flag and on the table selection, and updateTimeColumnName
 * keeps its header in step with that flag.
 */
package com.ixvodex.busmon.parser;

import com.ixvodex.busmon.MainAppFrame;
import com.ixvodex.busmon.Sniffer;

import java.io.IOException;
import java.io.ObjectInput;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;

public class HDMIPacketTrace extends PacketTrace
{
	/**
	 * The column index used in both switches selects the entry here, and the array length sets
	 * getColumnCount.
	 */
	private String[] columnNames = { "Number","Err",
			"Time since Boot", "Delta Time",
			"Speed (kHz)","Dir","Source",
			"Type","Details" };

	private static final long serialVersionUID = 1L;
	
	public HDMIPacketTrace()
	{
		super();
		traceType = PacketTraceType.HDMI_PACKET_TRACE_TYPE;
	}
	public HDMIPacketTrace(ObjectInput oi) throws  ClassNotFoundException, IOException, BadPacketException
	{
		super(oi);
		// Set only after super(oi) returns, so if reading the stream throws, no object is
		// produced.
		traceType = PacketTraceType.HDMI_PACKET_TRACE_TYPE;
	}

	public int getColumnCount() { return columnNames.length; }
	public String getColumnName(int col) { return columnNames[col]; }
	/**
	 * The headers hold no markup, so the plain name and the display name are the same.
	 */
	public String getNonHtmlColumnName(int col) { return columnNames[col]; }

	public String getValueAt(int row, int col,boolean plainText)
	{
		String value = "";
		String color="";
		StringBuffer buf=new StringBuffer();
		
		// A row past the end of the filtered list returns null instead of throwing.
		if( row >= filteredVector.size()) return(null);

		Packet p = filteredVector.get(row);
		switch( col ) {
			case 0: 
				value = Integer.toString(p.getOrdinal()); break;
			
			case 1:
				value = p.isError() ? "!!!" : ""; break;
			
			case 2:
				value = GetTimestampAsString(p); break;

			// When the flag is on, the time is measured from the selected row, or from the first
			// filtered packet if nothing is selected. When it is off, the time is the gap to the
			// previous row. For example, with timestamps 10, 15 and 30 and row 1 selected, row 0
			// shows "-" plus format(500) and row 2 shows format(1500).
			case 3: 
				if(MainAppFrame.deltaTimeAction.isTrue())
				{
					int selectedRow=Sniffer.window.jPacketTable.getSelectedRow();
					if(selectedRow==-1)
					{
						if(row==0)
							value=GetTimestampAsString(0);
						else
							value=GetTimestampDifferenceAsString( p, filteredVector.get( 0));
					}
					else
					{
						// For rows above the selection, the arguments are swapped so the formatted
						// difference is non-negative, and a minus sign is prepended.
						if(row>=selectedRow)
						value=GetTimestampDifferenceAsString( p, filteredVector.get(selectedRow));
						else
						value="-"+GetTimestampDifferenceAsString(filteredVector.get(selectedRow),p);
					}
				}
				else
				{
					// Row 0 has no previous row, so it shows a zero duration.
					if( row == 0) value = GetTimestampAsString( 0);
					else value=GetTimestampDifferenceAsString( p, filteredVector.get( row-1) );
						}
				break;
				
			case 4:
				value = TypeConverter.getSpeedString(p.getSpeed());break;				
				
			case 5: 
				value = p.getDirection(); break;

			case 6: 
				switch( p.getSource()) 
				{
				// Packets from this source carry their own source name in their data block, and
				// the cast depends on that block type.
				case Packet.SOURCE_5VOLTSENSE:
					value = ((FiveVoltSenseDataBlock) p.getDataBlock()).getSourceName();
					break;

				default:
					value = Packet.getSourceName( p.getSource()); break;
				}
				break;
			
			case 7: 
				value = p.getDescription(); break;

			case 8: 
				value = p.getDetails(); break;

			default: value = "???"; break;
		}
		// Plain-text callers get the bare value. Otherwise the first matching category picks the
		// colour prefix, tested in this order: error, EDID, DDC/CI, HDCP, event, CEC. So an error
		// packet is red even if it is also EDID, and a packet matching none gets no prefix.
		if(plainText) return(value);
		if( p.isError() )
			color="<html><span style='color:#ff0000;'>";
		else if( p.isEDID() )
			color="<html><span style='color:#808000;'>";
		else if( p.isDDCCI() )
			color="<html><span style='color:#0000c0;'>";
		else if( p.isHDCP() )
			color="<html><span style='color:#00c000;'>";
		else if( p.isEvent() )
			color="<html><span style='color:#008080;'>";
		else if( p.isCEC() )
			color="<html><span style='color:#c000c0;'>";
		buf.append(color);
		buf.append(value);

		return( buf.toString());
		
	}

	/**
	 * Every timestamp helper multiplies by 100 before formatting, so single times and differences
	 * use the same scale.
	 */
	public String GetTimestampAsString( long fiveMicros) 
	{
		return(TypeConverter.getTimestampString(100L * fiveMicros));			
	}

	public String GetTimestampAsString( Packet p) 
	{
		return(TypeConverter.getTimestampString(100L * p.getTimestamp()));			
	}

	/**
	 * The result is negative when p1 comes before p2, so callers order the arguments to keep it
	 * positive.
	 */
	public String GetTimestampDifferenceAsString( Packet p1, Packet p2) 
	{
		return(TypeConverter.getTimestampString(100L * (p1.getTimestamp()-p2.getTimestamp())));			
	}

	/**
	 * Call this when the delta-time toggle changes, so the column 3 header matches what getValueAt
	 * puts in that column.
	 */
	public void updateTimeColumnName(JTable jPacketTable)
	{
		if(MainAppFrame.deltaTimeAction.isTrue())
			jPacketTable.getColumnModel().getColumn(3).setHeaderValue("Cumulative Time");
		else
			jPacketTable.getColumnModel().getColumn(3).setHeaderValue("Delta Time");
	}
	
	/**
	 * Builds the report in memory and returns it, so writing it out is up to the caller.
	 */
	public StringBuffer saveToHtml()
	{
		StringBuffer html = new StringBuffer();
		// write the HTML header
		html.append("<html>\n<head>\n");
		html.append("<title>ACA Program Version 1.41</title>\n");
		html.append("<style>\n");
		html.append("table{font-weight: bold; font-size: 10px; color: #000000; font-family: verdana, arial, helvetica, sans-serif}\n");
		html.append("td{border-style: 1px solid black; }\n");
		html.append("td.event{color: black;  background-color: #00C0F7;}\n");
		html.append("td.hdcp{color: black;  background-color: #71FFBD;}\n");
		html.append("td.edid{color: black;  background-color: #FFD471;}\n");
		html.append("td.cec{color: black;  background-color: #D071FF;}\n");
		html.append("td.error{color: black;  background-color: #FF0000;}\n");

		html.append("td.headerinfoleft{color: white; background-color: #000000;}\n");
		html.append("td.headerinforight{border: 1px solid black;}\n");
		html.append("th{border-bottom: 1px solid black; color: white; background-color: #000000}\n");
		html.append("</style>\n");
		html.append("</head>\n");
		html.append("<body>\n");
		html.append("<table>\n");
		html.append("<tr>\n<td class=\"headerinfoleft\">ACA PROGRAM VERSION</td>\n");
		html.append("<td class=\"headerinforight\">1.41</td>\n");
		html.append("</tr>\n");
		html.append("<tr>\n<td class=\"headerinfoleft\">REPORT DATE</td>\n");
		html.append("<td class=\"headerinforight\">"+new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z").format(new Date())+"</td>\n");
		html.append("</tr>\n");
		// The firmware and gateware rows are added only while the instrument is connected, and a
		// null or empty reply to either query leaves its row out.
		if(Parser.instrument.isConnected())
		{
		String firmwareVersion = Parser.instrument.sendCmd("verf?").getResponse();
		String gatewareVersion= Parser.instrument.sendCmd("verg?").getResponse();
		if(firmwareVersion!=null&&firmwareVersion.length()>0)
		{
			html.append("<tr>\n<td class=\"headerinfoleft\">FIRMWARE VERSION</td>\n");
			html.append("<td class=\"headerinforight\">"+firmwareVersion+"</td>\n");
			html.append("</tr>\n");
		}
		if(gatewareVersion!=null&&gatewareVersion.length()>0)
		{
			html.append("<tr>\n<td class=\"headerinfoleft\">GATEWARE VERSION</td>\n");
			html.append("<td class=\"headerinforight\">"+gatewareVersion+"</td>\n");
			html.append("</tr>\n");
		}
		}
		html.append("</table>\n<p>\n");
		
		html.append("<table>\n");
		html.append("  <tr>\n");
		// write out the packet table headers
		JTable table=Sniffer.window.jPacketTable;
		// The column count comes from the live table, not from columnNames.
		int colCount=table.getColumnCount();
		for(int i=0;i<colCount;i++)
		{
			html.append("<th>\n");
			switch(i)
			{
			// Non-breaking spaces on both sides widen the Dir, Type and Details headers by 15, 5
			// and 30 spaces per side.
			case 5:appendNonBreakingSpace(html,15);break;
			case 7:appendNonBreakingSpace(html,5);break;
			case 8:appendNonBreakingSpace(html,30);break;
			default:break;
			}
			html.append(getColumnName(i).toUpperCase());
			switch(i)
			{
			case 5:appendNonBreakingSpace(html,15);break;
			case 7:appendNonBreakingSpace(html,5);break;
			case 8:appendNonBreakingSpace(html,30);break;
			default:break;
			}
			html.append("</th>\n");
		}
		html.append("<th align=\"left\">RAW DATA</th>");
		html.append("</tr>");
		// write out the packet table contents, plus one extra column for the raw data
		int rowCount=table.getRowCount();
		// The row count comes from the table but each cell is read from filteredVector, so both
		// must hold the same number of rows.
		for(int i=0;i<rowCount;i++)
		{
			html.append("<tr>\n");
			// With nine table columns, j reaches 9, which is the raw-hex case in
			// getHtmlDecoratedValue.
			for(int j=0;j<colCount+1;j++)
				html.append(getHtmlDecoratedValue(i,j));
			html.append("</tr>\n");
			
		}
		html.append("</table></body></html>");
		return html;
	}
	
	/**
	 * A count of zero or less appends nothing.
	 */
	private void appendNonBreakingSpace(StringBuffer html,int numSpaces)
	{
		for(int j=0;j<numSpaces;j++)
		{
			html.append("&nbsp;");
		}
	}
	
	/**
	 * Formats the same columns as getValueAt, adds column 9 for the packet's hex string, and wraps
	 * each value in a td whose class marks the packet's category. There is no row bound check
	 * here.
	 */
	private String getHtmlDecoratedValue(int row, int col)
	{
		String value = "";

		Packet p = filteredVector.get(row);
		switch( col ) {
		case 0: 
			value = Integer.toString(p.getOrdinal()); break;
		
		case 1:
			value = p.isError() ? "!!!" : ""; break;
		
		case 2:
			value = GetTimestampAsString(p); break;

		case 3: 
			if(MainAppFrame.deltaTimeAction.isTrue())
			{
				int selectedRow=Sniffer.window.jPacketTable.getSelectedRow();
				if(selectedRow==-1)
				{
					if(row==0)
						value=GetTimestampAsString(0);
					else
						value=GetTimestampDifferenceAsString( p, filteredVector.get( 0));
				}
				else
				{
					if(row>=selectedRow)
					value=GetTimestampDifferenceAsString( p, filteredVector.get(selectedRow));
					else
					value="-"+GetTimestampDifferenceAsString(filteredVector.get(selectedRow),p);
				}
			}
			else
			{
				if( row == 0) value = GetTimestampAsString( 0);
				else value=GetTimestampDifferenceAsString( p, filteredVector.get( row-1) );
			}
			break;
			
		case 4:
			value = TypeConverter.getSpeedString(p.getSpeed());break;				
			
		case 5: 
			value = p.getDirection(); break;

		case 6: 
			switch( p.getSource()) 
			{
			case Packet.SOURCE_5VOLTSENSE:
				value = ((FiveVoltSenseDataBlock) p.getDataBlock()).getSourceName();
				break;

			default:
				value = Packet.getSourceName( p.getSource()); break;
			}
			break;
		
		case 7: 
			value = p.getDescription(); break;

		case 8: 
			value = p.getDetails(); break;
			
		case 9:
			value = p.getHexString(); break;

		// Any other column leaves the value empty, which becomes a non-breaking-space cell.
		default: 
			break;
		}

		String css="<td>";
		StringBuffer buf=new StringBuffer();
		// Uses the same category order as getValueAt, so an error packet always gets the error
		// class.
		if( p.isError() )
			css="<td class=\"error\">";
		else if( p.isEDID() )
			css="<td class=\"edid\">";
		else if( p.isDDCCI() )
			css="<td class=\"ddcci\">";
		else if( p.isHDCP() )
			css="<td class=\"hdcp\">";
		else if( p.isEvent() )
			css="<td class=\"event\">";
		else if( p.isCEC() )
			css="<td class=\"cec\">";			
		buf.append(css);
		// An empty value is written as &nbsp; so the cell still renders with its background.
		if(value.length()>0)
			buf.append(value+"</td>\n");
		else
			buf.append("&nbsp;</td>\n");

		return( buf.toString());
	}
	
	
}
