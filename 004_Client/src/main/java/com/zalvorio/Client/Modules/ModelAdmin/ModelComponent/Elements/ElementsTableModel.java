/*
 * Serves a Swing table of the elements held in the shared data model's element set, followed by
 * ten blank rows where new element ids are typed. Cells read straight from that list. Id edits go
 * through setValueAt and checkRow, which rejects blank, duplicate or hidden ids, while setDirty
 * flags the element, the module and the data model and repaints the audit cells. A detail panel
 * reads and writes the selected row's element by numeric object id through getObject and
 * updateObject. The Items List button column hands the element to the sub component, which also
 * hears of every selection change.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Elements;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ElementsTableModel extends BaseTableModel implements WiredDataModel
{
	private ModelAdminDataModel dm;
	private Module module;
	private ElementsSubComponent elementSubComponent;
    private User sessionUser;
    /**
     * When false, updateObject still stores values but skips setDirty, so fields can be loaded
     * into the element without flagging it as changed; set through registerChange(boolean).
     */
    private boolean registerChange = true;    

    public ElementsTableModel( Application application, ModelAdminDataModel dm, 
    		Module module, ElementsSubComponent elementSubComponent )
    {
        super( application );

        this.dm = dm;
        this.module = module;
        this.elementSubComponent = elementSubComponent;
        
        // Captured once at construction and used by createElement for the new element's security
        // owner and audit stamp, whereas setDirty asks the session manager for the user on each
        // call.
        sessionUser = getApplication().getSessionManager().getSession().getUser();
    }

	public Class getColumnClass(int col)
    {
		return super.getColumnClass( col );
    }
	
    public TableCellEditor getColumnEditor(int col)
    {
    	// Column 3 is the Items List button; its editor's value comes back through setValueAt,
    	// which acts only on Boolean true.
    	if( col == 3 )
    	{
   			ButtonEditor be = new ButtonEditor();
   			be.setTooltipText( getApplication().getLocalName("Items List") );
    		be.setIcon( getApplication().getImage( UIConstants.ELEMENT_SMALL ) );
    		return be;
    	}
    	else
    		return null;
	}
	

    public TableCellRenderer getColumnRenderer(int col)
    {
    	if( col == 3 )
    	{
    		ButtonRenderer br = new ButtonRenderer( getApplication() );
    		br.setIcon( getApplication().getImage( UIConstants.ELEMENT_SMALL ) );
    		return br;
    	}
    	else if( col == 4 )
    	{
    		BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer( getApplication() );
    		cr.getLabel().setHorizontalAlignment( JLabel.RIGHT );
    		return cr;
    	}
    	else if( col == 5 )
    	{
    		return new RowLockCellRenderer( getApplication() );
    	}
    	else
    		return null;
    }
	
    public int getColumnCount()
    {
        return 6;
    }
	
	public int getPreferredColumnWidth(int columnIndex) 
	{
		
		switch (columnIndex) 
		{
			// Widths in pixels; column 5 is the narrow lock column, which getColumnName leaves
			// without a header (null).
			case  0 : return 150;
			case  1 : return 110;
			case  2 : return 95;	
			case  3 : return 50;
			case  4 : return 50;
			case  5 : return 24;
		}

		return -1;
	}	
	
	public String getColumnName( int columnIndex)
	{
		
		switch(columnIndex)
		{
			case 0 : return getApplication().getLocalName("Element ID");
			case 1 : return getApplication().getLocalName("Who Last\nUpdated");
			case 2 : return getApplication().getLocalName("Date Last\nUpdated");
			case 3 : return getApplication().getLocalName("Items\nList");
			case 4 : return getApplication().getLocalName("Item\nCount");
		}
		
		return null;
	}
	
    public int getRowCount()
    {
    	// Ten spare rows always follow the populated ones to give room for typing new ids, e.g. 3
    	// elements give 13 rows; getValueAt and getRowObject return null for them.
    	return getPopulatedRowCount() + 10;
    }

    public int getPopulatedRowCount()
    {
		return dm.getElementSet().getElements().size();
    }
	
    public Object getValueAt( int rowIndex, int columnIndex )
    {
        if ( rowIndex >= dm.getElementSet().getElements().size() || rowIndex < 0 )
            return null;

        Element el = getElement( rowIndex );
        
        Locale locale = getApplication().getLocaleManager().getLocale();
        
        switch (columnIndex) 
        {
			case 0 : return el.getElementId();
			case 1 : return el.getWhoLastUpdated();
			// Null timestamps show as an empty cell; others use the short date and short time
			// styles of the application locale.
			case 2 : if( el.getWhenLastUpdated() == null )
						 return null;
					 else
						 return DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, locale ).format( el.getWhenLastUpdated() );
			case 3 : return getApplication().getLocalName("Items List");
			case 4 :
				// Grouping pattern, so an item count of 1234567 shows as 1,234,567 with the
				// default locale's separators.
				DecimalFormat df = new DecimalFormat("#,###,##0");
				df.setParseIntegerOnly( true );
				String pi = df.format( new Integer( el.getItemCount() ) );
			 	return pi;
			// The lock cell stays empty when the element is unlocked or locked by this session, so
			// it names only another session's user.
			case 5 : if( !el.isLocked() || el.isLockedBy( getApplication().getSessionManager().getSession() ) )
						 return null;
					 else
						 return el.whoHasLock().getUser().toString();
		}

        return null;
    }

    @Override
	public boolean isCellEditable(int rowIndex, int colIndex) 
	{
		// Rules apply in order: disabled table, read-only columns 4 and 5, rows locked by another
		// session (the button column is exempt), audit columns of populated rows, unsaved or
		// low-security elements, then the create permission for ids.
		if( !isEnabled() )
			return false;

		if( colIndex >= 4 )
			return false;
		
		if( colIndex != 3 )
			if( CommonUtilitiesClient.isObjectLockedByAnotherSession( getApplication(), (Lockable)getRowObject( rowIndex ) ) )
				return false;
		
		// On populated rows only the id (column 0) and the button (column 3) can pass; blank
		// trailing rows skip this check.
		if( rowIndex < dm.getElementSet().getElements().size() && rowIndex >= 0 )
			if( colIndex > 0 && colIndex != 3 )
				return false;
		
		Element el = getElement( rowIndex );

		if( el != null )
		{
			// The Items List button is blocked while the element has unsaved changes, so items are
			// only opened for a saved element.
			if( colIndex == 3 && el.isChanged() )
				return false;
	
			if( el != null && el.getSecurityAccess().getContextSecLevel(1) <= 2 && colIndex != 3 )
				return false;
		}

		// Applies to every row, so without create permission even an existing id cannot be edited.
		if( colIndex == 0 )
			if( !dm.getElementSet().canCreateElements() )
				return false;
		
		return super.isCellEditable( rowIndex, colIndex );
	}
	
    public void setValueAt(Object value, int rowIndex, int colIndex)
    {
		Element el = getElement( rowIndex );
		
    	// Blank trailing rows have no element, so writes to them are dropped here.
    	if( el == null )
    		return;
    	
    	if (colIndex == 0) 
    	{
    		// The id is stored trimmed; a non-blank id flags the element dirty, while blanking it
    		// clears the changed flag, and the sub component is notified both before and after
    		// that flag is set.
    		el.setElementId( value.toString().trim() );
    		elementSubComponent.rowObjectChanged( el );
    		if( el.getElementId().trim().length() > 0 )
    			setDirty( el );
    		else
    			el.setChanged( false );
    		elementSubComponent.rowObjectChanged( el );
    	}
    	
    	if( colIndex == 3 )
    	{
    		// The button editor reports a click as Boolean true; only then does the sub component
    		// switch to this element's items.
    		if( value instanceof Boolean && ((Boolean)value).booleanValue() == true )
    		{
    			elementSubComponent.rowObjectChanged( el );
    			elementSubComponent.switchElementItems( el );
    		}
    	}
    }
    
    public boolean canInsertRowAbove( int row )
    {
    	if( !dm.getElementSet().canCreateElements() )
    		return false;
    	
    	return super.canInsertRowAbove( row );
    }
    
    public boolean canInsertRowBelow( int row )
    {
    	if( !dm.getElementSet().canCreateElements() )
    		return false;
    	
    	return super.canInsertRowBelow( row );
    }
    
    public boolean canDeleteRow( int row )
    {
		// Deletion is refused for blank rows, elements that still have items or critical
		// dependencies, a context level 1 below 7, or rows locked by another session.
		Element el = getElement( row );
        
		if( el == null )
            return false;
		
		if( el.isItems() )
			return false;

		if( el.isCriticalDependencies() )
			return false;
		
		if( el.getSecurityAccess().getContextSecLevel(1) < 7 )
			return false;
		
		if( CommonUtilitiesClient.isObjectLockedByAnotherSession( getApplication(), (Lockable)getRowObject( row ) ) )
			return false;
		
		return super.canDeleteRow( row );
    }
    
    public boolean shouldAppend(int row, int col)
    {
    	if( !dm.getElementSet().canCreateElements() )
    		return false;
    	
        return super.shouldAppend( row, col );
    }

    /**
     * Validates the id just entered in a row: blank ids and ids that clash with a hidden or
     * existing element remove the row without the confirmation dialog.
     */
    public void checkRow( int row )
    {
		Object o = getValueAt( row, 0 );
		if( o == null )
			return;
		
    	if( o.toString().trim().length() == 0 )
    	{
    		// With warning false, deleteRow neither records the element as deleted nor sets any
    		// dirty flag.
    		deleteRow( row, false );
    	}
    	else
    	{
    		// A throwaway element built from the typed id, matched through indexOf, so Element
    		// equality decides whether it counts as a non-viewable element.
    		Element el = new Element( o.toString().trim() );
    		
    		if( dm.getElementSet().getNonViewableElements().indexOf( el ) >= 0 )
    		{
   				getApplication().Msg( "Element already exists but is not viewable by you" );
   				deleteRow( row, false );
   				return;
    		}
    		
    		// Populated rows come first, so the scan ends at the first null id, which is the first
    		// blank trailing row; that early return also skips the table refresh below.
    		for( int r = 0; r <= getRowCount()-1; r++ )
    		{
    			if( r != row )
    			{
    				Object key = getValueAt( r, 0 );
    				if( key == null )
    					return;
    				// String ids compare ignoring case and surrounding spaces, so "abc" clashes
    				// with " ABC".
    				if( ( key instanceof String && o instanceof String && key.toString().trim().equalsIgnoreCase( o.toString().trim() ) ) || key.equals( o ) )
    				{
    					getApplication().Msg( "Duplicate Element" );
    					deleteRow( row, false );
    					return;
    				}
    			}
    		}

    		fireTableDataChanged();
    	}
    }

	/**
	 * Builds the element behind a new row: empty id, an owner ObjectSecurity for the session user,
	 * audit stamp and the changed flag.
	 */
	private Element createElement()
	{
        Element el = new Element( "" );

        // Ten entries: indices 0 and 2 get 6, indices 1 and 3 to 8 get 7, and index 9 stays 0
        // because the loop stops at 8.
        int sc[] = new int[10];
        
        for( int i = 0; i < 9; i++ )
        {
        	sc[i] = 7;
 	        if( i == 0 || i == 2)
 	            sc[i] = 6;
        }
        
        ObjectSecurity os = new ObjectSecurity( sessionUser, el, sc );

        el.setSecurityAccess( os );
        el.getUserSecurity().addElement( os );

        el.setWhoLastUpdated( sessionUser );
        el.setWhenLastUpdated( new Date() );
			
        el.setChanged( true );
        
        return el;
	}
	
	public void insertRowAbove(int row)
	{
		dm.getElementSet().getElements().insertElementAt( createElement(), row );
        
        fireTableDataChanged();
	}

	public void insertRowBelow(int row)
	{	
		// Inserting below row r is inserting above r + 1, e.g. below row 2 places the new element
		// at index 3.
		insertRowAbove( row + 1 );
	}

	public void deleteRow( int row, boolean warning )
	{
		Element el = getElement( row );
		if( el == null )
            return;
		
		// Only an answer of Yes continues; No or closing the dialog leaves the row in place.
		if( warning )
		{
			int ret = JOptionPane.showConfirmDialog( getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + el.getElementId() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION );
			if( ret != JOptionPane.YES_OPTION )
				return;
		}
		
		// The element is read before removal so that, for a user-confirmed delete of a non-blank
		// id, it can be queued as deleted and the module and data model flagged dirty.
		if( el.getElementId().trim().length() > 0 && warning )
			dm.getElementSet().getDeletedElements().addElement( el );
		
		dm.getElementSet().getElements().removeElementAt( row );
		
		if( el.getElementId().trim().length() > 0 && warning )
		{
			module.setIsDirty( true );
			dm.setElementsDirty( true );
		}
		
		fireTableDataChanged();
	}

	public void appendRow(int row)
	{
		// Always adds at the end of the list, whatever row is passed, and fires no table event
		// itself.
		dm.getElementSet().getElements().addElement( createElement() );
	}

	public Object getRowObject( int rowIndex )
	{
		// Indices past the list, i.e. the blank trailing rows, and negative indices give null.
		if ( rowIndex >= dm.getElementSet().getElements().size() || rowIndex < 0 )
            return null;

		Element el = dm.getElementSet().getElements().elementAt( rowIndex );
		
		return el;
	}

	private Element getElement( int rowIndex )
	{
		Object ro = getRowObject( rowIndex );
		
		if( ro == null )
			return null;
		else
			return (Element)ro;
	}
	
	public void rowSelectionChanged( Object ro, int row )
	{
		// Null or non-element selections clear the sub component; the base class is told only of
		// real element selections.
		if( ro == null || !(ro instanceof Element) )
		{
			elementSubComponent.rowObjectChanged( null );
		}	
		else
		{	
			elementSubComponent.rowObjectChanged( (Element)ro );
			super.rowSelectionChanged( ro, row );
		}
	}
	
    public void registerChange( boolean state )
    {
    	registerChange = state;
    }

    /*
     * Utilities
     */

    public void updateObject( int objectId, Object object )
    {
        // Values from the detail panel go to the selected row's element, keyed by objectId. The
        // incoming object is first converted to an int, a boolean and a string, so each case takes
        // the matching one; other types leave 0, false or "".
        if( getRowObject( getSelectedRow() ) == null )
            return;
		
        Element el = getElement( getSelectedRow() );
        
        if( el == null )
        	return;

        int i = 0;
        boolean b = false;
        String s = "";
        
        if( object instanceof Number )
        	i = ((Number)object).intValue();

        if( object instanceof Boolean )
        	b = ((Boolean)object).booleanValue();
        
        if( object instanceof String )
        	s = object.toString();
        
        switch ( objectId )
        {
			case 600 :
				el.setComment( object.toString().trim() );
				break;
			// Id 110 is not stored: getObject derives it from the min and max lengths, so the
			// method returns before setDirty.
			case 110 :
				return;
			case 111 :
				el.setMinLength( i );
				break;
			case 112 :
				el.setMaxLength( i );
				break;
			case 120 :
				el.setNaturalAccount( b );
				break;
			case 121 :
				el.setTrackItemChanges( b );
				break;
			case 122 :
				el.setEnableDisplayReordering( b );
				break;
			case 123 :
				el.setItemNoteYearSpecific( b );
				break;
			case 124 :
				el.setItemNoteVersionSpecific( b );
				break;
			case 130 :
				el.setMask( s );
				break;
			case 140 :
				el.setOverrideDefaultDecimals( b );
				break;
			case 141 :
				el.setNoDecimalsStatistical( i );
				break;
			case 142 :
				el.setNoDecimalsFinancial( i );
				break;
			case 143 :
				el.setNoDecimalsNonNatAccount( i );
				break;
        }
        
    	// Ids that no case handles still reach this point and flag the element dirty.
    	if( registerChange == true )
    		setDirty( el );
    }
    
    public Object getObject( int objectId )
    {
        // Reads from the selected row's element by objectId and returns null for blank rows and
        // unknown ids.
        int rowIndex = getSelectedRow();
        getSelectedColumn();

        Element el = getElement( rowIndex );
        
        if( el == null )
        	return null;
        
        switch ( objectId )
        {
			case 0 :
				return el;
			case 1 :
    			if( el == null )
    				return Boolean.valueOf(false);
    			else
    				return new Boolean(dm.isElementEditable( el ));
			// True when the lengths differ, e.g. min 3 and max 10 gives TRUE, while 5 and 5 gives
			// FALSE.
			case 110 :
				if( el.getMinLength() == el.getMaxLength() )
					return Boolean.FALSE;
				else
					return Boolean.TRUE;
			case 600 :
				if( el.getComment() == null )
					return null;
				else
					return el.getComment().trim();
			case 111 :
				return new Integer( el.getMinLength() );
			case 112 :
				return new Integer( el.getMaxLength() );
			case 120 :
				return new Boolean( el.isNaturalAccount() );
			case 121 :
				return new Boolean( el.isTrackItemChanges() );
			case 122 :
				return new Boolean( el.isEnableDisplayReordering() );
			case 123 :
				return new Boolean( el.isItemNoteYearSpecific() );
			case 124 :
				return new Boolean( el.isItemNoteVersionSpecific() );
			case 130 :
				// A blank mask is returned as null.
				if( el.getMask().trim().length() == 0 )
					return null;
				else
					return el.getMask();
			// Id 131 reads the default element item, which updateObject has no case to set.
			case 131 :
				if( el.getDefaultElementItem() == null )
					return null;
				else
					return el.getDefaultElementItem().getElementItem();
			case 140:
				return new Boolean( el.isOverrideDefaultDecimals() );
			case 141:
				return new Integer( el.getNoDecimalsStatistical() );
			case 142:
				return new Integer( el.getNoDecimalsFinancial() );
			case 143:
				return new Integer( el.getNoDecimalsNonNatAccount() );
        }

        return null;
    }

    
    public void setDirty( Element el )
    {
    	// Stamps the element as changed now by the current session user, flags the module and the
    	// data model dirty, then repaints columns 1 to 3 of its row if the element is still in the
    	// list.
    	if( el == null )
    		return;
    	
        el.setChanged( true );
		el.setWhenLastUpdated( new Date() );
		el.setWhoLastUpdated( getApplication().getSessionManager().getUser() );
		
		module.setIsDirty( true );
		dm.setElementsDirty( true);

		int r = dm.getElementSet().getElements().indexOf( el );
		if( r < 0 )
			return;
		
		fireTableCellUpdated( r, 1 );
		fireTableCellUpdated( r, 2 );
			
		fireTableCellUpdated( r, 3 );
    }

    public boolean isColumnSortable( int col )
    {
    	// Only the id, who and when columns (0 to 2) can be sorted.
    	if( col >= 3 )
    		return false;
    	
        return true;
    }
    
    public void sortColumn(int col)
    {
		// The base class updates the column's sort state first, so isColumnSorted returns the new
		// order passed to the comparator.
		super.sortColumn( col );
        Collections.sort( dm.getElementSet().getElements(), new SortElements( col, isColumnSorted( col )) );
        fireTableDataChanged();
    }

    private class SortElements implements Comparator
    {
    	private int col;
    	private int order;
    	
    	public SortElements( int col, int order )
    	{
    		this.col = col;
    		this.order = order;
    	}
    	
    	/**
    	 * Order 0 makes every pair equal, which leaves Collections.sort's stable order untouched;
    	 * order 1 swaps the operands to reverse; any other order sorts ascending.
    	 */
    	public int compare( Object o1, Object o2 )
    	{
    		if( ! ( o1 instanceof Element ) || ! ( o2 instanceof Element ) )
    			return 0;
    		
    		// 0 = unsorted
    		if( order == 0 )
    			return 0;
    			
    		Element s1 = (Element)o1;
    		Element s2 = (Element)o2;
    		
    		// 1 = reversed order
    		if( order == 1 )
    		{
    			s1 = (Element)o2;
     			s2 = (Element)o1;
    		}
   					
    		if( col == 0 )
    		{
    			// Ids compare case-sensitively here, while checkRow's duplicate test ignores case.
    			return s1.getElementId().compareTo( s2.getElementId() );
    		}
    		else if( col == 1 && s1.getWhoLastUpdated() != null && s2.getWhoLastUpdated() != null )
    		{
    			return s1.getWhoLastUpdated().compareTo( s2.getWhoLastUpdated() );
    		}
    		else if( col == 2 )
    		{
    			Date s1Date = s1.getWhenLastUpdated();
    			Date s2Date = s2.getWhenLastUpdated();
    			
    			// Missing dates count as the epoch, so undated elements sort first in ascending
    			// order.
    			if( s1Date == null )
    				s1Date = new Date( 0 );
        		if( s2Date == null )
        			s2Date = new Date( 0 );
        		
    			return s1Date.compareTo( s2Date );
    		}
    		
    		return 0;
    	}
    }

}
