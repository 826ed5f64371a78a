/*
 * Extends the project-details operating impact datasource so each budget row carries a group and a
 * summary rollup taken from the "OpImpactRollups" map that the report factory stores in the
 * params. createRow looks up the row's category item in that map, then replaces the category with
 * a placeholder. getFieldValue serves the rollup through the RowSummary, RowGroup and Type fields,
 * and passes every other field, and any call without a current row, to the base datasource.
 */
package com.zalvorio.AddIns.ROW.CapitalDetailsReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsOpImpactDatasource;

import java.util.Locale;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ROWProjectDetailsOpImpactDatasource extends ProjectDetailsOpImpactDatasource {

	public ROWProjectDetailsOpImpactDatasource(Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject capitalProject) {
		super(application, locale, params, capitalProject);
	}
	
	@Override
    protected BudgetRow createRow(CellKey exportCell, Element expenditureType) {
		
		// The base row is built first, and its category is the transaction item used as the map
		// key below.
		BudgetRow br = super.createRow(exportCell, expenditureType);
        ElementItem transactionElement = br.getCategory();
        Pair<Integer, String> group = new Pair<Integer, String>(0,""); 
        Pair<Integer, String> summary = new Pair<Integer, String>(0,"");

        // When the params hold no map, or the item has no entry, no rollup is applied to the row.
        if (getParams().getCustomData("OpImpactRollups")!=null) {
	        TreeMap<ElementItem, Pair<Pair<Integer, String>, Pair<Integer, String>>> map = (TreeMap<ElementItem, Pair<Pair<Integer, String>, Pair<Integer, String>>>) getParams().getCustomData("OpImpactRollups");
	        if (map.containsKey(transactionElement)) {
	        	group = map.get(transactionElement).getFirstEntry();
	        	summary = map.get(transactionElement).getSecondEntry();
		        br.setSummary(summary);
		        br.setGroup(group);
	        } 
        }
		
        // The category is overwritten only after the lookup above, because the lookup needs the
        // real item; every returned row carries the placeholder.
        br.setCategory(ElementItem.getPlaceHolder());       
		
		return br;
	}
	 
	@Override
	public Object getFieldValue(JRField jrField) throws JRException {
	
		String[] placeInfo = super.splitFieldName(jrField);
		BudgetRow br = getCurrentRow();
		if (br == null) {
			return super.getFieldValue(jrField);
		}
		
		// Field names are matched case-insensitively against the first part that splitFieldName
		// returns.
		if (placeInfo[0].equalsIgnoreCase("RowSummary")) {
			return br.getSummaryString();
		} else if (placeInfo[0].equalsIgnoreCase("RowGroup")) {
			return br.getGroupString();
		} else if (placeInfo[0].equalsIgnoreCase("Type")) {
			// Type yields the summary's integer, which the factory sets to 0 for expenditures and
			// 1 for revenues.
			return br.getSummary().getFirstEntry();
		} else	
			return super.getFieldValue(jrField);
	}
	
}
