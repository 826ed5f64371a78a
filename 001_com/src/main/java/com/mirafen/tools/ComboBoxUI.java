/*
 * Supplies a Swing combo box look whose popup is a ComboPopup built on the given ComboBoxBase, so
 * the base's sample panel appears in the dropdown.
 */
package com.mirafen.tools;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class ComboBoxUI extends BasicComboBoxUI { 

    public ComboBoxUI(ComboBoxBase comboBoxBase) {
        m_comboboxBase = comboBoxBase;
    }


    // add the popup panel
    @Override
    protected javax.swing.plaf.basic.ComboPopup createPopup() {
        ComboPopup popup = new ComboPopup(m_comboboxBase);
        popup.getAccessibleContext().setAccessibleParent(comboBox);
        // The sample panel listens on the popup itself, so clicks and pointer motion there reach
        // it.
        popup.addMouseListener(m_comboboxBase.getSamplePanel());
        popup.addMouseMotionListener(m_comboboxBase.getSamplePanel());
        return popup;
    }


    
    private ComboBoxBase m_comboboxBase;
    
} // ComboBoxUI
