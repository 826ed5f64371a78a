/*
 * Swing timer that, on each tick, advances a ProgressSpinnerUI by one frame and repaints its
 * component. It holds the delegate only weakly.
 */
package com.lorvoria.funky;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.Timer;

public class ProgressSpinnerRepaintTimer extends Timer implements ActionListener {

    private WeakReference _ui;

    public ProgressSpinnerRepaintTimer(int delay, ProgressSpinnerUI ui) {
        super(delay, null);

        _ui = new WeakReference(ui);
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        ProgressSpinnerUI ui = getUI();
        // Once the delegate has been garbage collected, the timer stops itself instead of firing
        // on with nothing to animate.
        if (ui == null) {
            stop();
            return;
        }
        ui.nextFrame();
        ui.getComponent().repaint();
    }

    private ProgressSpinnerUI getUI() {
        return (ProgressSpinnerUI) _ui.get();
    }
}
