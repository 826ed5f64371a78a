/*
 * Contract that lets report views ask whether a report may close and pass on named actions.
 */
package com.zalvorio.Client.Modules.Reporting.Navigator;

import com.zalvorio.ClientServer.Data.Reporting.Report;

public interface ReportEventListener
{
	@SuppressWarnings("unused")
	public boolean canClose(Report report);
	
	@SuppressWarnings("unused")
	public void actionPerformed(Report report, String action);
	
}
