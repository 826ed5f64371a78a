package com.zalvorio.ClientServer.Data.Requests.RequestAdmin;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectInfo;

/**
 * <code>PlanRequestInfo</code> provides special information about a request. 
 */
public class PlanRequestInfo extends CapitalProjectInfo
{
	
}
