/*
 * Operating data model for capital planning. It reuses the parent capital plan model's version set
 * and mapping, and installs class and version filters built from that mapping. After the inherited
 * loading and insert logic runs, it trims category element items to the mapping's ranges and
 * stamps the project element with the capital plan's element type. Views of the operating impact
 * class skip both adjustments on insert and skip the range limits on load. Save add-ins get extra
 * passes for views of the fund manager class.
 */
package com.zalvorio.Client.Modules.Capital;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CapitalPlanPlanningDataModel extends OperatingDataModel {

  /**
   * Owner that supplies the model data set, mapping, special classes and element type.
   */
  private CapitalPlanDataModel capitalPlanDataModel;

  public CapitalPlanPlanningDataModel(Application application, CapitalPlanDataModel capitalPlanDataModel) {
    super(application);
    this.capitalPlanDataModel = capitalPlanDataModel;
  }

  protected void loadVersionSet() {
    VersionSet versionSet = capitalPlanDataModel.getModelDataSet().getVersionSet();

    // Uses the capital plan's cached version set. If none is loaded or the navigator asks for a
    // reload, the inherited loader fetches it instead.
    if (versionSet != null && !this.isReloadNavigator()) {
      setVersionSet(versionSet);
    }
    else {
      super.loadVersionSet();
    }

  }

  /**
   * Both filters read the same mapping; the class list lets the class filter resolve the mapping's
   * classes.
   */
  public void installFilters() {
    Mapping mapping = capitalPlanDataModel.getModelDataSet().getMapping();
    List<ClassOutline> classes = capitalPlanDataModel.getModelDataSet().getClasses();
    CapitalClassFilter classFilter = new CapitalClassFilter(mapping, classes);

    setClassFilter(classFilter);

    CapitalVersionFilter versionFilter = new CapitalVersionFilter(mapping);
    setVersionFilter(versionFilter);
  }


  // overridden to set the project type if the element is the project
  public Vector<ElementItem> getElementItemsForInsert(View view, Element element, Version version) {

    // invoke the super method
    Vector<ElementItem> items = super.getElementItemsForInsert(view, element, version);

    // if we are in the operating impact class, then return the items as is
    if (view.getClassOutline().equals(capitalPlanDataModel.getOperatingImpactClass())) return items;

    // set type if this is the project element
    if (element.equals(this.capitalPlanDataModel.getProjectElement())) {
      // Every returned item's element, and the element itself, get the capital plan element type.
      for (ElementItem item : items) item.getElement().setType( this.capitalPlanDataModel.getElementType() );
      element.setType(this.capitalPlanDataModel.getElementType());
    }

    // Range limits take effect only for the category element.
    return applyCategoryRangeLimits(element, items);
  }

  public void loadViewSelection(View view) {
    if (view == null) return;
    ViewSelection viewSelection = view.getViewDefinition().getViewSelection();

    // if the view selection is already loaded, return
    // otherwise load its nodes and apply category range limits
    switch (viewSelection.getSelectionType()) {
    // An already loaded selection is left alone, so it is not loaded and filtered again. Case 0
    // checks the element, case 1 the related element and case 2 the tree.
    case 0:
      if (viewSelection.getElement().isItemsLoaded()) return;
      break;
    case 1:
      if (viewSelection.getRelatedElement().isItemsLoaded()) return;
      break;
    case 2:
      if (viewSelection.getTree().isNodesBuilt()) return;
      break;
    }

    // load view selection in super
    super.loadViewSelection(view);

    // apply category range limits
    if (viewSelection.getSelectionType() == 0) {
      // Element selections are filtered and written back to the element, except for the operating
      // impact class.
      Element element = viewSelection.getElement();
      Vector<ElementItem> items = element.getElementItems();
      if (!view.getClassOutline().equals(this.capitalPlanDataModel.getOperatingImpactClass()))
        items = this.applyCategoryRangeLimits(element, items);

      element.setElementItems(items);

    }

    if (viewSelection.getSelectionType() == 2) {
      Tree tree = viewSelection.getTree();
      Element element = viewSelection.getTreeElement();

      // Show-only-nodes tree selections keep their tree untouched.
      if (!viewSelection.isShowOnlyNodes()) {
        if (!view.getClassOutline().equals(this.capitalPlanDataModel.getOperatingImpactClass()))
          applyCategoryRangeLimits(tree, element);
      }

    }


    // set the project element type
    if (viewSelection.getElement().equals(this.capitalPlanDataModel.getProjectElement())) {
      // Type stamping runs for every selection type and for any view class.
      viewSelection.getElement().setType( this.capitalPlanDataModel.getElementType() );
    }
    if (viewSelection.getRelatedElement().equals(this.capitalPlanDataModel.getProjectElement())) {
      viewSelection.getRelatedElement().setType( this.capitalPlanDataModel.getElementType() );
    }
    if (viewSelection.getTreeElement().equals(this.capitalPlanDataModel.getProjectElement())) {
      viewSelection.getTreeElement().setType( this.capitalPlanDataModel.getElementType() );
    }

  }

  /**
   * Returns the items unchanged unless three things hold: the mapping is category limited, the
   * element is the data set's category element, and at least one range is set. Only then are items
   * filtered to the ranges.
   */
  private Vector<ElementItem> applyCategoryRangeLimits(Element element, Vector<ElementItem> items) {
    ModelDataSet modelDataSet = this.capitalPlanDataModel.getModelDataSet();
    Mapping mapping = modelDataSet.getMapping();

    if (!mapping.isCategoryLimited()) return items;
    // if this is not the category element, return the items as is
    if (!element.equals(modelDataSet.getCategoryElement())) return items;

    if (mapping.getCategoryRanges().isEmpty()) return items;

    return RangeUtilities.getElementItemsInRange(items, mapping.getCategoryRanges());
  }

  private void applyCategoryRangeLimits(Tree tree, Element element) {
    ModelDataSet modelDataSet = this.capitalPlanDataModel.getModelDataSet();
    Mapping mapping = modelDataSet.getMapping();

    if (!mapping.isCategoryLimited()) return;
    // if this is not the category element, leave the tree as is
    if (!element.equals(modelDataSet.getCategoryElement())) return;

    if (mapping.getCategoryRanges().isEmpty()) return;

    // Unlike the element variant, this prunes the tree's nodes in place, starting from the root.
    TreeUtilities.removeOutOfRangeElementItemsNodes(tree.getRoot(), mapping.getCategoryRanges());
  }


  /**
   * Lock state is owned by the capital plan data model.
   */
  public boolean isCellLocked(CellKey cellKey, int classColumnNo) {
    return capitalPlanDataModel.isCellLocked(cellKey, classColumnNo);
  }

  /**
   * Runs the inherited add-ins first. Then, for views of a real fund manager class, it runs
   * add-ins of type 19 in the before pass and type 20 in the after pass. The largest code wins, so
   * an inherited 0 and an add-in returning 2 give 2.
   */
  protected int processOnSaveAddIns(View view, ArrayList<VersionClassYear> vcys, boolean before, List<CellKey> cellKeys) {
    int result = super.processOnSaveAddIns(view, vcys, before, cellKeys);
    ClassOutline fundClass = capitalPlanDataModel.getFundManagerClass();
    if (fundClass == null || fundClass.equals(ClassOutline.placeHolderClassOutline)) return result;
    if (!view.getClassOutline().equals(fundClass)) return result;
    boolean fundManageAddIn = false;
    for (AddIn addIn : capitalPlanDataModel.getModelDataSet().getAddIns()) {
        if (addIn.getType() == 19 && before) {
          int res = processOnSaveAddIns(addIn, view, vcys, cellKeys);
          result = Math.max(result, res);
        }
        if (addIn.getType() == 20 && !before) {
          int res = processOnSaveAddIns(addIn, view, vcys, cellKeys);
          result = Math.max(result, res);
        }
      }
    return result;
  }


}
