/*
 * Builds the detailed budget rows for one capital project's report section from the project's cell
 * data. Each cell key's category is matched to an expenditure or financing chart group. Financing
 * keys give one row created with a factor of -1.00. Expenditure keys give a balance row plus one
 * row per line item, and each line item's column values are passed negated to the balance row so
 * it keeps the unallocated remainder. Rows that are all zero are then dropped and the rest are
 * sorted.
 */
package com.zalvorio.AddIns.Caledon.CapitalPlanReports;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsBudgetDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CaldeonProjectDetailsBudgetDatasource extends ProjectDetailsBudgetDatasource {
	 public CaldeonProjectDetailsBudgetDatasource (Application application, Locale locale, ProjectDetailsReportParams params,CapitalProject capitalProject,int type, int level, boolean isDisplayed) {
		    super(application,locale,params,capitalProject,type,level,isDisplayed);
	 }
	 @Override
	 protected void createDetailRows ()
	 {
		    // Clearing first means a repeated call rebuilds the list instead of appending to it.
		    // The clear runs before the null check, so a project with no cell data ends with no
		    // rows.
		    getDetailedRows().clear();		
	//get budget data
		  CellData cellData = getCapitalProject().getCapitalProjectInfo().getProjectCellData();
		  // Expenditure and financing groups share one list, so a single lookup can classify a key
		  // as either kind.
		  List<ChartElement> groups = new ArrayList<ChartElement> ();
		  groups.addAll(getParams().getModelDataSet().getChart().getExpenditures());
		  groups.addAll(getParams().getModelDataSet().getChart().getFinances());
		  
		  // Returning here skips the sort, which is harmless because the list is empty.
		  if (cellData == null || cellData.getCellKeysList() == null)
		    	return;
		  for (CellKey cellKey : cellData.getCellKeysList())
		    {
		      // get balancing values
		      Element categoryElement = getParams().getModelDataSet().getCategoryElement();
		      ElementItem category = cellKey.getSegmentItem(categoryElement);
		      // Keys with no item on the model's category element produce no rows.
		      if (category == null)
		        continue;
		      category.setElement(categoryElement);//replace category element with model category
		      // find the row
		      ChartElement rowGroupElement = getRowGroupElement(cellKey,groups,category);
		      // Keys that match no chart group are skipped.
		      if (rowGroupElement == null)
		        continue;
		      
		      // Expenditure rows get the summary pair 0/"EXP" and financing rows get 1/"FND".
		      Pair<Integer,String> summary = new Pair<Integer,String>(rowGroupElement.isExpenditure() ? 0 : 1,rowGroupElement.isExpenditure() ? "EXP" : "FND");
		      Pair<Integer,String> group = new Pair<Integer,String>(rowGroupElement.getSeqNo(),rowGroupElement.getDescription());
		      
		      if (!rowGroupElement.isExpenditure())
		      {
			      // Funding rows have no line-item breakdown and no balancing row.
			      createBudgetRow(cellKey.getCellItemBalance(),summary,group,category,-1.00);
			      continue; // funding row
		      }
		      
		      // The balance row starts from the key's balance and is reduced below by each line
		      // item.
		      BudgetRow balancingRow = createBudgetRow(cellKey.getCellItemBalance(),summary,group,category,1.00);
		      // A nameless element with a six-character "###-###" mask labels the line-item rows.
		      Element element = new Element("");
		      element.setMaxLength(6);
		      element.setMask("###-###");
		      
		      for (CellItem lineItem : cellKey.getLineItems().values())
		      {
		    	  // The ID is the display order and the item number, each left-padded with zeros
		    	  // to three digits. For example, display order 2 and item 15 give "002015".
		    	  String id = com.zalvorio.ClientServer.Utilities.CommonUtilities.lpad(Integer.toString(lineItem.getDisplayOrder()),"0",3) + com.zalvorio.ClientServer.Utilities.CommonUtilities.lpad(Integer.toString(lineItem.getItemNo()),"0",3);
		    	  ElementItem line = new ElementItem(element,id);
		    	  line.setElementItemDescription(lineItem.getDescription());
		        BudgetRow lineItemRow = createBudgetRow(lineItem,summary,group,line,1.00);
		        // For each column, the negated line-item value goes to the balance row. With a
		        // balance of 1000 and line items of 600 and 300, the balance row ends at 100.
		        for (int c = 0; c < lineItemRow.getColumnCount(); c++)
		          balancingRow.setIncrementValueAt(c,-lineItemRow.getValueAt(c));
		      }
		    }
		    
		   //remove zero rows
		    for (BudgetRow remove: new ArrayList<BudgetRow>(getDetailedRows()))
		    {
		    	// The loop runs over a copy so rows can be removed from the live list while
		    	// iterating.
		    	if(!remove.isZeroRow())
		    		continue;
		    	getDetailedRows().remove(remove);
		    }
		    // Sorting uses BudgetRow's natural ordering.
		    Collections.sort(getDetailedRows());		    
	 }
}
