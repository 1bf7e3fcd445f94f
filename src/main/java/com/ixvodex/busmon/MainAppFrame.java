package com.ixvodex.busmon;

import com.ixvodex.busmon.parser.Packet;
import com.ixvodex.busmon.parser.Parser;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.AccessControlException;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The Main Application window, holding all the packet list/details/hex
 * displays, controls, and menus.
 *
 */
public final class MainAppFrame extends JFrame
{
    //-----------------------------------------------------------------
    // Class-static data
    //-----------------------------------------------------------------

    private static final long serialVersionUID = 1L;

    /**
     * The MAJOR and MINOR version numbers of the application.
     */
    public final static int VERSION_MAJOR = 1;
    /**
     * Together with VERSION_MAJOR this gives version 1.12.
     */
    public final static int VERSION_MINOR = 12;

    //------------------------------------------------------------------
    // R/W Actions that cause things to happen.  These need to be
    // global as we may want to enable/disable them based on whether
    // or not the Instrument has been connected or not.
    //------------------------------------------------------------------

    // Connect to the protocol analyzer
    public static CommandAction connectAction;

    // New Trace
    public static CommandAction newAction;

    // Open Trace...
    public static CommandAction openAction;

    // Save Trace As...
    public static CommandAction saveAsAction;

    // Save current trace at this point in time
    public static CommandAction saveAction;

    // Save to HTML from trace
    public static CommandAction saveToHTMLAction;

    // Save EDID from trace
    public static CommandAction saveEDIDAction;

    // Bye bye...
    public static CommandAction quitAction;

    // Search Find...
    public static CommandAction findAction;

    // Search FindNext...
    public static CommandAction findNextAction;

    // Send Command...
    public static CommandAction sendCommandAction;

    // About...
    public static CommandAction aboutAction;

    // CommandAction for Colors...
    public static CommandAction colorsAction;

    //-----------------------------------------------------------------
    // ToggleAction global toggles for commands in the app at various
    // places.  They need to be globals as well as they will send
    // the same command to another location to Pause the Parser's
    // capture stream, or to Enable EDID capture filtering.
    //-----------------------------------------------------------------

    public static ToggleAction highlightAction;

    public static ToggleAction toggleCaptureAction;
    public static ToggleAction togglePauseAction;
    public static ToggleAction togglePedanticAction;
    public static ToggleAction toggleStateTraceAction;

    // EDID filter
    public static ToggleAction filterEDIDAction;

    // DDCCI filter
    public static ToggleAction filterDDCCIAction;

    // HDCP filter
    public static ToggleAction filterHDCPAction;

    // CEC filter
    public static ToggleAction filterCECAction;

    // DPCD filter
    public static ToggleAction filterDPCDAction;

    // Events filter
    public static ToggleAction filterEventsAction;

    // OTHER packets filter
    public static ToggleAction filterOtherAction;

    // Errors-only packet filter
    public static ToggleAction errorsOnlyAction;

    // DELTA TIME view for packet data
    public static ToggleAction deltaTimeAction;

    // Show Exit Confirmation Dialog
    public static ToggleAction confirmExitAction;

    // Show Confirm on New Dialog
    public static ToggleAction confirmNewAction;

    // Enable 5V TPA Connection
    public static ToggleAction enable5VoltTPAAction;

    //-----------------------------------------------------------------
    // Application-global variables
    //-----------------------------------------------------------------

    // The currently selected row in the packet list table
    static int selectedRow = -1;

    static JDialog findDialog = null;
    static JDialog connectDialog = null;
    static JDialog colorDialog = null;
    static JDialog sendCommandDialog = null;

    // Set whenever we open file, be it a trace file or EDID file.
    static File openFile;

    // Current file dialog being used.
    static JFileChooser files;

    //-----------------------------------------------------------------
    // Various Menu Options objects and variables
    //-----------------------------------------------------------------

    // List of possible DDC ports that can be captured.
    public static Vector<PortAction> analyzerDDCPorts = null;

    // Global variables holding the current selected analyzer port choice
    public static int analyzerDDCPort;

    public static int numDDCPorts = 0;

    // Button group for the DDC ports
    private ButtonGroup buttonGroupDDCPorts;

    // List of possible CEC ports that can be captured.
    public static Vector<PortAction> analyzerCECPorts = null;

    // Global variables holding the current selected analyzer port choice
    public static int analyzerCECPort;

    public static int numCECPorts = 0;

    // Button group for the CEC ports
    private ButtonGroup buttonGroupCECPorts;

    // List of possible DISPLAYPORT ports that can be captured.
    public static Vector<PortAction> analyzerDisplayPorts = null;

    // Global variables holding the current selected analyzer port choice
    public static int analyzerDisplayPort;

    public static int numDisplayPorts = 0;

    // Button group for the DisplayPort ports
    private ButtonGroup buttonGroupDisplayPorts;

    // The index of the packet that is the starting point for delta timing
    // values in cumulative mode.
    public static int deltaTimeStartIndex = -1;

    // Index for the previous delta time packet that we were tracking.
    private static int prevSelectedIndex = -1;

    //=================================================================
    // "Constructors".  Public; only constructor we have.
    //=================================================================

    /**
     * MainAppFrame()
     *
     * Constructor for the main application window.
     *
     * Creates all the required actions and toggles, sets up all the
     * menus, adds event listeners as needed.
     *
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public MainAppFrame()
    {
        // Do what we do to initialize all the GUI components
        Dimension screenSize = this.getToolkit().getScreenSize();

        // initComponents creates the menus, toolbar and text areas that the rest of this
        // constructor fills, so it has to run first.
        initComponents();

        // Size the window to the screen with some fluff room around it
        // so the thing doesn't take up the whole screen.
        this.setBounds(30, 30, screenSize.width - 60, screenSize.height - 60);

        //-------------------------------------------------------------
        // Build up our GUI stuff - Menu items, Buttons, Actions, etc.
        //-------------------------------------------------------------

        // Connect to Instrument...
        connectAction = new CommandAction("Connect to Instrument...", CommandAction.Command.CONNECT,
            KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), KeyEvent.VK_C);
        connectAction.putValue(Action.SMALL_ICON, new ImageIcon(MainAppFrame.class.getResource("resources/connect.gif")));

        // New
        newAction = new CommandAction("New Trace", CommandAction.Command.NEW,
            KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK), KeyEvent.VK_N);
        newAction.putValue(Action.SMALL_ICON, new ImageIcon(MainAppFrame.class.getResource("resources/new.gif")));

        // Open...
        openAction = new CommandAction("Open Saved Trace...", CommandAction.Command.OPEN,
            KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK), KeyEvent.VK_O);
        openAction.putValue(Action.SMALL_ICON, new ImageIcon(MainAppFrame.class.getResource("resources/open.gif")));

        // Save As...
        saveAsAction = new CommandAction("Save Trace As...", CommandAction.Command.SAVEAS,
            KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), KeyEvent.VK_A);
        saveAsAction.putValue(Action.SMALL_ICON, new ImageIcon(MainAppFrame.class.getResource("resources/save.gif")));

        // Save Trace
        saveAction = new CommandAction("Save Trace...", CommandAction.Command.SAVE,
            KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), KeyEvent.VK_S);
        saveAction.putValue(Action.SMALL_ICON, new ImageIcon(MainAppFrame.class.getResource("resources/save.gif")));

        // Save to HTML
        saveToHTMLAction = new CommandAction("Save to HTML", CommandAction.Command.SAVETOHTML,
            KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK), KeyEvent.VK_H);
        saveToHTMLAction.putValue(Action.SMALL_ICON, new ImageIcon(MainAppFrame.class.getResource("resources/save.gif")));

        // Save EDID to binary file
        saveEDIDAction = new CommandAction("Save EDID From Trace", CommandAction.Command.SAVEEDIDFROMTRACE,
            KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK), KeyEvent.VK_E);
        saveEDIDAction.putValue(Action.SMALL_ICON, new ImageIcon(MainAppFrame.class.getResource("resources/save.gif")));

        // Quit
        // Only if we have a Program defined
        if (Sniffer.program != null) {
            quitAction = new CommandAction("Quit", CommandAction.Command.QUIT,
                KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK), KeyEvent.VK_Q);
        }

        // Put File menu items down the stack
        jMenuFile.add(new JMenuItem(connectAction));
        jMenuFile.addSeparator();
        jMenuFile.add(new JMenuItem(newAction));
        jMenuFile.add(new JMenuItem(openAction));
        jMenuFile.add(new JMenuItem(saveAsAction));
        jMenuFile.add(new JMenuItem(saveAction));
        // Save starts disabled, while Save As and Save to HTML are usable from the start. Save
        // EDID stays disabled until setEnableSaveEDIDOption turns it on.
        saveAction.setEnabled(false);
        jMenuFile.add(new JMenuItem(saveToHTMLAction));
        jMenuFile.add(new JMenuItem(saveEDIDAction));
        saveEDIDAction.setEnabled(false);
        jMenuFile.addSeparator();
        // quitAction only exists when Sniffer.program was non-null above; otherwise the File menu
        // ends without a Quit item.
        if (quitAction != null)
            jMenuFile.add(new JMenuItem(quitAction));

        // Find
        findAction = new CommandAction("Find...", CommandAction.Command.FIND,
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), KeyEvent.VK_F);

        // Find Next
        findNextAction = new CommandAction("Find Next", CommandAction.Command.FINDNEXT,
            KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), KeyEvent.VK_N);

        // Highlight Matches
        highlightAction = new ToggleAction("Highlight Matches", "Highlight Matches", ToggleAction.Toggle.HIGHLIGHT);
        highlightAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));
        highlightAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_H);

        // Search
        jMenuSearch.add(new JMenuItem(MainAppFrame.findAction));
        jMenuSearch.add(new JMenuItem(MainAppFrame.findNextAction));

        // Options
        sendCommandAction = new CommandAction("Send Command...", CommandAction.Command.SENDCOMMAND);
        sendCommandAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);

        // Colors
        colorsAction = new CommandAction("Colors...", CommandAction.Command.COLORS);
        colorsAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);

        confirmExitAction = new ToggleAction("Confirm on Exit", "Confirm on Exit", ToggleAction.Toggle.CONFIRMEXIT);
        confirmExitAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_X);

        confirmNewAction = new ToggleAction("Confirm on New Trace", "Confirm on New Trace", ToggleAction.Toggle.CONFIRMNEW);
        confirmNewAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_N);

        // Debug options
        togglePedanticAction = new ToggleAction("DEBUG: Uber-Pedantic Debug Mode", "DEBUG: Uber-Pedantic Debug Mode", ToggleAction.Toggle.PEDANTIC);
        toggleStateTraceAction = new ToggleAction("DEBUG: Show I2C State Machine Trace", "DEBUG: Show I2C State Machine Trace", ToggleAction.Toggle.STATETRACE);

        // About, Specifically
        aboutAction = new CommandAction("About...", CommandAction.Command.ABOUT);
        aboutAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);

        // Buttons for toolbar
        toggleCaptureAction = new ToggleAction("Capture", "Stop", ToggleAction.Toggle.CAPTURE, false,
            MainAppFrame.class.getResource("resources/red-off.gif"), 
            MainAppFrame.class.getResource("resources/red-on.gif")
        );
        toggleCaptureAction.putValue("MNEMONIC_KEY", KeyEvent.VK_F5);

        togglePauseAction = new ToggleAction("Pause", "PAUSED", ToggleAction.Toggle.PAUSE, false,
            MainAppFrame.class.getResource("resources/yellow-off.gif"), 
            MainAppFrame.class.getResource("resources/yellow-on.gif")
        );

        // The packet type filters are created with true, while capture, pause, errors-only and
        // delta mode are created with false.
        filterEDIDAction = new ToggleAction("EDID", "EDID", ToggleAction.Toggle.EDID, true,
            MainAppFrame.class.getResource("resources/green-off.gif"), 
            MainAppFrame.class.getResource("resources/green-on.gif")
        );

        filterDDCCIAction = new ToggleAction("DDC/CI", "DDC/CI", ToggleAction.Toggle.DDCCI, true,
            MainAppFrame.class.getResource("resources/green-off.gif"), 
            MainAppFrame.class.getResource("resources/green-on.gif")
        );

        filterHDCPAction = new ToggleAction("HDCP", "HDCP", ToggleAction.Toggle.HDCP, true,
            MainAppFrame.class.getResource("resources/green-off.gif"), 
            MainAppFrame.class.getResource("resources/green-on.gif")
        );

        filterCECAction = new ToggleAction("CEC", "CEC", ToggleAction.Toggle.CEC, true,
            MainAppFrame.class.getResource("resources/green-off.gif"), 
            MainAppFrame.class.getResource("resources/green-on.gif")
        );

        filterDPCDAction = new ToggleAction("DPCD", "DPCD", ToggleAction.Toggle.DPCD, true,
            MainAppFrame.class.getResource("resources/green-off.gif"), 
            MainAppFrame.class.getResource("resources/green-on.gif")
        );

        filterEventsAction = new ToggleAction("Events", "Events", ToggleAction.Toggle.EVENTS, true,
            MainAppFrame.class.getResource("resources/green-off.gif"), 
            MainAppFrame.class.getResource("resources/green-on.gif")
        );

        filterOtherAction = new ToggleAction("Others", "Others", ToggleAction.Toggle.OTHERS, true,
            MainAppFrame.class.getResource("resources/green-off.gif"), 
            MainAppFrame.class.getResource("resources/green-on.gif")
        );

        errorsOnlyAction = new ToggleAction("ALL Packets", "ERRORS ONLY", ToggleAction.Toggle.ERRORSONLY, false,
            MainAppFrame.class.getResource("resources/yellow-off.gif"),
            MainAppFrame.class.getResource("resources/yellow-on.gif")
        );

        deltaTimeAction = new ToggleAction("DELTA mode", "CUMULATIVE mode", ToggleAction.Toggle.DELTATIME, false,
            MainAppFrame.class.getResource("resources/yellow-off.gif"),
            MainAppFrame.class.getResource("resources/yellow-on.gif")
        );

        enable5VoltTPAAction = new ToggleAction("Enable 5-Volt TPA", "Enable 5-Volt TPA", ToggleAction.Toggle.TPA5VOLT);
        enable5VoltTPAAction.setEnabled(false);  // Don't enable until we connect and get user's options.
        jMenuOptions.add(ComponentFactory.getCheckBoxMenuItem(enable5VoltTPAAction));

        jMenuOptions.addSeparator();
        jMenuOptions.add(new JMenuItem(sendCommandAction));
        jMenuOptions.addSeparator();
        jMenuOptions.add(new JMenuItem(aboutAction));

        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.toggleCaptureAction));
        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.togglePauseAction));

        // Put the actions we just created into the Toolbar
        jToolBar.addSeparator();

        JButton jConnectButton = new JButton(connectAction);
        // Clearing the text leaves icon-only toolbar buttons, and the tooltip stands in for the
        // label.
        jConnectButton.setText(null);
        jConnectButton.setToolTipText("Connect...");
        jToolBar.add(jConnectButton);
        JButton jNewButton = new JButton(newAction);
        jNewButton.setText(null);
        jNewButton.setToolTipText("New");
        jToolBar.add(jNewButton);
        JButton jOpenButton = new JButton(openAction);
        jOpenButton.setText(null);
        jOpenButton.setToolTipText("Open Trace...");
        jToolBar.add(jOpenButton);
        JButton jSaveAsButton = new JButton(saveAsAction);
        jSaveAsButton.setText(null);
        jSaveAsButton.setToolTipText("Save Trace As...");
        jToolBar.add(jSaveAsButton);
        JButton jSaveButton = new JButton(saveAction);
        jSaveButton.setText(null);
        jSaveButton.setToolTipText("Save Trace...");
        jToolBar.add(jSaveButton);

        // Put toggles for packet type filtering in the Toolbar
        jToolBar.addSeparator();
        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.filterEDIDAction));
        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.filterDDCCIAction));
        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.filterHDCPAction));
        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.filterCECAction));
        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.filterDPCDAction));
        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.filterEventsAction));
        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.filterOtherAction));

        // Put the additional toggle buttons
        jToolBar.addSeparator();
        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.errorsOnlyAction));
        jToolBar.add(ComponentFactory.getToggleButton(MainAppFrame.deltaTimeAction));

        //-------------------------------------------------------------
        // Actually set up the inner workings of the window details,
        // and arrange screen components as necessary.
        //-------------------------------------------------------------

        // Set the views of the packet details and hex displays.
        jScrollDetails.getViewport().setView(jPacketDetails);
        jScrollRaw.getViewport().setView(jPacketRaw);

        // Every file dialog goes through this one shared chooser in showFileDialog. If a security
        // manager refuses to let it be created, the program exits with status 1 rather than run
        // without it.
        try
        {
            // Allocate the shared JFileChooser object.
            files = new JFileChooser();
            openFile = null;
        }
        catch (AccessControlException e)
        {
            JOptionPane.showMessageDialog(Sniffer.window, "The Java Security Manager is preventing the ACA from running.");
            System.exit(1);
        }

        // Select the packet table and setup the various display columns
        setUpPacketTable();

        // Set up the method of packet trace save if the user hits the 'X' on 
        // our main window out from under us.
        this.addWindowListener(new WindowHandler());

        // Runs last because it enables toggleCaptureAction and disables enable5VoltTPAAction, and
        // both are only created above. It also builds the port menus from whatever port lists are
        // set at this point.
        updateConnectionInformation();
    }

    //=================================================================
    // Public and Package Methods in Rough Alphabetical Order
    //=================================================================

    /**
     * Update our menu options delineating the ports that are available to us
     * after a successful connection is made to an instrument.
     * <br>
     * Create a radio button for each possible item in each port list, add them
     * to the port menu and to a ButtonGroup, which as a whole can then be
     * managed for the purposes of determining which one is selected at any
     * one point in time.  The first menu item of each list is checked.
     */
    void updatePortsMenus()
    {
        int loop;
        JRadioButtonMenuItem menuButton = null;

        // Start nuking the old one, too.
        jMenuDDCPort.removeAll();
        jMenuCECPort.removeAll();
        jMenuDisplayPort.removeAll();

        // Start fresh button groups
        buttonGroupDDCPorts = new ButtonGroup();
        buttonGroupCECPorts = new ButtonGroup();
        buttonGroupDisplayPorts = new ButtonGroup();

        // DDC
        if (analyzerDDCPorts != null)
        {
            // A null list disables the menu, while an empty list leaves it enabled with no
            // entries. The selected index for this bus is reset to 0, the first entry, only when
            // the list has at least one entry.
            for (loop = 0; loop < analyzerDDCPorts.size(); ++loop)
            {
                // The cast relies on ComponentFactory returning a JRadioButtonMenuItem for a
                // PortAction.
                menuButton = (JRadioButtonMenuItem)ComponentFactory.getRadioMenuItem(analyzerDDCPorts.get(loop));
                buttonGroupDDCPorts.add(menuButton);
                jMenuDDCPort.add(menuButton);

                // The first one will always be checked, and it will be checked by default.
                if (loop == 0)
                    menuButton.setSelected(true);
                analyzerDDCPort = 0;
            }
            jMenuDDCPort.setEnabled(true);
        }
        else
            jMenuDDCPort.setEnabled(false);

        // CEC
        if (analyzerCECPorts != null)
        {
            for (loop = 0; loop < analyzerCECPorts.size(); ++loop)
            {
                menuButton = (JRadioButtonMenuItem)ComponentFactory.getRadioMenuItem(analyzerCECPorts.get(loop));
                buttonGroupCECPorts.add(menuButton);
                jMenuCECPort.add(menuButton);

                // The first one will always be checked, and it will be checked by default.
                if (loop == 0)
                    menuButton.setSelected(true);
                analyzerCECPort = 0;
            }
            jMenuCECPort.setEnabled(true);
        }
        else
            jMenuCECPort.setEnabled(false);

        // DisplayPort
        if (analyzerDisplayPorts != null)
        {
            for (loop = 0; loop < analyzerDisplayPorts.size(); ++loop)
            {
                menuButton = (JRadioButtonMenuItem)ComponentFactory.getRadioMenuItem(analyzerDisplayPorts.get(loop));
                buttonGroupDisplayPorts.add(menuButton);
                jMenuDisplayPort.add(menuButton);

                // The first one will always be checked, and it will be checked by default.
                if (loop == 0)
                    menuButton.setSelected(true);
                analyzerDisplayPort = 0;
            }
            jMenuDisplayPort.setEnabled(true);
        }
        else
            jMenuDisplayPort.setEnabled(false);
    }

    /**
     * Only status false has an effect here: it asks the packet list to update its filtered trace.
     */
    public void setPauseStatus(boolean status)
    {
        // Pause the packet capturer
        if (status == false)
            // Process all the not-processed packets, resume capture.
            Parser.packets.updateFilteredTrace();
    }

    /**
     * Turn the capture on or off based on the state of the parameter;
     * true means capture is turned on, false means capture stops.
     *
     * @param status true if capture starts, false if it is stopped
     */
    public void setCaptureStatus(boolean status)
    {
        if (status == false)
        {
            Sniffer.parser.setCapturing(false);
            jMenuDDCPort.setEnabled(true);
            jMenuCECPort.setEnabled(true);
            jMenuDisplayPort.setEnabled(true);
            newAction.setEnabled(true);
            openAction.setEnabled(true);
        } else {
            // Turn capture on by letting the Parser do it.
            // Set up the port for the Analyzer capture that we want to use.
            Sniffer.parser.setCapturePortDDC(analyzerDDCPort);
            Sniffer.parser.setCapturePortCEC(analyzerCECPort);
            Sniffer.parser.setCaptureDisplayPort(analyzerDisplayPort);
            Sniffer.parser.setCapturing(true);
            // While capturing, the port menus and New and Open stay disabled, so neither the port
            // choice nor the current trace can change under a running capture. Stopping capture
            // enables them again.
            jMenuDDCPort.setEnabled(false);
            jMenuCECPort.setEnabled(false);
            jMenuDisplayPort.setEnabled(false);
            newAction.setEnabled(false);
            openAction.setEnabled(false);
        }
    }

    /**
     * Retrieves and displays information from the current connection; status
     * bar info and port menus.
     *
     */
    public void updateConnectionInformation()
    {
        // Capture can only be started while an instrument is connected.
        toggleCaptureAction.setEnabled(Parser.instrument.isConnected() == true);
        
        if (Parser.instrument.isConnected() == true)
        {
            // Inform what we're connected to and our possible monitoring capabilities
            setStatusBar(String.format(
                "Connected to %s: %d I2C, %d CEC, %d DisplayPort devices available for monitoring",
                Parser.connection.getName(), numDDCPorts, numCECPorts, numDisplayPorts)
            );
        }
        else
        {
            // We've been disconnected, or the connection didn't succeed.
            setStatusBar("Not Connected");
            // Clearing the lists before updatePortsMenus below leaves all three port menus empty
            // and disabled.
            analyzerDDCPorts = null;
            analyzerCECPorts = null;
            analyzerDisplayPorts = null;

            // No connection enables nothing.
            enable5VoltTPAAction.setEnabled(false);
        }

        // Update the number, text AND action() of our DDC/CEC/(*)DP port elements
        updatePortsMenus();
    }

    // Sets up the packet table to the configuration it should be
    void setUpPacketTable()
    {
        // Set up the columns and contents of our packet table
        jPacketTable.setModel(Parser.packets);

        // Set up the columns with relative sizes.
        // Columns are 0-based.
        jPacketTable.getColumnModel().getColumn(0).setPreferredWidth(50);
        // Indices 0 to 8 require the model to supply at least nine columns, or getColumn throws.
        // With auto-resize off, these preferred widths become the actual widths, and column 1 is
        // fixed at 32 pixels.
        jPacketTable.getColumnModel().getColumn(1).setPreferredWidth(32);
        jPacketTable.getColumnModel().getColumn(1).setResizable(false);
        jPacketTable.getColumnModel().getColumn(2).setPreferredWidth(140);
        jPacketTable.getColumnModel().getColumn(3).setPreferredWidth(140);
        jPacketTable.getColumnModel().getColumn(4).setPreferredWidth(70);
        jPacketTable.getColumnModel().getColumn(5).setPreferredWidth(120);
        jPacketTable.getColumnModel().getColumn(6).setPreferredWidth(50);
        jPacketTable.getColumnModel().getColumn(7).setPreferredWidth(50);
        jPacketTable.getColumnModel().getColumn(8).setPreferredWidth(400);

        // Only allow selection of one row at any given time
        jPacketTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Set up a _simple_ listener to keep tabs on selection changes in the Packet List table
        jPacketTable.getSelectionModel().addListSelectionListener(new PacketListListener());

        // Set up a _simple_ listener to keep tabs on the number of packets having been captured
        jPacketTable.getModel().addTableModelListener(new PacketTraceListener());

        // Finally, ask the PacketList object to refresh() so that we
        // may get the column name(s) that we so desire.
        Parser.packets.refresh();
    }

    //=================================================================
    // private void initComponents();
    //
    // Builds the window's components, layout and menu bar.
    //=================================================================

    private JMenuBar jMenuBar;
    private JMenu     jMenuFile;
    private JMenu     jMenuDDC;
    private JMenu     jMenuDDCPort;
    private JMenu     jMenuCEC;
    private JMenu     jMenuCECPort;
    private JMenu     jMenuDisplay;
    private JMenu     jMenuDisplayPort;
    private JMenu     jMenuSearch;
    private JMenu     jMenuOptions;
    private JScrollPane jScrollDetails;
    private JScrollPane jScrollRaw;
    private JScrollPane jScrollPaneTable;
    private JTextArea   jPacketDetails;
    private JTextArea   jPacketRaw;
    public JTable      jPacketTable;
    private JToolBar    jStatusBar;
    private JToolBar    jToolBar;
    private JTextField  jTextConnection; 
    private JTextField  jTextPacketCount; 

    private void initComponents()//GEN-BEGIN:initComponents
    {
        jToolBar = new JToolBar();
        jScrollDetails = new JScrollPane();
        jPacketDetails = new JTextArea();
        jScrollRaw = new JScrollPane();
        jPacketRaw = new JTextArea();
        jStatusBar = new JToolBar();
        jTextConnection = new JTextField();
        jTextPacketCount = new JTextField();
        jScrollPaneTable = new JScrollPane();
        jPacketTable = new JTable();
        jMenuBar = new JMenuBar();
        jMenuFile = new JMenu();
        jMenuDDC = new JMenu();
        jMenuDDCPort = new JMenu();
        jMenuCEC = new JMenu();
        jMenuCECPort = new JMenu();
        jMenuDisplay = new JMenu();
        jMenuDisplayPort =  new JMenu();
        jMenuSearch = new JMenu();
        jMenuOptions = new JMenu();

        // The grid has four rows: the toolbar, the packet table, the details and data panes side
        // by side, and the status bar. The full-width items span both columns.
        getContentPane().setLayout(new GridBagLayout());

        setTitle("Quantum Data Auxiliary Channel Analyzer");
        jToolBar.setFloatable(false);
        // The height is pinned to 32 pixels in all three sizes. The width of 13 is only a floor,
        // because the constraints stretch the toolbar horizontally.
        jToolBar.setMaximumSize(new Dimension(13, 32));
        jToolBar.setMinimumSize(new Dimension(13, 32));
        jToolBar.setPreferredSize(new Dimension(13, 32));
        GridBagConstraints jToolBarGridBagConstraints = new GridBagConstraints();
        jToolBarGridBagConstraints.gridwidth = 2;
        jToolBarGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jToolBarGridBagConstraints.weightx = 100.0;
        jToolBarGridBagConstraints.weighty = 5.0;
        getContentPane().add(jToolBar, jToolBarGridBagConstraints);

        jScrollDetails.setBorder(new TitledBorder("Details"));
        jScrollDetails.setMinimumSize(new Dimension(37, 75));
        // The huge preferred size lets the pane take whatever space the layout offers. The minimum
        // size keeps it from collapsing when the window shrinks.
        jScrollDetails.setPreferredSize(new Dimension(32767, 32767));
        jPacketDetails.setEditable(false);
        jPacketDetails.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // Only the details text wraps, at word boundaries; the data text keeps its lines whole and
        // scrolls sideways.
        jPacketDetails.setLineWrap(true);
        jPacketDetails.setWrapStyleWord(true);

        jScrollDetails.setViewportView(jPacketDetails);

        GridBagConstraints jDetailsGridBagConstraints = new GridBagConstraints();
        jDetailsGridBagConstraints.gridx = 0;
        jDetailsGridBagConstraints.gridy = 2;
        jDetailsGridBagConstraints.fill = GridBagConstraints.BOTH;
        // Extra width is split 60:40 between the details and data panes.
        jDetailsGridBagConstraints.weightx = 60.0;
        jDetailsGridBagConstraints.weighty = 30.0;
        getContentPane().add(jScrollDetails, jDetailsGridBagConstraints);

        jScrollRaw.setBorder(new TitledBorder("Data"));
        jScrollRaw.setMinimumSize(new Dimension(37, 75));
        jScrollRaw.setPreferredSize(new Dimension(32767, 32767));
        jPacketRaw.setEditable(false);
        jPacketRaw.setFont(new Font("Monospaced", Font.PLAIN, 12));
        jScrollRaw.setViewportView(jPacketRaw);

        GridBagConstraints jRawGridBagConstraints = new GridBagConstraints();
        jRawGridBagConstraints.gridx = 1;
        jRawGridBagConstraints.gridy = 2;
        jRawGridBagConstraints.fill = GridBagConstraints.BOTH;
        jRawGridBagConstraints.weightx = 40.0;
        jRawGridBagConstraints.weighty = 30.0;
        getContentPane().add(jScrollRaw, jRawGridBagConstraints);

        jStatusBar.setFloatable(false);
        jStatusBar.setMaximumSize(new Dimension(32767, 28));
        jStatusBar.setMinimumSize(new Dimension(13, 28));
        jStatusBar.setPreferredSize(new Dimension(13, 28));
        
        // STATUS BAR TOOLBAR WIDGETS
        
        // Current connection info
        jTextConnection.setEditable(false);
        jTextConnection.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), 
            new EmptyBorder(new Insets(2, 2, 2, 2)))
        );
        jTextConnection.setFocusable(false);
        jTextConnection.setMaximumSize(new Dimension(32767, 24));
        jTextConnection.setMinimumSize(new Dimension(8, 24));
        jTextConnection.setPreferredSize(new Dimension(93, 24));
        jStatusBar.add(jTextConnection);
        
        // Num Packets
        jTextPacketCount.setEditable(false);
        jTextPacketCount.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextPacketCount.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), 
            new EmptyBorder(new Insets(2, 2, 2, 2)))
        );
        jTextPacketCount.setFocusable(false);
        // The count field keeps a fixed 192-pixel width, while the connection field can stretch up
        // to 32767 and takes the rest of the status bar.
        jTextPacketCount.setMaximumSize(new Dimension(192, 24));
        jTextPacketCount.setMinimumSize(new Dimension(192, 24));
        jTextPacketCount.setPreferredSize(new Dimension(192, 24));
        jStatusBar.add(jTextPacketCount);

        GridBagConstraints jStatusBarGridBagConstraints = new GridBagConstraints();
        jStatusBarGridBagConstraints.gridx = 0;
        jStatusBarGridBagConstraints.gridy = 3;
        jStatusBarGridBagConstraints.gridwidth = 2;
        jStatusBarGridBagConstraints.fill = GridBagConstraints.BOTH;
        jStatusBarGridBagConstraints.weightx = 100.0;
        jStatusBarGridBagConstraints.weighty = 5.0;
        getContentPane().add(jStatusBar, jStatusBarGridBagConstraints);

        jScrollPaneTable.setBorder(new TitledBorder("Packets"));
        jPacketTable.setFont(new Font("Monospaced", Font.BOLD, 12));
        // setModel rejects null, so Parser.packets must exist before the frame is built.
        // setUpPacketTable installs the same model again.
        jPacketTable.setModel(Parser.packets);
        // With auto-resize off, the table scrolls sideways when its columns are wider than the
        // pane instead of squeezing them to fit.
        jPacketTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jScrollPaneTable.setViewportView(jPacketTable);

        GridBagConstraints jTableRawTraceConstraints = new GridBagConstraints();
        jTableRawTraceConstraints.gridx = 0;
        jTableRawTraceConstraints.gridy = 1;
        jTableRawTraceConstraints.gridwidth = 2;
        jTableRawTraceConstraints.fill = GridBagConstraints.BOTH;
        jTableRawTraceConstraints.weightx = 100.0;
        // Extra height is shared by the vertical weights 5, 60, 30 and 5. For example, 1000 spare
        // pixels give the table row 600, the details and data row 300, and the toolbar and status
        // bar rows 50 each.
        jTableRawTraceConstraints.weighty = 60.0;
        getContentPane().add(jScrollPaneTable, jTableRawTraceConstraints);

        jMenuBar.setBorder(null);
        jMenuFile.setMnemonic('F');
        jMenuFile.setText("File");
        jMenuBar.add(jMenuFile);

        jMenuDDC.setMnemonic('D');
        jMenuDDC.setText("DDC");
        jMenuDDCPort.setMnemonic('P');
        jMenuDDCPort.setText("Port");
        // The Port submenus start disabled, and only updatePortsMenus or setCaptureStatus enables
        // them.
        jMenuDDCPort.setEnabled(false);
        
        jMenuDDC.add(jMenuDDCPort);
        jMenuBar.add(jMenuDDC);

        jMenuCEC.setMnemonic('C');
        jMenuCEC.setText("CEC");
        jMenuCECPort.setMnemonic('P');
        jMenuCECPort.setText("Port");
        jMenuCECPort.setEnabled(false);
        jMenuCEC.add(jMenuCECPort);
        jMenuBar.add(jMenuCEC);

        // 'P' is also the mnemonic of each Port submenu, but those sit inside separate menus, so
        // only this one applies on the menu bar.
        jMenuDisplay.setMnemonic('P');
        jMenuDisplay.setText("DisplayPort");
        jMenuDisplayPort.setMnemonic('P');
        jMenuDisplayPort.setText("Port");
        jMenuDisplayPort.setEnabled(false);
        jMenuDisplay.add(jMenuDisplayPort);
        jMenuBar.add(jMenuDisplay);

        jMenuSearch.setMnemonic('S');
        jMenuSearch.setText("Search");
        jMenuBar.add(jMenuSearch);

        jMenuOptions.setMnemonic('O');
        jMenuOptions.setText("Options");
        jMenuBar.add(jMenuOptions);

        this.setJMenuBar(jMenuBar);

        // Center a default-sized window on the screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 688x480 window; on a 1280x1024 screen it lands at (296, 272). The constructor
        // replaces these bounds as soon as this method returns.
        this.setBounds((screenSize.width - 688) / 2, (screenSize.height - 480) / 2, 688, 480);
    }//GEN-END:initComponents

    //=================================================================
    // General usability Functions and Methods
    //=================================================================

    /**
     * showFileDialog()
     *
     * Show the File dialog for Set/Get file reads/writes.  We pass
     * in a filter for the dialog box as well, and set up everything
     * as best we can without using some serious prejudices.
     *
     * @param dialogTitle Title of the Dialog to show at the top
     * @param okText Text on the 'Ok' Button
     * @param okToolTip Local tool tip on the 'ok' Button
     * @param filterExtension The extension this filter accommodates
     * @param filterDescription The text on the filter expression
     * @param currentFile The file initially selected in the dialog
     *
     * @return User-selected File object or null if no selection made
     */
    public static File showFileDialog(
        String dialogTitle,
        String okText,
        String okToolTip,
        String filterExtension,
        String filterDescription,
        File currentFile)
    {
        File resultFile = null;

        // Fill these in with stuff appropriate to where we get called
        // from.  Like, make it obvious what 'actions' will occur past
        // this point. :)
        files.setDialogTitle(dialogTitle);
        files.setApproveButtonText(okText);
        files.setApproveButtonToolTipText(okToolTip);
        files.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Drops the filter added by the previous call before this call's filter is added.
        files.resetChoosableFileFilters();

        ExtensionFilter filter = new ExtensionFilter(filterExtension, filterDescription);

        files.addChoosableFileFilter(filter);
        files.setFileFilter(filter);
        // Picks up files created since the chooser was last shown.
        files.rescanCurrentDirectory();
        // A null currentFile leaves no file preselected.
        files.setSelectedFile(currentFile);

        // A null button text keeps the approve text set above. Any result other than approval,
        // such as cancel or error, returns null.
        if (files.showDialog(Sniffer.window, null) == JFileChooser.APPROVE_OPTION)
            resultFile = files.getSelectedFile();

        // Remember to test for file == null when calling this or
        // you will get burned!
        return resultFile;
    }

    ListSelectionModel getTableSelectionModel()
    {
        return(jPacketTable.getSelectionModel());
    }

    JScrollPane getTableScrollPane()
    {
        return(jScrollPaneTable);
    }

    JTable getTable()
    {
        return(jPacketTable);
    }

    /**
     * setStatusBar(String)
     *
     * Push a String up to the status bar for display.
     *
     * @param status The string to shout out into the aether.
     */
    public void setStatusBar(String status)
    {
        // This writes to the connection field, not the packet count field, so any status message
        // replaces the connection text.
        jTextConnection.setText(status);
    }

    /**
     * getTraceFilename()
     *
     * Return the default filename for a trace file.
     *
     * @return Default trace filename as a String
     */
    static String getTraceFilename()
    {
        return "default.BMtrace";
    }

    /**
     * getCurrentTraceFilename()
     *
     * Return the name of the currently open file.
     *
     * @return String containing the current open file - NOT the entire path, JUST the filename.
     */
    static String getCurrentTraceFilename()
    {
        // openFile starts out null, so this is only valid after a file has been assigned to it.
        // Only the file name is returned, without its directories.
        return openFile.getName();
    }

    /**
     * getHtmlFilename()
     *
     * Return the default filename for an HTML report.
     *
     * @return Default HTML filename as a String
     */
    static String getHtmlFilename()
    {
        return "default.html";
    }

    /**
     * saveToHTML()
     *
     * Save the current trace window contents to an HTML file that is
     * the very simplest implementation of having something sharable
     * easily that is humanly editable.
     *
     * @param fileName The name of the file to create with all contents
     */
    public void saveToHTML(File fileName)
    {
        // The collection of HTML for the document
        StringBuffer htmlStuff = new StringBuffer();

        // One header row holds every table column plus a trailing Raw data column, then one row
        // follows per table row. With nine columns, each row has ten cells.
        htmlStuff.append("<html><body><TABLE border=1>");
        htmlStuff.append("<tr>");

        // Column names
        int columnCount = jPacketTable.getColumnCount();
        // Columns are read in their current on-screen order.
        for (int i = 0; i < columnCount; ++i)
        {
            htmlStuff.append("<td><b>");
            htmlStuff.append(jPacketTable.getColumnName(i));
            htmlStuff.append("</b></td>");
        }

        // "Raw Data" Column name
        htmlStuff.append("<td><b>Raw data</b></td>");
        htmlStuff.append("</tr>");

        int rowCount = jPacketTable.getRowCount();
        for (int j = 0; j < rowCount; ++j)
        {
            htmlStuff.append("<tr>");
            for (int k = 0; k < columnCount; ++k)
            {
                Object valueAt = jPacketTable.getValueAt(j,k);
                htmlStuff.append("<td>");
                // Every cell must hold an object, since a null value would throw here.
                htmlStuff.append(valueAt.toString());
                htmlStuff.append("</td>");
            }

            // Raw data last column
            Packet thisPacket;
            // The raw column takes row j straight from Parser.packets, the same lookup
            // PacketListListener uses for a selected table row.
            thisPacket = Parser.packets.getPacket(j);
            htmlStuff.append("<td>" + thisPacket.getHexString() + "</td>");

            htmlStuff.append("</tr>");
        }

        // End HTML Magic!
        htmlStuff.append("</TABLE></body></html>");

        // try-with-resources closes the file on both paths. Any failure is printed and reported in
        // a dialog rather than passed to the caller.
        try (FileOutputStream fileHandle = new FileOutputStream(fileName))  // IF Exceptions occur, PUNT.
        {
            // getBytes() encodes with the platform default charset.
            fileHandle.write(htmlStuff.toString().getBytes());
            fileHandle.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this.getParent(), "Error writing report to selected file");
        }
    }

    /**
     * updateDeltaTimeColumnName()
     *
     * Change the Delta Time column's name to Cumulative based on
     * whether or not the user selects the toggle.
     *
     * When the column name(s) change(s), we want to keep the Packet List
     * table's scroll bar position close to what is was when he operated
     * the table control.
     */
    public void updateDeltaTimeColumnName()
    {
        JScrollBar vScrollBar = jScrollPaneTable.getVerticalScrollBar();
        // Read before the refresh, which can move the view, so the position can be restored at the
        // end.
        int original = vScrollBar.getValue();
            
        // Figure out the proper header name based on the toggle 
        String newName = "Delta Time";
        if (MainAppFrame.deltaTimeAction.isTrue() == true)
            newName = "Cumulative Time";

        // Column 3 is the one we work with
        int viewPosition = jPacketTable.convertColumnIndexToView(3);
        jPacketTable.getColumnModel().getColumn(viewPosition).setHeaderValue(newName);
        // Changing the header value alone does not redraw the header.
        jPacketTable.getTableHeader().repaint();

        Parser.packets.refresh();
        
        // Select the starting row for cumulative
        if (deltaTimeStartIndex != -1) 
        {
            // The refresh can drop the selection, so the cumulative start row is selected again. A
            // value of -1 means no start row has been chosen, and then nothing is selected.
            jPacketTable.addRowSelectionInterval(MainAppFrame.deltaTimeStartIndex, MainAppFrame.deltaTimeStartIndex);
        }
        
        // SetValue() doesn't seem to work without this
        jPacketTable.requestFocus();
        
        // Resume with the same, or as close to it as we can, table scrollbar location.
        vScrollBar.setValue(original);
    }

    /**
     * Although this is static, saveEDIDAction only exists once a MainAppFrame has been
     * constructed, where it starts out disabled.
     */
    public static void setEnableSaveEDIDOption(boolean toggle)
    {
        // Set the option enabled/disabled as needed
        saveEDIDAction.setEnabled(toggle);

    }

    //=================================================================
    // Private inner classes
    //=================================================================

    /**
     * Listens to the selection of packet rows in the trace, and
     * displays the detailed packet information and hex dump for
     * that selection in the lower-level detailed packet display.
     *
     */
    private class PacketListListener implements ListSelectionListener
    {
        /**
         * Adjusting events sent during a drag are skipped, so the panes update once per settled
         * selection.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            // Ignore extra messages when the user is still actively setting values.
            if (e.getValueIsAdjusting())
                return;

            // Format the data and insert it into the details and hex packet view
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            // An empty selection shows a placeholder in the details pane and blanks the data pane.
            if (lsm.isSelectionEmpty())
            {
                jPacketDetails.setText("No packets selected.");
                jPacketRaw.setText("");
            }
            else
            {
                // Get the selected row and the associated packet
                selectedRow = lsm.getLeadSelectionIndex();

                // Get this packet, and put out its detailed description and it's hex dump
                Packet thisPacket = Parser.packets.getPacket(selectedRow);
                // In single selection mode the lead index is the one selected row. That row also
                // becomes the start row for cumulative timing.
                jPacketDetails.setText(thisPacket.getExtendedDetails());

                // This function DOES NOT WORK exactly the way it should.  setViewPosition() doesn't set
                // the scrollbar to the right position until the user affects the scrolling.  Nuts.
                jPacketRaw.setText(thisPacket.getHex());
                // Moves the data pane back to its top-left corner for each newly selected packet.
                jScrollRaw.getViewport().setViewPosition(new Point(0,0));

                // The selected row that the user asked for
                deltaTimeStartIndex = selectedRow;

                // Return if the row for a delta time that he wants to track isn't changing from what
                // we are currently seeing.
                if (prevSelectedIndex == deltaTimeStartIndex)
                    return;

                // Remember the row we are now tracking.
                prevSelectedIndex = deltaTimeStartIndex;

                // If we're in delta time calculation mode, we end up filling the entire packet list with
                // new values that we have to refresh from our side.  We should just make it stay at
                // whatever scroll position it was right before our selection action, and keep the
                // desired row selected.
                if (MainAppFrame.deltaTimeAction.isTrue() == true)
                {
                    // Refreshing the model and reselecting the row re-enters this listener for the
                    // same row. Because prevSelectedIndex already equals that row, the re-entrant
                    // call returns at the check above instead of refreshing again. The scroll
                    // value is read first because the refresh can move the view.
                    int currentScrollPosition = jScrollPaneTable.getVerticalScrollBar().getValue();
                    Parser.packets.refresh();
                    jPacketTable.addRowSelectionInterval(MainAppFrame.deltaTimeStartIndex, MainAppFrame.deltaTimeStartIndex);
                    jScrollPaneTable.getVerticalScrollBar().setValue(currentScrollPosition);
                }
            }
        }
    }

    /**
     * A listener that listens to the table model created by the
     * Packet List -- anytime that it tells us the data inside the
     * list has changed, we update the text counter in the status bar
     * to display the total number of packets and the number shown,
     * and also make sure that the list displays the LAST packet
     * and NOT the first one.
     */
    private class PacketTraceListener implements TableModelListener
    {
        /**
         * Runs on every model change, including each refresh. If the selection sat on the last row
         * just before one row was appended, the lead moves to the new last row so the selection
         * follows the tail. For example, after an append brings the table to 11 rows, a selection
         * on row 9 moves to row 10. Any other selection is left where it is, but the view still
         * scrolls to the last row.
         */
        public void tableChanged(TableModelEvent e)
        {
            // Set the packet count text, total and filtered
            jTextPacketCount.setText(
                Parser.packets.getPacketCount() + " packets (" +
                Parser.packets.getFilteredCount() + " shown)"
            );

            // The row before the last prior to the insert row addition,
            // make sure that if selected, that it _stays_ selected
            if (selectedRow == (Parser.packets.getRowCount() - 2))
            {
                // Select the new last row, which is actually the row right after the edge-condition
                jPacketTable.getSelectionModel().setLeadSelectionIndex(Parser.packets.getRowCount()-1);
            }

            // Maintain the list at the last line...
            jPacketTable.scrollRectToVisible(
                jPacketTable.getCellRect(jPacketTable.getRowCount()-1, 0, true)
            );
        }
    }

    /**
     * When the main window is closed, offer to save the trace if exit
     * confirmation is on and there are unsaved packets, then end the
     * program.
     */
    private class WindowHandler extends WindowAdapter
    {
        @Override
        public void windowClosing(WindowEvent e)
        {
            // Issue saveAsAction if there's stuff to save
            if (confirmExitAction.isTrue() == true)
            {
                // The save prompt only appears when Confirm on Exit is on and the trace has
                // unsaved packets. System.exit(0) follows in every case, whatever the save step
                // did.
                if (Parser.packets.needsSaving() == true)
                    saveAsAction.saveTraceAs();
            }
            System.exit(0);
        }
    }

}
