/*
 * Supplies the tree nodes of one tree level as a sorted, cached list of range items, with an
 * element used to narrow the lookup. On the first call, or on every call when dynamic loading is
 * on, getItemList asks the data model for the level's nodes and sorts them by node id. It passes
 * the element only when the level and the element have equal masks and maximum lengths. Equality
 * needs both the element and the tree level to match.
 */
package com.zalvorio.Client.Modules.ModelAdmin.UIShared;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangeItemListProvider;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Interfaces.RangeElement;
import com.zalvorio.ClientServer.Interfaces.RangeItem;

import java.util.Collections;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Provides an list of child items for tree levels
 */
public class TreeLevelListProvider implements RangeItemListProvider{
    private Application application;
    private ModelAdminDataModel dm;
    private Element element;
    private TreeLevel treeLevel;
    private Vector<RangeItem> items = new Vector<RangeItem>();
    private boolean loadDynamically = false;
    /**
     * Once true, and with loadDynamically false, getItemList returns the cached nodes without
     * asking the data model again.
     */
    private boolean loaded = false;
    
    public TreeLevelListProvider(Application application, 
                                 ModelAdminDataModel dm,
                                 TreeLevel treeLevel,
                                 Element element) {
        this.application = application;
        this.dm = dm;
        this.element = element;
        this.treeLevel = treeLevel;
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof TreeLevelListProvider))
            return false;
        TreeLevelListProvider in = (TreeLevelListProvider)o;
        return this.getElement().equals(in.getElement()) 
               && this.getTreeLevel().equals(in.getTreeLevel());
    }

    public Vector<RangeItem> getItemList() {
        if (isLoadDynamically() || !loaded) {
            // pass the element only if the level has the same mask and length
            boolean ie = true;
            // Both checks must pass. For example, equal masks but a level length of 6 against an
            // element length of 8 set ie to false, so null is passed instead of the element.
            if (!getTreeLevel().getMask().equals(getElement().getMask()))
                ie = false;
            if (getTreeLevel().getMaxLength() != getElement().getMaxLength())
                ie = false;
            // reset the items
            items.removeAllElements();
            items.addAll(dm.getTreeNodesForLevel(getTreeLevel(), ie ? getElement() : null));
            // Sorting in place on each load keeps the list in node-id order, whatever order the
            // data model returns.
            Collections.sort(items, new TreeNode.NodeIdComparator());
            loaded = true;
        }
        return items;
    }

    public ImageIcon getDisplayImage() {
        return application.getImage(UIConstants.TREE_SMALL);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public RangeElement getRangeElement() {
        // The tree level, not the element, is reported as the range element for this provider.
        return getTreeLevel();
    }

    public TreeLevel getTreeLevel() {
        return treeLevel;
    }

    public boolean isLoadDynamically() {
        return loadDynamically;
    }

    public void setLoadDynamically(boolean loadDynamically) {
        this.loadDynamically = loadDynamically;
    }
    
    public Element getElement() {
        return element;
    }

}
