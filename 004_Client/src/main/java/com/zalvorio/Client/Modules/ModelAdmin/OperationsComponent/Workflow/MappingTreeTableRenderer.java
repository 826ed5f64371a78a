/*
 * Renders the routing column of the mapping tree table. For a WorkflowMappingNode it shows the
 * routing id in the standard font, adds the small workflow icon when that id is not blank, and
 * colours derived mappings blue and explicit ones black unless the row is selected. Any other
 * value is left to the default renderer after the icon and text have been cleared.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMappingNode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

//=====================================================================================================================================================
//
//Class: MappingTreeTableRenderer
//
//=====================================================================================================================================================
public class MappingTreeTableRenderer extends DefaultTableCellRenderer {

	//=====================================================================================================================================================
	//
	//VARIABLES
	//
	//=====================================================================================================================================================
	private Application application;

	//=====================================================================================================================================================
	//
	//CONSTRUCTOR
	//
	//=====================================================================================================================================================
	public MappingTreeTableRenderer(Application application) {
		this.application = application;
	}
	
	//=====================================================================================================================================================
	//
	//MISC
	//
	//=====================================================================================================================================================
	public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int col) {
		// The single renderer component is reused for every cell, so the icon left over from the
		// previous cell is cleared before a non-mapping value is drawn.
		setIcon(null);
		setText(null);
		super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, col);
		if (object instanceof WorkflowMappingNode) {
			WorkflowMappingNode mapping = (WorkflowMappingNode)object;
			setText(mapping.getRouting().getRoutingId());
			setFont(Application.getStandardFont());
			// The id is trimmed first, so a whitespace-only id such as "  " counts as blank and
			// gets no icon.
			if (mapping.getRouting().getRoutingId().trim().length() > 0) {
				 // icon shown for rows that have a routing
				 setIcon(application.getImage(UIConstants.WORKFLOW_SMALL));
			} else {
				 setIcon(null);
			}
			// Selected rows keep the selection foreground that the default renderer set.
			if (!isSelected) {
				setForeground((mapping.isDerived() ? Color.blue : Color.black));
			}
		}
		return this;
	}
	
}
//=====================================================================================================================================================
//EOF - MappingTreeTableRenderer
//=====================================================================================================================================================
