/*
 * Turns an ElementItem value into display text and hands it to BaseTextFieldCellRenderer; any
 * other value passes through unchanged. Items that belong to a different element than
 * projectElement show only their description, unless displayElementId is set.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.Component;

import javax.swing.JTable;

public class ElementDescriptionCellRenderer extends BaseTextFieldCellRenderer {

	private Element projectElement;
	boolean displayElementId;

	public ElementDescriptionCellRenderer(Application application, 
			Element projectElement, boolean displayElementId) {
		super(application);
		this.projectElement = projectElement;
		this.displayElementId = displayElementId;
	}

	public Component getTableCellRendererComponent(javax.swing.JTable table,
			Object value, boolean isSelected, boolean hasFocus, 
			int row, int col) {

		if (value instanceof ElementItem) {
			ElementItem elementItem = (ElementItem) value;
			// Items of projectElement, and every item when displayElementId is set, show the
			// masked item and description joined by a space and trimmed. For example, "A-01" with
			// "Pump" gives "A-01 Pump", and "A-01" with a blank description gives "A-01".
			if (!elementItem.getElement().equals(projectElement) && 
					!displayElementId) {
				// A description of only spaces counts as empty, so the masked item is shown
				// instead.
				if (elementItem.getDescription().trim().length() == 0)
					 value = elementItem.getMaskedElementItem();
				else
					value = elementItem.getDescription();
			}
			else
				value = (elementItem.getMaskedElementItem() + " " + elementItem.getDescription()).trim();					
		}

		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	}
}
