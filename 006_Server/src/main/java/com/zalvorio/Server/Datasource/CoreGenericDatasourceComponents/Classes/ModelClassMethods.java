/*
 * Reads and writes class definitions through named statements on a DBConnection the caller
 * supplies: the header flags, key elements, concatenated key parts, columns, version links,
 * dependencies and security. getClasses builds a full ClassSet with its lookup lists, getClassList
 * builds a lighter list that the caller can filter, and getClass loads one class by id. The first
 * two pass shared objects through one ObjectSharer per call, and from then on they use the object
 * it returns. Writes delete and then insert again: updateClass checks whether the class exists,
 * removes the old rows with a partial deleteClass, then inserts every part. isData and
 * isCriticalDependencies decide whether a full delete may go ahead.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Classes;

import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKeyConcatElement;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Has only static methods and no fields, so nothing is kept between calls and each call reads the
 * database again through the connection it is given.
 */
public class ModelClassMethods {

    /**
     * Builds a ClassSet holding every class row. Each row is filled with keys, concatenated key
     * parts, columns, version links, dependencies, usage rows and security, then sorted into the
     * viewable or the non-viewable list. After the class loop it loads the period-rollup trees,
     * points column rollup nodes at the loaded nodes, and fills the lookup lists for versions,
     * elements, add-ins, roles, users, default role security, years and the create-permission
     * flag.
     */
    public static ClassSet getClasses(Application application, DBConnection connection, User user) throws Exception {

        CoreDatasource ds = application.getCoreDataSource();
        ObjectSharer objectSharer = new ObjectSharer();
        // The add-in list is fetched once and reused for every key and column below, where an
        // add-in is found by indexOf against a probe AddIn built from the stored id.
        Vector<AddIn> addins = application.getCoreDataSource().getAddinList(application, connection, user, 99);

        ClassSet classSet = new ClassSet();

        Vector<ClassOutline> classes = new Vector<ClassOutline>();
        DBStatement stmt = connection.createStatement(0, "CLASS_GETALL");
        DBResults results = stmt.execute();
        // The loop reads rows from the first result set until it runs out; a null result never
        // enters the loop, and the method then returns a ClassSet without classes.
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            ClassOutline co = new ClassOutline(row.getField(0).getSData());

            classes.addElement(co);

            co.setComboControl(row.getField(2).getBoolData());
            co.setAllowUpdateHeader(row.getField(3).getBoolData());
            co.setAllowUpdateLines(row.getField(4).getBoolData());
            co.setComboDescYearSpecific(row.getField(5).getBoolData());
            co.setComboDescVersionSpecific(row.getField(6).getBoolData());
            co.setHideAddinSegmentsForJE(row.getField(7).getBoolData());
            co.setHideConcatenatedSegmentsForJE(row.getField(8).getBoolData());
            co.setUpperCaseJEId(row.getField(9).getBoolData());
            co.setComment(row.getField(10).getSData());
            // A probe User built from the stored name is looked up in the application's user list,
            // and only the long name is copied over. A name that is not in the list still gives a
            // User with the name alone.
            User uuser = new User(row.getField(11).getSData(), "");
            int iu = application.getUserList().indexOf(uuser);
            if (iu >= 0) {
                User uxuser = application.getUserList().elementAt(iu);
                uuser.setUserLongName(uxuser.getUserLongName());
            }
            co.setWhoLastUpdated(uuser);
            co.setWhenLastUpdated(row.getField(12).getTsData());

            // Key elements are read once per class, and for each key row the element's
            // relationships and tree levels are reloaded by the nested statements below.
            DBStatement stmt1 = connection.createStatement(0, "CLASS_GET_KEY_ELEMENTS");
            stmt1.addParameter(co.getClassId());
            DBResults results1 = stmt1.execute();
            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                // The element object taken from the sharer is the one that gets the length, mask,
                // decimals and note settings from this row, so a later row that yields the same
                // object overwrites these values.
                Element element = (Element) objectSharer.getSharedObject(new Element(row1.getField(1).getSData()));

                element.setMinLength(row1.getField(6).getIData());
                element.setMaxLength(row1.getField(7).getIData());
                element.setMask(row1.getField(8).getSData());
                element.setNaturalAccount(row1.getField(9).getBoolData());
                element.setEnableDisplayReordering(row1.getField(10).getBoolData());
                element.setDefaultElementItem(new ElementItem(element, row1.getField(11).getSData()));
                element.setOverrideDefaultDecimals(row1.getField(12).getBoolData());
                element.setNoDecimalsStatistical(row1.getField(13).getIData());
                element.setNoDecimalsFinancial(row1.getField(14).getIData());
                element.setNoDecimalsNonNatAccount(row1.getField(15).getIData());
                element.setItemNoteYearSpecific(row1.getField(16).getBoolData());
                element.setItemNoteVersionSpecific(row1.getField(17).getBoolData());
                element.setTrackItemChanges(row1.getField(18).getBoolData());

                // Field 2 becomes the key's physical sequence passed to the constructor, and field
                // 3 is its display sequence; updateClass writes both back in the same order.
                ClassKey key = new ClassKey(co, element, row1.getField(2).getIData());
                co.getClassKeys().addElement(key);

                key.setDisplaySeqNo(row1.getField(3).getIData());
                key.setGenerateOption(row1.getField(4).getIData());
                // The stored add-in id is trimmed before the lookup. A key gets an add-in only
                // when the id is found and its type is the class key generator type, so a blank
                // id, an unknown id or an add-in of another type leaves the key without one.
                AddIn addIn = new AddIn(row1.getField(5).getSData().trim());
                int i = addins.indexOf(addIn);
                if (i >= 0) {
                    addIn = addins.elementAt(i);
                    if (addIn.getType() == AddIn.ADDIN_TYPE_CLASS_KEY_GENERATOR) {
                        key.setAddIn(addIn);
                    }
                }

                /*
                // get element relationships
                 */
                element.getElementRelationships().clear();
                // The relationship list was cleared just above, so when the sharer returns an
                // element already filled for an earlier class, reloading here does not append a
                // second copy of each related element.
                DBStatement stmt2 = connection.createStatement(0, "ELEMENT_GET_ELEM_RELS");
                stmt2.addParameter(element.getElementId());
                DBResults results2 = stmt2.execute();
                while (results2 != null && results2.getNoResultSets() >= 0 && results2.getResultSet(0).hasMoreRows()) {
                    DBRow row2 = results2.getResultSet(0).getNextRow();
                    Element relElement = new Element(row2.getField(1).getSData());
                    relElement = (Element) objectSharer.getSharedObject(relElement, false);
                    element.getElementRelationships().addElement(relElement);

                    // Related elements take only length, mask and natural-account values from this
                    // row; their other settings stay as they were on the object the sharer
                    // returned.
                    relElement.setMinLength(row2.getField(2).getIData());
                    relElement.setMaxLength(row2.getField(3).getIData());
                    relElement.setMask(row2.getField(4).getSData());
                    relElement.setNaturalAccount(row2.getField(5).getBoolData());
                }
                /*
                // get tree relationships
                 */
                element.getTreeRelationships().clear();
                // Tree relationships are cleared and reloaded in the same way, and each related
                // tree gets its levels read again from the tree-level statement.
                stmt2 = connection.createStatement(0, "ELEMENT_GET_TREE_RELS");
                stmt2.addParameter(element.getElementId());
                results2 = stmt2.execute();
                while (results2 != null && results2.getNoResultSets() >= 0 && results2.getResultSet(0).hasMoreRows()) {
                    DBRow row2 = results2.getResultSet(0).getNextRow();
                    Tree tree = new Tree(row2.getField(1).getSData());

                    tree = (Tree) objectSharer.getSharedObject(tree);

                    // The shared tree's levels are emptied before the reload, so a tree related to
                    // several elements ends with one set of levels from the latest read and not
                    // with several sets joined together.
                    tree.getLevels().clear();
                    element.getTreeRelationships().addElement(tree);

                    DBStatement stmt3 = connection.createStatement(0, "TREE_LEVELS_GET");
                    stmt3.addParameter(tree.getTreeId());
                    DBResults results3 = stmt3.execute();
                    tree.getLevels().removeAllElements();
                    while (results3 != null && results3.getNoResultSets() >= 0 && results3.getResultSet(0).hasMoreRows()) {
                        DBRow row3 = results3.getResultSet(0).getNextRow();
                        // Field 1 gives the level number, and the level is also passed through the
                        // sharer before its description, node-id rules and mask are set.
                        TreeLevel level = new TreeLevel(tree, row3.getField(1).getIData());
                        level = (TreeLevel) objectSharer.getSharedObject(level);

                        level.setLevelDescription(row3.getField(2).getSData());
                        level.setNodeId(row3.getField(3).getBoolData());
                        level.setNodeIdMinLength(row3.getField(4).getIData());
                        level.setNodeIdMaxLength(row3.getField(5).getIData());
                        level.setMask(row3.getField(6).getSData());
                        tree.getLevels().addElement(level);
                    }
                }

            }
            // Keys are sorted by ClassKey's own ordering once every key row is in; the
            // concatenation pass below finds keys with indexOf, which does not depend on this
            // order.
            Collections.sort(co.getClassKeys());

            stmt1 = connection.createStatement(0, "CLASS_GET_CONCAT_KEY_ELEMENTS");
            stmt1.addParameter(co.getClassId());
            results1 = stmt1.execute();

            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();

                Element element = new Element(row1.getField(1).getSData());
                element = (Element) objectSharer.getSharedObject(element);

                // A probe key with sequence 0 is used only to find the existing key for this row's
                // element. A row whose element is not one of the class keys is skipped.
                ClassKey key = new ClassKey(co, element, 0);
                int i = co.getClassKeys().indexOf(key);
                if (i < 0) {
                    continue;
                }
                key = co.getClassKeys().elementAt(i);

                // Field 2 names the element whose value is concatenated into the key, field 3 its
                // sequence and field 4 whether its description is used in place of its value.
                Element concatElement = new Element(row1.getField(2).getSData());
                concatElement = (Element) objectSharer.getSharedObject(concatElement, false);
                ClassKeyConcatElement ce = new ClassKeyConcatElement(concatElement);
                key.getConcatElements().addElement(ce);

                ce.setSeqNo(row1.getField(3).getIData());
                ce.setUseDescription(row1.getField(4).getBoolData());

                // Each key's concatenated list is sorted again after every added row, so it stays
                // in sequence order however the rows arrive.
                Collections.sort(key.getConcatElements());
            }

            stmt1 = connection.createStatement(0, "CLASS_GET_COLUMNS");
            stmt1.addParameter(co.getClassId());
            results1 = stmt1.execute();
            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();

                // Field 1 is the column id and field 2 the physical column number; the column is
                // added to the class before its other settings are filled in.
                ClassColumn cc = new ClassColumn(co, row1.getField(1).getSData(), row1.getField(2).getIData());
                co.getClassColumns().addElement(cc);

                cc.setDisplayColNo(row1.getField(3).getIData());
                int type = row1.getField(4).getIData();
                // A stored type of 10 is read as type 2 with showItemForElement set. For example,
                // a row with type 10 becomes colType 2 plus the flag, while a row with type 2
                // becomes colType 2 without it; updateClass turns the pair back into 10 when
                // saving.
                if (type == 10) {
                    cc.setShowItemForElement(true);
                    type = 2;
                } else {
                    cc.setShowItemForElement(false);
                }
                cc.setColType(type);
                Element element = new Element(row1.getField(5).getSData());
                // The full element is loaded from the datasource only for type 2 columns whose
                // element the sharer does not hold yet and which are not the placeholder element.
                // Every other column keeps the bare element built from the id.
                if ((cc.getColType() == 2)
                        && !objectSharer.contains(element)
                        && !element.equals(Element.placeHolderElement)) {
                    element = ds.getElement(application, connection, user, element);
                }
                // Whether loaded or bare, the element goes through the sharer, and the object it
                // returns is the one the column keeps.
                element = (Element) objectSharer.getSharedObject(element);

                cc.setElement(element);
                // A column add-in is kept only when it is found in the list and has the view cell
                // editor type; otherwise the column keeps no add-in.
                AddIn addIn = new AddIn(row1.getField(6).getSData());
                int i = addins.indexOf(addIn);
                if (i >= 0) {
                    addIn = addins.elementAt(i);
                    if (addIn.getType() == AddIn.ADDIN_TYPE_VIEW_CELL_EDITOR) {
                        cc.setAddin(addIn);
                    }
                }
                // The mask is trimmed, and an empty result leaves the column's text mask unset.
                String mask = row1.getField(7).getSData().trim();
                if (mask.length() > 0) {
                    cc.setTextMask(mask);
                }
                cc.setNoDecimals(row1.getField(8).getIData());
                cc.setYTD(row1.getField(9).getSData());

                // A blank or null tree name gives no rollup node. Otherwise the column gets a
                // TreeNode that holds only the tree and the node id from field 11, and after the
                // class loop it is swapped for the matching node of the loaded rollup tree.
                String treeName = row1.getField(10).getSData();
                if (treeName != null && treeName.trim().length() > 0) {
                    Tree tree = new Tree(row1.getField(10).getSData());
                    tree = (Tree) objectSharer.getSharedObject(tree);
                    TreeNode tn = new TreeNode(tree, row1.getField(11).getIData());
                    cc.setPeriodRollupTreeNode(tn);
                } else {
                    cc.setPeriodRollupTreeNode(null);
                }
                cc.setCurrentPeriod(row1.getField(12).getBoolData());
                cc.setAllowJE(row1.getField(13).getBoolData());
                cc.setAllowUpdateHeader(row1.getField(14).getBoolData());
                cc.setAllowUpdateLines(row1.getField(15).getBoolData());
                cc.setAllowUpdateAllocations(row1.getField(16).getBoolData());
                cc.setAllowUpdateReforecasts(row1.getField(17).getBoolData());
                cc.setAllowUpdateAddIn(row1.getField(18).getBoolData());
                cc.setAllowUpdateCalculation(row1.getField(19).getBoolData());
                cc.setIncludeInModeling(row1.getField(20).getBoolData());
                cc.setExtraJEColumn(row1.getField(21).getBoolData());
                cc.setAddinDataType(row1.getField(22).getIData());
            }
            // Columns are sorted by ClassColumn's own ordering after all rows are read.
            Collections.sort(co.getClassColumns());

            // Version links are cleared before the reload and filled with shared Version objects
            // keyed by the id in field 1.
            co.getVersionRelationships().clear();
            stmt1 = connection.createStatement(0, "CLASS_GET_VERSION_RELS");
            stmt1.addParameter(co.getClassId());
            results1 = stmt1.execute();
            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                Version version = new Version(row1.getField(1).getSData());
                version = (Version) objectSharer.getSharedObject(version);
                co.getVersionRelationships().addElement(version);
            }

            /*
            // get dependencies for this class
             */
            stmt1 = connection.createStatement(0, "DEPENDENCIES_GET");
            stmt1.addParameter(co.getObjectType());
            stmt1.addParameter(co.getClassId());
            results1 = stmt1.execute();
            // Each dependency row is stored. Only dependencies with direction 1 set a flag: a
            // critical one sets criticalDependencies, a non-critical one sets
            // nonCriticalDependencies, and rows with any other direction are only listed.
            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                Dependency dep = new Dependency(row1.getField(2).getIData(), row1.getField(3).getSData(), row1.getField(4).getSData(), row1.getField(5).getBoolData());
                co.getDependencies().addElement(dep);
                if (dep.isCritical() && dep.getDependencyDirection() == 1) {
                    co.setCriticalDependencies(true);
                }
                // non critical dependencies
                if (dep.isCritical() == false && dep.getDependencyDirection() == 1) {
                    co.setNonCriticalDependencies(true);
                }
            }
            // Each usage row adds a critical dependency of type Version and marks the class as
            // holding data, so a single row sets both flags.
            stmt1 = connection.createStatement(0, "CLASS_VY_USED");
            stmt1.addParameter(co.getClassId());
            results1 = stmt1.execute();
            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                // The text joins the two fields as "first (second)". For example, fields BUDGET
                // and 7 give the text "BUDGET (7)".
                String dd = row1.getField(0).getSData() + " (" + row1.getField(1).getSData() + ")";
                Dependency dep = new Dependency(1, "Version", dd, true);
                co.getDependencies().addElement(dep);
                co.setCriticalDependencies(true);
                co.setIsData(true);
            }
            /*
            // get security info
             */
            ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, co);
            co.setSecurityAccess(os);

            Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, co);
            co.setUserSecurity(vuos);

            Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, co);
            co.setRoleSecurity(vros);
            // Whether the class is viewable decides which of the two lists receives it; both lists
            // hold the same kind of fully loaded outline.
            if (co.isViewable()) {
                classSet.getClasses().addElement(co);
            } else {
                classSet.getNonViewableClasses().addElement(co);
            }
            // Current year and period are set after the outline is already in the set; because it
            // is the same object, the set still sees these values.
            co.setCurrentYear(ds.getCurrentYear(application, connection, user));
            co.setCurrentPeriod(ds.getCurrentPeriod(application, connection, user, co, true));
        }

        /*
        // create list of trees
         */

        stmt = connection.createStatement(0, "TREES_GETALL");
        results = stmt.execute();

        // Each tree is fully loaded by id, and only trees marked as period rollups are kept in the
        // set; all other trees are skipped.
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();

            Tree tree = ds.getTree(application, connection, user, new Tree(row.getField(0).getSData()), true);

            if (!tree.isPeriodRollup()) {
                continue;
            }
            classSet.getTreesForPeriodRollups().addElement(tree);

            // The matching pass below searches the nodes of these trees, so the nodes of each kept
            // rollup tree are loaded here first.
            ds.getTreeNodes(application, connection, user, tree, true, null, false, false, true, -1);
        }
        /*
        // match all treenodes with the tree
         */
        Iterator<ClassOutline> ico = classes.iterator();
        // Walks every class read above, including the non-viewable ones, because it iterates the
        // local classes list and not the set's lists.
        while (ico.hasNext()) {
            ClassOutline co = ico.next();
            Iterator<ClassColumn> icc = co.getClassColumns().iterator();
            while (icc.hasNext()) {
                ClassColumn cc = icc.next();
                TreeNode tn = cc.getPeriodRollupTreeNode();
                if (tn == null) {
                    continue;
                }

                // The lookup uses the column node's tree and then the node itself. For example, a
                // column naming tree T with node 12 is moved to T's loaded node 12; if T is not a
                // rollup tree or has no such node, the column keeps its bare node.
                int ti = classSet.getTreesForPeriodRollups().indexOf(tn.getTree());

                if (ti < 0) {
                    continue;
                }
                Tree tree = classSet.getTreesForPeriodRollups().elementAt(ti);
                int ni = tree.getNodes().indexOf(cc.getPeriodRollupTreeNode());
                if (ni >= 0) {
                    cc.setPeriodRollupTreeNode(tree.getNodes().get(ni));
                }
            }
        }

        /*
        // create list of elements
         */
        classSet.setVersionsForClassRels(ds.getVersionList(application, connection, user, true, 99));
        // The element list fetched for keys is also added to the column element list, so the two
        // offer the same elements.
        classSet.setElementsForKey(ds.getElementList(application, connection, user, 99, null));
        classSet.getElementsForColumns().addAll(classSet.getElementsForKey());

        // The add-ins are split by type into the lists the set exposes: class key generators for
        // keys, view cell editors for columns, and the types 2 to 5 inclusive for views.
        Iterator<AddIn> iad = addins.iterator();
        while (iad.hasNext()) {
            AddIn ai = iad.next();
            if (ai.getType() != AddIn.ADDIN_TYPE_CLASS_KEY_GENERATOR) {
                continue;
            }
            classSet.getAddInsForKeyGen().addElement(ai);
        }
        iad = addins.iterator();
        while (iad.hasNext()) {
            AddIn ai = iad.next();
            if (ai.getType() != AddIn.ADDIN_TYPE_VIEW_CELL_EDITOR) {
                continue;
            }
            classSet.getAddInsForColumns().addElement(ai);
        }
        iad = addins.iterator();
        while (iad.hasNext()) {
            AddIn ai = iad.next();
            // The range is inclusive at both ends, so for example types 2 and 5 are both added and
            // types 1 and 6 are not.
            if (ai.getType() >= 2 && ai.getType() <= 5) {
                classSet.getAddInsForViews().addElement(ai);
            }
        }

        // Roles, all users, user-role links and the default role security for the class object
        // type are copied into the set for use alongside each class's own security lists.
        classSet.setAllRoles(ds.getRoles(application, connection));
        classSet.getAllUsers().addAll(application.getUserList(false));
        classSet.setUserRoles(ds.getUserRoles(application, connection));
        classSet.setDefaultRoleSecurityClasses(ds.getRoleDefaultsByType(application, connection, new ClassOutline("<Default>")));

        // Only a context 0 level of exactly 6 in the caller's security for a blank outline enables
        // class creation; a level of 5 or 7 both give false.
        ObjectSecurity us = ds.getObjectSecurityForUser(application, connection, user, new ClassOutline(""));
        if (us.getContextSecLevel(0) == 6) {
            classSet.setCanCreateClasses(true);
        } else {
            classSet.setCanCreateClasses(false);
        }
        classSet.setAllYears(ds.getAllYears(application, connection, user, true, false));

        return classSet;
    }

    /**
     * Lists every class with its security, loading parts only when asked. includes[0] loads
     * columns, includes[1] keys and includes[2] version links; a null array or a shorter array
     * skips the parts it does not reach. A securityContext of 99 returns every class, and any
     * other value keeps only classes whose level in that context is at least 2.
     */
    public static Vector<ClassOutline> getClassList(Application application, DBConnection connection, User user, int securityContext, boolean[] includes) throws Exception {
        ObjectSharer objectSharer = new ObjectSharer();

        Vector<ClassOutline> classes = new Vector<ClassOutline>();
        DBStatement stmt = connection.createStatement(0, "CLASS_GETALL");
        DBResults results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            ClassOutline co = new ClassOutline(row.getField(0).getSData());
            /*
            // get columns
             */
            if (includes != null && includes.length >= 1 && includes[0]) {
                // The length checks keep a short array in bounds. For example, includes = {true}
                // loads columns only, and {false, true} loads keys only.
                DBStatement stmt1 = connection.createStatement(0, "CLASS_GET_COLUMNS");
                stmt1.addParameter(co.getClassId());
                DBResults results1 = stmt1.execute();
                while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                    DBRow row1 = results1.getResultSet(0).getNextRow();

                    ClassColumn cc = new ClassColumn(co, row1.getField(1).getSData(), row1.getField(2).getIData());
                    co.getClassColumns().addElement(cc);

                    cc.setDisplayColNo(row1.getField(3).getIData());
                    // The same type 10 mapping as in getClasses applies. Unlike getClasses,
                    // columns here get neither a looked-up add-in nor a fully loaded element.
                    int type = row1.getField(4).getIData();
                    if (type == 10) {
                        cc.setShowItemForElement(true);
                        type = 2;
                    } else {
                        cc.setShowItemForElement(false);
                    }
                    cc.setColType(type);
                    Element element = new Element(row1.getField(5).getSData());

                    element = (Element) objectSharer.getSharedObject(element);

                    cc.setElement(element);
                    AddIn addIn = new AddIn(row1.getField(6).getSData());

                    String mask = row1.getField(7).getSData().trim();
                    if (mask.length() > 0) {
                        cc.setTextMask(mask);
                    }
                    cc.setNoDecimals(row1.getField(8).getIData());
                    cc.setYTD(row1.getField(9).getSData());

                    String treeName = row1.getField(10).getSData();
                    if (treeName != null && treeName.trim().length() > 0) {
                        // The rollup tree is not passed through the sharer or matched to loaded
                        // nodes here, so the column keeps a bare TreeNode holding the tree and
                        // node id.
                        Tree tree = new Tree(row1.getField(10).getSData());
                        TreeNode tn = new TreeNode(tree, row1.getField(11).getIData());
                        cc.setPeriodRollupTreeNode(tn);
                    } else {
                        cc.setPeriodRollupTreeNode(null);
                    }
                    cc.setCurrentPeriod(row1.getField(12).getBoolData());
                    cc.setAllowJE(row1.getField(13).getBoolData());
                    cc.setAllowUpdateHeader(row1.getField(14).getBoolData());
                    cc.setAllowUpdateLines(row1.getField(15).getBoolData());
                    cc.setAllowUpdateAllocations(row1.getField(16).getBoolData());
                    cc.setAllowUpdateReforecasts(row1.getField(17).getBoolData());
                    cc.setAllowUpdateAddIn(row1.getField(18).getBoolData());
                    cc.setAllowUpdateCalculation(row1.getField(19).getBoolData());
                    cc.setIncludeInModeling(row1.getField(20).getBoolData());
                    cc.setExtraJEColumn(row1.getField(21).getBoolData());
                    cc.setAddinDataType(row1.getField(22).getIData());
                }
                Collections.sort(co.getClassColumns());
            }
            /*
            // get keys
             */
            if (includes != null && includes.length >= 2 && includes[1]) {
                // Key elements are shared and filled as in getClasses. No relationships or tree
                // levels are loaded here, and the keys are left in row order without a sort.
                DBStatement stmt1 = connection.createStatement(0, "CLASS_GET_KEY_ELEMENTS");
                stmt1.addParameter(co.getClassId());
                DBResults results1 = stmt1.execute();
                while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                    DBRow row1 = results1.getResultSet(0).getNextRow();
                    Element element = new Element(row1.getField(1).getSData());
                    element = (Element) objectSharer.getSharedObject(element);
                    element.setMinLength(row1.getField(6).getIData());
                    element.setMaxLength(row1.getField(7).getIData());
                    element.setMask(row1.getField(8).getSData());
                    element.setNaturalAccount(row1.getField(9).getBoolData());
                    element.setEnableDisplayReordering(row1.getField(10).getBoolData());
                    element.setDefaultElementItem(new ElementItem(element, row1.getField(11).getSData()));
                    element.setOverrideDefaultDecimals(row1.getField(12).getBoolData());
                    element.setNoDecimalsStatistical(row1.getField(13).getIData());
                    element.setNoDecimalsFinancial(row1.getField(14).getIData());
                    element.setNoDecimalsNonNatAccount(row1.getField(15).getIData());
                    element.setItemNoteYearSpecific(row1.getField(16).getBoolData());
                    element.setItemNoteVersionSpecific(row1.getField(17).getBoolData());
                    element.setTrackItemChanges(row1.getField(18).getBoolData());

                    ClassKey key = new ClassKey(co, element, row1.getField(2).getIData());
                    co.getClassKeys().addElement(key);

                    key.setDisplaySeqNo(row1.getField(3).getIData());
                    key.setGenerateOption(row1.getField(4).getIData());
                    AddIn addIn = new AddIn(row1.getField(5).getSData().trim());
                }
            }
            /*
            // get version rels
             */
            if (includes != null && includes.length >= 3 && includes[2]) {
                // Version links use the same sharer, so a version linked to several classes
                // resolves to the object the sharer returns.
                DBStatement stmt1 = connection.createStatement(0, "CLASS_GET_VERSION_RELS");
                stmt1.addParameter(co.getClassId());
                DBResults results1 = stmt1.execute();
                while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                    DBRow row1 = results1.getResultSet(0).getNextRow();
                    Version version = new Version(row1.getField(1).getSData());
                    version = (Version) objectSharer.getSharedObject(version);
                    co.getVersionRelationships().addElement(version);
                }
            }

            // Security is read for every class, even when the filter is 99, because it is stored
            // on the outline either way.
            ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, co);
            co.setSecurityAccess(os);
            // For example, with securityContext 3 a class whose context 3 level is 1 is left out
            // and one whose level is 2 is kept.
            if (securityContext == 99) {
                classes.addElement(co);
            } else if (os.getContextSecLevel(securityContext) >= 2) {
                classes.addElement(co);
            }
        }
        return classes;
    }

    /**
     * Loads one class by id into a new outline. No sharer is used, so every key, column and
     * relationship gets its own objects. When the header statement returns no row, the outline
     * passed in is returned unchanged, so callers can tell a miss by getting their own object
     * back.
     */
    public static ClassOutline getClass(Application application, DBConnection connection, User user, ClassOutline iclass) throws Exception {

        CoreDatasource ds = application.getCoreDataSource();
        Vector<AddIn> addins = application.getCoreDataSource().getAddinList(application, connection, user, 99);

        DBStatement stmt = connection.createStatement(0, "CLASS_GETHEADER");
        stmt.addParameter(iclass.getClassId());
        DBResults results = stmt.execute();
        // Only the first header row is used; the user name, flags, comment and timestamp are read
        // from the same fields as in getClasses.
        if (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            ClassOutline co = new ClassOutline(row.getField(0).getSData());

            co.setComboControl(row.getField(2).getBoolData());
            co.setAllowUpdateHeader(row.getField(3).getBoolData());
            co.setAllowUpdateLines(row.getField(4).getBoolData());
            co.setComboDescYearSpecific(row.getField(5).getBoolData());
            co.setComboDescVersionSpecific(row.getField(6).getBoolData());
            co.setHideAddinSegmentsForJE(row.getField(7).getBoolData());
            co.setHideConcatenatedSegmentsForJE(row.getField(8).getBoolData());
            co.setUpperCaseJEId(row.getField(9).getBoolData());
            co.setComment(row.getField(10).getSData());

            User uuser = new User(row.getField(11).getSData(), "");
            int iu = application.getUserList().indexOf(uuser);
            if (iu >= 0) {
                User uxuser = application.getUserList().elementAt(iu);
                uuser.setUserLongName(uxuser.getUserLongName());
            }
            co.setWhoLastUpdated(uuser);
            co.setWhenLastUpdated(row.getField(12).getTsData());
            DBStatement stmt1 = connection.createStatement(0, "CLASS_GET_KEY_ELEMENTS");
            stmt1.addParameter(co.getClassId());
            DBResults results1 = stmt1.execute();
            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                // Each key row builds its own Element, and the relationship and tree lists below
                // are appended to that fresh object, so no clearing is needed.
                Element element = new Element(row1.getField(1).getSData());
                element.setMinLength(row1.getField(6).getIData());
                element.setMaxLength(row1.getField(7).getIData());
                element.setMask(row1.getField(8).getSData());
                element.setNaturalAccount(row1.getField(9).getBoolData());
                element.setEnableDisplayReordering(row1.getField(10).getBoolData());
                element.setDefaultElementItem(new ElementItem(element, row1.getField(11).getSData()));
                element.setOverrideDefaultDecimals(row1.getField(12).getBoolData());
                element.setNoDecimalsStatistical(row1.getField(13).getIData());
                element.setNoDecimalsFinancial(row1.getField(14).getIData());
                element.setNoDecimalsNonNatAccount(row1.getField(15).getIData());
                element.setItemNoteYearSpecific(row1.getField(16).getBoolData());
                element.setItemNoteVersionSpecific(row1.getField(17).getBoolData());
                element.setTrackItemChanges(row1.getField(18).getBoolData());

                ClassKey key = new ClassKey(co, element, row1.getField(2).getIData());
                co.getClassKeys().addElement(key);

                key.setDisplaySeqNo(row1.getField(3).getIData());
                key.setGenerateOption(row1.getField(4).getIData());
                AddIn addIn = new AddIn(row1.getField(5).getSData().trim());
                int i = addins.indexOf(addIn);
                if (i >= 0) {
                    addIn = addins.elementAt(i);
                    if (addIn.getType() == AddIn.ADDIN_TYPE_CLASS_KEY_GENERATOR) {
                        key.setAddIn(addIn);
                    }
                }
                /*
                // get element relationships
                 */
                DBStatement stmt2 = connection.createStatement(0, "ELEMENT_GET_ELEM_RELS");
                // Related elements here carry only their id; no length, mask or natural-account
                // values are read from the row.
                stmt2.addParameter(element.getElementId());
                DBResults results2 = stmt2.execute();
                while (results2 != null && results2.getNoResultSets() >= 0 && results2.getResultSet(0).hasMoreRows()) {
                    DBRow row2 = results2.getResultSet(0).getNextRow();
                    Element relElement = new Element(row2.getField(1).getSData());
                    element.getElementRelationships().addElement(relElement);
                }
                /*
                // get tree relationships
                 */
                stmt2 = connection.createStatement(0, "ELEMENT_GET_TREE_RELS");
                stmt2.addParameter(element.getElementId());
                results2 = stmt2.execute();
                while (results2 != null && results2.getNoResultSets() >= 0 && results2.getResultSet(0).hasMoreRows()) {
                    DBRow row2 = results2.getResultSet(0).getNextRow();
                    // Each related tree gets a new Tree and its levels are read straight into it,
                    // without any shared tree objects.
                    Tree tree = new Tree(row2.getField(1).getSData());
                    element.getTreeRelationships().addElement(tree);

                    DBStatement stmt3 = connection.createStatement(0, "TREE_LEVELS_GET");
                    stmt3.addParameter(tree.getTreeId());
                    DBResults results3 = stmt3.execute();
                    tree.getLevels().removeAllElements();
                    while (results3 != null && results3.getNoResultSets() >= 0 && results3.getResultSet(0).hasMoreRows()) {
                        DBRow row3 = results3.getResultSet(0).getNextRow();
                        TreeLevel level = new TreeLevel(tree, row3.getField(1).getIData());
                        level.setLevelDescription(row3.getField(2).getSData());
                        level.setNodeId(row3.getField(3).getBoolData());
                        level.setNodeIdMinLength(row3.getField(4).getIData());
                        level.setNodeIdMaxLength(row3.getField(5).getIData());
                        level.setMask(row3.getField(6).getSData());
                        tree.getLevels().addElement(level);
                    }
                }

            }
            // The keys are sorted before the concatenation pass, so getKeyElement below searches
            // the final key list.
            Collections.sort(co.getClassKeys());

            stmt1 = connection.createStatement(0, "CLASS_GET_CONCAT_KEY_ELEMENTS");
            stmt1.addParameter(co.getClassId());
            results1 = stmt1.execute();
            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                Element element = new Element(row1.getField(1).getSData());

                ClassKey key = new ClassKey(co, element, 0);
                int i = co.getClassKeys().indexOf(key);
                if (i < 0) {
                    continue;
                }
                key = co.getClassKeys().elementAt(i);

                Element e = new Element(row1.getField(2).getSData());
                // The concatenated element is taken from the class's own key elements through
                // getKeyElement, so it is the object already filled from the key rows rather than
                // a bare one.
                Element concatElement = co.getKeyElement(e);
                ClassKeyConcatElement ce = new ClassKeyConcatElement(concatElement);
                key.getConcatElements().addElement(ce);

                ce.setSeqNo(row1.getField(3).getIData());
                ce.setUseDescription(row1.getField(4).getBoolData());
                // The sort runs after the new entry's sequence number is set, so the list stays
                // in sequence order.
                Collections.sort(key.getConcatElements());
            }

            stmt1 = connection.createStatement(0, "CLASS_GET_COLUMNS");
            stmt1.addParameter(co.getClassId());
            results1 = stmt1.execute();
            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();

                ClassColumn cc = new ClassColumn(co, row1.getField(1).getSData(), row1.getField(2).getIData());
                co.getClassColumns().addElement(cc);

                cc.setDisplayColNo(row1.getField(3).getIData());
                int type = row1.getField(4).getIData();
                if (type == 10) {
                    cc.setShowItemForElement(true);
                    type = 2;
                } else {
                    cc.setShowItemForElement(false);
                }
                cc.setColType(type);
                // The column keeps a bare element holding only the id from field 5; no full
                // element is loaded here.
                Element element = new Element(row1.getField(5).getSData());
                cc.setElement(element);

                AddIn addIn = new AddIn(row1.getField(6).getSData());
                int i = addins.indexOf(addIn);
                if (i >= 0) {
                    addIn = addins.elementAt(i);
                    if (addIn.getType() == AddIn.ADDIN_TYPE_VIEW_CELL_EDITOR) {
                        cc.setAddin(addIn);
                    }
                }
                String mask = row1.getField(7).getSData().trim();
                if (mask.length() > 0) {
                    cc.setTextMask(mask);
                }
                cc.setNoDecimals(row1.getField(8).getIData());
                cc.setYTD(row1.getField(9).getSData());

                String treeName = row1.getField(10).getSData();
                if (treeName != null && treeName.trim().length() > 0) {
                    Tree tree = new Tree(row1.getField(10).getSData());
                    TreeNode tn = new TreeNode(tree, row1.getField(11).getIData());
                    cc.setPeriodRollupTreeNode(tn);
                } else {
                    cc.setPeriodRollupTreeNode(null);
                }
                cc.setCurrentPeriod(row1.getField(12).getBoolData());
                cc.setAllowJE(row1.getField(13).getBoolData());
                cc.setAllowUpdateHeader(row1.getField(14).getBoolData());
                cc.setAllowUpdateLines(row1.getField(15).getBoolData());
                cc.setAllowUpdateAllocations(row1.getField(16).getBoolData());
                cc.setAllowUpdateReforecasts(row1.getField(17).getBoolData());
                cc.setAllowUpdateAddIn(row1.getField(18).getBoolData());
                cc.setAllowUpdateCalculation(row1.getField(19).getBoolData());
                cc.setIncludeInModeling(row1.getField(20).getBoolData());
                cc.setExtraJEColumn(row1.getField(21).getBoolData());
                cc.setAddinDataType(row1.getField(22).getIData());
            }
            Collections.sort(co.getClassColumns());

            stmt1 = connection.createStatement(0, "CLASS_GET_VERSION_RELS");
            stmt1.addParameter(co.getClassId());
            results1 = stmt1.execute();
            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                Version version = new Version(row1.getField(1).getSData());
                co.getVersionRelationships().addElement(version);
            }

            /*
            // get dependencies for this class
             */
            stmt1 = connection.createStatement(0, "DEPENDENCIES_GET");
            stmt1.addParameter(co.getObjectType());
            stmt1.addParameter(co.getClassId());
            results1 = stmt1.execute();
            // Only critical dependencies with direction 1 set a flag here; the non-critical flag
            // set by getClasses is not set by this method.
            while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                Dependency dep = new Dependency(row1.getField(2).getIData(), row1.getField(3).getSData(), row1.getField(4).getSData(), row1.getField(5).getBoolData());
                co.getDependencies().addElement(dep);
                if (dep.isCritical() && dep.getDependencyDirection() == 1) {
                    co.setCriticalDependencies(true);
                }
            }

            // The data flag comes from the count check in isData and not from the usage statement
            // getClasses reads.
            co.setIsData(isData(application, connection, co));
            /*
            // get security info
             */
            ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, co);
            co.setSecurityAccess(os);

            Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, co);
            co.setUserSecurity(vuos);

            Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, co);
            co.setRoleSecurity(vros);

            co.setCurrentYear(ds.getCurrentYear(application, connection, user));
            co.setCurrentPeriod(ds.getCurrentPeriod(application, connection, user, co, true));
            return co;
        }
        // Reached only when the header lookup returns no row.
        return iclass;
    }

    /*
    // check if a class exists
     */
    public static boolean isClassExisting(Application application, DBConnection connection, ClassOutline co) throws Exception {

        // True only when the header statement returns at least one row for the id; a null result
        // or no result set gives false.
        DBStatement stmt = connection.createStatement(0, "CLASS_GETHEADER");
        stmt.addParameter(co.getClassId());
        DBResults results = stmt.execute();
        if (results != null && results.getNoResultSets() > 0) {
            if (results.getResultSet(0).hasMoreRows()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /*
    // check if a class has data
     */
    public static boolean isData(Application application, DBConnection connection, ClassOutline co) throws Exception {

        // True only when the first field of the first row is above zero. For example, a count of 0
        // gives false, and so do a null result or an empty result set.
        DBStatement stmt = connection.createStatement(0, "CLASS_ISDATA");
        stmt.addParameter(co.getClassId());
        DBResults results = stmt.execute();
        if (results != null && results.getNoResultSets() > 0) {
            if (results.getResultSet(0).hasMoreRows()) {
                DBRow row = results.getResultSet(0).getNextRow();
                if (row.getField(0).getIData() > 0) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /*
    // check for critical dependencies on a class
     */
    public static boolean isCriticalDependencies(Application application, DBConnection connection, ClassOutline co) throws Exception {

        // Data in the class counts as a critical dependency, so a class with data returns true
        // without reading the dependency list.
        if (isData(application, connection, co)) {
            return true;
        }

        /*
        // check dependencies list
         */
        DBStatement stmt = connection.createStatement(0, "DEPENDENCIES_GET");
        // The first critical dependency with direction 1 ends the check with true; non-critical
        // rows and other directions never change the answer.
        stmt.addParameter(co.getObjectType());
        stmt.addParameter(co.getClassId());
        DBResults results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            Dependency dep = new Dependency(row.getField(2).getIData(), row.getField(3).getSData(), row.getField(4).getSData(), row.getField(5).getBoolData());
            if (dep.isCritical() && dep.getDependencyDirection() == 1) {
                return true;
            }
        }
        return false;
    }


    /*
    // delete a class; a full delete is skipped when the class has critical dependencies
     */
    public static void deleteClass(Application application, DBConnection connection, ClassOutline co, boolean fullDelete) throws Exception {

        // A full delete of a class with critical dependencies or data returns without deleting
        // anything and without any signal, so callers must check again if they need to know. A
        // partial delete skips this check.
        if (fullDelete) {
            if (isCriticalDependencies(application, connection, co)) {
                return;
            }
        }
        // The class rows are always removed by CLASS_DELETE. Only a full delete also removes valid
        // combinations, each user's current-period rows and the class views.
        DBStatement stmt = connection.createStatement(0, "CLASS_DELETE");
        stmt.addParameter(co.getClassId());
        stmt.execute();
        if (fullDelete) {
            stmt = connection.createStatement(0, "CLASS_DEL_VALID_COMBOS");
            stmt.addParameter(co.getClassId());
            stmt.execute();

            stmt = connection.createStatement(0, "CLASS_DEL_CURR_PER_BY_USER");
            stmt.addParameter(co.getClassId());
            stmt.execute();
            application.getCoreDataSource().deleteViews(application, connection, co);
        }
    }

    /**
     * Passes the check to the outline's own edit method, which writes its findings into messages;
     * the connection and application are not used.
     */
    public static boolean editClass(Application application, DBConnection connection, ClassOutline co, StringBuffer messages) throws Exception {
        return co.edit(messages);
    }

    /**
     * Saves a class by deleting its definition rows and inserting the header, version links, keys,
     * concatenated parts and columns again. When security is set, the stored user and role
     * security is replaced by the outline's lists; otherwise a new class gets a default grant for
     * the saving user.
     */
    public static void updateClass(Application application, DBConnection connection, ClassOutline co, User user, boolean security) throws Exception {

        // Existence is checked before the partial delete, because afterwards the header would be
        // gone and every class would look new.
        boolean isExisting = isClassExisting(application, connection, co);
        deleteClass(application, connection, co, false);

        // Object security is deleted only when the caller supplies replacement lists; without the
        // flag, existing grants on an existing class stay as they are.
        if (security) {
            application.getCoreDataSource().deleteObjectSecurity(application, connection, co);
        }
        DBStatement stmt = connection.createStatement(0, "CLASS_INSERT_HEADER");
        stmt.addParameter(co.getClassId());
        // The second header value is always written blank, and the readers in this class never
        // read field 1 of the header row.
        stmt.addParameter("");
        stmt.addParameter(co.isComboControl());
        stmt.addParameter(co.isAllowUpdateHeader());
        stmt.addParameter(co.isAllowUpdateLines());
        stmt.addParameter(co.isComboDescYearSpecific());
        stmt.addParameter(co.isComboDescVersionSpecific());
        stmt.addParameter(co.isHideAddinSegmentsForJE());
        stmt.addParameter(co.isHideConcatenatedSegmentsForJE());
        stmt.addParameter(co.isUpperCaseJEId());
        stmt.addParameter(co.getComment());
        stmt.addParameter(user.getUserName());
        // The saving user's name and the current time are stored as the last update, which the
        // readers turn back into whoLastUpdated and whenLastUpdated.
        stmt.addParameter(new Date());
        stmt.execute();

        // One insert runs per linked version, in the order of the outline's list.
        Iterator<Version> iv = co.getVersionRelationships().iterator();
        while (iv.hasNext()) {
            Version v = iv.next();
            stmt = connection.createStatement(0, "CLASS_INSERT_VERSION_REL");
            stmt.addParameter(co.getClassId());
            stmt.addParameter(v.getVersionId());
            stmt.execute();
        }

        // Each key is inserted with its physical and display sequences, its generate option and
        // its add-in id, followed by one insert per concatenated element.
        Iterator<ClassKey> ik = co.getClassKeys().iterator();
        while (ik.hasNext()) {
            ClassKey k = ik.next();
            stmt = connection.createStatement(0, "CLASS_INSERT_KEY_ELEMENTS");
            stmt.addParameter(co.getClassId());
            stmt.addParameter(k.getElement().getElementId());
            stmt.addParameter(k.getPhysicalSeqNo());
            stmt.addParameter(k.getDisplaySeqNo());
            stmt.addParameter(k.getGenerateOption());
            // A key with no add-in is stored with a blank id, which the readers look up, fail to
            // find and leave as no add-in.
            if (k.getAddIn() != null) {
                stmt.addParameter(k.getAddIn().getAddInId());
            } else {
                stmt.addParameter("");
            }
            stmt.execute();
            for (ClassKeyConcatElement ce : k.getConcatElements()) {
                stmt = connection.createStatement(0, "CLASS_INSERT_CONCAT_KEY_ELMTS");
                stmt.addParameter(co.getClassId());
                stmt.addParameter(k.getElement().getElementId());
                stmt.addParameter(ce.getElement().getElementId());
                stmt.addParameter(ce.getSeqNo());
                stmt.addParameter(ce.isUseDescription());
                stmt.execute();
            }
        }
        Iterator<ClassColumn> ico = co.getClassColumns().iterator();
        while (ico.hasNext()) {
            ClassColumn cc = ico.next();
            stmt = connection.createStatement(0, "CLASS_INSERT_COLUMNS");
            stmt.addParameter(co.getClassId());
            stmt.addParameter(cc.getColumnId());
            stmt.addParameter(cc.getPhysicalColNo());
            stmt.addParameter(cc.getDisplayColNo());
            int type = cc.getColType();
            // This undoes the mapping done on read. For example, a type 2 column with
            // showItemForElement set is stored as 10, while a type 2 column without it stays 2.
            if (type == 2 && cc.isShowItemForElement()) {
                type = 10;
            }
            stmt.addParameter(type);
            Element e = cc.getElement();
            // A missing element or add-in is stored as a blank id, so neither has to be set for
            // the column insert.
            if (e != null) {
                stmt.addParameter(cc.getElement().getElementId());
            } else {
                stmt.addParameter("");
            }
            AddIn addin = cc.getAddin();
            if (addin != null) {
                stmt.addParameter(cc.getAddin().getAddInId());
            } else {
                stmt.addParameter("");
            }
            stmt.addParameter(cc.getTextMask());
            stmt.addParameter(cc.getNoDecimals());
            stmt.addParameter(cc.getYTD());
            // Without a rollup node, a blank tree id and node id -1 are stored. A blank tree name
            // on read gives the column no rollup node again.
            if (cc.getPeriodRollupTreeNode() != null) {
                stmt.addParameter(cc.getPeriodRollupTreeNode().getTree().getTreeId());
                stmt.addParameter(cc.getPeriodRollupTreeNode().getNodeUniqueId());
            } else {
                stmt.addParameter("");
                stmt.addParameter(-1);
            }
            stmt.addParameter(cc.isCurrentPeriod());
            stmt.addParameter(cc.isAllowJE());
            stmt.addParameter(cc.isAllowUpdateHeader());
            stmt.addParameter(cc.isAllowUpdateLines());
            stmt.addParameter(cc.isAllowUpdateAllocations());
            stmt.addParameter(cc.isAllowUpdateReforecasts());
            stmt.addParameter(cc.isAllowUpdateAddIn());
            stmt.addParameter(cc.isAllowUpdateCalculation());
            stmt.addParameter(cc.isIncludeInModeling());
            stmt.addParameter(cc.isExtraJEColumn());
            stmt.addParameter(cc.getAddinDataType());
            stmt.execute();
        }
        // The per-user and per-role security lists on the outline are inserted after being deleted
        // above, one insert per entry.
        if (security) {
            Iterator<ObjectSecurity> ios = co.getUserSecurity().iterator();
            while (ios.hasNext()) {
                ObjectSecurity os = ios.next();
                stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
                stmt.addParameter(os.getUserOrRoleId().getId());
                stmt.addParameter(os.getSecurable().getObjectType());
                stmt.addParameter(os.getSecurable().getObjectId());
                // Ten context levels, for contexts 0 to 9, are written between the object id and
                // the repeated user or role id, which makes thirteen parameters in all.
                for (int i = 0; i <= 9; i++) {
                    stmt.addParameter(os.getContextSecLevel(i));
                }
                stmt.addParameter(os.getUserOrRoleId().getId());
                stmt.execute();
            }
            ios = co.getRoleSecurity().iterator();
            while (ios.hasNext()) {
                ObjectSecurity os = ios.next();
                stmt = connection.createStatement(0, "SECURITY_ROLE_OBJECT_INSERT");
                stmt.addParameter(os.getUserOrRoleId().getId());
                stmt.addParameter(os.getSecurable().getObjectType());
                stmt.addParameter(os.getSecurable().getObjectId());
                for (int i = 0; i <= 9; i++) {
                    stmt.addParameter(os.getContextSecLevel(i));
                }
                stmt.addParameter(os.getUserOrRoleId().getId());
                stmt.execute();
            }
        } else {
            /*
            // grant the current user access if it is a new class
             */
            if (!isExisting) {
                // Any earlier grant for this user on the object is deleted first, so the insert
                // that follows is the only row for this user.
                application.getCoreDataSource().deleteObjectSecurityUser(application, connection, co, user);
                stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
                stmt.addParameter(user.getId());
                stmt.addParameter(co.getObjectType());
                stmt.addParameter(co.getObjectId());
                for (int i = 0; i <= 9; i++) {
                    // Contexts 0 and 2 get level 6 and all others get 7, so the ten values written
                    // are 6, 7, 6, 7, 7, 7, 7, 7, 7, 7.
                    stmt.addParameter((i == 0 || i == 2 ? 6 : 7));
                }
                stmt.addParameter(user.getId());
                stmt.execute();
            }
        }
    }

    /**
     * Updates only the current-period flag of one stored column, identified by its class id and
     * physical column number, without touching the other column settings.
     */
    public static void updateClassColumnCurrentPeriod(Application application, DBConnection connection, ClassColumn classColumn) throws Exception {
        DBStatement stmt = connection.createStatement(0, "CLASS_UPDATE_COLUMN_CURR_PER");
        stmt.addParameter(classColumn.isCurrentPeriod());
        stmt.addParameter(classColumn.getClassOutline().getClassId());
        stmt.addParameter(classColumn.getPhysicalColNo());
        stmt.execute();
    }

}
