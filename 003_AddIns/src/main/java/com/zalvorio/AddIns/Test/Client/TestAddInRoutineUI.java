/*
 * Supplies the settings UI for an add-in routine that takes static parameters only: a checkbox and
 * a text area. The host builds the panel through getStaticDialogPanel, which keeps it in a field.
 * Later, getStaticParameters copies the panel's current widget values into a new
 * TestAddInRoutineStaticParams. The panel pre-fills itself from the routine's stored static
 * parameters when they are of that type, so existing values are shown for editing. The run-time
 * hooks return false or null.
 */
package com.zalvorio.AddIns.Test.Client;

import com.zalvorio.AddIns.Test.ClientServer.TestAddInRoutineStaticParams;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class TestAddInRoutineUI implements AddInRoutineUI {

    /**
     * Set only by getStaticDialogPanel, and each call replaces it, so getStaticParameters reads
     * whichever panel was built last.
     */
    private StaticParamsPanel staticParamsPanel;

    public TestAddInRoutineUI() {
    }

    public boolean isRunTimeParameters(AddInRoutine addInRoutine) {
        return false;
    }

    public boolean isStaticParameters(AddInRoutine addInRoutine) {
        return true;
    }

    public JPanel getRunTimeDialogPanel(Application application, AddInRoutine addInRoutine) {
        return null;
    }

    public JPanel getStaticDialogPanel(Application application, AddInRoutine addInRoutine) {
        this.staticParamsPanel = new StaticParamsPanel(application, addInRoutine);
        return this.staticParamsPanel;
    }

    public void setRunTimeDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg){

    }

    public void setStaticDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg){

    }

    public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine) {
        return null;
    }

    public AddInRoutineStaticParams getStaticParameters(Application application, AddInRoutine addInRoutine) {

        // Null until getStaticDialogPanel has run at least once, so calling this first yields no
        // parameters rather than an exception.
        return (staticParamsPanel == null) ? null : staticParamsPanel.getStaticParameters();
    }

    public void processPostAddInRoutine(Application application, AddInRoutine addInRoutine) {

    }

    private class StaticParamsPanel extends JPanel{

        private JTextArea textArea;
        private JCheckBox checkBox;

        public StaticParamsPanel(Application application, AddInRoutine addInRoutine) {

            setLayout(new BorderLayout());
            this.checkBox = ComponentFactory.createFixedSizeCheckBox(200, 20, application.getLocalName("test boolean"));
            this.textArea = new JTextArea();

            JPanel panelMain = new JPanel();
            panelMain.setLayout(new BoxLayout(panelMain, BoxLayout.Y_AXIS));
            panelMain.setAlignmentX(JPanel.LEFT_ALIGNMENT);

            panelMain.add(checkBox);
            panelMain.add(ComponentFactory.createFixedSizeTextArea(300, 200, textArea));

            this.add(panelMain, BorderLayout.WEST);

            // try to load existing params if any
            if (addInRoutine.getStaticParams() instanceof TestAddInRoutineStaticParams == false){
                // instanceof is also false for null, so a routine with no stored params, or with
                // params of another type, keeps the widgets as they were just created.
                return;
            }

            TestAddInRoutineStaticParams staticParams = (TestAddInRoutineStaticParams) addInRoutine.getStaticParams();

            checkBox.setSelected(staticParams.isSelected());
            textArea.setText(staticParams.getString());

        }

        /**
         * Builds a new params object on every call from the live widget state; nothing is cached,
         * so edits made after an earlier call are picked up.
         */
        public AddInRoutineStaticParams getStaticParameters() {

            TestAddInRoutineStaticParams staticParams = new TestAddInRoutineStaticParams();

            staticParams.setSelected(checkBox.isSelected());
            staticParams.setString(textArea.getText());

            return staticParams;

        }

    }

}
