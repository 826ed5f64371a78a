package com.lorvoria.editlive.java2.editor.ui;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Model for a non-standard ternary state checkbox.
 * It represents the following three states:
 * <p>
 * 0   unset, deselected
 * 1   no change, indeterminate, to be used when multiple selections have different
 *     values for a particular property.
 * 2   selected
 */

public class TristateModel extends JToggleButton.ToggleButtonModel implements ChangeListener {

    //Current state: 0 unset, 1 no change, 2 selected.
    int _state = 0;

      /*
       * Override ButtonModel's determinations of when the button is
       * pressed and armed so that the 3rd state can also be enabled
       */
    public boolean isArmed() {
      // State 1 is drawn armed and pressed, which is how the indeterminate look is shown.
      return super.isArmed() || _state == 1;
    }
    public boolean isPressed() {
      return super.isPressed() || _state == 1;
    }

    /**
     * Sets the pressed state of this <code>ButtonModel</code>.
     * Overriden to fire an action event using the modifiers from the
     * event currently in the <code>EventQueue</code>.
     *
     * @param b true to set the button to pressed, otherwise false
     */

    public void setPressed(boolean b) {
        // State 1 is always reported as armed, so the parent never sets its own armed flag and
        // fires no action on the release that leaves state 1; that one is fired here.
        boolean releasedFromState1 = !b && _state == 1;
        super.setPressed(b);
        if (releasedFromState1) {
            int modifiers = 0;
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if(currentEvent instanceof InputEvent) {
                modifiers = ((InputEvent)currentEvent).getModifiers();
            } else if (currentEvent instanceof ActionEvent) {
                modifiers = ((ActionEvent)currentEvent).getModifiers();
            }

            fireActionPerformed(/* fire an ActionEvent */
                new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                getActionCommand(),
                                EventQueue.getMostRecentEventTime(),
                                modifiers));
        }
    }

    /** set button to be selected */
    public void setSelected(boolean b) {
        if (b){
            _state = 2;
        } else{
            _state = 0;
        }
        super.setSelected(b);
    }

    public void setState(int state) {
        if (state == 2 || state == 1){
            // Both 1 and 2 mark the underlying toggle as selected; _state is set afterwards, so
            // listeners notified by super.setSelected still see the old state.
            super.setSelected(true);
        } else {
            super.setSelected(false);
        }
        _state = state;
    }

    public int getState() {
        return _state;
    }

    /**
     * Updates the state from a SpinnerModel: selected when its value
     * is non-zero, unset otherwise.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof SpinnerModel) {
            SpinnerModel sm = (SpinnerModel) e.getSource();
            // Assumes the spinner's value is an Integer; any other value type throws
            // ClassCastException.
            if (((Integer)sm.getValue()).intValue() != 0) { 
                setState(2);
            } else {
                setState(0);
            }
        }
    }
}
