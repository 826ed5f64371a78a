/*
 * Builds a report-ready copy of the plan request element. It loads the request model data set and
 * picks the requests: every non-archived one, only the viewable ones, or the ones the caller
 * passes in. Each chosen request is cloned in stripped form as a PlanRequest under a stripped
 * clone of the element. Then each params flag enables one section: document links and images,
 * priorities, attributes, events, tasks, cell data, workflow finality and fund rankings. Each
 * section either reads a stored statement's rows or calls the core datasource, and attaches the
 * data to the matching clone. Rows are matched to clones through getRequest, a binary search that
 * only works while the request list is sorted by ElementItem.NaturalSort. The method returns the
 * cloned element, not the model's own element.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priorities;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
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
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ReportingMethods
{
    public static Element getRequestReportingInfo(Application application,DBConnection connection,
                                                  Session session, Locale locale,
                                                  CapitalProjectReportInfoLoadParams params,
                                                  boolean allData,Vector<CapitalProject> srequests) throws Exception
    {
        PlanRequestDatasource prds = application.getPlanRequestDataSource();
        CoreDatasource ds = application.getCoreDataSource();
        RequestModelDataSet modelDataSet = prds.getModelDataSet(application,connection,session,locale,
                                                params.isLoadDescriptions(),params.isReloadProjectList());
        // This element comes from the model data set; its items are searched but never changed.
        // Results are attached to the clones made below.
        Element requestElement = modelDataSet.getCapitalProjects().getElement();
        
        ClassOutline requestClass = modelDataSet.getMapping().getTargetClass(modelDataSet.getClasses());
    
        // Create list of requests
        
        Vector<CapitalProject> allRequests = new Vector<CapitalProject>();
        for (ElementItem elementItem : requestElement.getAllElementItems())
        {
            if (elementItem instanceof CapitalProject)
                allRequests.add((CapitalProject) elementItem);
        }
        // Sorted by NaturalSort so that getRequest can binary-search this list when the caller
        // supplies its own requests.
        Collections.sort(allRequests,new ElementItem.NaturalSort());
        
        Vector<CapitalProject> selectedRequests = new Vector<CapitalProject>();
        if (allData)
        {
            // With isLoadNonViewable set, the choice is made from all element items, dropping
            // archived ones. Otherwise it is made from getElementItems, which may hold fewer
            // items.
            if (params.isLoadNonViewable())
            {
                for (CapitalProject project : allRequests)
                {
                    if (project.isArchived())
                        continue;
                    selectedRequests.add(project);
                }
            }
            else
            {
                for (ElementItem elementItem : requestElement.getElementItems())
                {
                    if (elementItem instanceof CapitalProject)
                        selectedRequests.add((CapitalProject) elementItem);
                }
            }
            Collections.sort(selectedRequests);
        }
        else
        {
            // Each supplied request is replaced by the model's instance with the same item id. If
            // none is found, getRequest returns a new, empty PlanRequest.
            for (CapitalProject request : srequests)
                selectedRequests.add(getRequest(requestElement,request.getElementItem(),allRequests));
        }
        
        // Request element clone with stripped request details
        
        Vector<CapitalProject> requests = new Vector<CapitalProject>();
        // Clones are stripped, so only sections enabled below are filled in. The project rankings
        // are the one piece taken straight from each source request.
        Element cRequestElement = requestElement.cloneStripped();
        for (CapitalProject request : selectedRequests)
        {
            ElementItem elementItem = request.cloneStripped();
            // Each cloned item is pointed at the cloned element, so the returned element and its
            // requests refer to each other rather than to the model.
            elementItem.setElement(cRequestElement);
            PlanRequest cRequest = new PlanRequest(elementItem);
            requests.add(cRequest);
            cRequest.getCapitalProjectInfo().setProjectRankings(request.getCapitalProjectInfo().getProjectRankings());
        }
        cRequestElement.getElementItems().addAll(requests);
        // This sort must come before any section below, because every getRequest call
        // binary-searches requests with the same NaturalSort.
        Collections.sort(requests,new ElementItem.NaturalSort());
        
        // get images and document links
        
        if (params.isLoadGallery())
        {
            // Get document links
            
            DBStatement stmt = connection.createStatement(0,"RQ_DOCUMENTS_GET_ALL");
            DBResults results = stmt.execute();
            // Each section reads column 0 as the element name, skipping rows for other elements,
            // and column 1 as the request item id. The remaining columns hold that section's data.
            // A row whose request was not selected lands on the temporary object getRequest
            // returns, so it does not reach the result.
            while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
            {
                DBRow row = results.getResultSet(0).getNextRow();
                if (!requestElement.equals(new Element(row.getField(0).getSData())))
                    continue;
                CapitalProject project = getRequest(requestElement,row.getField(1).getSData(),requests);
                DocumentLink documentLink = new DocumentLink(row.getField(2).getSData());
                documentLink.setDocumentPath(row.getField(3).getSData());
                documentLink.setNotes(row.getField(4).getSData());
                project.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks().add(documentLink);
            }
            
            // Get image data
            
            stmt = connection.createStatement(0,"RQ_IMAGES_GET_ALL");
            results = stmt.execute();
            while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
            {
                DBRow row = results.getResultSet(0).getNextRow();
                if (!requestElement.equals(new Element(row.getField(0).getSData())))
                    continue;
                CapitalProject project = getRequest(requestElement,row.getField(1).getSData(),requests);
                ProjectImage projectImage = new ProjectImage(row.getField(2).getIData());
                projectImage.setDescription(row.getField(3).getSData());
                projectImage.setImage(new GalleryImage(row.getField(4).getBData(),false));
                project.getCapitalProjectInfo().getProjectGalleryInfo().getImages().add(projectImage);
            }
        }
        
        // Priorities
        
        if (params.isLoadPriorities())
        {
            Priorities priorities = modelDataSet.getPriorities();
            DBStatement stmt = connection.createStatement(0,"RQ_REQUEST_PRIORITIES_GET_ALL");
            DBResults results = stmt.execute();
            while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
            {
                DBRow row = results.getResultSet(0).getNextRow();
                if (!requestElement.equals(new Element(row.getField(0).getSData())))
                    continue;
                CapitalProject project = getRequest(requestElement,row.getField(1).getSData(),requests);
                Year year = new Year(row.getField(2).getSData());
                // The year is swapped for the model data set's own Year instance when one is
                // equal, so priorities key on a shared object. An unknown year keeps the instance
                // built from the row.
                int index = modelDataSet.getYears().indexOf(year);
                if (index >= 0)
                    year = modelDataSet.getYears().get(index);
                Priority priority = new Priority(row.getField(3).getSData());
                ProjectPriority pWeighting = new ProjectPriority(priority);
                pWeighting.setValue(row.getField(4).getIData());
                pWeighting.setComment(row.getField(5).getSData());
                // The model's priority list is passed along with the year and weighting, and
                // addProjectPriority places the weighting against it.
                project.getCapitalProjectInfo().getProjectPriorities().addProjectPriority(year,pWeighting,priorities.getPriorities());
            }
        }
        
        // Attributes
        
        if (params.isLoadAttributes())
        {
            // The loaded flags on the element and on every cloned request are cleared just before
            // relationship info is requested for them.
            requestElement.setRelationshipInfoLoaded(false);
            for (CapitalProject project : requests)
                project.setRelationshipInfoLoaded(false);
            ds.getElementItemRelationshipInfo(application,connection,requestElement,new Vector<ElementItem>(requests),session.getUser());
            Attributes attributes = modelDataSet.getAttributes();
            DBStatement stmt = connection.createStatement(0,"RQ_REQUEST_ATTRIBUTES_GET_ALL");
            DBResults results = stmt.execute();
            while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
            {
                DBRow row = results.getResultSet(0).getNextRow();
                if (!requestElement.equals(new Element(row.getField(0).getSData())))
                    continue;
                CapitalProject project = getRequest(requestElement,row.getField(1).getSData(),requests);
                Attribute attribute = new Attribute(row.getField(2).getSData());
                ProjectAttribute projectAttribute = new ProjectAttribute(attribute);
                projectAttribute.setDate(row.getField(3).getTsData());
                projectAttribute.setValue(row.getField(4).getFData());
                projectAttribute.setYesNo(row.getField(5).getBoolData());
                projectAttribute.setText(row.getField(6).getSData());
                projectAttribute.setComment(row.getField(7).getSData());
                // The row's date, numeric, yes/no, text and comment columns are all set on the
                // attribute, whatever its kind, and the model's attribute list goes along with it.
                project.getCapitalProjectInfo().getProjectAttributes().addProjectAttribute(projectAttribute,attributes.getAttributes());
            }
        }
        
        // Events
        
        if (params.isLoadEvents())
        {
            DBStatement stmt = connection.createStatement(0,"RQ_REQUEST_EVENTS_GET_ALL");
            DBResults results = stmt.execute();
            while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
            {
                DBRow row = results.getResultSet(0).getNextRow();
                if (!requestElement.equals(new Element(row.getField(0).getSData())))
                    continue;
                CapitalProject project = getRequest(requestElement,row.getField(1).getSData(),requests);
                ProjectEvent event = new ProjectEvent(row.getField(2).getIData(),row.getField(3).getIData());
                event.setDate(row.getField(4).getDData());
                event.setAuthor(row.getField(5).getSData());
                event.setDescription(row.getField(6).getSData());
                event.setAmount(row.getField(7).getFData());
                event.setComment(row.getField(8).getSData());
                project.getCapitalProjectInfo().getProjectEvents().getEvents().add(event);
            }
        }
        
        // Tasks and milestones
        
        if (params.isLoadTasks())
        {
            DBStatement stmt = connection.createStatement(0,"RQ_REQUEST_TASKS_GET_ALL");
            DBResults results = stmt.execute();
            while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
            {
                DBRow row = results.getResultSet(0).getNextRow();
                if (!requestElement.equals(new Element(row.getField(0).getSData())))
                    continue;
                CapitalProject project = getRequest(requestElement,row.getField(1).getSData(),requests);
                ProjectTask task = new ProjectTask(row.getField(2).getIData());
                task.setTaskNo(row.getField(3).getSData());
                task.setDescription(row.getField(4).getSData());
                task.setResponsibility(row.getField(5).getSData());
                task.setDate(row.getField(6).getDData());
                task.setComment(row.getField(7).getSData());
                project.getCapitalProjectInfo().getProjectTasks().getTasks().add(task);
            }
        }
        
        // Data
        
        if (params.isLoadCellData())
        {
            
            // Cell data is fetched once for all selected requests at the params' version, request
            // class and year, then split per request below.
            CellData cellData = ds.getCellData(application,connection,session,params.getVersion(),
                                               requestClass,params.getYear(),
                                               new Vector<>(requests),false,false,
                                               false,allData,params.isLoadBalancesOnly());
            for (CellKey cellKey : cellData.getCellKeysList())
            {
                // A cell key with no segment item for the request element belongs to no request
                // and is skipped.
                ElementItem elementItem = cellKey.getSegmentItem(requestElement);
                if (elementItem == null)
                    continue;
                CapitalProject capitalProject = getRequest(requestElement,elementItem.getElementItem(),requests);
                // Each request keeps its cell data under the same version, class and year, so keys
                // for one request build up in one CellData. Every segment item of the key is also
                // added so the key can be resolved later.
                CellData projectCellData = capitalProject.getCapitalProjectInfo().getProjectCellData(params.getVersion(),requestClass,params.getYear());
                projectCellData.addCellKey(cellKey);
                for (ElementItem keyItem : cellKey.getKeySegmentItems().values())
                    projectCellData.addElementItem(keyItem);
            }
        }
        
        // Workflow
        
        if (params.isLoadWorkflow())
        {
            WorkflowContext context = new WorkflowContext(params.getVersion(),requestClass,params.getYear());
            context.setElement(requestElement);
            // Workflow flags are set only when the version, class, year and element form a
            // workflow context; otherwise every request keeps its existing workflow state.
            if (ds.isWorkflowContext(application,connection,context))
            {
                List<ElementItem> finalItems = ds.getWorkflowElementItemsFinalized(application,connection,session,context);
                
                ElementItem.NaturalSort natSort = new ElementItem.NaturalSort();
                // The finalized items are sorted with the same comparator that the binary search
                // below uses, which that search needs in order to work.
                Collections.sort(finalItems,natSort);
                
                for (CapitalProject capitalProject : requests)
                {
                    // A request counts as all-keys-final only when an item equal under NaturalSort
                    // is among the finalized items.
                    boolean isAllKeysFinal = Collections.binarySearch(finalItems,capitalProject,natSort) >= 0;
                    capitalProject.getCapitalProjectInfo().setAllKeysFinalForWorkflow(isAllKeysFinal);
                    capitalProject.getCapitalProjectInfo().setWorkflow(true);
                    capitalProject.getCapitalProjectInfo().setWorkflowContext(context);
                }
            }
        }
        
        // Fund Rankings 
        
        if (params.isLoadFundRankings())
        {
            DBStatement stmt = connection.createStatement(0,"RQ_REQUEST_FUND_RANKS_GET_ALL");
            DBResults results = stmt.execute();
            while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
            {
                DBRow row = results.getResultSet(0).getNextRow();
                if (!requestElement.equals(new Element(row.getField(0).getSData())))
                    continue;
                CapitalProject request = getRequest(requestElement,row.getField(1).getSData(),requests);
                Element fundElement = new Element(row.getField(2).getSData());
                // Only rankings whose fund element equals the model's category element are kept.
                // Rows for any other fund element are skipped.
                if (!fundElement.equals(modelDataSet.getCategoryElement()))
                    continue;
                ElementItem fund = new ElementItem(fundElement,row.getField(3).getSData());
                // The ranking number (column 4) and the cut-off flag (column 5) are stored per
                // fund item on the request's rankings.
                request.getCapitalProjectInfo().getProjectRankings().setFundRanking(fund,row.getField(4).getIData());
                request.getCapitalProjectInfo().getProjectRankings().setFundCutOff(fund,row.getField(5).getBoolData());
            }
            
        }
        
        // After all lookups are done, the list is re-sorted by CapitalProject's natural ordering.
        // The NaturalSort order needed by getRequest is no longer required at this point.
        Collections.sort(requests);
        

        return cRequestElement;
    }
    
    /**
     * Builds a probe PlanRequest for the item id and binary-searches with NaturalSort, so requests
     * must already be sorted that way. For example, searching "B2" in [A1, B2, C3] returns the
     * existing B2 at index 1, while "Z9" gives a negative index and the probe itself is returned.
     */
    private static CapitalProject getRequest(Element element,String elementItem, Vector<CapitalProject> requests)  throws Exception
    {

        CapitalProject request =  new PlanRequest(new ElementItem(element,elementItem));
        int i = Collections.binarySearch(requests,request,new ElementItem.NaturalSort());
        if (i < 0)
            return request;
        return requests.get(i);
    }
}
