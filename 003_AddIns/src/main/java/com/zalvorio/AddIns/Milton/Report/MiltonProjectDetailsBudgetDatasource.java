/*
 * Changes how the project details budget section groups its rows. When the report is at level 0
 * and its params carry a "FundingRollups" TreeMap, each detail row built by the base class has its
 * category and group replaced using that map. Rows that BudgetRow.equals then treats as the same
 * are merged column by column through consol. The rebuilt list replaces the detail rows and is
 * sorted again.
 */
package com.zalvorio.AddIns.Milton.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsBudgetDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class MiltonProjectDetailsBudgetDatasource extends ProjectDetailsBudgetDatasource
{
    
    public MiltonProjectDetailsBudgetDatasource(Application application, 
                                                Locale locale, 
                                                ProjectDetailsReportParams params, 
                                                CapitalProject currentProject, 
                                                int type, 
                                                int level, 
                                                boolean sectionDisplayed) {
        super(application, locale, params, currentProject, type, level, sectionDisplayed);
        }

    /**
     * The base class builds the rows first, and the remap then works only on that finished list.
     * At any level other than 0, or without the custom map, the base rows are left as built.
     */
    @Override
    protected void createDetailRows() {
        // default
        super.createDetailRows();
        
        // level 0 only
        if (getLevel() != 0)
            return;
            
        // does user have custom map of funding rollups?
        if (getParams().getCustomData("FundingRollups") == null)
            return;
        // A value that is not a TreeMap is ignored, so the unchecked cast below only ever sees a
        // TreeMap.
        if (!(getParams().getCustomData("FundingRollups") instanceof TreeMap))
            return;

        // get mapping
        // category -> rollup category -> group
        TreeMap<ElementItem, TreeMap<ElementItem, Pair<Integer, String>>> map = (TreeMap) getParams().getCustomData("FundingRollups");
        
        // get original rows
        List<BudgetRow> original = getDetailedRows();
        
        // revised rows
        List<BudgetRow> revised = new ArrayList<BudgetRow>();
        
        // process rows in original
        for (BudgetRow or : original) {
            
            // retain rows with summary 0 as they are
            if (or.getSummary().getFirstEntry().equals(0)) {
                // Summary-0 rows are added directly instead of through consol, so they are never
                // merged with one another or with other rows.
                revised.add(or);
                continue;
                }
                
            // get original row category
            ElementItem ocat = or.getCategory();
            
            // category not in map - consolidate unchanged
            if (!map.containsKey(ocat)) {
                // Unmapped rows keep their category but still go through consol. They can
                // therefore merge with remapped rows that now compare equal to them.
                consol(or, revised);
                continue;
                }
                
            // get new row category
            ElementItem rcat = map.get(ocat).firstKey();
            
            // get new group header
            Pair<Integer, String> rgroup = map.get(ocat).get(rcat);
            
            // change group and category
            or.setGroup(rgroup);
            // The row object itself is changed, so its new group and category take part in the
            // equality check inside consol.
            or.setCategory(rcat);
            
            // consolidate
            consol(or, revised);
            }
            
        // clear detail rows
        getDetailedRows().clear();
        
        // has revised rows
        getDetailedRows().addAll(revised);
        
        // restore sort order
        Collections.sort(getDetailedRows());
        }
        
    // put original row into rows with consolidation
    private void consol(BudgetRow budgetRow, List<BudgetRow> rows) {
        // indexOf finds a match through BudgetRow.equals. When one exists, each of budgetRow's
        // column values is passed to setIncrementValueAt on the existing row, and budgetRow itself
        // is not added.
        int i = rows.indexOf(budgetRow);
        if (i >= 0) {
            BudgetRow existingRow = rows.get(i);
            // The loop runs over budgetRow's column count, so the existing row is expected to have
            // at least that many columns.
            for (int c = 0; c < budgetRow.getColumnCount(); c++) {
                existingRow.setIncrementValueAt(c, budgetRow.getValueAt(c));
                }
            }
        else {
            rows.add(budgetRow);
            }
        }


    }
