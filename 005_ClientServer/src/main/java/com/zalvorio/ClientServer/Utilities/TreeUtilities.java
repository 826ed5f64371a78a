package com.zalvorio.ClientServer.Utilities;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeUtilities {
	

	// open nodes in displayed tree
	
	public static void openNode(JTree tree, DefaultMutableTreeNode node) {
		openNode(tree, node, true);
	}	

	public static void openNode(
			JTree tree,
			DefaultMutableTreeNode node, 
			boolean selectPath) {
		if (node == null)
			return;

		// tree nodes have a complete path.  Find the path for this node within the tree
		TreePath path = new TreePath(node.getPath());
		if (selectPath)
			tree.setSelectionPath(path);  // select the tree node in the displayed tree
		tree.expandPath(path);

		if (selectPath)
			tree.scrollPathToVisible(path);
	}

	public static DefaultMutableTreeNode openNodeWithObject(
			JTree tree,
			DefaultMutableTreeNode root, 
			Object nodeObject) {
		if (root == null || tree == null)
			return null;

		// find the tree node that displays the user object
		DefaultMutableTreeNode node = getNodeContainingUserObject(root, nodeObject);

		if (node == null)
			return null;

		// tree nodes have a complete path.  Find the path for this node within the tree
		openNode(tree, node);

		return node;
	}

    public static DefaultMutableTreeNode getNodeContainingUserObject(DefaultMutableTreeNode parent, Object o) {
        if (parent == null || o == null)
            return null;

        Enumeration e = parent.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode cmpNode =
                (DefaultMutableTreeNode)e.nextElement();

            // see if an object matches
            if ( o.equals( cmpNode.getUserObject() ) ) {
                return cmpNode;
            }

            // search the child's subtree
            DefaultMutableTreeNode rn = getNodeContainingUserObject(cmpNode, o);
            if ( rn != null )
                return rn;
        }

        return null;
    }

	public static Vector<DefaultMutableTreeNode> getAllNodes(JTree tree) {
		// A model whose root is not a DefaultMutableTreeNode gives null instead of a vector.
		if (!(tree.getModel().getRoot() instanceof DefaultMutableTreeNode))
			return null;
		
        DefaultMutableTreeNode root =
            (DefaultMutableTreeNode)tree.getModel().getRoot();
        Vector<DefaultMutableTreeNode> v = getChildNodes(root);
        // The root goes first, so the result is the whole tree in pre-order.
        v.insertElementAt(root, 0);
        
        return v;
	}
	
	public static DefaultMutableTreeNode findNode(JTree tree, DefaultMutableTreeNode node) {
		Vector< DefaultMutableTreeNode > nodes = getAllNodes(tree);
		for (DefaultMutableTreeNode fn : nodes) {
			// Matching is by equal user objects, so the node returned may be a different instance
			// from the one passed.
			if (fn.getUserObject() != null && 
					node.getUserObject() != null &&
					fn.getUserObject().equals(node.getUserObject())) {
				return fn;
			}
		}
		
		return null;
	}
	
    //
    // tree node tags 
    // tree nodes have a tag that associates them with a sorted position within all nodes of the tree
    //

	/*
	* Set the tree ordering association for nodes
	* The passed container provides the order sequence of all nodes so that 
	* after the list of nodes are sorted in thread order they preserve their relative position
	* within the tree
	*/    
    public static void setNodesInTreeDisplaySeq(
    				TreeNodeContainer root,
           			List<TreeNode> nodes) {
    	// get the tree node sort order that will be used
        ArrayList<TreeNode> allnodes = updateTreeDisplaySeq(root);
        Comparator comp = new TreeNode.TreePositionComparator();

        // set the nodes in tree order position ... 
        for (TreeNode node : nodes) {
                       
        	// set the sequence for this node so that it is in the same relative position within the tree
            int i = allnodes.indexOf(node);
            if (i<0)
                continue;
            TreeNode treeNode = allnodes.get(i);
            // A node from another list is matched by equals against the freshly numbered tree
            // nodes and takes that node's position; nodes not in the tree keep their old sequence.
            node.setSeqWithinTree(treeNode.getSeqWithinTree());
        }

        // The sort runs after every sequence is set, so the comparator sees the current tree
        // positions.
        Collections.sort(nodes, comp);
    }

    //
    // set the tree/order of nodes within the tree object so any nodes in other lists can 
    // be placed in tree order
    // the tree ordering identifier is the original ordering of nodes
    //
    public static ArrayList<TreeNode> updateTreeDisplaySeq(
            TreeNodeContainer root) {
        ArrayList<TreeNode> nodes = getTreeNodesInTreeOrder(root);
        // Positions are 0-based in depth-first pre-order, for example root children A(0), A's
        // child A1(1), then B(2).
        int s = 0;
        for (TreeNode node : nodes) {
            node.setSeqWithinTree(s);
            s++;
        }
        
        return nodes;
    }
    
    public static ArrayList<TreeNode> getTreeNodesInTreeOrder(TreeNodeContainer root) {
        ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
        getChildNodesIncludingElementItems(root, nodes);
        return nodes;
    }
    
    public static Vector<DefaultMutableTreeNode> getChildNodes(DefaultMutableTreeNode parent) {
        Vector<DefaultMutableTreeNode> v = new Vector<DefaultMutableTreeNode>();
        getChildNodes(parent, v);
        return v;
    }

	public static Vector<TreeNodeContainer> getChildNodeContainers(TreeNodeContainer parent) {
        Vector<TreeNodeContainer> v = new Vector<TreeNodeContainer>();
        Vector<DefaultMutableTreeNode> allNodes = getChildNodes(parent);
        
        // only interested in nodes that are containers
        for (DefaultMutableTreeNode mtn : allNodes) {
        	if (!(mtn instanceof TreeNodeContainer))
        		continue;
        	
        	TreeNodeContainer tnc = (TreeNodeContainer)mtn;
        	v.addElement(tnc);
        }

        return v;
    }

    public static Vector<TreeNode> getChildTreeNodes(TreeNodeContainer parent) {
        Vector<TreeNode> v = new Vector<TreeNode>();
        Vector<DefaultMutableTreeNode> allNodes = getChildNodes(parent);
        
        // only interested in nodes that contain tree nodes
        for (DefaultMutableTreeNode mtn : allNodes) {
        	if (!(mtn instanceof TreeNodeContainer))
        		continue;
        	
        	TreeNodeContainer tnc = (TreeNodeContainer)mtn;
        	if (tnc.getUserObject() instanceof TreeNode)
        		v.addElement((TreeNode)tnc.getUserObject());
        }

        return v;
    }

    private static void getChildNodes(DefaultMutableTreeNode parent, Vector<DefaultMutableTreeNode> v) {
        Enumeration e = parent.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
            v.addElement(child);
            getChildNodes(child, v);
        }
    }
    
    // recursive method: collect the tree nodes in display order
    private static void getChildNodesIncludingElementItems(TreeNodeContainer parent, ArrayList<TreeNode> nodes) {
        // Get the children of this node
        for (TreeNodeContainer tnc : parent.getAllChildren()) {
       		if (tnc.getTreeNode() == null)
       			continue;
       		
       		nodes.add(tnc.getTreeNode());
       		// Element items are leaves, so their subtrees are not walked, the same as
       		// buildChildren which blocks children on them.
       		if (tnc.getTreeNode().isElementItem())
       			continue;
       		getChildNodesIncludingElementItems(tnc, nodes);
        }
    }

    // 
    // rebuild the tree based on its data objects
    //
    public static void buildTree(
            TreeNodeContainer root,
            ArrayList<TreeNode> nodes ) 
    {
        // The tree is rebuilt from nothing, so any expansion state held on the old nodes is lost.
        root.removeAllChildren();
 
        // build tree ordered collections requiring parent-child searches
        Collections.sort(nodes);
        
        // don't assume that the root object is a tree node object
        buildChildren(root, nodes);
        
        // place the nodes within tree order
        updateTreeDisplaySeq(root);
    }

    private static void buildChildren(
            TreeNodeContainer parent,
            ArrayList<TreeNode> nodes) {
		Object userObject = parent.getUserObject();
    	// A root that is not a TreeNode gets no children, so the tree stays empty.
    	if (userObject==null || !(userObject instanceof TreeNode))
    		return;

    	TreeNode ptn = (TreeNode)userObject;

        ArrayList<TreeNode> children = getChildren(ptn, nodes);
        for (TreeNode child : children) {
              TreeNodeContainer mtn = new TreeNodeContainer(child, true);
              parent.add(mtn);
              // Marks each node placed under the root; nodes whose parent id matches nothing are
              // never attached.
              child.setAttached(true);

              // get the children of the child object so that they are created in 
              // the correct order and added with correct tree index
              if (!child.isElementItem())
            	  buildChildren(mtn, nodes);
              else
            	  mtn.setAllowsChildren(false);
        }
        
        // sort the children of the parent
        parent.sortChildren();

        return;
    }
    
    //
    // find the array of tree object's immediate children
    //
    public static ArrayList<TreeNode> getChildren(TreeNode parent, ArrayList<TreeNode> nodes) {
    	ArrayList<TreeNode> children = new ArrayList<TreeNode>();
    	
    	TreeNodeFindChildrenComparator comp = new TreeNodeFindChildrenComparator();
		// This probe node only carries tree and parent id, the two fields the comparator reads;
		// its own id of -1 is never compared.
		TreeNode key =
			new TreeNode(parent.getTree(), -1);
				key.setParentUniqueId(parent.getNodeUniqueId());
				
    	// The binary search needs nodes sorted so that tree and parent id are grouped together,
    	// the order buildTree produces by sorting with the node's natural order first; with any
    	// other order, children can be missed.
    	int i = Collections.binarySearch(nodes, key, comp);
    	if (i < 0)
    		return children;
    	children.add(nodes.get(i));
     	// The binary search can land anywhere inside a run of siblings, so the scan goes both ways
     	// from the hit until the tree or parent id changes.
     	for (int bi=i-1; bi>=0; bi--) {
     		TreeNode ni = nodes.get(bi);
     		if (comp.compare(ni, key)!=0)
     			break;
     		children.add(ni);
     	}
     	for (int bi=i+1; bi<nodes.size(); bi++) {
     		TreeNode ni = nodes.get(bi);
     		if (comp.compare(ni, key)!=0)
     			break;
     		children.add(ni);
     	}

     	// The two-way scan collects siblings out of order, so they are sorted again to get a fixed
     	// child order.
     	Collections.sort(children);

    	return children;
    }

    private static class TreeNodeFindChildrenComparator implements Comparator {
    	public boolean equals(Object obj) {
    		return false;
    	}
    	public int compare(Object o1, Object o2) {
    		// Any pair that is not two TreeNodes compares as -1 both ways round, so mixed lists
    		// give no consistent order for the binary search.
    		if (!(o1 instanceof TreeNode && o2 instanceof TreeNode))
    			return -1;
    		TreeNode tn1 = (TreeNode)o1;
    		TreeNode tn2 = (TreeNode)o2;
    		
    		int i = tn1.getTree().compareTo(tn2.getTree());
    		if (i != 0)
    			return i;
    		if (tn1.getParentUniqueId() > tn2.getParentUniqueId())
    			return 1;
    		if (tn1.getParentUniqueId() < tn2.getParentUniqueId())
    			return -1;
    		return 0;
    	}
    };
    
    //
    // Methods for tree paths and nodes
    //
    
	public static void removePathsWithNoElementItems(
			TreeNodeContainer root) {
		
		while (removeLastNodeWithNoElementItems(root));
	}

	public static boolean removeOutOfRangeElementItemsNodes(TreeNodeContainer root, Vector<Range> ranges) {
		boolean nodesRemoved = false;
		// The container list is taken before any removal; a removed container's descendants stay
		// in it but are cut off with it.
		Vector<TreeNodeContainer> nodes = getChildNodeContainers(root);
		for (TreeNodeContainer tnc : nodes) {
			if (!(tnc.getUserObject() instanceof TreeNode))
				continue;
			
			TreeNode tn = (TreeNode)tnc.getUserObject();
			if (!tn.isElementItem())
				continue;
			if (RangeUtilities.isElementItemInRange(tn.getElementItem(), ranges))
				continue;
			
			tnc.removeFromParent();
			nodesRemoved = true;
		}
		
		return nodesRemoved;
	}
	
    private static boolean removeLastNodeWithNoElementItems(
    		TreeNodeContainer root) {
    	boolean nodesRemoved = false;
	
		// The container list is taken before any removal, so removing a node while looping does
		// not upset the loop.
		Vector<TreeNodeContainer> nodes = getChildNodeContainers(root);
		for (TreeNodeContainer tnc : nodes) {
			if (!(tnc.getUserObject() instanceof TreeNode))
				continue;
			
			TreeNode tn = (TreeNode)tnc.getUserObject();
			if (tn.isElementItem())
				continue;
			if (tnc.getChildren().size() > 0)
				continue;
			
			// remove the node if there are no element item child nodes
			if (tnc.getElementChildren().size() > 0)
				continue;
			
			tnc.removeFromParent();
			nodesRemoved = true;
		}
    	
    	return nodesRemoved;
    }
    
	public static int scrollToNode(JTree tree, DefaultMutableTreeNode node)
	{
		if (node == null)
			return -1;

		javax.swing.tree.TreeNode[] tna = node.getPath();
		if ( tna == null || tna.length == 0 )
			return -1;

		TreePath path = new TreePath(tna);
		if (path == null)
			return -1;

		tree.scrollPathToVisible( path );

		// Returns -1 if the path is not showing, for example when an ancestor is collapsed.
		return tree.getRowForPath( path );
	}

	/** Makes a deep copy of all nodes in root. */
	public static DefaultMutableTreeNode makeDeepCopy(DefaultMutableTreeNode node) {
		
		// Only nodes are copied; the copy shares user objects with the source tree.
		DefaultMutableTreeNode copy = new DefaultMutableTreeNode( node.getUserObject() );
		
		Enumeration e = node.children();
		while( e.hasMoreElements() ) {
		DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)e.nextElement();
		copy.add( makeDeepCopy( childNode ) );
		}
		
		return copy;
	}
	
	public static void expandAll(JTree tree, DefaultMutableTreeNode node) {
		TreePath tp = new TreePath(node.getPath());

		tree.expandPath(tp);

		for (int i=0; i<node.getChildCount(); i++) {
			DefaultMutableTreeNode cn = (DefaultMutableTreeNode)node.getChildAt(i);
			expandAll(tree, cn);
		}
		
		return;
	}		
	
	public static void collapseAll(JTree tree) {
	    // Rows are collapsed from last to first, since collapsing a row removes the rows below it
	    // and moves later row numbers.
	    for (int row = tree.getRowCount() - 1; row >= 0; --row) {
	        tree.collapseRow(row);
	    }
	}
	
	public static boolean doesUserObjectExistAsChild(
			DefaultMutableTreeNode parent,
			DefaultMutableTreeNode child) {

		if (parent == null || child == null) {
			return false;
		}
		
        Enumeration e = parent.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode cmpNode =
                (DefaultMutableTreeNode)e.nextElement();

            // see if an object matches
            if ( child.getUserObject().equals( cmpNode.getUserObject() ) ) {
                return true;
            }

            // search the child's subtree
            if ( doesUserObjectExistAsChild(cmpNode, child) ) {
                return true;
            }
        }

        return false;
	}
	
    //
    // find the path for the node within the thread node
    //
    public static TreePath getTreeNodePath(TreeNode startingNode, ArrayList<TreeNode> nodes) {
    	if (startingNode == null)
    		return null;
        
        if (nodes.isEmpty())
            return new TreePath(startingNode);

        ArrayList<TreeNode> nodePath = new ArrayList<TreeNode>();
        TreeNode node = startingNode;
        Comparator comp = new TreeNode.NodeItemComparator();
        
        while (true) {
        	
        	// get the thread node (use binary search since they are sorted)
            int i = Collections.binarySearch(nodes, node, comp);
        	if (i < 0) {
                // could not find the node in binary search so try linear to
            	// make sure it is not in list
                i = nodes.indexOf(node);
                if (i < 0)
                	// node was not found in list - not an attached node to the thread
                	break;
        	}
            
            node = nodes.get(i);
            nodePath.add(0, node);
            
            // The node with unique id -1 is taken as the top of the path, ending the climb.
            if (node.getNodeUniqueId() == -1)
            	break;

            // A probe with the parent id is searched next, climbing one level each time.
            node = new TreeNode(node.getTree(), node.getParentUniqueId());
        }
    	
        if (nodePath.isEmpty())
        	return new TreePath(startingNode);
        
        return new TreePath(nodePath.toArray());
    }

    /**
     * Returns the TreePath of the reverse TreePath specified
     * by treePath.
     */
    public static TreePath reversePath(TreePath path) {

	    Object[] oa = path.getPath();
	    // Arrays.asList writes through to oa, so reversing the list reverses the array.
	    List l = Arrays.asList(oa);
	    Collections.reverse(l);
	    return new TreePath(l.toArray());
    }

}
