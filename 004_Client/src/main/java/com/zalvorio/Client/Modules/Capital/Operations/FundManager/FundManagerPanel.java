/*
 * Shows one fund's planning data for the current year and version as an editable spreadsheet grid,
 * with cell links to other values and an export of all funds to Excel. enter() fills the year,
 * version and fund selectors. Choosing a fund saves any pending changes, then loads its cell data
 * through a cache keyed by version, year and fund, and rebuilds the grid and the project filter.
 * updateView() then takes a component lock for that combination. Grid edits go through
 * ViewEditListener, which checks isCellEditable and marks transactions dirty. When the planning
 * model announces "beforesavemodel", createUpdateTransactions compares the grid with the loaded
 * cell data and records one balance change per changed cell.
 */
package com.zalvorio.Client.Modules.Capital.Operations.FundManager;

import com.mirafen.CellException;
import com.mirafen.EndEditEvent;
import com.mirafen.EndEditListener;
import com.mirafen.RangeRef;
import com.mirafen.StartEditEvent;
import com.mirafen.StartEditListener;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalVersionFilter;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLinkRange;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.FundManagerView;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.XView;
import com.zalvorio.ClientServer.Data.Locking.CapitalPlanComponentLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

@SuppressWarnings("serial")
public class FundManagerPanel extends AdministrationAbstractWiredPanel implements DataModelListener
{
	/**
	 * Supplies the id, display name and icon used in save prompts, lock ids and balance
	 * transactions, and shows or removes the lock label.
	 */
	private FundManagerSubComponent subComponent;
	
	private SearchableComboBox fundsComboBox;
	private MultiSegmentComboBoxRenderer fundsComboRenderer;
	private SearchableComboBox yearsComboBox;
	private SearchableComboBox versionsComboBox;
	private SearchableComboBox projectsComboBox;
	private MultiSegmentComboBoxRenderer projectsComboRenderer;

	private FundManagerView fundManagerView;
	private JPanel noFundTemplatesPanel;
	private CellLinkPanel cellLinkPanel;
	
	/**
	 * Cache of loaded fund data. Lookups go through FundDataRecord.equals, which compares only
	 * version, year and fund, so a probe record with null cell data finds the cached one. Cleared
	 * on every enter; single entries are dropped by reload, by a declined save after link changes,
	 * and by the pruning in saveData.
	 */
	private List<FundDataRecord> dataRecords = new ArrayList<FundDataRecord>();
	
	private ClassOutline fundManagerClass;
	/**
	 * Kept across enter calls so that createFundList can reselect the same fund if it is still
	 * eligible.
	 */
	private ElementItem currentFund = null;
	/**
	 * Record for the fund, year and version on screen. It stays null until the first loadData, and
	 * saveData and isFundSelected treat null as nothing loaded.
	 */
	private FundDataRecord currentData;
	/**
	 * Lock for the combination on screen. updateLock replaces it each time the view is rebuilt,
	 * and releaseLock frees it on exit.
	 */
	private CapitalPlanComponentLock lock;
	/**
	 * Set when an all-years or version-year specific cell link is added or removed. saveData reads
	 * these flags to decide which cached records must be reloaded.
	 */
	private boolean allYearVersionCellLinksChanged = false;
	private boolean specificYearVersionCellLinksChanged = false;
	/**
	 * Guards enter against registering this panel twice on the data models; exit clears it.
	 */
	private boolean addedDataModelListener = false;
	/**
	 * True while the background Excel export runs; toExcel refuses to start a second export
	 * meanwhile.
	 */
	private boolean excelDumpExecuting = false;
	
	private ListSearcher fundsListSearcher;
	private ListSearcher projectsListSearcher;
	/**
	 * True while a single project is chosen in the project filter. While it is true,
	 * isCellEditable refuses every edit until <All> is selected again.
	 */
	private boolean suspendUpdates = false;
	
	public FundManagerPanel(Application application, AdministrationWiredDataModel wiring, Module module,
		FundManagerSubComponent subComponent)
	{
		super(application, wiring, module);
		this.subComponent = subComponent;
	}

	/**
	 * Builds the top toolbar with the year, version and fund selectors and the bottom toolbar with
	 * the project filter. The grid itself is added later by initView, and the cover panel is added
	 * only by createFundList.
	 */
	protected void setupPanel()
	{
		setLayout(new BorderLayout(2, 2));
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setOrientation(SwingConstants.HORIZONTAL);
		toolBar.setFloatable(false);
		toolBar.setFocusable(false);
		
		JToolBar toolBarBottom = new JToolBar();
		toolBarBottom.setRollover(true);
		toolBarBottom.setOrientation(SwingConstants.HORIZONTAL);
		toolBarBottom.setFloatable(false);
		toolBarBottom.setFocusable(false);
		
		yearsComboBox = ComponentFactory.createFixedSizeComboBox(60, STD_COMPONENT_HEIGHT + 4, new Vector<Year>());
		toolBar.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Year"), 40, STD_COMPONENT_HEIGHT + 4, SwingConstants.RIGHT, false));
		toolBar.add(Box.createHorizontalStrut(2));
		toolBar.add(yearsComboBox);
		// Year and version combos are registered with the base panel's wiring; the fund and
		// project combos are handled by this panel's own actionPerformed.
		addWiredComponent(yearsComboBox, 99100);

		versionsComboBox = ComponentFactory.createFixedSizeComboBox(200, STD_COMPONENT_HEIGHT + 4, new Vector<Version>());
		int[] widths = {200};
		MultiSegmentComboBoxRenderer renderer = new MultiSegmentComboBoxRenderer(getApplication(), widths, versionsComboBox);
		renderer.setImage(getApplication().getImage(UIConstants.VERSION_SMALL));
		versionsComboBox.setRenderer(renderer);
		toolBar.add(Box.createHorizontalStrut(2));
		toolBar.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Version"), 50, STD_COMPONENT_HEIGHT + 4, SwingConstants.RIGHT, false));
		toolBar.add(Box.createHorizontalStrut(2));
		toolBar.add(versionsComboBox);
		addWiredComponent(versionsComboBox, 99200);

		fundsComboBox = ComponentFactory.createFixedSizeComboBox(400, STD_COMPONENT_HEIGHT + 4, new Vector<ElementItem>());
		widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication(), getWiring().getDataModel().getCategoryElement());
		fundsComboRenderer = new MultiSegmentComboBoxRenderer(getApplication(), widths, fundsComboBox);
		fundsComboRenderer.setImage(getApplication().getImage(UIConstants.ELEMENT_SMALL));
		fundsComboBox.setRenderer(fundsComboRenderer);
		fundsComboBox.setMaximumRowCount(20);
		// This panel handles the fund selection. The extra listener below only closes the search
		// dialog once a choice is made.
		fundsComboBox.addActionListener(this);
		fundsListSearcher = new ListSearcher(getApplication(), false);
		ComponentFactory.createFixedSizeButton(fundsListSearcher, 24, 24);
		fundsListSearcher.setToolTipText(getApplication().getLocalName("Funds Search"));
		fundsListSearcher.setSearchableList(fundsComboBox);
		fundsComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fundsListSearcher.closeDialog();
			}
		});

		toolBar.add(Box.createHorizontalStrut(2));
		toolBar.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Fund"), 55, STD_COMPONENT_HEIGHT +
			4, SwingConstants.RIGHT, false));
		toolBar.add(Box.createHorizontalStrut(2));
		toolBar.add(fundsComboBox);
		toolBar.add(fundsListSearcher);

		projectsComboBox = ComponentFactory.createFixedSizeComboBox(400, STD_COMPONENT_HEIGHT + 4, new Vector<ElementItem>());
		widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication(), getWiring().getDataModel().getProjectElement());
		projectsComboRenderer = new MultiSegmentComboBoxRenderer(getApplication(), widths, projectsComboBox);
		projectsComboRenderer.setImage(getWiring().getDataModel().getProjectsImage());
		projectsComboBox.setRenderer(projectsComboRenderer);
		projectsComboBox.setMaximumRowCount(20);
		projectsComboBox.addActionListener(this);
		// Stays disabled until updateView finds at least one real project besides the <All> entry.
		projectsComboBox.setEnabled(false);

		toolBarBottom.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Display for selected project only"), 170, STD_COMPONENT_HEIGHT +
				4, SwingConstants.RIGHT, false));
			toolBarBottom.add(Box.createHorizontalStrut(2));
		toolBarBottom.add(projectsComboBox);
		projectsListSearcher = new ListSearcher(getApplication(), false);
		ComponentFactory.createFixedSizeButton(projectsListSearcher, 24, 24);
		projectsListSearcher.setToolTipText(getApplication().getLocalName("Projects Search"));
		projectsListSearcher.setSearchableList(projectsComboBox);
		projectsListSearcher.setEnabled(false);
		projectsComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				projectsListSearcher.closeDialog();
			}
		});

		toolBarBottom.add(projectsListSearcher);
		
		String title = getApplication().getLocalName("No Fund Templates Available");
		// Covers the panel when no fund is eligible; createFundList adds it in that case.
		noFundTemplatesPanel = ComponentFactory.createCoverPanel(this, title);
		
		cellLinkPanel = new CellLinkPanel(getApplication(), getModule(), getWiring());

		// Built without a model data set; enter supplies one before any fund is loaded.
		fundManagerView = new FundManagerView(getApplication(), null);
		add(toolBar, BorderLayout.NORTH);
		add(toolBarBottom, BorderLayout.SOUTH);
	}

	/**
	 * Runs each time the panel is shown. It registers the data model listeners once, saves pending
	 * changes, clears the cache and the old grid, and re-enables the selectors. It then reloads
	 * years and viewable versions, and finally rebuilds the fund list, whose selection triggers
	 * the first load.
	 */
	public void enter()
	{
		// First set up
		cellLinkPanel.reset();
		if (!addedDataModelListener)
		{
			getDataModel().addDataModelListener(this);
			getDataModel().getPlanningDataModel().addDataModelListener(this);
			addedDataModelListener = true;
		}
		// Save any data
		getDataModel().save();
		// A project filter left active from the previous visit would otherwise keep every cell
		// read-only.
		suspendUpdates = false;

		// Remove all data
		dataRecords.clear();
		// Both are removed unconditionally. createFundList re-adds the cover when no fund is
		// eligible, and a fund selection adds a fresh grid through initView.
		remove(noFundTemplatesPanel);
		remove(fundManagerView.getView());
		fundsComboBox.setEnabled(true);
		fundsListSearcher.setEnabled(true);
		yearsComboBox.setEnabled(true);
		versionsComboBox.setEnabled(true);

		// Load any common data
		fundManagerClass = getDataModel().getFundManagerClass();
		fundManagerView.setModelDataSet(getDataModel().getModelDataSet());
		Element lineElement = getDataModel().getFundManagerLineElement();
		getDataModel().loadElementItems(lineElement);
		yearsComboBox.setVector(getDataModel().getModelDataSet().getYears());

		// Get viewable versions
		Vector<Version> versions = new Vector<Version>(getDataModel().getModelDataSet().getVersions());
		
		// Unless the mapping covers all versions, only the versions passed by CapitalVersionFilter
		// are offered. The loop below then drops any that are not data-viewable.
		if (!getDataModel().getModelDataSet().getMapping().isAllVersions())
		{
			CapitalVersionFilter filter = new CapitalVersionFilter(getDataModel().getModelDataSet().getMapping());
			versions = new Vector<Version>(filter.getVersionList());
		}
		
		// Iterates over a copy because versions is modified inside the loop.
		for (Version version : new ArrayList<Version>(versions))
		{
			if (!version.isDataViewable())
				versions.remove(version);
		}
		versionsComboBox.setVector(versions);
		updateWiredComponents();
		
		// Create listings
		createFundList();
	}

	/**
	 * The action listener is detached while the list is replaced and the selection cleared, so
	 * neither change reaches actionPerformed. Once it is reattached, selecting currentFund loads
	 * that fund. Example: if the previously shown fund is no longer eligible, the first fund in
	 * the list is chosen instead. With an empty list, every selector is disabled and the cover
	 * panel is shown.
	 */
	private void createFundList()
	{
		Vector<ElementItem> fundElementItems = fundManagerView.getEligibleFunds(getDataModel().getFundElementItems());
		fundsComboBox.removeActionListener(this);
		fundsComboBox.setVector(fundElementItems);
		fundsComboBox.setSelectedItem(null);
		fundsComboBox.addActionListener(this);
		int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication(), getWiring().getDataModel().getCategoryElement());
		fundsComboRenderer.setWidths(widths);
		if (fundElementItems.size() > 0)
		{
			if (fundElementItems.contains(currentFund) == false)
				currentFund = fundElementItems.get(0);
			fundsComboBox.setSelectedItem(currentFund);
		}
		else
		{
			fundsComboBox.setEnabled(false);
			fundsListSearcher.setEnabled(false);
			yearsComboBox.setEnabled(false);
			versionsComboBox.setEnabled(false);
			add(noFundTemplatesPanel);
		}
	}

	public boolean isEligibleFunds()
	{
		return fundsComboBox.getItemCount() > 0;
	}

	/**
	 * Saves pending changes, asking the user first, and never blocks leaving the panel.
	 */
	public boolean canExit()
	{
		saveData();
		return true;
	}

	/**
	 * Undoes enter: closes both search dialogs, unregisters from both data models, clears the
	 * module's dirty flag, and gives up the lock and its label.
	 */
	public void exit()
	{
		fundsListSearcher.closeDialog();
		projectsListSearcher.closeDialog();
		getDataModel().removeDataModelListener(this);
		getDataModel().getPlanningDataModel().removeDataModelListener(this);
		addedDataModelListener = false;
		getModule().setIsDirty(false); // Reset the module dirty flag
		subComponent.removeLockLabel();
		releaseLock();
	}

	/**
	 * Commits any edit in progress so the typed value is in the grid before it is saved or
	 * compared.
	 */
	public void endEditing()
	{
		fundManagerView.endEdit();
	}
	
	protected void setComponentStates()
	{
	}

	protected void setComponentLists()
	{
	}

	/**
	 * The command is lowercased, so the comparisons below ignore case. A year or version change
	 * saves the current data (asking the user), loads the new combination from cache or model, and
	 * rebuilds the grid. A "beforesavemodel" event from the planning model turns grid values into
	 * transactions just before that model saves.
	 */
	public void dataModelChanged(ActionEvent e)
	{
		String cmd = e.getActionCommand().toLowerCase();
		if (cmd.equals("current-year") || cmd.equals("current-version"))
		{
			fundsListSearcher.closeDialog();
			projectsListSearcher.closeDialog();
			saveData();
			loadData(true);
			fundManagerView.setCellData(currentData.getCellData());
			updateView();
		}
		if (e.getSource().equals(getDataModel().getPlanningDataModel()) && cmd.equals("beforesavemodel"))
			createUpdateTransactions();
	}

	/**
	 * A fund change saves with a prompt and loads the chosen fund; a null selection stops after
	 * the save. A project change saves without asking and repopulates the same grid. Index 0 is
	 * the <All> entry that updateView inserts, so only a real project limits the view, and it also
	 * makes the grid read-only through suspendUpdates.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(fundsComboBox))
		{
			saveData();
			//
			// Get selected fund
			//
			currentFund = (ElementItem) fundsComboBox.getSelectedItem();
			if (currentFund == null)
				return;
			fundManagerView.setFund(currentFund);
			loadData(true);
			fundManagerView.setCellData(currentData.getCellData());
			updateView();
		}
		if (e.getSource().equals(projectsComboBox))
		{
			//
			// Save data without prompting user
			//
			saveData(false);
			try
			{
				fundManagerView.clearProjectData();
				ElementItem limitProject = null;
				if (projectsComboBox.getSelectedIndex() > 0)
				{
					limitProject = (ElementItem) projectsComboBox.getSelectedItem();
					suspendUpdates = true;
				}
				else
					suspendUpdates = false;
				populateView(fundManagerView, false, "", limitProject);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Dropping the cached record forces loadData to fetch fresh data. The synthetic event then
	 * reruns the fund-selection path, including its save prompt.
	 */
	public void reload()
	{
		if (isFundSelected() == false)
			return;
		fundsListSearcher.closeDialog();
		projectsListSearcher.closeDialog();
		dataRecords.remove(currentData);
		ActionEvent e = new ActionEvent(fundsComboBox, 0, "");
		actionPerformed(e);
	}
	
	public boolean isFundSelected()
	{
		// Requires a non-empty fund list, a chosen fund and loaded data; any missing piece counts
		// as no selection.
		if (fundsComboBox == null || !(fundsComboBox.getItemCount() > 0) || currentFund == null || currentData == null)
			return false;
		return true;
	}

	/**
	 * Replaces the grid, fills it for all projects, and rebuilds the project filter with a
	 * placeholder <All> item at index 0. The listener is detached so setVector and
	 * setSelectedIndex do not run the project branch of actionPerformed. The filter is enabled
	 * only when size > 1, that is, when at least one real project exists. Lock acquisition comes
	 * last and may switch in-cell editing off.
	 */
	private void updateView()
	{
		initView(fundManagerView);
		populateView(fundManagerView, false, "", null);
		projectsListSearcher.closeDialog();
		projectsComboBox.removeActionListener(this);
		Vector<ElementItem> projects = new Vector<ElementItem>(fundManagerView.getProjects());
		ElementItem allItem = new ElementItem(new Element(""), "  ");
		allItem.setElementItemDescription(getApplication().getLocalName("<All>"));
		projects.add(0, allItem);
		projectsComboBox.setVector(projects);
		projectsComboBox.setSelectedIndex(0);
		suspendUpdates = false;
		projectsComboBox.setEnabled(projects.size() > 1);
		projectsListSearcher.setEnabled(projects.size() > 1);
		projectsComboBox.addActionListener(this);
		int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication(), getWiring().getDataModel().getProjectElement());
		projectsComboRenderer.setWidths(widths);
		validate();
		repaint();
		updateLock();
		if (fundManagerView.getView() != null)
			fundManagerView.getView().requestFocusInWindow();
	}

	private void saveData()
	{
		saveData(true);
	}

	/**
	 * Nothing happens when the planning model is not dirty or no fund data is loaded. With ask
	 * false, ret stays 0, which equals JOptionPane.YES_OPTION, so the data is saved without a
	 * prompt. A No answer discards the pending transactions. After link changes it also evicts the
	 * current record, so its values are reloaded next time.
	 */
	private void saveData(boolean ask)
	{
		endEditing();
		//
		// Next see if the data has changed
		//
		if (!getDataModel().getPlanningDataModel().isDirty() || currentData == null)
			return;
		int ret = 0;
		if (ask)
			ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(), getApplication().getLocalName("Save") + getApplication().getLocalName("?"), subComponent.getDisplayName(),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, subComponent.getImageIcon());
		if (ret != JOptionPane.YES_OPTION)
		{
			getDataModel().getPlanningDataModel().removeTransactions();
			// Remove this record from the dataRecords so that its data is reloaded when cell links were changed
			if (allYearVersionCellLinksChanged || specificYearVersionCellLinksChanged)
				dataRecords.remove(currentData);
			return;
		}

		getApplication().setCursorWait();
		getDataModel().save();
		getApplication().setCursorDefault();
		// After a save that changed an all-years link, every other cached record of the same fund
		// (other years or versions) is evicted, because their linked values may now differ.
		// Example: fund F cached for years A and B, saved in year A; the record for B is removed.
		if (allYearVersionCellLinksChanged)
		{
			// prune existing cells to force a rebuild the next time around
			List<FundDataRecord> deletes = new ArrayList<FundDataRecord>();
			for (FundDataRecord dataRecord : dataRecords)
			{
				//
				// Skip the record we just saved; prune other records of the same fund
				// 
				if (dataRecord.equals(currentData) == false)
					if (dataRecord.getFund().equals(currentData.getFund()))
						deletes.add(dataRecord);
			}
			dataRecords.removeAll(deletes);
		}
	}

	/**
	 * Looks up the current version, year and fund with a probe record. A cache hit is used only
	 * when the fund has no cell link into the fund manager class, since such links can make cached
	 * values stale. On a miss the fund's data is loaded with formula recalculation in virtual data
	 * switched off, then switched back on, and the new record is cached.
	 */
	private void loadData(boolean changecursor) // calls model to load data and keeps it as a cache for future load calls
	{
		Version version = getDataModel().getCurrentVersion();
		Year year = getDataModel().getCurrentYear();
		currentData = new FundDataRecord(version, year, currentFund, null);
		int i = dataRecords.indexOf(currentData);
		boolean includesLinkToFundManager = isLinksToFundManager(currentFund);
		if (i >= 0 && includesLinkToFundManager == false)
			currentData = dataRecords.get(i);
		else
		{
			getApplication().setMessageBarMessage("Loading fund data...");
			if (changecursor)
				getApplication().setCursorWait();
			Vector<ElementItem> funds = new Vector<ElementItem>();
			funds.add(currentFund);
			fundManagerClass.setRecalcFormulasInVirtualData(false);
			CellData cellData = getDataModel().getPlanningDataModel().loadCellData(version, fundManagerClass, year, funds);

			fundManagerClass.setRecalcFormulasInVirtualData(true);
			currentData.setCellData(cellData);
			dataRecords.add(currentData);
			if (changecursor)
				getApplication().setCursorDefault();
			getApplication().setMessageBarMessage(" ");
		}
	}
	
	/**
	 * Loads every listed fund in one model call, then splits the result by each key's segment in
	 * the category element into one CellData per fund. Keys with no fund segment are skipped. Null
	 * or empty input returns an empty map, and callers then fall back to an empty CellData per
	 * fund. The TreeMap orders funds by ElementItem's natural ordering.
	 */
	private TreeMap<ElementItem, CellData> loadData(List<ElementItem> funds, Version version, ClassOutline classOutline, Year year)
	{
		TreeMap<ElementItem, CellData> dataByFund = new TreeMap<ElementItem, CellData>();
		if (funds == null || funds.isEmpty())
			return dataByFund;
		// Load data for all funds
		CellData cellData = getDataModel().getPlanningDataModel().loadCellData(version, classOutline, year, new Vector<ElementItem>(funds), true);
		// Split cellData by fund
		Element fundElement = getDataModel().getCategoryElement();
		for (CellKey key : cellData.getCellKeysList())
		{
			ElementItem fund = key.getKeySegmentItem(fundElement);
			if (fund == null)
				continue;
			CellData fundData = dataByFund.get(fund);
			if (fundData == null)
			{
				fundData = new CellData(version, fundManagerClass, year);
				dataByFund.put(fund, fundData);
			}
			fundData.addCellKey(key);
		}
		for (CellData fundData : dataByFund.values())
		{
			// Item lists are rebuilt only after all keys have been distributed, so each fund's
			// data reflects its complete key set.
			fundData.updateElementItemsFromKeys();
		}
		// Return constructed data
		return dataByFund;
	}
	
	/**
	 * True when some cell link belongs to this fund and has at least one link range in the fund
	 * manager class.
	 */
	private boolean isLinksToFundManager(ElementItem fund)
	{
		// Check for any cell links of this fund into Fund Manager
		for (CellLink cl : getDataModel().getMapping().getCellLinks())
		{
			if (cl.getFund().equals(fund) == false)	// Must be this fund
				continue;
			for (CellLinkRange clr : cl.getLinkRanges())
			{
				if (clr.getClassOutline().equals(fundManagerClass) == false)
					continue;
				else
					return true;
			}
		}
		return false;
	}

	/**
	 * Prepares the template for the current year, optionally as a duplicated, named sheet for the
	 * Excel export. It fills the data, optionally limited to one project. It then hides the
	 * headings and the first row and column and forbids deleting. A failure is only printed, which
	 * can leave the view partly filled.
	 */
	private void populateView(FundManagerView fmv, boolean duplicateTemplateSheet, String sheetName, ElementItem limitProject)
	{
		try
		{
			fmv.prepareTemplate(getDataModel().getCurrentYear(), duplicateTemplateSheet, sheetName, limitProject);
			fmv.populateData(limitProject);
			fmv.getView().setShowRowHeading(false);
			fmv.getView().setShowColHeading(false);
			fmv.getView().setRowHidden(0, true);
			fmv.getView().setColHidden(0, true);
			fmv.getView().setAllowDelete(false);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * A new XView replaces the old one in the panel on every rebuild. One listener instance
	 * handles start edit, end edit, mouse and key events, so the row and column recorded in
	 * startEdit are the ones endEdit checks.
	 */
	private void initView(FundManagerView fmv)
	{
		XView oldView = fmv.getView();
		XView newView = new XView();
		fmv.setView(newView);
		remove(oldView);
        add(newView);
        fmv.initView();
        ViewEditListener editListener = new ViewEditListener();
        fmv.getView().addStartEditListener(editListener);
        fmv.getView().addEndEditListener(editListener);
        fmv.getView().addMouseListener(editListener);
        fmv.getView().addKeyListener(editListener);
	}
	
	private boolean updateLock()
	{
		// The lock id joins the subcomponent id, year, version id and fund item, so each fund,
		// year and version combination is locked separately.
		String lockId = subComponent.getId() + ": " + currentData.getYear().getYear() + " - " + currentData.getVersion().getVersionId() + " - " + currentData.getFund().getElementItem();
		CapitalPlanComponentLock newLock = new CapitalPlanComponentLock(lockId);
		// The model receives both the old and the new lock. If the new lock is not held by this
		// user, the grid stays visible but in-cell editing is switched off.
		getDataModel().createAndReleaseLock(lock, newLock);
		lock = newLock;
		subComponent.addLockLabel();
		if (getDataModel().isComponentLockedByMe(lock) == true)
			return true;
		else
			fundManagerView.getView().setAllowInCellEditing(false);
		return false;
	}
	
	public CapitalPlanComponentLock getLock()
	{
		return lock;
	}
	
	/**
	 * Does nothing if no fund was ever shown, since no lock was taken.
	 */
	public void releaseLock()
	{
		if (lock != null)
			getDataModel().releaseLock(lock, true);
	}
	
	/**
	 * Runs only when an edit has set the transactions dirty flag. Each grid row that is not a
	 * project row, maps to an item of the line element and is not the projects line gets a balance
	 * key made of the default project, the fund and the line. The line item row is created in the
	 * model first when the cell data lacks that key. Each column that is a class column of the
	 * fund manager class is then read from the grid by column type and compared with its prior
	 * cell.
	 */
	private void createUpdateTransactions()
	{
		if (getDataModel().getPlanningDataModel().isTransactionsDirty() == false)
			return;
		Year year = currentData.getYear();
		Version version = currentData.getVersion();
		ElementItem fund = currentData.getFund();
		CellData cellData = currentData.getCellData();
		Element lineElement = getDataModel().getFundManagerLineElement();
		ElementItem projectsLine = getDataModel().getFundManagerProjectsLine();
		ElementItem defaultProject = getDataModel().getFundManagerDefaultProject();
		// A throwaway view on the fund manager class gives the model calls the view they need.
		View dummyView = new View(fundManagerClass, "FundManager");
		
		try
		{
			for (int row = 0; row <= fundManagerView.getView().getLastRow(); row++)
			{
				if (fundManagerView.getProjectRows().contains(row)) // skip rows containing project
					continue;
				ElementItem rowElementItem = new ElementItem(lineElement, fundManagerView.getRowReferences().get(row));
				if (lineElement.getElementItems().contains(rowElementItem) == false) // skip rows not in line element
					continue;
				if (rowElementItem.equals(projectsLine)) // skip project line
					continue;
				//
				// Build the balance cell key for this row, creating the line item row if needed
				//
				CellKey cellKey = new CellKey(version, fundManagerClass, year, "");
				cellKey.addKeySegmentItem(defaultProject, fundManagerClass);
				cellKey.addKeySegmentItem(fund, fundManagerClass);
				cellKey.addKeySegmentItem(rowElementItem, fundManagerClass);
				cellKey.updateKeyIdFromItems();
				if (cellData.containsCellKey(cellKey) == false)
				{
					getDataModel().getPlanningDataModel().createLineItemRow(dummyView, version, cellKey.getCellItemBalance(), subComponent.getId(), subComponent.getDisplayName());
					cellData.addCellKey(cellKey);
				}
				else
				{
					// The instance held in the cell data is used, so cells added or removed below
					// update the loaded data itself.
					cellKey = cellData.getCellKey(cellKey);
				}
				//
				// Get cellItem and process cells
				//
				CellItem cellItem = cellKey.getCellItemBalance();
				
				for (int col = 0; col <= fundManagerView.getView().getLastCol(); col++)
				{
					ClassColumn cc = fundManagerView.getColumnReferences().get(col);
					if (fundManagerClass.getClassColumns().contains(cc) == false)
						continue;
					Cell currentCell = new Cell(cellItem, cc.getPhysicalColNo());
					// Type 4 columns are read as dates and type 0 columns as numbers; every other
					// column is kept as text.
					switch (cc.getColType()) {
						case 4:
							Date date = getDateFromString(fundManagerView.getView().getEntry(row, col));
							currentCell.setCellType(3);
							currentCell.setDate(date);
							break;
						case 0:
							currentCell.setCellType(1);
							currentCell.setAmount(fundManagerView.getView().getNumber(row, col));
							break;
						default:
							currentCell.setCellType(2);
							currentCell.setText(fundManagerView.getView().getEntry(row, col));
							break;
					}
					Cell priorCell = cellItem.getCell(currentCell);
					if (priorCell == null)
					{
						// A cell with no prior value is skipped when it holds a zero amount,
						// empty text and no date, so blank grid cells never create transactions.
						if (currentCell.getAmount() == 0d && currentCell.getText().length() == 0 && currentCell.isDateNull()) // Don't add new cell if it is empty
							continue;
						// For a new cell, the clone made before adding it is passed to
						// changeBalanceCell as the prior cell.
						priorCell = currentCell.clone(cellItem);
						cellItem.addCell(currentCell);
					}
					else
					{
						boolean cellChanged = true;
						switch (cc.getColType()) {
						// A date counts as changed only when exactly one side is empty or both
						// dates differ.
						case 4:
							if (priorCell.isDateNull() && currentCell.isDateNull())
								cellChanged = false;
							if (priorCell.isDateNull() == false && currentCell.isDateNull() == false)
							{
								if (priorCell.getDate().equals(currentCell.getDate()))
									cellChanged = false;
							}
							break;
						case 0:
							// Amounts must match exactly to count as unchanged, since != compares
							// the two doubles bit for bit.
							cellChanged = (priorCell.getAmount() != currentCell.getAmount());
							break;
						default:
							// Text is compared after trimming, so "abc " replacing "abc" creates
							// no transaction.
							cellChanged = !(priorCell.getText().trim().equals(currentCell.getText().trim()));
							break;
						}
						if (cellChanged == false) // No need to create update transaction below if no change
							continue;
						cellItem.removeCell(priorCell);
						cellItem.addCell(currentCell);
					}
					getDataModel().getPlanningDataModel().changeBalanceCell(dummyView, version, priorCell, currentCell, subComponent.getId(), subComponent.getDisplayName(), null, null);
				}
			}
			//
			// Now check any orphan cells and put them back to blank if we can
			//
			for (Cell priorCell : fundManagerView.getOrphanCells())
			{
				CellKey cellKey = priorCell.getCellItem().getCellKey();
				ElementItem lineItem = cellKey.getSegmentItem(lineElement);
				if (lineItem.equals(projectsLine))
					continue;
				Cell currentCell = priorCell.clone(priorCell.getCellItem());
				currentCell.setAmount(0d);
				currentCell.setText("");
				getDataModel().getPlanningDataModel().changeBalanceCell(dummyView, version, priorCell, currentCell, subComponent.getId(), subComponent.getDisplayName(), null, null);
			}
		}
		catch (CellException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses with the application locale's SHORT date style and returns null for text that does
	 * not parse, which callers use as the invalid-date signal.
	 */
	private Date getDateFromString(String dateString)
	{
		Date date = null;
		try
		{
			date = DateFormat.getDateInstance(DateFormat.SHORT, getApplication().getLocale()).parse(dateString);
		}
		catch (ParseException e)
		{
		}
		return date;
	}
	
	/**
	 * The checks run in order: a project filter, the lock, then whether the version-year allows
	 * balance updates (a missing VersionClassYear permits it). The cell must also map to a line
	 * item and a class column, hold no formula and not be on the projects line. Example: a row
	 * beyond the row references gives a null row item and the method returns false.
	 */
	private boolean isCellEditable(int row, int column) throws CellException
	{
		if (suspendUpdates) // if projects are selected, then we do not allow any edits - requires that we reset view to <all> projects
			return false;
		if (getDataModel().isComponentLockedByMe(lock) == false)
			return false;
		//
		// Check whether balances may be updated for the current version-year
		//
		VersionClassYear vcy = getDataModel().getCurrentVersion().getVersionClassYear(fundManagerClass, getDataModel().getCurrentYear());
		if (vcy != null && vcy.isAllowBalancesUpdate() == false)
			return false;
		//
		// Check row and column references for given cell
		//
		Element lineElement = getDataModel().getFundManagerLineElement();
		ElementItem selectedRowItem = null;
		if (row < fundManagerView.getRowReferences().size())	
			selectedRowItem = new ElementItem(lineElement, fundManagerView.getRowReferences().get(row));
		if (selectedRowItem != null && column < fundManagerView.getColumnReferences().size())
		{
			if (lineElement.getElementItems().contains(selectedRowItem) == false)
				return false;
			if (fundManagerClass.getClassColumns().contains(fundManagerView.getColumnReferences().get(column)) == false)
				return false;
			String formula = fundManagerView.getView().getFormula(row, column);
			if (formula.length() > 0)
				return false;
			ElementItem projectsLine = getDataModel().getFundManagerProjectsLine();
			if (selectedRowItem.equals(projectsLine))
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * Shows the cell link dialog for the selected cell and returns the dialog's result
	 */
	private boolean performCellLinkage()
	{
		try
		{
			int row = fundManagerView.getView().getSelStartRow();
			int column = fundManagerView.getView().getSelStartCol();
			CellLink cellLink = findCellLinkAt(row, column);
			if (cellLink == null)
				cellLink = createCellLinkAt(row, column);
			if (cellLink == null)
				return false;
			cellLinkPanel.setCellLink(cellLink);
			return cellLinkPanel.showDialog();
		}
		catch (CellException ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The same probe is matched twice, first with allYearsVersions false and then true, so a
	 * version-year specific link wins over an all-years link on the same cell. Returns null when
	 * neither exists or the cell has no valid reference.
	 */
	private CellLink findCellLinkAt(int row, int column)
	{
		CellLink cellLink = createCellLinkAt(row, column);
		if (cellLink == null)
			return null;
		CellLink existingCellLink = null;
		// Look for the version-year specific link first, then the all year/version link
		cellLink.setAllYearsVersions(false);
		int index = getDataModel().getMapping().getCellLinks().indexOf(cellLink);
		if (index >= 0)
		{
			existingCellLink = getDataModel().getMapping().getCellLinks().get(index);
			return existingCellLink;
		}
		cellLink.setAllYearsVersions(true);
		index = getDataModel().getMapping().getCellLinks().indexOf(cellLink);
		if (index >= 0)
		{
			existingCellLink = getDataModel().getMapping().getCellLinks().get(index);
			return existingCellLink;
		}
		return existingCellLink;
	}
	
	/**
	 * Returns null when the row or column lies beyond the view's references, or when they do not
	 * resolve to an item of the line element or a class column. The model's own line item and
	 * column instances replace the probes. The link is tied to the current fund, the default
	 * project, the current version and year, and the fund manager class.
	 */
	private CellLink createCellLinkAt(int row, int column)
	{
		if (row >= fundManagerView.getRowReferences().size() || column >= fundManagerView.getColumnReferences().size())
			return null;
		//
		// Verify row and column level and get new cell link
		//
		Element lineElement = getDataModel().getFundManagerLineElement();
		ElementItem lineElementItem = new ElementItem(lineElement, fundManagerView.getRowReferences().get(row));
		int index = lineElement.getElementItems().indexOf(lineElementItem);
		if (index < 0)
			return null;
		lineElementItem = lineElement.getElementItems().get(index);
		ClassColumn cc = fundManagerView.getColumnReferences().get(column);
		index = fundManagerClass.getClassColumns().indexOf(cc);
		if (index < 0)
			return null;
		cc = fundManagerClass.getClassColumns().get(index);
		CellLink cellLink = new CellLink();
		cellLink.setFund(currentFund);
		cellLink.setLine(lineElementItem);
		cellLink.setProject(getDataModel().getFundManagerDefaultProject());
		cellLink.setColumn(cc);
		cellLink.setCellClassOutline(fundManagerClass);
		cellLink.setCellVersion(getDataModel().getCurrentVersion());
		cellLink.setCellYear(getDataModel().getCurrentYear());
		return cellLink;
	}
	
	/**
	 * Builds an all-years probe and a version-year specific clone for the cell. When the mapping
	 * holds neither, it returns true at once so the caller's edit can go on. Otherwise it may ask
	 * first, and a declined prompt returns false. The specific link is removed before the
	 * all-years link. With removeBoth false it stops after removing the specific link. Each
	 * removed link is queued once in the deleted list and marks the link panel dirty.
	 */
	private boolean removeCellLinksAt(int row, int column, boolean askRemove, boolean removeBoth)
	{
		CellLink cellLinkAll = createCellLinkAt(row, column);
		if (cellLinkAll == null)
			return false;
		cellLinkAll.setAllYearsVersions(true);
		CellLink cellLinkSpecific = cellLinkAll.clone();
		cellLinkSpecific.setAllYearsVersions(false);
		cellLinkSpecific.setCellVersion(getDataModel().getCurrentVersion());
		cellLinkSpecific.setCellYear(getDataModel().getCurrentYear());
		if (getDataModel().getMapping().getCellLinks().contains(cellLinkAll) == false &&
			getDataModel().getMapping().getCellLinks().contains(cellLinkSpecific) == false)
			return true;
		if (askRemove)
		{
			String message = getApplication().getLocalName("All related cell links will be deleted. Do you want to proceed?");
			// The general warning is replaced by the version-year message only when just the
			// specific link is targeted and one exists.
			if (removeBoth == false)
				if (getDataModel().getMapping().getCellLinks().contains(cellLinkSpecific))
					message = getApplication().getLocalName("Version-Year sepcific cell links will be deleted. Do you want to proceed?");	
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), message, getApplication().getLocalName("Warning"),
				JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION)
				return false;
		}
		if (getDataModel().getMapping().getCellLinks().contains(cellLinkSpecific))
		{
			getDataModel().getMapping().getCellLinks().remove(cellLinkSpecific);
			if (getDataModel().getMapping().getDeletedCellLinks().contains(cellLinkSpecific) == false)
				getDataModel().getMapping().getDeletedCellLinks().add(cellLinkSpecific);
			specificYearVersionCellLinksChanged = true;
			cellLinkPanel.setDirty();
			if (removeBoth == false)
				return true;
		}
		if (getDataModel().getMapping().getCellLinks().contains(cellLinkAll))
		{
			allYearVersionCellLinksChanged = true;
			getDataModel().getMapping().getCellLinks().remove(cellLinkAll);
			if (getDataModel().getMapping().getDeletedCellLinks().contains(cellLinkAll) == false)
				getDataModel().getMapping().getDeletedCellLinks().add(cellLinkAll);
			cellLinkPanel.setDirty();
			return true;
		}
		return false;
	}
	
	/**
	 * Only one export runs at a time. An existing target file is deleted first, and an exception
	 * is thrown if it survives. After confirmation, pending edits are saved without a prompt. The
	 * worker captures the current version, class and year up front, so later selector changes do
	 * not affect the export.
	 */
	public void toExcel() throws Exception
	{
		if (excelDumpExecuting)
		{
			getApplication().Msg("Excel output is currently executing");
			return;
		}
		File file = new FileManager(getApplication()).chooseFile(0, false);
		if (file == null)
		{
			getApplication().setCursorDefault();
			return;
		}
		if (file.exists())
		{
			file.delete();
			if (file.exists())
				throw new Exception("");
		}
		int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(), getApplication().getLocalName("Excel file will be generated in the background and might take some time - continue?") +
			"\n" + getApplication().getLocalName("(Excel file will be launched in Excel when completed)"),
			subComponent.getDisplayName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, subComponent.getImageIcon());
		if (ret != JOptionPane.YES_OPTION)
			return;
		saveData(false);
		new ToExcelSwingWorker(file.getPath(), getDataModel().getCurrentVersion(), fundManagerClass, getDataModel().getCurrentYear()).execute();
	}
	
	/**
	 * Builds the workbook off the event thread, reports progress through publish and process, and
	 * opens the file in done once it has succeeded.
	 */
	private class ToExcelSwingWorker extends SwingWorker<Boolean, String>
	{
		private String path;
		private Version version;
		private ClassOutline co;
		private Year year;
		
		public ToExcelSwingWorker(String path, Version version, ClassOutline co, Year year)
		{
			this.path = path;
			this.version = version;
			this.co = co;
			this.year = year;
		}
		
		/**
		 * Runs on the event thread once the background work ends. The file is launched only when
		 * toExcel returned true, and the busy flag is cleared in every outcome.
		 */
		protected void done()
		{
			getApplication().setMessageBarMessage(" ");
			try
			{
				if (get())
					new FileManager(getApplication()).launchFile(path, false);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			excelDumpExecuting = false;
		}
		
		/**
		 * Shows each published progress text, localized, in the message bar.
		 */
		protected void process(List<String> chunks)
		{
			for (String m : chunks)
			{
				getApplication().setMessageBarMessage(getApplication().getLocalName(m));
			}
		}

		protected Boolean doInBackground() throws Exception
		{
			excelDumpExecuting = true;
			return toExcel(path);
		}
		
		/**
		 * Uses its own FundManagerView and XView, separate from the grid on screen. All funds in
		 * the fund list are loaded in one call, and each fund then gets its own duplicated sheet.
		 * Funds with no data get an empty CellData, so they still get a sheet. The file is written
		 * as XLSX when the path contains ".xlsx" in any case, and in the view's default format
		 * otherwise. Any failure returns false.
		 */
		private boolean toExcel(String path)
		{
			if (path == null)
				return false;
			try
			{
				FundManagerView fmv = new FundManagerView(getApplication(), getDataModel().getModelDataSet());
				XView xview = new XView();
				fmv.setView(xview);
				fmv.initView();
				xview.setShowTabs((short) 1);
				xview.setShowEditBar(true);
				//
				// Load all data first
				// 
				publish("Loading all data...");
				TreeMap<ElementItem, CellData> dataByFund = loadData(fundsComboBox.getVector(), version, co, year);
				// Iterates over a copy of the combo's fund list.
				for (ElementItem fund : new Vector<ElementItem>(fundsComboBox.getVector()))
				{
					String msg = getApplication().getLocalName("Creating excel sheet for") + " " + fund.getMaskedElementItem() + " " + fund.getDescription() + "...";
					publish(msg);
					CellData cellData = dataByFund.get(fund);
					if (cellData == null)
						cellData = new CellData(version, co, year);
					fmv.setCellData(cellData);
					fmv.setFund(fund);
					populateView(fmv, true, getSheetName(fund), null);
				}
				fmv.hideTemplateSheets();
				getApplication().setMessageBarMessage(getApplication().getLocalName("Writing Excel file") + "...");
				if (path.toLowerCase().contains(".xlsx"))
					fmv.getView().writeXLSX(path);
				else
					fmv.getView().write(path);
				getApplication().setMessageBarMessage(" ");
				return true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * Excel sheet names cannot hold / \ * ? [ ], so they become spaces, and the name is cut to 30
	 * characters first. Example: code "F100" with description "Capital/Reserve" gives "F100
	 * Capital Reserve". The replacement keeps the length, so the name never exceeds 30.
	 */
	private String getSheetName(ElementItem fund)
	{
		String msheetName = fund.getMaskedElementItem() + " " + fund.getDescription();
		if (msheetName.length() > 30)
			msheetName = msheetName.substring(0, 30);
		//
		// Remove invalid strings
		//
		char[] tokens = {'/', '\\', '*', '?', '[', ']'};
		for (char c : tokens)
		{
			msheetName = msheetName.replace(c, ' ');
		}
		return msheetName;
	}

	/**
	 * Cache entry for one version, year and fund. Equality ignores cellData, so a record built
	 * with null data can locate its cached twin in dataRecords.
	 */
	private class FundDataRecord
	{
		private Version version;
		private Year year;
		private ElementItem fund;
		private CellData cellData;
		
		FundDataRecord(Version version, Year year, ElementItem fund, CellData cellData)
		{
			this.version = version;
			this.year = year;
			this.fund = fund;
			this.cellData = cellData;
		}
		
		public boolean equals(Object o)
		{
			if (!(o instanceof FundDataRecord))
				return false;
			FundDataRecord in = (FundDataRecord) o;
			return (version.equals(in.version) && 
				year.equals(in.year) &&
				fund.equals(in.fund));
		}
		
		/**
		 * Creates an empty CellData for the fund manager class on first access, so callers never
		 * receive null.
		 */
		public CellData getCellData()
		{
			if (cellData == null)
				cellData = new CellData(version, fundManagerClass, year);
			return cellData;
		}
		
		public void setCellData(CellData cellData)
		{
			this.cellData = cellData;
		}
		
		public Version getVersion()
		{
			return version;
		}
		
		public Year getYear()
		{
			return year;
		}
		
		public ElementItem getFund()
		{
			return fund;
		}
	}
	
	/**
	 * Gatekeeper for grid edits. It cancels edits in read-only cells, validates typed numbers and
	 * dates, opens link and date dialogs on non-left clicks, and handles the Delete key. Each
	 * accepted change sets the transactions dirty flag that createUpdateTransactions depends on.
	 */
	private class ViewEditListener extends MouseAdapter implements StartEditListener, EndEditListener, KeyListener
	{
		private int selectedRow;
		private int selectedColumn;
		
		/**
		 * Records the top-left cell of the first selection range for endEdit and cancels the edit
		 * when that cell is not editable.
		 */
		public void startEdit(StartEditEvent startEditEvent)
		{
			try
			{
				RangeRef rangeRef = fundManagerView.getView().getSelection(0);
				selectedRow = rangeRef.getRow1();
				selectedColumn = rangeRef.getCol1();
				startEditEvent.setCanceled(!isCellEditable(selectedRow, selectedColumn));
			}
			catch (CellException ex)
			{
				ex.printStackTrace();
			}
		}
		
		/**
		 * Columns beyond the view's references are left alone and not marked dirty. In a type 0
		 * column, non-empty input must parse as a double. Typing a value then removes both kinds
		 * of cell link after a prompt, and a declined prompt cancels the edit. Empty input skips
		 * these checks. In a type 4 column, the input must parse as a locale short date or the
		 * edit is cancelled.
		 */
		public void endEdit(EndEditEvent endEditEvent)
		{
			String editString = endEditEvent.getEditString();
			// Exit if not within number of columns
			if (selectedColumn >= fundManagerView.getColumnReferences().size())
				return;
			int columnType = fundManagerView.getColumnReferences().get(selectedColumn).getColType();
			if (columnType == 0 && editString.length() > 0)
			{
				try
				{
					Double.parseDouble(editString);
					if (removeCellLinksAt(selectedRow, selectedColumn, true, true) == false)
					{
						fundManagerView.getView().cancelEdit();
						return;
					}
				}
				catch (NumberFormatException e)
				{
					fundManagerView.getView().cancelEdit();
					getApplication().Msg("A number should be provided in the cell");
					return;
				}
			}
			if (columnType == 4)
			{
				Date date = getDateFromString(editString);
				if (date == null)
				{
					fundManagerView.getView().cancelEdit();
					getApplication().Msg("A date with format MM/DD/YY should be provided in the cell");
					return;
				}
			}
			getDataModel().getPlanningDataModel().setTransactionsDirty(true);
		}
	
		/**
		 * Left clicks are ignored; any other button on an editable cell opens an editor.
		 * isCellEditable returning true also guarantees the column is within the references read
		 * below.
		 */
		public void mouseReleased(MouseEvent e)
		{
			try
			{
				if (e.getButton() == MouseEvent.BUTTON1)
					return;
				int row = fundManagerView.getView().getSelStartRow();
				int column = fundManagerView.getView().getSelStartCol();
				if (!isCellEditable(row, column))
					return;
				int columnType = fundManagerView.getColumnReferences().get(column).getColType();
				// After the link dialog confirms, the link's value for the current version and
				// year is written into the grid. The all-years or specific flag is then set
				// according to the link's kind, so saveData evicts the right cache entries.
				if (columnType == 0)
				{
					if (!performCellLinkage())
						return;
					CellLink cellLink = findCellLinkAt(row, column);
					if (cellLink == null) // this should never happen
						return;
					getApplication().setCursorWait();
					fundManagerView.setCursorWait();
					double cellLinkValue = getDataModel().getCellLinkValue(cellLink, getDataModel().getCurrentVersion(), getDataModel().getCurrentYear());
					fundManagerView.updateCellDataAt(row, column, cellLinkValue);
					getDataModel().getPlanningDataModel().setTransactionsDirty(true);
					if (cellLink.isAllYearsVersions())
						allYearVersionCellLinksChanged = true;
					else
						specificYearVersionCellLinksChanged = true;
					getApplication().setCursorDefault();
					fundManagerView.setCursorDefault();
				}
				if (columnType == 4)
				{
					// The date picker opens at the mouse position, starting from the cell's parsed
					// date, or null when the text does not parse. Choosing a date writes it into
					// the same cell and marks the transactions dirty.
					DatePickerCellEditorPanel datePickerPanel = new DatePickerCellEditorPanel(getApplication())
					{
						public void updateData()
						{
							fundManagerView.setDateAt(row, column, (Date) getData());
							getDataModel().getPlanningDataModel().setTransactionsDirty(true);
						}
					};
					datePickerPanel.setData(getDateFromString(fundManagerView.getView().getEntry(row, column)));
					DialogCellEditor cellEditor = new DialogCellEditor(getApplication(), datePickerPanel);
					cellEditor.getEditorComponent().showDialog(e.getXOnScreen(), e.getYOnScreen());
				}
			}
			catch (CellException ex)
			{
				ex.printStackTrace();
			}
		}
		
		public void keyTyped(KeyEvent e)
		{
		}

		/**
		 * Only Delete is handled. A non-editable cell beeps. In a type 0 column only a
		 * version-year specific link is removed, after a prompt, and a declined prompt blocks the
		 * delete. If a link still applies afterwards, such as a remaining all-years link, the cell
		 * is refilled with that link's value instead of being cleared.
		 */
		public void keyPressed(KeyEvent e)
		{
			if (e.getKeyCode() != KeyEvent.VK_DELETE) // Handle only delete key
				return;
			boolean allowDelete;
			try
			{
				allowDelete = true;
				RangeRef rangeRef = fundManagerView.getView().getSelection(0);
				selectedRow = rangeRef.getRow1();
				selectedColumn = rangeRef.getCol1();
				if (!isCellEditable(selectedRow, selectedColumn))
				{
					Toolkit.getDefaultToolkit().beep();
					allowDelete = false;
				}
				if (allowDelete && fundManagerView.getColumnReferences().get(selectedColumn).getColType() == 0)
					if (removeCellLinksAt(selectedRow, selectedColumn, true, false) == false)
						allowDelete = false;
				if (allowDelete)
				{
					int row = fundManagerView.getView().getSelStartRow();
					int column = fundManagerView.getView().getSelStartCol();
					CellLink cellLink = findCellLinkAt(row, column);
					if (cellLink != null)
					{
						getApplication().setCursorWait();
						fundManagerView.setCursorWait();
						double cellLinkValue = getDataModel().getCellLinkValue(cellLink, getDataModel().getCurrentVersion(), getDataModel().getCurrentYear());
						fundManagerView.updateCellDataAt(row, column, cellLinkValue);
						getDataModel().getPlanningDataModel().setTransactionsDirty(true);
						getApplication().setCursorDefault();
						fundManagerView.setCursorDefault();
					}
					else
						fundManagerView.getView().editClear((short) 2);
					getDataModel().getPlanningDataModel().setTransactionsDirty(true);
				}
			}
			 catch (CellException ex)
			{
				ex.printStackTrace();
			}			
		}

		public void keyReleased(KeyEvent e)
		{
		}
	}
}
