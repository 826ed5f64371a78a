package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewStandardTextCellEditorPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.UserListCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionTarget;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The Class DistributionTargetAbstractTableModel provides the table model for a table of
 * distribution targets
 */
public abstract class DistributionTargetAbstractTableModel extends BaseTableModel {
	
	/** The wiring. */
	private ReportDesignWiredDataModel wiring;

	
	/**
	 * Instantiates a new distribution target abstract table model.
	 *
	 * @param application the application
	 * @param wiring the wiring
	 */
	public DistributionTargetAbstractTableModel(Application application, ReportDesignWiredDataModel wiring) {
		super(application);
		this.wiring = wiring;
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getPreferredColumnWidth(int)
	 */
	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		switch(columnIndex) {
		case 0:
			return 100;
		case 1:
			return 150;
		case 2:
			return 180;
		case 3:
			return 25;
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int columnIndex) {
		switch(columnIndex) {
		case 0:
			return getApplication().getLocalName("User");
		case 1:
			return getApplication().getLocalName("e-Mail");
		case 2:
			return getApplication().getLocalName("File name (excl. suffix)");
		case 3:
			return "";
		}
		return "";
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getPopulatedRowCount()
	 */
	@Override
	public int getPopulatedRowCount() {
		return getPageTargets().size();
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		// Always shows at least 10 rows, and two blank rows below the populated ones so there is
		// room to type a new target; e.g. 3 targets give 10 rows, 12 targets give 14.
		int rc = getPopulatedRowCount()+2;
		if(rc<10) {return 10;}
		return rc;
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return 4;
	}

	/**
	 * Method getColumnEditor.
	 *
	 * @param columnIndex int
	 *
	 * @return TableCellEditor
	 */
	@Override
	public TableCellEditor getColumnEditor(int columnIndex) {
		if(columnIndex==0) {
			UserListCellEditorPanel panel = new UserListCellEditorPanel(getApplication());
			panel.setUsers(getUsers());
			DialogCellEditor ed = new DialogCellEditor(getApplication(), panel);
			ed.setClickCountToStart(2);
			ed.setIsEditable(true);
			ed.setMaxChars(40);
			return ed;
		}
		if(columnIndex==3) {
			ViewStandardTextCellEditorPanel panel = new ViewStandardTextCellEditorPanel(getApplication());
			DialogCellEditor ed = new DialogCellEditor(getApplication(), panel);
			ed.setResizeable(true);
			ed.setButtonImage(getApplication().getImage(UIConstants.NOTE_EDIT));
			return ed;
		}
		return super.getColumnEditor(columnIndex);
	}

	/**
	 * Method getColumnRenderer.
	 *
	 * @param columnIndex int
	 *
	 * @return TableCellRenderer
	 */
	@Override
	public TableCellRenderer getColumnRenderer(int columnIndex) {
		if(columnIndex==3) {
			ButtonRenderer br = new ButtonRenderer(getApplication());
			br.setIcon(getApplication().getImage(UIConstants.NOTE));
			br.setActiveIcon(getApplication().getImage(UIConstants.NOTE_EDIT));
			br.setTooltipText(getApplication().getLocalName("Distribution note"));
			return br;
		}
		return super.getColumnRenderer(columnIndex);
	}

	/**
	 * Gets the users.
	 *
	 * @return Vector<User>
	 */
	private Vector<User> getUsers() {
		return getWiring().getDataModel().getReportSet().getReportDesignElements().getAllUsers();
	}
	
	/**
	 * For the table to be editable, the UI list must be enabled (must be hanging on the
	 * screen!) and the report must be designable. 
	 *
	 * @return boolean
	 */
	public boolean isEditable() {
		if(!getBaseTable().isEnabled()) return false;
		return getWiring().getDataModel().canDesignReport(getWiring().getReport());
	}
	
	/**
	 * Method isCellEditable.
	 *
	 * @param rowIndex int
	 * @param columnIndex int
	 *
	 * @return boolean
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(!isEditable()) return false;
		// The note button is disabled on the first blank row, since no target exists there yet to
		// hold a note.
		if(rowIndex==getPopulatedRowCount() && columnIndex==3) {return false;}
		return super.isCellEditable(rowIndex, columnIndex);
	}

	/**
	 * Method getTarget.
	 *
	 * @param rowIndex int
	 *
	 * @return ReportDistributionTarget
	 */
	public ReportDistributionTarget getTarget(int rowIndex) {
		// Rows past the populated targets are the blank filler rows; they map to null, so reads
		// return null and writes are ignored.
		if(rowIndex<0 || rowIndex>=getPopulatedRowCount()) {return null;}
		return getPageTargets().elementAt(rowIndex);
	}

	/**
	 * Method getRowObject.
	 *
	 * @param rowIndex int
	 *
	 * @return Object
	 */
	@Override
	public Object getRowObject(int rowIndex) {
		return getTarget(rowIndex);
	}
	
	/**
	 * Method getValueAt.
	 *
	 * @param rowIndex int
	 * @param columnIndex int
	 *
	 * @return Object
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ReportDistributionTarget target = getTarget(rowIndex);
		if(target==null) {return null;}
		switch(columnIndex) {
		case 0:
			return target.getUser();
		case 1:
			return target.getEMail();
		case 2:
			return target.getFileLocation();
		case 3:
			// The note is shown trimmed, so the button renderer sees an empty value when only
			// whitespace is stored.
			return target.getNote().trim();
		}
		return null;
	}

	/**
	 * Method setValueAt.
	 *
	 * @param o Object
	 * @param rowIndex int
	 * @param columnIndex int
	 */
	@Override
	public void setValueAt(Object o, int rowIndex, int columnIndex) {
		ReportDistributionTarget target = getTarget(rowIndex);
		if(target==null) {return;}
		switch(columnIndex) {
		case 0:
			// Picking a user from the list always replaces the e-mail with that user's address.
			if(o instanceof User) {
				User user = (User) o;
				target.setUser(user);
				target.setEMail(user.getUserEMail());
			}
			// Typed text is matched upper-cased against the known users; only an existing user
			// whose e-mail is blank gets that e-mail filled in.
			if(o instanceof String) {
				int i = getUsers().indexOf(new User(o.toString().toUpperCase(),""));
				if(i>=0) {
					User user = getUsers().elementAt(i);
					target.setUser(user);
					if(target.getEMail().length()==0) {
						target.setEMail(user.getUserEMail());
					}
				} else {
					// An unknown name is written onto a new user object, upper-cased as the name and
					// kept as typed for the long name.
					User user = new User(o.toString().toUpperCase(),"");
					user.setUserLongName(o.toString());
					target.setUser(user);
				}
			}
			// The file location defaults to "<user name>\<report id>", e.g. "SMITH\R100", but only
			// while it is blank, so an edited location is kept.
			if(target.getFileLocation().trim().length()==0) {
				target.setFileLocation(target.getUser().getUserName()+"\\"+getWiring().getReport().getReportId());
			}
			// Columns 1 and 2 may have changed as a side effect of setting the user, so they are
			// repainted too.
			fireTableCellUpdated(rowIndex, 1);
			fireTableCellUpdated(rowIndex, 2);
			break;
		case 1:
			target.setEMail(o.toString());
			break;
		case 2:
			target.setFileLocation(o.toString());
			break;
		case 3:
			target.setNote(o.toString());
			break;
		}
		// Every edit is pushed to the page first, then the row repaints and the document is marked
		// dirty.
		addPage();
		fireTableRowsUpdated(rowIndex, rowIndex);
		setDirty();
	}
	
	/**
	 * Determine if removing the value from the passed cell will cause a new row to be appended
	 * to the page when tabbing off it. 
	 *
	 * @param rowIndex the row index
	 * @param columnIndex the column index
	 * @return boolean
	 */
	@Override
	public boolean shouldAppend(int rowIndex, int columnIndex) {
		if(!isEditable()) {return false;}
		// Column 0 is checked whatever column was left, because the user cell decides whether the
		// row counts as filled.
		return super.shouldAppend(rowIndex, 0);
	}
	
	/**
	 * Appends a new target. 
	 *
	 * @param row int
	 */
	public void appendRow(int row) {
		getPageTargets().add(createTarget());
	}

	/**
	 * Checks the page row for emptiness. This is called when the user tabs out of a cell.
	 * A blank user entry represents a cancel and removes the row, as does a duplicate row.
	 * Otherwise the target is synchronised as an added target.
	 *
	 * @param rowIndex the row index
	 */
	@Override
	public void checkRow(int rowIndex) {
		Object o = getValueAt(rowIndex, 0);
		if(o==null) {return;}
		// A blank user means the entry was cancelled, so the row is dropped without a warning.
		if(o.toString().trim().length()==0) {
			deleteRow(rowIndex, false);
			return;
		}
		// Every other row is compared, including filler rows, where getTarget returns null.
		for(int r=0;r<=getRowCount()-1;r++) {
			if(r!=rowIndex) {
				// A duplicate deletes the row being checked, never the earlier one, so existing
				// targets stay in place.
				if(getTarget(rowIndex).equals(getTarget(r))) {
					getApplication().Msg("Duplicate row");
					deleteRow(rowIndex, false);
					return;
				}
			}
		}
		ReportDistributionTarget target = getTarget(rowIndex);
		syncAddedTarget(target, rowIndex);
	}
	
	/**
	 * Method canInsertRowBelow.
	 *
	 * @param row int
	 *
	 * @return boolean
	 */
	@Override
	public boolean canInsertRowBelow(int row) {
		if(!isEditable()) {return false;}
		return super.canInsertRowBelow(row);
	}
	
	/**
	 * Method canInsertRowAbove.
	 *
	 * @param row int
	 *
	 * @return boolean
	 */
	@Override
	public boolean canInsertRowAbove(int row) {
		if(!isEditable()) {return false;}
		return super.canInsertRowAbove(row);
	}
	
	/**
	 * Method canDeleteRow.
	 *
	 * @param row int
	 *
	 * @return boolean
	 */
	@Override
	public boolean canDeleteRow(int row) {
		if(!isEditable()) {return false;}
		return super.canDeleteRow(row);
	}
	
	/**
	 * Method insertRowBelow.
	 *
	 * @param row int
	 */
	public void insertRowBelow(int row) {
		// Inserting below row n is the same as inserting above row n+1.
		insertRowAbove(row+1);
	}
	
	/**
	 * Method insertRowAbove.
	 *
	 * @param row int
	 */
	public void insertRowAbove(int row) {
		getPageTargets().insertElementAt(createTarget(), row);
		fireTableDataChanged();
		setDirty();
	}
	
	/**
	 * Method deleteRow.
	 *
	 * @param rowIndex int
	 * @param warning boolean
	 */
	@Override
	public void deleteRow(int rowIndex, boolean warning) {
		ReportDistributionTarget target = getTarget(rowIndex);
		if(target==null) {return;}
		// Sync runs before removal so the subclass still sees the target at its old index.
		syncRemovedTarget(target, rowIndex);
		getPageTargets().remove(target);
		fireTableDataChanged();
		setDirty();
	}
	
	/**
	 *  Comparator ordering distribution targets by a column, ascending or descending
	 *  depending on the sort order (0 leaves the order unchanged).
	 */
	private class SortTarget implements Comparator {
		/**
		 * Instantiates a new sort target.
		 *
		 * @param col int
		 * @param order int
		 */
		public SortTarget(int col, int order) {
			this.col = col;
			this.order = order;
		}

		/** The order. */
		private int order;
		
		/** The col. */
		private int col;

		/**
		 * Method compare.
		 *
		 * @param o1 Object
		 * @param o2 Object
		 *
		 * @return int
		 */
		@Override
		public int compare(Object o1, Object o2) {
			if(!(o1 instanceof ReportDistributionTarget && o2 instanceof ReportDistributionTarget)) {return 0;}
			// Order 0 means unsorted, so all targets compare equal and the sort keeps the current
			// order.
			if(order==0) {return 0;}
			ReportDistributionTarget s1 = (ReportDistributionTarget) o1;
			ReportDistributionTarget s2 = (ReportDistributionTarget) o2;
			// Order 1 swaps the operands, giving descending order; any other non-zero order sorts
			// ascending.
			if(order==1) {
				s1 = (ReportDistributionTarget) o2;
				s2 = (ReportDistributionTarget) o1;
			}
			if(col==0) {
				// Users use their own compareTo; e-mail and file location compare without regard
				// to case.
				return s1.getUser().compareTo(s2.getUser());
			}
			if(col==1) {
				return s1.getEMail().compareToIgnoreCase(s2.getEMail());
			}
			if(col==2) {
				return s1.getFileLocation().compareToIgnoreCase(s2.getFileLocation());
			}
			return 0;
		}
	}
	
	/**
	 * Method isColumnSortable.
	 *
	 * @param columnIndex int
	 *
	 * @return boolean
	 */
	@Override
	public boolean isColumnSortable(int columnIndex) {
		if(columnIndex==3) {return false;}
		return true;
	}
	
	/**
	 * Method sortColumn.
	 *
	 * @param columnIndex int
	 */
	@Override
	public void sortColumn(int columnIndex) {
		// The superclass updates the sort state first, so isColumnSorted returns the new order for
		// this click.
		super.sortColumn(columnIndex);
		Collections.sort(getPageTargets(), new SortTarget(columnIndex, isColumnSorted(columnIndex)));
		fireTableDataChanged();
	}


	/**
	 * Gets the wiring.
	 *
	 * @return ReportDesignWiredDataModel
	 */
	public ReportDesignWiredDataModel getWiring() {
		return wiring;
	}

	/**
 * Creates a new insert target.
 *
 * @return ReportDistributionTarget
 */
protected ReportDistributionTarget createTarget() {
		return new ReportDistributionTarget();
	}
	
	/**
	 * Returns the target vector.
	 *
	 * @return Vector<ReportDistributionTarget>
	 */
	protected abstract Vector<ReportDistributionTarget> getPageTargets();

	/**
	 * Adds the page to the database. This is called after something has been added or made 'live'
	 * on the page.
	 */
	protected abstract void addPage();

	/**
	 * Sets the dirty bit and marks the containing document for editing.
	 */
	protected abstract void setDirty();

	/**
	 * Sync the removal of a single target to the database.
	 *
	 * @param target the target
	 * @param rowIndex the row index
	 */
	protected abstract void syncRemovedTarget(ReportDistributionTarget target, int rowIndex);

	/**
	 * A listener has been added to the grid. Make the same change in the database.
	 *
	 * @param target the target
	 * @param rowIndex the row index
	 */
	protected abstract void syncAddedTarget(ReportDistributionTarget target, int rowIndex);

}
