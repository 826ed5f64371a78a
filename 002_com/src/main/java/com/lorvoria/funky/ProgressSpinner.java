/*
 * Fixed-size spinner component whose painting and animation come from a ProgressSpinnerUI. The
 * delegate is taken from UIManager when that key is registered and is otherwise created directly.
 */
package com.lorvoria.funky;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class ProgressSpinner extends JComponent {

    public ProgressSpinner() {
        updateUI();
    }

    public String getUIClassID() {
        return "ProgressSpinnerUI";
    }

    public void setUI(ProgressSpinnerUI newUI) {
        super.setUI(newUI);
    }

    public void updateUI() {
        if (UIManager.get(getUIClassID()) != null) {
            setUI((ProgressSpinnerUI) UIManager.getUI(this));
        } else {
            setUI(new ProgressSpinnerUI());
        }
    }
}
