/*
 * Builds the Swing dialog content for editing the extract-date add-in's static parameters: staff
 * and academic date pickers, laid out as a two-by-two grid of labels and pickers.
 * getStaticDialogPanel must run first, since it creates the panel that getStaticParameters later
 * reads. The panel copies the routine's current dates into the pickers when it is created, and
 * writes the pickers' dates back into the same params object when asked. The add-in has no
 * run-time parameters, so the run-time methods return false or null.
 */
package com.zalvorio.AddIns.UCSC.SLSetExtractDate;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.DateTime.DatePicker;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;
import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class SLExtractDateUI implements AddInRoutineUI {
    /**
     * Set by getStaticDialogPanel and kept across calls. It is null until a panel has been built
     * for an allowed class.
     */
    private ExtractDateParamsPanel paramsPanel;

    public boolean isStaticParameters(AddInRoutine addInRoutine){
        return true;
    }

    public JPanel getStaticDialogPanel(Application application,AddInRoutine addInRoutine){
        // Only routines whose class outline equals "Staffing List Reconciliation" get a panel. For
        // any other class the user is told, null is returned, and paramsPanel keeps whatever it
        // held before.
        if(!addInRoutine.getVersionClassYear().getClassOutline().equals(new ClassOutline("Staffing List Reconciliation"))){
            application.Msg("Wrong class set for addin - should be Staffing List Reconciliation");
            return null;
        }

        paramsPanel = new ExtractDateParamsPanel(application,addInRoutine);
        return paramsPanel;
    }

    public AddInRoutineStaticParams getStaticParameters(Application application,AddInRoutine addInRoutine){
        return paramsPanel==null?null:paramsPanel.getParameters();
    }

    public void setStaticDialog(Application application,AddInRoutine addInRoutine,StdDialog dlg){
    }

    public boolean isRunTimeParameters(AddInRoutine addInRoutine){
        return false;
    }

    public JPanel getRunTimeDialogPanel(Application application,AddInRoutine addInRoutine){
        return null;
    }

    public AddInRoutineRunTimeParams getRunTimeParameters(Application application,AddInRoutine addInRoutine){
        return null;
    }

    public void setRunTimeDialog(Application application,AddInRoutine addInRoutine,StdDialog dlg){
    }

    public void processPostAddInRoutine(Application application,AddInRoutine addInRoutine){
    }

    private class ExtractDateParamsPanel extends JPanel{
        private Application application;
        private AddInRoutine addInRoutine;

        private DatePicker staff;
        private DatePicker academic;

        private ExtractDateParamsPanel(){
        }

        public ExtractDateParamsPanel(Application application,AddInRoutine addInRoutine){
            this.application = application;
            this.addInRoutine = addInRoutine;

            // setupPanel must run before setInitialStates because it creates the pickers that
            // receive the dates.
            setupPanel();

            // Missing or foreign params are replaced with fresh defaults, so the casts here and in
            // getParameters succeed.
            if(!(addInRoutine.getStaticParams() instanceof SLExtractDateStaticParams)){
                addInRoutine.setStaticParams(new SLExtractDateStaticParams());
            }

            SLExtractDateStaticParams staticParams = (SLExtractDateStaticParams)addInRoutine.getStaticParams();
            setInitialStates(staticParams);
        }

        private void setupPanel(){
            setLayout(new SpringLayout());

            setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Set Staffing List PPS Extract Dates")));

            add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Staff"), 80, 20, SwingConstants.LEFT,false));
            staff = new DatePicker(application,new JCalendarWithOK());
            staff.setDateFormatString("yyyy/MM/dd");
            add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(150,20,staff)));

            add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Academic"), 80, 20, SwingConstants.LEFT,false));
            academic = new DatePicker(application,new JCalendarWithOK());
            academic.setDateFormatString("yyyy/MM/dd");
            add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(150,20,academic)));

            // Two rows of two cells, matching the four components added above in label, picker
            // order, with 2-pixel initial offsets and padding.
            SpringUtilities.makeCompactGrid(this,2,2, 2,2,2,2);
        }

        private void setInitialStates(SLExtractDateStaticParams params){
            staff.setDate(params.getStaffDate());
            academic.setDate(params.getAcademicDate());
        }

        public AddInRoutineStaticParams getParameters(){
            // Writes into the routine's own params object and returns that same instance, so the
            // routine sees the edited dates even if the caller ignores the result.
            SLExtractDateStaticParams params = (SLExtractDateStaticParams)addInRoutine.getStaticParams();
            params.setStaffDate(staff.getDate());
            params.setAcademicDate(academic.getDate());

            return params;
        }
    }

    private class JCalendarWithOK extends JCalendar{
        public JCalendarWithOK(){
            JPanel buttonPanel = new JPanel(new FlowLayout());
            JButton ok = ComponentFactory.createFixedSizeButton("OK", null, 60, 20);

            buttonPanel.add(ok);
            add(buttonPanel, BorderLayout.SOUTH);

            setWeekOfYearVisible(false);

            ok.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // Sets the day chooser to the day it already shows, re-applying the current
                    // selection through the chooser's setter without changing the date.
                    getDayChooser().setDay(getDayChooser().getDay());
                }
            });
        }
    }
}
