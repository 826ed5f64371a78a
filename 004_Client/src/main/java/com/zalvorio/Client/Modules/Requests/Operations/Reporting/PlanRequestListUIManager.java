/*
 * Adds no members; inherits all behaviour from CapitalReportListUIManager.
 */
package com.zalvorio.Client.Modules.Requests.Operations.Reporting;

import com.zalvorio.Client.Modules.Capital.Operations.Reporting.CapitalReportListUIManager;

public class PlanRequestListUIManager extends CapitalReportListUIManager {

}
