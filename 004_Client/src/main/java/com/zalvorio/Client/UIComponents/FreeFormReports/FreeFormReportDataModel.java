package com.zalvorio.Client.UIComponents.FreeFormReports;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;

import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * The data model of a module that runs free form reports on the server.
 */
public interface FreeFormReportDataModel
{
	public List<FreeFormReport> getReports();

	public JasperPrint executeReport(FreeFormReport report);

	public byte[] getReportAsExcel(JasperPrint print);
}
