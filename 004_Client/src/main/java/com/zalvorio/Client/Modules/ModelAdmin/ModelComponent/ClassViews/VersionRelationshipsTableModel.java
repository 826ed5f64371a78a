/*
 * Backs a three-column table that lists each version the viewed class outline relates to and lets
 * the user tick which of them the selected view also relates to. setView rebuilds the rows from
 * the class outline's versions, sorts them and flags rows whose version is also in the view's own
 * relationships, and getValueAt reads rows by index. A checkbox edit in setValueAt writes straight
 * into the current view: it adds or removes both the version and a matching version Dependency,
 * redraws the sub-component's dependencies tree and marks the view dirty in the views table model.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViews;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Shared.VersionRelationship;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class VersionRelationshipsTableModel extends BaseTableModel
{

    private ModelAdminDataModel dm;

    private Module module;

    private ViewsSubComponent viewsSubComponent;

    private ImageIcon versionImage;

    /**
     * Set only by setView; null means no view is selected, and setView then disables the table.
     */
    private View currentView;

    /**
     * One wrapper per version of the view's class outline, in sorted order. Table row i is element
     * i here, and each wrapper carries its row's checkbox state.
     */
    private Vector<VersionRelationship> availableVersions = new Vector<VersionRelationship>();

    public VersionRelationshipsTableModel(Application application, ModelAdminDataModel dm, Module module, ViewsSubComponent viewsSubComponent)
    {
        super(application);
        this.dm = dm;
        this.module = module;
        this.viewsSubComponent = viewsSubComponent;
        versionImage = application.getImage(UIConstants.VERSION_SMALL);
    }

    /**
     * Call this whenever the selected view changes. The rows are rebuilt from scratch, so earlier
     * checkbox states are dropped and recomputed from the view itself.
     */
    public void setView(View view)
    {
        getBaseTable().setEnabled(view != null);
        currentView = view;

        // The list is cleared even for a null view, so the table then shows no rows.
        availableVersions.removeAllElements();

        if(view != null)
        {
            // Add available versions from class
            for(Version v : view.getClassOutline().getVersionRelationships())
                availableVersions.addElement(new VersionRelationship(v));

            // Sort the available versions for display
            Collections.sort(availableVersions);

            // Now mark the versions related to the view
            for(Version v : view.getVersionRelationships())
            {
                // A fresh wrapper is matched against the rows through indexOf, which uses
                // VersionRelationship equality. A view version that is not among the class
                // outline's versions finds no row and is ignored.
                VersionRelationship vr = new VersionRelationship(v);
                int i = availableVersions.indexOf(vr);
                if(i >= 0)
                {
                    // The row's own wrapper is flagged, not the temporary one, so the table shows
                    // the change.
                    vr = availableVersions.elementAt(i);
                    vr.setRelated(true);
                }
            }
        }

        // Sent after the list is replaced, so the row count and all cells are read again.
        fireTableDataChanged();
    }


    /**
     * Column 0 holds the icon and column 2 the related flag as a Boolean. Column 1 and any other
     * index defer to the base model.
     */
    public Class getColumnClass(int col)
    {
        switch(col)
        {
            case 0:
                return ImageIcon.class;
            case 1:
            default:
                return super.getColumnClass(col);            
            case 2:
                return Boolean.class;
        }
    }

    /**
     * Only the related column gets an editor, a centred checkbox. A new editor is built on each
     * call.
     */
    public TableCellEditor getColumnEditor(int col)
    {
        switch(col)
        {
            case 0:
            case 1:
                return null;
            case 2:
            {
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(SwingConstants.CENTER);
                return new DefaultCellEditor(cb);
            }
            default:
                return null;
        }
    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        switch(col)
        {
            case 0:
                return null;
            case 1:
                return super.getColumnRenderer(col);
            case 2:
                return new CheckBoxCellRenderer(getApplication());
            default:
                return super.getColumnRenderer(col);
        }
    }

    public int getColumnCount()
    {
        return 3;
    }

    /**
     * Widths are 20 for the icon, 200 for the version id and 60 for the checkbox; any other index
     * gives -1.
     */
    public int getPreferredColumnWidth(int columnIndex){
        switch(columnIndex)
        {
            case 0:
                return 20;
            case 1:
                return 200;
            case 2:
                return 60;
            default :
                return -1;
        }
    }

    public String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
                return getApplication().getLocalName(" ");
            case 1:
                return getApplication().getLocalName("Related\nVersions");
            case 2:
                return getApplication().getLocalName(" ");
            default:
                return null;
        }
    }

    /**
     * No padding rows: there is exactly one row per version of the class outline.
     */
    public int getRowCount()
    {
        return getPopulatedRowCount();
    }

    public int getPopulatedRowCount()
    {
        return availableVersions.size();
    }

    /**
     * Out-of-range rows yield null instead of throwing. For example, with versions A and B sorted,
     * row 0 gives the icon, A's version id and whether A is related.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if(rowIndex < 0 || rowIndex >= availableVersions.size())
            return null;

        VersionRelationship vr = availableVersions.elementAt(rowIndex);

        if(columnIndex == 0)
            return versionImage;
        else if(columnIndex == 1)
        {
            return vr.getVersion().getVersionId();
        }
        else if(columnIndex == 2)
        {
            return vr.isRelated();
        }

        return null;
    }

    /**
     * Only the checkbox column can be edited, and only while the model is enabled and the data
     * model lets both the class outline and its views be modified.
     */
    public boolean isCellEditable(int row, int col)
    {
        if(col != 2)
            return false;

        if(!isEnabled())
            return false;

        // Can the class view be edited?
        return dm.isClassEditable(currentView.getClassOutline()) &&
            currentView.getClassOutline().canModifyViews();

    }

    public void setValueAt(Object value, int rowIndex, int colIndex)
    {
        if(colIndex != 2)
            return;

        if(value instanceof Boolean)
        {
            // The index is checked before the view, so an out-of-range edit returns without
            // touching any state.
            if(rowIndex < 0 || rowIndex >= availableVersions.size())
                return;

            VersionRelationship vr = availableVersions.elementAt(rowIndex);
            Version v = vr.getVersion();

            // Nothing to update without a view
            if(currentView == null)
                return;

            // Update the editing VersionRelationship checkbox state
            boolean isRelated = ((Boolean)value).booleanValue();
            // The row flag changes first, so the checkbox shows the new value even when the view
            // already matched it.
            vr.setRelated(isRelated);

            // A version dependency keyed by the version id. It is used both to remove the equal
            // entry from the view's dependencies and to add a new one.
            Dependency df = new Dependency(0, "Version", v.getVersionId(), false);

            if(!isRelated)
            {
                currentView.getVersionRelationships().removeElement(v);
                currentView.getDependencies().removeElement(df);
                viewsSubComponent.getDependenciesTree().redrawTree();
            }
            else
            {
                // Adding is skipped when the view already holds the version, which keeps
                // duplicates out of both the relationship list and the dependency list.
                int i = currentView.getVersionRelationships().indexOf(v);
                if(i < 0)
                {
                    currentView.getVersionRelationships().addElement(v);
                    currentView.getDependencies().addElement(df);
                    viewsSubComponent.getDependenciesTree().redrawTree();
                }
            }

            // The view is marked dirty in both branches, even when nothing was added.
            viewsSubComponent.getViewsTableModel().setDirty(currentView);
        }
    }

    /**
     * Rows follow the class outline's versions, so every structural row operation is refused here,
     * and the insert, delete and append methods below do nothing.
     */
    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canDeleteRow(int row) {
        return false;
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

    public void deleteRow(int row, boolean b)
    {
        
    }

    public void appendRow(int row) {}

    public Object getRowObject(int rowIndex) {
        return null;
    }

    /**
     * Sorting is off; row order comes only from the sort done in setView.
     */
    public boolean isColumnSortable(int col) {
        return false;
    }

    public void sortColumn(int col) {}
}
