/*
 * Shows execution controls for a single import: Execute and Cancel buttons, a status label, a
 * progress bar and a read-only report area. The panel registers with the data model as a listener
 * and reacts only to "processstarted", "processcomplete" and "progressupdated" events whose source
 * is the assigned import. While an import runs, it also listens to the data model's image rotator
 * so the Execute icon animates. setImport clears everything and re-derives the button states from
 * whether the import is executable and currently executing.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Imports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Button.NoDisableIconButton;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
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

/**
 * Import execute panel
 * @hidden
 */
public class ImportExecutePanel extends JPanel implements ActionListener, DataModelListener {

    private Application application;
    private ModelAdminDataModel dataModel;
    private Import imp;

    private JButton execute;
    private JButton cancel;
    private JLabel progressStatus;
    private JProgressBar progressBar;
    private JTextArea output;
    private Module module;

    /**
     * Listener registration happens before setImport, but events are ignored until an import is
     * assigned, because dataModelChanged returns while imp is null.
     */
    public ImportExecutePanel(Application a, AbstractWiredDataModel wiring, ModelAdminDataModel dm, Module module) {
        super();
        this.application = a;
        this.dataModel = dm;
        this.module = module;
        dataModel.addDataModelListener(this);
        setupPanel();
    }

    public void setImport(Import i) {
        imp = i;
        setComponentStates();
    }

    /**
     * A 4x2 SpringLayout grid is built, each row holding one component and a horizontal glue: the
     * buttons, the status, the progress bar and then the report.
     */
    protected void setupPanel() {

    	setLayout(new SpringLayout());
        
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        add(buttonBox);
        add(Box.createHorizontalGlue());
        execute = new NoDisableIconButton(getApplication().getLocalName("Execute"),getApplication().getImage(UIConstants.PROGRESS_1));
        execute.addActionListener(this);
        ComponentFactory.createFixedSizeNoBorderComponent(100, 24, execute);
        buttonBox.add(execute);
        cancel = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Cancel"),
                getApplication().getImage(UIConstants.CANCEL_SMALL), 100, 24);
        cancel.addActionListener(this);              
        buttonBox.add(ComponentFactory.createRA(2,2));
        buttonBox.add(cancel);
        buttonBox.add(Box.createHorizontalGlue());
        
        progressStatus = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName(""), 400, 24, SwingConstants.LEFT, false);
        progressStatus.setToolTipText(getApplication().getLocalName("Status"));
               
        add(progressStatus);
        add(Box.createHorizontalGlue());
        progressBar = new JProgressBar(0,100);
        ComponentFactory.createFixedSizeNoBorderComponent(400, 24, progressBar);
        progressBar.setToolTipText(getApplication().getLocalName("Progress"));
        add(progressBar);
        add(Box.createHorizontalGlue());
        
        // Set up the text area
        output = new JTextArea();
        JScrollPane sp = ComponentFactory.createFixedSizeTextArea(400,
        		400, output);
        // Nulling the minimum and maximum sizes removes those explicit limits, so they revert to
        // Swing's computed values.
        sp.setMaximumSize(null);
        sp.setMinimumSize(null);
        add(sp);
        output.setEditable(false);
        output.setWrapStyleWord(false);
        output.setLineWrap(false);
        output.setFont(new Font("Monospaced", Font.PLAIN, 11));
        add(Box.createHorizontalGlue());
		//Lay out the panel
		SpringUtilities.makeCompactGrid(this, 4, 2,    
										15,15,
										2,2);
    }
    
    
    /**
     * States start from the all-disabled reset. If the import is executable, an import already
     * executing keeps Cancel enabled unless a cancel was already requested and resumes icon
     * animation. Otherwise Execute alone is enabled.
     */
    protected void setComponentStates() {
        initializeComponentStates();
        if(imp==null){ return; }
        if( !dataModel.isImportExecutable(imp) ) {return; }
		
        if(dataModel.isImportExecuting(imp)){ // Cancel button
            cancel.setEnabled(!imp.isCancelRequested());
            execute.setEnabled(false);
            dataModel.getImageRotator().addActionListener(this);
        }else{ // Execute button
            execute.setEnabled(true);
            cancel.setEnabled(false);
        }
    }
    
    private void initializeComponentStates(){
    	// Always disable to start
    	dataModel.getImageRotator().removeActionListener(this);
    	execute.setEnabled(false);
    	cancel.setEnabled(false);
    	progressStatus.setText("");
    	progressBar.setValue(0);
    	// The report is cleared here and is only refilled by a later "processcomplete" or
    	// "progressupdated" event.
    	output.setText(null);
    }

    protected void setComponentLists() {

    }
    
    public Application getApplication() {
        return application;
    }    

    //implements: ActionListener
    @Override
	public void actionPerformed(ActionEvent e){    	
		// The button "executing" image was rotated
		if( e.getSource().equals(dataModel.getImageRotator()) ){
			// A rotator tick swaps in the rotator's current frame as the Execute icon.
			execute.setIcon(dataModel.getImageRotator().getCurrentImage());
		}
		// Execute button clicked
		if( e.getSource().equals(execute) ){
			// Unsaved import changes are saved through the module before execution is requested.
			if(dataModel.isImportsDirty()){ // Autosave
				module.save();
			}
			dataModel.executeImport(imp);
		} 
		// Cancel button clicked
		if( e.getSource().equals(cancel) ){
			// A wait cursor and status message bracket the cancel call. Cancel is then disabled so
			// it cannot be requested again, and the message bar is reset to a single space.
			getApplication().setCursorWait();
			getApplication().setMessageBarMessage(getApplication().getLocalName("Canceling import"));			
			dataModel.cancelImport(imp);
			cancel.setEnabled(false);
			getApplication().setCursorDefault();
			getApplication().setMessageBarMessage(" ");
		}
	}

    
    // implements DataModelListener
    @Override
    public void dataModelChanged(ActionEvent e){
    	// Is the import assigned?
		if( imp==null ){ return; }
		// Is this event for the assigned import?
		if( !e.getSource().equals(imp) ){ return; }
		// Has a process started?
		if(e.getActionCommand().equals("processstarted")){
			// On start, the buttons swap roles, animation begins, and the progress and report are
			// cleared.
			cancel.setEnabled(true);
			execute.setEnabled(false);
			dataModel.getImageRotator().addActionListener(this);
			progressStatus.setText(getApplication().getLocalName("Started"));
			progressBar.setValue(0);
			output.setText(null);		
		}
		// Has a process completed?
		if(e.getActionCommand().equals("processcomplete")){
			// On completion, the animation stops, Execute is re-enabled, the bar returns to 0 and
			// the final report is shown.
			dataModel.getImageRotator().removeActionListener(this);
			cancel.setEnabled(false);
			execute.setEnabled(true);
			progressBar.setValue(0);
			updateMessageArea();
		}
		// Has a process progress updated?
		if(e.getActionCommand().equals("progressupdated")){
			if (imp.isCancelRequested()){ progressStatus.setText(application.getLocalName("Cancel requested"));}
			// Percentages above 100 are clamped to 100, for example 130 becomes 100; values below
			// 100 pass through unchanged.
			int p = imp.getProcessRecord().getPercentComplete(); if(p>100){p=100;}
			progressBar.setValue(p);
			progressStatus.setText(application.getLocalName(imp.getProcessRecord().getMessage()));
			updateMessageArea();
		}
    }
    
    /**
     * Builds one line per report row: the first cell, plus a tab and the second cell if present.
     * Rows that are null, empty or whose first cell is null are skipped. For example, the rows
     * {"Loaded","12"} and {"Done"} give "Loaded\t12\nDone\n".
     */
    private void updateMessageArea(){
		StringBuffer message = new StringBuffer();
		// Nothing to show without a process record
		if(imp==null || imp.getProcessRecord()==null){return;}
		for (int r = 0; r < imp.getProcessRecord().getReport().getNoRows(); r++) {
			String [] rec = imp.getProcessRecord().getReport().getRecords().get(r);
			if (rec != null && rec.length >= 1 && rec[0] != null) {
				message.append(rec[0]);
				if (rec != null && rec.length >= 2 && rec[1] != null) {
					message.append("\t" + rec[1]);
				}
				message.append("\n");
			}
		}
		// Only update the text when it changed
		if (output.getText().equals(message.toString())) return;
		// Text is replaced only when it changed, so repeated progress events with the same report
		// do not reset the area.
		output.setText(message.toString());
    }
}
