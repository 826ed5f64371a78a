/*
 * Connects the reforecast editing controls to the reforecast selected in the reforecasts table
 * model, using integer object ids as keys. getObject reads a field of the selected reforecast for
 * a control, and updateObject writes a control's value back and marks that reforecast dirty. Ids
 * 101 to 103 carry version class years, 201 to 206 the options, 401 the tree node selection, 501
 * the source class ranges and 600 the comment. Id 0 returns the reforecast itself, and id 1
 * returns whether the data model allows editing it.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassOutlineRanges;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;

public class ReforecastWiredDataModel extends AbstractWiredDataModel{
    private ModelAdminDataModel dm;
    private ReforecastsTableModel reforecastsTableModel;
    private ReforecastControlsPanel reforecastControlsPanel;
    
    public ReforecastWiredDataModel(ModelAdminDataModel dm, ReforecastsTableModel reforecastsTableModel){
        this.dm=dm;
        this.reforecastsTableModel=reforecastsTableModel;
    }
    
    /**
     * Must be set before a source version change (id 101) arrives, because updateObject then calls
     * synchronize on this panel.
     */
    public void setReforecastControlsPanel(ReforecastControlsPanel reforecastControlsPanel){
        this.reforecastControlsPanel=reforecastControlsPanel;
    }
    
    public void updateObject(int objectId, Object object){
        // Ignores updates when the selected row has no row object, and again below when no
        // reforecast is found for it.
        if(reforecastsTableModel.getRowObject(reforecastsTableModel.getSelectedRow())==null) return;
        
        Reforecast ref=reforecastsTableModel.getReforecast(reforecastsTableModel.getSelectedRow());
            
        if(ref==null) return;
        
        // The value is converted up front by its type, with defaults for other types. A Number for
        // id 206 sets that percent, but any other type there sets 0.0, and the Boolean ids take
        // false for a non-Boolean value.
        double d=0;
        boolean b=false;
        String s="";
        if(object instanceof Number) d=((Number)object).doubleValue();
        if(object instanceof Boolean) b=((Boolean)object).booleanValue();
        if(object instanceof String) s=object.toString();
        
        VersionClassYear vcy;
        
        // A value of the wrong type for ids 101 to 103 or 205 returns before anything is marked
        // dirty. Ids with no case fall through and still mark the reforecast dirty, as does id 401
        // when the value is not a TreeNodeSelection.
        switch(objectId){
            case 101:
                if(!(object instanceof VersionClassYear)) return;
                vcy=(VersionClassYear)object;
                ref.setSourceVersionClassYear(vcy);
                reforecastControlsPanel.synchronize(ref);
                break;
            case 102:
                if(!(object instanceof VersionClassYear)) return;
                vcy=(VersionClassYear)object;
                ref.setToDateVersionClassYear(vcy);
                break;
            case 103:
                if(!(object instanceof VersionClassYear)) return;
                vcy=(VersionClassYear)object;
                ref.setTargetVersionClassYear(vcy);
                break;
            case 201:
                ref.setClearExistingTargetData(b);
                break;
            case 202:
                ref.setForceTargetToPercentOfSource(b);
                break;
            case 203:
                ref.setLockToDatePeriods(b);
                break;
            case 204:
                ref.setCurrentPeriod(b);
                break;
            case 205:
                if(!(object instanceof ClassColumn)) return;
                ref.setToDatePeriod((ClassColumn)object);
                break;
            case 206:
                ref.setForcePercent(d);
                break;
            case 401:
                if(object instanceof TreeNodeSelection) ref.setTreeNodeSelection((TreeNodeSelection)object);
                break;
            // The comment is stored trimmed, so "  note " becomes "note".
            case 600:
                ref.setComment(object.toString().trim());
                break;
        }
        
        reforecastsTableModel.setDirty(ref);
    }
    
    /**
     * Returns null for every id when the selected row has no reforecast.
     */
    public Object getObject(int objectId){
        Reforecast ref=reforecastsTableModel.getReforecast(reforecastsTableModel.getSelectedRow());
        
        if(ref==null) return null;
        
        switch(objectId){
            case 0:
                return ref;
            case 1:
                if(ref==null) return new Boolean(false);
                return new Boolean(dm.isReforecastEditable(ref));
            case 101:
                return ref.getSourceVersionClassYear();
            case 102:
                return ref.getToDateVersionClassYear();
            case 103:
                return ref.getTargetVersionClassYear();
            case 201:
                return ref.isClearExistingTargetData();
            case 202:
                return ref.isForceTargetToPercentOfSource();
            case 203:
                return ref.isLockToDatePeriods();
            case 204:
                return ref.isCurrentPeriod();
            case 205:
                return ref.getToDatePeriod();
            case 206:
                return ref.getForcePercent();
            case 401:
                return ref.getTreeNodeSelection();
            // Looks up the source class in the reforecast set's class list and, when an equal
            // entry is found, uses that list's instance so the ranges are built against it.
            // Otherwise the outline taken from the source version class year is used.
            case 501:
                ClassOutline sourceClass = ref.getSourceVersionClassYear().getClassOutline();
                int index = dm.getReforecastSet().getAllClasses().indexOf(sourceClass);
                if (index >= 0) {
                    sourceClass = dm.getReforecastSet().getAllClasses().get(index);
                }
                return new ClassOutlineRanges(sourceClass, ref.getRanges());    
            // Returns the comment trimmed, or null when none is set.
            case 600:
                if(ref.getComment()==null) return null;
                return ref.getComment().trim();
            default:
                return null;
        }
    }
}
