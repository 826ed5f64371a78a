/*
 * Writes and reads operational cell data for a version, class and year, keyed by cell keys with
 * level and item numbers and physical columns. Edits arrive as view transactions. Each one first
 * writes a history snapshot row and then upserts the key row or cell row after probing for an
 * existing record. A line item insert also makes sure its level 0 header row exists, and a header
 * insert rewrites the key's element rows. Bulk transfer either loads data through a staging table
 * after checking security, locks and workflow, or checks view rights and fetches cells for listed
 * keys or for keys matched by ranges. All calls share the caller's DBConnection, and only
 * insertData changes its auto-commit mode.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.OperationsUtilities;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This Class represents the core Generic Datasource Support for updating Class Operational Data
 */
public class OperatingMethodsUpdate {


    /**
     * Applies each transaction in list order, then drops the cached "ratesforviews" entry for
     * every distinct version/class/year the transactions touched. Types 0, 2, 4 and 6 upsert a
     * cell item, 1 and 5 delete one, and 3 and 7 upsert a single cell. Any other type writes
     * nothing but still counts toward the cache release. An exception propagates at once, so the
     * release loop is skipped for the whole batch.
     */
    public static void updateOperatingTransactions(Application app, DBConnection connect,
                                                   Vector<ViewTransaction> transactions, User user) throws Exception {

        // Holds the distinct version/class/year values seen in the batch; contains() relies on
        // equals(), so two equal objects release the cache only once.
        Vector<VersionClassYear> vcyCache = new Vector<VersionClassYear>();
        for (ViewTransaction td : transactions) {
            switch (td.getTransactionType()) {
                case 0:
                case 2:
                case 4:
                case 6:
                    // This is the same object as td.getItemCurrent(). The existence probe runs
                    // after the snapshot call, which replaces the transaction's current cell but
                    // not its item.
                    CellItem test = td.getItemCurrent();
                    // The history snapshot is written before the key row, and that call also
                    // creates any element items the key refers to that do not exist yet.
                    OperatingMethodsUpdate.updateCellItemTransaction(app, connect, td, user);
                    // Upserts by probe: an existing row with the same version, class, year, key,
                    // level and item is updated; otherwise a new one is inserted together with its
                    // header or element rows.
                    if (OperatingMethodsUpdate.getCellItem(app, connect, test) != null) {
                        OperatingMethodsUpdate.updateCellItem(app, connect, td.getItemCurrent(), user);
                    } else {
                        OperatingMethodsUpdate.insertCellItem(app, connect, td.getItemCurrent(), user);
                    }
                    break;

                case 1:
                case 5:
                    // The deletion history row is written first, while the key row it describes
                    // still exists. Only the key row is removed; cell rows are not touched by this
                    // branch.
                    OperatingMethodsUpdate.deleteCellItemTransaction(app, connect, td, user);
                    OperatingMethodsUpdate.deleteCellItem(app, connect, td.getItemCurrent(), user);
                    break;

                case 3:
                case 7:
                    // Snapshots the new cell values, then upserts. insertCell may first create the
                    // missing key row through addMissingCellKey.
                    OperatingMethodsUpdate.updateCellTransaction(app, connect, td, user);
                    if (OperatingMethodsUpdate.getCell(app, connect, td.getCellCurrent()) != null) {
                        OperatingMethodsUpdate.updateCell(app, connect, td.getCellCurrent(), user);
                    } else {
                        OperatingMethodsUpdate.insertCell(app, connect, td.getCellCurrent(), user);
                    }
                    break;

                default:
                    break;
            }
            // A transaction without a version/class/year adds nothing to the cache release.
            VersionClassYear vcyItem = td.getVersionClassYear();
            if (vcyItem != null){
                if (!vcyCache.contains(vcyItem)){
                   vcyCache.addElement(vcyItem);
                }
            }
        }
        // Release happens only after every transaction has been written, so each distinct entry is
        // released once per call.
        for (VersionClassYear vcyItem : vcyCache) {
            app.getSessionManager().releaseCachedItem("ratesforviews", vcyItem);
        }
    }

    /**
     * Takes a CellItem and creates the database records for it (including records required for the headers)
     */
    public static void addMissingCellKey(Application app, DBConnection connect, CellItem newCellItem,
                                         String source, User user) throws Exception {

        // Returns early if the key row already exists, so repeated calls for the same item write
        // no extra history.
        if (OperatingMethodsUpdate.getCellItem(app, connect, newCellItem) != null) {
            return;
        }

        ViewTransaction td = null;
        // Level 0 is the key header and is logged as a key insert; any other level is logged as a
        // line item insert. The placeholder view only gives the transaction a context, and source
        // is passed to both the view and the transaction.
        if (newCellItem.getLevelNo() == 0) {
            td = ViewTransaction.createKeyInsertTransaction(new View(ClassOutline.placeHolderClassOutline, source),
                    newCellItem.getCellKey(), source, "");
        } else {
            td = ViewTransaction.createLineItemInsertTransaction(new View(ClassOutline.placeHolderClassOutline, source),
                    newCellItem, source, "");
        }
        // Writes the snapshot before the insert, in the same order that
        // updateOperatingTransactions uses.
        OperatingMethodsUpdate.updateCellItemTransaction(app, connect, td, user);
        OperatingMethodsUpdate.insertCellItem(app, connect, newCellItem, user);
    }

    /**
     * return the cellItem if present on database or null
     */
    public static CellItem getCellItem(Application app, DBConnection connect, CellItem key) throws Exception {

        // Probes by the full six-part key, bound in this order: version id, class id, year, key
        // id, level and item number.
        CellKey cellKey = key.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_KEY_EXISTS_FULL");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(key.getLevelNo());
        st.addParameter(key.getItemNo());

        DBResults results = st.execute();
        // Only the first row of the first result set is read. With no row, or no results object,
        // the item is treated as absent.
        if (results != null && results.getNoResultSets() >= 0) {
            if (results.getResultSet(0).hasMoreRows()) {
                DBRow row = results.getResultSet(0).getNextRow();
                // The returned item is a new object. It keeps the probe's key, level and item, but
                // its display order, description and notes come from result fields 6, 7 and 8.
                CellItem cellItem = new CellItem(cellKey, key.getLevelNo(), key.getItemNo(), key.getDisplayOrder());
                cellItem.setDisplayOrder(row.getField(6).getIData());
                cellItem.setDescription(row.getField(7).getSData());
                cellItem.setNotes(row.getField(8).getSData());
                return cellItem;
            }
        }
        return null;
    }

    /**
     * Reads result field 4 of the first row as the next item number for a key. Only the four key
     * parts are bound, with no level or item. Returns 0 when the query yields no row.
     */
    public static int getNextItemNo(Application app, DBConnection connect, CellKey cellKey) throws Exception {

        DBStatement st = connect.createStatement(0, "CELL_KEY_NEXT_ITEM");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());

        DBResults results = st.execute();
        if (results != null && results.getNoResultSets() >= 0) {
            if (results.getResultSet(0).hasMoreRows()) {
                DBRow row = results.getResultSet(0).getNextRow();
                return row.getField(4).getIData();
            }
        }
        return 0;
    }

    /**
     * Deletes a CellItem from the database takes a fully populated key in
     */
    private static void deleteCellItem(Application app, DBConnection connect, CellItem cellItem, User user) throws Exception {
        // Removes one key row identified by the six-part key; the element rows written for a
        // header are left as they are.
        CellKey cellKey = cellItem.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_KEY_DELETE");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(cellItem.getLevelNo());
        st.addParameter(cellItem.getItemNo());
        st.execute();
    }

    /**
     * Updates a CellItem from the database takes a fully populated key in
     */
    private static void updateCellItem(Application app, DBConnection connect, CellItem cellItem, User user) throws Exception {
        // Rewrites only the display order and description, stamped with the user name and the
        // current time; notes are not passed. The six key parts are bound after the new values and
        // audit fields, so the parameter order must match the CELL_KEY_UPDATE statement.
        CellKey cellKey = cellItem.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_KEY_UPDATE");
        st.addParameter(cellItem.getDisplayOrder());
        st.addParameter(cellItem.getDescription());
        st.addParameter(user.getUserName());
        st.addParameter(new java.util.Date());
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(cellItem.getLevelNo());
        st.addParameter(cellItem.getItemNo());
        st.execute();
    }

    /**
     * Inserts a CellItem into the database (will insert record for header also)
     */
    private static void insertCellItem(Application app, DBConnection connect, CellItem cellItem, User user) throws Exception {

        // Only level 0 (key header) and level 1 (line item) rows are stored; any other level
        // returns without writing anything.
        if (cellItem.getLevelNo() != 0 && cellItem.getLevelNo() != 1) {
            return;
        }

        // For a header, the key's element rows are deleted and then re-inserted from its segment
        // list, so they match the key being inserted.
        if (cellItem.getLevelNo() == 0) {
            deleteCellElementItems(app, connect, cellItem, user);
            for (ElementItem e : cellItem.getCellKey().getKeySegmentItemsList()) {
                insertCellElementItem(app, connect, cellItem, e, user);
            }
        } else {
            // A line item needs its header. A clone at level 0, item 0, display order 0 and a
            // one-space description is inserted first if absent. The recursion stops because the
            // clone is at level 0.
            CellItem findItem = cellItem.clone(cellItem.getCellKey());
            findItem.setItemNo(0);
            findItem.setLevelNo(0);
            findItem.setDisplayOrder(0);
            findItem.setDescription(" ");
            if (OperatingMethodsUpdate.getCellItem(app, connect, findItem) == null) {
                OperatingMethodsUpdate.insertCellItem(app, connect, findItem, user);
            }
        }
        // Example: a level 1, item 3 row under key K with no header first writes the element rows
        // for K, then the header row (K,0,0), then (K,1,3).
        CellKey cellKey = cellItem.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_KEY_INSERT");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(cellItem.getLevelNo());
        st.addParameter(cellItem.getItemNo());
        st.addParameter(cellItem.getDisplayOrder());
        st.addParameter(cellItem.getDescription());
        st.addParameter(cellItem.getNotes());
        st.addParameter(user.getUserName());
        st.addParameter(new java.util.Date());
        st.execute();
    }

    /**
     * Clears every element row for the key; the level and item of cellItem play no part.
     */
    private static void deleteCellElementItems(Application app, DBConnection connect, CellItem cellItem, User aUser) throws Exception {
        CellKey cellKey = cellItem.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_KEY_ELEMENTS_DELETE");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.execute();
    }

    /**
     * Writes one row per key segment, binding the element id and the element item value after the
     * four key parts.
     */
    private static void insertCellElementItem(Application app, DBConnection connect, CellItem cellItem, ElementItem elementItem, User aUser) throws Exception {
        CellKey cellKey = cellItem.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_KEY_ELEMENT_INSERT");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(elementItem.getElement().getElementId());
        st.addParameter(elementItem.getElementItem());
        st.execute();
    }

    /**
     * Probes a single cell. The stored column number is the physical column plus one, so physical
     * column 0 is stored as 1.
     */
    public static Cell getCell(Application app, DBConnection connect, Cell cell) throws Exception {

        CellItem cellItem = cell.getCellItem();
        CellKey cellKey = cellItem.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_EXISTS");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(cellItem.getLevelNo());
        st.addParameter(cellItem.getItemNo());
        st.addParameter(cell.getPhysicalColNo() + 1);

        DBResults results = st.execute();
        if (results != null && results.getNoResultSets() >= 0) {
            if (results.getResultSet(0).hasMoreRows()) {
                DBRow row = results.getResultSet(0).getNextRow();
                // Builds a fresh Cell on the caller's item and column. Amount, date, text, blob
                // and note come from fields 7 to 11, and the audit data comes from fields 12 and
                // 13.
                Cell cellGet = new Cell(cell.getCellItem(), cell.getPhysicalColNo());
                cellGet.setAmount(row.getField(7).getFData());
                cellGet.setDate(row.getField(8).getTsData());
                cellGet.setText(row.getField(9).getSData());
                cellGet.setBlob(row.getField(10).getBData());
                cellGet.setCellNote(row.getField(11).getSData());
                // Looks up the last updater by the stored user name with an empty password.
                cellGet.setWhoLastUpdated(app.getUserNoPassword(new User(row.getField(12).getSData(), "")));
                cellGet.setWhenLastUpdated(row.getField(13).getTsData());
                return cellGet;
            }
        }
        return null;
    }

    /**
     * Removes one cell row by the six-part key plus its column number, which is the physical
     * column plus one.
     */
    private static void deleteCell(Application app, DBConnection connect, Cell cell, User user) throws Exception {

        CellItem cellItem = cell.getCellItem();
        CellKey cellKey = cellItem.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_DELETE");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(cellItem.getLevelNo());
        st.addParameter(cellItem.getItemNo());
        st.addParameter(cell.getPhysicalColNo() + 1);
        st.execute();
    }

    /**
     * Overwrites every value field of an existing cell and stamps the user and the current time;
     * the key parts and the column are bound last.
     */
    private static void updateCell(Application app, DBConnection connect, Cell cell, User user) throws Exception {

        CellItem cellItem = cell.getCellItem();
        CellKey cellKey = cellItem.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_UPDATE");
        st.addParameter(cell.getAmount());
        st.addParameter(cell.getText());
        // A missing date is bound as a typed SQL NULL of DATE instead of a value.
        if (cell.isDateNull()) {
            st.addNullParameter(Types.DATE);
        } else {
            st.addParameter(cell.getDate());
        }
        st.addParameter(cell.getBlob());
        st.addParameter(cell.getCellNote());
        st.addParameter(user.getUserName());
        st.addParameter(new java.util.Date());
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(cellItem.getLevelNo());
        st.addParameter(cellItem.getItemNo());
        st.addParameter(cell.getPhysicalColNo() + 1);
        st.execute();
    }

    /**
     * Uses the same level rule as insertCellItem: only level 0 or level 1 cells are written.
     */
    private static void insertCell(Application app, DBConnection connect, Cell cell, User user) throws Exception {

        CellItem cellItem = cell.getCellItem();

        if (cellItem.getLevelNo() != 0 && cellItem.getLevelNo() != 1) {
            return;
        }
        // Creates the key row, with its header or element rows, when it is absent, writing a
        // history row tagged with this source text; it does nothing if the row exists.
        OperatingMethodsUpdate.addMissingCellKey(app, connect, cellItem, "Missing Key on cell insert", user);

        // Here the date is bound after the amount, while in updateCell it comes after the text;
        // each order must match its own statement.
        CellKey cellKey = cellItem.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_INSERT");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(cellItem.getLevelNo());
        st.addParameter(cellItem.getItemNo());
        st.addParameter(cell.getPhysicalColNo() + 1);
        st.addParameter(cell.getAmount());
        if (cell.isDateNull()) {
            st.addNullParameter(Types.DATE);
        } else {
            st.addParameter(cell.getDate());
        }
        st.addParameter(cell.getText());
        st.addParameter(cell.getBlob());
        st.addParameter(cell.getCellNote());
        st.addParameter(user.getUserName());
        st.addParameter(new java.util.Date());
        st.execute();
    }

    /**
     * Logs the removal of a key row to history, with the user, the current time, and the
     * transaction's update description and source.
     */
    private static void deleteCellItemTransaction(Application app, DBConnection connect,
                                                  ViewTransaction td, User user) throws Exception {

        CellItem cellItem = td.getItemCurrent();
        CellKey cellKey = cellItem.getCellKey();
        DBStatement st = connect.createStatement(0, "CELL_HIST_SNAPSHOT_KEY_DELETE");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(cellItem.getLevelNo());
        st.addParameter(cellItem.getItemNo());
        st.addParameter(user.getUserName());
        st.addParameter(new java.util.Date());
        st.addParameter(td.getUpdateDescription());
        st.addParameter(td.getUpdateSource());

        st.execute();
    }

    private static void updateCellTransaction(Application app, DBConnection connect,
                                              ViewTransaction td, User user) throws Exception {

        // Nothing is logged when the transaction carries no cell.
        Cell cell = td.getCellCurrent();
        if (cell == null) {
            return;
        }
        CellItem cellItem = cell.getCellItem();
        CellKey cellKey = cellItem.getCellKey();

        DBStatement st = connect.createStatement(0, "CELL_HIST_SNAPSHOT");
        st.addParameter(cellKey.getVersion().getVersionId());
        st.addParameter(cellKey.getClassOutline().getClassId());
        st.addParameter(cellKey.getYear().getYear());
        st.addParameter(cellKey.getKeyId());
        st.addParameter(cellItem.getLevelNo());
        st.addParameter(cellItem.getItemNo());
        // For a cell-item transaction the cell was built with physical column -1, so this binds 0
        // as the column number.
        st.addParameter(cell.getPhysicalColNo() + 1);
        // Records the item's description next to the cell values, so history keeps the line text
        // as it was at the time.
        st.addParameter(cellItem.getDescription());
        st.addParameter(cell.getAmount());
        if (cell.isDateNull()) {
            st.addNullParameter(Types.DATE);
        } else {
            st.addParameter(cell.getDate());
        }
        st.addParameter(cell.getText());
        st.addParameter(cell.getBlob());
        st.addParameter(user.getUserName());
        st.addParameter(new java.util.Date());
        st.addParameter(td.getUpdateDescription());
        st.addParameter(td.getUpdateSource());

        st.execute();
    }

    private static void updateCellItemTransaction(Application app, DBConnection connect,
                                                  ViewTransaction td, User user) throws Exception {
        // Turns an item-level transaction into a cell snapshot: a Cell at column -1 replaces the
        // transaction's current cell before it is logged.
        CellItem cellItem = td.getItemCurrent();
        Cell cell = new Cell(cellItem, -1);
        td.setCellCurrent(cell);
        // Passing null as the element filter means missing element items are created for every key
        // segment before the snapshot.
        OperatingMethodsUpdate.createMissingElementItems(app, connect, cellItem, user, null);
        OperatingMethodsUpdate.updateCellTransaction(app, connect, td, user);
    }

    private static void createMissingElementItems(Application app, DBConnection connect, CellItem cellItem, User user,
                                                  List<Element> createFor) throws Exception {

        CoreDatasource ds = app.getCoreDataSource();
        CellKey cellKey = cellItem.getCellKey();
        for (ElementItem e : cellKey.getKeySegmentItemsList()) {
            // A null or empty filter admits all segments; otherwise only segments whose element is
            // in the list are processed.
            if (createFor != null && !createFor.isEmpty()) {
                if (!createFor.contains(e.getElement())) {
                    continue;
                }
            }
            if (!ds.isElementItemExisting(app, connect, e)) {
                // The new item's security array has ten entries. Indices 0 and 2 are 6, indices 1
                // and 3 to 8 are 7, and index 9 keeps Java's default of 0 because the loop stops
                // at 8.
                int[] s = new int[10];
                for (int i = 0; i < 9; i++) {
                    s[i] = 7;
                    if (i == 0 || i == 2) {
                        s[i] = 6;
                    }
                }
                // Grants security to the creating user only. It is set both as the item's security
                // list and as its current access, and flagged as changed.
                ObjectSecurity os = new ObjectSecurity(user, e.getElement(), s);
                Vector<ObjectSecurity> securityX = new Vector<ObjectSecurity>();
                securityX.add(os);
                e.setUserSecurity(securityX);
                e.setSecurityAccess(os);
                e.setSecurityChanged(true);
                // A blank or all-space description is replaced with <Generated> before saving.
                if (e.getDescription().trim().length() == 0) {
                    e.setElementItemDescription("<Generated>");
                }
                ds.updateElementItem(app, connect, e, user, true);
            }
        }
    }

    /**
     * Removes all notes stored for the key's version, class, year and key id.
     */
    public static void deleteKeyNote(Application app, DBConnection connect, CellKey key) throws Exception {

        DBStatement st = connect.createStatement(0, "CELL_DELETE_KEY_NOTES");
        st.addParameter(key.getVersion().getVersionId());
        st.addParameter(key.getClassOutline().getClassId());
        st.addParameter(key.getYear().getYear());
        st.addParameter(key.getKeyId());
        st.execute();
    }

    /**
     * Replaces the key note: existing notes are deleted before the new one is inserted, so two
     * calls leave one note, not two.
     */
    public static void updateKeyNote(Application app, DBConnection connect, CellKey key, User user) throws Exception {

        OperatingMethodsUpdate.deleteKeyNote(app, connect, key);
        DBStatement st = connect.createStatement(0, "CELL_INSERT_KEY_NOTES");
        st.addParameter(key.getVersion().getVersionId());
        st.addParameter(key.getClassOutline().getClassId());
        st.addParameter(key.getYear().getYear());
        st.addParameter(key.getKeyId());
        st.addParameter(key.getNote());
        st.addParameter(user.getUserName());
        st.addParameter(new java.util.Date());
        st.execute();
    }

    /**
     * Changes the update description of one history entry. The entry is matched by the cell's
     * six-part key, its column number (physical plus one), the update date and the transaction
     * unique id.
     */
    public static void updateCellTransactionDescription(Application app, DBConnection connect,
                                                        Session session, CellTransaction cellTransaction) throws Exception {

        DBStatement st = connect.createStatement(0, "CELL_UPDATE_TRANSACTION_DESC");
        Cell cell = cellTransaction.getCell();
        st.addParameter(cellTransaction.getUpdateDescription());
        st.addParameter(cell.getCellItem().getCellKey().getVersion().getVersionId());
        st.addParameter(cell.getCellItem().getCellKey().getClassOutline().getClassId());
        st.addParameter(cell.getCellItem().getCellKey().getYear().getYear());
        st.addParameter(cell.getCellItem().getCellKey().getKeyId());
        st.addParameter(cell.getCellItem().getLevelNo());
        st.addParameter(cell.getCellItem().getItemNo());
        st.addParameter(cell.getPhysicalColNo() + 1);
        st.addParameter(cellTransaction.getUpdateDate());
        st.addParameter(cellTransaction.getTxnUniqueId());
        st.execute();
    }

    /**
     * Transfers data to and from the database
     */
    public static boolean transferData(Application app, DBConnection connect, Session session, Locale aLocale,
                                       List<CellData> cellDataList, boolean toDB, ProcessRecord processRecord, boolean skipChecks) throws Exception {

        // When toDB is true, the cell data is loaded into the database with optional checks. When
        // it is false, the cell data is filled from the database and skipChecks plays no part.
        if (toDB == true) {
            return OperatingMethodsUpdate.insertData(app, connect, session, aLocale, cellDataList, processRecord, skipChecks);
        } else return OperatingMethodsUpdate.retrieveData(app, connect, session, aLocale, cellDataList, processRecord);
    }


    /**
     * Handles each CellData in turn: reloads the class and version, creates allowed missing
     * element items, runs the checks unless skipChecks, then loads through staging. The first
     * failing CellData ends the call with false, and the CellData items before it have already
     * been imported.
     */
    private static boolean insertData(Application app, DBConnection connect, Session session, Locale aLocale,
                                      List<CellData> cellDataList, ProcessRecord processRecord, boolean skipChecks) throws Exception {

        // Starts in auto-commit, so the reads and the element item creation below commit as they
        // go.
        connect.setAutoCommit(true);
        CoreDatasource ds = app.getCoreDataSource();
        Translator translator = new Translator(app, aLocale);
        User user = session.getUser();

        for (CellData cellData : cellDataList) {

            // Replaces the caller's class with the datasource's copy and attaches the user's
            // security to each key element.
            ClassOutline targetClass = cellData.getClassOutline();
            targetClass = ds.getClass(app, connect, user, targetClass);
            for (Element e : targetClass.getKeyElements()) {
                ObjectSecurity os = ds.getObjectSecurityForUser(app, connect, user, e);
                e.setSecurityAccess(os);
            }

            Version targetVersion = cellData.getVersion();
            targetVersion = ds.getVersion(app, connect, user, targetVersion);
            // vcyControl holds the version's settings for this class and year; when none exist a
            // fresh object is used, so it is non-null from here on. vcy is always a fresh object,
            // used for reports, locks and staging.
            VersionClassYear vcyControl = targetVersion.getVersionClassYear(targetClass, cellData.getYear());
            VersionClassYear vcy = new VersionClassYear(targetVersion, targetClass, cellData.getYear());

            if (vcyControl == null) {
                vcyControl = new VersionClassYear(targetVersion, targetClass, cellData.getYear());
            }

            // Any failed check sets this to false, but the checks keep running so that every
            // problem is reported before returning.
            boolean checkRest = true;
            processRecord.getReport().addRecord(new String[]{vcy.toString(), " "});

            // For classes with generated segments, extra segments are added and each key's
            // concatenated segments are rebuilt before any element items are created.
            if (targetClass.isGeneratedSegments()) {
                ds.generateAddInSegments(app, connect, user, targetClass, cellData);
                for (CellKey cellKey : cellData.getCellKeysList()) {
                    cellKey.createConcatenatedSegments(targetClass, user, false);
                }
            }

            // For each key, the allowed elements are the class's generated elements plus the
            // element of any changed, valid segment item whose element can create items. Example:
            // generated [A] and a changed valid item on creatable element B give [A, B]. With no
            // such item the generated list is used as is, and an empty result skips creation.
            List<Element> generatedElements = targetClass.getGeneratedElements();
            for (CellKey cellKey : cellData.getCellKeysList()) {
                List<Element> allowedElements = null;
                for (ElementItem elementItem : cellKey.getKeySegmentItemsList()) {
                    if (!elementItem.isChanged()) {
                        continue;
                    }
                    Element element = targetClass.getKeyElement(elementItem.getElement());
                    if (!element.isItemValid(elementItem.getElementItem())){
                        continue;
                    }
                    if (!element.canCreateItems()){
                         continue;
                    }
                    // The list is copied on first use, so adding elements leaves the list returned
                    // by the class unchanged.
                    if (allowedElements == null) allowedElements = new ArrayList<Element>(generatedElements);
                    if (!allowedElements.contains(elementItem.getElement())) {
                        allowedElements.add(elementItem.getElement());
                    }
                }

                if (allowedElements == null){
                   allowedElements = generatedElements;
                }

                if (!allowedElements.isEmpty()) {
                     // Creation runs against the key's balance item. It happens before the
                     // security checks below, with auto-commit on, so created items stay even if a
                     // later check fails.
                     createMissingElementItems(app, connect, cellKey.getCellItemBalance(), user, allowedElements);
                }
            }


            if (!skipChecks) {

                // The version must reach level 5 in context 2, and the class must reach level 5 in
                // context 4. A shortfall is reported in the process record, not thrown.
                ObjectSecurity os = ds.getObjectSecurityForUser(app, connect, user, targetVersion);

                if (os.getContextSecLevel(2) < 5) {
                    processRecord.getReport().addRecord(
                            new String[]{targetVersion.getVersionId(),
                                    translator.getLocalName("User must have Add security on version(DATA)")});
                    checkRest = false;
                }

                ObjectSecurity osc = ds.getObjectSecurityForUser(app, connect, user, targetClass);

                if (osc.getContextSecLevel(4) < 5) {
                    processRecord.getReport().addRecord(
                            new String[]{targetClass.getClassId(),
                                    translator.getLocalName("User must have Add security on class(DATA)")});
                    checkRest = false;
                }


                // Fails the check when another session holds locks on the target keys.
                if (OperationsUtilities.isTargetDataLockedByOtherSession(app, false, vcy, cellData, session)) {
                    processRecord.getReport().addRecord(
                            new String[]{vcy.toString(),
                                    translator.getLocalName("Target has locked keys")});
                    checkRest = false;
                }

                // Refreshes the element items from the keys, so the per-item check sees every
                // segment item in use. Each item needs at least level 5 in context 4.
                cellData.updateElementItemsFromKeys();
                for (ElementItem ei : cellData.getElementItemsList()) {
                    os = ds.getCombinedUserElementItemSecurity(app, connect, user, ei);
                    ei.setSecurityAccess(os);
                }

                TreeMap<ElementItem, String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(cellData.getElementItemsList(),
                        4, 5,
                        translator);
                if (rejects.size() > 0) {
                    processRecord.getReport().addRecord(
                            new String[]{translator.getLocalName("Following element item must have ADD security access"),
                                    " "});
                    OperationsUtilities.addItemsToProcessRecord(rejects, processRecord, 100);
                    checkRest = false;
                }

                // Workflow status is attached to the keys before each key is checked for a
                // workflow lock.
                ds.attachWorkflowStatus(app, connect, session, cellData, new Vector<>());
                for (CellKey cellKey : cellData.getCellKeysList()) {
                    if (cellKey.isLockedForWorkflow()) {
                        processRecord.getReport().addRecord(
                                new String[]{cellKey.getKeyId(),
                                        translator.getLocalName("Cell Key is locked for workflow")});
                        checkRest = false;
                    }
                    // Header updates need both the class flag and the version/class/year balance
                    // flag. Line items follow the same rule with the lines flags.
                    boolean allowUpdateHeader = (targetClass.isAllowUpdateHeader() && (vcyControl == null || vcyControl.isAllowBalancesUpdate()));
                    if (cellKey.getBalanceItems().values().size() > 0 && (!allowUpdateHeader)) {
                        processRecord.getReport().addRecord(
                                new String[]{cellKey.toString(),
                                        translator.getLocalName("Class or version/class/year is not allowed to update at header level")});
                        checkRest = false;
                    }
                    boolean allowUpdateLineItem = (targetClass.isAllowUpdateLines() && (vcyControl == null || vcyControl.isAllowLinesUpdate()));
                    if (cellKey.getLineItems().values().size() > 0 && (!allowUpdateLineItem)) {
                        processRecord.getReport().addRecord(
                                new String[]{vcyControl.toString(),
                                        translator.getLocalName("Class or version/class/year is not allowed to update at line item level")});
                        checkRest = false;
                    }

                    // Once any check has failed, the column checks are skipped for this key and
                    // all later ones, while the key-level checks still report.
                    if (!checkRest) {
                        continue;
                    }

                    // Each cell's column must allow updates at its level and must not be locked in
                    // vcyControl. A key's item scan stops once the report holds more than 100
                    // records.
                    for (CellItem item : cellKey.getBalanceItems().values()) {
                        if (processRecord.getReport().getRecords().size() > 100) {
                            break;
                        }
                        for (Cell cell : item.getCells()) {
                            ClassColumn cc = targetClass.getClassColumn(cell.getPhysicalColNo());
                            if (!cc.isAllowUpdateHeader() || vcyControl.isClassColumnLocked(cc)) {
                                processRecord.getReport().addRecord(
                                        new String[]{cc.toString(),
                                                translator.getLocalName("Class column is not allowed to update at header level")});
                                checkRest = false;
                            }
                        }
                    }
                    for (CellItem item : cellKey.getLineItems().values()) {
                        if (processRecord.getReport().getRecords().size() > 100) {
                            break;
                        }
                        for (Cell cell : item.getCells()) {
                            ClassColumn cc = targetClass.getClassColumn(cell.getPhysicalColNo());
                            if (!cc.isAllowUpdateLines() || vcyControl.isClassColumnLocked(cc)) {
                                processRecord.getReport().addRecord(
                                        new String[]{cc.toString(),
                                                translator.getLocalName("Class column is not allowed to update at line item level")});
                                checkRest = false;
                            }
                        }
                    }
                }
                // Any failed check ends the call before staging, so this CellData is not loaded.
                if (!checkRest) {
                    return false;
                }
            }

            // runId is a random int from 0 to 99999 that tags this load's rows in the InsertData
            // staging table.
            int runId = (int) (Math.random() * 100000);
            // The staging insert runs as one transaction. On failure it is rolled back,
            // auto-commit is restored, any rows left for the run id are cleared, and the failure
            // is reported.
            connect.setAutoCommit(false);
            boolean ret = OperationsUtilities.insertDataIntoStaging(app, connect, "InsertData",
                    runId, cellData, vcy);
            if (!ret) {
                connect.rollback();
                connect.setAutoCommit(true);
                OperationsUtilities.clearStagingTable(app, connect, "InsertData", runId);
                processRecord.getReport().addRecord(new String[]{vcy.toString(),
                        translator.getLocalName("Insert into staging table failed")});
                return false;
            }

            // Staged rows are committed before the import, and auto-commit is restored so the
            // import runs in that mode.
            connect.commit();
            connect.setAutoCommit(true);
            StringBuffer messages = new StringBuffer();
            int type = 0;
            // Passes import type 0. The messages gathered in the buffer go to the process record
            // whether or not the import succeeds.
            ret = OperationsUtilities.importStagingData(app, connect, user, vcy,
                    "InsertData", runId, type, messages, aLocale,
                    processRecord, false);

            ProcessMonitorUtilities.addMessagesToProcessRecord(messages, processRecord);
            if (!ret) {
                // This method clears the staging rows only on failure; on success it leaves them
                // in place.
                OperationsUtilities.clearStagingTable(app, connect, "InsertData", runId);
                return false;
            }
        }
        // Returns true only when every CellData passed its checks, or skipped them, and was
        // imported.
        return true;
    }


    /**
     * Checks VIEW rights for each CellData: level 2 in context 2 on the version and level 2 in
     * context 4 on the class, attaching the results to both objects. A CellData that fails is
     * reported and skipped. The method always returns true, so failures show only in the process
     * record.
     */
    private static boolean retrieveData(Application app, DBConnection connect, Session session, Locale aLocale,
                                        List<CellData> cellDataList, ProcessRecord processRecord) throws Exception {

        CoreDatasource ds = app.getCoreDataSource();
        Translator translator = new Translator(app, aLocale);
        User user = session.getUser();

        for (CellData cellData : cellDataList) {

            ClassOutline targetClass = cellData.getClassOutline();

            Version targetVersion = cellData.getVersion();

            boolean checkRest = true;

            ObjectSecurity os = ds.getObjectSecurityForUser(app, connect, user, targetVersion);
            targetVersion.setSecurityAccess(os);

            if (os.getContextSecLevel(2) < 2) {
                processRecord.getReport().addRecord(
                        new String[]{targetVersion.getVersionId(),
                                translator.getLocalName("User must have VIEW security on version(DATA)")});
                checkRest = false;
            }

            ObjectSecurity osc = ds.getObjectSecurityForUser(app, connect, user, targetClass);
            targetClass.setSecurityAccess(osc);

            if (osc.getContextSecLevel(4) < 2) {
                processRecord.getReport().addRecord(
                        new String[]{targetClass.getClassId(),
                                translator.getLocalName("User must have VIEW security on class(DATA)")});
                checkRest = false;
            }

            if (!checkRest) {
                continue;
            }

            // Keys given as ranges are resolved against the existing keys; otherwise the listed
            // keys are read directly. The branch's boolean result is not used.
            if (cellData.isKeyRanges()) {
                retrieveDataWithRanges(app, connect, session, aLocale, cellData, processRecord);
            } else retrieveDataNoRanges(app, connect, session, aLocale, cellData, processRecord);

        }
        return true;
    }

    /**
     * Actually retrieves the data
     */
    private static boolean retrieveDataNoRanges(Application app, DBConnection connect, Session session, Locale aLocale,
                                                CellData cellData, ProcessRecord processRecord) throws Exception {

        CoreDatasource ds = app.getCoreDataSource();
        Translator translator = new Translator(app, aLocale);
        User user = session.getUser();

        // Every element item in the keys needs at least level 2 in context 4. Any reject stops the
        // read before cells are fetched.
        cellData.updateElementItemsFromKeys();
        for (ElementItem ei : cellData.getElementItemsList()) {
            ObjectSecurity os = ds.getCombinedUserElementItemSecurity(app, connect, user, ei);
            ei.setSecurityAccess(os);
        }

        TreeMap<ElementItem, String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(cellData.getElementItemsList(),
                4, 2,
                translator);
        if (rejects.size() > 0) {
            processRecord.getReport().addRecord(
                    new String[]{translator.getLocalName("Following element item must have VIEW security access"),
                            " "});
            OperationsUtilities.addItemsToProcessRecord(rejects, processRecord, 100);
            return false;
        }
        // Fills the keys in cellData with cells from the database.
        ds.getCellsForKeys(app, connect, session, cellData, false);
        return true;
    }

    private static boolean retrieveDataWithRanges(Application app, DBConnection connect, Session session, Locale aLocale,
                                                  CellData cellData, ProcessRecord processRecord) throws Exception {

        CoreDatasource ds = app.getCoreDataSource();
        Translator translator = new Translator(app, aLocale);
        User user = session.getUser();

        // all keys of the version/class/year, matched against the requested ranges below
        CellData allKeysData = ds.getCellDataBase(app, connect, session, cellData.getVersion(), cellData.getClassOutline(),
                cellData.getYear(), new Vector<>(), false, false, true, true, false);

        // Maps each requested range key to the existing keys that fall inside its ranges, while
        // rangeKeysData collects the matches so cells are fetched in one call. Equal requested
        // keys share one list, and an existing key inside several ranges is passed to addCellKey
        // once per match.
        TreeMap<CellKey, List<CellKey>> map = new TreeMap<CellKey, List<CellKey>>();
        CellData rangeKeysData = new CellData(cellData.getVersion(), cellData.getClassOutline(), cellData.getYear());

        for (CellKey cellKey : cellData.getCellKeysList()) {
            List<CellKey> actualKeys = map.get(cellKey);
            if (actualKeys == null) {
                actualKeys = new ArrayList<CellKey>();
                map.put(cellKey, actualKeys);
            }
            List<ClassElementRange> ranges = cellKey.getKeyAsRanges();
            // Every existing key is tested against every requested key, so the work grows with the
            // product of the two counts.
            for (CellKey actualKey : allKeysData.getCellKeysList()) {
                if (!actualKey.isKeyInRange(ranges)) {
                    continue;
                }
                actualKeys.add(actualKey);
                rangeKeysData.addCellKey(actualKey);
            }
        }

        // Security is checked on the element items of the matched keys, not on the ranges
        // themselves.
        rangeKeysData.updateElementItemsFromKeys();
        for (ElementItem ei : rangeKeysData.getElementItemsList()) {
            ObjectSecurity os = ds.getCombinedUserElementItemSecurity(app, connect, user, ei);
            ei.setSecurityAccess(os);
        }

        TreeMap<ElementItem, String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(new ArrayList<ElementItem>(rangeKeysData.getElementItemsList()),
                4, 2,
                translator);
        if (rejects.size() > 0) {
            processRecord.getReport().addRecord(
                    new String[]{translator.getLocalName("Following element item must have VIEW security access"),
                            " "});
            OperationsUtilities.addItemsToProcessRecord(rejects, processRecord, 100);
            return false;
        }
        ds.getCellsForKeys(app, connect, session, rangeKeysData, false);

        // After the single fetch, each requested key is given its matched keys to consolidate, so
        // the results land on the keys the caller supplied.
        for (CellKey cellKey : map.keySet()) {
            List<CellKey> actualKeys = map.get(cellKey);
            cellKey.consolidate(actualKeys);
        }

        return true;
    }
}
