/*
 * Models a named view of a class outline, made up of its identity, lock and audit details,
 * dependency and version lists, security entries and a ViewDefinition built at construction that
 * points back to the view. isValid checks the definition's selection against its selection type
 * and requires at least one column and one level, while edit checks only the length of the view
 * id. Equality and ordering both rest on the class outline and on the view id compared without
 * case.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class View extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable {

    private static final long serialVersionUID = 50000L;

    public static final int SECURITY_CONTEXT_ACCESS_VIEW = 2;

    private ClassOutline                co;
    private String                      viewId;
    private String                      comment = "";
    private User                        whoLastUpdated = null;
    private Date                        whenLastUpdated = new Date();
    private boolean                     retainLock = false;
    private boolean                     changed = false;
    private boolean                     criticalDependencies = false;
    private Vector<Dependency>          dependencies = new Vector<Dependency>();
    private Vector<Version>             versionRelationships = new Vector<Version>();
    private ObjectSecurity              securityAccess;
    private Vector<ObjectSecurity>      roleSecurity = new Vector<ObjectSecurity>();
    private Vector<ObjectSecurity>      userSecurity = new Vector<ObjectSecurity>();

    private ViewDefinition              viewDefinition;

    /**
     * A single instance with a blank class outline and a blank id, built when the class loads.
     * Because it is one shared object, any setter called on it changes it for every user of
     * placeHolderView.
     */
    public static final View placeHolderView = new View(new ClassOutline(""), "");

    /**
     * Builds a fresh ViewDefinition that receives this view, so getViewDefinition is non-null
     * straight after construction.
     */
    public View(ClassOutline co, String viewId) {
        super();
        this.co = co;
        setViewId(viewId);
        setViewDefinition(new ViewDefinition(this));
    }

    public View(String classOutlineProxy, String viewId) {
        this(new ClassOutline(classOutlineProxy), viewId);
    }

    /**
     * Returns false at the first missing piece: a null definition, a type-specific element or tree
     * that is absent or has a blank id, no columns, or no levels. For example, a type 1 selection
     * whose related element id is "  " fails.
     */
    public boolean isValid() {
        if (getViewDefinition() == null)
            return false;
        ViewSelection viewSelection = getViewDefinition().getViewSelection();
        // selection types: 0 = single element, 1 = base and related element, 2 = tree
        if (viewSelection.getSelectionType() == 0) {
            if (viewSelection.getElement() == null || viewSelection.getElement().getElementId().trim().length() == 0)
                return false;
        }
        else {
            // Selection types other than 0, 1 and 2 pass the selection checks untouched, so only
            // the column and level counts decide for them.
            if (viewSelection.getSelectionType() == 1) {
                if (viewSelection.getBaseElement() == null || viewSelection.getBaseElement().getElementId().trim().length() == 0)
                    return false;
                if (viewSelection.getRelatedElement() == null || viewSelection.getRelatedElement().getElementId().trim().length() == 0)
                    return false;
            }
            if (viewSelection.getSelectionType() == 2) {
                if (viewSelection.getTree() == null || viewSelection.getTree().getTreeId().trim().length() == 0)
                    return false;
            }
        }
        // Both lists must hold at least one entry. An empty column list or an empty level list
        // makes the view invalid whatever the selection.
        if (getViewDefinition().getViewColumns().size() <= 0)
            return false;
        if (getViewDefinition().getViewLevels().size() <= 0)
            return false;
        return true;

    } // public boolean isValid() {

    public String toString() {
        return getViewId();
    }

    /**
     * Views are equal when their class outlines are equal and their ids match ignoring case, so
     * "Sales" and "SALES" under one outline are the same view.
     */
    public boolean equals(Object o) {
        if (!(o instanceof View)) return false;
        View in = (View) o;
        if (!in.getClassOutline().equals(getClassOutline()))
            return false;
        return getViewId().equalsIgnoreCase(in.getViewId());
    }

    /**
     * Sorts by class outline first, then by view id ignoring case, which keeps the ordering in
     * step with equals. An argument that is not a View gives -1.
     */
    public int compareTo(Object o) {
        if (!(o instanceof View))
            return -1;
        View in = (View) o;
        int c = getClassOutline().compareTo(in.getClassOutline());
        if (c != 0)
            return c;
        return getViewId().compareToIgnoreCase(in.getViewId());
    }

    public String toXML() {
        return "";
    } // public String toXML() {

    public boolean fromXML(String xml) {
        return false;
    } // public boolean fromXML(String xml) {

    /**
     * Returns the first version in vector order whose isCurrent is true, or null when none is
     * current or the vector is empty.
     */
    public static Version getCurrentVersion(Vector<Version> versions) {
        for (Version v : versions) {
            if (v.isCurrent())
                return v;
        }
       return null;
    }

    public Vector<ObjectSecurity> getUserSecurity() {
        return userSecurity;
    }

    public Vector<ObjectSecurity> getRoleSecurity() {
        return roleSecurity;
    }

    /**
     * These accessors supply the Secureable identity: the type "View", the view id as the object
     * id, and empty item and context strings.
     */
    public String getObjectType() {
        return "View";
    }

    public String getObjectId() {
        return getViewId();
    }

    public  String getObjectItem() {
        return "";
    }

    /**
     * Keeps all state, so a lock request carries the complete view.
     */
    public void stripDataNotNeededForLock() {
        // leave everything as it is
    } // public void stripDataNotNeededForLock() {

    public  String getObjectContext() {
        return "";
    }

    public  ObjectSecurity getSecurityAccess() {
        return securityAccess;
    }

    public  void setSecurityAccess(ObjectSecurity securityAccess) {
        this.securityAccess = securityAccess;
    }

    /**
     * Runs the same checks but drops the message text.
     */
    public boolean edit() {
        return edit(new StringBuffer());
    }

    /**
     * Accepts an id whose trimmed length is 1 to 80. Both "   " (trimmed length 0) and an
     * 81-character id fail, append the reason to the caller's buffer and return false.
     */
    public boolean edit(StringBuffer message) {
        // make sure object id not blank
        if (getViewId().trim().length() == 0 || getViewId().trim().length() > 80) {
            message.append("Object Id is incorrect length");
            return false;
        }

        return true;
    } // public boolean edit(StringBuffer message) {

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public User getWhoLastUpdated() {
        return whoLastUpdated;
    }

    public void setWhoLastUpdated(User whoLastUpdated) {
        this.whoLastUpdated = whoLastUpdated;
    }

    public Date getWhenLastUpdated() {
        return whenLastUpdated;
    }

    public void setWhenLastUpdated(Date whenLastUpdated) {
        this.whenLastUpdated = whenLastUpdated;
    }

    public boolean isRetainLock() {
        return retainLock;
    }

    public void setRetainLock(boolean retainLock) {
        this.retainLock = retainLock;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isCriticalDependencies() {
        return criticalDependencies;
    }

    public void setCriticalDependencies(boolean criticalDependencies) {
        this.criticalDependencies = criticalDependencies;
    }

    public Vector<Dependency> getDependencies() {
        return dependencies;
    }

    public void setDependencies(Vector<Dependency> dependencies) {
        this.dependencies = dependencies;
    }

    public void setRoleSecurity(Vector<ObjectSecurity> roleSecurity) {
        this.roleSecurity = roleSecurity;
    }

    public void setUserSecurity(Vector<ObjectSecurity> userSecurity) {
        this.userSecurity = userSecurity;
    }

    /**
     * True when the security level for context 1 is at least 2. securityAccess must be set first,
     * because a null value throws a NullPointerException here.
     */
    public boolean isViewable() {
        return (getSecurityAccess().getContextSecLevel(1) >= 2);
    }

    public ClassOutline getClassOutline() {
        return co;
    }

    public void setClassOutline(ClassOutline co) {
        this.co = co;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    /**
     * Lets generic code that sets an object id rename the view by writing viewId.
     */
    public void setObjectId(String id) {
        setViewId(id);
    }

    public Vector<Version> getVersionRelationships() {
        return versionRelationships;
    }

    public void setVersionRelationships(Vector<Version> versionRelationships) {
        this.versionRelationships = versionRelationships;
    }

    public ViewDefinition getViewDefinition() {
        return viewDefinition;
    }

    public void setViewDefinition(ViewDefinition viewDefinition) {
        this.viewDefinition = viewDefinition;
    }
}
