package com.zalvorio.ClientServer.Data.Requests.RequestAdmin;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;

/**
 * <code>RequestUISetupParams</code> is a marker interface used to make several deployed data objects 
 * accessible.
 *
 */
public interface RequestUISetupParams extends CapitalProjectUISetupParams
{
}
