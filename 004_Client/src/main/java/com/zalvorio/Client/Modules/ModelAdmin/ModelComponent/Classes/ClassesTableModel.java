/*
 * Backs the Swing table listing the class outlines held in the model-admin data model, reading and
 * writing rows directly in the class set's vector, so the table and the data model share one list.
 * Rows past that list are blank padding that new classes are typed into, and checkRow then
 * validates the entered ID and either keeps or removes the row. Edits, inserts and confirmed
 * deletes mark the class changed and set the module and classes dirty flags. Selection changes are
 * forwarded to the sub-component, and detail fields are read and written through numeric object
 * IDs against the selected row.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ClassesTableModel extends BaseTableModel implements WiredDataModel
{
	private ModelAdminDataModel dm;
	private Module module;
	private ClassesSubComponent classesSubComponent;

	/**
	 * Captured once at construction; it owns the default security record and is the first updater
	 * of every class made by createClass.
	 */
	private User sessionUser; // for convenience
	/**
	 * When false, updateObject writes values without calling setDirty; it is toggled through
	 * registerChange.
	 */
	private boolean registerChange = true;
	
	public ClassesTableModel( Application application, ModelAdminDataModel dm, Module module, ClassesSubComponent classesSubComponent ) {
		super( application );
		this.dm = dm;
		this.module = module;
		this.classesSubComponent = classesSubComponent;
		this.sessionUser = getApplication().getSessionManager().getSession().getUser();
	}

	public Class getColumnClass( int col )
	{
		return super.getColumnClass( col );
	}

	public TableCellEditor getColumnEditor( int col )
	{
		// Column 3 is the Views button column and gets a fresh editor on each call; every other
		// column returns null here.
		if (col == 3)
		{
			ButtonEditor be = new ButtonEditor();
			be.setTooltipText(getApplication().getLocalName("Views"));
			be.setIcon( getApplication().getImage( UIConstants.CLASS_VIEWS_SMALL ) );
			return be;
		}
		return null;
	}

	public TableCellRenderer getColumnRenderer( int col )
	{
		if (col == 3)
		{
			ButtonRenderer br = new ButtonRenderer( getApplication() );
			br.setIcon( getApplication().getImage( UIConstants.CLASS_VIEWS_SMALL ) );
			return br;
		}
		else if (col == 4) return new RowLockCellRenderer(getApplication());	

		return null;
	}

	public int getColumnCount() {return 5;}

	public int getPreferredColumnWidth( int columnIndex )
	{
		switch (columnIndex)
		{
			case 0:  return 195;
			case 1:  return 110;
			case 2:  return 95;
			case 3:	 return 55;
			case 4:  return 24;
			default: return -1;
		}
	}

	/**
	 * Column 4 falls to the default and has no header text; it only holds the lock indicator.
	 */
	public String getColumnName( int columnIndex )
	{
		switch (columnIndex)
		{
			case 0: return getApplication().getLocalName( "Class ID" );
			case 1: return getApplication().getLocalName( "Who Last\nUpdated" );
			case 2: return getApplication().getLocalName( "Date Last\nUpdated" );
			case 3: return getApplication().getLocalName( "Views" );
			default: return null;
		}
	}

	public int getRowCount()
	{
		// Ten blank rows always follow the classes so new ones can be typed in; with 3 classes the
		// table has 13 rows, and rows 3 to 12 return null from getValueAt.
		return getPopulatedRowCount() + 10;
	}

	public int getPopulatedRowCount()
	{
		return dm.getClassSet().getClasses().size();
	}

	public Object getValueAt( int rowIndex, int columnIndex )
	{
		ClassOutline c = getClass( rowIndex );		
		if (c == null) return null;
		Locale locale = getApplication().getLocaleManager().getLocale();

		switch (columnIndex)
		{
			case 0: return c.getClassId();
			case 1: return c.getWhoLastUpdated();
			case 2: 
				// Uses short date and time styles in the session locale; a class with no update
				// time shows an empty cell.
				if (c.getWhenLastUpdated() != null) return DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, locale ).format( c.getWhenLastUpdated() );
				else return null;
			case 3: return getApplication().getLocalName("Views");
			case 4:
				// Shows the lock holder's user only when another session holds the lock; a lock
				// held by this session leaves the cell empty.
				if (c.isLocked() && !c.isLockedBy(getApplication().getSessionManager().getSession()))
					return c.whoHasLock().getUser().toString();
				else
					return null;
			default: return null;
		}
	}

	public boolean isCellEditable( int rowIndex, int colIndex )
	{
		// do not allow editing at all if module is disabled
		if (!isEnabled()) return false;
		
		// The lock column is read-only.
		if (colIndex >= 4) return false;
		
		// A row locked by another session keeps only its Views button usable.
		if (colIndex != 3 && CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable) getRowObject(rowIndex))) return false;
		
		// existing rows: only the class id and views columns may be edited
		if (rowIndex < dm.getClassSet().getClasses().size() && rowIndex >= 0 && colIndex > 0 && colIndex != 3) return false;

		ClassOutline c = getClass( rowIndex );		
		// Views is blocked while the class has unsaved changes, and also when it has no columns or
		// no key elements.
		if ( c != null 
			&&
			 colIndex == 3 && c.isChanged()  )
		{
			return false;
		}
		else if (c != null && colIndex == 3)	// views
		{
			if (c.getClassColumns().size() == 0) return false;
			if (c.getKeyElements().size() == 0) return false;
		}
		
		// A context security level of 2 or less makes every column but Views read-only.
		if (c != null && c.getSecurityAccess().getContextSecLevel(1) <= 2 && colIndex != 3) return false;

		if (c != null && !c.canViewViews() && colIndex == 3) return false;
		
		// for new class
		if (colIndex==0 && !dm.getClassSet().canCreateClasses()) return false;
		
		return super.isCellEditable( rowIndex, colIndex );
	}

	public void setValueAt( Object value, int rowIndex, int colIndex )
	{
		ClassOutline c = getClass( rowIndex );
		if (c == null) return;
		
		if (colIndex == 0) 
		{
			// The ID is trimmed before it is stored, so " A1 " becomes "A1".
			c.setClassId( value.toString().trim() );
			classesSubComponent.rowObjectChanged( c );
			// A blank ID sets a row made by createClass back to unchanged, because createClass
			// marks new classes changed.
			if (c.getClassId().trim().length()>0) 
				setDirty(c);
			else	// was just a new row
				c.setChanged(false);
		}

		if (colIndex == 3)
		{
			// The button editor hands back Boolean true on a click; any other value is ignored.
			if (value instanceof Boolean && ((Boolean)value).booleanValue())
			{
				classesSubComponent.rowObjectChanged( c );
				classesSubComponent.switchViews(c);
			}
		}
	}

	public boolean canInsertRowAbove( int row ) 
	{
		if (!dm.getClassSet().canCreateClasses()) return false;
		
		return super.canInsertRowAbove( row );
	}

	public boolean canInsertRowBelow( int row ) 
	{
		if (!dm.getClassSet().canCreateClasses()) return false;
		
		return super.canInsertRowBelow( row );
	}

	public boolean canDeleteRow( int row ) 
	{
		// Deletion needs an existing class with no critical dependencies, no data, a context
		// security level of at least 7 and no lock held by another session, and then the base
		// class's own checks.
		ClassOutline c = getClass( row );
		if (c == null) return false;
		// can't delete if critical dependencies
		if (c.isCriticalDependencies()) return false;
		// can not delete if data exists
		if (c.isData()) return false;
		if (c.getSecurityAccess().getContextSecLevel(1) < 7) return false;
		
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable) getRowObject(row))) return false;
		return super.canDeleteRow( row );
	}

	public boolean shouldAppend( int row, int col )
	{
		if (!dm.getClassSet().canCreateClasses()) return false;
		
		return super.shouldAppend( row, col );
	}

	public void checkRow( int row )
	{
		// Runs after a row is edited. A blank ID removes the row, and an ID that matches a
		// non-viewable class or another row removes it with a message. These deletes pass warning
		// false, so no confirmation is shown and nothing goes to the deleted list.
		Object o = getValueAt(row, 0);	// ClassID
		if (o == null) return;
		
		if (o.toString().trim().length()==0)
		{
			deleteRow(row, false); // must have been removed as a new row with no text
			return;
		}

		// is Class on the non-viewable list?
		ClassOutline c = new ClassOutline( o.toString().trim() );
		// The outline built above exists only for this lookup, which relies on ClassOutline
		// equality.
		if (dm.getClassSet().getNonViewableClasses().indexOf(c)>=0)
		{
			getApplication().Msg( "Class already exists but is not viewable by you" );
			deleteRow(row, false);
			return;
		}

		// check if duplicate
		for (int r=0;r<=getRowCount()-1;r++)
		{
			if (r==row) continue;
			// The scan stops at the first null value, which at the latest is the first padding row
			// past the list.
			Object key = getValueAt(r, 0);
			if (key == null) return;
			// String IDs compare ignoring case and surrounding spaces, so "abc" and " ABC" count
			// as duplicates.
			if (	   (key instanceof String && o instanceof String && key.toString().trim().equalsIgnoreCase(o.toString().trim()))
					|| 	key.equals(o)
			   )
			{
				getApplication().Msg( "Duplicate Class" );
				deleteRow(row, false);
				return;					
			}
		}

		fireTableDataChanged();
	}
	
	private ClassOutline createClass() {
		ClassOutline c = new ClassOutline( "" );
		
		// Ten security levels: the loop fills indices 0 to 8 with 7, except 0 and 2, which get 6,
		// and index 9 keeps 0, giving {6,7,6,7,7,7,7,7,7,0}.
		int[] sc = new int[10];
		for (int i=0;i<9;i++) {
			sc[i] = 7;
			if (i==0 || i==2)
				sc[i] = 6;
		}
		// The session user's record serves both as the class's current access and as the first
		// entry in its user security list.
		ObjectSecurity os = new ObjectSecurity(sessionUser, c, sc);
		c.setSecurityAccess( os );
		c.getUserSecurity().addElement(os);
		c.setWhoLastUpdated( sessionUser );
		c.setWhenLastUpdated( new Date() );
		// New classes start changed with a blank ID; setValueAt clears the flag again if the ID
		// stays blank.
		c.setChanged( true );
		
		return c;
	}

	public void insertRowAbove( int row )
	{
		// Inserting at row shifts the class at that position, and every class after it, down by
		// one.
		dm.getClassSet().getClasses().insertElementAt(createClass(), row);
		fireTableDataChanged();
	}

	public void insertRowBelow( int row )
	{
		// Below row r means above row r+1, so at the last class this inserts at the end of the
		// vector.
		insertRowAbove( row+1 );
	}

	public void deleteRow( int row, boolean warning )
	{
		ClassOutline c = getClass( row );
		if (c == null) return;
		
		if (warning)
		{
			int ret = JOptionPane.showConfirmDialog( getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + c.getClassId() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION );
			// Any answer but Yes, including closing the dialog, cancels the delete.
			if (ret != JOptionPane.YES_OPTION) return;
		}

		// Only a confirmed delete of a class with a non-blank ID is queued in the deleted list and
		// marks the module and classes dirty; the silent deletes from checkRow just drop the row.
		if (c.getClassId().trim().length()>0 && warning)
			dm.getClassSet().getDeletedClasses().addElement(c);

		dm.getClassSet().getClasses().removeElementAt(row);

		if (c.getClassId().trim().length()>0 && warning)
		{
			module.setIsDirty( true );
			dm.setClassesDirty( true );
		}
		
		fireTableDataChanged();
	}

	public void appendRow( int row )
	{
		dm.getClassSet().getClasses().addElement(createClass());
		
		fireTableDataChanged();
	}

	public Object getRowObject( int rowIndex )
	{
		// Padding rows and negative indexes have no object and return null.
		if (rowIndex < dm.getClassSet().getClasses().size() && rowIndex >= 0)
		{
			ClassOutline c = dm.getClassSet().getClasses().elementAt( rowIndex );
			return c;
		}
		return null;
	}

	private ClassOutline getClass( int rowIndex )
	{
		Object ro = getRowObject( rowIndex );
		if (ro == null) return null;
		return (ClassOutline) ro;
	}

	public void rowSelectionChanged( Object ro, int row ) 
	{
		// Selecting a padding row clears the sub-component's current class and skips the base
		// selection handling.
		if (ro != null && ro instanceof ClassOutline)
		{
			classesSubComponent.rowObjectChanged( (ClassOutline) ro );
			super.rowSelectionChanged( ro, row );
		}
		else
		{
			classesSubComponent.rowObjectChanged( null );
		}
	}

	public void registerChange( boolean state ) 
	{
		registerChange = state;
	}

	public void updateObject(int objectId, Object object) 
	{
		// Works on the selected row and does nothing when no class is selected.
		if ( getRowObject(getSelectedRow()) == null ) return;

		ClassOutline c = getClass( getSelectedRow() );
		if (c == null) return;
		int i = 0;
		boolean b = false;
		String s = "";
		// The value is read into int, boolean and string forms up front; IDs 121 to 128 store the
		// boolean, and 600 stores the text trimmed.
		if (object instanceof Number) i = ((Number)object).intValue();
		if (object instanceof Boolean) b = ((Boolean)object).booleanValue();
		if (object instanceof String) s = object.toString();

		// set the appropriate field or object
		switch (objectId)
		{
		case 121: 	c.setComboControl(b); break;
		case 122: 	c.setAllowUpdateHeader(b); break;
		case 123: 	c.setAllowUpdateLines(b); break;
		case 124: 	c.setComboDescYearSpecific(b); break;
		case 125: 	c.setComboDescVersionSpecific(b); break;
		case 126: 	c.setHideAddinSegmentsForJE(b); break;
		case 127: 	c.setHideConcatenatedSegmentsForJE(b); break;
		case 128: 	c.setUpperCaseJEId(b); break;
		case 600: 	c.setComment(object.toString().trim()); break;
		}
		
		// Runs for any objectId, including ones not listed above, unless registerChange(false) is
		// in effect.
		if (registerChange) setDirty(c);
	}
	
	public Object getObject(int objectId)
	{
		// Reads from the selected row: ID 0 returns the outline itself, 1 returns whether the data
		// model allows editing it, and 121 to 128 mirror the setters in updateObject.
		int rowIndex = getSelectedRow();
		int colIndex = getSelectedColumn();
		ClassOutline c = getClass( rowIndex );
		if (c == null) return null;

		switch (objectId)
		{
		case 0: 	return c;
		case 1: 	if (c != null) return new Boolean( dm.isClassEditable( c ) );
					else return new Boolean( false );
		case 121: 	return new Boolean(c.isComboControl());
		case 122: 	return new Boolean(c.isAllowUpdateHeader());
		case 123: 	return new Boolean(c.isAllowUpdateLines());
		case 124: 	return new Boolean(c.isComboDescYearSpecific());
		case 125: 	return new Boolean(c.isComboDescVersionSpecific());
		case 126: 	return new Boolean(c.isHideAddinSegmentsForJE());
		case 127: 	return new Boolean(c.isHideConcatenatedSegmentsForJE());
		case 128: 	return new Boolean(c.isUpperCaseJEId());
		case 600: 	if (c.getComment() == null) return null; else return c.getComment().trim(); 
		}
		return null;
	}

	public void setDirty(ClassOutline c)
	{
		if (c == null) return;
		// Stamps the class with the current time and session user, then repaints columns 1 to 3 of
		// its row so the who and when cells show the new stamp. A class not in the list still gets
		// its flags set but fires no repaint.
		c.setChanged( true );
		c.setWhenLastUpdated( new Date() );
		c.setWhoLastUpdated( getApplication().getSessionManager().getUser() );
		module.setIsDirty( true );
		dm.setClassesDirty( true );
		int r = dm.getClassSet().getClasses().indexOf(c);
		if (r<0) return;
		fireTableCellUpdated(r, 1);
		fireTableCellUpdated(r, 2);
		fireTableCellUpdated(r, 3);
	}

	public boolean isColumnSortable( int col ) 
	{
		// The Views and lock columns cannot be sorted.
		if (col >= 3) return false;

		return true;
	}

	public void sortColumn( int col ) 
	{
		// The base class records the sort first, and isColumnSorted(col) is then passed to the
		// comparator as its order.
		super.sortColumn( col );
		java.util.Collections.sort (dm.getClassSet().getClasses(), new SortClasses(col, isColumnSorted(col)));

		fireTableDataChanged();
	}
	
	/**
	 * Order 1 swaps the operands to reverse the result. Order 0 makes every pair equal, which
	 * leaves the list as it was, since Collections.sort is stable.
	 */
	private class SortClasses implements java.util.Comparator
	{
		private int col;
		private int order;
		
		//CONSTRUCTOR
		public SortClasses(int col, int order)
		{
			this.col = col;
			this.order = order;
		}

		public int compare(Object o1,Object o2)
		{
			if (o1 instanceof ClassOutline && o2 instanceof ClassOutline)
			{
				// 0 = not sorted, 1 = descending
				if (order == 0) return 0;
				ClassOutline s1 = (ClassOutline)o1;
				ClassOutline s2 = (ClassOutline)o2;
				if (order == 1)
				{
					s1 = (ClassOutline)o2;
					s2 = (ClassOutline)o1;
				}
				
				if (col==0) return s1.getClassId().compareTo(s2.getClassId());
				// If either user is null, the pair falls through to return 0 and counts as equal.
				if (col==1 && s1.getWhoLastUpdated() != null && s2.getWhoLastUpdated() != null) return s1.getWhoLastUpdated().compareTo(s2.getWhoLastUpdated());
				if (col==2)
				{
					Date s1Date = s1.getWhenLastUpdated(); Date s2Date = s2.getWhenLastUpdated();
					// A missing date counts as the epoch, so classes never updated sort first in
					// ascending order.
					if (s1Date==null) s1Date = new Date(0);
					if (s2Date==null) s2Date = new Date(0);
					return s1Date.compareTo(s2Date);					
				}
			}
			return 0;
		}
	}

}
