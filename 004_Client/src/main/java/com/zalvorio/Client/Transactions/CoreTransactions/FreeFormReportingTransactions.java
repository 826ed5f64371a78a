/*
 * Runs free-form reports on the server and has the server export a filled report as spreadsheet
 * bytes. Both methods build a single-request batch in DB_AUTO_COMMIT mode through the session
 * manager and send it on the given pipe. Each returns null when the error manager reports errors
 * or when the first response is not of the expected type. The JasperPrint returned by
 * executeReport is the input that getReportAsExcel takes.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportRequest;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportResponse;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.GetFreeFormReportAsExcelRequest;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.GetFreeFormReportAsExcelResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import net.sf.jasperreports.engine.JasperPrint;

public class FreeFormReportingTransactions
{
	private Application application;
	
	public FreeFormReportingTransactions(Application application)
	{
		this.application = application;
	}
	
	/**
	 * Returns the filled JasperPrint built by the server, or null on errors or an unexpected
	 * response, so callers must check for null before viewing or exporting it.
	 */
	public JasperPrint executeReport(ClientToServerPipe pipe, FreeFormReport report)
	{
		RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new ExecuteFreeFormReportRequest(report), RequestBatch.DB_AUTO_COMMIT);
		requestBatch.setRequestDescription("Execute Free Form Report");
		ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
		if (application.getErrorManager().processErrors(responseBatch))
		{
			return null;
		}
		if (responseBatch.getFirstResponse() != null && responseBatch.getFirstResponse() instanceof ExecuteFreeFormReportResponse)
		{
			ExecuteFreeFormReportResponse resp = (ExecuteFreeFormReportResponse)responseBatch.getFirstResponse();
			return resp.getReportPrinter();
		}
		return null;		
	}
	
	/**
	 * The export runs on the server rather than locally, and the bytes come from the response's
	 * getXls. Any failure gives null.
	 */
	public byte[] getReportAsExcel(ClientToServerPipe pipe, JasperPrint print)
	{
		RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new GetFreeFormReportAsExcelRequest(print), RequestBatch.DB_AUTO_COMMIT);
		requestBatch.setRequestDescription("Free Form Report As Excel");
		ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
		if (application.getErrorManager().processErrors(responseBatch))
		{
			return null;
		}
		if (responseBatch.getFirstResponse() != null && responseBatch.getFirstResponse() instanceof GetFreeFormReportAsExcelResponse)
		{
			GetFreeFormReportAsExcelResponse resp = (GetFreeFormReportAsExcelResponse)responseBatch.getFirstResponse();
			return resp.getXls();
		}
		return null;		
	}
}
