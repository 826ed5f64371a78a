/*
 * Backs the Swing table of model versions: each populated row is a Version from the data model's
 * version set, followed by 15 blank rows where a user can type a new version id. Id edits, row
 * insert, append and delete, and the delete-data and copy-data button columns change the shared
 * versions list or flag a version, mark the module and data model dirty, and refresh rows. A
 * button press opens a dialog later on the event queue, asks for confirmation, saves the data
 * model and passes the operation to it. The data model reports completion through
 * dataModelChanged, which refreshes that row. The selected version is also read and written by
 * wired fields through getObject and updateObject.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearCopy;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearDelete;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table model and listener for the version list; every row object is a Version held in dm's
 * version set, so row indexes are positions in that vector.
 */
public class VersionsTableModel extends BaseTableModel implements WiredDataModel, DataModelListener 
	{
	/**
	 * Shared data model: source of the versions list and of the completion events this model
	 * listens for.
	 */
	private ModelAdminDataModel dm;
	/**
	 * Owning module, whose dirty flag is set on edits and cleared once a delete or copy has saved
	 * the model.
	 */
	private Module module;
	/**
	 * Sub-component told of row changes so it can keep its selection and folders diagram up to
	 * date.
	 */
	private VersionsSubComponent versionsSubComponent;
	/**
	 * User captured once at construction; createVersion records it as owner and last updater of
	 * each new version.
	 */
	private User sessionUser;	
	/**
	 * When false, updateObject still applies a value but does not call setDirty, so wired fields
	 * can be filled without marking the version changed.
	 */
	private boolean registerChange = true;
	
	private VersionDataDeleteUI versionDataDeleteUI;		// User interface for deleting version-class-class years
	private VersionDataCopyUI versionDataCopyUI;		// User interface for copying version-class-class years


	/**
	 * Registers itself with dm before anything else, so dataModelChanged receives the delete and
	 * copy completion events for this table.
	 */
	public VersionsTableModel(	Application application,ModelAdminDataModel dm, Module module, VersionsSubComponent versionsSubComponent) 
		{
		super(application);
		this.dm = dm;
		dm.addDataModelListener(this);
		this.module = module;		
		this.versionsSubComponent = versionsSubComponent;		

		// Taken from the current session here; setDirty reads the user again from the session
		// manager at call time.
		sessionUser = getApplication().getSessionManager().getSession().getUser();		
		
		// Instantiate controller objects. ************************************************************************		
		versionDataDeleteUI = new VersionDataDeleteUI(  application  );
		// The copy dialog gets dm as well; the delete dialog is only given the application.
		versionDataCopyUI = new VersionDataCopyUI( application, dm );		
		}


	// ==================================================================================================================================================================================== 
	// Renderer and editor definitions
	// ==================================================================================================================================================================================== 	
  	public Class getColumnClass(int column)
		{
		// Defers entirely to BaseTableModel; no column gets a special class here.
		return super.getColumnClass(column);
		}
	
	// ==================================================================================================================================================================================== 
	// Renderer and editor definitions
	// ==================================================================================================================================================================================== 	
	public TableCellEditor getColumnEditor(int col)
		{	
		// A new editor is built on each call. Columns 4 and 5 get icon buttons; their edit value
		// reaches setValueAt, which acts only on Boolean true.
		if( col == 4 )		// Delete button
			{					
			ButtonEditor be = new ButtonEditor( false );	
			be.setTooltipText(getApplication().getLocalName("Delete data in version"));
			be.setIcon( getApplication().getImage( UIConstants.DELETE_SMALL ) );
			return be;
			}

		if( col == 5)		// Copy button
			{					
			ButtonEditor be = new ButtonEditor( false );	
			be.setTooltipText(getApplication().getLocalName("Copy data in version"));
			be.setIcon( getApplication().getImage( UIConstants.COPY_SMALL ) );
			return be;
			}
		
		// Every other column uses the table's default editor.
		return null;
		}

	public TableCellRenderer  getColumnRenderer(int col)
		{			
		// Column 3 shows the lock holder's name that getValueAt returns when another session holds
		// the lock.
		if( col == 3 )
			return new RowLockCellRenderer(getApplication());

		if( col == 4 )				// Delete button
			{
			ButtonRenderer br = new ButtonRenderer(getApplication());
			br.setTooltipText(getApplication().getLocalName("Delete data in version"));
			br.setIcon( getApplication().getImage( UIConstants.DELETE_SMALL ) );
			return br;			
			}
		
		if( col == 5 )				// Copy button
			{
			ButtonRenderer br = new ButtonRenderer(getApplication());
			br.setTooltipText(getApplication().getLocalName("Copy data in version"));
			br.setIcon( getApplication().getImage( UIConstants.COPY_SMALL ) );
			return br;			
			}
									
		// Columns 0 to 2 fall back to the default renderer.
		return null;
		}
	

	// ====================================================================================================================================================================================
	// TableModel definitions
	// ====================================================================================================================================================================================			
	public int getColumnCount() 
		{
		// Version id, who updated, when updated, lock icon, delete button and copy button, in that
		// order.
		return 6;
		}

	public int getPreferredColumnWidth(int columnIndex)
		{
		switch (columnIndex)
			{
			case 0:
				return 157;		// version id
			case 1:
				return 90;		// whoLastUpdated
			case 2:
				return 95;		// date last updated
			case 3:
				return 24;		// lock icon
			case 4:
				return 40;		// delete
			case 5:
				return 40;		// copy
									
			default:
				// Any index outside 0 to 5 returns -1.
				return -1;
			}
		}						
	
	public String getColumnName(int columnIndex) 			 	
		{
		// Column 3 has no case and returns null, so the lock icon column carries no header text.
		switch (columnIndex)
		{
			case 0: return getApplication().getLocalName("Version ID");
			case 1: return getApplication().getLocalName("Who Last\nUpdated");
			case 2: return getApplication().getLocalName("Date Last\nUpdated");
			case 4: return getApplication().getLocalName("Delete\nData");
			case 5: return getApplication().getLocalName("Copy\nData");			

			default: return null;
        	}		
		}
	
	/**
	 * Adds 15 empty rows after the versions so a new id can be typed straight into column 0;
	 * getValueAt returns null for them.
	 */
	public int getRowCount()
		{
		return getPopulatedRowCount()+ 15;
		}

	public int getPopulatedRowCount()
		{
		// Only rows below this count map to a Version; see getRowObject.
		return dm.getVersionSet().getVersions().size();
		}
	
	public Object getValueAt(int rowIndex, int columnIndex)
		{	
		// Null for any row index outside the versions list, which covers every blank trailing row.
		Version v = getVersion( rowIndex );
		if( v == null )
			return null;
			
		Locale locale = getApplication().getLocaleManager().getLocale();			
			
		switch (columnIndex)
			{
			case 0:
				return v.getVersionId();

			case 1:
				return v.getWhoLastUpdated();

			// Formats with the current locale's short date and short time style; a version that
			// has never been stamped shows an empty cell.
			case 2:
				if(v.getWhenLastUpdated() != null )
					return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(v.getWhenLastUpdated());
				else
					return null;

			case 3:	// Display icon representing the fact that this version is locked by another user.
				// Blank when the version is unlocked or locked by this session, so only a foreign
				// lock shows a name.
				if( v.isLocked() && !v.isLockedBy(getApplication().getSessionManager().getSession()) )	
					return v.whoHasLock().getUser().toString();				
				else
					return null;
				
			case 4:
				// Button cells return their tooltip text as a display value; the action is taken
				// in setValueAt.
				return getApplication().getLocalName("Delete data in version");	

			case 5:
				return getApplication().getLocalName("Copy data in version");	

			default:
				return null;
			}						
		}	
	
	
	/**
	 * Checks run in order: table disabled, column out of range, row locked by another session,
	 * read-only columns 1 to 3 of populated rows, then the per-column rules. For a blank trailing
	 * row getVersion is null, so only the column 0 rule and the base class decide.
	 */
	public boolean isCellEditable(int rowIndex, int colIndex)			// Editable only if the corresponding cell is set to editable.
		{	
		if( !isEnabled() )
			return false;			
		
		if( colIndex >= getColumnCount() )
			return false;
					
		// getRowObject is null for blank rows; the cast to Lockable is still made before the call.
		if( CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable)getRowObject(rowIndex)) )
			return false;

		//- Columns 1 to 3 of populated rows are read only.
		if( rowIndex < dm.getVersionSet().getVersions().size() && rowIndex >= 0 )
			if( colIndex > 0 && colIndex < 4 )
				return false;

		// Versions without security access cannot be edited.
		Version version = getVersion( rowIndex );
		
		// A populated version with no security access cannot be edited in any column, including
		// the buttons.
		if( version != null && version.getSecurityAccess() == null )
			{
			return false;
			}
		
		// Handle special delete columns.
		if( colIndex == 4 && version != null )
			{
			// Delete needs a context security level of at least 7 at index 2; canDeleteRow checks
			// index 1 for removing the whole version.
			if( version.getSecurityAccess().getContextSecLevel(2) < 7)	// Are they authorised for deletion?
				return false;
			if( !version.isData() )
				return false;		// Not populated with data.				
			
			// A version already being deleted from or copied into cannot start either operation
			// until its completion event clears the flag.
			if( version.isDeletingData() || version.isCopyingData())
				return false;		// This source version is effected by another operation.

			if( version.getClassRelationships().isEmpty() )
				return false;		// Cant take delete action on a version that has no classes.
			
			return true;
			}
			
		// Copy has no security level check here, unlike the delete column.
		if( colIndex == 5 && version != null )
			{
			if( !version.isData() )
				return false;		// Not populated with data.				

			if( version.isCopyingData() || version.isDeletingData() )		// Not while another operation is running on this version.
				return false;
			
			if( version.getClassRelationships().isEmpty() )
				return false;		// Cant take copy action on a version that has no classes.
			
			return true;
			}
		
		// Typing an id into column 0 needs the version set to allow creation; other columns of
		// blank rows fall through to the base class.
		if( colIndex == 0 )		// If trying to create a defined version
			{
			if( !dm.getVersionSet().canCreateVersions() )
				return false;
			}
		
		return super.isCellEditable(rowIndex, colIndex);
		}	

	
	public void setValueAt(Object value, int rowIndex, int colIndex)
		{
		// Values typed into blank rows are ignored here; a Version exists for them only after
		// insertRowAbove or appendRow adds one.
		Version version = getVersion(rowIndex);
		if( version == null )
			return;
		
		if (colIndex == 0)
			{			
			// The id is stored trimmed; checkRow later checks it for blanks and duplicates.
			version.setVersionId(value.toString().trim());		// The version name has been changed.				

			versionsSubComponent.rowObjectChanged( version );	//- If olipse9 folders is being shown then the selected object must be updated to keep it highlighted.
						
			// A blank id is stored but the version is marked unchanged instead of dirty, so it is
			// not stamped as updated.
			if( version.getVersionId().trim().length() > 0 )
				setDirty(version);
			else
				version.setChanged( false );

			if( versionsSubComponent.isNotifyFoldersDiagram() )
				versionsSubComponent.getFoldersDiagram().updateNavigatorObject( version );	// If the user is updating a version that is currently 
																							//loaded by olipse9 we can update it.
			}
		
		// Delete button pressed.
		if( colIndex == 4 && value instanceof Boolean && ((Boolean)value) == true )
			{
			// Returns straight after queuing, so the edit that triggered it ends before the dialog
			// appears.
			deleteVersionData( version, rowIndex, colIndex );
			return;
			}
		
		// Copy button pressed.		
		if( colIndex == 5 && value instanceof Boolean && ((Boolean)value) == true )
			{
			copyVersionData( version, rowIndex, colIndex );			
			return;
			}

		}
	
	

	  // ================================================================================================================================================================================	
	  //  Interactive controlers
	  // ================================================================================================================================================================================
	
	  //------------------------------------------------------------------------------------------------------------------------------------------------------------	
	  // Delete a version's data
	  //------------------------------------------------------------------------------------------------------------------------------------------------------------	
	 private void deleteVersionData(final Version version, final int rowIndex, final int colIndex )
 		{
		// Runs later on the event dispatch thread, once the current cell edit has been handled, so
		// the modal dialogs do not open in the middle of it.
		SwingUtilities.invokeLater( new Runnable() 
			{
			public void run()
				{
				// Null means the user cancelled the choice of class and year.
				VersionClassYearDelete vcyDelete = versionDataDeleteUI.executeDialog(version, dm.getVersionSet().getAllYears());
				if( vcyDelete == null )	
					return;				
			
				// The lock check applies only to a single class-year; choosing all class-years
				// skips it. Function code 5 is the one this check reports as a delete lock.
				if(!vcyDelete.isAllClassYears() && version.isFunctionLocked( 5, vcyDelete.getVersionClassYear().getClassOutline(), vcyDelete.getVersionClassYear().getYear()))  
					{
					getApplication().Msg("Version-class-year locked against deletes");
					return;
					}
					
			 	String message = getApplication().getLocalName("Are you sure you want to delete ALL data for this version-class-year?");										
			 	
			 	// The all-class-years choice replaces the text; otherwise the chosen
			 	// version-class-year is added on a new line.
			 	if( vcyDelete.isAllClassYears() )
			 		message = getApplication().getLocalName("Are you sure you want to delete ALL data for this version?");
			 	else
			 		message +=  ( "\n" + vcyDelete.getVersionClassYear().toString() );

				// A red bold text area is passed as the dialog message instead of a plain string.
				JTextArea messageTF = new JTextArea(message);
				messageTF.setOpaque(false);											
				messageTF.setFont(getApplication().getLargeFontBold());
				messageTF.setForeground( Color.red );
				
	 			int r = JOptionPane.showConfirmDialog(getApplication().getFrame(), messageTF, getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	 			if(r != JOptionPane.YES_OPTION)
	 				return;
	 			
	 			// Begin process ********************************************************************		
	 			version.setDeletingData(true);			
	 			// Flagging the version first makes isCellEditable refuse both buttons on this row
	 			// while the operation runs.
	 			fireTableRowsUpdated(rowIndex, rowIndex);	

	 			// Save the model before starting this thread					
	 			dm.save();
	 			
	 			// After dm.save the module is marked clean; the deletion itself is then passed to
	 			// dm, and its end is reported later through dataModelChanged.
	 			module.setIsDirty( false );		
	 			dm.deleteVersionData(vcyDelete, version);			// Now do the actual deleting.

	 			// The message tells the user the deletion runs in the background and its status
	 			// appears in the process monitor.
	 			getApplication().Msg("Deletion operation submitted on background thread\nCheck the process monitor for status");
				}			 
			 
			 
			 });	// end of invokeLater
	 	}


	  //------------------------------------------------------------------------------------------------------------------------------------------------------------	
	  // Copy one versions data to another version
	  //------------------------------------------------------------------------------------------------------------------------------------------------------------	
	 private void copyVersionData(final Version version, final int rowIndex, final int colIndex )
 		{
		// Same flow as deleteVersionData, but the dialog also gets every tree and version so a
		// target can be chosen.
		SwingUtilities.invokeLater( new Runnable() 
			{
			public void run()
				{
				VersionClassYearCopy vcyCopy = versionDataCopyUI.executeDialog( version, dm.getVersionSet().getAllYears(), dm.getVersionSet().getTrees(), dm.getVersionSet().getVersions());
				if( vcyCopy == null )
					return;

				VersionClassYear target = vcyCopy.getTarget();
				// Only the target is checked for a lock, with function code 4, which this check
				// reports as a copy lock; the source is not checked here.
				if(target.getVersion().isFunctionLocked( 4, target.getClassOutline(), target.getYear()))  
					{
					getApplication().Msg("Target version-class-year locked against copies");
					return;
					}
					
				// Checked after the lock check, so a locked target is reported even when source
				// and target are the same.
				if( vcyCopy.isSourceEqualTarget() )
					{
					getApplication().Msg("Source and target cannot be the same");
					return;
					}
					
			 	String message = getApplication().getLocalName("Are you sure you want to copy data?");										
			 	// With clear-existing chosen, the warning switches to asking about clearing all
			 	// target data before the copy.
			 	if(vcyCopy.isClearExisting())		
			 		message = getApplication().getLocalName("Are you sure you want to clear ALL data for target\nversion-class-year before copying?");

			 	JTextArea messageTF = new JTextArea(message);
				messageTF.setOpaque(false);											
				messageTF.setFont(getApplication().getLargeFontBold());
				messageTF.setForeground( Color.red );				
				
	 			int r = JOptionPane.showConfirmDialog(getApplication().getFrame(), messageTF, getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	 			if(r != JOptionPane.YES_OPTION)
	 				return;
	 			
	 			// Begin process ********************************************************************		
	 			vcyCopy.getTarget().getVersion().setCopyingData( true );
	 			// The target's row is found by position in the versions list and only that row is
	 			// refreshed.
	 			int t = dm.getVersionSet().getVersions().indexOf(vcyCopy.getTarget().getVersion()); 
	 			fireTableRowsUpdated(t, t);

	 			// Save the model.
	 			dm.save();

	 			module.setIsDirty( false );			
	 			// The copy is passed to dm with the target version; completion comes back as a
	 			// copycomplete event.
	 			dm.copyVersionData(vcyCopy, vcyCopy.getTarget().getVersion());			// Now do the actual copying.
	 			getApplication().Msg("Copy operation submitted on background thread\nCheck the process monitor for status");
				} 
				
			});
	 	}
	

	  // ================================================================================================================================================================================	
	  //  DataModelListener methods
	  // ================================================================================================================================================================================

	public void dataModelChanged(ActionEvent e)
		{
		// The event source is expected to be the Version that finished; one not in the list is
		// ignored.
		if( e.getActionCommand().equals("deletecomplete"))
			{
			// A version-class-year has just been deleted. Get the version from the ActionEvent and change the row.
			int r = dm.getVersionSet().getVersions().indexOf( e.getSource() );
			if( r < 0 )
				return;
			
			Version version = dm.getVersionSet().getVersions().elementAt(r);						
			
			fireTableRowsUpdated(r,r);			

			// If the finished version is the selected row, the sub-component is told again so its
			// detail view shows the new state. getVersion returns null when nothing valid is
			// selected, so equals is false.
			if( version.equals(getVersion(getBaseTable().getSelectedRow())) )
				versionsSubComponent.rowObjectChanged(version);
			}
		
		// Handled the same way as deletecomplete, for a finished copy.
		if( e.getActionCommand().equals("copycomplete"))
			{
			// A version-class-year has just been copied. Get the version from the ActionEvent and change the row.
			int r = dm.getVersionSet().getVersions().indexOf( e.getSource() );
			if( r < 0 )
				return;
			
			Version version = dm.getVersionSet().getVersions().elementAt(r);						
			
			fireTableRowsUpdated(r,r);			

			if( version.equals(getVersion(getBaseTable().getSelectedRow())) )
				versionsSubComponent.rowObjectChanged(version);
			}
		}
 
	// ================================================================================================================================================================================
	// BaseTableModel Actions
	// ================================================================================================================================================================================
	public boolean canInsertRowAbove(int row)
		{
		// Inserting is refused outright when the version set does not allow creation; otherwise
		// the base class decides.
		if( !dm.getVersionSet().canCreateVersions() )		// May not be allowed to create version
			return false;
			
		return super.canInsertRowAbove(row);
		}

	public boolean canInsertRowBelow(int row)
		{
		if( !dm.getVersionSet().canCreateVersions() )		// May not be allowed to create version
			return false;
			
		return super.canInsertRowBelow(row);
		}
	
	/**
	 * Removing a whole version, unlike deleting its data, needs no data, no critical dependencies,
	 * a level of at least 7 at security index 1, and no lock held by another session.
	 */
	public boolean canDeleteRow(int row)
		{
		// Cannot delete Versions that have critical dependencies or data.
		Version v = getVersion( row );
		if( v == null )
			return false;
		
		if( v.isCriticalDependencies() || v.isData() )
			return false;
			
		if( v.getSecurityAccess() == null || v.getSecurityAccess().getContextSecLevel(1) < 7)	// Are they authorised for deletion?
			return false;
			
		if( CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable)getRowObject(row)) )
			return false;
		
		return super.canDeleteRow(row);
		}

	/**
	 * Appending a row as the user moves past the end is also tied to canCreateVersions.
	 */
	public boolean shouldAppend(int row,int col)
	    {
		if( !dm.getVersionSet().canCreateVersions() )		// May not be allowed to create version
			return false;
			
		return super.shouldAppend(row, col);
	    }
	
	/**
	 * Validates the id just entered in a row. A blank id or one matching a version the user cannot
	 * view removes the row silently, and so does a duplicate of another row's id.
	 */
	public void checkRow( int row)
		{ 	
		Object o = getValueAt(row,0);
		if (o == null)    
			return;	

		// Check for empty string.
		if( o.toString().trim().length() == 0 )
			{
			// Passing false skips the prompt and keeps the row out of the deleted-versions list,
			// so nothing is saved for it.
			deleteRow(row,false);		// Delete row without warning.
			return;
			}
		
		// A new Version built from the id is compared against the non-viewable list with indexOf,
		// which relies on Version.equals.
		Version v = new Version(o.toString().trim());
		if (dm.getVersionSet().getNonViewableVersions().indexOf(v) >=0)
			{
			getApplication().Msg("Version already exists but is not viewable by you");
			deleteRow(row,false);		// Delete row without warning.
			return;
			}
		
		// Scans every row except this one. The first row with no value, such as the first blank
		// trailing row, ends the check and returns, so fireTableDataChanged is not reached then.
		for (int r = 0; r <= getRowCount()-1; r++)
			if (r != row)
				{
				Object key = getValueAt(r,0);
				if( key == null )
					return;
				
				// Strings match ignoring case and surrounding spaces, so " V1" and "v1" count as
				// duplicates; other values must be equal.
				if (	(key instanceof String && o instanceof String && key.toString().trim().equalsIgnoreCase(o.toString().trim()))
					|| key.equals( o )		
					) 
					{
					getApplication().Msg("Duplicate Version");
					deleteRow( row, false);				// Delete row without warning.
					return;
					} 
			}
	
		fireTableDataChanged();				
		}

	
	/**
	 * Builds an unnamed Version owned by the session user, stamped now and marked changed, so it
	 * is saved once it has a name.
	 */
	public Version createVersion()
		{
		Version v = new Version("");
	    
    	// Set the security settings.
    	int[] sc = new int[10];
    	// Fills entries 0 to 8: entry 0 becomes 6 and entries 1 to 8 become 7. Entry 9 is left at
    	// 0.
    	for(int i=0;i<9;i++) 
    		{
    		sc[i] = 7;
    		if( i == 0 )
    			sc[i] = 6;
    		}
    	
    	// The same ObjectSecurity is set as the version's access and added to its user security
    	// list.
    	ObjectSecurity os = new ObjectSecurity(sessionUser, v, sc);
    	v.setSecurityAccess(os);      	
    	v.getUserSecurity().addElement(os);

		v.setWhoLastUpdated(sessionUser);
		v.setWhenLastUpdated(new Date());
		v.setChanged( true );
		
		return v;
		}
	
	
	/**
	 * Inserts the new version at this list position, so it appears at that row and shifts later
	 * rows down one.
	 */
	public void insertRowAbove(int row)
		{	
		Version version = createVersion();	    
	    dm.getVersionSet().getVersions().insertElementAt(version, row);
		
	    // The folders diagram is told of the new version only when the sub-component has enabled
	    // notification.
	    if( versionsSubComponent.isNotifyFoldersDiagram() )
	    	versionsSubComponent.getFoldersDiagram().addNavigatorObject( version );
	    
	    fireTableDataChanged(); // Needed to force a refresh of this table.
		}
	
	public void insertRowBelow(int row)
		{	
		// Passes row + 1, so the new version lands directly after the given row.
		insertRowAbove( row+=1) ;
		}

	
	/**
	 * With warning true the user confirms first. A named version is then kept in the
	 * deleted-versions list for saving and the module and data model are marked dirty. With
	 * warning false the row is only dropped from the list and the diagram.
	 */
	public void deleteRow(int row, boolean warning)
		{
		Version v = getVersion( row );
		if(v == null)
			return;		
		
		if( warning )
			{
			int ret = JOptionPane.showConfirmDialog( getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + v.getVersionId() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION );			
			if( ret != JOptionPane.YES_OPTION )
				return;
			}
		
		// Only configure this version for later saving, if its name is not blank
		//  and the deleteRow()was called with a warning
		if( v.getVersionId().trim().length() > 0 && warning )
			dm.getVersionSet().getDeletedVersions().addElement( v );

		// Removed by position; the row must still be the same version fetched above.
		dm.getVersionSet().getVersions().removeElementAt(row );
		
	    if( versionsSubComponent.isNotifyFoldersDiagram() )
	    	versionsSubComponent.getFoldersDiagram().removeNavigatorObject( v );
		
		if( v.getVersionId().trim().length() > 0 && warning )
			{
			module.setIsDirty( true );			
			dm.setVersionsDirty(true);
			}

		fireTableDataChanged();
		}
	
	public void appendRow(int row)
		{
		Version version = createVersion();
	    dm.getVersionSet().getVersions().addElement(version);
	    
	    if( versionsSubComponent.isNotifyFoldersDiagram() )
	    	versionsSubComponent.getFoldersDiagram().addNavigatorObject( version );
		
	    fireTableDataChanged(); // Needed to force a refresh of this table.
		}

		
	/**
	 * Returns the Version for rows 0 to size minus 1 and null for negative rows and the blank rows
	 * after them.
	 */
	public Object getRowObject(int rowIndex)
		{
		if( rowIndex < dm.getVersionSet().getVersions().size() && rowIndex >= 0)
			{
			Version v = dm.getVersionSet().getVersions().elementAt( rowIndex );
			return v;
			}
		else
			return null;
		}
	
	/**
	 * Depends on equality as used by Vector.indexOf; -1 when the object is not in the list.
	 */
	public int getRowIndex(Object o)
		{		
		return dm.getVersionSet().getVersions().indexOf(o);		
		}
	
	/**
	 * Cast is safe only because the versions vector holds Version objects.
	 */
	private Version getVersion(int rowIndex)
		{
		Object ro = getRowObject( rowIndex);			
		if( ro == null )
			return null;
					
		return (Version)ro;
		}
	
//	 ====================================================================================================================================================================================
	 // Wired datamodel interface methods
	 // ====================================================================================================================================================================================
	 
	 public void rowSelectionChanged(Object ro, int row)
	 	{
		 // Only a Version selection reaches the base class; anything else clears the
		 // sub-component's object and skips super.
		 if( ro != null && ro instanceof Version )
		 	{
			 versionsSubComponent.rowObjectChanged( (Version)ro );
				super.rowSelectionChanged(ro, row);		 	
				return;
		 	}
		 else
		 	versionsSubComponent.rowObjectChanged( null );				
	 	}
	
	 public void registerChange(boolean state) 
		{
		registerChange = state;
		}
		 
	 /**
	  * Applies a wired field's value to the selected version. Only id 600, the comment, is stored,
	  * trimmed; other ids change nothing but still mark the version dirty while registerChange is
	  * true.
	  */
	 public void updateObject(int objectId, Object object)
		{		
		// Nothing happens without a selected populated row.
		if( getRowObject( getSelectedRow()) == null )
			return;				

		Version v = getVersion(getSelectedRow());
		if( v == null )
			return;
		
		int i = 0;
		boolean b = false;
		String s = "";
		
		if (object instanceof Number) 
			i = ((Number) object).intValue();
         
		if (object instanceof Boolean) 
			b = ((Boolean) object).booleanValue();
		
		if (object instanceof String)
			s = object.toString();
		
		switch(objectId)
			 {
			 case 600:		// Version comment
				 v.setComment(object.toString().trim()); 
		        break;   
			 }
				
			if (registerChange) 			
				setDirty( v );						
	 	}

	
	/**
	 * Read side of the wired fields for the selected row: 0 gives the Version, 1 whether dm allows
	 * it to be edited, 600 its trimmed comment; anything else, or no valid selection, gives null.
	 */
	public Object getObject(int objectId)
		{ 	
		int rowIndex = getSelectedRow ();
		int colIndex = getSelectedColumn (); 

		Version v = getVersion(rowIndex);
		if( v == null )
			return null;
			
    	switch(objectId)
    		{
    		case 0:		// Version
    			return v;    			

    		case 1:		// Write permission
    			if( v == null )
    				return new Boolean(false);
				
    			return new Boolean(dm.isVersionEditable(v));    				
    			
        	case 600:		// Version comment
        		if( v.getComment() == null )
        			return null;
        		else
        			return v.getComment().trim();  
        		
			default: return null;
    		}
    	}    	
	
	/**
	 * Marks a version changed, stamps it with now and the current session user, and marks the
	 * module and data model dirty.
	 */
	public void setDirty( Version v)
		{
		if( v == null )
			return;
		v.setChanged( true );
		v.setWhenLastUpdated( new Date() );
		v.setWhoLastUpdated( getApplication().getSessionManager().getUser() );
		
		module.setIsDirty( true );			
		dm.setVersionsDirty( true );			
		// Cells are refreshed only when the version is in the list; the dirty flags are set either
		// way.
		int r = dm.getVersionSet().getVersions().indexOf( v );
		if( r < 0 )				
			return;

		// Refreshes the updater, date and lock columns that this method's stamps affect.
		fireTableCellUpdated(r, 1);
		fireTableCellUpdated(r, 2);
		fireTableCellUpdated(r, 3);		
		}		

	// ====================================================================================================================================================================================
	// Sort control
	// ====================================================================================================================================================================================
	/**
	 * Specify which columns can be sorted.
	 */
	public boolean isColumnSortable(int col) 
		{
		// Columns 0 to 2 hold data; lock and button columns cannot be sorted.
		if( col >= 3 )
			return false;
		
		return true;
		}	
	
	
	public void sortColumn(int col)
		{
		// The base class updates its sort state first; isColumnSorted then gives the order used by
		// SortVersions.
		super.sortColumn( col );
		// Sorts the shared versions vector itself, so row indexes and every index-based lookup
		// follow the new order.
		Collections.sort( dm.getVersionSet().getVersions(), new SortVersions(col, isColumnSorted( col )));
		fireTableDataChanged();
		}

	
	/**
	 * Orders two Versions by the given column: order 0 leaves them equal, 1 swaps the operands to
	 * reverse, any other value sorts ascending.
	 */
	private class SortVersions implements Comparator
		{
		private int col;
		private int order;

		public SortVersions(int col, int order)
			{
			this.col = col;
			this.order = order;
			}

		public int compare(Object o1, Object o2)
			{
			if ((o1 instanceof Version) && (o2 instanceof Version))
				{
				if (order == 0)		// Not sorted
					return 0;						

				Version s1 = (Version) o1;
				Version s2 = (Version) o2;
				
				// Swapping the operands reverses the result, e.g. ids "A" and "B" give a negative
				// result ascending and a positive one in reverse.
				if( order == 1 )		// Reverse order
					{
					s1 = (Version) o2;
					s2 = (Version) o1;
					}	

				if (col == 0 )
					return s1.getVersionId().compareTo(s2.getVersionId());
				
				// If either version has no updater the comparison falls through and returns 0,
				// leaving that pair unordered.
				if( col == 1 && s1.getWhoLastUpdated() != null && s2.getWhoLastUpdated() != null )
					return s1.getWhoLastUpdated().compareTo(s2.getWhoLastUpdated());

				if( col == 2 )
					{
					Date s1Date = s1.getWhenLastUpdated();
					Date s2Date = s2.getWhenLastUpdated();
					// A missing date counts as the epoch, so unstamped versions come first in
					// ascending order.
					if( s1Date == null )
						s1Date = new Date(0);
					
					if( s2Date == null )
						s2Date = new Date(0);
					
					return s1Date.compareTo( s2Date );
					}							
				}
			// Also reached for non-Version objects and for columns 3 and above.
			return 0;
			}
		}

	}		// End VersionsTableModel
