package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.Iterator;
import java.util.Map;

public class ActionController {
    final ActionHandler _actionHandler;

    public ActionController(ActionHandler handler) {
         this._actionHandler = handler;
     }

    /**
     * Returns an LorvoriaAction instance by the name of the action.
     *
     * @param actionName the name of the action
     * @return the LorvoriaAction registered with the action name.
     */
    public LorvoriaAction getAction(String actionName) {
        return _actionHandler.getAction(actionName);
    }

    public LorvoriaAction getAction(Map configData) {
        return _actionHandler.getAction(configData);
    }

    /**
     * This updates the setting of an existing LorvoriaAction
     *
     * @param actionName The name of the action the settings are being applied to
     * @param actionSettings A map of setting keys to values to put on the action
     * @return LorvoriaAction returns the possible instance of an action.
     */
    public LorvoriaAction updateAction(String actionName, Map actionSettings) {
        // Unknown names return null and no settings are applied.
        LorvoriaAction lorvoriaAction = getAction(actionName);
        if (lorvoriaAction != null)
            updateAction(lorvoriaAction, actionSettings);

    return lorvoriaAction;
}

    static LorvoriaAction updateAction(LorvoriaAction lorvoriaAction, Map actionSettings) {
        // Every entry is copied onto the action, and keys must be Strings or a ClassCastException
        // is thrown.
        for (Iterator iterator = actionSettings.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
        lorvoriaAction.putValue(key, actionSettings.get(key));
        }
        return lorvoriaAction;
    }

    /**
    * This method retrieves an LorvoriaAction instance registered with the
    * specified configuration item.  This method can be used to retrieve
    * toolbar actions for use with the editor's toolbar.
    *
    * @param configItem the configuration item to use to retrieve the
    * 					lorvoria action.
    */
   public LorvoriaAction getToolbarFromConfigItem(ConfigItem configItem) {
    return _actionHandler.getToolbarFromConfigItem(configItem);
   }
 }
