/*
 * Ties three element selectors in the new-project popup together. The selector with id 06 decides
 * which of the selectors with ids 03 and 04 may be chosen, and forces the other one to its entry
 * at index 1. Disabled selectors keep that forced choice, and getGenerateParams adds their
 * selections to the request parameters.
 */
package com.zalvorio.AddIns.Lambton;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

public class LambtonCapitalProjectNewUI extends BaseCapitalProjectUI
{
    /**
     * True while this class changes selections itself, so any nested state update returns at once
     * instead of recalculating.
     */
    private boolean stopSetStates=false;

    @Override
    protected void setComponentStates(String id)
    {
        if (stopSetStates) return;
        // An empty id is treated like a change of the 06 selector, so the states are recomputed.
        if (id.equals("06") || id.equals("")) 
        {
            SearchableComboBox projectTypeCombo=null;
            SearchableComboBox tcaCombo=null;
            SearchableComboBox otherCombo=null;
            for (SearchableComboBox comboBox:getElementItemSelectors())
            {
                if (comboBox.getId().equals("03")) tcaCombo=comboBox;
                if (comboBox.getId().equals("04")) otherCombo=comboBox;
                if (comboBox.getId().equals("06")) projectTypeCombo=comboBox;
            }
            // Each selector needs at least two entries so that index 1 exists; otherwise only the
            // base rules apply.
            if (tcaCombo!=null && otherCombo!=null && projectTypeCombo!=null && tcaCombo.getItemCount()>=2 &&
                otherCombo.getItemCount()>=2 && projectTypeCombo.getItemCount()>=2)
            {
                int type=projectTypeCombo.getSelectedIndex();
                switch (type)
                {
                    // Index 1 leaves only tcaCombo free, index 2 leaves only otherCombo free, and
                    // any other index, including 0 or no selection, disables both.
                    case 1:
                        tcaCombo.setEnabled(true);
                        otherCombo.setEnabled(false);
                        stopSetStates=true;
                        otherCombo.setSelectedIndex(1);
                        stopSetStates=false;
                        break;
                    case 2:
                        tcaCombo.setEnabled(false);
                        otherCombo.setEnabled(true);
                        stopSetStates=true;
                        tcaCombo.setSelectedIndex(1);
                        stopSetStates=false;
                        break;
                    default:
                        tcaCombo.setEnabled(false);
                        otherCombo.setEnabled(false);
                        stopSetStates=true;
                        tcaCombo.setSelectedIndex(1);
                        otherCombo.setSelectedIndex(1);
                        stopSetStates=false;
                        break;
                }
                super.setComponentStates(id);
                // With both selectors still at index 0 or 1, the OK button stays disabled after
                // the base rules run.
                if (tcaCombo.getSelectedIndex()<=1 && otherCombo.getSelectedIndex()<=1)
                   getOkButton().setEnabled(false);
            }
            else
                super.setComponentStates(id);
        }
        else
        {
            super.setComponentStates(id);
        }
    }

    @Override
    protected BaseGenParams getGenerateParams()
    {
        super.getGenerateParams();
        for (SearchableComboBox comboBox:getElementItemSelectors())
        {
            // Enabled selectors are skipped. Each disabled one adds its selected item keyed by its
            // element, replacing any entry for that element.
            if (comboBox.isEnabled()) continue;
            ElementItem item=(ElementItem)comboBox.getSelectedItem();
            genParams.getElementItems().put(item.getElement(), item);
        }
        return genParams;
    }


}
