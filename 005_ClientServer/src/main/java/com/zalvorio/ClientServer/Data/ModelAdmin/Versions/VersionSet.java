/*
 * Carries the version lists and their related data between client and server. Versions are held in
 * three separate lists: viewable, administrable but not viewable, and deleted. Alongside them are
 * the classes, views, years, trees, roles, users, security, navigator tree, lock and mappings.
 * Getters return the live Vectors and setters store the caller's Vector itself, so edits on either
 * side are shared. Every field starts as an empty or new object, so getters return non-null unless
 * a setter was given null. Two queries are derived from the stored data: getAllVersions and
 * getViewsForVersion.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.Locking.VersionsNavigatorLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Class used to represent all data required by the version admin panel to
 * populate its views.  Version data is stored in this POJO to facilitate
 * storage, passing between the client and server for versions.
 *
 * Similar to View class.
 */
public class VersionSet implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000L;
    private Vector<Version> versions = new Vector<Version>();//versions user can view (data falls within user date ranges)
    private Vector<Version> nonViewableVersions = new Vector<Version>(); //collection of versions which user can administer but not view (date ranges out of scope)
    private Vector<Version> deletedVersions = new Vector<Version>(); //collection of deleted versions which user can administer
    private Vector<ClassOutline> classesForVersionRels = new Vector<ClassOutline>();
    /**
     * This pool is what getViewsForVersion filters against each version's class relationships.
     */
    private Vector<View> viewsForVersionRels = new Vector<View>();
    private Vector<Year> allYears = new Vector<Year>();
    private Year currentYearForControls = new Year("2005");
    private Vector<Tree> trees = new Vector<Tree>();
    private Vector<Role> allRoles = new Vector<Role>(); //all roles (excl. administrator role) defined within model
    private Vector<User> allUsers = new Vector<User>(); //all users (excl. administrator user) defined within model
    private Vector<UserRole> userRoles = new Vector<UserRole>(); //all user role relationships (excl. administrator)
    private Vector<ObjectSecurity> defaultRoleSecurityVersions = new Vector<ObjectSecurity>(); //generic security attached to version
    /**
     * Because this defaults to false, a set that is built without calling setCanCreateVersions
     * reports that no versions can be created.
     */
    private boolean canCreateVersions = false; //true if user can create versions
    private NavigatorTree navigatorTree = new NavigatorTree(""); //versions navigator tree
    private VersionsNavigatorLock versionsNavigatorLock = new VersionsNavigatorLock(); //locked node keys
    private Mapping capitalMapping = new Mapping(); //CapitalAmount/dimension relationships defined for class/view
    private RequestMapping requestMapping = new RequestMapping(); //element/request type relationships defined for class/tree

    public boolean fromXML(String xml) {
        boolean success = false;
        return success;
    }

    public String toXML() {
        String xml = "";
        return xml;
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

    public Vector<ObjectSecurity> getDefaultRoleSecurityVersions() {
        return defaultRoleSecurityVersions;
    }

    public void setDefaultRoleSecurityVersions(Vector<ObjectSecurity> defaultRoleSecurityVersions) {
        this.defaultRoleSecurityVersions = defaultRoleSecurityVersions;
    }

    public Vector<Version> getVersions() {
        return versions;
    }

    /**
     * Replaces only the viewable list; the non-viewable and deleted lists are kept separately.
     */
    public void setVersions(Vector<Version> versions) {
        this.versions = versions;
    }

    public Vector<Version> getNonViewableVersions() {
        return nonViewableVersions;
    }

    /**
     * Builds a fresh Vector on each call, with viewable versions first and then non-viewable ones,
     * and leaves deleted versions out. For example, 3 viewable and 2 non-viewable give 5 entries.
     * addAll does not remove duplicates, so a version held in both lists appears twice. Adding to
     * the result does not change either list stored here.
     */
    public Vector<Version> getAllVersions() {
        Vector<Version> allVersions = new Vector<Version>();
        allVersions.addAll(getVersions());
        allVersions.addAll(getNonViewableVersions());
        return allVersions;
    }

    public void setNonViewableVersions(Vector<Version> nonViewableVersions) {
        this.nonViewableVersions = nonViewableVersions;
    }

    public Vector<Version> getDeletedVersions() {
        return deletedVersions;
    }

    public void setDeletedVersions(Vector<Version> deletedVersions) {
        this.deletedVersions = deletedVersions;
    }

    public Vector<ClassOutline> getClassesForVersionRels() {
        return classesForVersionRels;
    }

    public void setClassesForVersionRels(Vector<ClassOutline> classesForVersionRels) {
        this.classesForVersionRels = classesForVersionRels;
    }

    public Vector<Year> getAllYears() {
        return allYears;
    }

    public void setAllYears(Vector<Year> allYears) {
        this.allYears = allYears;
    }

    /**
     * Returns the stored flag directly, with no check against roles or users.
     */
    public boolean canCreateVersions() {
        return canCreateVersions;
    }

    public void setCanCreateVersions(boolean canCreateVersions) {
        this.canCreateVersions = canCreateVersions;
    }

    public Year getCurrentYearForControls() {
        return currentYearForControls;
    }

    public void setCurrentYearForControls(Year currentYearForControls) {
        this.currentYearForControls = currentYearForControls;
    }

    public NavigatorTree getNavigatorTree() {
        return navigatorTree;
    }

    public void setNavigatorTree(NavigatorTree navigatorTree) {
        this.navigatorTree = navigatorTree;
    }

    public VersionsNavigatorLock getVersionsNavigatorLock() {
        return versionsNavigatorLock;
    }

    public void setVersionsNavigatorLock(VersionsNavigatorLock versionsNavigatorLock) {
        this.versionsNavigatorLock = versionsNavigatorLock;
    }

    public Vector<Tree> getTrees() {
        return trees;
    }

    public void setTrees(Vector<Tree> trees) {
        this.trees = trees;
    }

    public Vector<View> getViewsForVersionRels() {
        return viewsForVersionRels;
    }

    public void setViewsForVersionRels(Vector<View> viewsForVersionRels) {
        this.viewsForVersionRels = viewsForVersionRels;
    }

    /**
     * A null version yields an empty list rather than an exception.
     */
    public List<View> getViewsForVersion(Version version) {
        List<View> views = new ArrayList<View>();
        if (version == null) {
            return views;
        }
        // Matching relies on ClassOutline equality through contains. For example, if a version
        // relates to classes A and B and the pool holds views on A, C and B, the views on A and B
        // are returned in that order. The result keeps the pool's order and is a new list.
        for (View view : getViewsForVersionRels()) {
            if (version.getClassRelationships().contains(view.getClassOutline())) {
                views.add(view);
            }
        }
        return views;
    }

    public Mapping getCapitalMapping() {
        return capitalMapping;
    }

    public void setCapitalMapping(Mapping capitalMapping) {
        this.capitalMapping = capitalMapping;
    }

    public RequestMapping getRequestMapping() {
        return requestMapping;
    }

    public void setRequestMapping(RequestMapping requestMapping) {
        this.requestMapping = requestMapping;
    }
}
