package com.zalvorio.Client.UIComponents.GoTo;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.General.GoTo;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * The button of a message's link: a click opens the target by creating the client class that the
 * link names, given the application.
 */
public class GoToButtonTableEditor extends ButtonEditor
{
	private Application application;
	private GoTo goTo;

	public GoToButtonTableEditor(Application application)
	{
		this.application=application;
		setIcon(application.getImageManager().getScaledIcon(application.getImage(UIConstants.DRILL_DOWN),80F));
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		goTo=value instanceof GoTo ? (GoTo)value : null;
		setTooltipText(goTo==null ? null : goTo.getToolTip());
		return super.getTableCellEditorComponent(table,value,isSelected,row,column);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		GoTo target=goTo;
		super.actionPerformed(e);
		if (target==null) return;
		try
		{
			Class.forName(target.getGoToClass()).getConstructor(Application.class).newInstance(application);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			application.Msg("The link cannot be opened");
		}
	}
}
