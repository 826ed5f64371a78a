/*
 * Runs the selected export and shows its progress: Execute and Cancel buttons, a status label, a
 * progress bar and a read-only report area. The panel listens to the data model. It reacts only to
 * events whose source is its current export, with the commands processstarted, processcomplete and
 * progressupdated. While an export runs, the panel also listens to the model's image rotator, so
 * the Execute button's icon follows the rotator's current image. setExport resets every control
 * and then derives the button states from the model.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Button.NoDisableIconButton;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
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

public class ExportExecutePanel extends JPanel implements ActionListener, DataModelListener {


	private Application application;
	private ModelAdminDataModel dataModel;
	private Export exp;
	private JButton execute, cancel;
	private JLabel progressStatus;
	private JProgressBar progressBar;
	private JTextArea output;
	private Module module;


	public ExportExecutePanel(Application application, AbstractWiredDataModel wiring, ModelAdminDataModel dataModel, Module module) {
		super();
		this.application = application;
		this.dataModel = dataModel;
		this.module = module;
		// Registration happens before the components exist, so an event arriving before setupPanel
		// finishes would find null fields.
		dataModel.addDataModelListener(this);				
		setupPanel();

	}
	public void setExport(Export exp) { 
		this.exp = exp;			
		setComponentStates();
	}

	protected void setupPanel() { 
		setLayout(new SpringLayout());
		
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		add(buttonBox);
		// Each glue cell pads a row of the 4 x 2 grid: buttons, status, progress bar and output
		// each take the first column.
		add(Box.createHorizontalGlue());
		execute = new NoDisableIconButton(getApplication().getLocalName("Execute"), getApplication().getImage(UIConstants.PROGRESS_1));
		execute.addActionListener(this);
		ComponentFactory.createFixedSizeNoBorderComponent(100, 24, execute);
		buttonBox.add(execute);
		cancel = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Cancel"), getApplication().getImage(UIConstants.CANCEL_SMALL), 100, 24);
		cancel.addActionListener(this);
		buttonBox.add(ComponentFactory.createRA(2,2));
		buttonBox.add(cancel);
		buttonBox.add(Box.createHorizontalGlue());
		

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
		JScrollPane sp = ComponentFactory.createFixedSizeTextArea(400, 400, output);
		// Clearing the explicit minimum and maximum sizes lets the layout use computed bounds
		// instead of the fixed 400 x 400 set by the factory.
		sp.setMaximumSize(null);
		sp.setMinimumSize(null);
		add(sp);
		
		output.setEditable(false);
		output.setWrapStyleWord(false);
		output.setLineWrap(false);
		output.setFont(new Font("Monospaced", Font.PLAIN, 11));

		add(Box.createHorizontalGlue());
		
		SpringUtilities.makeCompactGrid(this, 4, 2					//rows, cols
                , 15, 15        						// initX, initY
                , 2, 2);       // xPad, yPad);

		
	}
	protected void setComponentStates() { 
		// Every call starts from a blank, fully disabled state, including removing this panel from
		// the rotator, so switching exports never leaves the old run's progress or animation
		// behind.
		initializeComponentStates();
		
		if(exp == null) { 
			return;
		}
		if(!dataModel.isExportExecutable(exp)) { 
			return;
		}
		if(dataModel.isExportExecuting(exp)) { 
			// Cancel stays disabled once a cancel has already been requested for this run.
			cancel.setEnabled(!exp.isCancelRequested());
			execute.setEnabled(false);
			// Joining the rotator here resumes the icon animation for an export that was already
			// running when it was selected.
			dataModel.getImageRotator().addActionListener(this);
		} else { 
			// Not executing
			execute.setEnabled(true);
			cancel.setEnabled(false);
		}
	}
	private void initializeComponentStates(){ 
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
		// Rotator ticks only swap the Execute icon, and they arrive only while this panel is
		// registered.
		if(e.getSource().equals(dataModel.getImageRotator())) {
			execute.setIcon(dataModel.getImageRotator().getCurrentImage());
		}

		if (e.getSource().equals(execute)) {
			// Unsaved export edits are saved through the module first, so the data model executes
			// the stored definition.
			if(dataModel.isExportsDirty()) { 
				module.save();
			}
			
			dataModel.executeExport(exp);
		}
		if (e.getSource().equals(cancel)) {
			// The wait cursor and message cover the cancelExport call. Cancel is then disabled, so
			// a second request is not sent from this button.
			getApplication().setCursorWait();
			getApplication().setMessageBarMessage(getApplication().getLocalName("Canceling export"));
			dataModel.cancelExport(exp);	
			
			cancel.setEnabled(false);
			getApplication().setCursorDefault();
			getApplication().setMessageBarMessage(" ");
		}
	}

	public void dataModelChanged(ActionEvent e) {		
		if(exp == null){
			return;
		}
		// Events for other exports are ignored, so several exports can run without this panel
		// showing the wrong one.
		if(!e.getSource().equals(exp)) {
			return;  // not our object
		}
		if(e.getActionCommand().equals("processstarted")) {
			cancel.setEnabled(true);
			execute.setEnabled(false);
			dataModel.getImageRotator().addActionListener(this);
			progressStatus.setText(getApplication().getLocalName("Started"));
			progressBar.setValue(0);
			output.setText(null);
		} 
		if(e.getActionCommand().equals("processcomplete")) {
			// Leaving the rotator stops the icon animation. The final report is still drawn after
			// the progress bar is reset.
			dataModel.getImageRotator().removeActionListener(this);
			cancel.setEnabled(false);
			execute.setEnabled(true);
			progressBar.setValue(0);
			updateMessageArea();
		}
		if(e.getActionCommand().equals("progressupdated")) {
			if(exp.isCancelRequested()) { 
				progressStatus.setText(application.getLocalName("Cancel requested"));
			} 
			int p = exp.getProcessRecord().getPercentComplete();			
			// Percent values are clamped for the bar: a reported 130 shows as 100.
			if(p > 100) { p = 100;}
			progressBar.setValue(p);
			progressStatus.setText(application.getLocalName(exp.getProcessRecord().getMessage()));
			
			//  Update the message area if necessary
			updateMessageArea();			
		}
	}
	/**
	 * Each report row with a non-null first cell becomes one line, with the second cell after a
	 * tab when present. Rows {"A","B"}, {null,"x"}, {"C"} give "A\tB\nC\n".
	 */
	private void updateMessageArea() {
		StringBuffer message = new StringBuffer();
		if((exp == null) || (exp.getProcessRecord() == null)) { 
			return;
		}
		for(int r = 0 ; r < exp.getProcessRecord().getReport().getNoRows() ; r++) { 
			String [] rec = exp.getProcessRecord().getReport().getRecords().get(r);
			if((rec != null) && (rec.length >= 1) && (rec[0] != null)){ 
				message.append(rec[0]);
				if((rec != null) && (rec.length >= 2) && (rec[1] != null)){ 
					message.append("\t" + rec[1]);
				}
				message.append("\n");
			}
		}
		// Skipping an identical text avoids rewriting the area on every progress event when the
		// report has not changed.
		if(output.getText().equals(message.toString())) { 
			return;
		}
		output.setText(message.toString());
	}
	
}
