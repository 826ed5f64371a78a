/*
 * Client-side calls for the reporting features. Each public method builds a RequestBatch through
 * the application's session manager, labels it, sends it over the given ClientToServerPipe and
 * passes the ResponseBatch to the application's error manager. Only then does it read the first
 * response, and only if that response has the expected type. The Application is the only stored
 * state, so the pipe and the report objects come in with each call. Reports are mostly sent as
 * stripped clones, and results are written back into the caller's own objects. getReportDefinition
 * calls getReportDesignerElements first, because the definition is initialized with the set's
 * design elements before its own request goes out.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.Locking.ReportsNavigatorLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportSet;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.RequestResponse.Reporting.CancelReportExtractRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DeleteReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DeleteStoredReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DistributeStoredReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.ExtractReportDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.ExtractReportDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportDefinitionRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportDefinitionResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportDesignerElementsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportDesignerElementsResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportNavigatorLockRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportNavigatorLockResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportPageSelectionItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportPageSelectionItemsResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetStoredReportsListRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetStoredReportsListResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.LoadStoredReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.LoadStoredReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.MailReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.MailReportResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportFolderRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportFoldersRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportRequest;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class ReportingTransactions {


    /**
     * Supplies the session manager that creates every batch and the error manager that checks
     * every response batch; nothing else is kept between calls.
     */
    private Application application;

    public ReportingTransactions(Application application) {
        this.application = application;
    }

    //--------------------------------------- Get Reports ---------------------------------------------------------

    public ReportSet getReports(ClientToServerPipe pipe) {

        // Returns null when processErrors reports errors and the server's ReportSet when the first
        // response is a GetReportsResponse. Any other first response gives a new empty ReportSet,
        // so callers must treat null as failure and an empty set as a real answer.
        GetReportsRequest req = new GetReportsRequest();
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Reports");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) return null;

        // Only the first response of the batch is read; the batch holds this single request.
        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetReportsResponse) {
            GetReportsResponse resp = (GetReportsResponse) response;
            return resp.getReportSet();
        }
        return new ReportSet();
    }

    //---------------------------------------- Get Report Definition ------------------------------------------
    public void getReportDefinition(ClientToServerPipe pipe, ReportSet reportSet, Report report, boolean requestLock) {

        // load design objects
        getReportDesignerElements(pipe, reportSet);
        // The designer elements are expected in the set before this call. If the load just above
        // failed, initialize still runs with whatever the set currently holds.
        report.getReportDefinition().initialize(reportSet.getReportDesignElements());

        // A stripped clone is sent, not the caller's report. requestLock is passed through, and
        // the lock holder from the response is copied onto the report only when it is true.
        GetReportDefinitionRequest req = new GetReportDefinitionRequest(report.cloneStripped(), requestLock);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Report Definition");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        if (application.getErrorManager().processErrors(respBatch)) return;

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetReportDefinitionResponse) {
            GetReportDefinitionResponse resp = (GetReportDefinitionResponse) response;
            // The server's definition replaces the one initialized above, and its back pointer is
            // then set to this report, since it came from the response's report object. On errors
            // or an unexpected response the locally initialized definition stays.
            report.setReportDefinition(resp.getReport().getReportDefinition());
            report.getReportDefinition().setReport(report);

            if (requestLock) report.setLock(resp.getReport().getLockedBySession());
        }
    }

    //---------------------------------------- Get Report Designer Elements ---------------------------------------

    public synchronized void getReportDesignerElements(ClientToServerPipe pipe, ReportSet reportSet) {

        // Works as a load-once cache on the ReportSet: when the set already reports its designer
        // elements as loaded, no request is sent. The method is synchronized on this instance, so
        // concurrent callers run the check and the load one after another.
        if (reportSet.isDesignerElementLoaded()) return;

        GetReportDesignerElementsRequest req = new GetReportDesignerElementsRequest();
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Report Design Elements");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        // On errors nothing is stored in the set, so its elements stay as they were.
        if (application.getErrorManager().processErrors(respBatch)) return;
        if (respBatch == null) return;

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetReportDesignerElementsResponse) {
            GetReportDesignerElementsResponse resp = (GetReportDesignerElementsResponse) response;
            reportSet.setReportDesignElements(resp.getReportDesignerElements());
        }
    }

    //--------------------------------------- Update Reports --------------------------------------------------

    public boolean updateReports(ClientToServerPipe pipe, Vector<Report> reports) {

        // Rather than stripping the definition and data from the Report object
        // we unhook the data and the page selection and put them back after the request.

        TreeMap<Report, ReportData> data = new TreeMap<Report, ReportData>();
        // Both maps are TreeMaps keyed by Report, so Report must be Comparable. Two reports that
        // compare as equal share one entry, and only the last one's data and selection would be
        // kept for restoring.
        TreeMap<Report, ReportPageSelection> selections = new TreeMap<Report, ReportPageSelection>();


        // One batch collects an UpdateReportRequest per changed report. For example, with three
        // reports of which only the second is changed, the batch holds one request, and only that
        // report is unhooked, restored and, on failure, marked changed again.
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Reports");
        boolean isChangedReports = false;
        for (Report report : reports) {
            // Unchanged reports get no request and are not touched at all.
            if (!report.isChanged()) continue;

            isChangedReports = true;
            // The changed flag is cleared before sending and is set back if the update fails,
            // so a later call will resend the report.
            report.setChanged(false);

            //set data
            data.put(report, report.getReportData());
            // The report data is taken off the report while it sits in the batch and is put back
            // only after the send.
            report.setReportData(null);

            //set selection
            ReportPageSelection origSelection = report.getReportDefinition().getReportPage().getReportPageSelection();
            // The original selection object is remembered so that the very same object goes back
            // on the report afterwards; meanwhile the report carries a clone.
            selections.put(report, origSelection);

            try {
                // If clone throws, the stack trace is printed and setReportPageSelection is
                // skipped. The original selection then stays on the report and goes out with the
                // request.
                ReportPageSelection clonedSelection = report.getReportDefinition().getReportPage().getReportPageSelection().clone();
                report.getReportDefinition().getReportPage().setReportPageSelection(clonedSelection);

                // the static selections are taken over from the original selection
                clonedSelection.getStaticElementItemSelections().addAll(origSelection.getStaticElementItemSelections());
                clonedSelection.getStaticTreeNodeSelections().addAll(origSelection.getStaticTreeNodeSelections());
                clonedSelection.getStaticElementRelatedItemSelections().addAll(origSelection.getStaticElementRelatedItemSelections());
            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            }


            // The report itself is passed to the request, not a stripped clone. That is why its
            // data and selection are swapped before the send and restored only afterwards.
            UpdateReportRequest req = new UpdateReportRequest(report);
            reqBatch.addRequest(req);
        }

        // no reports to update so simply do nothing.
        if (!isChangedReports) return true;

        // The swapped state has to stay in place until this call returns, since the batch is sent
        // here.
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        //restore data
        for (Report report : data.keySet()) report.setReportData(data.get(report));

        //restore selection
        for (Report report : selections.keySet()) report.getReportDefinition().getReportPage().setReportPageSelection(selections.get(report));

        // Restoring happens before the error check, so the caller's reports get their data and
        // original selections back on both success and failure. On failure every report that was
        // sent is marked changed again and false is returned.
        if (application.getErrorManager().processErrors(respBatch)) {
            for (Report report : data.keySet()) report.setChanged(true);
            return false;
        }

        return true;
    }

    //---------------------------------- Delete Report ------------------------------------------------------

    public boolean deleteReport(ClientToServerPipe pipe, Report report) {

        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Delete Report");

        // The report goes out as a stripped clone in a batch committed after all requests.
        DeleteReportRequest req = new DeleteReportRequest(report.cloneStripped());
        reqBatch.addRequest(req);

        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        application.getErrorManager().processErrors(respBatch);
        // True is returned whether or not processErrors found errors, so this result does not show
        // whether the delete took place.
        return true;
    }

    //---------------------------------- Update Report Folder ------------------------------------------------------

    public void updateReportFolder(ClientToServerPipe pipe, Report report) {

        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Report Folder");

        // Same pattern as deleteReport: a stripped clone is sent, errors are left to the error
        // manager, and the caller gets no result.
        UpdateReportFolderRequest req = new UpdateReportFolderRequest(report.cloneStripped());
        reqBatch.addRequest(req);

        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        application.getErrorManager().processErrors(respBatch);
    }


    public void updateReportsFolders(ClientToServerPipe pipe, NavigatorTree tree) {

        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Report Navigator");

        // A new tree with the same id holds only the nodes that are not navigator objects, in the
        // order the source tree lists them. The node objects are the caller's own references,
        // added without copying. For example, folders A and C around a navigator object B give a
        // tree holding A and C.
        NavigatorTree ttree = new NavigatorTree(tree.getTreeId());
        // remove all nodes that are navigator objects
        for (NavigatorTreeNode treeNode : tree.getNodes()) {
            if (treeNode.isNavigatorObject()) continue;
            ttree.getNodes().add(treeNode);
        }

        UpdateReportFoldersRequest req = new UpdateReportFoldersRequest(ttree);
        reqBatch.addRequest(req);

        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        application.getErrorManager().processErrors(respBatch);
    }


    //---------------------------------- Get Report Navigator Lock ------------------------------------------

    public ReportsNavigatorLock getReportNavigatorLock(ClientToServerPipe pipe) {

        // Ask the server to get a lock for the report navigator
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new GetReportNavigatorLockRequest(), RequestBatch.DB_NO_CONNECTION);
        // Created with DB_NO_CONNECTION, unlike the auto-commit batches used for reads. Null comes
        // back both on errors and when the first response is not a GetReportNavigatorLockResponse.
        requestBatch.setRequestDescription("Get Report Navigator Lock");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);

        if (application.getErrorManager().processErrors(responseBatch)) return null;

        if (responseBatch.getFirstResponse() != null && responseBatch.getFirstResponse() instanceof GetReportNavigatorLockResponse) {
            GetReportNavigatorLockResponse resp = (GetReportNavigatorLockResponse) responseBatch.getFirstResponse();
            return resp.getLockable();
        }

        return null;
    }


    //----------------------------------- Get Reports Selection Items ----------------------------------------

    public ReportPageSelection getReportPageSelectionItems(ClientToServerPipe pipe, ReportPageSelection reportPageSelection) {

        // Starts as the caller's object, so if clone throws, the original selection is sent
        // instead.
        ReportPageSelection sreportPageSelection = reportPageSelection;
        try {
            sreportPageSelection = reportPageSelection.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        RequestBatch reqBatch =
                application.getSessionManager().createRequestBatch(new GetReportPageSelectionItemsRequest(sreportPageSelection), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Report Page Selection Items");

        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        // On errors the caller's selection comes back unchanged.
        if (application.getErrorManager().processErrors(respBatch)) return reportPageSelection;

        Response response = respBatch.getFirstResponse();
        if (response != null && response instanceof GetReportPageSelectionItemsResponse) {
            GetReportPageSelectionItemsResponse resp = (GetReportPageSelectionItemsResponse) response;
            // The response is copied field by field into the caller's selection rather than
            // returned. The caller keeps its object, and anything not set below is left as it was.
            ReportPageSelection reportPageSelectionOut = resp.getReportPageSelection();
            reportPageSelection.setElement(reportPageSelectionOut.getElement());               //element might be null so no test needed
            reportPageSelection.setRelatedElement(reportPageSelectionOut.getRelatedElement()); //element might be null so no test needed
            reportPageSelection.setTree(reportPageSelectionOut.getTree());                     // tree should never be null but any returned object should be set
            reportPageSelection.setTreeElement(reportPageSelectionOut.getTreeElement());       //element might be null so no test needed
            reportPageSelection.setShowTreeLevelOnly(reportPageSelectionOut.getShowTreeLevelOnly());
            reportPageSelection.setAllowSelectionBelowLevel(reportPageSelectionOut.getAllowSelectionBelowLevel());
        }
        // The object passed in is returned on every path.
        return reportPageSelection;
    }

    //------------------------------- Extract Report Data --------------------------------------------------------

    public void extractReportData(ClientToServerPipe pipe, Report report) {

        // The caller's live selection: run-time settings are read from it here, and it is updated
        // after the response.
        ReportPageSelection reportPageSelection = report.getReportDefinition().getReportPage().getReportPageSelection();

        // - Clone a stripped report object together with its stripped page selection object.
        //   - Add the run time settings to the stripped selection object
        //   - Send the stripped report object to the server, which extracts the data from it.
        // - Attach the report data sent back by the server to the report.
        // - Point the root of each rendered page back to the report definition.
        Report sreport = report.cloneStripped();
        // The three run-time selection lists are appended to the clone's own lists. Version, year
        // and the distribute, print and store flags are set outright, with the version sent as its
        // own stripped clone.
        ReportPageSelection sreportPageSelection = sreport.getReportDefinition().getReportPage().getReportPageSelection();
        sreportPageSelection.getRunTimeTreeNodeSelections().addAll(reportPageSelection.getRunTimeTreeNodeSelections());
        sreportPageSelection.getRunTimeElementItemSelections().addAll(reportPageSelection.getRunTimeElementItemSelections());
        sreportPageSelection.getRunTimeRelatedElementItemSelections().addAll(reportPageSelection.getRunTimeRelatedElementItemSelections());
        sreportPageSelection.setRunTimeVersion(reportPageSelection.getRunTimeVersion().cloneStripped());
        sreportPageSelection.setRunTimeYear(reportPageSelection.getRunTimeYear());
        sreportPageSelection.setAutoDistribute(reportPageSelection.isAutoDistribute());
        sreportPageSelection.setAutoPrint(reportPageSelection.isAutoPrint());
        sreportPageSelection.setAutoStore(reportPageSelection.isAutoStore());

        // If this report has class columns then we
        // need to strip the  classes down to the bare minimum
        if (report.getReportDefinition().isRunTimeColumns()) {
            // The class column is rebuilt around a stripped copy of its class outline, so the
            // request carries that copy rather than the caller's outline.
            ClassOutline co = reportPageSelection.getRunTimeClassColumn().getClassOutline().cloneStripped();
            sreportPageSelection.setRunTimeClassColumn(reportPageSelection.getRunTimeClassColumn().cloneStripped(co));

            // The view column is cloned onto a new View built from a stripped copy of the view's
            // class outline and the same view id. Any exception inside the try, such as a null
            // view, is swallowed, and the stripped selection's view column is then left as it was.
            View view = reportPageSelection.getRunTimeViewColumn().getView();
            try {
                co = view.getClassOutline().cloneStripped();
                sreportPageSelection.setRunTimeViewColumn(reportPageSelection.getRunTimeViewColumn().clone(new View(co, view.getViewId())));
            } catch (Exception ex) {
                //ignored - the view may not exist
            }
        }

        int commitType = RequestBatch.DB_AUTO_COMMIT;

        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new ExtractReportDataRequest(sreport), commitType);
        requestBatch.setRequestDescription("Extract Report Data");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);

        // On errors the report keeps its previous report data.
        if (application.getErrorManager().processErrors(responseBatch)) return;

        if (responseBatch.getFirstResponse() != null && responseBatch.getFirstResponse() instanceof ExtractReportDataResponse) {

            ExtractReportDataResponse resp = (ExtractReportDataResponse) responseBatch.getFirstResponse();
            ReportData reportData = resp.getReportData();
            // The returned data is linked to the caller's report, not the stripped clone that was
            // sent. The caller's selection is pointed at the definition's page before the data is
            // attached.
            reportData.setReport(report);
            reportPageSelection.setReportPage(report.getReportDefinition().getReportPage());
            report.setReportData(reportData);

            // Every page root is set to store summary values and given the caller's definition, so
            // the pages refer to the same definition object the report holds.
            for (ReportPageData page : reportData.getPages()) {
                page.getRoot().setStoreSummaryValues(true);
                page.getRoot().setReportDefintion(report.getReportDefinition());
            }
        }
    }

    //--------------------------------- Cancel Report Extract --------------------------------------------------------

    public void cancelReportExtract(ClientToServerPipe pipe, Report report) {
        // A stripped clone of the report goes out in an auto-commit batch; errors go to the error
        // manager and nothing is returned.
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new CancelReportExtractRequest(report.cloneStripped()), RequestBatch.DB_AUTO_COMMIT);
        requestBatch.setRequestDescription("Cancel Report Extract");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
        application.getErrorManager().processErrors(responseBatch);
    }

    //---------------------------------- Get Stored Reports List -----------------------------------------------------

    public List<Report> getStoredReportsList(ClientToServerPipe pipe) {

        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new GetStoredReportsListRequest(), RequestBatch.DB_AUTO_COMMIT);
        requestBatch.setRequestDescription("Get Stored Reports List");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);

        // This method does not return null itself: errors and an unexpected first response both
        // give a new empty list, which looks the same as having no stored reports.
        if (application.getErrorManager().processErrors(responseBatch)) return new ArrayList<Report>();

        if (responseBatch.getFirstResponse() != null && responseBatch.getFirstResponse() instanceof GetStoredReportsListResponse) {
            GetStoredReportsListResponse resp = (GetStoredReportsListResponse) responseBatch.getFirstResponse();
            return resp.getReports();
        }

        return new ArrayList<Report>();
    }

    //-------------------------------- Delete Stored Reports ---------------------------------------------------

    public void deleteStoredReports(ClientToServerPipe pipe, List<Report> reports) {
        // The caller's list is passed to the request as is, with no stripping, in a batch
        // committed after all requests; there is no result.
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new DeleteStoredReportsRequest(reports), RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        requestBatch.setRequestDescription("Delete Stored Reports");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
        application.getErrorManager().processErrors(responseBatch);
    }

    //---------------------------------- Load Stored Reports -----------------------------------------------------
    public List<Report> loadStoredReports(ClientToServerPipe pipe, List<Report> reports) {

        // The caller's list is sent as is in an auto-commit batch, and errors again give a new
        // empty list.
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new LoadStoredReportsRequest(reports), RequestBatch.DB_AUTO_COMMIT);
        requestBatch.setRequestDescription("Load Stored Reports");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);

        if (application.getErrorManager().processErrors(responseBatch)) return new ArrayList<Report>();

        if (responseBatch.getFirstResponse() != null && responseBatch.getFirstResponse() instanceof LoadStoredReportsResponse) {
            LoadStoredReportsResponse resp = (LoadStoredReportsResponse) responseBatch.getFirstResponse();
            // Each loaded report's pages get the same root setup as after extractReportData:
            // summary values are stored and each root is linked to that report's definition.
            for (Report report : resp.getReports()) {
                for (ReportPageData page : report.getReportData().getPages()) {
                    page.getRoot().setStoreSummaryValues(true);
                    page.getRoot().setReportDefintion(report.getReportDefinition());
                }
            }
            return resp.getReports();
        }

        return new ArrayList<Report>();
    }

    //-------------------------------- Distribute Stored Reports ---------------------------------------------------

    public void distributeStoredReports(ClientToServerPipe pipe, List<Report> reports) {

        // The caller's list goes out unchanged in a batch committed after all requests; errors are
        // left to the error manager.
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new DistributeStoredReportsRequest(reports), RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        requestBatch.setRequestDescription("Distribute Stored Reports");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
        application.getErrorManager().processErrors(responseBatch);
    }

    //---------------------------------------- Mail Report  ------------------------------------------------------------

    public boolean mailReport(ClientToServerPipe pipe, Report report, String to, List<String> suffixes, String message) {

        // The full report, not a stripped clone, is sent together with the recipient string, the
        // suffix list and the message text, in a DB_NO_CONNECTION batch.
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new MailReportRequest(report, to, suffixes, message), RequestBatch.DB_NO_CONNECTION);
        requestBatch.setRequestDescription("Mail Report");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
        // The result of processErrors does not end the method early. The answer comes only from
        // the first response: isMailSendOK when it is a MailReportResponse, and false otherwise.
        application.getErrorManager().processErrors(responseBatch);

        if (responseBatch.getFirstResponse() != null && responseBatch.getFirstResponse() instanceof MailReportResponse) {
            MailReportResponse resp = (MailReportResponse) responseBatch.getFirstResponse();
            return resp.isMailSendOK();
        }
        return false;
    }

}
