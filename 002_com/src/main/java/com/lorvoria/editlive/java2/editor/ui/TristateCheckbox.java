package com.lorvoria.editlive.java2.editor.ui;

import javax.swing.JCheckBox;

/**
 * JCheckbox that supports 3 states, held by its TristateModel:
 * 0 = unset
 * 1 = no change (indeterminate)
 * 2 = selected
 *
 * This class assumes the use of a TristateModel.
 */
public class TristateCheckbox extends JCheckBox {

    public TristateCheckbox() {
        setModel(new TristateModel());
    }

    public TristateCheckbox(String text) {
        super(text);
        setModel(new TristateModel());
    }

    /**
     * Accepts 0, 1 or 2; any value other than 1 or 2 leaves the box deselected.
     */
    public void setState(int state) {
        ((TristateModel)getModel()).setState(state);
    }

    public int getState() {
        return ((TristateModel)getModel()).getState();
    }

    /**
     * Overridden so that the tristate value is kept in line, true giving 2 and false giving 0.
     */
    public void setSelected(boolean selected){
        ((TristateModel)getModel()).setSelected(selected);
    }
}
