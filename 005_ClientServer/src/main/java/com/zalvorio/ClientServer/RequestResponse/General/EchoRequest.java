/*
 * Sends a string to the server for an echo round trip, requiring a valid session and user and role
 * requirement 4. toString returns the stored string itself, so it returns null when the
 * constructor got null.
 */
package com.zalvorio.ClientServer.RequestResponse.General;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class EchoRequest implements Request, Serializable
{

    private static final long serialVersionUID = 50000L;

    private String echoString;

    private RequestBatch batch;

    public EchoRequest(String echoString)
    {
        this.echoString = echoString;
    }

    @Override
    public String toString()
    {
        return this.echoString;
    }

    @Override
    public String getResponderClass()
    {
        // A single string naming the responder; the compiler does not check it against that class.
        return "com.zalvorio.Server.Responders." + "General.EchoResponder";
    }

    @Override
    public RequestBatch getRequestBatch()
    {
        return this.batch;
    }

    @Override
    public boolean requireValidSession()
    {
        return true;
    }

    @Override
    public void setRequestBatch(RequestBatch batch)
    {
        this.batch = batch;
    }

    @Override
    public int getMajorRoleRequirement()
    {
        return 4;
    }

    @Override
    public int[] getApplicationAreas()
    {
        // Built from getApplicationArea, so a subclass that overrides that method changes the area
        // list as well; here the list holds one entry, 0.
        return new int[] { getApplicationArea() };
    }

    public int getApplicationArea()
    {
        return 0;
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

    @Override
    public boolean requireValidUser()
    {
        return true;
    }

}
