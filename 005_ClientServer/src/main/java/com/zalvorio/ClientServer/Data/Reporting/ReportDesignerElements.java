/*
 * Holds the lists a report designer picks from (roles, users, user roles, default report security,
 * classes, elements, trees, years, versions) and resolves names or numbers to entries in them.
 * Each lookup builds a probe object from its arguments, finds its position in the matching list
 * with indexOf, and returns the stored entry. When nothing matches, it passes the probe to a
 * per-instance ObjectSharer and returns that result instead. Nested lookups (class columns, tree
 * levels, views, view columns) first resolve their parent the same way, then search the parent's
 * own child list.
 */
package com.zalvorio.ClientServer.Data.Reporting;

import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * These are the lists of data (eg years, versions, etc) that user would need to
 * set properties of controls.
 * 
 */
public class ReportDesignerElements implements Serializable, XMLConvert, Cacheable
{
    private static final long        serialVersionUID = 50000L;

    /**
     * Every list starts empty, so lookups made before the setters run find no match and go
     * straight to the object sharer.
     */
    private Vector<Role>             allRoles         = new Vector<Role>();
    private Vector<User>             allUsers         = new Vector<User>();
    private Vector<UserRole>         userRoles        = new Vector<UserRole>();
    private Vector<ObjectSecurity>   defaultRoleSecurityReports
                                                      = new Vector<ObjectSecurity>();

    private Vector<ClassOutline>     classes          = new Vector<ClassOutline>();
    private Vector<Element>          elements         = new Vector<Element>();
    private Vector<Tree>             trees            = new Vector<Tree>();
    private Vector<Year>             years            = new Vector<Year>();
    private Vector<Version>          versions         = new Vector<Version>();

    /**
     * Every failed lookup in this class hands its probe object to this one sharer, through
     * getSharedObject.
     */
    private ObjectSharer             objectSharer     = new ObjectSharer();

    public String toXML()
    {
        return "";
    }

    public boolean fromXML(String s)
    {
        return false;
    }

    public Vector<Role> getAllRoles()
    {
        return allRoles;
    }

    public void setAllRoles(Vector<Role> allRoles)
    {
        // Setters store the given vector itself, not a copy, so later changes the caller makes to
        // it show up in lookups here; a null would make the getters' callers and the lookups fail.
        this.allRoles = allRoles;
    }

    public Vector<User> getAllUsers()
    {
        return allUsers;
    }

    public void setAllUsers(Vector<User> allUsers)
    {
        this.allUsers = allUsers;
    }

    public Vector<UserRole> getUserRoles()
    {
        return userRoles;
    }

    public void setUserRoles(Vector<UserRole> userRoles)
    {
        this.userRoles = userRoles;
    }

    /**
     * @return Returns the defaultRoleSecurityReports.
     */
    public Vector<ObjectSecurity> getDefaultRoleSecurityReports()
    {
        return defaultRoleSecurityReports;
    }

    /**
     * @param defaultRoleSecurityReports
     *        The defaultRoleSecurityReports to set.
     */
    public void setDefaultRoleSecurityReports(Vector<ObjectSecurity> defaultRoleSecurityReports)
    {
        this.defaultRoleSecurityReports = defaultRoleSecurityReports;
    }

    public Vector<ClassOutline> getClasses()
    {
        return classes;
    }

    public void setClasses(Vector<ClassOutline> classes)
    {
        this.classes = classes;
    }

    public Vector<Element> getElements()
    {
        return elements;
    }

    public void setElements(Vector<Element> elements)
    {
        this.elements = elements;
    }

    public Vector<Tree> getTrees()
    {
        return trees;
    }

    public void setTrees(Vector<Tree> trees)
    {
        this.trees = trees;
    }

    public Vector<Year> getYears()
    {
        return years;
    }

    public void setYears(Vector<Year> years)
    {
        this.years = years;
    }

    public Vector<Version> getVersions()
    {
        return versions;
    }

    public void setVersions(Vector<Version> versions)
    {
        this.versions = versions;
    }

    /**
     * Returns the versions that are appropriate to this report.
     * Appropriate means the version's class relationships contain the column
     * source class of the report control.
     * 
     */
    public Vector<Version> getRelatedVersions(Report report)
    {
        // The report must have a definition and a report control; the control's column source
        // class is the key each version is tested against.
        ClassOutline co = report.getReportDefinition().getReportControl().getColumnSourceClassOutline();
        Vector<Version> relatedVersions = new Vector<Version>();
        Iterator<Version> i = getVersions().iterator();
        while (i.hasNext())
        {
            Version version = i.next();
            // contains compares with equals, so a version is kept when one of its class
            // relationships equals co; kept versions stay in the order of getVersions().
            if (version.getClassRelationships().contains(co)) relatedVersions.add(version);
        }
        return relatedVersions;
    }

    public boolean equals(Object o)
    {
        // Any other ReportDesignerElements counts as equal, whatever its lists contain; null and
        // objects of other types do not.
        if (o instanceof ReportDesignerElements) return true;
        else return false;
    }

    public Year getYear(String syear)
    {
        // The new Year serves only as a search key and matching rests on Year.equals; if years
        // holds three entries and the second equals the probe, i is 1 and that stored entry is
        // returned rather than the probe.
        Year year = new Year(syear);
        int i = getYears().indexOf(year);
        // On a miss the probe itself goes to the object sharer, and the result is cast back to
        // Year.
        if (i < 0) return (Year) getSharedObject(year);
        return getYears().elementAt(i);
    }

    public ClassOutline getClassOutline(String sclass)
    {
        ClassOutline c = new ClassOutline(sclass);
        int i = getClasses().indexOf(c);
        if (i < 0) return (ClassOutline) getSharedObject(c);
        return getClasses().elementAt(i);
    }

    public ClassColumn getClassColumn(String sclass, int col)
    {
        ClassOutline co = getClassOutline(sclass);
        // The column is probed by number with an empty name, inside the outline found above, which
        // may be the sharer's object when the class was not in the list.
        ClassColumn cc = new ClassColumn(co, "", col);
        int i = co.getClassColumns().indexOf(cc);
        if (i < 0) return (ClassColumn) getSharedObject(cc);
        return co.getClassColumns().elementAt(i);
    }

    public Version getVersion(String sversion)
    {
        Version version = new Version(sversion);
        int i = getVersions().indexOf(version);
        if (i < 0) return (Version) getSharedObject(version);
        return getVersions().elementAt(i);
    }

    public Tree getTree(String stree)
    {
        Tree tree = new Tree(stree);
        int i = getTrees().indexOf(tree);
        if (i < 0) return (Tree) getSharedObject(tree);
        return getTrees().elementAt(i);
    }

    public Element getElement(String selement)
    {
        Element element = new Element(selement);
        int i = getElements().indexOf(element);
        if (i < 0) return (Element) getSharedObject(element);
        return getElements().elementAt(i);
    }

    /**
     * Returns the tree level, or a shared instance if the tree doesn't have it.
     * 
     */
    public TreeLevel getTreeLevel(String stree, int lvl)
    {
        Tree tree = getTree(stree);
        // Same pattern one level down: the level number is matched within the resolved tree's own
        // levels list.
        TreeLevel tl = new TreeLevel(tree, lvl);
        int i = tree.getLevels().indexOf(tl);
        if (i < 0) return (TreeLevel) getSharedObject(tl);
        return tree.getLevels().elementAt(i);
    }

    public View getView(String sclass, String sview)
    {
        ClassOutline co = getClassOutline(sclass);
        View view = new View(co, sview);
        int i = co.getViews().indexOf(view);
        if (i < 0) return (View) getSharedObject(view);
        return co.getViews().elementAt(i);
    }

    public ViewColumn getViewColumn(String sclass, String sview, int col)
    {
        View view = getView(sclass, sview);
        // A view column is keyed by its sequence number, so col goes onto the probe before
        // searching the view definition's column list.
        ViewColumn vc = new ViewColumn(view);
        vc.setSeqNo(col);
        int i = view.getViewDefinition().getViewColumns().indexOf(vc);
        if (i < 0) return (ViewColumn) getSharedObject(vc);
        return view.getViewDefinition().getViewColumns().elementAt(i);
    }

    private Object getSharedObject(Object o)
    {
        return objectSharer.getSharedObject(o);
    }

}
