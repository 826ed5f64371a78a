package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/**
 * Main interface for lorvoria action sources that are used by ActionHandler
 */

public interface LorvoriaActionSource  {

    /**
     * Create and return an LorvoriaAction representing the passed in string
     *
     * @param actionString string representing the action required
     * @return an LorvoriaAction, or <code>null</code> if this source does not provide the action
     */
    LorvoriaAction create(String actionString);

}
