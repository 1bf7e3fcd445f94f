package com.ixvodex.busmon;

import com.ixvodex.busmon.parser.Parser;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Swing action whose name and small icon follow its SELECTED_KEY state. On each action event it
 * refreshes that appearance and then notifies the part of the program tied to its Toggle.
 */
public class ToggleAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private Toggle toggle;
	private String nameWhenOn;
	private String nameWhenOff;
	private ImageIcon iconWhenOn;
	private ImageIcon iconWhenOff;

	/** 
	 * Constructor used for all constructions of toggle actions
	 * @param nameWhenOff - Name of button when toggle is off
	 * @param nameWhenOn - Name of button when toggle is on
	 * @param toggle - Used to decide how to update outside interface
	 */
	ToggleAction(String nameWhenOff, String nameWhenOn, Toggle toggle )
	{
		// set the name of this button to the name of when it is off.
		super(nameWhenOff);
		this.toggle = toggle;
		this.nameWhenOff = nameWhenOff;
		this.nameWhenOn = nameWhenOn;  
		// Setting SELECTED_KEY here means getValue never returns null in isTrue or
		// updateAppearance. Calling equals on a null value would throw NullPointerException.
		putValue(ActionConstants.SELECTED_KEY, false);
	}

	ToggleAction(String nameWhenOff, String nameWhenOn, Toggle toggle, KeyStroke key, int mnemonic)
	{
		this(nameWhenOff, nameWhenOn, toggle);
		if (key != null)
			putValue(ACCELERATOR_KEY, key);
		if (mnemonic != 0)
			putValue(MNEMONIC_KEY, mnemonic);
	}

	/**  
	 * Constructor used for toggled options with icons
	 * @param nameWhenOff - Name of button when toggle is off
	 * @param nameWhenOn - Name of button when toggle is on
	 * @param toggle - The toggle associated with this action
	 * @param iconWhenOff - The icon (file) associated with this button when toggle is off
	 * @param iconWhenOn - The icon (file) associated with this button when toggle is on
	 */
	ToggleAction(String nameWhenOff, String nameWhenOn, Toggle toggle, URL iconWhenOff, URL iconWhenOn)
	{
		this(nameWhenOff, nameWhenOn, toggle);
		// The off icon is shown first to match the off state set by the delegated constructor.
		putValue(SMALL_ICON, new ImageIcon(iconWhenOff));
		this.iconWhenOff = new ImageIcon(iconWhenOff);
		this.iconWhenOn = new ImageIcon(iconWhenOn);
	}	 

	/**  
	 * Constructor used for toggled options with an initial state
	 * @param nameWhenOff - Name of button when toggle is off
	 * @param nameWhenOn - Name of button when toggle is on
	 * @param toggle - The toggle associated with this action
	 * @param selected - Initial state of toggle
	 * @param iconWhenOff - The icon (file) associated with this button when toggle is off 
	 * @param iconWhenOn - The icon (file) associated with this button when toggle is on
	 */
	ToggleAction(String nameWhenOff, String nameWhenOn, Toggle toggle, boolean selected,
			URL iconWhenOff, URL iconWhenOn) 
	{
		// The starting name and icon follow the selected flag, so an action created on shows its
		// on appearance at once.
		super(selected? nameWhenOn:nameWhenOff);
		this.toggle = toggle;        
		this.nameWhenOff = nameWhenOff;
		this.nameWhenOn = nameWhenOn;
		putValue(ActionConstants.SELECTED_KEY, selected);
		putValue(SMALL_ICON, new ImageIcon(selected? iconWhenOn:iconWhenOff));
		this.iconWhenOff = new ImageIcon(iconWhenOff);
		this.iconWhenOn = new ImageIcon(iconWhenOn);
	}

	/**  
	 * Constructor used for toggled options with icons & shortcuts
	 * @param nameWhenOff - Name of button when toggle is off
	 * @param nameWhenOn - Name of button when toggle is on
	 * @param toggle - The toggle associated with this action
	 * @param iconWhenOff - The icon (file) associated with this button when toggle is off
	 * @param iconWhenOn - The icon (file) associated with this button when toggle is on
	 * @param key - The keyboard shortcut for this button
	 * @param mnemonic - The mnemonic key for this button
	 */
	ToggleAction(String nameWhenOff, String nameWhenOn, Toggle toggle, URL iconWhenOff, URL iconWhenOn,
			KeyStroke key, int mnemonic)
	{
		this(nameWhenOff, nameWhenOn, toggle, key, mnemonic);

		putValue(SMALL_ICON, new ImageIcon(iconWhenOff));
		this.iconWhenOff = new ImageIcon(iconWhenOff);
		this.iconWhenOn = new ImageIcon(iconWhenOn);
	}


	public boolean isTrue()
	{
		// Boolean.equals(true) autoboxes, so any value that is not Boolean.TRUE counts as off.
		if ( getValue(ActionConstants.SELECTED_KEY).equals(true))
			return true;
		return false;
	}

	/**
	 * This changes only the state. Name, icon and external variables stay as they are until
	 * updateAppearance or actionPerformed runs.
	 */
	public void setValue(boolean state) {
		putValue(ActionConstants.SELECTED_KEY, state);
	}

	public void updateAppearance() {
		if (getValue(ActionConstants.SELECTED_KEY).equals(true))
		{
			putValue(NAME, nameWhenOn);
			// Icons are null for actions built without URLs, so the icon is left unchanged.
			if (iconWhenOn != null)
				putValue(SMALL_ICON, iconWhenOn);
		} else {
			putValue(NAME, nameWhenOff);
			if (iconWhenOff != null)
				putValue(SMALL_ICON, iconWhenOff);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Appearance is updated first, then the external handlers read the same SELECTED_KEY
		// value.
		updateAppearance();
		updateExternalVariables();
	}

	public enum Toggle { CAPTURE, PAUSE, DDCCI, EDID, HDCP, CEC, DPCD, EVENTS, OTHERS,
		ERRORSONLY, DELTATIME, HIGHLIGHT, CONFIRMNEW, CONFIRMEXIT, PEDANTIC,
		STATETRACE, TPA5VOLT }

	private void updateExternalVariables()
	{
		// toggle must not be null, because a switch on a null enum throws NullPointerException.
		switch(toggle)
		{
		case DDCCI:
		case EDID:
		case HDCP:
		case CEC:
		case DPCD:
		case EVENTS:
		case OTHERS:
		case ERRORSONLY:
			Parser.packets.updateFilteredTrace();
			break;
		case DELTATIME:
			Sniffer.window.updateDeltaTimeColumnName();
			break;
		case CAPTURE:
			Sniffer.window.setCaptureStatus((Boolean)getValue(ActionConstants.SELECTED_KEY));
			break;
		case PAUSE:
			Sniffer.window.setPauseStatus((Boolean)getValue(ActionConstants.SELECTED_KEY));
			break;
		case TPA5VOLT:
			Parser.enable5VoltTPA((Boolean)getValue(ActionConstants.SELECTED_KEY));
			break;
		// These toggles trigger no update here.
		case CONFIRMNEW:
		case CONFIRMEXIT:
		case PEDANTIC:
		case STATETRACE:
		case HIGHLIGHT:
		}
	}
}
