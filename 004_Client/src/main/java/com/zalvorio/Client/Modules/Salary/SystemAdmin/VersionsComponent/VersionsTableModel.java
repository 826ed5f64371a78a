package com.zalvorio.Client.Modules.Salary.SystemAdmin.VersionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The table model for the list of Versions on the 'Versions' Sub-Component.
 */
public class VersionsTableModel extends SalaryPlanTableModel
{
    // CONSTRUCTOR AND INITIALIZATION -----------------------------------------------------------------------------------------------------------------

    public VersionsTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
    {
        // No state of its own; the rows are the data model's versions.
        super(application, dm, componentState);
    }


    // PROTECTED METHODS ------------------------------------------------------------------------------------------------------------------------------

    /**
     * The table documentation method handler.
     * This method is called to ascertain the class to be used by Swing to instance a table cell renderer and editor for the passed column number.<br/>
     * The method should be overridden in the subclass where a column-specific class must be returned.
     *
     * @param col the column number in the BaseTable.
     * @return the class for the specified column number.
     */
    @Override
    public Class getColumnClass(int col)
    {
        // Columns 2 to 5 are flags (default and the three locks), so they use the Boolean class.
        if (col > 1)
        {
            return Boolean.class;
        }
        else
        {
            return super.getColumnClass(col);
        }
    }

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
        // Columns 0 and 1 are the ID and description; the rest get a centred check box editor.
        if (col < 2)
        {
            return null;
        }
        else
        {
            JCheckBox cb = new JCheckBox();
            cb.setHorizontalAlignment(JCheckBox.CENTER);
            return new DefaultCellEditor(cb);
        }
    }

    /**
     * The table documentation method handler.
     * If a child table model class needs to provide special rendering of a particular column it should override this method. The method should
     * return a TableCellRenderer if it wishes to implement special rendering for a particular
     * column and not customization for other columns. If the child class does not need any column-level
     * special renderers it should override this method to always return null.
     *
     * @param col the column number in the BaseTable. The left-hand or 'row number' column is col 0. This
     * means you do not need to correct the value before using it to index arrays such as dates().
     * @return null if the column needs no column-level renderer or the TableCellRenderer, if applicable.
     */
    @Override
    public TableCellRenderer getColumnRenderer(int col)
    {
        // The flag columns use the check box renderer to match their editor.
        if (col < 2)
        {
            return null;
        }
        else
        {
            return new CheckBoxCellRenderer(getApplication());
        }
    }

    /**
     * The table documentation method handler.
     * This method is called to determine if a particular cell in the table should be editable. Override the
     * super-class method and check the type of the row cast as that of the parent class to determine if
     * certain rows should be editable.<br/>
     * Note: If your table model has cells, for example, in the header area you must check the size of the
     * row/collection before using it to extract an object to determine editability.<br/>
     * The method should be overridden in the subclass where a point-specific determination must be made. The
     * subclass should make a call to the isCellEditable() super-class method to check and then the
     * point-specific code section.
     *
     * @param rowIndex the row number on the BaseTable (may include header rows)
     * @param colIndex the column number in the BaseTable.
     * @return true if the cell is editable, false otherwise
     */
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        // Test current settings
        if (!super.isCellEditable(rowIndex, colIndex))
        {
            // Do not enable if edits are disabled
            return false;
        }

        // Is the row within the range of populated rows?
        if ((rowIndex < 0) || (rowIndex >= dm.getVersions().size()))
        {
            // Rows outside the version list, such as header rows, cannot be edited.
            return false;
        }

        // All columns except the version ID are editable
        return colIndex > 0;
    }

    /**
     * The table documentation method handler.
     * This method is used by the BaseTable to ascertain the number of columns in the table.
     */
    @Override
    public int getColumnCount()
    {
        // Columns are: ID, description, default, and the planner, HR admin and model admin locks.
        return 6;
    }

    /**
     * The table documentation method handler.
     * This method is called by the EventTable when this table's columns need to be
     * resized in order to 'auto-fit' the table. This facility might not be active in a particular implementation or the user can switch it off.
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
                return 140;
            }

            case 1:
            {
                return 120;
            }

            case 2:
            {
                return 60;
            }

            case 3:
            {
                return 105;
            }

            case 4:
            {
                return 105;
            }

            case 5:
            {
                return 105;
            }

            default:
            {
                // Only columns 0 to 5 exist; see getColumnCount().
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
                return getApplication().getLocalName("Version ID");
            }

            case 1:
            {
                return getApplication().getLocalName("Version Description");
            }

            case 2:
            {
                return getApplication().getLocalName("Default");
            }

            case 3:
            {
                return getApplication().getLocalName("Locked for\nPlanners");
            }

            case 4:
            {
                return getApplication().getLocalName("Locked for\nHR Admin.");
            }

            case 5:
            {
                // The header text depends on whether the localised SP_ADMIN_ALL_ACCESS setting
                // equals the localised "Yes", ignoring case.
                final boolean sysAdminUnrestricted = getApplication().getLocalName("SP_ADMIN_ALL_ACCESS").equalsIgnoreCase(getApplication().getLocalName("Yes"));

                if (sysAdminUnrestricted)
                {
                    return getApplication().getLocalName("Locked for\nModel Admin.");
                }
                else
                {
                    return getApplication().getLocalName("Locked for\nModel / Sys. Admin.");
                }
            }

            default:
            {
                // Only columns 0 to 5 exist; see getColumnCount().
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
        // One row per version in the data model.
        return dm.getVersions().size();
    }

    /**
     * The table documentation method handler.
     * This method returns an object to the BaseTable containing data required for display in the table.
     * @param rowIndex the row number on the BaseTable (may contain header rows)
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
        // Null for rows outside the version list, and the check below handles that.
        SalaryPlanVersion version = ((SalaryPlanVersion) this.getRowObject(rowIndex));

        if (version == null)
        {
            return null;
        }

        switch (columnIndex)
        {
            case 0:
            {
                return version.getVersion().getVersionId();
            }

            case 1:
            {
                return version.getVersionDescription();
            }

            case 2:
            {
                // Boolean values in columns 2 to 5 match the Boolean class from getColumnClass().
                return version.isDefault();
            }

            case 3:
            {
                return version.isLockPlanners();
            }

            case 4:
            {
                return version.isLockHRAdministrators();
            }

            case 5:
            {
                return version.isLockModelAdministrators();
            }

            default:
            {
                return null;
            }
        }
    }

    /**
     * The table documentation method handler.
     * This method is called when the editing of a cell has finished and the user wants to set and hold the edited value. Here we
     * dispatch the new value to the appropriate SalaryPlanVersion object in the model.
     *
     * @param aValue      the unconstrained object data value
     * @param rowIndex    the row number on the BaseTable (may contain header rows)
     * @param columnIndex the column number in the BaseTable. The left-hand or 'row number' column is col 0.
     * This means you do not need to correct the value before using it to index arrays such as dates().
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // Out-of-range rows are ignored, so no dirty flag is set for them.
        SalaryPlanVersion version = ((SalaryPlanVersion) getRowObject(rowIndex));

        if (version == null)
        {
            return;
        }

        // The version ID in column 0 is read-only, matching isCellEditable().
        if (columnIndex < 1)
        {
            // Only updating some columns permitted
            return;
        }

        switch (columnIndex)
        {
            case 1:
            {
                // aValue must not be null here, since toString() is called on it.
                version.setVersionDescription(aValue.toString());

                break;
            }

            case 2:
            {
                // Test inbound value
                final boolean selected = ((Boolean) aValue);

                // Unticking the default does nothing and sets no dirty flag. The default moves
                // only by ticking another version.
                if (!selected)
                {
                    // Only persist selections
                    return;
                }

                // Updating the default implies that all others must be deselected
                for (SalaryPlanVersion v : dm.getVersions())
                {
                    // The old default is cleared first, so at most one version is left marked as
                    // default.
                    if (v.isDefault())
                    {
                        // Deselect the original default
                        v.setDefault(false);
                        // The version that lost its default flag is marked changed as well, so it
                        // is included with the edited one.
                        v.setChanged(true);

                        // Notify the change to the table
                        final int i = dm.getVersions().indexOf(v);
                        // Refreshes the old default's check box in its own row, which differs from
                        // the row being edited.
                        fireTableCellUpdated(i, columnIndex);
                    }
                }

                // aValue is true by this point.
                version.setDefault(((Boolean) aValue));

                break;
            }

            case 3:
            {
                version.setLockPlanners(((Boolean) aValue));

                break;
            }

            case 4:
            {
                version.setLockHRAdministrators(((Boolean) aValue));

                break;
            }

            case 5:
            {
                version.setLockModelAdministrators(((Boolean) aValue));

                break;
            }

            default:
            {
                break;
            }
        }

        // Ensure dirty flags set
        version.setChanged(true);
        this.dm.setVersionsDirty(true);
        // Reached by every edit to columns 1 to 5. All three levels are marked: the version, the
        // data model and the component.
        this.componentState.setDirty(true);
    }

    /**
     * The table documentation method handler.
     * This method is called by the BaseTable when the row selection changes.
     *
     * @param ro the selected row object
     * @param row the row number in the BaseTable (inclusive of header row)
     */
    @Override
    public void rowSelectionChanged(Object ro, int row)
    {
        // The instanceof test already rejects null. Only a version selection is forwarded to the
        // base class.
        if ((ro != null) && ro instanceof SalaryPlanVersion)
        {
            componentState.rowObjectChanged(ro);
            super.rowSelectionChanged(ro, row);     // further dispatch
        }
        else
        {
            // Any other selection tells the component that no version is selected, which clears
            // the access table's version.
            componentState.rowObjectChanged(null);
        }
    }

    /**
     * The table documentation method handler.
     * This method is called to ascertain if a row can be inserted above the passed row. This is not possible in this table so it just returns false.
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
     * This method is called to ascertain if a row can be inserted below the passed row. This is not possible in this table so it just returns false.
     *
     * @param row The row number at which an insert is being considered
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
     * This method is called to ascertain if a row can be deleted. This is not possible in this table so it just returns false.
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
     * Instead, we just want to edit the value, so it returns false.
     *
     * @param row the current row
     * @param col the current column
     * @return false
     */
    @Override
    public boolean shouldAppend(int row, int col)
    {
        // Just stay on the same row and do edit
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

    /**
     * The table documentation method handler.
     * This method accepts a row number and returns the data object contained in the row.
     *
     * @param rowNo the row number on the BaseTable (may include header)
     * @return Object the data object
     */
    @Override
    public Object getRowObject(int rowNo)
    {
        // Guards row numbers beyond the version list, such as header rows, and returns null for
        // them.
        if ((rowNo >= 0) && (rowNo < this.dm.getVersions().size()))
        {
            return this.dm.getVersions().get(rowNo);
        }
        else
        {
            return null;
        }
    }

    // /PROTECTED METHODS -----------------------------------------------------------------------------------------------------------------------------
}
