/*
 * Swing table model that lists the views the data model's version set returns for the version
 * given to setVersion, one row per view with an icon, class id, view id and a Related checkbox.
 * Until setVersion receives a non-null version, the table shows no rows. Ticking or unticking
 * Related adds or removes the view in the version's view relationships and a matching Dependency
 * entry. It then redraws the sub component's dependencies tree and marks the version dirty in the
 * versions table model. Row insertion, deletion, appending and sorting are all turned off, so the
 * rows always mirror the looked-up views.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

// Table model listing the views of a version and whether each is related to it

public class ViewRelationshipsTableModel extends BaseTableModel{
	
	/**
	 * Source of the version set used by setVersion to look up the views belonging to a version.
	 */
	private ModelAdminDataModel dm;
	private Module m;
	/**
	 * Owning sub component: it decides whether Related may be edited and supplies the dependencies
	 * tree and versions table model that setValueAt updates.
	 */
	private VersionsSubComponent versionsSubComponent;
	private ImageIcon viewImage;
	/**
	 * Replaced together with views on each setVersion call; both stay null until the first call.
	 */
	private Version currentVersion;
	private List<View> views;

	// ------------------------------------------------------------------------
	public ViewRelationshipsTableModel(
		Application a,
		ModelAdminDataModel dm,
		Module m,
		VersionsSubComponent versionsSubComponent) {

		super(a);
		this.dm = dm;
		this.m = m;
		this.versionsSubComponent = versionsSubComponent;
		// Loaded once and returned for column 0 of every row.
		viewImage = a.getImage(UIConstants.CLASS_VIEWS_SMALL);
	}
	// ------------------------------------------------------------------------
	public void setVersion(Version v) {
		// A null version disables the table, but the view lookup below is still made with that
		// null.
		getBaseTable().setEnabled(v != null);
		currentVersion = v;
		views = dm.getVersionSet().getViewsForVersion(v);
		// Makes the JTable re-read the row count and every cell for the new version.
		fireTableDataChanged();
	}
	// ------------------------------------------------------------------------
	public Class getColumnClass(
		int col) {

		// ImageIcon lets column 0 draw the icon, and Boolean marks column 3 as the checkbox
		// column.
		if (col == 0)
			return ImageIcon.class;
		else if (col == 3)
			return Boolean.class;
		else
			return super.getColumnClass(col);
	}
	// ------------------------------------------------------------------------
	public TableCellEditor getColumnEditor(
		int col) {

		JCheckBox cb;

		switch (col) {
			case 3:
				// A fresh centred checkbox is built on every call, so it lines up with the
				// checkbox renderer.
				cb = new JCheckBox();
				cb.setHorizontalAlignment(SwingConstants.CENTER);
				return (new DefaultCellEditor(cb));
		}

		return null;
	}
	// ------------------------------------------------------------------------
	public TableCellRenderer getColumnRenderer(int col) {

		// Null leaves column 0 to the table's default renderer for its ImageIcon class.
		if (col == 0)
			return null;
		if (col == 3)
			return new CheckBoxCellRenderer(getApplication());
		else
			return super.getColumnRenderer(col);
	}
	// ------------------------------------------------------------------------
	public int getColumnCount() {

		// Column indices used throughout: 0 icon, 1 class id, 2 view id, 3 Related.
		return 4;
	}
	// ------------------------------------------------------------------------
	public int getPreferredColumnWidth(int col) {

		switch (col) {
			case	0:	return	20;
			case	1:	return	200;
			case	2:	return	200;
			case	3:	return	60;
			default:		return -1;
		}
	}
	// ------------------------------------------------------------------------
	public String getColumnName(int col) {

		switch (col) {
			case	0:	return	getApplication().getLocalName(" ");
			case	1:	return	getApplication().getLocalName("Class");
			case	2:	return	getApplication().getLocalName("View");
			case	3:	return	getApplication().getLocalName("Related");
			default:		return null;
		}
	}
	// ------------------------------------------------------------------------
	public int getRowCount() {

		return getPopulatedRowCount();
	}
	// ------------------------------------------------------------------------
	public int getPopulatedRowCount() {

		// Both fields must be set, so before setVersion, or after a null version, the table is
		// empty.
		if (views == null || currentVersion == null)
			return 0;
		else
			return views.size();
	}
	// ------------------------------------------------------------------------
	public boolean isCellEditable(
		int row,
		int col) {

		// Three gates must all pass: the table is enabled, the column is Related, and the owning
		// sub component reports the current version editable.
		if (!isEnabled())
			return false;

		if (col != 3)
			return false;

		return versionsSubComponent.isCurrentVersionEditable();
	}
	// ------------------------------------------------------------------------
	public Object getRowObject(int row) {

		return null;
	}
	// ------------------------------------------------------------------------
	public Object getValueAt(
		int row,
		int col) {

		// Guards against row indexes that are out of range for the current view list, returning
		// null instead of throwing.
		if (views == null || row < 0 || row >= views.size())
			return null;

		if (currentVersion == null)
			return null;

		View view = views.get(row);

		if (col == 0)
			return viewImage;
		else if (col == 1)
			return view.getClassOutline().getClassId();
		else if (col == 2)
			return view.getViewId();

		else if (col == 3) {
			// Related is worked out on each call from membership in the version's view
			// relationships, so it reflects changes made elsewhere.
			if (currentVersion.getViewRelationships().contains(view))
				return true;
			else
				return false;
		}

		return null;
	}
	// ------------------------------------------------------------------------
	public void setValueAt(
		Object value,
		int row,
		int col) {

		if (col != 3)
			return;
		// Values other than Boolean, including null, are ignored.
		if (!(value instanceof Boolean))
			return;

		if (views == null || row < 0 || row >= views.size())
			return;

		if (currentVersion == null)
			return;

		View view = views.get(row);
		
		// Unboxed once here; true means the box was ticked.
		boolean related = (((Boolean)value).booleanValue());

		// Create a dependency object that we can use to add/remove from the dependencies list of the version
		Dependency dt = new Dependency(1,
									   "View",
									   view.getViewId() + " (" + view.getClassOutline().getClassId() + ")",
									   false);
		
		// just remove this view from the version
		if (!related) {
			// Removing only works if this newly built Dependency compares equal to the one added
			// when the box was ticked. For example, view Summary of class Account yields the
			// description "Summary (Account)" in both cases.
			currentVersion.getDependencies().removeElement(dt);
			// now need to tell the dependencies tree to redraw since we changed dependencies elsewhere
			versionsSubComponent.getDependenciesTree().redrawTree();
			currentVersion.getViewRelationships().remove(view);
		}
		else {
			// Skipping views that are already related keeps a repeated tick from adding a second
			// identical dependency.
			if (!currentVersion.getViewRelationships().contains(view)) {
				currentVersion.getDependencies().addElement(dt);
				// now need to tell the dependencies tree to redraw since we changed dependencies elsewhere
				versionsSubComponent.getDependenciesTree().redrawTree();
				currentVersion.getViewRelationships().add(view);
			}
		}

		// Reached on every Boolean edit of a valid row, so the versions table records the version
		// as having unsaved changes.
		versionsSubComponent.getVersionsTableModel().setDirty(currentVersion);
	
	}
	// ------------------------------------------------------------------------
	public boolean canInsertRowAbove(int row) {
		// Rows come only from the version's views, so none can be inserted or deleted here.
		return false;
	}
	// ------------------------------------------------------------------------
	public boolean canInsertRowBelow(int row) {
		return false;
	}
	// ------------------------------------------------------------------------
	public boolean canDeleteRow(int row) {
		return false;
	}
	// ------------------------------------------------------------------------
    public boolean shouldAppend(
        int row,
        int col) {

		return false;
    }
	// ------------------------------------------------------------------------
    public void checkRow(int row) {

		// Row checking is left wholly to the base table model.
		super.checkRow(row);
    }
	// ------------------------------------------------------------------------
	public boolean isColumnSortable(int col) {
		// Sorting is off, and sortColumn below does nothing.
		return (false);
	}
	// ------------------------------------------------------------------------
	public void sortColumn(int col) {
	}
	// ------------------------------------------------------------------------
	public void insertRowAbove(int row) {
	}
	// ------------------------------------------------------------------------
	public void insertRowBelow(int row) {
	}
	// ------------------------------------------------------------------------
	public void deleteRow(int row,
						  boolean bOkToSave) {
	}
	// ------------------------------------------------------------------------
	public void appendRow(int row) {
	}
}
