/*
 * Customises the project details report options: the constructor switches off the class-column and
 * group flags, the displayed columns are cut down to those whose id contains "year" in any case,
 * and the column list allows one selection. Object id 800 then reads and writes that single choice
 * through params.
 */
package com.zalvorio.AddIns.Cambridge.CapitalDetailReport;

import com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectDetailsReportUIManager;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;

import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class CambridgeCapitalReportUIManager extends ProjectDetailsReportUIManager
{
	public CambridgeCapitalReportUIManager()
	{
		super();
		setShowClassColumns(false);
		setShowGroups(false);
	}

	@Override
	protected Vector<ClassColumn> getDisplayedColumns()
	{
		// Removals are made on this copy, never on the collection the loop walks.
		Vector<ClassColumn> classColumns = new Vector<ClassColumn>(super.getDisplayedColumns()); // make a copy
		for (ClassColumn cc : super.getDisplayedColumns())
		{
			if (!cc.getColumnId().toLowerCase().contains("year"))
				classColumns.remove(cc);
		}
		return classColumns;
	}

	@Override
	protected JPanel createColumnsPanel()
	{
		JPanel panel = super.createColumnsPanel();
		classColumnsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return panel;
	}

	@Override
	public void updateObject(int objectId, Object object)
	{
		if (dataModel == null) return;
		switch (objectId)
		{
		case 800:
			// Cleared first, so null or a non-ClassColumn leaves no column selected.
			params.getClassColumns().clear();
			if (!(object instanceof ClassColumn)) return;
			params.getClassColumns().add((ClassColumn) object);
			break;
		default:
			super.updateObject(objectId, object);
		}
	}

	@Override
	public Object getObject(int objectId)
	{
		if (dataModel == null) return null;
		switch (objectId)
		{
		case 800:
			// Only the first stored column is reported; an empty list gives null.
			if (params.getClassColumns().isEmpty()) return null;
			return params.getClassColumns().get(0);
		default:
			return super.getObject(objectId);
		}
	}

}
