package com.zalvorio.Client.Modules.JobScheduler.ScheduleOperation;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.Button.NoDisableIconButton;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * Panel that executes the selected JobSchedule and shows its progress and report output.
 */
public class JobScheduleExecutePanel extends JPanel implements ActionListener, DataModelListener
{
    private Application application;

    private ModelAdminDataModel dataModel;

    private JobSchedule jobSchedule;

    private JButton execute;

    private JLabel progressStatus;

    private JProgressBar progressBar;

    private JTextArea output;

    /**
     * Constructor <P>
     * @param application the Application
     * @param dataModel the ModelAdminDataModel
     */
    public JobScheduleExecutePanel(Application application, ModelAdminDataModel dataModel)
    {
        this.application = application;
        this.dataModel = dataModel;
        // The panel registers as a listener here and is never removed in the code shown.
        dataModel.addDataModelListener(this);
        setupPanel();
    }

    /**
     * Method to set the JobSchedule.<P>
     * @param jobSchedule the JobSchedule to set
     */
    public void setJobSchedule(JobSchedule jobSchedule)
    {
        this.jobSchedule = jobSchedule;
        setComponentStates();
    }

    /**
     * Called to setup the panels components.<P>
     */
    protected void setupPanel()
    {
        setLayout(new SpringLayout());
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        add(buttonBox);
        add(Box.createHorizontalGlue());

        // Left Button Box
        execute = new NoDisableIconButton(getApplication().getLocalName("Execute"), getApplication().getImage(UIConstants.PROGRESS_1));
        execute.addActionListener(this);
        ComponentFactory.createFixedSizeNoBorderComponent(100, 24, execute);
        buttonBox.add(execute);
        buttonBox.add(ComponentFactory.createRA(2, 2));

        // pretty up the button box
        buttonBox.add(Box.createHorizontalGlue());

        // Setup the status and progress fields
        progressStatus = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName(""), 400, 24, SwingConstants.LEFT, false);
        progressStatus.setToolTipText(getApplication().getLocalName("Status"));
        add(progressStatus);

        add(Box.createHorizontalGlue());

        progressBar = new JProgressBar(0, 100);
        ComponentFactory.createFixedSizeNoBorderComponent(400, 24, progressBar);
        progressBar.setToolTipText(getApplication().getLocalName("Progress"));
        add(progressBar);
        add(Box.createHorizontalGlue());

        output = new JTextArea();
        add(ComponentFactory.createFixedSizeTextArea(400, 90, output));
        output.setEditable(false);
        output.setWrapStyleWord(false);
        output.setLineWrap(false);
        output.setFont(new Font("Monospaced", Font.PLAIN, 11));
        add(Box.createHorizontalGlue());
        SpringUtilities.makeCompactGrid(this, 4, 2, 15, 15, 2, 2);
    }

    /**
     * Method to set the component states.<P>
     */
    protected void setComponentStates()
    {
        initializeComponentStates();
        if (jobSchedule == null){ return;}
        // Execute stays disabled while any schedule is running, not just this one; the rotator
        // then animates the button icon.
        if (dataModel.getRunningJobScheduleCount() > 0)
        {
            execute.setEnabled(false);
            // Listener is removed in initializeComponentStates first, so repeated calls do not
            // register twice.
            dataModel.getImageRotator().addActionListener(this);
        }
        else
        {
            execute.setEnabled(true);
        }
    }

    /**
     * Method to initialize the component states.<P>
     */
    private void initializeComponentStates()
    {
        dataModel.getImageRotator().removeActionListener(this);
        execute.setEnabled(false);
        progressStatus.setText("");
        progressBar.setValue(0);
        output.setText(null);
    }

    /**
     * Method to set the component lists; does nothing here.<P>
     */
    protected void setComponentLists()
    {
    }

    /**
     * Method to get the Application.<P>
     * @return the Application
     */
    public Application getApplication()
    {
        return application;
    }

    /**
     * Method is called to process ActionEvents. <P>
     * @param e The ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        // Both checks run; the rotator tick only updates the icon while a job is active.
        if (e.getSource().equals(dataModel.getImageRotator()))
        {
            execute.setIcon(dataModel.getImageRotator().getCurrentImage());
        }
        if (e.getSource().equals(execute))
        {
            dataModel.executeJobSchedule(jobSchedule);
            return;
        }
    }

    /**
     * Method is called to when data model changes. <P>
     * @param e ActionEvent
     */
    public void dataModelChanged(ActionEvent e)
    {
        if (jobSchedule == null){ return;}
        // Events for other schedules only re-enable Execute once no schedule is running, so only
        // the selected schedule's progress is shown.
        if (!e.getSource().equals(jobSchedule))
        {
            if (e.getActionCommand().equals("processcomplete") && (dataModel.getRunningJobScheduleCount() == 0))
            {
                dataModel.getImageRotator().removeActionListener(this);
                execute.setEnabled(true);
            }
            return;
        }
        if (e.getActionCommand().equals("processstarted"))
        {
            execute.setEnabled(false);
            dataModel.getImageRotator().addActionListener(this);
            progressStatus.setText(getApplication().getLocalName("Started"));
            progressBar.setValue(0);
            output.setText(null);
        }
        if (e.getActionCommand().equals("processcomplete"))
        {
            dataModel.getImageRotator().removeActionListener(this);
            execute.setEnabled(true);
            progressBar.setValue(0);
            updateMessageArea();
        }
        if (e.getActionCommand().equals("progressupdated"))
        {
            int p = jobSchedule.getProcessRecord().getPercentComplete();
            // Progress is capped at 100 to stay within the bar's 0-100 range.
            if (p > 100){ p = 100;}

            progressBar.setValue(p);
            progressStatus.setText(application.getLocalName(jobSchedule.getProcessRecord().getMessage()));
            updateMessageArea();
        }
    }

    /**
     * Method to update the JobSchedule message area from the process report.<P>
     */
    private void updateMessageArea()
    {
        // Builds one line per report row: first column, then a tab and the second column when
        // present.
        StringBuffer message = new StringBuffer();
        int r = 0;
        if ((jobSchedule == null) || (jobSchedule.getProcessRecord() == null)){ return;}
        for (r = 0; r < jobSchedule.getProcessRecord().getReport().getNoRows(); r++)
        {
            String[] rec = jobSchedule.getProcessRecord().getReport().getRecords().get(r);
            // Rows with no first column are skipped entirely, even if a second column exists.
            if ((rec == null) || (rec.length < 1) || (rec[0] == null)){ continue;}
            message.append(rec[0]);
            if ((rec != null) && (rec.length >= 2) && (rec[1] != null))
            {
                message.append("\t" + rec[1]);
            }
            // always end each line with a EOL
            message.append("\n");
        }
        // Skips setText when unchanged so repeated progress updates do not reset the caret and
        // scroll position.
        if (output.getText().equals(message.toString())){ return;}
        output.setText(message.toString());
    }
}
