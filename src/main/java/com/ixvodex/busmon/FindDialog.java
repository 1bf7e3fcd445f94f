/*
 * Searches the main window's packet table for a typed text, ignoring case, then selects and
 * scrolls to the next row that holds it in any column. The Enter key in the text field and the
 * Find Next button both call findNext. findNext reads the table, its selection model and its
 * scroll pane through Sniffer.window, so the main window must exist before a search runs. Close
 * only hides the dialog, so the same instance and its search text can be shown again.
 */
package com.ixvodex.busmon;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FindDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JButton jButtonClose;
	private JButton jButtonFindNext;
	private JLabel jLabelFind;
	/**
	 * The text is read afresh on each search, so editing it between searches changes what the next
	 * search looks for.
	 */
	private JTextField jTextFind;

	/**
	 * Creates new form FindDialog
	 */
	public FindDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// The components are built before centring because setLocationRelativeTo uses the size
		// that pack gives the dialog at the end of initComponents.
		initComponents();
		setLocationRelativeTo(parent);
	}

	/**
	 * Selects the next row of the packet table, after the selected one and
	 * wrapping round to the top, whose shown text contains the text to find.
	 */
	public void findNext() {
		// Both this text and each cell below are lowercased, so a search for "BKSV" matches "READ
		// Bksv".
		String text = jTextFind.getText().toLowerCase();
		if(text.length() == 0) {
			return;
		}
		JTable table = Sniffer.window.getTable();
		int rowCount = table.getRowCount();
		int selected = table.getSelectedRow();
		// Each row is visited once, starting just after the selection. With rowCount 5 and row 3
		// selected, the order is 4, 0, 1, 2, 3, so a lone match in the selected row is found again
		// last. With no selection, getSelectedRow gives -1 and the search starts at row 0. With no
		// rows the loop is skipped, so the modulo never divides by zero.
		for(int step = 1; step <= rowCount; step++) {
			int row = (selected + step) % rowCount;
			for(int column = 0; column < table.getColumnCount(); column++) {
				Object value = table.getValueAt(row, column);
				// leave out the colour markup of the cell
				if(value != null && value.toString().replaceAll("^<html><span[^>]*>|</span></html>$", "")
						.toLowerCase().contains(text)) {
					Sniffer.window.getTableSelectionModel().setSelectionInterval(row, row);
					JViewport viewport = Sniffer.window.getTableScrollPane().getViewport();
					// The cell rectangle of column 0 is in table coordinates and is converted into
					// the viewport's coordinates before scrolling.
					viewport.scrollRectToVisible(SwingUtilities.convertRectangle(table,
							table.getCellRect(row, 0, true), viewport));
					return;
				}
			}
		}
		// The message shows the text as typed, not the lowercased copy, and the selection is left
		// as it was.
		JOptionPane.showMessageDialog(this, "\"" + jTextFind.getText() + "\" was not found.");
	}

	private void initComponents() {

		jLabelFind = new JLabel();
		jTextFind = new JTextField();
		jButtonFindNext = new JButton();
		jButtonClose = new JButton();

		getContentPane().setLayout(new java.awt.GridBagLayout());

		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		setTitle("Find");
		setResizable(false);
		jLabelFind.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelFind.setLabelFor(jTextFind);
		jLabelFind.setText("Find what:");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jLabelFind, gridBagConstraints);

		jTextFind.setPreferredSize(new java.awt.Dimension(200, 19));
		jTextFind.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				findNext();
			}
		});
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		// The field spans two grid columns in row 0, over the Find Next and Close buttons placed
		// in columns 1 and 2 of row 1.
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 90;
		gridBagConstraints1.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jTextFind, gridBagConstraints1);
		jButtonFindNext.setMnemonic('F');
		jButtonFindNext.setText("Find Next");
		jButtonFindNext.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				findNext();
			}
		});
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jButtonFindNext, gridBagConstraints2);
		jButtonClose.setMnemonic('C');
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setVisible(false);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.insets = new java.awt.Insets(2, 2, 2, 2);
		getContentPane().add(jButtonClose, gridBagConstraints3);
		// pack must follow all the adds, since it sizes the dialog from the preferred sizes of the
		// components present at that point.
		pack();
	}

}
