package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.OperationChangeEvent;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Renderers.ImageCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class CalculationsTableModel
extends BaseTableModel
implements ActionListener, DataModelListener
{
	private ModelAdminDataModel dm;
	private Module module;
	private TableRowChangeResponder calculationsSubComponent;

	private User			sessionUser;

	private JButton moveUp;
	private JButton moveDown;
	private java.util.List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	// CONSTRUCTOR.
	//

	public CalculationsTableModel( Application application, ModelAdminDataModel dm, Module module, TableRowChangeResponder calculationsSubComponent )
	{
		super( application );
		this.dm = dm;
		this.module = module;
		this.calculationsSubComponent = calculationsSubComponent;
		// The session user is captured once. New calculations record this user as their creator
		// and security owner.
		sessionUser = this.getApplication().getSessionManager().getSession().getUser();
		// This model listens to the shared image rotator and to the data model for the life of the
		// model; it is never removed here.
		dm.getImageRotator().addActionListener(this);
		dm.addDataModelListener(this);
	}

	// model functions
	//--------------------------------------------------------------------------

	public Class getColumnClass(int col)
	{
		return super.getColumnClass(col);
	}

	public javax.swing.table.TableCellEditor getColumnEditor(int col)
	{
			return (null);
	}

	public TableCellRenderer getColumnRenderer(int col)
	{
		if (col==3)
			return (new RowLockCellRenderer(this.getApplication()));
		else if (col==4)
			return (new ImageCellRenderer(this.getApplication()));
		return (null);
	}

	public int getColumnCount()
	{
		return (5);
	}

	public int getPreferredColumnWidth(int columnIndex)
	{
		switch(columnIndex)
		{
		case 0 : return(217);
		case 1 : return(110);
		case 2 : return(95);
		case 3 : return(24);
		case 4 : return(24);
		default : return (-1);
		}
	}

	public String getColumnName( int columnIndex )
	{
		switch (columnIndex)
		{
		case 0 : return (this.getApplication().getLocalName("Calculation ID"));
		case 1 : return (this.getApplication().getLocalName("Who Last\nUpdated"));
		case 2 : return (this.getApplication().getLocalName("Date Last\nUpdated"));
		default : return ("");
		}
	}

	// table model functions
	//--------------------------------------------------------------------------

	/**	Return the number of rows required: one row per calculation plus 15 blank rows
		below them.
	  */
	public int getRowCount()
	{
		// 15 blank rows always follow the calculations so the user can type into them to append
		// new ones.
		return (	getPopulatedRowCount()+15 );
	}

	public int getPopulatedRowCount()
	{
		return ( dm.getCalculationSet().getCalculations().size() );
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		DateFormat	f = null;
		Calculation	calculation = this.getCalculation( rowIndex );
		if (calculation==null)
			return(null);
		Locale		locale = this.getApplication().getLocaleManager().getLocale();

		// Don't like to hardcode but can't think of an efficient way of managing column ordering yet.
		//
		switch (columnIndex)
		{
		case 0 : return( calculation.getCalculationId() );
		case 1 : return( calculation.getWhoLastUpdated() );
		case 2 :
			// The date is formatted in the session locale, in short date/time style, and shown
			// blank when no update time is set.
			if (calculation.getWhenLastUpdated()!=null)
			{
				f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
				return( f.format(calculation.getWhenLastUpdated() ) );
			}
			return(null);

		case 3 :
			// The column shows the lock holder only when another session holds the lock. The
			// user's own locks show blank.
			if (calculation.isLocked() && (!calculation.isLockedBy(this.getApplication().getSessionManager().getSession())))
				return (calculation.whoHasLock().getUser().toString());
			else
				return (null);
		case 4 :
			if (calculation.isExecuting())
			{
				ImageIcon img = dm.getImageRotator().getCurrentImage();
				return( img );
			}
			return (null);
		default : return (null);
		}
	}

	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		if (!this.isEnabled())
			return (false);
		if (dm.isExecuteOnlyMode())
			return(false);
		// Never allow editing of the lock cell. That is done from the menu.
		if (colIndex>=3)
			return (false);
		// See if another session has locked the object, if so bomb out.
		Lockable calculation = (Lockable) this.getRowObject( rowIndex );
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession( this.getApplication(), calculation ))
			return (false);
		// disallow editing any column but the name of an existing calculation; only the name
		// of a row is editable while it is in range. There's a test for new calculations later down.
		if ( (rowIndex<dm.getCalculationSet().getCalculations().size()) && (rowIndex>=0) && (colIndex>0) )
			return (false);
		// Don't allow editing if the user's security level on this calculation is too low.
		Calculation sql = this.getCalculation( rowIndex );
		// A calculation with no security object is read-only. Level 2 or below in context 1 also
		// blocks editing.
		if (sql!=null)
			if (sql.getSecurityAccess()==null)
			return ( false );
		if (sql!=null)
			if (sql.getSecurityAccess().getContextSecLevel( 1 )<=2)
				return (false);
		// Disallow changing name of new calculations if the user cannot create a calculation.
		if ( colIndex==0 && !dm.getCalculationSet().canCreateCalculations() )
			return (false);
		return ( super.isCellEditable(rowIndex, colIndex) );
	}

	public void setValueAt( Object value, int rowIndex, int colIndex )
	{
		Calculation calculation = this.getCalculation( rowIndex );
		if (calculation==null)
			return;
		// This is ok coz we disallow editing if the users sec level is below apply.
		// So if they can edit but do not have sess user as the mod user, we set up
		// the sess user as the mod user.
		if (colIndex == 0)
		{
			calculation.setCalculationId( value.toString().trim() );
			calculationsSubComponent.rowObjectChanged( calculation );
			// Clearing the name is not recorded as a change. checkRow later removes the blank row.
			if (calculation.getCalculationId().trim().length()>0)
				setDirty( calculation );
			else
				calculation.setChanged(false);
			setUpDownButtons();
			this.notifyChangeListeners( 2, calculation );
		}
	}

	public boolean canInsertRowAbove( int row )
	{
		if (!dm.getCalculationSet().canCreateCalculations())
			return (false);
		if (dm.isExecuteOnlyMode())
			return(false);
		return( super.canInsertRowAbove(row) );
	}

	public boolean canInsertRowBelow( int row )
	{
		if (!dm.getCalculationSet().canCreateCalculations())
			return (false);
		if (dm.isExecuteOnlyMode())
			return(false);
		return( super.canInsertRowBelow(row) );
	}

	/**
	 * Deletion is refused for multi-row selections, in execute-only mode, for blank rows, for
	 * calculations others depend on, below security level 7 in context 1, and when another session
	 * holds the lock.
	 */
	public boolean canDeleteRow( int row )
	{
		// Only allow deletions of one row at a time.
		if (this.getBaseTable().getSelectedRowCount()!=1)
			return (false);
		if (dm.isExecuteOnlyMode())
			return(false);
		Calculation calculation = getCalculation(row);
		if (calculation==null)
			return(false);
		// Don't allow deleting of a calc which another calc depends upon.
		if (calculation.isCriticalDependencies())
			return(false);
		if (calculation.getSecurityAccess()==null || calculation.getSecurityAccess().getContextSecLevel( 1 )<7)
			return (false);
		// See if another session has locked the object, if so bomb out.
		Lockable lckCalculation = (Lockable) (getRowObject( row ));
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession( this.getApplication(), lckCalculation ))
			return (false);
		return( super.canDeleteRow(row) );
	}

	public boolean shouldAppend( int row, int col )
	{
		if (!dm.getCalculationSet().canCreateCalculations())
			return (false);
		if (dm.isExecuteOnlyMode())
			return(false);
		return( super.shouldAppend(row, col) );
	}

	/**
	 * Validates the name entered in a row. A blank name removes the row. A name that clashes with
	 * a non-viewable calculation, or with another row, is reported and the row is removed.
	 */
	public void checkRow( int row )
	{
		Object oRef = this.getValueAt( row, 0 );
		if (oRef==null)
			return;
		// If this has been cleared, then do a delete of the row. if the reference is null then
		// we quit (user has not entered anything).
		if (oRef.toString().trim().length()==0)
		{
			this.deleteRow(row, false);
			return;
		}
		Calculation sql = new Calculation( oRef.toString().trim() );
		int existingSQLIndex = dm.getCalculationSet().getNonViewableCalculations().indexOf( sql );
		if (existingSQLIndex>=0) // another calculation with the same name is not in your viewable set but is in the server.
		{
			this.getApplication().Msg( "calculation already exists but is not viewable by you" );
			this.deleteRow( row, false );
			return;
		}
		// The scan stops at the first row with no calculation. getValueAt returns null past the
		// populated rows, so only the real calculations are compared.
		for (int r=0; r<=getRowCount()-1; r++)
		{
			if (r==row) continue;

			Object entry = this.getValueAt( r, 0 );

			// Reached a row without a calculation.
			if ( entry==null )
				return;
			// Test for duplicate string references, ignoring case and surrounding blanks.
			// Then test for duplicate object references.
			if (entry instanceof String && oRef instanceof String)
			{
				if (entry.toString().trim().equalsIgnoreCase(oRef.toString().trim())==true)
				{
					this.getApplication().Msg( "Duplicate calculation"  );
					this.deleteRow( row, false );
					return;
				}
			}
			// This catches duplicates of non-String IDs, where the case-insensitive test above
			// does not apply.
			if (entry.equals(oRef)==true)
			{
				this.getApplication().Msg( "Duplicate calculation"  );
				this.deleteRow( row, false );
				return;
			}
		}
		this.fireTableDataChanged();
	}

	/**	Return a new calcualtion. Do not add the calculation to the data model list. This is done by
		the insert or append row functions.
	 */
	public Calculation createCalculation()
	{
		// The empty ID marks the new row as not yet named. checkRow and deleteRow treat a blank ID
		// as not worth keeping on the server.
		Calculation calculation = new Calculation("");
		// Set up a calculation security object.
		int[] sc = new int[ 10 ];
		for (int i=0; i<9; i++)
		{
			sc[i] = 7;
			if (i==0 ||i==2)
				sc[i] = 6;
		}
		ObjectSecurity os = new ObjectSecurity( this.sessionUser, calculation, sc );
		calculation.setSecurityAccess( os );
		calculation.getUserSecurity().addElement( os );
		// Set up default secs.
		if ((dm.getCalculationSet().getAllVersions().size()>0))
		{
			Version version =dm.getCalculationSet().getAllVersions().elementAt(0);
			calculation.getSourceVersionClassYear().setVersion(version);
			if (version.getClassRelationships().size()>0)
				calculation.getSourceVersionClassYear().setClassOutline(version.getClassRelationships().elementAt(0));
		}
		calculation.getSourceVersionClassYear().setYear( Year.getCurrentYear(dm.getCalculationSet().getAllYears()) );
		calculation.setWhoLastUpdated( this.sessionUser );
		calculation.setWhenLastUpdated( new java.util.Date() );
		calculation.setChanged(true);
		return( calculation );
	}

	public void insertRowAbove( int row )
	{
		Calculation calculation = createCalculation();
		dm.getCalculationSet().getCalculations().insertElementAt( calculation, row );
		// Renumbering starts one row above the inserted row; the clamp in reorderSeqNo covers row
		// 0.
		reorderSeqNo(row-1);
		this.notifyChangeListeners( 0, calculation );
		this.fireTableDataChanged();
	}

	public void insertRowBelow( int row )
	{
		this.insertRowAbove( row+1 );
	}

	public void deleteRow( int row, boolean warning )
	{
		Calculation calculation = this.getCalculation( row );
		if (calculation==null)
			return;

		// When called with a warning (delete row button or menu item) ask for confirmation
		// before deleting.
		if (warning)
		{
			int ret = JOptionPane.showConfirmDialog
				( this.getApplication().getFrame(),
				  this.getApplication().getLocalName("Are you sure you want to delete")+"\n"+calculation.getCalculationId()+this.getApplication().getLocalName("?"),
				  this.getApplication().getLocalName("Warning"),
				  JOptionPane.YES_NO_OPTION);
			if (ret!=JOptionPane.YES_OPTION)
				return;
		}
		// Don't work out the seq no coz we're going to update them all anyway.
		// Retain a delete list in this and later commit/modify it to the server
		// when the user does a save.
		if ( (calculation.getCalculationId().trim().length()>0) && (warning) )
			dm.getCalculationSet().getDeletedCalculations().addElement( calculation );
		dm.getCalculationSet().getCalculations().removeElementAt( row );
		if ( (calculation.getCalculationId().trim().length()>0) && (warning) )
		{
			module.setIsDirty(true);
			dm.setCalculationsDirty( true );
		}
		// The rows below the removed one shift up, so their seqNos are renumbered from the removed
		// row onward.
		reorderSeqNo(row);
		this.notifyChangeListeners( 1, calculation );
		this.fireTableDataChanged();
	}

	public void appendRow(int row)
	{
		Calculation calculation = createCalculation();
		dm.getCalculationSet().getCalculations().addElement(calculation);
		reorderSeqNo(row);
		this.notifyChangeListeners( 0, calculation );
		this.fireTableDataChanged();
	}

	public Object getRowObject(int rowIndex)
	{
		if ( (rowIndex>=dm.getCalculationSet().getCalculations().size()) || (rowIndex<0))
			return (null);
		Calculation vcy = dm.getCalculationSet().getCalculations().elementAt( rowIndex );
		return( vcy );
	}

	public int getRowIndex(Object calcObject)
	{
		return( dm.getCalculationSet().getCalculations().indexOf(calcObject) );
	}

	public Calculation getCalculation( int rowIndex )
	{
	Object ro = this.getRowObject(rowIndex);
		if (ro==null)
		return(null);
		else
		return( (Calculation) ro );
	}

	public Calculation getSelectedCalculation()
	{
		return( getCalculation(this.getBaseTable().getSelectedRow()) );
	}

	public void rowSelectionChanged( Object rowObject, int rowIndex )
	{
		setUpDownButtons();
		if ( (rowObject!=null) && (rowObject instanceof Calculation))
		{
			calculationsSubComponent.rowObjectChanged( (Calculation) rowObject );
			super.rowSelectionChanged( rowObject, rowIndex );
		}
		else
			calculationsSubComponent.rowObjectChanged( null );
	}

	//--------------------------------------------------------------------------

	public void setDirty( Calculation calculation )
	{
		setDirty( calculation, false );
	}
	/**
	 * seqNoChanged marks only a reordering; otherwise the calculation's content is flagged as
	 * changed. Both cases stamp the user and time and mark the module and the calculations as
	 * dirty.
	 */
	public void setDirty( Calculation calculation, boolean seqNoChanged )
	{
		if (calculation==null)
			return;
		if (seqNoChanged){
			calculation.setSeqNoChanged( true );
		}else{
			calculation.setChanged( true );
		}
		calculation.setWhenLastUpdated( new java.util.Date() );
		calculation.setWhoLastUpdated( this.getApplication().getSessionManager().getUser() );
		module.setIsDirty( true );
		dm.setCalculationsDirty( true );
		// Calculations not yet in the list, such as one being built, still have their flags set,
		// but no cells are repainted for them.
		int r = dm.getCalculationSet().getCalculations().indexOf(calculation);
		if (r<0)
			return;
		this.fireTableCellUpdated( r, 1 );
		this.fireTableCellUpdated( r, 2 );
		this.fireTableCellUpdated( r, 3 );
	}

	public void actionPerformed(ActionEvent e)
	{
		// The image rotator ticks on a timer. Only the status column (4) of the populated rows is
		// repainted, and only while a calculation is running.
		if (e.getSource()==dm.getImageRotator())
		{
			if( dm.getRunningCalculationCount() == 0 )
				return;

			int totalCalcs = this.getPopulatedRowCount();
			for(int r=0; r<totalCalcs; r++)
			{
				this.fireTableCellUpdated(r,4);
			}
		}

		if (e.getSource()==this.getMoveUp())
		{
			int firstRow = this.getSelectedRow();
			Calculation calculation = getCalculation(firstRow);
			if (calculation==null)
				return;
			// lastRow ends as the last row in the selection span that holds a calculation. Every
			// row in the span is shifted, and blank rows below the calculations are skipped.
			int lastRow = 0;
			int[] selectedRows = this.getBaseTable().getSelectedRows();
			for (int rowIndex=firstRow; rowIndex<=selectedRows[selectedRows.length-1]; rowIndex++)
			{
				calculation = getCalculation(rowIndex);
				if (calculation==null)
					continue;
				calculation.setSeqNo( rowIndex-1 );
				this.setDirty(calculation, true);
				lastRow = rowIndex;
			}
			// get object on the row above the selection.
			calculation = getCalculation(firstRow-1);
			if (calculation==null)
					return;
			// Now update that object last.
			calculation.setSeqNo( lastRow );
			this.setDirty(calculation, true);
			// Reposition data in model.
			dm.getCalculationSet().getCalculations().remove(calculation);
			dm.getCalculationSet().getCalculations().insertElementAt( calculation, lastRow);
			this.notifyChangeListeners( 3, calculation );
			// Now redraw table.
			this.fireTableRowsUpdated(firstRow-1, lastRow);
			// The selection follows the moved block, which now covers firstRow-1 to lastRow-1.
			this.getBaseTable().getSelectionModel().setSelectionInterval(firstRow-1, lastRow-1);
		}

		if (e.getSource()==this.getMoveDown())
		{
			int[] selectedRows = this.getBaseTable().getSelectedRows();
			if (selectedRows.length<=0)
				return;
			int firstRow = selectedRows[0];
			int lastRow = selectedRows[selectedRows.length-1];
			// Moving down needs a calculation below the selection. A selection ending on the last
			// calculation, or on a blank row, does nothing.
			if (lastRow>=dm.getCalculationSet().getCalculations().size()-1)
				return;
			Calculation calculation = null;
			// Every row from firstRow to lastRow is shifted, including unselected rows inside a
			// non-contiguous selection.
			for (int rowIndex=firstRow; rowIndex<=lastRow; rowIndex++)
			{
				calculation = getCalculation(rowIndex);
				if (calculation==null)
					continue;
				calculation.setSeqNo( rowIndex+1 );
				this.setDirty(calculation, true);
			}
			// get object on the row below the selection.
			calculation = getCalculation(lastRow+1);
			if (calculation==null)
					return;
			// Now update that object last.
			calculation.setSeqNo( firstRow );
			this.setDirty(calculation, true);
			// Reposition data in model.
			dm.getCalculationSet().getCalculations().remove(calculation);
			dm.getCalculationSet().getCalculations().insertElementAt( calculation, firstRow);
			this.notifyChangeListeners( 3, calculation );
			// Now redraw table.
			this.fireTableRowsUpdated(firstRow, lastRow+1);
			this.getBaseTable().getSelectionModel().setSelectionInterval(firstRow+1, lastRow+1);
		}
	}

	public void dataModelChanged(ActionEvent e)
	{
		if( e.getSource() instanceof Calculation && e.getActionCommand().equals("processcomplete") )
		{
			int totalCalcs = this.getPopulatedRowCount();
			for(int r=0; r<totalCalcs; r++)
			{
				this.fireTableCellUpdated(r,4);
			}
		}
	}

	public void createUpDownButtons()
	{
		moveUp = this.getBaseTable().getAssembly().createToolBarButton(
							UIConstants.ARROW_UP_SMALL,
							"Move Calculation Up");
		moveDown = this.getBaseTable().getAssembly().createToolBarButton(
							UIConstants.ARROW_DOWN_SMALL,
							"Move Calculation Down");
		this.getMoveUp().addActionListener(this);
		this.getMoveDown().addActionListener(this);
		this.setUpDownButtons();
	}

	public void setUpDownButtons()
	{
		if ( this.getMoveUp()==null || this.getMoveDown()==null )
			return;
		this.getMoveUp().setEnabled(false);
		this.getMoveDown().setEnabled(false);
		if ( !dm.getCalculationSet().canCreateCalculations() )
			return;
		if (dm.isExecuteOnlyMode())
			return;
		if ( this.getBaseTable()==null )
			return;
		if ( this.getBaseTable().isEditing() || this.getBaseTable().isAppending() || this.getBaseTable().isInserting() )
			return;
		// Reordering is blocked while some calculations are not viewable. Their sequence positions
		// cannot be seen, so renumbering the visible list could clash with them.
		if (dm.getCalculationSet().getNonViewableCalculations().size()>0)
			return;
		boolean up = false;
		boolean down = false;
		int[] selectedRows = this.getBaseTable().getSelectedRows();
		if (selectedRows.length<=0)
			return;
		int firstRow = selectedRows[0];
		int lastRow = selectedRows[selectedRows.length-1];
		// Up needs a calculation above the first selected row. Down needs one below the last
		// selected row.
		if (firstRow<dm.getCalculationSet().getCalculations().size() && firstRow>0)
			up = true;
		if (lastRow<dm.getCalculationSet().getCalculations().size()-1 && lastRow>=0)
			down = true;
		this.getMoveUp().setEnabled(up);
		this.getMoveDown().setEnabled(down);
	}

	public JButton getMoveUp()
	{
		return moveUp;
	}

	public void setMoveUp(JButton moveUp)
	{
		this.moveUp = moveUp;
	}

	public JButton getMoveDown()
	{
		return moveDown;
	}

	/**
	 * Renumbers seqNo to equal the list index from 'from' to the end of the list, and marks each
	 * calculation as seqNo-changed. A negative 'from' is clamped to 0, so an insert at row 0
	 * passes -1 safely.
	 */
	private void reorderSeqNo(int from)
	{
		from = (from<0)?0:from;
		for(int i=from; i<dm.getCalculationSet().getCalculations().size(); i++)
		{
			Calculation c = dm.getCalculationSet().getCalculations().get(i);
			c.setSeqNo(i);
			this.setDirty(c,true);
		}
	}

	/**
	 * Adds a ChangeListener to the list that will be notifified each
	 * time a change to the value occurs.
	 */
	public void addChangeListener(ChangeListener l)
	{
		changeListeners.add(l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		changeListeners.remove(l);
	}

	/**
	 * The type codes used in this class are 0 for insert or append, 1 for delete, 2 for rename,
	 * and 3 for reorder.
	 */
	public void notifyChangeListeners(int type, Calculation calculation)
	{
		OperationChangeEvent changeEvent = new OperationChangeEvent(type, calculation);
		for (ChangeListener l: changeListeners)
		{
			l.stateChanged(changeEvent);
		}
	}
}
