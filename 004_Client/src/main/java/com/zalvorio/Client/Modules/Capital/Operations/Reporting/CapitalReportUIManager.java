/*
 * Builds the Swing options panel for capital reports and keeps a CapitalReportParams object in
 * step with it. Each input control is wrapped in a wired component built with a numeric id and
 * this manager as its WiredDataModel, and updateObject and getObject switch on those same ids, so
 * they are the one mapping between controls and parameter fields. Changing the version, year,
 * attribute filters, workflow option or filter check box rebuilds the filtered project list.
 * setComponentStates then enables or disables the filter controls and fires an enable or disable
 * run-button ActionEvent to the registered listeners. createUI must run first, because
 * updateObject and getObject return early while dataModel is null.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Reporting;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalVersionFilter;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.FreeFormReports.FreeFormReportDataModel;
import com.zalvorio.Client.UIComponents.FreeFormReports.FreeFormReportUIManager;
import com.zalvorio.Client.UIComponents.List.SearchableListBox;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredButtonGroup;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComboBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredList;
import com.zalvorio.Client.UIComponents.Wiring.WiredSpinner;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

public class CapitalReportUIManager implements FreeFormReportUIManager, WiredDataModel
{

    protected Application application;
    protected CapitalPlanDataModel dataModel;
    protected CapitalReportParams params;
    /**
     * Holds every wired control the create*Panel methods build; updateComponentFromModel refreshes
     * them in the order they were added.
     */
    protected List<WiredComponent> components = new ArrayList<>();
    /**
     * Receives events from fireActionEvent, including the run-button enable and disable events
     * sent by setComponentStates.
     */
    protected List<ActionListener> actionListeners = new ArrayList<>();

    /**
     * Always built by createProjectsPanel, even when the projects tab is not added to the tabbed
     * pane.
     */
    protected SearchableListBox projectsList;
    protected BaseTable attributesTable;
    protected JRadioButton[] workflowOptions;
    protected JCheckBox filterCheckBox;
    protected JList classColumnsList;
    protected JRadioButton[] groupOptions;
    protected WiredList wiredProjectsList;
    protected ListSearcher searcher;

    /**
     * Layout flags read by createUI and the panel builders; subclasses set them in their
     * constructors so they are in place before the UI is built.
     */
    private boolean showProjectList = true;
    private boolean showClassColumns = true;
    private boolean showGroups = true;
    private boolean showExcludeProjectsWithNoBudget = false;

    public CapitalReportUIManager()
    {
	// Starts with default parameters; createUI later fills in the version, the year and, when none
	// are set, the class columns.
	this.params = new CapitalReportParams();
    }

    /**
     * Replaces the parameter object only when given a CapitalReportParams; null or any other type
     * leaves the current object in place. The caller's object itself is stored, so later edits
     * through this manager change it.
     */
    @Override
    public void setParameters(FreeFormReportParams iparams)
    {
	if (iparams == null)
	    return;
	if (iparams instanceof CapitalReportParams)
	{
	    this.params = (CapitalReportParams) iparams;
	}
    }

    @Override
    public FreeFormReportParams getParameters()
    {
	return this.params;
    }

    /**
     * Throws unless the data model is a CapitalPlanDataModel. All four panels are built, so every
     * control field is set even when its tab is hidden; the final updateComponentFromModel pushes
     * the params values into each control.
     */
    @Override
    public JPanel createUI(Application application, FreeFormReportDataModel dataModel) throws Exception
    {

	if (!(dataModel instanceof CapitalPlanDataModel))
	    throw new Exception("Must be instanceof CapitalPlanDataModel");
	this.dataModel = (CapitalPlanDataModel) dataModel;

	this.application = application;
	// Version and year always start from the data model's current choice, overriding any values
	// already in params.
	this.params.setVersion(this.dataModel.getCurrentVersion());
	this.params.setYear(this.dataModel.getCurrentYear());

	// Columns are seeded from the chart columns only when the list is empty, so column choices
	// that were already supplied are kept.
	if (this.params.getClassColumns().isEmpty())
	{
	    // set default columns based on ChartColumns
            for (ClassColumn cc : this.dataModel.getModelDataSet().getChart().getChartColumns())
            {
            this.params.getClassColumns().add(cc);    
            }
        }

	JPanel versionYearPanel = this.createVersionYearPanel();
        JPanel filterPanel = this.createFilterPanel();
        JPanel columnsPanel = this.createColumnsPanel();
        JPanel projectsPanel = this.createProjectsPanel();

	// Create a tabbed panel and add the panels to it
	JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
	stp.setTabPlacement(JTabbedPane.TOP);
        if (this.showProjectList)
            stp.add(this.dataModel.getProjectsTitle(false, true), projectsPanel);
	stp.add(application.getLocalName("Attribute Filters"), filterPanel);
	stp.add(application.getLocalName("Periods / Groups"), columnsPanel);

        // The columns tab is index 2 when the projects tab comes first (projects 0, filters 1) and
        // index 1 otherwise. It is disabled rather than removed when class columns are hidden.
        if (!this.isShowClassColumns())
            stp.setEnabledAt(this.showProjectList ? 2 : 1, false);

	// Create a panel for the versionYear panel and the tabbed panel
	JPanel paramsPanel = new JPanel(new SpringLayout());
	paramsPanel.add(versionYearPanel);
	paramsPanel.add(stp);
	// Two rows in one column, with no padding: the version/year block sits above the tabs.
	SpringUtilities.makeCompactGrid(paramsPanel, 2, 1, 0, 0, 0, 0);

	// Runs only after every panel exists, because resetProjectList and setComponentStates use
	// filterCheckBox, attributesTable, workflowOptions and projectsList.
	this.updateComponentFromModel();

	return paramsPanel;
    }

    /**
     * Pulls each wired control's value through getObject, then refilters the project list and
     * recomputes the enabled states. The filter runs after the controls are updated so it sees the
     * restored filter check box.
     */
    public void updateComponentFromModel()
    {
	for (WiredComponent c : this.components)
	{
	    c.updateComponentFromModel();
	}
	this.resetProjectList();
	this.setComponentStates();
    }

    protected JPanel createVersionYearPanel()
    {
	JPanel panel = new JPanel(new SpringLayout());

	// Add version combo, limited to viewable versions
	Vector<Version> versions = new Vector<>(this.dataModel.getModelDataSet().getVersions());
	// When the mapping does not allow all versions, CapitalVersionFilter supplies the permitted
	// list in place of the full set.
	if (!this.dataModel.getModelDataSet().getMapping().isAllVersions())
	{
	    CapitalVersionFilter filter = new CapitalVersionFilter(this.dataModel.getModelDataSet().getMapping());
	    versions = new Vector<>(filter.getVersionList());
	}
	// Loops over a copy, so removing versions that are not data-viewable from the vector does not
	// disturb the iteration.
	for (Version version : new ArrayList<Version>(versions))
	{
	    if (!version.isDataViewable())
		versions.remove(version);
	}

	SearchableComboBox versionsComboBox = ComponentFactory.createFixedSizeComboBox(200, 20, versions);
	versionsComboBox.setAlignmentX(JPanel.LEFT_ALIGNMENT);
	// Id 100 carries the selected Version.
	this.components.add(new WiredComboBox(versionsComboBox, 100, this));
	panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Version"), 80, 20, JLabel.TRAILING,
		false));
	panel.add(versionsComboBox);

	// Add year panel
	SearchableComboBox yearsComboBox = ComponentFactory.createFixedSizeComboBox(55, 20,
		this.dataModel.getModelDataSet().getYears());
	yearsComboBox.setAlignmentX(JPanel.LEFT_ALIGNMENT);
	// Id 200 carries the selected Year.
	this.components.add(new WiredComboBox(yearsComboBox, 200, this));
	panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Year"), 80, 20, JLabel.TRAILING,
		false));
	panel.add(ComponentFactory.createLeftBox(yearsComboBox));

	// Add starting page panel
	JSpinner pageOffsetSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 10000, 1));
	ComponentFactory.createFixedSizeComponent(55, 20, pageOffsetSpinner);
	pageOffsetSpinner.setAlignmentX(JPanel.LEFT_ALIGNMENT);
	this.components.add(new WiredSpinner(pageOffsetSpinner, 300, this));
	panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Start Page No."), 80, 20,
		JLabel.TRAILING, false));
	Box box = new Box(BoxLayout.X_AXIS);
	box.add(pageOffsetSpinner);
	panel.add(box);

	// Three rows of label and control pairs, with 2 pixels between cells.
	SpringUtilities.makeCompactGrid(panel, 3, 2, 0, 0, 2, 2);

	return panel;
    }

    protected JPanel createProjectsPanel()
    {
	this.projectsList = new SearchableListBox(this.getProjects());

        JScrollPane sp = new JScrollPane(this.projectsList);
	// The scroll pane gets the overridable width and height (410 by 200 in this class). Passing
	// null to setMinimumSize makes Swing compute the minimum again instead of using a stored one.
	ComponentFactory.createFixedSizeComponent(this.getProjectListWidth(), this.getProjectListHeight(), sp);
	sp.setMinimumSize(null);

	// create special renderer
	int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(
		this.application, this.dataModel.getModelDataSet().getCapitalProjects().getElement());
	MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(this.application, widths, null);
	comboRenderer.setImage(this.dataModel.getProjectsImage());
	this.projectsList.setCellRenderer(comboRenderer);
	this.projectsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	// Id 400 carries the selected projects. The wrapper is kept in a field so resetProjectList and
	// setProjectListData can replace its data.
	this.wiredProjectsList = new WiredList(this.projectsList, 400, this);
	this.components.add(this.wiredProjectsList);

	JCheckBox exNBPCheckBox = ComponentFactory.createFixedSizeCheckBox(200, 20, this.application.getLocalName("Exclude where no financial data"));
	// Wired as id 550 in every case, but placed in the panel only when
	// showExcludeProjectsWithNoBudget is set; the hidden box is still refreshed by
	// updateComponentFromModel.
	this.components.add(new WiredCheckBox(exNBPCheckBox, 550, this));

	JPanel panel = new JPanel(new BorderLayout());
	panel.add(sp, BorderLayout.WEST);

	JPanel extraPanel = new JPanel(new BorderLayout(20, 0));
	panel.add(extraPanel, BorderLayout.NORTH);

	if (this.isShowExcludeProjectsWithNoBudget())
	    extraPanel.add(exNBPCheckBox, BorderLayout.CENTER);

	// create Search button
	this.searcher = new ListSearcher(this.getApplication());
	this.searcher.setSearchableList(this.projectsList);
	this.searcher.setCloseOnSelect(false);
	this.searcher.setDraggable(true);
	Dimension dim = new Dimension(50, 18);
	this.searcher.setMaximumSize(dim);
	this.searcher.setMinimumSize(dim);
	this.searcher.setPreferredSize(dim);
	this.searcher.setDialogLocation(1);
	extraPanel.add(this.searcher, BorderLayout.WEST);

	return panel;
    }

    protected JPanel createFilterPanel()
    {
	JPanel panel = new JPanel(new SpringLayout());

	// add check
	this.filterCheckBox = ComponentFactory.createFixedSizeCheckBox(90, 20,
		this.application.getLocalName("Filter selections"));
	panel.add(this.filterCheckBox);
	// Id 500 turns attribute filtering on or off.
	this.components.add(new WiredCheckBox(this.filterCheckBox, 500, this));

	// add attribute table
	ReportAttributesTableModel tableModel = new ReportAttributesTableModel(this.application, this, 600, this.dataModel);

	this.attributesTable = new BaseTable(tableModel);

	// set colors, spacing, etc.
	this.attributesTable.setIntercellSpacing(new Dimension(1, 1));
	this.attributesTable.setRowHeight(25);
	this.attributesTable.setHeaderHeight(20);
	this.attributesTable.setShowGrid(false);
	this.attributesTable.setOpaque(false);
	this.attributesTable.setBackground(this.attributesTable.getGridColor());
	this.attributesTable.setPreferredHeight(100);
	this.attributesTable.setMinimumSize(null);

	BaseTableAssembly assembly = new BaseTableAssembly(this.application, this.attributesTable);
	assembly.removeToolBar();
	panel.add(assembly);
	this.components.add(tableModel);

	// Add workflow filter
	this.workflowOptions = new JRadioButton[3];
	ButtonGroup bg = new ButtonGroup();
	Box box = new Box(BoxLayout.X_AXIS);
	for (int i = 0; i <= 2; i++)
	{
	    this.workflowOptions[i] = new JRadioButton();
	    if (i == 0)
		this.workflowOptions[i].setText(application.getLocalName("All"));
	    if (i == 1)
		this.workflowOptions[i].setText(application.getLocalName("Finalized"));
	    if (i == 2)
		this.workflowOptions[i].setText(application.getLocalName("Not finalized"));
	    box.add(this.workflowOptions[i]);
	    bg.add(this.workflowOptions[i]);
	}
	box.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Workflow"), Color.black));
	panel.add(box);
	this.components.add(new WiredButtonGroup(bg, 700, this));

	// Three stacked rows: the check box, the attribute table and the workflow box.
	SpringUtilities.makeCompactGrid(panel, 3, 1, 0, 0, 0, 0);

	return ComponentFactory.createLeftPanel(panel);
    }

    protected JPanel createColumnsPanel()
    {
	// Add Group Panel
	this.groupOptions = new JRadioButton[2];
	ButtonGroup bg = new ButtonGroup();
	Box groupBox = new Box(BoxLayout.X_AXIS);
	for (int i = 0; i < 2; i++)
	{
	    this.groupOptions[i] = new JRadioButton();
	    if (i == 0)
		this.groupOptions[i].setText(application.getLocalName("Financing / Revenue Groups"));
	    if (i == 1)
		this.groupOptions[i].setText(application.getLocalName("Expenditure Groups"));

	    groupBox.add(this.groupOptions[i]);
	    bg.add(this.groupOptions[i]);
	}
	JPanel groupPanel = new JPanel();
	groupPanel.add(groupBox);
	groupPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Groups"),
		Color.black));
	this.components.add(new WiredButtonGroup(bg, 900, this));

	// Add class column panel
	this.classColumnsList = new JList(this.getDisplayedColumns())
	{
	    @Override
	    public Dimension getPreferredSize()
	    {
		Dimension d = super.getPreferredSize();
		return new Dimension(d.width < 150 ? 150 : d.width, d.height);
	    }
	};
	this.classColumnsList.setCellRenderer(new ListCellRenderer());
	this.classColumnsList.setVisibleRowCount(15);
	this.classColumnsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	JPanel listPanel = new JPanel(new BorderLayout());
	listPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Columns"),
		Color.black));
	listPanel.add(new JScrollPane(this.classColumnsList), BorderLayout.WEST);
	// Id 800 carries the selected class columns.
	this.components.add(new WiredList(this.classColumnsList, 800, this));

	// Add main panel
	Box box = Box.createVerticalBox();
	// The group box is built and wired even when it is not shown, so its value still moves between
	// the control and params.
	if (this.isShowGroups())
	    box.add(groupPanel);
	box.add(listPanel);
	JPanel panel = new JPanel(new BorderLayout());
	panel.add(box, BorderLayout.WEST);

	return panel;
    }

    /**
     * Overridable source of the column choices; by default it returns every column of the capital
     * class.
     */
    protected Vector<ClassColumn> getDisplayedColumns()
    {
	return this.dataModel.getModelDataSet().getCapitalClass().getClassColumns();
    }

    public boolean isShowGroups()
    {
	return this.showGroups;
    }

    public void setShowGroups(boolean showGroups)
    {
	this.showGroups = showGroups;
    }

    /**
     * Adds the class-columns icon to ClassColumn entries and applies the application's standard
     * font to every row. It returns itself, as DefaultListCellRenderer does.
     */
    private class ListCellRenderer extends DefaultListCellRenderer
    {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
		boolean cellHasFocus)
	{
	    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

	    if (value instanceof ClassColumn)
	    {
		this.setIcon(CapitalReportUIManager.this.getApplication().getImageManager().getImage(UIConstants.CLASS_COLUMNS));

	    }
	    this.setFont(CapitalReportUIManager.this.getApplication().getStandardFont());

	    return this;
	}
    }

    protected void setComponentStates()
    {
	// The attribute table and the workflow buttons are enabled only when the filter check box is
	// both enabled and ticked.
	boolean enabled = this.filterCheckBox.isEnabled() && this.filterCheckBox.isSelected();
	this.attributesTable.setEnabled(enabled);
	for (int i = 0; i <= 2; i++)
	{
	    this.workflowOptions[i].setEnabled(enabled);
	}
	// Skipped while no searcher exists; searching is enabled only when the projects list holds at
	// least one item.
	if (this.searcher != null)
	{
	    this.searcher.setEnabled(this.wiredProjectsList.getList().getModel().getSize() > 0);
	}

	// With the project list shown, listeners get "enable run button" when at least one project is
	// selected and "disable run button" otherwise.
	if (this.showProjectList)
	{
	    boolean enableRunButton = this.projectsList.getSelectedItemCount() > 0;
	    ActionEvent ae = new ActionEvent(this, -1, enableRunButton ? "enable run button" : "disable run button");
	    this.fireActionEvent(ae);
	}
    }

    protected void resetProjectList()
    {
        // Does nothing while the project list is hidden, so a hidden list keeps the contents it
        // was built with.
        if (!this.isShowProjectList())
            return;

	// Save project filter selections
	Object[] sels = this.projectsList.getSelectedValues();

	// Filter the projects list
	Vector<ElementItem> allItems = this.getProjects();
	Vector<ElementItem> filteredItems = new Vector<>();
	// With the box unticked every project is offered. With it ticked, params.filter applies the
	// stored filters against the model's attribute list and project element.
	if (!this.filterCheckBox.isSelected())
	{
	    filteredItems = new Vector<>(allItems);
	} else
	{
	    filteredItems = this.params.filter(allItems, this.dataModel.getModelDataSet().getAttributes().getAttributes(),
		    this.dataModel.getProjectElement());
	}

	// Create list of valid selections and indices
	// (Watch for items selected but no longer found)
	ArrayList<Object> selections = new ArrayList<>();
	// Keeps only selections still present after filtering and maps each one to its position in the
	// new list. For example, selected A and C with filtered list [C, D] gives selindexes {0}.
	for (Object o : sels)
	{
	    if (filteredItems.contains(o))
		selections.add(o);
	}
	int selindexes[] = new int[selections.size()];
	int i = 0;
	for (Object o : selections)
	{
	    selindexes[i] = filteredItems.indexOf(o);
	    i++;
	}

	// Reset the list
	this.projectsList.setSelectedIndices(selindexes);
	if (selections.size() > 0)
	    this.projectsList.ensureIndexIsVisible(selindexes[0]);

	// Update the list data and restore the selections
	this.wiredProjectsList.setListData(filteredItems);
	// The indices point into filteredItems, so they are applied again after the new data is
	// installed.
	this.projectsList.setSelectedIndices(selindexes);
    }

    /**
     * Overridable source of every selectable project; by default it returns the items of the
     * capital projects element.
     */
    protected Vector<ElementItem> getProjects()
    {
	return this.dataModel.getModelDataSet().getCapitalProjects().getElement().getElementItems();
    }

    /**
     * Recomputes workflow final status for the data model's current version and year, so it must
     * run after those are updated, as updateObject does.
     */
    protected void resetWorkflow()
    {
	this.dataModel.updateWorkflowFinalStatus(this.dataModel.getCurrentVersion(), this.dataModel.getCurrentYear());
    }

    /**
     * Copies one control's value into params by id. Values of the wrong type are ignored, unknown
     * ids do nothing, and nothing happens until createUI has set dataModel.
     */
    @Override
    public void updateObject(int objectId, Object object)
    {
	if (this.dataModel == null)
	    return;
	switch (objectId)
	{
	case 100:
	    if (!(object instanceof Version))
		return;
	    // The version, like the year below, is written to both the data model and params before
	    // the workflow status and project list are refreshed for the new version-year pair.
	    this.dataModel.setCurrentVersion((Version) object);
	    this.params.setVersion((Version) object);

	    // Reset workflow status
	    this.resetWorkflow();
	    // Reset project list
	    this.resetProjectList();
	    break;
	case 200:
	    if (!(object instanceof Year))
		return;
	    this.dataModel.setCurrentYear((Year) object);
	    this.params.setYear((Year) object);

	    // Reset workflow
	    this.resetWorkflow();

	    // Reset projects list
	    this.resetProjectList();
	    break;
	case 300:
	    if (!(object instanceof Integer))
		return;
	    int startingPage = ((Integer) object).intValue();
	    this.params.setStartingPage(startingPage);
	    break;
	case 400:
	    if (!(object instanceof List))
		return;
	    // Replaces the project selection as a whole, skips any entry that is not a CapitalProject,
	    // then updates the run-button state.
	    this.params.getProjects().clear();
	    for (Object o : (List) object)
	    {
		if (!(o instanceof CapitalProject))
		    continue;
		this.params.getProjects().add((CapitalProject) o);
	    }

	    this.setComponentStates();
	    break;
	case 500:
	    if (!(object instanceof Boolean))
		return;
	    // Turning the filter on or off refilters the list and enables or disables the filter
	    // controls.
	    this.params.setFilterByAttribute(((Boolean) object).booleanValue());

	    this.resetProjectList();
	    this.setComponentStates();
	    break;
	case 550:
	    if (!(object instanceof Boolean))
		return;
	    this.params.setExcludeProjectsWithNoBudget((Boolean) object);
	    break;
	case 600:
	    if (!(object instanceof List))
		return;
	    // Stores the attribute list from the table model, then refilters the projects and updates
	    // control states.
	    this.params.setAttributeFilters((List) object);

	    // Reset projects list
	    this.resetProjectList();
	    this.setComponentStates();
	    break;
	case 700:
	    if (!(object instanceof Integer))
		return;
	    // A workflow change refilters the projects but does not recompute component states.
	    this.params.setWorkflowFilter((Integer) object);
	    // Reset projects list
	    this.resetProjectList();

	    break;
	case 800:
	    if (!(object instanceof List))
		return;
	    // Rebuilt from the current selection, dropping any entry that is not a ClassColumn.
	    this.params.getClassColumns().clear();

	    for (Object o : (List) object)
	    {
		if (!(o instanceof ClassColumn))
		    continue;
		this.params.getClassColumns().add((ClassColumn) o);
	    }
	    break;
	case 900:
	    if (!(object instanceof Integer))
		return;
	    this.params.setGroup((Integer) object);
	    break;
	}

    }

    /**
     * Supplies each wired control's value by id. It returns null before createUI has set dataModel
     * and for unknown ids; version and year come from the data model, all other values from
     * params.
     */
    @Override
    public Object getObject(int objectId)
    {
	if (this.dataModel == null)
	    return null;
	switch (objectId)
	{
	case 100:
	    return this.dataModel.getCurrentVersion();
	case 200:
	    return this.dataModel.getCurrentYear();
	case 300:
	    return this.params.getStartingPage();
	case 400:
	    return this.params.getProjects();
	case 500:
	    return this.params.isFilterByAttribute();
	case 550:
	    return this.params.isExcludeProjectsWithNoBudget();
	case 600:
	    // Marks every stored filter as included, wraps a copy of the list in ProjectAttributes,
	    // and returns its entries matched against the model's full attribute list.
	    for (ProjectAttribute projectAttribute : this.params.getAttributeFilters())
		projectAttribute.setIncluded(true);

	    ProjectAttributes pa = new ProjectAttributes();
	    pa.setProjectAttributes(new ArrayList<>(this.params.getAttributeFilters()));

	    List<ProjectAttribute> pas = pa.getAttributes(
		    this.dataModel.getModelDataSet().getAttributes().getAttributes());

	    return pas;
	// Ids 601 and 602 have no control of their own here; they return the relation data held in
	// params.
	case 601:
	    return this.params.getItemRelsForAttributes();
	case 602:
	    return this.params.getNodeRelsForAttributes();
	case 700:
	    return this.params.getWorkflowFilter();
	case 800:
	    return this.params.getClassColumns();
	case 900:
	    return this.params.getGroup();
	default:
	    return null;
	}
    }

    /**
     * Has no effect; this manager does not track pending changes.
     */
    @Override
    public void registerChange(boolean state)
    {
    }

    public boolean isShowProjectList()
    {
        return this.showProjectList;
    }

    /**
     * The flag is read when createUI builds the tabs, and again on every resetProjectList and
     * setComponentStates call.
     */
    public void setShowProjectList(boolean showprojectlist)
    {
        this.showProjectList = showprojectlist;
    }

    public boolean isShowClassColumns()
    {
        return this.showClassColumns;
    }
    
    public void setShowClassColumns(boolean showclasscolumns)
    {
        this.showClassColumns = showclasscolumns;
    }

    public boolean isShowExcludeProjectsWithNoBudget()
    {
        return this.showExcludeProjectsWithNoBudget;
    }

    public void setShowExcludeProjectsWithNoBudget(boolean b)
    {
        this.showExcludeProjectsWithNoBudget = b;
    }

    public Application getApplication()
    {
        return this.application;
    }
    
    public JList getProjectsList()
    {
        return this.projectsList;
    }

    /**
     * Fixed pixel size of the projects scroll pane; subclasses may override it.
     */
    protected int getProjectListHeight()
    {
        return 200;
    }

    protected int getProjectListWidth()
    {
        return 410;
    }

    /**
     * Replaces the project list contents directly, without filtering or restoring selections; the
     * list must already have been built by createUI.
     */
    public void setProjectListData(Vector<?> listData)
    {
        this.wiredProjectsList.setListData(listData);
    }

    /**
     * Copies every report setting except version and year from another CapitalReportParams into
     * the current object; other types are ignored, and version and year are left as they are.
     */
    @Override
    public void mergeParameters(FreeFormReportParams params)
    {
	if (!(params instanceof CapitalReportParams))
	    return;
	CapitalReportParams in = (CapitalReportParams) params;
	this.params.setStartingPage(in.getStartingPage());
	this.params.setGroup(in.getGroup());
	this.params.setClassColumns(in.getClassColumns());
	this.params.setAttributeFilters(in.getAttributeFilters());
	this.params.setFilterByAttribute(in.isFilterByAttribute());
	this.params.setItemRelsForAttributes(in.getItemRelsForAttributes());
	this.params.setNodeRelsForAttributes(in.getNodeRelsForAttributes());
	this.params.setProjects(in.getProjects());
	this.params.setWorkflowFilter(in.getWorkflowFilter());
	this.params.setExcludeProjectsWithNoBudget(in.isExcludeProjectsWithNoBudget());
    }

    @Override
    public void addActionListener(ActionListener l)
    {
	this.actionListeners.add(l);
    }

    @Override
    public void removeActionListener(ActionListener l)
    {
	this.actionListeners.remove(l);
    }

    /**
     * Calls each listener in turn on the caller's thread, in the order they were added.
     */
    public void fireActionEvent(ActionEvent event)
    {
	for (ActionListener l : this.actionListeners)
	{
	    l.actionPerformed(event);
	}
    }
}
