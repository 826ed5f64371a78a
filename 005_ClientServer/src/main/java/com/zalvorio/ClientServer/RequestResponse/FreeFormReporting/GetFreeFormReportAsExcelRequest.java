/*
 * Asks the server to turn an already-filled JasperReports print into a spreadsheet, through the
 * responder named in getResponderClass. It declares the same session, user, role and
 * application-area checks as the free-form execute request. The print is fixed at construction.
 * The batch is attached later through setRequestBatch, so getRequestBatch returns null before that
 * call.
 */
package com.zalvorio.ClientServer.RequestResponse.FreeFormReporting;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

import net.sf.jasperreports.engine.JasperPrint;

public class GetFreeFormReportAsExcelRequest implements Request, Serializable
{

    private static final long serialVersionUID = 50000L;

    private RequestBatch batch;

    private JasperPrint print;

    public GetFreeFormReportAsExcelRequest(JasperPrint print)
    {
        this.print = print;
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." +
        "FreeFormReporting.GetFreeFormReportAsExcelResponder";
    }

    @Override
    public RequestBatch getRequestBatch()
    {
        return this.batch;
    }

    @Override
    public void setRequestBatch(RequestBatch batch)
    {
        this.batch = batch;
    }

    @Override
    public boolean requireValidSession()
    {
        return true;
    }

    @Override
    public int getMajorRoleRequirement()
    {
        return 3;
    }

    @Override
    public int[] getApplicationAreas()
    {
        // A new array is built on each call, so a caller that changes the returned array does not
        // affect later calls.
        return new int[] { 7,
        6,
        4,
        10 };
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

    public JasperPrint getPrint()
    {
        return print;
    }

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
