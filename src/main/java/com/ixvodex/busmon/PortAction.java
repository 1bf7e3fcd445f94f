package com.ixvodex.busmon;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A Port menu item's action: choosing it makes its port the one to capture.
 */
public class PortAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private int port;
	private int kind;

	/**
	 * @param name - The port name shown in the menu ("None" is port 0)
	 * @param port - The analyzer's port number
	 * @param kind - 0 = DDC, 1 = CEC, 2 = DisplayPort
	 * @param selected - Initial state of the menu item
	 */
	PortAction(String name, int port, int kind, boolean selected) {
		super(name);
		this.port = port;
		this.kind = kind;
		putValue(ActionConstants.SELECTED_KEY, selected);
	}

	public void actionPerformed(ActionEvent e) {
		switch(kind) {
		case 0:
			MainAppFrame.analyzerDDCPort = port;
			break;
		case 1:
			MainAppFrame.analyzerCECPort = port;
			break;
		case 2:
			MainAppFrame.analyzerDisplayPort = port;
			break;
		}
	}
}
