package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table model for listing class relationships and controls for each version
 * 
 */
public class ClassRelationshipsTableModel extends BaseTableModel {
	private ModelAdminDataModel dm;
	private Version currentVersion;
	private ImageIcon classImage;
	private Module module;
	private Vector<ClassRelationship> availableClasses = new Vector<ClassRelationship>();
	private VersionsSubComponent versionsSubComponent;
	
	public ClassRelationshipsTableModel(Application application,
			ModelAdminDataModel dm, Module module, VersionsSubComponent versionsSubComponent) {
		super(application);
		this.dm = dm;
		this.module = module;
		this.versionsSubComponent = versionsSubComponent;
		classImage = application.getImage(UIConstants.CLASS_SMALL);
	}

	/**
	 * Sets the version for which we will see classes and controls. Updates all
	 * data in the table.
	 * 
	 * @param v
	 *            the new version
	 */
	public void setVersion(Version v) {
		// The table is disabled when no version is selected, and the row list is rebuilt from
		// scratch on every call.
		getBaseTable().setEnabled(v != null);
		this.currentVersion = v;
		availableClasses.removeAllElements();
		// Rows are every class eligible for version relationships, sorted; the version's own
		// relationships only flip the related flag on matching rows. A related class not in the
		// eligible list gets no row.
		if (v != null) {
			for (ClassOutline c : dm.getVersionSet()
					.getClassesForVersionRels()) {
				availableClasses.addElement(new ClassRelationship(c));
			}
			Collections.sort(availableClasses);

			for (ClassOutline c : v.getClassRelationships()) {
				ClassRelationship cr = new ClassRelationship(c);
				int i = availableClasses.indexOf(cr);
				if (i >= 0) {
					cr = availableClasses.elementAt(i);
					cr.setRelated(true);
				}
			}
		}

		// Fired even for a null version so the emptied table repaints.
		fireTableDataChanged();
	}

	/**
	 * Gets the data type of column
	 */
	public Class getColumnClass(int col) {
		if (col == 0)
			return ImageIcon.class;
		if (col == 2)
			return Boolean.class;
		return super.getColumnClass(col);
	}

	/**
	 * Gets the editor for the given column
	 * 
	 * @param col
	 *            the column
	 * @return the apppropriate editor
	 */
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
		case 2:
			JCheckBox cb = new JCheckBox();
			cb.setHorizontalAlignment(SwingConstants.CENTER);
			return new DefaultCellEditor(cb);
		case 3: {
			DialogCellEditor dce = new DialogCellEditor(getApplication(),
					(new ClassYearControlsCellEditorPanel(getApplication())));
			// Text field and button are removed and the button re-added in the center, leaving
			// only an icon button that fills the cell.
			dce.getEditorComponent().remove(dce.getEditorComponent().getTextField());
			dce.getEditorComponent().remove(dce.getEditorComponent().getButton());
			dce.getEditorComponent().add(dce.getEditorComponent().getButton(),BorderLayout.CENTER);
			dce.setButtonImage(getApplication().getImage(UIConstants.CLASS_CONTROLS));
			dce.getEditorComponent().getButton().setText(null);
			dce.setIsEditable(false);
			// The dialog opens on the first click instead of waiting for the button.
			dce.setInvokeDialogImmediately(true);
			return dce;
		}
		}
		return null;

	}

	/**
	 * Our Renderers for columns
	 */
	public TableCellRenderer getColumnRenderer(int col) {
		if (col == 0)
			return null;
		if (col == 2)
			return new CheckBoxCellRenderer(getApplication());
		if (col == 3) {
			ButtonRenderer br = new ButtonRenderer(getApplication());
			br.setIcon(getApplication().getImage(UIConstants.CLASS_CONTROLS));
			return br;
		}
		return super.getColumnRenderer(col);
	}

	/**
	 * Gets the number of columns in the table
	 */
	public int getColumnCount() {
		return 4;
	}

	/**
	 * Gives a preferred column width. -1 doesn't care
	 * 
	 * @param columnIndex
	 *            the column to fetch the info from
	 */
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 20;
		case 1:
			return 200;
		case 2:
			return 60;
		case 3:
			return 60;

		}
		return -1;
	}

	/**
	 * Gets the name of the given column
	 * 
	 * @param columnIndex
	 *            the column to fetch the name of
	 */
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return getApplication().getLocalName(" ");
		case 1:
			return getApplication().getLocalName("Related\nClasses");
		case 2:
			return getApplication().getLocalName("Related");
		case 3:
			return getApplication().getLocalName("Controls");
		}
		return null;
	}

	/**
	 * Gives the number of rows in the table, which is the number of populated
	 * rows.
	 * 
	 * @return the number of rows in the data set
	 */
	public int getRowCount() {
		return getPopulatedRowCount();
	}

	/**
	 * Gets the actual number of rows that are populated in the data set
	 * 
	 * @return the number of populated rows in the data set
	 */
	public int getPopulatedRowCount() {
		return availableClasses.size();
	}

	/**
	 * Allows us to determine which cells are editable and which are not. Uses
	 * the table cell's object to determine what type of element it is and what
	 * it's type is.
	 * 
	 * @param row
	 *            the row to fetch the object from the table model
	 * @param col
	 *            the column to check for editability
	 * @return <code>true</code> if the cell is editable, <code>false</code>
	 *         otherwise
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		if (!isEnabled())
			return false;

		// Row objects are never null as built by setVersion; an out-of-range row throws here
		// rather than returning false.
		ClassRelationship cr = availableClasses.elementAt(row);
		if (cr == null)
			return false;

		if (col < 2)
			return false;

		// Controls can only be opened for related classes, and then regardless of version
		// editability; the dialog itself disables editing when the version is read-only.
		if (col == 3 && cr.isRelated() == false)
			return false;

		if (col == 3)
			return true; // controls are always editable

		// Only the related checkbox column reaches this and follows version editability.
		return versionsSubComponent.isCurrentVersionEditable();
	}

	/**
	 * Gets the data source object associated with a row in the table
	 * 
	 * @param rowIndex
	 *            the row to get the object from
	 * @return the object behind the row
	 */
	public Object getRowObject(int rowIndex) {
		return null;
	}

	/**
	 * 
	 * @param rowIndex
	 *            which row to Get
	 * @param columnIndex
	 *            which column to get
	 * @return the value of the class relationship located at the given row
	 *         and column
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex >= availableClasses.size())
			return null;
		ClassRelationship cr = availableClasses.elementAt(rowIndex);
		if (columnIndex == 0)
			return classImage;
		else if (columnIndex == 1)
			return cr.getClassOutline().getClassId();
		else if (columnIndex == 2)
			return cr.isRelated();
		else if (columnIndex == 3) {
			// A fresh details object is built on every read, so the editor never holds a row's
			// state between calls.
			ClassRelationshipDetails det = new ClassRelationshipDetails(getApplication(), dm.getVersionSet(), currentVersion, cr.getClassOutline());
			det.setEditable(versionsSubComponent.isCurrentVersionEditable());
			return det;
		}
		return null;
	}

	/**
	 * Sets the value at the specified row and column
	 * 
	 * @param value
	 *            the object which contains the new data that is to go in the
	 *            specified row and column
	 * @param rowIndex
	 *            the row to put the value into in the actual data model
	 * @param colIndex
	 *            the column to put the value into in the actual data model
	 */
	public void setValueAt(Object value, int rowIndex, int colIndex) {
		// Closing the controls dialog marks the version dirty without checking whether anything
		// changed.
		if (colIndex == 3 && versionsSubComponent.isCurrentVersionEditable())
			versionsSubComponent.getVersionsTableModel().setDirty(currentVersion);
			
		if (colIndex != 2 || !(value instanceof Boolean))
			return;

		if (rowIndex < 0 || rowIndex >= availableClasses.size())
			return;
		ClassRelationship cr = availableClasses.elementAt(rowIndex);
		ClassOutline c = cr.getClassOutline();
		if (currentVersion == null)
			return;
		// Each relationship carries a pair of class dependencies with type codes 1 and 0; removal
		// relies on Dependency equality to find the matching pair.
		boolean isRelated = (Boolean) value;
		cr.setRelated(isRelated);
		Dependency dt = new Dependency(1, "Class", c.getClassId(), false);
		Dependency df = new Dependency(0, "Class", c.getClassId(), false);
		if (isRelated == false) {
			currentVersion.getClassRelationships().removeElement(c);
			currentVersion.getDependencies().removeElement(dt);
			currentVersion.getDependencies().removeElement(df);
			versionsSubComponent.getDependenciesTree().redrawTree();
		} else {
			// Relating an already-related class adds nothing, so duplicate relationships or
			// dependency pairs are never created here.
			int i = currentVersion.getClassRelationships().indexOf(c);
			if (i < 0) {
				currentVersion.getClassRelationships().addElement(c);
				currentVersion.getDependencies().addElement(dt);
				currentVersion.getDependencies().addElement(df);
				versionsSubComponent.getDependenciesTree().redrawTree();
			}
		}
		versionsSubComponent.getVersionsTableModel().setDirty(currentVersion);
		// Column 3 is repainted because its editability depends on the related flag just changed.
		fireTableCellUpdated(rowIndex, 3);
	}

	/**
	 * Determines if a row can be inserted above the selected row
	 * 
	 * @param row
	 *            the row which to insert above
	 * @return <code>true</code> if a row can be inserted above;
	 *         <code>false</code> otherwise
	 */
	public boolean canInsertRowAbove(int row) {
		return false;
	}

	/**
	 * Determines if a row can be inserted below the selected row
	 * 
	 * @param row
	 *            the row which to insert below
	 * @return <code>true</code> if a row can be inserted below;
	 *         <code>false</code> otherwise
	 */
	public boolean canInsertRowBelow(int row) {
		return false;
	}

	/**
	 * Determines if a row can be deleted
	 * 
	 * @param row
	 *            the row in question
	 * @return <code>true</code> if a row can be deleted; <code>false</code>
	 *         otherwise
	 */
	public boolean canDeleteRow(int row) {
		return false;
	}

	/**
	 * Insert a row above the selected row
	 * 
	 * @param row
	 *            the row to insert above the selected row above
	 */
	public void insertRowAbove(int row) {
	}

	/**
	 * Insert a row below the selected row
	 * 
	 * @param row
	 *            the row to insert above the selected row below
	 */
	public void insertRowBelow(int row) {
	}

	/**
	 * Delete the specified row
	 * 
	 * @param row
	 *            the row to delete from the table
	 */
	public void deleteRow(int row, boolean warning) {
	}

	/**
	 * Append a new row to the end of the table, copying information from the
	 * source row
	 * 
	 * @param row
	 *            the row to use for source data
	 */
	public void appendRow(int row) {
	}

	public boolean shouldAppend(int row, int col) {
		return false;
	}

	/**
	 * Checks a row to see if it's in the proper state to leave it and continue
	 * with the table
	 * 
	 * @param row
	 *            the row to leave
	 */
	public void checkRow(int row) {
		super.checkRow(row);
	}

	/**
	 * Determines if the given column can be sorted
	 */
	@Override
	public boolean isColumnSortable(int col) {
		return false;
	}

	@Override
	public void sortColumn(int col) {
	}
}
