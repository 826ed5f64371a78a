package com.zalvorio.ClientServer.Data.Requests.RequestAdmin;

import java.io.Serializable;

/**
 * <code>RequestGenParams</code> is a marker interface used to make several deployed data objects accessible.
 *
 */
public interface RequestGenParams extends Serializable
{
	

}
