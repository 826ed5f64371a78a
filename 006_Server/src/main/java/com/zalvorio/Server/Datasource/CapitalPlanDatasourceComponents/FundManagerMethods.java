/*
 * Computes the value of a fund-manager cell link by evaluating each of its link ranges against the
 * capital plan model and cell data from the core datasource. getCellLinkValue resolves each
 * range's version, year and class outline and writes them back onto the range before calling
 * loadCellLinkRangeValue. loadCellLinkRangeValue gets cells through getCellLinkRangeCellData and
 * records one scaled audit value per cell key. getCellLinkRangeCellData narrows the fetch to one
 * of the range's restricted elements, using items from getElementItemsInRange's database query,
 * and then drops cell keys outside the ranges. The link ranges are changed in place, so their
 * resolved fields and audit values reflect the last evaluation.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLinkRange;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds only static methods and keeps no state of its own; everything flows through the arguments
 * and the CellLink passed in.
 */
public class FundManagerMethods {
    
    /**
     * Refreshes every link range before reading cellLink.getValue(), so the returned figure is
     * whatever that method derives from the freshly loaded ranges; the selection version and year
     * matter only for ranges flagged as current.
     */
    public static double getCellLinkValue(
        Application application,
        DBConnection connection,
        Session session,
        Locale locale,
        CellLink cellLink,
        Version selectionVersion,
        Year selectionYear)
        throws Exception {
        CapitalPlanDatasource cpds = application.getCapitalPlanDataSource();
        // The model supplies the canonical version, year and class instances that the range's
        // fields are swapped for below.
        ModelDataSet model = cpds.getModelDataSet(application, connection, session, locale, false, false);
        for (CellLinkRange cellLinkRange: cellLink.getLinkRanges()) {
            Version version = (cellLinkRange.isCurrentVersion()) ? selectionVersion : cellLinkRange.getVersion();
            ClassOutline co = cellLinkRange.getClassOutline();
            Year year = (cellLinkRange.isCurrentYear()) ? selectionYear : cellLinkRange.getYear();
            // For current-year ranges the selection year is shifted by the range's offset,
            // replacing the value chosen on the line above; a fixed-year range keeps its stored
            // year.
            if (cellLinkRange.isCurrentYear()) {
                year = selectionYear.getOffsetYear(cellLinkRange.getCurrentYearOffset());
            }
            // indexOf matches by equals, so a found entry replaces the range's object with the
            // model's own instance; when nothing matches, the unresolved object is still written
            // back.
            int i = model.getVersions().indexOf(version);
            if (i >= 0) {
                version = model.getVersions().elementAt(i);
            }
            cellLinkRange.setVersion(version);
            i = model.getYears().indexOf(year);
            if (i >= 0) {
                year = model.getYears().elementAt(i);
            }
            cellLinkRange.setYear(year);
            i = model.getClasses().indexOf(co);
            if (i >= 0) {
                co = model.getClasses().elementAt(i);
            }
            cellLinkRange.setClassOutline(co);

            // Must run after the three setters, since the cell fetch reads version, class outline
            // and year from the range.
            loadCellLinkRangeValue(application, connection, session, cellLinkRange);
        }
        return cellLink.getValue();
    }
    
    /**
     * Returns nothing; its result is the range's audit list, rebuilt from empty with one (stripped
     * key, value) pair per cell key that had at least one non-zero amount in the selected columns.
     */
    private static void loadCellLinkRangeValue(
        Application application,
        DBConnection connection,
        Session session,
        CellLinkRange cellLinkRange)
        throws Exception {
        
        double value = 0;
        cellLinkRange.getAuditValues().clear();
        CellData cellData = getCellLinkRangeCellData(application, connection, session, cellLinkRange);
        int physicalColumnNo = cellLinkRange.getColumnNo();
        Vector<ClassColumn> ytdColumns = cellLinkRange.getClassOutline().getYTDClassColumns();
        for (CellKey cellKey: cellData.getCellKeysList()) {
            // The sum restarts for each cell key; keys whose matching cells are all zero get no
            // audit entry at all.
            value = 0;
            boolean iscells = false;
            for (Cell cell: cellKey.getCellItemBalance().getCells()) {
                
                // In all-YTD mode every column the class outline lists as year-to-date counts;
                // otherwise only the range's single physical column does.
                if (cellLinkRange.isAllYTDColumns()) {
                    // A probe column built from the outline and the cell's physical column number,
                    // with an empty name, is looked up in the YTD list.
                    ClassColumn cc = new ClassColumn(cellLinkRange.getClassOutline(), "", cell.getPhysicalColNo());
                    if (ytdColumns.contains(cc) && cell.getAmount() != 0) {
                        value += cell.getAmount();
                        iscells = true;
                    }
                } else if (cell.getPhysicalColNo() == physicalColumnNo && cell.getAmount() != 0) {
                    value += cell.getAmount();
                    iscells = true;
                }
            }
            if (iscells) {
                // Example: amounts 200 and 50 in matching columns with percentage 40 and reverse
                // set give 250 * 40 / 100 = 100, stored as -100.
                value = value * cellLinkRange.getPercentage() / 100;
                if (cellLinkRange.isReverse()) {
                    value = -value;
                }
                cellLinkRange.getAuditValues().add(new Pair<CellKey, Double>(cellKey.cloneStripped(), value));
            }
        }
    }
    
    /**
     * Returns empty CellData when no range restricts its element or when the element choice meets
     * an element with no items in range; otherwise returns the fetched cells filtered to the
     * ranges.
     */
    private static CellData getCellLinkRangeCellData(
        Application application,
        DBConnection connection,
        Session session,
        CellLinkRange cellLinkRange)
        throws Exception {
        
        Element element;
        double ratio;
        CoreDatasource ds = application.getCoreDataSource();
        Vector<ElementItem> selectionItems = new Vector< ElementItem>();
        
        List<ClassElementRange> limitedRanges = new ArrayList<ClassElementRange>();
        // Ranges marked all impose no restriction, so only the others decide which items are
        // fetched.
        for (ClassElementRange range: cellLinkRange.getRanges()) {
            if (range.isAll()) {
                continue;
            }
            limitedRanges.add(range);
        }
        
        if (limitedRanges.size() > 0) {
            VersionClassYear vcy = new VersionClassYear(
                    cellLinkRange.getVersion(),
                    cellLinkRange.getClassOutline(),
                    cellLinkRange.getYear());
            // Only the first limited range is passed to the query; its element is also the
            // fallback choice if the counting below sets none.
            ClassElementRange range = limitedRanges.get(0);
            element = range.getElement();
            List<ElementItem> allSourceItems = getElementItemsInRange(application, connection, session.getUser(), vcy, range);
            TreeMap<Element, int[]> itemCounts = new TreeMap<Element, int[]>();
            for (ElementItem item: allSourceItems) {
                int i;
                // A probe holding just the item's element is looked up among the limited ranges;
                // items whose element has no limited range are skipped and never counted.
                ClassElementRange cer = new ClassElementRange(item.getElement(), true, null);
                i = limitedRanges.indexOf(cer);
                if (i < 0) {
                    continue;
                }
                // counts[0] is the element's total item count from the query, counts[1] how many
                // of those fall inside that element's range.
                int[] counts = itemCounts.get(item.getElement());
                if (counts == null) {
                    counts = new int[2];
                    counts[0] = 0;
                    counts[1] = 0;
                    itemCounts.put(item.getElement(), counts);
                }
                counts[0]++;
                Range irange = limitedRanges.get(i).getRange();
                if (RangeUtilities.isElementItemInRange(item, irange)) {
                    counts[1]++;
                }
            }
            
            // choose the element whose range narrows its items the most
            ratio = 0;
            // The TreeMap yields elements in key order. A zero in-range count returns empty data
            // at once, since no item of that element satisfies its range. A count of exactly one
            // wins immediately, ending the loop before later elements are checked. Otherwise the
            // highest total/limited ratio wins.
            for (Element selectionElement: itemCounts.keySet()) {
                int totalItems = itemCounts.get(selectionElement)[0];
                int limitedItems = itemCounts.get(selectionElement)[1];
                if (limitedItems <= 0) {
                    return new CellData(cellLinkRange.getVersion(), cellLinkRange.getClassOutline(), cellLinkRange.getYear());
                } else {
                    if (limitedItems == 1) {
                        element = selectionElement;
                        break;
                    } else {
                        // Integer division: 10 items with 2 in range give 5 and 9 with 3 give 3,
                        // so the first wins; since limited never exceeds total the ratio is at
                        // least 1, and the first element visited always beats the starting 0.
                        if (totalItems / limitedItems > ratio) {
                            ratio = totalItems / limitedItems;
                            element = selectionElement;
                        }
                    }
                }
            }
            
            // Only the chosen element's in-range items become the selection for the cell fetch.
            for (ElementItem item: allSourceItems) {
                if (!item.getElement().equals(element)) {
                    continue;
                }
                int i;
                ClassElementRange cer = new ClassElementRange(item.getElement(), true, null);
                i = limitedRanges.indexOf(cer);
                if (i >= 0) {
                    Range xrange = limitedRanges.get(i).getRange();
                    if (RangeUtilities.isElementItemInRange(item, xrange)) {
                        selectionItems.add(item);
                    }
                } else {
                    selectionItems.add(item);
                }
            }
            
            CellData cellData = ds.getCellDataBase(
                    application,
                    connection,
                    session,
                    cellLinkRange.getVersion(),
                    cellLinkRange.getClassOutline(),
                    cellLinkRange.getYear(),
                    selectionItems,
                    false, false, false, false, true);
            // The selection covered only one element, so every key is checked against all limited
            // ranges; rejected keys are collected first and removed after the loop rather than
            // during iteration.
            List<CellKey> removes = new ArrayList<CellKey>();
            for (CellKey cellKey: cellData.getCellKeysList()) {
                if (cellKey.isKeyInRange(limitedRanges)) {
                    continue;
                }
                removes.add(cellKey);
            }
            cellData.removeCellKeys(removes);
            return cellData;
        }
        return new CellData(cellLinkRange.getVersion(), cellLinkRange.getClassOutline(), cellLinkRange.getYear());
    }
    
    /**
     * Runs the named statement with version id, class id, year, element id and the range's from
     * and to bounds, and turns each row of the first result set into an ElementItem; a null result
     * or no result set yields an empty list.
     */
    private static List<ElementItem> getElementItemsInRange(
        Application application,
        DBConnection connection,
        User user,
        VersionClassYear vcy,
        ClassElementRange range)
        throws Exception {
        
        List<Element> elements = new ArrayList<Element>();
        List<ElementItem> elementItems = new ArrayList<ElementItem>();
        CoreDatasource ds = application.getCoreDataSource();
        
        DBStatement stmt = connection.createStatement(0, "CELL_RELATED_ELEMENT_ITEMS_RANGE");
        stmt.addParameter(vcy.getVersion().getVersionId());
        stmt.addParameter(vcy.getClassOutline().getClassId());
        stmt.addParameter(vcy.getYear().getYear());
        stmt.addParameter(range.getElement().getElementId());
        stmt.addParameter(range.getRange().getFromRange());
        stmt.addParameter(range.getRange().getToRange());
        DBResults results = stmt.execute(true);
        if (results == null
                || results.getNoResultSets() <= 0) {
            return elementItems;
        }
        while (results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            // Field 0 holds the element id and field 1 the item id.
            Element element = new Element(row.getField(0).getSData());
            // Rows repeating an element reuse one Element instance, so its security access is
            // looked up once per call and all its items collect in that instance's item list.
            int i = elements.indexOf(element);
            if (i >= 0) {
                element = elements.get(i);
            } else {
                elements.add(element);
                ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, user, element);
                element.setSecurityAccess(os);
            }
            ElementItem elementItem = new ElementItem(element, row.getField(1).getSData());
            element.getElementItems().add(elementItem);
            elementItems.add(elementItem);
        }
        
        return elementItems;
    }
}
