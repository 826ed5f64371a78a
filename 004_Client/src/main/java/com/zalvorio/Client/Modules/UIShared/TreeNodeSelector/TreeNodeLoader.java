/*
 * Callback the tree node selector uses to load a tree's nodes when they are not yet built.
 */
package com.zalvorio.Client.Modules.UIShared.TreeNodeSelector;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public interface TreeNodeLoader {

    public void loadTreeNodes(Tree tree);

}
