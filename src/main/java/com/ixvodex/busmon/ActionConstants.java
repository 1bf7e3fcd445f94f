package com.ixvodex.busmon;

/**
 * Constants used in Action state management.
 */

public final class ActionConstants { 

    /**
     * Action property key holding the Boolean selection state that buttons are kept in step with.
     */
    public static final String SELECTED_KEY = "actionConstants.selected";

}
