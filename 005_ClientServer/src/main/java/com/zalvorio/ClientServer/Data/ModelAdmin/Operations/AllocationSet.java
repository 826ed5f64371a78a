/*
 * Gathers everything the allocation operations need for one model: the allocations split into
 * those the current user can view, those they cannot and those deleted, plus the model's classes,
 * years, versions, trees, roles, users, user roles and default role security entries. A flag
 * records whether the user may create allocations, and a navigator tree and its lock are kept
 * alongside. Every getter hands back the live field, so a caller that edits a returned Vector
 * changes this set directly. getAllAllocations is the only method that builds a new collection.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import com.zalvorio.ClientServer.Data.Locking.OperationsNavigatorLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;

import java.io.Serializable;
import java.util.Vector;

//***********************************************************************************************************************
// DataStructure representing all Allocation objects for a model including other
// collateral objects required for operations including security
//***********************************************************************************************************************

public class AllocationSet implements Serializable {

    /**
     * Java serialization checks this fixed value when reading a stored or transmitted instance;
     * changing it makes instances written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 50000;

    // attributes
    private Vector<Allocation> allocations = new Vector<Allocation>();             // allocations (that current user can view)
    /**
     * Kept apart from allocations so code showing only viewable items can use getAllocations,
     * while getAllAllocations still reaches both groups.
     */
    private Vector<Allocation> nonViewableAllocations = new Vector<Allocation>(); // allocations (that current user cant view)
    /**
     * Not included by getAllAllocations, so deleted allocations stay out of any combined list.
     */
    private Vector<Allocation> deletedAllocations = new Vector<Allocation>();     // deleted allocations
    private Vector<ClassOutline> allClasses = new Vector<ClassOutline>();           // all classes for this model
    private Vector<Year> allYears = new Vector<Year>();                           // all year objects for model
    private Vector<Version> allVersions = new Vector<Version>();                   // all version objects for model
    private Vector<Tree> trees = new Vector<Tree>();                               // trees for this model
    private Vector<Role> allRoles = new Vector<Role>();                           // roles for this model
    private Vector<User> allUsers = new Vector<User>();                           // users for this model
    private Vector<UserRole> userRoles = new Vector<UserRole>();                     // User roles allocations for this model
    private Vector<ObjectSecurity> defaultRoleSecurityAllocations = new Vector<ObjectSecurity>(); // dfeault role security allocations
    /**
     * Starts false, so the user cannot create allocations until setCanCreateAllocations(true) is
     * called.
     */
    private boolean canCreateAllocations = false;                                  // can the current user create allocations ?
    private NavigatorTree navigatorTree = new NavigatorTree("");                          // Allocation navigator tree
    /**
     * Built once with the label "Allocation" and has no setter, so the same lock object lasts for
     * the life of this set.
     */
    private OperationsNavigatorLock navigatorLock = new OperationsNavigatorLock("Allocation"); // Allocation tree lock

    // methods
    public boolean fromXML(String xml) {
        return false;
    }

    public String toXML() {
        return "";
    }

    public Vector<Allocation> getAllocations() {
        // Returns the stored Vector itself, not a copy.
        return allocations;
    }

    public void setAllocations(Vector<Allocation> allocations) {
        // Replaces the reference outright; passing null makes getAllAllocations throw a
        // NullPointerException, because Vector.addAll rejects a null argument.
        this.allocations = allocations;
    }

    public Vector<Allocation> getNonViewableAllocations() {
        return nonViewableAllocations;
    }

    /**
     * Returns a fresh Vector with the viewable allocations first, then the non-viewable ones, each
     * group in its stored order; deleted allocations are left out. For example, 3 viewable and 2
     * non-viewable give 5 entries, with the viewable ones at indices 0 to 2. Changing the returned
     * list does not touch the fields, but its entries are the same Allocation objects.
     */
    public Vector<Allocation> getAllAllocations() {
        Vector<Allocation> allAllocations = new Vector<Allocation>();
        allAllocations.addAll(getAllocations());
        allAllocations.addAll(getNonViewableAllocations());
        return allAllocations;
    }


    public void setNonViewableAllocations(Vector<Allocation> nonViewableAllocations) {
        // Replacing this Vector with null also makes getAllAllocations throw a
        // NullPointerException.
        this.nonViewableAllocations = nonViewableAllocations;
    }

    public Vector<Allocation> getDeletedAllocations() {
        return deletedAllocations;
    }

    public void setDeletedAllocations(Vector<Allocation> deletedAllocations) {
        this.deletedAllocations = deletedAllocations;
    }


    public Vector<ClassOutline> getAllClasses() {
        return allClasses;
    }

    public void setAllClasses(Vector<ClassOutline> allClasses) {
        this.allClasses = allClasses;
    }

    public Vector<Year> getAllYears() {
        return allYears;
    }

    public void setAllYears(Vector<Year> allYears) {
        this.allYears = allYears;
    }

    public Vector<Version> getAllVersions() {
        return allVersions;
    }

    public void setAllVersions(Vector<Version> allVersions) {
        this.allVersions = allVersions;
    }

    public Vector<Role> getAllRoles() {
        return allRoles;
    }

    public void setAllRoles(Vector<Role> allRoles) {
        this.allRoles = allRoles;
    }

    public Vector<User> getAllUsers() {
        return allUsers;
    }

    public void setAllUsers(Vector<User> allUsers) {
        this.allUsers = allUsers;
    }

    public Vector<UserRole> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(Vector<UserRole> userRoles) {
        this.userRoles = userRoles;
    }

    public Vector<ObjectSecurity> getDefaultRoleSecurityAllocations() {
        return defaultRoleSecurityAllocations;
    }

    public void setDefaultRoleSecurityAllocations(Vector<ObjectSecurity> defaultRoleSecurityAllocations) {
        this.defaultRoleSecurityAllocations = defaultRoleSecurityAllocations;
    }

    public boolean canCreateAllocations() {
        return canCreateAllocations;
    }

    public void setCanCreateAllocations(boolean canCreateAllocations) {
        this.canCreateAllocations = canCreateAllocations;
    }

    public Vector<Tree> getTrees() {
        return trees;
    }

    public void setTrees(Vector<Tree> trees) {
        this.trees = trees;
    }

    public NavigatorTree getNavigatorTree() {
        return navigatorTree;
    }

    public void setNavigatorTree(NavigatorTree navigatorTree) {
        this.navigatorTree = navigatorTree;
    }

    /**
     * Returns the lock created when this set was built; no setter exists to replace it.
     */
    public OperationsNavigatorLock getNavigatorLock() {
        return navigatorLock;
    }

}
