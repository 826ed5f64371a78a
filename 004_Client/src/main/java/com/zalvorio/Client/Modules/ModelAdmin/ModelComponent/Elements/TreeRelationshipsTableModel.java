/*
 * Shows, for the element chosen in the elements table, every tree offered for element
 * relationships with a checkbox marking those it is related to. setElement rebuilds the rows from
 * the data model and flags the trees already in the element's relationships. Ticking or clearing a
 * box in setValueAt updates the element's tree list and a matching pair of dependencies, redraws
 * the dependencies tree and marks the element dirty through the elements table model. The row set
 * is fixed: inserting, deleting, appending and sorting are all disabled.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Elements;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TreeRelationshipsTableModel extends BaseTableModel
{
	private ModelAdminDataModel dm;
	private Module module;
	private ElementsSubComponent elementSubComponent;
	private ImageIcon treeImage;
	private Element currentElement;
	private Vector<TreeRelationship> availableTrees = new Vector<TreeRelationship>();
	
    public TreeRelationshipsTableModel( Application application, ModelAdminDataModel dm, Module module, ElementsSubComponent elementSubComponent )
    {
        super( application );

        this.dm = dm;
        this.module = module;
        this.elementSubComponent = elementSubComponent;

        treeImage = application.getImage( UIConstants.TREE_SMALL );
    }
    
    public void setElement( Element el )
    {
    	// With no element the table is disabled and emptied, since rows are rebuilt only for a
    	// non-null element.
    	getBaseTable().setEnabled( el != null );
    	
    	currentElement = el;
    	
    	availableTrees.removeAllElements();
    	
    	if( el != null )
    	{
    		for( Tree t:dm.getElementSet().getTreesForElementRels() )
    			availableTrees.addElement( new TreeRelationship( t ) );

    		// Sorted by tree, using TreeRelationship.compareTo.
    		Collections.sort( availableTrees );
    		
    		// Each related tree is looked up by tree equality; trees absent from the offered list
    		// get no row and are ignored.
    		for( Tree t:el.getTreeRelationships() )
    		{
    			TreeRelationship tr = new TreeRelationship( t );
    			int i = availableTrees.indexOf( tr );
    			if( i >= 0 )
    			{
    				tr = availableTrees.elementAt( i );
    				tr.setRelated( true );
    			}
    		}
    	}
    	
		fireTableDataChanged();
    }
    
	public Class getColumnClass( int col )
	{	
		if( col == 0 )
			return ImageIcon.class;
		
		if( col == 2 )
			return Boolean.class;
		
		return super.getColumnClass( col );
	}

    public TableCellEditor getColumnEditor( int col )
    {
		switch( col )
		{
			case 2:
				JCheckBox cb = new JCheckBox();
				cb.setHorizontalAlignment( JCheckBox.CENTER );
				return new DefaultCellEditor( cb );
			default:	
				return null;
		}
    }
    
    public TableCellRenderer getColumnRenderer( int col )
    {
    	if( col == 0 )
    		return null;
    	
    	if( col == 2 )
    		return new CheckBoxCellRenderer( getApplication() );
    	
    	return super.getColumnRenderer( col );
    }    
    
    public int getColumnCount()
    {
        return 3;
    }

	public int getPreferredColumnWidth( int columnIndex ) 
	{
		
		switch ( columnIndex ) 
		{
			case  0 : return 20;
			case  1 : return 200;
			case  2 : return 60;
		}

		return -1;
	}	

	
    public String getColumnName( int columnIndex)
    {
        switch( columnIndex )
        {
	        // The icon and checkbox columns carry blank headers.
	        case 0 : return getApplication().getLocalName(" ");
	        case 1 : return getApplication().getLocalName("Related\nTrees");
	        case 2 : return getApplication().getLocalName(" ");
        }

        return null;
    }

    public int getRowCount()
    {
    	return getPopulatedRowCount();
    }

    public int getPopulatedRowCount()
    {
    	return availableTrees.size();
    }

    public Object getValueAt( int rowIndex, int columnIndex )
    {    	
        if ( rowIndex < 0 || rowIndex >= availableTrees.size() )
            return null;

        TreeRelationship tr = availableTrees.elementAt( rowIndex );

        if( columnIndex == 0 )
        	return treeImage;
        
        if( columnIndex == 1 )
			return tr.getTree().getTreeId();
        
        if( columnIndex == 2 )
			return tr.isRelated();
        
        return null;
    }

    public boolean isCellEditable( int row, int col )
	{
		// Only the checkbox column can be edited, and only while the table is enabled and the sub
		// component reports the current element as editable.
		if( col != 2 )
			return false;
    	
		if( !isEnabled() )
			return false;
		
		return elementSubComponent.isCurrentElementEditable();
	}

    public void setValueAt(Object value, int rowIndex, int colIndex)
    {
    	if( colIndex == 2 && value instanceof Boolean )
    	{
        	if ( rowIndex < 0 || rowIndex >= availableTrees.size() )
                return;

            TreeRelationship tr = availableTrees.elementAt( rowIndex );
    		Tree t = tr.getTree();
        	
    		if( currentElement == null )
    			return;
    		
    		boolean isRelated = ((Boolean)value).booleanValue();
    		
    		tr.setRelated( isRelated );
    		
    		// Each relationship is kept as two Dependency entries for the same tree id, one with
    		// first argument 1 and one with 0; removal below relies on Dependency equality
    		// matching these freshly built objects.
    		Dependency dt = new Dependency( 1, "Tree", t.getTreeId(), false );
    		Dependency df = new Dependency( 0, "Tree", t.getTreeId(), false );
    		
    		if( !isRelated )
    		{
   				currentElement.getTreeRelationships().removeElement( t );
   				currentElement.getDependencies().removeElement( dt );
   				currentElement.getDependencies().removeElement( df );

   				elementSubComponent.getDependenciesTree().redrawTree();
    		}
    		else
    		{
    			// The tree and its two dependencies are added only when the tree is not already
    			// related, so a repeated tick adds no duplicates.
    			int i = currentElement.getTreeRelationships().indexOf( t );
    			if( i < 0 )
    			{
    				currentElement.getTreeRelationships().addElement( t );
    				currentElement.getDependencies().addElement( dt );
    				currentElement.getDependencies().addElement( df );
    				
    				elementSubComponent.getDependenciesTree().redrawTree();
    			}
    		}
    		
    		// The element is marked dirty on every checkbox write, including one that changes
    		// nothing.
    		elementSubComponent.getElementsTableModel().setDirty( currentElement );
    	}
    }

    public boolean canInsertRowAbove( int row )
    {
    	return false;
    }

    public boolean canInsertRowBelow( int row )
    {
    	return false;
    }

    public boolean canDeleteRow( int row )
    {
		return false;
    }

    public boolean shouldAppend( int row, int col )
    {
    	return false;
    }

    public void checkRow( int row )
    {
    	super.checkRow( row );
    	
    	return;
    }
    
    public void insertRowAbove( int row )
    {
    	return;
    }

    public void insertRowBelow( int row )
    {
    }

    public void deleteRow( int row, boolean warning )
    {
    }

    public void appendRow( int row )
    {
    }

	public Object getRowObject( int rowIndex )
	{
		// Returns null for every row, so the base class sees no row objects here.
		return null;
	}

    public boolean isColumnSortable( int col )
    {
		return false;
    }
    
    public void sortColumn(int col)
    {
    	return;
    }
}
