/*
 * Builds the client dialog for the budget rollover, in which the user picks only the source
 * version. The target version, class and year are fixed by the routine and shown as labels.
 * getRunTimeDialogPanel must run first, because it creates the panel that setRunTimeDialog and
 * getRunTimeParameters use. The panel turns the combo selection into a fresh BudgetRollParams for
 * the server side. There are no static parameters.
 */
package com.zalvorio.AddIns.Waterloo.BudgetRollover;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class BudgetRollUI implements AddInRoutineUI {
	
	/**
	 * Set only by getRunTimeDialogPanel; the later calls dereference it, so they assume that
	 * method returned a panel.
	 */
	private RunTimeParamsPanel runTimeParamsPanel;
	/**
	 * Kept so the panel can reach the dialog's OK button; while it is null, setOKButton does
	 * nothing.
	 */
	private StdDialog dlg;

	public boolean isRunTimeParameters(AddInRoutine addInRoutine) {
		return true;
	}

	public boolean isStaticParameters(AddInRoutine addInRoutine) {
		return false;
	}

	public JPanel getRunTimeDialogPanel(Application application, AddInRoutine addInRoutine) {
		// The routine must be set to the class that equals a ClassOutline built from "Budget".
		// Otherwise the user is told, and null is returned with no panel built.
		if (! addInRoutine.getVersionClassYear().getClassOutline().equals(new ClassOutline("Budget"))) {
			application.Msg("Wrong class set for addin - should be Budget");
			return null;
		}
		runTimeParamsPanel = new RunTimeParamsPanel(application, addInRoutine);
		return runTimeParamsPanel;
	}
	
	public JPanel getStaticDialogPanel(Application application, AddInRoutine addInRoutine) {
		return null;
	}

	public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine) {
		return runTimeParamsPanel.getRunTimeParameters();
	}
	
	public AddInRoutineStaticParams getStaticParameters(Application application, AddInRoutine addInRoutine) {
		return null;
	}

	/**
	 * The dialog is stored before setOKButton runs, because that method returns early while dlg is
	 * null.
	 */
	public void setRunTimeDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg) {
		this.dlg = dlg;
		runTimeParamsPanel.setOKButton();
	}

	public void setStaticDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg) {
	}

	public void processPostAddInRoutine(Application application, AddInRoutine addInRoutine) {
	}


	private class RunTimeParamsPanel extends JPanel {

		private Application application;
		private AddInRoutine addInRoutine;

		private JComboBox versionsCombo;

		/**
		 * getData must run before setupPanel, since setupPanel adds the combo that getData
		 * creates.
		 */
		public RunTimeParamsPanel(Application application, AddInRoutine addInRoutine) {
			this.application = application;
			this.addInRoutine = addInRoutine;

			getData();
			setupPanel();
			// A routine with no params, or with params of another type, gets a fresh
			// BudgetRollParams so the cast below cannot fail.
			if (! (addInRoutine.getRunTimeParams() instanceof BudgetRollParams)) {
				addInRoutine.setRunTimeParams(new BudgetRollParams());
			}
			BudgetRollParams runTimeParams = (BudgetRollParams)addInRoutine.getRunTimeParams();
			setInitalStates(runTimeParams, addInRoutine);
		}

		private void getData() {

			ModelAdminTransactions mat = new ModelAdminTransactions(application);
			List < Version > versions = mat.getVersions(application.getMainPipe(), false).getAllVersions();

			// Source version combo, preselecting the routine's own version
			versionsCombo = ComponentFactory.createFixedSizeComboBox(200, 20, new Vector(versions));
			// indexOf matches the routine's own version by equals. If it is not found, the first
			// version is selected. If the list is empty, nothing is selected and the index stays
			// -1.
			int i = versions.indexOf(addInRoutine.getVersionClassYear().getVersion());
			if (i >= 0) {
				versionsCombo.setSelectedIndex(i);
			} else {
				if (versions.size() > 0) {
					versionsCombo.setSelectedIndex(0);
				}
			}
		}

		private void setupPanel() {

			// Components are added row by row into a 4 by 3 grid: a header row of filler, Source
			// and Target, then a row each for Version, Class and Year with a label, the source
			// value and the target value.
			setLayout(new SpringLayout());
			setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Budget Rollover")));

			// Empty filler for the top-left grid cell
			add(ComponentFactory.createRA(0,0));
			
			JLabel sourceLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Source"), 50, 20, JLabel.CENTER, false);
			JLabel targetLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Target"), 50, 20, JLabel.CENTER, false);
			sourceLabel.setFont(CommonUtilities.standardFontBold);
			targetLabel.setFont(CommonUtilities.standardFontBold);

			add(sourceLabel);
			add(targetLabel);
			
			// Setup gui components
			add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Version"), 50, 20, JLabel.LEFT, false));
			add(versionsCombo);
			
			// The target version is always the routine's own version, shown read-only.
			add(ComponentFactory.createFixedSizeLabel(addInRoutine.getVersionClassYear().getVersion().getVersionId(), 200, 20, JLabel.LEFT, false));

			add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Class"), 50, 20, JLabel.LEFT, false));
			add(ComponentFactory.createFixedSizeLabel(addInRoutine.getVersionClassYear().getClassOutline().getClassId(), 150, 20, JLabel.LEFT, false));

			// Source and target show the same class, so the rollover stays within one class.
			add(ComponentFactory.createFixedSizeLabel(addInRoutine.getVersionClassYear().getClassOutline().getClassId(), 150, 20, JLabel.LEFT, false));
			
			add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Year"), 50, 20, JLabel.LEFT, false));
			// The source year is one before the routine's year; for a routine year of 2025 the row
			// reads 2024 then 2025.
			add(ComponentFactory.createFixedSizeLabel(addInRoutine.getVersionClassYear().getYear().getOffsetYear(-1).getYear(), 150, 20, JLabel.LEFT, false));
			add(ComponentFactory.createFixedSizeLabel(addInRoutine.getVersionClassYear().getYear().getYear(), 150, 20, JLabel.LEFT, false));
			
			// Twelve components were added, which fill 4 rows of 3 exactly; a mismatch would break
			// the grid.
			SpringUtilities.makeCompactGrid(this, 4, 3, 4, 4, 4, 4);
			
		}

		public void setInitalStates(BudgetRollParams runTimeParams, AddInRoutine addInRoutine) {
		}

		private boolean isDataValid() {
			return true;
		}

		/**
		 * isDataValid always returns true, so once a dialog is attached its OK button is enabled.
		 */
		private void setOKButton() {
			if (dlg == null) return;
			dlg.getOkButton().setEnabled(isDataValid());
		}

		public AddInRoutineRunTimeParams getRunTimeParameters() {
			BudgetRollParams runTimeParams = new BudgetRollParams();
			// With no selection, the new params keep the placeholder version as their source.
			if (versionsCombo.getSelectedIndex() >= 0) {
				runTimeParams.setSourceVersion((Version)versionsCombo.getSelectedItem());
			}
			return runTimeParams;
		}
	}	
}
