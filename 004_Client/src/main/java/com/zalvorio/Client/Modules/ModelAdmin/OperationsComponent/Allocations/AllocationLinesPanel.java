package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

//=========================================================================================
//
//!Class AllocationLinesPanel
/**
 * The allocation lines panel lists the details of the allocation lines that have been created.
 * @param application The parent application
 * @param componentId The component id of this component
 * @param wiredDataModel The wired data model passed into the panel
 * @param dataModel The data model
 *
 */

public class AllocationLinesPanel extends JPanel implements WiredComponent {

	private AllocationLinesTableModel tableModel;
	private int componentId;
	private Application application;
	private ModelAdminDataModel dataModel;
	private AllocationWiredDataModel wiredDataModel;

	public AllocationLinesPanel(Application application, int componentId, AllocationWiredDataModel wiredDataModel, ModelAdminDataModel dataModel) {
		super(new BorderLayout());
		this.componentId = componentId;
		this.application = application;
		this.wiredDataModel = wiredDataModel;
		this.dataModel = dataModel;
		resetTable(null);
	}
	
	/**
	 * The panel is rebuilt from scratch each time, with a new table model. Callers holding the old
	 * table model keep a stale one.
	 */
	public void resetTable(Allocation allocation) {
		removeAll();
		tableModel = new AllocationLinesTableModel(application, dataModel, wiredDataModel, allocation);
		BaseTable table = new BaseTable(tableModel);
		// Each header row gets 20 pixels, so a 2-row header is 40 pixels high.
		table.setHeaderHeight(tableModel.getHeaderRowNumber()*20);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setAutoResizeMode(BaseTable.AUTO_RESIZE_OFF);
		table.setPreferredHeight(120);
		
		BaseTableAssembly assembly = new BaseTableAssembly(application, table);
		// The first cell is selected only when there is an allocation to list; for null the table
		// is left without a selection.
		if (allocation != null) {
			table.setSelectedCell(0,0);
		}
		add(assembly, BorderLayout.WEST);
		revalidate();
		repaint();
	}


	/* (non-Javadoc)
	 * @see WiredComponent#updateModelFromComponent()
	 */
	public void updateModelFromComponent() {
		// nothing to do
		
	}

	/* (non-Javadoc)
	 * @see WiredComponent#updateComponentFromModel()
	 */
	public void updateComponentFromModel() {
		// nothing to do
		
	}

	/* (non-Javadoc)
	 * @see WiredComponent#getDataModel()
	 */
	public WiredDataModel getDataModel() {
		return wiredDataModel;
	}

	/* (non-Javadoc)
	 * @see WiredComponent#getBaseComponentId()
	 */
	public int getBaseComponentId() {
		return componentId;
	}

	/* (non-Javadoc)
	 * @see WiredComponent#getBaseComponent()
	 */
	public JComponent getBaseComponent() {
		return this;
	}
	
	/**
	 * Sets the enabled state of the wired component to true or false
	 * @param state The enabled state
	 */
	public void setEnabled(boolean state) {
		// This acts on the table held by the current table model, so it does not carry over after
		// resetTable replaces it, and the panel's own enabled state is left unchanged.
		tableModel.getBaseTable().setEnabled(state);	
	}


	/**
	 * @return the tableModel
	 */
	public AllocationLinesTableModel getTableModel() {
		return tableModel;
	}

}
