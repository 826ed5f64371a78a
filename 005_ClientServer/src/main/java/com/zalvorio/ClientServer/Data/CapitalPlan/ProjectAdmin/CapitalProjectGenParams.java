package com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin;

import java.io.Serializable;

/**
 * Marker type carried in project generation requests.
 */
public interface CapitalProjectGenParams extends Serializable
{
    // there are no data values in this interface
}
