package com.ixvodex.busmon.parser;

import com.ixvodex.busmon.ActionConstants;
import com.ixvodex.busmon.MainAppFrame;
import com.ixvodex.busmon.Sniffer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Container class to hold the packets which have been parsed from a log stream.
 */
public class PacketTrace extends AbstractTableModel {

	/**
	 * serialVersionUID - identification number for serialization.  Increase the minor version
	 * when changing anything in the class that would impact file compatibility or anything in
	 * the packet classes.
	 */
	private static final long serialVersionUID = 1L;

	/** VERSION_MAJOR - current major version of the Packet Trace file format. */
	public static final int VERSION_MAJOR = 2;

	/** VERSION_MINOR - current minor version of the Packet Trace file
	 * format.  A trace file whose combined version number is greater
	 * than this program's will not load.
	 */
	public static final int VERSION_MINOR = 7;

	/** columnNames - table column headers */
	private String[] columnNames = {
		"Number",
		"Err",
		"Time since Boot",
		"Delta Time",
		"Speed (kHz)",
		"Dir",
		"Source",
		"Type",
		"Details"
	};

	/**
	 * packetVector - variable length array of packets.  The elements in this array cannot
	 * be modified by the filter logic.
	 */
	private Vector<Packet> packetVector;

	/**
	 * filteredVector - variable length array of packets which have been filtered.
	 */
	protected Vector<Packet> filteredVector;

	/** changed - boolean flag which tells whether or not this table is dirty. */
	private boolean changed;

	/** traceType - the kind of trace this table holds. */
	protected PacketTraceType traceType;

	/**
	 * Default constructor.  Initialize the contents of the packet trace to be empty.
	 */
	public PacketTrace() {
		packetVector = new Vector<Packet>();
		filteredVector = new Vector<Packet>();
		clear();
	}

	/**
	 * This constructor reads a packet trace from the input stream.
	 * @param stream - An input stream which points to the beginning of an exported packet
	 * trace.
	 * @throws I/O exception
	 * @throws ClassNotFoundException (Packet class could not be instantiated)
	 * @throws BadPacketException (incompatible file version or an object that is not a packet)
	 */
	public PacketTrace(ObjectInput stream)
	throws ClassNotFoundException, IOException, BadPacketException {
		int versionMajor;
		int versionMinor;
		versionMajor = stream.readInt();
		versionMinor = stream.readInt();

		// Versions compare as major*10+minor, so this program (2.7) counts as 27. A 2.8 file (28)
		// is rejected, while 2.5 (25) or 1.9 (19) loads as it is.
		if(((versionMajor * 10) + versionMinor) > (VERSION_MAJOR * 10 + VERSION_MINOR)) {
			String errorMessage = "File Version "
				+ versionMajor
				+ "."
				+ versionMinor
				+ " Incompatible with Program Version "
				+ VERSION_MAJOR
				+ "."
				+ VERSION_MINOR;
			throw new BadPacketException(errorMessage);
		}

		// The read order must mirror writeTrace: major, minor, packet count, then that many packet
		// objects.
		int numPackets = stream.readInt();
		Vector<Packet> vector = new Vector<Packet>();

		I2CDataBlock.resetParser();
		CECDataBlock.resetParser();
		DPCDDataBlock.resetParser();

		// Packets collect in a local vector. Any object that is not a Packet aborts the whole load
		// with a BadPacketException naming its index.
		for(int index = 0; index < numPackets; index++) {
			Object object = stream.readObject();
			if(object instanceof Packet) {
				vector.add((Packet) object);
			} else {
				String errorMessage =
					"Whoa nelly!  Object " + index + " is not a Packet!";
				throw new BadPacketException(errorMessage);
			}
		}

		// clear() leaves the trace marked unchanged, so a freshly loaded file does not prompt for
		// saving. The filtered list is then rebuilt from the loaded packets with the current
		// filter settings.
		clear();
		packetVector = vector;
		constructFilteredVector();
		refresh();
	}

	/**
	 * Call this method to export the packet trace.  Write all packet objects out to
	 * an object outputstream.
	 * @throws I/O exception
	 */
	public void writeTrace(ObjectOutput stream) throws IOException {
		// This writes the full packet list, not the filtered one, so filter settings never change
		// what is saved. The order must match the reading constructor.
		stream.writeInt(VERSION_MAJOR);
		stream.writeInt(VERSION_MINOR);
		//write out the packets here.
		int numPackets = packetVector.size();
		stream.writeInt(numPackets);
		for(int index = 0; index < numPackets; index++)
			stream.writeObject(packetVector.get(index));
	}

	/**
	 * getPacket() - accessor method to return references to a packet contained in this
	 * table.  This is only used for extracting the packet for viewing in the details
	 * panel so it applies to the *filtered* table.
	 * @param row - array index of the packet to be returned.
	 */
	public synchronized Packet getPacket(int row) {
		// Rows index the filtered list, the same list that getRowCount and getValueAt use.
		return filteredVector.get(row);
	}

	/**
	 * clear - clear all stored data.
	 */
	public synchronized void clear() {
		if(packetVector != null)
			packetVector.clear();
		if(filteredVector != null)
			filteredVector.clear();
		packetVector = new Vector<Packet>();
		filteredVector = new Vector<Packet>();
		// An empty trace counts as unchanged, so needsSaving will not prompt.
		changed = false;
		refresh();
	}

	/**
	 * Adds a packet by reference to the stored array.
	 * If the pause button is down then the packet is not added to the
	 * filtered vector.
	 * @param packet
	 */
	public void add(Packet packet) {
		synchronized(this) {
			packetVector.add(packet);
			// While paused, packets are only stored and reach the table when the filtered list is
			// next rebuilt. Otherwise the last shown packet is taken out and filtered again before
			// the new one is appended, so it stays only if it still matches now.
			if(MainAppFrame.togglePauseAction.getValue(ActionConstants.SELECTED_KEY) == Boolean.FALSE) {
				//Re-run the filter on the last filtered packet.
				if(filteredVector.size() > 0)
					addFilteredPacket(filteredVector.remove(filteredVector.size() - 1));
				//Just add the packet at the end.
				addFilteredPacket(packet);
			}
			// The trace is marked changed even while paused, since the packet is kept.
			changed = true;
			refresh();
		}
	}

	/**
	 * HT180 Serial Packets are not parsed.  They simply get added to the packet trace vector.
	 */
	public void addPacketHT180(Packet packet) {
		// This is not synchronized and not filtered. These packets reach the table only when the
		// filtered list is rebuilt, and they do not mark the trace changed.
		packetVector.add(packet);

	}

	/**
	 * Update the contents of the filtered trace.  This should happen when one of the
	 * parameters which determine whether a packet is to be included in the filtered list
	 * changes.
	 */
	public void updateFilteredTrace() {
		constructFilteredVector();
	}

	/**
	 * Call this to refresh the table contents.
	 * Kick off the swing thread to update the table...this adds some latency but it shouldn't
	 * be an issue and it should maintain MT safety.
	 */
	public void refresh() {
		// fireTableDataChanged must run on the Swing event thread, and queuing it lets the parser
		// thread call this. The table may therefore read rows before the queued event runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}

	/**
	 * Adds the packet to the filtered vector if it matches the current filtering criteria.
	 * @return true if the packet was added
	 */
	private boolean addFilteredPacket(Packet packet) {
		// Unless pedantic mode is on, packets with no data block are hidden. So are I2C, CEC or
		// DPCD blocks without a raw message.
		if(!MainAppFrame.togglePedanticAction.isTrue()) {
			if(packet.dataBlock == null)
				return false;
			else if(packet.isI2C() && ((I2CDataBlock) packet.dataBlock).getRawMessage() == null)
				return false;
			else if(packet.isCEC() && ((CECDataBlock) packet.dataBlock).getRawMessage() == null)
				return false;
			else if(packet.isDPCD() && ((DPCDDataBlock) packet.dataBlock).getRawMessage() == null)
				return false;
		}
		// err is 0 only when errors-only is on and this packet is not an error, and 0 hides the
		// packet.
		int err = (!packet.isError() && MainAppFrame.errorsOnlyAction.isTrue()) ? 0 : 1;
		boolean type;
		// A packet is shown if it belongs to at least one enabled category, so a packet in none is
		// never shown.
		type =
			   (packet.isDDCCI()			&&   MainAppFrame.filterDDCCIAction.isTrue()     )
			|| (packet.isEDID()			&&	 MainAppFrame.filterEDIDAction.isTrue()       )
			|| (packet.isEvent()		&&	 MainAppFrame.filterEventsAction.isTrue()     )
			|| (packet.isHDCP()			&&	 MainAppFrame.filterHDCPAction.isTrue()       )
			|| (packet.isCEC()			&&	 MainAppFrame.filterCECAction.isTrue()        )
			|| (packet.isDPCD()			&&	 MainAppFrame.filterDPCDAction.isTrue()       )
			|| (packet.isOther()		&&	 MainAppFrame.filterOtherAction.isTrue()      );
		if(err != 0 && type) {
			filteredVector.add(packet);
			return true;
		}
		return false;
	}

	/**
	 * Traverse the packet vector and construct the filtered list according to the settings for the
	 * filtering criteria.  This should be called whenever a setting for the filtering parameters is
	 * changed.
	 * Remove the existing elements from the vector before re-constructing.
	 */
	synchronized private void constructFilteredVector() {
		// This runs under the same lock as add, getPacket and getValueAt, so those readers never
		// see a half-built list.
		filteredVector.clear();
		filteredVector = new Vector<Packet>();
		for(int index = 0; index < packetVector.size(); index++)
			addFilteredPacket(packetVector.get(index));
		refresh();
	}

	/**
	 * getColumnCount() - return the number of columns in this table model.
	 * @return number of columns
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * getRowCount() - return the number of rows in this table model.
	 * @return table size
	 */
	public int getRowCount() {
		return filteredVector.size();	}

	/**
	 * tableChanged - return true if table has changed...not thread safe
	 * @return changed
	 */
	public boolean tableChanged() {
		return changed;
	}

	/**
	 * getColumnName(int col) - Get the name of the column at position col.
	 * @param col column position.  col 0 = leftmost column
	 * @return column name
	 */
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * getValueAt(int row, int column) - returns the data contained in a cell of the table.
	 * @param row - row position.  row 0 = topmost row.
	 * @param column - column position.  column 0 = leftmost column.
	 * @return cell object
	 */
	public synchronized Object getValueAt(int row, int column) {
		String data;
		String preColor = "";
		String postColor = "";
		StringBuffer buffer = new StringBuffer();
		/*
		 * Handle an exception where the packet trace may have changed while the table
		 * is being updated.
		 */
		if(row >= filteredVector.size())
			return null;
		Packet packet = filteredVector.get(row);
		switch(column) {
			case 0: //Packet Ordinal
				data = Integer.toString(packet.getOrdinal());
				break;
			case 1: //Error flag
				data = (packet.isError()) ? "!!!" : "";
				break;
			case 2: //Time since boot
				data = TypeConverter.getTimestampString(packet.getTimestamp());
				break;
			case 3: //delta T
				// Without delta mode, each row shows the time since the previous filtered row, and
				// row 0 shows zero. deltaTimeStartIndex counts rows of the filtered list. Rows
				// above it subtract the other way round and prefix "-", because getTimestampString
				// would put a minus sign in each field of a negative value.
				if(!MainAppFrame.deltaTimeAction.isTrue())	//Delta-T option is disabled
					if(row == 0)
						data = TypeConverter.getTimestampString(0);
					else {
						data = TypeConverter.getTimestampString(packet.getTimestamp() - filteredVector.get(row - 1).getTimestamp());
					}
				else if(MainAppFrame.deltaTimeStartIndex == -1)	//Delta-T enabled with no explicit start packet
					if(row == 0) {
						data = TypeConverter.getTimestampString(0);
					}
					else {
						data = TypeConverter.getTimestampString(packet.getTimestamp() - filteredVector.get(0).getTimestamp());
					}
				else if(row >= MainAppFrame.deltaTimeStartIndex)	//Delta-T enabled; bottom row packet (after explicit start packet)
					data = TypeConverter.getTimestampString(packet.getTimestamp() - filteredVector.get(MainAppFrame.deltaTimeStartIndex).getTimestamp());
				else	//Delta-T enabled; top row packet (before explicit start packet)
					data = "-" + TypeConverter.getTimestampString(filteredVector.get(MainAppFrame.deltaTimeStartIndex).getTimestamp() - packet.getTimestamp());
				break;
			case 4: //Speed
				data = TypeConverter.getSpeedString(packet.getSpeed());
				break;
			case 5: //Direction
				data = packet.getDirection();
				break;
			case 6: //Source
				switch(packet.getSource()) {
					case Packet.SOURCE_5VOLTSENSE:
						// The 5-volt sense source name comes from its data block, not from the
						// shared source table.
						data = ((FiveVoltSenseDataBlock) packet.getDataBlock()).getSourceName();
						break;
					default:
						data = Packet.getSourceName(packet.getSource());
						break;
				}
				break;
			case 7: //Description
				data = packet.getDescription();
				break;
			case 8: //Details
				data = packet.getDetails();
				break;
			default:
				data = "???";
				break;
		}
		// Error red takes priority over every category colour, and packets in no listed category
		// stay plain. The HTML wrapper is what makes the cell render the colour.
		if(packet.isError()) {
			preColor = "<html><span style='color:#ff0000;'>";
			postColor = "</span></html>";
		} else if(packet.isEDID()) {
			preColor = "<html><span style='color:#808000;'>";
			postColor = "</span></html>";
		} else if(packet.isDDCCI()) {
			preColor = "<html><span style='color:#0000c0;'>";
			postColor = "</span></html>";
		} else if(packet.isHDCP()) {
			preColor = "<html><span style='color:#00c000;'>";
			postColor = "</span></html>";
		} else if(packet.isEvent()) {
			preColor = "<html><span style='color:#008080;'>";
			postColor = "</span></html>";
		} else if(packet.isCEC()) {
			preColor = "<html><span style='color:#c000c0;'>";
			postColor = "</span></html>";
		} else if(packet.isDPCD()) {
			preColor = "<html><span style='color:#0c000c;'>";
			postColor = "</span></html>";
		}
		buffer.append(preColor);
		buffer.append(data);
		buffer.append(postColor);
		return buffer.toString();
	}

	/**
	 * getColumnClass(int column) - this specifies the type of object contained in the cell.
	 * @param column - column position.  column 0 = leftmost column.
	 * @return class
	 */
	public Class getColumnClass(int column) {
		return String.class;
	}

	/**
	 * Get the number of packets which have been captured so far.
	 */
	public int getPacketCount() {
		return packetVector.size();
	}

	/**
	 * Get the number of packets which match the current filtering criteria.
	 */
	public int getFilteredCount() {
		return filteredVector.size();
	}

	/**
	 * Returns true if the trace has unsaved changes and the user chose not to proceed.
	 */
	public boolean needsSaving() {
		boolean ret = false;
		// This returns true only for an explicit No. Yes, or closing the dialog (CLOSED_OPTION),
		// lets the caller proceed.
		if(tableChanged() && JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(
				Sniffer.window,
				"Current trace has not been saved.  If you continue, any unsaved " +
				"changes will be lost.  Do you want to proceed?",
				"Confirm Trace Save",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE))
			ret = true;
		return ret;
	}

}
