/*
 * Swing panel that shows a product name, a percentage label and a spinner. All layout and painting
 * is left to its UI delegate, which setCurrentValue drives.
 */
package com.lorvoria.funky;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class FunkyProgressPanel extends JPanel {

    private final String _productName;

    public FunkyProgressPanel(String productName) {
        // Stored before updateUI is called, because installing the UI reads getProductName to
        // build its label.
        _productName = productName;

        updateUI();
    }

    public String getUIClassID() {
        return "FunkyProgressPanelUI";
    }

    public void updateUI() {
        if (UIManager.get(getUIClassID()) != null) {
            setUI((FunkyProgressPanelUI) UIManager.getUI(this));
        } else {
            setUI(new FunkyProgressPanelUI());
        }
    }

    public void setCurrentValue(int percent) {
        ((FunkyProgressPanelUI) getUI()).propertyChanged(percent);
    }

    public String getProductName() {
        return _productName;
    }
}
