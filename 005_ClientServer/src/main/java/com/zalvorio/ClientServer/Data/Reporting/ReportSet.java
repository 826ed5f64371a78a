package com.zalvorio.ClientServer.Data.Reporting;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * ReportSet contains a set of reports for a user (depending on role).
 * 
 */
public class ReportSet implements Serializable, XMLConvert
{
    private static final long    serialVersionUID          = 50000L;

    private Vector<Report>       reports                   = new Vector<Report>();
    // used for rename and delete as this shows reports visible, but not
    // viewable by user
    private Vector<Report>       nonViewableReports        = new Vector<Report>();

    // whether the user may create reports
    private boolean              canCreateReports          = true;

    private boolean              canChangeReportsNavigator = true;

    /**
     * Starts with an empty-named tree, so this never returns null before a setter replaces it.
     */
    private NavigatorTree        navigatorTree = new NavigatorTree("");

    private ReportDesignerElements reportDesignElements = new ReportDesignerElements();
    /**
     * Stays false until designer elements are assigned through setReportDesignElements.
     */
    private boolean              isDesignerElementsLoaded  = false;
    
    public boolean fromXML(String s)
    {
        return false;
    }

    public String toXML()
    {
        return "";
    }

    public Vector<Report> getReports()
    {
        return reports;
    }

    public void setReports(Vector<Report> reports)
    {
        this.reports = reports;
    }

    public Vector<Report> getNonViewableReports()
    {
        return nonViewableReports;
    }

    public void setNonViewableReports(Vector<Report> nonViewableReports)
    {
        this.nonViewableReports = nonViewableReports;
    }

    public boolean canCreateReports()
    {
        return canCreateReports;
    }

    public void setCanCreateReports(boolean canCreateReports)
    {
        this.canCreateReports = canCreateReports;
    }

    public NavigatorTree getNavigatorTree()
    {
        return navigatorTree;
    }

    public void setNavigatorTree(NavigatorTree navigatorTree)
    {
        this.navigatorTree = navigatorTree;
    }

    public boolean canChangeReportsNavigator()
    {
        return canChangeReportsNavigator;
    }

    public void setCanChangeReportsNavigator(boolean canChangeReportsNavigator)
    {
        this.canChangeReportsNavigator = canChangeReportsNavigator;
    }

    public ReportDesignerElements getReportDesignElements()
    {
        return reportDesignElements;
    }

    public void setReportDesignElements(ReportDesignerElements reportDesignElements)
    {
        this.reportDesignElements = reportDesignElements;
        // Any assignment, even of null or an empty set, marks the designer elements as loaded.
        setDesignerElementLoaded(true);
    }

    public boolean isDesignerElementLoaded()
    {
        return isDesignerElementsLoaded;
    }

    public void setDesignerElementLoaded(boolean isDesignerElementsLoaded)
    {
        this.isDesignerElementsLoaded = isDesignerElementsLoaded;
    }
    
    /**
     * Returns the current year for the report
     * Find the current or a valid default year to use
     */
    public Year getCurrentYear( )
    {
        Vector<Year> lYears = this.getReportDesignElements().getYears();
          
        // When the years list yields no current year, a year named "0000" is returned, so callers
        // never get null.
        Year year = Year.getCurrentYear(lYears);
        if ( year == null)
            year = new Year("0000");
        
        return year;
    }

    /**
     * Returns the current period for this report
     * Find current period from this report control driver classoutline
     */
    public ClassColumn getCurrentPeriod( Report report )
    {
        // Reads the driver class, unlike getRelatedVersions, which reads the column source class.
        ClassOutline co = report.getReportDefinition().getReportControl().getDriverClassOutline();

        ClassColumn currentColumn = co.getCurrentPeriod();

        // A missing current period gives column 0 named "???" on the driver class, not null.
        if ( currentColumn == null )
            currentColumn = new ClassColumn(co,"???",0);  // if not found construct a dummy.
        
        return currentColumn;
    }

    /**
     * Returns the first viewable version, or a blank one if there are none
     */
    public Version getCurrentVersion()
    {
        // Get a list of viewable versions
        Vector< Version > versions = this.getReportDesignElements().getVersions();
    
        // and take the first one (or return a dummy)
        if ( versions.size() > 0 )
            return versions.elementAt(0);
        else
            return new Version("");
    }
    
}
