package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

/**
 * Ranking panel for one funding source at a time: the toolbar combo picks the fund, the top table
 * orders that fund's projects, and the bottom table lists the project's other funds.
 */
public class FundRankingPanel extends RankingPanel implements TableRowChangeResponder
{
	// fund combo box
	private SearchableComboBox fundComboBox;
	// projects of each fund
	private TreeMap<ElementItem, List<CapitalProject>> fundProjectMap = new TreeMap<ElementItem,List<CapitalProject>>(new ElementItem.NaturalSort());
	/**
	 * Null when no project carries a fund item; otherwise always a key of fundProjectMap after
	 * loadData.
	 */
	private ElementItem currentFund;
	// Fund Ranking Table Model
	private FundRankingTableModel fundRankingTableModel;
	// Fund Ranking Relations Table Model
	private FundRankingRelationsTableModel rankingRelationsTableModel;
	private JPanel rankingRelationsPanel;
	private JSplitPane splitter;
	
	private MultiSegmentComboBoxRenderer fundsComboRenderer;
	
	
	public FundRankingPanel(Application application, AdministrationWiredDataModel wiring, CapitalPlanSubComponentBase subComponent)
	{
		// The false flag is passed through to RankingPanel unchanged; its meaning is defined
		// there.
		super(application, wiring, subComponent, false);
		// create version combo
		createVersionComboBox();
		// create fund combo
		createFundComboBox();
		// tool bar order priority button
		createOrderButton();
	}

	private void createFundComboBox()
	{
		// combo
		fundComboBox = ComponentFactory.createFixedSizeComboBox(300, STD_COMPONENT_HEIGHT + 4, new Vector());
		// create element item display maps
		int[] widths = {50, 100};
		fundsComboRenderer = new MultiSegmentComboBoxRenderer(getApplication(), widths, fundComboBox);		
		fundsComboRenderer.setImage(getApplication().getImage(UIConstants.ELEMENT_SMALL));
		fundComboBox.setRenderer(fundsComboRenderer);
		// label and combo in tool bar
		getToolBar().add(Box.createHorizontalStrut(2));
		getToolBar().add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Fund"), 40, STD_COMPONENT_HEIGHT + 4, SwingConstants.RIGHT, false));
		getToolBar().add(Box.createHorizontalStrut(2));		
		getToolBar().add(fundComboBox);
		// add listener
		fundComboBox.addActionListener(this);		
	}
	
	public RankingTableModel createRankingTableModel(List<CapitalProject> projects)
	{
		// fund ranking
		fundRankingTableModel = new FundRankingTableModel(getApplication(), getWiring(), 93000, projects, this);
		fundRankingTableModel.setFund(currentFund);
		// The constructor's project list is replaced at once with the current fund's projects, so
		// the table never shows projects outside the selected fund.
		fundRankingTableModel.setProjects(getCurrentFundProjects());
		return fundRankingTableModel;
	}
	
	/**
	 * Load the version data
	 */
	public List<CapitalProject> loadData()
	{
		// let the super load the projects of the version
		List<CapitalProject> projects = super.loadData();
		// Get category element
        Element categoryElement = getWiring().getDataModel().getCategoryElement();
        // get fund finance chart element ranges
        List<Range> fundElementRanges = new ArrayList<Range>();
        // A fund is any category item that lies in the element ranges of some finance chart
        // element; the ranges of all finance elements are pooled into one list.
        for (ChartElement chartElement : getWiring().getDataModel().getModelDataSet().getChart().getFinances())
        	fundElementRanges.addAll(chartElement.getElementRanges());				        
		// clear project map
		fundProjectMap.clear();
		// process all of the project cell data and collect the funding sources.
		Vector<ElementItem> funds = new Vector<ElementItem>();
		for (CapitalProject project :  projects)
		{
			// skip projects without cell data
			if (project.getCapitalProjectInfo().getProjectCellData() == null) continue;
			// cycle through the cells to find the funds
            for (CellKey cellKey : project.getCapitalProjectInfo().getProjectCellData().getCellKeysList())
			      for (ElementItem elementItem : cellKey.getKeySegmentItemsList())
			      {
			    	  // Only the first matching fund item in each cell key is collected, because
			    	  // of the break; other fund items in the same key are found through other
			    	  // keys or not at all.
			    	  if (elementItem.getElement().equals(categoryElement) && 
			    	      RangeUtilities.isElementItemInRange(elementItem, fundElementRanges))
			    	  {
			    		  // The contains check keeps each fund once, even though many cell keys
			    		  // and projects reference it.
			    		  if (!funds.contains(elementItem)) funds.add(elementItem);
			    		  break;
			    	  }
			      }
		}
		// sort
		Collections.sort(funds);
		// now cycle a second time and add projects to the maps
		for (ElementItem fund : funds)
		{
			// create a new list of projects for the current fund
			List<CapitalProject> fundProjects =  new ArrayList<CapitalProject>();
			// iterate across all projects
			for (CapitalProject project :  projects)
			{
				// skip projects without cell data
				if (project.getCapitalProjectInfo().getProjectCellData() == null) continue;
				// iterate through the list of cells keys.
	            for (CellKey cellKey : project.getCapitalProjectInfo().getProjectCellData().getCellKeysList())
			    {
	            	// get the fund in the key that matches the current fund
	            	ElementItem ei = cellKey.getSegmentItem(fund.getElement());
	            	// Keys without a segment for the fund's element, or with a different fund, do
	            	// not link the project to this fund.
	            	if (ei == null) continue;
	            	if (!ei.equals(fund)) continue;
	            	// add if project not already in the list
	            	if (!fundProjects.contains(project)) fundProjects.add(project);
			    }
			}
			// add the list to the map
			fundProjectMap.put(fund, fundProjects);
			// sort by the current fund's ranking
			Collections.sort(fundProjects, new CapitalProject.FundRankingComparator(fund));
			// now create sequential rankings for all projects
			int rank = 1;
			// Renumbering closes gaps and duplicates. For example, stored ranks 2, 5, 5 become 1,
			// 2, 3 after the sort. Only projects whose stored rank differs are written and flagged
			// as changed.
			for (CapitalProject capitalProject : fundProjects) 
    		{	
    			// get ranking for the current fund and compare sequentially
    			if (capitalProject.getCapitalProjectInfo().getProjectRankings().getFundRanking(fund) != rank)
    			{
    			    capitalProject.getCapitalProjectInfo().getProjectRankings().setFundRanking(fund, rank);
    			    // set the changed flag
    			    capitalProject.getCapitalProjectInfo().getProjectRankings().setFundRankChanged(true);
    			    // update the project inside the model
    			    CapitalProject master = getDataModel().getProject(capitalProject);
    			    // The same ranking is copied to the data model's own project object, so the
    			    // change is saved even if capitalProject is a separate instance.
    			    master.setChanged(true);
    			    master.getCapitalProjectInfo().getProjectRankings().setFundRankChanged(true);
    			    int fundRank = capitalProject.getCapitalProjectInfo().getProjectRankings().getFundRanking(fund);
    			    master.getCapitalProjectInfo().getProjectRankings().setFundRanking(fund, fundRank);
    			}
    			rank++;
    		}
		}
		// assign current fund
		if (fundProjectMap.isEmpty())
			currentFund = null;
		else
		{
			// A previously selected fund is kept when it still exists; otherwise the selection
			// falls back to the first fund in sorted order.
			if (currentFund == null) 
				currentFund = fundProjectMap.firstKey();
			else // look for match 
			{
				int i = funds.indexOf(currentFund);
				if (i < 0) i = 0;   				    
				currentFund = funds.get(i);    
			}
		}		
		// refill the combo
		fundComboBox.removeActionListener(this);
		fundComboBox.setVector(funds);
		fundComboBox.setSelectedItem(currentFund);
		fundComboBox.addActionListener(this);
		// assign tables
		if (fundRankingTableModel != null)
		{	
			fundRankingTableModel.setFund(currentFund);
			fundRankingTableModel.setProjects(getCurrentFundProjects());
		}
		// Both table models are null on the first load, before enter has built them; after that
		// they are refreshed here.
		if (rankingRelationsTableModel != null)
		{
			rankingRelationsTableModel.setFundProjectMap(fundProjectMap);
			rankingRelationsTableModel.setFunds(getRelatedFunds());
		}
        return getCurrentFundProjects();
	}

	private List<CapitalProject> getCurrentFundProjects()
	{
		// Returns an empty list rather than null when no fund is selected.
		if (fundProjectMap.isEmpty() || currentFund == null) return new ArrayList<CapitalProject>();
		// disable display reordering while looking up the fund
		boolean displayReordering = getWiring().getDataModel().getCategoryElement().isEnableDisplayReordering();
        // Display reordering on the fund elements is turned off during the TreeMap lookup and then
        // restored. The map's comparator may depend on this setting, so the key order used by the
        // lookup should match the order at insertion.
        if (displayReordering)
        {
        	for (ElementItem fund : fundProjectMap.keySet())
        		fund.getElement().setEnableDisplayReordering(false);        					
        }	
		List<CapitalProject> fundProjects = fundProjectMap.get(currentFund);
        // restore display reordering if it was originally enabled
        if (displayReordering)
        {
        	for (ElementItem fund : fundProjectMap.keySet())
        		fund.getElement().setEnableDisplayReordering(true);
        }						
        return fundProjects;
	}
	
	/**
	 * The relations table shows every fund in the combo except the selected one.
	 */
	private List<ElementItem> getRelatedFunds()
	{
    	List<ElementItem> relatedFunds = new ArrayList<ElementItem>();
    	relatedFunds.addAll(fundComboBox.getVector());
    	relatedFunds.remove(currentFund);
    	return relatedFunds;		
	}
	
	/**
	 * Enters the panel, (loads data and set states)
	 */
	public void enter()
	{
		// clear the bottom panel since it will be repopulated
		if (splitter != null)
			remove(splitter);
        // set the renderer widths for the fund combo
		int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication(), getWiring().getDataModel().getCategoryElement());
		// Segment widths are recomputed on each entry because the category element's display can
		// change between visits.
		fundsComboRenderer.setWidths(widths);
		// let the super enter
		super.enter();
		// add fund-specific buttons
		getAssembly().getToolBar().add(fundRankingTableModel.getCutOffButton());
		// create layout for bottom panel
		remove(getAssembly());
		rankingRelationsPanel = new JPanel(new BorderLayout());
		rankingRelationsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Project")));
		// create the table model
		rankingRelationsTableModel = new FundRankingRelationsTableModel(getApplication(), fundRankingTableModel);
		rankingRelationsTableModel.setFundProjectMap(fundProjectMap);
		rankingRelationsTableModel.setFunds(getRelatedFunds());
		// create the table
		BaseTable rankingRelationsTable = new BaseTable(rankingRelationsTableModel);
		rankingRelationsTable.setRowHeight(20);
		BaseTableAssembly relationsTableAssembly = new BaseTableAssembly(getApplication(), rankingRelationsTable);
		relationsTableAssembly.setMenuManager(getModule().getMenuManager());
		rankingRelationsPanel.add(relationsTableAssembly, BorderLayout.WEST);
		// create splitter
		splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getAssembly(), rankingRelationsPanel);
		// Extra space is split evenly between the ranking table and the relations table.
		splitter.setResizeWeight(0.50);
		splitter.setBorder(null);
		add(splitter, BorderLayout.CENTER);
	}

	/**
	 * Set the various component states
	 */
	protected void setComponentStates()
	{
		// set the parent states
		super.setComponentStates();
		// The combo is enabled when there exist items to select
		fundComboBox.setEnabled(fundComboBox.getItemCount() > 0);
		// ordering priority and edit enabled when component locked by me and items exist
		boolean componentLocked = getSubComponent().isComponentLockedByMe();		
		// Reordering needs both the component lock held by this user and at least one fund.
		getOrderByPriorityButton().setEnabled(componentLocked && fundComboBox.getItemCount() > 0);
				
		// notify tables
		getRankingTableModel().setAllowRanking(componentLocked);
	}

	/**
	 * User changed the ranking order for a set of objects.  The ranking details
	 * are modified
	 */
	public void assignRankings(List<CapitalProject> projects)
	{
		// Ranks are 1-based and follow list order. Only projects whose rank actually changes are
		// flagged and sent through updateObject.
		int rank = 1;
		// iterate through all of the available projects and assign rankings
		for (CapitalProject capitalProject : projects) 
		{	
			// get ranking for the current fund and compare sequentially
			if (capitalProject.getCapitalProjectInfo().getProjectRankings().getFundRanking(currentFund) != rank)
			{
			    capitalProject.getCapitalProjectInfo().getProjectRankings().setFundRanking(currentFund, rank);
			    // set the changed flag
			    capitalProject.getCapitalProjectInfo().getProjectRankings().setFundRankChanged(true);
			    // update the project inside the model
			    getWiring().updateObject(91000, capitalProject);
			}
			rank++;
		}		
	}

	public String getExcelSheetName()
	{
		return getApplication().getLocalName("Fund Ranking");
	}
	
	/**
	 * Action performed 
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(fundComboBox))
		{
			// Switching funds reloads the top table and excludes the new fund from the relations
			// list, without reloading data.
			currentFund = (ElementItem) fundComboBox.getSelectedItem();
			fundRankingTableModel.setFund(currentFund);
			rankingRelationsTableModel.setFunds(getRelatedFunds());
			getRankingTableModel().setProjects(getCurrentFundProjects(), getSubComponent().isComponentLockedByMe());
		}
		else super.actionPerformed(e);
	}
	
	/**
	 * Called by the Project table when a change occurs
	 */
	@Override
	public void rowObjectChanged(Object o)
	{
		// only process the object if of the proper type
		if (o == null || (o instanceof CapitalProject))
		{		
        	CapitalProject project = (CapitalProject) o;	
	    	rankingRelationsTableModel.setProject(project);
	    	rankingRelationsTableModel.fireTableDataChanged();
		    // now update title bar
	    	String title = getApplication().getLocalName("Project");		
			title += project != null ? " " + project.getMaskedElementItem() : "";		
			rankingRelationsPanel.setBorder(ComponentFactory.createStandardTitledBorder(title));
		}
	}
	
	public JPanel getRankingRelationsPanel()
	{
		return rankingRelationsPanel;
	}
}
