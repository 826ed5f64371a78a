/*
 * Returns the echoed text, and isError is always false. toString puts "Echo " in front of it, so
 * an echo of "ping" prints as "Echo ping" and a null echo prints as "Echo null".
 */
package com.zalvorio.ClientServer.RequestResponse.General;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class EchoResponse implements Response, Serializable
{

    private static final long serialVersionUID = 50000L;

    public String echo;

    /**
     * Raw, public and empty on construction; the constructor never fills it, so any contents come
     * from code that writes the field directly.
     */
    public Vector strings = new Vector();

    public EchoResponse(String echo)
    {
        this.echo = echo;
    }

    @Override
    public String toString()
    {
        return "Echo " + this.echo;
    }

    @Override
    public boolean isError()
    {
        return false;
    }

    @Override
    public String getIdentifier()
    {
        return "EchoResponse";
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
