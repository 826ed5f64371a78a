/*
 * Table model for the plan user list, where each row is a User from the Users object. Columns 2 to
 * 8 show and edit that user's plan settings, found through getCapitalPlanUser. A cell edit changes
 * the settings, marks them and the whole Users object changed, and pushes Users to the wiring
 * under this model's id. updateComponentFromModel pulls a new Users from the data model and
 * repaints. Editability depends on the session user, module access, major role, plan user type and
 * standard security, and the plan user type also decides what the check box columns show.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Users;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalPlanUser;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Users;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class UsersTableModel extends BaseTableModelStatic implements WiredComponent {
	
    /**
     * Supplies the element type that picks Capital Plan or Plan Requests behaviour, and receives
     * every update.
     */
    private AdministrationWiredDataModel wiring;
 
    private int id;
    /**
     * Starts empty, so the row count is zero until updateComponentFromModel supplies the data
     * model's Users.
     */
    private Users users = new Users();

    /**
     * Role choices for the column 2 combo editor, also used to turn a stored role id into its list
     * entry for display.
     */
    private Vector<LocalId> roles;


    public UsersTableModel(Application application, int id, AdministrationWiredDataModel wiring) {
        super(application);
		this.wiring = wiring;
		this.id = id;

		roles = CommonListsClient.getCapitalPlanRoles(getApplication());
    }

    /**
     * Replaces the role list and rebuilds the column 2 editor so that the combo holds the new
     * roles; before a table exists, only the list is replaced.
     */
    public void setRolesList(Vector<LocalId> roles) {
		this.roles = roles;
		TableCellEditor cellEditor = getColumnEditor(2);
		if (getBaseTable() != null) {
			getBaseTable().getColumnModel().getColumn(2).setCellEditor(cellEditor);
		}
	}

	public void updateModelFromComponent() {
        wiring.updateObject(getBaseComponentId(), getUsers());
    }

     /**
      * setUsers does not notify the table, so the data changed event that follows is what makes it
      * repaint.
      */
     public void updateComponentFromModel() {
        setUsers(wiring.getDataModel().getModelDataSet().getUsers());

        fireTableDataChanged();
    }

    public WiredDataModel getDataModel() {
        return wiring;
    }

    public int getBaseComponentId() {
        return id;
    }

    public JComponent getBaseComponent() {
        return getBaseTable();
    }

    /**
     * One row for each entry in the user list, whether or not that user has plan settings.
     */
    public int getRowCount() {
        return getUsers().getUserList().size();
    }

    public int getPopulatedRowCount() {
        return getRowCount();
    }

    public int getColumnCount() {
        // Plan Requests (element type 2) have no Fund Manager column
        if (wiring.getDataModel().getElementType() == 2)
            return 8;
        else
            return 9;
    }


    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("User ID");
            case 1:
                return getApplication().getLocalName("User Name");
            case 2:
                return getApplication().getLocalName("Capital Plan\nRole");
            case 3:
                return getApplication().getLocalName("Apply Project\nelement security");
            case 4:
                return getApplication().getLocalName("Can add\nprojects");
            case 5:
                return getApplication().getLocalName("Can delete\nprojects");
            case 6:
                return getApplication().getLocalName("Can rename\nprojects");
            case 7:
                return getApplication().getLocalName("Can copy\nprojects");
            case 8:
                return getApplication().getLocalName("Can access\nFund Manager");
        }

        return "";
    }

    /**
     * The ID, name and role columns get 80, 160 and 130, and every other column gets 80.
     */
    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 80;
            case 1:
                return 160;
            case 2:
                return 130;
        }
        return 80;
    }

    /**
     * Columns 3 and up are booleans drawn as check boxes, and lower columns get no custom
     * renderer.
     */
    public TableCellRenderer getColumnRenderer(int columnIndex) {
        if (columnIndex >= 3)
            return new CheckBoxCellRenderer(getApplication());
        return null;
    }

    /**
     * Column 2 edits through a combo built from the roles list at call time, so a later change to
     * the list needs a new editor, as setRolesList provides.
     */
    public TableCellEditor getColumnEditor(int columnIndex) {

        if (columnIndex == 2) {
            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, roles));
        }

        if (columnIndex >= 3) {
            JCheckBox cb = new JCheckBox();
            cb.setHorizontalAlignment(JCheckBox.CENTER);
            return new DefaultCellEditor(cb);
        }

        return null;
    }

    /**
     * The rules are checked in order and any one of them can refuse. They lock the ID and name
     * columns, a row without plan settings, the session user's own row, and a user without module
     * access. They lock role and Fund Manager for major role 0, and columns 3 to 7 for plan user
     * type 3 or more. A disabled model or table refuses everything, and standard security locks
     * columns 4 to 6. Example: type 2 with standard security refuses column 5 but allows columns 3
     * and 7.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex <= 1) return false;

        if ((rowIndex >= 0) && (rowIndex < getPopulatedRowCount())){
            CapitalPlanUser capitalPlanUser = getCapitalPlanUser(rowIndex);
            if (capitalPlanUser == null)
                return false;

            if (getApplication().getSessionManager().getUser().equals(capitalPlanUser.getUser()))
                return false;
            
            if (!canAccessModule(capitalPlanUser.getUser()))
                return false;

            if (capitalPlanUser.getUser().getMajorRole() == 0) {
                if (columnIndex == 2)
                    return false;
                if (columnIndex == 8)
                    return false;
            }

            // Matches getValueAt, which shows false in these columns for such users.
            if (capitalPlanUser.getPlanUserType() >= 3) {
                if ((columnIndex >= 3) && (columnIndex <= 7))
                    return false;
            }

            if (isEnabled() && getBaseTable().isEnabled()) {
                if (capitalPlanUser.isUseStandardSecurity()) {
                    if ((columnIndex > 3)&& (columnIndex < 7))
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Element type 1 needs app area 7 and element type 2 needs app area 10; any other element type
     * gives false for every user.
     */
    public boolean canAccessModule(User user) {
        return (user.hasAppArea(7) && (wiring.getDataModel().getElementType() == 1)) ||
               (user.hasAppArea(10) && (wiring.getDataModel().getElementType() == 2));
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        if ((rowIndex >= 0) && (rowIndex < getPopulatedRowCount())){
            CapitalPlanUser capitalPlanUser = getCapitalPlanUser(rowIndex);
            if (capitalPlanUser == null)
                return null;

            switch (columnIndex) {
                case 0:
                    return capitalPlanUser.getUser().getUserName();
                case 1:
                    return capitalPlanUser.getUser().getUserLongName();
                case 2:
                    // A user without access shows a placeholder with id -1 that names the module,
                    // in place of a role.
                    if (!canAccessModule(capitalPlanUser.getUser())) {
                        return new LocalId(getApplication(), -1, (wiring.getDataModel().getElementType() == 1) ?
                                "Not a Capital Plan user" : "Not a Plan Requests user");

                    }
                    // Builds a key from the stored role id alone, then swaps in the equal entry
                    // from roles so that the shown text comes from the list; with no match, the
                    // bare key is returned.
                    LocalId lid = new LocalId(getApplication(), capitalPlanUser.getPlanUserType(), "");
                    int i = roles.indexOf(lid);
                    if (i >= 0) lid = roles.elementAt(i);
                    return lid;
                case 3:
                    // Plan user types of 3 or more always show false in columns 3 to 7, whatever
                    // value is stored.
                    if (capitalPlanUser.getPlanUserType() >= 3)
                        return false;
                    return capitalPlanUser.isUseStandardSecurity();
                case 4:
                    if (capitalPlanUser.getPlanUserType() >= 3)
                        return false;
                    return capitalPlanUser.isCanAddProjects();
                case 5:
                    if (capitalPlanUser.getPlanUserType() >= 3)
                        return false;
                    return capitalPlanUser.isCanDeleteProjects();
                case 6:
                    if (capitalPlanUser.getPlanUserType() >= 3)
                        return false;
                    return capitalPlanUser.isCanRenameProjects();
                case 7:
                    if (capitalPlanUser.getPlanUserType() >= 3)
                        return false;
                    return capitalPlanUser.isCanCopyProjects();
                case 8:
                    // Shows true for any plan user type of 0 or less, even when the flag is unset.
                    return capitalPlanUser.isCanUseFundManager() || (capitalPlanUser.getPlanUserType() <= 0);
            }
        }

        return null;
    }

    public void setValueAt(Object o, int rowIndex, int columnIndex) {
        if (columnIndex <= 1) return;

        if ((rowIndex >= 0) && (rowIndex < getPopulatedRowCount())){
            CapitalPlanUser capitalPlanUser = getCapitalPlanUser(rowIndex);
            if (capitalPlanUser == null)
                return;

            switch (columnIndex) {
                // Changing the role repaints columns 3 to 7, because their values and editability
                // depend on the plan user type.
                case 2:
                    if (o instanceof LocalId) {
                        int role = ((LocalId) o).getId();
                        capitalPlanUser.setPlanUserType(role);
                        for (int c = 3; c <= 7; c++)
                            fireTableCellUpdated(rowIndex, c);
                    }
                    break;
                case 3:
                    if (o instanceof Boolean) {
                        capitalPlanUser.setUseStandardSecurity(((Boolean) o).booleanValue());
                        for (int c = 5; c <= 7; c++)
                            fireTableCellUpdated(rowIndex, c);
                    }
                    break;
                case 4:
                    if (o instanceof Boolean)
                        capitalPlanUser.setCanAddProjects(((Boolean) o).booleanValue());
                    break;
                case 5:
                    if (o instanceof Boolean)
                            capitalPlanUser.setCanDeleteProjects(((Boolean) o).booleanValue());
                    break;
                case 6:
                    if (o instanceof Boolean)
                        capitalPlanUser.setCanRenameProjects(((Boolean) o).booleanValue());
                    break;
                case 7:
                    if (o instanceof Boolean)
                        capitalPlanUser.setCanCopyProjects(((Boolean) o).booleanValue());
                    break;
                case 8:
                    if (o instanceof Boolean)
                        capitalPlanUser.setCanUseFundManager(((Boolean) o).booleanValue());
                    break;

            }

            // Adds these settings to the Users list of plan users when they are absent, so the
            // update sent below carries them.
            if (!users.getCapitalPlanUsers().contains(capitalPlanUser))
                users.getCapitalPlanUsers().add(capitalPlanUser);

            // Marks the row's settings and the whole Users object changed before Users is sent to
            // the wiring under this model's id.
            capitalPlanUser.setChanged(true);
            getUsers().setChanged(true);

            updateModelFromComponent();
        }
    }

    /**
     * Maps a row to its User by position in the user list, then asks Users for that user's plan
     * settings. Rows out of range give null, and a null lookup makes callers treat the row as
     * having nothing to show or edit.
     */
    public CapitalPlanUser getCapitalPlanUser(int rowIndex) {
        if ((rowIndex >= 0) && (rowIndex < getUsers().getUserList().size())) {
            User user = getUsers().getUserList().get(rowIndex);
            return getUsers().getCapitalPlanUser(user);
        } else
            return null;
    }

	/**
	 * Returns the row's User rather than its plan settings, or null outside the list.
	 */
	public Object getRowObject(int rowIndex) {
		if ((rowIndex >= 0) && (rowIndex < getUsers().getUserList().size()))
			return getUsers().getUserList().get(rowIndex);
		else
			return null;
	}

	public Users getUsers() {
		return users;
	}

	public void setUsers(Users users) {
		this.users = users;
	}


}
