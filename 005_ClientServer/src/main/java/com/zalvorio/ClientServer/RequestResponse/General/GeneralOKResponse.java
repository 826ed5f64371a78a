/*
 * Signals success with an integer return code, which is 0 when the no-argument constructor is
 * used. toString is always "OK" whatever the code, and isError is always false.
 */
package com.zalvorio.ClientServer.RequestResponse.General;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GeneralOKResponse implements Response, Serializable
{

    private static final long serialVersionUID = 50000L;

    /**
     * Public, so it can be changed after construction; nothing here limits its range.
     */
    public int returnCode;

    public GeneralOKResponse()
    {
        this.returnCode = 0;
    }

    public GeneralOKResponse(int returnCode)
    {
        this.returnCode = returnCode;
    }

    @Override
    public String toString()
    {
        return "OK";
    }

    @Override
    public boolean isError()
    {
        return false;
    }

    @Override
    public String getIdentifier()
    {
        return "GeneralOKResponse";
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
}
