/*
 * Loads and saves the server-side Capital Plan model: mapping, users, priorities, attributes,
 * chart, report parameters, rollover settings, description templates and projects. Each part is
 * read from named database statements into client data objects and written back by delete and
 * reinsert. getModelDataSet loads the parts in dependency order, because later loaders resolve ids
 * against the classes, versions, years and mapping loaded before them, and it keeps a clone in the
 * session cache under "capital"/"model". The update methods patch that cache as they write, and
 * each section writer in this class returns early unless its section is flagged changed. The other
 * public methods load one project's details, copy or rename a project by re-keying its cell data,
 * run a rollover, and merge project figures and cell-link values into Fund Manager cell data.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLinkRange;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.FundManagerView;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.FundTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Chart;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplates;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priorities;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.DocumentLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.FundRanking;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectEvent;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectEvents;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectGalleryInfo;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectImage;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectTask;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectTasks;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjects;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ReportSection;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalPlanUser;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Users;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.ColumnRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Rollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.GenericProcessMonitor;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.awt.Color;
import java.awt.Font;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Every member is static and takes the application and an open connection, and most also take the
 * session. Statement results are read through DBRow fields by position, so the field order each
 * method expects must match the columns its named statement returns.
 */
public class AdministrationMethods
{
	/**
	 * Gets the Capital Plan model data set, from the session cache where available
	 * @param reloadProjectList if true and the data set is cached, the project list and rollover are reloaded into the cached data set
	 */
	public static ModelDataSet getModelDataSet(Application application, DBConnection connection, Session session, Locale locale, boolean descriptions, 
		boolean reloadProjectList) throws Exception
		{
		// The cached item is looked up under the "capital"/"model" keys. A null result means
		// nothing is cached for this session, and the full load below runs.
		ModelDataSet modelDataSet = (ModelDataSet)application.getSessionManager().getCachedItem(session, "capital", "model", new ModelDataSet());
		
		if(modelDataSet != null)
			{
			// On the cached path only the projects and the rollover are refreshed. The rollover is
			// read after the projects because getCapitalProjects stores the reloaded project
			// element into the mapping, and getRollover then reads it from there.
			if(reloadProjectList)
				{
				// Templates are passed as null here, so stored template ids are kept as they are
				// rather than checked against the known templates. The descriptions flag is passed
				// through unchanged on both paths.
				CapitalProjects capitalProjects = getCapitalProjects(application, connection, session, locale, modelDataSet.getMapping(), modelDataSet.getClasses(),
					modelDataSet.getYears(), null, descriptions);
				modelDataSet.setCapitalProjects(capitalProjects);
					
				CapitalRollover rollover = getRollover(application, connection, modelDataSet.getMapping(), modelDataSet.getClasses(),
					modelDataSet.getAttributes().getAttributes());
				modelDataSet.setRollover(rollover);
				}
				
			return(modelDataSet);			
			}
		
		modelDataSet = new ModelDataSet();
		
		CoreDatasource cds = application.getCoreDataSource();
		
		User user = session.getUser();

		// Viewable and non-viewable classes go into one list, so every later indexOf lookup by
		// class id can resolve either kind.
		ClassSet classSet = cds.getClasses(application, connection, user);
		modelDataSet.getClasses().addAll(classSet.getClasses());
		modelDataSet.getClasses().addAll(classSet.getNonViewableClasses());
		
		
		// get security access for key elements
		for(ClassOutline co : modelDataSet.getClasses())
			{
			for(Element element : co.getKeyElements())
				{
				// The key element in the class outline and the matching entry in getElementsForKey
				// are distinct objects that are paired by equality. The security record is moved
				// onto the outline's element and re-pointed at it. Elements with no match keep
				// whatever security they already had.
				int i = classSet.getElementsForKey().indexOf(element);
				if(i < 0)
					continue;
				
				ObjectSecurity os = classSet.getElementsForKey().get(i).getSecurityAccess();
				os.setSecurable(element);				
				element.setSecurityAccess(os);
				}
			}
		
		// Versions are loaded after classes because getVersions receives the class set. As with
		// classes, non-viewable versions are merged into the same list.
		VersionSet versionSet = cds.getVersions(application, connection, user, classSet);
		modelDataSet.getVersions().addAll(versionSet.getVersions());
		modelDataSet.getVersions().addAll(versionSet.getNonViewableVersions());
		modelDataSet.setVersionSet(versionSet);
		
		Vector<Year> years = cds.getAllYears(application, connection, session.getUser(), true, false);
		modelDataSet.getYears().addAll(years);		

		// Add-ins and workflow contexts must be loaded before getMapping. The UI and server add-in
		// lists and the contexts passed to it are read back from the data set once these setters
		// have run.
		Vector<AddIn> addIns = application.getCoreDataSource().getAddinList(application, connection, user, 99);
		modelDataSet.setAddIns(addIns);
		
		Vector<WorkflowContext> contexts = application.getCoreDataSource().getWorkflowParams(application, connection, user).getContexts();
		modelDataSet.setWorkflowContexts(contexts);
		
		List<FreeFormReport> reports = application.getCoreDataSource().getFreeFormReportsList(application, connection, session, locale, 1);
		modelDataSet.setReports(reports);
		
		Users users = getUsers(application, connection, user);
		modelDataSet.setUsers(users);
		
		// The mapping is the hub for the loads that follow. Chart, projects and rollover receive
		// it directly, and the project element and capital class read from the data set for
		// attributes and report parameters are only read after it has been set.
		Mapping mapping = getMapping(application, connection, modelDataSet.getClasses(), modelDataSet.getVersions(), modelDataSet.getYears(), modelDataSet.getWorkflowContexts(),
			 modelDataSet.getAddInsUI(), modelDataSet.getAddInsServer());
		modelDataSet.setMapping(mapping);
		
		// Templates are loaded before projects so that getCapitalProjects can replace any stored
		// template id it does not recognise with "<Default>".
		DescriptionTemplates descriptionTemplates = getDescriptionTemplates(application, connection);
		modelDataSet.setDescriptionTemplates(descriptionTemplates);
		
		Priorities priorities = getPriorities(application, connection);
		modelDataSet.setPriorities(priorities);
		
		Attributes attributes = getAttributes(application, connection, locale, modelDataSet.getProjectElement(), modelDataSet.getCapitalClass());
		modelDataSet.setAttributes(attributes);
		
		Chart chart = getChart(application, connection, mapping, modelDataSet.getClasses());
		modelDataSet.setChart(chart);
		
		ProjectDetailsReportParams params = getProjectDetailsReportParams(application, connection, modelDataSet.getCapitalClass());
		modelDataSet.setProjectDetailsReportParams(params);

		CapitalProjects capitalProjects = getCapitalProjects(application, connection, session, locale, mapping, modelDataSet.getClasses(),
			modelDataSet.getYears(), descriptionTemplates, descriptions);
		modelDataSet.setCapitalProjects(capitalProjects);

		// Rollover needs the attribute list, because stored attribute filters are matched against
		// it. It also needs the project element that getCapitalProjects has just stored in the
		// mapping.
		CapitalRollover rollover = getRollover(application, connection, mapping, modelDataSet.getClasses(), attributes.getAttributes());
		modelDataSet.setRollover(rollover);

		// The cache receives the result of clone(), not the instance returned to the caller. The
		// update methods later write each saved section into the cached object explicitly.
		application.getSessionManager().addCachedItem(session, "capital", "model", modelDataSet.clone());
		
		return(modelDataSet);
		}
	
	/**
	 * Gets the Fund Manager and Cell Link mappings list
	 */
	public static Mapping getMapping(Application application, DBConnection connection, List<ClassOutline> classes, List<Version> versions, List<Year> years, 
		List<WorkflowContext> contexts, List<AddIn> uiAddIns, List<AddIn> serverAddIns) throws Exception 
		{
		// Mapping starts with its own defaults. If CP_MAPPING_GET returns no row, those defaults
		// stay, and the later sections still run against them.
		Mapping mapping = new Mapping();
		
		// Get the mapping rows
		DBStatement stmt = connection.createStatement(0, "CP_MAPPING_GET");
		DBResults results = stmt.execute();
		
		// Every section below uses this same loop guard and reads only result set 0. If several
		// mapping rows come back, each overwrites the settings of the previous one, so the last
		// row wins.
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			// Each id becomes a bare object, which is swapped for the loaded instance when indexOf
			// finds an equal one. When nothing matches, the bare object is kept, so the mapping
			// can hold ids for classes or elements that were not loaded.
			ClassOutline capitalClass = new ClassOutline(row.getField(0).getSData());
			int i = classes.indexOf(capitalClass);
			if(i >= 0)
				capitalClass = classes.get(i);
			mapping.setTargetClass(capitalClass);			
			
			Element projectElement = new Element(row.getField(1).getSData());
			// The project and category elements are looked up among the capital class's key
			// elements. This only finds real elements once capitalClass has been resolved above.
			i = capitalClass.getKeyElements().indexOf(projectElement);
			if(i >= 0)
				projectElement = capitalClass.getKeyElements().get(i);
			mapping.setProjectElement(projectElement);
			
			Element categoryElement = new Element(row.getField(2).getSData());
			i = capitalClass.getKeyElements().indexOf(categoryElement);
			if(i >= 0)
				categoryElement = capitalClass.getKeyElements().get(i);
			mapping.setCategoryElement(categoryElement);
			
			// Fields 3 to 22 fill the mapping's flags and objects one after another. updateMapping
			// writes them back in the same positions.
			mapping.setExcludeCapitalClassFromOperating(row.getField(3).getBoolData());
			mapping.setCategoryLimited(row.getField(4).getBoolData());
			
			ClassOutline opImpactClass = new ClassOutline(row.getField(5).getSData());
			i = classes.indexOf(opImpactClass);
			if(i >= 0)
				opImpactClass = classes.get(i);
			mapping.setOperatingImpactClass(opImpactClass);

			mapping.setExcludeOperatingImpactClassFromOperating(row.getField(6).getBoolData());
			mapping.setAllVersions(row.getField(7).getBoolData());			

			mapping.setAddInForUI(row.getField(8).getBoolData());
			// UI and server add-ins are matched against separate lists, so each slot resolves only
			// within its own list.
			AddIn addInUI = new AddIn(row.getField(9).getSData());

			i = uiAddIns.indexOf(addInUI);
			if(i >= 0)
				addInUI = uiAddIns.get(i);			
			mapping.setAddInUI(addInUI);
			
			mapping.setAddInForServer(row.getField(10).getBoolData());
			AddIn addInServer = new AddIn(row.getField(11).getSData());

			i = serverAddIns.indexOf(addInServer);
			if(i >= 0)
				addInServer = serverAddIns.get(i);			
			mapping.setAddInServer(addInServer);
			
			mapping.setPrioritiesYearSpecific(row.getField(12).getBoolData());
			mapping.setLockComponentsForWorkflowContext(row.getField(13).getBoolData());
			
			// The context is first matched as a whole against the known contexts. Its version,
			// class and year are then resolved one by one, so even an unmatched context ends up
			// pointing at loaded objects where they exist.
			WorkflowContext context = new WorkflowContext(new Version(row.getField(14).getSData()), new ClassOutline(row.getField(15).getSData()),
				new Year(row.getField(16).getSData()));

			i = contexts.indexOf(context);
			if(i >= 0)
				context = contexts.get(i);				
			mapping.setWorkflowContext(context);

			// get actual versions,classes,year native and non-native
			i = versions.indexOf(context.getVersion());
			if(i >= 0)
				context.setVersion(versions.get(i));
			i = classes.indexOf(context.getClassOutline());
			if(i >= 0)
				context.setClassOutline(classes.get(i));
			i = years.indexOf(context.getYear());
			if(i >= 0)
				context.setYear(years.get(i));

			ClassOutline fundManagerClass = new ClassOutline(row.getField(17).getSData());
			i = classes.indexOf(fundManagerClass);
			if(i >= 0)
				fundManagerClass = classes.get(i);
			mapping.setFundManagerClass(fundManagerClass);
			
			mapping.setExcludeFundManagerClassFromOperating(row.getField(18).getBoolData());

			// The default project is an item of the project element resolved above. It is built
			// from the item code in field 19 without a lookup.
			ElementItem defaultProject = new ElementItem(projectElement, row.getField(19).getSData());
			mapping.setDefaultProject(defaultProject);
			
			// The Fund Manager line element is the last key element of the Fund Manager class that
			// is neither the project element nor the category element. For key elements [project,
			// category, X, Y] it becomes Y. With no such element it stays the placeholder element.
			Element fundManagerLineElement = Element.placeHolderElement;
			for(Element element : fundManagerClass.getKeyElements())
				if(!element.equals(projectElement) && !element.equals(categoryElement))
					fundManagerLineElement = element;
			ElementItem projectLine = new ElementItem(fundManagerLineElement, row.getField(20).getSData());
			mapping.setFundManagerProjectsLine(projectLine);

			// Field 21 is read as text and field 22 as bytes for the Excel template.
			mapping.setLastExcelTemplateLoaded(row.getField(21).getSData());
			mapping.setExcelTemplate(row.getField(22).getBData());
			}
		
		// Get the Cat ranges
		mapping.getCategoryRanges().removeAllElements();
		// Ranges are appended in the order the statement returns them. The seq no is only copied
		// onto each range and is not used to order the list.
		stmt = connection.createStatement(0, "CP_MAPPING_CAT_RANGES_GET");
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{				
			DBRow row = results.getResultSet(0).getNextRow();
			Range range = new Range();
			
			range.setSeqNo(row.getField(0).getIData());
			range.setWildCard(row.getField(1).getSData());
			range.setFromRange(row.getField(2).getSData());
			range.setToRange(row.getField(3).getSData());
			range.setNatAccountType(row.getField(4).getSData());
			
			mapping.getCategoryRanges().addElement(range);
			}

		// Get the Capital versions
		mapping.getCapitalVersions().clear();
		stmt = connection.createStatement(0, "CP_MAPPING_VERSIONS_GET");
		results = stmt.execute();

		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{				
			DBRow row = results.getResultSet(0).getNextRow();
			
			// Capital versions whose id is not among the loaded versions are dropped rather than
			// kept as bare ids, unlike most lookups in this method.
			Version version = new Version(row.getField(0).getSData());
			int i = versions.indexOf(version);
			if(i >= 0)
				{
				version = versions.get(i);
		
				Pair<Version,Boolean> pair = new Pair<Version,Boolean>(version, row.getField(1).getBoolData());
				mapping.getCapitalVersions().add(pair);			
				}
			}
		
		// Get the Fund Template References			
		mapping.getFundTemplates().clear();
		// The fund template query is keyed on the category element taken from the mapping just
		// built, so this section depends on the CP_MAPPING_GET row.
		Element categoryElement = mapping.getCategoryElement(classes);
		
		stmt = connection.createStatement(0, "CP_MAPPING_FUND_TEMPLATE_REFS_GET");
		stmt.addParameter(categoryElement.getElementId());
		results = stmt.execute();

		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			// Each fund is an item of the category element. The template id and the summarize flag
			// come straight from the row.
			ElementItem fund = new ElementItem(categoryElement, row.getField(1).getSData());
			FundTemplate fundTemplate = new FundTemplate(fund, row.getField(2).getSData(), false);
			fundTemplate.setSummarizeProjects(row.getField(3).getBoolData());

			mapping.getFundTemplates().add(fundTemplate);
			}
		
		//get Capital to Fund Manager column mapping
		mapping.getCapitalToFMColumns().clear();
		// Column pairs need both classes resolved from the mapping. Each column is built from its
		// physical number and swapped for the class's real column when one matches. A number with
		// no match survives as a column with an empty name.
		ClassOutline capitalClass = mapping.getTargetClass(classes);
		ClassOutline fundManagerClass = mapping.getFundManagerClass(classes);
		stmt = connection.createStatement(0, "CP_MAPPING_FM_COLUMNS_GET");
		stmt.addParameter(capitalClass.getClassId());
		stmt.addParameter(fundManagerClass.getClassId());
		results = stmt.execute();

		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			//use the actual class columns where they exist
			ClassColumn capitalClassColumn = new ClassColumn(capitalClass, "", row.getField(1).getIData());
			int i = capitalClass.getClassColumns().indexOf(capitalClassColumn);
			if(i >= 0)
				capitalClassColumn = capitalClass.getClassColumns().get(i);
			ClassColumn fmClassColumn = new ClassColumn(fundManagerClass, "", row.getField(3).getIData());
			i = fundManagerClass.getClassColumns().indexOf(fmClassColumn);
			if(i >= 0)
				fmClassColumn = fundManagerClass.getClassColumns().get(i);
			mapping.getCapitalToFMColumns().add(new Pair<ClassColumn, ClassColumn>(capitalClassColumn, fmClassColumn));
			}

		//get Cell Links for Capital to Fund Manager
		ObjectSharer os = new ObjectSharer();
		
		// The same ObjectSharer is used by this section and by the two range sections below, so
		// equal values read in any of them pass through one sharer.
		mapping.getCellLinks().clear();
		mapping.getInvalidCellLinks().clear();
		stmt = connection.createStatement(0, "CP_MAPPING_CELL_LINKS_GET");
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			// Field 8 holds the class of the cell the link points at. A link whose class is not
			// the Fund Manager class is still loaded, is resolved against all classes, and is
			// recorded in the invalid list as well as the main list.
			ClassOutline lco = new ClassOutline(row.getField(8).getSData());
			
			boolean matchingClass = lco.equals(fundManagerClass);//links for any other class are kept as invalid links
			if(matchingClass)
				lco = fundManagerClass;
			else
				{
				int i = classes.indexOf(lco);
				if(i >= 0)
					lco = classes.get(i);
				}
			
			CellLink cellLink = new CellLink();
			
			// A link's seq no comes from field 0. The range sections use it to find their parent
			// link, and updateMapping renumbers it on save.
			cellLink.setSeqNo(row.getField(0).getIData());
			
			ElementItem fund	= new ElementItem(new Element(row.getField(1).getSData()), row.getField(2).getSData());
			ElementItem line	= new ElementItem(new Element(row.getField(3).getSData()), row.getField(4).getSData());
			ElementItem project	= new ElementItem(new Element(row.getField(5).getSData()), row.getField(6).getSData());
			
			//share objects where possible
			cellLink.setFund((ElementItem) os.getSharedObject(fund));
			cellLink.setLine((ElementItem) os.getSharedObject(line));
			cellLink.setProject((ElementItem) os.getSharedObject(project));
			
			//match the column in the link's class
			ClassColumn cc = lco.getClassColumn(row.getField(7).getIData());
			if (cc == null) //fall back to a placeholder column
				cc = new ClassColumn(lco, " ", row.getField(7).getIData());
			cellLink.setColumn(cc);
			
			cellLink.setCellClassOutline(lco);
			// Versions and years are kept as bare objects built from their ids and are not
			// resolved against the model lists.
			cellLink.setCellVersion((Version) os.getSharedObject(new Version(row.getField(9).getSData())));
			cellLink.setCellYear((Year) os.getSharedObject(new Year(row.getField(10).getSData())));
			cellLink.setAllYearsVersions(row.getField(11).getBoolData());
			cellLink.setComment(row.getField(12).getSData());
			
			// Invalid links are added to the main list too, so the range sections below can find
			// them by seq no. They are taken out of the main list only at the end of the method.
			mapping.getCellLinks().add(cellLink);
			if(!matchingClass)
				mapping.getInvalidCellLinks().add(cellLink);
			}

		// get Cell Link Ranges
		stmt = connection.createStatement(0, "CP_MAPPING_CELL_LINK_RANGES_GET");
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			//find the link to which this range applies
			CellLink cellLink = CellLink.findCellLink(row.getField(0).getIData(), mapping.getCellLinks());
			if(cellLink == null)
				continue;
			
			CellLinkRange cellLinkRange = new CellLinkRange(row.getField(1).getIData());
			cellLinkRange.setVersion((Version) os.getSharedObject(new Version(row.getField(2).getSData())));
			
			ClassOutline co = new ClassOutline(row.getField(3).getSData());
			int i = classes.indexOf(co);
			if(i >= 0)
				co = classes.get(i);
			cellLinkRange.setClassOutline(co);
			
			cellLinkRange.setCurrentVersion(row.getField(5).getBoolData());
			cellLinkRange.setCurrentYear(row.getField(6).getBoolData());
			// For a current-year range, the year slot in field 4 holds an offset instead of a
			// year. A stored " 2 " trims to "2" and gives offset 2. A blank value becomes "0", and
			// anything Integer.parseInt rejects also gives 0.
			if(cellLinkRange.isCurrentYear())
				{
				cellLinkRange.setYear(Year.placeHolderYear);
				String offset = row.getField(4).getSData().trim();
				if(offset.length() == 0)
					offset = "0";
				try
					{
					cellLinkRange.setCurrentYearOffset(Integer.parseInt(offset));
					}
				catch(Exception ex)
					{
					cellLinkRange.setCurrentYearOffset(0);
					}
				}
			else
				{			
				// Otherwise field 4 is a year id, kept as a bare Year without a lookup.
				cellLinkRange.setYear(new Year(row.getField(4).getSData()));
				}
			cellLinkRange.setColumnNo(row.getField(7).getIData());
			cellLinkRange.setAllYTDColumns(row.getField(8).getBoolData());
			cellLinkRange.setReverse(row.getField(9).getBoolData());
			// The percentage is read from field 10 as a floating value.
			cellLinkRange.setPercentage(row.getField(10).getFData());
			
			cellLink.getLinkRanges().add(cellLinkRange);
			}
		
		// get Cell Link Range Element Ranges
		stmt = connection.createStatement(0, "CP_MAPPING_CELL_LINK_ELEMENT_RANGES_GET");
		results = stmt.execute();
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			//find the link to which this range applies
			CellLink cellLink = CellLink.findCellLink(row.getField(0).getIData(), mapping.getCellLinks());
			if(cellLink == null)
				continue;
			
			//find the link range to which this element range applies
			CellLinkRange cellLinkRange = new CellLinkRange(row.getField(1).getIData());
			int i = cellLink.getLinkRanges().indexOf(cellLinkRange);
			if(i < 0)
				continue;
			cellLinkRange = cellLink.getLinkRanges().get(i);
			
			ClassElementRange cer = new ClassElementRange();
			cer.setElement((Element) os.getSharedObject(new Element(row.getField(3).getSData())));
			cer.setAll(row.getField(4).getBoolData());
			cer.getRange().setFromRange(row.getField(5).getSData());
			cer.getRange().setToRange(row.getField(6).getSData());
			
			cellLinkRange.getRanges().add(cer);
			}

		// Removing the invalid links only now keeps their ranges attached above. Callers see only
		// valid links in getCellLinks, while updateMapping writes both lists back.
		mapping.getCellLinks().removeAll(mapping.getInvalidCellLinks());
		
		return(mapping);		
		}
	
	/**
	 * Gets the list of Capital Plan users
	 */
	private static Users getUsers(Application application, DBConnection connection, User user) throws Exception 
		{
		// Capital Plan settings are attached only to users the application still knows. The full
		// application user list is kept alongside them.
		Users users = new Users();
		
		//Add all available users...
		users.getUserList().addAll(application.getUserList(false));
		
		//Pick up the CPLAN users from the DB and relate them to the user objects...
		DBStatement stmt = connection.createStatement(0, "CP_USERS_GET");
		DBResults results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			// A User with an empty second argument serves only as a lookup key. The real user
			// object found in the list is the one that gets wrapped.
			User xuser = new User(row.getField(0).getSData(), "");			
			
			int i = users.getUserList().indexOf(xuser);
			if (i < 0)
				continue;
			
			xuser = users.getUserList().get(i);
			CapitalPlanUser cpUser = new CapitalPlanUser(xuser);
			// Fields 1 to 7 give the plan user type, the standard-security flag and the five
			// project permissions. updateUsers writes them back in the same order.
			cpUser.setPlanUserType(row.getField(1).getIData());
			cpUser.setUseStandardSecurity(row.getField(2).getBoolData());

			cpUser.setCanAddProjects(row.getField(3).getBoolData());
			cpUser.setCanDeleteProjects(row.getField(4).getBoolData());
			cpUser.setCanCopyProjects(row.getField(5).getBoolData());
			cpUser.setCanRenameProjects(row.getField(6).getBoolData());
			cpUser.setCanUseFundManager(row.getField(7).getBoolData());

			users.getCapitalPlanUsers().add(cpUser);
			}
		
		users.setCurrentUser(user);
		Collections.sort(users.getCapitalPlanUsers());
		
		return(users);
		}
	
	/**
	 * Gets the list of Capital Plan priorities
	 */
	private static Priorities getPriorities(Application application, DBConnection connection) throws Exception 
		{
		// Priorities are sorted with their natural ordering after all rows are read.
		// updatePriorities later rewrites the seq nos from list position, starting at 0.
		Priorities priorities = new Priorities();

		DBStatement stmt = connection.createStatement(0, "CP_PRIORITIES_GET");
		DBResults results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			Priority priority = new Priority(row.getField(0).getSData());

			priority.setSeqNo(row.getField(1).getIData());
			priority.setDescription(row.getField(2).getSData());
			priority.setLowestRange(row.getField(3).getIData());
			priority.setHighestRange(row.getField(4).getIData());
			priority.setWeighting(row.getField(5).getIData());
			
			priorities.getPriorities().add(priority);	
			}
		
		Collections.sort(priorities.getPriorities());		
		
		return(priorities);
		}
	
	/**
	 * Gets the list of Capital Plan attributes
	 */
	private static Attributes getAttributes(Application application, DBConnection connection, Locale locale, Element projectElement,
		ClassOutline capitalClass) throws Exception 
		{
		// Attribute groups are loaded first so that each attribute can be placed in its group. Two
		// extra queries then run for each attribute, so the number of statements grows with the
		// number of attributes.
		Attributes attributes = new Attributes();

		// get the attribute groups
		
		DBStatement stmt = connection.createStatement(0, "CP_ATTRIBUTE_GROUPS_GET");
		DBResults results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			AttributeGroup attributeGroup = new AttributeGroup(row.getField(0).getSData());

			attributeGroup.setSeqNo(row.getField(1).getIData());
			attributeGroup.setDescription(row.getField(2).getSData());
			
			attributes.getAttributeGroups().add(attributeGroup);
			}

		Translator translator = new Translator(application, locale);
		
		// The placeholder group serves as the default group, with a description translated for the
		// given locale. It is inserted at index 0 only if no loaded group equals it, and
		// attributes whose stored group is unknown are assigned to it.
		AttributeGroup defaultGroup = AttributeGroup.placeHolderAttributeGroup;
		defaultGroup.setDescription(translator.getLocalName("Attributes"));

		if(!attributes.getAttributeGroups().contains(defaultGroup))
			attributes.getAttributeGroups().add(0, defaultGroup);
		
		stmt = connection.createStatement(0, "CP_ATTRIBUTES_GET");
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			Attribute attribute = new Attribute(row.getField(0).getSData());
			
			attribute.setSeqNo(row.getField(1).getIData());
			attribute.setDescription(row.getField(2).getSData());
			attribute.setTypeUnpack(row.getField(3).getIData());
			attribute.setRelatedElement(new Element(row.getField(4).getSData()));
			
			// With a project element, the related element and tree are swapped for the instances
			// in its relationship lists. With a null element, or with no match, the bare objects
			// built from the ids remain.
			if(projectElement != null)
				{
				int i = projectElement.getElementRelationships().indexOf(attribute.getRelatedElement());
				
				if(i >= 0)
					attribute.setRelatedElement(projectElement.getElementRelationships().elementAt(i));
				}
			
			attribute.setRelatedTree(new Tree(row.getField(5).getSData()));
			
			if(projectElement != null)
				{
				int i = projectElement.getTreeRelationships().indexOf(attribute.getRelatedTree());
				
				if(i >= 0)
					attribute.setRelatedTree(projectElement.getTreeRelationships().elementAt(i));
				}
			
			attribute.setNoDecimals(row.getField(6).getIData());
			attribute.setLowerLimit(row.getField(7).getIData());
			attribute.setUpperLimit(row.getField(8).getIData());
			attribute.setMask(row.getField(9).getSData());
			attribute.setDisplayInRankingsLists(row.getField(10).getBoolData());
			attribute.setDepartment(row.getField(11).getBoolData());
			attribute.setLimitByUser(row.getField(12).getBoolData());

			attribute.setLockingEnabled(row.getField(13).getBoolData());
			attribute.setLockingValues(row.getField(14).getSData());
			// The lock item belongs to the related element as resolved above, so this step must
			// follow that resolution.
			attribute.setLockElementItem(new ElementItem(attribute.getRelatedElement(), row.getField(15).getSData()));
			
			attribute.setLockBoolean(row.getField(16).getBoolData());
			
			AttributeGroup group = new AttributeGroup(row.getField(17).getSData());			
			int i = attributes.getAttributeGroups().indexOf(group);
			if(i >= 0)
				group = attributes.getAttributeGroups().get(i);
			else
				group = defaultGroup;
			attribute.setGroup(group);
			
			attributes.getAttributes().add(attribute);
			
			//attach all the users allowed to use this attribute
			DBStatement stmt1 = connection.createStatement(0, "CP_ATTRIBUTE_USERS_GET");
			stmt1.addParameter(attribute.getId());
			DBResults results1 = stmt1.execute();

			while(results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows())
				{
				DBRow row1 = results1.getResultSet(0).getNextRow();

				//check that the user still exists
				User user = new User(row1.getField(1).getSData(), "");
				// Users are compared by equality against the application's user list. Stored names
				// that are no longer in it are skipped.
				if (!application.getUserList().contains(user))
					continue;
				
				attribute.getAllowedUsers().add(user);			
				}

			//attach all the Capital Plan columns that are locked by the attribute
			stmt1 = connection.createStatement(0, "CP_ATTRIBUTE_LOCKING_COLUMNS_GET");
			stmt1.addParameter(attribute.getId());
			results1 = stmt1.execute();

			while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows())
				{
				DBRow row1 = results1.getResultSet(0).getNextRow();

				//check that this is a Capital Plan column
				ClassOutline co = new ClassOutline(row1.getField(1).getSData());
				// Only columns of the capital class that still exist are kept as lock columns.
				// Rows for other classes or for unknown column numbers are ignored.
				if (!capitalClass.equals(co))
					continue;
				ClassColumn cc = capitalClass.getClassColumn(row1.getField(2).getIData());
				if (cc == null)
					continue;
				
				attribute.getLockColumns().add(cc);			
				}
			}

		// Sorting happens only after every attribute has been built, using Attribute's natural
		// ordering.
		Collections.sort(attributes.getAttributes());		
		return(attributes);
		}
	
	/**
	 * Gets the list of Capital Plan chart elements
	 */
	private static Chart getChart(Application application, DBConnection connection, Mapping mapping, List<ClassOutline> allClasses) throws Exception 
		{
		// Chart rows are stored against an element id, and only rows for the mapping's current
		// category element are used. Rows stored for any other element are ignored here.
		Chart chart = new Chart();
		
		// get the chart elements to start with
		Element categoryElement = mapping.getCategoryElement(allClasses);
		
		DBStatement stmt = connection.createStatement(0, "CP_CHART_ELEMENTS_GET");
		DBResults results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			Element ce = new Element(row.getField(0).getSData());
			if (!categoryElement.equals(ce))
				continue;
			
			// Field 1 is the chart element's sequence number. Together with the category element,
			// it identifies the chart element when ranges are matched below.
			ChartElement chartElement = new ChartElement(categoryElement, row.getField(1).getIData());			
			chartElement.setIsExpenditure(row.getField(2).getBoolData());
			chartElement.setDescription(row.getField(3).getSData());
			if (chartElement.isExpenditure())
				chart.getExpenditures().add(chartElement);
			else
				chart.getFinances().add(chartElement);
			}

		// get all the chart elements and the associated ranges
		List<ChartElement> chartElements = new ArrayList<ChartElement> ();
		// Expenditures and finances are searched as one list, matching the single sequence that
		// updateChart writes across both.
		chartElements.addAll(chart.getExpenditures());
		chartElements.addAll(chart.getFinances());
		
		stmt = connection.createStatement(0, "CP_CHART_ELEMENT_RANGES_GET");
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			Element ce = new Element(row.getField(0).getSData());
			if (!categoryElement.equals(ce))
				continue;
			
			ChartElement chartElement = new ChartElement(categoryElement, row.getField(1).getIData());			
			// A range row whose chart element was not loaded is dropped.
			int index = chartElements.indexOf(chartElement);
			if (index < 0)
				continue;
			
			chartElement = chartElements.get(index);			
			
			Range range = new Range();
			range.setSeqNo(row.getField(2).getIData());
			range.setWildCard(row.getField(3).getSData());
			range.setFromRange(row.getField(4).getSData());
			range.setToRange(row.getField(5).getSData());
			range.setNatAccountType(row.getField(6).getSData());
			
			chartElement.getElementRanges().add(range);
			}
		
		// get the chart columns
		ClassOutline capitalClass = mapping.getTargetClass(allClasses);
		
		stmt = connection.createStatement(0, "CP_CHART_COLUMNS_GET");
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			// Chart columns are kept only for the capital class and only where the column number
			// exists in it.
			ClassOutline co = new ClassOutline(row.getField(0).getSData());
			if (!capitalClass.equals(co))
				continue;
			
			ClassColumn cc = capitalClass.getClassColumn(row.getField(1).getIData());
			if (cc == null)
				continue;

			chart.getChartColumns().add(cc);
			}
		
		return(chart);
		}

	/**
	 * Gets the details report parameters
	 */
	private static ProjectDetailsReportParams getProjectDetailsReportParams(Application application, DBConnection connection, ClassOutline capitalClass) throws Exception
		{
		ProjectDetailsReportParams params = new ProjectDetailsReportParams();

		//get the sections and their status
		
		DBStatement stmt = connection.createStatement(0, "CP_DETAIL_REPORT_SECTIONS_GET");
		DBResults results = stmt.execute();
		
		// Stored sections replace the section list of the parameters only if at least one row
		// exists. With no rows, whatever ProjectDetailsReportParams starts with stays.
		List<ReportSection> sectionsList = new ArrayList<ReportSection> ();
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			sectionsList.add(new ReportSection(row.getField(1).getIData(), row.getField(2).getBoolData(), row.getField(3).getBoolData()));
			}
		if(sectionsList.size() > 0)
			params.setSectionsList(sectionsList);
		
		//get the columns and their captions
		
		stmt = connection.createStatement(0, "CP_DETAIL_REPORT_COLUMNS_GET");
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			// Each stored column is marked included, with the caption from field 1. Column numbers
			// not in the capital class are skipped.
			ClassColumn cc = capitalClass.getClassColumn(row.getField(0).getIData());
			if (cc == null)
				continue;
			params.setClassColumnIncluded(cc, true, row.getField(1).getSData());
			}
		
		//get other parameter values
		
		stmt = connection.createStatement(0, "CP_DETAIL_REPORT_OTHER_PARAMS_GET");
		results = stmt.execute();
		
		// Only the first row of the other-parameters statement is read. Without one, the defaults
		// stay.
		if(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			params.setBudgetLevelExp(row.getField(0).getIData());
			params.setBudgetLevelFund(row.getField(1).getIData());			
			params.setIncludeFirstImageOnly(row.getField(2).getBoolData());			
			}
		
		return(params);
		}
	
	/**
	 * Gets the rollover parameters
	 */
	private static CapitalRollover getRollover(Application application, DBConnection connection, Mapping mapping, List<ClassOutline> allClasses,
		List<Attribute> attributes) throws Exception
		{
		ClassOutline capitalClass = mapping.getTargetClass(allClasses);
		
		CapitalRollover rollover = new CapitalRollover();

		// get the general settings
		
		Element projectElement = mapping.getProjectElement(allClasses);		
		
		DBStatement stmt = connection.createStatement(0, "CP_ROLLOVER_GET");
		DBResults results = stmt.execute();
		
		// Only the first settings row is used. Versions and years are bare objects built from ids,
		// while both sides get the mapping's capital class whether or not a row exists.
		if(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			// source
			rollover.getSourceVcy().setVersion(new Version(row.getField(0).getSData()));			
			rollover.getSourceVcy().setClassOutline(capitalClass);
			rollover.getSourceVcy().setYear(new Year(row.getField(1).getSData()));

			// target
			rollover.getTargetVcy().setVersion(new Version(row.getField(2).getSData()));			
			rollover.getTargetVcy().setClassOutline(capitalClass);
			rollover.getTargetVcy().setYear(new Year(row.getField(3).getSData()));

			rollover.setClearExistingTargetData(row.getField(4).getBoolData());
			rollover.setRolloverAllSourceData(row.getField(5).getBoolData());
			
			rollover.getProjectsParams().setFilterByAttribute(row.getField(6).getBoolData());
			rollover.getProjectsParams().setWorkflowFilter(row.getField(7).getIData());

			rollover.setRolloverPlan(row.getField(8).getBoolData());
			rollover.setRolloverOpImpact(row.getField(9).getBoolData());
			rollover.setRolloverFundManager(row.getField(10).getBoolData());
			}
		else
			{
			// source
			rollover.getSourceVcy().setClassOutline(capitalClass);
			// target
			rollover.getTargetVcy().setClassOutline(capitalClass);
			}

		// get the column rollovers
		
		Rollover temp = new Rollover(capitalClass);
		// The map is keyed "P", "O" and "F" for the capital, operating impact and Fund Manager
		// classes. Each list comes from a Rollover built for that class, and stored rows then
		// update entries in those lists rather than adding new ones.
		rollover.getColumnRolloversMap().put("P", temp.getColumnRollovers());
		
		ClassOutline opImpactClass = mapping.getOperatingImpactClass(allClasses);
		temp = new Rollover(opImpactClass);
		rollover.getColumnRolloversMap().put("O", temp.getColumnRollovers());

		ClassOutline fundManagerClass = mapping.getFundManagerClass(allClasses);
		temp = new Rollover(fundManagerClass);
		rollover.getColumnRolloversMap().put("F", temp.getColumnRollovers());
			
		stmt = connection.createStatement(0, "CP_ROLLOVER_COLUMNS_GET");
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			String type = row.getField(3).getSData();
			// A type other than the three keys has no class, and its row is skipped.
			ClassOutline co = type.equals("P") ? capitalClass : type.equals("O") ? opImpactClass : type.equals("F") ? fundManagerClass : null;
			if (co == null)
				continue;
			
			List<ColumnRollover> columnRollovers = (List) rollover.getColumnRolloversMap().get(type);
			// The lookup entry uses the source column as both source and target, with action 0. A
			// row whose source column has no entry in the built list, or whose target column no
			// longer exists in the class, is skipped.
			ClassColumn sourceColumn = new ClassColumn(co, "", row.getField(0).getIData());
			ColumnRollover cr = new ColumnRollover(sourceColumn, sourceColumn, 0);
			
			int i = columnRollovers.indexOf(cr);
			if(i < 0)
				continue;
			
			cr = columnRollovers.get(i);
			
			ClassColumn targetColumn = co.getClassColumn(row.getField(1).getIData());
			if (targetColumn == null)
				continue;
			
			cr.setTargetColumn(targetColumn);
			cr.setAction(row.getField(2).getIData());			
			}
		
		// get the project attributes and then related element and tree entries
		
		ProjectAttributes pAttributes = new ProjectAttributes();			
		// Project attributes are created from the resolved attribute list. Stored filter rows then
		// fill values into the matching entries.
		List<ProjectAttribute> projectAttributes = pAttributes.getAttributes(attributes);

		stmt = connection.createStatement(0, "CP_ROLLOVER_ATTRIBUTES_GET");
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			Attribute attribute = new Attribute(row.getField(0).getSData());
			int i = attributes.indexOf(attribute);
			if(i < 0)
				continue;
			attribute = attributes.get(i);

			ProjectAttribute pa = new ProjectAttribute(attribute);
			i = projectAttributes.indexOf(pa);
			if(i < 0)
				continue;
			pa = projectAttributes.get(i);

			pa.setDate(row.getField(1).getDData());
			pa.setValue(row.getField(2).getFData());
			pa.setYesNo(row.getField(3).getBoolData());
			pa.setText(row.getField(4).getSData());
			
			// Element and tree ids are resolved against the project element's relationships. An
			// element item or tree node is recorded only when the attribute has the matching
			// relationship type and relates to that same element or tree.
			Element element = new Element(row.getField(5).getSData());	
			i = projectElement.getElementRelationships().indexOf(element);
			if(i >= 0)
				element = projectElement.getElementRelationships().get(i);

			if(attribute.getType() == Attribute.TYPE_ELEMENT_REL && attribute.getRelatedElement().equals(element))
				{
				ElementItem ei = new ElementItem(element, row.getField(6).getSData());
				i = element.getElementItems().indexOf(ei);
				if (i >= 0)
					ei = element.getElementItems().get(i);
				rollover.getProjectsParams().getItemRelsForAttributes().add(ei);
				}
				
			Tree tree = new Tree(row.getField(7).getSData());
			i = projectElement.getTreeRelationships().indexOf(tree);
			if(i >= 0)
				tree = projectElement.getTreeRelationships().get(i);

			if(attribute.getType() == Attribute.TYPE_TREE_REL && attribute.getRelatedTree().equals(tree))
				{
				TreeNode tn = new TreeNode(tree, row.getField(8).getIData());
				i = tree.getNodes().indexOf(tn);
				if (i >= 0)
					tn = tree.getNodes().get(i);				
				rollover.getProjectsParams().getNodeRelsForAttributes().add(tn);
				}

			// Values are copied onto every matched project attribute, but only those flagged
			// included become filters.
			pa.setIncluded(row.getField(9).getBoolData());
			if (pa.isIncluded())
				rollover.getProjectsParams().getAttributeFilters().add(pa);
			}
		
		// get the projects

		stmt = connection.createStatement(0, "CP_ROLLOVER_PROJECTS_GET");
		results = stmt.execute();
			
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			Element element = new Element(row.getField(0).getSData());
			// Stored projects for any element other than the mapping's project element are
			// skipped. The rest are wrapped as CapitalProject without a lookup in the project
			// list.
			if (!element.equals(projectElement))
				continue;
			
			rollover.getProjectsParams().getProjects().add(new CapitalProject(new ElementItem(projectElement, row.getField(1).getSData())));			
			}
		
		return(rollover);
		}
	
	/**
	 * Gets the list of Capital Plan projects
	 */
	private static CapitalProjects getCapitalProjects(Application application, DBConnection connection, Session session, Locale locale, Mapping mapping,
		List<ClassOutline> allClasses, List<Year> allYears, DescriptionTemplates templates, boolean descriptions) throws Exception 
		{
		// get the lightweight project objects from the core table
		Element projectElement = getCapitalProjects(application, connection, session, locale, mapping.getProjectElement(allClasses), allYears, templates,
			descriptions, mapping.getTargetClass(allClasses));
		// The loaded project element replaces the one in the mapping. Later readers of the
		// mapping, such as getRollover, therefore get the element whose item lists hold
		// CapitalProject objects.
		mapping.setProjectElement(projectElement);
	
		CapitalProjects capitalProjects = new CapitalProjects();
		capitalProjects.setElement(projectElement);
		return(capitalProjects);
		}

	/**
	 * Gets the Capital Plan projects meta data list
	 */
	public static Element getCapitalProjects(Application application, DBConnection connection, Session session, Locale locale, Element element,
		 List<Year> allYears, DescriptionTemplates templates, boolean descriptions, ClassOutline capitalClass) throws Exception
		{
		CoreDatasource cds = application.getCoreDataSource();
		User user = session.getUser();
		
		// The element is loaded through the core datasource, and its items are fetched into it
		// before they are wrapped below.
		Element projectElement = cds.getElement(application, connection, user, element);
		cds.getElementItems(application, connection, projectElement, user, false, false, 3);
		
		// move the element items into project objects
		Vector<CapitalProject> projects = new Vector<CapitalProject>();
		Vector<CapitalProject> nonViewableProjects = new Vector<CapitalProject>();
		List<CapitalProject> allProjects = new ArrayList<CapitalProject>();

		// Every viewable and non-viewable item is wrapped as a CapitalProject, and the wrappers
		// replace the originals in the element's own lists. updateProjects depends on this, since
		// it casts the element's items to CapitalProject.
		for(ElementItem elementItem : projectElement.getElementItems())
			{
			CapitalProject capitalProject = new CapitalProject(elementItem);
			projects.add(capitalProject);
			}

		for(ElementItem elementItem : projectElement.getNonViewableElementItems())
			{
			CapitalProject capitalProject = new CapitalProject(elementItem);
			nonViewableProjects.add(capitalProject);
			}

		allProjects.addAll(projects);
		allProjects.addAll(nonViewableProjects);
		
		projectElement.getElementItems().removeAllElements();
		projectElement.getElementItems().addAll(projects);
		
		projectElement.getNonViewableElementItems().removeAllElements();
		projectElement.getNonViewableElementItems().addAll(nonViewableProjects);
		
		// allProjects is sorted with NaturalSort because binarySearch, here and in
		// getProjectDescriptions, must use the same comparator the list was sorted with. Sorting
		// projects does not reorder the element's own list, which was filled before the sort.
		ElementItem.NaturalSort sorter = new ElementItem.NaturalSort();
		Collections.sort(projects, sorter);
		Collections.sort(allProjects, sorter);
		
		// get the project record from Capital Plan that contains the descriptions template and the rankings
		
		DBStatement stmt = connection.createStatement(0, "CP_PROJECTS_GET");
		stmt.addParameter(projectElement.getElementId());
		DBResults results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			CapitalProject capitalProject = new CapitalProject(new ElementItem(projectElement, row.getField(1).getSData()));
			// A row for a project not in the loaded element gets a negative index from
			// binarySearch and is skipped.
			int index = Collections.binarySearch(allProjects, capitalProject, sorter);
			if(index < 0)
				continue;
			
			capitalProject = allProjects.get(index);
			// Template ids are checked only when a template collection is supplied. With null, as
			// on the cached reload path, the stored id is kept as it is.
			String templateId = row.getField(2).getSData();
			if (templates != null && templates.getTemplate(templateId) == null) //an unknown template falls back to the default
				templateId = "<Default>";
			capitalProject.getCapitalProjectInfo().setDescriptionTemplate(templateId);
			capitalProject.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(row.getField(3).getIData());
			capitalProject.getCapitalProjectInfo().getProjectRankings().setDepartmentRanking(row.getField(4).getIData());
			}

		// Descriptions are loaded only when requested, but attributes are loaded every time.
		if(descriptions)
			getProjectDescriptions(application, connection, session, projectElement, allProjects, allYears, templates);
		
		//get attributes

		getProjectAttributes(application, connection, session, projectElement, allProjects, user, capitalClass);
		
		return(projectElement);
		}
	
	/**
	 * Gets the descriptions for a list of the Capital Projects
	 */
	public static void getProjectDescriptions(Application application, DBConnection connection, Session session, Element projectElement,
		List<CapitalProject> projects, List<Year> allYears, DescriptionTemplates templates) throws Exception
		{
		// With no templates passed in, every template is read from the database for this call.
		if (templates == null)
			templates = getDescriptionTemplates(application, connection);
		
		// Each project's description map is cleared first, so projects with no stored cells end up
		// empty rather than keeping earlier cells.
		for(CapitalProject capitalProject: projects)
			capitalProject.getCapitalProjectInfo().getDescriptionUserCellsMap().clear();

		ElementItem.NaturalSort sorter = new ElementItem.NaturalSort();		
		
		DBStatement stmt = connection.createStatement(0, "CP_DESC_USER_CELLS_GET");
		stmt.addParameter(projectElement.getElementId());
		DBResults results = stmt.execute();
		
		// get the user cells for the project...
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			CapitalProject capitalProject = new CapitalProject(new ElementItem(projectElement, row.getField(1).getSData()));
			// projects must already be sorted with NaturalSort, as allProjects is in
			// getCapitalProjects. Otherwise binarySearch can miss entries.
			int index = Collections.binarySearch(projects, capitalProject, sorter);
			if(index < 0)
				continue;
			
			capitalProject = projects.get(index);
			
			Year year = new Year(row.getField(2).getSData());
			index = allYears.indexOf(year);
			if(index < 0)
				continue;
			year = allYears.get(index);

			DescriptionTemplate template = templates.getTemplate(capitalProject.getCapitalProjectInfo().getDescriptionTemplate());
			if(template == null)
				continue;		
				
			// The cell is found in the project's own template by the row and column in fields 3
			// and 4. Rows for unknown projects, years, templates or cells are dropped.
			TemplateCell cell = template.getTemplateDefinition().getCell(row.getField(3).getIData(), row.getField(4).getIData());
			if(cell == null)
				continue;		
			// Cloning leaves the template's cell unchanged while the copy takes the user's text
			// and date.
			cell = cell.cloneCell();
			
			String text = row.getField(5).getSData();
			// Text that TemplateCell.isPopulated rejects is stored as empty. Other text is set
			// through setTextCompressed.
			if(!TemplateCell.isPopulated(text))
				cell.setText("");
			else
				cell.setTextCompressed(text);
			
			cell.setDate(row.getField(6).getDData());					
			capitalProject.getCapitalProjectInfo().getDescriptionUserCells(year).add(cell);
			}
		}

	/**
	 * Gets the attribute list for a list of the Capital Projects
	 */
	private static Attributes getProjectAttributes(Application application, DBConnection connection, Session session, Element projectElement,
		List<CapitalProject> projects, User user, ClassOutline capitalClass) throws Exception
		{
		// Clearing the loaded flag makes getElementItemRelationshipInfo fetch relationship data
		// for the projects again, instead of reusing what the element already holds.
		projectElement.setRelationshipInfoLoaded(false);
		CoreDatasource cds = application.getCoreDataSource();		
		Vector<ElementItem> items = new Vector<ElementItem>(projects);		
		cds.getElementItemRelationshipInfo(application, connection, projectElement, items, user);

		//create a sorted version to save repeatedly searching an unsorted list
		List<CapitalProject> sortedProjects = new ArrayList<CapitalProject>(projects);
		ElementItem.NaturalSort natSort = new ElementItem.NaturalSort();				
		Collections.sort(sortedProjects, natSort);
		
		//prepare existing objects for population
		for(CapitalProject capitalProject: sortedProjects)			
			capitalProject.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes().clear();

		//collect all attributes
		Attributes attributes = getAttributes(application, connection, Locale.getDefault(), projectElement, capitalClass);
		
		// Attribute definitions are reloaded with the default locale, which in getAttributes only
		// sets the description of the default group. Each row is then matched to its definition
		// inside addProjectAttribute, keyed by the attribute id in field 2.
		DBStatement stmt = connection.createStatement(0, "CP_PROJECT_ATTRIBUTES_GET_BY_ELEMENT");
		stmt.addParameter(projectElement.getElementId());
		DBResults results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			ElementItem elementItem = new ElementItem(projectElement, row.getField(1).getSData());
			CapitalProject capitalProject = new CapitalProject(elementItem);
			// A row for a project missing from the list is still processed. Its value lands on a
			// new CapitalProject that no list holds, so it has no visible effect.
			int i = Collections.binarySearch(sortedProjects, capitalProject, natSort);				
			if(i >= 0)
				capitalProject = sortedProjects.get(i);
			
			Attribute attribute = new Attribute(row.getField(2).getSData());

			ProjectAttribute projectAttribute = new ProjectAttribute(attribute);
			projectAttribute.setDate(row.getField(3).getTsData());
			projectAttribute.setValue(row.getField(4).getFData());
			projectAttribute.setYesNo(row.getField(5).getBoolData());
			projectAttribute.setText(row.getField(6).getSData());
			projectAttribute.setComment(row.getField(7).getSData());
				
			capitalProject.getCapitalProjectInfo().getProjectAttributes().addProjectAttribute(projectAttribute, attributes.getAttributes());
			}
		
		// The definitions are returned so that addVirtualCellData can ask them which projects to
		// exclude.
		return(attributes);
		}
	
	/**
	 * Gets the description template formats. Note entire collection is retrieved
	 */
	private static DescriptionTemplates getDescriptionTemplates (Application application, DBConnection connection) throws Exception
		{
		// The templates are built in two passes. Structure rows create the templates, and cells
		// are read second and placed into them. Cell rows for templates not seen in the first pass
		// are skipped.
		DescriptionTemplates descriptionTemplates = new DescriptionTemplates();
		
		// get the template structure
		DBStatement stmt = connection.createStatement(0, "CP_DESC_TMPL_COLS_ROWS_GETALL");
		DBResults results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			DescriptionTemplate template = new DescriptionTemplate(row.getField(0).getSData());
			
			// A template is created the first time its id appears and reused for its later rows.
			int index = descriptionTemplates.getTemplates().indexOf(template);
			if(index < 0)
				descriptionTemplates.getTemplates().add(template);
			else
				template = descriptionTemplates.getTemplates().get(index);
			
			// Field 1 is "R" for a row, and any other value is taken as a column. Field 2 is the
			// index, and field 3 is the height or width.
			boolean isRow = row.getField(1).getSData().equals("R");
			if(isRow)
				{
				TemplateRow templateRow = new TemplateRow(row.getField(2).getIData());
				templateRow.setRowHeight(row.getField(3).getIData());
				template.getTemplateDefinition().getRows().add(templateRow);
				}
			else
				{
				TemplateColumn templateColumn = new TemplateColumn (row.getField(2).getIData());
				templateColumn.setColumnWidth(row.getField(3).getIData());
				template.getTemplateDefinition().getColumns().add(templateColumn);
				}			
			}

		// get the template cells
		stmt = connection.createStatement(0, "CP_DESC_TMPL_CELLS_GETALL");
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			DescriptionTemplate template = new DescriptionTemplate(row.getField(0).getSData());
			
			int index = descriptionTemplates.getTemplates().indexOf(template);
			if(index < 0)
				continue;
			template = descriptionTemplates.getTemplates().get(index);
			
			TemplateCell cell = new TemplateCell (row.getField(1).getIData(), row.getField(2).getIData());
			// When addCell returns false, the row is dropped before any property is set.
			if(!template.getTemplateDefinition().addCell(cell))
				continue;
				
			cell.setCellType(row.getField(3).getIData());
			cell.setCellDataType(row.getField(4).getIData());
			cell.setText(row.getField(5).getSData());
			cell.setDate(row.getField(6).getDData());

			// The stored font name is mapped to a family with CommonUtilities.fontNameToFamily.
			// Fields 8 and 9 become the AWT style and point size.
			Font font = new Font(CommonUtilities.fontNameToFamily(row.getField(7).getSData()), row.getField(8).getIData(), row.getField(9).getIData());
			
			// Each colour is built from three integer components. java.awt.Color throws
			// IllegalArgumentException for a component outside 0 to 255, which would end the whole
			// load.
			Color bgColor = new Color(row.getField(10).getIData(), row.getField(11).getIData(), row.getField(12).getIData());
			Color textColor = new Color(row.getField(13).getIData(), row.getField(14).getIData(), row.getField(15).getIData());
			cell.setFontAndColor(new FontAndColor(font, bgColor, textColor));
			
			cell.setTopBorder(row.getField(16).getBoolData());
			cell.setLeftBorder(row.getField(17).getBoolData());
			cell.setBottomBorder(row.getField(18).getBoolData());
			cell.setRightBorder(row.getField(19).getBoolData());

			cell.setHorizontalAlignment(row.getField(20).getIData());
			}
		
		return(descriptionTemplates);
		}

	/**
	 * Saves the changes off to the Capital Plan model data set
	 */
	public static void updateModelDataSet(Application application, DBConnection connection, Session session, Locale locale, ModelDataSet modelDataSet) throws Exception 
		{
		// get the core data from the cache
		ModelDataSet cachedDataSet = getModelDataSet(application, connection, session, locale, false, false);

		// The class, context and add-in lists come from the cached data set, so ids in the
		// incoming mapping are resolved against server-side objects. Each writer returns early
		// when its section is not flagged changed.
		updateMapping(application, connection, session, modelDataSet.getMapping(), cachedDataSet.getClasses(), cachedDataSet.getWorkflowContexts(),
			cachedDataSet.getAddInsUI(), cachedDataSet.getAddInsServer());
		updateUsers(application, connection, session, modelDataSet.getUsers());
		updateDescriptionTemplates(application, connection, session, modelDataSet.getDescriptionTemplates());
		updatePriorities(application, connection, session, modelDataSet.getPriorities());
		updateAttributes(application, connection, session, modelDataSet.getAttributes());
		
		// The chart is saved against the category element and capital class read from the cached
		// data set after updateMapping has run.
		Element categoryElement = cachedDataSet.getMapping().getCategoryElement(cachedDataSet.getClasses());
		ClassOutline capitalClass = cachedDataSet.getMapping().getTargetClass(cachedDataSet.getClasses());
		
		updateChart(application, connection, session, modelDataSet.getChart(), categoryElement, capitalClass);
		updateProjectDetailsReportParams(application, connection, session, modelDataSet.getProjectDetailsReportParams());
		updateProjects(application, connection, session, modelDataSet.getCapitalProjects(), session.getUser());		
		updateRollover(application, connection, session, modelDataSet.getRollover());
		
		CoreDatasource cds = application.getCoreDataSource();
		// Archiving changes are handed to the core datasource on every call, with no changed check
		// in this method.
		cds.updateArchiving(application, connection, modelDataSet.getArchiveChanges());
		}
	
	/**
	 * Updates changed mapping data
	 */
	private static void updateMapping(Application application, DBConnection connection, Session session, Mapping mapping, List<ClassOutline> allClasses,
		List<WorkflowContext> contexts, List<AddIn> uiAddIns, List<AddIn> serverAddIns) throws Exception
		{
		if(!mapping.isChanged())
			return;
		
		// If nothing is cached, a full load with projects and descriptions is done under Locale.US
		// to get one. The incoming mapping then replaces the cached one.
		ModelDataSet cachedModelDataSet = (ModelDataSet)application.getSessionManager().getCachedItem(session, "capital", "model", new ModelDataSet());
		if (cachedModelDataSet == null)
			cachedModelDataSet = getModelDataSet(application, connection, session, Locale.US, true, true);
		
		cachedModelDataSet.setMapping(mapping);
		// The commit ends the work pending on this connection before mergeCellLinks reads the
		// stored links through a connection of its own.
		connection.commit();
				
		//check that user isn't overwriting changes from another session
		Pair<List<CellLink>,List<CellLink>> mergedCellLinks = mergeCellLinks(application, session, cachedModelDataSet, mapping.getCellLinks(), mapping.getDeletedCellLinks());
		// The merged lists replace both link lists on the incoming mapping, which the cache now
		// also holds. Links added by other sessions are therefore kept and written back below.
		mapping.getCellLinks().clear();
		mapping.getCellLinks().addAll(mergedCellLinks.getFirstEntry());
		mapping.getInvalidCellLinks().clear();
		mapping.getInvalidCellLinks().addAll(mergedCellLinks.getSecondEntry());
		
		// The projects line is checked against the line element's items, so they are loaded first.
		loadElementItems(application, connection, session, mapping.getFundMangerLineElement(allClasses));

		// The whole mapping is rewritten. CP_MAPPING_DELETE takes no parameters, and the inserts
		// below recreate the main row and every child list from the in-memory mapping.
		DBStatement stmt = connection.createStatement(0, "CP_MAPPING_DELETE");
		stmt.execute();

		// Parameters are added in the same order in which getMapping reads fields 0 to 22. The ids
		// come from objects resolved against the given lists.
		stmt = connection.createStatement(0, "CP_MAPPING_INSERT");			
		stmt.addParameter(mapping.getTargetClass(allClasses).getClassId());
		stmt.addParameter(mapping.getProjectElement(allClasses).getElementId());
		stmt.addParameter(mapping.getCategoryElement(allClasses).getElementId());
		stmt.addParameter(mapping.isExcludeCapitalClassFromOperating());
		stmt.addParameter(mapping.isCategoryLimited());
		stmt.addParameter(mapping.getOperatingImpactClass(allClasses).getClassId());
		stmt.addParameter(mapping.isExcludeOperatingImpactClassFromOperating());
		stmt.addParameter(mapping.isAllVersions());
		stmt.addParameter(mapping.isAddInForUI());
		stmt.addParameter(mapping.getAddInUI(uiAddIns).getAddInId());
		stmt.addParameter(mapping.isAddInForServer());
		stmt.addParameter(mapping.getAddInServer(serverAddIns).getAddInId());
		stmt.addParameter(mapping.isPrioritiesYearSpecific());
		stmt.addParameter(mapping.isLockComponentsForWorkflowContext());
		stmt.addParameter(mapping.getWorkflowContext(allClasses, contexts).getVersion().getVersionId());
		stmt.addParameter(mapping.getWorkflowContext(allClasses, contexts).getClassOutline().getClassId());
		stmt.addParameter(mapping.getWorkflowContext(allClasses, contexts).getYear().getYear());
		stmt.addParameter(mapping.getFundManagerClass(allClasses).getClassId());
		stmt.addParameter(mapping.isExcludeFundManagerClassFromOperating());
		stmt.addParameter(mapping.getDefaultProject(allClasses).getItem());
		stmt.addParameter(mapping.getFundManagerProjectsLine(allClasses).getItem());
		stmt.addParameter(mapping.getLastExcelTemplateLoaded());
		stmt.addParameter(mapping.getExcelTemplate());
		stmt.execute();		
		
		//insert the Range rows...
		int r = 0;
		// Category range seq nos are renumbered from 0 by list position rather than taken from
		// each range's own seq no.
		for(Range range: mapping.getCategoryRanges())
			{
			stmt = connection.createStatement(0, "CP_MAPPING_CAT_RANGES_INSERT");			
			stmt.addParameter(r);
			stmt.addParameter(range.getWildCard());
			stmt.addParameter(range.getFromRange());
			stmt.addParameter(range.getToRange());
			stmt.addParameter(range.getNatAccountType());					
			stmt.execute();
			
			r++;
			}
		
		//insert the Capital Versions mapping rows
		for(Pair<Version,Boolean> version: mapping.getCapitalVersions())
			{
			stmt = connection.createStatement(0, "CP_MAPPING_VERSIONS_INSERT");			
			stmt.addParameter(version.getFirstEntry().getVersionId());
			stmt.addParameter(version.getSecondEntry().booleanValue());
			stmt.execute();
			}
		
		//insert the Fund Template Reference mapping rows
		for(FundTemplate fundTemplate: mapping.getFundTemplates())
			{
			stmt = connection.createStatement(0, "CP_MAPPING_FUND_TEMPLATE_REF_INSERT");
			stmt.addParameter(fundTemplate.getFund().getElement().getElementId());
			stmt.addParameter(fundTemplate.getFund().getItem());
			stmt.addParameter(fundTemplate.getTemplateId());
			stmt.addParameter(fundTemplate.isSummarizeProjects());
			stmt.execute();
			}
		
		//insert the Capital to Fund Manager column mapping rows
		for(Pair<ClassColumn, ClassColumn> pair: mapping.getCapitalToFMColumns())
			{
			stmt = connection.createStatement(0, "CP_MAPPING_FM_COLUMN_INSERT");
			stmt.addParameter(pair.getFirstEntry().getClassOutline().getClassId());
			stmt.addParameter(pair.getFirstEntry().getPhysicalColNo());
			stmt.addParameter(pair.getSecondEntry().getClassOutline().getClassId());
			stmt.addParameter(pair.getSecondEntry().getPhysicalColNo());
			stmt.execute();
			}

		//insert the Cell Link mapping rows
		int cellLinkSeqNo = 1;
		// Valid and invalid links are written together so that invalid ones survive a save. Seq
		// nos restart at 1 for links, at 1 within each link for its ranges, and at 1 within each
		// range for element ranges; getMapping relinks children by these numbers. For example, the
		// second link's first range is stored as (2, 1).
		List<CellLink> combined = new ArrayList<CellLink>(mapping.getCellLinks());
		combined.addAll(mapping.getInvalidCellLinks());
		for(CellLink cellLink: combined)
			{
			stmt = connection.createStatement(0, "CP_MAPPING_CELL_LINK_INSERT");
			stmt.addParameter(cellLinkSeqNo);
			stmt.addParameter(cellLink.getFund().getElement().getElementId());
			stmt.addParameter(cellLink.getFund().getElementItem());
			stmt.addParameter(cellLink.getLine().getElement().getElementId());
			stmt.addParameter(cellLink.getLine().getElementItem());
			stmt.addParameter(cellLink.getProject().getElement().getElementId());
			stmt.addParameter(cellLink.getProject().getElementItem());
			stmt.addParameter(cellLink.getColumn().getPhysicalColNo());
			stmt.addParameter(cellLink.getCellClassOutline().getClassId());
			stmt.addParameter(cellLink.getCellVersion().getVersionId());
			stmt.addParameter(cellLink.getCellYear().getYear());
			stmt.addParameter(cellLink.isAllYearsVersions());
			stmt.addParameter(cellLink.getComment());
			stmt.execute();
			
			//insert the Cell Link Ranges mapping rows
			int linkRangeSeqNo = 1;
			for(CellLinkRange cellLinkRange: cellLink.getLinkRanges())
				{
				stmt = connection.createStatement(0, "CP_MAPPING_CELL_LINK_RANGE_INSERT");
				stmt.addParameter(cellLinkSeqNo);
				stmt.addParameter(linkRangeSeqNo);
				// For a current-version range, the version slot is written as an empty string. For
				// a current-year range, the year slot holds the offset as text, which getMapping
				// parses back.
				stmt.addParameter(cellLinkRange.isCurrentVersion() ? "" : cellLinkRange.getVersion().getVersionId());
				stmt.addParameter(cellLinkRange.getClassOutline().getClassId());
				if(cellLinkRange.isCurrentYear())
					stmt.addParameter(Integer.toString(cellLinkRange.getCurrentYearOffset()));
				else
					stmt.addParameter(cellLinkRange.getYear().getYear());
				stmt.addParameter(cellLinkRange.isCurrentVersion());
				stmt.addParameter(cellLinkRange.isCurrentYear());
				stmt.addParameter(cellLinkRange.getColumnNo());
				stmt.addParameter(cellLinkRange.isAllYTDColumns());
				stmt.addParameter(cellLinkRange.isReverse());
				stmt.addParameter(cellLinkRange.getPercentage());
				stmt.execute();
				
				//insert the Cell Link Range Element mapping rows
				int elementRangeSeqNo = 1;
				for(ClassElementRange cer : cellLinkRange.getRanges())
					{
					stmt = connection.createStatement(0, "CP_MAPPING_CELL_LINK_ELEMENT_RANGE_INSERT");
					stmt.addParameter(cellLinkSeqNo);
					stmt.addParameter(linkRangeSeqNo);
					stmt.addParameter(elementRangeSeqNo);
					stmt.addParameter(cer.getElement().getElementId());
					stmt.addParameter(cer.isAll());
					stmt.addParameter(cer.getRange().getFromRange());
					stmt.addParameter(cer.getRange().getToRange());
					stmt.execute();
					
					elementRangeSeqNo++;
					}				
				
				linkRangeSeqNo++;
				}
			
			cellLinkSeqNo++;
			}
		}
	
	/**
	 * Updates changed user data
	 */
	private static void updateUsers(Application application, DBConnection connection, Session session, Users users) throws Exception
		{
		if(!users.isChanged())
			return;

		// The cache takes the whole Users object, but only users flagged changed are written.
		ModelDataSet cachedModelDataSet = (ModelDataSet)application.getSessionManager().getCachedItem(session, "capital", "model", new ModelDataSet());
		if (cachedModelDataSet != null)
			cachedModelDataSet.setUsers(users);

		DBStatement stmt;
		
		for(CapitalPlanUser cpUser: users.getCapitalPlanUsers())
			{
			if(!cpUser.isChanged())
				continue;

			// Each changed user is replaced by deleting its row and inserting a new one.
			stmt = connection.createStatement(0, "CP_USER_DELETE");
			stmt.addParameter(cpUser.getUser().getUserName());
			stmt.execute();

			stmt = connection.createStatement(0, "CP_USER_INSERT");
			stmt.addParameter(cpUser.getUser().getUserName());
			stmt.addParameter(cpUser.getPlanUserType());
			stmt.addParameter(cpUser.isUseStandardSecurity());

			stmt.addParameter(cpUser.isCanAddProjects());
			stmt.addParameter(cpUser.isCanDeleteProjects());
			stmt.addParameter(cpUser.isCanCopyProjects());
			stmt.addParameter(cpUser.isCanRenameProjects());
			stmt.addParameter(cpUser.isCanUseFundManager());

			// The four trailing parameters are written as "N" for every user.
			stmt.addParameter("N");
			stmt.addParameter("N");
			stmt.addParameter("N");
			stmt.addParameter("N");
			stmt.execute();
			}
		}	
	
	/**
	 * Updates changed priorities data
	 */
	private static void updatePriorities(Application application, DBConnection connection, Session session, Priorities priorities) throws Exception
		{
		if(!priorities.isChanged())
			return;

		ModelDataSet cachedModelDataSet = (ModelDataSet)application.getSessionManager().getCachedItem(session, "capital", "model", new ModelDataSet());
		if (cachedModelDataSet != null)
			cachedModelDataSet.setPriorities(priorities);
		
		// All priorities are deleted and reinserted with seq nos 0, 1, 2 and so on by list
		// position, so the list order is what gets stored.
		DBStatement stmt = connection.createStatement(0, "CP_PRIORITIES_DELETE");
		stmt.execute();

		int s = 0;
		for(Priority priority: priorities.getPriorities())
			{			
			stmt = connection.createStatement(0, "CP_PRIORITIES_INSERT");
			stmt.addParameter(priority.getId());
			stmt.addParameter(s);
			stmt.addParameter(priority.getDescription());
			stmt.addParameter(priority.getLowestRange());
			stmt.addParameter(priority.getHighestRange());
			stmt.addParameter(priority.getWeighting());
			stmt.execute();
			
			s++;
			}
		}

	/**
	 * Updates changed attribute data
	 */
	private static void updateAttributes(Application application, DBConnection connection, Session session, Attributes attributes) throws Exception
		{
		if(!attributes.isChanged())
			return;
		
		ModelDataSet cachedModelDataSet = (ModelDataSet)application.getSessionManager().getCachedItem(session, "capital", "model", new ModelDataSet());
		if (cachedModelDataSet != null)
			cachedModelDataSet.setAttributes(attributes);
		
		// Attributes and groups are deleted and reinserted. Groups are inserted first, so the
		// group id on each attribute row refers to a group written in this call. Seq nos for both
		// restart at 0 and follow list order.
		DBStatement stmt = connection.createStatement(0, "CP_ATTRIBUTES_DELETE");
		stmt.execute();
		stmt = connection.createStatement(0, "CP_ATTRIBUTE_GROUPS_DELETE");
		stmt.execute();

		int s = 0;
		for (AttributeGroup group : attributes.getAttributeGroups())
			{
			stmt = connection.createStatement(0, "CP_ATTRIBUTE_GROUP_INSERT");
			stmt.addParameter(group.getId());
			stmt.addParameter(s);
			stmt.addParameter(group.getDescription());
			stmt.execute();
			
			s++;
			}

		s = 0;
		for(Attribute attribute: attributes.getAttributes())
			{			
			stmt = connection.createStatement(0, "CP_ATTRIBUTES_INSERT");
			stmt.addParameter(attribute.getId());
			stmt.addParameter(s);
			stmt.addParameter(attribute.getDescription());
			// getTypePacked is written to the slot that getAttributes reads back with
			// setTypeUnpack.
			stmt.addParameter(attribute.getTypePacked());
			stmt.addParameter(attribute.getRelatedElement().getElementId());
			stmt.addParameter(attribute.getRelatedTree().getTreeId());
			stmt.addParameter(attribute.getNoDecimals());
			stmt.addParameter(attribute.getLowerLimit());
			stmt.addParameter(attribute.getUpperLimit());
			stmt.addParameter(attribute.getMask());						
			stmt.addParameter(attribute.isDisplayInRankingsLists());
			stmt.addParameter(attribute.isDepartment());
			stmt.addParameter(attribute.isLimitByUser());

			stmt.addParameter(attribute.isLockingEnabled());
			stmt.addParameter(attribute.getLockingValue());			
			stmt.addParameter(attribute.getLockElementItem().getItem());
			stmt.addParameter(attribute.isLockBoolean());
			
			stmt.addParameter(attribute.getGroup().getId());

			stmt.execute();
			
			// Allowed users and lock columns are inserted after their attribute's row.
			for (User user : attribute.getAllowedUsers())
				{
				stmt = connection.createStatement(0, "CP_ATTRIBUTE_USERS_INSERT");
				stmt.addParameter(attribute.getId());
				stmt.addParameter(user.getUserName());
				stmt.execute();
				}
			for (ClassColumn cc : attribute.getLockColumns())
				{
				stmt = connection.createStatement(0, "CP_ATTRIBUTE_LOCKING_COLUMNS_INSERT");
				stmt.addParameter(attribute.getId());
				stmt.addParameter(cc.getClassOutline().getClassId());
				stmt.addParameter(cc.getPhysicalColNo());
				stmt.execute();
				}
			
			s++;
			}		
		}
	
	/**
	 * Updates changed chart data
	 */
	private static void updateChart(Application application, DBConnection connection, Session session, Chart chart, Element categoryElement,
		ClassOutline capitalClass) throws Exception
		{
		if(!chart.isChanged())
			return;
		
		ModelDataSet cachedModelDataSet = (ModelDataSet)application.getSessionManager().getCachedItem(session, "capital", "model", new ModelDataSet());
		if (cachedModelDataSet != null)
			cachedModelDataSet.setChart(chart);
		
		// All three chart tables are cleared before anything is reinserted.
		DBStatement stmt = connection.createStatement(0, "CP_CHART_ELEMENTS_DELETE");
		stmt.execute();
		stmt = connection.createStatement(0, "CP_CHART_ELEMENT_RANGES_DELETE");
		stmt.execute();
		stmt = connection.createStatement(0, "CP_CHART_COLUMNS_DELETE");
		stmt.execute();

		// chart elements and ranges
		List<ChartElement> chartElements = new ArrayList<ChartElement> ();
		chartElements.addAll(chart.getExpenditures());
		chartElements.addAll(chart.getFinances());
		// Seq no s runs across expenditures and then finances. A chart with two expenditures and
		// one finance stores seq nos 0, 1 and 2, and each range row carries its element's s plus
		// its own number counted from 0.
		int s = 0;
		for(ChartElement chartElement: chartElements)
			{
			stmt = connection.createStatement(0, "CP_CHART_ELEMENT_INSERT");
			stmt.addParameter(categoryElement.getElementId());
			stmt.addParameter(s);
			stmt.addParameter(chartElement.isExpenditure());
			stmt.addParameter(chartElement.getDescription());			
			stmt.execute();
			
			int rangeSeqNo = 0;
			for (Range range: chartElement.getElementRanges())
				{
				stmt = connection.createStatement(0, "CP_CHART_ELEMENT_RANGE_INSERT");
				stmt.addParameter(categoryElement.getElementId());
				stmt.addParameter(s);
				stmt.addParameter(rangeSeqNo);
				
				stmt.addParameter(range.getWildCard());
				stmt.addParameter(range.getFromRange());
				stmt.addParameter(range.getToRange());
				stmt.addParameter(range.getNatAccountType());
				stmt.execute();

				rangeSeqNo++;
				}
			
			s++;
			}
		
		//chart columns
		for (ClassColumn cc : chart.getChartColumns())
			{
			stmt = connection.createStatement(0, "CP_CHART_COLUMN_INSERT");
			// Columns are written against the capital class passed in, not against the class
			// stored on each column.
			stmt.addParameter(capitalClass.getClassId());
			stmt.addParameter(cc.getPhysicalColNo());
			stmt.execute();						
			}
		}
	
	/**
	 * Updates changed descriptions template data - assume any change in template or row/column properties means templates are deleted and reinserted.
	 */
	private static void updateDescriptionTemplates(Application application, DBConnection connection, Session session, DescriptionTemplates descriptionTemplates) throws Exception
		{
		if(!descriptionTemplates.isChanged())
			return;
		
		ModelDataSet cachedModelDataSet = (ModelDataSet)application.getSessionManager().getCachedItem(session, "capital", "model", new ModelDataSet());
		if (cachedModelDataSet != null)
			cachedModelDataSet.setDescriptionTemplates(descriptionTemplates);
		
		//handle template deletions first - structure then cells
		for (DescriptionTemplate template : descriptionTemplates.getTemplateDeletes())
			{
			// Deleted templates lose both their structure rows and their cells.
			DBStatement stmt = connection.createStatement(0, "CP_DESC_TMPL_COLS_ROWS_DELETE");
			stmt.addParameter(template.getTemplateId());
			stmt.execute();
			
			stmt = connection.createStatement(0, "CP_DESC_TMPL_CELLS_DELETE");
			stmt.addParameter(template.getTemplateId());
			stmt.execute();	
			}
		
		for (DescriptionTemplate template : descriptionTemplates.getTemplates())
			{
			// Unchanged templates are left as stored. A changed one is cleared and fully
			// rewritten.
			if(!template.isChanged())
				continue;

			// handle the template structure
			
			DBStatement stmt = connection.createStatement(0, "CP_DESC_TMPL_COLS_ROWS_DELETE");
			stmt.addParameter(template.getTemplateId());
			stmt.execute();
			stmt = connection.createStatement(0, "CP_DESC_TMPL_CELLS_DELETE");
			stmt.addParameter(template.getTemplateId());
			stmt.execute();
			
			// Columns and rows share one table and are told apart by "C" and "R", the values
			// getDescriptionTemplates tests when reading.
			for(TemplateColumn templateColumn : template.getTemplateDefinition().getColumns())
				{
				stmt = connection.createStatement(0, "CP_DESC_TMPL_COLS_ROWS_INSERT");
				stmt.addParameter(template.getTemplateId());
				stmt.addParameter("C");
				stmt.addParameter(templateColumn.getColumnIndex());
				stmt.addParameter(templateColumn.getColumnWidth());
				stmt.execute();
				}

			for(TemplateRow templateRow : template.getTemplateDefinition().getRows())
				{
				stmt = connection.createStatement(0, "CP_DESC_TMPL_COLS_ROWS_INSERT");
				stmt.addParameter(template.getTemplateId());
				stmt.addParameter("R");
				stmt.addParameter(templateRow.getRowIndex());
				stmt.addParameter(templateRow.getRowHeight());				
				stmt.execute();
				
				// Cells are written from each row's cell list with their current row and column
				// indexes. A cell held by no row is not saved.
				for(TemplateCell cell : templateRow.getRowCells())
					{
					stmt = connection.createStatement(0, "CP_DESC_TMPL_CELLS_INSERT");
					stmt.addParameter(template.getTemplateId());
					stmt.addParameter(cell.getCurrRowIndex());
					stmt.addParameter(cell.getCurrColIndex());

					stmt.addParameter(cell.getCellType());
					stmt.addParameter(cell.getCellDataType());
					stmt.addParameter(cell.getText());
					stmt.addParameter(cell.getDate());

					// The font is stored by name, style and size, and each colour by its RGB
					// components. These are the fields getDescriptionTemplates reads back.
					stmt.addParameter(cell.getFontAndColor().getFont().getName());
					stmt.addParameter(cell.getFontAndColor().getFont().getStyle());
					stmt.addParameter(cell.getFontAndColor().getFont().getSize());
					stmt.addParameter(cell.getFontAndColor().getBackgroundColor().getRed());
					stmt.addParameter(cell.getFontAndColor().getBackgroundColor().getGreen());
					stmt.addParameter(cell.getFontAndColor().getBackgroundColor().getBlue());
					stmt.addParameter(cell.getFontAndColor().getTextColor().getRed());
					stmt.addParameter(cell.getFontAndColor().getTextColor().getGreen());
					stmt.addParameter(cell.getFontAndColor().getTextColor().getBlue());

					stmt.addParameter(cell.isTopBorder());
					stmt.addParameter(cell.isLeftBorder());
					stmt.addParameter(cell.isBottomBorder());
					stmt.addParameter(cell.isRightBorder());
					stmt.addParameter(cell.getHorizontalAlignment());
					
					stmt.execute();
					}
				}
			}
		}	
	
	/**
	 * Updates changed details report parameter data
	 */
	private static void updateProjectDetailsReportParams(Application application, DBConnection connection, Session session, ProjectDetailsReportParams params) throws Exception
		{
		if(!params.isChanged())
			return;

		ModelDataSet cachedModelDataSet = (ModelDataSet)application.getSessionManager().getCachedItem(session, "capital", "model", new ModelDataSet());
		if (cachedModelDataSet != null)
			cachedModelDataSet.setProjectDetailsReportParams(params);
		
		// All three report tables are cleared before the current parameters are inserted.
		DBStatement stmt = connection.createStatement(0, "CP_DETAIL_REPORT_SECTIONS_DELETE");
		stmt.execute();
		stmt = connection.createStatement(0, "CP_DETAIL_REPORT_COLUMNS_DELETE");
		stmt.execute();
		stmt = connection.createStatement(0, "CP_DETAIL_REPORT_OTHER_PARAMS_DELETE");
		stmt.execute();
		
		int s = 0;
		for(ReportSection section : params.getSectionsList())
			{
			stmt = connection.createStatement(0, "CP_DETAIL_REPORT_SECTION_INSERT");
			// s++ gives sections seq nos 0, 1, 2 and so on in list order.
			stmt.addParameter(s++);
			stmt.addParameter(section.getSectionId());
			stmt.addParameter(section.isIncluded());
			stmt.addParameter(section.isPageBreak());
			stmt.execute();
			}
		
		// Each included column is written with its caption taken from the included-columns map.
		for (ClassColumn cc : params.getIncludedColumns().keySet())
			{
			stmt = connection.createStatement(0, "CP_DETAIL_REPORT_COLUMN_INSERT");
			stmt.addParameter(cc.getPhysicalColNo());
			stmt.addParameter(params.getIncludedColumns().get(cc));
			stmt.execute();
			}
		
		stmt = connection.createStatement(0, "CP_DETAIL_REPORT_OTHER_PARAMS_INSERT");
		stmt.addParameter(params.getBudgetLevelExp());
		stmt.addParameter(params.getBudgetLevelFund());
		stmt.addParameter(params.isIncludeFirstImageOnly());
		stmt.execute();		
		}

	/**
	 * Updates changed rollover parameter data
	 */
	private static void updateRollover(Application application, DBConnection connection, Session session, CapitalRollover rollover) throws Exception
		{
		if(!rollover.isChanged())
			return;

		ModelDataSet cachedModelDataSet = (ModelDataSet)application.getSessionManager().getCachedItem(session, "capital", "model", new ModelDataSet());
		if (cachedModelDataSet != null)
			cachedModelDataSet.setRollover(rollover);
		
		// The single settings row is replaced. Its parameters follow the order in which
		// getRollover reads fields 0 to 10.
		DBStatement stmt = connection.createStatement(0, "CP_ROLLOVER_DELETE");
		stmt.execute();
		
		stmt = connection.createStatement(0, "CP_ROLLOVER_INSERT");

		// source
		stmt.addParameter(rollover.getSourceVcy().getVersion().getVersionId());
		stmt.addParameter(rollover.getSourceVcy().getYear().getYear());
		
		// target
		stmt.addParameter(rollover.getTargetVcy().getVersion().getVersionId());
		stmt.addParameter(rollover.getTargetVcy().getYear().getYear());

		stmt.addParameter(rollover.isClearExistingTargetData());
		stmt.addParameter(rollover.isRolloverAllSourceData());
		
		stmt.addParameter(rollover.getProjectsParams().isFilterByAttribute());
		stmt.addParameter(rollover.getProjectsParams().getWorkflowFilter());

		stmt.addParameter(rollover.isRolloverPlan());
		stmt.addParameter(rollover.isRolloverOpImpact());
		stmt.addParameter(rollover.isRolloverFundManager());
		stmt.execute();

		// The loop writes the "P", "O" and "F" lists in turn. Each row is tagged with its type so
		// that getRollover can put it back in the right list.
		for (int i = 0; i < 3; i++)
			{
			String type = i == 0 ? "P" : i == 1 ? "O" : i == 2 ? "F" : "";
			List<ColumnRollover> columnRollovers = (List) rollover.getColumnRolloversMap().get(type);
			
			if(columnRollovers == null)
				continue;
			
			for(ColumnRollover cr : columnRollovers)
				{
				stmt = connection.createStatement(0, "CP_ROLLOVER_COLUMN_INSERT");
				stmt.addParameter(cr.getSourceColumn().getPhysicalColNo());
				stmt.addParameter(cr.getTargetColumn().getPhysicalColNo());
				stmt.addParameter(cr.getAction());
				stmt.addParameter(type);
				stmt.execute();
				}
			}
		
		for (ProjectAttribute pa : rollover.getProjectsParams().getAttributeFilters())
			{
			//only save included items
			if(!pa.isIncluded())
				continue;
			
			ElementItem item = null;
			TreeNode treeNode = null;
			// The value returned from the node and item relationship lists decides the
			// relationship slots. An ElementItem fills the element slots, a TreeNode fills the
			// tree slots, and anything else leaves them as empty strings and node 0.
			Object o = pa.getAttributeValue(rollover.getProjectsParams().getNodeRelsForAttributes(), rollover.getProjectsParams().getItemRelsForAttributes());
			if(o instanceof ElementItem)
				item = (ElementItem)o;
			if(o instanceof TreeNode)
				treeNode = (TreeNode)o;
			
			stmt = connection.createStatement(0, "CP_ROLLOVER_ATTRIBUTE_INSERT");
			stmt.addParameter(pa.getAttribute().getId());
			stmt.addParameter(pa.getDate());
			stmt.addParameter(pa.getValue());
			stmt.addParameter(pa.isYesNo());
			stmt.addParameter(pa.getText());
			stmt.addParameter(item == null ? "" : item.getElement().getElementId());
			stmt.addParameter(item == null ? "" : item.getItem());
			stmt.addParameter(treeNode == null ? "" : treeNode.getTree().getTreeId());
			stmt.addParameter(treeNode == null ? 0 : treeNode.getNodeUniqueId());
			stmt.addParameter(pa.isIncluded());
			stmt.execute();
			}
		
		for (CapitalProject cp : rollover.getProjectsParams().getProjects())
			{
			stmt = connection.createStatement(0, "CP_ROLLOVER_PROJECT_INSERT");
			stmt.addParameter(cp.getElement().getElementId());
			stmt.addParameter(cp.getItem());
			stmt.execute();
			}
		}
	
	/**
	 * Updates changed Capital Projects data
	 */
	private static void updateProjects(Application application, DBConnection connection, Session session, CapitalProjects projects, User user) throws Exception
		{
		if (!projects.isChanged())
			return;
		
		CoreDatasource cds = application.getCoreDataSource();

		// The cache is read once and patched below. Deleted projects leave it, new ones join it,
		// and updated ones take the saved values.
		ModelDataSet cachedModelDataSet = (ModelDataSet)application.getSessionManager().getCachedItem(session, "capital", "model", new ModelDataSet());
		
		// deletes...
		for (ElementItem elementItem: projects.getElement().getDeletedElementItems())
			{
			// Deleted items are cast to CapitalProject. The Capital Plan row is deleted first,
			// then the core element item.
			CapitalProject project = (CapitalProject)elementItem;
			DBStatement stmt = connection.createStatement(0, "CP_PROJECT_DELETE");
			stmt.addParameter(project.getElement().getElementId());
			stmt.addParameter(project.getElementItem());
			stmt.execute();			
			cds.deleteElementItem(application, connection, elementItem, user);						
			
			if(cachedModelDataSet != null)
				cachedModelDataSet.getCapitalProjects().getElement().getElementItems().removeElement(project);
			}
		
		boolean isSecAdministrator = false;
		
		// Users with a major role of 1 or less pass true as the last argument to
		// updateElementItem.
		if (user.getMajorRole() <= 1)
			isSecAdministrator = true;
		
		// inserts/changes...
		for (ElementItem elementItem: projects.getElement().getElementItems())
			{
			if(!elementItem.isChanged())
				continue;
			
			// The core element item is saved before the Capital Plan row for every changed
			// project, whether it is new or existing.
			cds.updateElementItem(application, connection, elementItem, user, isSecAdministrator);
			
			// handle changes to the description template, rankings and attributes
			CapitalProject project = (CapitalProject)elementItem;			
			boolean existing = false;
			
			int globalRankExisting = 999999;
			int deptRankExisting = 999999;
			String templateExisting = "";
			
			// CP_PROJECT_EXISTS decides between update and insert. Its row also supplies the
			// stored template and rankings, which are used when the user has not changed them.
			DBStatement stmt = connection.createStatement(0, "CP_PROJECT_EXISTS");
			stmt.addParameter(project.getElement().getElementId());
			stmt.addParameter(project.getElementItem());
			DBResults results = stmt.execute();
			
			if(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
				{
				DBRow row = results.getResultSet(0).getNextRow();
				
				existing = true;
				templateExisting = row.getField(2).getSData();
				globalRankExisting = row.getField(3).getIData();
				deptRankExisting = row.getField(4).getIData();
				}			

			if (existing)
				{
				stmt = connection.createStatement(0, "CP_PROJECT_UPDATE");
				
				int globalRank = project.getCapitalProjectInfo().getProjectRankings().getGlobalRanking();
				int deptRank = project.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking();
				String template = project.getCapitalProjectInfo().getDescriptionTemplate();
					
				//keep the existing values where not changed by the user
				if(!project.isGlobalRankingsChanged())
					globalRank = globalRankExisting;
				if(!project.isDeptRankingsChanged())
					deptRank = deptRankExisting;
				// A stored template is kept only when the user did not change it and it is not
				// blank. For example, with a stored department rank of 3, a new global rank of 5,
				// and only the global ranking flagged changed, the update writes 5 and 3.
				if(!project.isDescriptionTemplateChanged() && templateExisting != null && templateExisting.trim().length() > 0)
					template = templateExisting;
				
				stmt.addParameter(template);

				stmt.addParameter(globalRank);
				stmt.addParameter(deptRank);
				stmt.addParameter(project.getElement().getElementId());
				stmt.addParameter(project.getElementItem());
				stmt.execute();
				
				//update cache model
				if(cachedModelDataSet != null)
					{
					List<ElementItem> allItems = cachedModelDataSet.getCapitalProjects().getElement().getAllElementItems();
						
					// The cached project is found by equality among all its items, viewable or
					// not, and given the saved values. Clearing its relationship flag makes the
					// next read fetch relationships again.
					int i = allItems.indexOf(project);
					if(i >= 0)
						{
						CapitalProject cproject = (CapitalProject)allItems.get(i);
						cproject.getCapitalProjectInfo().setDescriptionTemplate(template);
						cproject.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(globalRank);
						cproject.getCapitalProjectInfo().getProjectRankings().setDepartmentRanking(deptRank);						
						cproject.setRelationshipInfoLoaded(false);//force reload of relationships
						
						cproject.setArchived(project.isArchived());

						if(project.isAttributesChanged())
							{
							cproject.setElementItemRelationships(project.getElementItemRelationships());						
							cproject.setElementTreeRelationships(project.getElementTreeRelationships());
							}
						}
					}
				}
			else
				{
				stmt = connection.createStatement(0, "CP_PROJECT_INSERT");
				stmt.addParameter(project.getElement().getElementId());
				stmt.addParameter(project.getElementItem());
				stmt.addParameter(project.getCapitalProjectInfo().getDescriptionTemplate());
				stmt.addParameter(project.getCapitalProjectInfo().getProjectRankings().getGlobalRanking());
				stmt.addParameter(project.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking());
				// The insert's last two parameters are written as empty strings.
				stmt.addParameter("");
				stmt.addParameter("");
				stmt.execute();
				
				//update cache model
				if(cachedModelDataSet != null)
					{
					List<ElementItem> items = cachedModelDataSet.getCapitalProjects().getElement().getElementItems();
					// A new project is added to the cache only if it is not already present.
					if (!items.contains(project))
						items.add(project);
					}
				}

			//description user cells - delete/insert
			if(project.isDescriptionUserCellsChanged())
				{
				// Each child collection below is replaced the same way, and only when its own
				// changed flag is set: the project's rows are deleted, then the current ones are
				// inserted.
				stmt = connection.createStatement(0, "CP_DESC_USER_CELLS_DELETE");
				stmt.addParameter(project.getElement().getElementId());
				stmt.addParameter(project.getElementItem());
				stmt.execute();

				for (Year year : project.getCapitalProjectInfo().getDescriptionUserCellsMap().keySet())
					for (TemplateCell userCell : (List<TemplateCell>) (List) project.getCapitalProjectInfo().getDescriptionUserCellsMap().get(year))
						{					
						// One row is written per cell per year, keyed by the cell's current row
						// and column. The text goes back as getText returns it.
						stmt = connection.createStatement(0, "CP_DESC_USER_CELL_INSERT");						
						stmt.addParameter(project.getElement().getElementId());
						stmt.addParameter(project.getElementItem());
						stmt.addParameter(year.getYear());
						stmt.addParameter(userCell.getCurrRowIndex());
						stmt.addParameter(userCell.getCurrColIndex());
						stmt.addParameter(userCell.getText());
						stmt.addParameter(userCell.getDate());
						stmt.execute();
						}
				
				//copy the description info to the cache
				if(cachedModelDataSet != null)
					{
					List<ElementItem> allItems = cachedModelDataSet.getCapitalProjects().getElement().getAllElementItems();
					
					int i = allItems.indexOf(project);
					if(i >= 0)
						{
						CapitalProject cproject = (CapitalProject)allItems.get(i);
						// The cached project takes the whole description info object of the saved
						// project.
						cproject.getCapitalProjectInfo().setProjectDescriptionInfo(project.getCapitalProjectInfo().getProjectDescriptionInfo());
						}
					}
				}

			//documents - delete/insert
			if(project.isGalleryDocumentChanged())
				{
				stmt = connection.createStatement(0, "CP_DOCUMENTS_DELETE");
				stmt.addParameter(project.getElement().getElementId());
				stmt.addParameter(project.getElementItem());
				stmt.execute();

				for (DocumentLink documentLink : project.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks())
					{
					stmt = connection.createStatement(0, "CP_DOCUMENT_INSERT");						
					stmt.addParameter(project.getElement().getElementId());
					stmt.addParameter(project.getElementItem());
					stmt.addParameter(documentLink.getDocumentId());
					stmt.addParameter(documentLink.getDocumentPath());
					stmt.addParameter(documentLink.getNotes());
					stmt.execute();
					}
				}

			//Images - delete/insert
			if(project.isGalleryImageChanged())
				{
				stmt = connection.createStatement(0, "CP_IMAGES_DELETE");
				stmt.addParameter(project.getElement().getElementId());
				stmt.addParameter(project.getElementItem());
				stmt.execute();

				int seqNo = 0;
				for (ProjectImage projectImage : project.getCapitalProjectInfo().getProjectGalleryInfo().getImages())
					{
					stmt = connection.createStatement(0, "CP_IMAGE_INSERT");						
					stmt.addParameter(project.getElement().getElementId());
					stmt.addParameter(project.getElementItem());
					// Images get seq nos 0, 1, 2 and so on in gallery order, and the image bytes
					// are bound as a BLOB.
					stmt.addParameter(seqNo++);
					stmt.addParameter(projectImage.getDescription());
					stmt.addParameter(projectImage.getImage().getImageData(), Types.BLOB);
					stmt.execute();
					}
				}

			//priorities - delete/insert
			if(project.isPrioritiesChanged())
				{
				stmt = connection.createStatement(0, "CP_PROJECT_PRIORITIES_DELETE");
				stmt.addParameter(project.getElement().getElementId());
				stmt.addParameter(project.getElementItem());
				stmt.execute();

				for (Year year : project.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().keySet())
					for (ProjectPriority pWeighting : (List<ProjectPriority>) (List) project.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().get(year))
						{					
						stmt = connection.createStatement(0, "CP_PROJECT_PRIORITY_INSERT");						
						stmt.addParameter(project.getElement().getElementId());
						stmt.addParameter(project.getElementItem());
						stmt.addParameter(year.getYear());
						stmt.addParameter(pWeighting.getPriority().getId());
						stmt.addParameter(pWeighting.getValue());
						stmt.addParameter(pWeighting.getComment());
						stmt.execute();
						}
				}

			//project attributes
			if(project.isAttributesChanged())
				{
				stmt = connection.createStatement(0, "CP_PROJECT_ATTRIBUTES_DELETE");
				stmt.addParameter(project.getElement().getElementId());
				stmt.addParameter(project.getElementItem());
				stmt.execute();

				for (ProjectAttribute projectAttribute : project.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes())
					{					
					stmt = connection.createStatement(0, "CP_PROJECT_ATTRIBUTE_INSERT");						
					stmt.addParameter(project.getElement().getElementId());
					stmt.addParameter(project.getElementItem());
					stmt.addParameter(projectAttribute.getAttribute().getId());
					stmt.addParameter(projectAttribute.getDate());
					stmt.addParameter(projectAttribute.getValue());
					stmt.addParameter(projectAttribute.isYesNo());
					stmt.addParameter(projectAttribute.getText());
					stmt.addParameter(projectAttribute.getComment());
					stmt.execute();
					}
				}
			
			//project events
			if(project.isEventsChanged())
				{
				stmt = connection.createStatement(0, "CP_PROJECT_EVENTS_DELETE");
				stmt.addParameter(project.getElement().getElementId());
				stmt.addParameter(project.getElementItem());
				stmt.execute();

				int s = 0;
				for (ProjectEvent event : project.getCapitalProjectInfo().getProjectEvents().getEvents())
					{					
					// Events, like the tasks below, are renumbered from 0 by list position.
					stmt = connection.createStatement(0, "CP_PROJECT_EVENT_INSERT");						
					stmt.addParameter(project.getElement().getElementId());
					stmt.addParameter(project.getElementItem());
					stmt.addParameter(s);
					s++;
					stmt.addParameter(event.getType());
					stmt.addParameter(event.getDate());
					stmt.addParameter(event.getAuthor());
					stmt.addParameter(event.getDescription());
					stmt.addParameter(event.getAmount());					
					stmt.addParameter(event.getComment());					
					stmt.execute();
					}
				}
			
			//projects tasks
			if(project.isTasksChanged())
				{
				stmt = connection.createStatement(0, "CP_PROJECT_TASKS_DELETE");
				stmt.addParameter(project.getElement().getElementId());
				stmt.addParameter(project.getElementItem());
				stmt.execute();

				int s = 0;
				for (ProjectTask task : project.getCapitalProjectInfo().getProjectTasks().getTasks())
					{					
					stmt = connection.createStatement(0, "CP_PROJECT_TASK_INSERT");						
					stmt.addParameter(project.getElement().getElementId());
					stmt.addParameter(project.getElementItem());
					stmt.addParameter(s);
					s++;
					stmt.addParameter(task.getTaskNo());
					stmt.addParameter(task.getDescription());
					stmt.addParameter(task.getResponsibility());
					stmt.addParameter(task.getDate());
					stmt.addParameter(task.getComment());
					stmt.execute();
					}
				}
			
			// Fund Rankings
			if(project.isFundRankingsChanged())
				{
				stmt = connection.createStatement(0, "CP_PROJECT_FUND_RANKS_DELETE");
				stmt.addParameter(project.getElement().getElementId());
				stmt.addParameter(project.getElementItem());
				stmt.execute();

				// Each fund ranking stores the fund's element and item together with its rank and
				// cut-off flag.
				for(FundRanking fundRanking : project.getCapitalProjectInfo().getProjectRankings().getFundRankings())
					{
					stmt = connection.createStatement(0, "CP_PROJECT_FUND_RANK_INSERT");						
					stmt.addParameter(project.getElement().getElementId());
					stmt.addParameter(project.getElementItem());	
					stmt.addParameter(fundRanking.getFund().getElement().getElementId());
					stmt.addParameter(fundRanking.getFund().getItem());
					stmt.addParameter(fundRanking.getRank());
					stmt.addParameter(fundRanking.isCutOff());
					stmt.execute();
					}
				}
			}
		}

	/**
	 * Gets the extended project information
	 */
	public static void getProjectAddInfo(Application application, DBConnection connection, Session session, CapitalProject capitalProject) throws Exception
		{
		// Each section reloads one part of the project's details from its own statement and
		// replaces what the project held. The model data set, either cached or freshly built with
		// the default locale, supplies the years, templates and capital class.
		CoreDatasource cds = application.getCoreDataSource();
		
		ModelDataSet modelDataSet = getModelDataSet(application, connection, session, Locale.getDefault(), false, false);
		
		capitalProject.getCapitalProjectInfo().getProjectDescriptionInfo().getDescriptionUserCellsMap().clear();
			
		DBStatement stmt = connection.createStatement(0, "CP_DESC_USER_CELLS_GET_PROJ");
		stmt.addParameter(capitalProject.getElement().getElementId());
		stmt.addParameter(capitalProject.getElementItem());
		DBResults results = stmt.execute();
		
		// get the user cells for the project...
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			// Rows for years outside the model, or for cells missing from the project's template,
			// are skipped as in getProjectDescriptions. Unlike there, the stored text is set
			// directly with setText.
			Year year = new Year(row.getField(2).getSData());
			int index = modelDataSet.getYears().indexOf(year);
			if(index < 0)
				continue;
			year = modelDataSet.getYears().get(index);

			DescriptionTemplate template = modelDataSet.getDescriptionTemplates().getTemplate(capitalProject.getCapitalProjectInfo().getDescriptionTemplate());
			if(template == null)
				continue;
				
			TemplateCell cell = template.getTemplateDefinition().getCell(row.getField(3).getIData(), row.getField(4).getIData());
			if(cell == null)
				continue;		
			cell = cell.cloneCell();
		
			cell.setText(row.getField(5).getSData());
			cell.setDate(row.getField(6).getDData());
			
			capitalProject.getCapitalProjectInfo().getDescriptionUserCells(year).add(cell);
			}
		
		// documents
		ProjectGalleryInfo galleryInfo = new ProjectGalleryInfo();
		// A new gallery object replaces the old one, so documents and images are rebuilt from
		// scratch.
		capitalProject.getCapitalProjectInfo().setProjectGalleryInfo(galleryInfo);
		
		stmt = connection.createStatement(0, "CP_DOCUMENTS_GET");
		stmt.addParameter(capitalProject.getElement().getElementId());
		stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
						
			DocumentLink documentLink = new DocumentLink(row.getField(2).getSData());
			documentLink.setDocumentPath(row.getField(3).getSData());
			documentLink.setNotes(row.getField(4).getSData());
			galleryInfo.getDocumentLinks().add(documentLink);
			}

		// images
		stmt = connection.createStatement(0, "CP_IMAGES_GET");
		stmt.addParameter(capitalProject.getElement().getElementId());
		stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
						
			ProjectImage projectImage = new ProjectImage(row.getField(2).getIData());			
			projectImage.setDescription(row.getField(3).getSData());			
			projectImage.setImage(new GalleryImage(row.getField(4).getBData(), 100, 100));
			galleryInfo.getImages().add(projectImage);
			}

		// priorities
		capitalProject.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().clear();
		
		// Priority definitions are read fresh rather than taken from the model data set. Each
		// stored priority is matched to them inside addProjectPriority.
		Priorities priorities = getPriorities(application, connection);
		
		stmt = connection.createStatement(0, "CP_PROJECT_PRIORITIES_GET");
		stmt.addParameter(capitalProject.getElement().getElementId());
		stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			
			// Unlike description cells, a priority whose year is not in the model is kept under a
			// bare Year.
			Year year = new Year(row.getField(2).getSData());
			int index = modelDataSet.getYears().indexOf(year);
			if(index >= 0)
				year = modelDataSet.getYears().get(index);
			
			Priority priority = new Priority(row.getField(3).getSData());
			ProjectPriority pWeighting = new ProjectPriority(priority);
			pWeighting.setValue(row.getField(4).getIData());
			pWeighting.setComment(row.getField(5).getSData());
			
			capitalProject.getCapitalProjectInfo().getProjectPriorities().addProjectPriority(year, pWeighting, priorities.getPriorities());
			}
	
		//attributes
		capitalProject.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes().clear();
		
		// Attributes are matched the same way, against definitions loaded for this project's
		// element.
		Attributes attributes = getAttributes(application, connection, Locale.getDefault(), capitalProject.getElement(), modelDataSet.getCapitalClass());
		
		stmt = connection.createStatement(0, "CP_PROJECT_ATTRIBUTES_GET");
		stmt.addParameter(capitalProject.getElement().getElementId());
		stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			Attribute attribute = new Attribute(row.getField(2).getSData());

			ProjectAttribute projectAttribute = new ProjectAttribute(attribute);
			projectAttribute.setDate(row.getField(3).getTsData());
			projectAttribute.setValue(row.getField(4).getFData());
			projectAttribute.setYesNo(row.getField(5).getBoolData());
			projectAttribute.setText(row.getField(6).getSData());
			projectAttribute.setComment(row.getField(7).getSData());
				
			capitalProject.getCapitalProjectInfo().getProjectAttributes().addProjectAttribute(projectAttribute, attributes.getAttributes());
			}
		
		//events
		ProjectEvents projectEvents = new ProjectEvents();
		capitalProject.getCapitalProjectInfo().setProjectEvents(projectEvents);
		
		stmt = connection.createStatement(0, "CP_PROJECT_EVENTS_GET");
		stmt.addParameter(capitalProject.getElement().getElementId());
		stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			ProjectEvent event = new ProjectEvent(row.getField(2).getIData(), row.getField(3).getIData());			
			event.setDate(row.getField(4).getTsData());
			// A null date column gives a null date on the event, whatever getTsData returned.
			if(row.getField(4).isNull())
				event.setDate(null);
			event.setAuthor(row.getField(5).getSData());
			event.setDescription(row.getField(6).getSData());
			event.setAmount(row.getField(7).getFData());
			event.setComment(row.getField(8).getSData());
			
			projectEvents.getEvents().add(event);
			}
		
		//projects tasks		
		ProjectTasks projectTasks = new ProjectTasks();
		capitalProject.getCapitalProjectInfo().setProjectTasks(projectTasks);
		
		stmt = connection.createStatement(0, "CP_PROJECT_TASKS_GET");
		stmt.addParameter(capitalProject.getElement().getElementId());
		stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();

			ProjectTask task = new ProjectTask(row.getField(2).getIData());			
			task.setTaskNo(row.getField(3).getSData());
			task.setDescription(row.getField(4).getSData());
			task.setResponsibility(row.getField(5).getSData());
			task.setDate(row.getField(6).getTsData());
			if(row.getField(6).isNull())
				task.setDate(null);
			task.setComment(row.getField(7).getSData());
			
			projectTasks.getTasks().add(task);
			}
		
		// workflow lock state
		if(capitalProject.getCapitalProjectInfo().isWorkflow() && capitalProject.getCapitalProjectInfo().getWorkflowContext() != null)
			{
			// The lock state is requested only when the project is under workflow and has a
			// context. The first flag of the pair is stored as all keys locked, and the second as
			// all keys final.
			Pair<Boolean,Boolean> state = cds.isLockedForWorkflow(application, connection, session, capitalProject.getCapitalProjectInfo().getWorkflowContext(),
				capitalProject, null);
			capitalProject.getCapitalProjectInfo().setAllKeysLockedForWorkflow(state.getFirstEntry());
			capitalProject.getCapitalProjectInfo().setAllKeysFinalForWorkflow(state.getSecondEntry());
			}
		}
	
	/**
	 * Creates a copy of a project for the required versions/years/classes
	 */
	public static boolean duplicateProject(Application application, DBConnection connection, Session session, Element element, ElementItem source,
		ElementItem target, boolean allVersions, boolean allYears, boolean allClasses, Version version, Year year) throws Exception
		{	
		// A process record is created before any copying so that progress shows in the process
		// monitor. It is completed with "Successful" or "Failed" at the end.
		Translator translator = new Translator(application, application.getLocaleManager().getDefaultServerLocale());

		Monitorable monitorable = new GenericProcessMonitor(translator.getLocalName("Capital Plan"), translator.getLocalName("Project Copy"));		
		ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application, session, monitorable, translator, "Copy started...");
		
		StringBuffer sb = new StringBuffer();
		sb.append(translator.getLocalName("Project From")).append("<nc>").append(source.getMaskedElementItem()).append("<nl>");
		sb.append(translator.getLocalName("Project To")).append("<nc>").append(target.getMaskedElementItem()).append("<nl>");
		ProcessMonitorUtilities.addMessagesToProcessRecord(sb, processRecord);
		processRecord.setCanCancel(true);
		application.getProcessMonitor().updateProcessRecord(processRecord, true);
		
		// Add-in segments are retained when the translated value of "REGEN_ADDIN_SEGS_CP_DUP"
		// equals "No", ignoring case. That flag decides which segments are stripped from the
		// copied keys below.
		boolean retainAddInSegments = translator.getLocalName("REGEN_ADDIN_SEGS_CP_DUP").equalsIgnoreCase("No");
		
		// runId is a pseudo-random integer from 0 to 99999.
		int runId = (int)(Math.random() * 100000);

		// The copy statement receives the element, the source and target items, the user, the run
		// id and the scope settings. The cell data is copied separately below.
		DBStatement stmt = connection.createStatement(0, "CP_PROJECT_COPY");
		stmt.addParameter(element.getElementId());
		stmt.addParameter(source.getElementItem());
		stmt.addParameter(target.getElementItem());
		stmt.addParameter(session.getUser().getUserName());
		stmt.addParameter(runId);
		stmt.addParameter(allVersions);		
		stmt.addParameter(allYears);
		stmt.addParameter(allClasses);
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(year.getYear());
		stmt.execute();
		
		CoreDatasource ds = application.getCoreDataSource();
		
		//get the model classes, versions and years
		ModelDataSet modelDataSet = getModelDataSet(application, connection, session, application.getLocaleManager().getDefaultServerLocale(), false, false);
		
		ClassOutline capitalClass = modelDataSet.getCapitalClass();
		ClassOutline opImpactClass = modelDataSet.getOperatingImpactClass();
		
		List<VersionClassYear> vcys = new ArrayList<VersionClassYear> ();
		
		// ELEMENT_ITEM_VCY_USED returns the version, class and year combinations in use for the
		// source item.
		stmt = connection.createStatement(0, "ELEMENT_ITEM_VCY_USED");
		stmt.addParameter(element.getElementId());
		stmt.addParameter(source.getElementItem());
		DBResults results1 = stmt.execute();

		while(results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows())
			{
			DBRow row = results1.getResultSet(0).getNextRow();

			Version xversion = new Version(row.getField(0).getSData());
			ClassOutline xclassOutline = new ClassOutline(row.getField(1).getSData());
			Year xyear = new Year(row.getField(2).getSData());
			
			// A combination is skipped when it falls outside a narrowed scope. That means a
			// different version when allVersions is false, a different year when allYears is
			// false, or, when allClasses is false, a class other than the capital or operating
			// impact class.
			if ((!allVersions && !xversion.equals(version)) || 
				(!allYears && !xyear.equals(year)) || 
				(!allClasses && !xclassOutline.equals(capitalClass) && !xclassOutline.equals(opImpactClass)))
				continue;
			
			// Combinations whose version, class or year the model does not know are also skipped.
			int i = modelDataSet.getVersions().indexOf(xversion);
			if(i < 0)
				continue;
			xversion = modelDataSet.getVersions().get(i);

			i = modelDataSet.getClasses().indexOf(xclassOutline);
			if (i < 0)
				continue;
			xclassOutline = modelDataSet.getClasses().get(i);

			i = modelDataSet.getYears().indexOf(xyear);
			if (i < 0)
				continue;
			xyear = modelDataSet.getYears().get(i);
			
			vcys.add(new VersionClassYear(xversion, xclassOutline, xyear));
			}
		
		Vector<ElementItem> items = new Vector<ElementItem>();
		items.add(source);
		
		// Both items are marked security-unlimited for the session user before any data is read
		// and transferred.
		source.setSecurityUnlimited(session.getUser());
		target.setSecurityUnlimited(session.getUser());
		
		List<CellData> cellDataList = new ArrayList<CellData> ();
			
		// re-key the source data to the target
		for(VersionClassYear vcy : vcys)
			{
			// Source data is read for one combination at a time. Combinations with no keys are
			// skipped.
			CellData cellData = ds.getCellDataBase(application, connection, session, vcy.getVersion(), vcy.getClassOutline(), vcy.getYear(), items, 
				true, false, false, false, false);

			if(cellData.getKeyCount() == 0)
				continue;

			// Generated elements are the segments removed from each key by default. When add-in
			// segments are retained, the concatenated elements are removed instead.
			List<Element> generatedElements = vcy.getClassOutline().getGeneratedElements();
			if(retainAddInSegments)
				generatedElements = vcy.getClassOutline().getConcatenatedElements();
			
			// Each key gains the target item as a segment, loses the listed segments, and has its
			// id rebuilt from its items. The data's item list is rebuilt afterwards to match.
			for (CellKey cellKey : cellData.getCellKeysList())
				{
				// add the target segment
				cellKey.addKeySegmentItem(target, vcy.getClassOutline());
				
				// remove generated... segments
				for (Element gelement : generatedElements)
					cellKey.removeKeySegmentItem(gelement);
				
				cellKey.updateKeyIdFromItems();
				}
			cellData.updateElementItemsFromKeys();
			cellDataList.add(cellData);
			}
		
		// All re-keyed data goes to transferData in one call, together with the process record.
		// Its result is the method's result.
		boolean success = ds.transferData(application, connection, session, application.getLocaleManager().getDefaultServerLocale(), cellDataList, true, 
			processRecord, true);
		
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, success ? "Successful": "Failed");
		return(success);
		}

	/**
	 * Renames a project
	 */
	public static String renameProject(Application application, DBConnection connection, Session session, Locale locale, ElementItem source, String targetString)
		throws Exception
		{
		CoreDatasource cds = application.getCoreDataSource();
		Translator translator = new Translator(application, locale);
		
		String message = "";
		
		// An existing target item stops the rename at once with a translated message. An empty
		// returned message means success.
		if(cds.isElementItemExisting(application, connection, new ElementItem(source.getElement(), targetString)))
			{
			message = translator.getLocalName("The target item already exists");			
			return (message);
			}

		// The target starts as a stripped clone of the source. Relationship info is reloaded into
		// it and the source's notes are copied, and the changed flags then make updateElementItem
		// write notes, security and relationships for the new item.
		ElementItem target = source.cloneStripped();

		//ensure the relationship info is reloaded so it is copied to the target
		target.getElement().setRelationshipInfoLoaded(false);
		target.setRelationshipInfoLoaded(false);
		cds.getElementItemRelationshipInfo(application, connection, target, session.getUser());

		target.setNotes(new Vector<>((cds.getElementItemNotes(application, connection, target))));

		//add the new renamed item facilitating a copy from old to the new
		target.setElementItem(targetString);
		target.setChanged(true);
		target.setNotesChanged(true);//will force copy of notes
		target.setSecurityChanged(true);//will force copy of security		
		target.setTreeRelationshipsChanged(true);//will force copy of relationships
		target.setElementRelationshipsChanged(true);//will force copy of relationships
		cds.updateElementItem(application, connection, target, session.getUser(), true);
		
		// Because all three scope flags are true, the placeholder version and year are never
		// compared, and every combination in use for the source is copied.
		boolean success = duplicateProject(application, connection, session, source.getElement(), source, target, true, true, true, Version.placeHolderVersion,
			Year.placeHolderYear);
		// If the copy fails, the source is not deleted, and the target item created above also
		// remains.
		if(!success)
			{
			message = translator.getLocalName("Duplication incomplete");
			return (message);
			}
		
		//delete source record and element item
		DBStatement stmt = connection.createStatement(0, "CP_PROJECT_DELETE");
		stmt.addParameter(source.getElement().getElementId());
		stmt.addParameter(source.getElementItem());
		stmt.execute();
		cds.deleteElementItem(application, connection, source, session.getUser());
		
		// rename the item in the cached model
		RequestModelDataSet cachedModelDataSet = (RequestModelDataSet)application.getSessionManager().getCachedItem(session, "project", "model",
			new RequestModelDataSet());
		
		// The cache read here is the RequestModelDataSet under "project"/"model", not the Capital
		// Plan model. If the source is found in its project list, that item is renamed. Otherwise
		// target falls back to source, so the caller's source item gets the new name.
		if(cachedModelDataSet != null)
			{
			target = source;
			
			int i = cachedModelDataSet.getCapitalProjects().getElement().getElementItems().indexOf(source);
			if(i >= 0)
				target = cachedModelDataSet.getCapitalProjects().getElement().getElementItems().get(i);
			
			target.setElementItem(targetString);			
			}
		
		return(message);
		}
	
	/**
	 * Executes the rollover logic
	 */
	public static boolean executeRollover(Application application, DBConnection connection, Session session, Locale locale, StringBuffer messages) throws Exception
		{
		// The rollover itself runs in CapitalRolloverUtilities. On success the cached mapping is
		// passed to updateMapping, which writes it only if it is flagged changed.
		CapitalRolloverUtilities rolloverUtilities = new CapitalRolloverUtilities(application, connection, session, locale, messages);
		boolean ret = rolloverUtilities.executeRollover();
		// if succeeded, save the cached mapping
		if(ret)
			{
			ModelDataSet cachedDataSet = getModelDataSet(application, connection, session, locale, false, false);

			updateMapping(application, connection, session, cachedDataSet.getMapping(), cachedDataSet.getClasses(), cachedDataSet.getWorkflowContexts(),
				cachedDataSet.getAddInsUI(), cachedDataSet.getAddInsServer());
			}
		return(ret);
		}
	
	/**
	 * Injects the fund data into the virtual data objects
	 */
	public static void addVirtualCellData(Application application, DBConnection connection, Session session, CellData cellData, Version version,
		ClassOutline classOutline, Year year, Vector<ElementItem> elementItems, boolean attachSecurity, boolean applySecurity, boolean keysOnly, boolean allData)
		throws Exception
		{
		//code specific to Fund Manager methods
		DBStatement stmt = connection.createStatement(0, "CP_MAPPING_FM_CLASS_GET");
		// The Fund Manager class id is read straight from the database, so requests for any other
		// class return before the model data set is loaded.
		DBResults results = stmt.execute();

		ClassOutline fundManagerClass = null;
		
		if(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			fundManagerClass = new ClassOutline(row.getField(0).getSData());			
			}
		
		// Nothing is added unless the requested class is the Fund Manager class and that class id
		// is not blank.
		if(!classOutline.equals(fundManagerClass) || fundManagerClass == null || fundManagerClass.getClassId().trim().length() == 0) 
			return;
		
		CoreDatasource ds = application.getCoreDataSource();
		
		ModelDataSet modelDataSet = getModelDataSet(application, connection, session, Locale.getDefault(), false, false);
		
		ClassOutline capitalClass = modelDataSet.getCapitalClass();
		Element projectElement = modelDataSet.getProjectElement();
		Element categoryElement = modelDataSet.getCategoryElement();
		
		Element lineElement = modelDataSet.getMapping().getFundMangerLineElement(modelDataSet.getClasses());
		ElementItem defaultProject = modelDataSet.getMapping().getDefaultProject(modelDataSet.getClasses());
		
		//get the Capital Plan class data
		CellData projectCellData = ds.getCellDataBase(application, connection, session, version, capitalClass, year, elementItems, true, true,
			keysOnly, allData, true);

		// When the attributes limit Fund Manager, keys for projects the attributes exclude are
		// removed from the capital data before it is merged.
		if (modelDataSet.getAttributes().isLimitFundManager())
			{
			List<CapitalProject> projects = new ArrayList<CapitalProject>();
			for (ElementItem item : projectCellData.getElementItemsList())
				{
				if (item.getElement().equals(projectElement))
					projects.add(new CapitalProject(item));
				}
			
			Attributes attributes = AdministrationMethods.getProjectAttributes(application, connection, session, projectElement, projects, 
				session.getUser(), capitalClass);
			
			List<CapitalProject> excludedProjects = new ArrayList<CapitalProject>();
			for(CapitalProject project : projects)
				{
				if (attributes.excludeFromFundManager(project))
					excludedProjects.add(project);
				}
			
			List<CellKey> removeKeys = new ArrayList<CellKey> ();
			for (CellKey cellKey : projectCellData.getCellKeysList())
				{
				ElementItem project = cellKey.getKeySegmentItem(projectElement);
				if(excludedProjects.contains(project))
					removeKeys.add(cellKey);
				}
			projectCellData.removeCellKeys(removeKeys);
			}
		
		// Line element items are loaded so that the cell-link line lookups below can find them.
		AdministrationMethods.loadElementItems(application, connection, session, lineElement);
		
		ElementItem projectLine = modelDataSet.getMapping().getFundManagerProjectsLine(modelDataSet.getClasses());
		
		// The projects line gets a new ObjectSecurity for the session user, built from this access
		// array.
		int[] sa = new int[10];
		sa[4] = 2;
		ObjectSecurity os = new ObjectSecurity(session.getUser(), projectLine, sa);
		projectLine.setSecurityAccess(os);

		if(projectCellData.getKeyCount() > 0)
			{
			//for loop for all project funds, with column remapping ...
			for (CellKey cellKey : projectCellData.getCellKeysList())
				{
				//build the Fund Manager cell key from the project key (skip keys missing a segment)
				CellKey fmCellKey = new CellKey(version, classOutline, year, "");
				// Each project key maps to a Fund Manager key made of project, category and the
				// projects line. Keys missing a project or category segment are skipped.
				ElementItem ei = cellKey.getKeySegmentItem(projectElement);
				if(ei == null)
					continue;
				fmCellKey.addKeySegmentItem(ei, classOutline);
				ei = cellKey.getKeySegmentItem(categoryElement);
				if(ei == null)
					continue;				
				fmCellKey.addKeySegmentItem(ei, classOutline);				
				fmCellKey.addKeySegmentItem(projectLine, classOutline);				
				fmCellKey.updateKeyIdFromItems();
				
				//get the cell key if already present
				if(cellData.containsCellKey(fmCellKey))
					fmCellKey = cellData.getCellKey(fmCellKey);
				else
					cellData.addCellKey(fmCellKey);
				
				// Keys already in cellData are reused, so capital keys that differ only in other
				// segments add into one Fund Manager key.
				CellItem fmCellItem = fmCellKey.getCellItemBalance();
				
				for(Cell projectCell : cellKey.getCellItemBalance().getCells())
					{
					//map the capital column to the Fund Manager column
					ClassColumn cc = new ClassColumn(capitalClass, "", projectCell.getPhysicalColNo());
					// Only columns with a Fund Manager mapping and a non-negative physical number
					// are carried over.
					cc = modelDataSet.getMapping().getFMMappingColumn(cc);
					if(cc == null || cc.getPhysicalColNo() < 0)
						continue;
					
					//get the cell if already present
					Cell fmCell = new Cell(fmCellItem, cc.getPhysicalColNo());
					fmCell.setTypeFromClass(classOutline);
					if(fmCellItem.getCells().contains(fmCell))
						fmCell = fmCellItem.getCell(fmCell);
					else					
						fmCellItem.addCell(fmCell);
					
					//add the project cell value
					fmCell.addAmount(projectCell.getAmount());
					// Amounts are summed: two capital keys for the same project and category
					// holding 100 and 50 in a mapped column give 150 in the Fund Manager cell.
					// Non-blank text and non-null dates overwrite instead, so the last key read
					// wins.
					if(projectCell.getText() != null && projectCell.getText().trim().length() > 0)
						fmCell.setText(projectCell.getText());
					if(!projectCell.isDateNull())
						fmCell.setDate(projectCell.getDate());
					}
				}
			}
		
		//collect the category items from the cell data and the requested items
		List<ElementItem> categories = new ArrayList<ElementItem>();		
		// Categories are gathered from the cell data and from the requested items, without
		// duplicates.
		for(ElementItem category: cellData.getElementItemsList())
			{
			if(!category.getElement().equals(categoryElement))
				continue;
			if(categories.contains(category))
				continue;			
			categories.add(category);
			}
		for(ElementItem category: elementItems)
			{
			if(!category.getElement().equals(categoryElement))
				continue;
			if(categories.contains(category))
				continue;
			
			//get the full item
			if(category.getDescription().trim().length() == 0)
				{
				// A requested category with a blank description is replaced by the full item from
				// the loaded category element, when it is found there.
				AdministrationMethods.loadElementItems(application, connection, session, categoryElement);
				int i = categoryElement.getElementItems().indexOf(category);
				if(i >= 0)
					category = categoryElement.getElementItems().get(i);
				}
			
			categories.add(category);
			}

		//apply the specific links...
		Collections.sort(modelDataSet.getMapping().getCellLinks(), new CellLink.AllYearsVersionsSort());
		// Links are applied in the order given by CellLink.AllYearsVersionsSort, and the sort
		// reorders the cached mapping's own list. Matching links set the amount rather than add to
		// it, so a later link for the same cell overwrites an earlier one.
		for (CellLink cellLink : modelDataSet.getMapping().getCellLinks())
			{
			int i = categories.indexOf(cellLink.getFund());
			if (i < 0)
				continue;
			ElementItem fund = categories.get(i);

			i = lineElement.getElementItems().indexOf(cellLink.getLine());
			if (i < 0)
				continue;
			ElementItem line = lineElement.getElementItems().get(i);
			
			// A link applies only to the default project, to a column of the requested class and
			// to a cell in the Fund Manager class. It must also cover either all years and
			// versions or exactly the requested version and year. Its fund must be among the
			// categories, and its line among the line element's items.
			if(
				cellLink.getProject().equals(defaultProject) &&
				classOutline.getClassColumns().contains(cellLink.getColumn()) &&
				cellLink.getCellClassOutline().equals(fundManagerClass) &&
				(cellLink.isAllYearsVersions() || (cellLink.getCellVersion().equals(version) && cellLink.getCellYear().equals(year))))
				{
				double cellLinkValue = application.getCapitalPlanDataSource().getCellLinkValue(application, connection, session, 
					Locale.getDefault(), cellLink, version, year);

				CellKey fmCellKey = new CellKey(version, classOutline, year, "");
				fmCellKey.addKeySegmentItem(fund, classOutline);
				fmCellKey.addKeySegmentItem(line, classOutline);				
				fmCellKey.addKeySegmentItem(cellLink.getProject(), classOutline);
				fmCellKey.updateKeyIdFromItems();

				CellItem fmCellItem = fmCellKey.getCellItemBalance();
				Cell fmCell = new Cell(fmCellItem, cellLink.getColumn().getPhysicalColNo());
				fmCell.setTypeFromClass(classOutline);
				fmCell.setAmount(cellLinkValue);
				fmCellItem.addCell(fmCell);
				
				// An existing key keeps its other cells. Only this column's cell is added or has
				// its amount replaced.
				CellKey existingCellKey = cellData.getCellKey(fmCellKey);
				if(existingCellKey == null)
					cellData.addCellKey(fmCellKey);
				else
					{
					Cell existingCell = existingCellKey.getCellItemBalance().getCell(fmCell);					
					if(existingCell == null)
						existingCellKey.getCellItemBalance().addCell(fmCell);
					else
						existingCell.setAmount(fmCell.getAmount());
					}
				}
			}
		
		//recalculate formula driven cells
        if(classOutline.isRecalcFormulasInVirtualData())
        	{
			// When formula recalculation is enabled for the class, a Fund Manager view runs over
			// each eligible fund to add formula-driven cells to cellData.
			Translator translator = new Translator(application, Locale.getDefault());
			
			// update the cell data with the fund manager cell data
			FundManagerView fundManagerView = new FundManagerView(translator, modelDataSet);
			fundManagerView.createTemplateList();
			fundManagerView.setCellData(cellData);

			// compute and add in the formula driven cells only...
			Vector<ElementItem> eligibleFunds = fundManagerView.getEligibleFunds(new Vector<ElementItem>(categories));
			for(ElementItem fund : eligibleFunds)
				{
				int i = categories.indexOf(fund);
				if(i < 0)
					continue;
				fundManagerView.setFund(fund);
				fundManagerView.initView();
				fundManagerView.prepareTemplate(year);
				fundManagerView.populateData();
				fundManagerView.generateFormulaCellData();
				}
        	}
		
		// The item list is rebuilt from the keys so that it includes the keys added above.
		cellData.updateElementItemsFromKeys();
		}
	
	/**
	 * Utility to load an elements items
	 */
	private static void loadElementItems(Application application, DBConnection connection, Session session, Element element) throws Exception
		{
		// The element's loaded flag prevents a second fetch of its items. The flag is set only
		// after a fetch completes without throwing.
		if(element.isItemsLoaded())
			return;
		
		application.getCoreDataSource().getElementItems(application, connection, element, session.getUser(), false, false,
			-1);			
		element.setItemsLoaded(true);		
		}

	/**
	 * Merges the changed and deleted cell links into the latest cell links read from the database
	 * @return CellLink list in the first entry, and invalid links in the second entry
	 */
	private static Pair<List<CellLink>,List<CellLink>> mergeCellLinks(Application application, Session session, ModelDataSet modelDataSet,
		List<CellLink> cellLinks, List<CellLink> deletedCellLinks) throws Exception
		{
		List<CellLink> merged = new ArrayList<CellLink>();
		
		// get the latest copy of the cell links
		DBConnection connection = application.createConnection();
		// A separate connection tied to the session reads the stored mapping, and it is committed
		// and closed once the read is done.
		connection.setSessionInfo(session);
		Mapping mapping = getMapping(application, connection, modelDataSet.getClasses(), modelDataSet.getVersions(), modelDataSet.getYears(),
			modelDataSet.getWorkflowContexts(), modelDataSet.getAddInsUI(), modelDataSet.getAddInsServer());
		connection.commitAndClose();
		
        merged = mapping.getCellLinks();
		
		// Changed links replace their stored equal and move to the end, or are appended when new,
		// and their changed flag is cleared. Deleted links still in the caller's list are kept.
		// For stored links A, B, C, a changed B' equal to B and a deleted C, the result is A, B'.
		// Links stored by other sessions and not touched here stay.
		for(CellLink cellLink: cellLinks)
			{
			if(!cellLink.isChanged())
				continue;
			
			merged.remove(cellLink);
			merged.add(cellLink);
			cellLink.setChanged(false);
			}
		
		for (CellLink deletedLink: deletedCellLinks)
			{
			if (cellLinks.contains(deletedLink))
				continue;
			merged.remove(deletedLink);
			}
		
		// The invalid links returned come from the fresh read, not from the caller's mapping.
		return(new Pair<List<CellLink>, List<CellLink>> (merged, mapping.getInvalidCellLinks()));
		}
	}
