package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.ProjectSelectorPanel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.Capital.CapitalVersionFilter;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * Base panel for global and fund ranking; subclasses provide the table model, rank assignment and
 * Excel sheet name.
 */
public abstract class RankingPanel extends ProjectSelectorPanel implements MenuResponder {

	private CapitalPlanSubComponentBase subComponent;
	private boolean globalRanking;
	private SearchableComboBox versionsComboBox;
	private JButton orderByPriorityButton;
	private RankingTableModel rankingTableModel;
	private BaseTableAssembly assembly;

	protected DNDRankingHandler dndRankingHandler;
	
	
	/**
	 * Create a new RankingPanel, sub class of ProjectSelectorPanel
	 * 
	 * @param application The common app class
	 * @param wiring An instance of the currently active wiring class
	 * @param subComponent An instance of the parent sub component
	 * @param globalRanking Whether  we have a global ranking or fund ranking
	 */
	public RankingPanel(Application application, AdministrationWiredDataModel wiring, CapitalPlanSubComponentBase subComponent, boolean globalRanking) {
		super(application, wiring, subComponent.getModule());
		
		this.globalRanking = globalRanking;
		this.subComponent = subComponent;
	}


	/**
	 * Create the UI for the version combo box, together with a label for the combo box
	 */
	protected void createVersionComboBox()
	{
		// The combo box starts empty and is filled from the version list in enter.
		versionsComboBox = ComponentFactory.createFixedSizeComboBox(200, STD_COMPONENT_HEIGHT + 4, new Vector<Element>());

        int[] cols = {200};
		MultiSegmentComboBoxRenderer renderer = new MultiSegmentComboBoxRenderer(getApplication(), cols, versionsComboBox);
		renderer.setImage(getApplication().getImage(UIConstants.VERSION_SMALL));
		versionsComboBox.setRenderer(renderer);
		
		getToolBar().add(Box.createHorizontalStrut(2));
		getToolBar().add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Version"), 50, STD_COMPONENT_HEIGHT + 4, JLabel.RIGHT, false));
		getToolBar().add(Box.createHorizontalStrut(2));
		getToolBar().add(versionsComboBox);
		
		// 99200 is the wiring id that links the combo box to the data model.
		addWiredComponent(versionsComboBox, 99200);
	
		// remove the first three components of the toolbar
		for(int i = 0; i <= 2; i++)
			getToolBar().remove(0);
	}

	
	/**
	 * Create the UI for the order by priority button
	 */
	protected void createOrderButton()
	{
		orderByPriorityButton = new JButton(new OrderByPriorityAction(getApplication().getImage(UIConstants.PRIORITIES)));
		getOrderByPriorityButton().setToolTipText(getApplication().getLocalName("Order by Priority"));
		getToolBar().add(Box.createHorizontalStrut(2));
		// A square button whose side is the standard component height plus 4.
		getToolBar().add(ComponentFactory.createFixedSizeButton(getOrderByPriorityButton(), STD_COMPONENT_HEIGHT + 4, STD_COMPONENT_HEIGHT + 4));
	}


    /** 
     * An action class for ordering by priority
     *
     */
    private class OrderByPriorityAction extends AbstractAction
    {
       /**
        * @param icon the icon shown on the button
        */
        public OrderByPriorityAction(Icon icon)
        {
            super(null, icon);
        }
	     
        public void actionPerformed(ActionEvent e) 
        {
            // The action is shared, so it reacts only when the event comes from the order button.
            if (e.getSource().equals(getOrderByPriorityButton())) 
	        {
	            List<CapitalProject> projects = getRankingTableModel().getProjects();

                Year year = getWiring().getDataModel().getCurrentYear();

                // When priorities are not year-specific, the general year is used in place of the
                // current year.
                if (!getWiring().getDataModel().getMapping().isPrioritiesYearSpecific())
                    year = Year.createGeneralYear();
                                            
                List<Priority> priorities = getWiring().getDataModel().getModelDataSet().getPriorities().getPriorities();
                                                
                // The table model's own list is sorted in place, so the table shows the new order
                // after the data-changed event.
                Collections.sort(projects, new CapitalProject.PrioritiesComparator(year, priorities));
                
                assignRankings(projects);
                
                getRankingTableModel().fireTableDataChanged();
	        }
        
        }

    }

	
	/**
	 * We need to override the base class setComponentStates to fiddle with the state of the
	 *  version combo box
	 */
    protected void setComponentStates()
    {
		super.setComponentStates();
		
		// With no viewable versions the version combo box is disabled; the projects combo box is
		// always disabled here.
		getVersionsComboBox().setEnabled(getVersionsComboBox().getItemCount() > 0);
		getProjectsComboBox().setEnabled(false);
	}

    
	/**
	 * Update the wired UI components with live data. We don't need to do anything here.
	 */
	public void updateWiredComponents()
	{
		super.updateWiredComponents();
	}

    
    public void dataModelChanged(ActionEvent event)
	{
	    String command = event.getActionCommand().toLowerCase();
	
	    // Only year or version changes reload the data; other data model events are ignored.
	    if (command.equals("current-year") || command.equals("current-version"))
	    {
            List<CapitalProject> projects = loadData();
            rankingTableModel.setProjects(projects);
            setComponentStates();
	    }

    }

	
	/**
	 * Exit when the data this component is showing is no longer valid
	 */
	public void exit()
	{
		getModule().getMenuManager().removeMenuItemResponder(133);
		
		super.exit();
	}

	
	/**
	 * Enter this screen
	 */
	public void enter()
	{
		
		// Pending changes are saved before the reload so the new project data includes them.
		getDataModel().save();

		// Load the version list
		Vector<Version> versions = new Vector<Version>(getDataModel().getModelDataSet().getVersions());
		if (!getDataModel().getModelDataSet().getMapping().isAllVersions()) {
			CapitalVersionFilter vFilter = new CapitalVersionFilter(getDataModel().getModelDataSet().getMapping());
			versions = new Vector<Version>(vFilter.getVersionList());
		}
		
		// The loop runs over a copy so versions can be removed from the list while iterating.
		for( Version version : new ArrayList<Version>(versions)) {
			if( !version.isDataViewable() )
				versions.remove(version);
		}
		
		getVersionsComboBox().setVector(versions);
		
		List<CapitalProject> projects = loadData();

		// A new table replaces the old one on each entry, so the previous assembly is removed
		// first.
		if (assembly != null)
			this.remove(assembly);
		
		rankingTableModel = createRankingTableModel(projects);
		BaseTable baseTable = new BaseTable(rankingTableModel);
		baseTable.setRowHeight(20);
		baseTable.setHeaderHeight(40);
		baseTable.setIntercellSpacing(new Dimension(0,0));

		baseTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION); 
		baseTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		baseTable.setRowSelectionAllowed(true);
		baseTable.setColumnSelectionAllowed(false);
		baseTable.setFillsViewportHeight(true);
		
		assembly = new BaseTableAssembly(getApplication(), baseTable);

		// Set up the MoveUp/MoveDown buttons
		rankingTableModel.createUpDownButtons();

		JToolBar toolbar = assembly.getToolBar();
		// The default toolbar items are cleared so only the move up and down buttons remain.
		toolbar.removeAll();
		toolbar.add(rankingTableModel.getMoveUp());
		toolbar.add(rankingTableModel.getMoveDown());
		
		// Remove the row selection indicator
		assembly.removeRowSelectionIndicator();
		
		add(assembly);
			
		// Drag-and-drop reordering is set up only while this user holds the component lock.
		if (subComponent.isComponentLockedByMe())
			dndRankingHandler = new DNDRankingHandler(rankingTableModel);
		
		// The responder for menu 133, Save as Excel, is added here and removed again in exit.
		this.getModule().getMenuManager().addMenuItemResponder(133, this, true);
			
		super.enter();
	}
	

	/**
	 * Load the project data in for this panel
	 */
	public List<CapitalProject> loadData()
	{
		
		CapitalProjectReportInfoLoadParams params = new CapitalProjectReportInfoLoadParams();
		params.setLoadAttributes(true);
		params.setLoadCelldata(true);
		// Non-viewable projects are loaded because they hold ranks too, and renumbering must take
		// them into account.
		params.setLoadNonViewable(true);
		params.setLoadPriorities(true);
	    params.setLoadWorkflow(true);
		params.setLoadFundRankings(true);
        params.setVersion(getDataModel().getCurrentVersion());
        params.setYear(getDataModel().getCurrentYear());

		
		Element element = getDataModel().getReportingData(params);
		
		List<CapitalProject> projects = new ArrayList<CapitalProject>();
		
		for(ElementItem elementItem : element.getElementItems())
		{
			if (elementItem instanceof CapitalProject)
				projects.add((CapitalProject)elementItem);
		}		
		
		// Need to find the non-viewable projects within the list we return
		for(ElementItem elementItem : element.getNonViewableElementItems()) {
			// Archived non-viewable projects and items that are not projects are left out of the
			// list.
			if( elementItem.isArchived() || ! (elementItem instanceof CapitalProject))
				continue;
			projects.add((CapitalProject)elementItem);
		}
		
		
		
		return projects;
	}	
	

	/**
	 * Override this in your ranking panels to create your table model specific to the global or fund ranking sub components
	 * @param projects to add to the virtual table.
	 */
	public abstract RankingTableModel createRankingTableModel(List<CapitalProject> projects);

	/**
	 * Assign rankings to projects 
	 */
	public abstract void assignRankings(List<CapitalProject> projects);

	public abstract String getExcelSheetName();
	
	
	/**
	 * Handle the Save as Excel menu item selection
	 * 
	 */
	public void menuSelected(ActionEvent event, int menuId)
	{
        if (menuId == 133)
        {
            try
            {
                getApplication().setCursorWait();
                getApplication().setMessageBarMessage("Save as Excel...");

                rankingTableModel.toExcel( getExcelSheetName(), rankingTableModel, 0, 0);

                getApplication().setCursorDefault();
                getApplication().setMessageBarMessage("");
            }
            catch (Exception e)
            {
                // The cursor is reset on failure, but the message bar is left showing the save
                // message.
                getApplication().setCursorDefault();
    			e.printStackTrace();
    			getApplication().Msg("Save as excel failed. Make sure the file is closed before saving");
    		}
   
        }

	}


	public CapitalPlanSubComponentBase getSubComponent() {
		return subComponent;
	}


	public RankingTableModel getRankingTableModel() {
		return rankingTableModel;
	}


	public SearchableComboBox getVersionsComboBox() {
		return versionsComboBox;
	}


	public JButton getOrderByPriorityButton() {
		return orderByPriorityButton;
	}


	public BaseTableAssembly getAssembly() {
		return assembly;
	}


	
}
