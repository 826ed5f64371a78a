/*
 * Loads, saves and deletes report definitions for the report designer through named database
 * statements keyed by the report id. getReports lists reports with per-user security and a
 * navigator tree. getReportDesignerElements gathers classes, years, roles, users, elements, trees,
 * versions and views into one set that is cached per session. getReportDefinition clears a
 * Report's definition and refills it section by section, turning stored ids into objects from that
 * cached set; child rows such as ranges, limits, cells and chart rows find their parent by
 * sequence number, so each parent section is read before its children. updateReport calls
 * deleteReport and then inserts every section again, renumbering columns, levels and rows from 0
 * in list order, and can rewrite the report's user and role security.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.General.ScaledGraphic;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportCell;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChartColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChartRow;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnHeader;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnLimitation;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportControl;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistribution;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionPage;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionTarget;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportHeaderFooterElement;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageLayout;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPagePrinting;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRowLimitation;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Data.Reporting.ReportSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResultSet;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Utilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;
import java.util.List;

/**
 * All methods are static and run their named statements on the DBConnection the caller passes in;
 * none of them closes that connection, commits or rolls back, so transaction scope belongs to the
 * caller.
 */
public class ReportingMethodsDesigner
{

    /**
     * Builds the report list for the session's user from REPORT_GETALL. Each row becomes a Report
     * with its comment, folder, last updater and update timestamp, gets its effective security,
     * and is then put in either the viewable or the non-viewable list. Afterwards the create and
     * navigator-change flags are set and a navigator tree is built from the viewable reports only.
     */
    public static ReportSet getReports(Application application, DBConnection connection, Session session) throws Exception
    {
        ReportSet reportSet = new ReportSet();

        User user = session.getUser();

        CoreDatasource ds = application.getCoreDataSource();

        // The three security lists are fetched once, each with a Report that has an empty id, and
        // reused for every row in the loop; getObjectSecurityForUser below is then called per
        // report without a connection.
        ArrayList<ObjectSecurity> userObjectSecurity = ds.getUserObjectTypeSecurity(application, connection, user, new Report(""));
        ArrayList<ObjectSecurity> roleObjectSecurity = ds.getUserRoleObjectTypeSecurity(application, connection, user, new Report(""));
        ObjectSecurity defaultObjectSecurity = ds.getUserDefaultObjectTypeSecurity(application, connection, user, new Report(""));

        DBStatement stmt = connection.createStatement(0, "REPORT_GETALL");
        DBResults results = stmt.execute();
        // The condition re-checks the results object on every pass; a null result or one with no
        // result sets leaves both lists empty, while the create flag, navigator tree and navigator
        // flag are still set after the loop.
        while ((results != null) && (results.getNoResultSets() > 0) && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();

            // Field 0 is the report id; fields 1 to 4 hold comment, folder id, the last updater's
            // user name and the update timestamp, the same layout getReportDefinition reads from
            // REPORT_GETHEADER.
            Report report = new Report(row.getField(0).getSData());

            report.getReportDefinition().getReportControl().setComment(row.getField(1).getSData());

            report.setFolderId(row.getField(2).getIData());

            // The row only carries a user name, so a User with that name and an empty password is
            // passed to getUserNoPassword to obtain the application's user record for that name.
            User uuser = application.getUserNoPassword(new User(row.getField(3).getSData(), ""));
            
            report.getReportDefinition().getReportControl().setWhoLastUpdated(uuser);

            report.getReportDefinition().getReportControl().setWhenLastUpdated(row.getField(4).getTsData());

            // set this report to the reports security
            ObjectSecurity os = ds.getObjectSecurityForUser(user, report, userObjectSecurity, roleObjectSecurity, defaultObjectSecurity);
            // The per-report security combines user, role and default entries gathered before the
            // loop, so reports with no specific entries still get a security object.
            report.setSecurityAccess(os);

            // see if this object is locked by another user/session
            if (application.getLockManager().isObjectLockedByAnotherSession(report, session))
            {
                // give the lock to this user/session
                application.getLockManager().createObjectLock(report, session, false);
            }

            // if this is a viewable report display it
            if (report.isViewable())
            {
                // Every row ends up in exactly one of the two lists, depending on isViewable.
                reportSet.getReports().addElement(report);
            }
            else
            {
                reportSet.getNonViewableReports().addElement(report);
            }
        }

        // see if this user can create new reports
        User duser = application.getUserNoPassword(user);
        // Creation rights are decided from the security returned for a Report with an empty id,
        // not from any single report row read above.
        ObjectSecurity us = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, new Report(""));
        // Both tests must hold: context level 0 at least 6 and major role at most 2. For example
        // level 6 with role 2 allows creation; level 7 with role 3 does not, and level 5 with role
        // 1 does not either.
        if ((us.getContextSecLevel(0) >= 6) && (duser.getMajorRole() <= 2))
        {
            reportSet.setCanCreateReports(true);
        }
        else
        {
            reportSet.setCanCreateReports(false);
        }
        
		// get the navigator tree for reports                
	    Vector<NavigatorObject> nos = new Vector<NavigatorObject>();               
	    // Only the viewable list is copied into the Vector, so non-viewable reports never appear
	    // in the navigator tree.
	    nos.addAll(reportSet.getReports());               
	    NavigatorTree tree = application.getCoreDataSource().getNavigatorTree(application, connection, user, "Report", nos);     
	    reportSet.setNavigatorTree(tree);

        // Changing the navigator uses the same major role limit of 2 as creation but does not look
        // at any security level.
        reportSet.setCanChangeReportsNavigator( (duser.getMajorRole() <= 2) );

        return reportSet;
    }


    /**
     * Returns the designer lookup set for the session, built on the first call and then served
     * from the session cache under the keys reports and designelements. A cache hit hands back the
     * same instance every time, so every caller in the session shares it.
     */
    public static ReportDesignerElements getReportDesignerElements(Application application, DBConnection connection, Session session) throws Exception
    {
    	// check if we already have this set cached
    	ReportDesignerElements elements  = (ReportDesignerElements) application.getSessionManager().getCachedItem(session,"reports","designelements", new ReportDesignerElements());
    	// On a hit none of the datasource calls below run, so classes, elements, trees or versions
    	// changed later in the session are not reflected until the cached item is replaced.
    	if (elements != null)
    		return elements;
    	           
        User user = session.getUser();

        CoreDatasource ds = application.getCoreDataSource();
        elements = new ReportDesignerElements();

        // get the classes and years                 
        ClassSet classSet = ds.getClasses(application, connection, user);
        // Each list is emptied before it is filled, and classes take both the viewable and
        // non-viewable entries, so the set also holds classes the user cannot view; elements,
        // trees and versions below follow the same pattern.
        elements.getClasses().removeAllElements();
        elements.getClasses().addAll(classSet.getClasses());
        elements.getClasses().addAll(classSet.getNonViewableClasses());
        elements.getYears().removeAllElements();
        elements.getYears().addAll(classSet.getAllYears());
        
        elements.getAllRoles().removeAllElements();
        elements.getAllRoles().addAll(classSet.getAllRoles());
        
        elements.getAllUsers().removeAllElements();
        elements.getAllUsers().addAll(classSet.getAllUsers());
        
        elements.getUserRoles().removeAllElements();
        elements.getUserRoles().addAll(classSet.getUserRoles());
        
	    elements.setDefaultRoleSecurityReports(application.getCoreDataSource().getRoleDefaultsByType(application, connection, new Report("<Default>")));

        // get the elements                                                        
        ElementSet elementSet = ds.getElements(application, connection, user);
        // Elements are gathered the same way as classes: viewable entries first, then non-viewable
        // ones.
        elements.getElements().removeAllElements();
        elements.getElements().addAll(elementSet.getElements());
        elements.getElements().addAll(elementSet.getNonViewableElements());

        // get the trees                                                           
        TreeSet treeSet = ds.getTrees(application, connection, user);
        // Trees are collected before the sharer loop below, which needs them to register each
        // tree's levels.
        elements.getTrees().removeAllElements();
        elements.getTrees().addAll(treeSet.getTrees());
        elements.getTrees().addAll(treeSet.getNonViewableTrees());

        // get the versions                                                        
        VersionSet versionSet = ds.getVersions(application, connection, user, classSet);
        // getVersions receives the ClassSet fetched above, so the class query has to run before
        // this one.
        elements.getVersions().removeAllElements();
        elements.getVersions().addAll(versionSet.getVersions());
        elements.getVersions().addAll(versionSet.getNonViewableVersions());

        // share objects with each other                                          
        ObjectSharer objectSharer = new ObjectSharer();
        // One ObjectSharer first receives class columns, versions, years, trees, elements and tree
        // levels; only after all of these are registered is the same sharer passed to getViews for
        // each class, so new shared objects must be added before the view loop.
        for (ClassOutline co : elements.getClasses())
        {
            objectSharer.addSharedObjects(co.getClassColumns());
        }

        objectSharer.addSharedObjects(elements.getVersions());
        objectSharer.addSharedObjects(elements.getYears());
        objectSharer.addSharedObjects(elements.getTrees());
        objectSharer.addSharedObjects(elements.getElements());

        // accommodate the trees and their levels                                 
        for (Tree t : elements.getTrees())
        {
            // Tree levels are registered separately per tree because the trees list itself only
            // registers the Tree objects.
            objectSharer.addSharedObjects(t.getLevels());
        }

        // get the views for the classes                                          
        for (ClassOutline co : elements.getClasses())
        {
            // Views are loaded into each ClassOutline with the flag true and the shared sharer;
            // getReportDefinition later reads them back through getViews() on the class.
            ds.getViews(application, connection, user, co, true, objectSharer);
        }
        
        // add to cache
        application.getSessionManager().addCachedItem(session, "reports", "designelements",elements); 

        // The set is cached only after it is fully built, so if any datasource call above throws,
        // nothing is cached and the next call starts over.
        return elements;
    }


    /**
     * Runs REPORT_GETHEADER for the report id and returns true only when the first result set
     * holds at least one row; a null result or a result with no result sets counts as not
     * existing.
     */
    public static boolean isReportExisting(Application application, DBConnection connection, Report report) throws Exception
    {
        DBStatement stmt = connection.createStatement(0, "REPORT_GETHEADER");

        stmt.addParameter(report.getReportId());

        DBResults results = stmt.execute();
        if ((results != null) && (results.getNoResultSets() > 0))
        {
            if (results.getResultSet(0).hasMoreRows())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }


    // this convenience method will return the rows for a specific stored procedure being passed in.
    // all stored procedures in the report logic assume that the report id will be a passable
    // parameter.
    private static DBResultSet getRowsForReportElement(DBConnection connection, Report report, String statement) throws Exception
    {
        // Passes -1, so the statement keeps its default cache size.
        return getRowsForReportElement( connection, report, statement, -1);
    }

    // As getRowsForReportElement but a non-negative cacheSizeOverride sets the cache size to 0
    private static DBResultSet getRowsForReportElement(DBConnection connection, Report report, String statement, int cacheSizeOverride) throws Exception
    {
        // The report id is always the only bound parameter and only result set 0 is returned, so
        // statements used here must take exactly that parameter and put their rows in the first
        // result set.
        DBStatement stmt = connection.createStatement(0, statement);
        stmt.addParameter(report.getReportId());
        if (cacheSizeOverride >= 0)
        	stmt.getExObject().setCacheSize(0);
        return stmt.execute().getResultSet(0);
    }


    /**
     * Refills report's definition in place from a series of statements that all take the report
     * id. Sections are read in dependency order: levels before their ranges and rows, rows before
     * row ranges and limits, limits before limit ranges, columns before headers and limits,
     * levels, rows and columns before cells, pages before targets, and charts before chart rows
     * and columns. Child rows whose parent cannot be found are skipped, except for cells.
     */
    public static void getReportDefinition(Application application, DBConnection connection, Session session, Report report) throws Exception
    {
        User user = session.getUser();

        // Because of this early return, a report with no header row keeps whatever definition the
        // caller passed in; nothing is cleared.
        if (!isReportExisting(application, connection, report))
        {
            return;
        }

        // first clear out any current stuff                                      

        report.getReportDefinition().getReportColumns().clear();
        // Clearing every collection first means loading twice into the same Report does not
        // duplicate entries; scalar settings are not reset and only change where a row is found,
        // and the column header height array is left as it is.
        report.getReportDefinition().getReportCells().clear();
        report.getReportDefinition().getReportLevels().clear();
        report.getReportDefinition().getReportPage().getHeaderFooterElements().clear();
        report.getReportDefinition().getReportPage().getReportPageSelection().getElementRanges().clear();
        report.getReportDefinition().getReportPage().getReportPageSelection().getStaticElementItemSelections().clear();
        report.getReportDefinition().getReportPage().getReportPageSelection().getStaticElementRelatedItemSelections().clear();
        report.getReportDefinition().getReportPage().getReportPageSelection().getStaticTreeNodeSelections().clear();
        report.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeElementItemSelections().clear();
        report.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeRelatedElementItemSelections().clear();
        report.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeTreeNodeSelections().clear();
        report.getReportDefinition().getReportDistribution().getPages().clear();
        report.getReportDefinition().getReportDistribution().getTargets().clear();
        report.getReportDefinition().getReportCharts().clear();

        // get all the common elements used in report definition                  
        ReportDesignerElements rde = getReportDesignerElements(application, connection, session);

        DBResultSet resultSet = getRowsForReportElement(connection, report, "REPORT_GETHEADER");
        // Same field layout as getReports; if several rows came back, the values of the last one
        // are kept.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            report.getReportDefinition().getReportControl().setComment(row.getField(1).getSData());
            report.setFolderId(row.getField(2).getIData());

            User xuser = application.getUserNoPassword(new User(row.getField(3).getSData(), ""));
            report.getReportDefinition().getReportControl().setWhoLastUpdated(xuser);

            report.getReportDefinition().getReportControl().setWhenLastUpdated(row.getField(4).getTsData());
        }

        // set this report to the reports security
        CoreDatasource ds = application.getCoreDataSource();
        // Security is resolved the same way as in getReports; the per-user and per-role lists
        // loaded next are what updateReport writes back when its security flag is true.
        ArrayList<ObjectSecurity> userObjectSecurity = ds.getUserObjectTypeSecurity(application, connection, user, new Report(""));
        ArrayList<ObjectSecurity> roleObjectSecurity = ds.getUserRoleObjectTypeSecurity(application, connection, user, new Report(""));
        ObjectSecurity defaultObjectSecurity = ds.getUserDefaultObjectTypeSecurity(application, connection, user, new Report(""));

        ObjectSecurity os = ds.getObjectSecurityForUser(user, report, userObjectSecurity, roleObjectSecurity, defaultObjectSecurity);
        report.setSecurityAccess(os);
        
        Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, report);
        report.setUserSecurity(vuos);
        
        Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, report);
        report.setRoleSecurity(vros);

        // report control                                                         
        ReportControl control = report.getReportDefinition().getReportControl();
        // The control section must be read before the columns, because columns with a blank view
        // or class fall back to the column source view and class set here.
        resultSet = getRowsForReportElement(connection, report, "REPORT_CONTROL_GET");
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            control.setNegativesAsBrackets(row.getField(1).getBoolData());
            control.setVerticalGrid(row.getField(2).getBoolData());
            control.setHorizontalGrid(row.getField(3).getBoolData());
            control.setRounding(row.getField(4).getBoolData());
            control.setRoundingFactor(row.getField(5).getIData());
            control.setRoundingNoDecimals(row.getField(6).getIData());
            control.setColumnSourceType(row.getField(7).getIData());
            // Field 8 is the column source class id, turned into a ClassOutline through the
            // designer set.
            control.setColumnSourceClassOutline(rde.getClassOutline(row.getField(8).getSData()));
            
            // The view's class comes from field 9 and may differ from the column source class in
            // field 8. A View probe built from that class and the view id in field 10 is replaced
            // by the matching instance from the class's loaded views when indexOf finds one;
            // otherwise the probe itself is stored.
            ClassOutline vco = rde.getClassOutline(row.getField(9).getSData());
            
            View view =  new View(vco, row.getField(10).getSData());
            int i = vco.getViews().indexOf(view);
            if (i >= 0)
            	view = vco.getViews().elementAt(i);
            control.setColumnSourceView(view);

            control.setLastDateRun(row.getField(11).getTsData());
            // getFontAndColor reads a block starting at field 12; the next field read here is 21,
            // so fields 12 to 20 belong to that block.
            control.setStdFontAndColor(Utilities.getFontAndColor(row, 12));
            control.setOverrideDefaultFontColor(row.getField(21).getBoolData());
            // One character encodes both drop flags: Y sets only dropEmptyRows, C sets both
            // dropEmptyRows and dropEmptyConsolidatedRows, and N or any other value clears both.
            // updateReport writes C only when both flags are set.
            String dropEmptyRows = row.getField(22).getSData();  
            control.setDropEmptyRows((dropEmptyRows.equalsIgnoreCase("Y") || dropEmptyRows.equalsIgnoreCase("C")));
            control.setDropEmptyConsolidatedRows(dropEmptyRows.equals("C"));
        }

        // report page - layout                                                   
        ReportPageLayout pageLayout = report.getReportDefinition().getReportPage().getReportPageLayout();
        // Notes year and notes version come back as ids in fields 6 and 8 and are turned into
        // objects through the designer set; the other fields are copied as they are.
        resultSet = getRowsForReportElement(connection, report, "REPORT_PAGE_LAYOUT_GET");
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            pageLayout.setHeaderHeight(row.getField(1).getIData());
            pageLayout.setFooterHeight(row.getField(2).getIData());
            pageLayout.setDisplayNotes(row.getField(3).getBoolData());
            pageLayout.setAllNotesYears(row.getField(4).getBoolData());
            pageLayout.setRunTimeNotesYear(row.getField(5).getBoolData());
            pageLayout.setNotesYear(rde.getYear(row.getField(6).getSData()));
            pageLayout.setRunTimeNotesVersion(row.getField(7).getBoolData());
            pageLayout.setNotesVersion(rde.getVersion(row.getField(8).getSData()));
            pageLayout.setDisplayNotesAbove(row.getField(9).getBoolData());
            pageLayout.setPageTitleOption(row.getField(10).getIData());
            pageLayout.setTitleMask(row.getField(11).getSData());
            pageLayout.setPageBreakForNotes(row.getField(12).getBoolData());
            pageLayout.setDisplayCharts(row.getField(13).getBoolData());
            pageLayout.setDisplayChartsAbove(row.getField(14).getBoolData());
            pageLayout.setPageBreakForCharts(row.getField(15).getBoolData());
            pageLayout.setChartWidth(row.getField(16).getIData());
            pageLayout.setChartHeight(row.getField(17).getIData());
            pageLayout.setNoChartsPerRow(row.getField(18).getIData());
            pageLayout.setChartToExcelAsImages(row.getField(19).getBoolData());
            pageLayout.setNoFixedColumns(row.getField(20).getIData());
        }

        // report page - column headers                                            
        resultSet = getRowsForReportElement(connection, report, "REPORT_PAGE_COL_HDRS_GET");
        // Each row fills one slot of the fixed-length column header height array, selected by the
        // sequence number in field 1.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            int seqNo = row.getField(1).getIData();
            // Numbers outside 0 to length-1 are ignored, and slots with no row keep their earlier
            // value because the array is not cleared above.
            if ( (seqNo >= 0) && (seqNo < pageLayout.getColumnHeaderHeights().length) )
            {
                pageLayout.getColumnHeaderHeights()[seqNo] = row.getField(2).getIData();
            }
        }

        // report page - printing                                                  
        ReportPagePrinting pagePrinting = report.getReportDefinition().getReportPage().getReportPagePrinting();
        // Page printing is one row per report; fields 1 to 13 map to page break option, fit flags,
        // orientation, automatic print and distribution, margin unit, four margins, horizontal
        // alignment and note stretching.
        resultSet = getRowsForReportElement(connection, report, "REPORT_PAGE_PRINTING_GET");
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            pagePrinting.setPageBreakOption(row.getField(1).getIData());
            pagePrinting.setFitWidthToPage(row.getField(2).getBoolData());
            pagePrinting.setFitHeightToPage(row.getField(3).getBoolData());
            pagePrinting.setDefaultOrientation(row.getField(4).getIData());
            pagePrinting.setPrintAutomatically(row.getField(5).getBoolData());
            pagePrinting.setDistributeAutomatically(row.getField(6).getBoolData());
            pagePrinting.setMarginUnit(row.getField(7).getIData());
            // updateReport writes getMarginsInches() in the order 1, 0, 3, 2 into consecutive
            // parameters; reading fields 9, 8, 11, 10 restores the order 0, 1, 2, 3 when the
            // stored columns follow that insert order, with 0 as the first argument.
            pagePrinting.setMargins(0, (float) row.getField(9).getFData(), (float) row.getField(8).getFData(), (float) row.getField(11).getFData(),
                    (float) row.getField(10).getFData());
            pagePrinting.setHorzAlignment(row.getField(12).getIData());
            pagePrinting.setStretchNotesAcrossPage(row.getField(13).getBoolData());
        }

        // report page - headers and footers                                       
        resultSet = getRowsForReportElement(connection, report, "REPORT_PAGE_HDR_FTRS_GET", 0);
        // This is the only read that passes a cache-size override, and it returns the graphic
        // bytes in field 8.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            // Each element is added to the page list before its fields are set. The stored
            // sequence number in field 1 is not read, so list order follows the result set, and
            // updateReport numbers the elements again from 0 on save.
            ReportHeaderFooterElement hf = new ReportHeaderFooterElement(report.getReportDefinition().getReportPage());
            report.getReportDefinition().getReportPage().getHeaderFooterElements().addElement(hf);
            hf.setLocation(row.getField(2).getIData());
            hf.setType(row.getField(3).getIData());
            hf.setPosition(new Point(row.getField(4).getIData(), row.getField(5).getIData()));
            hf.setHorizontalAligmnent(row.getField(6).getIData());
            hf.setText(row.getField(7).getSData());
            // The graphic is rebuilt from the raw bytes in field 8 with the scale from field 9,
            // matching the BLOB and scale written by updateReport.
            hf.setGraphic(new ScaledGraphic(row.getField(8).getBData()));
            hf.getGraphic().setScale((float) row.getField(9).getFData());
            hf.setFontAndColor(Utilities.getFontAndColor(row, 10));
        }

        // report page - selection                                                 
        ReportPageSelection pageSelection = report.getReportDefinition().getReportPage().getReportPageSelection();
        // Selection settings are one row per report; element, base, related and tree element ids
        // in fields 3 and 5 to 7 are all turned into objects through the designer set.
        resultSet = getRowsForReportElement(connection, report, "REPORT_PAGE_SELECTION_GET");
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            pageSelection.setRunTimeSelection(row.getField(1).getBoolData());
            pageSelection.setSelectionType(row.getField(2).getIData());
            pageSelection.setElement(rde.getElement(row.getField(3).getSData()));
            pageSelection.setLimitElementRange(row.getField(4).getBoolData());
            pageSelection.setBaseElement(rde.getElement(row.getField(5).getSData()));
            pageSelection.setRelatedElement(rde.getElement(row.getField(6).getSData()));
            pageSelection.setTreeElement(rde.getElement(row.getField(7).getSData()));
            pageSelection.setTree(rde.getTree(row.getField(8).getSData()));
            pageSelection.setShowOnlyNodes(row.getField(9).getBoolData());
            pageSelection.setShowOnlyViewableNodes(row.getField(10).getBoolData());
            pageSelection.setShowOneLevelOnly(row.getField(11).getBoolData());
            // Both tree levels are looked up by the tree id of the tree set from field 8 two lines
            // earlier, so setTree must run before them; fields 12 and 14 hold only level numbers.
            TreeLevel treeLevel = rde.getTreeLevel(pageSelection.getTree().getTreeId(), row.getField(12).getIData());
            pageSelection.setShowTreeLevelOnly(treeLevel);
            pageSelection.setAllowSelectionsBelowLevelOnly(row.getField(13).getBoolData());
            TreeLevel btreeLevel = rde.getTreeLevel(pageSelection.getTree().getTreeId(), row.getField(14).getIData());
            pageSelection.setAllowSelectionBelowLevel(btreeLevel);
            pageSelection.setInitialExpandState(row.getField(15).getIData());
        }

        // report page - selection - element ranges                                
        resultSet = getRowsForReportElement(connection, report, "REPORT_PAGE_SELECTION_ELEMENT_RGS_GET");
        // Each range is added before its fields are set; the sort after the loop orders them by
        // Range's natural ordering.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            Range range = new Range();
            pageSelection.getElementRanges().add(range);
            range.setSeqNo(row.getField(1).getIData());
            range.setWildCard(row.getField(2).getSData());
            range.setFromRange(row.getField(3).getSData());
            range.setToRange(row.getField(4).getSData());
            range.setNatAccountType(row.getField(5).getSData());
        }
        // updateReport writes ranges in list order with numbers 0, 1, 2..., so a sorted list saves
        // back in the same order.
        Collections.sort(pageSelection.getElementRanges());

        // report page - selection - static element items                          
        resultSet = getRowsForReportElement(connection, report, "REPORT_PAGE_SELECTION_ST_ELE_ITEMS_GET");
        // Static items store no sequence number; each is an element (field 1) plus an item key
        // (field 2), and the sort after the loop fixes their order.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ElementItem elementItem = new ElementItem(rde.getElement(row.getField(1).getSData()), row.getField(2).getSData());
            report.getReportDefinition().getReportPage().getReportPageSelection().getStaticElementItemSelections().add(elementItem);
        }
        Collections.sort(report.getReportDefinition().getReportPage().getReportPageSelection().getStaticElementItemSelections());

        // report page - selection - static element related items                  
        resultSet = getRowsForReportElement(connection, report, "REPORT_PAGE_SELECTION_ST_REL_ELE_ITEMS_GET");
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            // Related items use the same two-field layout as the static element items above and
            // are sorted the same way.
            ElementItem elementItem = new ElementItem(rde.getElement(row.getField(1).getSData()), row.getField(2).getSData());
            report.getReportDefinition().getReportPage().getReportPageSelection().getStaticElementRelatedItemSelections().add(elementItem);
        }
        Collections.sort(report.getReportDefinition().getReportPage().getReportPageSelection().getStaticElementRelatedItemSelections());

        // report page - selection - static tree nodes                             
        resultSet = getRowsForReportElement(connection, report, "REPORT_PAGE_SELECTION_ST_NODES_GET");
        // Static tree nodes are identified by tree id (field 1) and node unique id (field 2).
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            // The element item from fields 4 and 5 is attached whether or not the element-item
            // flag in field 3 is true.
            TreeNode node = new TreeNode(rde.getTree(row.getField(1).getSData()), row.getField(2).getIData());
            node.setIsElementItem(row.getField(3).getBoolData());
            ElementItem elementItem = new ElementItem(rde.getElement(row.getField(4).getSData()), row.getField(5).getSData());
            node.setElementItem(elementItem);
            report.getReportDefinition().getReportPage().getReportPageSelection().getStaticTreeNodeSelections().add(node);
        }
        Collections.sort(report.getReportDefinition().getReportPage().getReportPageSelection().getStaticTreeNodeSelections());

        // report levels                                                           
        resultSet = getRowsForReportElement(connection, report, "REPORT_LEVELS_GET");
        // Each level is created from its sequence number in field 1 and added to the list before
        // its other fields are set.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportLevel level = new ReportLevel(report.getReportDefinition(), row.getField(1).getIData());
            report.getReportDefinition().getReportLevels().add(level);
            level.setType(row.getField(2).getIData());
            level.setElement(rde.getElement(row.getField(3).getSData()));
            // The tree level is looked up from the tree id in field 4 and the level number in
            // field 5.
            TreeLevel tl = rde.getTreeLevel(row.getField(4).getSData(), row.getField(5).getIData());
            level.setTreeLevel(tl);
            level.setBaseElement(rde.getElement(row.getField(6).getSData()));
            // setPivot is only called when the flag is true; a false flag leaves the level as
            // constructed.
            if (row.getField(7).getBoolData())
            {
                level.setPivot();
            }
            level.setReverseDisplayedSign(row.getField(8).getBoolData());
            level.setDisplayZeros(row.getField(9).getBoolData());
            level.setAutoTotal(row.getField(10).getBoolData());
            level.setAutoExpand(row.getField(11).getBoolData());
            level.setSingleRow(row.getField(12).getBoolData());
            // Title and sort options share one stored value written as title + 10 * sort. Both
            // start at 0; 0-2 give title with sort 0, 10-12 give title minus 10 with sort 1, 20-22
            // give title minus 20 with sort 2. For example 21 gives title 1 and sort 2, and a
            // value such as 15 leaves both at 0.
            int titleAndSortOption = row.getField(13).getIData();
            level.setTitleOption(0);
            level.setSortOption(0);
            if ((titleAndSortOption >= 0) && (titleAndSortOption <= 2))
            {
                level.setTitleOption(titleAndSortOption);
                level.setSortOption(0);
            }
            if ((titleAndSortOption >= 10) && (titleAndSortOption <= 12))
            {
                level.setTitleOption(titleAndSortOption - 10);
                level.setSortOption(1);
            }

            if ((titleAndSortOption >= 20) && (titleAndSortOption <= 22))
            {
                level.setTitleOption(titleAndSortOption - 20);
                level.setSortOption(2);
            }
            level.setMask(row.getField(14).getSData());
            level.setTitleAlignment(row.getField(15).getIData());
            level.setLimitRange(row.getField(16).getBoolData());
            level.setLimitOperation(row.getField(17).getIData());
            level.setFontFromColumn(row.getField(18).getBoolData());
            level.setFontColorFromColumn(row.getField(19).getBoolData());
            level.setBackgroundColorFromColumn(row.getField(20).getBoolData());
            // The font and colour block starts at field 21; the next field read is 30, so fields
            // 21 to 29 belong to it.
            level.setFontAndColor(Utilities.getFontAndColor(row, 21));
            level.setNoDecimalsFromColumn(row.getField(30).getBoolData());
            level.setNoDecimals(row.getField(31).getIData());
            level.setCurrSymbolFromColumn(row.getField(32).getBoolData());
            level.setCurrencySymbol(row.getField(33).getSData());
            level.setLevelHeight(row.getField(34).getIData());
        }
        // Levels are sorted once all are loaded; later lookups use indexOf, so this sort sets list
        // order, which updateReport turns into sequence numbers 0, 1, 2....
        Collections.sort(report.getReportDefinition().getReportLevels());

        // report levels - ranges                                                  
        resultSet = getRowsForReportElement(connection, report, "REPORT_LEVEL_RANGES_GET");
        // Level ranges find their level by a probe ReportLevel built from the stored sequence
        // number and matched with indexOf, so they depend on ReportLevel equality; rows naming an
        // unknown level are skipped.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportLevel level = new ReportLevel(report.getReportDefinition(), row.getField(1).getIData());
            int i = report.getReportDefinition().getReportLevels().indexOf(level);
            if (i < 0)
            {
                continue;
            }
            level = report.getReportDefinition().getReportLevels().elementAt(i);

            Range range = new Range();
            // The range is attached before its fields are set; level ranges are sorted in the loop
            // after the rows are read.
            level.getElementRanges().add(range);
            range.setSeqNo(row.getField(2).getIData());
            range.setWildCard(row.getField(3).getSData());
            range.setFromRange(row.getField(4).getSData());
            range.setToRange(row.getField(5).getSData());
            range.setNatAccountType(row.getField(6).getSData());
        }

        // report rows                                                            
        resultSet = getRowsForReportElement(connection, report, "REPORT_ROWS_GET");
        // Rows locate their level with the same indexOf probe as level ranges and are skipped when
        // the level does not exist.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportLevel level = new ReportLevel(report.getReportDefinition(), row.getField(1).getIData());
            int i = report.getReportDefinition().getReportLevels().indexOf(level);
            if (i < 0)
            {
                continue;
            }
            level = report.getReportDefinition().getReportLevels().elementAt(i);

            // Rows are appended in result-set order; they are sorted per level only after all rows
            // are read, before the row ranges and limits below need them.
            ReportRow reportRow = new ReportRow(level, row.getField(2).getIData());
            level.getRows().addElement(reportRow);
            reportRow.setRowType(row.getField(3).getIData());
            reportRow.setLimitRange(row.getField(4).getBoolData());
            reportRow.setLimitOperation(row.getField(5).getIData());
            reportRow.setOverrideColFormula(row.getField(6).getBoolData());
            reportRow.setFormula(row.getField(7).getSData());
            reportRow.setRowTitle(row.getField(8).getSData());
            reportRow.setMask(row.getField(9).getSData());
            reportRow.setTitleAlignment(row.getField(10).getIData());
            reportRow.setFontFromColumn(row.getField(11).getBoolData());
            reportRow.setFontColorFromColumn(row.getField(12).getBoolData());
            reportRow.setBackgroundColorFromColumn(row.getField(13).getBoolData());
            // The row's font and colour block starts at field 14; the next field read is 23, so
            // fields 14 to 22 belong to it.
            reportRow.setFontAndColor(Utilities.getFontAndColor(row, 14));
            reportRow.setNoDecimalsFromColumn(row.getField(23).getBoolData());
            reportRow.setNoDecimals(row.getField(24).getIData());
            reportRow.setCurrSymbolFromColumn(row.getField(25).getBoolData());
            reportRow.setCurrencySymbol(row.getField(26).getSData());
            reportRow.setReverseDisplayedSign(row.getField(27).getBoolData());
            reportRow.setUnderscore(row.getField(28).getBoolData());
            reportRow.setOverscore(row.getField(29).getBoolData());
            reportRow.setDoubleUnderscore(row.getField(30).getBoolData());
            reportRow.setRowHeight(row.getField(31).getIData());
            reportRow.setPageBreakOption(row.getField(32).getIData());
            reportRow.setLimited(row.getField(33).getBoolData());
        }

        // sort the report rows now that all are done                             
        for (ReportLevel level : report.getReportDefinition().getReportLevels())
        {
            // This sort must come before row ranges and row limits are read, because those loops
            // find a row with Collections.binarySearch, which gives correct results only on a list
            // sorted by the same natural ordering.
            Collections.sort(level.getElementRanges());
            Collections.sort(level.getRows());
        }

        // report row ranges                                                      
        resultSet = getRowsForReportElement(connection, report, "REPORT_ROW_RANGES_GET");
        // Row ranges need both the level (field 1) and the row (field 2) to exist; a missing one
        // skips the range.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportLevel level = new ReportLevel(report.getReportDefinition(), row.getField(1).getIData());
            int i = report.getReportDefinition().getReportLevels().indexOf(level);
            if (i < 0)
            {
                continue;
            }
            level = report.getReportDefinition().getReportLevels().elementAt(i);

            ReportRow reportRow = new ReportRow(level, row.getField(2).getIData());
            // binarySearch on the raw List uses ReportRow's natural ordering; a negative result
            // means no row matched this sequence number, and the range is dropped.
            i = Collections.binarySearch((List)level.getRows(), reportRow);
            if (i < 0)
            {
                continue;
            }
            reportRow = level.getRows().elementAt(i);

            Range range = new Range();
            reportRow.getElementRanges().add(range);
            range.setSeqNo(row.getField(3).getIData());
            range.setWildCard(row.getField(4).getSData());
            range.setFromRange(row.getField(5).getSData());
            range.setToRange(row.getField(6).getSData());
            range.setNatAccountType(row.getField(7).getSData());
        }

        // report row limits                                                      
        resultSet = getRowsForReportElement(connection, report, "REPORT_ROW_LIMITS_GET");
        // Row limits locate level and row the same way as row ranges.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportLevel level = new ReportLevel(report.getReportDefinition(), row.getField(1).getIData());
            int i = report.getReportDefinition().getReportLevels().indexOf(level);
            if (i < 0)
            {
                continue;
            }
            level = report.getReportDefinition().getReportLevels().elementAt(i);

            ReportRow reportRow = new ReportRow(level, row.getField(2).getIData());
            i = Collections.binarySearch((List)level.getRows(), reportRow);
            if (i < 0)
            {
                continue;
            }
            reportRow = level.getRows().elementAt(i);

            // Limitation fields are type (4), element (5), base element (6) and a tree level from
            // tree id (7) and level number (8).
            ReportRowLimitation limit = new ReportRowLimitation(reportRow, row.getField(4).getIData(), rde.getElement(row.getField(5).getSData()),
                    rde.getElement(row.getField(6).getSData()), rde.getTreeLevel(row.getField(7).getSData(), row.getField(8).getIData()));
            // The limit's own sequence number comes from field 3; the limit-range loop below
            // matches ranges to limits on this number.
            limit.setSeqNo(row.getField(3).getIData());

            reportRow.getLimits().add(limit);
        }

        // report row limit ranges                                                
        resultSet = getRowsForReportElement(connection, report, "REPORT_ROW_LIMIT_RANGES_GET");
        // Row limit ranges first locate level and row like the loops above, then the limit within
        // that row.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportLevel level = new ReportLevel(report.getReportDefinition(), row.getField(1).getIData());
            int i = report.getReportDefinition().getReportLevels().indexOf(level);
            if (i < 0)
            {
                continue;
            }
            level = report.getReportDefinition().getReportLevels().elementAt(i);

            ReportRow reportRow = new ReportRow(level, row.getField(2).getIData());
            i = Collections.binarySearch((List)level.getRows(), reportRow);
            if (i < 0)
            {
                continue;
            }
            reportRow = level.getRows().elementAt(i);

            // The limit is found by a linear scan for the sequence number in field 3; a range
            // whose limit was not loaded is dropped without error.
            ReportRowLimitation limit = null;
            for (ReportRowLimitation elimit : reportRow.getLimits())
            {
                if (elimit.getSeqNo() == row.getField(3).getIData())
                {
                    limit = elimit;
                    break;
                }
            }
            if (limit != null)
            {
                Range range = new Range();
                limit.getRanges().add(range);

                range.setSeqNo(row.getField(4).getIData());
                range.setWildCard(row.getField(5).getSData());
                range.setFromRange(row.getField(6).getSData());
                range.setToRange(row.getField(7).getSData());
                range.setNatAccountType(row.getField(8).getSData());
            }
        }

        // report columns                                                         
        resultSet = getRowsForReportElement(connection, report, "REPORT_COLUMNS_GET");
        // Columns are created from the report definition and added before their fields are set;
        // the sequence number in field 1 is what headers, limits, cells and chart columns match on
        // later.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportColumn reportColumn = new ReportColumn(report.getReportDefinition());
            report.getReportDefinition().getReportColumns().add(reportColumn);
            reportColumn.setSeqNo(row.getField(1).getIData());
            reportColumn.setColumnType(row.getField(2).getIData());
            reportColumn.setVersion(rde.getVersion(row.getField(3).getSData()));
            reportColumn.setRunTimeVersion(row.getField(4).getBoolData());
            reportColumn.setYear(rde.getYear(row.getField(5).getSData()));
            reportColumn.setRunTimeYear(row.getField(6).getBoolData());
            reportColumn.setYearOffset(row.getField(7).getIData());
            // The view column is resolved from class id (8), view id (9) and column number (10).
            reportColumn.setViewColumn(rde.getViewColumn(row.getField(8).getSData(), row.getField(9).getSData(), row.getField(10).getIData()));
            // A view id that is blank after trimming means the column uses the report-level column
            // source view set in the control section.
            if (reportColumn.getViewColumn().getView().getViewId().trim().length() == 0)
            {
                /* use the report level setting */
                reportColumn.getViewColumn().setView(report.getReportDefinition().getReportControl().getColumnSourceView());
            }
            reportColumn.setClassColumn(rde.getClassColumn(row.getField(11).getSData(), row.getField(12).getIData()));
            // Likewise a blank class id after trimming makes the class column use the report-level
            // column source class.
            if (reportColumn.getClassColumn().getClassOutline().getClassId().trim().length() == 0)
            {
                /* use the report level setting */
                reportColumn.getClassColumn().setClassOutline(report.getReportDefinition().getReportControl().getColumnSourceClassOutline());
            }
            reportColumn.setRunTimePeriod(row.getField(13).getBoolData());
            reportColumn.setYearToDate(row.getField(14).getBoolData());
            reportColumn.setRollup(row.getField(15).getBoolData());
            // The rollup tree node is built from tree id (16) and node id (17) only when the
            // rollup flag is set; otherwise those fields are not read and the column keeps
            // whatever node it had.
            if (reportColumn.isRollup())
            {
                Tree tree = rde.getTree(row.getField(16).getSData());
                TreeNode treeNode = new TreeNode(tree, row.getField(17).getIData());
                application.getCoreDataSource().isTreeNodeExisting(application, connection, treeNode, true);
                reportColumn.setRollupTreeNode(treeNode);
            }
            reportColumn.setPeriodOffset(row.getField(18).getIData());
            reportColumn.setUseAlternativeClass(row.getField(19).getBoolData());
            reportColumn.setAlternativeClass(rde.getClassOutline(row.getField(20).getSData()));
            reportColumn.setFormula(row.getField(21).getSData());
            reportColumn.setVerticalPercentage(row.getField(22).getBoolData());
            // The base row is identified by level number (23) and row number (24). If the level or
            // row is not found, the column keeps the freshly built probe row, which belongs to no
            // level's list.
            if (reportColumn.isVerticalPercentage())
            {
                ReportLevel baseRowLevel = new ReportLevel(report.getReportDefinition(), row.getField(23).getIData());
                ReportRow baseRow = new ReportRow(baseRowLevel, row.getField(24).getIData());
                int i = report.getReportDefinition().getReportLevels().indexOf(baseRowLevel);
                if (i >= 0)
                {
                    baseRowLevel = report.getReportDefinition().getReportLevels().elementAt(i);
                    i = baseRowLevel.getRows().indexOf(baseRow);
                    if (i >= 0)
                    {
                        baseRow = baseRowLevel.getRows().elementAt(i);
                    }
                }
                reportColumn.setBaseRow(baseRow);
            }
            reportColumn.setLookupType(row.getField(25).getIData());
            reportColumn.setLookupClass(rde.getClassOutline(row.getField(26).getSData()));
            reportColumn.setLookupElement(rde.getElement(row.getField(27).getSData()));
            reportColumn.setLookupClassColumn(rde.getClassColumn(row.getField(28).getSData(), row.getField(29).getIData()));
            reportColumn.setLookupRunTimeVersion(row.getField(30).getBoolData());
            reportColumn.setLookupVersion(rde.getVersion(row.getField(31).getSData()));
            reportColumn.setLookupRunTimeYear(row.getField(32).getBoolData());
            reportColumn.setLookupYearOffset(row.getField(33).getIData());
            reportColumn.setLookupYear(rde.getYear(row.getField(34).getSData()));
            reportColumn.setTreeElementRelationship(rde.getElement(row.getField(35).getSData()));
            reportColumn.setRelationshipTree(rde.getTree(row.getField(36).getSData()));
            reportColumn.setLowestLevel(row.getField(37).getBoolData());
            // The relationship tree level is looked up with the id of the tree set on the line
            // above, so that line must come first.
            reportColumn.setRelationshipTreeLevel(rde.getTreeLevel(reportColumn.getRelationshipTree().getTreeId(), row.getField(38).getIData()));
            reportColumn.setBaseElement(rde.getElement(row.getField(39).getSData()));
            reportColumn.setRelatedElement(rde.getElement(row.getField(40).getSData()));
            reportColumn.setLimited(row.getField(41).getBoolData());
            reportColumn.setLimitOperation(row.getField(42).getIData());
            // header alignment, sort option and relationship display option are packed into one value
            int headerAlignment = row.getField(43).getIData();
            // Defaults before decoding are alignment 2, sort option 0 and relationship display
            // option 0; a negative stored value leaves all three at these defaults.
            reportColumn.setHeaderAlignment(2);
            reportColumn.setSortOption(0);
            reportColumn.setRelationshipDisplayOption(0);

            // Values 0 to 99 use a decimal scheme: 0-9 give alignment with sort 0, 10-19 give
            // alignment minus 10 with sort 1, 20-99 give alignment minus 20 with sort 2. For
            // example 14 gives alignment 4 and sort 1; relationship display stays 0 throughout
            // this range.
            if ((headerAlignment >= 0) && (headerAlignment <= 9))
            {
                reportColumn.setHeaderAlignment(headerAlignment);
                reportColumn.setSortOption(0);
            }
            if ((headerAlignment >= 10) && (headerAlignment <= 19))
            {
                reportColumn.setHeaderAlignment(headerAlignment - 10);
                reportColumn.setSortOption(1);
            }

            if ((headerAlignment >= 20) && (headerAlignment < 100))
            {
                reportColumn.setHeaderAlignment(headerAlignment - 20);
                reportColumn.setSortOption(2);
            }

            // From 100 upward the value is 100 plus bit flags as written by updateReport: bits 0-2
            // select alignment 2, 4 or 0, bits 3-5 sort 0, 1 or 2, and bits 6-8 relationship
            // display 0, 1 or 2. Within one group a later-tested bit overrides an earlier one.
            // Example: 374 gives i = 274 = 0x112, so alignment 4, sort 1, relationship 2.
            if (headerAlignment >= 100)
            {
                int i = headerAlignment - 100;
                if ((i & 0x01) == 0x01)
                {
                    reportColumn.setHeaderAlignment(2);
                }
                if ((i & 0x02) == 0x02)
                {
                    reportColumn.setHeaderAlignment(4);
                }
                if ((i & 0x04) == 0x04)
                {
                    reportColumn.setHeaderAlignment(0);
                }
                if ((i & 0x08) == 0x08)
                {
                    reportColumn.setSortOption(0);
                }
                if ((i & 0x10) == 0x10)
                {
                    reportColumn.setSortOption(1);
                }
                if ((i & 0x20) == 0x20)
                {
                    reportColumn.setSortOption(2);
                }
                if ((i & 0x40) == 0x40)
                {
                    reportColumn.setRelationshipDisplayOption(0);
                }
                if ((i & 0x80) == 0x80)
                {
                    reportColumn.setRelationshipDisplayOption(1);
                }
                if ((i & 0x100) == 0x100)
                {
                    reportColumn.setRelationshipDisplayOption(2);
                }
            }
            reportColumn.setColumnWidth(row.getField(44).getIData());
            reportColumn.setDisplayCurrencySymbol(row.getField(45).getBoolData());
            reportColumn.setCurrencySymbol(row.getField(46).getSData());
            reportColumn.setCurrencySymbolFirstLineOnly(row.getField(47).getBoolData());
            reportColumn.setOverrideClassDecimals(row.getField(48).getBoolData());
            reportColumn.setNoDecimals(row.getField(49).getIData());
            reportColumn.setOverrideStandardFormatting(row.getField(50).getBoolData());
            // The column's font and colour block starts at field 51; the next field read is 60, so
            // fields 51 to 59 belong to it.
            reportColumn.setFontAndColor(Utilities.getFontAndColor(row, 51));
            reportColumn.setRollupAndSubtotal(row.getField(60).getBoolData());
            reportColumn.setBalanceFromLines(row.getField(61).getBoolData());
            reportColumn.setCalcApplyToBalance(row.getField(62).getBoolData());
            reportColumn.setCalcBalanceFromLines(row.getField(63).getBoolData());
            reportColumn.setCalcApplyToSummary(row.getField(64).getBoolData());
            reportColumn.setCalcRollupAndSubtotal(row.getField(65).getBoolData());
            reportColumn.setCalcOverrideAutoSubtotals(row.getField(66).getBoolData());
        }
        // Columns are sorted before any header, limit or cell lookup; those lookups use indexOf,
        // so the sort sets list order, which updateReport turns into sequence numbers on save.
        Collections.sort(report.getReportDefinition().getReportColumns());

        // report column headers                                                   
        resultSet = getRowsForReportElement(connection, report, "REPORT_COLUMN_HEADERS_GET");
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            // Headers, limits and limit ranges find their column with a probe ReportColumn that
            // carries only the sequence number, matched by indexOf; rows for unknown columns are
            // skipped.
            ReportColumn reportColumn = new ReportColumn(report.getReportDefinition());
            reportColumn.setSeqNo(row.getField(1).getIData());
            int i = report.getReportDefinition().getReportColumns().indexOf(reportColumn);
            if (i < 0)
            {
                continue;
            }
            reportColumn = report.getReportDefinition().getReportColumns().elementAt(i);

            ReportColumnHeader rch = new ReportColumnHeader(reportColumn, row.getField(2).getIData());
            rch.setDescription(row.getField(3).getSData());
            // A header goes into the array slot named by its own sequence number from field 2;
            // numbers at or beyond the array length are dropped.
            if (rch.getSeqNo() < reportColumn.getColumnHeaders().length)
            {
                reportColumn.getColumnHeaders()[rch.getSeqNo()] = rch;
            }
        }

        // report column limitations                                              
        resultSet = getRowsForReportElement(connection, report, "REPORT_COLUMN_LIMITS_GET");
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportColumn reportColumn = new ReportColumn(report.getReportDefinition());
            reportColumn.setSeqNo(row.getField(1).getIData());
            int i = report.getReportDefinition().getReportColumns().indexOf(reportColumn);
            if (i < 0)
            {
                continue;
            }
            reportColumn = report.getReportDefinition().getReportColumns().elementAt(i);

            // Column limitations read their sequence number from field 2 and type from field 3,
            // one position earlier than row limitations because there is no row number; element,
            // base element and tree level follow in fields 4 to 7.
            ReportColumnLimitation limit = new ReportColumnLimitation(reportColumn, row.getField(3).getIData(), rde.getElement(row.getField(4).getSData()),
                    rde.getElement(row.getField(5).getSData()), rde.getTreeLevel(row.getField(6).getSData(), row.getField(7).getIData()));
            limit.setSeqNo(row.getField(2).getIData());

            reportColumn.getLimits().add(limit);
        }

        // report column limit ranges                                             
        resultSet = getRowsForReportElement(connection, report, "REPORT_COLUMN_LIMIT_RANGES_GET");
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportColumn reportColumn = new ReportColumn(report.getReportDefinition());
            reportColumn.setSeqNo(row.getField(1).getIData());
            int i = report.getReportDefinition().getReportColumns().indexOf(reportColumn);
            if (i < 0)
            {
                continue;
            }
            reportColumn = report.getReportDefinition().getReportColumns().elementAt(i);

            // The limit is found by a linear scan for the sequence number in field 2; ranges whose
            // limit is missing are dropped.
            ReportColumnLimitation limit = null;
            for (ReportColumnLimitation elimit : reportColumn.getLimits())
            {
                if (elimit.getSeqNo() == row.getField(2).getIData())
                {
                    limit = elimit;
                    break;
                }
            }
            if (limit != null)
            {
                Range range = new Range();
                limit.getRanges().add(range);

                range.setSeqNo(row.getField(3).getIData());
                range.setWildCard(row.getField(4).getSData());
                range.setFromRange(row.getField(5).getSData());
                range.setToRange(row.getField(6).getSData());
                range.setNatAccountType(row.getField(7).getSData());
            }
        }

        // sort the column limitations now that all are done                      
        for (ReportColumn reportColumn : report.getReportDefinition().getReportColumns())
        {
            // Limits and the ranges inside each limit are sorted only after all of them are
            // attached.
            Collections.sort(reportColumn.getLimits());
            for (ReportColumnLimitation limit : reportColumn.getLimits())
            {
                Collections.sort(limit.getRanges());
            }
        }

        // report cells                                                           
        resultSet = getRowsForReportElement(connection, report, "REPORT_CELLS_GET");
        // Cells reference a level (field 2), a row (field 3) and a column (field 4) by sequence
        // number.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            // Unlike the other child loops, a missing level, row or column does not skip the cell;
            // the cell then refers to the freshly built probe object instead of one in the
            // definition.
            ReportLevel level = new ReportLevel(report.getReportDefinition(), row.getField(2).getIData());
            int i = report.getReportDefinition().getReportLevels().indexOf(level);
            if (i >= 0)
            {
                level = report.getReportDefinition().getReportLevels().elementAt(i);
            }

            ReportRow reportRow = new ReportRow(level, row.getField(3).getIData());
            i = level.getRows().indexOf(reportRow);
            if (i >= 0)
            {
                reportRow = level.getRows().elementAt(i);
            }

            ReportColumn reportColumn = new ReportColumn(report.getReportDefinition());
            reportColumn.setSeqNo(row.getField(4).getIData());
            i = report.getReportDefinition().getReportColumns().indexOf(reportColumn);
            if (i >= 0)
            {
                reportColumn = report.getReportDefinition().getReportColumns().elementAt(i);
            }

            // Field 1 is the cell's own sequence number; updateReport writes cells with numbers 0,
            // 1, 2... in list order.
            ReportCell reportCell = new ReportCell(reportRow, reportColumn, row.getField(1).getIData());
            report.getReportDefinition().getReportCells().add(reportCell);
            reportCell.setCondition(row.getField(5).getIData());
            reportCell.setValue(row.getField(6).getFData());
            reportCell.setAction(row.getField(7).getIData());
            reportCell.setFontAndColor(Utilities.getFontAndColor(row, 8));
        }

        // report distributions                                                   
        resultSet = getRowsForReportElement(connection, report, "REPORT_DISTRIBUTIONS_GET");
        // Distribution settings are one row per report; with several rows the last one's values
        // are kept.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            report.getReportDefinition().getReportDistribution().setNote(row.getField(1).getSData());
            report.getReportDefinition().getReportDistribution().setBaseFileLocation(row.getField(2).getSData());
            report.getReportDefinition().getReportDistribution().setFormatFWW(row.getField(3).getBoolData());
            report.getReportDefinition().getReportDistribution().setFormatXML(row.getField(4).getBoolData());
            report.getReportDefinition().getReportDistribution().setFormatFWO(row.getField(5).getBoolData());
            // One field holds the spreadsheet format: X sets XLSX, Y sets XLS, compared ignoring
            // case, and any other value clears both.
            report.getReportDefinition().getReportDistribution().setFormatXLSX(row.getField(6).getSData().equalsIgnoreCase("X"));
            report.getReportDefinition().getReportDistribution().setFormatXLS(row.getField(6).getSData().equalsIgnoreCase("Y"));
            report.getReportDefinition().getReportDistribution().setFormatPDF(row.getField(7).getBoolData());
            report.getReportDefinition().getReportDistribution().setFormatPrinter(row.getField(8).getBoolData());
        }

        // report distribution pages                                              
        resultSet = getRowsForReportElement(connection, report, "REPORT_DISTRIBUTION_PAGES_GET");
        // Pages are created with their sequence number from field 1, which the targets below use
        // to find their page.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportDistributionPage page = new ReportDistributionPage(report.getReportDefinition().getReportDistribution());
            page.setSeqNo(row.getField(1).getIData());
            report.getReportDefinition().getReportDistribution().getPages().add(page);
            page.setType(row.getField(2).getIData());
            // Type 0 pages point at a tree node from tree (3) and node id (4); when field 5 marks
            // it as an element item, the node id is set to 0 and the element item comes from
            // fields 6 and 7. Every other type uses fields 6 and 7 as the page's own element item.
            if (page.getType() == 0)
            {
                Tree tree = rde.getTree(row.getField(3).getSData());
                TreeNode node = new TreeNode(tree, row.getField(4).getIData());
                page.setTreeNode(node);
                node.setIsElementItem(row.getField(5).getBoolData());
                if (node.isElementItem())
                {
                    node.setNodeUniqueId(0);
                    ElementItem item = new ElementItem(rde.getElement(row.getField(6).getSData()), row.getField(7).getSData());
                    node.setElementItem(item);
                }
            }
            else
            {
                ElementItem item = new ElementItem(rde.getElement(row.getField(6).getSData()), row.getField(7).getSData());
                page.setElementItem(item);
            }
        }

        // sort the distribution pages now that all are done                      
        Collections.sort(report.getReportDefinition().getReportDistribution().getPages());

        // report distribution targets                                            
        resultSet = getRowsForReportElement(connection, report, "REPORT_DISTRIBUTION_TARGETS_GET");
        // Targets are read after all pages exist and are sorted, because each one searches the
        // page list for its page.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            // get the page being updated
            ReportDistributionPage page = null;
            // The page is found by a linear scan on the sequence number in field 1; targets for a
            // missing page are dropped.
            for (ReportDistributionPage epage : report.getReportDefinition().getReportDistribution().getPages())
            {
                if (epage.getSeqNo() == row.getField(1).getIData())
                {
                    page = epage;
                    break;
                }
            }
            if (page != null)
            {
                // add the target now                                             
                ReportDistributionTarget target = new ReportDistributionTarget();
                page.getPageTargets().add(target);
                
                // The target user is built only from name (2) and long name (3), without fetching
                // the full user record as the header section does.
                User xuser = new User(row.getField(2).getSData(), "");
                xuser.setUserLongName(row.getField(3).getSData());
                target.setUser(xuser);
                
                target.setEMail(row.getField(4).getSData());
                target.setFileLocation(row.getField(5).getSData());
                target.setNote(row.getField(6).getSData());
                target.setPrinter(row.getField(7).getSData());

                // and add the target to the master list                          
                report.getReportDefinition().getReportDistribution().addToTargetMasterList(target);
            }
        }

        // sort the targets now that all are done                                 
        for (ReportDistributionPage page : report.getReportDefinition().getReportDistribution().getPages())
        {
            Collections.sort(page.getPageTargets());
        }

        // report charts                                                          
        resultSet = getRowsForReportElement(connection, report, "REPORT_CHARTS_GET");
        // Charts keep the sequence number from field 1, which updateReport writes back unchanged,
        // and the chart list is never sorted here.
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportChart reportChart = new ReportChart(report.getReportDefinition());
            reportChart.setSeqNo(row.getField(1).getIData());
            reportChart.setChartType(row.getField(2).getIData());
            reportChart.setTitle(row.getField(3).getSData());
            // Fonts are rebuilt from name, style and size, and each colour from three 0-255
            // components; java.awt.Color throws IllegalArgumentException if a stored component is
            // outside that range.
            Font font = new Font(CommonUtilities.fontNameToFamily(row.getField(4).getSData()), row.getField(5).getIData(), row.getField(6).getIData());
            Color bgColor = new Color(row.getField(7).getIData(), row.getField(8).getIData(), row.getField(9).getIData());
            Color textColor = new Color(row.getField(10).getIData(), row.getField(11).getIData(), row.getField(12).getIData());
            reportChart.setTitleFontAndColor(new FontAndColor(font, bgColor, textColor));
            reportChart.setSeriesInColumn(row.getField(13).getBoolData());
            reportChart.setUseDefaultSeriesColor(row.getField(14).getBoolData());
            reportChart.setXLabel(row.getField(15).getSData());
            reportChart.setYLabel(row.getField(16).getSData());
            font = new Font(CommonUtilities.fontNameToFamily(row.getField(17).getSData()), row.getField(18).getIData(), row.getField(19).getIData());
            bgColor = new Color(row.getField(20).getIData(), row.getField(21).getIData(), row.getField(22).getIData());
            textColor = new Color(row.getField(23).getIData(), row.getField(24).getIData(), row.getField(25).getIData());
            reportChart.setLableFontAndColor(new FontAndColor(font, bgColor, textColor));
            reportChart.setWidth(row.getField(26).getIData());
            reportChart.setHeight(row.getField(27).getIData());
            report.getReportDefinition().getReportCharts().add(reportChart);
        }

        // report chart rows                                                       
        resultSet = getRowsForReportElement(connection, report, "REPORT_CHART_ROWS_GET");
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportChart reportChart = new ReportChart(report.getReportDefinition());
            reportChart.setSeqNo(row.getField(1).getIData());
            // A chart row needs its chart (field 1) and level (field 2) to exist; otherwise it is
            // skipped.
            int i = report.getReportDefinition().getReportCharts().indexOf(reportChart);
            if (i < 0)
            {
                continue;
            }
            reportChart = report.getReportDefinition().getReportCharts().get(i);

            ReportLevel reportLevel = new ReportLevel(report.getReportDefinition(), row.getField(2).getIData());
            i = report.getReportDefinition().getReportLevels().indexOf(reportLevel);
            if (i < 0)
            {
                continue;
            }
            reportLevel = report.getReportDefinition().getReportLevels().get(i);

            ReportRow reportRow = new ReportRow(reportLevel, row.getField(3).getIData());
            // The row probe is matched against the pivot level's rows, so only rows found there
            // can be charted.
            i = report.getReportDefinition().getPivotLevel().getRows().indexOf(reportRow);
            if (i < 0)
            {
                continue;
            }
            reportRow = report.getReportDefinition().getPivotLevel().getRows().get(i);

            ReportChartRow reportChartRow = new ReportChartRow(reportRow);
            // Only chart rows already present in the chart's list are updated; this loop never
            // adds one, so rows missing from that list are skipped.
            i = reportChart.getReportChartRows().indexOf(reportChartRow);
            if (i < 0)
            {
                continue;
            }
            reportChartRow = reportChart.getReportChartRows().get(i);

            reportChartRow.setSeqNo(row.getField(4).getIData());
            reportChartRow.setRowSelected(row.getField(5).getBoolData());
            reportChartRow.setExplodeRow(row.getField(6).getBoolData());
            reportChartRow.setUseDefaultRowName(row.getField(7).getBoolData());
            reportChartRow.setRowName(row.getField(8).getSData());
            reportChartRow.setReverseSeriesSign(row.getField(9).getBoolData());
            Color seriesColor = new Color(row.getField(10).getIData(), row.getField(11).getIData(), row.getField(12).getIData());
            reportChartRow.setSeriesColor(seriesColor);
        }

        // report chart columns                                                   
        resultSet = getRowsForReportElement(connection, report, "REPORT_CHART_COLUMNS_GET");
        while (resultSet.hasMoreRows())
        {
            DBRow row = resultSet.getNextRow();
            ReportChart reportChart = new ReportChart(report.getReportDefinition());
            reportChart.setSeqNo(row.getField(1).getIData());
            // Chart columns need the chart (field 1) and the report column (field 2) to exist,
            // found by sequence number with indexOf.
            int i = report.getReportDefinition().getReportCharts().indexOf(reportChart);
            if (i < 0)
            {
                continue;
            }
            reportChart = report.getReportDefinition().getReportCharts().get(i);

            ReportColumn reportColumn = new ReportColumn(report.getReportDefinition());
            reportColumn.setSeqNo(row.getField(2).getIData());
            i = report.getReportDefinition().getReportColumns().indexOf(reportColumn);
            if (i < 0)
            {
                continue;
            }
            reportColumn = report.getReportDefinition().getReportColumns().get(i);

            ReportChartColumn reportChartColumn = new ReportChartColumn(reportColumn);
            // As with chart rows, only chart columns already in the chart's list get the stored
            // settings; none are added here.
            i = reportChart.getReportChartColumns().indexOf(reportChartColumn);
            if (i < 0)
            {
                continue;
            }
            reportChartColumn = reportChart.getReportChartColumns().get(i);

            reportChartColumn.setSeqNo(row.getField(3).getIData());
            reportChartColumn.setColumnSelected(row.getField(4).getBoolData());
            reportChartColumn.setUseDefaultColumnName(row.getField(5).getBoolData());
            reportChartColumn.setColumnName(row.getField(6).getSData());
            reportChartColumn.setReverseSeriesSign(row.getField(7).getBoolData());
            Color seriesColor = new Color(row.getField(8).getIData(), row.getField(9).getIData(), row.getField(10).getIData());
            reportChartColumn.setSeriesColor(seriesColor);
        }

        // sort the chart rows and columns now that all are done                   
        for (ReportChart reportChart : report.getReportDefinition().getReportCharts())
        {
            // Chart rows and columns are sorted after their settings, including their sequence
            // numbers, have been applied.
            Collections.sort(reportChart.getReportChartRows());
            Collections.sort(reportChart.getReportChartColumns());
        }
    }


    /**
     * Saves the whole definition: deleteReport runs with fullDelete false, so schedules are kept,
     * and then every section is inserted again in parent-before-child order. Columns, levels and
     * rows receive fresh sequence numbers 0, 1, 2... in list order, both in the stored rows and on
     * the in-memory objects. When security is true the report's user and role security is replaced
     * from the Report; otherwise a report that did not exist before gets default security for the
     * saving user.
     */
    public static void updateReport(Application application, DBConnection connection, User user, Report report, boolean security) throws Exception
    {
    	// Existence is checked before deleteReport so it describes the report as it was before
    	// this save; it later decides whether default security is created.
    	boolean isExisting = isReportExisting( application, connection, report); 
        deleteReport(application, connection, report, false);

        // report                                                                 
        DBStatement stmt = connection.createStatement(0, "REPORT_INSERT");
        // The header row records the given user as last updater and the server's current time as
        // the update time.
        stmt.addParameter(report.getReportId());
        stmt.addParameter(report.getComment());
        stmt.addParameter(report.getFolderId());
        stmt.addParameter(user.getUserName());
        stmt.addParameter(new Date());
        stmt.execute();

        // report control                                                         
        ReportControl reportControl = report.getReportDefinition().getReportControl();
        // The control row stores the column source class and the view's own class separately,
        // matching fields 8 and 9 read in getReportDefinition.
        stmt = connection.createStatement(0, "REPORT_CONTROL_INSERT");
        stmt.addParameter(report.getReportId());
        stmt.addParameter(reportControl.isNegativesAsBrackets());
        stmt.addParameter(reportControl.isVerticalGrid());
        stmt.addParameter(reportControl.isHorizontalGrid());
        stmt.addParameter(reportControl.isRounding());
        stmt.addParameter(reportControl.getRoundingFactor());
        stmt.addParameter(reportControl.getRoundingNoDecimals());
        stmt.addParameter(reportControl.getColumnSourceType());
        stmt.addParameter(reportControl.getColumnSourceClassOutline().getClassId());
        stmt.addParameter(reportControl.getColumnSourceView().getClassOutline().getClassId());
        stmt.addParameter(reportControl.getColumnSourceView().getViewId());
        stmt.addParameter(reportControl.getLastDateRun());
        // addFontAndColorParams appends the font and colour block as consecutive parameters, the
        // counterpart of getFontAndColor on the read side.
        Utilities.addFontAndColorParams(stmt, reportControl.getStdFontAndColor());
        stmt.addParameter(reportControl.isOverrideDefaultFontColor());
        // Writes N when empty rows are kept, C when consolidated rows are dropped as well, and Y
        // otherwise; the consolidated flag is only looked at when dropEmptyRows is true.
        String dropEmptyRows = "N";
        if (reportControl.isDropEmptyRows())
        	dropEmptyRows = (reportControl.isDropEmptyConsolidatedRows()?"C":"Y");
        stmt.addParameter(dropEmptyRows);
        stmt.execute();

        // report page - layout                                                    

        ReportPageLayout reportPageLayout = report.getReportDefinition().getReportPage().getReportPageLayout();
        // Notes year and notes version are written as ids, so both objects must be set before
        // saving.
        stmt = connection.createStatement(0, "REPORT_PAGE_LAYOUT_INSERT");
        stmt.addParameter(report.getReportId());
        stmt.addParameter(reportPageLayout.getHeaderHeight());
        stmt.addParameter(reportPageLayout.getFooterHeight());
        stmt.addParameter(reportPageLayout.isDisplayNotes());
        stmt.addParameter(reportPageLayout.isAllNotesYears());
        stmt.addParameter(reportPageLayout.isRunTimeNotesYear());
        stmt.addParameter(reportPageLayout.getNotesYear().getYear());
        stmt.addParameter(reportPageLayout.isRunTimeNotesVersion());
        stmt.addParameter(reportPageLayout.getNotesVersion().getVersionId());
        stmt.addParameter(reportPageLayout.isDisplayNotesAbove());
        stmt.addParameter(reportPageLayout.getPageTitleOption());
        stmt.addParameter(reportPageLayout.getTitleMask());
        stmt.addParameter(reportPageLayout.isPageBreakForNotes());
        stmt.addParameter(reportPageLayout.isDisplayCharts());
        stmt.addParameter(reportPageLayout.isDisplayChartsAbove());
        stmt.addParameter(reportPageLayout.isPageBreakForCharts());
        stmt.addParameter(reportPageLayout.getChartWidth());
        stmt.addParameter(reportPageLayout.getChartHeight());
        stmt.addParameter(reportPageLayout.getNoChartsPerRow());
        stmt.addParameter(reportPageLayout.isChartToExcelAsImages());
        stmt.addParameter(reportPageLayout.getNoFixedColumns());
        stmt.execute();

        // One row is written per slot of the column header height array, numbered 0 to length-1,
        // which matches the bounded read in getReportDefinition.
        for (int i = 0; i < reportPageLayout.getColumnHeaderHeights().length; i++)
        {
            stmt = connection.createStatement(0, "REPORT_PAGE_COL_HDRS_INSERT");
            stmt.addParameter(report.getReportId());
            stmt.addParameter(i);
            stmt.addParameter(reportPageLayout.getColumnHeaderHeights()[i]);
            stmt.execute();
        }

        // report page - printing                                                 

        ReportPagePrinting reportPagePrinting = report.getReportDefinition().getReportPage().getReportPagePrinting();
        stmt = connection.createStatement(0, "REPORT_PAGE_PRINTING_INSERT");
        stmt.addParameter(report.getReportId());
        stmt.addParameter(reportPagePrinting.getPageBreakOption());
        stmt.addParameter(reportPagePrinting.isFitWidthToPage());
        stmt.addParameter(reportPagePrinting.isFitHeightToPage());
        stmt.addParameter(reportPagePrinting.getDefaultOrientation());
        stmt.addParameter(reportPagePrinting.isPrintAutomatically());
        stmt.addParameter(reportPagePrinting.isDistributeAutomatically());
        stmt.addParameter(reportPagePrinting.getMarginUnit());
        // Margins are written in the order 1, 0, 3, 2; the read passes fields 9, 8, 11, 10 to
        // setMargins, which restores 0, 1, 2, 3.
        stmt.addParameter(reportPagePrinting.getMarginsInches()[1]);
        stmt.addParameter(reportPagePrinting.getMarginsInches()[0]);
        stmt.addParameter(reportPagePrinting.getMarginsInches()[3]);
        stmt.addParameter(reportPagePrinting.getMarginsInches()[2]);
        stmt.addParameter(reportPagePrinting.getHorzAlignment());
        stmt.addParameter(reportPagePrinting.isStretchNotesAcrossPage());
        stmt.execute();

        // report page - headers and footers                                      
        int sq = 0;
        // Header and footer elements are numbered from 0 in list order; getReportDefinition does
        // not read this number and relies on the result-set order instead.
        for (ReportHeaderFooterElement hdrFooter : report.getReportDefinition().getReportPage().getHeaderFooterElements())
        {
            stmt = connection.createStatement(0, "REPORT_PAGE_HDR_FTRS_INSERT");
            stmt.addParameter(report.getReportId());
            stmt.addParameter(sq);
            stmt.addParameter(hdrFooter.getLocation());
            stmt.addParameter(hdrFooter.getType());
            stmt.addParameter(hdrFooter.getPosition().x);
            stmt.addParameter(hdrFooter.getPosition().y);
            stmt.addParameter(hdrFooter.getHorizontalAligmnent());
            stmt.addParameter(hdrFooter.getText());
            // 2004 is the JDBC BLOB type
            stmt.addParameter(hdrFooter.getGraphic().getBytes(), 2004);
            stmt.addParameter(hdrFooter.getGraphic().getScale());
            Utilities.addFontAndColorParams(stmt, hdrFooter.getFontAndColor());
            stmt.execute();
            sq++;
        }

        // report page - selection                                                

        ReportPageSelection reportPageSelection = report.getReportDefinition().getReportPage().getReportPageSelection();
        stmt = connection.createStatement(0, "REPORT_PAGE_SELECTION_INSERT");
        stmt.addParameter(report.getReportId());
        stmt.addParameter(reportPageSelection.isRunTimeSelection());
        stmt.addParameter(reportPageSelection.getSelectionType());
        // Every referenced object here, the four elements, the tree and both tree levels, must be
        // non-null, because the ids are read from each directly.
        stmt.addParameter(reportPageSelection.getElement().getElementId());
        stmt.addParameter(reportPageSelection.isLimitElementRange());
        stmt.addParameter(reportPageSelection.getBaseElement().getElementId());
        stmt.addParameter(reportPageSelection.getRelatedElement().getElementId());
        stmt.addParameter(reportPageSelection.getTreeElement().getElementId());
        stmt.addParameter(reportPageSelection.getTree().getTreeId());
        stmt.addParameter(reportPageSelection.isShowOnlyNodes());
        stmt.addParameter(reportPageSelection.isShowOnlyViewableNodes());
        stmt.addParameter(reportPageSelection.isShowOneLevelOnly());
        stmt.addParameter(reportPageSelection.getShowTreeLevelOnly().getLevelNo());
        stmt.addParameter(reportPageSelection.isAllowSelectionsBelowLevelOnly());
        stmt.addParameter(reportPageSelection.getAllowSelectionBelowLevel().getLevelNo());
        stmt.addParameter(reportPageSelection.getInitialExpandState());
        stmt.execute();

        // report page - selection - element ranges                               
        sq = 0;
        // Ranges are numbered from 0 in list order, so any stored gaps or duplicates in sequence
        // numbers disappear on save.
        for (Range range : reportPageSelection.getElementRanges())
        {
            stmt = connection.createStatement(0, "REPORT_PAGE_SELECTION_ELEMENT_RGS_INSERT");
            stmt.addParameter(report.getReportId());
            stmt.addParameter(sq);
            stmt.addParameter(range.getWildCard());
            stmt.addParameter(range.getFromRange());
            stmt.addParameter(range.getToRange());
            stmt.addParameter(range.getNatAccountType());
            stmt.execute();
            sq++;
        }

        // report page - selection - static element items                         
        for (ElementItem item : reportPageSelection.getStaticElementItemSelections())
        {
            // Static items are written without a sequence number; on reload their order comes from
            // sorting.
            stmt = connection.createStatement(0, "REPORT_PAGE_SELECTION_ST_ELE_ITEMS_INSERT");
            stmt.addParameter(report.getReportId());
            stmt.addParameter(item.getElement().getElementId());
            stmt.addParameter(item.getElementItem());
            stmt.execute();
        }

        // report page - selection - static element related items                 
        for (ElementItem item : reportPageSelection.getStaticElementRelatedItemSelections())
        {
            stmt = connection.createStatement(0, "REPORT_PAGE_SELECTION_ST_REL_ELE_ITEMS_INSERT");
            stmt.addParameter(report.getReportId());
            stmt.addParameter(item.getElement().getElementId());
            stmt.addParameter(item.getElementItem());
            stmt.execute();
        }

        // report page - selection - static tree nodes                            
        for (TreeNode node : reportPageSelection.getStaticTreeNodeSelections())
        {
            // Each static node writes its tree id, unique id, element-item flag and element item,
            // so every node needs an element item even when the flag is false.
            stmt = connection.createStatement(0, "REPORT_PAGE_SELECTION_ST_NODES_INSERT");
            stmt.addParameter(report.getReportId());
            stmt.addParameter(node.getTree().getTreeId());
            stmt.addParameter(node.getNodeUniqueId());
            stmt.addParameter(node.isElementItem());
            stmt.addParameter(node.getElementItem().getElement().getElementId());
            stmt.addParameter(node.getElementItem().getElementItem());
            stmt.execute();
        }

        // report columns                                                         
        sq = 0;
        // Columns must be saved before cells and chart columns, because setSeqNo renumbers each
        // column here and those later inserts read getSeqNo.
        for (ReportColumn reportColumn : report.getReportDefinition().getReportColumns())
        {
            stmt = connection.createStatement(0, "REPORT_COLUMNS_INSERT");
            stmt.addParameter(report.getReportId());
            reportColumn.setSeqNo(sq);
            stmt.addParameter(sq);
            stmt.addParameter(reportColumn.getColumnType());
            stmt.addParameter(reportColumn.getVersion().getVersionId());
            stmt.addParameter(reportColumn.isRunTimeVersion());
            stmt.addParameter(reportColumn.getYear().getYear());
            stmt.addParameter(reportColumn.isRunTimeYear());
            stmt.addParameter(reportColumn.getYearOffset());
            // The view's own class id is stored, so on reload a blank view id makes the column
            // fall back to the report-level source view.
            stmt.addParameter(reportColumn.getViewColumn().getView().getClassOutline().getClassId());
            stmt.addParameter(reportColumn.getViewColumn().getView().getViewId());
            stmt.addParameter(reportColumn.getViewColumn().getSeqNo());
            stmt.addParameter(reportColumn.getClassColumn().getClassOutline().getClassId());
            stmt.addParameter(reportColumn.getClassColumn().getPhysicalColNo());
            stmt.addParameter(reportColumn.isRunTimePeriod());
            stmt.addParameter(reportColumn.isYearToDate());
            stmt.addParameter(reportColumn.isRollup());
            stmt.addParameter(reportColumn.getRollupTreeNode().getTree().getTreeId());
            stmt.addParameter(reportColumn.getRollupTreeNode().getNodeUniqueId());
            stmt.addParameter(reportColumn.getPeriodOffset());
            stmt.addParameter(reportColumn.isUseAlternativeClass());
            stmt.addParameter(reportColumn.getAlternativeClass().getClassId());
            stmt.addParameter(reportColumn.getFormula());
            stmt.addParameter(reportColumn.isVerticalPercentage());
            // A column without a base row stores -1 for both level and row numbers.
            if (reportColumn.getBaseRow() != null)
            {
                stmt.addParameter(reportColumn.getBaseRow().getReportLevel().getSeqNo());
                stmt.addParameter(reportColumn.getBaseRow().getSeqNo());
            }
            else
            {
                stmt.addParameter(-1);
                stmt.addParameter(-1);
            }
            stmt.addParameter(reportColumn.getLookupType());
            stmt.addParameter(reportColumn.getLookupClass().getClassId());
            stmt.addParameter(reportColumn.getLookupElement().getElementId());
            stmt.addParameter(reportColumn.getLookupClassColumn().getClassOutline().getClassId());
            stmt.addParameter(reportColumn.getLookupClassColumn().getPhysicalColNo());
            stmt.addParameter(reportColumn.isLookupRunTimeVersion());
            stmt.addParameter(reportColumn.getLookupVersion().getVersionId());
            stmt.addParameter(reportColumn.isLookupRunTimeYear());
            stmt.addParameter(reportColumn.getLookupYearOffset());
            stmt.addParameter(reportColumn.getLookupYear().getYear());
            stmt.addParameter(reportColumn.getTreeElementRelationship().getElementId());
            stmt.addParameter(reportColumn.getRelationshipTree().getTreeId());
            stmt.addParameter(reportColumn.isLowestLevel());
            stmt.addParameter(reportColumn.getRelationshipTreeLevel().getLevelNo());
            stmt.addParameter(reportColumn.getBaseElement().getElementId());
            stmt.addParameter(reportColumn.getRelatedElement().getElementId());
            stmt.addParameter(reportColumn.isLimited());
            stmt.addParameter(reportColumn.getLimitOperation());
            // pack header alignment, sort option and relationship display option as bit flags
            int h = 0x0049;
            // The first switch picks exactly one alignment bit: 0 becomes 4 (bit 2), 2 becomes 1
            // (bit 0), 4 becomes 2 (bit 1), and any other alignment is saved as 2.
            switch (reportColumn.getHeaderAlignment())
            {
                case 0:
                    h = 1 << 2;
                    break;
                case 2:
                    h = 1;
                    break;
                case 4:
                    h = 1 << 1;
                    break;
                default:
                    h = 1;
                    break;
            }
            // Sort options 0, 1 and 2 set bits 3, 4 and 5; any other value is saved as sort 0.
            switch (reportColumn.getSortOption())
            {
                case 0:
                    h |= 1 << 3;
                    break;
                case 1:
                    h |= 1 << 4;
                    break;
                case 2:
                    h |= 1 << 5;
                    break;
                default:
                    h |= 1 << 3;
                    break;
            }
            // Relationship display options 0, 1 and 2 set bits 6, 7 and 8; any other value is
            // saved as 0.
            switch (reportColumn.getRelationshipDisplayOption())
            {
                case 0:
                    h |= 1 << 6;
                    break;
                case 1:
                    h |= 1 << 7;
                    break;
                case 2:
                    h |= 1 << 8;
                    break;
                default:
                    h |= 1 << 6;
                    break;
            }
            // Adding 100 marks the bit-flag form for the reader. Example: alignment 0, sort 2,
            // relationship 1 gives h = 4 | 32 | 128 = 164, stored as 264, which decodes back to
            // the same three values.
            stmt.addParameter(100 + h);
            stmt.addParameter(reportColumn.getColumnWidth());
            stmt.addParameter(reportColumn.isDisplayCurrencySymbol());
            stmt.addParameter(reportColumn.getCurrencySymbol());
            stmt.addParameter(reportColumn.isCurrencySymbolFirstLineOnly());
            stmt.addParameter(reportColumn.isOverrideClassDecimals());
            stmt.addParameter(reportColumn.getNoDecimals());
            stmt.addParameter(reportColumn.isOverrideStandardFormatting());
            Utilities.addFontAndColorParams(stmt, reportColumn.getFontAndColor());
            stmt.addParameter(reportColumn.isRollupAndSubtotal());
            stmt.addParameter(reportColumn.isBalanceFromLines());
            stmt.addParameter(reportColumn.isCalcApplyToBalance());
            stmt.addParameter(reportColumn.isCalcBalanceFromLines());
            stmt.addParameter(reportColumn.isCalcApplyToSummary());
            stmt.addParameter(reportColumn.isCalcRollupAndSubtotal());
            stmt.addParameter(reportColumn.isCalcOverrideAutoSubtotals());
            stmt.execute();

            // report columns - headers                                            
            int hs = 0;
            // Every slot of the header array is written with its index as header number, so the
            // array length decides how many header rows are saved.
            for (ReportColumnHeader hdr : Arrays.asList(reportColumn.getColumnHeaders()))
            {
                stmt = connection.createStatement(0, "REPORT_COLUMN_HEADERS_INSERT");
                stmt.addParameter(report.getReportId());
                stmt.addParameter(sq);
                stmt.addParameter(hs);
                stmt.addParameter(hdr.getDescription());
                stmt.execute();
                hs++;
            }

            // ls counts only limits that are written, so stored limit numbers stay consecutive
            // even when empty limits are skipped; their ranges are numbered from 0 within each
            // limit.
            int ls = 0;
            for (ReportColumnLimitation limit : reportColumn.getLimits())
            {
                // only write out if some range exists in limit
                if (limit.getRanges().isEmpty())
                {
                    continue;
                }

                // report columns - limits                                         
                stmt = connection.createStatement(0, "REPORT_COLUMN_LIMITS_INSERT");
                stmt.addParameter(report.getReportId());
                stmt.addParameter(sq);
                stmt.addParameter(ls);
                stmt.addParameter(limit.getType());
                stmt.addParameter(limit.getElement().getElementId());
                stmt.addParameter(limit.getBaseElement().getElementId());
                stmt.addParameter(limit.getTreeLevel().getTree().getTreeId());
                stmt.addParameter(limit.getTreeLevel().getLevelNo());
                stmt.execute();

                // report columns - limit ranges                                   
                int xs = 0;
                for (Range range : limit.getRanges())
                {
                    stmt = connection.createStatement(0, "REPORT_COLUMN_LIMIT_RANGES_INSERT");
                    stmt.addParameter(report.getReportId());
                    stmt.addParameter(sq);
                    stmt.addParameter(ls);
                    stmt.addParameter(xs);
                    stmt.addParameter(range.getWildCard());
                    stmt.addParameter(range.getFromRange());
                    stmt.addParameter(range.getToRange());
                    stmt.addParameter(range.getNatAccountType());
                    stmt.execute();
                    xs++;
                }
                ls++;
            }
            sq++;
        }

        // report levels                                                          
        sq = 0;
        // Levels are saved after columns; each gets sq as its new sequence number, which rows,
        // cells and chart rows written later refer to.
        for (ReportLevel reportLevel : report.getReportDefinition().getReportLevels())
        {
            stmt = connection.createStatement(0, "REPORT_LEVELS_INSERT");
            stmt.addParameter(report.getReportId());
            stmt.addParameter(sq);
            reportLevel.setSeqNo(sq);
            stmt.addParameter(reportLevel.getType());
            stmt.addParameter(reportLevel.getElement().getElementId());
            stmt.addParameter(reportLevel.getTreeLevel().getTree().getTreeId());
            stmt.addParameter(reportLevel.getTreeLevel().getLevelNo());
            stmt.addParameter(reportLevel.getBaseElement().getElementId());
            stmt.addParameter(reportLevel.isPivot());
            stmt.addParameter(reportLevel.isReverseDisplayedSign());
            stmt.addParameter(reportLevel.isDisplayZeros());
            stmt.addParameter(reportLevel.isAutoTotal());
            stmt.addParameter(reportLevel.isAutoExpand());
            stmt.addParameter(reportLevel.isSingleRow());
            // Title and sort options are packed as title + 10 * sort; for example title 1 with
            // sort 2 gives 21, which the reader splits by the ranges 0-2, 10-12 and 20-22.
            int sortOptionAdd = 10 * reportLevel.getSortOption();
            stmt.addParameter(reportLevel.getTitleOption() + sortOptionAdd);
            stmt.addParameter(reportLevel.getMask());
            stmt.addParameter(reportLevel.getTitleAlignment());
            stmt.addParameter(reportLevel.isLimitRange());
            stmt.addParameter(reportLevel.getLimitOperation());
            stmt.addParameter(reportLevel.isFontFromColumn());
            stmt.addParameter(reportLevel.isFontColorFromColumn());
            stmt.addParameter(reportLevel.isBackgroundColorFromColumn());
            Utilities.addFontAndColorParams(stmt, reportLevel.getFontAndColor());
            stmt.addParameter(reportLevel.isNoDecimalsFromColumn());
            stmt.addParameter(reportLevel.getNoDecimals());
            stmt.addParameter(reportLevel.isCurrSymbolFromColumn());
            stmt.addParameter(reportLevel.getCurrencySymbol());
            stmt.addParameter(reportLevel.getLevelHeight());
            stmt.execute();

            // report levels - ranges                                          
            int rs = 0;
            // Level ranges carry the level number and a range number counted from 0.
            for (Range range : reportLevel.getElementRanges())
            {
                stmt = connection.createStatement(0, "REPORT_LEVEL_RANGES_INSERT");
                stmt.addParameter(report.getReportId());
                stmt.addParameter(sq);
                stmt.addParameter(rs);
                stmt.addParameter(range.getWildCard());
                stmt.addParameter(range.getFromRange());
                stmt.addParameter(range.getToRange());
                stmt.addParameter(range.getNatAccountType());
                stmt.execute();
                rs++;
            }

            // report rows                                                     
            rs = 0;
            for (ReportRow reportRow : reportLevel.getRows())
            {
                stmt = connection.createStatement(0, "REPORT_ROWS_INSERT");
                stmt.addParameter(report.getReportId());
                stmt.addParameter(sq);
                stmt.addParameter(rs);
                // Rows are renumbered from 0 within their level before the row is written, so
                // cells and chart rows saved afterwards store these new numbers.
                reportRow.setSeqNo(rs);
                stmt.addParameter(reportRow.getRowType());
                stmt.addParameter(reportRow.isLimitRange());
                stmt.addParameter(reportRow.getLimitOperation());
                stmt.addParameter(reportRow.isOverrideColFormula());
                stmt.addParameter(reportRow.getFormula());
                stmt.addParameter(reportRow.getRowTitle());
                stmt.addParameter(reportRow.getMask());
                stmt.addParameter(reportRow.getTitleAlignment());
                stmt.addParameter(reportRow.isFontFromColumn());
                stmt.addParameter(reportRow.isFontColorFromColumn());
                stmt.addParameter(reportRow.isBackgroundColorFromColumn());
                Utilities.addFontAndColorParams(stmt, reportRow.getFontAndColor());
                stmt.addParameter(reportRow.isNoDecimalsFromColumn());
                stmt.addParameter(reportRow.getNoDecimals());
                stmt.addParameter(reportRow.isCurrSymbolFromColumn());
                stmt.addParameter(reportRow.getCurrencySymbol());
                stmt.addParameter(reportRow.isReverseDisplayedSign());
                stmt.addParameter(reportRow.isUnderscore());
                stmt.addParameter(reportRow.isOverscore());
                stmt.addParameter(reportRow.isDoubleUnderscore());
                stmt.addParameter(reportRow.getRowHeight());
                stmt.addParameter(reportRow.getPageBreakOption());
                stmt.addParameter(reportRow.isLimited());
                stmt.execute();

                // report row ranges                                       
                int ls = 0;
                // ls first numbers the row ranges, then restarts at 0 for the row limits.
                for (Range range : reportRow.getElementRanges())
                {
                    stmt = connection.createStatement(0, "REPORT_ROW_RANGES_INSERT");
                    stmt.addParameter(report.getReportId());
                    stmt.addParameter(sq);
                    stmt.addParameter(rs);
                    stmt.addParameter(ls);
                    stmt.addParameter(range.getWildCard());
                    stmt.addParameter(range.getFromRange());
                    stmt.addParameter(range.getToRange());
                    stmt.addParameter(range.getNatAccountType());
                    stmt.execute();
                    ls++;
                }

                // report row limits                                       
                ls = 0;
                // Empty limits are skipped and not counted, so the limit numbers stored for a row
                // stay consecutive.
                for (ReportRowLimitation limit : reportRow.getLimits())
                {

                    // only write out if some range exists in limit                
                    if (limit.getRanges().isEmpty())
                    {
                        continue;
                    }

                    stmt = connection.createStatement(0, "REPORT_ROW_LIMITS_INSERT");
                    stmt.addParameter(report.getReportId());
                    stmt.addParameter(sq);
                    stmt.addParameter(rs);
                    stmt.addParameter(ls);
                    stmt.addParameter(limit.getType());
                    stmt.addParameter(limit.getElement().getElementId());
                    stmt.addParameter(limit.getBaseElement().getElementId());
                    stmt.addParameter(limit.getTreeLevel().getTree().getTreeId());
                    stmt.addParameter(limit.getTreeLevel().getLevelNo());
                    stmt.execute();

                    // report row limit ranges                                 
                    int xs = 0;
                    // Limit ranges carry level, row, limit and range numbers, the four keys the
                    // read side uses to reattach them.
                    for (Range range : limit.getRanges())
                    {
                        stmt = connection.createStatement(0, "REPORT_ROW_LIMIT_RANGES_INSERT");
                        stmt.addParameter(report.getReportId());
                        stmt.addParameter(sq);
                        stmt.addParameter(rs);
                        stmt.addParameter(ls);
                        stmt.addParameter(xs);
                        stmt.addParameter(range.getWildCard());
                        stmt.addParameter(range.getFromRange());
                        stmt.addParameter(range.getToRange());
                        stmt.addParameter(range.getNatAccountType());
                        stmt.execute();
                        xs++;
                    }
                    ls++;
                }
                rs++;
            }
            sq++;
        }

        // report cells                                                           
        sq = 0;
        // Cells are written after levels, rows and columns, so the level, row and column numbers
        // they store are the ones assigned during this save.
        for (ReportCell reportCell : report.getReportDefinition().getReportCells())
        {
            stmt = connection.createStatement(0, "REPORT_CELLS_INSERT");
            stmt.addParameter(report.getReportId());
            stmt.addParameter(sq);
            stmt.addParameter(reportCell.getReportRow().getReportLevel().getSeqNo());
            stmt.addParameter(reportCell.getReportRow().getSeqNo());
            stmt.addParameter(reportCell.getReportColumn().getSeqNo());
            stmt.addParameter(reportCell.getCondition());
            stmt.addParameter(reportCell.getValue());
            stmt.addParameter(reportCell.getAction());
            Utilities.addFontAndColorParams(stmt, reportCell.getFontAndColor());
            stmt.execute();
            sq++;
        }

        // report distributions                                                   
        ReportDistribution reportDistribution = report.getReportDefinition().getReportDistribution();
        // The two trailing false parameters are written as constants regardless of the report's
        // settings.
        stmt = connection.createStatement(0, "REPORT_DISTRIBUTIONS_INSERT");
        stmt.addParameter(report.getReportId());
        stmt.addParameter(reportDistribution.getNote());
        stmt.addParameter(reportDistribution.getBaseFileLocation());
        stmt.addParameter(reportDistribution.isFormatFWW());
        stmt.addParameter(reportDistribution.isFormatXML());
        stmt.addParameter(reportDistribution.isFormatFWO());
        // XLS takes precedence: if both flags are set, Y is stored and a reload sets only XLS.
        stmt.addParameter(reportDistribution.isFormatXLS() ? "Y" : (reportDistribution.isFormatXLSX() ? "X" : "N"));
        stmt.addParameter(reportDistribution.isFormatPDF());
        stmt.addParameter(reportDistribution.isFormatPrinter());
        stmt.addParameter(false);
        stmt.addParameter(false);
        stmt.execute();

        // report distribution pages                                              
        sq = 0;
        // Pages are numbered from 0 in list order, and their targets are written right after each
        // page with the same number.
        for (ReportDistributionPage page : reportDistribution.getPages())
        {
            stmt = connection.createStatement(0, "REPORT_DISTRIBUTION_PAGES_INSERT");
            stmt.addParameter(report.getReportId());
            stmt.addParameter(sq);
            stmt.addParameter(page.getType());
            stmt.addParameter(page.getTreeNode().getTree().getTreeId());
            stmt.addParameter(page.getTreeNode().getNodeUniqueId());
            stmt.addParameter(page.getTreeNode().isElementItem());
            // Element and item default to the tree node's element item and are replaced by the
            // page's own element item for type 1 pages.
            String element = page.getTreeNode().getElementItem().getElement().getElementId();
            String item = page.getTreeNode().getElementItem().getElementItem();
            if (page.getType() == 1)
            {
                element = page.getElementItem().getElement().getElementId();
                item = page.getElementItem().getElementItem();
            }
            stmt.addParameter(element);
            stmt.addParameter(item);
            stmt.execute();

            // report distribution targets                                     
            for (ReportDistributionTarget target : page.getPageTargets())
            {
                // Targets store the page number sq, which the reader uses to find the page again;
                // they are written with no number of their own.
                stmt = connection.createStatement(0, "REPORT_DISTRIBUTION_TARGETS_INSERT");
                stmt.addParameter(report.getReportId());
                stmt.addParameter(sq);
                stmt.addParameter(target.getUser().getUserName());
                stmt.addParameter(target.getUser().getUserLongName());
                stmt.addParameter(target.getEMail());
                stmt.addParameter(target.getFileLocation());
                stmt.addParameter(target.getNote());
                stmt.addParameter(target.getPrinter());
                stmt.execute();
            }
            sq++;
        }

        // report charts                                                          
        for (ReportChart reportChart : report.getReportDefinition().getReportCharts())
        {
            // Charts keep their existing sequence number instead of being renumbered, unlike
            // columns, levels and rows.
            stmt = connection.createStatement(0, "REPORT_CHART_INSERT");
            stmt.addParameter(report.getReportId());
            stmt.addParameter(reportChart.getSeqNo());
            stmt.addParameter(reportChart.getChartType());
            stmt.addParameter(reportChart.getTitle());
            stmt.addParameter(reportChart.getTitleFontAndColor().getFont().getName());
            stmt.addParameter(reportChart.getTitleFontAndColor().getFont().getStyle());
            stmt.addParameter(reportChart.getTitleFontAndColor().getFont().getSize());
            stmt.addParameter(reportChart.getTitleFontAndColor().getBackgroundColor().getRed());
            stmt.addParameter(reportChart.getTitleFontAndColor().getBackgroundColor().getGreen());
            stmt.addParameter(reportChart.getTitleFontAndColor().getBackgroundColor().getBlue());
            stmt.addParameter(reportChart.getTitleFontAndColor().getTextColor().getRed());
            stmt.addParameter(reportChart.getTitleFontAndColor().getTextColor().getGreen());
            stmt.addParameter(reportChart.getTitleFontAndColor().getTextColor().getBlue());
            stmt.addParameter(reportChart.isSeriesInColumn());
            stmt.addParameter(reportChart.isUseDefaultSeriesColor());
            stmt.addParameter(reportChart.getXLabel());
            stmt.addParameter(reportChart.getYLabel());
            stmt.addParameter(reportChart.getLableFontAndColor().getFont().getName());
            stmt.addParameter(reportChart.getLableFontAndColor().getFont().getStyle());
            stmt.addParameter(reportChart.getLableFontAndColor().getFont().getSize());
            stmt.addParameter(reportChart.getLableFontAndColor().getBackgroundColor().getRed());
            stmt.addParameter(reportChart.getLableFontAndColor().getBackgroundColor().getGreen());
            stmt.addParameter(reportChart.getLableFontAndColor().getBackgroundColor().getBlue());
            stmt.addParameter(reportChart.getLableFontAndColor().getTextColor().getRed());
            stmt.addParameter(reportChart.getLableFontAndColor().getTextColor().getGreen());
            stmt.addParameter(reportChart.getLableFontAndColor().getTextColor().getBlue());
            stmt.addParameter(reportChart.getWidth());
            stmt.addParameter(reportChart.getHeight());
            stmt.execute();

            // report chart rows                                               
            sq = 0;
            // sq is reused and restarts at 0 for each chart; chart rows store the level and row
            // numbers assigned earlier in this save.
            for (ReportChartRow chartRow : reportChart.getReportChartRows())
            {
                stmt = connection.createStatement(0, "REPORT_CHART_ROW_INSERT");
                stmt.addParameter(report.getReportId());
                stmt.addParameter(reportChart.getSeqNo());
                stmt.addParameter(chartRow.getReportRow().getReportLevel().getSeqNo());
                stmt.addParameter(chartRow.getReportRow().getSeqNo());
                stmt.addParameter(sq);
                stmt.addParameter(chartRow.isRowSelected());
                stmt.addParameter(chartRow.isExplodeRow());
                stmt.addParameter(chartRow.isUseDefaultRowName());
                stmt.addParameter(chartRow.getRowName());
                stmt.addParameter(chartRow.isReverseSeriesSign());
                stmt.addParameter(chartRow.getSeriesColor().getRed());
                stmt.addParameter(chartRow.getSeriesColor().getGreen());
                stmt.addParameter(chartRow.getSeriesColor().getBlue());
                stmt.execute();
                sq++;
            }

            // report chart columns                                        
            sq = 0;
            // Chart columns store the column number assigned in the column loop above and their
            // own number counted from 0 per chart.
            for (ReportChartColumn chartColumn : reportChart.getReportChartColumns())
            {
                stmt = connection.createStatement(0, "REPORT_CHART_COLUMN_INSERT");
                stmt.addParameter(report.getReportId());
                stmt.addParameter(reportChart.getSeqNo());
                stmt.addParameter(chartColumn.getReportColumn().getSeqNo());
                stmt.addParameter(sq);
                stmt.addParameter(chartColumn.isColumnSelected());
                stmt.addParameter(chartColumn.isUseDefaultColumnName());
                stmt.addParameter(chartColumn.getColumnName());
                stmt.addParameter(chartColumn.isReverseSeriesSign());
                stmt.addParameter(chartColumn.getSeriesColor().getRed());
                stmt.addParameter(chartColumn.getSeriesColor().getGreen());
                stmt.addParameter(chartColumn.getSeriesColor().getBlue());
                stmt.execute();
                sq++;
            }
        }
        
       	// add security for this report
    	if (security)
    	{
    		// With security true, the report's stored security is deleted and replaced by every
    		// user and role entry held on the report.
    		application.getCoreDataSource().deleteObjectSecurity(application, connection, report);
    		
    		for (ObjectSecurity os : report.getUserSecurity())
    		{
        		stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
        		stmt.addParameter(os.getUserOrRoleId().getId());
        		stmt.addParameter(os.getSecurable().getObjectType());
        		stmt.addParameter(os.getSecurable().getObjectId());
        		// Ten context levels, 0 to 9, are written in order, and the user or role id is
        		// passed again as the last parameter.
        		for (int i=0; i <= 9; i++)
        			stmt.addParameter(os.getContextSecLevel(i));
        		stmt.addParameter(os.getUserOrRoleId().getId());
        		stmt.execute();
    		}
    		
    		for (ObjectSecurity os : report.getRoleSecurity())
    		{
        		// Role entries use the same parameter layout as user entries, only a different
        		// statement.
        		stmt = connection.createStatement(0, "SECURITY_ROLE_OBJECT_INSERT");
        		stmt.addParameter(os.getUserOrRoleId().getId());
        		stmt.addParameter(os.getSecurable().getObjectType());
        		stmt.addParameter(os.getSecurable().getObjectId());
        		for (int i=0; i <= 9; i++)
        			stmt.addParameter(os.getContextSecLevel(i));
        		stmt.addParameter(os.getUserOrRoleId().getId());
        		stmt.execute();
    		}
    	}
    	else
    	{
    		// an update/insert to a report that did not exist - create default object security for this report
    		if (!isExisting)
    		{
    			// Any existing security row for the saving user on this report is removed first,
    			// before the default row is inserted.
    			application.getCoreDataSource().deleteObjectSecurityUser(application, connection, report, user);
    			
    			stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");    			
    			stmt.addParameter(user.getId());
    			stmt.addParameter(report.getObjectType());
    			stmt.addParameter(report.getObjectId());
    			for (int i=0; i <= 9; i++)
    			{
    				// Default levels for the saving user are 6 in context 0, 3 in context 2 and 7
    				// in the other eight, giving 6, 7, 3, 7, 7, 7, 7, 7, 7, 7 for contexts 0 to 9.
    				int s = 7;
    				if (i == 0)
    					s = 6;
    				if (i == 2)
    					s = 3;
    				stmt.addParameter(s);
    			}
    			stmt.addParameter(user.getId());
    			stmt.execute();
    		}    		
    	}
    }


    /**
     * Runs REPORT_DELETE for the report id. With fullDelete true it also removes the report's
     * schedules and the job scheduler steps keyed by the report's object type and id; updateReport
     * passes false, so saving a report keeps its schedules.
     */
    public static void deleteReport(Application application, DBConnection connection, Report report, boolean fullDelete) throws Exception
    {
        DBStatement stmt = connection.createStatement(0, "REPORT_DELETE");
        stmt.addParameter(report.getReportId());
        stmt.execute();  
        
        if (fullDelete)
        {
        	stmt = connection.createStatement(0, "REPORT_SCHED_DELETE_BY_REPORT");
            stmt.addParameter(report.getReportId());
            stmt.execute();
            
            application.getJobSchedulerManager().deleteJobScheduleStepByTypeAndId(connection, report.getObjectType() ,report.getReportId());
        }
    }
    
    /**
     * Changes only the stored folder id, leaving the definition untouched; the folder id is the
     * first parameter and the report id the second.
     */
    public static void updateReportFolder(Application application, DBConnection connection, User user, Report report) throws Exception
    {
        DBStatement stmt = connection.createStatement(0, "REPORT_UPDATE_FOLDER_ID");
        stmt.addParameter(report.getFolderId());
        stmt.addParameter(report.getReportId());
        stmt.execute();  
    }

}
