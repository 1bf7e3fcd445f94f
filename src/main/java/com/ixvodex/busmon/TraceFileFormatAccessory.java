package com.ixvodex.busmon;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * File chooser accessory with one radio button per output format. Changing the selection swaps the
 * chooser's file filter and moves the selected file name onto the new extension.
 */
public class TraceFileFormatAccessory extends JPanel implements ItemListener
{
	private static final long serialVersionUID = 489900115511009984L;
	private ButtonGroup aGroup;
	private JRadioButton aTrace;
	private JRadioButton aHTML;
	private JRadioButton aText;
	private JRadioButton aEDID;
	private JFileChooser aFileChooser;

	public TraceFileFormatAccessory(JFileChooser chooser,boolean enable)
	{
		 setLayout( new BoxLayout(this,BoxLayout.Y_AXIS ));

		// create a border for our panel
	    setBorder( new TitledBorder( "File Type" ) );
	    aFileChooser=chooser;
	    	    
	    // a button group so that only one file type can be selected
	    aGroup = new ButtonGroup();

	    // create a radio button that will represent the 
	    // HTML file type
	    aHTML = new JRadioButton( "HTML" );
	    aHTML.addItemListener( this );
	    aHTML.setEnabled(enable);
	    aHTML.setSelected(false);

	    // create a radio button that will represent the 
	    // text file type
	    aText = new JRadioButton( "Text" );
	    aText.addItemListener( this );
	    aText.setEnabled(enable);
	    aText.setSelected(false);

	    // create a radio button that will represent the 
	    // EDID XML file type
	    aEDID = new JRadioButton( "EDID" );
	    aEDID.addItemListener( this );
	    aEDID.setEnabled(enable);
	    aEDID.setSelected(false);

	    // create a radio button that will represent the 
	    // bus monitor trace file type (always enabled)
	    aTrace = new JRadioButton( "BMTrace" );
	    aTrace.addItemListener( this );
	    // BMTrace ignores the enable flag and starts selected, so a trace format is always
	    // available and chosen by default.
	    aTrace.setEnabled(true);
	    aTrace.setSelected(true);

	    // add the radio buttons to the group and to the panel
	    aGroup.add( aHTML);
	    aGroup.add( aText);
	    aGroup.add( aEDID);
	    aGroup.add( aTrace);
	    add( aHTML);
	    add( aText);
	    add( aEDID);
	    add( aTrace);
	}
	public TraceFileFormatAccessory(JFileChooser chooser)
	{
		this(chooser,true);
	}
	

	/**
	 * Runs for both selection and deselection events. The flags come only from the event source,
	 * not from its state change.
	 */
	public void itemStateChanged( ItemEvent e )
	{
		boolean htmlFlag=false;
		boolean textFlag=false;
		boolean bmTraceFlag=false;
		boolean edidFlag=false;
	     // determine the radio button that fired the event
		htmlFlag=e.getSource() == aHTML;
		textFlag=e.getSource() == aText;
		bmTraceFlag=e.getSource() == aTrace;
		edidFlag=e.getSource() == aEDID;
		if(htmlFlag||textFlag||bmTraceFlag||edidFlag)
		{
		// change the file filter so that only files that contain
		// the correct extension are displayed in the choosers display
		// area.
		setNewFileFilter(htmlFlag,textFlag,edidFlag,bmTraceFlag);
		}
	}
	
	
	/**
	 * When several flags are set, HTML wins, then text, then EDID, then trace. With all flags
	 * false nothing changes. The name keeps everything before the last dot, so "run.tar.txt"
	 * becomes "run.tar.html". A name with no dot becomes "default.html". Only the bare name is
	 * kept, without a directory.
	 */
	public void setNewFileFilter(boolean htmlFlag, boolean textFlag, boolean edidFlag, boolean bmTraceFlag)
	{
		int selectionMade=0;
		String extension="";
		String description="";
		if(htmlFlag)
		{
			extension=".html";
			description="HTML Files ("+extension+")";
			selectionMade=1;
		}
		else if(textFlag)
		{
			extension=".txt";
			description="Text Files ("+extension+")";
			selectionMade=1;
		}
		else if(edidFlag)
		{
			extension=".xml";
			description="EDID XML Files ("+extension+")";
			selectionMade=1;
		}
		else if(bmTraceFlag)
		{
			extension=".BMtrace";
			description="Bus Monitor Trace Files ("+extension+")";
			selectionMade=1;
		}
		if(selectionMade==1)
		{
		String newFileName="";
		if(aFileChooser.getSelectedFile()!=null)
		{
		// get the current file name
		newFileName = aFileChooser.getSelectedFile().getName();
		// strip the current extension
		int dotIndex = newFileName.lastIndexOf('.');
		StringBuffer filename=new StringBuffer("");
		if(dotIndex!=-1)
			filename.append(newFileName.substring(0,dotIndex)+extension);
		else
			filename.append("default"+extension);
		aFileChooser.setSelectedFile(new File(filename.toString()));
		}
		else if(MainAppFrame.openFile!=null)
		{
			newFileName="";
			// strip the current extension
			int dotIndex = MainAppFrame.openFile.getName().lastIndexOf('.');
			if(dotIndex!=-1)
				newFileName = MainAppFrame.openFile.getName().substring(0,dotIndex)+extension;
			else
				newFileName="default"+extension;
			aFileChooser.setSelectedFile(new File(newFileName));
		}
		else
		{
			newFileName="default"+extension;
			aFileChooser.setSelectedFile(new File(newFileName));
		}
		// The file is renamed before the filter is set, because JFileChooser clears a selected
		// file that the new filter rejects.
		aFileChooser.setFileFilter(new ExtensionFilter( extension,description));
	
		}
	}

	/**
	 * Reapplies the filter for whichever button is currently selected.
	 */
	public void setNewFileFilter()
	{
		setNewFileFilter(aHTML.isSelected(), aText.isSelected(), aEDID.isSelected(), aTrace.isSelected());
	}

	/**
	 * Checks the buttons in the same priority order as setNewFileFilter. Falls back to BMTRACE.
	 */
	public TraceFileFormatType GetFileFormatType() {
		TraceFileFormatType type = TraceFileFormatType.BMTRACE;
		if (aHTML.isSelected()) {
			type = TraceFileFormatType.HTML;
		} else if (aText.isSelected()) {
			type = TraceFileFormatType.TEXT;
		} else if (aEDID.isSelected()) {
			type = TraceFileFormatType.EDID;
		}
		return type;
	}

}
