/*
 * Shows, for the class chosen in the sub-component, every version that may be related to it, with
 * a check box for whether it is. setClass rebuilds the rows from the data model and must be called
 * to change the class shown. Ticking or clearing a box updates the class's version list and its
 * pair of version dependencies, redraws the dependency tree and marks the class dirty through the
 * classes table model. Rows cannot be inserted, deleted, appended or sorted.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Shared.VersionRelationship;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class VersionRelationshipsTableModel extends BaseTableModel
{
	private ModelAdminDataModel dm;
	private Module module;
	private ClassesSubComponent classSubComponent;

	private ImageIcon versionImage;
	
	/**
	 * The class whose relationships are shown; null disables the table and leaves it empty.
	 */
	private ClassOutline currentClass;
	/**
	 * One entry per version offered for relating, sorted, with the related flag set on those the
	 * class already holds; setClass rebuilds it.
	 */
	private Vector<VersionRelationship> availableVersions = new Vector<VersionRelationship>();

	public VersionRelationshipsTableModel(Application application, ModelAdminDataModel dm, Module module, ClassesSubComponent classSubComponent) {
		super( application );
		this.dm = dm;
		this.module = module;
		this.classSubComponent = classSubComponent;
			
		this.versionImage = application.getImage( UIConstants.VERSION_SMALL );
	}

	public void setClass( ClassOutline c )
	{
		// The table is disabled when no class is given.
		getBaseTable().setEnabled( c != null );
		
		currentClass = c;
		
		// The old rows are cleared first, so a null class leaves an empty table.
		availableVersions.removeAllElements();
		
		if (c != null)
		{
			// get list of versions that can be available to relate
			for (Version v: dm.getClassSet().getVersionsForClassRels()) availableVersions.addElement( new VersionRelationship( v ) );
		
			Collections.sort(availableVersions);
			
			// get list of actual version relationships to indicate by check box
			for (Version v: c.getVersionRelationships())
			{
				VersionRelationship vr = new VersionRelationship( v );
				// Matching relies on VersionRelationship equality; a version the class holds that
				// is not offered is skipped and gets no row.
				int i = availableVersions.indexOf( vr );
				if (i>=0)
				{
					// The flag is set on the entry already in the list, not on the lookup copy.
					vr = availableVersions.elementAt( i );
					vr.setRelated( true );
				}
			}
		}
		
		fireTableDataChanged();
	}

	public Class getColumnClass( int col )
	{
		// Column 0 shows the same version icon on every row, and column 2 is a Boolean check box.
		if (col == 0) return ImageIcon.class;
		else if (col == 2) return Boolean.class;
		return super.getColumnClass( col );
	}

 /**
	* @param - col - column number
	* @return editor for the col.
	*/
	public TableCellEditor getColumnEditor( int col )
	{
	 switch (col)
	 {
			case 2: // check box
				{
					JCheckBox cb = new JCheckBox();
					cb.setHorizontalAlignment( javax.swing.SwingConstants.CENTER );
					return new DefaultCellEditor( cb );
				}
		}
		return null;
	}

	/**
	 * Returns a custom table cell renderer for a column on the GUI.
	 * @param col - column number.
	 * @return - TableCellRenderer object for the col.
	 */
	public TableCellRenderer getColumnRenderer( int col )
	{
		if (col == 0) return null;
		if (col == 2) return new CheckBoxCellRenderer( getApplication() );
		return super.getColumnRenderer( col );
	}

	public int getColumnCount() {return 3;}

	public int getPreferredColumnWidth( int columnIndex )
	{
		switch (columnIndex)
		{
			case 0:  return 20;
			case 1:  return 200;
			case 2:  return 60;
			default: return -1;
		}
	}

	public String getColumnName( int columnIndex )
	{
		switch (columnIndex)
		{
			case 0: return getApplication().getLocalName( " " );
			case 1: return getApplication().getLocalName( "Related\nVersions" );
			case 2: return getApplication().getLocalName( " " );
			default: return null;
		}
	}

	/**
	 * There are no padding rows: exactly one row per offered version.
	 */
	public int getRowCount() {return getPopulatedRowCount();}

	public int getPopulatedRowCount()
	{
		return availableVersions.size();
	}

	public Object getValueAt( int rowIndex, int columnIndex )
	{
		if (rowIndex < 0 || rowIndex >= availableVersions.size()) return null;
		
		VersionRelationship vr = availableVersions.elementAt( rowIndex );

		if (columnIndex == 0) return versionImage;
		else if (columnIndex == 1) return vr.getVersion().getVersionId();
		else if (columnIndex == 2) return vr.isRelated();
		else return null;
	}

	public boolean isCellEditable( int row, int col )
	{
		if (col != 2) return false;
		
		// do not allow editing at all if module is disabled
		if (!isEnabled()) return false;
		
		// Past the column and module checks, the sub-component decides whether the current class
		// may be edited.
		return classSubComponent.isCurrentClassEditable();
	}

	public void setValueAt( Object value, int rowIndex, int colIndex )
	{
		if (colIndex == 2 && value instanceof Boolean)
		{
			if (rowIndex < 0 || rowIndex >= availableVersions.size()) return;
			
			VersionRelationship vr = availableVersions.elementAt( rowIndex );
			Version v = vr.getVersion();
			
			if (currentClass == null) return;
			
			boolean isRelated = ((Boolean)value).booleanValue();
			vr.setRelated( isRelated );
			
			// create a new dependency on target for version and one on version for target
			Dependency dt = new Dependency(1, "Version", v.getVersionId(), false);
			Dependency df = new Dependency(0, "Version", v.getVersionId(), false);

			if (!isRelated)
			{
				currentClass.getVersionRelationships().removeElement( v );
				currentClass.getDependencies().removeElement( dt );		// remove dependency
				currentClass.getDependencies().removeElement( df );		// remove dependency
				classSubComponent.getDependenciesTree().redrawTree();
			}
			else
			{
				int i = currentClass.getVersionRelationships().indexOf( v );
				// Ticking a version that is already related adds nothing, so the list and the
				// dependencies never gain duplicates.
				if (i<0)
				{
					currentClass.getVersionRelationships().addElement( v );
					currentClass.getDependencies().addElement( dt );		// add new dependency
					currentClass.getDependencies().addElement( df );		// add new dependency
					classSubComponent.getDependenciesTree().redrawTree();
				}
			}
			
			// Reached for every Boolean edit on a valid row while a class is set, even when the
			// state did not change, so the class is stamped as updated each time.
			classSubComponent.getClassesTableModel().setDirty( currentClass );
		}
	}

	/**
	 * The rows mirror the offered versions, so every structural change is refused or does nothing,
	 * and rows have no row object.
	 */
	public boolean canInsertRowAbove( int row ){return false;}
	public boolean canInsertRowBelow( int row ){return false;}
	public boolean canDeleteRow( int row ){return false;}
	public boolean shouldAppend( int row, int col ){return false;}
	public void checkRow( int row ) {super.checkRow( row );}
	public void insertRowAbove( int row ){}
	public void insertRowBelow( int row ){}
	public void deleteRow( int row, boolean warning ){}
	public void appendRow( int row ){}
	public Object getRowObject(int rowIndex) {return null;}
	public boolean isColumnSortable( int col ) {return false;}
	public void sortColumn( int col ){}

}
