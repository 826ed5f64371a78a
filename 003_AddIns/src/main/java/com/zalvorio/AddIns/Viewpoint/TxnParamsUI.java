package com.zalvorio.AddIns.Viewpoint;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Viewpoint Data Import UI Class
 */
public class TxnParamsUI implements AddInRoutineUI {
	
	/**
	 * Holds the panel built by the latest getStaticDialogPanel call; getStaticParameters reads
	 * from it, so it stays null until a setup dialog has been opened.
	 */
	private TxnParamsPanel paramsPanel;
	
	/*
	 * Static Parameter Methods
	 */	
	/*
	 * Used by the dialog service to determine whether there are static parameters to display
	 * for a set up dialog.
	 * 
	 * @param addInRoutine AddInRoutine - the current routine
	 * @return boolean - true if there are static parameters
	 */
	public boolean isStaticParameters(AddInRoutine addInRoutine) {
		return true;
	}
	
	/*
	 * Used by the dialog service to retrieve a panel to display on the setup dialog
	 * which allows the user to change the static parameters of an AddIn routine
	 * 
	 * @param application Application - client application object
	 * @param addInRoutine AddInRoutine - AddIn Routine object for which setup parameters are requested 
	 * @return JPanel - the panel holding the static parameters
	 */
	public JPanel getStaticDialogPanel(Application application, AddInRoutine addInRoutine) {
		paramsPanel = new TxnParamsPanel(application, addInRoutine);
		return paramsPanel;
	}	
	
	/*
	 * Used by the dialog service to retrieve the static parameters from a routine
	 * setup dialog and put the parameter values into the AddInRoutine object
	 * 
	 * @param application Application - client application object
	 * @param addInRoutine AddInRoutine - AddIn Routine object for which setup parameters are requested 
	 * @return AddInRoutineStaticParams - The static parameters of the routine, or null if no panel was created
	 */
	public AddInRoutineStaticParams getStaticParameters(Application application, AddInRoutine addInRoutine) {
		// Null is returned when no panel has been built yet.
		return paramsPanel == null ? null : paramsPanel.getParameters();
	}
	
	/*
	 * Used by the dialog service to set flags in the dialog. Nothing to set here.
	 * 
	 * @param application Application - client application object
	 * @param addInRoutine AddInRoutine - AddIn Routine object for which setup parameters are requested 
	 * @param dlg StdDialog the dialog object
	 */
	public void setStaticDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg)  {
	}
	
	/*
	 * Used by the dialog service to set flags in the run-time dialog. Nothing to set here.
	 * 
	 * @param application Application - client application object
	 * @param addInRoutine AddInRoutine - the current routine
	 * @param dlg StdDialog the dialog object
	 */
	public void setRunTimeDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg) {
	}
			
	/*
	 * End Static Parameter Methods
	 */
	
	/*
	 * Begin Run Time Parameter Methods
	 */
	 
	/*
	 * Used by the dialog service to determine whether there are run-time parameters to display
	 * for a dialog. This routine has none.
	 * 
	 * @param addInRoutine AddInRoutine - the current routine
	 * @return boolean - true if there are run-time parameters
	 */
	public boolean isRunTimeParameters(AddInRoutine addInRoutine) {
		return false;
	}

	/*
	 * Used by the dialog service to retrieve a panel for the run-time parameters of an AddIn routine
	 * 
	 * @param application Application - client application object
	 * @param addInRoutine AddInRoutine - AddIn Routine object for which parameters are requested 
	 * @return JPanel - always null, there are no run-time parameters
	 */
	public JPanel getRunTimeDialogPanel(Application application, AddInRoutine addInRoutine) {
		return null;
	}

	/*
	 * Used by the dialog service to retrieve the run-time parameters from a routine dialog
	 * 
	 * @param application Application - client application object
	 * @param addInRoutine AddInRoutine - AddIn Routine object for which parameters are requested 
	 * @return AddInRoutineRunTimeParams - always null, there are no run-time parameters
	 */
	public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine) {
		return null;
	}

	/*
	 * Invoked once the routine setup dialog is shut down
	 * @param application Application - client application object
	 * @param addInRoutine AddInRoutine - the current routine
	 */
	public void processPostAddInRoutine(Application application, AddInRoutine addInRoutine) {
	}
	

	/**
	 * SUBCLASS TxnParamsPanel
	 * This subclass is a JPanel used by the above addin routine to collect and retrieve static parameters via a dialog
	 */
	private class TxnParamsPanel extends JPanel {		
		
		private Application application;
		private AddInRoutine addInRoutine;		
		JComboBox summaryTypes;
		/**
		 * Six checkboxes, indexed in the order revenue, expense, equity, asset, liability,
		 * statistical; setInitialStates and getParameters rely on that order.
		 */
		JCheckBox[] natAcctTypes = new JCheckBox[6];
		
		@SuppressWarnings("unused")
		private TxnParamsPanel() {}
		
		/*
		 * Constructor
		 */
		public TxnParamsPanel(Application application, AddInRoutine addInRoutine) {
			this.application = application;
			this.addInRoutine = addInRoutine;
			// Components must exist before setInitialStates touches them.
			setupPanel();	
			
			/*
			 * If no static params of our type exist yet for this routine, start from the defaults
			 */
			if (!(addInRoutine.getStaticParams() instanceof TxnParamsStaticParams)) {
				// The defaults are stored on the routine itself, so getParameters can later cast
				// getStaticParams without a type check.
				addInRoutine.setStaticParams(new TxnParamsStaticParams());
			}
			
			TxnParamsStaticParams staticParams = (TxnParamsStaticParams)addInRoutine.getStaticParams();
			
			setInitialStates(staticParams);
		}
				
		/*
		 * Setup Panel
		 */
		private void setupPanel() {
			/* 
			 * Style Panel
			 */
			
			this.setLayout(new SpringLayout());
			this.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Set Transaction Import Parameters")));

			/* 
			 * Setup the summary type (details, summarized, details with id, summarized with id)
			 */
			Box b = new Box(BoxLayout.X_AXIS); 
			b.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Summary Level"), 80, 20, JLabel.LEFT, false));
			// The list position is the stored summary type: 0 details, 1 summarized, 2 details
			// with id, 3 summarized with id. Reordering these entries changes what saved values
			// mean.
			Vector<String> ss = new Vector<String>();
			ss.add(application.getLocalName("Details"));
			ss.add(application.getLocalName("Summarized"));
			ss.add(application.getLocalName("Details with Txn id info in Description"));
			ss.add(application.getLocalName("Summarized with Txn id info in Description"));
			summaryTypes= ComponentFactory.createFixedSizeComboBox(250, 20, ss);
			b.add(summaryTypes);
			add(b);
			
			/* 
			 * Setup check boxes for natural account types to be imported
			 */
			natAcctTypes[0] = ComponentFactory.createFixedSizeCheckBox(250, 20, application.getLocalName("Revenue"));
			natAcctTypes[1] = ComponentFactory.createFixedSizeCheckBox(250, 20, application.getLocalName("Expense"));
			natAcctTypes[2] = ComponentFactory.createFixedSizeCheckBox(250, 20, application.getLocalName("Equity"));
			natAcctTypes[3] = ComponentFactory.createFixedSizeCheckBox(250, 20, application.getLocalName("Asset"));
			natAcctTypes[4] = ComponentFactory.createFixedSizeCheckBox(250, 20, application.getLocalName("Liability"));
			natAcctTypes[5] = ComponentFactory.createFixedSizeCheckBox(250, 20, application.getLocalName("Statistical"));
			
			
			// The bound 5 must match the size of natAcctTypes.
			for (int i = 0; i<=5; i++) {
				this.add(natAcctTypes[i]);
			}
			
			// Seven rows in one column: the summary box plus the six checkboxes; this count has to
			// change if a component is added.
			SpringUtilities.makeCompactGrid(this, 7, 1, 2, 2, 2, 2);  
		}

		/*
		 * Set the initial state of the form objects using data stored in the static parameters
		 */
		private void setInitialStates(TxnParamsStaticParams params) {
			// The stored summary type is used directly as a combo index, so it has to lie between
			// 0 and 3.
			summaryTypes.setSelectedIndex(params.getSummaryType());
			natAcctTypes[0].setSelected(params.isRevenue());
			natAcctTypes[1].setSelected(params.isExpense());
			natAcctTypes[2].setSelected(params.isEquity());
			natAcctTypes[3].setSelected(params.isAsset());
			natAcctTypes[4].setSelected(params.isLiability());
			natAcctTypes[5].setSelected(params.isStatistical());
		}
		
		/*
		 * Retrieve Parameter Data defined above
		 */
		public AddInRoutineStaticParams getParameters() {
			// Writes into the routine's own params object instead of a new one, so the routine
			// sees the changes even before this value is returned.
			TxnParamsStaticParams 	parameters = (TxnParamsStaticParams)addInRoutine.getStaticParams();
			
			// With nothing selected the combo gives -1, and that value would be stored as is.
			parameters.setSummaryType(summaryTypes.getSelectedIndex());
			parameters.setRevenue(natAcctTypes[0].isSelected());
			parameters.setExpense(natAcctTypes[1].isSelected());
			parameters.setEquity(natAcctTypes[2].isSelected());
			parameters.setAsset(natAcctTypes[3].isSelected());
			parameters.setLiability(natAcctTypes[4].isSelected());
			parameters.setStatistical(natAcctTypes[5].isSelected());
			
			return parameters;
		}
	}
}
