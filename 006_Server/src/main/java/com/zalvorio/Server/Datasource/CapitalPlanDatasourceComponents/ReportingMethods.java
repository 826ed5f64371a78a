/*
 * Builds a reporting snapshot of capital projects. It picks projects from the cached model data
 * set and wraps stripped copies of them under a stripped copy of the project element. Each copy is
 * then filled with the detail sections the load parameters ask for. Gallery items, priorities,
 * attributes, events, tasks and fund rankings come from stored procedures whose rows are matched
 * to a copy by item name, while cell data, operating impact and workflow state come from the core
 * datasource. Every match is a binary search over the copies in natural sort order, so that order
 * must hold until all sections are loaded.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priorities;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.DocumentLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectEvent;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectImage;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectTask;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds only static methods and keeps no state between calls.
 */
public class ReportingMethods 
{
	/**
	 * Returns the stripped element copy, whose item list holds the filled project copies. When
	 * allData is false, sprojects names the projects to load and they are matched by item name;
	 * when it is true, sprojects is not read.
	 */
	public static Element getProjectReportingInfo(Application application,DBConnection conn,Session session,Locale locale,CapitalProjectReportInfoLoadParams params,boolean allData,Vector<CapitalProject>sprojects) throws Exception
	{
		CapitalPlanDatasource cpds=application.getCapitalPlanDataSource();
		CoreDatasource ds=application.getCoreDataSource();
		ModelDataSet modelDataSet=cpds.getModelDataSet(application,conn,session,locale,params.isLoadDescriptions(),params.isReloadProjectList());
		Element projectElement=modelDataSet.getCapitalProjects().getElement();
		ClassOutline capitalClass=modelDataSet.getMapping().getTargetClass(modelDataSet.getClasses());
		ClassOutline opImpactClass=modelDataSet.getMapping().getOperatingImpactClass(modelDataSet.getClasses());
		// Every capital project of the element, sorted by NaturalSort so getProject can
		// binary-search it when the requested projects are resolved.
		Vector<CapitalProject> allProjects=new Vector<CapitalProject>();
		for(ElementItem elementItem : projectElement.getAllElementItems())
			if(elementItem instanceof CapitalProject)
				allProjects.add((CapitalProject)elementItem);
		Collections.sort(allProjects,new ElementItem.NaturalSort());
		Vector<CapitalProject>selectedProjects=new Vector<CapitalProject>();
		if(allData)
		{
			// With non-viewable loading, every project except archived ones is taken from the full
			// item list; otherwise only the element's getElementItems list is used.
			if(params.isLoadNonViewable())
			{
				for(CapitalProject project :allProjects)
				{
					if(project.isArchived())continue;
					selectedProjects.add(project);
				}
			}
			else
			{
				for(ElementItem elementItem : projectElement.getElementItems())
					if(elementItem instanceof CapitalProject)
						selectedProjects.add((CapitalProject)elementItem);
			}
			Collections.sort(selectedProjects);
		}
		else 
		{
			for(CapitalProject capitalProject : sprojects)
			{
				// Each requested project is resolved by item name against allProjects. A name not
				// found there yields a new detached project built from that name, so it is still
				// loaded, but without the model's data.
				selectedProjects.add(getProject(projectElement,capitalProject.getElementItem(),allProjects));
			}
		}
		Vector<CapitalProject> projects=new Vector<CapitalProject>();
		
		// Work on stripped copies so the cached model data is not modified
		Element cProjectElement = projectElement.cloneStripped();
		for(CapitalProject project : selectedProjects)
		{
			// Each copy is re-parented to the stripped element, so that element, rather than the
			// cached one, is its element.
			ElementItem elementItem = project.cloneStripped();
			elementItem.setElement(cProjectElement);
			CapitalProject cProject = new CapitalProject(elementItem);
			projects.add(cProject);
			// The source project's rankings are handed to the copy; the fund ranking rows loaded
			// later are written through whatever rankings object the copy then holds.
			cProject.getCapitalProjectInfo().setProjectRankings(project.getCapitalProjectInfo().getProjectRankings());
		}
		cProjectElement.getElementItems().addAll(projects);
		// This sort is required because every getProject call below binary-searches this list with
		// the same comparator. On an unsorted list, lookups could miss and return detached
		// projects.
		Collections.sort(projects,new ElementItem.NaturalSort());
		if(params.isLoadGallery())
		{
			DBStatement stmt=conn.createStatement(0,"CP_DOCUMENTS_GET_ALL");
			DBResults results=stmt.execute();
			// The break makes the body run at most once: only result set 0 is read, and a null
			// result is skipped. Every stored procedure below follows the same pattern.
			while(results!=null&&results.getNoResultSets()>=0)
			{
				while(results.getResultSet(0).hasMoreRows())
				{
					DBRow row=results.getResultSet(0).getNextRow();
					// The procedure returns rows for all elements; column 0 names the element, and
					// rows of any other element are skipped.
					if(!projectElement.equals(new Element(row.getField(0).getSData())))continue;
					// A row whose project is not among the copies gets a detached project from
					// getProject, so its document lands on an object that is not returned and is
					// dropped.
					CapitalProject project=getProject(projectElement,row.getField(1).getSData(),projects);
					DocumentLink documentLink=new DocumentLink(row.getField(2).getSData());
					documentLink.setDocumentPath(row.getField(3).getSData());
					documentLink.setNotes(row.getField(4).getSData());
					project.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks().add(documentLink);
				}
				break;
			}
			stmt=conn.createStatement(0,"CP_IMAGES_GET_ALL");
			results=stmt.execute();
			while(results!=null&&results.getNoResultSets()>=0)
			{
				while(results.getResultSet(0).hasMoreRows())
				{
					DBRow row=results.getResultSet(0).getNextRow();
					if(!projectElement.equals(new Element(row.getField(0).getSData())))continue;
					CapitalProject project=getProject(projectElement,row.getField(1).getSData(),projects);
					ProjectImage projectImage=new ProjectImage(row.getField(2).getIData());
					projectImage.setDescription(row.getField(3).getSData());
					// Column 4 holds the raw image bytes; the GalleryImage flag is passed as
					// false.
					projectImage.setImage(new GalleryImage(row.getField(4).getBData(),false));
					project.getCapitalProjectInfo().getProjectGalleryInfo().getImages().add(projectImage);
				}
				break;
			}
		}
		if(params.isLoadPriorities())
		{
			Priorities priorities=modelDataSet.getPriorities();
			DBStatement stmt=conn.createStatement(0,"CP_PROJECT_PRIORITIES_GET_ALL");
			DBResults results=stmt.execute();
			while(results!=null&&results.getNoResultSets()>=0)
			{
				while(results.getResultSet(0).hasMoreRows())
				{
					DBRow row=results.getResultSet(0).getNextRow();
					if(!projectElement.equals(new Element(row.getField(0).getSData())))continue;
					CapitalProject project=getProject(projectElement,row.getField(1).getSData(),projects);
					Year year=new Year(row.getField(2).getSData());
					// The row's year is swapped for the model's own Year instance when an equal
					// one exists; for example, a match at index 3 of getYears is replaced by that
					// stored object. A year not in the model keeps the new instance.
					int index=modelDataSet.getYears().indexOf(year);
					if(index>=0)year=modelDataSet.getYears().get(index);
					Priority priority=new Priority(row.getField(3).getSData());
					ProjectPriority pWeighting=new ProjectPriority(priority);
					pWeighting.setValue(row.getField(4).getIData());
					pWeighting.setComment(row.getField(5).getSData());
					// The model's full priority list is passed along with the year and the
					// weighting.
					project.getCapitalProjectInfo().getProjectPriorities().addProjectPriority(year,pWeighting,priorities.getPriorities());
				}
				break;
			}
		}
		if(params.isLoadAttributes())
		{
			// The relationship-loaded flags on the element and on every copy are cleared before
			// the relationship info call runs over the copies.
			projectElement.setRelationshipInfoLoaded(false);
			for(CapitalProject project : projects)project.setRelationshipInfoLoaded(false);
			ds.getElementItemRelationshipInfo(application, conn, projectElement, new Vector<ElementItem>(projects), session.getUser());
			Attributes attributes=modelDataSet.getAttributes();
			DBStatement stmt=conn.createStatement(0,"CP_PROJECT_ATTRIBUTES_GET_ALL");
			DBResults results=stmt.execute();
			while(results!=null&&results.getNoResultSets()>=0)
			{
				while(results.getResultSet(0).hasMoreRows())
				{
					DBRow row=results.getResultSet(0).getNextRow();
					if(!projectElement.equals(new Element(row.getField(0).getSData())))continue;
					CapitalProject project=getProject(projectElement,row.getField(1).getSData(),projects);
					Attribute attribute=new Attribute(row.getField(2).getSData());
					ProjectAttribute projectAttribute=new ProjectAttribute(attribute);
					projectAttribute.setDate(row.getField(3).getTsData());
					projectAttribute.setValue(row.getField(4).getFData());
					projectAttribute.setYesNo(row.getField(5).getBoolData());
					projectAttribute.setText(row.getField(6).getSData());
					projectAttribute.setComment(row.getField(7).getSData());
					// Columns 3 to 6 fill the date, numeric, yes/no and text values, and the
					// model's attribute list goes with each add.
					project.getCapitalProjectInfo().getProjectAttributes().addProjectAttribute(projectAttribute, attributes.getAttributes());
				}
				break;
			}
		}
		if(params.isLoadEvents())
		{
			DBStatement stmt=conn.createStatement(0,"CP_PROJECT_EVENTS_GET_ALL");
			DBResults results=stmt.execute();
			while(results!=null&&results.getNoResultSets()>=0)
			{
				while(results.getResultSet(0).hasMoreRows())
				{
					DBRow row=results.getResultSet(0).getNextRow();
					if(!projectElement.equals(new Element(row.getField(0).getSData())))continue;
					CapitalProject project=getProject(projectElement,row.getField(1).getSData(),projects);
					// The event is built from the two integer columns 2 and 3; date, author,
					// description, amount and comment follow in columns 4 to 8.
					ProjectEvent event=new ProjectEvent(row.getField(2).getIData(),row.getField(3).getIData());
					event.setDate(row.getField(4).getDData());
					event.setAuthor(row.getField(5).getSData());
					event.setDescription(row.getField(6).getSData());
					event.setAmount(row.getField(7).getFData());
					event.setComment(row.getField(8).getSData());
					project.getCapitalProjectInfo().getProjectEvents().getEvents().add(event);
				}
				break;
			}
		}
		if(params.isLoadTasks())
		{
			DBStatement stmt=conn.createStatement(0,"CP_PROJECT_TASKS_GET_ALL");
			DBResults results=stmt.execute();
			while(results!=null&&results.getNoResultSets()>=0)
			{
				while(results.getResultSet(0).hasMoreRows())
				{
					DBRow row=results.getResultSet(0).getNextRow();
					if(!projectElement.equals(new Element(row.getField(0).getSData())))continue;
					CapitalProject project=getProject(projectElement,row.getField(1).getSData(),projects);
					// The task is built from integer column 2; columns 3 to 7 give its number,
					// description, responsibility, date and comment.
					ProjectTask task=new ProjectTask(row.getField(2).getIData());
					task.setTaskNo(row.getField(3).getSData());
					task.setDescription(row.getField(4).getSData());
					task.setResponsibility(row.getField(5).getSData());
					task.setDate(row.getField(6).getDData());
					task.setComment(row.getField(7).getSData());
					project.getCapitalProjectInfo().getProjectTasks().getTasks().add(task);
				}
				break;
			}
		}
		if(params.isLoadCellData())
		{
			// Cell data is fetched once for all copies under the capital target class, version and
			// year. The balances-only flag is passed through only here.
			CellData cellData=ds.getCellData(application,conn,session,params.getVersion(),capitalClass,params.getYear(),new Vector<>(projects),false,false, false, allData,params.isLoadBalancesOnly());
			for(CellKey cellKey : cellData.getCellKeysList())
			{
				// Keys without a project segment are skipped. Each remaining key goes to the
				// owning project's cell data together with all of the key's segment items, so that
				// data carries the items its keys use.
				ElementItem elementItem = cellKey.getSegmentItem(projectElement);
				if(elementItem == null)continue;
				CapitalProject capitalProject = getProject(projectElement, elementItem.getElementItem(), projects);
				CellData projectCellData = capitalProject.getCapitalProjectInfo().getProjectCellData(params.getVersion(),capitalClass,params.getYear());
				projectCellData.addCellKey(cellKey);
				for(ElementItem keyItem : cellKey.getKeySegmentItems().values())
				{
					projectCellData.addElementItem(keyItem);
				}
			}
		}
		if(params.isLoadOpImpact())
		{
			// Same routing as the cell data above, but against the operating impact class and with
			// balances-only forced to false.
			CellData cellData=ds.getCellData(application,conn,session,params.getVersion(),opImpactClass,params.getYear(),new Vector<>(projects),false,false, false, allData,false);
			for(CellKey cellKey : cellData.getCellKeysList())
			{
				ElementItem elementItem = cellKey.getSegmentItem(projectElement);
				if(elementItem == null)continue;
				CapitalProject capitalProject = getProject(projectElement, elementItem.getElementItem(), projects);
				CellData opImpactCellData = capitalProject.getCapitalProjectInfo().getOpImpactCellData(params.getVersion(),opImpactClass,params.getYear());
				opImpactCellData.addCellKey(cellKey);
				for(ElementItem keyItem : cellKey.getKeySegmentItems().values())
				{
					opImpactCellData.addElementItem(keyItem);
				}
			}
		}
		if(params.isLoadWorkflow())
		{
			WorkflowContext context=new WorkflowContext(params.getVersion(),capitalClass,params.getYear());
			context.setElement(projectElement);
			// Projects are left untouched unless the version, class, year and element form a
			// workflow context.
			boolean isWorkflowCtxt=ds.isWorkflowContext(application,conn,context);
			if(isWorkflowCtxt)
			{
				List<ElementItem> finalItems=ds.getWorkflowElementItemsFinalized(application,conn, session, context);
				ElementItem.NaturalSort natSort=new ElementItem.NaturalSort();
				// binarySearch needs the finalized items sorted by the same comparator. A project
				// counts as final when it is found: a hit returns an index of 0 or more, and a
				// miss returns a negative insertion point.
				Collections.sort(finalItems,natSort);
				for(CapitalProject capitalProject : projects)
				{
					boolean isAllKeysFinal=(Collections.binarySearch(finalItems,capitalProject,natSort)>=0);
					capitalProject.getCapitalProjectInfo().setAllKeysFinalForWorkflow(isAllKeysFinal);
					capitalProject.getCapitalProjectInfo().setWorkflow(true);
					// Every copy is given the same context object.
					capitalProject.getCapitalProjectInfo().setWorkflowContext(context);
				}
			}
		}
		if(params.isLoadFundRankings())
		{
			DBStatement stmt=conn.createStatement(0,"CP_PROJECT_FUND_RANKS_GET_ALL");
			DBResults results=stmt.execute();
			while(results!=null&&results.getNoResultSets()>=0)
			{
				while(results.getResultSet(0).hasMoreRows())
				{
					DBRow row=results.getResultSet(0).getNextRow();
					if(!projectElement.equals(new Element(row.getField(0).getSData())))continue;
					CapitalProject project=getProject(projectElement,row.getField(1).getSData(),projects);
					Element fundElement=new Element(row.getField(2).getSData());
					// Only rankings whose fund element equals the model's category element are
					// kept. Column 3 names the fund item, column 4 gives its rank and column 5 its
					// cut-off flag.
					if(!fundElement.equals(modelDataSet.getCategoryElement()))continue;
					ElementItem fund=new ElementItem(fundElement,row.getField(3).getSData());
					project.getCapitalProjectInfo().getProjectRankings().setFundRanking(fund,row.getField(4).getIData());
					project.getCapitalProjectInfo().getProjectRankings().setFundCutOff(fund,row.getField(5).getBoolData());
				}
				break;
			}
		}		
		
		// This final sort uses the projects' own ordering and must stay last, because every lookup
		// above depends on the NaturalSort order.
		Collections.sort(projects);
		return cProjectElement;
	}
	
	// Looks up the project in the naturally sorted list; falls back to a new detached project when not found
	private static CapitalProject getProject(Element element,String elementItem,Vector<CapitalProject> projects) throws Exception
	{
		// A probe project is built from the element and the item name; the search requires the
		// list to be sorted by NaturalSort.
		CapitalProject capitalProject= new CapitalProject(new ElementItem(element,elementItem));
		int i=Collections.binarySearch(projects, capitalProject, new ElementItem.NaturalSort());
		// A negative result means not found, for example -1 when the name would sort before every
		// entry; the probe is then returned, detached from the list.
		if(i<0)	return capitalProject;
		return projects.get(i);
	}
}
