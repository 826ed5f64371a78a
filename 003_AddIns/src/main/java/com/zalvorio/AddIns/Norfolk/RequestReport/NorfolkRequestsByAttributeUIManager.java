/*
 * Configures the attribute-grouped request report UI to allow same levels and to hide class
 * columns.
 */
package com.zalvorio.AddIns.Norfolk.RequestReport;

import com.zalvorio.Client.Modules.Requests.Operations.Reporting.RequestsByAttributeUIManager;

public class NorfolkRequestsByAttributeUIManager extends RequestsByAttributeUIManager
{

	public NorfolkRequestsByAttributeUIManager()
	{
		setAllowSameLevels( true );
		setShowClassColumns( false );
	}
	
}
