package com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin;

import java.io.Serializable;

/**
 * Marker type carried in project UI setup requests.
 */
public interface CapitalProjectUISetupParams extends Serializable
{
    // there are no data values in this interface
}
