/*
 * Wraps the filled JasperReports print produced for an executed free-form report and hands it back
 * unchanged through getReportPrinter. isError is always false, so a failure cannot be signalled
 * through this type.
 */
package com.zalvorio.ClientServer.RequestResponse.FreeFormReporting;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

import net.sf.jasperreports.engine.JasperPrint;

public class ExecuteFreeFormReportResponse implements Response, Serializable
{

    private static final long serialVersionUID = 50000L;

    /**
     * Held by reference with no copy, and null if the constructor was given null.
     */
    private JasperPrint reportPrinter;

    public ExecuteFreeFormReportResponse(JasperPrint reportPrinter)
    {
        this.reportPrinter = reportPrinter;
    }

    @Override
    public String toString()
    {
        return "";
    }

    @Override
    public boolean isError()
    {
        return false;
    }

    @Override
    public String getIdentifier()
    {
        return "ExecuteFreeFormReportResponse";
    }

    @Override
    public String toXML()
    {
        return "";
    }

    @Override
    public boolean fromXML(String xml)
    {
        return false;
    }

    public JasperPrint getReportPrinter()
    {
        return reportPrinter;
    }
}
