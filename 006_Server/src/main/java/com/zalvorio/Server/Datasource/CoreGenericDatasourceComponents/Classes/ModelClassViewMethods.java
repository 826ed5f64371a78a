/*
 * Loads a class's views from the database into View object graphs and writes them back. getViews
 * walks the view headers and calls getViewDetails for each one. getViewDetails fills controls,
 * columns, add-ins, levels, ranges, rows, row dependencies, selections and cells in that order,
 * because later queries find their parent level, row or column among objects loaded by earlier
 * ones, matched by sequence number. One ObjectSharer is passed through a load, and versions,
 * years, trees, elements and class columns are replaced by what it returns. updateView saves a
 * view by deleting its stored rows and inserting every part again, and it must write lookup
 * settings in the same flag layout the loader reads.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Classes;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumnDescriptor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewControl;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Utilities;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Methods used in relation to Views
 */
public class ModelClassViewMethods 
{
    /**
     * Get all views of a class
     */
    public static void getViews (Application a, DBConnection con, User u, ClassOutline co, boolean reportingOnly, ObjectSharer objectSharer) throws Exception
    {
        // A caller may pass null; a sharer is then made here, so all views loaded by this one call
        // still go through one sharer.
        if (objectSharer == null)
        {
            objectSharer = new ObjectSharer ();
        }
        
        // Both view lists are emptied first, so a repeated load replaces the outline's views
        // rather than appending to them; any entries in the deleted-views list are dropped as
        // well.
        co.getViews().removeAllElements();
        co.getDeletedViews().removeAllElements();
        
        // The reporting flag only changes which statement is run; both take the class id as their
        // single parameter.
        DBStatement stmt = con.createStatement (0, "VIEW_GETALL");
        
        if (reportingOnly)
        {
            stmt = con.createStatement (0, "VIEW_GETALL_REPORTING");
        }
        
        // The class id is the only key, so every stored view of this class comes back, one row per
        // view header.
        stmt.addParameter (co.getClassId());
        DBResults results = stmt.execute();
        // The loop runs while the first result set still has rows; a null result skips it, leaving
        // the outline with no views.
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            // Field 1 is the view id, field 2 the comment, field 3 the name of the user who last
            // updated the view and field 4 the update timestamp.
            View view = new View (co, row.getField(1).getSData());
            co.getViews().addElement (view);
            view.setComment (row.getField(2).getSData());
            // A bare User holding only the name is matched against the application's user list by
            // User equality. When found, its long name is copied across; otherwise the view keeps
            // a user with just the name.
            User uuser = new User (row.getField(3).getSData(), "");
            int iu = a.getUserList().indexOf (uuser);
            
            if (iu >= 0)
            {
                User uxuser = a.getUserList().elementAt (iu);
                uuser.setUserLongName (uxuser.getUserLongName());
            }
            
            view.setWhoLastUpdated (uuser);
            view.setWhenLastUpdated (row.getField(4).getTsData());
                        
            // Details are loaded before dependencies because the Report check below writes into
            // the ViewControl that getViewDetails installs. The shared sharer lets objects common
            // to several views of the class go through the same pool.
            getViewDetails (a, con, u, view, reportingOnly, objectSharer);
    		
    		// Identify critical dependencies
    		stmt = con.createStatement (0, "DEPENDENCIES_GET");
    		
    		// Dependencies are keyed by the view's object type and an id formed from the class id
    		// and the view id together.
    		stmt.addParameter (view.getObjectType());
    		stmt.addParameter (view.getClassOutline().getClassId() + view.getViewId());
    		
    		// A new result is used for the inner query so the outer loop over view headers keeps
    		// its own result.
    		DBResults results1 = stmt.execute();
    		while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows())
    		{
    			DBRow row1 = results1.getResultSet(0).getNextRow();
                
                // Fields 2 to 5 go to Dependency in order; the last one is read as a boolean.
                Dependency dep = new Dependency (row1.getField(2).getIData(), row1.getField(3).getSData(), row1.getField(4).getSData(), row1.getField(5).getBoolData());
                view.getDependencies().addElement (dep);
                
                // Only critical dependencies with direction 1 mark the view. For example, a
                // critical Report dependency with direction 1 sets the critical flag and marks the
                // view's control as used by reports, while the same dependency with any other
                // direction is only added to the list.
                if (dep.isCritical() && dep.getDependencyDirection() == 1)
    	    	{
    	    		view.setCriticalDependencies (true);
                    
                    if (dep.getObjectType().equals ("Report"))
                    {
                        view.getViewDefinition().getViewControl().setUsedByReports (true);
                    }
    	    	}
    		}
            
            // Version relationships and the full per-user and per-role security lists are loaded
            // only outside reporting mode; in reporting mode those lists keep whatever the View
            // constructor gave them.
            if (!reportingOnly)
            {
				// Get version relationships
                stmt = con.createStatement (0, "VIEW_GET_VERSION_RELS");
                // Unlike the dependency lookup, this query takes the class id and view id as two
                // separate parameters.
                stmt.addParameter (co.getClassId());
                stmt.addParameter (view.getViewId());
                results1 = stmt.execute();
                while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows())
                {
                    DBRow row1 = results1.getResultSet(0).getNextRow();
                    // Field 2 holds the version id. The object returned by the sharer is stored in
                    // place of the new one.
                    Version version = new Version (row1.getField(2).getSData());
                    version = (Version)objectSharer.getSharedObject (version);
                    view.getVersionRelationships().addElement (version);
                }
                
                // Get security information
                Vector<ObjectSecurity> vuos = a.getCoreDataSource().getObjectSecurityForAllUsers (a, con, view);
                // Security for all users and all roles is kept on the view so updateView, when
                // called with its security flag set, can write both lists back.
                view.setUserSecurity (vuos);
                
                Vector<ObjectSecurity> vros = a.getCoreDataSource().getObjectSecurityForAllRoles (a, con, view);
                view.setRoleSecurity (vros);
            }
            
            // In both modes the requesting user's own access to this view is resolved.
            ObjectSecurity os = a.getCoreDataSource().getObjectSecurityForUser (a, con, u, view);
            
            // When the view-level result is not valid, the class outline's security is asked for
            // instead, and whatever comes back is stored, even if it is not valid either.
            if (!os.isValid())
            {
                // Did not have rights for the view, so try the parent class
                os = a.getCoreDataSource().getObjectSecurityForUser (a, con, u, view.getClassOutline());
            }
            
            // Save security
            view.setSecurityAccess (os);
        }
    }
    
    /**
     * Public entry for loading the details of one view on its own. Each call makes a new sharer,
     * so nothing is shared with objects from other calls.
     */
    public static void getViewDetails (Application a, DBConnection con, User u, View view, boolean reportingOnly) throws Exception
    {
        ObjectSharer objectSharer = new ObjectSharer ();
        getViewDetails (a, con, u, view, reportingOnly, objectSharer);
    }
    
    /**
     * Rebuilds the view definition from eleven queries, each keyed by class id and view id. The
     * order matters: add-ins need the control, ranges and rows need the levels, row dependencies
     * and row ranges need the rows, and cells need levels, rows and columns. Missing parents make
     * the child rows be skipped without error.
     */
    private static void getViewDetails (Application a, DBConnection con, User u, View view, boolean reportingOnly, ObjectSharer objectSharer) throws Exception
    {
        // The full add-in list is fetched first so add-in ids read from the view can be resolved
        // to complete AddIn objects further down.
        Vector<AddIn> addins = a.getCoreDataSource().getAddinList (a, con, u, 99);
        // Columns and levels are cleared here. The add-in list, selection ranges and cells are
        // cleared further down, each just before its own query.
        view.getViewDefinition().getViewColumns().removeAllElements();
        view.getViewDefinition().getViewLevels().removeAllElements();
        
        // Get General controls
        DBStatement stmt = con.createStatement (0, "VIEW_GET_CONTROLS");
        // Every detail query takes the same two parameters, the class id and the view id.
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        DBResults results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            // Each control row makes a new ViewControl and installs it, so if several rows came
            // back the last would win; with no row the view keeps its earlier control.
            ViewControl viewControl = new ViewControl (view);
            view.getViewDefinition().setViewControl (viewControl);
            
            viewControl.setAllowLineItemEdits (row.getField(2).getBoolData());
            viewControl.setAllowBalanceEdits (row.getField(3).getBoolData());
            viewControl.setSummarized (row.getField(4).getBoolData());
            viewControl.setOverrideStandardColorAndFonts (row.getField(5).getBoolData());
            
            // Colours are stored as separate red, green and blue integers; java.awt.Color throws
            // IllegalArgumentException if any of them is outside 0 to 255.
            Color lhsColor = new Color (row.getField(6).getIData(), row.getField(7).getIData(), row.getField(8).getIData());
            viewControl.setLhsColor (lhsColor);
            
            Color nupdColor = new Color (row.getField(9).getIData(), row.getField(10).getIData(), row.getField (11).getIData());
            viewControl.setNonUpdateableCellColor (nupdColor);
            
            // Fields 12 to 14 are font name, style and size. The stored name is first mapped to a
            // family by fontNameToFamily, so the saved name and the loaded family may differ.
            Font defFont = new Font (CommonUtilities.fontNameToFamily (row.getField(12).getSData()), row.getField(13).getIData(), row.getField(14).getIData());
            // Only set the font if it differs from the default
            if (!defFont.equals (viewControl.getDefaultFont()))
            {
                viewControl.setDefaultFont (defFont);
            }
            // The remaining control fields, 15 to 22, are copied straight across with no range
            // checks; field 22 is the flag that updateView saves only when the insert statement
            // takes a 23rd parameter.
            viewControl.setShowGrid (row.getField(15).getBoolData());
            viewControl.setOverrideStandardWidths (row.getField(16).getBoolData());
            viewControl.setShowElementId (row.getField(17).getBoolData());
            viewControl.setElementDescColWidth (row.getField(18).getIData());
            viewControl.setStdColWidth (row.getField(19).getIData());
            viewControl.setBalanceOption (row.getField(20).getIData());
            viewControl.setUseForReporting (row.getField(21).getBoolData());
            viewControl.setAllowRowDeleteForLockedColumns (row.getField(22).getBoolData());
        } // get controls
        
        // Get columns
        stmt = con.createStatement (0, "VIEW_GET_COLUMNS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            // Each column is added to the definition before its fields are set. Its place in the
            // list is fixed by the sort after the loop, not by query order.
            ViewColumn viewColumn = new ViewColumn (view);
            view.getViewDefinition().getViewColumns().addElement (viewColumn);
            
            viewColumn.setSeqNo (row.getField(2).getIData());
            viewColumn.setColumnId (row.getField(3).getSData());
            viewColumn.setColumnType (row.getField(4).getIData());
            // Three descriptor slots are always built from fields 5, 6 and 7, matching the three
            // descriptors that updateView writes back.
            ViewColumnDescriptor[] vcd = new ViewColumnDescriptor[3];
            for (int i = 0; i <= 2; i ++)
            {
                vcd[i] = new ViewColumnDescriptor (viewColumn);
                vcd[i].setDescription (row.getField(5 + i).getSData());
            }
            viewColumn.setColumnDescriptors (vcd);
            viewColumn.setDisplayCurrencySymbol (row.getField(8).getBoolData());
            viewColumn.setCurrencySymbol (row.getField(9).getSData());
            viewColumn.setCurrencySymbolFirstLineOnly (row.getField(10).getBoolData());
            viewColumn.setOverrideClassDecimals (row.getField(11).getBoolData());
            viewColumn.setNoDecimals (row.getField(12).getIData());
            viewColumn.setOverrideStandardFormatting (row.getField(13).getBoolData());
            // Fields 14 to 16 give the column font, and fields 17 to 19 and 20 to 22 the
            // background and text RGB triples.
            Font font = new Font (CommonUtilities.fontNameToFamily (row.getField(14).getSData()), row.getField(15).getIData(), row.getField(16).getIData());
            Color bkColor = new Color (row.getField(17).getIData(), row.getField(18).getIData(), row.getField(19).getIData());
            Color txtColor = new Color (row.getField(20).getIData(), row.getField(21).getIData(), row.getField(22).getIData());
            FontAndColor fc = new FontAndColor (font, bkColor, txtColor);
            if (!fc.equals (viewColumn.getFontAndColor())) // Only set the font & color if it differs from the current one
            {
                viewColumn.setFontAndColor (fc);
            }
            // Fields 23 to 30 are the width and the hide, carry-forward, rollup, update and
            // text-expansion flags, copied as stored.
            viewColumn.setColumnWidth (row.getField(23).getIData());
            viewColumn.setColumnHideForBalance (row.getField(24).getBoolData());
            viewColumn.setColumnHideForLine (row.getField(25).getBoolData());
            viewColumn.setCfwdTotalsFromLineToBalance (row.getField(26).getBoolData());
            viewColumn.setRollupColumnAmts (row.getField(27).getBoolData());
            viewColumn.setUpdateableLineItem (row.getField(28).getBoolData());
            viewColumn.setUpdateableBalance (row.getField (29).getBoolData());
            viewColumn.setAllowVerticalCellExpansionText (row.getField(30).getBoolData());
            
            // Field 31 is a physical column number. A probe ClassColumn with an empty id is looked
            // up in the class's columns. When found, the class's own column, passed through the
            // sharer, is used; when not found, the probe itself with its empty id stays on the
            // view column.
            ClassColumn cc = new ClassColumn (view.getClassOutline(), "", row.getField(31).getIData());
            int i = view.getClassOutline().getClassColumns().indexOf (cc);
            if (i >= 0)
            {
                cc = view.getClassOutline().getClassColumns().elementAt(i);
                cc = (ClassColumn)objectSharer.getSharedObject (cc);
            }
            viewColumn.setClassColumn (cc);
            
            viewColumn.setFormula (row.getField(32).getSData());
            
            viewColumn.setComparativeType (row.getField(33).getIData());
            viewColumn.setCompSameVersion (row.getField(34).getBoolData());
            // The comparative version id is trimmed before sharing, while the comparative year
            // string from field 37 is used as stored.
            Version compVersion = new Version (row.getField(35).getSData().trim());
            compVersion = (Version)objectSharer.getSharedObject (compVersion);
            viewColumn.setCompVersion (compVersion);
            viewColumn.setCompSameYear (row.getField(36).getBoolData());
            Year compYear = new Year (row.getField(37).getSData());
            compYear = (Year)objectSharer.getSharedObject (compYear);
            viewColumn.setCompYear (compYear);
            viewColumn.setCompYearOffset (row.getField(38).getIData());
            // The comparative class column from field 39 is resolved the same way as the main
            // class column, with the same fallback to the probe.
            ClassColumn ccc = new ClassColumn (view.getClassOutline(), "", row.getField(39).getIData());
            i = view.getClassOutline().getClassColumns().indexOf (ccc);
            if (i >= 0)
            {
                ccc = view.getClassOutline().getClassColumns().elementAt(i);
                ccc = (ClassColumn)objectSharer.getSharedObject (ccc);
            }
            viewColumn.setCompClassColumn (ccc);
            // The rollup tree id is trimmed and shared, then its node is built on that shared tree
            // with the node number from field 41 and shared as well.
            Tree compRollupTree = new Tree (row.getField(40).getSData().trim());
            compRollupTree = (Tree)objectSharer.getSharedObject (compRollupTree);
            viewColumn.setCompRollupTree (compRollupTree);
            TreeNode compRollupTreeNode = new TreeNode (compRollupTree, row.getField(41).getIData());
            compRollupTreeNode = (TreeNode)objectSharer.getSharedObject (compRollupTreeNode);
            viewColumn.setCompRollupTreeNode (compRollupTreeNode);
            
            // Values of 100 and above are bit flags:
            // Bits 1..3 Lookup type
            // Bits 4..5 Reverse sign of natural acct
            // Bits 6..8 Relationship option
            int lookupType = row.getField(42).getIData();
            boolean reverseLookupNACredits = true; // set it now incase not set below
            if (lookupType < 100)  // Older format without bit flags
            {
                // Old format: values below 10 mean reverse credits. The values 10, 11 and 12
                // become lookup types 0, 1 and 2 without reverse, and anything else out of 0 to 2
                // becomes type 0. For example, 11 gives type 1 with reverse false, and 5 gives
                // type 0 with reverse true.
                reverseLookupNACredits = (lookupType < 10 ? true : false);
                
                if (lookupType == 10) lookupType = 0;
                if (lookupType == 11) lookupType = 1;
                if (lookupType == 12) lookupType = 2;
                if (lookupType < 0 || lookupType > 2) lookupType = 0;
                viewColumn.setLookupType (lookupType);
                viewColumn.setLookupReverseNACredits (reverseLookupNACredits);
            }
            else
            {
                // New format: the value minus 100 holds the flag bits. For example, 246 gives 146,
                // which is 2 + 16 + 128, so lookup type 1, reverse false and relationship option
                // 2. A group with no bit set leaves that setting as it was, and if a group has
                // several bits set, the highest one wins because later checks overwrite earlier
                // ones.
                int x = lookupType - 100;
                if ((x & 1) == 1) viewColumn.setLookupType (0);
                if ((x & 2) == 2) viewColumn.setLookupType (1);
                if ((x & 4) == 4) viewColumn.setLookupType (2);
                if ((x & 8) == 8) viewColumn.setLookupReverseNACredits (true);
                if ((x & 16) == 16) viewColumn.setLookupReverseNACredits (false);
                if ((x & 32) == 32) viewColumn.setRelationshipDisplayOption (0);
                if ((x & 64) == 64) viewColumn.setRelationshipDisplayOption (1);
                if ((x & 128) == 128) viewColumn.setRelationshipDisplayOption (2);
            }
            
            // Lookup target: the version, class and element ids are trimmed before sharing, but
            // the lookup year string in field 47 is not.
            viewColumn.setLookupSameVersion (row.getField(43).getBoolData());
            Version lookupVersion = new Version (row.getField(44).getSData().trim());
            lookupVersion = (Version)objectSharer.getSharedObject (lookupVersion);
            viewColumn.setLookupVersion (lookupVersion);
            // The lookup class is built from its id alone and passed through the sharer; it is not
            // matched against any loaded outline here.
            ClassOutline lookupClass = new ClassOutline (row.getField(45).getSData().trim());
            lookupClass = (ClassOutline)objectSharer.getSharedObject (lookupClass);
            viewColumn.setLookupClass (lookupClass);
            viewColumn.setLookupSameYear (row.getField(46).getBoolData());
            Year lookupYear = new Year (row.getField(47).getSData());
            lookupYear = (Year)objectSharer.getSharedObject (lookupYear);
            viewColumn.setLookupYear (lookupYear);
            viewColumn.setLookupYearOffset (row.getField(48).getIData());
            Element lookupElement = new Element (row.getField(49).getSData().trim());
            lookupElement = (Element)objectSharer.getSharedObject (lookupElement);
            viewColumn.setLookupElement (lookupElement);
            // The lookup class column is built on the shared lookup class with the column number
            // from field 50, and it is not checked against that class's column list.
            ClassColumn lcc = new ClassColumn (lookupClass, "XXX", row.getField(50).getIData()); // placeholder column id "XXX"
            lcc = (ClassColumn)objectSharer.getSharedObject (lcc, false);
            viewColumn.setLookupClassColumn (lcc);
            // Relationship settings follow: the tree element, tree, lowest-level flag, tree level,
            // base element and related element. Each is built from a trimmed id and shared, and
            // the tree level is built on the shared relationship tree.
            Element treeElementRel = new Element (row.getField(51).getSData().trim());
            treeElementRel = (Element)objectSharer.getSharedObject (treeElementRel);
            viewColumn.setTreeElementRelationship (treeElementRel);
            Tree treeRel = new Tree (row.getField(52).getSData().trim());
            treeRel = (Tree)objectSharer.getSharedObject (treeRel);
            viewColumn.setRelationshipTree (treeRel);
            viewColumn.setLowestLevel (row.getField(53).getBoolData());
            TreeLevel treeLevel = new TreeLevel (treeRel, row.getField(54).getIData());
            treeLevel = (TreeLevel)objectSharer.getSharedObject (treeLevel);
            viewColumn.setRelationshipTreeLevel (treeLevel);
            Element elementBase = new Element (row.getField(55).getSData().trim());
            elementBase = (Element)objectSharer.getSharedObject (elementBase);
            viewColumn.setBaseElement (elementBase);
            Element elementRel = new Element (row.getField(56).getSData().trim());
            elementRel = (Element)objectSharer.getSharedObject (elementRel);
            viewColumn.setRelatedElement (elementRel);
            
            // Within this method, reporting mode changes only this step, so a reporting load never
            // fetches element items for its columns.
            if (!reportingOnly)
            {
                // Load element items if element specified
                getElementItemsForClassColumn (a, con, u, viewColumn);
            }
        } // get columns
        // Columns are sorted by ViewColumn's natural order once all are loaded. Cells, loaded
        // later, find their column by indexOf, so they do not depend on this order.
        Collections.sort (view.getViewDefinition().getViewColumns());
        
        // Get addins
        // ----------
        view.getViewDefinition().getViewControl().getAddIns().removeAllElements();
        // The add-in list is cleared after the controls query because that query may have
        // installed a fresh ViewControl. Ids that are missing from the fetched list or are not of
        // view type are dropped without error.
        stmt = con.createStatement (0, "VIEW_GET_CONTROLS_ADDINS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            // Field 2 is the add-in id; a probe AddIn is matched against the preloaded list by
            // AddIn equality.
            AddIn addIn = new AddIn (row.getField(2).getSData());
            int i = addins.indexOf (addIn);
            if (i >= 0)
            {
                addIn = addins.elementAt(i);
                if (addIn.isViewTypeAddIn())
                {
                    // only if type checks out
                    view.getViewDefinition().getViewControl().getAddIns().addElement (addIn);
                }
            }
        }
        
        // Get levels
        stmt = con.createStatement (0, "VIEW_GET_LEVELS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            // Each level row becomes a ViewLevel appended in query order; its element from field 3
            // is shared and then replaced by the class's own key element through getKeyElement.
            ViewLevel viewLevel = new ViewLevel (view);
            view.getViewDefinition().getViewLevels().addElement (viewLevel);
            viewLevel.setSeqNo (row.getField(2).getIData());
            Element element = new Element (row.getField(3).getSData());
            element = (Element)objectSharer.getSharedObject (element);
            viewLevel.setElement (view.getClassOutline().getKeyElement (element));
            viewLevel.setPivot (row.getField(4).getBoolData());
            // Fields 4 to 11 are the pivot, hidden, line-item, single-row, summary-type,
            // range-limit and two sign flags, copied as stored.
            viewLevel.setHidden (row.getField(5).getBoolData());
            viewLevel.setShowLineItems (row.getField(6).getBoolData());
            viewLevel.setSingleRow (row.getField(7).getBoolData());
            viewLevel.setSummaryType (row.getField(8).getIData());
            viewLevel.setLimitElementRange (row.getField(9).getBoolData());
            viewLevel.setReverseDisplayedSign (row.getField(10).getBoolData());
            viewLevel.setReverseNatAcctCredits (row.getField(11).getBoolData());
        } // get levels
        
        // Ensure all key elements are there
        for (ClassKey k : view.getClassOutline().getClassKeys())
        {
            // Every class key must end up with a level. A probe carrying the key's element is
            // tested with contains, by ViewLevel equality, and if absent it is appended with a
            // sequence number equal to the current level count; for example, it gets 3 when three
            // levels were already loaded.
            ViewLevel vl = new ViewLevel (view);
            vl.setElement (k.getElement());
            vl.setSeqNo (999);
            if (!view.getViewDefinition().getViewLevels().contains (vl))
            {
                // Not found, so add
                vl.setSeqNo (view.getViewDefinition().getViewLevels().size());
                view.getViewDefinition().getViewLevels().addElement (vl);
            }
        }
        // Levels are sorted after key levels are appended, so the new levels take their place by
        // ViewLevel's natural order.
        Collections.sort (view.getViewDefinition().getViewLevels());
        
        // Get element ranges
        stmt = con.createStatement (0, "VIEW_GET_LEVEL_ELE_RGS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            // Level ranges find their level through a probe holding only the sequence number from
            // field 2; ranges for a level that is not loaded are skipped. Each range keeps its
            // stored sequence number from field 3.
            ViewLevel viewLevel = new ViewLevel (view);
            viewLevel.setSeqNo (row.getField(2).getIData());
            int i = view.getViewDefinition().getViewLevels().indexOf (viewLevel);
            if (i < 0)
                continue;
            viewLevel = view.getViewDefinition().getViewLevels().elementAt(i);
            Range range = new Range ();
            viewLevel.getElementRanges().addElement (range);
            range.setSeqNo (row.getField(3).getIData());
            range.setWildCard (row.getField(4).getSData());
            range.setFromRange (row.getField(5).getSData());
            range.setToRange (row.getField(6).getSData());
            range.setNatAccountType (row.getField(7).getSData());
        }
        
        // Get rows
        stmt = con.createStatement (0, "VIEW_GET_ROWS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            // Rows are attached to their level in the same way; a row whose level is not loaded is
            // dropped.
            int levelNo = row.getField(2).getIData();
            ViewLevel viewLevel = new ViewLevel (view);
            viewLevel.setSeqNo (levelNo);
            int i = view.getViewDefinition().getViewLevels().indexOf (viewLevel);
            if (i < 0)
                continue;
            viewLevel = view.getViewDefinition().getViewLevels().elementAt(i);
            // The row is added to its level before its fields are set, so each level's rows are in
            // query order.
            ViewRow viewRow = new ViewRow (viewLevel);
            viewLevel.getRows().addElement (viewRow);
            viewRow.setSeqNo (row.getField(3).getIData());
            viewRow.setRowType (row.getField(4).getIData());
            viewRow.setRowId (row.getField(5).getSData());
            viewRow.setRowTitle (row.getField(6).getSData());
            viewRow.setLimitData (row.getField(7).getBoolData());
            viewRow.setOverrideColFormula (row.getField(8).getBoolData());
            viewRow.setFormula (row.getField(9).getSData());
            viewRow.setFontFromColumn (row.getField(10).getBoolData());
            viewRow.setBackgroundColorFromColumn (row.getField(11).getBoolData());
            viewRow.setFontColorFromColumn (row.getField(12).getBoolData());
            // Fields 13 to 21 give the row's font and colours, 29 to 31 the flags for standard
            // left-hand formatting, and 32 to 40 the left-hand font and colours. Unlike the column
            // case, both FontAndColor values are set whether or not they match the current ones.
            Font font = new Font (CommonUtilities.fontNameToFamily (row.getField(13).getSData()), row.getField(14).getIData(), row.getField(15).getIData());
            Color bgColor = new Color (row.getField(16).getIData(), row.getField(17).getIData(), row.getField(18).getIData());
            Color txtColor = new Color (row.getField(19).getIData(), row.getField(20).getIData(), row.getField(21).getIData());
            FontAndColor fc = new FontAndColor (font, bgColor, txtColor);
            viewRow.setFontAndColor (fc);
            viewRow.setNoDecimalsFromColumn (row.getField(22).getBoolData());
            viewRow.setNoDecimals (row.getField(23).getIData());
            viewRow.setCurrSymbolFromColumn (row.getField(24).getBoolData());
            viewRow.setCurrencySymbol (row.getField(25).getSData());
            viewRow.setReverseDisplayedSign (row.getField(26).getBoolData());
            viewRow.setUnderscore (row.getField(27).getBoolData());
            viewRow.setOverscore (row.getField(28).getBoolData());
            viewRow.setLhsFontStd (row.getField(29).getBoolData());
            viewRow.setLhsBgColorStd (row.getField(30).getBoolData());
            viewRow.setLhsFontColorStd (row.getField(31).getBoolData());
            Font lhsfont = new Font (CommonUtilities.fontNameToFamily (row.getField(32).getSData()), row.getField(33).getIData(), row.getField(34).getIData());
            Color lhsbgColor = new Color (row.getField(35).getIData(), row.getField(36).getIData(), row.getField(37).getIData());
            Color lhstxtColor = new Color (row.getField(38).getIData(), row.getField(39).getIData(), row.getField(40).getIData());
            FontAndColor lhsfc = new FontAndColor (lhsfont, lhsbgColor, lhstxtColor);
            viewRow.setLhsFontAndColor (lhsfc);
        } // get rows
        
        // Get row dependencies
        stmt = con.createStatement (0, "VIEW_GET_ROW_DEPENDS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            
            // This must follow the rows query. The level, the row in field 3 and the dependent row
            // in field 4 are each found by probe, and if any of them is missing the dependency is
            // skipped. Both rows are looked up in the same level.
            int levelNo = row.getField(2).getIData();
            ViewLevel viewLevel = new ViewLevel (view);
            viewLevel.setSeqNo (levelNo);
            int i = view.getViewDefinition().getViewLevels().indexOf (viewLevel);
            if (i < 0)
            {
                continue;
            }
            viewLevel = view.getViewDefinition().getViewLevels().elementAt(i);
            
            ViewRow viewRow = new ViewRow (viewLevel);
            viewRow.setSeqNo (row.getField(3).getIData());
            i = viewLevel.getRows().indexOf (viewRow);
            if (i < 0)
            {
                continue;
            }
            // The row found in the level replaces the probe, so the dependency is added to the
            // loaded row and not to a throwaway copy.
            viewRow = viewLevel.getRows().get (i);
            
            ViewRow dependentRow = new ViewRow (viewLevel);
            dependentRow.setSeqNo (row.getField(4).getIData());
            i = viewLevel.getRows().indexOf (dependentRow);
            if (i < 0)
            {
                continue;
            }
            dependentRow = viewLevel.getRows().get (i);
            
            // Found both create/add dependency
            viewRow.getDependentRows().add (dependentRow);
        } // get row dependencies
        
        // Get element range
        stmt = con.createStatement (0, "VIEW_GET_ROWS_ELE_RGS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            
            // Row ranges look up the level and the row the same way as dependencies do, and append
            // the range to the loaded row with its stored sequence number.
            int levelNo = row.getField(2).getIData();
            ViewLevel viewLevel = new ViewLevel (view);
            viewLevel.setSeqNo (levelNo);
            int i = view.getViewDefinition().getViewLevels().indexOf (viewLevel);
            if (i < 0)
            {
                continue;
            }
            viewLevel = view.getViewDefinition().getViewLevels().elementAt(i);
            
            ViewRow viewRow = new ViewRow (viewLevel);
            viewRow.setSeqNo (row.getField(3).getIData());
            i = viewLevel.getRows().indexOf (viewRow);
            if (i < 0)
            {
                continue;
            }
            
            viewRow = viewLevel.getRows().elementAt(i);
            Range range = new Range ();
            viewRow.getRanges().add (range);
            
            range.setSeqNo (row.getField(4).getIData());
            range.setWildCard (row.getField(5).getSData());
            range.setFromRange (row.getField(6).getSData());
            range.setToRange (row.getField(7).getSData());
            range.setNatAccountType (row.getField(8).getSData());
        } // get element range
        
        // Get selections
        stmt = con.createStatement (0, "VIEW_GET_SELECTIONS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            // Each selection row installs a new ViewSelection, so the last row returned wins. The
            // elements in fields 3, 5 and 7 are replaced by the class's key elements, while the
            // related element in field 6 stays a bare Element.
            ViewSelection viewSelection = new ViewSelection (view);
            view.getViewDefinition().setViewSelection (viewSelection);
            viewSelection.setSelectionType (row.getField(2).getIData());
            viewSelection.setElement (view.getClassOutline().getKeyElement (new Element (row.getField(3).getSData())));
            viewSelection.setLimitElementRange (row.getField(4).getBoolData());
            viewSelection.setBaseElement (view.getClassOutline().getKeyElement (new Element (row.getField(5).getSData())));
            viewSelection.setRelatedElement (new Element (row.getField(6).getSData()));
            viewSelection.setTreeElement (view.getClassOutline().getKeyElement (new Element (row.getField(7).getSData())));
            Tree tree = new Tree (row.getField(8).getSData());
            tree = (Tree)objectSharer.getSharedObject (tree);
            viewSelection.setTree (tree);
            viewSelection.setShowOnlyNodes (row.getField(9).getBoolData());
            viewSelection.setShowOnlyViewableNodes (row.getField(10).getBoolData());
            viewSelection.setShowOneLevelOnly (row.getField(11).getBoolData());
            // The two tree levels are built on the selection's shared tree, but unlike the column
            // tree level they are not passed through the sharer.
            TreeLevel treeLevel = new TreeLevel (tree, row.getField(12).getIData());
            viewSelection.setShowTreeLevelOnly (treeLevel);
            viewSelection.setAllowSelectionsBelowLevelOnly (row.getField(13).getBoolData());
            TreeLevel treeLevelBelow = new TreeLevel (tree, row.getField(14).getIData());
            viewSelection.setAllowSelectionBelowLevel (treeLevelBelow);
            // Field 15, the initial expand state, is stored as a raw integer.
            viewSelection.setInitialExpandState (row.getField(15).getIData());
        } // get selections
        
        // Element ranges
        view.getViewDefinition().getViewSelection().getElementRanges().removeAllElements();
        // Selection ranges are cleared on whichever selection is current after the query above and
        // then filled from this query, keeping each stored sequence number.
        stmt = con.createStatement (0, "VIEW_GET_SELECTIONS_ELE_RGS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            Range range = new Range ();
            view.getViewDefinition().getViewSelection().getElementRanges().addElement (range);
            range.setSeqNo (row.getField(2).getIData());
            range.setWildCard (row.getField(3).getSData());
            range.setFromRange (row.getField(4).getSData());
            range.setToRange (row.getField(5).getSData());
            range.setNatAccountType (row.getField(6).getSData());
        } // Element ranges
        
        // Get cells
        view.getViewDefinition().getViewCells().removeAllElements();
        // Cells are cleared and loaded last because each one points at an already loaded level,
        // row and column.
        stmt = con.createStatement (0, "VIEW_GET_CELLS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            int levelNo = row.getField(2).getIData();
            ViewLevel viewLevel = new ViewLevel (view);
            viewLevel.setSeqNo (levelNo);
            int i = view.getViewDefinition().getViewLevels().indexOf (viewLevel);
            if (i < 0)
            {
                continue;
            }
            viewLevel = view.getViewDefinition().getViewLevels().elementAt(i);
            
            ViewRow viewRow = new ViewRow (viewLevel);
            viewRow.setSeqNo (row.getField(3).getIData());
            i = viewLevel.getRows().indexOf (viewRow);
            // Row sequence 9999 is accepted even when the level has no such row. The probe
            // ViewRow, tied to the level but not in its rows list, then becomes the cell's row.
            // For any other number, a missing row skips the cell.
            if (i < 0 && viewRow.getSeqNo() != 9999)
            {
                continue;
            }
            if (viewRow.getSeqNo() != 9999)
            {
                viewRow = viewLevel.getRows().elementAt(i); // Row 9999 is not looked up among the level rows
            }
            
            ViewColumn viewColumn = new ViewColumn (view);
            viewColumn.setSeqNo (row.getField(4).getIData());
            // The column is found among the loaded columns by a probe holding the sequence number
            // from field 4; a cell with an unknown column is skipped.
            i = view.getViewDefinition().getViewColumns().indexOf (viewColumn);
            if (i < 0)
            {
                continue;
            }
            viewColumn = view.getViewDefinition().getViewColumns().elementAt(i);
            
            // The cell is appended before its fields are set, so the cell list is in query order.
            ViewCell viewCell = new ViewCell (viewRow, viewColumn);
            view.getViewDefinition().getViewCells().addElement (viewCell);
            viewCell.setSeqNo (row.getField(5).getIData());
            viewCell.setIgnoreCalculations (row.getField(6).getBoolData());
            viewCell.setRowCalcsTakePrecedence (row.getField(7).getBoolData());
            viewCell.setConditionalFormatting (row.getField(8).getBoolData());
            viewCell.setCondition (row.getField(9).getIData());
            viewCell.setValue (row.getField(10).getFData());
            // Unlike columns and rows, the cell font name is passed to Font as stored, without
            // fontNameToFamily.
            Font font = new Font (row.getField(11).getSData(), row.getField(12).getIData(), row.getField(13).getIData());
            Color bgColor = new Color (row.getField(14).getIData(), row.getField(15).getIData(), row.getField(16).getIData());
            Color txtColor = new Color (row.getField(17).getIData(), row.getField(18).getIData(), row.getField(19).getIData());
            FontAndColor fc = new FontAndColor (font, bgColor, txtColor);
            viewCell.setFontAndColor (fc);
            viewCell.setLocked (row.getField(20).getBoolData());
        } // get cells
    }
    
    /**
     * Makes sure the element behind a column is fully loaded with its viewable items. The related
     * element of a relationship column is refreshed first. Then, only for element-item selection
     * columns, the element of the comparative or the main class column is reloaded and its items
     * fetched.
     */
    private static void getElementItemsForClassColumn (Application a, DBConnection con, User u, ViewColumn viewColumn) throws Exception
    {
        // Get any element items in the column
        CoreDatasource ds = a.getCoreDataSource();
        Element element = null;
        
        // If relationship column with a non-default relationship display option
        if (viewColumn.getColumnType() == 5
            && viewColumn.getRelationshipDisplayOption() != 0)
        {
            // Get related element and set up linked object
            element = viewColumn.getRelatedElement();
            
            // This step runs only for column type 5 with relationship display option 1 or 2; with
            // option 0 the related element stays as loaded from the row.
            if (element != null)
            {
                // The datasource's copy replaces the bare element on the column, so later code
                // sees the full element.
                element = ds.getElement (a, con, u, element);
                viewColumn.setRelatedElement (element);
            }
        }
        
        // Columns that are not element-item selection columns stop here, after the related element
        // step.
        if (!viewColumn.isElementItemSelectionColumn())
        {
            return;
        }
        
        // Column type 2 with comparative type 2 takes its element from the comparative class
        // column; every other column uses its main class column. In both cases the reloaded
        // element is written back onto that class column.
        if (viewColumn.getColumnType() == 2
            && viewColumn.getComparativeType() == 2)
        {
            // Comparison using the comparative class column
            element = viewColumn.getCompClassColumn().getElement();
            
            // A class column without an element has nothing to load.
            if (element == null) return;
            
            element = ds.getElement (a, con, u, element);
            viewColumn.getCompClassColumn().setElement (element);
        }
        else
        {
            // Regular column
            element = viewColumn.getClassColumn().getElement();
            
            if (element == null) return;
            
            element = ds.getElement (a, con, u, element);
            viewColumn.getClassColumn().setElement (element);
        }
        
        // This also stops the load when getElement returned null.
        if (element == null) return;
        
        // Get element items for element
        ds.getElementItems (a, con, element, u, false, false, 4);
        // The element is marked loaded once getElementItems has run for it.
        element.setItemsLoaded (true);
        
        // Non-viewable element items are not kept
        element.getNonViewableElementItems().removeAllElements();
        
        // Clean up element item names
        Utilities.cleanElementItems (element.getElementItems());
    }
    
    /**
     * Returns true only when the header query returns at least one result set and the first one
     * has a row; a null result or an empty set gives false.
     */
    public static boolean isViewExisting (Application a, DBConnection con, View view) throws Exception
    { 
        DBStatement stmt = con.createStatement (0, "VIEW_GETHEADER");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        DBResults results = stmt.execute();
        if (results != null && results.getNoResultSets() > 0)
        {
        	if (results.getResultSet(0).hasMoreRows())
        	{
        		// Header exists for class/view combination
                return true;
        	}
            return false;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Deletes the view's stored rows with one statement keyed by class id and view id.
     */
    public static void deleteView (Application a, DBConnection con, View view, boolean fullDelete) throws Exception
    {
        DBStatement stmt = con.createStatement (0, "VIEW_DELETE");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        stmt.execute();
    }
    
    /**
     * Deletes every view stored for the class with one statement keyed by the class id; the
     * outline's in-memory view lists are not touched.
     */
    public static void deleteViews (Application a, DBConnection con, ClassOutline co) throws Exception
    {
        DBStatement stmt = con.createStatement (0, "VIEW_DELETE_BY_CLASS");
        stmt.addParameter (co.getClassId());
        stmt.execute();
    }
    
    /**
     * Runs the view's own edit check with the message buffer and returns its result; no statement
     * is run on the connection.
     */
    public static boolean editView (Application a, DBConnection con, View view, StringBuffer messages) throws Exception
    {
        return view.edit (messages);
    }
    
    /**
     * Saves by full rewrite: the stored view is deleted and every part is inserted again from the
     * in-memory objects. When security is true, all object security for the view is removed and
     * the user and role lists are inserted again; otherwise only the saving user's entry is
     * replaced.
     */
    public static void updateView (Application a, DBConnection con, User u, View view, boolean security) throws Exception
    {
        // The delete comes first so the inserts below do not meet rows stored earlier for the same
        // class and view.
        deleteView (a, con, view, false);
        
        if (security)
        {
            a.getCoreDataSource().deleteObjectSecurity (a, con, view);
        }
                
        // Insert main header
        DBStatement stmt = con.createStatement (0, "VIEW_INSERT_HEADER");
        // The header records the saving user's name and the current time as the last update, which
        // getViews later reads back as fields 3 and 4.
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        stmt.addParameter (view.getComment());
        stmt.addParameter (u.getUserName());
        stmt.addParameter (new Date());
        stmt.execute();
        
        // Insert version relationships
        for (Version version : view.getVersionRelationships())
        {
            // One row is written per related version, holding only the version id.
            stmt = con.createStatement (0, "VIEW_INSERT_VERSION_REL");
            stmt.addParameter (view.getClassOutline().getClassId());
            stmt.addParameter (view.getViewId());
            stmt.addParameter (version.getVersionId());
            stmt.execute();
        }
        
        // Insert controls
        stmt = con.createStatement (0, "VIEW_INSERT_CONTROLS");
        // Control values are written in the same order getViewDetails reads them. The default font
        // is saved by its Font name, not by the stored name it was loaded from.
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        ViewControl viewControl = view.getViewDefinition().getViewControl();
        stmt.addParameter (viewControl.isAllowLineItemEdits());
        stmt.addParameter (viewControl.isAllowBalanceEdits());
        stmt.addParameter (viewControl.isSummarized());
        stmt.addParameter (viewControl.isOverrideStandardColorAndFonts());
        // Each colour is split into three integer parameters, red, green and blue, to match the
        // three fields read back per colour.
        stmt.addParameter (viewControl.getLhsColor().getRed());
        stmt.addParameter (viewControl.getLhsColor().getGreen());
        stmt.addParameter (viewControl.getLhsColor().getBlue());
        stmt.addParameter (viewControl.getNonUpdateableCellColor().getRed());
        stmt.addParameter (viewControl.getNonUpdateableCellColor().getGreen());
        stmt.addParameter (viewControl.getNonUpdateableCellColor().getBlue());
        stmt.addParameter (viewControl.getDefaultFont().getName());
        stmt.addParameter (viewControl.getDefaultFont().getStyle());
        stmt.addParameter (viewControl.getDefaultFont().getSize());
        stmt.addParameter (viewControl.isShowGrid());
        stmt.addParameter (viewControl.isOverrideStandardWidths());
        stmt.addParameter (viewControl.isShowElementId());
        stmt.addParameter (viewControl.getElementDescColWidth());
        stmt.addParameter (viewControl.getStdColWidth());
        stmt.addParameter (viewControl.getBalanceOption());
        stmt.addParameter (viewControl.isUseForReporting());
        
        // Class id, view id and twenty control values make 22 parameters so far. The statement's
        // own parameter count is checked, and the 23rd, the locked-column row delete flag, is
        // added only when it expects 23.
        if (stmt.getExObject().getNoParameters() == 23)
        {
            // only if the statement takes this parameter
            stmt.addParameter (viewControl.isAllowRowDeleteForLockedColumns());
        }
        
        stmt.execute();
        
        // Save controls - addins
        for (AddIn addIn : viewControl.getAddIns())
        {
            // Only add-in ids are stored; on load they are resolved against the full add-in list
            // again.
            stmt = con.createStatement (0, "VIEW_INSERT_CONTROLS_ADDINS");
            stmt.addParameter (view.getClassOutline().getClassId());
            stmt.addParameter (view.getViewId());
            stmt.addParameter (addIn.getAddInId());
            stmt.execute();
        }
        
        // Save Columns
        for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns())
        {
            // Each column writes its fields in load order, including all three descriptors and the
            // physical column numbers of the main, comparative and lookup class columns.
            stmt = con.createStatement (0, "VIEW_INSERT_COLUMNS");
            stmt.addParameter (view.getClassOutline().getClassId());
            stmt.addParameter (view.getViewId());
            stmt.addParameter (viewColumn.getSeqNo());
            stmt.addParameter (viewColumn.getColumnId());
            stmt.addParameter (viewColumn.getColumnType());
            stmt.addParameter (viewColumn.getColumnDescriptor(0).getDescription());
            stmt.addParameter (viewColumn.getColumnDescriptor(1).getDescription());
            stmt.addParameter (viewColumn.getColumnDescriptor(2).getDescription());
            stmt.addParameter (viewColumn.isDisplayCurrencySymbol());
            stmt.addParameter (viewColumn.getCurrencySymbol());
            stmt.addParameter (viewColumn.isCurrencySymbolFirstLineOnly());
            stmt.addParameter (viewColumn.isOverrideClassDecimals());
            stmt.addParameter (viewColumn.getNoDecimals());
            stmt.addParameter (viewColumn.isOverrideStandardFormatting());
            stmt.addParameter (viewColumn.getFontAndColor().getFont().getName());
            stmt.addParameter (viewColumn.getFontAndColor().getFont().getStyle());
            stmt.addParameter (viewColumn.getFontAndColor().getFont().getSize());
            stmt.addParameter (viewColumn.getFontAndColor().getBackgroundColor().getRed());
            stmt.addParameter (viewColumn.getFontAndColor().getBackgroundColor().getGreen());
            stmt.addParameter (viewColumn.getFontAndColor().getBackgroundColor().getBlue());
            stmt.addParameter (viewColumn.getFontAndColor().getTextColor().getRed());
            stmt.addParameter (viewColumn.getFontAndColor().getTextColor().getGreen());
            stmt.addParameter (viewColumn.getFontAndColor().getTextColor().getBlue());
            stmt.addParameter (viewColumn.getColumnWidth());
            stmt.addParameter (viewColumn.isColumnHideForBalance());
            stmt.addParameter (viewColumn.isColumnHideForLine());
            stmt.addParameter (viewColumn.isCfwdTotalsFromLineToBalance());
            stmt.addParameter (viewColumn.isRollupColumnAmts());
            stmt.addParameter (viewColumn.isUpdateableLineItem());
            stmt.addParameter (viewColumn.isUpdateableBalance());
            stmt.addParameter (viewColumn.isAllowVerticalCellExpansionText());
            
            // Only the physical column number is stored; loading finds the class column again by
            // that number.
            stmt.addParameter (viewColumn.getClassColumn().getPhysicalColNo());
            
            stmt.addParameter (viewColumn.getFormula());
            
            stmt.addParameter (viewColumn.getComparativeType());
            stmt.addParameter (viewColumn.isCompSameVersion());
            // Comparative references are saved by id, so a null version, year, class column, tree
            // or node would throw NullPointerException here.
            stmt.addParameter (viewColumn.getCompVersion().getVersionId());
            stmt.addParameter (viewColumn.isCompSameYear());
            stmt.addParameter (viewColumn.getCompYear().getYear());
            stmt.addParameter (viewColumn.getCompYearOffset());
            stmt.addParameter (viewColumn.getCompClassColumn().getPhysicalColNo());
            stmt.addParameter (viewColumn.getCompRollupTree().getTreeId());
            stmt.addParameter (viewColumn.getCompRollupTreeNode().getNodeUniqueId());
            
            // Pack lookup settings into bit flags:
            // Bits 1..3 Lookup type
            // Bits 4..5 Reverse sign of natural acct
            // Bits 6..8 Relationship option
            int h = 41;
            // Packs the lookup settings with exactly one bit from each group; out-of-range values
            // fall back to the first bit of their group. For example, lookup type 2, reverse true
            // and option 1 give 4 | 8 | 64 = 76, which is written as 176 and read back by the
            // new-format branch of getViewDetails.
            switch (viewColumn.getLookupType())
            {
                case 0: h = 1; break;
                case 1: h = 2; break;
                case 2: h = 4; break;
                default: h = 1;
            }
            
            if (viewColumn.isLookupReverseNACredits())
            {
                h = h | 8;
            }
            else
            {
                h = h | 16;
            }
                
            switch (viewColumn.getRelationshipDisplayOption())
            {
                case 0: h = h | 32; break;
                case 1: h = h | 64; break;
                case 2: h = h | 128; break;
                default: h = h | 32;
            }
            
            stmt.addParameter (h + 100); // +100 marks the bit flag format
            
            stmt.addParameter (viewColumn.isLookupSameVersion());
            // Lookup and relationship references are written by id; a null reference in any of
            // them would throw NullPointerException.
            stmt.addParameter (viewColumn.getLookupVersion().getVersionId());
            stmt.addParameter (viewColumn.getLookupClass().getClassId());
            stmt.addParameter (viewColumn.isLookupSameYear());
            stmt.addParameter (viewColumn.getLookupYear().getYear());
            stmt.addParameter (viewColumn.getLookupYearOffset());
            stmt.addParameter (viewColumn.getLookupElement().getElementId());
            stmt.addParameter (viewColumn.getLookupClassColumn().getPhysicalColNo());
            stmt.addParameter (viewColumn.getTreeElementRelationship().getElementId());
            stmt.addParameter (viewColumn.getRelationshipTree().getTreeId());
            stmt.addParameter (viewColumn.isLowestLevel());
            stmt.addParameter (viewColumn.getRelationshipTreeLevel().getLevelNo());
            stmt.addParameter (viewColumn.getBaseElement().getElementId());
            stmt.addParameter (viewColumn.getRelatedElement().getElementId());
            stmt.execute();
        } // Columns
        
        // Save Levels
        for (ViewLevel viewLevel : view.getViewDefinition().getViewLevels())
        {
            // Levels are written in list order with their own sequence numbers, each followed by
            // its element ranges and rows.
            stmt = con.createStatement (0, "VIEW_INSERT_LEVELS");
            stmt.addParameter (view.getClassOutline().getClassId());
            stmt.addParameter (view.getViewId());
            stmt.addParameter (viewLevel.getSeqNo());
            stmt.addParameter (viewLevel.getElement().getElementId());
            stmt.addParameter (viewLevel.isPivot());
            // Hidden is stored only when the level is hidden and the definition allows hiding it,
            // so a level that cannot be hidden is saved as visible.
            stmt.addParameter (viewLevel.isHidden() && view.getViewDefinition().canHideLevel (viewLevel));
            stmt.addParameter (viewLevel.isShowLineItems());
            stmt.addParameter (viewLevel.isSingleRow());
            stmt.addParameter (viewLevel.getSummaryType());
            stmt.addParameter (viewLevel.isLimitElementRange());
            stmt.addParameter (viewLevel.isReverseDisplayedSign());
            stmt.addParameter (viewLevel.isReverseNatAcctCredits());
            stmt.execute();
            
            // Save element ranges
            int seqNo = 0;
            // Range sequence numbers are renumbered from 0 in list order, ignoring each range's
            // own number; for example, ranges loaded as 3 and 7 are saved as 0 and 1.
            for (Range range : viewLevel.getElementRanges())
            {
                stmt = con.createStatement (0, "VIEW_INSERT_LEVEL_ELE_RGS");
                stmt.addParameter (view.getClassOutline().getClassId());
                stmt.addParameter (view.getViewId());
                stmt.addParameter (viewLevel.getSeqNo());
                stmt.addParameter (seqNo);
                stmt.addParameter (range.getWildCard());
                stmt.addParameter (range.getFromRange());
                stmt.addParameter (range.getToRange());
                stmt.addParameter (range.getNatAccountType());
                stmt.execute();
                seqNo ++;
            } // Save element ranges
            
            // Save rows
            for (ViewRow viewRow : viewLevel.getRows())
            {
                // Rows carry their level's sequence number so the load can attach them to the
                // level again by probe.
                stmt = con.createStatement (0, "VIEW_INSERT_ROWS");
                stmt.addParameter (view.getClassOutline().getClassId());
                stmt.addParameter (view.getViewId());
                stmt.addParameter (viewLevel.getSeqNo());
                stmt.addParameter (viewRow.getSeqNo());
                stmt.addParameter (viewRow.getRowType());
                stmt.addParameter (viewRow.getRowId());
                stmt.addParameter (viewRow.getRowTitle());
                stmt.addParameter (viewRow.isLimitData());
                stmt.addParameter (viewRow.isOverrideColFormula());
                stmt.addParameter (viewRow.getFormula());
                stmt.addParameter (viewRow.isFontFromColumn());
                stmt.addParameter (viewRow.isBackgroundColorFromColumn());
                stmt.addParameter (viewRow.isFontColorFromColumn());
                stmt.addParameter (viewRow.getFontAndColor().getFont().getName());
                stmt.addParameter (viewRow.getFontAndColor().getFont().getStyle());
                stmt.addParameter (viewRow.getFontAndColor().getFont().getSize());
                stmt.addParameter (viewRow.getFontAndColor().getBackgroundColor().getRed());
                stmt.addParameter (viewRow.getFontAndColor().getBackgroundColor().getGreen());
                stmt.addParameter (viewRow.getFontAndColor().getBackgroundColor().getBlue());
                stmt.addParameter (viewRow.getFontAndColor().getTextColor().getRed());
                stmt.addParameter (viewRow.getFontAndColor().getTextColor().getGreen());
                stmt.addParameter (viewRow.getFontAndColor().getTextColor().getBlue());
                stmt.addParameter (viewRow.isNoDecimalsFromColumn());
                stmt.addParameter (viewRow.getNoDecimals());
                stmt.addParameter (viewRow.isCurrSymbolFromColumn());
                stmt.addParameter (viewRow.getCurrencySymbol());
                stmt.addParameter (viewRow.isReverseDisplayedSign());
                stmt.addParameter (viewRow.isUnderscore());
                stmt.addParameter (viewRow.isOverscore());
                stmt.addParameter (viewRow.isLhsFontStd());
                stmt.addParameter (viewRow.isLhsBgColorStd());
                stmt.addParameter (viewRow.isLhsFontColorStd());
                stmt.addParameter (viewRow.getLhsFontAndColor().getFont().getName());
                stmt.addParameter (viewRow.getLhsFontAndColor().getFont().getStyle());
                stmt.addParameter (viewRow.getLhsFontAndColor().getFont().getSize());
                stmt.addParameter (viewRow.getLhsFontAndColor().getBackgroundColor().getRed());
                stmt.addParameter (viewRow.getLhsFontAndColor().getBackgroundColor().getGreen());
                stmt.addParameter (viewRow.getLhsFontAndColor().getBackgroundColor().getBlue());
                stmt.addParameter (viewRow.getLhsFontAndColor().getTextColor().getRed());
                stmt.addParameter (viewRow.getLhsFontAndColor().getTextColor().getGreen());
                stmt.addParameter (viewRow.getLhsFontAndColor().getTextColor().getBlue());
                stmt.execute();
                
                // Row dependents
                for (ViewRow dependentView : viewRow.getDependentRows())
                {
                    // A dependency stores only the sequence numbers of the two rows, both inside
                    // this level.
                    stmt = con.createStatement (0, "VIEW_INSERT_ROW_DEPENDS");
                    stmt.addParameter (view.getClassOutline().getClassId());
                    stmt.addParameter (view.getViewId());
                    stmt.addParameter (viewLevel.getSeqNo());
                    stmt.addParameter (viewRow.getSeqNo());
                    stmt.addParameter (dependentView.getSeqNo());
                    stmt.execute();
                }
                
                // Element ranges for rows
                seqNo = 0;
                // Row range numbering restarts at 0 for each row.
                for (Range range : viewRow.getRanges())
                {
                    stmt = con.createStatement (0, "VIEW_INSERT_ROWS_ELE_RGS");
                    stmt.addParameter (view.getClassOutline().getClassId());
                    stmt.addParameter (view.getViewId());
                    stmt.addParameter (viewLevel.getSeqNo());
                    stmt.addParameter (viewRow.getSeqNo());
                    stmt.addParameter (seqNo);
                    stmt.addParameter (range.getWildCard());
                    stmt.addParameter (range.getFromRange());
                    stmt.addParameter (range.getToRange());
                    stmt.addParameter (range.getNatAccountType());
                    stmt.execute();
                    seqNo ++;
                } // Save element ranges for rows
            } // Save row
        } // Levels
        
        // Save selections
        ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
        // Exactly one selection row is written. The view must have a selection, and each element,
        // tree and level reference on it is read by id.
        stmt = con.createStatement (0, "VIEW_INSERT_SELECTIONS");
        stmt.addParameter (view.getClassOutline().getClassId());
        stmt.addParameter (view.getViewId());
        stmt.addParameter (viewSelection.getSelectionType());
        stmt.addParameter (viewSelection.getElement().getElementId());
        stmt.addParameter (viewSelection.isLimitElementRange());
        stmt.addParameter (viewSelection.getBaseElement().getElementId());
        stmt.addParameter (viewSelection.getRelatedElement().getElementId());
        stmt.addParameter (viewSelection.getTreeElement().getElementId());
        stmt.addParameter (viewSelection.getTree().getTreeId());
        stmt.addParameter (viewSelection.isShowOnlyNodes());
        stmt.addParameter (viewSelection.isShowOnlyViewableNodes());
        stmt.addParameter (viewSelection.isShowOneLevelOnly());
        stmt.addParameter (viewSelection.getShowTreeLevelOnly().getLevelNo());
        stmt.addParameter (viewSelection.isAllowSelectionsBelowLevelOnly());
        stmt.addParameter (viewSelection.getAllowSelectionBelowLevel().getLevelNo());
        stmt.addParameter (viewSelection.getInitialExpandState());
        stmt.execute();
        
        // Save element ranges for selections
        int seqNo = 0;
        // Selection ranges are renumbered from 0, like level and row ranges.
        for (Range range : viewSelection.getElementRanges())
        {
            stmt = con.createStatement (0, "VIEW_INSERT_SELECTIONS_ELE_RGS");
            stmt.addParameter (view.getClassOutline().getClassId());
            stmt.addParameter (view.getViewId());
            stmt.addParameter (seqNo);
            stmt.addParameter (range.getWildCard());
            stmt.addParameter (range.getFromRange());
            stmt.addParameter (range.getToRange());
            stmt.addParameter (range.getNatAccountType());
            stmt.execute();
            seqNo ++;
        } // Save element ranges for selections
        
        // Save cells
        List<ViewCell> processed = new ArrayList<ViewCell>(); // avoid saving duplicate cells
        // A cell equal to one already written is skipped, so the first of any duplicates is the
        // one saved; equality is whatever ViewCell defines.
        for (ViewCell cell : view.getViewDefinition().getViewCells())
        {
            if (processed.contains (cell))
            {
                continue;
            }
            
            processed.add (cell);
            
            stmt = con.createStatement (0, "VIEW_INSERT_CELLS");
            stmt.addParameter (view.getClassOutline().getClassId());
            stmt.addParameter (view.getViewId());
            // A cell is keyed by its row's level number, its row number and its column number, the
            // same keys getViewDetails uses to attach it; a cell on row 9999 is saved with that
            // number even though the row is not in the level's list.
            stmt.addParameter (cell.getViewRow().getViewLevel().getSeqNo());
            stmt.addParameter (cell.getViewRow().getSeqNo());
            stmt.addParameter (cell.getViewColumn().getSeqNo());
            stmt.addParameter (cell.getSeqNo());
            stmt.addParameter (cell.isIgnoreCalculations());
            stmt.addParameter (cell.isRowCalcsTakePrecedence());
            stmt.addParameter (cell.isConditionalFormatting());
            stmt.addParameter (cell.getCondition());
            stmt.addParameter (cell.getValue());
            stmt.addParameter (cell.getFontAndColor().getFont().getName());
            stmt.addParameter (cell.getFontAndColor().getFont().getStyle());
            stmt.addParameter (cell.getFontAndColor().getFont().getSize());
            stmt.addParameter (cell.getFontAndColor().getBackgroundColor().getRed());
            stmt.addParameter (cell.getFontAndColor().getBackgroundColor().getGreen());
            stmt.addParameter (cell.getFontAndColor().getBackgroundColor().getBlue());
            stmt.addParameter (cell.getFontAndColor().getTextColor().getRed());
            stmt.addParameter (cell.getFontAndColor().getTextColor().getGreen());
            stmt.addParameter (cell.getFontAndColor().getTextColor().getBlue());
            stmt.addParameter (cell.isLocked());
            stmt.addParameter (" ");
            stmt.addParameter (" ");
            stmt.addParameter (" ");
            stmt.execute();
        } // Save cells
        
        // Save security
        if (security)
        {
            // Save the user security objects
            for (ObjectSecurity os : view.getUserSecurity())
            {
                // Each user entry writes the user id, the secured object's type and id, the ten
                // context levels for indexes 0 to 9, and the user id again.
                stmt = con.createStatement (0, "SECURITY_USER_OBJECT_INSERT");
                stmt.addParameter (os.getUserOrRoleId().getId());
                stmt.addParameter (os.getSecurable().getObjectType());
                stmt.addParameter (os.getSecurable().getObjectId());
                
                for (int i = 0; i <= 9; i ++)
                {
                    stmt.addParameter (os.getContextSecLevel (i));
                }
                
                stmt.addParameter (os.getUserOrRoleId().getId());
                stmt.execute();
            }
            
            // Save the role security objects
            for (ObjectSecurity os : view.getRoleSecurity())
            {
                // Role entries use the same layout, with the role id in both positions.
                stmt = con.createStatement (0, "SECURITY_ROLE_OBJECT_INSERT");
                stmt.addParameter (os.getUserOrRoleId().getId());
                stmt.addParameter (os.getSecurable().getObjectType());
                stmt.addParameter (os.getSecurable().getObjectId());
                
                for (int i = 0; i <= 9; i ++)
                {
                    stmt.addParameter (os.getContextSecLevel (i));
                }
                
                stmt.addParameter (os.getUserOrRoleId().getId());
                stmt.execute();
            }
        }
        else
        {
            // Save only the users security
            a.getCoreDataSource().deleteObjectSecurityUser (a, con, view, u);
            // Without the security flag, only the saving user's entry is replaced, and it is
            // written with 6 for each of the ten context levels whatever levels the view's
            // security lists hold.
            stmt = con.createStatement (0, "SECURITY_USER_OBJECT_INSERT");
            stmt.addParameter (u.getId());
            stmt.addParameter (view.getObjectType());
            stmt.addParameter (view.getObjectId());
            
            for (int i = 0; i <= 9; i ++)
            {
                stmt.addParameter (6);
            }
            
            stmt.addParameter (u.getId());
            stmt.execute();
        }
    }
}
