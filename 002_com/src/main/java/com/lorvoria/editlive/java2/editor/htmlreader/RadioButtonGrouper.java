package com.lorvoria.editlive.java2.editor.htmlreader;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

/**
 * Radio button grouper groups radio button models into button groups.
 * Use case is in forms where the radio button group names aren't exclusve to a document.
 */
public class RadioButtonGrouper {

    private Map _groups = new HashMap();

    public void addButton(JToggleButton.ToggleButtonModel model, String buttonName) {
        ButtonGroup group = getGroupFor(buttonName);
        model.setGroup(group);
    }


    /**
     * Names match case-insensitively, so "Size" and "size" share one group for the grouper's
     * lifetime. A null name gives a null group, leaving the button ungrouped.
     */
    private ButtonGroup getGroupFor(String buttonName) {
        ButtonGroup group;
        if (buttonName == null) {
            return null;
        } else {
            group = (ButtonGroup)_groups.get(buttonName.toLowerCase());
            if (group == null) {
                group = new ButtonGroup();
                _groups.put(buttonName.toLowerCase(), group);
            }
        }

        return group;
    }


}
