package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import javax.swing.tree.DefaultTreeModel;

/** Custom Tree Model for the TreeDiagram. It also keeps the Tree and the Application
  * the diagram belongs to.
 **/

public class TreeDiagramModel extends DefaultTreeModel {

private Tree tree;
private Application application;

  /**
   * The root passed here becomes the root of the Swing tree model; the Tree and Application are
   * kept for code that only has the model.
   */
  public TreeDiagramModel(Application application, TreeNodeContainer root, Tree tree) {
    super(root);
    this.tree = tree;
    this.application = application;
  }

  public Tree getTree() {
    return tree;
  }

  public Application getApplication() {
    return application;
  }

}
