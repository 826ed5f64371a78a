/*
 * Before a view loads, and only for the Operating class when data is not being added, rewrites
 * each comparative column's cell keys into summary form. Session-cached parameters hold default
 * items for Program, Project, Chartfield 1 and Type. They also hold a map from detail accounts to
 * one rollup account per category, built from Campus Categories relationships and its tree.
 * summarize sets each key's segments to those defaults, replaces its account with the rollup, then
 * merges keys that have become equal by consolidating them. The active cell data is not changed.
 */
package com.zalvorio.AddIns.KU;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * On loading the active view, ensure that all non-account elements are at default or summary levels and remove the category detailed
 * accounts rolling the amounts up to their parents
 */
public class ViewSummarizeToCats implements AddInViewOnLoadServer {

    /**
     * The fallback codes apply only when an element has no default item or a blank one; summarize
     * applies the defaults in this list's order.
     */
    private List<ElementItem> getDefaultItems(Application app, DBConnection dbconn, Session session)
            throws Exception {

        List<ElementItem> defaults = new ArrayList<ElementItem>();
        defaults.add(getDefaultItem(app, dbconn, session, "Program", "000"));
        defaults.add(getDefaultItem(app, dbconn, session, "Project", "DDD0000000"));
        defaults.add(getDefaultItem(app, dbconn, session, "Chartfield 1", "DDD0000000"));
        defaults.add(getDefaultItem(app, dbconn, session, "Type", "0"));

        return defaults;
    }

    /**
     * Looks up the element by name and prefers its configured default item. For example, if
     * Program's default is blank, a new item "000" is used. The returned item gets unlimited
     * security for the session user and a fixed context security level.
     */
    private ElementItem getDefaultItem(Application app, DBConnection dbconn, Session session, String selement,
                                       String ifmissing) throws Exception {

        CoreDatasource cds = app.getCoreDataSource();
        Element element = cds.getElement(app, dbconn, session.getUser(), new Element(selement));
        ElementItem item = element.getDefaultElementItem();
        if (item == null || item.getElementItem().trim().length() == 0)
            item = new ElementItem(element, ifmissing);
        item.setSecurityUnlimited(session.getUser());
        item.getSecurityAccess().setContextSecLevel(5, 0);
        return item;
    }

    /**
     * Returns a map from each account under a Campus Categories tree node to the rollup account of
     * that node's category.
     */
    private TreeMap<ElementItem, ElementItem> getCategoryAccounts(Application app, DBConnection dbconn, Session session)
            throws Exception {

        CoreDatasource ds = app.getCoreDataSource();

        Element categories = ds.getElement(app, dbconn, session.getUser(), new Element("Campus Categories"));
        // The return value is not kept; the call is made for what it loads into categories, whose
        // items are read below.
        ds.getElementItems(app, dbconn, categories, session.getUser(), false, false, -1);

        Element accounts = ds.getElement(app, dbconn, session.getUser(), new Element("Account"));
        TreeMapSet<ElementItem> accountList = new TreeMapSet<ElementItem>();
        // Holds the accounts in a set so a related account can be swapped for the matching
        // instance from this list.
        accountList.addAll(ds.getElementItems(app, dbconn, accounts, session.getUser(), false, false, -1).getAllElementItems());

        // Reset before relationship info is fetched for all category items.
        categories.setRelationshipInfoLoaded(false);
        ds.getElementItemRelationshipInfo(app, dbconn, categories, new Vector<ElementItem>(categories.getAllElementItems()), session.getUser());

        TreeMap<String, ElementItem> catToRollup = new TreeMap<String, ElementItem>();
        // Because of the break, only the first related Account item becomes a category's rollup. A
        // category with no such relationship gets no entry, and its accounts are left out of the
        // result.
        for (ElementItem category : categories.getAllElementItems()) {
            for (ElementItem account : category.getElementItemRelationships()) {
                if (!account.getElement().getElementId().equals("Account"))
                    continue;
                ElementItem raccount = accountList.get(account); // use flavor of raccount
                catToRollup.put(category.getElementItem(), raccount == null ? account : raccount);
                break;
            }
        }

        // get category node parents
        Tree tree = new Tree("Campus Categories");
        tree = ds.getTree(app, dbconn, session.getUser(), tree, false);
        tree = ds.getTreeNodes(app, dbconn, session.getUser(), tree, false, new Element("Account"), false, false, true, 99);

        TreeMap<ElementItem, ElementItem> accountToRollupAccount = new TreeMap<ElementItem, ElementItem>();
        // Walks the root's child containers; a node that is itself an element item, or that has no
        // element children, adds nothing.
        for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot())) {

            if (tnc.getTreeNode().isElementItem())
                continue;

            if (tnc.getElementChildren().isEmpty()) {
                continue;
            }

            // The node id is matched against category codes from the relationship step. For
            // example, if node C has rollup account A, each account under C maps to A.
            String cat = tnc.getTreeNode().getNodeId();
            ElementItem rollup = catToRollup.get(cat);
            if (rollup == null) {
                continue;
            }

            // An account found under two category nodes keeps the later node's rollup, since put
            // overwrites.
            for (TreeNodeContainer tnce : tnc.getElementChildren())
                accountToRollupAccount.put(tnce.getTreeNode().getElementItem(), rollup);
        }
        return accountToRollupAccount;
    }

    /**
     * Builds the defaults and rollups once per session, then reuses them from the session cache
     * under "ku-summaryview-1".
     */
    private CachedData getParameters(Application app, DBConnection dbconn, Session session) throws Exception {
        // The empty CachedData argument compares equal to any stored CachedData through the equals
        // override below.
        CachedData cd = (CachedData) app.getSessionManager().getCachedItem(session, "operating", "ku-summaryview-1", new CachedData());
        if (cd != null) {
            return cd;
        }

        cd = new CachedData(getDefaultItems(app, dbconn, session), getCategoryAccounts(app, dbconn, session));
        app.getSessionManager().addCachedItem(session, "operating", "ku-summaryview-1", cd);
        return cd;
    }

    public void processOnLoadBeforeView(Application app, DBConnection dbconn, Session session, View activeView,
                                        Version activeVersion, ClassOutline activeClass, Year activeYear,
                                        CellData activeCellData, TreeMap<ViewColumn, CellData> comparativeCellData,
                                        TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData,
                                        List<CellKey> keysThatAlreadyExisted) {

        try {
            if (isAddingData) {
                return;
            }
            if (!activeClass.getClassId().equals("Operating")) {
                return;
            }

            // Only comparative column data is summarized; activeCellData passes through unchanged.
            CachedData cd = getParameters(app, dbconn, session);
            for (CellData data : comparativeCellData.values())
                summarize(activeClass, data, cd.getDefaults(), cd.getAccountToRollups());
        }
        catch (Exception ex) {
            app.log("Error in ViewSummarizeToCats addin");
            app.log(ex);
            app.appendDispatchMessage("Error in ViewSummarizeToCats addin");
            app.appendDispatchMessage(ex.toString());
        }
    }

    /**
     * Rewrites cell keys in place, then adds them back. For example, two keys that differ only in
     * Program, "101" and "102", both become "000", and the second is consolidated into the first.
     */
    private void summarize(ClassOutline co, CellData data, List<ElementItem> defaults,
                            TreeMap<ElementItem, ElementItem> rollups) throws Exception {

        List<CellKey> transformed = new ArrayList<CellKey>();

        for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList())) {

            // Every key is removed before any is added back, so old and rewritten keys never
            // collide in the containsCellKey check below.
            data.removeCellKey(cellKey);

            for (ElementItem def : defaults) {
                // Projects whose code begins with "X" keep their own value instead of taking the
                // default.
                if (def.getElement().getElementId().equals("Project")
                        && cellKey.getKeySegmentItem(def.getElement()).getElementItem().startsWith("X"))
                    continue;
                // Segments already at the default are left alone.
                if (cellKey.getSegmentItem(def.getElement()).equals(def))
                    continue;
                cellKey.addKeySegmentItem(def, co);
            }

            ElementItem detailAccount = cellKey.getKeySegmentItem(new Element("Account"));
            // An account with no rollup entry keeps its own item.
            ElementItem rollupAccount = rollups.get(detailAccount);

            if (rollupAccount != null)
                cellKey.addKeySegmentItem(rollupAccount, co);

            // Recomputes the key id from the rewritten segments, so the lookups below match keys
            // by their summary form.
            cellKey.updateKeyIdFromItems();

            transformed.add(cellKey);
        }

        for (CellKey tKey : transformed) {
            // A key equal to one already added back is merged into it; otherwise it is added as a
            // new key.
            if (data.containsCellKey(tKey))
                data.getCellKey(tKey).consolidate(tKey);
            else
                data.addCellKey(tKey);
        }

        // Rebuilt every time, since every key was rewritten.
        data.updateElementItemsFromKeys();
    }

    public void processOnLoadAfterView(Application app, DBConnection dbconn, Session session, View activeView,
                                       Version activeVersion, ClassOutline activeClass, Year activeYear,
                                       ViewData activeViewData, boolean isAddingData,
                                       List<CellKey> keysThatAlreadyExisted) {
    }

    /**
     * Session cache entry holding the defaults list and the account-to-rollup map.
     */
    private class CachedData implements Cacheable {

        private List<ElementItem> defaults;
        private TreeMap<ElementItem, ElementItem> accountToRollups;

        /**
         * Leaves both fields null; the shown code uses it only as the lookup argument in
         * getParameters.
         */
        public CachedData() {
        }

        public CachedData(List<ElementItem> defaults, TreeMap<ElementItem, ElementItem> accountToRollups) {
            this.defaults = defaults;
            this.accountToRollups = accountToRollups;
        }

        @Override
        public boolean equals(Object o) {
            // Any two CachedData objects are equal, whatever their content, so the lookup in
            // getParameters matches the stored entry.
            if (o instanceof CachedData)
                return true;
            return false;
        }

        public List<ElementItem> getDefaults() {
            return defaults;
        }

        public TreeMap<ElementItem, ElementItem> getAccountToRollups() {
            return accountToRollups;
        }
    }
}
