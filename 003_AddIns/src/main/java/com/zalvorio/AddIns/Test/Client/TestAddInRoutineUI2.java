/*
 * Mirrors the static-parameter test UI, but this routine takes only run-time parameters, entered
 * as free text in a single text area. getRunTimeDialogPanel builds the panel and keeps it in a
 * field. getRunTimeParameters later copies the text area's contents into a new
 * TestAddInRoutineRunTimeParams. The panel loads the routine's current run-time params into the
 * text area when they are of that type. The static-parameter hooks return false or null.
 */
package com.zalvorio.AddIns.Test.Client;

import com.zalvorio.AddIns.Test.ClientServer.TestAddInRoutineRunTimeParams;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class TestAddInRoutineUI2 implements AddInRoutineUI {

    /**
     * Replaced on each getRunTimeDialogPanel call and read by getRunTimeParameters.
     */
    private RunTimeParamsPanel runTimeParamsPanel;

    public TestAddInRoutineUI2() {
    }

    public boolean isRunTimeParameters(AddInRoutine addInRoutine) {
        return true;
    }

    public boolean isStaticParameters(AddInRoutine addInRoutine) {
        return false;
    }

    public JPanel getRunTimeDialogPanel(Application application, AddInRoutine addInRoutine) {
        this.runTimeParamsPanel = new RunTimeParamsPanel(application, addInRoutine);
        return this.runTimeParamsPanel;
    }

    public JPanel getStaticDialogPanel(Application application, AddInRoutine addInRoutine) {
        return null;
    }

    public void setRunTimeDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg){

    }

    public void setStaticDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg){

    }

    public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine) {

        // Null before the dialog panel exists; after that, it holds the text as currently typed,
        // with no validation or trimming.
        return (runTimeParamsPanel == null) ? null : runTimeParamsPanel.getRunTimeParameters();

    }

    public AddInRoutineStaticParams getStaticParameters(Application application, AddInRoutine addInRoutine) {
        return null;
    }

    public void processPostAddInRoutine(Application application, AddInRoutine addInRoutine) {

    }

    private class RunTimeParamsPanel extends JPanel{

        private JTextArea textArea;

        public RunTimeParamsPanel(Application application, AddInRoutine addInRoutine) {

            setLayout(new BorderLayout());
            this.textArea = new JTextArea();

            this.add(ComponentFactory.createFixedSizeTextArea(300, 200, textArea));

            // try to load existing params if any
            if (addInRoutine.getRunTimeParams() instanceof TestAddInRoutineRunTimeParams == false){
                // Null or foreign-typed params exit here, which leaves the new text area empty.
                return;
            }

            TestAddInRoutineRunTimeParams runTimeParams = (TestAddInRoutineRunTimeParams) addInRoutine.getRunTimeParams();

            textArea.setText(runTimeParams.getString());

        }

        /**
         * Returns a fresh object on each call, so params already returned do not follow later
         * edits in the text area.
         */
        public AddInRoutineRunTimeParams getRunTimeParameters() {

            TestAddInRoutineRunTimeParams runTimeParams = new TestAddInRoutineRunTimeParams();

            runTimeParams.setString(textArea.getText());

            return runTimeParams;

        }

    }


}
