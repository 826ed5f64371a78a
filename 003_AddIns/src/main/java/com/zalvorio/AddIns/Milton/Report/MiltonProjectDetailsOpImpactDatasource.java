package com.zalvorio.AddIns.Milton.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsBudgetDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class MiltonProjectDetailsOpImpactDatasource extends ProjectDetailsBudgetDatasource
{
    private List<BudgetRow> fteRows;
    private ClassOutline opImpactClass;
    
    public MiltonProjectDetailsOpImpactDatasource(Application application, 
                                                  Locale locale, 
                                                  ProjectDetailsReportParams params, 
                                                  CapitalProject currentProject) {
        // Type 2, level 0 and displayed are fixed for the operating-impact section.
        super(application, locale, params, currentProject, 2, 0, true);
        opImpactClass = params.getModelDataSet().getOperatingImpactClass();
        }
 
    // get column header by physical column number
    private String getColumnHeaderByPos(int columnIndex) {
        // Positions are zero-based physical column numbers; out of range gives an empty header.
        if (columnIndex < 0 || columnIndex >= opImpactClass.getClassColumns().size())
            return "";
        for (ClassColumn cc : opImpactClass.getClassColumns()) {
            if (cc.getPhysicalColNo() == columnIndex) {
                String columnName = cc.getColumnId();
                Year year = getParams().getYear();
                String yearToken = getLocalName("<year>");
                columnName = CommonUtilities.replaceYearToken(year.getYear(), yearToken, columnName);
                return columnName;
                }
            }
        return "";
        }
        
    // get column header by column id
    private String getColumnHeaderByName(String columnName) {
        for (ClassColumn cc : opImpactClass.getClassColumns()) {
            if (cc.getColumnId().equalsIgnoreCase(columnName)) {
                return getColumnHeaderByPos(cc.getPhysicalColNo());
                }
            }
        return "";
        }
        
    // (Pos ordinal)
    // (Id columnId)
    protected String getColumnHeader(String type, String id) {
        if (type.equalsIgnoreCase("Pos")) {
            try {
                // "Pos" ids are one-based, so "1" maps to physical column 0.
                return getColumnHeaderByPos(Integer.parseInt(id) - 1);
                }
            catch (NumberFormatException ex) {
                return "";
                }
            }
        else if (type.equalsIgnoreCase("Id")) {
            return getColumnHeaderByName(id);
            }
        return "";
        }

    // composes data for operating impact table view
    @Override
    protected void createDetailRows() {
        
        fteRows = new ArrayList<BudgetRow>();
        getDetailedRows().clear();
        
        // get opimpact data 
        // CapitalProjectInfo-> OpImpactCellData-> CellKeysList
        if (getCapitalProject().getCapitalProjectInfo().getOpImpactCellData() == null)
            return;
            
        // Builds two row sets from operating-impact cells: physical columns 0-5 feed the detail
        // rows, 6-11 feed the FTE rows.
        for (CellKey cellKey : getCapitalProject().getCapitalProjectInfo().getOpImpactCellData().getCellKeysList()) {
            
            ElementItem elementItem = getElementItem(cellKey);
            // A key with neither account nor job category is skipped; later keys are still
            // processed.
            if (elementItem == null)   // does not have account or job category!
                continue;
                
            for (Cell cell : cellKey.getCellItemBalance().getCells()) {
                if (cell.getCellType() != Cell.CELL_TYPE_NUMBER)
                    continue;
                if (cell.getAmount() == 0) 
                    continue;
                int physicalColNo = cell.getPhysicalColNo();
                // Only physical columns 0 to 11 are used; zero amounts and cells of type other
                // than 1 are skipped.
                if (physicalColNo < 0 || physicalColNo > 11)
                    continue;
                
                // rollup for impact account row or fte impact row
                ElementItem rollup = getRollup(elementItem, physicalColNo > 5);
                
                // group for impact account row or fte impact row
                Pair<Integer, String> group = getGroup(elementItem, physicalColNo > 5);
                
                // summary, group, category, 6 value columns
                BudgetRow budgetRow = new BudgetRow(new Pair(0, ""), group, rollup, 6);
                // FTE columns are shifted down by 6, so physical column 8 lands in value column 2.
                budgetRow.setIncrementValueAt(physicalColNo > 5 ? physicalColNo - 6 : physicalColNo, cell.getAmount());
                
                // columns 0-5 go to detail rows, 6-11 to fte rows
                if (physicalColNo <= 5)
                    consol(budgetRow, getDetailedRows());
                else
                    consol(budgetRow, fteRows);
                }
            }
            
        // Only detail rows are sorted; FTE rows keep insertion order.
        Collections.sort(getDetailedRows());
        }

    // gets category - if fte impact, category==Increase / Decrease in FTE 
    //               - if account is in the custom rollup map, its first rollup
    //               - else Other Revenue for natural account credit, Other Expenses otherwise
    public ElementItem getRollup(ElementItem account, boolean isFte) {
        // All FTE rows share one category, so they consolidate into a single row.
        if (isFte)
            return new ElementItem(Element.placeHolderElement, "", "Increase / Decrease in FTE");
        
        // default expense rollup
        ElementItem def = new ElementItem(Element.placeHolderElement, "9999991", "Other Expenses");
        
        // revenue rollup default
        if (account.isNaturalAccountCredit())
            def = new ElementItem(Element.placeHolderElement, "9999992", "Other Revenue");
        
        // no custom dictionary
        if (getParams().getCustomData("OpImpactRollups") == null)
            return def;
            
        // custom dictionary must be a TreeMap
        if (!(getParams().getCustomData("OpImpactRollups") instanceof TreeMap))
            return def;
            
        // get mapping
        // natural account -> (rollup code, rollup name) -> pair
        TreeMap<ElementItem, TreeMap<Pair<Integer, String>, Pair<Integer, String>>> map = 
            (TreeMap) getParams().getCustomData("OpImpactRollups");
        
        // lookup natural account - if not exist - return default rollup
        ElementItem search = new ElementItem(new Element("Account"), account.getElementItem());
        // Lookup uses an "Account" element item built from the account code, so job-category items
        // fall to the default unless mapped under the same code.
        if (!map.containsKey(search))
            return def;
            
        // found natural account - use the first replacement only
        Pair<Integer, String> replacement = map.get(search).firstKey();
        
        // create new rollup
        return new ElementItem(Element.placeHolderElement, 
                               Integer.toString(replacement.getFirstEntry()), 
                               replacement.getSecondEntry());
        } 

    // gets group - if fte impact, FTE Requirements
    //            - if natural account credit, Expected Revenues 
    //            - else Expected Expenditures
    public Pair<Integer, String> getGroup(ElementItem account, boolean isFte) {
        // The integer in each group pair is its order key: FTE 0, expenditures 1, revenues 2.
        if (isFte)
            return new Pair(0, "FTE Requirements");
        if (account.isNaturalAccountCredit())
            return new Pair(2, "Expected Revenues");
        return new Pair(1, "Expected Expenditures");
        }

    // put original row into rows with consolidation
    private void consol(BudgetRow budgetRow, List<BudgetRow> rows) {
        // Rows equal by BudgetRow.equals are merged by adding values column by column.
        int i = rows.indexOf(budgetRow);
        if (i >= 0) {
            BudgetRow existingRow = rows.get(i);
            for (int c = 0; c < budgetRow.getColumnCount(); c++) {
                existingRow.setIncrementValueAt(c, budgetRow.getValueAt(c));
                }
            }
        else {
            rows.add(budgetRow);
            }
        }

    // gets account or job category from cell key
    private ElementItem getElementItem(CellKey cellKey) {
        ElementItem account = cellKey.getKeySegmentItem(new Element("Account"));
        // Account code "9999", or no account, falls back to the job category.
        if (account == null || account.getElementItem().equals("9999"))
            return cellKey.getKeySegmentItem(new Element("Job Category"));
        return account;
        }

    // Pos position of fte impact row cells by detailed column number in class column table
    // Grp name of operating impact year as listed in table view
    private double getFteValue(String type, String id) {
        // Only the first FTE row is read; with none, every value is 0.
        if (fteRows.size() < 1)
            return 0;
        if (type.equalsIgnoreCase("Pos")) {
            try {
                return fteRows.get(0).getValueAt(Integer.parseInt(id) - 1);
                }
            catch (NumberFormatException ex) {
                return 0;
                }
            }
        else if (type.equalsIgnoreCase("Grp")) {
            // "Grp" matches the column group name exactly and uses its index as the value column.
            int i = getColumnGroups().indexOf(id);
            if (i < 0)
                return 0;
            return fteRows.get(0).getValueAt(i);
            }
        return 0;
        }
        
    // get field value 
    // (ColHdr type, id) 	=> column header for Pos ordinal or Id columnId 
    // (FteCellValue type, id) = amount where Pos ordinal or Grp name 
    // (FteRowTotal) => total of fte row 
    @Override
    public Object getFieldValue(JRField field) throws JRException {
        
        String[] keys = super.splitFieldName(field);
        if (keys[0].equalsIgnoreCase("ColHdr"))
            return getColumnHeader(keys[1], keys[2]);
        if (keys[0].equalsIgnoreCase("FteCellValue")) {
            double cellValue = getFteValue(keys[1], keys[2]);
            // Zero values return null so the report shows a blank cell rather than 0.
            if (cellValue == 0)
                return null;
            return cellValue;
            }
        if (keys[0].equalsIgnoreCase("FteRowTotal")) {
            if (fteRows.size() < 1)
                return 0.0;
            double total = fteRows.get(0).getTotal();
            if (total == 0)
                return null;
            return total;
            }
        
        // get field value from superclass
        return super.getFieldValue(field);
        }


    }
