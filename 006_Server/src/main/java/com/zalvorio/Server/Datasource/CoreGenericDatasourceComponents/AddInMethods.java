/*
 * Stores add-in definitions and runs an add-in's configured database routine at hook points: key
 * generation, cell change, save, data load, journal post, import, export and stand-alone routine
 * runs. Each public process method first checks that the add-in type matches its hook and that the
 * data object is non-blank. It then builds a DBExecutableObject naming that data object and binds
 * parameters in a fixed positional order. After executing, it reads back either result-set rows or
 * string output parameters. Failures are logged and sent to the application's dispatch messages
 * rather than rethrown; the boolean-returning methods also overwrite the caller's messages buffer.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Has no fields; every method is static and works only through its arguments and the connection
 * passed in.
 */
public class AddInMethods {
    
    /**
     * Maps each row of ADDIN_GETALL into an AddIn and attaches an ObjectSecurity to it. Security
     * context 99 skips the per-user lookup and keeps every add-in. Any other context keeps an
     * add-in only when the user's level for that context is at least 2.
     */
    static public Vector<AddIn> getAddinList(Application application, DBConnection connection, User user, int securityContext) throws  Exception {        
        Vector<AddIn> addins = new Vector<AddIn>();
        DBStatement stmt = connection.createStatement(0, "ADDIN_GETALL");
        DBResults results = stmt.execute();
        // Reads rows from the first result set until it is exhausted; a null result gives an empty
        // vector.
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            // Add the item to the user set
            AddIn ai = new AddIn(row.getField(0).getSData());
            ai.setType(row.getField(1).getIData());
            ai.setComment(row.getField(2).getSData());
            ai.setClientObject(row.getField(3).getSData());
            ai.setServerObject(row.getField(4).getSData());
            ai.setDataObject(row.getField(5).getSData());
            // Context 99 builds the security locally with all ten context levels set to 7, so no
            // add-in is filtered out.
            if (securityContext == 99) {				
                int[] l = new int[10];
                Arrays.fill(l, 7);
                ObjectSecurity os = new ObjectSecurity(user, ai, l);
                ai.setSecurityAccess(os);
                addins.addElement(ai);				
            } else {
                ObjectSecurity os  = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, ai);
                ai.setSecurityAccess(os);                
                // Example: a level of 1 for the requested context drops the add-in, while a level
                // of 2 or more keeps it.
                if (os.getContextSecLevel(securityContext) >= 2) {
                    addins.addElement(ai);
                }
            }
        }
        return addins;
    }
    
    /**
     * Replaces the stored definition by deleting and then inserting under the same id. The delete
     * also clears the add-in manager's list before the new row is written.
     */
    static public void updateAddIn(Application application, DBConnection connection, AddIn addIn, User user) throws Exception {
        deleteAddIn(application, connection, addIn);
        DBStatement stmt = connection.createStatement(0, "SYSTEM_ADDIN_INSERT");
        // Insert order is id, type, comment, client object, server object, data object, user name,
        // then the server's current time.
        stmt.addParameter(addIn.getAddInId());
        stmt.addParameter(addIn.getType());
        stmt.addParameter(addIn.getComment());
        stmt.addParameter(addIn.getClientObject());
        stmt.addParameter(addIn.getServerObject());
        stmt.addParameter(addIn.getDataObject());
        stmt.addParameter(user.getUserName());
        stmt.addParameter(new Date());
        stmt.execute();
    }
    
    static public void deleteAddIn(Application application, DBConnection connection, AddIn addIn) throws Exception {
        // Remove from local cache
        new AddInManagerServer(application).clearAddInList();
        // Deletes by add-in id alone; no other field of addIn is used.
        DBStatement stmt = connection.createStatement(0, "SYSTEM_ADDIN_DELETE");                    
        stmt.addParameter(addIn.getAddInId());            
        stmt.execute();
    }

    // Generate any missing key segment items for elements where this is assigned by a line item element
    static public void processAddInKeySegmentGeneratorData(Application application, DBConnection connection, User user, AddIn addIn, ClassOutline co, Version version, Year year, CellKey cellKey) throws Exception {
        try {
        // Only class key generator add-ins with a non-blank data object run; any other add-in
        // returns with cellKey untouched.
        if (addIn.getType() != AddIn.ADDIN_TYPE_CLASS_KEY_GENERATOR) return;
        if (addIn.getDataObject() == null || addIn.getDataObject().trim().length() == 0) return;
        // Parameter count is 3 plus one per class key: version, class and year, then the key
        // segments. Example: a class with 4 keys gives 7 parameters.
        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 3 + co.getClassKeys().size(), false, 0, 0, addIn.getDataObject(), "");
        DBStatement stmt = connection.createStatement(eo);
        // Sorts keys by physical sequence number so segment parameters are bound in that order.
        // Two keys sharing a sequence number leave only the later one in the map.
        TreeMap<Integer, ClassKey> classKeys = new TreeMap<Integer, ClassKey>();
        for (ClassKey key : co.getClassKeys()) {
            classKeys.put(key.getPhysicalSeqNo(), key);            
        }        
        TreeMap<Integer, Element> missingSegments = new TreeMap<Integer, Element>();
        stmt.addParameter(version.getVersionId());
        stmt.addParameter(co.getClassId());
        stmt.addParameter(year.getYear());
        for (Integer i : classKeys.keySet()) {
            // A segment absent from the cell key is bound as an empty string, leaving the routine
            // to supply a value for it.
            ElementItem kei = cellKey.getKeySegmentItems().get(i) ;
            if (kei == null) {
                missingSegments.put(i, classKeys.get(i).getElement());                
                stmt.addParameter("");            
            } else {
                stmt.addParameter(kei.getElementItem());
            }
        }
        // Registers positions 4 through 3 plus the key count as outputs. These are the same
        // positions as the segment inputs, so each segment is passed in and read back. Example:
        // with 4 keys, positions 4 to 7.
        for (int p = 4; p < co.getClassKeys().size() + 4; p++) {
            stmt.registerOutParameterString(p);            
        }        
        stmt.execute();
        // Got returned items, if the item returned by the addin differs from the current one then update
        Set<Integer> keySet = classKeys.keySet();        
        for (Integer i : keySet) {
            // Maps physical sequence number i to output position i + 4, so sequence 0 reads
            // position 4. This lines up with the bound inputs when sequence numbers run 0, 1, 2
            // and so on.
            String genItem = stmt.getOutputParameterString(i + 4);
            Element element = classKeys.get(i).getElement();
            ElementItem currentItem = cellKey.getSegmentItem(element);
            // An unchanged item is left alone, so only segments the routine actually altered are
            // replaced.
            if (currentItem.getElementItem().equals(genItem)) continue;
            // The replacement keeps the current item's description and security, so only the item
            // code changes.
            ElementItem elementItem = new ElementItem(element, genItem);
            elementItem.setElementItemDescription(currentItem.getElementItemDescription());
            elementItem.setSecurityAccess(currentItem.getSecurityAccess());
            cellKey.addKeySegmentItem(elementItem, co);
        }            
        // Recomputes the key id after the segment replacements so the id matches the new segments.
        cellKey.updateKeyIdFromItems();
        } catch (Exception ex) {            
            // On any failure the error is reported and logged, and segments already replaced
            // before the failure stay replaced.
            application.appendDispatchMessage("AddIn Failed " + addIn + " " + addIn.getObject());
            application.log(ex);
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));  
        }
    }
    

    // Called to process cell change routines
    static public ArrayList<Cell> processCellChange(Application application, DBConnection connection, User user, AddIn addIn, View view, Version version, ClassOutline co,
            Year year, int row, int col, Cell before, Cell after, ArrayList<Cell> rowCells) throws Exception {
        // Collects the cells the routine asks to change; it stays empty when the add-in does not
        // apply or fails.
        ArrayList<Cell> oCells = new ArrayList<Cell>();
        try {
        if (addIn.getType() != AddIn.ADDIN_TYPE_VIEW_CELL_CHANGED) return oCells;
        if (addIn.getDataObject() == null || addIn.getDataObject().trim().length() == 0) return oCells;
        // Parameter count is 12 plus the key count plus the row cell count. That covers four ids,
        // one per key segment, eight cell values, then one amount per row cell. Example: 3 keys
        // and 12 row cells give 27 parameters.
        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 0, 12 + co.getClassKeys().size() + rowCells.size(), false, 1, 0, addIn.getDataObject(), "");
        DBStatement stmt = connection.createStatement(eo);
        stmt.addParameter(view.getViewId());
        stmt.addParameter(version.getVersionId());
        stmt.addParameter(co.getClassId());
        stmt.addParameter(year.getYear());
        // Key segments come from the changed cell's key in list order, after the four id
        // parameters.
        for (ElementItem item:after.getCellItem().getCellKey().getKeySegmentItemsList()) {
            stmt.addParameter(item.getElementItem());
        }
        stmt.addParameter(after.getCellItem().getCellKey().getKeyId());
        stmt.addParameter(after.getCellItem().getLevelNo());
        stmt.addParameter(after.getCellItem().getItemNo());
        stmt.addParameter(after.getPhysicalColNo());
        stmt.addParameter(after.getAmount());
        stmt.addParameter(row);
        stmt.addParameter(col);
        stmt.addParameter(before.getAmount());
        // Apply the whole row as a set
        for (Cell cell : rowCells) {
            stmt.addParameter(cell.getAmount());
        }
        DBResults results = stmt.execute();         
        // Each result row holds row number, physical column, view column and new amount. The cells
        // are built with no cell item attached.
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow drow = results.getResultSet(0).getNextRow();
            int row_no = drow.getField(0).getIData();
            int physicalcol_no = drow.getField(1).getIData();
            int view_col_no = drow.getField(2).getIData();
            double val = drow.getField(3).getFData();
            Cell cell = new Cell(null, physicalcol_no);
            cell.setAmount(val);
            cell.setTableModelRowNo(row_no);
            cell.setTableModelColNo(view_col_no);
            // Rows with a negative row or view column number are dropped, so the routine can
            // return such rows without affecting the view.
            if (row_no >= 0 && view_col_no >= 0) oCells.add(cell);                        
        }
        } catch (Exception ex) {            
            application.appendDispatchMessage("AddIn Failed " + addIn + " " + addIn.getObject());
            application.log(ex);
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));  
        }        
        return oCells;
    }
    
    
    // Called to process on save routines
    static public void processOnSave(Application application, DBConnection connection, User user, AddIn addIn, View view, Version version, ClassOutline co,
            Year year, boolean beforeSave) throws Exception {
        try {
        // Accepts four types: view before and after save, and fund manager before and after save.
        // The beforeSave flag comes from the caller, not from the add-in type.
        if (!(addIn.getType() == AddIn.ADDIN_TYPE_VIEW_BEFORE_SAVE || addIn.getType() == AddIn.ADDIN_TYPE_VIEW_AFTER_SAVE || 
                addIn.getType() == AddIn.ADDIN_TYPE_FUND_MGR_BEFORE_SAVE ||
                addIn.getType() == AddIn.ADDIN_TYPE_FUND_MGR_AFTER_SAVE) ) return;
        if (addIn.getDataObject() == null || addIn.getDataObject().trim().length() == 0) return;
        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 5, false, 0, 0, addIn.getDataObject(), "");
        DBStatement stmt = connection.createStatement(eo);
        stmt.addParameter(view.getViewId());
        stmt.addParameter(version.getVersionId());
        stmt.addParameter(co.getClassId());
        stmt.addParameter(year.getYear());
        // The flag is sent as "Y" or "N", making the fifth and last of the five parameters.
        stmt.addParameter(beforeSave ? "Y" : "N");
        stmt.execute(); 
        } catch (Exception ex) {            
            application.appendDispatchMessage("AddIn Failed " + addIn + " " + addIn.getObject());
            application.log(ex);
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));  
        }        
    }
    
    
    static public void processOnLoad(Application application, DBConnection connection, User user, AddIn addIn, View view, Version version, ClassOutline co,
            Year year, ViewData viewData) throws Exception {
        // These checks sit outside the try, but their only calls are on addIn and its data object.
        if (addIn.getType() != AddIn.ADDIN_TYPE_VIEW_AFTER_DATA_LOAD) return;
        if (addIn.getDataObject() == null || addIn.getDataObject().trim().length() == 0) return;
        try {
            // Visits every descendant of the root row but runs the routine only for rows of type 1
            // and their line item rows. A row of any other type is skipped together with its line
            // items.
            for (ViewDataRow row:viewData.getRootRow().getAllChildRows()) {
                if (row.getRowType() != 1) continue;
                // The per-row method has no catch of its own, so the first failing row ends the
                // whole pass here and later rows are not processed.
                processOnLoad(application, connection, user, addIn, view, version, co, year, row);
                for (ViewDataRow line:row.getLineItemRows()) {
                    processOnLoad(application, connection, user, addIn, view, version, co, year, line);
                }
            }                
        } catch (Exception ex) {            
            application.appendDispatchMessage("AddIn Failed " + addIn + " " + addIn.getObject());
            application.log(ex);
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));  
        }
    }

    
    static private void processOnLoad(Application application, DBConnection connection, User user, AddIn addIn, View view, Version version, ClassOutline co,
            Year year, ViewDataRow row) throws Exception {
        
        // Uses the same parameter layout as processCellChange: ids, key segments, key id, level
        // and item. The five cell-change slots are filled with zeros, then one value per view
        // column. Example: 2 keys and 6 columns give 20 parameters.
        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 0, 12 + co.getClassKeys().size() + view.getViewDefinition().getViewColumns().size(), false, 1, 0, addIn.getDataObject(), "");
        DBStatement stmt = connection.createStatement(eo);
        CellItem cellItem = row.getCellItem();
        CellKey cellKey = cellItem.getCellKey();
        stmt.addParameter(view.getViewId());
        stmt.addParameter(version.getVersionId());
        stmt.addParameter(co.getClassId());
        stmt.addParameter(year.getYear());
        for (ElementItem item:cellKey.getKeySegmentItemsList()) {
            stmt.addParameter(item.getElementItem());
        }
        stmt.addParameter(cellKey.getKeyId());
        stmt.addParameter(cellItem.getLevelNo());
        stmt.addParameter(cellItem.getItemNo());
        // Zeros stand in for physical column, amount, row, column and before amount, since no
        // single cell changed on load.
        stmt.addParameter(0);
        stmt.addParameter(0.0);
        stmt.addParameter(0);
        stmt.addParameter(0);
        stmt.addParameter(0);
        // Passes the row's value for each view column index from 0 up to the column count.
        for (int c = 0; c < view.getViewDefinition().getViewColumns().size(); c++) {
            double val = row.getValueAt(c);
            stmt.addParameter(val);
        }
        DBResults results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow drow = results.getResultSet(0).getNextRow();
            int row_no = drow.getField(0).getIData();
            int physicalcol_no = drow.getField(1).getIData();
            int view_col_no = drow.getField(2).getIData();
            double val = drow.getField(3).getFData();
            // Unlike processCellChange, these cells carry the row's cell item.
            Cell cell = new Cell(cellItem, physicalcol_no);
            cell.setAmount(val);
            cell.setTableModelRowNo(row_no);
            cell.setTableModelColNo(view_col_no);
            if (row_no >= 0 && view_col_no >= 0) {
                // Looks up the view cell matching the returned cell and creates one for that view
                // column if none is found.
                ViewDataCell viewCell = row.getViewCell(cell);
                if (viewCell == null) viewCell = new ViewDataCell(row, view_col_no);
                Cell rcell = viewCell.getDataCell();
                // A fresh view cell takes the new cell. An existing data cell keeps its object and
                // only has its amount and table positions overwritten.
                if (rcell == null) {
                    viewCell.setDataCell(cell);
                } else {
                    rcell.setAmount(cell.getAmount());
                    rcell.setTableModelColNo(cell.getTableModelColNo());
                    rcell.setTableModelRowNo(cell.getTableModelRowNo());
                }
            }
        }                        
    }

    static public boolean processOnJournalPost(Application application, DBConnection connection, Session session, AddIn addIn,
            Journal journal, StringBuffer messages, boolean beforePost, boolean genLines) throws Exception {
        try {
        if (addIn.getType() != AddIn.ADDIN_TYPE_JOURNAL) return false;
        if (addIn.getDataObject() == null || addIn.getDataObject().trim().length() == 0) return false;
        // Nine parameters: version, class, year, journal id, user id, a mode, then three in/out
        // strings at 7 to 9. Those carry the OK flag, the reload flag and messages.
        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 9, false, 0, 0, addIn.getDataObject(), "");
        DBStatement stmt = connection.createStatement(eo);
        stmt.addParameter(journal.getVersion().getVersionId());
        stmt.addParameter(journal.getClassOutline().getClassId());
        stmt.addParameter(journal.getYear().getYear());
        stmt.addParameter(journal.getJournalId());
        stmt.addParameter(session.getUser().getId());
        // Generating lines sends "G" and takes precedence over beforePost; otherwise the
        // beforePost boolean is bound.
        if (genLines) {
            stmt.addParameter("G");
        } else {
            stmt.addParameter(beforePost);
        }
        // Each output slot is first bound with a single space, then registered as an output
        // string.
        for (int p = 7; p <= 9; p++) {
            stmt.addParameter(" ");
            stmt.registerOutParameterString(p);            
        }        
        stmt.execute();                 
        String isOk = stmt.getOutputParameterString(7);
        String isReload = stmt.getOutputParameterString(8);
        String dmessages = stmt.getOutputParameterString(9);
        // The routine marks line breaks as "<nl>"; for example, "a<nl>b" becomes two lines.
        if (dmessages != null) dmessages = dmessages.replace("<nl>", "\n");
        // Reload is set true only for "Y" in any case; any other value clears it.
        if (isReload.equalsIgnoreCase("Y")) {
            journal.setReload(true);
        } else {
            journal.setReload(false);
        }
        if (dmessages != null) messages.append(dmessages);
        // Success only when the trimmed OK flag equals "Y" ignoring case; for example, " y "
        // counts as success.
        if (isOk.trim().equalsIgnoreCase("Y")) {
            return true;
        } else {
            return false;
        }
        } catch (Exception ex) {
            // On failure the buffer is emptied first, so any messages appended before the error
            // are replaced by the failure line. The method then returns false.
            messages.setLength(0);
            messages.append("AddIn Failed ").append(addIn).append(" ").append(addIn.getObject());
            application.appendDispatchMessage("AddIn Failed " + addIn + " " + addIn.getObject());
            application.log(ex);
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));   
        }
        return false;
    }
    
    
    
    static public boolean processOnImport(Application application, DBConnection connection, User user, AddIn addIn, Import imp, int runId, 
            StringBuffer messages, boolean beforeImport, Locale locale, int processRecordId) throws Exception {
        try {
            // A null add-in is accepted here and simply returns false.
            if (addIn == null || addIn.getType() != AddIn.ADDIN_TYPE_IMPORT) return false;
            if (addIn.getDataObject() == null || addIn.getDataObject().trim().length() == 0) return false;
            // Eleven parameters: import id, run id, version, class, year, process record id, user
            // name, the before-import flag and the add-in file path. Positions 10 and 11 are
            // outputs for the OK flag and messages.
            DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 11, false, 0, 0, addIn.getDataObject(), "");
            DBStatement stmt = connection.createStatement(eo);
            stmt.addParameter(imp.getImportId());
            stmt.addParameter(runId);
            stmt.addParameter(imp.getVersionClassYear().getVersion().getVersionId());
            stmt.addParameter(imp.getVersionClassYear().getClassOutline().getClassId());
            stmt.addParameter(imp.getVersionClassYear().getYear().getYear());
            stmt.addParameter(processRecordId);
            stmt.addParameter(user.getUserName());
            stmt.addParameter(beforeImport);
            stmt.addParameter(imp.getAddInFilePath());
            for (int p = 10; p <= 11; p++) {
                stmt.addParameter(" ");
                stmt.registerOutParameterString(p);            
            }        
            stmt.execute();                 
            String isOk = stmt.getOutputParameterString(10);
            String dmessages = stmt.getOutputParameterString(11);
            if (dmessages != null) dmessages = dmessages.replace("<nl>", "\n");
            // Routine messages are appended after whatever text the caller's buffer already holds.
            if (dmessages != null) messages.append(dmessages);
            if (isOk.trim().equalsIgnoreCase("Y")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            // Same failure handling as the journal hook: the buffer is cleared and holds only the
            // failure line.
            messages.setLength(0);
            messages.append("AddIn Failed ").append(addIn).append(" ").append(addIn.getObject());
            application.appendDispatchMessage("AddIn Failed " + addIn + " " + addIn.getObject());
            application.log(ex);
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
        }
        return false;
    }

    
    static public boolean processOnExport(Application application, DBConnection connection, User user, AddIn addIn, Export exp, 
            int runId, StringBuffer messages, Locale locale, int processRecordId) throws Exception {
        try {
            if (addIn == null || addIn.getType() != AddIn.ADDIN_TYPE_EXPORT) return false;
            if (addIn.getDataObject() == null || addIn.getDataObject().trim().length() == 0) return false;
            // Ten parameters: export id, run id, version, class, year, process record id, user
            // name and the add-in file path. Positions 9 and 10 are outputs for the OK flag and
            // messages.
            DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 10, false, 0, 0, addIn.getDataObject(), "");
            DBStatement stmt = connection.createStatement(eo);
            stmt.addParameter(exp.getExportId());
            stmt.addParameter(runId);
            stmt.addParameter(exp.getVersionClassYear().getVersion().getVersionId());
            stmt.addParameter(exp.getVersionClassYear().getClassOutline().getClassId());
            stmt.addParameter(exp.getVersionClassYear().getYear().getYear());
            stmt.addParameter(processRecordId);
            stmt.addParameter(user.getUserName());
            stmt.addParameter(exp.getAddInFilePath());
            for (int p = 9; p <= 10; p++) {
                stmt.addParameter(" ");
                stmt.registerOutParameterString(p);            
            }        
            stmt.execute();                 
            String isOk = stmt.getOutputParameterString(9);
            String dmessages = stmt.getOutputParameterString(10);
            if (dmessages != null) dmessages = dmessages.replace("<nl>", "\n");
            if (dmessages != null) messages.append(dmessages);
            // As with import, only a trimmed "Y" in any case counts as success.
            if (isOk.trim().equalsIgnoreCase("Y")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            messages.setLength(0);
            messages.append("AddIn Failed ").append(addIn).append(" ").append(addIn.getObject());
            application.appendDispatchMessage("AddIn Failed " + addIn + " " + addIn.getObject());
            application.log(ex);
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
        }
        return false;
    }
    

    static public boolean processAddInRoutine(Application application, DBConnection connection, User user, AddIn addIn, 
            AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale, int processId) throws Exception {
        try {
            if (addIn == null || addIn.getType() != AddIn.ADDIN_TYPE_ROUTINE) return false;
            if (addIn.getDataObject() == null || addIn.getDataObject().trim().length() == 0) return false;
            // Nine parameters: routine id, run id, version, class, year, process id and user name.
            // Positions 8 and 9 are in/out strings for the OK flag and messages.
            DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 9, false, 0, 0, addIn.getDataObject(), "");
            DBStatement stmt = connection.createStatement(eo);
            stmt.addParameter(addInRoutine.getAddInRoutineId());
            stmt.addParameter(runId);
            stmt.addParameter(addInRoutine.getVersionClassYear().getVersion().getVersionId());
            stmt.addParameter(addInRoutine.getVersionClassYear().getClassOutline().getClassId());
            stmt.addParameter(addInRoutine.getVersionClassYear().getYear().getYear());
            stmt.addParameter(processId);
            stmt.addParameter(user.getUserName());
            for (int p = 8; p <= 9; p++) {
                // Always pass any reported errors to the routine
                if (p == 9 && messages.length() > 0) {
                    stmt.addParameter(messages.toString());
                } else {
                    stmt.addParameter(" ");
                }                        
                stmt.registerOutParameterString(p);            
            }        
            stmt.execute();                 
            String isOk = stmt.getOutputParameterString(8);
            String dmessages = stmt.getOutputParameterString(9);
            if (dmessages != null) dmessages = dmessages.replace("<nl>", "\n");
            // The returned text is appended after the existing content. Example: a buffer holding
            // "E1" and a reply of "x<nl>y" leaves "E1x", a line break, then "y".
            if (dmessages != null) messages.append(dmessages);
            if (isOk.trim().equalsIgnoreCase("Y")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            // On failure the buffer, including any text passed in, is cleared and replaced by the
            // failure line.
            messages.setLength(0);
            messages.append("AddIn Failed ").append(addIn).append(" ").append(addIn.getObject());
            application.appendDispatchMessage("AddIn Failed " + addIn + " " + addIn.getObject());
            application.log(ex);
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
        }
        return false;
    }
    
}
