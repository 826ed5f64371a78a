package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Button.NoDisableIconButton;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * Panel that executes and cancels the selected add-in routine and shows its
 * progress and report output.
 */
@SuppressWarnings("serial")
public class AddInRoutineExecutePanel extends JPanel implements ActionListener,
			DataModelListener {

	// variables local to us
	private Application application;
	private ModelAdminDataModel dataModel;
	private Module module;
	private AddInRoutinesTableModel addInRoutinesTableModel;
	private AddInRoutine addInRoutine;
	
	// local interface components
	private JButton execute, cancel;
	private JLabel progressStatus;
	private JProgressBar progressBar;
	private JTextArea output;

	public AddInRoutineExecutePanel(Application application, ModelAdminDataModel dataModel,
			Module module, AddInRoutinesTableModel addInRoutinesTableModel) 
	{
		super();
		this.application = application;
		this.dataModel = dataModel;
		this.module = module;
		this.addInRoutinesTableModel = addInRoutinesTableModel;
		// Registered before any routine is set; dataModelChanged ignores every event until
		// setAddInRoutine supplies a routine.
		this.dataModel.addDataModelListener(this);
		setupPanel();
	}
	
	public void setAddInRoutine(AddInRoutine addInRoutine) {
		this.addInRoutine = addInRoutine;
		setComponentStates();
	}
	
	protected void setupPanel() {
		
		setLayout( new SpringLayout() );		
		
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		add(buttonBox);

		add(Box.createHorizontalGlue());

		execute = new NoDisableIconButton(getApplication().getLocalName("Execute"), getApplication().getImage(UIConstants.PROGRESS_1));
		execute.addActionListener(this);
		ComponentFactory.createFixedSizeNoBorderComponent(100, 24, execute);
		buttonBox.add(execute);
		
		cancel = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Cancel"), getApplication().getImage(UIConstants.CANCEL_SMALL), 100, 24);
		cancel.addActionListener(this);
		buttonBox.add( ComponentFactory.createRA(2, 2) );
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
		// Clearing the fixed minimum and maximum sizes lets the output pane stretch with the grid
		// instead of staying at 400x400.
		sp.setMaximumSize(null);
		sp.setMinimumSize(null);
		
		add(sp);
		output.setEditable(false);
		output.setWrapStyleWord(false);
		output.setLineWrap(false);
		output.setFont( new Font(Font.MONOSPACED, Font.PLAIN, 11) );
		
		add(Box.createHorizontalGlue());

		// The grid is filled in add order, row by row. The eight components added above form 4
		// rows of 2, with a glue in the second column of each row. Adding or removing a component
		// here shifts every later cell.
		SpringUtilities.makeCompactGrid(this, 4, 2, 15, 15, 2, 2);
		
	}
	
	/**
	 * Rebuilds button states from the data model for the current routine. The buttons stay
	 * disabled when the routine is null or not executable.
	 */
	protected void setComponentStates() {
		
		// reset the components and remove the action listener
		initializeComponentStates();

		// if a null addInRoutine then ensure all disabled and return
		if( addInRoutine == null ) return;

		//  ensure the addInRoutine is executable
		if( !dataModel.isAddInRoutineExecutable(addInRoutine) )
			return;
		
		// if the process is executing then disable Execute and update icon
		if( dataModel.isAddInRoutineExecuting(addInRoutine) ) {
			// update button states accordingly
			cancel.setEnabled( !addInRoutine.isCancelRequested() );
			execute.setEnabled(false);
			// Safe to add here because initializeComponentStates has just removed this listener,
			// so it is never registered twice from this path.
			dataModel.getImageRotator().addActionListener(this);
		}
		else {
			// set not executing states
			execute.setEnabled(true);
			cancel.setEnabled(false);
		}
		
	}
	
	// clears all data and control fields and remove action listener
	private void initializeComponentStates() 
	{
		// Removing first keeps the Execute icon from animating for a routine that is no longer
		// selected or running.
		dataModel.getImageRotator().removeActionListener(this);
		execute.setEnabled(false);
		cancel.setEnabled(false);
		progressStatus.setText("");
		progressBar.setValue(0);
		output.setText(null);
	}

	// sets the various component lists - none required presently
	protected void setComponentLists() {
	}
	
	// returns the parent application pointer of this module
	public Application getApplication() {
		return application;
	}	
	
	public void actionPerformed(ActionEvent e) {
		
		// if from the image rotator simply update execute
		if( e.getSource().equals( dataModel.getImageRotator() ) ) {
			// Each tick of the rotator swaps the Execute button icon, animating it while the
			// routine runs.
			execute.setIcon( dataModel.getImageRotator().getCurrentImage() );
		}
		
		if( e.getSource().equals(execute) ) {
			
			// give dataModel a chance to intercept and get any user edit
			// or selection for the given parameterized addInRoutine
			JComponent trigger = null;
			// At this point the source is the Execute button, so trigger is that button.
			if( e.getSource() instanceof JComponent )
				trigger = (JComponent)e.getSource();
			// A false return, for example when the user abandons the parameter prompt, aborts the
			// run before anything is saved or started.
			if( !dataModel.processAddInRoutineRunTimeParameters( addInRoutine, trigger ) )
				return;
			// if the addInRoutine table is dirty then save the module
			if( dataModel.isAddInRoutinesDirty() )
				module.save();
			// spawn the process thread
			dataModel.executeAddInRoutineThread(addInRoutine);
		}
		// Cancel is handled synchronously; the wait cursor covers the cancelAddInRoutine call
		// only.
		if( e.getSource().equals(cancel) ) {
			// wait cursor
			getApplication().setCursorWait();
			getApplication().setMessageBarMessage(getApplication().getLocalName("Canceling AddInRoutine"));
			// cancel
			dataModel.cancelAddInRoutine(addInRoutine);
			// Disabled straight away so a second click cannot send another cancel.
			cancel.setEnabled(false);
			// default cursor
			getApplication().setCursorDefault();
			getApplication().setMessageBarMessage(" ");
		}

	}
	
	public void dataModelChanged(ActionEvent e) {
		
		// if from no associated addInRoutine, or from a different addInRoutine then return
		if( addInRoutine == null ) return;
		// The data model broadcasts for every routine, so events for a routine other than the
		// shown one are dropped.
		if( !e.getSource().equals(addInRoutine) ) return;
		
		if( e.getActionCommand().equals("processstarted") ) {
			// initialize accordingly
			cancel.setEnabled(true);
			execute.setEnabled(false);
			// Starts animating the Execute icon. The matching removal is in processcomplete, or in
			// initializeComponentStates when the selection changes.
			dataModel.getImageRotator().addActionListener(this);
			progressStatus.setText(getApplication().getLocalName("Started"));
			progressBar.setValue(0);
			output.setText(null);
		}
		if( e.getActionCommand().equals("processcomplete") ) {
			// initialize above and finish
			dataModel.getImageRotator().removeActionListener(this);
			cancel.setEnabled(false);
			execute.setEnabled(true);
			progressBar.setValue(0);
			updateMessageArea();
		}
		if( e.getActionCommand().equals("progressupdated") ) {
			// if a request to cancel has been made then 
			// ensure that this is reflected everywhere
			if( addInRoutine.isCancelRequested() )
				progressStatus.setText(application.getLocalName("Cancel requested"));
			// progress status update
			int p = addInRoutine.getProcessRecord().getPercentComplete();
			// The bar range is 0..100, so larger values are capped. For example, 130 is shown as
			// 100.
			if( p > 100 ) p = 100;
			progressBar.setValue(p);
			progressStatus.setText( application.getLocalName( addInRoutine.getProcessRecord().getMessage() ) );
			updateMessageArea();
		}
		
	}

	// updates the message area if modified
	private void updateMessageArea() {
		StringBuilder message = new StringBuilder();
		// prepare the message
		if (addInRoutine != null) {
			if (addInRoutine.getProcessRecord() != null) {
				// Builds one line per report row: the first cell, then a tab and the second cell
				// if it is present. For example, {"Rows","12"} gives "Rows\t12\n". Rows with no
				// first cell are skipped entirely.
				for (int r = 0; r < addInRoutine.getProcessRecord().getReport().getNoRows(); r++) {
					String[] rec = addInRoutine.getProcessRecord().getReport().getRecords().get(r);
					if (rec == null || rec.length < 1 || rec[0] == null) 
						continue;
					message.append(rec[0]);
					if (rec == null || rec.length < 2 || rec[1] == null) {
						// do nothing - end of string
					} else {
						message.append("\t").append(rec[1]);
					}
					message.append("\n");
				}
				// if no change then return
				if (output.getText().equals(message.toString())) 
					return;
				output.setText(message.toString());
			}
		}
	}
	
}
