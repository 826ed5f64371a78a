package com.zalvorio.Client.Modules.Operating.ViewsComponent.Journal;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.TableCellElementItemChooser;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.text.DecimalFormat;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table model for the lines of one journal: a column for each key element of the journal's class
 * (in display order), then the line description, the amount and the line's status. A blank row
 * under the lines takes a new line. Each change marks the journal changed and has the line
 * validated again (OperatingDataModel.validateJournalLine).
 */
public class JournalLinesTableModel extends BaseTableModel
{
	private OperatingDataModel dm;
	private Journal journal;
	private ClassOutline classOutline;
	private TreeMap<String, Integer> widths;

	public JournalLinesTableModel(Application application, OperatingDataModel dm, Journal journal, boolean editable)
	{
		super(application);
		this.dm = dm;
		this.journal = journal;
		this.classOutline = journal.getClassOutline();
		this.widths = dm.getJournalOverrideColumnWidths(journal.getVersion(), classOutline);
		setEnabled(editable);
	}

	private int getKeyCount()
	{
		return classOutline.getKeyElements().size();
	}

	private Element getKeyElement(int col)
	{
		if (col < 0 || col >= getKeyCount()) return null;
		return classOutline.getKeyElementDisplaySeq(col);
	}

	public int getColumnCount()
	{
		return getKeyCount() + 3;
	}

	public String getColumnName(int col)
	{
		Element element = getKeyElement(col);
		if (element != null) return element.getElementId();
		switch (col - getKeyCount())
		{
			case 0:
				return getApplication().getLocalName("Description");
			case 1:
				return getApplication().getLocalName("Amount");
			default:
				return getApplication().getLocalName("Status");
		}
	}

	/**
	 * The add-in's widths (OperatingDataModel.getJournalOverrideColumnWidths) are keyed by column
	 * number, the line description by "linedesc".
	 */
	public int getPreferredColumnWidth(int col)
	{
		Integer w = widths.get(col == getKeyCount() ? "linedesc" : String.valueOf(col));
		if (w != null) return w;
		if (col < getKeyCount()) return 80;
		return col == getKeyCount() ? 200 : 110;
	}

	/**
	 * The lines, and the blank row for a new line while the journal can be edited
	 */
	public int getRowCount()
	{
		return getPopulatedRowCount() + (isEnabled() ? 1 : 0);
	}

	public int getPopulatedRowCount()
	{
		return journal.getLines().size();
	}

	private JournalLine getLine(int row)
	{
		if (row < 0 || row >= getPopulatedRowCount()) return null;
		return journal.getLines().get(row);
	}

	public Object getValueAt(int row, int col)
	{
		JournalLine line = getLine(row);
		if (line == null) return null;
		Element element = getKeyElement(col);
		if (element != null)
		{
			ElementItem item = line.getCellKey().getSegmentItem(element);
			return item == null ? null : item.getElementItem();
		}
		switch (col - getKeyCount())
		{
			case 0:
				return line.getLineDescription();
			case 1:
				return line.getAmount();
			default:
				return line.getStatusMessage();
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		return isEnabled() && row <= getPopulatedRowCount() && col < getKeyCount() + 2;
	}

	/**
	 * A key item is taken from the element's items loaded for journals where it is there; a blank
	 * one removes the element from the line's key. The line is then validated again.
	 */
	public void setValueAt(Object value, int row, int col)
	{
		if (value == null) return;
		if (row == getPopulatedRowCount()) appendRow(row);
		JournalLine line = getLine(row);
		if (line == null) return;
		Element element = getKeyElement(col);
		if (element != null)
		{
			CellKey cellKey = line.getCellKey();
			String str = value.toString().trim();
			if (str.length() == 0)
				cellKey.removeKeySegmentItem(element);
			else
			{
				ElementItem item = new ElementItem(element.cloneStripped(), str);
				Vector<ElementItem> items = dm.getElementItemsForJournal(element).getElementItems();
				if (items.contains(item)) item = items.get(items.indexOf(item));
				cellKey.addKeySegmentItem(item, classOutline);
			}
			cellKey.updateKeyIdFromItems();
		}
		else if (col == getKeyCount())
		{
			String str = value.toString();
			int max = dm.getMaxJournalLineDescriptionChars(journal.getVersion(), classOutline);
			line.setLineDescription(str.length() > max ? str.substring(0, max) : str);
		}
		else if (col == getKeyCount() + 1)
		{
			try
			{
				line.setAmount(Double.parseDouble(value.toString().trim()));
			}
			catch (NumberFormatException ex)
			{
				Msg(getApplication().getLocalName("Amount is not a number"));
				return;
			}
		}
		line.setStatus(JournalLine.STATUS_UNKNOWN);
		dm.validateJournalLine(journal, line, true, false);
		setChanged();
		fireTableRowsUpdated(row, row);
	}

	private void setChanged()
	{
		journal.setChanged(true);
		dm.setJournalsDirty(true);
	}

	/**
	 * Chooses the key item of a cell from the element's items loaded for journals
	 */
	public void chooseElementItem(int row, int col)
	{
		Element element = getKeyElement(col);
		if (element == null || !isCellEditable(row, col)) return;
		getApplication().setCursorWait();
		Vector<ElementItem> items = dm.loadElementItemsForJournal(element).getElementItems();
		getApplication().setCursorDefault();
		JournalLine line = getLine(row);
		getBaseTable().setSelectedCell(row, col);
		ElementItem item = TableCellElementItemChooser.chooseElementItem(getApplication(), this, element, items,
				line == null ? null : line.getCellKey().getSegmentItem(element));
		if (item != null) setValueAt(item.getElementItem(), row, col);
	}

	public TableCellEditor getColumnEditor(int col)
	{
		Element element = getKeyElement(col);
		if (element != null)
		{
			getBaseTable().setColumnInputLimit(col, element.getMaxLength());
			return null;
		}
		if (col == getKeyCount())
		{
			getBaseTable().setColumnInputLimit(col, dm.getMaxJournalLineDescriptionChars(journal.getVersion(), classOutline));
			return null;
		}
		if (col == getKeyCount() + 1)
			return new BaseTextFieldCellEditor(getApplication(), getBaseTable(),
					new BaseTableTextField(getApplication(), getBaseTable(), createAmountField()));
		return null;
	}

	public TableCellRenderer getColumnRenderer(int col)
	{
		if (col != getKeyCount() + 1) return super.getColumnRenderer(col);
		BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication(), createAmountField());
		cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
		return cr;
	}

	private DecimalField createAmountField()
	{
		return new DecimalField(0.0, 15, new DecimalFormat("#,##0.00"));
	}

	/**
	 * A new line takes the journal's column for its amount; the line numbers follow the rows.
	 */
	public void insertRowAbove(int row)
	{
		JournalLine line = new JournalLine(journal, row);
		line.getMainCell().getCell().setPhysicalColNo(journal.getPrimaryClassColumn().getPhysicalColNo());
		journal.getLines().add(row, line);
		renumber();
		setChanged();
		fireTableDataChanged();
	}

	public void insertRowBelow(int row)
	{
		insertRowAbove(row + 1);
	}

	public void appendRow(int row)
	{
		insertRowAbove(getPopulatedRowCount());
	}

	public boolean canInsertRowAbove(int row)
	{
		return isEnabled() && row >= 0 && row <= getPopulatedRowCount();
	}

	public boolean canInsertRowBelow(int row)
	{
		return isEnabled() && row >= 0 && row < getPopulatedRowCount();
	}

	public boolean canDeleteRow(int row)
	{
		return isEnabled() && getLine(row) != null;
	}

	public boolean shouldAppend(int row, int col)
	{
		return false;
	}

	/**
	 * Lines may share their first key item, and a blank line is left for the save to pass over
	 */
	public void checkRow(int row)
	{
	}

	public void deleteRow(int row, boolean warning)
	{
		if (!canDeleteRow(row)) return;
		if (warning && JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Delete line?"),
				getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		journal.getLines().remove(row);
		renumber();
		setChanged();
		fireTableDataChanged();
	}

	private void renumber()
	{
		for (int i = 0; i < journal.getLines().size(); i++)
			journal.getLines().get(i).setLineNo(i);
	}

	public Object getRowObject(int row)
	{
		return getLine(row);
	}
}
