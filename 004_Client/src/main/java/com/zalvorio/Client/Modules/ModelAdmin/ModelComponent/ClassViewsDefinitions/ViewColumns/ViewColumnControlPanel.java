/*
 * Edits a view column's display and update flags through seven checkboxes bound to the view
 * definition's wiring. setupPanel must run first, because it builds the checkbox fields through
 * createControlsPanel and places them in a scrollable single-cell grid. setViewColumn then swaps
 * in a column, refreshes the wired components and recomputes which boxes may be used. After that
 * recomputation the shared table model is asked to refresh its current row.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

public class ViewColumnControlPanel extends ViewAbstractPanel {
	
	/**
	 * Column being edited; null leaves the whole panel disabled.
	 */
	private ViewColumn viewColumn;
	/**
	 * May be null; when present it is refreshed after each state recomputation.
	 */
	private ViewColumnsTableModel tableModel;
	private JCheckBox columnHideForBalance;
	private JCheckBox columnHideForLine;
	private JCheckBox cfwdTotalsFromLineToBalance;
	private JCheckBox rollupColumnAmts;
	private JCheckBox updateableLineItem;
	private JCheckBox updateableBalance;
	private JCheckBox allowVerticalCellExpansionText;

	public ViewColumnControlPanel(Application application, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel, ViewColumnsTableModel tableModel) {
		super(application, wiring, dataModel);
		this.tableModel = tableModel;
	}
	
	public void setViewColumn(ViewColumn viewColumn) {
		this.viewColumn = viewColumn;
		updateWiredComponents();
		setComponentStates();
	}

	public void setupPanel() {
		JPanel containerPanel = new FocusTraversalPanel(new SpringLayout());
		JScrollPane sp = ComponentFactory.createTopLeftScrollPane(containerPanel);
		add(sp, BorderLayout.CENTER);
		containerPanel.add(createControlsPanel());
		// A 1x1 grid offset 2 pixels right and 6 down with no padding, so the controls sit near
		// the top-left of the scroll pane.
		SpringUtilities.makeCompactGrid(containerPanel, 1, 1,	2, 6, 0, 0);
	}
	
	
	
	private JPanel createControlsPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(ComponentFactory.createStandardTitledBorder(""));
		panel.setLayout(new SpringLayout());
		
		columnHideForBalance = new JCheckBox(getApplication().getLocalName("Hide column for balances"));
		columnHideForLine = new JCheckBox(getApplication().getLocalName("Hide column for line items"));
		cfwdTotalsFromLineToBalance = new JCheckBox(getApplication().getLocalName("Carry forward line totals to balances"));
		rollupColumnAmts = new JCheckBox(getApplication().getLocalName("Rollup / subtotal columns"));
		updateableLineItem = new JCheckBox(getApplication().getLocalName("Line item updateable"));
		updateableBalance = new JCheckBox(getApplication().getLocalName("Balance updateable"));
		allowVerticalCellExpansionText = new JCheckBox(getApplication().getLocalName("Allow text cells to expand vertically"));
		
		// Every box gets a fixed 200x17 size; on screen the balance-updateable box comes before
		// the line-item-updateable box, unlike the wiring order below.
		panel.add(ComponentFactory.createFixedSizeComponent(200, 17, columnHideForBalance));
		panel.add(ComponentFactory.createFixedSizeComponent(200, 17, columnHideForLine));
		panel.add(ComponentFactory.createFixedSizeComponent(200, 17, cfwdTotalsFromLineToBalance));
		panel.add(ComponentFactory.createFixedSizeComponent(200, 17, rollupColumnAmts));
		panel.add(ComponentFactory.createFixedSizeComponent(200, 17, updateableBalance));
		panel.add(ComponentFactory.createFixedSizeComponent(200, 17, updateableLineItem));
		panel.add(ComponentFactory.createFixedSizeComponent(200, 17, allowVerticalCellExpansionText));
		// Seven rows by one column, which must match the seven boxes added above or the grid
		// layout fails.
		SpringUtilities.makeCompactGrid(panel, 7, 1, 0,0, 0,0);
		// Each number links one box to its value in the wiring; these ids are not consecutive, so
		// add new boxes with their own id.
		addWiredComponent(columnHideForBalance, 316);
		addWiredComponent(columnHideForLine, 317);
		addWiredComponent(cfwdTotalsFromLineToBalance, 318);
		addWiredComponent(rollupColumnAmts, 371);
		addWiredComponent(updateableLineItem, 319);
		addWiredComponent(updateableBalance, 320);
		addWiredComponent(allowVerticalCellExpansionText, 310);
		return panel;
	}

	/**
	 * Left empty because this panel has no list-backed controls to fill.
	 */
	public void setComponentLists() {
		return;
	}

	public void setComponentStates() {
		// column type 9 is never editable here
		if ((!getWiring().isEditable()) || (viewColumn == null) || (viewColumn.getColumnType() == 9)) {
			setEnabled(false);
			return;
		}
		setEnabled(true);

		// Carry-forward and rollup apply only to numeric columns.
		if (!viewColumn.isNumericColumn()) {
			cfwdTotalsFromLineToBalance.setEnabled(false);
			rollupColumnAmts.setEnabled(false);
		}

		ClassColumn cc = viewColumn.getClassColumn();
		// only column type 0 is backed by a class column
		if  (viewColumn.getColumnType() == 0) {
			// Vertical expansion needs a class column whose col type is 1 and whose text mask is
			// blank, e.g. a mask of "  " still counts as blank after trim.
			if ((cc == null) || (cc.getColType() != 1) || (cc.getTextMask().trim().length() > 0)) {
				allowVerticalCellExpansionText.setEnabled(false);
			}
			// Line-item updating needs permission at all three levels: class column, view control
			// and class outline; if only the view control forbids edits, the box is still
			// disabled.
			if ((cc == null) || (!cc.isAllowUpdateLines()) ||
					(!viewColumn.getView().getViewDefinition().getViewControl().isAllowLineItemEdits()) ||
					(!viewColumn.getView().getClassOutline().isAllowUpdateLines())) {
				updateableLineItem.setEnabled(false);
			}
			if ((cc == null) || (!cc.isAllowUpdateHeader()) ||
					(!viewColumn.getView().getViewDefinition().getViewControl().isAllowBalanceEdits()) ||
					(!viewColumn.getView().getClassOutline().isAllowUpdateHeader())) {
				updateableBalance.setEnabled(false);
			}
		
		}
		else {
			// Without a backing class column, none of the update or expansion flags can apply.
			allowVerticalCellExpansionText.setEnabled(false);
			updateableLineItem.setEnabled(false);
			updateableBalance.setEnabled(false);
		}
		allowVerticalCellExpansionText.setEnabled(false);
		allowVerticalCellExpansionText.setEnabled(false);
		// Runs only after the states are set, so the table row reflects the current column.
		if (tableModel != null) {
			tableModel.updateCurrentRow();
		}
	}
}
