/*
 * Adds no members; uses ProjectsByAttributeUIManager behaviour unchanged for requests.
 */
package com.zalvorio.Client.Modules.Requests.Operations.Reporting;

import com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectsByAttributeUIManager;

public class RequestsByAttributeUIManager extends ProjectsByAttributeUIManager {

}
