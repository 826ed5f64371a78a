/*
 * Edits a template table cell as plain text, styling the text field with the cell's own font and
 * colours each time an edit starts. A single click with any button other than the left one ends
 * the edit and, when actions have been supplied, opens their popup menu.
 */
package com.zalvorio.Client.Modules.UIShared.Template.Designer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class TemplateCellEditor extends BaseTextFieldCellEditor 
{
	private Application application;
	private TemplateColumnRowActions templateActions;


	public TemplateCellEditor(Application application)
	{
		super(application, null);

		this.application = application;
		
		// The listener is on the text field itself, so clicks are caught while the editor is
		// active.
		getTextField().addMouseListener(new CellEditorMouseAdapter());
	}


	public void setTemplateActions(TemplateColumnRowActions templateActions)
	{
		this.templateActions = templateActions;
	}


	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
	{
		Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		if (value instanceof TemplateCell)
		{
			TemplateCell cell = (TemplateCell) value;
			getTextField().setText(cell.getText());
			getTextField().setFont(cell.getFontAndColor().getFont());
			getTextField().setBackground(cell.getFontAndColor().getBackgroundColor());
			getTextField().setForeground(cell.getFontAndColor().getTextColor());
			// Selecting all the text means typing replaces the old content.
			getTextField().selectAll();
		}
		else
		{
			// Values that are not TemplateCells get the standard font on white with black text;
			// the field's text is not changed here.
			getTextField().setFont(Application.getInstance().getStandardFont());
			getTextField().setBackground(Color.white);
			getTextField().setForeground(Color.black);
		}
		return c;
	}
	
	
	private class CellEditorMouseAdapter extends MouseAdapter
	{	
		
		public void mouseClicked(MouseEvent e)
		{
			if (e.getClickCount() == 1 && !SwingUtilities.isLeftMouseButton(e))
			{
				// Editing stops before the menu opens, so the typed text is committed first.
				stopCellEditing();
				if (templateActions != null)
					templateActions.showPopupMenu();
			}
		}
		
		
	}


}
