/*
 * Exposes the login data model's list of services as a six-column editable table: service id, URL,
 * port, context, end point and an SSL check box. Every read and write goes straight to the Service
 * objects in loginModel.getServices(), so the table keeps no copy of its own. Row operations
 * change that shared list, and most of them fire a full data-changed event. Sorting reorders the
 * shared list in place with the inner comparator, using the sort state the base class keeps for
 * the clicked column.
 */
package com.zalvorio.Client.Modules.Login;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.Session.Service;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
* Table model listing the services held by the login data model.
*/
public class ServicesTableModel extends BaseTableModel
{
    /**
     * Source of the rows; the services vector it returns is read by index and modified in place by
     * this model.
     */
    private LoginDataModel loginModel;

    /**
     * Constructor
     * @param application
     * @param dm
     */
    public ServicesTableModel(Application application, LoginDataModel dm)
    {
        super(application);
        this.loginModel = dm;
    }

    /**
     * Gets the column renderer.
     *
     * @param col the col
     *
     * @return the column renderer
     */
    public TableCellRenderer getColumnRenderer(int col)
    {
        // Column 5 holds the SSL flag, so it alone gets a check box renderer; every other column
        // falls back to the base class.
        if(col == 5)//Boolean
        {
            return new CheckBoxCellRenderer(getApplication());
        }


        return super.getColumnRenderer(col);
    }

    /**
     * Gets the column editor.
     *
     * @param col the col
     *
     * @return the column editor
     */
    public TableCellEditor getColumnEditor(int col)
    {
        // Paired with the renderer above, so the SSL column is edited with a check box instead of
        // the base class editor.
        if(col == 5)//Boolean
        {
            return new CheckBoxCellEditor();
        }

        return super.getColumnEditor(col);
    }

    /**
     * Used by table to determine number of columns.
     */
    public int getColumnCount()
    {
        return 6;
    }

    /**
     * Used by table to determine column names.
     */
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:  return getApplication().getLocalName("Service");
            case 1:  return getApplication().getLocalName("URL");
            case 2:  return getApplication().getLocalName("Port");
            case 3:  return getApplication().getLocalName("Context");
            case 4:  return getApplication().getLocalName("End Point");
            case 5:  return getApplication().getLocalName("SSL");
            default: return "";
        }
    }

    /**
     * Used by table to know of size it should set column to.
     *
     * @param columnIndex the column index
     *
     * @return the preferred column width
     */
    public int getPreferredColumnWidth(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0: return 88;//Service name
            case 1: return 77;//URL
            case 2: return 38;//Port
            case 3: return 70;//Context
            case 4: return 77;//End point
            case 5: return 30;//SSL
        }

        // Any column outside 0 to 5 gets -1.
        return -1;
    }


    /**
     * Used by table to determine number of rows.
     */
    public int getPopulatedRowCount()
    {
        return loginModel.getServices().size();
    }

    /**
     * Used by table to determine data object in cell.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Any row index at or past the number of services yields null instead of reaching
        // elementAt.
        if (rowIndex >= getPopulatedRowCount())
        {
            return null;
        }

        Service service = loginModel.getServices().elementAt(rowIndex);
        switch (columnIndex)
        {
            case 0: return service.getServiceId();
            case 1: return service.getURL();
            case 2: return service.getPort();
            case 3: return service.getContext();
            case 4: return service.getEndPoint();
            case 5: return service.isSSL();
            default: return null;
        }
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // Writes to rows past the list or to columns above 5 are ignored. Text columns store the
        // trimmed string form of the value, so an entry of " 8080 " is stored as "8080".
        if (rowIndex < loginModel.getServices().size() && columnIndex <= 5)
        {
            Service service = loginModel.getServices().elementAt(rowIndex);
            switch (columnIndex)
            {
                case 0:   service.setServiceId(value.toString().trim()); break;
                case 1:   service.setURL(value.toString().trim());  break;
                case 2:   service.setPort(value.toString().trim());  break;
                case 3:   service.setContext(value.toString().trim());  break;
                case 4:   service.setEndPoint(value.toString().trim());  break;
                case 5: 
                    // Anything other than a Boolean, such as a string, clears the SSL flag instead
                    // of failing.
                    if(value instanceof Boolean)
                    {
                        service.setSSL(((Boolean)value).booleanValue());  
                    }
                    else
                    {
                        service.setSSL(false);  
                    }
                break;
            }
        }
    }

    public void appendRow(int row)
    {
        // Appends an empty Service at the end of the list through the login model; the row
        // argument is not used.
        Service service = new Service();
        loginModel.addService(service);
    }

    public void deleteRow(int row, boolean warning)
    {
        // Out-of-range rows are ignored; the warning flag is not consulted, so the row is removed
        // without asking.
        if (row >= getPopulatedRowCount() || row < 0)
        {
            return;
        }

        loginModel.getServices().removeElementAt(row);
        fireTableDataChanged();
    }

    public void insertRowAbove(int row)
    {
        Service service = new Service();
        // Inserting at index row puts the new empty service above the current one and pushes that
        // one down; insertRowBelow uses row+1, so for row 2 the new service becomes row 3.
        loginModel.getServices().insertElementAt(service, row);
        fireTableDataChanged();
    }

    public void insertRowBelow(int row)
    {
        Service service = new Service();
        loginModel.getServices().insertElementAt(service, row+1);
        fireTableDataChanged();
    }

    public Object getRowObject(int rowNo)
    {
        // Returns the Service held in the list itself, so changes made through it show in the
        // table; out-of-range rows give null.
        if (rowNo >= getPopulatedRowCount() || rowNo < 0)
        {
            return null;
        }

        Service service = loginModel.getServices().elementAt(rowNo);
        return service;
    }

    public boolean isColumnSortable(int col)
    {
        // Every column, the SSL column included, can be sorted.
        return true;
    }

    /**
     * Sorts table column.
     *
     * @param col the col
     */
    public void sortColumn(int col)
    {
        // Runs before the sort, so the order read from isColumnSorted below is the one the base
        // class leaves for this click.
        super.sortColumn(col);//handles the sort order column headers

        if(!isColumnSortable(col))
        {
            return;
        }

        // Collections.sort is stable, so services with equal keys keep their current relative
        // order.
        Collections.sort(loginModel.getServices(), new SortServices(col, isColumnSorted(col)));
        fireTableDataChanged();
    }

    /**
     * Comparator used to sort the services by a column.
     */
    private class SortServices implements Comparator
    {

        /** The col. */
        private int col;

        /** The order. */
        private int order;

        /**
         * Constructor
         * @param col
         * @param order
         */
        public SortServices(int col, int order)
        {
            this.col = col;
            this.order = order;
        }

        /**
         * Compare
         * @param o1
         * @param o2
         *
         * @return 
         */
        public int compare(Object o1, Object o2)
        {
            if(o1 instanceof Service && o1 instanceof Service)
            {
                // Order 0 treats every pair as equal, so the stable sort leaves the list as it is.
                if(order == 0)//unsorted
                {
                    return 0;
                }

                Service s1 = (Service)o1;
                Service s2 = (Service)o2;

                // Order 1 swaps the operands, so every comparison below is inverted and the list
                // comes out descending; any other nonzero order sorts ascending.
                if(order == 1)//reversed order
                {
                    s1 = (Service)o2;
                    s2 = (Service)o1;
                }

                // Each column compares the values of the matching Service getter by their natural
                // ordering; a column number above 5 treats all services as equal.
                if (col == 0)
                {
                    return s1.getServiceId().compareTo(s2.getServiceId());
                }
                else if (col == 1)
                {
                    return s1.getURL().compareTo(s2.getURL());
                }
                else if (col == 2)
                {
                    return s1.getPort().compareTo(s2.getPort());
                }
                else if (col == 3)
                {
                    return s1.getContext().compareTo(s2.getContext());
                }
                else if (col == 4)
                {
                    return s1.getEndPoint().compareTo(s2.getEndPoint());
                }
                else if (col == 5)
                {
                    // Boolean ordering puts false before true, so an ascending sort lists services
                    // without SSL first.
                    return new Boolean(s1.isSSL()).compareTo(Boolean.valueOf(s2.isSSL()));
                }

                return 0;
            }
            else
            {
                return 0;
            }
        }
    }

}
