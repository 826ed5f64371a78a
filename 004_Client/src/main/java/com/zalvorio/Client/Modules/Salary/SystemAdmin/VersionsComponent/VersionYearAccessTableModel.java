package com.zalvorio.Client.Modules.Salary.SystemAdmin.VersionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.UserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYear;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * The table model for the users' access levels to the selected version and year.
 */
public class VersionYearAccessTableModel extends SalaryPlanTableModel
{
    // INSTANCE VARIABLES -----------------------------------------------------------------------------------------------------------------------------

    private SalaryPlanYear year;
    /**
     * Set through setVersion(); while null, no cell is editable and every cell shows empty.
     */
    private SalaryPlanVersion version;
    /**
     * Replaced in the constructor. The order is None, View, Modify, Unlimited, and getValueAt()
     * resolves a stored level to its entry with indexOf().
     */
    private Vector<LocalId> userAccessList = new Vector<LocalId>();


    // CONSTRUCTOR AND INITIALIZATION -----------------------------------------------------------------------------------------------------------------

    public VersionYearAccessTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
    {
        super(application, dm, componentState);

        // Builds the combo-box items for the access column from the fixed level names below.
        SecurityUtilities securityUtilities = new SecurityUtilities(application);
        userAccessList = securityUtilities.createList(new String[]
                {
                        "None", "View", "Modify", "Unlimited"     // NON-NLS
                });
    }


    // PROTECTED METHODS ------------------------------------------------------------------------------------------------------------------------------

    /**
     * The table documentation method handler.
     * If a child table model class needs to provide special editing controls for a particular cell it should override this method. The method should
     * return a TableCellEditor if it wishes to implement special edits for a particular column and not edits for other columns. If the child class does
     * not need any special column-level cell editors it should override this method to always return null.
     *
     * @param col the column number in the BaseTable. The left-hand or 'row number' column is col 0. This
     * means you do not need to correct the value before using it to index arrays such as dates().
     * @return null if the column needs no column-level editor or the TableCellEditor, if applicable.
     */
    @Override
    public TableCellEditor getColumnEditor(int col)
    {
        // Column 2 is the access column. A new combo-box editor is built on each call, over the
        // shared userAccessList items.
        if (col == 2)
        {
            // This will render as a fixed-width combo-box
            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, userAccessList));
        }
        else
        {
            // The user ID and full name columns keep the default editor, and isCellEditable()
            // keeps them read-only.
            return null;
        }
    }

    /**
     * The table documentation method handler.
     * This method is called to determine if a particular cell in the table should be editable.<br/>
     * Note: If your table model has cells, for example, in the header area you must check the size of the
     * row/collection before using it to extract an object to determine editability.<br/>
     * The method should be overridden in the subclass where a point-specific determination must be made. The
     * subclass should make a call to super.isCellEditable() to check and then the
     * point-specific code section.
     *
     * @param rowIndex    the row number on the BaseTable (may include header rows)
     * @param colIndex    the column number in the BaseTable. The left-hand or 'row number' column is col 0.
     * @return true if the cell is editable, false otherwise
     */
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        // The base class check comes first, so a disabled table stays read-only whatever the
        // version or row.
        if (!super.isCellEditable(rowIndex, colIndex))
        {
            return false;
        }

        // With no version selected there is nowhere to store an access level, so nothing can be
        // edited.
        if (version == null)
        {
            return false;
        }

        // Is the row within the range of populated rows?
        if ((rowIndex < 0) || (rowIndex >= dm.getUsers().size()))
        {
            // Rows past the user list, such as header rows, hold no user and cannot be edited.
            return false;
        }

        // Only the access column can be modified
        return colIndex > 1;
    }

    /**
     * The table documentation method handler.
     * This method is used by the BaseTable to ascertain the number of columns in the table.
     */
    @Override
    public int getColumnCount()
    {
        // Three columns: user ID, full name and access level.
        return 3;
    }

    /**
     * The table documentation method handler.
     * This method is called by the EventTable when this table's columns need to be
     * resized in order to 'auto-fit' the table. This facility might not be active in a particular implementation
     * or the user can switch it off.
     *
     * @param columnIndex the column number in the BaseTable. The left-hand or 'row number' column is col 0.
     * @return int a preferred column width in pixels
     */
    @Override
    public int getPreferredColumnWidth(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
            {
                return 110;  // 'User ID'
            }

            case 1:
            {
                return 160;  // 'User Full Name'
            }

            case 2:
            {
                return 80;   // 'Access'
            }

            default:
            {
                // Only columns 0 to 2 exist; see getColumnCount().
                return -1; // should never happen
            }
        }
    }

    /**
     * The table documentation method handler.
     * This method is used by the BaseTable to ascertain the column header text for a particular column.
     *
     * @param columnIndex the column number in the BaseTable. The left-hand or 'row number' column is col 0.
     * This means you do not need to correct the value before using it to index arrays such as dates().
     * @return a string comprising the column header text for this column
     */
    @Override
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
            {
                return getApplication().getLocalName("User ID");
            }

            case 1:
            {
                return getApplication().getLocalName("User\nFull Name");
            }

            case 2:
            {
                return getApplication().getLocalName("Access");
            }

            default:
            {
                // Only columns 0 to 2 exist; see getColumnCount().
                return null; // should never happen
            }
        }
    }

    /**
     * The table documentation method handler.
     *
     * @return the number of 'data' (usually row) objects in the table (excludes header rows)
     */
    @Override
    public int getPopulatedRowCount()
    {
        // One row per user in the data model, whatever the selected version or year.
        return dm.getUsers().size();
    }

    /**
     * The table documentation method handler.
     * This method returns an object to the BaseTable containing data required for display in the table.
     * @param rowIndex    the row number on the BaseTable (may contain header rows)
     * @param columnIndex the column number in the BaseTable. The left-hand or 'row number' column is col 0.
     * This means you do not need to correct the value before using it to index arrays such as dates().
     * @return either an Object or a subclass of Object. The EventTable's subclass of JTable uses the class type
     * of the Object to work out what kind of cell renderer/editor to use for any column. For example,
     * actually returning the specific class type Date causes the table to use a Date Cell editor and Date
     * cell renderer. If you return, for example, a String representation of the text, the Cell renderer
     * would be a String (ie text) renderer/editor. For checkboxes etc. use the respective wrapper; e.g.,
     * return Boolean.valueOf(myMethod()) for a check box. For a dynamically coloured column, you could
     * return a Color here and add the column to the specially-configured dynamic colour columns table
     * by overriding the dynamicColumnsNeeded() method on the DataModel that is setup on the EventTable.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // getRowObject() returns null for rows outside the user list, and the check below handles
        // that.
        SalaryPlanUser user = ((SalaryPlanUser) this.getRowObject(rowIndex));

        // A user, a year and a version are all needed before the access cell can be resolved.
        if ((user == null) || (year == null) || (version == null))
        {
            // Nothing to show until a user, year and version are available. Quietly fail.
            return null;
        }

        switch (columnIndex)
        {
            case 0:
            {
                return user.getUserName();
            }

            case 1:
            {
                return user.getUserLongName();
            }

            case 2:
            {
                // Get or create the matching VersionYear object
                VersionYear versionYear = new VersionYear(year);

                // Reading the cell changes the model. If the version has no entry for the year
                // yet, one is added here, and no dirty flag is set. The lookup finds an existing
                // entry only if VersionYear equality depends on the year alone.
                int index = version.getVersionYears().indexOf(versionYear);

                if (index < 0)
                {
                    version.getVersionYears().add(versionYear);
                }
                else
                {
                    // Reuses the stored entry so that later reads and writes all act on the same
                    // object.
                    versionYear = version.getVersionYears().get(index);
                }

                // Get or create the matching UserAccess object
                UserAccess userAccess = new UserAccess(user, 7);

                index = versionYear.getUserAccesses().indexOf(userAccess);

                if (index < 0)
                {
                    // Adds the new entry to the version-year, so just showing the table can grow
                    // the access list.
                    versionYear.getUserAccesses().add(userAccess);
                }
                else
                {
                    userAccess = versionYear.getUserAccesses().get(index);
                }

                // Return the access level object
                int level = userAccess.getAccessLevel();

                // Built only as a lookup key for indexOf(); finding a match relies on LocalId
                // equality resting on the id.
                LocalId localId = new LocalId(getApplication(), level, "");

                // The variable now holds a list position, not an access level.
                level = userAccessList.indexOf(localId);

                if (level >= 0)
                {
                    // Returns the shared list item, so the combo box can match it against its own
                    // items.
                    return userAccessList.get(level);
                }

                // Return null if the combo box object cannot be resolved
                break;
            }
        }

        // Also reached for any column outside 0 to 2.
        return null;
    }

    /**
     * The table documentation method handler.
     * This method is called when the editing of a cell has finished and the user wants to set and hold the edited value. Here we
     * dispatch the new value to the appropriate UserAccess object in the model.
     *
     * @param aValue      the unconstrained object data value
     * @param rowIndex    the row number on the BaseTable (may contain header rows)
     * @param columnIndex the column number in the BaseTable. The left-hand or 'row number' column is col 0.
     * This means you do not need to correct the value before using it to index arrays such as dates().
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // The same null guards as getValueAt(), so an edit is dropped until a user, a year and a
        // version exist.
        SalaryPlanUser user = ((SalaryPlanUser)this.getRowObject(rowIndex));

        if ((user == null) || (year == null) || (version == null))
        {
            // Nothing to update until a user, year and version are available. Quietly fail.
            return;
        }

        // This call may itself create the VersionYear and UserAccess entries for this user. If the
        // stored level matches no list item, value is null and the edit is dropped.
        Object value = this.getValueAt(rowIndex, columnIndex);

        // Choosing the same level again leaves the model and the dirty flags untouched.
        if ((value == null) || value.equals(aValue))
        {
            // Only persist updated values
            return;
        }

        switch (columnIndex)
        {
            case 2:
            {
                // Only a LocalId from the combo box is applied; any other value is ignored without
                // setting a dirty flag.
                if (aValue instanceof LocalId)
                {
                    // Get or create the matching VersionYear object
                    VersionYear versionYear = new VersionYear(year);

                    // The same get-or-create steps as getValueAt(). The entry normally exists
                    // already because of the read above.
                    int index = version.getVersionYears().indexOf(versionYear);

                    if (index < 0)
                    {
                        version.getVersionYears().add(versionYear);
                    }
                    else
                    {
                        versionYear = version.getVersionYears().get(index);
                    }

                    // Get or create the matching UserAccess object
                    UserAccess userAccess = new UserAccess(user, 0);

                    index = versionYear.getUserAccesses().indexOf(userAccess);

                    if (index < 0)
                    {
                        versionYear.getUserAccesses().add(userAccess);
                    }
                    else
                    {
                        userAccess = versionYear.getUserAccesses().get(index);
                    }

                    // The stored level is the LocalId id, the same value getValueAt() uses to look
                    // up the list item.
                    userAccess.setAccessLevel(((LocalId) aValue).getId());

                    // Ensure dirty flags set
                    version.setChanged(true);
                    this.dm.setVersionsDirty(true);
                    // The version, the data model and the component are all marked, so the change
                    // shows up at each of those levels.
                    this.componentState.setDirty(true);
                }

                break;
            }
        }
    }

    /**
     * The table documentation method handler.
     * This method is called to ascertain if a row can be inserted above the passed row. This table has no use for this method so it just returns false.
     *
     * @param row the row number at which an insert is being considered
     * @return false
     */
    @Override
    public boolean canInsertRowAbove(int row)
    {
        // Cannot insert above
        return false;
    }

    /**
     * The table documentation method handler.
     * This method is called to ascertain if a row can be inserted below the passed row. This table has no use for this method so it just returns false.
     *
     * @param row the row number at which an insert is being considered
     * @return false
     */
    @Override
    public boolean canInsertRowBelow(int row)
    {
        // Cannot insert below
        return false;
    }

    /**
     * The table documentation method handler.
     * This method is called to ascertain if a row can be deleted. This table has no use for this method so it just returns false.
     *
     * @param row the row number at which a delete is being considered
     * @return false
     */
    @Override
    public boolean canDeleteRow(int row)
    {
        // Cannot delete
        return false;
    }

    /**
     * The table documentation method handler.
     * This method is called to ascertain if the cursor should be advanced and the row set after a user-initiated double-click to edit.
     * Instead, we want to just edit the value, so it returns false.
     *
     * @param row the current row
     * @param col the current column
     * @return false
     */
    @Override
    public boolean shouldAppend(int row, int col)
    {
        // A double-click edits the access cell in place instead of moving to another row.
        return false;
    }

    /**
     * The table documentation method handler.
     * Rows cannot be inserted in this table.
     *
     * @param row the row number at which an insert is being considered
     */
    public void insertRowAbove(int row)
    {
        // Just intercept - do nothing here
    }

    /**
     * The table documentation method handler.
     * Rows cannot be inserted in this table.
     *
     * @param row the row number at which an insert is being considered
     */
    public void insertRowBelow(int row)
    {
        // Just intercept - do nothing here
    }

    /**
     * The table documentation method handler.
     * Rows cannot be deleted from this table.
     *
     * @param row         the row number at which a delete is being considered
     * @param showWarning true if the user should see a confirmation dialog, false otherwise
     */
    @Override
    public void deleteRow(int row, boolean showWarning)
    {
        // Just intercept - do nothing here
    }

    /**
     * The table documentation method handler.
     * Rows cannot be appended to this table.
     *
     * @param row the current row number
     */
    public void appendRow(int row)
    {
        // Just intercept - do nothing here
    }

    /*
     * The table documentation method handler.
     * This method accepts a row number and returns the data object contained in the row.
     *
     * @param rowNo the row number on the BaseTable (may include header)
     * @return Object the data object
     */
    @Override
    public Object getRowObject(int rowNo)
    {
        // Guards row numbers beyond the user list, such as header rows, and returns null for them.
        if ((rowNo >= 0) && (rowNo < this.dm.getUsers().size()))
        {
            return this.dm.getUsers().get(rowNo);
        }
        else
        {
            return null;
        }
    }


    // PUBLIC METHODS ---------------------------------------------------------------------------------------------------------------------------------

    /**
     * Updates the version selected in the master panel so this panel can display users' current accesses to it and allow editing.
     *
     * @param version the version selected in the master panel - can be null
     */
    public void setVersion(SalaryPlanVersion version)
    {
        // Does not refresh the table; the caller fires the data change, as VersionsSubComponent
        // does.
        this.version = version;
    }

    /**
     * Updates the year selected in the combo box above this panel so it can display users' current accesses to it and allow editing.
     *
     * @param year the year selected in the combo box - can be null
     */
    public void setYear(SalaryPlanYear year)
    {
        // As with setVersion(), the caller must refresh the table after this.
        this.year = year;
    }

    // /PUBLIC METHODS --------------------------------------------------------------------------------------------------------------------------------
}
