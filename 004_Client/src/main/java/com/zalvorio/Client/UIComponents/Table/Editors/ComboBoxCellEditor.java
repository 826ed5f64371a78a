package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Edits a cell by choosing from a list in a searchable combo box. It may end the edit as soon as
 * the popup closes, so that one choice is one edit.
 */
public class ComboBoxCellEditor extends DefaultCellEditor implements PopupMenuListener
{
	private boolean forceEndEditWhenPopupCloses=false;

	public ComboBoxCellEditor(Vector items)
	{
		super(new SearchableComboBox(items));
		getComboBox().setFont(Application.getStandardFont());
		getComboBox().addPopupMenuListener(this);
	}

	public SearchableComboBox getComboBox()
	{
		return (SearchableComboBox)getComponent();
	}

	public void addPopupMenuListener(PopupMenuListener listener)
	{
		getComboBox().addPopupMenuListener(listener);
	}

	public void setForceEndEditWhenPopupCloses(boolean force)
	{
		forceEndEditWhenPopupCloses=force;
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		if (forceEndEditWhenPopupCloses) stopCellEditing();
	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}
}
