/*
 * Presents the job schedules held by the job scheduler data model as a read-only six-column table:
 * schedule id, three dates formatted in the current locale, the last-run result, and an animated
 * icon for running schedules. Rows are read directly from the data model's schedule vector by
 * index. Sorting orders that vector and then refreshes the whole table. Image rotator ticks and
 * "processcomplete" notifications repaint only the icon column. Row selection is passed on to the
 * responder supplied at construction.
 */
package com.zalvorio.Client.Modules.JobScheduler.ScheduleOperation;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Renderers.ImageCellRenderer;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JobScheduleOpsTableModel extends BaseTableModel implements ActionListener, DataModelListener {
	private ModelAdminDataModel dm;
	private TableRowChangeResponder rowChangeResponder;

	public JobScheduleOpsTableModel(Application application, ModelAdminDataModel dm,
			TableRowChangeResponder rowChangeResponder) {
		super(application);
		this.dm = dm;
		this.rowChangeResponder = rowChangeResponder;
		// These two registrations drive the icon column repaints in actionPerformed and
		// dataModelChanged.
		dm.getImageRotator().addActionListener(this);
		dm.addDataModelListener(this);
	}

	/**
	 * This method returns the class of the passed column
	 */
	public Class getColumnClass(int col) {
		return super.getColumnClass(col);
	}

	/**
	 * This method returns the cell editor for the passed column, if any
	 */
	public TableCellEditor getColumnEditor(int col) {
		return null;
	}

	/**
	 * This method returns the cell renderer for the passed column, if any
	 */

	public TableCellRenderer getColumnRenderer(int col) {
		// Only the icon column gets a custom renderer; the other columns return null.
		if (col == 5)
			return new ImageCellRenderer(getApplication());

		return null;
	}

	public int getColumnCount() {
		return 6;
	}

	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 132;
		case 1:
			return 95;
		case 2:
			return 95;
		case 3:
			return 95;
		case 4:
			return 90;
		case 5:
			// Narrow because column 5 holds only the running icon and has no header text; any
			// index outside 0 to 5 yields -1.
			return 24;
		}
		return -1;
	}

	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return getApplication().getLocalName("Schedule ID");
		case 1:
			return getApplication().getLocalName("Last Start\nDate ");
		case 2:
			return getApplication().getLocalName("Last Finish\nDate");
		case 3:
			return getApplication().getLocalName("Next Scheduled\nDate");
		case 4:
			return getApplication().getLocalName("Was Last Run\nSuccessful");
		}

		return "";
	}

	public int getRowCount() {
		// Ten empty rows always follow the schedules, so 3 schedules give 13 rows, with rows 3 to
		// 12 returning null from getValueAt and getRowObject.
		return getPopulatedRowCount() + 10; // we'll make the additional blanks a constant 10
	}

	public int getPopulatedRowCount() {
		return dm.getJobSchedulerDataModel().getJobSchedules().size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// The index guard is what lets the blank trailing rows render as empty cells.
		if (rowIndex < dm.getJobSchedulerDataModel().getJobSchedules().size() && rowIndex >= 0) {
			JobSchedule js = dm.getJobSchedulerDataModel().getJobSchedules().elementAt(rowIndex);

			Locale locale = getApplication().getLocaleManager().getLocale();

			switch (columnIndex) {
			case 0:
				return js.getScheduleId();
			case 1:
				if (js.getLastStartDate() != null) // don't forget to null check!
					return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)
							.format(js.getLastStartDate());
				// A schedule that has never started shows an empty cell.
				return null;

			case 2:
				if (js.getLastFinishDate() != null) // don't forget to null check!
					return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)
							.format(js.getLastFinishDate());
				return null;

			// Unlike the other date columns, a missing next date shows the localized "Not
			// Scheduled" text instead of an empty cell.
			case 3:
				if (js.getNextScheduledDate() != null)
					return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)
							.format(js.getNextScheduledDate());
				else
					return getApplication().getLocalName("Not Scheduled");
			case 4:
				// Without a start date there is no last run, so the cell is empty rather than
				// "No".
				if (js.getLastStartDate() == null)
					return null;
				if (js.wasLastRunSuccessful())
					return getApplication().getLocalName("Yes");

				return getApplication().getLocalName("No");
			case 5:
				// The frame comes from the shared rotator, so every running row shows the same
				// image, which changes on each rotator tick.
				if (js.isExecuting())
					return dm.getImageRotator().getCurrentImage();
				return null;
			}
			return null;
		}

		return null;
	}

	public boolean isCellEditable(int rowIndex, int colIndex) {
		return false;
	}

	public void setValueAt(Object value, int rowIndex, int colIndex) {
	}

	public boolean canInsertRowAbove(int row) {
		return false;
	}

	public boolean canInsertRowBelow(int row) {
		return false;
	}

	public boolean canDeleteRow(int row) {
		return false;
	}

	public boolean shouldAppend(int row, int col) {
		return false;
	}

	public void insertRowAbove(int row) {
	}

	public void insertRowBelow(int row) {
	}

	private int findStep(Vector<JobScheduleStep> steps, String objectType, String objectId) {
		int i = 0;
		for (JobScheduleStep step : steps) {
			if (step.getObjectType().equals(objectType) && step.getObjectId().equals(objectId))
				return i;
			i++;
		}
		return -1;
	}

	public void deleteRow(int row, boolean warning) {
	}


	public void appendRow(int row) {
	}

	public Object getRowObject(int rowIndex) {
		if (rowIndex < dm.getJobSchedulerDataModel().getJobSchedules().size() && rowIndex >= 0) {
			JobSchedule js = dm.getJobSchedulerDataModel().getJobSchedules().elementAt(rowIndex);
			return js;
		}
		return null;
	}

	public void rowSelectionChanged(Object ro, int row) {
		// Blank rows give a null row object; the responder then receives null and the base class
		// is not told about the selection.
		if (ro != null && ro instanceof JobSchedule) {
			rowChangeResponder.rowObjectChanged((JobSchedule) ro);
			super.rowSelectionChanged(ro, row);
		} else
			rowChangeResponder.rowObjectChanged(null);
	}

	public void dataModelChanged(ActionEvent e) {
		if (e.getSource() instanceof JobSchedule) {
			// Repainting column 5 on completion removes a finished schedule's icon. The rotator
			// listener would not do this once no schedule is running, because it returns early.
			if (e.getActionCommand().equals("processcomplete"))
				for (int r = 0; r < getPopulatedRowCount(); r++)
					fireTableCellUpdated(r, 5); // to make sure all rotators
																				// are reinitialized
		}

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == dm.getImageRotator()) {
			// Skipping when nothing runs avoids repainting every row on each tick.
			if (dm.getRunningJobScheduleCount() == 0)
				return; // nothing to update
			for (int r = 0; r < getPopulatedRowCount(); r++)
				fireTableCellUpdated(r, 5); // all cells in column 5 should
																		// now be updated
		}
	}

	public boolean isColumnSortable(int col) // return false to prevent the column
																						// from being sorted...
	{
		// The icon column, and any higher index, has no meaningful order.
		if (col >= 5)
			return false;

		return true;
	}

	public void sortColumn(int col) {
		super.sortColumn(col);

		// isColumnSorted is read after the base class call and is passed to the comparator as its
		// order; the table is then told that every row may have changed.
		Collections.sort(dm.getJobSchedulerDataModel().getJobSchedules(),
				new SortSchedules(col, isColumnSorted(col)));

		fireTableDataChanged();

	}

	/**
	 * Order 0 makes every pair equal, order 1 swaps the operands to sort in reverse, and any other
	 * value keeps the natural order.
	 */
	private class SortSchedules implements Comparator {
		private int col;
		private int order;

		public SortSchedules(int col, int order) {
			this.col = col;
			this.order = order;
		}

		public int compare(Object o1, Object o2) {
			if (o1 instanceof JobSchedule && o2 instanceof JobSchedule) {
				// Collections.sort is stable, so returning 0 for every pair leaves the current row
				// order unchanged.
				if (order == 0)
					return 0;

				JobSchedule s1;
				JobSchedule s2;

				// order 1 reverses the comparison
				if (order == 1) {
					s1 = ((JobSchedule) o2);
					s2 = ((JobSchedule) o1);
				} else {
					s1 = ((JobSchedule) o1);
					s2 = ((JobSchedule) o2);
				}

				if (col == 0) {
					return s1.getScheduleId().compareTo(s2.getScheduleId());
				} else if (col == 1) {
					Date s1Date = s1.getLastStartDate();
					Date s2Date = s2.getLastStartDate();

					// A missing date counts as the epoch, so such schedules sort before any later
					// date in the natural order; columns 2 and 3 do the same.
					if (s1Date == null) {
						s1Date = new Date(0);
					}
					if (s2Date == null) {
						s2Date = new Date(0);
					}
					return s1Date.compareTo(s2Date);
				} else if (col == 2) {
					Date s1Date = s1.getLastFinishDate();
					Date s2Date = s2.getLastFinishDate();

					if (s1Date == null) {
						s1Date = new Date(0);
					}
					if (s2Date == null) {
						s2Date = new Date(0);
					}
					return s1Date.compareTo(s2Date);
				} else if (col == 3) {
					Date s1Date = s1.getNextScheduledDate();
					Date s2Date = s2.getNextScheduledDate();

					if (s1Date == null) {
						s1Date = new Date(0);
					}
					if (s2Date == null) {
						s2Date = new Date(0);
					}
					return s1Date.compareTo(s2Date);
				} else if (col == 4) {
					// Ranks by the strings "NA", "No" and "Yes", which compare in that order. "NA"
					// is used whenever there is no finish date, even if the successful flag is
					// set.
					String ss1 = "No";
					if (s1.wasLastRunSuccessful())
						ss1 = "Yes";
					if (s1.getLastFinishDate() == null)
						ss1 = "NA";

					String ss2 = "No";
					if (s2.wasLastRunSuccessful())
						ss2 = "Yes";
					if (s2.getLastFinishDate() == null)
						ss2 = "NA";

					return ss1.compareTo(ss2);
				}
			}
			// Non-schedule objects and unknown columns compare as equal.
			return 0;
		}
	}
}
