/*
 * Presents the views of the class held by ModelAdminDataModel's class-for-views as five table
 * columns: view id, who last updated, when last updated, a definition button and a validity flag.
 * Rows past the last view are empty padding. Row edits, inserts and deletes first check the class
 * outline's permissions, then change its views vector in place, mark the view, the module and the
 * data model dirty, and fire table events. Selection and the definition button notify
 * ViewsSubComponent, while updateObject and getObject exchange the selected view's comment with
 * wired components.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViews;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ValidInvalidCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ViewsTableModel
	extends BaseTableModel  implements WiredDataModel {

	private ModelAdminDataModel dm;
	private Module module;
	private ViewsSubComponent viewsSubComponent;
	private User sessionUser;

	public ViewsTableModel(Application application, ModelAdminDataModel dm, Module module, ViewsSubComponent viewsSubComponent) {
		super(application);
		this.dm = dm;
		this.module = module;
		this.viewsSubComponent = viewsSubComponent;
		// The session user is read once, at construction, and becomes the owner of every view made
		// by createView.
		this.sessionUser = getApplication().getSessionManager().getSession().getUser();
	}
	public Class getColumnClass(int c) {
		return super.getColumnClass(c);
	}
	public TableCellEditor getColumnEditor(int col) {
		// Column 3 is the definition button; setValueAt treats a Boolean true arriving on this
		// column as a press.
		if(col == 3) {
			ButtonEditor be = new ButtonEditor();
			be.setTooltipText(getApplication().getLocalName("Views"));
			be.setIcon(getApplication().getImage(UIConstants.CLASS_VIEWS_SMALL));
			return be;
		}
		return null;
	}
	public TableCellRenderer getColumnRenderer(int col) {
		if(col == 3) {
			ButtonRenderer br = new ButtonRenderer(getApplication());
			br.setTooltipText(getApplication().getLocalName("Views"));
			br.setIcon(getApplication().getImage(UIConstants.CLASS_VIEWS_SMALL));
			return br;
		}
		// Column 4 draws the result of View.isValid and has no header text, since getColumnName
		// returns null for it.
		if(col == 4) {
			return new ValidInvalidCellRenderer(getApplication());
		}
		return null;
	}
	public int getColumnCount() {
		return 5;
	}
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
			case 0 : return 195;
			case 1 : return 110;
			case 2 : return 95;
			case 3 : return 55;
			case 4 : return 24;
		}
		return -1;
	}
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0 : return getApplication().getLocalName("View ID");
			case 1 : return getApplication().getLocalName("Who Last\nUpdated");
			case 2 : return getApplication().getLocalName("Date Last\nUpdated");
			case 3 : return getApplication().getLocalName("Definition");
		}
		return null;
	}
	public int getRowCount() {
		// Fifteen blank rows follow the real views, so a class with 4 views shows 19 rows; getView
		// returns null for rows 4 to 18, so they display nothing and ignore edits.
		return getPopulatedRowCount()+15;
	}
	public int getPopulatedRowCount() {
		if(getClassOutline() == null) return 0;
		return getClassOutline().getViews().size();
	}
	private ClassOutline getClassOutline()
	{
		if(dm.getClassForViews() == null) return null;
		return dm.getClassForViews();
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		View v = getView(rowIndex);
		if(v == null) return null;
		Locale locale = getApplication().getLocaleManager().getLocale();

		switch (columnIndex) {
			case 0 : return v.getViewId();
			case 1 : return v.getWhoLastUpdated();
			case 2 :
				if(v.getWhenLastUpdated() != null) {
					// Style 3 is DateFormat.SHORT for both the date and the time part, formatted
					// in the application's current locale.
					return DateFormat.getDateTimeInstance(3, 3, locale).format(v.getWhenLastUpdated());
				}
				return null;
			case 3 : return getApplication().getLocalName("Definition");
			case 4 : return v.isValid();
		}
		return null;
	}
	public void setValueAt(Object value, int rowIndex, int colIndex) {
		View v = getView(rowIndex);
		if(v == null) return;

		if(colIndex == 0) {
			// The id is trimmed before storing; an id that is blank after trimming, such as "  ",
			// clears the changed flag instead of stamping the view dirty.
			v.setViewId(value.toString().trim());
			viewsSubComponent.rowObjectChanged(v);
			if(v.getViewId().trim().length() > 0)setDirty(v);
			else v.setChanged(false);
		}
		if(colIndex == 3) {
			// Only a true Boolean acts: the row's view is made current in the sub component before
			// its definition is switched.
			if(value instanceof Boolean && ((Boolean)value).booleanValue()) {
				viewsSubComponent.rowObjectChanged(v);
				viewsSubComponent.switchDefinition(v);
			}
		}
	}
	public boolean isCellEditable(int rowIndex, int colIndex) {
		if(!isEnabled()) return false;
		// A button cell in the row already being edited is refused, so the button editor is not
		// started again on top of itself.
		if(colIndex == 3 && getBaseTable().isEditing() && getBaseTable().getEditingRow() == rowIndex)
				return false;
		if(getClassOutline() == null) return false;
		// A definition can only be opened when the class has key elements.
		if(colIndex == 3 && getClassOutline().getKeyElements().isEmpty()) return false;
		// Only the id and definition columns are ever editable; the id additionally needs an
		// editable class that allows view creation.
		if(colIndex != 0 && colIndex != 3) return false;
		if(!dm.isClassEditable(getClassOutline()) && colIndex == 0) return false;
		if(!getClassOutline().canCreateViews() && colIndex == 0) return false;
		if(rowIndex < getClassOutline().getViews().size() && rowIndex >= 0 && colIndex != 0 && colIndex != 3) return false;
		return super.isCellEditable(rowIndex, colIndex);
	}
	public boolean canInsertRowAbove(int row)
	{
		if(!isEnabled()) return false;
		if(getClassOutline() == null) return false;
		if(!getClassOutline().canCreateViews()) return false;
		return super.canInsertRowAbove(row);
	}
	public boolean canInsertRowBelow(int row)
	{
		if(!isEnabled()) return false;
		if(getClassOutline() == null) return false;
		if(!getClassOutline().canCreateViews()) return false;
		return super.canInsertRowBelow(row);
	}
	public boolean canDeleteRow(int row)
	{
		if(!isEnabled()) return false;
		View v = getView(row);
		if(v == null) return false;
		if(getClassOutline() == null) return false;
		if(!getClassOutline().canDeleteViews()) return false;
		// Views with critical dependencies, and the padding rows (no view), can never be deleted.
		if(v.isCriticalDependencies()) return false;
		if(!dm.isClassEditable(getClassOutline())) return false;
		return super.canDeleteRow(row);
	}
	public boolean shouldAppend(int row, int col)
	{
		if(!isEnabled()) return false;
		if(getClassOutline() == null) return false;
		if(!getClassOutline().canCreateViews()) return false;
		return super.shouldAppend(row, col);
	}
	public void checkRow(int row)
	{
		super.checkRow(row);
	}
	public View createView()
	{
		View v = new View(getClassOutline(), "");
		// Ten access codes are allocated but the loop fills only indexes 0 to 8, giving
		// {6,7,6,7,7,7,7,7,7,0}.
		int sc[] = new int[10];
		for(int i=0; i<9; i++) {
			sc[i] = 7;
			if(i==0||i==2) {
				sc[i] = 6;
			}
		}

//		Set the session user as owner
		ObjectSecurity os = new ObjectSecurity(sessionUser, v, sc);
		// The same ObjectSecurity is both the view's access entry and the first entry in its user
		// security list.
		v.setSecurityAccess(os);

		v.getUserSecurity().addElement(os);

		v.setWhoLastUpdated(sessionUser);
		v.setWhenLastUpdated(new Date());
		// New views start with an empty id but flagged changed, stamped with the session user and
		// the current time.
		v.setChanged(true);
		return v;
	}
	public void insertRowAbove(int row)
	{
		View view = createView();
		// The new view takes index row, pushing the previous occupant down; insertRowBelow reuses
		// this with row+1.
		getClassOutline().getViews().insertElementAt(view, row);
		fireTableDataChanged();
	}
	public void insertRowBelow(int row) {
		insertRowAbove(row+1);
	}
	public void deleteRow(int row, boolean warning) {
		View v = getView(row);
		if(v == null) return;

		if(warning) {
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
					getApplication().getLocalName("Are you sure you want to delete")+"\n"+v.getViewId()
					+getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, including closing the dialog, leaves the view in place.
			if(ret != JOptionPane.YES_OPTION) return;
		}
		// Only a confirmed deletion of a view with a non-blank id is recorded in the deleted list
		// and raises the dirty flags; a blank new view, or any deletion without warning, is just
		// removed from the list.
		if(v.getViewId().trim().length() > 0 && warning)getClassOutline().getDeletedViews().addElement(v);
		getClassOutline().getViews().removeElementAt(row);

		if(v.getViewId().trim().length() > 0 && warning) {
			module.setIsDirty(true);
			dm.setViewsDirty(true);
		}
		fireTableDataChanged();
	}
	public void appendRow(int row)
	{
		// The row argument is ignored; appended views always go to the end of the list.
		View view = createView();
		getClassOutline().getViews().addElement(view);
		fireTableDataChanged();
	}
	public Object getRowObject(int rowIndex) {
		if(getClassOutline() == null) return null;
		// Indexes outside the views list, including negatives and padding rows, yield null.
		if(rowIndex < getClassOutline().getViews().size() && rowIndex >= 0) {
			View v = getClassOutline().getViews().elementAt(rowIndex);
			return v;
		}
		return null;
	}
	public int getRowIndex(Object o) {
		return getClassOutline().getViews().indexOf(o);
	}
	private View getView(int rowIndex) {
		Object ro = getRowObject(rowIndex);
		if(ro == null) return null;
		return (View)ro;
	}
	public void rowSelectionChanged(Object ro, int row) {
		// A padding row has no view, so the sub component is told null and the base class is not
		// notified.
		if(ro != null && ro instanceof View) {
			viewsSubComponent.rowObjectChanged((View)ro);
			super.rowSelectionChanged(ro, row);
			return;
		}
		viewsSubComponent.rowObjectChanged(null);
	}
	/**
	 * When false, updateObject stores values without dirtying the view, so values can be loaded
	 * into the view without marking it changed.
	 */
	private boolean registerChange = true;
	public void registerChange(boolean state)
	{
		registerChange = state;
	}
	public void updateObject(int objectId, Object object)
	{
		// Values always go to the view on the selected row; with no view selected the update is
		// dropped.
		if(getRowObject(getSelectedRow()) == null) return;
		View v = getView(getSelectedRow());
		if(v == null) return;
		int i = 0;
		boolean b  = false;
		String s = "";
		if(object instanceof Number) i = ((Number)object).intValue();
		if(object instanceof Boolean) b = ((Boolean)object).booleanValue();
		if(object instanceof String) s = object.toString();

		switch (objectId) {
			// Only id 600, the comment, is applied, trimmed; other ids change nothing but still
			// dirty the view when registerChange is on.
			case 600:
				v.setComment(object.toString().trim());
				break;
		}
		if(registerChange)setDirty(v);
	}
	public Object getObject(int objectId)
	{
		int rowIndex = getSelectedRow();
		getSelectedColumn();
		View v = getView(rowIndex);
		if(v == null) return null;
		// Id 0 hands out the selected view itself and id 600 its trimmed comment; all other ids
		// give null.
		switch(objectId) {
			case 0:
				return v;
			case 1:
				if(v == null) return Boolean.FALSE;
				break;
			case 600:
				if(v.getComment() == null) return null;
				return v.getComment().trim();
		}
		return null;
	}


	public void setDirty(View v)
	{
		if(v == null) return;
		v.setChanged(true);
		// Every change restamps the view with the current time and the session manager's user.
		v.setWhenLastUpdated(new Date());
		v.setWhoLastUpdated(getApplication().getSessionManager().getUser());
		module.setIsDirty(true);
		dm.setViewsDirty(true);
		int r = getRowIndex(v);
		// A view no longer in the list is still flagged, but no cells are repainted.
		if(r < 0) return;
		// Columns 1 to 3 are repainted so the new updater and time appear at once.
		fireTableCellUpdated(r, 1);
		fireTableCellUpdated(r, 2);
		fireTableCellUpdated(r, 3);
	}

	public boolean isColumnSortable(int col) {
		// Only id, updater and date (columns 0 to 2) sort.
		if(col >= 3) return false;
		return true;
	}
	public void sortColumn(int col) {
		// The base class updates the column's sort state first, and that state is then passed to
		// SortViews as the order.
		super.sortColumn(col);
		Collections.sort(getClassOutline().getViews(), new SortViews(col, isColumnSorted(col)));
		fireTableDataChanged();
	}
	private class SortViews implements Comparator {
		private int col;
		private int order;
		public SortViews(int col, int order) {
			this.col = col;
			this.order = order;
		}
		public int compare(Object o1, Object o2) {
			if(o1 instanceof View && o2 instanceof View) {
				// Order 0 makes every pair equal, and Collections.sort is stable, so the list
				// keeps its current order; order 1 swaps the operands to reverse it.
				if(order==0) return 0;
				View s1 = (View) o1;
				View s2 = (View) o2;
				if(order==1) {
					s1 = (View) o2;
					s2 = (View) o1;
				}
				if(col == 0) return s1.getViewId().compareTo(s2.getViewId());
				// If either updater is null the pair compares as equal.
				if(col == 1) {
					if(s1.getWhoLastUpdated() != null && s2.getWhoLastUpdated() != null)
						return s1.getWhoLastUpdated().compareTo(s2.getWhoLastUpdated());
				}
				if(col == 2) {
					Date s1Date = s1.getWhenLastUpdated();
					Date s2Date = s2.getWhenLastUpdated();
					// A missing date counts as the epoch, so undated views sort before dated ones
					// in ascending order.
					if(s1Date == null) s1Date = new Date((long)0);
					if(s2Date == null) s2Date = new Date((long)0);
					return s1Date.compareTo(s2Date);
				}
			}
			return 0;
		}
	}

}
