package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Renderers.ImageCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Model for representing a table of Exports to the user.
 *
 */
public class ExportsTableModel extends BaseTableModel implements WiredDataModel,ActionListener,DataModelListener
{
	/** Exports admin data model*/
	private ModelAdminDataModel		dm;

	/** Reference to the module for marking changes */
	private Module				module;

	/** Sub-component notified of row changes */
	private TableRowChangeResponder		exportsSubComponent;

	/** User who is logged in on this workstation */
	private User sessionUser;

	/** To identify change or not */
	private boolean 					registerChange = true;

	/** Reference to the wiring object */
	private Wiring wiring;

	/**
	 * Constructor.
	 */
	public ExportsTableModel(Application application,ModelAdminDataModel dataModel,Module module,TableRowChangeResponder exportsSubComponent)
	{
		// Registers this model with the image rotator and the data model; both keep a reference to
		// it, so the table is repainted on animation ticks and on server completion events.
		super(application);

		this.dm=dataModel;
		this.module=module;
		this.exportsSubComponent=exportsSubComponent;
		this.sessionUser=getApplication().getSessionManager().getSession().getUser();

		this.wiring = new ExportsTableModel.Wiring();

		dm.getImageRotator().addActionListener(this);
		dm.addDataModelListener(this);
	}

	/**
	 * Return the wiring object
	 */
	public AbstractWiredDataModel getWiring()
	{
		return wiring;
	}

	@SuppressWarnings("unchecked")
	public Class getColumnClass(int col)
	{
		return super.getColumnClass(col);
	}

	public TableCellEditor getColumnEditor(int col)
	{
		return null;
	}

	public TableCellRenderer getColumnRenderer(int col)
	{
		// Lock column
		if (col == 3)
			return new com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer(getApplication());
		else
			if (col == 4)
				return new ImageCellRenderer(getApplication());
			else
				return null;

	}

	public int getColumnCount()
	{
		return 5;
	}

	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return 217;
			case 1:
				return 110;
			case 2:
				return 95;
			case 3:
				return 24;
			case 4:
				return 24;
			default:
				return -1;
		}
	}

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return getApplication().getLocalName("Export ID");
			case 1:
				return getApplication().getLocalName("Who Last\nUpdated");
			case 2:
				return getApplication().getLocalName("Date Last\nUpdated");
			default:
				return "";

		}
	}

	/**
	 * Number of rows.  Always 15 more than we have actual data for
	 */
	public int getRowCount()
	{
		// Fifteen blank rows always follow the data so the user can type a new export ID below the
		// last one without inserting first.
		return getPopulatedRowCount()+15;
	}

	/**
	 * Determine how many rows in this table have valid objects in
	 * them.
	 */
	public int getPopulatedRowCount()
	{
		// Populated rows map one to one onto the export vector, so row N is always element N and
		// row indexes never go past the data.
		return dm.getExportSet().getExports().size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Export exp = getExport(rowIndex);

		// Empty rows have no export
		if (exp==null)
			return null;

		java.util.Locale locale = getApplication().getLocaleManager().getLocale();

		switch (columnIndex)
		{
			case 0:
				return exp.getExportId(); // Export ID
			case 1:
				return exp.getWhoLastUpdated();
			case 2:
				if (exp.getWhenLastUpdated()!=null)
					return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(exp.getWhenLastUpdated());
				else
					return null;
			case 3:
				if ((exp.isLocked()) && (!exp.isLockedBy(getApplication().getSessionManager().getSession())))
					return exp.whoHasLock().getUser().toString();
				else
					return null;
			case 4:
				if (exp.isExecuting())
					return dm.getImageRotator().getCurrentImage();
				else
					return null;

		}
		return null;
	}

	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		if (!isEnabled())
			return false;

		if (dm.isExecuteOnlyMode())
			return false;

		// Columns 3 and 4 show lock and running state only, so they are never editable.
		if (colIndex>=3)
			return false;

		// getRowObject returns null for blank rows, so this check is also reached with a null
		// Lockable for rows past the data.
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),(Lockable)getRowObject(rowIndex)))
			return false;

		// Only the ID column of a populated row is editable here
		if ((rowIndex < dm.getExportSet().getExports().size())
		&& (rowIndex >= 0)
		&& (colIndex > 0))
			return false;

		// Make this easier to follow
		Export exp=getExport(rowIndex);

		// A populated export with no security access is read only; this check must stay ahead of
		// the level test below, which would otherwise dereference null.
		if (exp!=null && exp.getSecurityAccess() == null)
			return false;
		
		// Context level 1 must be above 2 to edit, while deletion needs 7; new exports get 6 at
		// index 0 and 7 at index 1.
		if (exp!=null && exp.getSecurityAccess().getContextSecLevel(1)<= 2)
			return false;

		if (colIndex==0)
			if (!dm.getExportSet().canCreateExports())
				return false;

		return super.isCellEditable(rowIndex,colIndex);
	}

	/**
	 * Set the value of a cell from the user
	 */
	public void setValueAt(Object value,int rowIndex,int colIndex)
	{
		Export exp = getExport(rowIndex);

		if (exp==null)
			return;

		// Export ID
		if (colIndex == 0)
		{

			// Throws on a null value; the ID is stored trimmed so the length test below and
			// duplicate checks see the same text.
			exp.setExportId(value.toString().trim());

			exportsSubComponent.rowObjectChanged(exp);

			// A blank ID clears the changed flag instead, so checkRow can drop the row without it
			// counting as an edit.
			if (exp.getExportId().trim().length()>0)
			{
				// Mark the row as dirty
				setDirty(exp);
			}
			else
			{
				exp.setChanged(false);
			}
		}
	}

	public boolean canInsertRowAbove(int row)
	{
		if (!dm.getExportSet().canCreateExports())
			return false;

		if (dm.isExecuteOnlyMode())
			return false;

		return super.canInsertRowAbove(row);
	}

	public boolean canInsertRowBelow(int row)
	{
		if (!dm.getExportSet().canCreateExports())
			return false;

		if (dm.isExecuteOnlyMode())
			return false;
		
		return super.canInsertRowBelow(row);
	}

	public boolean canDeleteRow(int row)
	{
		Export exp = getExport(row);
		
		if (dm.isExecuteOnlyMode())
			return false;
		
		if (exp == null)
			return false;
		
		// May not delete an Export with critical dependencies
		if (exp.isCriticalDependencies())
			return false;

		// Deleting requires the full level 7 in context 1, which is stricter than the edit test.
		if (exp.getSecurityAccess() == null || exp.getSecurityAccess().getContextSecLevel(1)<7)
			return false;
		
		// Do not allow deleting things locked by another session
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),(Lockable)getRowObject(row)))
			return false;
		
		return super.canDeleteRow(row);
	}

	public boolean shouldAppend(int row,int col)
	{
		if (!dm.getExportSet().canCreateExports())
			return false;

		if (dm.isExecuteOnlyMode())
			return false;
		
		return super.shouldAppend(row,col);
	}


	public void checkRow(int row)
	{
		// Column 0 gives null for rows past the data, so blank padding rows are skipped here.
		Object value = getValueAt(row,0);

		if (value==null)
			return;

		// Delete rows with an empty export ID
		if (value.toString().trim().length()==0)
		{
			deleteRow(row,false);
			return;
		}

		// Exports must be unique within session
		Export exp = new Export(value.toString().trim());

		// Verify that Export is legitimate and viewable by this user
		if (dm.getExportSet().getNonViewableExports().indexOf(exp)>=0)
		{
			getApplication().Msg("Export already exists but is not viewable by you");

			deleteRow(row,false);

			return;
		}

		// This section makes sure export Ids aren't duplicated
		for (int r=0;r<=getRowCount()-1;r++)
		{
			if (r!=row)
			{
				Object key = getValueAt(r,0);

				if (key==null)
					return;

				// With && binding tighter than ||, a row matches either on a case-insensitive
				// trimmed string compare or on plain equals, so "abc" and " ABC" count as
				// duplicates.
				if ((key instanceof String)
				&&  (value instanceof String)
				&&  (key.toString().trim().equalsIgnoreCase(value.toString().trim()))
				||  (key.equals(value)))
				{

					getApplication().Msg("Duplicate Export");

					deleteRow(row,false);

					return;
				}
			}
		}

		fireTableDataChanged();

	}

	public Export createExport()
	{
		Export exp = new Export("");

		// Ten slots, but the loop fills only indexes 0 to 8: indexes 0 and 2 get 6, the rest get
		// 7, and index 9 stays 0.
		int secRights[]=new int[10];

		for (int i=0;i<9;i++)
		{
			secRights[i]=7;

			if ((i==0) || (i==2))
				secRights[i]=6;
		}

		ObjectSecurity sigSec=new ObjectSecurity(sessionUser,exp,secRights);



		exp.setSecurityAccess(sigSec);
		exp.getUserSecurity().addElement(sigSec);

		ClassOutline co;
		Version ver;

		// Defaults to the first version and its first class only when they exist; otherwise the
		// VersionClassYear keeps whatever Export starts with.
		if (dm.getExportSet().getAllVersions().size()>0)
		{
			ver=dm.getExportSet().getAllVersions().elementAt(0);
			exp.getVersionClassYear().setVersion(ver);

			if (ver.getClassRelationships().size()>0)
			{
				co = ver.getClassRelationships().elementAt(0);
				exp.getVersionClassYear().setClassOutline(co);
			}

		}

		// Default to current year
		exp.getVersionClassYear().setYear(Year.getCurrentYear(dm.getExportSet().getAllYears()));

		// Default to first add-in
		if (dm.getExportSet().getExportAddIns().size()>0)
			exp.setAddIn(dm.getExportSet().getExportAddIns().get(0));

		// Default who last updated
		exp.setWhoLastUpdated(sessionUser);

		// Default when last updated
		exp.setWhenLastUpdated(new java.util.Date());

		// This is a new row
		exp.setChanged(true);

		return exp;
	}

	public void insertRowAbove(int row)
	{
		Export exp = createExport();

		dm.getExportSet().getExports().insertElementAt(exp,row);

		fireTableDataChanged();
	}

	public void insertRowBelow(int row)
	{
		// Inserting below row N is the same as inserting above N+1; when N is the last export this
		// appends, since insertElementAt accepts the size as an index.
		insertRowAbove(row+1);
	}

	public void deleteRow(int row,boolean warning)
	{
		// Make this read easier
		Export exp = getExport(row);

		if (exp == null)
			return;

		// Ask for confirmation when a warning is requested
		if (warning)
		{
			if (JOptionPane.showConfirmDialog(getApplication().getFrame(),
											  getApplication().getLocalName("Are you sure you want to delete")+"\n"
											+ exp.getExportId() + getApplication().getLocalName("?"),

											  getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;

		}

		// Only record the deletion if there was an export ID.  Otherwise, the row is either new or was
		// never set with a valid object
		if (exp.getExportId().trim().length()>0 && warning)
			dm.getExportSet().getDeletedExports().addElement(exp);

		// The row is removed even when it is not recorded, so unnamed or rejected rows vanish
		// without marking the module dirty.
		dm.getExportSet().getExports().removeElementAt(row);

		// Only set things dirty if the row wasn't an unused one
		if (exp.getExportId().trim().length()>0 && warning)
		{
			module.setIsDirty(true);
			dm.setExportsDirty(true);
		}

		fireTableDataChanged();
	}

	public void appendRow(int row)
	{
		Export exp = createExport();

		dm.getExportSet().getExports().addElement(exp);

		fireTableDataChanged();
	}

	/**
	 * Return the object at this row in the table
	 */
	public Object getRowObject(int rowIndex)
	{
		if (rowIndex < dm.getExportSet().getExports().size() && rowIndex >= 0)
		{
			Export exp = dm.getExportSet().getExports().elementAt(rowIndex);

			return exp;
		}
		else
			return null;
	}

	/**
	 * Determine the index in the table of this export
	 */
	public int getRowIndex(Object o)
	{
		// Determine the row number in the table
		return dm.getExportSet().getExports().indexOf(o);
	}

	/**
	 * Returns the typed Export object row
	 */
	private Export getExport(int rowIndex)
	{
		Object ro = getRowObject(rowIndex);

		// Rows outside the data have no export
		if (ro==null)
			return null;

		return (Export)ro;
	}

	/**
	 * Get the selected export
	 */
	public Export getSelectedExport()
	{
		return getExport(getBaseTable().getSelectedRow());
	}

	/**
	 * This row in the table has changed
	 */
	public void rowSelectionChanged(Object ro,int row)
	{
		if ((ro == null) || (!(ro instanceof Export)))
			exportsSubComponent.rowObjectChanged(null);
		else
		{
			exportsSubComponent.rowObjectChanged((Export)ro);

			// Pass this on after we've set our internal references
			super.rowSelectionChanged(ro,row);
		}
	}

	/**
	 * Wiring to the GUI.  It allows us to specify the key in this object
	 * that we are representing that can be read from, and eventually written to.
	 *
	 */
	private class Wiring extends AbstractWiredDataModel
	{
		/**
		 * Update the value for this object based on the object type
		 */
		public void updateObject(int objectId, Object object)
		{
			// Ignores edits from the detail panels while the selection is on a blank row or
			// nothing is selected.
			if (getRowObject(getSelectedRow())==null)
				return;

			// Get the currently selected object
			Export exp = getExport(getSelectedRow());

			// No export selected
			if (exp==null)
				return;

			// Each value is converted for every type; a mismatched type leaves the default, so a
			// non-Boolean sent to a flag sets it false and a non-String path sets it to "".
			int intValue=0;
			boolean boolValue=false;
			String stringValue="";

			// Convert the value to its typed forms
			if (object instanceof Number)
				intValue=((Number)object).intValue();

			if (object instanceof Boolean)
				boolValue=(Boolean)object;

			if (object instanceof String)
				stringValue=object.toString();

			switch (objectId)
			{

				/*

				  Export Detail using Items

				*/

				/**
				 * Version/Class/Year
				 */
				case 101:
					if (!(object instanceof VersionClassYear))
						return;

					VersionClassYear vcy = (VersionClassYear)object;

					exp.setVersionClassYear(vcy);
					// Remove any old entries
					Dependency.removeByObjectType("Version",exp.getDependencies());
					Dependency.removeByObjectType("Class",exp.getDependencies());
					Dependency.removeByObjectType("Year",exp.getDependencies());

					// Add the dependencies
					if (vcy.getVersion().getVersionId().trim().length()>0)
						exp.getDependencies().add(new Dependency(0,"Version",vcy.getVersion().getVersionId(),false));

					if (vcy.getClassOutline().getClassId().trim().length()>0)
						exp.getDependencies().add(new Dependency(0,"Class",vcy.getClassOutline().getClassId(),false));

					break;
				case 200: // Output cells and related
					exp.setOutputCellsAndRelated(boolValue);
					break;

				case 201: // Output element items
					exp.setOutputElementItems(boolValue);
					break;

				case 202: // Output relationships
					exp.setOutputRelationships(boolValue);
					break;
				case 203: // Output security
					exp.setOutputSecurity(boolValue);
					break;
				case 204: // Output valid combos
					exp.setOutputValidCombos(boolValue);
					break;

				/*

				  Export Selection and Output

				*/

				case 300: // Run add-in
					exp.setRunAddIn(boolValue);
					break;

				case 301: // Use XML file
					exp.setXmlFile(boolValue);
					break;

				case 302: // Use flat file
					exp.setFlatFile(boolValue);
					break;

				case 303: // Use Excel file
					exp.setExeclFile(boolValue);
					break;

				case 304: // Add-in
					if (object instanceof AddIn)
						exp.setAddIn((AddIn)object);
					break;

				case 305: // Add-in file path
					exp.setAddInFilePath(stringValue);
					break;

				case 306: // XML path
					exp.setXmlPath(stringValue);
					break;

				case 307: // Flat file path
					exp.setFlatPath(stringValue);
					break;

				case 308: // Excel path
					exp.setExcelPath(stringValue);
					break;

				case 600: // Comment
					// Unlike the other cases this does not guard the type and throws on a null
					// value.
					exp.setComment(object.toString().trim());
					break;
			}

			// Set the dirty flag for these changes
			if (registerChange)
				setDirty(exp);

		}


		/**
		 * Get the current value for this object
		 */
		public Object getObject(int objectId)
		{
			// Get the currently selected object
			Export exp = getExport(getSelectedRow());

			// No export selected
			if (exp==null)
				return null;

			switch (objectId)
			{
				// Control keys
				case 0: // The export itself
					return exp;

				case 1: // Editable flag
					// exp is already known to be non-null here, so this branch never runs.
					if (exp==null)
						return new Boolean(false);
					return new Boolean(dm.isExportEditable(exp));

				/*

				  Export Detail using Items

				*/

				/**
				 * Version/Class/Year
				 */
				case 101:
					return exp.getVersionClassYear();


				case 200:
					return exp.isOutputCellsAndRelated();
				case 201:
					return exp.isOutputElementItems();
				case 202:
					return exp.isOutputRelationships();
				case 203:
					return exp.isOutputSecurity();
				case 204:
					return exp.isOutputValidCombos();

				/*

				  Export Selection and Output

				*/

				case 300:
					return exp.isRunAddIn();
				case 301:
					return exp.isXmlFile();
				case 302:
					return exp.isFlatFile();
				case 303:
					return exp.isExeclFile();
				case 304:
					return exp.getAddIn();
				case 305:
					return exp.getAddInFilePath();
				case 306:
					return exp.getXmlPath();
				case 307:
					return exp.getFlatPath();
				case 308:
					return exp.getExcelPath();

				case 600:
					if (exp.getComment()==null)
						return null;
					return exp.getComment().trim();

				default:
					return null;

			}
		}

	}

	/**
	 * Turn on/off change reporting when we call updateObject ourselves
	 */
	public void registerChange(boolean state)
	{
		getWiring().registerChange(state);
	}


	/**
	 * Update the object with this ID value
	 */
	public void updateObject(int objectId, Object object)
	{
		getWiring().updateObject(objectId,object);
	}

	/**
	 * Get the object at this ID value
	 */
	public Object getObject(int objectId)
	{
		return getWiring().getObject(objectId);
	}

	/**
	 * Mark the specified export as dirty
	 */
	public void setDirty(Export exp)
	{
		if (exp==null)
			return;

		// Mark the row as dirty
		exp.setChanged(true);

		// Mark who & when
		exp.setWhenLastUpdated(new java.util.Date());
		exp.setWhoLastUpdated(getApplication().getSessionManager().getUser());

		module.setIsDirty(true);
		dm.setExportsDirty(true);

		// Make sure we're not dealing with a row out of bounds
		int r = dm.getExportSet().getExports().indexOf(exp);

		if (r<0)
			return;

		// Repaints columns 1 to 3, which show updater, update time and lock; column 0 is repainted
		// by the table editor itself.
		fireTableCellUpdated(r,1);
		fireTableCellUpdated(r,2);
		fireTableCellUpdated(r,3);

	}

	/**
	 * Should this column be sortable
	 */
	public boolean isColumnSortable(int col)
	{
		if (col>=3)
			return false;
		return true;
	}

	/**
	 * On column header click, sort this column
	 */
	public void sortColumn(int col)
	{
		super.sortColumn(col);

		// Sorts the export vector in place, so row indexes change and any saved index must be
		// found again through getRowIndex.
		java.util.Collections.sort(dm.getExportSet().getExports(), new SortExports(col, isColumnSorted(col)));

		fireTableDataChanged();
	}

	private class SortExports implements java.util.Comparator
	{
		private int 		col;
		private int 		order;

		/**
		 * Constructor.
		 */
		public SortExports(int col, int order)
		{
			this.col=col;
			this.order=order;
		}

		/**
		 * Comparator.
		 */
		public int compare(Object o1,Object o2)
		{
			if (o1 instanceof Export && o2 instanceof Export)
			{
				// Not sorted
				if (order==0)
					return 0;

				Export s1 = (Export)o1;
				Export s2 = (Export)o2;

				// Reverse order
				if (order==1)
				{
					s1=(Export)o2;
					s2=(Export)o1;
				}

				if (col==0)
					return s1.getExportId().compareTo(s2.getExportId());
				else
				if (col==1)
				{
					// If either updater is null the comparison falls through to 0, so those rows
					// keep their relative place.
					if (s1.getWhoLastUpdated()!=null && s2.getWhoLastUpdated()!=null)
						return s1.getWhoLastUpdated().compareTo(s2.getWhoLastUpdated());
				}
				else
				if (col==2)
				{
					java.util.Date s1Date=s1.getWhenLastUpdated();
					java.util.Date s2Date=s2.getWhenLastUpdated();

					// A missing date is treated as the epoch, so rows never updated sort first in
					// ascending order.
					if (s1Date==null)
						s1Date=new java.util.Date(0);

					if (s2Date==null)
						s2Date=new java.util.Date(0);

					return s1Date.compareTo(s2Date);
				}
			}

			return 0;
		}

	}
	
	//////////////
	// Animation
	//////////////
	
	/**
	 * Handle each animation event in sequence
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Short circuit for no running exports
		if (dm.getRunningExportCount()==0)
			return;
		
		// Only column 4 of populated rows is repainted to advance the running image.
		for (int r = 0; r < getPopulatedRowCount(); r++)
			fireTableCellUpdated(r, 4);
		
	}

	public void dataModelChanged(ActionEvent e)
	{
		// If we have a server event that an export has completed, update the table for this
		if ((e.getSource() instanceof Export) && (e.getActionCommand().equals("processcomplete")))
			for (int r = 0; r < getPopulatedRowCount(); r++)
				fireTableCellUpdated(r, 4);
		
	}
}
