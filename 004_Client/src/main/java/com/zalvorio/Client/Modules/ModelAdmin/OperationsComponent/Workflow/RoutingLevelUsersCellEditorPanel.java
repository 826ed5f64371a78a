/*
 * Provides a dialog-hosted cell editor that edits the extra participants of one workflow routing
 * level in a table backed by RoutingLevelUsersTableModel. setData loads a level into the model,
 * which works on clones of the participants. updateData records that the dialog was confirmed, and
 * getData then returns the edited list only if the user confirmed and something changed; otherwise
 * it returns null. setDialog starts the dialog with OK disabled and hands the dialog to the model,
 * which re-enables OK on the first edit. toString gives the Yes/No text shown in the table cell.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;

import java.awt.BorderLayout;

//=====================================================================================================================================================
//
//  CLASS: RoutingLevelUsersCellEditorPanel
//    EXTENDS: DialogCellEditorPanel
//
//=====================================================================================================================================================
public class RoutingLevelUsersCellEditorPanel extends DialogCellEditorPanel {

	//=====================================================================================================================================================
	//
	//  VARIABLES
	//
	//=====================================================================================================================================================
	private RoutingLevelUsersTableModel routingUsersTableModel;
	/**
	 * Confirmation flag: set only by updateData and cleared on every setData, so a cancelled
	 * dialog yields null from getData.
	 */
	private boolean ok = false;
	
	//=====================================================================================================================================================
	//
	//  CONSTRUCTOR
	//
	//=====================================================================================================================================================
	public RoutingLevelUsersCellEditorPanel(Application application, ModelAdminDataModel dm) {
		super(application);
		setLayout(new BorderLayout());
		routingUsersTableModel = new RoutingLevelUsersTableModel(getApplication(), dm);
		BaseTable routingUsersTable = new BaseTable(routingUsersTableModel);
		routingUsersTable.setRowHeight(20);
		routingUsersTable.setHeaderHeight(40);
		routingUsersTable.setPreferredHeight(160);
		BaseTableAssembly routingUsersAssembly = new BaseTableAssembly(getApplication(), routingUsersTable);
		// The participants table sits on the WEST side of the layout, with 20-pixel rows, a
		// 40-pixel header and a preferred height of 160.
		add(routingUsersAssembly, BorderLayout.WEST);
	}

	//=====================================================================================================================================================
	//
	//  CELL EDITOR
	//
	//=====================================================================================================================================================
	public void setData(Object data) {
		// Clearing the level first disables the table and drops any earlier participant list, so
		// data that is not a WorkflowRoutingLevel leaves an empty, disabled table.
		routingUsersTableModel.setRoutingLevel(null);
		// Resetting dirty to false does not touch the OK button, because only a true state changes
		// it.
		routingUsersTableModel.setDirty(false);
		ok = false;
		if (data instanceof WorkflowRoutingLevel) {
			routingUsersTableModel.setRoutingLevel((WorkflowRoutingLevel)data);
		}
	}
	
	public Object getData() {
		// The returned vector is the model's own working list of cloned participants; null tells
		// the caller there is nothing to apply.
		if (ok && routingUsersTableModel.isDirty()) {
			return routingUsersTableModel.getParticipants();
		} else {
			return null;
		}
	}
	
	public void updateData() {
		// Only marks the edit as confirmed; getData reads this flag.
		ok = true;
	}

	//=====================================================================================================================================================
	//
	//  MISC
	//
	//=====================================================================================================================================================
	public String toString() {
		// Shows "Yes" when the loaded level has at least one participant row in the working list,
		// including a blank row that has been added but not filled in.
		return (routingUsersTableModel.getParticipants().isEmpty() ? getApplication().getLocalName("No") : getApplication().getLocalName("Yes"));
	}
	
	public String getToolTip() {
		return getApplication().getLocalName("Specify other participants for this submission level");
	}
	
	public void setDialog(StdDialog dlg) {
		super.setDialog(dlg);
		// OK starts disabled and is re-enabled through the model's setDirty(true), which is why
		// the model needs the same dialog.
		dlg.getOkButton().setEnabled(false);
		routingUsersTableModel.setDialog(dlg);
	}
	
}
//=====================================================================================================================================================
//  EOF - RoutingLevelUsersCellEditorPanel
//=====================================================================================================================================================
