/*
 * Supplies a sample ScheduleableUI whose panel edits a single value of a job schedule step.
 * setData loads the step's output user into a 200 by 20 text field, updateData writes the field
 * text back to that step, and getData returns the same step object.
 */
package com.zalvorio.Client.Modules.JobScheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;

import javax.swing.JTextField;

public class TestSchedulableUI implements ScheduleableUI {
    public DialogCellEditorPanel UIForAdditionalParams(Application application) {
        return new TestPanel(application);
    }

    private class TestPanel extends DialogCellEditorPanel {
        private JTextField tf;
        private JobScheduleStep jsStep;
        private String display;

        public TestPanel(Application application) {
            super(application);
            display = "";

            tf = ComponentFactory.createFixedSizeTextField(200, 20);
            add(tf);
        }

        public void setData(Object data) {
            // Any other data only replaces the text returned by toString. A null argument throws
            // NullPointerException.
            if (data instanceof JobScheduleStep) {
                jsStep = (JobScheduleStep) data;
                tf.setText(jsStep.getOutputUser());
            } else
                this.display = data.toString();
        }

        public String getToolTip() {
            return getApplication().getLocalName("Additional Parameters");
        }

        public String toString() {
            // Shows an empty string until setData receives something other than a step.
            return display;
        }

        public void updateData() {
            // Needs a prior setData with a JobScheduleStep, because jsStep starts as null.
            jsStep.setOutputUser(tf.getText());
        }

        public Object getData() {
            return jsStep;
        }
    }
}
