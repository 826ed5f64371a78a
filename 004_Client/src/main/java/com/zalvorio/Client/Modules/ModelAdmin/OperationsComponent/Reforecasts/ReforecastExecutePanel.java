/*
 * Shows the execution controls for one reforecast: Execute and Cancel buttons, a status label, a
 * progress bar and a read-only report area, laid out in a four-row, two-column spring grid.
 * setReforecast clears every control and then enables a button according to the data model's
 * executable and executing checks. The panel listens to the data model, so "processstarted",
 * "processcomplete" and "progressupdated" events for the current reforecast drive the button
 * states, the progress bar and the report text. While a run is in progress the panel also listens
 * to the data model's image rotator, whose ticks swap the Execute icon; it stops listening when
 * the run completes or the state is reset.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Button.NoDisableIconButton;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class ReforecastExecutePanel extends JPanel implements ActionListener,DataModelListener{

    private Application application;
    private ModelAdminDataModel dataModel;
    private Reforecast ref;
    
    private JButton execute;
    private JButton cancel; 
    private JLabel progressStatus;
    private JProgressBar progressBar;
    private JTextArea output;
    private Module module;

    public ReforecastExecutePanel(Application application,ModelAdminDataModel dataModel,Module module){
        this.application = application;
        this.dataModel = dataModel;
        this.module = module;
        // Registering here sends every data model event to dataModelChanged, which then keeps only
        // events whose source is the reforecast currently shown.
        dataModel.addDataModelListener(this);
        setupPanel();
    }

    public void setReforecast(Reforecast ref){
        this.ref = ref;
        setComponentStates();
    }

    protected void setupPanel() {

        setLayout(new SpringLayout());
        
        // row 1
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        // Each row adds one component followed by horizontal glue, giving eight children for the 4
        // rows by 2 columns passed to makeCompactGrid at the end, so adding or removing a row
        // means changing both.
        this.add(buttonBox);
        this.add(Box.createHorizontalGlue());

        execute = new NoDisableIconButton(getApplication().getLocalName("Execute"),getApplication().getImage(UIConstants.PROGRESS_1));
        execute.addActionListener(this);
        ComponentFactory.createFixedSizeNoBorderComponent(100, 24, execute);
        buttonBox.add(execute); 
        
        cancel = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Cancel"),getApplication().getImage(UIConstants.CANCEL_SMALL),100,24);
        cancel.addActionListener(this);
        buttonBox.add(ComponentFactory.createRA(2,2));
        buttonBox.add(cancel); 
        buttonBox.add(Box.createHorizontalGlue());

        // row 2
        this.progressStatus = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName(""),400,24, SwingConstants.LEFT,false);
        progressStatus.setToolTipText(getApplication().getLocalName("Status"));
        this.add(progressStatus);
        this.add(Box.createHorizontalGlue());
        
        //row 3
        this.progressBar = new JProgressBar(0, 100);
        ComponentFactory.createFixedSizeNoBorderComponent(400, 24, progressBar);
        progressBar.setToolTipText(getApplication().getLocalName("Progress"));
        this.add(progressBar);
        this.add(Box.createHorizontalGlue());

        // row 4
        this.output = new JTextArea();
        JScrollPane sp = ComponentFactory.createFixedSizeTextArea(400,400,output);
        sp.setMaximumSize(null);
        sp.setMinimumSize(null);
        this.add(sp);
        output.setEditable(false);
        output.setWrapStyleWord(false);
        output.setLineWrap(false);
        // A monospaced font with wrapping turned off keeps the tab-separated report columns built
        // in updateMessageArea lined up.
        output.setFont(new Font("Monospaced",Font.PLAIN, 11));
        this.add(Box.createHorizontalGlue());

        // Arguments are 4 rows, 2 columns, a 15 pixel initial x and y offset, and 2 pixels of
        // padding between cells.
        SpringUtilities.makeCompactGrid(this,4,2,15,15,2,2);        

    }

    protected void setComponentStates() {

        // Resetting first means a null, non-executable or idle-but-unchanged case falls out with
        // both buttons disabled and the output cleared; only an executable reforecast gets a
        // button enabled below.
        initializeComponentStates();

        if ( ref == null ) return;
        if ( !dataModel.isReforecastExecutable(ref) ) return;        
        if ( dataModel.isReforecastExecuting(ref) ){
            // During a run Cancel stays enabled only until a cancel has been requested, and the
            // rotator listener starts animating the Execute icon.
            cancel.setEnabled(!ref.isCancelRequested() );
            execute.setEnabled(false);
            dataModel.getImageRotator().addActionListener(this);
        }else{
            execute.setEnabled(true);
            cancel.setEnabled(false);
        }

    }

    private void initializeComponentStates() {
        // Dropping the rotator listener here stops the icon animation for a previously shown
        // reforecast before setComponentStates decides whether to add it again.
        dataModel.getImageRotator().removeActionListener(this);
        execute.setEnabled(false);
        cancel.setEnabled(false);
        progressStatus.setText("");
        progressBar.setValue(0);        
        output.setText(null);
    }
    
    protected void setComponentLists() {
    }

    public Application getApplication() {
        return application;
    }

    public void actionPerformed(ActionEvent e) {

        // The three source checks are independent, so a rotator tick only replaces the Execute
        // icon and never reaches the button branches.
        if ( e.getSource().equals(dataModel.getImageRotator()) ){
            execute.setIcon(dataModel.getImageRotator().getCurrentImage());
        }
        
        if ( e.getSource().equals(execute) ){
            // Unsaved reforecast edits are saved through the module before execution is requested
            // from the data model.
            if ( dataModel.isReforecastsDirty() ){
                module.save();
            }
            dataModel.executeReforecast(ref);
        }

        if ( e.getSource().equals(cancel) ){
            // The wait cursor and message are shown only around the cancelReforecast call, and
            // Cancel is disabled afterwards so the request is not sent twice.
            getApplication().setCursorWait();
            getApplication().setMessageBarMessage(getApplication().getLocalName("Canceling reforecast"));
            dataModel.cancelReforecast(ref);
            cancel.setEnabled(false);
            getApplication().setCursorDefault();
            getApplication().setMessageBarMessage(" ");
        }

    }

    public void dataModelChanged(ActionEvent e) {

        // Events with no current reforecast or from another source are ignored, so only the
        // reforecast on display changes this panel.
        if ( ref == null ) return;
        if ( !e.getSource().equals(ref) ) return;            

        if ( e.getActionCommand().equals("processstarted") ){
            this.cancel.setEnabled(true);
            execute.setEnabled(false);
            dataModel.getImageRotator().addActionListener(this);
            progressStatus.setText(getApplication().getLocalName("Started"));
            progressBar.setValue(0);
            output.setText(null);
        }
        
        if ( e.getActionCommand().equals("processcomplete") ){
            dataModel.getImageRotator().removeActionListener(this);
            cancel.setEnabled(false);
            execute.setEnabled(true);
            progressBar.setValue(0); 
            updateMessageArea();
        }

        if ( e.getActionCommand().equals("progressupdated") ){
            if ( ref.isCancelRequested() ){
                progressStatus.setText(application.getLocalName("Cancel requested"));
            }
            int p = ref.getProcessRecord().getPercentComplete();
            // Reported percentages above 100 are clamped to the bar's 0 to 100 range, e.g. 120 is
            // shown as 100.
            if ( p > 100 ) p = 100;
            progressBar.setValue(p);
            progressStatus.setText(application.getLocalName(ref.getProcessRecord().getMessage()));
            updateMessageArea();
        }
        
    }

    /**
     * Rebuilds the report text from the process record: each row whose first field is non-null
     * becomes that field, plus a tab and the second field when present, plus a newline, e.g.
     * {"Loaded","42"} gives "Loaded\t42\n"; rows that are null, empty or have a null first field
     * are skipped.
     */
    private void updateMessageArea() {
        StringBuffer message = new StringBuffer();
        if ( ref == null || ref.getProcessRecord() == null ) return;
        for ( int r=0; r < ref.getProcessRecord().getReport().getNoRows() ; r++ ){
            String[] rec = ref.getProcessRecord().getReport().getRecords().get(r);
            if ( rec != null && rec.length >= 1 && rec[0] != null ){
                message.append(rec[0]);
                if ( rec != null && rec.length >= 2 && rec[1] != null ){
                    message.append("\t"+rec[1]);
                }
                message.append("\n");
            }
        }
        // Identical text is not set again, so repeated progress updates with an unchanged report
        // leave the text area untouched.
        if ( output.getText().equals(message.toString()) ) return;
        output.setText(message.toString());

    }
    

}
