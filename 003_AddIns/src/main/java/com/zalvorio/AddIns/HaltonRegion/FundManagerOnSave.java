/*
 * Turns fund manager formula results into capital class cells and imports them, either after a
 * view save or as a scheduled routine. Both entry points lead to process, which under one static
 * lock picks a source (fund manager save, capital save or full run). It builds a map from
 * (project, fund) pairs to formula cell data through a FundManagerView, converts those cells to
 * capital class keys, and passes them, with existing capital cells for the same funds, to
 * updateCapitalKeys. That method stages everything under the "FundManager" staging name with a
 * random run id, commits, creates missing composite categories, imports the staged rows and
 * records the outcome on a process record.
 */
package com.zalvorio.AddIns.HaltonRegion;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.FundManagerView;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.OperationsUtilities;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnSaveServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Serves both as a view on-save hook and as an add-in routine; it keeps no instance state, so
 * instances share only the two static fields.
 */
public class FundManagerOnSave implements AddInViewOnSaveServer, AddInRoutineServer
{
	/**
	 * Static, so process runs one call at a time across all instances: two saves, or a save and a
	 * scheduled run, wait for each other.
	 */
	private final static Object lock = new Object();
	/**
	 * Fund ids, as category item ids, that this add-in acts on: funds from saved keys and from a
	 * full run are dropped unless listed here, and each id becomes the prefix of its capital
	 * categories, as in F.C for fund F and category C.
	 */
	private static List<String> fundIds = Arrays.asList(new String[] {"59522"});

	/**
	 * Does nothing before the save. After it, the edited keys go to process with source 0, which
	 * process re-derives from the class. The boolean result and the fresh messages buffer are both
	 * discarded, so 2 is returned whatever happens.
	 */
	@Override
	public int processOnSave(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, List<CellKey> keys, boolean beforeSave)
	{
		if(beforeSave)
			return 0;

		process(application, connection, session, 0, version, co, year, keys, null, new StringBuffer());

		return 2;
	}

	/**
	 * Scheduled entry point: forces source 2, which covers every eligible listed fund. It takes
	 * version, class and year from the routine's VersionClassYear, passes no keys, and reports
	 * through the caller's process record and messages.
	 */
	@Override
	public boolean processRoutine(Application application, DBConnection connection, Session session, AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord)
	{
		return process(application, connection, session, 2, addInRoutine.getVersionClassYear().getVersion(),
			addInRoutine.getVersionClassYear().getClassOutline(), addInRoutine.getVersionClassYear().getYear(), new ArrayList<CellKey>(), processRecord, messages);
	}

	/**
	 * sourceIn 0 means decide from the class and 2 means a full run. Returns true with no work
	 * when the class is neither the fund manager nor the capital class, false after any exception,
	 * and otherwise whatever updateCapitalKeys returns.
	 */
	private boolean process(Application application, DBConnection connection, Session session, int sourceIn, Version version, ClassOutline co, Year year, List<CellKey> keys, ProcessRecord processRecordIn, StringBuffer messages)
	{
		synchronized(lock)
		{
			ProcessRecord processRecord = processRecordIn;
			try 
			{
				ModelDataSet modelDataSet = application.getCapitalPlanDataSource().getModelDataSet(application, connection, session, Locale.getDefault(), false, false);
				CoreDatasource ds = application.getCoreDataSource();

				// Category items serve three uses: getCapitalKeys maps fund manager lines onto
				// them, getFMCapitalKeysFM finds a fund's capital categories among them by prefix,
				// and in a full run they are the candidate funds.
				List<ElementItem> categories = ds.getElementItems(application, connection, modelDataSet.getCategoryElement().cloneStripped(), session.getUser(), false, true, 99).getAllElementItems();

				int source = sourceIn;
				// Example: a save on the capital class gives 1; a save on any other class gives
				// -1, which reaches the final else branch and returns true.
				if(source == 0)
					source = co.equals(modelDataSet.getFundManagerClass()) ? 0 : (co.equals(modelDataSet.getCapitalClass()) ? 1 : -1);
	
				TreeMap<Pair<ElementItem,ElementItem>, CellData> formulaData = new TreeMap<Pair<ElementItem,ElementItem>, CellData>();
				// Filled by the FM and CP builders with capital cells already stored for the
				// affected funds; these are staged together with the newly converted keys.
				List<CellKey> allRelatedCapitalKeys = new ArrayList<CellKey>();

				if(source == 0)
					formulaData = getProjectFormulaDataFM(application, connection, session, version, co, year, keys, modelDataSet, categories, allRelatedCapitalKeys);
				else if(source == 1)
					formulaData = getProjectFormulaDataCP(application, connection, session, version, co, year, keys, modelDataSet, categories, allRelatedCapitalKeys);
				else if(source == 2)
					formulaData = getProjectFormulaDataAll(application, connection, session, version, co, year, modelDataSet, categories, allRelatedCapitalKeys);
				else
					return true;

				List<CellKey> capitalKeys = getCapitalKeys(modelDataSet, formulaData, categories);

				// On-save calls arrive without a record, so one is created here and registered
				// with the monitor. Because this happens only after the data is built, a failure
				// before this point leaves no record to mark as failed.
				if(processRecord == null)
				{
					Translator translator = new Translator(application, Locale.getDefault());
					AddInRoutine addInRoutine = new AddInRoutine("Fund Manager OnSave");
					processRecord = ProcessMonitorUtilities.createProcessRecord(application, session, addInRoutine, translator, translator.getLocalName("Started"));
					application.getProcessMonitor().updateProcessRecord(processRecord, true);
				}

				return updateCapitalKeys(application, connection, session, version, year, modelDataSet, capitalKeys, allRelatedCapitalKeys, processRecord, messages);
			 }
			catch(Exception ex)
			{
				String message = "FundManagerOnSave addin failed";
				messages.setLength(0);
				messages.append(message);
				application.log(message);
				application.log(ex);
				application.appendDispatchMessage(message);
				application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
				if(processRecord != null)
				{
					try
					{
						Translator translator = new Translator(application, Locale.getDefault());
						ProcessMonitorUtilities.addMessagesToProcessRecord(new StringBuffer(message), processRecord);
						ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
					}
					catch(Exception e)
					{
						application.log(e);
					}
				}
				return false;
			}
		}
	}

	/**
	 * Capital class save: keeps the listed fund ids found in the saved keys, narrows them to the
	 * funds the view deems eligible, and builds formula data only for projects found both in the
	 * saved keys and in each fund's view. It returns an empty map as soon as funds, eligible funds
	 * or projects are empty, leaving allRelatedKeys untouched.
	 */
	private TreeMap<Pair<ElementItem,ElementItem>, CellData> getProjectFormulaDataCP(Application application, DBConnection connection, Session session, Version version, ClassOutline capitalClass, Year year, List<CellKey> keys, ModelDataSet modelDataSet, List<ElementItem> categories, List<CellKey> allRelatedKeys) throws Exception
	{
		Vector<ElementItem> funds = getFundsFromKeys(keys, modelDataSet);
		if(funds.isEmpty())
			return new TreeMap<Pair<ElementItem,ElementItem>, CellData>();

		// get the fund manager view
		Translator translator = new Translator(application, Locale.getDefault());
		FundManagerView fundManagerView = new FundManagerView(translator, modelDataSet);
		fundManagerView.createTemplateList();
		Vector<ElementItem> eligibleFunds = fundManagerView.getEligibleFunds(new Vector<ElementItem>(funds));
		if(eligibleFunds.isEmpty())
			return new TreeMap<Pair<ElementItem,ElementItem>, CellData>();

		Vector<ElementItem> projects = getProjectsFromKeys(keys, modelDataSet);
		if(projects.isEmpty())
			return new TreeMap<Pair<ElementItem,ElementItem>, CellData>();

		// Get the FM capital keys (only for the eligible funds, so ineligible funds are not included in this list)
		allRelatedKeys.addAll(getFMCapitalKeysCP(application, connection, session, modelDataSet.getCategoryElement(), version, capitalClass, year, projects, eligibleFunds));

		CoreDatasource ds = application.getCoreDataSource();
		ClassOutline fmClass = modelDataSet.getFundManagerClass();
		// Formula recalculation on virtual data is switched off only for this read. The flag lives
		// on the class object, so its previous value is put back right after.
		boolean recalc = fmClass.isRecalcFormulasInVirtualData();
		fmClass.setRecalcFormulasInVirtualData(false);
		CellData cellData = ds.getCellData(application, connection, session, version, fmClass, year, eligibleFunds, false, false, false, false, true);
		fmClass.setRecalcFormulasInVirtualData(recalc);
		TreeMap<Pair<ElementItem,ElementItem>, CellData> formulaData = new TreeMap<Pair<ElementItem,ElementItem>, CellData>();
		// One cell data set, read for all eligible funds, feeds the view; each loop pass switches
		// the fund and rebuilds the view's template and data from it.
		fundManagerView.setCellData(cellData);
		for(ElementItem fund : eligibleFunds)
		{
			fundManagerView.setFund(fund);
			fundManagerView.initView();
			fundManagerView.prepareTemplate(year);
			fundManagerView.populateData();

			// The copy keeps retainAll from trimming the view's own project list; what is left are
			// the projects both under this fund in the view and in the saved keys.
			List<ElementItem> eligibleProjects = new ArrayList<ElementItem>(fundManagerView.getProjects());
			eligibleProjects.retainAll(projects);
			for(ElementItem project : eligibleProjects)
			{
				CellData projectData = getProjectFormulaData(fundManagerView, version, fmClass, year, project);
				// getCapitalKeys reads the pair's first entry as the project and its second as the
				// fund.
				formulaData.put(new Pair(project, fund), projectData);
			}
		}

		return formulaData;
	}

	/**
	 * Fund manager save: cell data is read for every listed fund found in the keys, but only the
	 * first of them drives the view. Related keys are the stored capital cells for categories
	 * whose id starts with that fund's id and a dot. Every project in the fund's view gets formula
	 * data, not only the projects in the saved keys.
	 */
	private TreeMap<Pair<ElementItem,ElementItem>, CellData> getProjectFormulaDataFM(Application application, DBConnection connection, Session session, Version version, ClassOutline fmClass, Year year, List<CellKey> keys, ModelDataSet modelDataSet, List<ElementItem> categories, List<CellKey> allRelatedKeys) throws Exception
	{
		Vector<ElementItem> funds = getFundsFromKeys(keys, modelDataSet);
		if(funds.isEmpty())
			return new TreeMap<Pair<ElementItem,ElementItem>, CellData>();

		// Funds after the first, in first-seen key order, are ignored from here on.
		ElementItem fund = funds.get(0);

		CoreDatasource ds = application.getCoreDataSource();
		boolean recalc = fmClass.isRecalcFormulasInVirtualData();
		fmClass.setRecalcFormulasInVirtualData(false);
		CellData cellData = ds.getCellData(application, connection, session, version, fmClass, year, funds, false, false, false, false, true);
		fmClass.setRecalcFormulasInVirtualData(recalc);

		// Get the FM capital keys
		allRelatedKeys.addAll(getFMCapitalKeysFM(application, connection, session, version, modelDataSet.getCapitalClass(), year, fund, categories));

		// get the fund manager view
		Translator translator = new Translator(application, Locale.getDefault());
		FundManagerView fundManagerView = new FundManagerView(translator, modelDataSet);
		fundManagerView.createTemplateList();

		fundManagerView.setCellData(cellData);
		fundManagerView.setFund(fund);
		fundManagerView.initView();
		fundManagerView.prepareTemplate(year);
		fundManagerView.populateData();
		TreeMap<Pair<ElementItem,ElementItem>, CellData> formulaData = new TreeMap<Pair<ElementItem,ElementItem>, CellData>();

		for(ElementItem project : fundManagerView.getProjects())
		{
			CellData projectData = getProjectFormulaData(fundManagerView, version, fmClass, year, project);
			formulaData.put(new Pair(project, fund), projectData);
		}

		return formulaData;
	}

	/**
	 * Full run: the candidate funds are all category items, narrowed first by the view's
	 * eligibility test and then to fundIds, and the projects are all project items. Unlike the
	 * other two builders it adds nothing to allRelatedKeys, so only the converted keys are staged.
	 */
	private TreeMap<Pair<ElementItem,ElementItem>, CellData> getProjectFormulaDataAll(Application application, DBConnection connection, Session session, Version version, ClassOutline co, Year year, ModelDataSet modelDataSet, List<ElementItem> categories, List<CellKey> allRelatedKeys) throws Exception
	{
		if(categories.isEmpty())
			return new TreeMap<Pair<ElementItem,ElementItem>, CellData>();

		// get the fund manager view
		Translator translator = new Translator(application, Locale.getDefault());
		FundManagerView fundManagerView = new FundManagerView(translator, modelDataSet);
		fundManagerView.createTemplateList();
		Vector<ElementItem> eligibleFunds = fundManagerView.getEligibleFunds(new Vector<ElementItem>(categories));

		// remove non halton funds
		for(ElementItem fund : new ArrayList<ElementItem>(eligibleFunds))
		{
			if(fundIds.contains(fund.getElementItem()))
				continue;
			eligibleFunds.remove(fund);
		}

		if(eligibleFunds.isEmpty())
			return new TreeMap<Pair<ElementItem,ElementItem>, CellData>();

		CoreDatasource ds = application.getCoreDataSource();
		List<ElementItem> projects = ds.getElementItems(application, connection, modelDataSet.getProjectElement().cloneStripped(), session.getUser(), false, true, 99).getAllElementItems();
		if(projects.isEmpty())
			return new TreeMap<Pair<ElementItem,ElementItem>, CellData>();

		ClassOutline fmClass = modelDataSet.getFundManagerClass();
		boolean recalc = fmClass.isRecalcFormulasInVirtualData();
		fmClass.setRecalcFormulasInVirtualData(false);
		CellData cellData = ds.getCellData(application, connection, session, version, fmClass, year, eligibleFunds, false, false, false, false, true);
		fmClass.setRecalcFormulasInVirtualData(recalc);
		TreeMap<Pair<ElementItem,ElementItem>, CellData> formulaData = new TreeMap<Pair<ElementItem,ElementItem>, CellData>();
		fundManagerView.setCellData(cellData);
		for(ElementItem fund : eligibleFunds)
		{
			fundManagerView.setFund(fund);
			fundManagerView.initView();
			fundManagerView.prepareTemplate(year);
			fundManagerView.populateData();

			List<ElementItem> eligibleProjects = new ArrayList<ElementItem>(fundManagerView.getProjects());
			eligibleProjects.retainAll(projects);
			for(ElementItem project : eligibleProjects)
			{
				CellData projectData = getProjectFormulaData(fundManagerView, version, fmClass, year, project);
				formulaData.put(new Pair(project, fund), projectData);
			}
		}

		return formulaData;
	}

	/**
	 * Reworks a view that already holds cell data, a fund and that fund's template for one
	 * project, then captures the formula cells it generates as fund manager class cells for the
	 * given version and year. clearProjectData runs before the project-level template and data are
	 * prepared.
	 */
	private CellData getProjectFormulaData(FundManagerView fundManagerView, Version version, ClassOutline co, Year year, ElementItem project) throws Exception
	{
		fundManagerView.clearProjectData();
		fundManagerView.prepareTemplate(year, false, "", project);
		fundManagerView.populateData(project);
		CellData projectData = new CellData(version, co, year);
		fundManagerView.generateFormulaCellData(projectData);
		projectData.updateElementItemsFromKeys();

		return projectData;
	}

	/**
	 * Collects distinct fund items from each key's category segment, keeping only ids in fundIds
	 * and skipping keys without that segment. The order of first appearance decides which fund
	 * getProjectFormulaDataFM uses.
	 */
	private Vector<ElementItem> getFundsFromKeys(List<CellKey> keys, ModelDataSet modelDataSet) throws Exception
	{
		Element fundElement = modelDataSet.getCategoryElement();
		Vector<ElementItem> funds = new Vector<ElementItem>();
		for(CellKey key : keys)
		{
			ElementItem fund = key.getKeySegmentItem(fundElement);
			if(fund == null || funds.contains(fund))
				continue;
			if(fundIds.contains(fund.getElementItem()))
			{
				funds.add(fund);
			}
		}

		return funds;
	}

	/**
	 * Distinct project items from each key's project segment, in first-seen order; keys without
	 * one are skipped.
	 */
	private Vector<ElementItem> getProjectsFromKeys(List<CellKey> keys, ModelDataSet modelDataSet) throws Exception
	{
		Element projectElement = modelDataSet.getProjectElement();
		Vector<ElementItem> projects = new Vector<ElementItem>();
		for(CellKey key : keys)
		{
			ElementItem project = key.getKeySegmentItem(projectElement);
			if(project == null || projects.contains(project))
				continue;
			projects.add(project);
		}

		return projects;
	}

	/**
	 * Converts every formula cell into a capital key. A line is matched to a category by building
	 * an item on the category element with the line's id and looking it up in categories; lines
	 * with no such category are dropped. Example: line C under fund F becomes capital category
	 * F.C.
	 */
	private List<CellKey> getCapitalKeys(ModelDataSet modelDataSet, TreeMap<Pair<ElementItem,ElementItem>, CellData> formulaData, List<ElementItem> categories) throws Exception
	{
		if(formulaData.isEmpty())
			return new ArrayList<CellKey>();

		Element categoryElement = modelDataSet.getCategoryElement();
		Element lineElement = modelDataSet.getMapping().getFundMangerLineElement(modelDataSet.getClasses());
		List<CellKey> capitalKeys = new ArrayList<CellKey>();
		for(Pair<ElementItem,ElementItem> projectFund : formulaData.keySet())
		{
			for(CellKey key : formulaData.get(projectFund).getCellKeysList())
			{
				ElementItem line = key.getKeySegmentItem(lineElement);
				int i = categories.indexOf(new ElementItem(categoryElement, line.getElementItem()));
				if(i < 0)
					continue;

				ElementItem category = categories.get(i);
				CellKey capitalKey = toCapitalKey(modelDataSet, key, projectFund.getFirstEntry(), projectFund.getSecondEntry(), category);
				capitalKeys.add(capitalKey);
			}
		}

		return capitalKeys;
	}

	/**
	 * Builds a capital class key for the fund manager key's version and year with two segments:
	 * the project, and a stripped clone of the category whose id becomes fundId.categoryId. Cells
	 * are copied with their column remapped from the fund manager column to the mapped capital
	 * column.
	 */
	private CellKey toCapitalKey(ModelDataSet modelDataSet, CellKey fmKey, ElementItem project, ElementItem fund, ElementItem category) throws Exception
	{
		ClassOutline capitalClass = modelDataSet.getCapitalClass();
		CellKey cellKey = new CellKey(fmKey.getVersion(), capitalClass, fmKey.getYear(), "");
		cellKey.addKeySegmentItem(project, capitalClass);
		ElementItem fundCategory = category.cloneStripped();
		fundCategory.setElementItem(fund.getElementItem() + "." + fundCategory.getElementItem());
		cellKey.addKeySegmentItem(fundCategory, capitalClass);
		cellKey.updateKeyIdFromItems();

		for(Cell fmCell : fmKey.getCellItemBalance().getCells())
		{
			Cell cpCell = fmCell.clone(cellKey.getCellItemBalance());
			ClassColumn fmCol = new ClassColumn(fmKey.getClassOutline(), "", fmCell.getPhysicalColNo());
			ClassColumn cpCol = modelDataSet.getMapping().getCPMappingColumn(fmCol);
			// A fund manager column with no capital mapping is left out of the capital key.
			if(cpCol == null)
				continue;
			cpCell.setPhysicalColNo(cpCol.getPhysicalColNo());
			cellKey.getCellItemBalance().addCell(cpCell);
		}

		return cellKey;
	}

	/**
	 * Writes the capital keys and the related keys to the capital class through the staging table
	 * and reports on processRecord, which must be non-null here. When both lists are empty it
	 * records "No data to process" and returns true without touching the database.
	 */
	private boolean updateCapitalKeys(Application application, DBConnection connection, Session session, Version version, Year year, ModelDataSet modelDataSet, List<CellKey> capitalKeys, List<CellKey> relatedKeys, ProcessRecord processRecord, StringBuffer messages) throws Exception
	{
		Translator translator = new Translator(application, Locale.getDefault());
		CoreDatasource ds = application.getCoreDataSource();
		if(capitalKeys.isEmpty() && relatedKeys.isEmpty())
		{
			ProcessMonitorUtilities.addMessagesToProcessRecord(new StringBuffer("No data to process"), processRecord);
			ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Successful");
			return true;
		}

		// Create cellData
		ClassOutline capitalClass = modelDataSet.getCapitalClass();
		CellData cellData = new CellData(version, capitalClass, year);
		cellData.addCellKeys(capitalKeys);

		VersionClassYear vcy = new VersionClassYear(version, capitalClass, year);
		cellData.addCellKeys(relatedKeys);

		// Random run id in 0..99999 that tags this run's rows in the FundManager staging table;
		// the same id is used for the insert, the import and the clearing.
		int runId = (int)(Math.random() * 100000.0);
		// The staging insert runs in one transaction. On failure it is rolled back, auto-commit
		// restored and the rows under this run id cleared before Failed is recorded; on success it
		// is committed before the import runs.
		connection.setAutoCommit(false);
		boolean ret = OperationsUtilities.insertDataIntoStaging(application, connection, "FundManager", runId, cellData, vcy);
		if(!ret)
		{
			connection.rollback();
			connection.setAutoCommit(true);
			OperationsUtilities.clearStagingTable(application, connection, "FundManager", runId);
			ProcessMonitorUtilities.addMessagesToProcessRecord(new StringBuffer("Insert data into staging failed"), processRecord);
			ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
			messages.setLength(0);
			messages.append("Insert data into staging failed");
			return false;
		}
		connection.commit();
		connection.setAutoCommit(true);

		// Composite categories built in toCapitalKey, such as F.C, may not exist yet, so any
		// missing ones are created before the import.
		Element categoryElement = modelDataSet.getCategoryElement();
		for(ElementItem category : cellData.getElementItemsList())
		{
			if(category.getElement().equals(categoryElement) && !ds.isElementItemExisting(application, connection, category))
				ds.updateElementItem(application, connection, category, session.getUser(), true);
		}

		// The import writes into messages, which are then copied to the record and dispatched; the
		// staging rows are cleared whether the import returns true or false.
		ret = OperationsUtilities.importStagingData(application, connection, session.getUser(), vcy, "FundManager", runId, 1, messages, Locale.getDefault(), processRecord, false);
		OperationsUtilities.clearStagingTable(application, connection, "FundManager", runId);
		ProcessMonitorUtilities.addMessagesToProcessRecord(messages, processRecord);
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, ret ? "Successful" : "Failed");
		application.appendDispatchMessage(messages.toString());

		return ret;
	}

	/**
	 * Selects categories whose id starts with the fund id and a dot, such as F.C for fund F, and
	 * reads the capital cells stored for them.
	 */
	private List<CellKey> getFMCapitalKeysFM(Application application, DBConnection connection, Session session, Version version, ClassOutline capitalClass, Year year, ElementItem fund, List<ElementItem> categories) throws Exception
	{
		Vector<ElementItem> fmCategories = new Vector<ElementItem>();
		for(ElementItem category : categories)
		{
			if(!category.getElementItem().startsWith(fund.getElementItem() + "."))
				continue;
			fmCategories.add(category);
		}

		CoreDatasource ds = application.getCoreDataSource();
		CellData cellData = ds.getCellDataBase(application, connection, session, version, capitalClass, year, fmCategories, false, false, true, false, true);

		return new ArrayList<CellKey>(cellData.getCellKeysList());
	}

	/**
	 * Reads the capital cells stored for the given projects and keeps those whose category id
	 * starts with any listed fund id and a dot. The break stops a key from being added twice when
	 * it matches more than one fund.
	 */
	private List<CellKey> getFMCapitalKeysCP(Application application, DBConnection connection, Session session, Element categoryElement, Version version, ClassOutline capitalClass, Year year, Vector<ElementItem> projects, Vector<ElementItem> funds) throws Exception
	{
		CoreDatasource ds = application.getCoreDataSource();
		CellData cellData = ds.getCellDataBase(application, connection, session, version, capitalClass, year, projects, false, false, true, false, true);
		List<CellKey> keys = new ArrayList<CellKey>();
		for(CellKey key : cellData.getCellKeysList())
		{
			for(ElementItem fund : funds)
			{
				ElementItem category = key.getKeySegmentItem(categoryElement);
				if(category == null || !category.getElementItem().startsWith(fund.getElementItem() + "."))
					continue;

				keys.add(key);
				break;
			}
		}

		return keys;
	}


	/**
	 * These three parameter hooks are empty; the routine takes its inputs only from the
	 * AddInRoutine's VersionClassYear.
	 */
	@Override
	public void retrieveStaticParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine)
	{
	}
	
	@Override
	public void saveStaticParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine)
	{
	}

	@Override
	public void saveRunTimeParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine, int runId)
	{
	}

}
