/*
 * Provides the Operations tab of the salary plan module. A combo box lists the operations the
 * session may run, the selected operation's own panel is shown, and the Execute button runs it.
 * Choosing an item exits the previous operation UI, builds the new panel, loads its init data
 * through the data model, sets its initial state and swaps it into view. Operation UIs switch
 * Execute on or off through rowObjectChanged, because this class is their ComponentState. enter
 * registers for year and version changes and rebuilds the list, and exit unregisters.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.ProgressRunnable;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ProcessMonitor.GenericProcessMonitor;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class OperationSubComponent extends SalaryPlanSubComponentBase implements ActionListener, YearVersionListener, ComponentState {

	private SalaryPlanDataModel dm;
	private SearchableComboBox operationCombo;
	private JButton runButton;
	private JPanel operationPanel;
	/**
	 * The operation whose panel is currently shown. It is exited before being replaced and again
	 * when the tab is left.
	 */
	private SPOperationUI currentUI;
	
	public OperationSubComponent (Application application, SalaryPlanModule module, SalaryPlanDataModel dm) {
		super(application, module);
		this.dm = dm;
		initialize();
	}

	public void initialize () {
		JToolBar opToolBar  = createOperationToolBar();

		operationPanel = new JPanel(new BorderLayout());
		
		runButton = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Execute"), null, 120, 24);
		runButton.addActionListener(this);

		JPanel buttonPanel = new JPanel(new BorderLayout(10, 10));
		buttonPanel.add(runButton, BorderLayout.WEST);

		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.add(opToolBar, BorderLayout.NORTH);
		panel1.add(operationPanel, BorderLayout.CENTER);
		panel1.add(buttonPanel, BorderLayout.SOUTH);

		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(ComponentFactory.createTopLeftScrollPane(panel1), BorderLayout.CENTER);

		add(panel2, BorderLayout.CENTER);	
	}

	private JToolBar createOperationToolBar () {
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setOrientation(SwingConstants.HORIZONTAL);
		toolBar.setFloatable(false);
		toolBar.setFocusable(false);

		JLabel operationLabel = ComponentFactory.createFixedSizeLabel(
				getApplication().getLocalName("Operation : "), 100, 24, SwingConstants.RIGHT, false);

		// Starts with nothing selected, so no operation panel shows until the user or
		// setInitPosition chooses one.
		operationCombo = ComponentFactory.createFixedSizeComboBox(400, 24, getValidOperations());
		operationCombo.setSelectedIndex(-1);
		operationCombo.addActionListener(this);
		operationCombo.setRenderer(new ComboBoxRenderer());
		operationCombo.setMaximumRowCount(20);

		toolBar.add(operationLabel);
		toolBar.add(ComponentFactory.createRA(2, 24));
		toolBar.add(operationCombo);

		return toolBar;
	}
	
	/**
	 * Skips any operation whose access level is below the session's plan user type. It also skips
	 * one for which the add-in manager has no UI, or whose getInstance returns null.
	 */
	private Vector<SPOperationUI> getValidOperations () {
		Vector<SPOperationUI> operations = new Vector<SPOperationUI>();
		
		for (Iterator itr = dm.getOperationList().iterator(); itr.hasNext();) {
			SPOperation operation = (SPOperation)itr.next();

			if (operation.getAccessLevel() < dm.getPlanUserTypeForSession())
				continue;
			
			SPOperationUI oui = getApplication().getAddInManager().createSPOperationUI(operation);
			if (oui == null)
				continue;

			// Each call makes a new UI instance bound to this component. setInitPosition therefore
			// compares these against the combo's entries through equals.
			oui = oui.getInstance(getApplication(), operation, dm, this);
			if (oui == null)
				continue;

			operations.add(oui);
		}
		
		return operations;
	}

	public void enter () {
		super.enter();
		((SalaryPlanModule)this.getModule()).getYearVersionPanel().setYearVersionState(true, true);
		((SalaryPlanModule)this.getModule()).getYearVersionPanel().addYearVersionListener(this);

		setInitPosition();
	}
	
	/**
	 * Merges a freshly computed list into the combo's backing vector and keeps the previous index
	 * while it is still in range, otherwise using the first entry. For example, index 5 with three
	 * items left becomes 0, and index -1 becomes 0.
	 */
	private void setInitPosition () {
		int i = operationCombo.getSelectedIndex();
		
		Vector<SPOperationUI> validOps = getValidOperations();
		for (SPOperationUI op : validOps) {
			if (!operationCombo.getVector().contains(op))
				operationCombo.getVector().add(op);
		}
		// Iterates over a copy because the loop removes entries from the vector itself.
		for (SPOperationUI op : new Vector<SPOperationUI>(operationCombo.getVector())) {
			if (!validOps.contains(op))
				operationCombo.getVector().remove(op);
		}

		if (operationCombo.getItemCount() == 0) {
			return;
		}
		
		if (i < 0 || i >= operationCombo.getItemCount())
			i = 0;

		// When the index is unchanged, the handler is called directly so the current operation is
		// re-initialised. Otherwise the new selection reaches it through the combo's listener.
		if (operationCombo.getSelectedIndex() == i)
			this.actionPerformed(new ActionEvent(operationCombo, i, "sel"));
		else
			operationCombo.setSelectedIndex(i);
	}

	/**
	 * Lets the shown operation exit and stops listening for year and version changes, which enter
	 * registered.
	 */
	public void exit () {
		super.exit();
		if (currentUI != null)
			currentUI.exit();
		((SalaryPlanModule)this.getModule()).getYearVersionPanel().removeYearVersionListener(this);
	}

	public boolean save () {
		return true;
	}

	public String getDisplayName() {
		return getApplication().getLocalName("Operations");
	}

	public String getId() {
		return "Operations";
	}

	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.OPERATIONS_SMALL);
	}

	public void menuSelected(ActionEvent e, int actionId) {
	}

	public void endEditing() {

	}

	public void setDirty(boolean state) {
		super.setIsDirty(state);
	}
	
	/**
	 * Only a Boolean has an effect, and it enables or disables Execute. The move-step panel sends
	 * true only when a distinct from/to pair is selected.
	 */
	public void rowObjectChanged (Object o) {	
		if (!(o instanceof Boolean))
			return;
		runButton.setEnabled((Boolean)o);
	}
	
	/**
	 * Clears the holder and, if an operation is current, adds its panel. Revalidating is needed
	 * for the swapped content to be laid out.
	 */
	private void updateOpPanel () {
		operationPanel.removeAll();
		if (currentUI != null)
			operationPanel.add(currentUI.getUIPanel(), BorderLayout.WEST);
		validate();
		this.repaint();
	}
	
	public void actionPerformed (ActionEvent e) {
		if (e.getSource() == operationCombo) {
			// Index -1 clears the current operation and empties the shown panel.
			if (operationCombo.getSelectedIndex() < 0) {
				currentUI = null;
				updateOpPanel();
				return;
			}

			SPOperationUI oui = (SPOperationUI)operationCombo.getSelectedItem();
			if (oui == null)
				return;

			if (currentUI != null)
				currentUI.exit();
			currentUI = oui;
			// Called to create the panel before init data and state are applied. In
			// MovePositionStepUI those steps do nothing while the panel is null.
			oui.getUIPanel();
			
			if (oui.isInitData()) {
				SPOperationParameters params = oui.getInitParams();
				// The data model turns the operation's own init params into the data that
				// setInitData receives.
				params = dm.getOperationInitData(params, operationCombo);
				oui.setInitData(params);
				oui.setInitState();
			}
			else
				oui.setInitState();

			updateOpPanel();
		}

		if (e.getSource() == runButton) {
			SPOperationUI oui = (SPOperationUI)operationCombo.getSelectedItem();
			if (oui == null)
				return;
			
			// Null parameters stop the run before the message bar or cursor is changed.
			final SPOperationParameters rtParameters = oui.getRunTimeParams();
			if (rtParameters == null)
				return;

			String message = getApplication().getLocalName("Run Operation") +
			" " + oui.toString() + " " + getApplication().getLocalName("...");
			getApplication().setMessageBarMessage(message);

			getApplication().setCursorWait(runButton);
			
			// Queued onto a later turn of the event thread, after the message and wait cursor are
			// set. runOperation blocks that thread while a separate thread drives the progress
			// display, which is stopped once the call returns.
			SwingUtilities.invokeLater(new Runnable() {
				public void run () {
					SPOperationStatus status = null;
					
					GenericProcessMonitor operationMonitor = new GenericProcessMonitor("Operation", oui.toString());
					rtParameters.setMonitorable(operationMonitor);
					
					ProgressRunnable progressRunnable = new ProgressRunnable(getApplication(), operationMonitor);
					Thread thread = new Thread(progressRunnable);
					thread.start();

					status = dm.runOperation(rtParameters);
					
					progressRunnable.stop();

					oui.afterExecute(status);
					getApplication().setCursorDefault(runButton);
					getApplication().setMessageBarReset();
				}
			});

		}
	}

	/**
	 * After a year or version switch, the operation list is recomputed and the current operation
	 * is reset to its initial state.
	 */
	public void yearVersionChanged (SalaryPlanYear year,
			SalaryPlanVersion version) {
		setInitPosition();
		if (currentUI != null)
			currentUI.setInitState();
	}

	/**
	 * Adds the operations icon to every entry. Only list rows are opaque, so the closed combo's
	 * display, rendered with index -1, stays transparent.
	 */
	private class ComboBoxRenderer extends BasicComboBoxRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (c instanceof JLabel) {
				((JLabel)c).setIcon(getApplication().getImageManager().getImage(UIConstants.OPERATIONS_SMALL));
				((JLabel)c).setOpaque(index != -1);
			}
			return c;
		}
	}
}
