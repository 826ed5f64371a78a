/*
 * Exposes change notification so outside code can repaint a single row.
 */
package com.zalvorio.Client.Modules.Reporting.Navigator;

import javax.swing.DefaultListModel;

public class ReportListModel extends DefaultListModel
{
	public void renderItem(Object o, int index)
	{
		super.fireContentsChanged(o, index, index);
	}
}
