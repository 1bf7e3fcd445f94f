/*
 * CommandAction is a Swing action whose actionPerformed runs one fixed Command chosen at
 * construction, which makes it a single class behind many menu items. The handlers share static
 * state: MainAppFrame holds the open file, the save action and the cached dialogs, and
 * Parser.packets holds the current trace. Opening reads a PacketTrace from an object stream and
 * only then swaps it into Parser.packets and rebuilds the table. Saving writes Parser.packets back
 * through writeTrace, and EDID export picks a file with its own chooser before handing it to
 * I2CMessage.writeXMLEDID.
 */
package com.ixvodex.busmon;

import com.ixvodex.busmon.parser.BadPacketException;
import com.ixvodex.busmon.parser.CECDataBlock;
import com.ixvodex.busmon.parser.DPCDDataBlock;
import com.ixvodex.busmon.parser.I2CDataBlock;
import com.ixvodex.busmon.parser.I2CMessage;
import com.ixvodex.busmon.parser.PacketTrace;
import com.ixvodex.busmon.parser.Parser;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * General actions.
 */

class CommandAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private static final String sSaveDialogTitle = "Save EDID to XML File";
    private static final String sEDIDFilesPathName = "C:\\";

    public enum Command { CONNECT, NEW, OPEN, SAVEAS, QUIT, 
                          FIND, FINDNEXT, SENDCOMMAND, ABOUT, 
                          COLORS, SAVETOHTML, 
                          SAVEEDIDFROMTRACE,
                          SAVE };

    private Command aCommand;  // the action this object should consume

    CommandAction( String text, Command aCommand ) {
        super( text ); 
        this.aCommand = aCommand;
    }

    /**
     * The accelerator is stored only when non-null and the mnemonic only when non-zero, so passing
     * null or 0 leaves that key unset on the action.
     */
    CommandAction( String text, Command aCommand, KeyStroke acceleratorKey, int mnemonicKey ) {
        this( text, aCommand );
        if(acceleratorKey != null) {
            this.putValue(ACCELERATOR_KEY, acceleratorKey);
        }
        if(mnemonicKey != 0) {
            this.putValue(MNEMONIC_KEY, mnemonicKey);
        }

    }

    public void actionPerformed(ActionEvent evt) {
        switch( aCommand ) {
        case CONNECT:
            ConnectDialog connectDialog = new ConnectDialog(Sniffer.window,true);
            connectDialog.setVisible(true);
            break;
        case NEW:
            // The trace is cleared only when confirmation is turned off or nothing is unsaved.
            // With confirmation on and unsaved packets, NEW does nothing and shows no prompt.
            if(!MainAppFrame.confirmNewAction.isTrue() || !Parser.packets.needsSaving()) {
                Parser.packets.clear();
                // clear any partial I2C, CEC or DPCD blocks
                I2CDataBlock.resetParser();
                CECDataBlock.resetParser();
                DPCDDataBlock.resetParser();
                // The delta-time start index goes back to -1 along with the cleared trace.
                MainAppFrame.deltaTimeStartIndex = -1;
                MainAppFrame.openFile = null;

                // Save is disabled because openFile is now null, and saveTrace calls exists() on
                // that file without a null check.
                MainAppFrame.saveAction.setEnabled(false);
                I2CMessage.resetEDID();
            }
            break;
        case OPEN:
            // This is the same guard as NEW: with confirmation on and unsaved packets, OPEN is
            // skipped entirely.
            if(MainAppFrame.confirmNewAction.isTrue() && Parser.packets.needsSaving()) {
                break;
            }
            // The dialog returns null on cancel, which skips loading.
            File openFile = MainAppFrame.showFileDialog("Open Trace File", "Open", "Read a trace from a saved file", ".BMtrace", "Bus Monitor Trace files (*.BMtrace)", null);
            if(openFile != null) {
                ObjectInputStream ins = null;
                try(FileInputStream file = new FileInputStream(openFile)) {
                    // The EDID state is reset before reading, so it is already cleared even if the
                    // read then fails.
                    I2CMessage.resetEDID();
                    ins = new ObjectInputStream(file);
                    PacketTrace newPackets = new PacketTrace(ins);
                    ins.close();
                    // No exception means success!
                    MainAppFrame.openFile = openFile;
                    Parser.packets = newPackets;
                    Sniffer.window.setUpPacketTable();
                    MainAppFrame.saveAction.setEnabled(true);
                } catch(ClassNotFoundException e) {
                    JOptionPane.showMessageDialog(Sniffer.window, "This file does not appear to be a trace file, is from an older version of the application, or is corrupted.");
                } catch(BadPacketException e) {
                    JOptionPane.showMessageDialog(Sniffer.window, "Error Reading Packet Trace File\n" + e.getMessage());
                } catch(IOException e) {
                    JOptionPane.showMessageDialog(Sniffer.window, "There was an I/O error while attempting to read the trace file: " + e.getMessage());
                }
            }
            break;
        case SAVE:
            this.saveTrace();
            break;
        case SAVEAS:
            this.saveTraceAs();
            break;
        case SAVETOHTML:
            this.saveToHtml();
            break;
        case SAVEEDIDFROMTRACE:
            CommandAction.saveEDIDsToFiles();
            break;
        case QUIT:
            // A save is offered first, but the program exits whether the user saves, cancels the
            // dialog or declines to overwrite.
            if(MainAppFrame.confirmExitAction.isTrue() && Parser.packets.needsSaving()) {
                MainAppFrame.saveAsAction.saveTraceAs();
            }
            System.exit(0);
            break;
        case FIND:
            // The find dialog is created once, kept in MainAppFrame and reused, and it is
            // non-modal so the table stays usable.
            if (MainAppFrame.findDialog == null) {
                MainAppFrame.findDialog = new FindDialog(Sniffer.window, false);
            }
            MainAppFrame.findDialog.setVisible(true);
            break;
        case FINDNEXT:
            // On the first FINDNEXT there is no dialog yet, so it is only opened and no search
            // runs.
            if(MainAppFrame.findDialog == null) {
                MainAppFrame.findDialog = new FindDialog(Sniffer.window, false);
                MainAppFrame.findDialog.setVisible(true);
            } else {
                ((FindDialog)MainAppFrame.findDialog).findNext();
            }
            break;
        case SENDCOMMAND:
            if (MainAppFrame.sendCommandDialog == null) {
                MainAppFrame.sendCommandDialog = new SendCommandDialog(Sniffer.window, false);
            }
            MainAppFrame.sendCommandDialog.setVisible(true);
            break;
        case ABOUT:
            String title = String.format("Quantum Data Auxiliary Channel Analyzer\nVersion %d.%d (Trace File Format Version %d.%d)\n\nCopyright (c) 2006 by Quantum Data.  All rights reserved.",
                                         MainAppFrame.VERSION_MAJOR, MainAppFrame.VERSION_MINOR, 
                                         PacketTrace.VERSION_MAJOR, PacketTrace.VERSION_MINOR);
            JOptionPane.showMessageDialog(Sniffer.window, title);
            break;
        case COLORS:
            break;
        }
    }

    /**
     * Writes the trace over MainAppFrame.openFile with no file dialog. That file must be non-null,
     * which is why saveAction is enabled only after a successful open.
     */
    public void saveTrace() {
        File saveFile = MainAppFrame.openFile;
        if(saveFile.exists() && JOptionPane.showConfirmDialog(Sniffer.window, saveFile.getName() + " exists.  Overwrite?", "Confirm Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
            return;
        }
        ObjectOutputStream outs = null;
        try(FileOutputStream file = new FileOutputStream(saveFile)) {
            // Closing the object stream explicitly flushes the BufferedOutputStream before
            // try-with-resources closes the file stream. Without it, buffered bytes could be lost.
            outs = new ObjectOutputStream(new BufferedOutputStream(file));
            Parser.packets.writeTrace(outs);
            outs.close();
        } catch(IOException e) {
            JOptionPane.showMessageDialog(Sniffer.window, "There was an I/O error while attempting to save the trace: " + e.getMessage());
        }
    }

    public void saveTraceAs() {
        // There are three cases. With no open file, a dialog proposes a new trace name. If the
        // open file exists, a dialog proposes its current name. If the path is set but the file is
        // gone, no dialog is shown and the trace is written straight to that path.
        File saveFile = MainAppFrame.openFile;
        File proposedSaveFile;
        boolean saveIt = true;

        if(saveFile == null) {
            proposedSaveFile = new File(MainAppFrame.files.getCurrentDirectory(), MainAppFrame.getTraceFilename());
            saveFile = MainAppFrame.showFileDialog("Save Trace", "Save", "Save the trace", ".BMtrace", "Bus Monitor Trace files (*.BMtrace)", proposedSaveFile);
        } else if(saveFile.exists()) {
            proposedSaveFile = new File(MainAppFrame.files.getCurrentDirectory(), MainAppFrame.getCurrentTraceFilename());
            saveFile = MainAppFrame.showFileDialog("Save Trace", "Save", "Save the trace", ".BMtrace", "Bus Monitor Trace files (*.BMtrace)", proposedSaveFile);
        }
        if(saveFile != null) {
            // The extension is added when missing, so a chosen name "run1" becomes "run1.BMtrace".
            if(!saveFile.getName().endsWith(".BMtrace")) {
                saveFile = new File(saveFile.getAbsolutePath() + ".BMtrace");
            }
            // The overwrite check runs after the extension is added, so it tests the name that
            // will actually be written.
            if(saveFile.exists()) { // and it must be okay to overwrite...
                if(JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(Sniffer.window, saveFile.getName() + " exists.  Overwrite?", "Confirm Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
                    // The user doesn't want to overwrite...
                    saveIt = false;
                }
            }
        } else {
            saveIt = false;
        }
        if(saveIt) {
            ObjectOutputStream outs = null;
            try(FileOutputStream file = new FileOutputStream(saveFile)) {
                outs = new ObjectOutputStream(new BufferedOutputStream(file));
                Parser.packets.writeTrace(outs);
                outs.close();
                // openFile is updated only after writeTrace succeeds, so a failed write keeps the
                // old target.
                MainAppFrame.openFile = saveFile;
            } catch(IOException e) {
                JOptionPane.showMessageDialog(Sniffer.window, "There was an I/O error while attempting to save the trace: " + e.getMessage());
            }
        }
    }

    public void saveToHtml() {
        boolean saveIt = true;
        File saveFile = MainAppFrame.openFile;
        // The proposed name comes from MainAppFrame, and the openFile value read just above is
        // replaced by the dialog result.
        File proposedSaveFile = new File(MainAppFrame.files.getCurrentDirectory(), MainAppFrame.getHtmlFilename());

        saveFile = MainAppFrame.showFileDialog("Save To HTML", "Save", "Save the table to HTML", ".html", "HTML files (.html)", proposedSaveFile);

        if(saveFile == null) {
            saveIt = false;
        } else if(saveFile.exists()) { // and it must be okay to overwrite...
            if(JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(Sniffer.window, saveFile.getName() + " exists.  Overwrite?", "Confirm Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
                // The user doesn't want to overwrite...
                saveIt = false;
            }
        }
        if(saveIt) {
            Sniffer.window.saveToHTML(saveFile);
        }
    }

    /**
     * This proposes EDID.xml under the fixed path in sEDIDFilesPathName, and nothing is written
     * when the chooser returns null.
     */
    private static void saveEDIDsToFiles() {
        // Present the Save dialog
        File sFile = CommandAction.showSaveEDIDXMLDialog("Save EDID", "Save", 
                                                         CommandAction.sSaveDialogTitle, ".xml", 
                                                         "EDID XML Files (*.xml)",
                                                         new File(CommandAction.sEDIDFilesPathName, "EDID.xml"));
        if (sFile != null) {
            I2CMessage.writeXMLEDID(sFile);
        }
    }

    /**
     * A new JFileChooser is built on every call, so no directory is remembered between calls. The
     * method returns the chosen file only on approve and null otherwise.
     */
    private static File showSaveEDIDXMLDialog(String title, String approveButtonLabel, String toolTipText, String extension, String typeDescription, File selectedFile) {
        File result = null;
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setApproveButtonText(approveButtonLabel);
        chooser.setApproveButtonToolTipText(toolTipText);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        ExtensionFilter filter = null;
        // Removing the default filters leaves the extension filter as the only choice offered.
        chooser.resetChoosableFileFilters();
        filter = new ExtensionFilter(extension, typeDescription);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        chooser.rescanCurrentDirectory();
        chooser.setSelectedFile(selectedFile);
        // Passing null as the button text keeps the approve label already set by
        // setApproveButtonText.
        int returnVal = chooser.showDialog(Sniffer.window, null);
        if(JFileChooser.APPROVE_OPTION == returnVal) {
            result = chooser.getSelectedFile();
        }
        return result;       
    }

}
