/*
 * On loading a view with no cell data, finds a "Capital Project" item from the view selection,
 * makes its first related "Department" item the default selection path, and turns on the automatic
 * row-insert popup. If cell data exists or no project is found, it returns without changing the
 * data model.
 */
package com.zalvorio.AddIns.Midland;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewOnLoadClient;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.Vector;

public class CapitalOnLoadClient implements AddInViewOnLoadClient{

    @Override
    public void processOnLoad(Application application, OperatingDataModel dataModel, View view, Version version, ClassOutline co, Year year, ViewData viewData) {

        if (viewData.getCellData().getCellKeysList().size() > 0) {
            // prevent the popup being called if cell data loaded
            return;
        }
        
        // Stays null unless one of the two selection shapes below names the "Capital Project"
        // element.
        ElementItem selectedProject = null;
        ViewSelection viewSelection = view.getViewDefinition().getViewSelection();

        // Selection type 0 is checked against the selection element, while type 2 is checked
        // against the tree element. Only one of the two blocks can match a given selection.
        if (viewSelection.getSelectionType() == 0
                && viewSelection.getSelectionElement().getElementId().equals("Capital Project")) {
            selectedProject = viewSelection.getSelectedElementItem();
        }
        
        if (viewSelection.getSelectionType() == 2
                && viewSelection.getTreeElement().getElementId().equals("Capital Project")) {
            // For a type 2 selection the first item offered for insert is used. An empty list
            // leaves the project unset.
            Vector<ElementItem> list = dataModel.getElementItemsForInsert(view, new Element("Capital Project"), version);
            if (list.size() > 0) {
                selectedProject = list.get(0);
            }
        }
        
        if (selectedProject == null) {
            return;
        }
        
        // Loads relationship info for the project before its relationships are read.
        dataModel.getModelAdminDataModel().loadRelationshipInfo(selectedProject);
        // Only the first "Department" relationship sets the default path. With none, no path is
        // set, but the popup is still enabled below.
        for (ElementItem relatedElementItem : selectedProject.getElementItemRelationships()) {
            if (relatedElementItem.getElement().getElementId().equals("Department")) {
                Vector<ElementItem> path = new Vector<>();
                path.add(relatedElementItem);
                dataModel.setDefaultSelectedElementItemPath(path);
                break;
            }
        }
     
        // Reached only when a project was found.
        dataModel.setAutoRowInsertPopup(true);
    }



}
