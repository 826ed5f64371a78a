/*
 * Shows every user in the class set next to that user's effective "view available" security for
 * the selected view, and lets users with enough rights set or remove a per-user override on the
 * view. setView picks the view and refreshes the table. getValueAt works out the security through
 * a fallback chain and reports which step supplied it. setValueAt writes into the view's own user
 * security list, and deleteRow removes from it. Both then mark the view dirty in the views table
 * model. Row indexes map straight onto dm.getClassSet().getAllUsers(), so every row-based method
 * assumes that list keeps its order while the table is shown.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViews;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ViewSecurityUsersTableModel extends BaseTableModel 
{
	private ModelAdminDataModel dm;
	private Module module;
	private ViewsSubComponent viewsSubComponent;
	/**
	 * Null means no view is selected: only the user column shows a value and no cell can be
	 * edited.
	 */
	private View currentView = null;
	private SecurityUtilities securityUtilities;
	
    public ViewSecurityUsersTableModel(Application app, ModelAdminDataModel dm, Module module, ViewsSubComponent viewsSubComponent) 
    {
        super(app);
        this.dm = dm;
        this.module = module;
        this.viewsSubComponent = viewsSubComponent;
        securityUtilities = new SecurityUtilities(app);
    }
    
    public void setView(View view)
    {
    	// Enabling is done before the refresh, so a null view leaves the padded rows visible but
    	// disabled.
    	getBaseTable().setEnabled(view != null);
    	currentView = view;
    	fireTableDataChanged();
    }
	
    public Class getColumnClass(int col) 
    {
        return super.getColumnClass(col);
    }

    public TableCellEditor getColumnEditor(int col) 
    {
        switch (col) 
        {
	        case 0:			// User
	        case 1:         // Source
	            return null;
	        case 2:         // View available
	            // A new combo box editor is built on each call from the yes/no security levels;
	            // setValueAt acts only on LocalId values.
	            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getYesNoSecurityLevels()));
	    }
        return null;
    }

    public TableCellRenderer getColumnRenderer(int col) 
    {
        return super.getColumnRenderer(col);
    }

	public int getColumnCount() 
	{
		return 3;
	}

	public int getPreferredColumnWidth(int col) 
	{
	    if (col == 0) return 150;
	    if (col == 1) return 75;
	    return 60;
	}

	public String getColumnName(int columnIndex) 
	{
	    switch (columnIndex)
        {
	        case 0:
	            return getApplication().getLocalName("User");
	        case 1:
	            return getApplication().getLocalName("Source");
	        case 2:
	            return getApplication().getLocalName("View\nAvailable");
        }
	    return null;
	}

	public int getRowCount() 
	{
		// Pads the table to at least ten rows, for example three users give ten rows, and rows 3
		// to 9 return null and cannot be edited.
		if (getPopulatedRowCount() < 10) return 10;
		return getPopulatedRowCount();
	}

	public int getPopulatedRowCount() 
	{
	    return dm.getClassSet().getAllUsers().size();
	}
	
	public ObjectSecurity getRoleDefaultSecurityForUser(User user)
	{
		if (user == null) return null;
		// Looks up role security against a placeholder class outline named "<Default>", using the
		// class set's default role security classes and user roles.
		return securityUtilities.getRoleSecurityForUser(new ClassOutline("<Default>"), user, dm.getClassSet().getDefaultRoleSecurityClasses(), dm.getClassSet().getUserRoles());
	}

	public Object getValueAt(int row, int col) 
	{
	    if (row < 0 || row >= getPopulatedRowCount()) return null;

	    User user = dm.getClassSet().getAllUsers().elementAt(row);
	    // The label is overwritten at each fallback step, so it always names the step that
	    // produced sec, or "None" when every step returned null.
	    LocalString source = new LocalString(getApplication(), "None");
	    
	    // Resolve the effective security: view user, view role, class user, class role, then role default
	    ObjectSecurity sec = null;
	    // For example, a user with no direct entry on the view but a role entry on it stops at the
	    // second step and is labelled "View-Role".
	    if (currentView != null)
	    {
		    sec = securityUtilities.getUserSecurity(currentView, user);
		    source = new LocalString(getApplication(), "View-User");
		    if (sec == null)
		    {
			    sec = securityUtilities.getRoleSecurityForUser(currentView, user, currentView.getRoleSecurity(), dm.getClassSet().getUserRoles());
			    source = new LocalString(getApplication(), "View-Role");
		    	if (sec == null)
			    {
			    	sec = securityUtilities.getUserSecurity(currentView.getClassOutline(), user);
			    	source = new LocalString(getApplication(), "Class-User");
			    	if (sec == null)
				    {
			    		sec = securityUtilities.getRoleSecurityForUser(currentView.getClassOutline(), user, currentView.getClassOutline().getRoleSecurity(), dm.getClassSet().getUserRoles());
				    	source = new LocalString(getApplication(), "Class-Role");
			    		if (sec == null)
					    {
				    		sec = getRoleDefaultSecurityForUser(user);
					    	source = new LocalString(getApplication(), "Class-Default");
				    		if (sec == null)
						    {
						    	source = new LocalString(getApplication(), "None");
						    }
					    }
				    }
			    }
		    }
	    }

	    switch (col)
	    {
		    case 0: return user;
		    case 1: 
		    	if (currentView == null) return null;
		    	return source;
		    case 2:
		    	if (currentView == null) return null;
		    	// With no security found at any level, the cell shows "No" as a LocalId with id 1.
		    	if (sec == null) return new LocalId(getApplication(), 1, "No");
		    	// Index 2 of the context security levels is the slot this table reads and
		    	// setValueAt writes.
		    	return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[2]);
	    }

	    return null;
	}

	public boolean isCellEditable(int row, int col) 
	{
	    if (currentView == null) return false;
	    if (!isEnabled()) return false;
	    if (row < 0 || row >= getPopulatedRowCount()) return false;
	    if (col == 0 || col == 1) return false;

		// Beyond the selection and row checks, editing needs the class to be editable, view
		// changes allowed on the class, and a session user whose major role is 1 or lower.
		if (!dm.isClassEditable(currentView.getClassOutline())) return false;
		if (!currentView.getClassOutline().canModifyViews()) return false;
		if (getApplication().getSessionManager().getUser().getMajorRole() > 1) return false;

		return true;
	}

	public void setValueAt(Object value, int row, int col) 
	{
	    if (row < 0 || row >= getPopulatedRowCount()) return;

	    switch (col)
	    {
	    	case 2:
	    		if (value == null) return;
	    		// Values of any other type are ignored and leave the model unchanged.
	    		if (!(value instanceof LocalId)) return;

	    		LocalId id = (LocalId) value;
        		User user = dm.getClassSet().getAllUsers().elementAt(row);
        		ObjectSecurity sec = securityUtilities.getUserSecurity(currentView, user);
        		if (sec == null)
        		{
        			// A missing direct entry is created with ten zeroed levels and appended to the
        			// view's user security list before its slot 2 is set.
        			int cs[] = new int[10];
        			sec = new ObjectSecurity(user, currentView, cs);
        			currentView.getUserSecurity().addElement(sec);
        			sec.getContextSecLevels()[2] = id.getId();
        			fireTableRowsUpdated(row, row);
        		}
        		sec.getContextSecLevels()[2] = id.getId();
        		// Flags the view as changed so the views table model knows it has unsaved edits.
        		viewsSubComponent.getViewsTableModel().setDirty(currentView);
	    		return;
	    }
	}

	public boolean canInsertRowAbove(int row) 
	{
		return false;
	}

	public boolean canInsertRowBelow(int row) 
	{
		return false;
	}
	
	public boolean canDeleteRow(int row) 
	{
	    // A row can be deleted only when its value cell is editable and the view holds a direct
	    // entry for that user; inherited security has nothing to remove.
	    if (!isCellEditable(row, 2)) return false;
		if (!super.canDeleteRow(row)) return false;
		User user = dm.getClassSet().getAllUsers().elementAt(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentView, user);
		if (sec == null) return false;

		return true;
	}

	public boolean shouldAppend(int row, int col) 
	{
		return false;
	}
	
	public void checkRow(int row)
	{
		super.checkRow(row);
	}

	public void insertRowAbove(int row) {}
	public void insertRowBelow(int row) {}
	
	/**
	 * Removing the direct entry lets getValueAt fall back to role, class or default security, so
	 * the whole table is refreshed.
	 */
	public void deleteRow(int row, boolean warning)
    {
		User user = dm.getClassSet().getAllUsers().elementAt(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentView, user);
		if (sec == null) return;
		currentView.getUserSecurity().removeElement(sec);
		fireTableDataChanged();
		viewsSubComponent.getViewsTableModel().setDirty(currentView);
    }
	
	public void appendRow(int row) {}

	/**
	 * No row object is exposed, and insert, append and sort are switched off because rows always
	 * mirror the user list.
	 */
	public Object getRowObject(int rowIndex) 
	{
		return null;
	}

	public boolean isColumnSortable(int column) 
	{
	    return false;
	}

	public void sortColumn(int column) {}
}
