/*
 * Builds the run-time dialog for the forecast transfer: an Organization tree to pick nodes from
 * and a combo of forecast years one to three years after the routine's year. On request it packs
 * these choices into ForecastTransferParams. getRunTimeDialogPanel creates the widgets and
 * setRunTimeDialog hands over the dialog, and they can come in either order. This works because
 * setDlgButtonState returns early without a dialog and treats missing widgets as nothing chosen.
 * Listeners on both widgets re-run it on every change, so OK is enabled only while a year and at
 * least one node are chosen. Static parameters are not offered.
 */
package com.zalvorio.AddIns.UCSC.ForecastTransfer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPageSelection.ReportPageSelectionPanel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeSet;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class ForecastTransferUI implements AddInRoutineUI {

	/**
	 * Created in getRunTimeDialogPanel. Until then it is null, which setDlgButtonState treats as
	 * no selection.
	 */
	private ReportPageSelectionPanel nodeSelectionPanel;
	private JComboBox yearsCombo;
	/**
	 * Dialog whose OK button is toggled; it stays null until setRunTimeDialog is called.
	 */
	private StdDialog dlg;

	public ForecastTransferUI() {
	}

	// not used
	public void setStaticDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg) {
	}

	// not used
	public boolean isStaticParameters(AddInRoutine addInRoutine) {
		// Static parameters are not offered, so the static methods return null or do nothing.
		return false;
	}

	// not used
	public AddInRoutineStaticParams getStaticParameters(Application application, AddInRoutine addInRoutine) {
		return null;
	}

	// not used
	public JPanel getStaticDialogPanel(Application application, AddInRoutine addInRoutine) {
		return null;
	}

	public void setRunTimeDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg) {
		this.dlg = dlg;
		// Applies the button state at once, so OK matches the current choices as soon as the
		// dialog is known.
		setDlgButtonState();

	}

	public boolean isRunTimeParameters(AddInRoutine addInRoutine) {
		// Always true: this routine collects run-time parameters on every run.
		return true;
	}

	/**
	 * Fetches the trees, finds Organization, and builds a node selection panel for it. It then
	 * adds a row with the source year and a forecast-year combo, and wires both widgets to the
	 * button-state check.
	 */
	public JPanel getRunTimeDialogPanel(Application application, AddInRoutine addInRoutine) {
		application.setCursorWait();

		// retrieve Organizations tree
		ModelAdminTransactions mat =  new ModelAdminTransactions(application);
		TreeSet treeSet = mat.getTrees(application.getMainPipe());

		Tree tree = new Tree("Organization");
		// Looks the tree up by equality. If there is no match, the new Tree named Organization is
		// used as it stands.
		int i = treeSet.getTrees().indexOf(tree);
		if (i >= 0)
			tree = treeSet.getTrees().get(i);

		// setup selection list
		ReportPageSelection selection = new ReportPageSelection(null);
		selection.setTree(tree);
		selection.setSelectionType(2);
		selection.setInitialExpandState(1);

		nodeSelectionPanel = new ReportPageSelectionPanel(application, selection);
		nodeSelectionPanel.setSelectionListType(0);
		nodeSelectionPanel.loadSelectionItems(new ReportingDataModel(application, null));
		nodeSelectionPanel.setPreferredSize(new Dimension(400, 400));
		nodeSelectionPanel.enter();
    // The panel's title border shows the tree id.
    nodeSelectionPanel.setBorder(ComponentFactory.createStandardTitledBorder(tree.getTreeId()));

		// The wait cursor spans only the tree fetch and panel load above.
		application.setCursorDefault();

		// get next year as default in list for year combo
		Box years = new Box(BoxLayout.X_AXIS);
		years.setBorder(ComponentFactory.createStandardTitledBorder("Years"));
		years.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Source Year"), 100, 20, SwingConstants.LEFT, false));
		years.add(ComponentFactory.createRA(5, 5));
		years.add(ComponentFactory.createFixedSizeLabel(addInRoutine.getVersionClassYear().getYear().getYear(), 50, 20, SwingConstants.LEFT, false));
		years.add(ComponentFactory.createRA(5, 5));
		years.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Forecast Year"), 100, 20, SwingConstants.LEFT, false));

		// create list of forecast years- 1,2,3 years out
		Vector<String> yearsList = new Vector<String>();
		String sourceYear = addInRoutine.getVersionClassYear().getYear().getYear();
		// Only an all-digit source year produces choices. For example, 2024 gives 2025, 2026 and
		// 2027, while any other value leaves the list empty.
		if (CommonUtilities.isAllNumerics(sourceYear)) {
			for (int y = 1; y <= 3; y++) {
				String year = new Integer(Integer.parseInt(sourceYear)+y).toString();
				yearsList.add(year);
			}
		}

		yearsCombo = ComponentFactory.createFixedSizeComboBox(75, 20, yearsList);
		// With no years the combo is disabled and its selected index stays -1, which keeps OK
		// disabled.
		if (yearsList.isEmpty()) {
			yearsCombo.setEnabled(false);
		}
		else {
			// The first entry, one year out, is the default.
			yearsCombo.setSelectedIndex(0);
		}

		years.add(ComponentFactory.createRA(5, 5));
		years.add(yearsCombo);

		JPanel panel = new JPanel(new BorderLayout(2, 2));

		panel.add(years, BorderLayout.NORTH);
		panel.add(nodeSelectionPanel, BorderLayout.CENTER);

		// The listener is added after the default selection is set, so setting that default
		// triggers no button update.
		yearsCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setDlgButtonState();
			}} );

		// Any change to the tree selection re-checks whether OK may be enabled.
		nodeSelectionPanel.getTreeDiagram().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				setDlgButtonState();
			}
		});

		return panel;
	}

	private void setDlgButtonState() {
		if (dlg == null)
			return;

		// OK needs both a selected year and a non-empty run-time node selection.
		if (yearsCombo == null || yearsCombo.getSelectedIndex() < 0 ||
				nodeSelectionPanel == null || nodeSelectionPanel.getReportPageSelection().getRunTimeTreeNodeSelections().isEmpty())
			dlg.getOkButton().setEnabled(false);
		else
			dlg.getOkButton().setEnabled(true);
	}

	/**
	 * Reads the live widgets, so getRunTimeDialogPanel must have run first. The base year comes
	 * from the routine, not from the dialog.
	 */
	public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine) {
		ForecastTransferParams params = new ForecastTransferParams();
		params.setBaseYear(addInRoutine.getVersionClassYear().getYear().getYear());
		// A year is selected here whenever OK was enabled, because the button rule requires a
		// selected index of 0 or more.
		params.setForecastYear(yearsCombo.getSelectedItem().toString());
		params.setSelectedNodes(nodeSelectionPanel.getReportPageSelection().getRunTimeTreeNodeSelections());
		return params;
	}

	/**
	 * Nothing to do after the routine runs.
	 */
	public void processPostAddInRoutine(Application application,	AddInRoutine addInRoutine) {
	}


}
