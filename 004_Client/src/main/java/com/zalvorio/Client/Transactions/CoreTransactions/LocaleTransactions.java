/*
 * Fetches locale information from the server in one request batch sent in DB_NO_CONNECTION mode.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.Locale.LocaleInfo;
import com.zalvorio.ClientServer.RequestResponse.Locale.GetLocaleInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.Locale.GetLocaleInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

public class LocaleTransactions
{
	private Application application;
	
	public LocaleTransactions(Application application)
	{
		this.application = application;
	}
	
	/**
	 * Returns the localeInfo field of the first response, read directly as a
	 * GetLocaleInfoResponse, or null when the error manager reports errors.
	 */
	public LocaleInfo getLocaleInfo(ClientToServerPipe pipe)
	{
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetLocaleInfoRequest(), RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Get Locale Info");
		
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		
		if (application.getErrorManager().processErrors(respBatch))
		{
			return null;
		}
		
		LocaleInfo li = ((GetLocaleInfoResponse)respBatch.getFirstResponse()).localeInfo;	
		
		return li;	
	}	
}
