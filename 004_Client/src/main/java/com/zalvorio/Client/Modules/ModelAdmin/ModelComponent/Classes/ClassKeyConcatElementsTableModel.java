/*
 * A table model that edits an ordered list of key concatenation entries, each holding an element
 * and a flag for including its description. Column 0 edits the element through a combo box and
 * column 1 edits the flag through a check box. Each insert, delete, append and up/down move
 * renumbers the entries' sequence numbers from 0 and fires a full data change. setElements loads
 * both the candidate elements and the list being edited. createUpDownButtons must run once the
 * table has an assembly, because it builds its buttons from that assembly's toolbar.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKeyConcatElement;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ClassKeyConcatElementsTableModel extends BaseTableModel implements ActionListener
{
    private Vector<ClassKeyConcatElement> concatenatedElements = new Vector<ClassKeyConcatElement>();
    private Vector<Element> elements = new Vector<Element>();
    private JButton moveUp, moveDown;

	/**
	 * The combo is built over the `elements` vector itself, so setElements refills that vector in
	 * place instead of replacing it, which lets the combo keep showing the current candidates.
	 */
	private SearchableComboBox elementsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, elements);

	@SuppressWarnings("unchecked")
	public ClassKeyConcatElementsTableModel(Application application)
	{
		super(application);
	}

	@SuppressWarnings("unchecked")
	public void setElements(Vector<Element> elements, Vector<ClassKeyConcatElement> concatenatedElements)  {
		// The table is disabled when either vector is null; a null vector is treated as empty.
		getBaseTable().setEnabled(elements != null && concatenatedElements != null);
		this.elements.removeAllElements();
		if(elements != null) this.elements.addAll(elements);
		elementsCombo.updateForChangesToModel();
		if(elementsCombo.getItemCount() > 0) elementsCombo.setSelectedIndex(0);
		// The given vector is kept by reference, not copied, so every row edit changes the
		// caller's list directly.
		this.concatenatedElements = concatenatedElements != null ? concatenatedElements : new Vector<ClassKeyConcatElement>();
		fireTableDataChanged();
	}

	@Override
	public Class getColumnClass(int col) {
		return super.getColumnClass(col);
	}
	@Override
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
		case 0:
			return new DefaultCellEditor(elementsCombo);
		case 1:
		{
			JCheckBox cb = new JCheckBox();
			cb.setHorizontalAlignment(SwingConstants.CENTER);
			return new DefaultCellEditor(cb);
		}
		default:
			return null;
		}
	}
	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		if(col == 1) {
			return new CheckBoxCellRenderer(getApplication());
		} else {
			return super.getColumnRenderer(col);
		}
	}
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getPreferredColumnWidth(int col) {
		if(col == 0) {
			return 200;
		} else if(col == 1) {
			return 75;
		} else {
			return 60;
		}
	}
	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return getApplication().getLocalName("Element");
		case 1:
			return getApplication().getLocalName("Include\nDescription");
		default:
			break;
		}
		return null;
	}
	/**
	 * At least 12 rows are always shown, with blank rows after the entries; for example, 3 entries
	 * give 12 rows (9 blank) and 15 entries give 15 rows.
	 */
	@Override
	public int getRowCount() {
		if(getPopulatedRowCount() < 12) {
			return 12;
		} else {
			return getPopulatedRowCount();
		}
	}
	@Override
	public int getPopulatedRowCount() {
		return concatenatedElements.size();
	}
	/**
	 * Blank rows past the populated count return null in every column. Column 0 shows the
	 * element's id rather than the Element object.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		ClassKeyConcatElement key = getClassKeyConcatElement(row);
		if(key == null) return null;
		switch (col) {
		case 0: // ElementId
			return key.getElement().getElementId();
		case 1:
			return new Boolean(key.isUseDescription()) ;
		default: break;
		}
		return null;
	}
	@Override
	public boolean isCellEditable(int row, int col) {
		return super.isCellEditable(row, col);
	}
	/**
	 * Only populated rows are written, and a value of the wrong type for its column is ignored. A
	 * new element from the combo arrives as an Element, and the check box value arrives as a
	 * Boolean.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		if(row >= 0 && row < getPopulatedRowCount()) {
			ClassKeyConcatElement key = getClassKeyConcatElement(row);
			if(key == null) return;
			switch (col) {
			case 0: // ElementId
				if(value != null && value instanceof Element) {
					key.setElement((Element) value);
				} else {
					return;
				}
				break;
			case 1: // Include description
				if(value != null && value instanceof Boolean) {
					key.setUseDescription((Boolean) value);
				} else {
					return;
				}
				break;
			default: return;
			}
		}
	}

	@Override
	public boolean canInsertRowAbove(int row) {
		return super.canInsertRowAbove(row);
	}

	@Override
	public boolean canInsertRowBelow(int row) {
		return super.canInsertRowBelow(row);
	}

	@Override
	public boolean canDeleteRow(int row) {
		return super.canDeleteRow(row);
	}
	@Override
	public boolean shouldAppend(int row, int col) {
		return super.shouldAppend(row, col);
	}
	@Override
	public void checkRow(int row) {
		super.checkRow(row);
		fireTableDataChanged();
	}

	/**
	 * A new entry starts with an element built from an empty id until the user picks one in column
	 * 0.
	 */
	private ClassKeyConcatElement createClassKeyConcatElement() {
		return new ClassKeyConcatElement(new Element(""));
	}
	/**
	 * The new entry takes index `row` and shifts later entries down. Vector.insertElementAt throws
	 * when `row` is greater than the current size.
	 */
	public void insertRowAbove(int row) {
		concatenatedElements.insertElementAt(createClassKeyConcatElement(), row);
		reorderKeys();
		fireTableDataChanged();
	}
	/**
	 * Inserting below row 2 inserts at index 3, through insertRowAbove.
	 */
	public void insertRowBelow(int row) {
		insertRowAbove(row + 1);
	}

	@Override
	public void deleteRow(int row, boolean warning) {
		ClassKeyConcatElement key = getClassKeyConcatElement(row);
		if(key == null) return;
		if(warning) {
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + key.toString() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
			if(ret != JOptionPane.YES_OPTION) return;
		}
		concatenatedElements.removeElementAt(row);
		reorderKeys();
		fireTableDataChanged();
	}

	/**
	 * Sequence numbers always equal list positions; for example, deleting index 1 from entries
	 * numbered 0,1,2 leaves the remaining two numbered 0,1.
	 */
	private void reorderKeys() {
		int i = 0;
		for(ClassKeyConcatElement k : concatenatedElements) {
			k.setSeqNo(i);
			i++;
		}
	}
	/**
	 * The new entry always goes at the end of the list, whatever `row` is passed.
	 */
	public void appendRow(int row) {
		ClassKeyConcatElement key = createClassKeyConcatElement();
		int s = concatenatedElements.size();
		concatenatedElements.addElement(createClassKeyConcatElement());
		reorderKeys();
		fireTableDataChanged();
	}
	@Override
	public Object getRowObject(int row) {
		if(row >= 0 && row < getPopulatedRowCount()) {
			return concatenatedElements.elementAt(row);
		} else {
			return null;
		}
	}
	private ClassKeyConcatElement getClassKeyConcatElement(int row) {
		if(row >= 0 && row < getPopulatedRowCount()) {
			return (ClassKeyConcatElement) getRowObject(row);
		} else {
			return null;
		}
	}
	@Override
	public boolean isColumnSortable(int col) {
		return false;
	}
	@Override
	public void sortColumn(int col) {
	}
	@Override
	public void rowSelectionChanged(Object ro, int row) {
		super.rowSelectionChanged(ro, row);
		setUpDownButtons(row);
	}

	public void createUpDownButtons()
	{
		moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Element Up");
		moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Element Down");
		getMoveUp().addActionListener(this);
		getMoveDown().addActionListener(this);
		setUpDownButtons(-1);
	}

	/**
	 * Both buttons stay disabled unless a row is selected and the table is enabled and is not
	 * editing, appending or inserting. Up also needs row > 0. Down is not checked against the last
	 * row here; actionPerformed ignores a move past the end.
	 */
	public void setUpDownButtons(int row)
	{
		if(getMoveUp() == null || getMoveDown() == null) return;
		boolean up = false;
		boolean down = false;
		if(row >= 0 && getBaseTable() != null && getBaseTable().isEnabled() && !getBaseTable().isEditing() && !getBaseTable().isAppending() && !getBaseTable().isInserting()) {
			if(super.canDeleteRow(row) && super.canInsertRowBelow(row)) down = true;
			if(super.canDeleteRow(row) && super.canInsertRowAbove(row) && row > 0) up = true;
			getMoveUp().setEnabled(up);
			getMoveDown().setEnabled(down);
		} else {
			getMoveUp().setEnabled(up);
			getMoveDown().setEnabled(down);
		}
	}

	public JButton getMoveUp()
	{
		return moveUp;
	}

	public JButton getMoveDown()
	{
		return moveDown;
	}
	/**
	 * A move removes the selected entry and reinserts it at the neighbouring index, renumbers, and
	 * moves the selection with it. For example, moving row 2 up removes it at 2, inserts it at 1,
	 * and selects row 1. Moving the last row down gives newRow == size, which falls outside the
	 * range, so nothing happens.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		int newRow;
		int row = getSelectedRow();
		ClassKeyConcatElement key = getClassKeyConcatElement(row);
		if(key == null) return;

		newRow = row;
		if(actionEvent.getSource().equals(getMoveUp())) {
			newRow = row - 1;
		} else if (actionEvent.getSource().equals(getMoveDown())) {
			newRow = row + 1;
		} else {
			return;
		}

		if(newRow >= 0 && newRow < getPopulatedRowCount()) {

			ClassKeyConcatElement ri = getClassKeyConcatElement(newRow);
			if(ri == null) return;
			concatenatedElements.removeElementAt(row);
			concatenatedElements.insertElementAt(key, newRow);
			reorderKeys();
			fireTableDataChanged();
			getBaseTable().setSelectedCell(newRow,0);
			getBaseTable().requestFocusInWindow();
		} // if row index is in set else off end
	}
}
