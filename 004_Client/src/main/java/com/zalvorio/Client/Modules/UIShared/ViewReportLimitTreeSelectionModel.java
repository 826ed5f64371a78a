/*
 * Tree selection model that can veto selection changes. Each set or add of paths first asks every
 * registered AllowChangeSelectionListener, and then, when the ViewReportSelection asks for
 * selections below a level, rejects nodes whose level number is above that level. Removing paths
 * is passed through unchecked. getAllowedLevelNo needs a non-null selection and level object,
 * which isLimited guarantees on the paths that reach it.
 */
package com.zalvorio.Client.Modules.UIShared;

import com.zalvorio.Client.UIComponents.ComboBox.AllowChangeSelectionListener;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Interfaces.ViewReportSelection;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class ViewReportLimitTreeSelectionModel
    extends DefaultTreeSelectionModel {

  private ViewReportSelection viewReportSelection;
  private TreePath[] lastPaths;

  private Vector<AllowChangeSelectionListener> allowChangeSelectionListeners =
      new Vector<AllowChangeSelectionListener> ();

  public void setViewReportSelection(ViewReportSelection viewReportSelection) {
    this.viewReportSelection = viewReportSelection;
  }

  /**
   * The level rule applies only when all five checks pass: a selection is set, its type is 2,
   * one-level-only is off, below-level selection is on, and a level object is present.
   */
  public boolean isLimited() {
    if (viewReportSelection == null) {
      return false;
    }
    if (viewReportSelection.getSelectionType() != 2) {
      return false;
    }
    if (viewReportSelection.isShowOneLevelOnly()) {
      return false;
    }
    if (!viewReportSelection.isAllowSelectionsBelowLevelOnly()) {
      return false;
    }
    if (viewReportSelection.getAllowSelectionBelowLevel() == null) {
      return false;
    }
    return true;
  }

  /**
   * The listeners are asked first, so their veto holds even when no limit applies. A null or empty
   * path, or a last component that is not a TreeNodeContainer, is accepted.
   */
  public boolean isPathSelectable(TreePath path) {

    if (!fireAllowChangeSelectionListeners(new TreePath[] {
                                           path})) {
      return false;
    }

    if(!isLimited()){
      return true;
    }

    if (path == null || path.getPathCount() == 0) {
      return true;
    }

    Object o = path.getLastPathComponent();

    if (!(o instanceof TreeNodeContainer)) {
      return true;
    }

    TreeNodeContainer tnc = (TreeNodeContainer) o;
    TreeNode tn = tnc.getTreeNode();
    int allowedLevelNo = getAllowedLevelNo();
    // Negative levels always pass. With an allowed level of 2, nodes at levels 0 and 1 are
    // rejected and level 2 or deeper is accepted.
    if (tn.getLevelNo() >= 0 && tn.getLevelNo() < allowedLevelNo) {
      return false;
    }
    return true;
  }

  public int getAllowedLevelNo(){
    return viewReportSelection.getAllowSelectionBelowLevel().getLevelNo();
  }

  /**
   * The listeners see the whole array once, and then again once per path through isPathSelectable
   * when limited; three paths give four listener calls.
   */
  public boolean isPathsSelectable(TreePath[] paths) {

    if (!fireAllowChangeSelectionListeners(paths)) {
      return false;
    }

    if(!isLimited()){
      return true;
    }

    if (paths == null || paths.length == 0) {
      return true;
    }

    for (int i = 0; i < paths.length; i++) {
      if (!isPathSelectable(paths[i])) {
        return false;
      }
    }

    return true;
  }

  public void setSelectionPaths(TreePath[] paths) {
    // If any path is rejected the whole change is dropped and the current selection stays as it
    // was.
    if (!isPathsSelectable(paths)) {
      return;
    }
    super.setSelectionPaths(paths);
  }

  public void addSelectionPaths(TreePath[] paths) {
    if (!isPathsSelectable(paths)) {
      return;
    }
    super.addSelectionPaths(paths);
  }

  public void removeSelectionPaths(TreePath[] paths) {
    super.removeSelectionPaths(paths);
  }

  public void addAllowChangeSelectionListener(AllowChangeSelectionListener
      list){
    allowChangeSelectionListeners.add(list);
  }

  public void removeAllowChangeSelectionListener(AllowChangeSelectionListener
      list){
    allowChangeSelectionListeners.remove(list);
  }

  private boolean fireAllowChangeSelectionListeners(TreePath[] paths){
    // The paths array (an empty array when null) is the event source, so listeners can read the
    // proposed selection from getSource().
    ActionEvent   event =
        new ActionEvent(paths != null ? paths : new TreePath[0], 0, "treeSelectionChange");
    // The first listener that refuses stops the loop, and later listeners are not asked.
    for(AllowChangeSelectionListener list : allowChangeSelectionListeners){
      if(!list.canChangeSelection(event)){
        return false;
      }
    }
    return true;
  }
}
