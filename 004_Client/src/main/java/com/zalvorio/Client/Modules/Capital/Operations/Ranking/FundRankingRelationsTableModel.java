package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Table that displays the ranking relationships
 */
public class FundRankingRelationsTableModel extends BaseTableModelStatic
{
	// The current project
	private CapitalProject project;
	
	// Lists/Maps of the funds and each fund's projects
	private List<ElementItem> funds = new ArrayList<ElementItem>();
	// funds that contain the current project *and* have a non-zero allocation
	private List<ElementItem> validFunds = new ArrayList<ElementItem>();
	/**
	 * This default map has no comparator; FundRankingPanel replaces it with its own map through
	 * setFundProjectMap.
	 */
	private TreeMap<ElementItem, List<CapitalProject>> fundProjectMap = new TreeMap<ElementItem,List<CapitalProject>>();

	// For getting the allocation amount
	private FundRankingTableModel fundRankingTableModel;
	
	public FundRankingRelationsTableModel(Application application, FundRankingTableModel fundRankingTableModel)
	{
		super(application);	
		// use the fund ranking table model to determine allocation amounts
		this.fundRankingTableModel = fundRankingTableModel;
	}
	
	// Getters and setters
	public CapitalProject getProject()
	{
		return project;
	}
	public void setProject(CapitalProject project)
	{
		this.project = project;
		// Valid funds depend on the project, so they are recomputed before the table is notified.
		assignValidFunds();
		fireTableDataChanged();
	}
	/**
	 * Determine what funds this project is valid in
	 */
	private void assignValidFunds()
	{
		// clear
		validFunds.clear();
		// With no project, the table shows no rows.
		if (getProject() == null || getFunds() == null) return;
		// cycle through each fund to see if this project is in this fund and if allocation is non-zero
		for (ElementItem fund : getFunds())
		{
			// get the fund projects
			List<CapitalProject> projects = getFundProjects(fund);
			// if project is in the fund and allocation is non-0, add to list
			if (projects.indexOf(getProject()) >= 0 && fundRankingTableModel.getAmount(getProject(), fund) != 0)
				validFunds.add(fund);
		}
	}
	public List<ElementItem> getFunds()
	{
		return funds;
	}
	public void setFunds(List<ElementItem> funds)
	{
		this.funds = funds;
		// validFunds is not recomputed here; rows reflect a new fund list only after the next
		// setProject call.
		fireTableDataChanged();
	}
	public TreeMap<ElementItem, List<CapitalProject>> getFundProjectMap()
	{
		return fundProjectMap;
	}
	public void setFundProjectMap(TreeMap<ElementItem, List<CapitalProject>> fundProjectMap)
	{
		this.fundProjectMap = fundProjectMap;
	}
	
	@Override
	public int getRowCount()
	{
		return getPopulatedRowCount();
	}

	@Override
	public int getPopulatedRowCount()
	{
		return validFunds.size();
	}

	@Override
	public int getColumnCount()
	{
		return 5;
	}

	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0: 		return 80;
			case 1: 		return 160;
			case 2:			return 80;
			case 3:			return 70;
			case 4:     	return 80;			
		}
		return -1;
	}

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0: 		return getApplication().getLocalName("Fund Id");
			case 1: 		return getApplication().getLocalName("Description");
			case 2:			return getApplication().getLocalName("Amount");
			case 3:			return getApplication().getLocalName("Rank");
			case 4:     	return getApplication().getLocalName("Above Cut-off");			
		}
		return null;
	}

	public TableCellRenderer getColumnRenderer(int columnIndex)
	{
		// numeric columns (amount and rank)
		if (columnIndex == 2 || columnIndex == 3)
	    {
			// Both amount and rank use whole-number formatting, with negatives shown in
			// parentheses.
			DecimalField df = new DecimalField(0, 15, new DecimalFormat("#,##0;(#,##0)"), 0, 9999999);
			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication(), df);
			// right align
			cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
			return cr;
		}
		else if (columnIndex == 4)
			return new CheckBoxCellRenderer(getApplication());
		return null;
	}
	
	protected ElementItem getFund(int rowIndex)
	{
		if (rowIndex >= 0 && rowIndex < validFunds.size())
		    return validFunds.get(rowIndex);
		return null;
	}

	public Object getRowObject(int rowIndex)
	{
		return getFund(rowIndex);
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{		
		return false;
	}
		
	public Object getValueAt(int rowIndex, int columnIndex)
	{		
		// get the current fund and project
		ElementItem fund = getFund(rowIndex);		
		if (getProject() == null || fund == null)	return null;	
		// check the column
		if (columnIndex < 0 || columnIndex >= getColumnCount()) return null;	
		// handle the columns of data
		switch (columnIndex)
		{
			case 0: 		return fund.getMaskedElementItem();
			case 1: 		return fund.getDescription();
			case 2:			return fundRankingTableModel.getAmount(getProject(), fund); 
			case 3:			return getProject().getCapitalProjectInfo().getProjectRankings().getFundRanking(fund);
			case 4:     
			{
				// Without a cut-off project in the fund, this large sentinel makes every rank
				// count as above the cut-off.
				int cutOffRank = 999999;
				// get the projects for the specified fund, see if one of them has a cut-off
				for (CapitalProject cp : getFundProjects(fund))
				{	
					if (cp.getCapitalProjectInfo().getProjectRankings().isFundCutOff(fund))
					{
						cutOffRank = cp.getCapitalProjectInfo().getProjectRankings().getFundRanking(fund);
						// The first flagged project in list order sets the cut-off. A project
						// ranked equal to it counts as above the cut-off.
						break;
					}
				}
				return getProject().getCapitalProjectInfo().getProjectRankings().getFundRanking(fund) <= cutOffRank;
			}
		}
		return null;		
	}
	
	private List<CapitalProject> getFundProjects(ElementItem currentFund)
	{
		// Returns an empty list for a null fund or an empty map. A fund missing from the map still
		// yields null.
		if (fundProjectMap.isEmpty() || currentFund == null) return new ArrayList<CapitalProject>();
		List<CapitalProject> fundProjects = fundProjectMap.get(currentFund);
		return fundProjects;
	}
}
