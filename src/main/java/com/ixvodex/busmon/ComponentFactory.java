package com.ixvodex.busmon;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

/**
 * Construct different types of button components (such as radio buttons 
 * and toggle buttons) and initialize the button selection state
 * to match the action state.
 */

final public class ComponentFactory {

    /**
     * Manages Action state in {ItemListener, PropertyChangeListener} pair.
     */  
    private static class SelectionStateAdapter
    implements PropertyChangeListener, ItemListener {
        /**
         * One adapter per action and button pair; the action and the button keep it alive through
         * their listener lists.
         */
        private Action action;
        private AbstractButton button;

        /**
         * Associate SelectionStateAdapter with action and button.
         *
         * @param action Action to connect
         * @param button Button to connect
         */
        public SelectionStateAdapter(Action action, 
                                     AbstractButton button) {
            this.action = action;
            this.button = button;
        }

        /**
         * Register as PropertyChange and ItemListener, then sync action and
         * button state.
         */
        protected void configure() {

            // The action must already hold a SELECTED_KEY value, or the sync below fails on null.
            // Listeners are added first, so that sync fires itemStateChanged and writes the same
            // value back to the action.
            action.addPropertyChangeListener(this);
            button.addItemListener(this);

            // sync action and button state
            button.setSelected( 
                action.getValue(ActionConstants.SELECTED_KEY).equals(Boolean.TRUE) );
        }

        /**
         * Update State property to reflect button change accordingly.
         *
         * @param e An ItemEvent from the button
         */
        public void itemStateChanged(ItemEvent e) {
            Boolean selected = (e.getStateChange() == ItemEvent.SELECTED) ? Boolean.TRUE : Boolean.FALSE;
            // Echo loops stop here because putValue and setSelected fire nothing when the value is
            // unchanged.
            action.putValue(ActionConstants.SELECTED_KEY, selected);
        }

        /**
         * Update button state to reflect what the user just did at a higher system
         * level.
         *
         * @param e A PropertyChangeEvent from the target
         */
        public void propertyChange(PropertyChangeEvent e) {
            // Other properties such as name and enabled reach the button through its own Swing
            // action binding.
            if ( e.getPropertyName().equals(ActionConstants.SELECTED_KEY) ) {
                // A null here fails when unboxed, so SELECTED_KEY must only ever hold a Boolean.
                Boolean selected = (Boolean) e.getNewValue();
                button.setSelected(selected);
            }
        }
    }

    /**
     * Create a JRadioButton from an Action instance
     *
     * @param action an Action instance
     * @return An JRadioButton bound to the action
     */
    public static AbstractButton getRadioButton(Action action) {
        AbstractButton result = new JRadioButton(action);
        connectActionAndButton(action, result);
        return result;
    }

    /**
     * Create a JToggleButton from an Action instance 
     *
     * @param action an Action instance
     * @return An JToggleButton bound to the action
     */
    public static AbstractButton getToggleButton(Action action) {
        AbstractButton result = new JToggleButton(action);
        connectActionAndButton(action, result);
        return result;
    }

    /**
     * Create a JRadioButtonMenuItem from an AbstractAction instance.
     *
     * @param action the default AbstractAction instance
     * @return An JRadioButtonMenuItem bound to the action
     */
    public static JMenuItem getRadioMenuItem(Action action) {
        JMenuItem result = new JRadioButtonMenuItem(action);
        connectActionAndButton(action, result);
        return result;
    }

    /**
     * Create a JCheckBoxMenuItem from an AbstractAction instance.
     *
     * @param action the default AbstractAction instance
     * @return An JCheckBoxMenuItem bound to the action
     */
    public static JMenuItem getCheckBoxMenuItem(Action action) {
        JMenuItem result = new JCheckBoxMenuItem(action);
        connectActionAndButton(action, result);
        return result;
    }

    /**
     * Connect the action and the button by creating a common listener and syncing state.
     *
     * @param action the default AbstractAction instance
     * @param button the button to be connected
     */
    private static void connectActionAndButton(Action action, AbstractButton button) {     
        // Each call registers a new adapter; connecting the same pair twice doubles the listeners.
        new SelectionStateAdapter(action, button).configure();
    }

}
