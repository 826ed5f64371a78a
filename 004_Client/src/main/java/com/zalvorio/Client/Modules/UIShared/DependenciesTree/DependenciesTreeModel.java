/*
 * Builds the dependency tree lazily: a root for the inspected object, three fixed group nodes
 * under it, and one leaf per dependency. setTreeData stores the root's name, type and dependency
 * list. reload then splits that list into critical dependents, other dependents and objects this
 * one depends on, and sorts each part. No nodes are stored below the root: getChild, getChildCount
 * and isLeaf rebuild the group nodes through createTopNodes on every call. They identify a node by
 * comparing its user object with equals, which matches on key, type and id only.
 */
package com.zalvorio.Client.Modules.UIShared.DependenciesTree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.AbstractTreeModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;

import java.util.Collections;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class DependenciesTreeModel extends AbstractTreeModel implements TreeModel {
    private Application application;
    private String rootName = "";
    private String rootType = "";
    /**
     * Kept by reference from setTreeData, and it must not be null because reload iterates it.
     */
    private Vector<Dependency> dependencies = new Vector<Dependency>();
    /**
     * The three partitions filled by reload, in the same order as group indexes 0, 1 and 2.
     */
    private Vector<Dependency> dependencyOnThisCrit = new Vector<Dependency>();
    private Vector<Dependency> dependencyOnThis = new Vector<Dependency>();
    private Vector<Dependency> dependencyThisOn = new Vector<Dependency>();


    /**
     * The only node the model holds. Its user object is replaced on each reload, and that also
     * changes the group labels built from its id.
     */
    private DefaultMutableTreeNode root;

    public DependenciesTreeModel(Application application) {
        super();
        this.application = application;        
        root = new DefaultMutableTreeNode(new DependenciesTreeNode(application,"","","",""));
    }


    public void setTreeData(String rnType, String rn, Vector<Dependency> dependencies) {
        rootName = rn;
        rootType = rnType;
        this.dependencies = dependencies;        
        reload();
    }

    public void reload() {
        dependencyOnThisCrit.removeAllElements();
        dependencyOnThis.removeAllElements();
        dependencyThisOn.removeAllElements();

        // direction 1: others depend on this object, direction 0: this object depends on others
        for (Dependency d : dependencies) {
            // A dependency with direction 1 goes into exactly one of the first two lists, by
            // criticality; a direction other than 0 or 1 is dropped.
            if (d.getDependencyDirection() == 1 && d.isCritical()) {
                dependencyOnThisCrit.addElement(d);
            }
            if (d.getDependencyDirection() == 1 && !d.isCritical()) {
                dependencyOnThis.addElement(d);
            }
            if (d.getDependencyDirection() == 0) {
                dependencyThisOn.addElement(d);
            }            
        }
        
        // Sorting uses Dependency's natural ordering, so leaf order and the child indexes handed
        // out by getChild follow it.
        Collections.sort(dependencyOnThisCrit);
        Collections.sort(dependencyOnThis);
        Collections.sort(dependencyThisOn);
                
        root.setUserObject(new DependenciesTreeNode(application,rootType,"root",rootName,""));
        super.reload();
    }


    public boolean isLeaf(Object o) {
        if (!(o instanceof DefaultMutableTreeNode))
            return true;

        DefaultMutableTreeNode mtn = (DefaultMutableTreeNode) o;
        if (mtn.getUserObject().equals(root.getUserObject()))
            return false;
        
        // Group nodes are built fresh here, so only their user objects can be compared; a group
        // whose list is empty counts as a leaf.
        DefaultMutableTreeNode[] dn = createTopNodes();                
        if (mtn.getUserObject().equals(dn[0].getUserObject()) && dependencyOnThisCrit.size() > 0)
            return false;
        if (mtn.getUserObject().equals(dn[1].getUserObject()) && dependencyOnThis.size() > 0)
            return false;
        if (mtn.getUserObject().equals(dn[2].getUserObject()) && dependencyThisOn.size() > 0)
            return false;
            
        
        return true;
    }

    public int getChildCount(Object o) {
        if (!(o instanceof DefaultMutableTreeNode))
            return 0;

        DefaultMutableTreeNode mtn = (DefaultMutableTreeNode) o;
        // The root reports three groups even when some of them are empty.
        if (mtn.getUserObject().equals(root.getUserObject()))
            return 3;

        DefaultMutableTreeNode[] dn = createTopNodes();
        if (mtn.getUserObject().equals(dn[0].getUserObject()))
            return dependencyOnThisCrit.size();
        if (mtn.getUserObject().equals(dn[1].getUserObject()))
            return dependencyOnThis.size();        
        if (mtn.getUserObject().equals(dn[2].getUserObject()))
            return dependencyThisOn.size();

        return 0;
    }

    public void valueForPathChanged(TreePath treePath, Object obj) {
    }

    public DefaultMutableTreeNode[] createTopNodes() {
        DefaultMutableTreeNode[] dn = new DefaultMutableTreeNode[3];        
        String item = root.getUserObject().toString().trim();
        // For a root named Customer, the labels are the localized Depends on plus Customer plus
        // the localized (Critical), the same without the suffix, and Customer Depends on. With an
        // empty name the last label trims to Depends on.
        String sd1 = application.getLocalName("Depends on") + " " + item + " " + application.getLocalName("(Critical)");
        String sd2 = application.getLocalName("Depends on") + " " + item;
        String sd3 = new String(item+" Depends on").trim();
                
        
        dn[0] = new DefaultMutableTreeNode(new DependenciesTreeNode(application, "dependentOnThisCrit","",sd1,"",0));                
        dn[1] = new DefaultMutableTreeNode(new DependenciesTreeNode(application, "dependentOnThis","",sd2,"",1));
        dn[2] = new DefaultMutableTreeNode(new DependenciesTreeNode(application, "dependentThisOn","",sd3,"",2));
        
        return dn;
    }
    

    public Object getChild(Object parent, int index) {
        if (!(parent instanceof DefaultMutableTreeNode))
            return false;

        DefaultMutableTreeNode mtn = (DefaultMutableTreeNode) parent;        
        
        Vector<Dependency> nv;
        DefaultMutableTreeNode[] dn = createTopNodes();
        dn[0].add(dn[2]);
        
        if (mtn.getUserObject().equals(root.getUserObject())) {
            // The group nodes carry child indexes 0, 1 and 2, set in createTopNodes, and
            // getIndexOfChild returns those.
            if (index==0)                                            
                return dn[0];
            else if (index==1) {
                return dn[1];
            }
            else if (index==2)                
                return dn[2];
        }                            
                        
            
        if (mtn.getUserObject().equals(dn[0].getUserObject())) {
            nv = dependencyOnThisCrit;                       
        }
        else if (mtn.getUserObject().equals(dn[1].getUserObject())) {
            nv = dependencyOnThis;            
        }
        else if (mtn.getUserObject().equals(dn[2].getUserObject())) {
            nv = dependencyThisOn;            
        }
        else 
            return null;
                                    
        // index must lie within the chosen list. Each call returns a new node that wraps the
        // dependency and is tagged with its position.
        Dependency dp = nv.elementAt(index);  
                                
        DependenciesTreeNode tn = new DependenciesTreeNode(application,dp);
        tn.setChildIndex(index);
        return new DefaultMutableTreeNode(tn);  
    }

    public Object getRoot() {
        return root;
    }

    public int getIndexOfChild(Object parent, Object child) {
        if( !(child instanceof DefaultMutableTreeNode))
            return 0;
        
        DefaultMutableTreeNode mtn = (DefaultMutableTreeNode) child;
        // The position is read back from the child's own node object: createTopNodes sets it for
        // groups and getChild for leaves. The parent argument is not used.
        DependenciesTreeNode tn = (DependenciesTreeNode)mtn.getUserObject();

        return tn.getChildIndex();
    }
}
