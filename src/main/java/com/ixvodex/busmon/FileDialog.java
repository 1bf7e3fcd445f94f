/*
 * A dialog whose whole content is a single file chooser filling the centre of its content pane.
 * main shows it on the event thread with a throwaway parent frame.
 */
package com.ixvodex.busmon;

import java.awt.EventQueue;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class FileDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JFileChooser jFileChooser;

	/**
	 * Creates new form FileDialog
	 */
	public FileDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	private void initComponents() {

		jFileChooser = new javax.swing.JFileChooser();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		getContentPane().add(jFileChooser, java.awt.BorderLayout.CENTER);

		// pack() sizes the dialog to the chooser's preferred size.
		pack();
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new FileDialog(new JFrame(), true).setVisible(true);
			}
		});
	}

}
