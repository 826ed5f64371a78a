/*
 * Reads and writes the plan-request administration model through named database statements:
 * mapping, plan users, priorities, attributes, chart, description templates, detail-report
 * settings, rollover settings and the request items. getModelDataSet fills a RequestModelDataSet
 * in a fixed order, because later loaders resolve ids against lists filled earlier, and caches a
 * clone under the session keys "request"/"model". updateModelDataSet passes each part to a writer
 * that returns at once unless the part is flagged changed. Otherwise the writer deletes stored
 * rows, reinserts the current ones and patches the cached data set. Other entry points load one
 * request's details, copy or rename a request by cell-data transfer, run the rollover and post
 * requests through an add-in procedure.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Chart;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplates;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priorities;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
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
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.ColumnRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.GenericProcessMonitor;
import com.zalvorio.ClientServer.Data.ProcessMonitor.MonitorablePlaceHolder;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Managers.Translator;

import java.awt.Color;
import java.awt.Font;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds only static methods and keeps no fields. Every method works on the Application and
 * DBConnection it is given and creates statements by name with createStatement(0, name). The only
 * state shared between calls is the per-session model reached through the session manager. Every
 * read loop below uses the same guard: the results must be non-null, getNoResultSets() must be at
 * least zero, and the first result set must still have rows. An empty query therefore leaves the
 * object being built at its defaults.
 */
public class AdministrationMethods {

	//UI Methods

	public static RequestModelDataSet getModelDataSet(Application application, DBConnection pl_connection, Session session, Locale localLocale, boolean includeDescriptions, boolean 
		refreshRequestsList) throws Exception
	{
		// Looks the model up in the session cache. A non-null result means the whole model was
		// already built for this session, so nothing is read again except, on request, the request
		// list and the rollover. The third argument is handed to the session manager as is.
		RequestModelDataSet dataSet = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());
		if(dataSet != null)
		{
			// The rollover is rebuilt together with the requests. The private getRequests replaces
			// the mapping's project element with the freshly loaded one, and getRollover resolves
			// element and tree relationships of attribute filters against that element.
			if(refreshRequestsList)
			{
				CapitalProjects requests = getRequests(application, pl_connection, session, localLocale, dataSet.getMapping(), dataSet.getClasses(), dataSet.getYears(), null, includeDescriptions);
				dataSet.setCapitalProjects(requests);

                CapitalRollover rollover = getRollover(application, pl_connection, dataSet.getMapping(), dataSet.getClasses(), dataSet.getAttributes().getAttributes());
				dataSet.setRollover(rollover);
			}

			return dataSet;
		}

		// From here on the model is built from scratch. The calls that follow must stay in this
		// order because each later loader looks ids up in the lists that earlier steps filled.
		dataSet = new RequestModelDataSet();

		CoreDatasource cds = application.getCoreDataSource();
		User user = session.getUser();

		// Viewable and non-viewable classes go into the same list, so any later indexOf lookup by
		// class id finds a class no matter how it is viewable.
		ClassSet classSet = cds.getClasses(application, pl_connection, user);
		dataSet.getClasses().addAll(classSet.getClasses());
		dataSet.getClasses().addAll(classSet.getNonViewableClasses());
		Iterator<ClassOutline> iter = dataSet.getClasses().iterator();
		while(iter.hasNext())
		{
			ClassOutline co = iter.next();
			// Copies security from the class set's elementsForKey entries onto each class's key
			// elements. The matching entry is found with indexOf, which relies on Element.equals.
			// setSecurable rebinds the security object to this element instance before the element
			// takes it. A key element with no matching entry keeps the security it already has.
			Iterator<Element> iter1 = co.getKeyElements().iterator();
			while(iter1.hasNext())
			{
				Element element = iter1.next();
				int i = classSet.getElementsForKey().indexOf(element);
				if(i<0) continue;
				ObjectSecurity os = classSet.getElementsForKey().get(i).getSecurityAccess();
				os.setSecurable(element);
				element.setSecurityAccess(os);
			}
		}

		// Versions follow the same pattern as classes. Both viewable and non-viewable versions
		// land in one list, and the VersionSet itself is also kept on the data set.
		VersionSet versionSet = cds.getVersions(application, pl_connection, user);
		dataSet.getVersions().addAll(versionSet.getVersions());
		dataSet.getVersions().addAll(versionSet.getNonViewableVersions());
		dataSet.setVersionSet(versionSet);

		Vector<Year> years = cds.getAllYears(application, pl_connection, session.getUser(), true, false);
		dataSet.getYears().addAll(years);

		Vector<AddIn> addIns = application.getCoreDataSource().getAddinList(application, pl_connection, user, 99);
		dataSet.setAddIns(addIns);

		Vector<WorkflowContext> wParams = application.getCoreDataSource().getWorkflowParams(application, pl_connection, user).getContexts();
		dataSet.setWorkflowContexts(wParams);

		List<FreeFormReport> freeFormReports = application.getCoreDataSource().getFreeFormReportsList(application, pl_connection, session, localLocale, 2);
		dataSet.setReports(freeFormReports);

		// Users are loaded without reference to the other lists. getUsers keeps only plan-user
		// rows whose name is in the application's user list.
		Users users = getUsers(application, pl_connection, user);
		dataSet.setUsers(users);

		// The mapping has to come after classes, versions, years, workflow contexts and add-ins.
		// getMapping swaps each stored id for the matching instance in those lists, and an id
		// missing from a list stays a bare placeholder object.
		RequestMapping mapping = getMapping(application, pl_connection, dataSet.getClasses(), dataSet.getVersions(), dataSet.getYears(), dataSet.getWorkflowContexts(), dataSet.getAddInsUI(), dataSet.getAddInsServer(), dataSet.getAddInsForPosting());
		dataSet.setMapping(mapping);

		DescriptionTemplates descriptionTemplates = getDescriptionTemplates(application, pl_connection);
		dataSet.setDescriptionTemplates(descriptionTemplates);

		Priorities priorities = getPriorities(application, pl_connection);
		dataSet.setPriorities(priorities);

		// Placed after setMapping. The project element and capital class passed here are read from
		// the data set, and getAttributes resolves each attribute's related element and tree, and
		// its lock columns, against them.
		Attributes attributes = getAttributes(application, pl_connection, localLocale, dataSet.getProjectElement(), dataSet.getCapitalClass());
		dataSet.setAttributes(attributes);

		// The chart reads the category element and the target class through the mapping. Chart
		// rows whose category element differs are ignored, and so are column rows for another
		// class.
		Chart chart = getChart(application, pl_connection, mapping, dataSet.getClasses());
		dataSet.setChart(chart);

		ProjectDetailsReportParams reportParams = getRequestDetailsReportParams(application, pl_connection, dataSet.getCapitalClass());
		dataSet.setProjectDetailsReportParams(reportParams);

		CapitalProjects requests = getRequests(application, pl_connection, session, localLocale, mapping, dataSet.getClasses(), dataSet.getYears(), descriptionTemplates, includeDescriptions);
		dataSet.setCapitalProjects(requests);

        // Runs after getRequests because that call stores the reloaded project element in the
        // mapping. getRollover then uses that element to resolve the related elements and trees of
        // attribute filters.
        CapitalRollover rollover = getRollover(application, pl_connection, mapping, dataSet.getClasses(), attributes.getAttributes());
		dataSet.setRollover(rollover);                                                              

		// The cache receives dataSet.clone(), while the object built here is what the caller gets
		// back.
		application.getSessionManager().addCachedItem(session, "request", "model", dataSet.clone());

		return dataSet;
	}

	/**
	 * Reads the mapping row by row. Every field of a row overwrites the mapping, so with several
	 * rows the last one wins, and with no rows the mapping keeps the defaults of a new
	 * RequestMapping. For each id, a placeholder object built from it is swapped for the equal
	 * instance in the matching list when indexOf finds one.
	 */
	public static RequestMapping getMapping(Application application, DBConnection pl_connection, List<ClassOutline> allClasses, List<Version> allVersions, List<Year> allYears, List<WorkflowContext> allWorkflowContexts, List<AddIn> allUIAddins, List<AddIn> allServerAddins, List<AddIn> allPostingAddins) 
		throws Exception 
	{
		RequestMapping mapping = new RequestMapping();

		DBStatement stmt = pl_connection.createStatement(0, "RQ_MAPPING_GET");
		DBResults results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			// TARGET CLASS
			ClassOutline requestClass = new ClassOutline(row.getField(0).getSData());
			// The target class is resolved first because the project and category elements below
			// are looked up only among this class's key elements.
			int i = allClasses.indexOf(requestClass);
			if(i>=0) requestClass = allClasses.get(i);
            mapping.setTargetClass(requestClass);

			// PROJECT ELEMENT
			Element requestElement = new Element(row.getField(1).getSData());
            // When the target class was not found in allClasses, requestClass is the bare
            // placeholder. Its key-element list then decides whether the project element resolves.
            i = requestClass.getKeyElements().indexOf(requestElement);
            if(i>=0) requestElement = requestClass.getKeyElements().get(i);
            mapping.setProjectElement(requestElement);

			// CATEGORY ELEMENT
			Element categoryElement = new Element(row.getField(2).getSData());
            i = requestClass.getKeyElements().indexOf(categoryElement);
            if(i>=0) categoryElement = requestClass.getKeyElements().get(i);
            mapping.setCategoryElement(categoryElement);

			mapping.setExcludeCapitalClassFromOperating(row.getField(3).getBoolData());
            mapping.setCategoryLimited(row.getField(4).getBoolData());
            mapping.setAllVersions(row.getField(5).getBoolData());
            mapping.setAddInForUI(row.getField(6).getBoolData());

			// UI ADDIN
			AddIn addInUI = new AddIn(row.getField(7).getSData());
			i = allUIAddins.indexOf(addInUI);
			if(i>=0) addInUI = allUIAddins.get(i);
            mapping.setAddInUI(addInUI);

            mapping.setAddInForServer(row.getField(8).getBoolData());

			// SERVER ADDIN
			AddIn addInServer = new AddIn(row.getField(9).getSData());
			i = allServerAddins.indexOf(addInServer);
			if(i>=0) addInServer = allServerAddins.get(i);
            mapping.setAddInServer(addInServer);

			// POSTING ADDIN
			AddIn addInPosting = new AddIn(row.getField(10).getSData());
			i = allPostingAddins.indexOf(addInPosting);
			if(i>=0) addInPosting = allPostingAddins.get(i);
            mapping.setAddInForPosting(addInPosting);

            mapping.setPrioritiesYearSpecific(row.getField(11).getBoolData());
            mapping.setLockComponentsForWorkflowContext(row.getField(12).getBoolData());

			// WORKFLOW CONTEXT
			WorkflowContext workflowContext = new WorkflowContext(new Version(row.getField(13).getSData()), new ClassOutline(row.getField(15).getSData()), new Year(row.getField(14).getSData()));
			i = allWorkflowContexts.indexOf(workflowContext);
			if(i>=0) workflowContext = allWorkflowContexts.get(i);
            mapping.setWorkflowContext(workflowContext);

			// WORKFLOW CONTEXT - FIX VERSION, CLASS, YEAR
            i = allVersions.indexOf(workflowContext.getVersion());
            if(i>=0) workflowContext.setVersion(allVersions.get(i));
            i = allClasses.indexOf(workflowContext.getClassOutline());
            if(i>=0) workflowContext.setClassOutline(allClasses.get(i));
            i = allYears.indexOf(workflowContext.getYear());
            if(i>=0) workflowContext.setYear(allYears.get(i));
		}

		// Category ranges are read in the order of the result rows. Each range keeps the sequence
		// number stored in field 0, but updateMapping renumbers them by list position when it
		// saves.
		mapping.getCategoryRanges().removeAllElements();

		stmt = pl_connection.createStatement(0, "RQ_MAPPING_CAT_RANGES_GET");
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			Range range = new Range();
				range.setSeqNo(row.getField(0).getIData());
				range.setWildCard(row.getField(1).getSData());
				range.setFromRange(row.getField(2).getSData());
				range.setToRange(row.getField(3).getSData());
				range.setNatAccountType(row.getField(4).getSData());

			mapping.getCategoryRanges().add(range);
		}

		// Unlike the lookups above, a version id that is not in allVersions drops the whole row
		// rather than keeping a placeholder. Callers that pass an empty version list, as
		// executePostRequests does, therefore get no capital versions at all.
		mapping.getCapitalVersions().clear();

		stmt = pl_connection.createStatement(0, "RQ_MAPPING_VERSIONS_GET");
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			// VERSION
			Version version = new Version(row.getField(0).getSData());
			int i = allVersions.indexOf(version);
			if(i<0) continue;
			version = allVersions.get(i);

			Pair<Version, Boolean> pair = new Pair<Version, Boolean>(version, row.getField(1).getBoolData());
			mapping.getCapitalVersions().add(pair);
		}

		return mapping;
	}

	/**
	 * Starts from application.getUserList(false) and turns each RQ_USERS_GET row into a
	 * CapitalPlanUser wrapped around the matching application user. The match is by user name,
	 * since the probe User is built with the name and an empty second argument. Rows for names
	 * that are not in the list are skipped.
	 */
	public static Users getUsers(Application application, DBConnection pl_connection, User currentUser) throws Exception {
		Users users = new Users();

		users.getUserList().addAll(application.getUserList(false));

		DBStatement stmt = pl_connection.createStatement(0, "RQ_USERS_GET");
		DBResults results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			User xuser = new User(row.getField(0).getSData(), "");
			int i = users.getUserList().indexOf(xuser);
			if(i<0) continue;

			xuser = users.getUserList().get(i);
			
			CapitalPlanUser cpUser = new CapitalPlanUser(xuser);

            // Field 1 is an integer plan-user type. Fields 2 to 6 are the flags, in the same order
            // that updateUsers writes them after the user name.
            cpUser.setPlanUserType(row.getField(1).getIData());
            cpUser.setUseStandardSecurity(row.getField(2).getBoolData());
            cpUser.setCanAddProjects(row.getField(3).getBoolData());
            cpUser.setCanDeleteProjects(row.getField(4).getBoolData());
            cpUser.setCanCopyProjects(row.getField(5).getBoolData());
            cpUser.setCanRenameProjects(row.getField(6).getBoolData());

			users.getCapitalPlanUsers().add(cpUser);
		}

		// The current user is set whether or not it has a plan-user row.
		users.setCurrentUser(currentUser);

		return users;
	}

	/**
	 * Builds each Priority from its id (field 0), sequence number, description, lowest and highest
	 * range and weighting.
	 */
	private static Priorities getPriorities(Application application, DBConnection pl_connection) throws Exception
	{
		Priorities priorities = new Priorities();

		DBStatement stmt = pl_connection.createStatement(0, "RQ_PRIORITIES_GET");
		DBResults results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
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

		// Sorted with Priority's own natural ordering after loading, so the order of the result
		// does not depend on the order of the statement's rows.
		Collections.sort(priorities.getPriorities());

		return priorities;
	}

	/**
	 * Reads groups first, then attributes, then for each attribute its allowed users and lock
	 * columns. That costs two extra statements per attribute. projectElement may be null, in which
	 * case the related element and tree stay placeholders. requestClass is compared with equals
	 * whenever a lock-column row exists, so it must be non-null in that case.
	 */
	private static Attributes getAttributes(Application application, DBConnection pl_connection, Locale localLocale, Element projectElement, ClassOutline requestClass) throws Exception
	{
		Attributes attributes = new Attributes();

		DBStatement stmt = pl_connection.createStatement(0, "RQ_ATTRIBUTE_GROUPS_GET");
		DBResults results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

            AttributeGroup attributeGroup = new AttributeGroup(row.getField(0).getSData());
				attributeGroup.setSeqNo(row.getField(1).getIData());
				attributeGroup.setDescription(row.getField(2).getSData());

			attributes.getAttributeGroups().add(attributeGroup);
		}

		Translator translator = new Translator(application, localLocale);
        // defaultGroup is the shared static AttributeGroup.placeHolderAttributeGroup, not a copy.
        // Every call therefore rewrites that one object's description with the translation of
        // "Attributes" for the locale passed in.
        AttributeGroup defaultGroup = AttributeGroup.placeHolderAttributeGroup;
        defaultGroup.setDescription(translator.getLocalName("Attributes"));
		// Added at index 0 only when no stored group equals it. A stored group that does equal the
		// placeholder keeps its stored position and description.
		if(!attributes.getAttributeGroups().contains(defaultGroup)) attributes.getAttributeGroups().add(0, defaultGroup);

		stmt = pl_connection.createStatement(0, "RQ_ATTRIBUTES_GET");
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			Attribute attribute = new Attribute(row.getField(0).getSData());
				attribute.setSeqNo(row.getField(1).getIData());
				attribute.setDescription(row.getField(2).getSData());
				
				// The type arrives as a packed integer and is unpacked here. updateAttributes
				// writes getTypePacked() back into the same column.
				attribute.setTypeUnpack(row.getField(3).getIData());
				
				// Each related element and tree is first a placeholder from its id. When a project
				// element is given, it is swapped for the instance among that element's element or
				// tree relationships.
				attribute.setRelatedElement(new Element(row.getField(4).getSData()));
				if(projectElement!=null)
				{
					int i = projectElement.getElementRelationships().indexOf(attribute.getRelatedElement());
					if(i>=0) attribute.setRelatedElement(projectElement.getElementRelationships().elementAt(i));
				}

				attribute.setRelatedTree(new Tree(row.getField(5).getSData()));
				if(projectElement!=null)
				{
					int i = projectElement.getTreeRelationships().indexOf(attribute.getRelatedTree());
					if(i>=0) attribute.setRelatedTree(projectElement.getTreeRelationships().elementAt(i));
				}

				attribute.setNoDecimals(row.getField(6).getIData());

				attribute.setLowerLimit(row.getField(7).getIData());
				attribute.setUpperLimit(row.getField(8).getIData());

				attribute.setMask(row.getField(9).getSData());

				attribute.setDisplayInRankingsLists(row.getField(10).getBoolData());
				attribute.setDepartment(row.getField(11).getBoolData());

				attribute.setLimitByUser(row.getField(12).getBoolData());

				attribute.setLockingEnabled(row.getField(13).getBoolData());

				attribute.setLockDetails(row.getField(14).getBoolData());

				// The lock item is built on the related element as resolved just above, so these
				// steps must stay in this order. Only the item id from field 15 is stored, and
				// updateAttributes writes back getLockElementItem().getItem().
				attribute.setLockElementItem(new ElementItem(attribute.getRelatedElement(), row.getField(15).getSData()));

				attribute.setLockBoolean(row.getField(16).getBoolData());

                // A group id that is not in the list falls back to the default group. The indexOf
                // lookup then returns the instance held in attributes.getAttributeGroups(), so
                // every attribute of a group shares that one object.
                AttributeGroup group = new AttributeGroup(row.getField(17).getSData());
			// FALL BACK TO THE DEFAULT GROUP WHEN THE GROUP IS UNKNOWN
			if(!attributes.getAttributeGroups().contains(group)) group = defaultGroup;
			int i = attributes.getAttributeGroups().indexOf(group);
			if(i>=0)
				group = attributes.getAttributeGroups().get(i);
			else
				group = defaultGroup;

				attribute.setGroup(group);

			attributes.getAttributes().add(attribute);
			
			// ALLOWED USERS
			DBStatement stmt1 = pl_connection.createStatement(0, "RQ_ATTRIBUTE_USERS_GET");
			stmt1.addParameter(attribute.getId());
			DBResults results1 = stmt1.execute();
			while ((results1 != null) && (results1.getNoResultSets() >= 0) && (results1.getResultSet(0).hasMoreRows()))
			{
				DBRow row1 = results1.getResultSet(0).getNextRow();
				
				User user = new User(row1.getField(1).getSData(), "");
				if(!application.getUserList().contains(user)) continue;

				attribute.getAllowedUsers().add(user.clone());
			}

			// LOCK COLUMNS
			stmt1 = pl_connection.createStatement(0, "RQ_ATTRIBUTE_LOCKING_COLUMNS_GET");
			stmt1.addParameter(attribute.getId());
			results1 = stmt1.execute();
			while ((results1 != null) && (results1.getNoResultSets() >= 0) && (results1.getResultSet(0).hasMoreRows()))
			{
				DBRow row1 = results1.getResultSet(0).getNextRow();
				
				// CLASS
				ClassOutline co = new ClassOutline(row1.getField(1).getSData());
				if(!requestClass.equals(co)) continue;

				// COLUMN
				ClassColumn cc = requestClass.getClassColumn(row1.getField(2).getIData());
				if(cc==null) continue;

				attribute.getLockColumns().add(cc);
			}
		}

		// Attributes are sorted by Attribute's own ordering. The sequence number read from field 1
		// matters only as far as that ordering uses it.
		Collections.sort(attributes.getAttributes());

		return attributes;
	}

	/**
	 * Builds the chart for the mapping's category element. Stored elements are split into
	 * expenditures and finances, ranges are attached to them, and the capital class's chart
	 * columns are collected. Rows for any other category element or class are ignored.
	 */
	private static Chart getChart(Application application, DBConnection pl_connection, Mapping mapping, List<ClassOutline> allClasses) throws Exception {
		Chart chart = new Chart();

		Element categoryElement = mapping.getCategoryElement(allClasses);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_CHART_ELEMENTS_GET");
		DBResults results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			Element ce = new Element(row.getField(0).getSData());
			if(!categoryElement.equals(ce)) continue;

			// Field 1 is the sequence number that updateChart assigns across expenditures followed
			// by finances. For example, two expenditures and one finance are saved as 0, 1 and 2.
			ChartElement chartElement = new ChartElement(categoryElement, row.getField(1).getIData());
				chartElement.setIsExpenditure(row.getField(2).getBoolData());
                chartElement.setDescription(row.getField(3).getSData());

			if(chartElement.isExpenditure())
				chart.getExpenditures().add(chartElement);
			else
				chart.getFinances().add(chartElement);
		}

		// Expenditures come first in this combined list, mirroring the order in which updateChart
		// numbers the elements. Range rows are matched through it.
		List<ChartElement> chartElements = new ArrayList<ChartElement>();
		chartElements.addAll(chart.getExpenditures());
		chartElements.addAll(chart.getFinances());

		stmt = pl_connection.createStatement(0, "RQ_CHART_ELEMENT_RANGES_GET");
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();
			
			Element ce = new Element(row.getField(0).getSData());
			if(!categoryElement.equals(ce)) continue;

			// The probe pairs the category element with the sequence in field 1 and is matched by
			// ChartElement.equals. In the example above, a range row with sequence 2 attaches to
			// the finance. Rows with no matching element are dropped.
			ChartElement chartElement = new ChartElement(categoryElement, row.getField(1).getIData());
			int index = chartElements.indexOf(chartElement);
			if(index < 0) continue;
			chartElement = chartElements.get(index);

			Range range = new Range();
				range.setSeqNo(row.getField(2).getIData());
				range.setWildCard(row.getField(3).getSData());
				range.setFromRange(row.getField(4).getSData());
				range.setToRange(row.getField(5).getSData());
				range.setNatAccountType(row.getField(6).getSData());

			chartElement.getElementRanges().add(range);
		}

		// Chart columns are kept only for the mapping's target class and only when that class has
		// a column with the number in field 1.
		ClassOutline capitalClass = mapping.getTargetClass(allClasses);

		stmt = pl_connection.createStatement(0, "RQ_CHART_COLUMNS_GET");
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			ClassOutline co = new ClassOutline(row.getField(0).getSData());
			if(!capitalClass.equals(co)) continue;
			
			ClassColumn cc = capitalClass.getClassColumn(row.getField(1).getIData());
			if(cc==null) continue;

			chart.getChartColumns().add(cc);
		}

		return chart;
	}

	/**
	 * Loads three settings blocks for the detail report: sections, included columns and one row of
	 * other parameters.
	 */
	private static ProjectDetailsReportParams getRequestDetailsReportParams(Application application, DBConnection pl_connection, ClassOutline capitalClass) throws Exception
	{
		ProjectDetailsReportParams reportParams = new ProjectDetailsReportParams();

			// SECTIONS
		DBStatement stmt = pl_connection.createStatement(0, "RQ_DETAIL_REPORT_SECTIONS_GET");
		DBResults results = stmt.execute();
		List<ReportSection> sectionsList = new ArrayList<ReportSection>();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			// Field 0 is not read. It holds the running sequence that
			// updateRequestDetailsReportParams writes, and the section order comes from the row
			// order.
			sectionsList.add(new ReportSection(row.getField(1).getIData(), row.getField(2).getBoolData(), row.getField(3).getBoolData()));
		}
		// The stored list replaces the one in ProjectDetailsReportParams only when at least one
		// row came back. The section with id 3 is then removed in either case, matched by
		// ReportSection.equals.
		if(sectionsList.size()>0) reportParams.setSectionsList(sectionsList);
        reportParams.getSectionsList().remove(new ReportSection(3));
		
			// INCLUDED COLUMNS
		stmt = pl_connection.createStatement(0, "RQ_DETAIL_REPORT_COLUMNS_GET");
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			ClassColumn cc = capitalClass.getClassColumn(row.getField(0).getIData());
			if(cc==null) continue;

			// The column is marked included, with the text from field 1 as its value. That text is
			// what updateRequestDetailsReportParams later writes next to the column number.
			reportParams.setClassColumnIncluded(cc, true, row.getField(1).getSData());
		}
		
			// OTHERS PARAMS
		stmt = pl_connection.createStatement(0, "RQ_DETAIL_REPORT_OTHER_PARAMS_GET");
		results = stmt.execute();
		// Only the first row is read, by if rather than while. Without a row, the budget levels
		// and the first-image flag keep the defaults of ProjectDetailsReportParams.
		if ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			reportParams.setBudgetLevelExp(row.getField(0).getIData());
			reportParams.setBudgetLevelFund(row.getField(1).getIData());
			reportParams.setIncludeFirstImageOnly(row.getField(2).getBoolData());
		}
		
		return reportParams;
	}

	/**
	 * Builds the rollover settings for the mapping's target class. A root row gives the source and
	 * target version-class-years and flags, then column mappings, attribute filters and selected
	 * projects follow. projectElement is dereferenced for each attribute-filter row, so the
	 * mapping must resolve a project element whenever such rows exist.
	 */
	public static CapitalRollover getRollover(Application application, DBConnection pl_connection, Mapping mapping, List<ClassOutline> allClasses, List<Attribute> allAttributes)
		throws Exception
	{
		ClassOutline capitalClass = mapping.getTargetClass(allClasses);
        CapitalRollover rollover = new CapitalRollover(capitalClass);

		// ROOT
		rollover.setRolloverOpImpact(false);
		rollover.setRolloverFundManager(false);
		Element projectElement = mapping.getProjectElement(allClasses);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_ROLLOVER_GET");
		DBResults results = stmt.execute();
		if((results!= null)  && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			//VCY SOURCE
			rollover.getSourceVcy().setVersion(new Version(row.getField(0).getSData()));
			rollover.getSourceVcy().setClassOutline(capitalClass);
			rollover.getSourceVcy().setYear(new Year(row.getField(1).getSData()));

			//VCY TARGET
			rollover.getTargetVcy().setVersion(new Version(row.getField(2).getSData()));
			rollover.getTargetVcy().setClassOutline(capitalClass);
			rollover.getTargetVcy().setYear(new Year(row.getField(3).getSData()));

            rollover.setClearExistingTargetData(row.getField(4).getBoolData());
            rollover.setRolloverAllSourceData(row.getField(5).getBoolData());

			//PROJECTS PARAMS
            rollover.getProjectsParams().setFilterByAttribute(row.getField(6).getBoolData());
            rollover.getProjectsParams().setWorkflowFilter(row.getField(7).getIData());

		}
		else
		{
			rollover.getSourceVcy().setClassOutline(capitalClass);
			rollover.getTargetVcy().setClassOutline(capitalClass);
		}

		//COLUMN ROLLOVERS
		stmt = pl_connection.createStatement(0, "RQ_ROLLOVER_COLUMNS_GET");
		results = stmt.execute();
		while((results!= null)  && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			// The probe uses the source column number in both positions with action 0, and it is
			// matched by ColumnRollover.equals against rollover.getColumnRollovers(). The loop
			// therefore only updates entries the CapitalRollover already holds and never adds new
			// ones.
			ClassColumn sourceColumn = new ClassColumn(capitalClass,"",row.getField(0).getIData());

			ColumnRollover cr = new ColumnRollover(sourceColumn, sourceColumn, 0);
			int i = rollover.getColumnRollovers().indexOf(cr);
			if(i<0) continue;
			cr = rollover.getColumnRollovers().get(i);

			// A target column that the capital class does not have leaves the matched entry
			// unchanged.
			ClassColumn targetColumn = capitalClass.getClassColumn(row.getField(1).getIData());
			if(targetColumn==null) continue;
			cr.setTargetColumn(targetColumn);
			cr.setAction(row.getField(2).getIData());
		}

		//ATTRIBUTES
		ProjectAttributes pAttributes = new ProjectAttributes();
		// Project attributes are built from the full attribute list, and each row is matched first
		// to an Attribute and then to its ProjectAttribute. Rows for unknown attributes are
		// skipped.
		List<ProjectAttribute> pList = pAttributes.getAttributes(allAttributes);
		stmt = pl_connection.createStatement(0, "RQ_ROLLOVER_ATTRIBUTES_GET");
		results = stmt.execute();
		while((results!= null)  && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			// The columns mirror the parameters of RQ_ROLLOVER_ATTRIBUTE_INSERT: attribute id,
			// date, value, yes/no, text, element id, item, tree id, node id and the included flag.
			Attribute attribute = new Attribute(row.getField(0).getSData());
			int i = allAttributes.indexOf(attribute);
            if(i<0) continue;
            attribute = allAttributes.get(i);
			ProjectAttribute pa = new ProjectAttribute(attribute);
			i = pList.indexOf(pa);
			if(i<0) continue;
			pa = pList.get(i);
			pa.setDate(row.getField(1).getDData());
            pa.setValue(row.getField(2).getFData());
			pa.setYesNo(row.getField(3).getBoolData());
			pa.setText(row.getField(4).getSData());

			Element element = new Element(row.getField(5).getSData());
			i = projectElement.getElementRelationships().indexOf(element);
			if(i>=0) element = projectElement.getElementRelationships().get(i);
			// TYPE 0: ELEMENT ITEM ATTRIBUTE
			if(attribute.getType()==Attribute.TYPE_ELEMENT_REL && attribute.getRelatedElement().equals(element))
			{
				ElementItem ei = new ElementItem(element, row.getField(6).getSData());
				i = element.getElementItems().indexOf(ei);
				if(i>=0) ei = element.getElementItems().get(i);
                rollover.getProjectsParams().getItemRelsForAttributes().add(ei);
			}

			Tree tree = new Tree(row.getField(7).getSData());
			i = projectElement.getTreeRelationships().indexOf(tree);
			if(i>=0) tree = projectElement.getTreeRelationships().get(i);
			// TYPE 1: TREE NODE ATTRIBUTE
			if(attribute.getType()==Attribute.TYPE_TREE_REL && attribute.getRelatedTree().equals(tree))
			{
				TreeNode tn = new TreeNode(tree, row.getField(8).getIData());
				i = tree.getNodes().indexOf(tn);
				if(i>=0) tn = tree.getNodes().get(i);
                rollover.getProjectsParams().getNodeRelsForAttributes().add(tn);
			}

			pa.setIncluded(row.getField(9).getBoolData());
			// Only included filters are listed. updateRollover also skips filters that are not
			// included, so the two stay consistent.
			if(pa.isIncluded()) rollover.getProjectsParams().getAttributeFilters().add(pa);
		}
		// PROJECTS
		stmt = pl_connection.createStatement(0, "RQ_ROLLOVER_PROJECTS_GET");
		results = stmt.execute();
		while((results!= null)  && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			Element element = new Element(row.getField(0).getSData());
			// Keeps projects of the project element only. Each selected item is wrapped in a new
			// CapitalProject around a fresh ElementItem and is not resolved against the loaded
			// requests.
			if(!element.equals(projectElement)) continue;

            rollover.getProjectsParams().getProjects().add(new CapitalProject(new ElementItem(projectElement, row.getField(1).getSData())));
		}

		return rollover;
	}

	// REQUESTS

	private static CapitalProjects getRequests(Application application, DBConnection pl_connection, Session session, Locale localLocale, Mapping mapping, List<ClassOutline> allClasses, List<Year> allYears, DescriptionTemplates descriptionTemplates, boolean includeDescriptions) throws Exception {
		// RELOADS THE ENTIRE REQUESTS ELEMENT
		Element projectElement = getRequests(application, pl_connection, session, localLocale, mapping.getProjectElement(allClasses), allYears, descriptionTemplates, includeDescriptions, mapping.getTargetClass(allClasses));
		mapping.setProjectElement(projectElement);

        CapitalProjects requests = new CapitalProjects();
			requests.setElement(projectElement);

		return requests;
	}

	public static Element getRequests(Application application, DBConnection pl_connection, Session session, Locale 
				localLocale, Element element, List<Year> allYears, DescriptionTemplates descriptionTemplates, 
				boolean includeDescriptions, ClassOutline requestClass) throws Exception
	{
        CoreDatasource cds = application.getCoreDataSource();
		User user = session.getUser();
		// The element is fetched fresh from the core data source, and its items are loaded. The
		// integer 3 is passed as is.
		Element requestElement = cds.getElement(application, pl_connection, user, element);
        cds.getElementItems(application, pl_connection, requestElement, user, false, false, 3);

		Vector<CapitalProject> requests = new Vector<CapitalProject>();
		Vector<CapitalProject> nonViewableRequests = new Vector<CapitalProject>();
		List<CapitalProject> allRequests = new ArrayList<CapitalProject>();

		Iterator<ElementItem> iter1 = requestElement.getElementItems().iterator();
		while (iter1.hasNext())
		{
			// Every item is wrapped in a PlanRequest. updateRequests later casts the element's
			// items to CapitalProject, which relies on this wrapping.
			CapitalProject capitalProject = (CapitalProject) new PlanRequest(iter1.next());
			requests.add(capitalProject);
		}

		iter1 = requestElement.getNonViewableElementItems().iterator();
		while (iter1.hasNext())
		{
			CapitalProject capitalProject = (CapitalProject) new PlanRequest(iter1.next());
			nonViewableRequests.add(capitalProject);
		}

		// The element's two item lists are replaced with the wrappers. Sorting happens only
		// afterwards, so these lists keep the order the core data source returned and only the
		// local lists are reordered.
		requestElement.getElementItems().removeAllElements();
		requestElement.getElementItems().addAll(requests);

		requestElement.getNonViewableElementItems().removeAllElements();
		requestElement.getNonViewableElementItems().addAll(nonViewableRequests);

		allRequests.addAll(requests);
		allRequests.addAll(nonViewableRequests);

		// Both local lists must be sorted with NaturalSort because Collections.binarySearch below
		// uses the same comparator. With an unsorted list, the search result is undefined.
		ElementItem.NaturalSort sorter = new ElementItem.NaturalSort();
		Collections.sort(requests, sorter);
		Collections.sort(allRequests, sorter);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_REQUESTS_GET");
		stmt.addParameter(requestElement.getElementId());
		DBResults results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			// Field 1 holds the item id, and a probe request built from it is looked up by binary
			// search. Rows for items the element did not return are skipped.
			CapitalProject capitalProject = new PlanRequest(new ElementItem(requestElement, row.getField(1).getSData()));
			int index = Collections.binarySearch(allRequests, capitalProject, sorter);
			if (index < 0)
				continue;
			capitalProject = allRequests.get(index);

			String templateId = row.getField(2).getSData();
			// With templates given, an id that names no template becomes "<Default>". For example,
			// a row naming a deleted template shows as "<Default>". With null templates the stored
			// id is kept as is.
			if(descriptionTemplates != null && descriptionTemplates.getTemplate(templateId)==null) templateId = "<Default>";
			capitalProject.getCapitalProjectInfo().setDescriptionTemplate(templateId);

			capitalProject.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(row.getField(3).getIData());
			capitalProject.getCapitalProjectInfo().getProjectRankings().setDepartmentRanking(row.getField(4).getIData());
		}

		if(includeDescriptions) getRequestDescriptions(application, pl_connection, session, requestElement, allRequests, allYears, descriptionTemplates);

		// Attributes are always loaded, while descriptions are loaded only on request. Both work
		// on allRequests, so non-viewable requests get them as well.
		getRequestAttributes(application, pl_connection, session, requestElement, allRequests, user, requestClass);

		return requestElement;
	}

	/**
	 * Rebuilds the per-year description cells of each request. Each stored cell becomes a clone of
	 * the matching cell in the request's template. requests must be sorted by
	 * ElementItem.NaturalSort, as the binary search below needs it.
	 */
	public static void getRequestDescriptions(Application application, DBConnection pl_connection, Session session, Element requestElement, List<CapitalProject> requests, List<Year> allYears, DescriptionTemplates descriptionTemplates) throws Exception
	{
		if(descriptionTemplates == null)
			descriptionTemplates = getDescriptionTemplates(application, pl_connection);

		// CLEAR DESCRIPTIONS MAP FIRST
		Iterator<CapitalProject> iter4 = requests.iterator();
		while (iter4.hasNext()) {
			CapitalProject request = iter4.next();
			request.getCapitalProjectInfo().getDescriptionUserCellsMap().clear();
		}

		ElementItem.NaturalSort sorter = new ElementItem.NaturalSort();

		DBStatement stmt = pl_connection.createStatement(0, "RQ_DESC_USER_CELLS_GET");
		stmt.addParameter(requestElement.getElementId());
		DBResults results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			CapitalProject request = new PlanRequest(new ElementItem(requestElement, row.getField(1).getSData()));
			int index = Collections.binarySearch(requests, request, sorter);
			if (index < 0)
				continue;
			request = requests.get(index);

			Year year = new Year(row.getField(2).getSData());
			index = allYears.indexOf(year);
			if (index < 0)
				continue;
			year = allYears.get(index);

			// The template is looked up by the request's own template id, so getRequests must have
			// set that id before this runs. A request whose template is unknown loses all its
			// cells.
			DescriptionTemplate template = descriptionTemplates.getTemplate(request.getCapitalProjectInfo().getDescriptionTemplate());
			if(template==null) continue;
			
			// Fields 3 and 4 are the row and column indexes, in the order updateRequests writes
			// getCurrRowIndex and getCurrColIndex. A position that is not in the template is
			// skipped.
			TemplateCell cell = template.getTemplateDefinition().getCell(row.getField(3).getIData(), row.getField(4).getIData());
			if(cell==null) continue;
			cell = cell.cloneCell();
			
			String text = row.getField(5).getSData();
			// Text that TemplateCell.isPopulated rejects becomes an empty string. Any other text
			// goes through setTextCompressed.
			if(!TemplateCell.isPopulated(text)) cell.setText(""); else cell.setTextCompressed(text);
			
			cell.setDate(row.getField(6).getDData());

			request.getCapitalProjectInfo().getDescriptionUserCells(year).add(cell);
		}
	}

	/**
	 * Reloads relationship info and attributes for all given requests and returns the attribute
	 * definitions it used. Relationship info is fetched afresh because the flag is reset first.
	 */
	private static Attributes getRequestAttributes(Application application, DBConnection pl_connection, Session session, Element requestElement, List<CapitalProject> requests, User user, ClassOutline requestClass) throws Exception
	{
		// REFRESH ELEMENT ITEM RELATIONSHIP INFO
		requestElement.setRelationshipInfoLoaded(false);

		CoreDatasource cds = application.getCoreDataSource();
		Vector<ElementItem> items = new Vector<ElementItem>(requests);
		cds.getElementItemRelationshipInfo(application, pl_connection, requestElement, items, user);

		// REFRESH ATTRIBUTES
		List<CapitalProject> sortedRequests = new ArrayList<CapitalProject>(requests);
		ElementItem.NaturalSort natSort = new ElementItem.NaturalSort();
		Collections.sort(sortedRequests, natSort);

		Iterator<CapitalProject> iter = sortedRequests.iterator();
		while (iter.hasNext()) {
			CapitalProject request = iter.next();
            request.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes().clear();
		}

		// Definitions are read with the default locale. That also rewrites the shared default
		// group's description with that locale's translation.
		Attributes attributes = getAttributes(application, pl_connection, Locale.getDefault(), requestElement, requestClass);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_REQUEST_ATTRIBUTES_GET_BY_ELEMENT");
		stmt.addParameter(requestElement.getElementId());
		DBResults results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			ElementItem elementItem = new ElementItem(requestElement, row.getField(1).getSData());

			CapitalProject request = new PlanRequest(elementItem);
			int i = Collections.binarySearch(sortedRequests, request, natSort);
			// When the item is not found, request stays a new PlanRequest that is in no list. The
			// attribute added to it is then lost with it.
			if(i>=0) request = sortedRequests.get(i);

			Attribute attribute = new Attribute(row.getField(2).getSData());
			ProjectAttribute projectAttribute = new ProjectAttribute(attribute);
				projectAttribute.setDate(row.getField(3).getTsData());
				projectAttribute.setValue(row.getField(4).getFData());
				projectAttribute.setYesNo(row.getField(5).getBoolData());
				projectAttribute.setText(row.getField(6).getSData());
				projectAttribute.setComment(row.getField(7).getSData());
            request.getCapitalProjectInfo().getProjectAttributes().addProjectAttribute(projectAttribute, attributes.getAttributes());
		}

		return attributes;
	}

	/**
	 * Builds templates in two passes. The first creates templates and their rows and columns, and
	 * the second adds cells, but only to templates the first pass created. A template with cell
	 * rows and no row or column rows is therefore skipped.
	 */
	private static DescriptionTemplates getDescriptionTemplates(Application application, DBConnection pl_connection) throws Exception
	{
		DescriptionTemplates descriptionTemplates = new DescriptionTemplates();

		// TEMPLATE COLUMNS & ROWS
        DBStatement stmt = pl_connection.createStatement(0, "RQ_DESC_TMPL_COLS_ROWS_GETALL");
		DBResults results = stmt.execute();
		while((results!= null)  && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			DescriptionTemplate template = new DescriptionTemplate(row.getField(0).getSData());
				// Templates are created in the order their ids first appear. Later rows for the
				// same id reuse the instance already in the list.
				int index = descriptionTemplates.getTemplates().indexOf(template);
				if(index<0)
					descriptionTemplates.getTemplates().add(template);
				else
					template = descriptionTemplates.getTemplates().get(index);

				// Field 1 is "R" for a row, and any other value is treated as a column. Field 2 is
				// the index, and field 3 is the height or width, which matches the "R"/"C" rows
				// written by updateDescriptionTemplates.
				boolean isRow = row.getField(1).getSData().equals("R");

				if(isRow)
				{
					TemplateRow templateRow = new TemplateRow(row.getField(2).getIData());
						templateRow.setRowHeight(row.getField(3).getIData());

					template.getTemplateDefinition().getRows().add(templateRow);
				}
				else
				{
					TemplateColumn templateColumn = new TemplateColumn(row.getField(2).getIData());
						templateColumn.setColumnWidth(row.getField(3).getIData());

					template.getTemplateDefinition().getColumns().add(templateColumn);
				}
		}

		// TEMPLATE CELLS
        stmt = pl_connection.createStatement(0, "RQ_DESC_TMPL_CELLS_GETALL");
		results = stmt.execute();
		while((results!= null)  && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results.getResultSet(0).getNextRow();

			DescriptionTemplate template = new DescriptionTemplate(row.getField(0).getSData());
				int index = descriptionTemplates.getTemplates().indexOf(template);
				if(index<0) continue;
				template = descriptionTemplates.getTemplates().get(index);

			TemplateCell cell = new TemplateCell(row.getField(1).getIData(), row.getField(2).getIData());
				// The cell is added before its properties are set, and the later setters act on
				// that same object. When addCell refuses the cell, the row is skipped.
				if(!template.getTemplateDefinition().addCell(cell)) continue;

				cell.setCellType(row.getField(3).getIData());
				cell.setCellDataType(row.getField(4).getIData());
				cell.setText(row.getField(5).getSData());
				cell.setDate(row.getField(6).getDData());

				// The stored font name is mapped to a family by CommonUtilities.fontNameToFamily.
				// Fields 8 and 9 are the style and size passed to java.awt.Font.
				Font font = new Font(CommonUtilities.fontNameToFamily(row.getField(7).getSData()), row.getField(8).getIData(), row.getField(9).getIData());
				// Each colour is built from three integer components. java.awt.Color throws
				// IllegalArgumentException when a component is outside 0 to 255, which would abort
				// the whole load.
				Color bgColor = new Color(row.getField(10).getIData(), row.getField(11).getIData(), row.getField(12).getIData());
				Color textColor = new Color(row.getField(13).getIData(), row.getField(14).getIData(), row.getField(15).getIData());

			cell.setFontAndColor(new FontAndColor(font, bgColor, textColor));

				cell.setTopBorder(row.getField(16).getBoolData());
				cell.setLeftBorder(row.getField(17).getBoolData());
				cell.setBottomBorder(row.getField(18).getBoolData());
				cell.setRightBorder(row.getField(19).getBoolData());

				cell.setHorizontalAlignment(row.getField(20).getIData());
		}

		return descriptionTemplates;
	}

	// UPDATES
	public static void updateModelDataSet(Application application, DBConnection pl_connection, Session session, Locale localLocale, RequestModelDataSet dataSet) throws Exception
	{
		RequestModelDataSet dataSetP = getModelDataSet(application, pl_connection, session, localLocale, false, false);

		// Passes only the UI and server add-in lists. updateMapping resolves the posting add-in
		// from the server list as well.
		updateMapping(application, pl_connection, session, dataSet.getMapping(), dataSetP.getClasses(), dataSetP.getWorkflowContexts(), dataSetP.getAddInsUI(), dataSetP.getAddInsServer());
		updateUsers(application, pl_connection, session, dataSet.getUsers());
		updateDescriptionTemplates(application, pl_connection, session, dataSet.getDescriptionTemplates());
		updatePriorities(application, pl_connection, session, dataSet.getPriorities());
		updateAttributes(application, pl_connection, session, dataSet.getAttributes());
		// Read from dataSetP after updateMapping has run. The chart is keyed by whatever category
		// element and target class that mapping yields.
		Element categoryElement = dataSetP.getMapping().getCategoryElement(dataSetP.getClasses());
		ClassOutline capitalClass = dataSetP.getMapping().getTargetClass(dataSetP.getClasses());
		updateChart(application, pl_connection, session, dataSet.getChart(), categoryElement, capitalClass);
		updateRequestDetailsReportParams(application, pl_connection, session, dataSet.getProjectDetailsReportParams());
		updateRequests(application, pl_connection, session, dataSet.getCapitalProjects(), session.getUser());
		updateRollover(application, pl_connection, session, dataSet.getRollover());


		CoreDatasource cds = application.getCoreDataSource();
		// Archive changes go to the core data source last, after all plan-request tables have been
		// written.
		cds.updateArchiving(application, pl_connection, dataSet.getArchiveChanges());
	}

	/**
	 * Replaces the stored mapping with one delete and one insert. The insert parameters follow the
	 * field order that getMapping reads, and trailing empty strings complete the list. Category
	 * ranges and capital versions are then inserted from the current lists.
	 */
	private static void updateMapping(Application application, DBConnection pl_connection, Session session, RequestMapping mapping, List<ClassOutline> allClasses, List<WorkflowContext> allWorkflowContexts, List<AddIn> allUIAddins, List<AddIn> allServerAddins) throws Exception {
		if(!mapping.isChanged()) return;

		// Puts the edited mapping into the session's cached data set when there is one, so later
		// reads in this session use it without a reload.
		RequestModelDataSet dataSetP = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());
		if(dataSetP!=null)
			dataSetP.setMapping(mapping);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_MAPPING_DELETE");
		stmt.execute();

		stmt = pl_connection.createStatement(0, "RQ_MAPPING_INSERT");
		stmt.addParameter(mapping.getTargetClass(allClasses).getClassId());
		stmt.addParameter(mapping.getProjectElement(allClasses).getElementId());
		stmt.addParameter(mapping.getCategoryElement(allClasses).getElementId());

        stmt.addParameter(mapping.isExcludeCapitalClassFromOperating());
        stmt.addParameter(mapping.isCategoryLimited());
        stmt.addParameter(mapping.isAllVersions());
        stmt.addParameter(mapping.isAddInForUI());
        stmt.addParameter(mapping.getAddInUI(allUIAddins).getAddInId());
        stmt.addParameter(mapping.isAddInForServer());
        stmt.addParameter(mapping.getAddInServer(allServerAddins).getAddInId());
        stmt.addParameter(mapping.getAddInForPosting(allServerAddins).getAddInId());
        stmt.addParameter(mapping.isPrioritiesYearSpecific());
        stmt.addParameter(mapping.isLockComponentsForWorkflowContext());
        stmt.addParameter(mapping.getWorkflowContext(allClasses, allWorkflowContexts).getVersion().getVersionId());
        stmt.addParameter(mapping.getWorkflowContext(allClasses, allWorkflowContexts).getClassOutline().getClassId());
        stmt.addParameter(mapping.getWorkflowContext(allClasses, allWorkflowContexts).getYear().getYear());
        stmt.addParameter("");
        stmt.addParameter("");
        stmt.addParameter("");
        stmt.addParameter("");
        stmt.addParameter("");
        stmt.addParameter("");
		stmt.execute();

		// Range sequence numbers are renumbered by list position, whatever seqNo each range holds.
		// For example, ranges holding seqNo 3 and 7 are saved as 0 and 1.
		int r = 0;

		// CAT RANGES
		Iterator<Range> iter = mapping.getCategoryRanges().iterator();
		while (iter.hasNext())
		{
		    Range range = iter.next();
		    
		    stmt = pl_connection.createStatement(0, "RQ_MAPPING_CAT_RANGES_INSERT");
		    	stmt.addParameter(r);
		    	stmt.addParameter(range.getWildCard());
		    	stmt.addParameter(range.getFromRange());
		    	stmt.addParameter(range.getToRange());
		    	stmt.addParameter(range.getNatAccountType());
		    stmt.execute();
		    
		    r++;
		}

		// VERSIONS
		Iterator<Pair<Version, Boolean>> iter1 = mapping.getCapitalVersions().iterator();
		while (iter1.hasNext())
		{
		    Pair<Version, Boolean> p = iter1.next();
		    
		    stmt = pl_connection.createStatement(0, "RQ_MAPPING_VERSIONS_INSERT");
		    	stmt.addParameter(p.getFirstEntry().getVersionId());
		    	stmt.addParameter(p.getSecondEntry().booleanValue());
		    stmt.execute();
		}
	}

	/**
	 * Writes only the plan users that are flagged changed, as a delete followed by an insert by
	 * user name. The five trailing "N" values complete the insert's parameters.
	 */
	private static void updateUsers(Application application, DBConnection pl_connection, Session session, Users users) throws Exception {
		if(!users.isChanged()) return;

		RequestModelDataSet dataSetP = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());
		if(dataSetP!=null)
			dataSetP.setUsers(users);

		Iterator<CapitalPlanUser> iter = users.getCapitalPlanUsers().iterator();
		while (iter.hasNext()) {
			CapitalPlanUser user = iter.next();
			if(!user.isChanged()) continue;

			DBStatement stmt = pl_connection.createStatement(0, "RQ_USER_DELETE");
			stmt.addParameter(user.getUser().getUserName());
			stmt.execute();

			stmt = pl_connection.createStatement(0, "RQ_USER_INSERT");
			stmt.addParameter(user.getUser().getUserName());

            stmt.addParameter(user.getPlanUserType());
            stmt.addParameter(user.isUseStandardSecurity());
            stmt.addParameter(user.isCanAddProjects());
            stmt.addParameter(user.isCanDeleteProjects());
            stmt.addParameter(user.isCanCopyProjects());
            stmt.addParameter(user.isCanRenameProjects());
            stmt.addParameter("N");
			stmt.addParameter("N");
			stmt.addParameter("N");
			stmt.addParameter("N");
			stmt.addParameter("N");
			stmt.execute();
		}
	}

	/**
	 * Deletes every stored priority and reinserts the list with sequence numbers 0, 1, 2 in list
	 * order. getPriorities later re-sorts them by Priority's own ordering.
	 */
	private static void updatePriorities(Application application, DBConnection pl_connection, Session session, Priorities priorities) throws Exception
	{
		if(!priorities.isChanged()) return;

		RequestModelDataSet dataSetP = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());
		if(dataSetP!=null)
			dataSetP.setPriorities(priorities);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_PRIORITIES_DELETE");
		stmt.execute();

		int s = 0;
		Iterator<Priority> iter = priorities.getPriorities().iterator();
		while (iter.hasNext())
		{
		    Priority priority = iter.next();

		    stmt = pl_connection.createStatement(0, "RQ_PRIORITIES_INSERT");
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
	 * Deletes all attributes and groups, then reinserts both in list order. Each group and
	 * attribute gets a sequence number from its position. If the list still holds the default
	 * group that getAttributes adds, it is written like any other group.
	 */
	private static void updateAttributes(Application application, DBConnection pl_connection, Session session, Attributes attributes) throws Exception
	{
		if(!attributes.isChanged()) return;

		RequestModelDataSet dataSetP = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());
		if(dataSetP!=null)
			dataSetP.setAttributes(attributes);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_ATTRIBUTES_DELETE");
		stmt.execute();

		stmt = pl_connection.createStatement(0, "RQ_ATTRIBUTE_GROUPS_DELETE");
		stmt.execute();

		int s = 0;
		Iterator<AttributeGroup> iter = attributes.getAttributeGroups().iterator();
		while (iter.hasNext())
		{
            AttributeGroup group = iter.next();

		    stmt = pl_connection.createStatement(0, "RQ_ATTRIBUTE_GROUP_INSERT");
		    stmt.addParameter(group.getId());
			stmt.addParameter(s);
				stmt.addParameter(group.getDescription());
		    stmt.execute();

			s++;
		}

		s = 0;
		Iterator<Attribute> iter1 = attributes.getAttributes().iterator();
		while (iter1.hasNext())
		{
			Attribute attribute = iter1.next();

			// The parameter order mirrors the fields 0 to 17 that getAttributes reads. The lock
			// element item is reduced to its item id and the group to its id.
			stmt = pl_connection.createStatement(0, "RQ_ATTRIBUTES_INSERT");
				stmt.addParameter(attribute.getId());

				stmt.addParameter(s);

				stmt.addParameter(attribute.getDescription());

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

				stmt.addParameter(attribute.isLockDetails());

				stmt.addParameter(attribute.getLockElementItem().getItem());

				stmt.addParameter(attribute.isLockBoolean());

				stmt.addParameter(attribute.getGroup().getId());

			stmt.execute();
			
			// ALLOWED USERS
			Iterator<User> iter2 = attribute.getAllowedUsers().iterator();
			while (iter2.hasNext())
			{
			    User user = iter2.next();
			    
			    stmt = pl_connection.createStatement(0, "RQ_ATTRIBUTE_USERS_INSERT");
			    	stmt.addParameter(attribute.getId());
			    	stmt.addParameter(user.getUserName());
			    stmt.execute();
			}

			//LOCK COLUMNS
			Iterator<ClassColumn> iter3 = attribute.getLockColumns().iterator();
			while (iter3.hasNext())
			{
			    ClassColumn cc = iter3.next();
			    
			    // Stores the column's own class id and physical column number. getAttributes keeps
			    // only the rows whose class equals the request class.
			    stmt = pl_connection.createStatement(0, "RQ_ATTRIBUTE_LOCKING_COLUMNS_INSERT");
			    	stmt.addParameter(attribute.getId());
			    	stmt.addParameter(cc.getClassOutline().getClassId());
			    	stmt.addParameter(cc.getPhysicalColNo());
			    stmt.execute();
			}

			s++;
		}
	}

	/**
	 * Rewrites the chart completely. All three chart tables are cleared, then elements, their
	 * ranges and the columns are inserted.
	 */
	private static void updateChart(Application application, DBConnection pl_connection, Session session, Chart chart, Element categoryElement, ClassOutline capitalClass) throws Exception
	{
		if(!chart.isChanged()) return;

		RequestModelDataSet dataSetP = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());
		if(dataSetP!=null)
			dataSetP.setChart(chart);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_CHART_ELEMENTS_DELETE");
		stmt.execute();

		stmt = pl_connection.createStatement(0, "RQ_CHART_ELEMENT_RANGES_DELETE");
		stmt.execute();

		stmt = pl_connection.createStatement(0, "RQ_CHART_COLUMNS_DELETE");
		stmt.execute();

		List<ChartElement> chartElements = new ArrayList<ChartElement>();
		chartElements.addAll(chart.getExpenditures());
		chartElements.addAll(chart.getFinances());

		// s numbers expenditures first and then finances, across the combined list. It keys each
		// element's ranges, and getChart matches ranges back through the same number.
		int s = 0;
		Iterator<ChartElement> iter = chartElements.iterator();
		while (iter.hasNext())
		{
		    ChartElement chartElement = iter.next();

		    stmt = pl_connection.createStatement(0, "RQ_CHART_ELEMENT_INSERT");
		    stmt.addParameter(categoryElement.getElementId());
			stmt.addParameter(s);
				stmt.addParameter(chartElement.isExpenditure());
                stmt.addParameter(chartElement.getDescription());
		    stmt.execute();

			// Range numbering starts again at 0 for each chart element.
			int rangeSeqNo = 0;
			Iterator<Range> iter1 = chartElement.getElementRanges().iterator();
			while (iter1.hasNext())
			{
				Range range = iter1.next();
				
				stmt = pl_connection.createStatement(0, "RQ_CHART_ELEMENT_RANGE_INSERT");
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

		Iterator<ClassColumn> iter2 = chart.getChartColumns().iterator();
		while (iter2.hasNext())
		{
			ClassColumn cc = iter2.next();

			stmt = pl_connection.createStatement(0, "RQ_CHART_COLUMN_INSERT");
				// Every chart column is written under the capitalClass passed in, not under the
				// column's own class. getChart reads back only the rows for that class.
				stmt.addParameter(capitalClass.getClassId());
				stmt.addParameter(cc.getPhysicalColNo());
			stmt.execute();
		}
	}

	/**
	 * Handles deletions first, then rewrites each template flagged changed. A changed template
	 * loses all stored rows, columns and cells before it is reinserted, so the stored copy matches
	 * the object exactly.
	 */
	private static void updateDescriptionTemplates(Application application, DBConnection pl_connection, Session session, DescriptionTemplates descriptionTemplates) throws Exception
	{
		if(!descriptionTemplates.isChanged()) return;

		RequestModelDataSet dataSetP = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());
		if(dataSetP!=null)
			dataSetP.setDescriptionTemplates(descriptionTemplates);

		DBStatement stmt;

		// DELETE
		Iterator<DescriptionTemplate> iter =  descriptionTemplates.getTemplateDeletes().iterator();
		while (iter.hasNext())
		{
			DescriptionTemplate template = iter.next();

            stmt = pl_connection.createStatement(0, "RQ_DESC_TMPL_COLS_ROWS_DELETE");
				stmt.addParameter(template.getTemplateId());
            stmt.execute();

            stmt = pl_connection.createStatement(0, "RQ_DESC_TMPL_CELLS_DELETE");
				stmt.addParameter(template.getTemplateId());
            stmt.execute();
		}

		// UPDATE
		iter =  descriptionTemplates.getTemplates().iterator();
		while (iter.hasNext())
		{
			DescriptionTemplate template = iter.next();
			if(!template.isChanged()) continue;

            stmt = pl_connection.createStatement(0, "RQ_DESC_TMPL_COLS_ROWS_DELETE");
				stmt.addParameter(template.getTemplateId());
            stmt.execute();

            stmt = pl_connection.createStatement(0, "RQ_DESC_TMPL_CELLS_DELETE");
				stmt.addParameter(template.getTemplateId());
            stmt.execute();

			Iterator<TemplateColumn> iter1 = template.getTemplateDefinition().getColumns().iterator();
			while (iter1.hasNext())
			{
				TemplateColumn templateColumn = iter1.next();

				stmt = pl_connection.createStatement(0, "RQ_DESC_TMPL_COLS_ROWS_INSERT");
					stmt.addParameter(template.getTemplateId());
					stmt.addParameter("C");
					stmt.addParameter(templateColumn.getColumnIndex());
					stmt.addParameter(templateColumn.getColumnWidth());
				stmt.execute();
			}

			Iterator<TemplateRow> rowIter = template.getTemplateDefinition().getRows().iterator();
			while (rowIter.hasNext())
			{
				TemplateRow templateRow = rowIter.next();

				stmt = pl_connection.createStatement(0, "RQ_DESC_TMPL_COLS_ROWS_INSERT");
					stmt.addParameter(template.getTemplateId());
					stmt.addParameter("R");
					stmt.addParameter(templateRow.getRowIndex());
					stmt.addParameter(templateRow.getRowHeight());
                stmt.execute();
				
				// Cells are saved by walking each row's getRowCells. A cell that is not in any
				// row's cell list is not written.
				Iterator<TemplateCell> iter2 = templateRow.getRowCells().iterator();
				while (iter2.hasNext()) {
					TemplateCell cell = iter2.next();
					
					stmt = pl_connection.createStatement(0, "RQ_DESC_TMPL_CELLS_INSERT");
						stmt.addParameter(template.getTemplateId());
							stmt.addParameter(cell.getCurrRowIndex());
					stmt.addParameter(cell.getCurrColIndex());
					stmt.addParameter(cell.getCellType());
					stmt.addParameter(cell.getCellDataType());
						stmt.addParameter(cell.getText());
							stmt.addParameter(cell.getDate());
						// The font name is stored here, and getDescriptionTemplates turns it back
						// into a family through CommonUtilities.fontNameToFamily.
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
	 * Clears all three detail-report tables and reinserts sections, included columns and one row
	 * of other parameters.
	 */
	private static void updateRequestDetailsReportParams(Application application, DBConnection pl_connection, Session session, ProjectDetailsReportParams reportParams) throws Exception
	{
		if(!reportParams.isChanged()) return;

		RequestModelDataSet dataSetP = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());
		if(dataSetP!=null)
			dataSetP.setProjectDetailsReportParams(reportParams);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_DETAIL_REPORT_SECTIONS_DELETE");
		stmt.execute();

		stmt = pl_connection.createStatement(0, "RQ_DETAIL_REPORT_COLUMNS_DELETE");
		stmt.execute();

		stmt = pl_connection.createStatement(0, "RQ_DETAIL_REPORT_OTHER_PARAMS_DELETE");
		stmt.execute();

		int s = 0;
		// SECTIONS

		Iterator<ReportSection> iter = reportParams.getSectionsList().iterator();
		while (iter.hasNext())
		{
		    ReportSection reportSection = iter.next();
		    
		    stmt = pl_connection.createStatement(0, "RQ_DETAIL_REPORT_SECTION_INSERT");
					// The running sequence goes into the first column, which
					// getRequestDetailsReportParams does not read. Section order comes from the
					// row order instead.
					stmt.addParameter(s++);
					stmt.addParameter(reportSection.getSectionId());
					stmt.addParameter(reportSection.isIncluded());
					stmt.addParameter(reportSection.isPageBreak());
		    stmt.execute();
		}

		// INCLUDED COLUMNS
		Iterator<ClassColumn> iter1 = reportParams.getIncludedColumns().keySet().iterator();
		while (iter1.hasNext())
		{
		    ClassColumn cc = iter1.next();
		    
		    stmt = pl_connection.createStatement(0, "RQ_DETAIL_REPORT_COLUMN_INSERT");
		    	stmt.addParameter(cc.getPhysicalColNo());
				stmt.addParameter(reportParams.getIncludedColumns().get(cc));
		    stmt.execute();
		}

		// OTHERS PARAMS
		stmt = pl_connection.createStatement(0, "RQ_DETAIL_REPORT_OTHER_PARAMS_INSERT");
			stmt.addParameter(reportParams.getBudgetLevelExp());
			stmt.addParameter(reportParams.getBudgetLevelFund());
			stmt.addParameter(reportParams.isIncludeFirstImageOnly());
		stmt.execute();
	}

	/**
	 * Deletes the stored rollover and writes the root row, the column mappings, the included
	 * attribute filters and the selected projects.
	 */
	private static void updateRollover(Application application, DBConnection pl_connection, Session session, CapitalRollover rollover) throws Exception
	{
		if(!rollover.isChanged()) return;

		RequestModelDataSet dataSetP = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());
		if(dataSetP!=null)
			dataSetP.setRollover(rollover);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_ROLLOVER_DELETE");
		stmt.execute();

		// ROOT
		stmt = pl_connection.createStatement(0, "RQ_ROLLOVER_INSERT");

		//VCY SOURCE
			stmt.addParameter(rollover.getSourceVcy().getVersion().getVersionId());
			stmt.addParameter(rollover.getSourceVcy().getYear().getYear());

		//VCY TARGET
			stmt.addParameter(rollover.getTargetVcy().getVersion().getVersionId());
			stmt.addParameter(rollover.getTargetVcy().getYear().getYear());

        stmt.addParameter(rollover.isClearExistingTargetData());
        stmt.addParameter(rollover.isRolloverAllSourceData());

        //PROJECTS PARAMS
            stmt.addParameter(rollover.getProjectsParams().isFilterByAttribute());
            stmt.addParameter(rollover.getProjectsParams().getWorkflowFilter());

		stmt.execute();

		// COLUMN ROLLOVERS
		Iterator<ColumnRollover> iter = rollover.getColumnRollovers().iterator();
		while (iter.hasNext())
		{
		    ColumnRollover cr = iter.next();
		    
			stmt = pl_connection.createStatement(0, "RQ_ROLLOVER_COLUMN_INSERT");
				stmt.addParameter(cr.getSourceColumn().getPhysicalColNo());
				stmt.addParameter(cr.getTargetColumn().getPhysicalColNo());
				stmt.addParameter(cr.getAction());
			stmt.execute();
		}

			// ATTRIBUTES FILTERS
		Iterator<ProjectAttribute> iter1 = rollover.getProjectsParams().getAttributeFilters().iterator();
		while (iter1.hasNext())
		{
		    ProjectAttribute pa = iter1.next();
		    
		    if(!pa.isIncluded()) continue;

			ElementItem item = null;
			TreeNode treeNode = null;
			// getAttributeValue resolves the filter against the saved item and node lists. An
			// ElementItem fills the element columns, a TreeNode fills the tree columns, and any
			// other result leaves empty text and a node id of 0.
			Object o = pa.getAttributeValue(rollover.getProjectsParams().getNodeRelsForAttributes(), rollover.getProjectsParams().getItemRelsForAttributes());
			if(o instanceof ElementItem) item = (ElementItem) o;
			if(o instanceof TreeNode) treeNode = (TreeNode) o;
		    
		    stmt = pl_connection.createStatement(0, "RQ_ROLLOVER_ATTRIBUTE_INSERT");

				stmt.addParameter(pa.getAttribute().getId());
				stmt.addParameter(pa.getDate());
				stmt.addParameter(pa.getValue());
				stmt.addParameter(pa.isYesNo());
				stmt.addParameter(pa.getText());

				stmt.addParameter((item==null ? "" : item.getElement().getElementId()));
				stmt.addParameter((item==null ? "" : item.getItem()));
				stmt.addParameter((treeNode==null ? "" : treeNode.getTree().getTreeId()));
				stmt.addParameter((treeNode==null ? 0 : treeNode.getNodeUniqueId()));

				stmt.addParameter(pa.isIncluded());

		    stmt.execute();
		}

			// PROJECTS
		Iterator<CapitalProject> iter2 = rollover.getProjectsParams().getProjects().iterator();
		while (iter2.hasNext())
		{
			CapitalProject cp = iter2.next();

			stmt = pl_connection.createStatement(0, "RQ_ROLLOVER_PROJECT_INSERT");
				stmt.addParameter(cp.getElement().getElementId());
				stmt.addParameter(cp.getItem());
			stmt.execute();
		}
	}

	/**
	 * Applies the request changes: deleted items first, then each changed item with its core
	 * record, its request row and the detail sections whose own changed flags are set. Every
	 * section is replaced with a delete followed by inserts for that one request.
	 */
	private static void updateRequests(Application application, DBConnection pl_connection, Session session, CapitalProjects requests, User user) throws Exception {
		if(!requests.isChanged()) return;

        CoreDatasource cds = application.getCoreDataSource();
		RequestModelDataSet dataSetP = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());

		// DELETES
		Iterator<ElementItem> iter = requests.getElement().getDeletedElementItems().iterator();
		while (iter.hasNext()) {
			CapitalProject request = (CapitalProject) iter.next();

			DBStatement stmt = pl_connection.createStatement(0, "RQ_REQUEST_DELETE");
			stmt.addParameter(request.getElement().getElementId());
			stmt.addParameter(request.getElementItem());
			stmt.execute();

			// The request row is deleted before the core element item. The request is then removed
			// from the cached element so this session no longer lists it.
			cds.deleteElementItem(application, pl_connection, request, user);

			if(dataSetP!=null)
				dataSetP.getCapitalProjects().getElement().getElementItems().removeElement(request);
		}

		boolean isSecAdministrator = false;
		// A major role of 1 or less counts as security administrator, and that flag is passed to
		// updateElementItem for every changed item.
		if(user.getMajorRole() <= 1) isSecAdministrator = true;

		// UPDATES & INSERTS
		Iterator<ElementItem> iter1 = requests.getElement().getElementItems().iterator();
		while (iter1.hasNext()) {
			ElementItem elementItem = iter1.next();
			if(!elementItem.isChanged()) continue;

			// ROOT
			cds.updateElementItem(application, pl_connection, elementItem, user, isSecAdministrator);

			CapitalProject request = (CapitalProject) elementItem;

			// EXISTING
			boolean existing = false;
			DBStatement stmt = pl_connection.createStatement(0, "RQ_REQUEST_EXISTS");
			stmt.addParameter(request.getElement().getElementId());
			stmt.addParameter(request.getElementItem());
			// These defaults are always overwritten when a stored row exists. They are used only
			// inside the existing branch.
			int global_rank_existing = 999999;
			int dept_rank_existing = 999999;
			String template_existing = "";
			DBResults results = stmt.execute();
			if ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows())) {
				DBRow row = results.getResultSet(0).getNextRow();

				existing = true;

				template_existing = row.getField(2).getSData();
				global_rank_existing = row.getField(3).getIData();
				dept_rank_existing =  row.getField(4).getIData();
			}
			if (existing) {

				stmt = pl_connection.createStatement(0, "RQ_REQUEST_UPDATE");
				int global_rank = request.getCapitalProjectInfo().getProjectRankings().getGlobalRanking();
				int dept_rank = request.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking();
				String template =  request.getCapitalProjectInfo().getDescriptionTemplate();

				// Stored values win unless the client changed them. A stored template wins only
				// when it is non-blank and the template was not changed. For example, with "T1"
				// stored, "T2" on the request and no template change, "T1" is written and also
				// copied into the cache.
				if(!request.isGlobalRankingsChanged()) global_rank = global_rank_existing;
				if(!request.isDeptRankingsChanged()) dept_rank = dept_rank_existing;
				if(!request.isDescriptionTemplateChanged() && template_existing!=null && template_existing.trim().length()>0) template = template_existing;

				stmt.addParameter(template);
				stmt.addParameter(global_rank);
				stmt.addParameter(dept_rank);

				stmt.addParameter(request.getElement().getElementId());
				stmt.addParameter(request.getElementItem());
				stmt.execute();

				if(dataSetP!=null)
				{
					List<ElementItem> allItems = dataSetP.getCapitalProjects().getElement().getAllElementItems();
					int i = allItems.indexOf(request);
					if(i>=0)
					{
						CapitalProject crequest = (CapitalProject) allItems.get(i);
            				crequest.getCapitalProjectInfo().setDescriptionTemplate(template);
						crequest.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(global_rank);
						crequest.getCapitalProjectInfo().getProjectRankings().setDepartmentRanking(dept_rank);
						// Resetting the flag makes the cached request reload its relationship info
						// the next time it is used.
						crequest.setRelationshipInfoLoaded(false);
					}
				}

			} else {

				stmt = pl_connection.createStatement(0, "RQ_REQUEST_INSERT");
				stmt.addParameter(request.getElement().getElementId());
				stmt.addParameter(request.getElementItem());
				stmt.addParameter(request.getCapitalProjectInfo().getDescriptionTemplate());
				stmt.addParameter(request.getCapitalProjectInfo().getProjectRankings().getGlobalRanking());
				stmt.addParameter(request.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking());
				stmt.addParameter("");
				stmt.addParameter("");
				stmt.execute();
			}

            // DESCRIPTION USER CELLS
			if(request.isDescriptionUserCellsChanged())
			{
				stmt = pl_connection.createStatement(0, "RQ_DESC_USER_CELLS_DELETE");
				stmt.addParameter(request.getElement().getElementId());
				stmt.addParameter(request.getElementItem());
				stmt.execute();

				Iterator<Year> iter2 = request.getCapitalProjectInfo().getDescriptionUserCellsMap().keySet().iterator();
				while (iter2.hasNext()) {
                    Year year = iter2.next();

                    // The map value is cast through a raw List to read the cells. Each cell is
                    // stored with its year, row and column indexes, text and date.
                    Iterator<TemplateCell> iter3 = ((List<TemplateCell>) (List) request.getCapitalProjectInfo().getDescriptionUserCellsMap().get(year)).iterator();
                    while (iter3.hasNext()) {
                        TemplateCell userCell = iter3.next();

                        stmt = pl_connection.createStatement(0, "RQ_DESC_USER_CELL_INSERT");
                        stmt.addParameter(request.getElement().getElementId());
                        stmt.addParameter(request.getElementItem());
                        stmt.addParameter(year.getYear());

                        stmt.addParameter(userCell.getCurrRowIndex());
                        stmt.addParameter(userCell.getCurrColIndex());
                        stmt.addParameter(userCell.getText());
                        stmt.addParameter(userCell.getDate());

                        stmt.execute();
                    }
                }

				if(dataSetP!=null)
				{
					List<ElementItem> allItems = dataSetP.getCapitalProjects().getElement().getAllElementItems();
					int i = allItems.indexOf(request);
					if(i>=0)
					{
						CapitalProject cproject = (CapitalProject) allItems.get(i);
						// The whole description info object of the edited request is placed on the
						// cached request, not just the changed cells.
						cproject.getCapitalProjectInfo().setProjectDescriptionInfo(request.getCapitalProjectInfo().getProjectDescriptionInfo());
					}
				}
			}

			// GALLERY DOCUMENTS
			if(request.isGalleryDocumentChanged())
			{
				stmt = pl_connection.createStatement(0, "RQ_DOCUMENTS_DELETE");
				stmt.addParameter(request.getElement().getElementId());
				stmt.addParameter(request.getElementItem());
				stmt.execute();
				
				Iterator<DocumentLink> iter2 = request.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks().iterator();
				while (iter2.hasNext()) {
					DocumentLink documentLink = iter2.next();
					
					stmt = pl_connection.createStatement(0, "RQ_DOCUMENT_INSERT");
					stmt.addParameter(request.getElement().getElementId());
					stmt.addParameter(request.getElementItem());
					
					stmt.addParameter(documentLink.getDocumentId());
					stmt.addParameter(documentLink.getDocumentPath());
					stmt.addParameter(documentLink.getNotes());
					
					stmt.execute();
				}
			}
			
			// GALLERY IMAGES
			if(request.isGalleryImageChanged())
			{
				stmt = pl_connection.createStatement(0, "RQ_IMAGES_DELETE");
				stmt.addParameter(request.getElement().getElementId());
				stmt.addParameter(request.getElementItem());
				stmt.execute();

				// Images are numbered from 0 in list order. The raw image bytes are bound as a
				// BLOB.
				int seqNo = 0;

				Iterator<ProjectImage> iter2 = request.getCapitalProjectInfo().getProjectGalleryInfo().getImages().iterator();
				while (iter2.hasNext()) {
					ProjectImage projectImage = iter2.next();

					stmt = pl_connection.createStatement(0, "RQ_IMAGE_INSERT");
					stmt.addParameter(request.getElement().getElementId());
					stmt.addParameter(request.getElementItem());
					
					stmt.addParameter(seqNo++);

                    stmt.addParameter(projectImage.getDescription());
                    byte[] imageData = projectImage.getImage().getImageData();
                    stmt.addParameter(imageData, Types.BLOB);

					stmt.execute();
				}
			}

			// PROJECT PRIORITIES
			if(request.isPrioritiesChanged())
			{
				stmt = pl_connection.createStatement(0, "RQ_REQUEST_PRIORITIES_DELETE");
				stmt.addParameter(request.getElement().getElementId());
				stmt.addParameter(request.getElementItem());
				stmt.execute();

				Iterator<Year> iter2 = request.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().keySet().iterator();
				while (iter2.hasNext()) {
					Year year = iter2.next();

					Iterator<ProjectPriority> iter3 = ((List<ProjectPriority>) (List) request.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().get(year)).iterator();
					while (iter3.hasNext()) {
						ProjectPriority pWeighting = iter3.next();

						stmt = pl_connection.createStatement(0, "RQ_REQUEST_PRIORITY_INSERT");
						stmt.addParameter(request.getElement().getElementId());
						stmt.addParameter(request.getElementItem());
						stmt.addParameter(year.getYear());
						stmt.addParameter(pWeighting.getPriority().getId());
						stmt.addParameter(pWeighting.getValue());
						stmt.addParameter(pWeighting.getComment());
						stmt.execute();
					}
				}
			}

			// PROJECT ATTRIBUTES
			if(request.isAttributesChanged())
			{
				stmt = pl_connection.createStatement(0, "RQ_REQUEST_ATTRIBUTES_DELETE");
				stmt.addParameter(request.getElement().getElementId());
				stmt.addParameter(request.getElementItem());
				stmt.execute();

				Iterator<ProjectAttribute> iter2 = request.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes().iterator();
				while (iter2.hasNext()) {
					ProjectAttribute projectAttribute = iter2.next();

					stmt = pl_connection.createStatement(0, "RQ_REQUEST_ATTRIBUTE_INSERT");
						stmt.addParameter(request.getElement().getElementId());
						stmt.addParameter(request.getElementItem());

						stmt.addParameter(projectAttribute.getAttribute().getId());
						stmt.addParameter(projectAttribute.getDate());
						stmt.addParameter(projectAttribute.getValue());
						stmt.addParameter(projectAttribute.isYesNo());
						stmt.addParameter(projectAttribute.getText());
						stmt.addParameter(projectAttribute.getComment());
					stmt.execute();
				}
			}

			// PROJECT EVENTS
			if(request.isEventsChanged())
			{
				stmt = pl_connection.createStatement(0, "RQ_REQUEST_EVENTS_DELETE");
				stmt.addParameter(request.getElement().getElementId());
				stmt.addParameter(request.getElementItem());
				stmt.execute();

				// Events are numbered 0, 1, 2 in list order, and tasks below are numbered the same
				// way.
				int s = 0;

				Iterator<ProjectEvent> iter2 = request.getCapitalProjectInfo().getProjectEvents().getEvents().iterator();
				while (iter2.hasNext()) {
					ProjectEvent event = iter2.next();

					stmt = pl_connection.createStatement(0, "RQ_REQUEST_EVENT_INSERT");
						stmt.addParameter(request.getElement().getElementId());
						stmt.addParameter(request.getElementItem());

						stmt.addParameter(s);

						stmt.addParameter(event.getType());
						stmt.addParameter(event.getDate());
						stmt.addParameter(event.getAuthor());
						stmt.addParameter(event.getDescription());
						stmt.addParameter(event.getAmount());
						stmt.addParameter(event.getComment());

					stmt.execute();

					s++;
				}
			}

			// PROJECT TASKS
			if(request.isTasksChanged())
			{
				stmt = pl_connection.createStatement(0, "RQ_REQUEST_TASKS_DELETE");
				stmt.addParameter(request.getElement().getElementId());
				stmt.addParameter(request.getElementItem());
				stmt.execute();

				int s = 0;

				Iterator<ProjectTask> iter2 = request.getCapitalProjectInfo().getProjectTasks().getTasks().iterator();
				while (iter2.hasNext()) {
					ProjectTask task = iter2.next();

					stmt = pl_connection.createStatement(0, "RQ_REQUEST_TASK_INSERT");
						stmt.addParameter(request.getElement().getElementId());
						stmt.addParameter(request.getElementItem());

						stmt.addParameter(s);

						stmt.addParameter(task.getTaskNo());
						stmt.addParameter(task.getDescription());
						stmt.addParameter(task.getResponsibility());
						stmt.addParameter(task.getDate());
						stmt.addParameter(task.getComment());

					stmt.execute();

					s++;
				}
			}

			// FUND RANKINGS
			if(request.isFundRankingsChanged())
			{
				stmt = pl_connection.createStatement(0, "RQ_REQUEST_FUND_RANKS_DELETE");
				stmt.addParameter(request.getElement().getElementId());
				stmt.addParameter(request.getElementItem());
				stmt.execute();

				Iterator<FundRanking> iter2 = request.getCapitalProjectInfo().getProjectRankings().getFundRankings().iterator();
				while (iter2.hasNext()) {
					FundRanking fundRanking = iter2.next();

					stmt = pl_connection.createStatement(0, "RQ_REQUEST_FUND_RANK_INSERT");
						stmt.addParameter(request.getElement().getElementId());
						stmt.addParameter(request.getElementItem());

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
	 * Fills one request's detail sections straight from the database: description cells, gallery
	 * documents and images, priorities, attributes, events, tasks and workflow lock state. Years,
	 * templates and the capital class come from the session model.
	 */
	public static void getRequestAddInfo(Application application, DBConnection pl_connection, Session session, CapitalProject capitalProject) throws Exception {
        CoreDatasource cds = application.getCoreDataSource();

		RequestModelDataSet dataSet = getModelDataSet(application, pl_connection, session, Locale.getDefault(), false, false);

		// DESCRIPTION USER CELLS
		capitalProject.getCapitalProjectInfo().getProjectDescriptionInfo().getDescriptionUserCellsMap().clear();

		DBStatement stmt = pl_connection.createStatement(0, "RQ_DESC_USER_CELLS_GET_REQ");
		stmt.addParameter(capitalProject.getElement().getElementId());
		stmt.addParameter(capitalProject.getElementItem());
		DBResults results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows())) 
		{
			DBRow row = results.getResultSet(0).getNextRow();

			// Rows whose year is not in the model's years are skipped. This is unlike the
			// priorities below, which keep the placeholder year.
			Year year = new Year(row.getField(2).getSData());
			int index = dataSet.getYears().indexOf(year);
			if (index < 0) continue;
			year = dataSet.getYears().get(index);
			
			DescriptionTemplate template = dataSet.getDescriptionTemplates().getTemplate(capitalProject.getCapitalProjectInfo().getDescriptionTemplate());
			if(template==null) continue;
			
			TemplateCell cell = template.getTemplateDefinition().getCell(row.getField(3).getIData(), row.getField(4).getIData());
			if(cell==null) continue;
			cell = cell.cloneCell();

			// Unlike getRequestDescriptions, the stored text goes into setText directly, without
			// the isPopulated check or setTextCompressed.
			cell.setText(row.getField(5).getSData());
			cell.setDate(row.getField(6).getDData());
			
			capitalProject.getCapitalProjectInfo().getDescriptionUserCells(year).add(cell);
		}

		// GALLERY
        ProjectGalleryInfo galleryInfo = new ProjectGalleryInfo();
		capitalProject.getCapitalProjectInfo().setProjectGalleryInfo(galleryInfo);
		
			//  GALLERY DOCUMENTS
		stmt = pl_connection.createStatement(0, "RQ_DOCUMENTS_GET");
		stmt.addParameter(capitalProject.getElement().getElementId());
		stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows())) {
			DBRow row = results.getResultSet(0).getNextRow();

            DocumentLink documentLink = new DocumentLink(row.getField(2).getSData());
            documentLink.setDocumentPath(row.getField(3).getSData());
            documentLink.setNotes(row.getField(4).getSData());

			galleryInfo.getDocumentLinks().add(documentLink);
		}

			// GALLERY IMAGES
		stmt = pl_connection.createStatement(0, "RQ_IMAGES_GET");
		stmt.addParameter(capitalProject.getElement().getElementId());
		stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows())) 
		{
			DBRow row = results.getResultSet(0).getNextRow();

			ProjectImage projectImage = new ProjectImage(row.getField(2).getIData());
			projectImage.setDescription(row.getField(3).getSData());
            // The image bytes from field 4 are wrapped in a GalleryImage with the dimensions 100
            // and 100 as written.
            projectImage.setImage(new GalleryImage(row.getField(4).getBData(), 100, 100));

			galleryInfo.getImages().add(projectImage);
		}

		// PRIORITIES
		capitalProject.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().clear();
		
		// Priority definitions are read fresh from the database rather than taken from the cached
		// model, and addProjectPriority receives them with each row.
		Priorities priorities = getPriorities(application, pl_connection);
		
		stmt = pl_connection.createStatement(0, "RQ_REQUEST_PRIORITIES_GET");
			stmt.addParameter(capitalProject.getElement().getElementId());
			stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows())) 
		{
			DBRow row = results.getResultSet(0).getNextRow();

			Year year = new Year(row.getField(2).getSData());
			int index = dataSet.getYears().indexOf(year);
			if (index >= 0) year = dataSet.getYears().get(index);

			Priority priority = new Priority(row.getField(3).getSData());
			ProjectPriority pWeighting = new ProjectPriority(priority);
				pWeighting.setValue(row.getField(4).getIData());
				pWeighting.setComment(row.getField(5).getSData());

			capitalProject.getCapitalProjectInfo().getProjectPriorities().addProjectPriority(year, pWeighting, priorities.getPriorities());
		}

		// ATTRIBUTES
		capitalProject.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes().clear();
		// The project's own element is passed in, so related elements and trees resolve against
		// its relationships. The default locale also rewrites the shared default group's
		// description.
		Attributes attributes = getAttributes(application, pl_connection, Locale.getDefault(), capitalProject.getElement(), dataSet.getCapitalClass());

		stmt = pl_connection.createStatement(0, "RQ_REQUEST_ATTRIBUTES_GET");
			stmt.addParameter(capitalProject.getElement().getElementId());
			stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows())) 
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

		// EVENTS
        ProjectEvents projectEvents = new ProjectEvents();
		capitalProject.getCapitalProjectInfo().setProjectEvents(projectEvents);

		stmt = pl_connection.createStatement(0, "RQ_REQUEST_EVENTS_GET");
			stmt.addParameter(capitalProject.getElement().getElementId());
			stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows())) 
		{
			DBRow row = results.getResultSet(0).getNextRow();

			ProjectEvent event = new ProjectEvent(row.getField(2).getIData(), row.getField(3).getIData());
				event.setDate(row.getField(4).getTsData());
					// getTsData is used first and then overridden with null when the field is SQL
					// NULL. Events without a date therefore keep no date at all.
					if(row.getField(4).isNull()) event.setDate(null);
				event.setAuthor(row.getField(5).getSData());
				event.setDescription(row.getField(6).getSData());
				event.setAmount(row.getField(7).getFData());
				event.setComment(row.getField(8).getSData());

			projectEvents.getEvents().add(event);
		}
		
		// TASKS
        ProjectTasks projectTasks = new ProjectTasks();
		capitalProject.getCapitalProjectInfo().setProjectTasks(projectTasks);

		stmt = pl_connection.createStatement(0, "RQ_REQUEST_TASKS_GET");
			stmt.addParameter(capitalProject.getElement().getElementId());
			stmt.addParameter(capitalProject.getElementItem());
		results = stmt.execute();
		while ((results != null) && (results.getNoResultSets() >= 0) && (results.getResultSet(0).hasMoreRows())) 
		{
			DBRow row = results.getResultSet(0).getNextRow();

			ProjectTask task = new ProjectTask(row.getField(2).getIData());
				task.setTaskNo(row.getField(3).getSData());
				task.setDescription(row.getField(4).getSData());
				task.setResponsibility(row.getField(5).getSData());
				task.setDate(row.getField(6).getTsData());
					if(row.getField(6).isNull()) task.setDate(null);
				task.setComment(row.getField(7).getSData());

			projectTasks.getTasks().add(task);
		}

		// ALREADY LOCKED OR FINAL
		if(capitalProject.getCapitalProjectInfo().isWorkflow() && capitalProject.getCapitalProjectInfo().getWorkflowContext()!=null)
		{
			// Asked only for workflow requests that have a context. The first entry of the pair is
			// the lock flag and the second is the final flag.
			Pair<Boolean, Boolean> lockAndFinal = cds.isLockedForWorkflow(application, pl_connection, session, capitalProject.getCapitalProjectInfo().getWorkflowContext(), capitalProject, null);

			capitalProject.getCapitalProjectInfo().setAllKeysLockedForWorkflow(lockAndFinal.getFirstEntry());
			capitalProject.getCapitalProjectInfo().setAllKeysFinalForWorkflow(lockAndFinal.getSecondEntry());
		}
	}

	/**
	 * Copies one request's stored data from one item to another and tracks progress in a
	 * cancelable process record. RQ_REQUEST_COPY copies the request tables. Cell data is then read
	 * for every version-class-year where the source item holds data, its keys are rewritten to the
	 * target item and the result is transferred. Returns the transfer's result.
	 */
	public static boolean duplicateRequest(Application application, DBConnection pl_connection, Session session, Element element, ElementItem from, ElementItem to, boolean allVersions, boolean allYears, boolean allClasses, Version version, Year year) throws Exception
	{
		Translator translator = new Translator(application, application.getLocaleManager().getDefaultServerLocale());

		Monitorable monitorable = new GenericProcessMonitor(translator.getLocalName("Capital Plan"), translator.getLocalName("Request Copy"));
		ProcessRecord pr = ProcessMonitorUtilities.createProcessRecord(application, session, monitorable, translator, "Copy started...");
        StringBuffer buffer = new StringBuffer();
        // "<nc>" and "<nl>" are the column and line markers. processPostRequests turns the same
        // markers into tabs and newlines.
        buffer.append(translator.getLocalName("Request From")).append("<nc>").append(from.getMaskedElementItem()).append("<nl>");
        buffer.append(translator.getLocalName("Request To")).append("<nc>").append(to.getMaskedElementItem()).append("<nl>");
        ProcessMonitorUtilities.addMessagesToProcessRecord(buffer, pr);
		pr.setCanCancel(true);
		application.getProcessMonitor().updateProcessRecord(pr, true);

		// Add-in segments are kept only when the translated value of this key equals "No",
		// ignoring case. In that case the concatenated elements are stripped instead of the
		// generated ones.
		boolean retainAddInSegments = translator.getLocalName("REGEN_ADDIN_SEGS_PR_DUP").equalsIgnoreCase("No");

		// The run id is an integer from 0 to 99999, passed to the copy statement with the user
		// name.
		int runId = (int)(Math.random()*100000);

		DBStatement stmt = pl_connection.createStatement(0, "RQ_REQUEST_COPY");
			stmt.addParameter(element.getElementId());
			stmt.addParameter(from.getElementItem());
			stmt.addParameter(to.getElementItem());
			stmt.addParameter(session.getUser().getUserName());
			stmt.addParameter(runId);
			stmt.addParameter(allVersions);
			stmt.addParameter(allYears);
			stmt.addParameter(allClasses);
			stmt.addParameter(version.getVersionId());
			stmt.addParameter(year.getYear());
		stmt.execute();

		// GET VCYS AFFECTED
		CoreDatasource ds = application.getCoreDataSource();
		RequestModelDataSet modelDataSet = getModelDataSet(application, pl_connection, session, application.getLocaleManager().getDefaultServerLocale(), false, false);
		ClassOutline capitalClass = modelDataSet.getCapitalClass();

		List<VersionClassYear> vcys = new ArrayList<VersionClassYear>();

		stmt = pl_connection.createStatement(0, "ELEMENT_ITEM_VCY_USED");
		stmt.addParameter(element.getElementId());
		stmt.addParameter(from.getElementItem());
		DBResults results1 = stmt.execute();
		while((results1!=null) && (results1.getNoResultSets() >= 0) && (results1.getResultSet(0).hasMoreRows()))
		{
			DBRow row = results1.getResultSet(0).getNextRow();

			Version xversion = new Version(row.getField(0).getSData());
			ClassOutline xclassOutline = new ClassOutline(row.getField(1).getSData());
			Year xyear = new Year(row.getField(2).getSData());

			// A filter applies only when its "all" flag is false. For example, with allVersions
			// false and version V1, a row for V2 is skipped. The class filter compares with the
			// model's capital class, not with a class argument.
			if(!allVersions && !xversion.equals(version)) continue;
			if(!allYears && !xyear.equals(year)) continue;
			if(!allClasses && !xclassOutline.equals(capitalClass)) continue;

			// Each version, class and year is resolved to the model's instance, and a
			// version-class-year with any unknown part is dropped.
			int i = modelDataSet.getVersions().indexOf(xversion);
			if(i<0) continue;
			xversion = modelDataSet.getVersions().get(i);

			i = modelDataSet.getClasses().indexOf(xclassOutline);
			if(i<0) continue;
			xclassOutline = modelDataSet.getClasses().get(i);

			i = modelDataSet.getYears().indexOf(xyear);
			if(i<0) continue;
			xyear = modelDataSet.getYears().get(i);

			vcys.add(new VersionClassYear(xversion, xclassOutline, xyear));
		}

		Vector<ElementItem> items = new Vector<ElementItem>();
		items.add(from);

		// CHANGE ELEMENT ITEM & SAVE ALL AFFECTED VCYS
		from.setSecurityUnlimited(session.getUser());
		to.setSecurityUnlimited(session.getUser());

		List<CellData> cellDataList = new ArrayList<CellData>();

		Iterator<VersionClassYear> iter = vcys.iterator();
		while (iter.hasNext())
		{
		    VersionClassYear vcy = iter.next();
		    
			// Cell data is read only for the source item. A version-class-year whose read yields
			// no keys adds nothing to the transfer.
			CellData cellData = ds.getCellDataBase(application, pl_connection, session, vcy.getVersion(), vcy.getClassOutline(), vcy.getYear(), items, true, false, false, false, false);
			if(cellData.getKeyCount()==0) continue;

			List<Element> generatedElements = vcy.getClassOutline().getGeneratedElements();
			if(retainAddInSegments) generatedElements = vcy.getClassOutline().getConcatenatedElements();

			Iterator<CellKey> iter2 = cellData.getCellKeysList().iterator();
			while (iter2.hasNext())
			{
			    CellKey cellKey = iter2.next();
			    
			    // Each key gets the target item as its segment for the class. The generated
			    // elements, or the concatenated ones when add-in segments are kept, are removed,
			    // and then the key id is recomputed from the new items.
			    cellKey.addKeySegmentItem(to, vcy.getClassOutline());
			    
			    Iterator<Element> iter3 = generatedElements.iterator();
				while (iter3.hasNext())
			    {
			        Element gelement = iter3.next();
			        
				    	cellKey.removeKeySegmentItem(gelement);
			    }
					
					cellKey.updateKeyIdFromItems();
			}

			// After all keys change, the cell data's item lists are rebuilt from the keys so they
			// name the target item.
			cellData.updateElementItemsFromKeys();

			cellDataList.add(cellData);
		}

		boolean success = ds.transferData(application, pl_connection, session, application.getLocaleManager().getDefaultServerLocale(), cellDataList, true, pr, true);

		// UPDATE MONITOR
		ProcessMonitorUtilities.completeProcessRecord(application, session, pr, translator, (success ? "Successful" : "Failed"));

		return success;
	}

	/**
	 * Renames a request by creating the new item, copying all data to it and deleting the source.
	 * Returns the translated message when the target already exists, and "" in every other case,
	 * including a failed copy, which leaves the source in place.
	 */
	public static String renameRequest(Application application, DBConnection pl_connection, Session session, Locale localLocale, ElementItem from, String newTo) throws Exception {
        CoreDatasource cds = application.getCoreDataSource();

		Translator translator = new Translator(application, localLocale);

		String message = "";

		// CHECK TARGET DOESN'T ALREADY EXIST
		if(cds.isElementItemExisting(application, pl_connection, new ElementItem(from.getElement(), newTo)))
		{
			message = translator.getLocalName("The target plan request already exists");
			return message;
		}

		// TARGET ELEMENT ITEM
		ElementItem to = from.cloneStripped();
			to.getElement().setRelationshipInfoLoaded(false);
			to.setRelationshipInfoLoaded(false);
		cds.getElementItemRelationshipInfo(application, pl_connection, to, session.getUser());
        	to.setNotes(new Vector<>(cds.getElementItemNotes(application, pl_connection, to)));
		to.setElementItem(newTo);
		to.setChanged(true);
		to.setNotesChanged(true);
		to.setSecurityChanged(true);
		to.setTreeRelationshipsChanged(true);
		to.setElementRelationshipsChanged(true);

		// CREATE NEW TARGET
		cds.updateElementItem(application, pl_connection, to, session.getUser(), true);

		// DUPLICATE FROM SOURCE TO TARGET
		boolean success = duplicateRequest(application, pl_connection, session, from.getElement(), from, to, true, true, true, Version.placeHolderVersion, Year.placeHolderYear);
		if(!success) return "";

		//DELETE SOURCE
		DBStatement stmt = pl_connection.createStatement(0, "RQ_REQUEST_DELETE");
		stmt.addParameter(from.getElement().getElementId());
		stmt.addParameter(from.getElementItem());
		stmt.execute();

		cds.deleteElementItem(application, pl_connection, from, session.getUser());

        RequestModelDataSet dataSetP = (RequestModelDataSet) application.getSessionManager().getCachedItem(session, "request", "model", new RequestModelDataSet());
		if(dataSetP!=null)
		{
			// The cached request found by indexOf is renamed in place. With no match, only the
			// caller's from object is renamed.
			ElementItem item = from;
			int i = dataSetP.getCapitalProjects().getElement().getElementItems().indexOf(from);
			if(i>=0) item = dataSetP.getCapitalProjects().getElement().getElementItems().get(i);
			item.setElementItem(newTo);
		}

		return "";
	}

	// ROLLOVER EXECUTE

	public static boolean executeRollover(Application application, DBConnection conn, Session session, Locale locale, StringBuffer messages) throws Exception {
        // Requests the model with the request list refreshed. This also rebuilds the rollover
        // settings before they are handed to RequestRolloverUtilities together with the messages
        // buffer.
        RequestModelDataSet modelDataSet = application.getPlanRequestDataSource().getModelDataSet(application, conn, session, locale, false, true);

		RequestRolloverUtilities rolloverUtilities = new RequestRolloverUtilities(application, conn, session, locale, modelDataSet.getRollover(), modelDataSet.getCapitalClass(), messages);

		return rolloverUtilities.executeRollover();
	}

	// POST PLAN REQUESTS
	public static boolean executePostRequestsOnLine(Application application, DBConnection conn, Session session, Locale locale, Version version, Year year, StringBuffer messages) throws Exception {
		Translator translator = new Translator(application, locale);

		Monitorable monitorable = new MonitorablePlaceHolder(translator.getLocalName("Plan Requests"), translator.getLocalName("Plan Requests Posting"));
		ProcessRecord pr = ProcessMonitorUtilities.createProcessRecord(application, session, monitorable, translator, "Plan Request Posting started...");
		pr.setPercentComplete(5);
		application.getProcessMonitor().updateProcessRecord(pr, true);

      		return executePostRequests(application, conn, session, locale, version, year, pr, messages);
	}

	/**
	 * Starts the scheduler's record and posts with a new, discarded buffer. Messages reach only
	 * the record's report.
	 */
	public static boolean executePostRequestsScheduler(Application application, DBConnection conn, Session session, Locale locale, ProcessRecord pr, Version version, Year year) throws Exception {
		Translator translator = new Translator(application, locale);
		ProcessMonitorUtilities.initializeProcessRecord(application, pr, translator, "Plan Request Posting started...");

      		return executePostRequests(application, conn, session, locale, version, year, pr, new StringBuffer());
	}

	/**
	 * Resolves the target class and posting add-in and runs the add-in under process monitoring,
	 * stopping when cancel is requested. Tab- and newline-separated messages are copied into the
	 * record's report.
	 */
	private static boolean executePostRequests(Application application, DBConnection conn, Session session, Locale locale, Version version, Year year, ProcessRecord pr, StringBuffer messages) throws Exception {
		conn.setAutoCommit(true);

		Translator translator = new Translator(application, locale);

		if(ProcessMonitorUtilities.checkForCancel(application, session, pr, translator)) return false;

		CoreDatasource ds = application.getCoreDataSource();

		// Passed to getClassList as is, with only the middle flag set.
		boolean[] includes = new boolean[3];
		includes[0] = false;
		includes[1] = true;
		includes[2] = false;
		Vector<ClassOutline> classes = ds.getClassList(application, conn, session.getUser(), 99, includes);

		// The data set is used only to derive the posting add-ins from the add-in list. getMapping
		// gets empty lists for everything else, so only the target class and posting add-in
		// resolve to full instances.
		RequestModelDataSet modelDataSet = new RequestModelDataSet();

        Vector<AddIn> addIns = application.getCoreDataSource().getAddinList(application, conn, session.getUser(), 99);
		modelDataSet.setAddIns(addIns);

		RequestMapping mapping = application.getPlanRequestDataSource().getMapping(application, conn, classes, new ArrayList<Version>(), new ArrayList<Year>(), new ArrayList<WorkflowContext>(), new ArrayList<AddIn>(), new ArrayList<AddIn>(), modelDataSet.getAddInsForPosting());
		ClassOutline co = mapping.getTargetClass(classes);
		AddIn addIn = mapping.getAddInForPosting(modelDataSet.getAddInsForPosting());

		if(ProcessMonitorUtilities.checkForCancel(application, session, pr, translator)) return false;
		pr.setPercentComplete(10);
		// Monitoring runs only around the add-in call and is stopped right after it returns.
		int monitorId = application.getProcessMonitor().startMonitoringProcessRecord(pr, 2L);
		AddInManagerServer manager = new AddInManagerServer(application);
		boolean processingOk = manager.processPostRequestsAddIn(application, conn, session.getUser(), locale, addIn, version, co, year, messages);
		application.getProcessMonitor().stopMonitoringProcessRecord(monitorId);
		
	if(messages.length()>0)
	{
			// Each line of the messages becomes one report record, split at tabs. For example,
			// "Posted\t12" becomes the record ["Posted", "12"].
			String[] recs = new String(messages).split("\n");
			for(String rec : recs)
				pr.getReport().addRecord(rec.split("\t"));
	}
		
		String processMessage = (processingOk ? "Successful" : "Failed");
		ProcessMonitorUtilities.completeProcessRecord(application, session, pr, translator, processMessage);

		return processingOk;
	}

	/**
	 * Posts requests by calling the add-in's data object as a stored procedure with version id,
	 * class id and year. It returns false at once unless the add-in is a plan-request posting
	 * add-in with a non-blank data object.
	 */
	public static boolean processPostRequests(Application application, DBConnection conn, User user, AddIn addIn, Version version, ClassOutline co, Year year, StringBuffer messages) throws Exception {
		if(addIn.getType()!=AddIn.ADDIN_TYPE_PLAN_REQUEST_POSTING || addIn.getDataObject()==null || addIn.getDataObject().trim().length()==0) return false;
		
		DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1,5, false, 0, 0, addIn.getDataObject(), "");
		DBStatement stmt = conn.createStatement(eo);

		stmt.addParameter(version.getVersionId());
		stmt.addParameter(co.getClassId());
		stmt.addParameter(year.getYear());
		
		// OUTPUT PARAMETERS 4 AND 5: POSTED FLAG AND MESSAGES
		for (int p=4; p<=5; p++)
		{
			stmt.addParameter(" ");
			stmt.registerOutParameterString(p);
		}
		stmt.execute();
		String isOk = stmt.getOutputParameterString(4);
		String dmessages = stmt.getOutputParameterString(5);

		if(dmessages!=null)
		{
			// The markers are converted for the report. For example, "Posted<nc>12<nl>" becomes
			// "Posted\t12\n" before it is appended.
			dmessages = dmessages.replace("<nl>", "\n");
			dmessages = dmessages.replace("<nc>", "\t");
			messages.append(dmessages);
		}

		// Success requires the flag, trimmed, to equal "Y" ignoring case. Any other value returns
		// false.
		if(!isOk.trim().equalsIgnoreCase("Y"))
			return false;
		else
			return true;
	}
}
