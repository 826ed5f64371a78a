/*
 * A Monitorable that also exposes its VersionClassYear and whether it updates data.
 */
package com.zalvorio.ClientServer.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;

public interface OpsProcess extends Monitorable
{
	public VersionClassYear getVersionClassYear();
	public boolean isUpdateData();
}
