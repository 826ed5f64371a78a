/*
 * Builds the tree that a distribution tree table shows from a report page selection, and returns
 * true only when a tree was set on the table. Selection types 0 and 1 wrap each item of the
 * selection's element (type 0) or related element (type 1) as a node and hang all of them one
 * level under a new root. Type 2 shows the selection's tree, either flattened to one level or
 * whole. Type 3, any other type, and a missing element or tree all return false. For types other
 * than 3, the page selection panel is loaded from the data model and entered before the switch
 * runs.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute;

import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPageSelection.ReportPageSelectionPanel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.ArrayList;

public class DistributionTreeBuilder {

	public static boolean buildTree(ReportPageSelectionPanel pageSelectionPanel, ReportingDataModel dataModel, DistributionAbstractTreeTable treeTable) {
		ReportPageSelection reportPageSelection = pageSelectionPanel.getReportPageSelection();

		// Type 3 is rejected before the panel is loaded or entered, so nothing on the panel
		// changes for it.
		if(reportPageSelection.getSelectionType() == 3) {
			return false;
		}

		pageSelectionPanel.loadSelectionItems(dataModel);
        pageSelectionPanel.enter();
        
        switch(reportPageSelection.getSelectionType()) {
            
            // Case 0 falls through into case 1; the test below picks the element for type 0 and
            // the related element for type 1.
            case 0:
                
            case 1:
                
                Element element = new Element("");
                if(reportPageSelection.getSelectionType() == 0) element = reportPageSelection.getElement();
                else element = reportPageSelection.getRelatedElement();
                // A null element, or one whose id is blank after trimming, returns false and
                // leaves the table untouched.
                if(element == null || element.getElementId().trim().length() == 0) return false;
                
            	TreeNode baseNode;
            	ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
                Tree tree = new Tree(element.getElementId());
                // Each item becomes a wrapped node with parent id -1; buildOneLevelTree then moves
                // these nodes onto a new tree with the same id.
                for(ElementItem item : element.getElementItems()) {
    				baseNode = new TreeNode(tree, item);
    				baseNode.setParentUniqueId(-1);
                	baseNode.setWrappedElementItem(true);
    				nodes.add(baseNode);
    			}
                tree = buildOneLevelTree(element.getElementId(), nodes);
                tree.getRoot().attachElementItems();
        		
            	treeTable.setTree(tree);
            	// Root handles are hidden because every node sits directly under the root.
            	treeTable.setShowsRootHandles(false);
                
                break;
                
            case 2:

                if(reportPageSelection.getTree() == null || reportPageSelection.getTree().getTreeId().trim().length() == 0) return false;

                // For one-level display, the tree's one-level nodes are rebuilt into a new flat
                // tree; otherwise the selection's own tree is shown with handles so its levels can
                // be expanded.
                if(reportPageSelection.isShowOneLevelOnly()) {
                    tree = buildOneLevelTree(reportPageSelection.getTree().getTreeId(), reportPageSelection.getTree().getOneLevelNodes());
                    tree.getRoot().attachElementItems();
                	treeTable.setTree(tree);
                	treeTable.setShowsRootHandles(false);
                } 
                else {
                	treeTable.setTree(reportPageSelection.getTree());
                	treeTable.setShowsRootHandles(true);
                }
                
                break;
            default: return false;
        }

		return true;
	}
	
	/**
	 * Moves every node onto a new tree with parent id -1 and creates node 0 described by the tree
	 * id. It drops any list entry equal to that node, builds the list under the tree's root, adds
	 * the nodes to the tree and marks the tree as built.
	 */
	private static Tree buildOneLevelTree(String nodeId, ArrayList<TreeNode> nodes) {
		Tree tree = new Tree(nodeId);
		for(TreeNode node : nodes) {
			node.setTree(tree);
			node.setParentUniqueId(-1);
		}
		TreeNode tn = new TreeNode(tree, 0);
		tn.setLevelNo(0);
		tn.setNodeDescription(tree.getTreeId());
		tn.setChanged(true);
		tn.setParentUniqueId(-1);
		if(nodes.contains(tn)) {
			nodes.remove(tn);
		}
		TreeUtilities.buildTree(tree.getRoot(), nodes);
		tree.getNodes().addAll(nodes);
		tree.setNodesBuilt(true);
		return tree;		
	}
}
