package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Button.NoDisableIconButton;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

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

//=========================================================================================
//
//!Class AllocationExecutePanel
/**
 * The execute panel is used to kick off and cancel allocations. The allocations to be executed are defined by the selected rows in the allocations table.
 * When triggered, the selected allocations are passed to the data model for execution. The contents of the output report will be put in the message area.
 * @param application The parent application
 * @param dataModel The data model
 * @param module The Operations module
 * @param allocationsTableModel The allocations table model
 *
 */

public class AllocationExecutePanel extends JPanel implements ActionListener, DataModelListener {

	private Application application;
	private ModelAdminDataModel dataModel;
	private Module module;
	private AllocationsTableModel allocationsTableModel;

	private Allocation allocation;

	private JButton execute;
	private JButton cancel;
	private JLabel progressStatus;
	private JProgressBar progressBar;
	private JTextArea output;

	public AllocationExecutePanel(Application application, ModelAdminDataModel dataModel, Module module, AllocationsTableModel allocationsTableModel) {
	
		this.application = application;
		this.dataModel = dataModel;
		this.module = module;
		this.allocationsTableModel = allocationsTableModel;
		//listen to the data model
		dataModel.addDataModelListener(this);
		setupPanel();
	}
	
	public void setAllocation(Allocation allocation) {
		this.allocation = allocation;
		setComponentStates();
	}

	protected void setupPanel() {
	
		setLayout(new SpringLayout());
		
		//create the box
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		add(buttonBox);

		add(Box.createHorizontalGlue());
		
		//create execute button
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
		// Clearing the fixed minimum and maximum sizes lets the grid stretch the output area
		// beyond its 400x400 preferred size.
		sp.setMaximumSize(null);
		sp.setMinimumSize(null);
		add(sp);
		output.setEditable(false);
        output.setWrapStyleWord(false);
        output.setLineWrap(false);
        output.setFont(new Font("Monospaced", Font.PLAIN, 11)); //$NON-NLS-1$

        add(Box.createHorizontalGlue());

		// The grid is 4 rows by 2 columns, so exactly 8 children must be added above, in row
		// order, including the glue fillers.
		SpringUtilities.makeCompactGrid(this, 4, 2, 15, 15, 2, 2);
	}

	/**
	 * Components are reset first, so every early return below leaves both buttons disabled and the
	 * bar empty.
	 */
	protected void setComponentStates() {
		initializeComponentStates();
		
		//check the current allocation
		if (allocation == null) return;
		
		if (!dataModel.isAllocationExecutable(allocation)) {
			return;
		}
		
		// While running, cancel stays enabled only until a cancel has been requested, which stops
		// repeated requests.
		if (dataModel.isAllocationExecuting(allocation)) {
			cancel.setEnabled(!allocation.isCancelRequested());
			execute.setEnabled(false);
			// Listening to the rotator here lets the execute icon animate when the panel is
			// pointed at an already running allocation.
			dataModel.getImageRotator().addActionListener(this);
			
		} else {
			//we are not running
			execute.setEnabled(true);
			cancel.setEnabled(false);
			
		}
		updateMessageArea();
	}

	/**
	 * Sets all the components back to their initial states. It stops listening to the 
	 * image rotator and then resets the component values.
	 */
	private void initializeComponentStates() {
		
		// Removing the rotator listener first keeps a stopped or unselected allocation from
		// animating the icon.
		dataModel.getImageRotator().removeActionListener(this);
		execute.setEnabled(false);
		cancel.setEnabled(false);
		progressStatus.setText(""); //$NON-NLS-1$
		progressBar.setValue(0);
		output.setText(null);
		
	}
	
	protected void setComponentLists() {
	}

	/**
      * @return the application
      */
    public Application getApplication() {
    	return application;
    }


	/**
	 * Handles the action events from the gui
	 * @param e The action event.
	 */
	public void actionPerformed(final ActionEvent e) {
		// Image rotator ticks only swap the execute button icon. They are listened to only while
		// the shown allocation runs, and they fall through the checks below without matching
		// either button.
		if (e.getSource().equals(dataModel.getImageRotator())) {
			execute.setIcon(dataModel.getImageRotator().getCurrentImage());
			
		}
			if (e.getSource().equals(execute)) {
				// Unsaved allocation edits are saved first, so the run uses the stored definitions
				// rather than stale ones.
				if (dataModel.isAllocationsDirty()) {
					module.save();
					
				}
				
				// The allocations run are the selected table rows, not the allocation set on this
				// panel. With no rows selected, an empty list is passed on.
				int[] selectedRows = allocationsTableModel.getBaseTable().getSelectedRows();
				
				List<Allocation> allocations = new ArrayList<Allocation>();
				
				for (int i = 0; i < selectedRows.length; i++) {
					allocations.add(allocationsTableModel.getAllocation(selectedRows[i]));
					
				}
				
				dataModel.executeAllocations(allocations);
				
			} 
			if (e.getSource().equals(cancel)) {
				getApplication().setCursorWait();
				getApplication().setMessageBarMessage(getApplication().getLocalName("Canceling Allocation")); //$NON-NLS-1$
				
				int[] selectedRows = allocationsTableModel.getBaseTable().getSelectedRows();
				
				// Only the first selected allocation found executing is cancelled. The loop stops
				// there, so other running selections keep going.
				for (int i = 0; i < selectedRows.length; i++) {
					Allocation allocation = allocationsTableModel.getAllocation(selectedRows[i]);
					
					if (dataModel.isAllocationExecuting(allocation)) {
						dataModel.cancelAllocation(allocation);
						cancel.setEnabled(false);
						break;
					}
				}
				getApplication().setCursorDefault();
				getApplication().setMessageBarMessage(" "); //$NON-NLS-1$
				return;
			}
	}
	
	/**
	 * Tracks progress update events from the data model to keep the components in sync with the state of the process
	 */
	public void dataModelChanged(ActionEvent e) {
		// Events for any allocation other than the one shown are ignored, so a null current
		// allocation drops every event.
		if (!e.getSource().equals(allocation)) return;
		//the allocation has started running
		if (e.getActionCommand().equals("processstarted")) { //$NON-NLS-1$
			cancel.setEnabled(true);
			execute.setEnabled(false);
			dataModel.getImageRotator().addActionListener(this);
			progressStatus.setText(getApplication().getLocalName("Started")); //$NON-NLS-1$
			progressBar.setValue(0);
			output.setText(null);
			
		}  
		if (e.getActionCommand().equals("processcomplete")) { //$NON-NLS-1$
			dataModel.getImageRotator().removeActionListener(this);
			cancel.setEnabled(false);
			execute.setEnabled(true);
			progressBar.setValue(0);
			updateMessageArea();
			
		}
		if (e.getActionCommand().equals("progressupdated")) { //$NON-NLS-1$
			// This status text is replaced a few lines below by the process record message, so it
			// shows only until that message is set.
			if (allocation.isCancelRequested()) {
				progressStatus.setText(application.getLocalName("Cancel requested"));
			}
			int p = allocation.getProcessRecord().getPercentComplete();
			// Percent complete is clamped to the bar's maximum of 100; values below 0 are passed
			// through unchanged.
			if (p > 100) {
				p = 100;
			}
			progressBar.setValue(p);
			progressStatus.setText(application.getLocalName(allocation.getProcessRecord().getMessage()));
			updateMessageArea();

		}  
	}
	
	private void updateMessageArea() {
		// Each report row becomes one output line: column 0, then a tab and column 1 when present.
		// Rows that are null, empty or have a null first cell are skipped.
		StringBuffer message = new StringBuffer();
		if (allocation == null || allocation.getProcessRecord() == null) {
			return;
		}
		
		for (int r = 0; r < allocation.getProcessRecord().getReport().getNoRows(); r++) {
			String[] rec = allocation.getProcessRecord().getReport().getRecords().get(r);
			if (rec == null) continue;
			if (rec.length < 1) continue;
			if (rec[0] == null) continue;
			message.append(rec[0]);
			if (rec.length >= 2 && rec[1] != null) {
				message.append("\t" + rec[1]);
			}
			message.append("\n");
		}
		//if the message is the same as before, leave it alone
		if (output.getText().equals(message.toString())) {
			return;
		}
		output.setText(message.toString());
	}
	
}
