/*
 * Sends model-administration reads, edits and jobs to the server through a ClientToServerPipe and
 * applies the replies to the client's objects. Each call asks the Application's session manager
 * for a RequestBatch, sets a description, sends it, and passes the ResponseBatch to the error
 * manager; in most methods a true result from processErrors is the failure path. Read methods
 * either return the set from the first response or merge that response into an object the caller
 * already holds, so the caller's references stay valid. Update methods send only objects whose
 * changed flags are set, and most clear those flags only after an error-free reply. Several calls
 * send stripped clones instead of the caller's objects and restore the back-references after
 * sending.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ExportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ImportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineReturnValue;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.ReforecastSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearCopy;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearDelete;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.UpdateNavigatorFoldersRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.DeleteViewRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.GetViewsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.GetViewsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.UpdateViewRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.DeleteClassRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassListRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassListResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.UpdateClassRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.DeleteElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemRelationshipInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemRelationshipInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.UpdateElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.DeleteElementRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.GetElementsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.GetElementsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.UpdateElementRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.CancelExportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.CancelImportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteExportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteImportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetExportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetExportsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetImportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetImportsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.UpdateExportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.UpdateImportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.CancelAddInRoutineRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.CancelAllocationRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.ExecuteAllocationRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.GetAllocationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.GetAllocationsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.UpdateAllocationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.CancelCalculationRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.ExecuteCalculationRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.GetCalculationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.GetCalculationsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.UpdateCalculationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.CancelReforecastRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.ExecuteReforecastRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.GetReforecastsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.GetReforecastsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.UpdateReforecastsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetSystemAllYearsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetSystemAllYearsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetUserCurrentPeriodsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetUserCurrentPeriodsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetUserCurrentYearRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetUserCurrentYearResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.UpdateCurrentYearsPeriodsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.DeleteTreeNodeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.GetTreeNodesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.GetTreeNodesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.UpdateTreeNodeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.DeleteTreeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.DuplicateTreeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.GetTreesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.GetTreesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.UpdateTreeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.CopyVersionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.CopyVersionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionStatsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionStatsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.UpdateVersionFoldersRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.UpdateVersionRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowMappingNodesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowMappingNodesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.UpdateWorkflowParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Stateless apart from the Application, so one instance can serve any pipe passed in; every method
 * uses the value that sendRequestBatch returns, so it finishes only after that call returns.
 */
public class ModelAdminTransactions {
    /**
     * Source of both the session manager that creates every batch here and the error manager that
     * checks every response batch; set once by the constructor.
     */
    private Application application = null;

    public ModelAdminTransactions(Application application) {
        this.application = application;
    }

    /**
     * Loads every element in one auto-commit batch. Returns null when the error manager reports
     * errors, the server's ElementSet when the first response is a GetElementsResponse, and a new
     * empty ElementSet for any other reply, so callers can tell a failed call (null) from a reply
     * with no usable set (empty).
     */
    public ElementSet getElements(ClientToServerPipe pipe) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetElementsRequest(),
            RequestBatch.DB_AUTO_COMMIT
        );
        reqBatch.setRequestDescription("Get Elements");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        // A true result means the batch came back with errors; no partial result is returned.
        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        // Only the first response in the batch is examined; the null and type checks below cover a
        // batch with no responses or an unexpected reply.
        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetElementsResponse) {
            GetElementsResponse resp = (GetElementsResponse) response;
            return resp.getElementSet();
        }

        return new ElementSet();
    }

    /**
     * Builds one batch in DB_COMMIT_AFTER_ALL_REQUESTS mode holding one request per object: every
     * delete first, then every changed update, so the server receives them in that order. Objects
     * in the delete list are sent whatever their changed flag. Change flags are left as they are
     * whether the call succeeds or fails, so the caller must reset them. Returns false only when
     * the error manager reports errors; an empty batch still counts as success.
     */
    public boolean updateElements(ClientToServerPipe pipe, Vector<Element> elementDeletes, Vector<Element> elementUpdates) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Elements");
        // The element's items are set to null while its delete request is constructed and then put
        // back, so the caller's element still holds its items after this loop.
        for (Element e : elementDeletes) {
            Vector<ElementItem> elementItems = e.getElementItems();
            e.setElementItems(null);
            DeleteElementRequest req = new DeleteElementRequest(e);
            e.setElementItems(elementItems);
            reqBatch.addRequest(req);
        }
        for (Element e : elementUpdates) {
            // Elements with the changed flag off are not sent.
            if (!e.isChanged()) {
                continue;
            }
            UpdateElementRequest req = new UpdateElementRequest(e);
            reqBatch.addRequest(req);
        }
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        return true;
    }

    /**
     * Each sent item is re-pointed at one stripped clone of element before its request is built,
     * so the requests refer to the clone and not to the caller's element. After sending, the
     * updated items are pointed back at element; on success their five change flags are cleared.
     * Deletes are queued before updates.
     */
    public boolean updateElementItems(ClientToServerPipe pipe, Element element, Vector<ElementItem> elementItemDeletes, Vector<ElementItem> elementItemUpdates) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Element Items");
        // Built once and shared by every item in this batch.
        Element clonedElement = element.cloneStripped();
        for (ElementItem ei : elementItemDeletes) {
            ei.setElement(clonedElement);
            DeleteElementItemRequest req = new DeleteElementItemRequest(ei);
            reqBatch.addRequest(req);
        }
        // Records exactly which items were re-pointed and sent as updates, so only those are
        // restored and have their flags cleared below.
        Vector<ElementItem> itemsChanged = new Vector<ElementItem>();
        for (ElementItem ei : elementItemUpdates) {
            if (!ei.isChanged()) {
                continue;
            }
            ei.setElement(clonedElement);
            UpdateElementItemRequest req = new UpdateElementItemRequest(ei);
            reqBatch.addRequest(req);
            itemsChanged.addElement(ei);
        }
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        // Runs before the error check, so the updated items point at the caller's element again
        // whether or not the batch failed.
        for (ElementItem ei : itemsChanged) {
            ei.setElement(element);
        }

        // On failure the flags stay set, so the same items are sent again by a later call.
        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        // Clears the general, notes, security, element-relationship and tree-relationship flags
        // for each item that was sent as an update.
        for (ElementItem ei : itemsChanged) {
            ei.setChanged(false);
            ei.setNotesChanged(false);
            ei.setSecurityChanged(false);
            ei.setElementRelationshipsChanged(false);
            ei.setTreeRelationshipsChanged(false);
        }

        return true;
    }

    /**
     * Same as the five-argument overload with inclNotes set to true.
     */
    public Element getElementItems(ClientToServerPipe pipe, Element element, boolean requestLock, int securityContext) {
        return getElementItems(pipe, element, requestLock, securityContext, true);
    }

    /**
     * Refreshes the caller's element in place instead of handing back the server's copy, so every
     * holder of element sees the new items. Returns null for a null element or when the error
     * manager reports errors; returns element untouched when the first response is missing or of
     * another type. The request always passes false as its fourth argument.
     */
    public Element getElementItems(ClientToServerPipe pipe, Element element, boolean requestLock, int securityContext, boolean inclNotes) {
        if (element == null) {
            return null;
        }

        // The request carries a clone made by cloneStripped, not element itself.
        Element sElement = element.cloneStripped();
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetElementItemsRequest(sElement, requestLock, inclNotes, false, securityContext),
            RequestBatch.DB_AUTO_COMMIT
        );
        reqBatch.setRequestDescription("Get Element Items");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetElementItemsResponse) {
            GetElementItemsResponse resp = (GetElementItemsResponse) response;
            Element eo = resp.getElement();
            // Five lists are emptied but only four are refilled below: the deleted-items list
            // stays empty, so deletions pending on the client are dropped by a reload.
            element.getElementItems().removeAllElements();
            element.getDeletedElementItems().removeAllElements();
            element.getNonViewableElementItems().removeAllElements();
            element.getVersionsForNotes().removeAllElements();
            element.getYearsForNotes().removeAllElements();
            // Marked loaded before the lists are filled; nothing is read between these steps, so
            // the order has no effect inside this method.
            element.setItemsLoaded(true);
            element.getElementItems().addAll(eo.getElementItems());
            element.getNonViewableElementItems().addAll(eo.getNonViewableElementItems());
            element.getVersionsForNotes().addAll(eo.getVersionsForNotes());
            element.getYearsForNotes().addAll(eo.getYearsForNotes());
            // Lock state and default item are taken from the server's copy, replacing whatever
            // element held before.
            element.setLock(eo.getLockedBySession());
            element.setDefaultElementItem(eo.getDefaultElementItem());
            // Each new item's back-reference is moved from the reply's element object to the
            // caller's element, so ei.getElement() == element for every item afterwards.
            for (ElementItem ei : element.getElementItems()) {
                ei.setElement(element);
            }
        }

        return element;
    }

    /**
     * Returns elementItem at once when both the element and the item already have relationship
     * info loaded; otherwise one request is sent. While the request is built and sent the item
     * points at a stripped clone of its element; it is pointed back at the real element right
     * after sending. Returns null on errors, otherwise elementItem, merged through
     * setElementItemRelationships when the reply matches.
     */
    public ElementItem getElementItemRelationshipInfo(ClientToServerPipe pipe, ElementItem elementItem) {
        Element element = elementItem.getElement();
        if (element.isRelationshipInfoLoaded() && elementItem.isRelationshipInfoLoaded()) {
            return elementItem;
        }

        Element strippedElement = element.cloneStripped();
        // Set explicitly so the clone reports the same relationship-loaded state as the real
        // element.
        strippedElement.setRelationshipInfoLoaded(element.isRelationshipInfoLoaded());
        elementItem.setElement(strippedElement);

        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetElementItemRelationshipInfoRequest(elementItem),
            RequestBatch.DB_AUTO_COMMIT
        );
        reqBatch.setRequestDescription("Get Element Item Relationship Info");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        // Restored before the error check, so the caller's item never stays attached to the clone,
        // even when the batch fails.
        elementItem.setElement(element);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetElementItemRelationshipInfoResponse) {
            GetElementItemRelationshipInfoResponse resp = (GetElementItemRelationshipInfoResponse) response;
            ElementItem outElementItem = resp.getElementItem();
            Element outElement = outElementItem.getElement();
            // The reply's element and item are both passed so the merge can fill element-level and
            // item-level data from one response.
            setElementItemRelationships(element, elementItem, outElement, outElementItem);
        }

        return elementItem;
    }

    /**
     * Batch form of the single-item lookup for items that all belong to element. Unlike the single
     * form it has no early return: the request is sent even when every item is already loaded, and
     * setElementItemRelationships skips the loaded parts. Returns null on errors, otherwise the
     * same list object that was passed in.
     */
    public List<ElementItem> getElementItemRelationshipInfo(ClientToServerPipe pipe, Element element, List<ElementItem> elementItems) {
        // One clone with the real element's loaded flag is shared by every item while the request
        // is built and sent.
        Element strippedElement = element.cloneStripped();
        strippedElement.setRelationshipInfoLoaded(element.isRelationshipInfoLoaded());
        for (ElementItem elementItem : elementItems) {
            elementItem.setElement(strippedElement);
        }

        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetElementItemRelationshipInfoRequest(element, elementItems),
            RequestBatch.DB_AUTO_COMMIT
        );
        reqBatch.setRequestDescription("Get Element Item Relationship Info");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        // Runs before the error check, so every item points at the real element again even when
        // the batch fails.
        for (ElementItem elementItem : elementItems) {
            elementItem.setElement(element);
        }

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetElementItemRelationshipInfoResponse) {
            GetElementItemRelationshipInfoResponse resp = (GetElementItemRelationshipInfoResponse) response;
            for (ElementItem outElementItem : resp.getElementItems()) {
                // indexOf matches by equals, so a reply item is paired with the caller's item that
                // equals it; reply items with no equal in the list are skipped.
                int i = elementItems.indexOf(outElementItem);
                if (i < 0) continue;
                ElementItem elementItem = elementItems.get(i);
                // Called once per matched item. The element-level part runs only on the first
                // call, because that call sets element's relationship-loaded flag; later calls
                // merge only item-level data.
                setElementItemRelationships(element, elementItem, outElementItem.getElement(), outElementItem);
            }
        }

        return elementItems;
    }

    /**
     * Merges a server reply into the caller's objects in two stages, each guarded by a loaded
     * flag: element-level trees and related elements, then the item's own relationships,
     * dependencies and security. Entries are matched with indexOf, so existing client objects are
     * kept and only their contents are replaced. Reply entries with no client counterpart are
     * ignored in the element stage.
     */
    private void setElementItemRelationships(Element element, ElementItem elementItem, Element outElement, ElementItem outElementItem) {
        if (!element.isRelationshipInfoLoaded()) {
            // Set the Trees first
            for (Tree tree : element.getTreeRelationships()) {
                // Only trees already listed in element's tree relationships are refreshed; trees
                // present only in the reply are not added.
                int i = outElement.getTreeRelationships().indexOf(tree);
                if (i < 0) continue;
                Tree outTree = outElement.getTreeRelationships().elementAt(i);
                // Levels, root and nodes are replaced with the reply's, then each node is pointed
                // back at the client's tree and the tree is marked as built.
                tree.getLevels().removeAllElements();
                tree.getLevels().addAll(outTree.getLevels());
                tree.setRoot(outTree.getRoot());
                tree.getNodes().clear();
                tree.getNodes().addAll(outTree.getNodes());
                for (TreeNode tn : tree.getNodes()) {
                    tn.setTree(tree);
                }
                tree.setNodesBuilt(true);
            }

            // Set the Elements second
            for (Element rElement : new ArrayList<Element>(element.getElementRelationships())) {
                int i = outElement.getElementRelationships().indexOf(rElement);
                if (i < 0) continue;
                // When element relates to itself, the list entry equal to element is swapped for
                // element itself, so the self-reference is the same object. add appends at the
                // end, so the list is re-sorted: for [A, E', B] with E' equal to element, removal
                // gives [A, B], add gives [A, B, E], and sorting restores the position E' had.
                if (rElement.equals(element)) {
                    element.getElementRelationships().remove(rElement);
                    element.getElementRelationships().add(element);
                    Collections.sort(element.getElementRelationships());
                    continue;
                }
                Element outrElement = outElement.getElementRelationships().elementAt(i);
                // A related element's items are replaced with the reply's and each is pointed back
                // at the client's related element.
                rElement.getElementItems().removeAllElements();
                rElement.getElementItems().addAll(outrElement.getElementItems());
                for (ElementItem ei : rElement.getElementItems()) {
                    ei.setElement(rElement);
                }
            }

            // Set even when some related trees or elements had no match in the reply, so they are
            // not requested again by later merges.
            element.setRelationshipInfoLoaded(true);
        }

        if (!elementItem.isRelationshipInfoLoaded()) {
            // Set the ElementItem relationships first
            elementItem.getElementItemRelationships().removeAllElements();
            elementItem.getElementItemRelationships().addAll(outElementItem.getElementItemRelationships());
            // ii follows the current slot, because the for-each gives no index and setElementAt
            // needs one; replacing a slot leaves the list size unchanged.
            int ii = 0;
            // For a reply item whose element is one of element's related elements: if that
            // element's items hold an equal item, the slot gets the client's item and that item's
            // back-reference becomes a stripped clone of its element; the reply item is then
            // attached to the client's related element. A reply item whose element is not related
            // stays in the list unchanged.
            for (ElementItem ei : elementItem.getElementItemRelationships()) {
                int i = element.getElementRelationships().indexOf(ei.getElement());
                if (i >= 0) {
                    Element ee = element.getElementRelationships().elementAt(i);
                    i = ee.getElementItems().indexOf(ei);
                    if (i >= 0) {
                        ElementItem eei = ee.getElementItems().elementAt(i);
                        elementItem.getElementItemRelationships().setElementAt(eei, ii);
                        eei.setElement(eei.getElement().cloneStripped());
                    }
                    ei.setElement(ee);
                }
                ii++;
            }

            // Set the TreeNode relationships second
            elementItem.getElementTreeRelationships().removeAllElements();
            elementItem.getElementTreeRelationships().addAll(outElementItem.getElementTreeRelationships());
            // tni follows the current slot for set, just as ii does above.
            int tni = 0;
            // For a reply node whose tree is one of element's trees, the slot gets the client's
            // equal node from that tree when there is one; whichever node is left in tn ends with
            // its tree set to the client's tree.
            for (TreeNode tn : elementItem.getElementTreeRelationships()) {
                int i = element.getTreeRelationships().indexOf(tn.getTree());
                if (i >= 0) {
                    Tree tree = element.getTreeRelationships().elementAt(i);
                    i = tree.getNodes().indexOf(tn);
                    if (i >= 0) {
                        tn = tree.getNodes().get(i);
                        elementItem.getElementTreeRelationships().set(tni, tn);
                        tn.setTree(tree.cloneStripped());
                    }
                    tn.setTree(tree);
                }
                tni++;
            }

            // Dependencies, role security and user security are copied from the reply without any
            // matching against client objects.
            elementItem.getDependencies().removeAllElements();
            elementItem.getDependencies().addAll(outElementItem.getDependencies());

            elementItem.getRoleSecurity().removeAllElements();
            elementItem.getRoleSecurity().addAll(outElementItem.getRoleSecurity());

            elementItem.getUserSecurity().removeAllElements();
            elementItem.getUserSecurity().addAll(outElementItem.getUserSecurity());

            // Set last, so a later call skips the item-level stage for this item.
            elementItem.setRelationshipInfoLoaded(true);

        }
    }

    /**
     * Same pattern as getElements: null on errors, the server's TreeSet on a matching reply,
     * otherwise a new empty TreeSet.
     */
    public TreeSet getTrees(ClientToServerPipe pipe) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetTreesRequest(),
            RequestBatch.DB_AUTO_COMMIT
        );
        reqBatch.setRequestDescription("Get Trees");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetTreesResponse) {
            GetTreesResponse resp = (GetTreesResponse) response;
            return resp.getTreeSet();
        }

        return new TreeSet();
    }

    /**
     * Same batch layout as updateElements: one delete request per tree, then one update per
     * changed tree, DB_COMMIT_AFTER_ALL_REQUESTS mode. Trees are sent without clearing anything
     * first, and change flags are not reset afterwards.
     */
    public boolean updateTrees(ClientToServerPipe pipe, Vector<Tree> treeDeletes, Vector<Tree> treeUpdates) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Trees");
        for (Tree t : treeDeletes) {
            DeleteTreeRequest req = new DeleteTreeRequest(t);
            reqBatch.addRequest(req);
        }
        for (Tree t : treeUpdates) {
            if (!t.isChanged()) {
                continue;
            }
            UpdateTreeRequest req = new UpdateTreeRequest(t);
            reqBatch.addRequest(req);
        }
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        return true;
    }

    /**
     * Sends both trees in one auto-commit request. Nothing is read back: errors reach the user
     * only through the error manager, and neither tree argument is updated from the reply here.
     */
    public void duplicateTree(ClientToServerPipe pipe, Tree sourceTree, Tree newTree) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new DuplicateTreeRequest(sourceTree, newTree),
            RequestBatch.DB_AUTO_COMMIT
        );
        reqBatch.setRequestDescription("Duplicate Tree");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * Same as the five-argument overload with requestLock set to true; note that getElementItems
     * has no such default and always takes the lock flag from the caller.
     */
    public Tree getTreeNodes(ClientToServerPipe pipe, Tree tree, boolean withElementItems, Element element) {
        return getTreeNodes(pipe, tree, withElementItems, element, true);
    }

    /**
     * Refreshes the caller's tree in place from a request built on a stripped clone. Returns null
     * for a null tree or when the error manager reports errors, and tree otherwise, with its nodes
     * replaced only when the first response is a GetTreeNodesResponse.
     */
    public Tree getTreeNodes(ClientToServerPipe pipe, Tree tree, boolean withElementItems, Element element, boolean requestLock) {
        if (tree == null) {
            return null;
        }
        Tree sTree = tree.cloneStripped();
        GetTreeNodesRequest request = new GetTreeNodesRequest(sTree, withElementItems, element);
        // The lock flag is set on the request after construction, since the constructor does not
        // take it.
        request.setRequestLock(requestLock);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(request, RequestBatch.DB_AUTO_COMMIT);

        reqBatch.setRequestDescription("Get Tree Nodes");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetTreeNodesResponse) {
            GetTreeNodesResponse resp = (GetTreeNodesResponse) response;
            Tree to = resp.getTree();
            // Pending node deletions on the client are dropped along with the old nodes.
            tree.setNodesBuilt(true);
            tree.getNodes().clear();
            tree.getDeletedNodes().removeAllElements();
            tree.getNodes().addAll(to.getNodes());
            // Node count and the unique-id high-water mark come from the server, so new node ids
            // made on the client after this start from the server's value.
            tree.setNodeCount(to.getNodeCount());
            tree.setNodeUniqueIdHighWater(to.getNodeUniqueIdHighWater());
            tree.setRoot(to.getRoot());
            tree.setYearsForNotes(to.getYearsForNotes());
            tree.setVersionsForNotes(to.getVersionsForNotes());
            // Each node from the reply is pointed at the caller's tree instead of the reply's tree
            // object.
            for (TreeNode tn : tree.getNodes()) {
                tn.setTree(tree);
            }
        }

        return tree;
    }

    /**
     * Sends each node as a fresh clone built from one shared stripped tree and one stripped
     * element, instead of re-pointing the caller's nodes as updateElementItems does. element must
     * not be null because cloneStripped is called on it. Deletes go before updates in one
     * DB_COMMIT_AFTER_ALL_REQUESTS batch.
     */
    public boolean updateTreeNodes(ClientToServerPipe pipe, Tree tree, Element element, Vector<TreeNode> treeNodeDeletes, Vector<TreeNode> treeNodeUpdates) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Tree Nodes");
        Tree clonedTree = tree.cloneStripped();
        Element clonedElement = element.cloneStripped();
        for (TreeNode tn : treeNodeDeletes) {
            DeleteTreeNodeRequest req = new DeleteTreeNodeRequest(tn.cloneStripped(clonedTree, clonedElement));
            reqBatch.addRequest(req);
        }
        for (TreeNode tn : treeNodeUpdates) {
            // Unchanged nodes in the update list are not sent.
            if (!tn.isChanged()) {
                continue;
            }
            UpdateTreeNodeRequest req = new UpdateTreeNodeRequest(tn.cloneStripped(clonedTree, clonedElement));
            reqBatch.addRequest(req);
        }
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        // On success the changed and notes-changed flags are cleared for every node in the update
        // list, including ones skipped above whose flag was already off; nodes in the delete list
        // are left as they are.
        for (TreeNode tn : treeNodeUpdates) {
            tn.setChanged(false);
            tn.setNotesChanged(false);
        }

        return true;
    }

    /**
     * Null on errors, the server's ClassSet on a matching reply, otherwise a new empty ClassSet.
     */
    public ClassSet getClasses(ClientToServerPipe pipe) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetClassesRequest(),
            RequestBatch.DB_AUTO_COMMIT
        );
        reqBatch.setRequestDescription("Get Classes");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetClassesResponse) {
            GetClassesResponse resp = (GetClassesResponse) response;
            return resp.getClassSet();
        }

        return new ClassSet();
    }

    /**
     * includes and securityContext are passed to the request as given. Null on errors, the
     * server's outlines on a matching reply, otherwise a new empty Vector.
     */
    public Vector<ClassOutline> getClassList(ClientToServerPipe pipe, boolean[] includes, int securityContext) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetClassListRequest(includes, securityContext),
            RequestBatch.DB_AUTO_COMMIT
        );
        reqBatch.setRequestDescription("Get Class List");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetClassListResponse) {
            GetClassListResponse resp = (GetClassListResponse) response;
            return resp.getClassOutlines();
        }

        return new Vector<ClassOutline>();
    }

    /**
     * One delete request per class, then one update per changed class, in a
     * DB_COMMIT_AFTER_ALL_REQUESTS batch; change flags are not reset afterwards.
     */
    public boolean updateClasses(ClientToServerPipe pipe, Vector<ClassOutline> classDeletes, Vector<ClassOutline> classUpdates) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Classes");
        for (ClassOutline c : classDeletes) {
            DeleteClassRequest req = new DeleteClassRequest(c);
            reqBatch.addRequest(req);
        }
        for (ClassOutline c : classUpdates) {
            if (!c.isChanged()) {
                continue;
            }
            UpdateClassRequest req = new UpdateClassRequest(c);
            reqBatch.addRequest(req);
        }
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        return true;
    }

    /**
     * requestLocks is set on the request before batching. Null on errors, the server's VersionSet
     * on a matching reply, otherwise a new empty VersionSet.
     */
    public VersionSet getVersions(ClientToServerPipe pipe, boolean requestLocks) {
        GetVersionsRequest req = new GetVersionsRequest();
        req.setRequestLocks(requestLocks);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Versions");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetVersionsResponse) {
            GetVersionsResponse resp = (GetVersionsResponse) response;
            return resp.getVersionSet();
        }

        return new VersionSet();
    }

    /**
     * Merges statistics into version and returns nothing, so results are visible only through that
     * object. Each reply VersionClassYear is matched by equals: a match gets six statistics fields
     * copied, an unmatched one is appended. With client entries [A, B] and reply [B, C], B's
     * statistics are updated, C is added and A is left as it was.
     */
    public void getVersionStats(ClientToServerPipe pipe, Version version) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetVersionStatsRequest(version),
            RequestBatch.DB_AUTO_COMMIT
        );
        reqBatch.setRequestDescription("Get Version Stats");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        // Read before the error check; on errors the method returns before using it.
        Response response = respBatch.getFirstResponse();

        if (application.getErrorManager().processErrors(respBatch)) {
            return;
        }

        if (response != null && response instanceof GetVersionStatsResponse) {
            GetVersionStatsResponse resp = (GetVersionStatsResponse) response;
            Version outVersion = resp.getVersion();
            // Marked loaded before merging, whether or not the reply holds any VersionClassYear.
            version.setStatsLoaded(true);
            for (VersionClassYear outVcy : outVersion.getVersionClassYears()) {
                int i = version.getVersionClassYears().indexOf(outVcy);
                if (i < 0) {
                    version.getVersionClassYears().addElement(outVcy);
                    continue;
                }
                VersionClassYear vcy = version.getVersionClassYears().elementAt(i);
                vcy.setStatsCellBalanceItems(outVcy.getStatsCellBalanceItems());
                vcy.setStatsCellBalanceKeys(outVcy.getStatsCellBalanceKeys());
                vcy.setStatsCellBalances(outVcy.getStatsCellBalances());
                vcy.setStatsCellBalaneceItemsKeys(outVcy.getStatsCellBalaneceItemsKeys());
                vcy.setStatsJELines(outVcy.getStatsJELines());
                vcy.setStatsJEs(outVcy.getStatsJEs());
            }
        }

    }

    /**
     * One delete request per version, then one update per changed version, in a
     * DB_COMMIT_AFTER_ALL_REQUESTS batch; change flags are not reset afterwards.
     */
    public boolean updateVersions(ClientToServerPipe pipe, Vector<Version> versionDeletes, Vector<Version> versionUpdates) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Versions");
        for (Version v : versionDeletes) {
            DeleteVersionRequest req = new DeleteVersionRequest(v);
            reqBatch.addRequest(req);
        }
        for (Version v : versionUpdates) {
            if (!v.isChanged()) {
                continue;
            }
            UpdateVersionRequest req = new UpdateVersionRequest(v);
            reqBatch.addRequest(req);
        }
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        return true;
    }

    /**
     * Sends the whole navigator tree as a single request; the outcome reaches the user only
     * through the error manager.
     */
    public void updateVersionFolders(ClientToServerPipe pipe, NavigatorTree tree) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Version Navigator");
        UpdateVersionFoldersRequest req = new UpdateVersionFoldersRequest(tree);
        reqBatch.addRequest(req);
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * The error manager is invoked but its result does not steer the flow: the reply's
     * VersionClassYearDelete is returned when the first response matches, otherwise the argument
     * itself, so the return value alone does not show whether the call failed.
     */
    public VersionClassYearDelete deleteVersionData(ClientToServerPipe pipe, VersionClassYearDelete vcyDelete) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Delete Version Data");
        DeleteVersionDataRequest req = new DeleteVersionDataRequest(vcyDelete);
        reqBatch.addRequest(req);
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        application.getErrorManager().processErrors(respBatch);

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof DeleteVersionDataResponse) {
            return ((DeleteVersionDataResponse) response).getVcyDelete();
        }

        return vcyDelete;
    }

    /**
     * Same shape as deleteVersionData: errors are reported, then the reply's VersionClassYearCopy
     * or, when absent, the argument is returned.
     */
    public VersionClassYearCopy copyVersionData(ClientToServerPipe pipe, VersionClassYearCopy vcyCopy) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Copy Version Data");
        CopyVersionDataRequest req = new CopyVersionDataRequest(vcyCopy);
        reqBatch.addRequest(req);
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        application.getErrorManager().processErrors(respBatch);

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof CopyVersionDataResponse) {
            return ((CopyVersionDataResponse) response).getVcyCopy();
        }

        return vcyCopy;
    }

    /**
     * Loads the views of oco into oco itself. A null oco is returned as is, and on errors oco
     * comes back unchanged rather than as null, unlike the other loaders here. On a matching reply
     * the view list is replaced, pending deleted views are dropped, and each view is pointed at
     * oco.
     */
    public ClassOutline getViews(ClientToServerPipe pipe, ClassOutline oco) {
        if (oco == null) {
            return oco;
        }

        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetViewsRequest(oco),
            RequestBatch.DB_AUTO_COMMIT
        );
        reqBatch.setRequestDescription("Get Views");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return oco;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetViewsResponse) {
            GetViewsResponse resp = (GetViewsResponse) response;
            ClassOutline co = resp.getClassOutline();
            oco.getViews().removeAllElements();
            oco.getDeletedViews().removeAllElements();
            oco.getViews().addAll(co.getViews());
            // Views from the reply are attached to the caller's outline, not to the reply's.
            for (View view : oco.getViews()) {
                view.setClassOutline(oco);
            }
        }

        return oco;
    }

    /**
     * A null outline counts as success with nothing sent. Deletes come from co's own deleted-views
     * list, then one update per changed view, in a DB_COMMIT_AFTER_ALL_REQUESTS batch. Neither
     * that list nor the views' changed flags are reset here; a later getViews clears the deleted
     * list.
     */
    public boolean updateViews(ClientToServerPipe pipe, ClassOutline co) {
        if (co == null) {
            return true;
        }

        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Views");
        for (View view : co.getDeletedViews()) {
            DeleteViewRequest req = new DeleteViewRequest(view);
            reqBatch.addRequest(req);
        }
        for (View view : co.getViews()) {
            if (!view.isChanged()) {
                continue;
            }
            UpdateViewRequest req = new UpdateViewRequest(view);
            reqBatch.addRequest(req);
        }
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null both on errors and when the reply does not match, so null here does not by
     * itself mean an error was shown.
     */
    public Vector<Year> getSystemAllYears(ClientToServerPipe pipe) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetSystemAllYearsRequest(),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get System All Years");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetSystemAllYearsResponse) {
            GetSystemAllYearsResponse resp = (GetSystemAllYearsResponse) response;
            return resp.getAllYears();
        }

        return null;
    }

    /**
     * Same null-on-error and null-on-mismatch rule as getSystemAllYears.
     */
    public Year getUserCurrentYear(ClientToServerPipe pipe, User user) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetUserCurrentYearRequest(user),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get User Current Year");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetUserCurrentYearResponse) {
            GetUserCurrentYearResponse resp = (GetUserCurrentYearResponse) response;
            return resp.getUserCurrentYear();
        }

        return null;
    }

    /**
     * Same null-on-error and null-on-mismatch rule as getSystemAllYears.
     */
    public Vector<UserPeriod> getUserCurrentPeriods(ClientToServerPipe pipe, User user) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetUserCurrentPeriodsRequest(user),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get User Current Periods");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetUserCurrentPeriodsResponse) {
            GetUserCurrentPeriodsResponse resp = (GetUserCurrentPeriodsResponse) response;
            return resp.getUserCurrentPeriods();
        }

        return null;
    }

    /**
     * Collects only modified years, changed class columns, changed user years and changed user
     * periods into one request. Modified and changed flags are cleared while collecting, before
     * sending, and set again if the batch reports an error, so those edits are resent by a later
     * call.
     */
    public boolean updateCurrentYearsPeriods(ClientToServerPipe pipe,
                                             Vector<Year> years,
                                             Vector<ClassOutline> classes,
                                             HashMap<User, Year> usersCurrentYear,
                                             HashMap<User, Vector<UserPeriod>> usersCurrentPeriods) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Current Year/Period");

        // modifiedYears also serves as the list whose flags are restored on failure.
        Vector<Year> modifiedYears = new Vector<Year>();
        for (Year year : years) {
            if (!year.isModified()) continue;
            modifiedYears.addElement(year);
            year.setModified(false);
        }

        // columns holds what is sent; changedColumns holds the caller's originals so their flags
        // can be set again on failure.
        Vector<ClassColumn> columns = new Vector<ClassColumn>();
        Vector<ClassColumn> changedColumns = new Vector<ClassColumn>();
        for (ClassOutline classOutline : classes) {
            for (ClassColumn classColumn : classOutline.getClassColumns()) {
                if (!classColumn.isChanged()) continue;
                classColumn.setChanged(false);
                changedColumns.addElement(classColumn);
                // Each sent column is a new ClassColumn with a stripped clone of its class, the
                // column id, the physical column number and the current-period flag, not the
                // caller's column.
                ClassColumn cc = new ClassColumn(classOutline.cloneStripped(), classColumn.getColumnId(),
                        classColumn.getPhysicalColNo());
                cc.setCurrentPeriod(classColumn.isCurrentPeriod());
                columns.addElement(cc);
            }
        }

        Vector<UserYear> modifiedUserYears = new Vector<UserYear>();
        Vector<Year> changedUserYears = new Vector<Year>();
        // A Year that is also in years had its flag cleared by the first loop, so it is not seen
        // as modified here and is sent only as a modified year, not as a UserYear.
        for (User user : usersCurrentYear.keySet()) {
            Year year = usersCurrentYear.get(user);
            // Users whose current year is null are skipped.
            if (year == null || !year.isModified()) continue;
            year.setModified(false);
            changedUserYears.addElement(year);

            // Only the user name and the year value go into the request, not the Year object.
            UserYear userCurrentYear = new UserYear(user.getUserName(), year.getYear());
            modifiedUserYears.add(userCurrentYear);
        }

        Vector<UserPeriod> modifiedUsersPeriods = new Vector<UserPeriod>();
        for (User user : usersCurrentPeriods.keySet()) {
            for (UserPeriod userPeriod : usersCurrentPeriods.get(user)) {
                if (!userPeriod.isChanged()) continue;
                userPeriod.setChanged(false);
                modifiedUsersPeriods.add(userPeriod);
            }
        }

        // Built and sent even when all four lists are empty.
        UpdateCurrentYearsPeriodsRequest req = new UpdateCurrentYearsPeriodsRequest(modifiedYears, columns, modifiedUserYears, modifiedUsersPeriods);
        reqBatch.addRequest(req);
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        // Restores every flag cleared above, using the lists kept for that purpose, so the same
        // edits stay pending for the next call.
        if (application.getErrorManager().processErrors(respBatch)) {
            for (Year year : modifiedYears) {
                year.setModified(true);
            }
            for (ClassColumn classColumn : changedColumns) {
                classColumn.setChanged(true);
            }
            for (Year year : changedUserYears) {
                year.setModified(true);
            }
            for (UserPeriod userPeriod : modifiedUsersPeriods) {
                userPeriod.setChanged(true);
            }
            return false;
        }

        return true;
    }

    /**
     * lock is given to the request. Null on errors, the server's WorkflowSet on a matching reply,
     * otherwise a new empty WorkflowSet.
     */
    public WorkflowSet getWorkflowParams(ClientToServerPipe pipe, boolean lock) {
        GetWorkflowParamsRequest req = new GetWorkflowParamsRequest(lock);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Workflow Params");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetWorkflowParamsResponse) {
            GetWorkflowParamsResponse resp = (GetWorkflowParamsResponse) response;
            return resp.getWorkflowSet();
        }

        return new WorkflowSet();
    }

    /**
     * Fills mapping in place: its node mappings are replaced with the reply's and it is marked
     * loaded. On errors or a reply of another type, mapping is left untouched.
     */
    public void getWorkflowMappingNodes(ClientToServerPipe pipe, WorkflowMapping mapping) {
        GetWorkflowMappingNodesRequest req = new GetWorkflowMappingNodesRequest(mapping);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Workflow Mapping Nodes");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetWorkflowMappingNodesResponse) {
            GetWorkflowMappingNodesResponse resp = (GetWorkflowMappingNodesResponse) response;
            mapping.setNodeMappings(resp.getMapping().getNodeMappings());
            mapping.setNodesLoaded(true);
        }

    }

    /**
     * Sends every workflow change in one request in an auto-commit batch. Contexts are sent as
     * given without filtering. On success the changed flag is cleared for every routing and
     * mapping passed in, not only those that were sent.
     */
    public boolean updateWorkflowParams(ClientToServerPipe pipe,
                                        Vector<WorkflowRouting> deletedRoutings,
                                        Vector<WorkflowRouting> routings,
                                        Vector<WorkflowMapping> deletedMappings,
                                        Vector<WorkflowMapping> mappings,
                                        Vector<WorkflowContext> contexts) {
        // Changes the caller's list: any routing both deleted and kept (by equals) is dropped from
        // the deletions. With deletions [R1, R2] and routings [R2, R3], only R1 is sent as
        // deleted.
        deletedRoutings.removeAll(routings);
        Vector<WorkflowRouting> croutings = new Vector<WorkflowRouting>();
        for (WorkflowRouting routing : routings) {
            if (!routing.isChanged()) continue;
            croutings.add(routing);
        }
        // Same rule for mappings: one present in both lists is treated as kept, and the caller's
        // deletion list loses it.
        deletedMappings.removeAll(mappings);
        Vector<WorkflowMapping> cmappings = new Vector<WorkflowMapping>();
        for (WorkflowMapping mapping : mappings) {
            if (!mapping.isChanged()) continue;
            cmappings.add(mapping);
        }

        UpdateWorkflowParamsRequest req = new UpdateWorkflowParamsRequest(deletedRoutings,
                                                                          croutings,
                                                                          deletedMappings,
                                                                          cmappings,
                                                                          contexts);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Update Workflow Params");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        // On failure no flags are touched, so the same changes are sent again by a later call.
        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        for (WorkflowRouting routing : routings) {
            routing.setChanged(false);
        }
        for (WorkflowMapping mapping : mappings) {
            mapping.setChanged(false);
        }

        return true;
    }

    /**
     * requestLocks is set on the request before batching. Null on errors, the server's ImportSet
     * on a matching reply, otherwise a new empty ImportSet.
     */
    public ImportSet getImports(ClientToServerPipe pipe, boolean requestLocks) {
        GetImportsRequest req = new GetImportsRequest();
        req.setRequestLocks(requestLocks);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Imports");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetImportsResponse) {
            GetImportsResponse resp = (GetImportsResponse) response;
            return resp.getImportSet();
        }

        return new ImportSet();
    }

    /**
     * Unlike the element and tree updates, deletes and changed imports travel in one request in an
     * auto-commit batch. Deletes are passed as given; only changed imports are sent as updates,
     * and only their flags are cleared after an error-free reply.
     */
    public boolean updateImports(ClientToServerPipe pipe, Vector<Import> deletes, Vector<Import> imports) {
        List<Import> updates = new ArrayList<Import>();
        for (Import imp : imports) {
            if (imp.isChanged()) {
                updates.add(imp);
            }
        }

        UpdateImportsRequest req = new UpdateImportsRequest(deletes, updates);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Update Imports");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        for (Import imp : updates) {
            imp.setChanged(false);
        }

        return true;
    }

    /**
     * Errors are reported through the error manager only; nothing is returned and imp is not
     * updated from the reply here.
     */
    public void executeImport(ClientToServerPipe pipe, Import imp) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new ExecuteImportRequest(imp),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Execute Import");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * Same shape as executeImport, sending a cancel request for imp.
     */
    public void cancelImport(ClientToServerPipe pipe, Import imp) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new CancelImportRequest(imp),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Cancel Import");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * requestLocks is set on the request before batching. Null on errors, the server's ExportSet
     * on a matching reply, otherwise a new empty ExportSet.
     */
    public ExportSet getExports(ClientToServerPipe pipe, boolean requestLocks) {
        GetExportsRequest req = new GetExportsRequest();
        req.setRequestLocks(requestLocks);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Exports");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetExportsResponse) {
            GetExportsResponse resp = (GetExportsResponse) response;
            return resp.getExportSet();
        }

        return new ExportSet();
    }

    /**
     * Same layout as updateImports: deletes as given plus changed exports in one request, with the
     * changed flags cleared only on success.
     */
    public boolean updateExports(ClientToServerPipe pipe, Vector<Export> deletes, Vector<Export> exports) {
        List<Export> updates = new ArrayList<Export>();
        for (Export exp : exports) {
            if (exp.isChanged()) {
                updates.add(exp);
            }
        }

        UpdateExportsRequest req = new UpdateExportsRequest(deletes, updates);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Update Exports");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        for (Export exp : updates) {
            exp.setChanged(false);
        }

        return true;
    }

    /**
     * Errors are reported through the error manager only; exp is not updated from the reply here.
     */
    public void executeExport(ClientToServerPipe pipe, Export exp) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new ExecuteExportRequest(exp),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Execute Export");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * Same shape as executeExport, sending a cancel request for exp.
     */
    public void cancelExport(ClientToServerPipe pipe, Export exp) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new CancelExportRequest(exp),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Cancel Export");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * requestLocks is set on the request before batching. Null on errors, the server's
     * ReforecastSet on a matching reply, otherwise a new empty ReforecastSet.
     */
    public ReforecastSet getReforecasts(ClientToServerPipe pipe, boolean requestLocks) {
        GetReforecastsRequest req = new GetReforecastsRequest();
        req.setRequestLocks(requestLocks);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Reforecasts");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetReforecastsResponse) {
            GetReforecastsResponse resp = (GetReforecastsResponse) response;
            return resp.getReforecastSet();
        }

        return new ReforecastSet();
    }

    /**
     * Same layout as updateImports: deletes as given plus changed reforecasts in one request, with
     * the changed flags cleared only on success.
     */
    public boolean updateReforecasts(ClientToServerPipe pipe, Vector<Reforecast> deletes, Vector<Reforecast> reforecasts) {
        List<Reforecast> updates = new ArrayList<Reforecast>();
        for (Reforecast ref : reforecasts) {
            if (ref.isChanged()) {
                updates.add(ref);
            }
        }

        UpdateReforecastsRequest req = new UpdateReforecastsRequest(deletes, updates);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Update Reforecasts");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        for (Reforecast ref : updates) {
            ref.setChanged(false);
        }

        return true;
    }

    /**
     * Errors are reported through the error manager only; nothing is returned.
     */
    public void executeReforecast(ClientToServerPipe pipe, Reforecast ref) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new ExecuteReforecastRequest(ref),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Execute Reforecast");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * Same shape as executeReforecast, sending a cancel request for ref.
     */
    public void cancelReforecast(ClientToServerPipe pipe, Reforecast ref) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new CancelReforecastRequest(ref),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Cancel Reforecast");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * requestLocks is set on the request before batching. Null on errors, the server's
     * AddInRoutineSet on a matching reply, otherwise a new empty AddInRoutineSet.
     */
    public AddInRoutineSet getAddInRoutines(ClientToServerPipe pipe, boolean requestLocks) {
        GetAddInRoutinesRequest req = new GetAddInRoutinesRequest();
        req.setRequestLocks(requestLocks);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get AddInRoutines");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetAddInRoutinesResponse) {
            GetAddInRoutinesResponse resp = (GetAddInRoutinesResponse) response;
            return resp.getAddInRoutineSet();
        }

        return new AddInRoutineSet();
    }

    /**
     * Same layout as updateImports: deletes as given plus changed routines in one request, with
     * the changed flags cleared only on success.
     */
    public boolean updateAddInRoutines(ClientToServerPipe pipe, Vector<AddInRoutine> deletes, Vector<AddInRoutine> addInRoutines) {
        List<AddInRoutine> updates = new ArrayList<AddInRoutine>();
        for (AddInRoutine addInRoutine : addInRoutines) {
            if (addInRoutine.isChanged()) {
                updates.add(addInRoutine);
            }
        }

        UpdateAddInRoutinesRequest req = new UpdateAddInRoutinesRequest(deletes, updates);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Update AddInRoutines");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        for (AddInRoutine addInRoutine : updates) {
            addInRoutine.setChanged(false);
        }

        return true;
    }

    /**
     * The only execute call here that returns a result: the routine's return value from a matching
     * reply, or null both on errors and when the reply does not match.
     */
    public AddInRoutineReturnValue executeAddInRoutine(ClientToServerPipe pipe, AddInRoutine addInRoutine) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new ExecuteAddInRoutineRequest(addInRoutine),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Execute AddInRoutine");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof ExecuteAddInRoutineResponse) {
            ExecuteAddInRoutineResponse resp = (ExecuteAddInRoutineResponse) response;
            return resp.getReturnValue();
        }

        return null;
    }

    /**
     * Errors are reported through the error manager only; nothing is returned.
     */
    public void cancelAddInRoutine(ClientToServerPipe pipe, AddInRoutine addInRoutine) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new CancelAddInRoutineRequest(addInRoutine),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Cancel AddInRoutine");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * requestLocks is set on the request before batching. Null on errors, the server's
     * AllocationSet on a matching reply, otherwise a new empty AllocationSet.
     */
    public AllocationSet getAllocations(ClientToServerPipe pipe, boolean requestLocks) {
        GetAllocationsRequest req = new GetAllocationsRequest();
        req.setRequestLocks(requestLocks);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Allocations");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetAllocationsResponse) {
            GetAllocationsResponse resp = (GetAllocationsResponse) response;
            return resp.getAllocationSet();
        }

        return new AllocationSet();
    }

    /**
     * Splits allocations into full updates and sequence-number-only updates, sent with the deletes
     * in one request. The changed flag takes priority: an allocation with both flags set goes only
     * into updates, and after success only its changed flag is cleared, so its seqNoChanged flag
     * stays set and it is sent again as a sequence-only update by the next call.
     */
    public boolean updateAllocations(ClientToServerPipe pipe, Vector<Allocation> deletes, Vector<Allocation> allocations) {
        List<Allocation> updates = new ArrayList<Allocation>();
        List<Allocation> seqNoUpdates = new ArrayList<Allocation>();
        for (Allocation allocation : allocations) {
            if (allocation.isChanged()) {
                updates.add(allocation);
            } else if (allocation.isSeqNoChanged()) {
                seqNoUpdates.add(allocation);
            }
        }

        UpdateAllocationsRequest req = new UpdateAllocationsRequest(deletes, updates, seqNoUpdates);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Update Allocations");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        // On failure neither flag is cleared, so both lists are rebuilt the same way next time.
        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        for (Allocation allocation : updates) {
            allocation.setChanged(false);
        }
        for (Allocation allocation : seqNoUpdates) {
            allocation.setSeqNoChanged(false);
        }

        return true;
    }

    /**
     * Errors are reported through the error manager only; nothing is returned.
     */
    public void executeAllocation(ClientToServerPipe pipe, Allocation allocation) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new ExecuteAllocationRequest(allocation),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Execute Allocation");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * Same shape as executeAllocation, sending a cancel request.
     */
    public void cancelAllocation(ClientToServerPipe pipe, Allocation allocation) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new CancelAllocationRequest(allocation),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Cancel Allocation");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * requestLocks is set on the request before batching. Null on errors, the server's
     * CalculationSet on a matching reply, otherwise a new empty CalculationSet.
     */
    public CalculationSet getCalculations(ClientToServerPipe pipe, boolean requestLocks) {
        GetCalculationsRequest req = new GetCalculationsRequest();
        req.setRequestLocks(requestLocks);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Calculations");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return null;
        }

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetCalculationsResponse) {
            GetCalculationsResponse resp = (GetCalculationsResponse) response;
            return resp.getCalculationSet();
        }

        return new CalculationSet();
    }

    /**
     * Same split as updateAllocations: changed calculations go into updates, others whose sequence
     * number alone changed go into seqNoUpdates, and a calculation with both flags keeps its
     * seqNoChanged flag after success.
     */
    public boolean updateCalculations(ClientToServerPipe pipe, Vector<Calculation> deletes, Vector<Calculation> calculations) {
        List<Calculation> updates = new ArrayList<Calculation>();
        List<Calculation> seqNoUpdates = new ArrayList<Calculation>();
        for (Calculation calculation : calculations) {
            if (calculation.isChanged()) {
                updates.add(calculation);
            } else if (calculation.isSeqNoChanged()) {
                seqNoUpdates.add(calculation);
            }
        }

        UpdateCalculationsRequest req = new UpdateCalculationsRequest(deletes, updates, seqNoUpdates);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Update Calculations");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) {
            return false;
        }

        for (Calculation calculation : updates) {
            calculation.setChanged(false);
        }
        for (Calculation calculation : seqNoUpdates) {
            calculation.setSeqNoChanged(false);
        }

        return true;
    }

    /**
     * Errors are reported through the error manager only; nothing is returned.
     */
    public void executeCalculation(ClientToServerPipe pipe, Calculation calculation) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new ExecuteCalculationRequest(calculation),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Execute Calculation");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * Same shape as executeCalculation, sending a cancel request.
     */
    public void cancelCalculation(ClientToServerPipe pipe, Calculation calculation) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new CancelCalculationRequest(calculation),
            RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Cancel Calculation");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * Same shape as updateVersionFolders, but objectType is passed to the request as given along
     * with the tree; the outcome reaches the user only through the error manager.
     */
    public void updateNavigatorFolders(ClientToServerPipe pipe, NavigatorTree navigatorTree, String objectType) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Navigator Tree");

        UpdateNavigatorFoldersRequest req = new UpdateNavigatorFoldersRequest(navigatorTree, objectType);
        reqBatch.addRequest(req);

        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

}
