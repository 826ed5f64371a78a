/*
 * Adds nothing; request detail reports use ProjectDetailsReportUIManager behaviour unchanged.
 */
package com.zalvorio.Client.Modules.Requests.Operations.Reporting;

import com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectDetailsReportUIManager;

public class RequestDetailsReportUIManager extends ProjectDetailsReportUIManager {

}
