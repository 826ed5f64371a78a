package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations;

import com.zalvorio.ClientServer.Data.Locking.Lock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Private utilities for various operations
 */
public class OperationsUtilities
{

    /**
     * Limits the cell data according to the selections fed into the method.
     * These can be limits by source range(s) and/or tree node selection.
     * @param application The application
     * @param connection db connection
     * @param session The session
     * @param source The source version/year/class
     * @param treeNodeSelection the selected TreeNode and Element context
     * @param ceRanges the ranges selected in the UI
     * @param keysOnly true to return key data only
     * @return the CellData
     * @throws Exception on error
     */
    public static CellData getLimitedCellData(final Application application,
            final DBConnection connection, final Session session,
            final VersionClassYear source,
            final TreeNodeSelection treeNodeSelection,
            final List<ClassElementRange> ceRanges, final boolean keysOnly)
            throws Exception
    {
        // allData stays true only when neither a tree selection nor a range narrows the request;
        // it is passed to getCellDataBase so an empty selectionItems list means every key rather
        // than none.
        final CoreDatasource ds = application.getCoreDataSource();
        boolean allData = true;
        final Vector<ElementItem> selectionItems = new Vector<>();
        if (treeNodeSelection != null
                && treeNodeSelection.isTreeSelectionUsed())
        {
            allData = false;
            final TreeNode treeNode = treeNodeSelection.getTreeNode();
            final Element element = treeNodeSelection.getElement();
            // A tree node that is itself an element item selects exactly that item, so the range
            // filter below is not applied to it.
            if (treeNode.isElementItem())
            {
                selectionItems.add(treeNode.getElementItem());
            } else
            {
                selectionItems.addAll(ds.getElementItemsForNode(application,
                        connection, session.getUser(), treeNode, element));
                // Only the range for the selected node's element is applied here; ranges on other
                // elements are enforced later by isKeyInRange on each key.
                final Range range = ClassElementRange
                        .getLimitForElement(element, ceRanges);
                if (range != null)
                {
                    // Iterates backwards so that removing index i does not shift the items still
                    // to be visited.
                    for (int i = selectionItems.size() - 1; i >= 0; i--)
                    {
                        final ElementItem item = selectionItems.get(i);
                        // Items outside the inclusive from..to range are dropped, e.g. with range
                        // B..D the items A and E go and B, C, D stay; items of other elements are
                        // kept.
                        if (item.getElement().equals(element)
                                && (item.getElementItem()
                                        .compareTo(range.getFromRange()) < 0
                                        || item.getElementItem().compareTo(
                                                range.getToRange()) > 0))
                            selectionItems.remove(i);
                    }
                }
            }
        } else if (ceRanges != null && ceRanges.size() > 0)
        {
            allData = false;
            // Without a tree selection only the first range seeds the item list; any further
            // ranges are applied by the isKeyInRange pass below.
            final Range range = ceRanges.get(0).getRange();
            final Element element = ceRanges.get(0).getElement();
            // Candidate items come from every element item present on the source, each already
            // carrying the user's security.
            final List<ElementItem> allSourceItems = OperationsUtilities
                    .getElementItemSecurity(application, connection,
                            session.getUser(), source);
            for (final ElementItem item : allSourceItems)
            {
                if (item.getElement().equals(element)
                        && item.getElementItem().compareTo(range.getFromRange()) >= 0
                        && item.getElementItem().compareTo(range.getToRange()) <= 0)
                    selectionItems.add(item);
            }
        }

        // process the cell data. Return the data for the keys matching source
        // ranges
        final CellData cellData = ds.getCellDataBase(application, connection,
                session, source.getVersion(), source.getClassOutline(),
                source.getYear(), selectionItems, true, true, keysOnly,
                allData, false);
        // Keys are collected first and removed afterwards so the key list is not changed while it
        // is being iterated.
        final List<CellKey> removes = new ArrayList<>();
        for (final CellKey cellKey : cellData.getCellKeysList())
        {
            // This final filter applies all ranges, including those not used to build
            // selectionItems above.
            if (!cellKey.isKeyInRange(ceRanges)) removes.add(cellKey);
        }
        cellData.removeCellKeys(removes);

        return cellData;

    }

    /**
     * Determines if target data is locked. This can apply to whole target or
     * just that related to source
     * @param application the application
     * @param checkAll true to check whole target. False to check just related
     *        records
     * @param target the target VersionClassYear
     * @param sourceCellData the cell data with the source keys on it.
     * @return true if the target data is locked
     * @throws Exception on error
     */
    public static boolean isTargetDataLocked(final Application application,
            final boolean checkAll, final VersionClassYear target,
            final CellData sourceCellData) throws Exception
    {
        // Scans every lock held in the application, whatever session owns it; only locks on cell
        // keys count.
        for (final Lock lock : application.getLockManager().getLocks()
                .values())
        {
            final Lockable lockable = lock.getLockedObject();
            if (lockable instanceof CellKey)
            {
                final CellKey key = (CellKey) lockable;
                final VersionClassYear lockvcy = new VersionClassYear(
                        key.getVersion(), key.getClassOutline(), key.getYear());
                // With checkAll any cell key lock on the target version/class/year is enough;
                // otherwise the locked key's id must also exist in the source data.
                if (checkAll)
                {
                    if (lockvcy.equals(target)) return true;
                } else
                {
                    // The probe key takes the source's version/class/year with the locked key's
                    // id, so a lookup succeeds only where source and target share a key id.
                    final CellKey tcellKey = new CellKey(
                            sourceCellData.getVersion(),
                            sourceCellData.getClassOutline(),
                            sourceCellData.getYear(), key.getKeyId());
                    if (lockvcy.equals(target)
                            && sourceCellData.getCellKey(tcellKey) != null)
                        return true;
                }

            }
        }
        return false;
    }

    /**
     * Determines if target data is locked by other session. This can apply to
     * whole target or just that related to source
     * @param application the application
     * @param checkAll true to check whole target. False to check just related
     *        records
     * @param target the target VersionClassYear
     * @param sourceCellData the cell data with the source keys on it.
     * @param session the session whose own locks are ignored
     * @return true if the target data is locked
     * @throws Exception on error
     */
    public static boolean isTargetDataLockedByOtherSession(
            final Application application, final boolean checkAll,
            final VersionClassYear target, final CellData sourceCellData,
            final Session session) throws Exception
    {
        for (final Lock lock : application.getLockManager().getLocks()
                .values())
        {
            // Locks held by the given session are skipped, so a caller's own locks never block it.
            if (lock.getSession().equals(session)) continue;
            final Lockable lockable = lock.getLockedObject();
            if (lockable instanceof CellKey)
            {
                final CellKey key = (CellKey) lockable;
                final VersionClassYear lockvcy = new VersionClassYear(
                        key.getVersion(), key.getClassOutline(), key.getYear());
                // This flag is never read; the result depends only on the returns below.
                boolean fail = false;
                if (checkAll)
                {
                    if (lockvcy.equals(target)) return true;
                } else
                {
                    // As in isTargetDataLocked, the key id links a target lock to a source key
                    // under the source's version/class/year.
                    final CellKey tcellKey = new CellKey(
                            sourceCellData.getVersion(),
                            sourceCellData.getClassOutline(),
                            sourceCellData.getYear(), key.getKeyId());
                    if (lockvcy.equals(target)
                            && sourceCellData.getCellKey(tcellKey) != null)
                        return true;
                }

            }
        }
        return false;
    }


    /**
     * Clears the staging table
     * @param application the server application
     * @param connection the database connection
     * @param id the operation id
     * @param runId the run id
     * @throws Exception on error
     */
    public static void clearStagingTable(final Application application,
            final DBConnection connection, final String id, final int runId)
            throws Exception
    {

        DBStatement stmt;
        // Rows are removed by operation id and run id together, so other runs of the same
        // operation keep their staging rows.
        stmt = connection.createStatement(0, "IMPORT_STAGING_DELETE");
        stmt.addParameter(id);
        stmt.addParameter(runId);
        stmt.execute();

    }

    /**
     * Inserts the keys into staging table.
     * @param application the core application
     * @param connection the database connection
     * @param operationId the operation id
     * @param runId the run id
     * @param sourceCellData the data with keys to insert
     * @param target the target version/year/class for the export
     * @return true if successful. Staging table will have been cleaned if false
     *         is returned
     * @throws Exception on error
     */
    public static boolean insertKeysIntoStaging(final Application application,
            final DBConnection connection, final String operationId,
            final int runId, final CellData sourceCellData,
            final VersionClassYear target) throws Exception
    {

        try
        {
            // One statement is executed per key; on any failure the rows already written for this
            // run are deleted before false is returned.
            for (final CellKey cellKey : sourceCellData.getCellKeysList())
            {
                new ImportExportStaging(cellKey, operationId, runId, target)
                        .executeStatement(connection);
            }
            return true;
        } catch (final Exception ex)
        {
            application.log(ex);
            OperationsUtilities.clearStagingTable(application, connection,
                    operationId, runId);
            return false;
        }
    }

    /**
     * Inserts the data (keys, cells, segments, line items, items) into staging
     * table
     * @param application the core application
     * @param connection the database connection
     * @param operationId the operation id
     * @param runId the run id
     * @param sourceCellData the data containing keys to insert
     * @param target the target version/year/class for the export
     * @return true if successful. Staging table will have been cleaned if false
     *         is returned
     * @throws Exception on error
     */
    public static boolean insertDataIntoStaging(final Application application,
            final DBConnection connection, final String operationId,
            final int runId, final CellData sourceCellData,
            final VersionClassYear target) throws Exception
    {

        try
        {
            // For each key the staging rows are the key row, its balance cells, its segment items,
            // then each line item followed by its cells.
            final List<ImportExportStaging> recs = new ArrayList<>();
            for (final CellKey cellKey : sourceCellData.getCellKeysList())
            {
                recs.add(new ImportExportStaging(cellKey, operationId, runId,
                        target));
                for (final Cell cell : cellKey.getCellItemBalance().getCells())
                    recs.add(
                            new ImportExportStaging(cell, operationId, runId, target));
                for (final ElementItem elementItem : cellKey
                        .getKeySegmentItemsList())
                    recs.add(new ImportExportStaging(cellKey, elementItem,
                            operationId, runId, target));
                for (final CellItem lineItem : cellKey.getLineItems().values())
                {
                    recs.add(new ImportExportStaging(lineItem, operationId,
                            runId, target));
                    for (final Cell cell : lineItem.getCells())
                    {
                        recs.add(new ImportExportStaging(cell, operationId,
                                runId, target));
                    }
                }
                // The check runs only after a whole key has been added, so a batch can go above
                // 10000 rows by one key's records and no key is split across batches.
                if (recs.size() >= 10000)
                {
                    ImportExportStaging.executeBatch(connection, recs);
                    recs.clear();
                }
            }
            // Flushes the remainder; this may be an empty list when the last flush happened
            // exactly at the end.
            ImportExportStaging.executeBatch(connection, recs);
            return true;
        } catch (final Exception ex)
        {
            application.log(ex);
            OperationsUtilities.clearStagingTable(application, connection,
                    operationId, runId);
            return false;
        }
    }

    /**
     * Imports the staging data into real tables, bypassing edit rules
     * @param application the core application
     * @param connection the database connection
     * @param user the user
     * @param target the target version/year/class
     * @param operationId the operation id
     * @param runId the run id
     * @param replaceOption the replace option for existing data
     * @param messages the string buffer of messages returned by this method. If
     *        the operation is not possible, the messages should indicate
     *        why
     * @param locale the user locale
     * @param processRecord the current process record
     * @return true if successful. Staging table will have been cleaned if false
     *         is returned
     * @throws Exception on error
     */
    public static boolean importStagingData(final Application application,
            final DBConnection connection, final User user, // NOSONAR
            final VersionClassYear target, final String operationId,
            final int runId, final int replaceOption,
            final StringBuffer messages, final Locale locale,
            final ProcessRecord processRecord) throws Exception
    {
       // This overload always passes bypassEdits as true.
       return importStagingData(application, connection, user, target,
               operationId, runId, replaceOption, messages, locale, processRecord, true);
    }

    /**
     * Imports the staging data into real tables
     * @param application the core application
     * @param connection the database connection
     * @param user the user
     * @param target the target version/year/class
     * @param operationId the operation id
     * @param runId the run id
     * @param replaceOption the replace option for existing data
     * @param messages the string buffer of messages returned by this method. If
     *        the operation is not possible, the messages should indicate
     *        why
     * @param locale the user locale
     * @param processRecord the current process record
     * @param bypassEdits true to bypass edit rules (security and categories) applied on export. False to apply them
     * @return true if successful. Staging table will have been cleaned if false
     *         is returned
     * @throws Exception on error
     */
    public static boolean importStagingData(final Application application,
            final DBConnection connection, final User user, // NOSONAR
            final VersionClassYear target, final String operationId,
            final int runId, final int replaceOption,
            final StringBuffer messages, final Locale locale,
            final ProcessRecord processRecord, final boolean bypassEdits) throws Exception
    {

        try
        {
            DBStatement stmt;
            stmt = connection.createStatement(0, "IMPORT_EXECUTE");
            stmt.addParameter(operationId);
            stmt.addParameter(runId);
            stmt.addParameter(target.getVersion().getVersionId());
            stmt.addParameter(target.getClassOutline().getClassId());
            stmt.addParameter(target.getYear().getYear());
            stmt.addParameter(processRecord.getUniqueId());
            stmt.addParameter(user.getUserName());
            stmt.addParameter(replaceOption);
            stmt.addParameter(bypassEdits);

            // Output parameters 10 and 11 follow the nine inputs above; each is primed with a
            // single space before being registered as a string out parameter.
            for (int p = 10; p <= 11; p++)
            {
                stmt.addParameter(" ");
                stmt.registerOutParameterString(p);
            }
            stmt.execute();
            // The status is trimmed because the output value may be blank-padded; only "Y", in any
            // case, counts as success.
            final String isOk = stmt.getOutputParameterString(10).trim();
            final String dmessages = stmt.getOutputParameterString(11);
            if (dmessages != null) messages.append(dmessages);
            // Staging rows for the run are cleared whether the import reported success or failure.
            OperationsUtilities.clearStagingTable(application, connection,
                    operationId, runId);
            if (isOk.equalsIgnoreCase("Y"))
                return true;
            else
                return false;
        } catch (final Exception ex)
        {
            // Rollback happens before the clear, so the staging delete runs after the failed work
            // has been undone.
            connection.rollback();
            OperationsUtilities.clearStagingTable(application, connection,
                    operationId, runId);
            application.log(ex);
            return false;
        }
    }

    /**
     * Returns a list of the element items on the specified VersionClassYear,
     * each carrying the user's security for it. Note: the elementItem's
     * Element will be carrying its own element item list related to the
     * VersionClassYear and its security
     * @param application the core application
     * @param connection the database connection
     * @param user the user
     * @param vcy the versionClassYear
     * @return a list of elementItems
     * @throws Exception on error
     */
    public static List<ElementItem> getElementItemSecurity(final Application application,
            final DBConnection connection, final User user,
            final VersionClassYear vcy) throws Exception
    {
        final List<Element> elements = new ArrayList<>();
        final List<ElementItem> elementItems = new ArrayList<>();
        ElementItem elementItem;
        DBResults results;
        DBRow row;
        final CoreDatasource ds = application.getCoreDataSource();
        int i;
        Element element;
        ObjectSecurity os;
        DBStatement stmt;
        stmt = connection.createStatement(0, "CELL_RELATED_ELEMENT_ITEMS_ALL");
        stmt.addParameter(vcy.getVersion().getVersionId());
        stmt.addParameter(vcy.getClassOutline().getClassId());
        stmt.addParameter(vcy.getYear().getYear());
        results = stmt.execute();
        // With no result set an empty list is returned and no security is looked up.
        if (results != null && results.getNoResultSets() > 0)
        {
            while (results.getResultSet(0).hasMoreRows())
            {
                row = results.getResultSet(0).getNextRow();
                element = new Element(row.getField(0).getSData());
                // Rows naming the same element share one Element instance, so its security is
                // looked up once and its item list collects all its items.
                i = elements.indexOf(element);
                if (i >= 0) // already in list
                    element = elements.get(i);
                else
                {
                    elements.add(element);
                    os = ds.getObjectSecurityForUser(application, connection,
                            user, element);
                    element.setSecurityAccess(os);
                }
                elementItem = new ElementItem(element,
                        row.getField(1).getSData());
                element.getElementItems().add(elementItem);
                elementItems.add(elementItem);
            }
            // add security
            for (final Element ele : elements)
            {
                // Display reordering is switched off while the security lookups run and restored
                // afterwards for both the element and each item's element.
                final boolean isElementDisplayReordered = ele
                        .isEnableDisplayReordering();
                ele.setEnableDisplayReordering(false);
                // User and role item security are fetched once per element and reused for all of
                // that element's items.
                final ArrayList<ObjectSecurity> uos = ds
                        .getUserElementItemSecurity(application, connection,
                                user, ele);
                final ArrayList<ObjectSecurity> ros = ds
                        .getUserRoleElementItemSecurity(application, connection,
                                user, ele);
                for (final ElementItem ei : ele.getElementItems())
                {
                    final boolean isElementItemDisplayReorderd = ei
                            .getElement().isEnableDisplayReordering();
                    ei.getElement().setEnableDisplayReordering(false);
                    os = ds.getElementItemSecurityForUser(application,
                            connection, user, ei, ele
                                    .getSecurityAccess(),
                            uos, ros);
                    ei.setSecurityAccess(os);
                    ei.getElement()
                            .setEnableDisplayReordering(isElementItemDisplayReorderd);
                }
                ele.setEnableDisplayReordering(isElementDisplayReordered);
            }
            return elementItems;
        } else
            return elementItems;
    }

    /**
     * This returns a treeMap of element items that the user has less than
     * threshold on the specified context.
     * @param elementItems the list of element items to check
     * @param context the context to check
     * @param securityThreshold the threshold to test for. Any less than
     *        this goes into the list
     * @param translator the message translator
     * @return a treeMap of rejected element items and their access levels. This
     *         is to flag them to the user
     */
    public static TreeMap<ElementItem, String> getElementItemsBelowSecurityThreshold(
            final List<ElementItem> elementItems, final int context,
            final int securityThreshold,
            final MessageTranslator translator)
    {
        final TreeMap<ElementItem, String> rejects = new TreeMap<>();

        ObjectSecurity os;
        String message;
        for (final ElementItem elementItem : elementItems)
        {
            // A reject whose level is not one of the listed codes is still reported, with an empty
            // message.
            message = "";
            os = elementItem.getSecurityAccess();

            // Levels strictly below the threshold are rejected; equal passes.
            if (os.getContextSecLevel(context) < securityThreshold)
            {
                switch (elementItem.getSecurityAccess()
                        .getContextSecLevel(context))
                {
                case 0:
                    message = translator.getLocalName("None");
                    break;
                case 2:
                    message = translator.getLocalName("View");
                    break;
                case 4:
                    message = translator.getLocalName("Modify");
                    break;
                case 5:
                    message = translator.getLocalName("Add");
                    break;
                case 7:
                    message = translator.getLocalName("Unlimited");
                    break;
                default:
                    break;
                }
                rejects.put(elementItem, message);
            }
        }
        return rejects;
    }

    /**
     * Add items to the process record (the report items) based on these items
     * in the passed treemap. Will add ONLY the first maxRows items in the
     * treeMap
     * @param rejects the treeMap to make the report from
     * @param processRecord the process record
     * @param maxRows the max # of rows to add
     * @throws Exception on error
     */
    public static void addItemsToProcessRecord(
            final TreeMap<ElementItem, String> rejects,
            final ProcessRecord processRecord, final int maxRows)
            throws Exception
    {
        int i = 0;
        for (final ElementItem item : rejects.keySet())
        {
            final String[] rec = new String[2];
            // The report's first column is the element id and the item text joined by a space.
            rec[0] = item.getElement().getElementId() + " "
                    + item.toString();
            rec[1] = rejects.get(item);
            processRecord.getReport().addRecord(rec);
            // Counted after adding, so at most maxRows records are written; a maxRows of zero or
            // less still writes the first one.
            if (++i >= maxRows)
            {
                break;
            }
        }

    }

    /**
     * Method to create a cell item (line item) for cell data on import update
     * behavior
     * @param application the application
     * @param connection the database connection
     * @param session the session
     * @param lineDescription the line item description
     * @param cellKey the newly updated cellkey (before it is actually inserted)
     * @param clearLine true if want to reset cells not existing on import data
     * @throws Exception on error
     */
    public static void createLineItem(final Application application, // NOSONAR
            final DBConnection connection, final Session session,
            final String lineDescription, final CellKey cellKey,
            final boolean clearLine) throws Exception
    {
        final CoreDatasource ds = application.getCoreDataSource();
        // A fresh key with the same ids is loaded from the database so the stored amounts can be
        // compared with the new ones on cellKey.
        final CellKey existingKey = new CellKey(cellKey.getVersion(),
                cellKey.getClassOutline(), cellKey.getYear(),
                cellKey.getKeyId());
        final CellData cellData = new CellData(cellKey.getVersion(),
                cellKey.getClassOutline(), cellKey.getYear());
        cellData.addCellKey(existingKey);
        double existingValue;
        Cell lineItemCell;
        ds.getCellsForKeys(application, connection, session, cellData, false);
        final int nextItemNo = ds.getNextItemNo(application, connection,
                cellKey);
        // The line item takes the next free item number, used for both numbering arguments.
        final CellItem lineItem = new CellItem(cellKey, 1,
                nextItemNo, nextItemNo);
        // The description is prefixed with the server time in the default server locale's 12-hour
        // format with an AM/PM marker.
        final String date = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss aaa",
                application.getLocaleManager().getDefaultServerLocale())
                        .format(new java.util.Date());
        lineItem.setDescription(date + " " + lineDescription);
        Cell existingCell;
        boolean addItem = false;
        for (final Cell newCell : cellKey.getCellItemBalance().getCells())
        {
            existingValue = 0;
            existingCell = existingKey.getCellItemBalance().getCell(newCell);
            if (existingCell != null) existingValue = existingCell.getAmount();
            // The line item holds only the difference; e.g. stored 100 and new 130 gives a cell of
            // 30, and a cell with no stored value gives its full amount.
            if (existingValue != newCell.getAmount())
            {
                lineItemCell = new Cell(lineItem, newCell.getPhysicalColNo());
                lineItemCell.setAmount(newCell.getAmount() - existingValue);
                lineItemCell.setCellType(1);
                lineItem.addCell(lineItemCell);
                addItem = true;
            }
        }
        // With clearLine, stored cells absent from the new balance get a negative cell that brings
        // them to zero, e.g. stored 50 gives -50.
        if (clearLine)
        {
            for (final Cell existingC : existingKey.getCellItemBalance()
                    .getCells())
            {
                if (cellKey.getCellItemBalance().getCell(existingC) == null)
                {
                    lineItemCell = new Cell(lineItem,
                            existingC.getPhysicalColNo());
                    lineItemCell.setAmount(-existingC.getAmount());
                    lineItemCell.setCellType(1);
                    lineItem.addCell(lineItemCell);
                    addItem = true;
                }
            }
        }
        // The line item is attached only when at least one cell differs, so an unchanged import
        // adds nothing.
        if (addItem) cellKey.addCellItem(lineItem);

    }

}
