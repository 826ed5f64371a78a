/*
 * Connects wired UI controls to the add-in routine in the table model's selected row. Controls
 * read values through getObject and write them through updateObject, using integer ids: 0 is the
 * routine, 1 is editability, 101 is version/class/year, 201 to 204 are add-in settings, 301 is the
 * menu flag, 401 is the tree node selection, 501 is class ranges and 600 is the comment. Every
 * write that gets past the early returns ends in the table model's setDirty, which stamps the
 * routine and flags the module and data model as changed. setAddInRoutineControlsPanel must be
 * called before an id 101 update, because that update re-synchronizes the panel.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassOutlineRanges;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

public class AddInRoutineWiredDataModel extends AbstractWiredDataModel{
    private ModelAdminDataModel dm;
    private AddInRoutinesTableModel AddInRoutinesTableModel;
    /**
     * Supplied after construction through the setter and used only when id 101 changes, to push
     * the updated routine back into the panel.
     */
    private AddInRoutineControlsPanel addInRoutineControlsPanel;

    public AddInRoutineWiredDataModel(ModelAdminDataModel dm, AddInRoutinesTableModel AddInRoutinesTableModel){
        this.dm = dm;
        this.AddInRoutinesTableModel = AddInRoutinesTableModel;
    }

    public void setAddInRoutineControlsPanel(AddInRoutineControlsPanel addInRoutineControlsPanel) {
        this.addInRoutineControlsPanel = addInRoutineControlsPanel;
    }
    
    public void updateObject(int objectId, Object object) {
        // Both lookups use the selected row, and padding rows past the routine list return null,
        // so updates to an empty row are ignored.
        if(AddInRoutinesTableModel.getRowObject(AddInRoutinesTableModel.getSelectedRow()) == null) return;
        AddInRoutine addInRoutine = AddInRoutinesTableModel.getAddInRoutine(AddInRoutinesTableModel.getSelectedRow());
        if(addInRoutine == null) return;
        double number = 0d;
        boolean flag = false;
        String text = "";
        // The value is unpacked up front, and ids 201 and 301 store flag directly, so a
        // non-Boolean value for them stores false.
        if(object instanceof Boolean){
            flag = (Boolean) object;
        }
        if(object instanceof String){
            text = object.toString();
        }
        
        switch(objectId){
            case 101: { // version, class and year
                // Ids that check the type return before setDirty, so a value of the wrong type
                // leaves the routine unchanged and not dirty.
                if(!(object instanceof VersionClassYear)) return;
                VersionClassYear vcy = (VersionClassYear) object;

                addInRoutine.setVersionClassYear(vcy);
                // Re-synchronizing after the version/class/year change makes the panel show the
                // routine's new selection.
                addInRoutineControlsPanel.synchronize(addInRoutine);
                break;
            }
            case 201: 
                addInRoutine.setUiAddIn(flag);
                break;
            case 202: {
                if(!(object instanceof AddIn)) return;
                addInRoutine.setAddInUI((AddIn) object);
                break;
            }
            case 203: {
                if(!(object instanceof AddIn)) return;
                addInRoutine.setAddInPersistence((AddIn) object);
                break;
            }
            case 204: {
                if(!(object instanceof AddIn)) return;
                addInRoutine.setAddInExecute((AddIn) object);
                break;
            }
            case 301:
                addInRoutine.setOnOperationsMenu(flag);
                break;
            case 401: {
                // Unlike 202 to 204, a non-TreeNodeSelection value here only skips the setter, and
                // the routine is still marked dirty below.
                if(object instanceof TreeNodeSelection) addInRoutine.setTreeNodeSelection((TreeNodeSelection) object);
                break;
            }
            case 600:
                // The comment is stored trimmed, and getObject trims it again when it is read.
                addInRoutine.setComment(object.toString().trim());
                break;
        }
        // The switch has no default, so ids it does not list also fall through to here and mark
        // the routine dirty.
        AddInRoutinesTableModel.setDirty(addInRoutine);
    }
    
    public Object getObject(int objectId) {
        // With no populated row selected, every id returns null, including id 1.
        AddInRoutine addInRoutine = AddInRoutinesTableModel.getAddInRoutine(AddInRoutinesTableModel.getSelectedRow());
        if(addInRoutine == null) return null;
        switch(objectId){
            case 0: // the selected routine itself
                return addInRoutine;
            case 1: { // whether it may be edited
                if(addInRoutine == null) return Boolean.FALSE;
                // Editability is decided entirely by the data model's rule for this routine.
                return dm.isAddInRoutineEditable(addInRoutine) ? Boolean.TRUE : Boolean.FALSE;
            }
            case 101: {
                return addInRoutine.getVersionClassYear();
            }
            case 201:
                return addInRoutine.isUiAddIn();
            case 202: {
                return addInRoutine.getAddInUI();
            }
            case 203: {
                return addInRoutine.getAddInPersistence();
            }
            case 204: {
                return addInRoutine.getAddInExecute();
            }
            case 301:
                return addInRoutine.isOnOperationsMenu();
            case 401: {
                return addInRoutine.getTreeNodeSelection();
            }
            case 501: { // class ranges
                // The routine's outline is looked up by equality in the data model's full class
                // list. When it is found, that list's instance is used, so the ranges are built on
                // the shared copy; otherwise the routine's own outline is used.
                ClassOutline classOutline = addInRoutine.getVersionClassYear().getClassOutline();

                int index = dm.getAddInRoutineSet().getAllClasses().indexOf(classOutline);
                if(index >= 0){
                    classOutline = dm.getAddInRoutineSet().getAllClasses().get(index);
                }
                return new ClassOutlineRanges(classOutline, addInRoutine.getRanges());
            }    
            case 600: {
                // A null comment stays null rather than becoming an empty string.
                if(addInRoutine.getComment() == null){
                    return null;
                }else{
                    return addInRoutine.getComment().trim();
                }

            }
            default:
                return null;
        }
    }
    
    public AddInRoutinesTableModel getAddInRoutinesTableModel() {
        return AddInRoutinesTableModel;
    }

}
