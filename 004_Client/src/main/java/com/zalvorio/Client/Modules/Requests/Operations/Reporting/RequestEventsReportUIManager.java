/*
 * Request details report manager whose constructor turns off the exclude-projects-with-no-budget
 * option.
 */
package com.zalvorio.Client.Modules.Requests.Operations.Reporting;

public class RequestEventsReportUIManager extends RequestDetailsReportUIManager {

    public RequestEventsReportUIManager() {
        setShowExcludeProjectsWithNoBudget(false);
    }
}
