/*
 * Holds what the dependency tree shows for one node: an icon key, an object type, an object id
 * used as the label, a tooltip key and the node's position under its parent. Root and group nodes
 * are built from plain strings. Leaf nodes copy type and id from a Dependency and keep it for
 * export through toStringArray. The tree model uses equals to recognise the nodes it rebuilds, and
 * the TreeDisplay methods answer with a fixed font and colors.
 */
package com.zalvorio.Client.Modules.UIShared.DependenciesTree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;

public class DependenciesTreeNode implements TreeDisplay, ConvertStringArray {
    private Application application;
    private String key;
    private String objectType;
    private String objectId;
    private String tooltip;         
    /**
     * Read back by the tree model's getIndexOfChild. The Dependency constructor leaves it at 0
     * until setChildIndex is called.
     */
    private int childIndex = 0;
    /**
     * Null for root and group nodes; only the Dependency constructor sets it.
     */
    private Dependency dependency;             
          
    public DependenciesTreeNode(Application application,String key,String objectType,String objectId,String tooltip,int childIndex) {
        this.application=application;        
        this.key=key;
        this.objectType=objectType;
        this.objectId=objectId;
        this.tooltip=tooltip;
        this.childIndex = childIndex;        
        this.dependency = null;
    }         
    
    public DependenciesTreeNode(Application application,String key,String objectType,String objectId,String tooltip) {
        this(application,key,objectType,objectId,tooltip,0);                
        this.dependency = null;
    }
    
    public DependenciesTreeNode(Application application, Dependency dependency) {
        this.application = application;
        // The object type serves as icon key, type and tooltip alike.
        this.key = dependency.getObjectType();
        this.objectType = dependency.getObjectType();
        this.objectId = dependency.getObjectId();
        this.tooltip = dependency.getObjectType();        
        this.dependency = dependency;
    }
    
    
    public void setChildIndex(int i) {
        childIndex = i;
    }
    
    public int getChildIndex() {
        return childIndex;
    }
    
           
    /**
     * Matches on key, type and id only, ignoring child index, tooltip and dependency, so a newly
     * built group node equals the one the tree holds.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DependenciesTreeNode)) return false;
        DependenciesTreeNode in = (DependenciesTreeNode)o;
        
        if (!in.getKey().equals(getKey())) return false;
        if (!in.getObjectType().equals(getObjectType())) return false;
        if (!in.getObjectId().equals(getObjectId())) return false;       
        return true;
    }
        
    public ImageIcon getIcon(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {                
        // The key picks the icon: the root's type for the root, a fixed group key such as
        // dependentOnThisCrit for groups, and the object type for leaves.
        return application.getImageManager().getImageForObject(key,0);
    }

    public Font getFont(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return Application.getStandardFont();
    }

    public Color getForegroundColor(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return Color.BLACK;
    }

    public Color getBackgroundColor(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return null;
    }

    public int[] getCellWidths(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return null;
    }

    public boolean isHighlighted(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return false;
    }

    /**
     * The id is the node's label, and it is also what the tree model reads as the root name when
     * it builds the group labels.
     */
    public String toString() {        
        return objectId;
    
    }

    public String[] toStringArray() {
        // Leaves export the dependency's own row; other nodes export a one-element array that
        // holds the label.
        if (dependency!=null)
            return dependency.toStringArray();
        else {            
            String[] sa = new String[1];
            sa[0] = toString();  
            return sa;
        }    
    }

    public String getToolTipText(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The stored tooltip is a key that goes through localization; root and group nodes are
        // built with an empty one.
        return application.getLocalName(tooltip);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
}
