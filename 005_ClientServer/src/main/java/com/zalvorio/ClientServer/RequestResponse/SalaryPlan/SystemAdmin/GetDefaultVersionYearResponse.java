/*
 * Carries one version-year entry, fixed in the constructor and exposed through getVersionYear,
 * while the XML methods carry none of it and isError is always false.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYearEntry;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetDefaultVersionYearResponse implements Response, Serializable
{
    private VersionYearEntry versionYear;

    /**
     * Stores the reference as given; a null is accepted and later returned unchanged by
     * getVersionYear.
     */
    public GetDefaultVersionYearResponse(VersionYearEntry versionYear)
    {
        this.versionYear = versionYear;
    }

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
        return "GetDefaultVersionYearResponse";
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public VersionYearEntry getVersionYear()
    {
        return versionYear;
    }
}
