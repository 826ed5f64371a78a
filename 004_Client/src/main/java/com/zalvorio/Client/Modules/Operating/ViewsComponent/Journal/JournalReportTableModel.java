/*
 * Swing table model that lists journals in eight read-only columns. setJournals copies and
 * optionally sorts the list, and sortColumn re-sorts it in place with the SortJournals comparator.
 * getValueAt turns each journal field into display text, a Boolean or null for unposted fields.
 * getSelectedJournal maps the selected row back to a journal in the current order. The row
 * editing, insertion and deletion hooks either do nothing or refuse.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.Journal;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Table model for displaying journals.
 */
public class JournalReportTableModel extends BaseTableModel
{
	/**
	 * Rows in display order: replaced by a copy in setJournals and then sorted in place, so row
	 * indexes always refer to this list's current order.
	 */
	private Vector<Journal> journals = new Vector<Journal>();

	public JournalReportTableModel(Application application)
	{
		super(application);
	}

	/**
	 * Specify the Journals to be displayed in the table.
	 *
	 * @param journals is the array of journals to display.
	 * @param sortCol is the column to sort on, or -1 for no sort.
	 * @param sortOrder is the sort order to apply.
	 */
	public void setJournals(Vector<Journal> journals, int sortCol, int sortOrder)
	{
		// The copy keeps later changes to the caller's vector out of the table, and sorting here
		// leaves the caller's order untouched.
		this.journals = new Vector<Journal>(journals);
		
		// A negative column keeps the given order; otherwise the column and order are recorded
		// before the copy is sorted.
		if (sortCol >= 0)
		{
			setSortedCol(sortCol);
			setSortColOrder(sortOrder);
			Collections.sort(this.journals,new SortJournals(sortCol, sortOrder));
		}
		
		// Fired after both the copy and the sort, so listeners see only the final order.
		fireTableDataChanged();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (rowIndex < 0
			|| rowIndex >= getRowCount())
		{
			return null;
		}
			
		Journal journal = journals.elementAt(rowIndex);

		switch (columnIndex)
		{
			case 0:
				return journal.getJournalId();
			case 1:
			{
				// Groups every three digits, so 1234567 active lines shows as 1,234,567 in an
				// English default locale; the count is returned as text.
				DecimalFormat df = new DecimalFormat("#,###,##0");
				df.setParseIntegerOnly(true);
				String pi = df.format(new Integer(journal.getActiveLineCount()));
				return pi;
			}
			case 2:
				return journal.getOriginator().toString();
			case 3:
				return formatDate(journal.getWhenOriginated());
			case 4:
				// Kept as a Boolean for the check box renderer that getColumnRenderer gives column
				// 4.
				return journal.isPosted();
			case 5:
				if (journal.isPosted())
					return journal.getPostedBy().toString();
				else
					return null;
			case 6:
				if (journal.isPosted())
					return formatDate(journal.getWhenPosted());
				else
					return null;
			case 7:
				// A missing routing, or one back to the originator, shows a single space.
				if (journal.getRoutedTo() == null
					|| journal.getRoutedTo().equals(journal.getOriginator()))
					return " ";
				else
					return journal.getRoutedTo().toString();
			default:
			{
				return "";
			}
		}
	}
	
	/**
	 * Null gives an empty string; other dates use the short date and time style of the
	 * application's locale rather than the JVM default.
	 */
	private String formatDate(Date date)
	{
		if (date == null)
			return "";
		
		Locale locale = getApplication().getLocaleManager().getLocale();

		return DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT, locale).format(date);
	}

	public int getRowCount()
	{
		return journals.size();
	}

	public int getColumnCount()
	{
		return 8;
	}
		
	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return 120;
			case 1:
				return 40;
			case 2:
				return 110;
			case 3:
				return 95;
			case 4:
				return 45;
			case 5:
				return 110;
			case 6:
				return 95;
			case 7:
				return 95;
			default:
				return 0;
		}
	}

	public String getColumnName(int column)
	{
		switch (column)
		{
			case 0:
				return getApplication().getLocalName("Journal ID");
			case 1:
				return getApplication().getLocalName("No.\nLines");
			case 2:
				return getApplication().getLocalName("Originated\nBy");
			case 3:
				return getApplication().getLocalName("Date\nOriginated");
			case 4:
				return getApplication().getLocalName("Posted");
			case 5:
				return getApplication().getLocalName("Posted\nBy");
			case 6:
				return getApplication().getLocalName("Date\nPosted");
			case 7:
				return getApplication().getLocalName("Routed\nTo");
			default:
				return "";
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
	}

	public void insertRowBelow(int row)
	{
	}

	public void insertRowAbove(int row)
	{
	}

	public Object getRowObject(int rowNo)
	{
		return null;
	}

	public void appendRow(int row)
	{
	}

	/**
	 * Not permitted.
	 */
	public void deleteRow(int row, boolean warning)
	{
	}

	/**
	 * Never less than ten: with three journals this returns 10 while getRowCount stays 3.
	 */
	public int getPopulatedRowCount()
	{
		if (getRowCount()<10) return 10;
		return getRowCount();
	}

	public boolean canInsertRowBelow(int row)
	{
		return false;
	}

	public boolean canInsertRowAbove(int row)
	{
		return false;
	}

	public boolean canDeleteRow(int row)
	{
		return false;
	}

	public boolean shouldAppend(int row, int col)
	{
		return false;
	}

	/**
	 * Only column 1 (right-aligned counts) and column 4 (check box) get renderers; every other
	 * column gets null.
	 */
	public TableCellRenderer getColumnRenderer(int col)
	{
		switch (col)
		{
			case 1: 
			{
				BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
				cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
				cr.setAltRowColor(true);
				return cr;
			}
			case 4: 
			{
				CheckBoxCellRenderer cbr = new CheckBoxCellRenderer(getApplication());
				cbr.setAltRowColor(true);
				return cbr;
			}
		}
		return null;
	}

	public boolean isColumnSortable(int col)
	{
		return true;
	}

	public void sortColumn(int col)
	{
		super.sortColumn(col);
		// The order passed is what isColumnSorted reports after super.sortColumn has run.
		Collections.sort(journals, new SortJournals(col, isColumnSorted(col)));	
		fireTableDataChanged();	
	}

	/**
	 * Compares journals on one column; descending works by swapping the operands, values other
	 * than 0 and 1 sort ascending, and non-Journal arguments compare equal.
	 */
	private class SortJournals implements Comparator
	{
		private int col;
		private int order;

		public SortJournals(int col, int order)
		{
			this.col = col;
			this.order = order;
		}

		public int compare(Object o1, Object o2)
		{
			if (o1 instanceof Journal
				&& o2 instanceof Journal)
			{
				// Order 0: unsorted
				if (order == 0)
				{
					return 0;
				}
				
				Journal s1 = (Journal)o1;		
				Journal s2 = (Journal)o2;

				// Order 1: descending
				if (order == 1)
				{
					s1 = (Journal)o2;		
					s2 = (Journal)o1;
				}
			
				switch (col)
				{
					case 0:
						return s1.getJournalId().compareTo(s2.getJournalId());
					case 1:
						// Plain subtraction: 5 lines against 2 gives 3, placing the first after
						// the second when ascending.
						return s1.getActiveLineCount() - s2.getActiveLineCount();
					case 2:
						return s1.getOriginator().compareTo(s2.getOriginator());
					case 3:
						return s1.getWhenOriginated().compareTo(s2.getWhenOriginated());
					case 4:
						return (new Boolean(s1.isPosted())).compareTo(new Boolean(s2.isPosted()));
					case 5:
						return s1.getPostedBy().compareTo(s2.getPostedBy());
					case 6:
					{

						// Unposted journals count as the epoch, so ascending puts them before
						// every posted one.
						Date d1 = s1.isPosted() ? s1.getWhenPosted() : new Date(0);
						Date d2 = s2.isPosted() ? s2.getWhenPosted() : new Date(0);

						return d1.compareTo(d2);
					}
					case 7:
					{
						// Journals without a routing sort first.
						if (s1.getRoutedTo() == null || s2.getRoutedTo() == null)
							return (s1.getRoutedTo() == null ? 0 : 1) - (s2.getRoutedTo() == null ? 0 : 1);
						// Above, a missing routing maps to 0 and a present one to 1, so null
						// against set gives -1 and two nulls give 0; this line runs only when both
						// are set.
						return s1.getRoutedTo().compareTo(s2.getRoutedTo());
					}
					default:
						return 0;
				}
			}
			return 0;
		}
	}
	
	
	/** 
	 * Answer our selected journal. 
	 * It is not possible, for the time being, to select multiple journals.
	 * If no selection is made, null is returned.
	 * @return Journal
	 */
	public Journal getSelectedJournal()
	{
		// The row indexes the sorted list, so the journal matches the row as shown; an
		// out-of-range row gives null.
		int row = getSelectedRow();
		if (row >= 0
			&& row < journals.size())
		{
			return journals.get(row);
		}
		return null;
	}
}
