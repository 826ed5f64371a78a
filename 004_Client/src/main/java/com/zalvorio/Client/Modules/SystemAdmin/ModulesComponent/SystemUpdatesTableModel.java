/*
 * Lists the applied system updates from the data model in a three-column table of version, update
 * number and date applied. The table always shows at least 15 rows and pads with blank rows when
 * there are fewer updates. getValueAt and getRowObject return null for those padded rows.
 */
package com.zalvorio.Client.Modules.SystemAdmin.ModulesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.ClientServer.Data.SystemAdmin.SystemUpdate;

import java.text.DateFormat;
import java.util.Locale;

public class SystemUpdatesTableModel extends BaseTableModelStatic {
    private SystemAdminDataModel dm;
    public SystemUpdatesTableModel(Application application, SystemAdminDataModel dm) {
        super(application);
        this.dm = dm;
    }
    public int getColumnCount() {
        return 3;
    }
    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 60;
            case 1:
                return 60;
            case 2:
                return 120;
        }
        return 0;
    }
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                    return getApplication().getLocalName("Version");
            case 1:
                    return getApplication().getLocalName("Update\nNo.");
            case 2:
                    return getApplication().getLocalName("Date\nApplied");
        }
        return "";
    }
    public int getPopulatedRowCount() {
        return dm.getSystemUpdates().size();
    }
    /**
     * Pads to at least 15 rows: with 4 updates the table shows 15 rows, with rows 4 to 14 blank;
     * with 20 updates it shows all 20.
     */
    public int getRowCount() {
        if (getPopulatedRowCount() < 15)
            return 15;
        else
            return getPopulatedRowCount();
    }
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex >= getPopulatedRowCount() || rowIndex < 0)
            return null;

        SystemUpdate update = dm.getSystemUpdates().get(rowIndex);

        switch(columnIndex) {
            case 0:
                return update.getVersion();
            case 1:
                // Converted to text, like the other two columns, so all three display as strings.
                return Integer.toString(update.getUpdateNo());
            case 2:
                // A missing date leaves the cell blank. Otherwise the date is formatted as a short
                // date and time in the application's current locale, with a new formatter built on
                // each call.
                if(update.getDateApplied() == null)
                    return null;
                Locale locale = getApplication().getLocaleManager().getLocale();
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);

                return df.format(update.getDateApplied());
        }
        return null;
    }
    public Object getRowObject(int rowIndex) {
        if (rowIndex >= dm.getSystemUpdates().size() || rowIndex < 0)
            return null;

        return dm.getSystemUpdates().get(rowIndex);
    }
}
