/*
 * For one chosen user, lists each routing level in the map that the workflow set builds per user,
 * with columns for routing, level, role type, the two notification flags and editing rights.
 * `refresh()` reloads that map and returns it, and `setUser` picks whose entries are shown. An
 * entry with level number -1 shows as an Owner row whose level and flag columns are blank. The
 * other entries show as Primary or Other, depending on whether the user is the level's primary
 * user.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevelUser;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.List;
import java.util.TreeMap;

import javax.swing.table.TableCellRenderer;

public class UserRoutingLevelsTableModel extends BaseTableModelStatic
{
    private ModelAdminDataModel dm;

    private User currentUser;
    /**
     * Because the map is a `TreeMap`, lookups by user go through `User`'s ordering rather than
     * `equals`. It stays empty until `refresh()` is called.
     */
    private TreeMap<User, List<WorkflowRoutingLevel>> userLevels;

    public UserRoutingLevelsTableModel(Application application, ModelAdminDataModel dm)
    {
        super(application);

        currentUser = new User("", "");
        userLevels = new TreeMap<User, List<WorkflowRoutingLevel>>();

        this.dm = dm;
    }

    /**
     * Replaces the map with the workflow set's current per-user routing map, fires a full table
     * refresh and returns that map.
     */
    public TreeMap<User, List<WorkflowRoutingLevel>> refresh()
    {
        userLevels = dm.getWorkflowSet().getUserRoutings();
        
        fireTableDataChanged();
        return userLevels;
    }
    
    public void setUser(User user)
    {
        currentUser = user;
        // A null user is replaced by a blank `User`, so `TreeMap.get` is never called with null,
        // which would throw under natural ordering.
        if ( currentUser == null)
        {
            currentUser = new User ("", "");
        }
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount()
    {
        return 6;
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return 150; // Routing ID
            case 1:
                return 35; // level
            default:
                return 60;
        }
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return getApplication().getLocalName("Routing ID");
            case 1:
                return getApplication().getLocalName("Level");
            case 2:
                return getApplication().getLocalName("Type");
            case 3:
                return getApplication().getLocalName("Notify by\ne-mail");
            case 4:
                return getApplication().getLocalName("Notify by\nMessenger");
            case 5:
                return getApplication().getLocalName("Can Edit\nData?");
        }
        return null;
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col)
    {
        switch (col)
        {
            case 3:
            case 4:
            case 5:
                return new CheckBoxCellRenderer(getApplication());
            default:

                return super.getColumnRenderer(col);
        }
    }

    @Override
    public int getPopulatedRowCount()
    {
        List<WorkflowRoutingLevel> levels = userLevels.get(currentUser);
        // A user who has no entry in the map gives zero rows.
        return levels == null ? 0 : levels.size();
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        List<WorkflowRoutingLevel> levels = userLevels.get(currentUser);

        if ( levels == null || rowIndex < 0 || rowIndex >= levels.size())
        {
            return null;
        }

        WorkflowRoutingLevel level = levels.get(rowIndex);

        switch (columnIndex)
        {
            case 0:
                return level.getRouting().getRoutingId();

            case 1:
                if (level.getLevelNo() == -1 )
                {
                    return null;
                }
                // Level numbers are zero-based but displayed one-based with two leading spaces;
                // for example, level 0 shows as "  1".
                return "  " + Integer.toString(level.getLevelNo()+1);

            case 2:
                if (level.getLevelNo() == -1 )
                {
                    return getApplication().getLocalName("Owner");
                }
                // "Primary" means this level's primary user is the selected user; any other entry
                // in the list is shown as "Other".
                if ( level.getPrimaryUser().equals(currentUser))
                {
                    return getApplication().getLocalName("Primary");
                }
                else
                {
                    return getApplication().getLocalName("Other");
                }

            case 3:
                if (level.getLevelNo() == -1 )
                {
                    return null;
                }
                return level.isNotifyByEMail();

            case 4:
                if (level.getLevelNo() == -1 )
                {
                    return null;
                }
                return level.isNotifyByMessenger();

            case 5:
                if (level.getLevelNo() == -1 )
                {
                    return null;
                }
                // A primary user can always edit. Anyone else is looked up among the participants
                // through `WorkflowRoutingLevelUser` equality, and gives false when not found.
                if (level.getPrimaryUser().equals(currentUser))
                {
                    return true;
                }
                else
                {
                    int i =level.getParticipants().indexOf(new WorkflowRoutingLevelUser(level, currentUser));
                    if (i < 0)
                    {
                        return false;
                    }

                    WorkflowRoutingLevelUser lu = level.getParticipants().get(i);

                    return lu.isAllowEditing();  // this is for the current user specifically
                }
        }
        return null;
    }

    @Override
    public Object getRowObject(int rowNo)
    {
        List<WorkflowRoutingLevel> levels = userLevels.get(currentUser);
        
        if ( levels != null && rowNo >= 0 && rowNo < levels.size())
        {
            return levels.get(rowNo);
        }
        else
        {
            return null;
        }
    }

}
