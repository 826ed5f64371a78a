/*
 * Returns the spreadsheet bytes produced for a free-form report; isError is always false.
 */
package com.zalvorio.ClientServer.RequestResponse.FreeFormReporting;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetFreeFormReportAsExcelResponse implements Response, Serializable
{

    private static final long serialVersionUID = 50000L;

    /**
     * Stored and returned by reference with no copy, so a change made through getXls alters the
     * same array everywhere it is held; null is accepted.
     */
    private byte[] xls;

    public GetFreeFormReportAsExcelResponse(byte[] xls)
    {
        this.xls = xls;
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
        return "GetFreeFormReportAsExcelResponse";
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

    public byte[] getXls()
    {
        return xls;
    }
}
