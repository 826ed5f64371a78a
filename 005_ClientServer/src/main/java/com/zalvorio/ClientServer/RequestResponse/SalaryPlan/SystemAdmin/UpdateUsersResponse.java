/*
 * Has no payload: isError is constant false, getIdentifier returns the simple class name, toXML
 * yields an empty string, and fromXML reports false for any input.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateUsersResponse implements Response, Serializable
{
    @Override
    public String toString()
    {
        return "";
    }

    @Override
    public boolean isError() {
        return false;
    }

    @Override
    public String getIdentifier() {
        return "UpdateUsersResponse";
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }
}
