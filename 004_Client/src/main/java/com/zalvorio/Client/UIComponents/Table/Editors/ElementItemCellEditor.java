/*
 * Edits a table cell by picking one of an Element's ElementItems from a combo box whose popup is a
 * table of them. The incoming cell value, either an ElementItem or a String used to build one,
 * selects the matching item, and the first item is the default. getCellEditorValue maps the chosen
 * index back into the element's item list. Choosing an item or closing the popup ends editing and
 * returns focus to the table.
 */
package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewElementItemTableModel;
import com.zalvorio.Client.UIComponents.ComboBox.TableComboBox.JTableComboBox;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * this is a table cell editor that is rendered as JComboBox whose items are the ElementItem objects
 * of an element
 */
@SuppressWarnings("serial")
public class ElementItemCellEditor extends DefaultCellEditor implements ActionListener, PopupMenuListener {
	private Element element;
	private ViewElementItemTableModel viewElementItemTableModel;//this is the model for the JTableComboBox
	private JTableComboBox combo;
	private JTable table;
	/**
	 * Any exception thrown while building the combo is swallowed. combo then stays null, so
	 * getTableCellEditorComponent returns a blank JLabel and getCellEditorValue returns null.
	 */
	public ElementItemCellEditor(Application application, Element element) {
		super(new JComboBox());

		this.element = element;
		viewElementItemTableModel = new ViewElementItemTableModel(application, element);
		try {
			combo = new JTableComboBox(application, viewElementItemTableModel,1);
			editorComponent = combo;
			// The first column is sized to fit maxLength + 1 characters in the standard font, with
			// a minimum of 50 pixels. For example, a computed 38 becomes 50.
			int maxWidth = element.getMaxLength();
			Font font = Application.getStandardFont();
			int w = CommonUtilitiesClient.getDisplayWidthForMaskedString(maxWidth+1, font, element.isMasked(), element.getMask());
			if (w < 50)
				w = 50;

			int[]  cw = new int[2];
			//first column width is the max of this element
			cw[0] = w;
			cw[1] = 250;

			combo.setTableSize(cw, 0, 18, 15);
			combo.setShowTableHeaders(false);

			// With fewer than 50 items, the first column sized above is removed.
			if (combo.getItemCount() < 50)
				combo.removeTableColumn(0);

			setBorderColor(Color.blue);

			combo.setToolTipText(element.toString());

			// Sets the client property that Swing's combo box UI checks for combos used as table
			// cell editors.
			combo.putClientProperty("JComboBox.isTableCellEditor",
					Boolean.TRUE);

			combo.addActionListener(this);
			combo.addPopupMenuListener(this);
		} catch (Exception ex) {
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		this.table = table;
		super.getTableCellEditorComponent(table, value, isSelected, row,
				column);

		if (combo == null)
			return new JLabel();

		// The first item is selected as the default, so a value with no match still shows an item.
		if (element.getElementItems().size() > 0)
			combo.setSelectedIndex(0);
		
		if ((value != null) && (value instanceof String)) {
			// The lookup uses indexOf, so whether a String value matches depends on
			// ElementItem.equals.
			ElementItem elementItem = new ElementItem(element,
					value.toString());
			int i = element.getElementItems().indexOf(elementItem);
			if (i >= 0)
				combo.setSelectedIndex(i);
		}

		if ((value != null) && (value instanceof ElementItem)) {
			ElementItem elementItem = (ElementItem) value;
			int i = element.getElementItems().indexOf(elementItem);
			if (i >= 0)
				combo.setSelectedIndex(i);
		}
		return editorComponent;
	}

	public void setBorderColor(Color clr) {
		Border line = BorderFactory.createLineBorder(clr, 1);
		combo.setBorder(line);
	}

	/**
	 * The selected index is used directly into the element's item list, so the combo rows are
	 * assumed to follow that list's order. An empty list or no selection gives null.
	 */
	public Object getCellEditorValue() {
		if (combo == null)
			return null;

		if (element.getElementItems().size() == 0)
			return null;

		int i = combo.getSelectedIndex();
		if (i < 0)
			return null;

		ElementItem elementItem = element.getElementItems()
				.elementAt(i);

		return elementItem;

	}

	/**
	 * Always returns true, so starting an edit also selects the cell.
	 */
	public boolean shouldSelectCell(EventObject e) {
		return true;
	}

	/**
	 * All clipboard operations are disabled for this editor, and cut, copy and paste do nothing.
	 */
	public boolean canPaste() {
		return false;
	}

	public boolean canCut() {
		return false;
	}

	public boolean canCopy() {
		return false;
	}

	public void paste() {
	}

	public void cut() {
	}

	public void copy() {
	}

	/**
	 * Choosing an item fires an action event, which ends editing at once.
	 */
	public void actionPerformed(ActionEvent e) {
		endEdit();
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
		endEdit();
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		endEdit();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	/**
	 * The guards ignore events that arrive before the first edit, when table is null, and calls
	 * made after editing has already stopped. The action event and the popup events can each call
	 * this for the same choice.
	 */
	private void endEdit() {
		if (table == null)
			return;
		if (!table.isEditing())
			return;
		stopCellEditing();
		table.requestFocusInWindow();


	}
}
