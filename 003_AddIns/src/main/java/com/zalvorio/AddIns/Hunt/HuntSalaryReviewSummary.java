/*
 * Adjusts Salary Review data when a view loads and fills missing key segments for Salary Review
 * cells. Before a view loads, and only when no data is being added, it gathers every employee
 * found in the main and comparative cell keys and loads their related items. It then rewrites each
 * key so that hidden elements take the employee's related items and a hidden Account takes the
 * default account. Keys that end up equal are consolidated. genMissingKeySegments fills missing or
 * placeholder segments from the default account and the employee's related items.
 */
package com.zalvorio.AddIns.Hunt;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInKeySegmentGeneratorServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Summarizes the data when the salary review view is loaded, and fills in missing
 * key segments of salary review cells from the employee's related items.
 */
public class HuntSalaryReviewSummary implements AddInViewOnLoadServer, AddInKeySegmentGeneratorServer {

    public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
    }

    /**
     * Returns the element's default item, or a new item with id ifmissing when there is none or it
     * is blank; either way the user gets unlimited security and context level 5, 0 on it.
     */
    private ElementItem getDefaultItem(Application application, DBConnection connection, User user, String selement, String ifmissing) throws Exception {
        CoreDatasource cds = application.getCoreDataSource();
        Element element = cds.getElement(application, connection, user, new Element(selement));
        ElementItem item = element.getDefaultElementItem();
        if (item == null || item.getElementItem().trim().length() == 0) item = new ElementItem(element, ifmissing);
        item.setSecurityUnlimited(user);
        item.getSecurityAccess().setContextSecLevel(5, 0);
        return item;
    }

    public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
        try {
            // Data being added and classes other than Salary Review are left untouched.
            if (isAddingData) return;
            if (!view.getClassOutline().getClassId().equals("Salary Review")) return;

            // Account default, with 61201 as the fallback id when the element has none.
            ElementItem defAccount = getDefaultItem(application, connection, session.getUser(), "Account", "61201");
            Element employeeElement = new Element("Employee");
            Vector<ElementItem> employees = new Vector<ElementItem>();
            // Collects each distinct employee from the main and every comparative cell key;
            // contains relies on ElementItem equality.
            for (CellKey key : cellData.getCellKeysList()) {
                ElementItem employee = key.getKeySegmentItem(employeeElement);
                if (employee != null && !employees.contains(employee)) {
                    employees.add(employee);
                }
            }
            for (CellData data : comparativeData.values()) {
                for (CellKey key : data.getCellKeysList()) {
                    ElementItem employee = key.getKeySegmentItem(employeeElement);
                    if (employee != null && !employees.contains(employee)) {
                        employees.add(employee);
                    }
                }
            }
            // Loads relationship info for all collected employees in one call, so summarize can
            // read their related items.
            application.getCoreDataSource().getElementItemRelationshipInfo(application, connection, employeeElement, employees, session.getUser());

            // Starts from the view's hidden elements, then removes the selection element for
            // selection type 0 or the tree element for type 2, so those segments are not
            // rewritten.
            List<Element> hidden = view.getViewDefinition().getHiddenElements();
            if (view.getViewDefinition().getViewSelection().getSelectionType() == 0) {
                Element selectionElement = view.getViewDefinition().getViewSelection().getSelectionElement();
                hidden.remove(selectionElement);
            }
            if (view.getViewDefinition().getViewSelection().getSelectionType() == 2) {
                Element selectionElement = view.getViewDefinition().getViewSelection().getTreeElement();
                hidden.remove(selectionElement);
            }
            // Comparative data gets the employee relationships. The main cell data is summarized
            // with an empty list, so only its Account segment can change.
            for (CellData data : comparativeData.values()) {
                summarize(co, data, employees, hidden, defAccount, session.getUser());
            }
            summarize(co, cellData, new ArrayList<ElementItem>(), hidden, defAccount, session.getUser());

        } catch (Exception ex) {
            application.log("HuntSalaryReviewSummary");
            application.log(ex);
            application.appendDispatchMessage("HuntSalaryReviewSummary");
            application.appendDispatchMessage(ex.toString());
        }
    }

    /**
     * Rebuilds data's keys: each key is removed, rewritten and given a new key id, then re-added,
     * or merged through consolidate into an equal key already added. Two keys that differ only in
     * a hidden element both take the employee's item for it and end as one consolidated key.
     */
    private void summarize(ClassOutline co, CellData data, List<ElementItem> employees, List<Element> hidden, ElementItem defAccount, User user) throws Exception {
        List<CellKey> transformed = new ArrayList<CellKey>();
        // Iterates over a copy because keys are removed from data inside the loop.
        for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList())) {
            data.removeCellKey(cellKey);
            // Only when Account is hidden: a key holding a different account is switched to the
            // default account.
            if (hidden.contains(defAccount.getElement())) {
                // A key without an account segment is left as it is.
                ElementItem currentItem = cellKey.getSegmentItem(defAccount.getElement());
                if (currentItem != null && !currentItem.equals(defAccount)) {
                    cellKey.addKeySegmentItem(defAccount, co);
                }
            }
            ElementItem employee = cellKey.getSegmentItem(new Element("Employee"));
            // indexOf gives -1 for a null or unlisted employee, which skips the relationship step.
            // The listed instance is used because it carries the loaded relationships.
            int i = employees.indexOf(employee);
            // if there are hidden elements set these to be what is used by the
            // employee (if we can determine), so consolidation is still correct
            if (i >= 0) {
                employee = employees.get(i);
                for (ElementItem relatedItem : employee.getElementItemRelationships()) {
                    // Only related items of hidden elements are applied, and only where the key
                    // already holds a different item for that element.
                    if (!hidden.contains(relatedItem.getElement())) continue;
                    ElementItem currentItem = cellKey.getKeySegmentItem(relatedItem.getElement());
                    if (currentItem != null && !currentItem.equals(relatedItem)) {
                        // set this to be valid as a default for user to be sure they can see it!
                        relatedItem.setSecurityUnlimited(user);
                        relatedItem.getSecurityAccess().setContextSecLevel(5, 0);
                        cellKey.addKeySegmentItem(relatedItem, co);
                    }
                }
            }
            // The key id is rebuilt from the changed segments before the key is re-added.
            cellKey.updateKeyIdFromItems();
            transformed.add(cellKey);
        }
        // Every key was removed before any is re-added, so a rewritten key only merges with other
        // rewritten keys.
        for (CellKey tKey : transformed) {
            if (data.containsCellKey(tKey)) {
                data.getCellKey(tKey).consolidate(tKey);
            } else {
                data.addCellKey(tKey);
            }
        }
        // Refreshes the data's element items to match the rewritten keys.
        data.updateElementItemsFromKeys();
    }

    /**
     * For each key element of a Salary Review class whose segment is missing or the placeholder,
     * picks a default: the default account for Account, replaced by an employee related item of
     * the same element when one exists. The employee's relationships are loaded on the first
     * missing segment, after clearing the loaded flags so the info is read again.
     */
    public void genMissingKeySegments(Application application, DBConnection connection, User user, ClassOutline co, CellKey cellKey) {
        if (!co.getClassId().equals("Salary Review")) return;
        List<ElementItem> relatedItems = null;
        try {
            new Translator(application, application.getLocaleManager().getDefaultServerLocale());
            for (Element element : co.getKeyElements()) {
                ElementItem item = cellKey.getKeySegmentItem(element);
                if (item == null || item.equals(ElementItem.getPlaceHolder())) {
                    ElementItem defItem = null;
                    if (element.getElementId().equals("Account")) {
                        defItem = getDefaultItem(application, connection, user, "Account", "61201");
                    }
                    // relatedItems stays null when the key has no employee, so the lookup is
                    // repeated for each later missing segment.
                    if (relatedItems == null) {
                        ElementItem employee = cellKey.getKeySegmentItem(new Element("Employee"));
                        if (employee != null) {
                            employee.getElement().setRelationshipInfoLoaded(false);
                            employee.setRelationshipInfoLoaded(false);
                            application.getCoreDataSource().getElementItemRelationshipInfo(application, connection, employee, user);
                            relatedItems = employee.getElementItemRelationships();
                        }
                    }
                    if (relatedItems != null) {
                        for (ElementItem relatedItem : relatedItems) {
                            // The first related item of the same element wins and overrides the
                            // account default.
                            if (relatedItem.getElement().equals(element)) {
                                defItem = relatedItem;
                                defItem.setSecurityUnlimited(user);
                                break;
                            }
                        }
                    }
                    // When no default is found, the segment stays missing or the placeholder.
                    if (defItem != null) {
                        cellKey.addKeySegmentItem(defItem, co);
                        cellKey.updateKeyIdFromItems();
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are logged with the exception, and the dispatch message only points to the
            // log; segments filled before the failure stay on the key.
            String message = "HuntSalaryReviewSummary";
            application.log(message);
            application.log(ex);
            application.appendDispatchMessage(message + " - see log");
        }
    }
}
