/*
 * Adds generated rows to a loaded Capital class view after the view is built. The public
 * after-view entry picks one of three variants by comparing the year string, all under one
 * class-wide lock. Each variant collects the projects and project/phase pairs found in the view's
 * row keys. It builds funding and surcharge keys for them, plus financing-charge keys in the
 * newest variant, and drops those already present. It then asks the core data source for the
 * missing rows and merges them into the given data, while a static flag shared by all variants
 * suppresses work during that merge.
 */
package com.zalvorio.AddIns.Milton;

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
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class CapitalViewOnLoadServer implements AddInViewOnLoadServer {
    
    /**
     * Shared across instances and threads: true means the after-view processing may run. It is
     * cleared just before rows are fetched and merged and restored afterwards, including on error,
     * so any call made while it is false returns without changing the data.
     */
    private static boolean process = true;

    public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data,
                                       boolean isAddingData, java.util.List<CellKey> existingKeysWhenAdding) {
        // Locking on the class object serialises all instances, which guards the static flag and
        // orders merges; the lock is re-entrant, so a nested call from the same thread still
        // enters and is stopped by the flag instead.
        synchronized (CapitalViewOnLoadServer.class) {
            // Years are compared as strings, lexicographically, which orders equal-length year
            // strings correctly: a year below the first cut-off uses the oldest variant, below the
            // second the middle one, otherwise the newest, which alone receives the keys already
            // present when adding data.
            if (year.getYear().compareTo("2010") < 0)
                processOnLoadAfterViewOld(application, connection, session, view, version, co, year, data, isAddingData);
            else if (year.getYear().compareTo("2013") < 0)
                processOnLoadAfterView2010(application, connection, session, view, version, co, year, data, isAddingData);
            else
                processOnLoadAfterView2013(application, connection, session, view, version, co, year, data, isAddingData, existingKeysWhenAdding);
        }
    }
    
    /**
     * Oldest variant: for every project in the rows, adds a funding row under phase 2030 with
     * category 8410. For every project/phase pair outside phase 2030 it adds a surcharge row under
     * category 7830 in that same phase, skipping rows the view already has.
     */
    private void processOnLoadAfterViewOld(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data,
                                       boolean isAddingData) {
        try {
            // Only the Capital class is handled; other classes, and calls made while the flag is
            // down, leave data untouched.
            if (!co.getClassId().equals("Capital")) return;
            if (!process) return;
            
            List<CellKey> existingKeys = data.getCellKeysForRows();
            
            List<ElementItem> projects = new ArrayList<ElementItem>();
            
            // Distinct projects, in first-seen order; contains uses ElementItem equality, so a
            // project appearing on many rows is listed once.
            for (CellKey cellKey : existingKeys) {
                ElementItem project = cellKey.getKeySegmentItem(new Element("Capital Project"));
                if (project != null && !projects.contains(project)) projects.add(project);
            }
            
            List<CellKey> keys = new ArrayList<CellKey>();
            // The phase and category items carry their descriptions, account type and the user's
            // combined security, so rows created from them are built with those attributes and
            // that access.
            ElementItem fphase = new ElementItem(new Element("Capital Phase"), "2030");
            fphase.setElementItemDescription("Funding");
            ObjectSecurity os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), fphase);
            fphase.setSecurityAccess(os);

            ElementItem revenue = new ElementItem(new Element("Job Category"), "8410");
            revenue.setElementItemDescription("Contribution from Revenue");
            revenue.setNatAccountType("Revenue");
            os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), revenue);
            revenue.setSecurityAccess(os);
            
            for (ElementItem project : projects) {
                // Example: project P1 gives a key with segments P1, 2030 and 8410. The key id is
                // then refreshed from those segments before the contains check, so the check
                // compares finished keys.
                CellKey cellKey = new CellKey(version, co, year, project.getElementItem() + "-2030-8410");
                cellKey.addKeySegmentItem(project, co);
                cellKey.addKeySegmentItem(fphase, co);
                cellKey.addKeySegmentItem(revenue, co);
                cellKey.updateKeyIdFromItems();
                if (!keys.contains(cellKey)) keys.add(cellKey);
            }
            
            List<Pair<ElementItem, ElementItem>> projectPhases = new ArrayList<Pair<ElementItem, ElementItem>>();
            
            for (CellKey cellKey : existingKeys) {
                ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
                ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
                // Pairs already in the funding phase are excluded so that funding rows do not get
                // a surcharge row of their own.
                if (project != null && phase != null && !phase.getElementItem().equals("2030")) {
                    Pair<ElementItem, ElementItem> pph = new Pair<ElementItem, ElementItem>(project, phase);
                    if (projectPhases.contains(pph)) continue;
                    projectPhases.add(pph);
                }
            }
            
            ElementItem capSurcharge = new ElementItem(new Element("Job Category"), "7830");
            capSurcharge.setElementItemDescription("Capital Surcharge");
            capSurcharge.setNatAccountType("Expense");
            os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), capSurcharge);
            capSurcharge.setSecurityAccess(os);
            
            // Unlike the newer variants, every remaining phase gets a surcharge row here, with the
            // phase kept exactly as found.
            for (Pair<ElementItem, ElementItem> pph : projectPhases) {
                CellKey cellKey = new CellKey(version, co, year, "");
                cellKey.addKeySegmentItem(pph.getFirstEntry(), co);
                cellKey.addKeySegmentItem(pph.getSecondEntry(), co);
                cellKey.addKeySegmentItem(capSurcharge, co);
                cellKey.updateKeyIdFromItems();
                if (!keys.contains(cellKey)) keys.add(cellKey);
            }
            
            CellData cellData = new CellData(version, co, year);
            
            // Keys matching an existing row are skipped, so only missing rows are requested; if
            // none remain nothing is fetched.
            for (CellKey cellKey : keys) {
                int i = existingKeys.indexOf(cellKey);
                if (i >= 0) continue;
                cellData.addCellKey(cellKey);
            }
            
            cellData.updateElementItemsFromKeys();
            
            if (cellData.getKeyCount() <= 0) {
                process = true;
                return;
            }
            
            // Cleared before fetching so that on-load processing reached again while fetching or
            // merging returns immediately instead of adding rows a second time.
            process = false;

            // Fetches row data for just the missing keys, using the US locale, and merges it into
            // the view data passed in, which is how the caller sees the added rows.
            ViewData newData = application.getCoreDataSource().getNewRows(application, connection, session, Locale.US, cellData, view, new ArrayList<>());
            data.merge(view, newData, true);
            process = true;
        } catch (Exception ex) {
            process = true;
            application.log("Error in Brookvale CapitalViewOnLoadServer addin");
            application.log(ex);
            application.appendDispatchMessage("Error in Brookvale CapitalViewOnLoadServer addin");
        }
    }

    /**
     * Middle variant: same funding rows as the oldest, but surcharge rows are made only for phases
     * whose code starts with A, G or N, and always under the N form of the phase.
     */
    private void processOnLoadAfterView2010(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data,
                                       boolean isAddingData) {
        try {
            if (!co.getClassId().equals("Capital")) return;
            if (!process) return;

            List<CellKey> existingKeys = data.getCellKeysForRows();

            List<ElementItem> projects = new ArrayList<ElementItem>();

            for (CellKey cellKey : existingKeys) {
                ElementItem project = cellKey.getKeySegmentItem(new Element("Capital Project"));
                if (project != null && !projects.contains(project)) projects.add(project);
            }

            List<CellKey> keys = new ArrayList<CellKey>();
            ElementItem fphase = new ElementItem(new Element("Capital Phase"), "2030");
            fphase.setElementItemDescription("Funding");
            ObjectSecurity os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), fphase);
            fphase.setSecurityAccess(os);

            ElementItem revenue = new ElementItem(new Element("Job Category"), "8410");
            revenue.setElementItemDescription("Contribution from Revenue");
            revenue.setNatAccountType("Revenue");
            os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), revenue);
            revenue.setSecurityAccess(os);

            for (ElementItem project : projects) {
                CellKey cellKey = new CellKey(version, co, year, project.getElementItem() + "-2030-8410");
                cellKey.addKeySegmentItem(project, co);
                cellKey.addKeySegmentItem(fphase, co);
                cellKey.addKeySegmentItem(revenue, co);
                cellKey.updateKeyIdFromItems();
                if (!keys.contains(cellKey)) keys.add(cellKey);
            }

            List<Pair<ElementItem, ElementItem>> projectPhases = new ArrayList<Pair<ElementItem, ElementItem>>();

            for (CellKey cellKey : existingKeys) {
                ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
                ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
                if (project != null && phase != null && !phase.getElementItem().equals("2030")) {
                    Pair<ElementItem, ElementItem> pph = new Pair<ElementItem, ElementItem>(project, phase);
                    if (projectPhases.contains(pph)) continue;
                    projectPhases.add(pph);
                }
            }

            ElementItem capSurcharge = new ElementItem(new Element("Job Category"), "7830");
            capSurcharge.setElementItemDescription("Capital Surcharge");
            capSurcharge.setNatAccountType("Expense");
            os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), capSurcharge);
            capSurcharge.setSecurityAccess(os);

            for (Pair<ElementItem, ElementItem> pph : projectPhases) {
                CellKey cellKey = new CellKey(version, co, year, "");
                ElementItem phase = pph.getSecondEntry();
                // Examples: phase A120 becomes N120, G5 becomes N5, N7 is used as is, and a phase
                // such as B3 gets no surcharge row.
                if (!phase.getElementItem().startsWith("A") && !phase.getElementItem().startsWith("G") && !phase.getElementItem().startsWith("N")) continue;
                if (!phase.getElementItem().startsWith("N")) {
                    String nitem = "N" + phase.getElementItem().substring(1);
                    // The phase is cloned before its code is changed, so the item held by the
                    // existing row key is not modified.
                    phase = phase.cloneStripped();
                    phase.setElementItem(nitem);
                }
                cellKey.addKeySegmentItem(pph.getFirstEntry(), co);
                cellKey.addKeySegmentItem(phase, co);
                cellKey.addKeySegmentItem(capSurcharge, co);
                cellKey.updateKeyIdFromItems();
                // Several pairs can map to one key; for example, A120 and G120 on one project both
                // give N120, and the contains check keeps one.
                if (!keys.contains(cellKey)) keys.add(cellKey);
            }

            CellData cellData = new CellData(version, co, year);

            for (CellKey cellKey : keys) {
                int i = existingKeys.indexOf(cellKey);
                if (i >= 0) continue;
                cellData.addCellKey(cellKey);
            }

            cellData.updateElementItemsFromKeys();

            if (cellData.getKeyCount() <= 0) {
                process = true;
                return;
            }

            process = false;

            ViewData newData = application.getCoreDataSource().getNewRows(application, connection, session, Locale.US, cellData, view, new ArrayList<>());
            data.merge(view, newData, true);
            process = true;
        } catch (Exception ex) {
            process = true;
            application.log("Error in Brookvale CapitalViewOnLoadServer addin");
            application.log(ex);
            application.appendDispatchMessage("Error in Brookvale CapitalViewOnLoadServer addin");
        }
    }

    /**
     * Newest variant: builds the same funding and N-phase surcharge keys as the middle variant. It
     * then adds one financing-charge row under category 7035 for each project that qualifies,
     * choosing its phase from all known keys.
     */
    private void processOnLoadAfterView2013(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data,
                                       boolean isAddingData, java.util.List<CellKey> existingKeysWhenAdding) {
        try {
            if (!co.getClassId().equals("Capital")) return;
            if (!process) return;

            List<CellKey> existingKeys = data.getCellKeysForRows();

            List<ElementItem> projects = new ArrayList<ElementItem>();

            for (CellKey cellKey : existingKeys) {
                ElementItem project = cellKey.getKeySegmentItem(new Element("Capital Project"));
                if (project != null && !projects.contains(project)) projects.add(project);
            }

            List<CellKey> keys = new ArrayList<CellKey>();
            ElementItem fphase = new ElementItem(new Element("Capital Phase"), "2030");
            fphase.setElementItemDescription("Funding");
            ObjectSecurity os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), fphase);
            fphase.setSecurityAccess(os);

            ElementItem revenue = new ElementItem(new Element("Job Category"), "8410");
            revenue.setElementItemDescription("Contribution from Revenue");
            revenue.setNatAccountType("Revenue");
            os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), revenue);
            revenue.setSecurityAccess(os);

            for (ElementItem project : projects) {
                CellKey cellKey = new CellKey(version, co, year, project.getElementItem() + "-2030-8410");
                cellKey.addKeySegmentItem(project, co);
                cellKey.addKeySegmentItem(fphase, co);
                cellKey.addKeySegmentItem(revenue, co);
                cellKey.updateKeyIdFromItems();
                // Existing keys are filtered here as well as at the end, so allKeys below holds
                // each existing row only once.
                if (!keys.contains(cellKey) && !existingKeys.contains(cellKey)) keys.add(cellKey);
            }

            List<Pair<ElementItem, ElementItem>> projectPhases = new ArrayList<Pair<ElementItem, ElementItem>>();

            for (CellKey cellKey : existingKeys) {
                ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
                ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
                if (project != null && phase != null && !phase.getElementItem().equals("2030")) {
                    Pair<ElementItem, ElementItem> pph = new Pair<ElementItem, ElementItem>(project, phase);
                    if (projectPhases.contains(pph)) continue;
                    projectPhases.add(pph);
                }
            }

            ElementItem capSurcharge = new ElementItem(new Element("Job Category"), "7830");
            capSurcharge.setElementItemDescription("Capital Surcharge");
            capSurcharge.setNatAccountType("Expense");
            os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), capSurcharge);
            capSurcharge.setSecurityAccess(os);

            for (Pair<ElementItem, ElementItem> pph : projectPhases) {
                CellKey cellKey = new CellKey(version, co, year, "");
                ElementItem phase = pph.getSecondEntry();
                if (!phase.getElementItem().startsWith("A") && !phase.getElementItem().startsWith("G") && !phase.getElementItem().startsWith("N")) continue;
                if (!phase.getElementItem().startsWith("N")) {
                    String nitem = "N" + phase.getElementItem().substring(1);
                    phase = phase.cloneStripped();
                    phase.setElementItem(nitem);
                }
                cellKey.addKeySegmentItem(pph.getFirstEntry(), co);
                cellKey.addKeySegmentItem(phase, co);
                cellKey.addKeySegmentItem(capSurcharge, co);
                cellKey.updateKeyIdFromItems();
                if (!keys.contains(cellKey) && !existingKeys.contains(cellKey)) keys.add(cellKey);
            }

            ElementItem finCharge = new ElementItem(new Element("Job Category"), "7035");
            finCharge.setElementItemDescription("Financing charge");
            finCharge.setNatAccountType("Expense");
            os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), finCharge);
            finCharge.setSecurityAccess(os);

            // The phase search looks at existing rows, the rows just generated, and, when adding
            // data, the keys the caller reports as already existing, with duplicates dropped.
            List<CellKey> allKeys = new ArrayList<CellKey>(existingKeys);
            allKeys.addAll(keys);

            if (isAddingData) {
                for (CellKey ekey : existingKeysWhenAdding) {
                    if (!allKeys.contains(ekey)) allKeys.add(ekey);
                }
            }
            // A project that does not qualify, or that has no row in an A, G or N phase, gets no
            // financing-charge row.
            for (ElementItem project : projects) {
                ElementItem finPhase = getPhaseForFinancingCharge(project, allKeys);
                if (finPhase == null) continue;
                CellKey cellKey = new CellKey(version, co, year, " ");
                cellKey.addKeySegmentItem(project, co);
                cellKey.addKeySegmentItem(finPhase, co);
                cellKey.addKeySegmentItem(finCharge, co);
                cellKey.updateKeyIdFromItems();
                if (!keys.contains(cellKey) && !existingKeys.contains(cellKey)) keys.add(cellKey);
            }

            CellData cellData = new CellData(version, co, year);

            for (CellKey cellKey : keys) {
                int i = existingKeys.indexOf(cellKey);
                if (i >= 0) continue;
                cellData.addCellKey(cellKey);
            }

            cellData.updateElementItemsFromKeys();

            if (cellData.getKeyCount() <= 0) {
                process = true;
                return;
            }

            process = false;

            ViewData newData = application.getCoreDataSource().getNewRows(application, connection, session, Locale.US, cellData, view, new ArrayList<>());
            data.merge(view, newData, true);
            process = true;
        } catch (Exception ex) {
            process = true;
            application.log("Error in Brookvale CapitalViewOnLoadServer addin");
            application.log(ex);
            application.appendDispatchMessage("Error in Brookvale CapitalViewOnLoadServer addin");
        }
    }

    /**
     * Returns true only when the project's keys include both a key in phase 2030 with a category
     * from 8710 to 8770 and a key in a phase starting with A, G or N. Keys lacking a project,
     * category or phase are ignored.
     */
    private boolean isFinancingCharge(ElementItem project, java.util.List<CellKey> keys) {
        boolean isfunding = false;
        boolean isphase = false;
        for (CellKey cellKey : keys) {
            ElementItem kproject = cellKey.getKeySegmentItem(new Element("Capital Project"));
            if (kproject == null || !kproject.equals(project)) continue;
            ElementItem category = cellKey.getKeySegmentItem(new Element("Job Category"));
            ElementItem phase = cellKey.getKeySegmentItem(new Element("Capital Phase"));
            if (category == null || phase == null) continue;
            // Bounds are string comparisons: 8750 falls in range and 8800 does not, while a longer
            // code such as 87105 also counts because it orders between the bounds.
            if (category.getElementItem().compareTo("8710") >= 0 && category.getElementItem().compareTo("8770") <= 0 && phase.getElementItem().equals("2030")) isfunding = true;
            if (phase.getElementItem().startsWith("A") || phase.getElementItem().startsWith("G") || phase.getElementItem().startsWith("N")) isphase = true;
            // Stops scanning once both conditions have been met, since neither can become false
            // again.
            if (isfunding && isphase) break;
        }
        return isfunding && isphase;
    }

    /**
     * Picks the phase for a project's financing-charge row, or null if the project does not
     * qualify. Among the project's keys in A, G or N phases, sorted by CellKey's natural order,
     * the first with category 7035 wins. Failing that, the first with a category from 7001 to 7799
     * wins, and otherwise the first sorted key.
     */
    private ElementItem getPhaseForFinancingCharge(ElementItem project, java.util.List<CellKey> keys) {
        if (!isFinancingCharge(project, keys)) return null;
        java.util.List<CellKey> validkeys = new ArrayList<CellKey>();
        for (CellKey cellKey : keys) {
            ElementItem kproject = cellKey.getKeySegmentItem(new Element("Capital Project"));
            if (kproject == null || !kproject.equals(project)) continue;
            ElementItem phase = cellKey.getKeySegmentItem(new Element("Capital Phase"));
            if (phase == null || (!phase.getElementItem().startsWith("A") && !phase.getElementItem().startsWith("G") && !phase.getElementItem().startsWith("N"))) continue;
            validkeys.add(cellKey);
        }
        if (validkeys.isEmpty()) return null;
        // Sorts only the local validkeys list, not the caller's list, so the pick follows
        // CellKey's ordering rather than the order rows were found in.
        Collections.sort(validkeys);
        for (CellKey cellKey : validkeys) {
            ElementItem category = cellKey.getKeySegmentItem(new Element("Job Category"));
            ElementItem phase = cellKey.getKeySegmentItem(new Element("Capital Phase"));
            // Reusing the phase of an existing financing-charge row makes the generated key equal
            // to that row, so it is filtered out as already present instead of being added under
            // another phase.
            if (phase != null && category != null && category.getElementItem().equals("7035")) return phase;
        }
        for (CellKey cellKey : validkeys) {
            ElementItem phase = cellKey.getKeySegmentItem(new Element("Capital Phase"));
            ElementItem category = cellKey.getKeySegmentItem(new Element("Job Category"));
            // Example: with no 7035 row, a project with rows in N1 under 7830 and N2 under 7200
            // gets N2, since 7830 orders above 7799 and falls outside the range.
            if (phase != null && category != null && (category.getElementItem().compareTo("7001") >= 0 && category.getElementItem().compareTo("7799") <= 0)) return phase;
        }
        // Fallback when no candidate has a matching category; validkeys is non-empty at this
        // point, so get(0) exists.
        return validkeys.get(0).getKeySegmentItem(new Element("Capital Phase"));
    }

    /**
     * Before-view hook is left empty; all the work of this add-in happens after the view is
     * loaded.
     */
    public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, CellData cellData,
                                        TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding) {

    }
}
