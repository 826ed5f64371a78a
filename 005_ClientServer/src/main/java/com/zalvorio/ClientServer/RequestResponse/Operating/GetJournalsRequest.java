/*
 * Bundles a Version, a ClassOutline, a Year and an allvy flag into one request for the
 * GetJournalsResponder. The single constructor sets all four values together. Afterwards only
 * allvy can change, through setAllvy, so a caller can flip the flag on an existing instance
 * instead of building a new one. The batch reference is null until setRequestBatch runs.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetJournalsRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;

    private RequestBatch batch;
    private Version version;
    private ClassOutline classOutline;
    private Year year;
    /**
     * The only constructor always assigns this field, so its value is whatever the caller passed;
     * the false initializer never survives construction.
     */
    private boolean allvy = false;

    public GetJournalsRequest(Version version, ClassOutline classOutline, Year year, boolean allvy) {
        this.version = version;
        this.classOutline = classOutline;
        this.year = year;
        this.allvy = allvy;
    }

    @Override
    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." + "Operating.GetJournalsResponder";
    }

    @Override
    public RequestBatch getRequestBatch() {
        return batch;
    }

    @Override
    public void setRequestBatch(RequestBatch batch) {
        this.batch = batch;
    }

    @Override
    public boolean requireValidSession() {
        return true;
    }

    @Override
    public boolean requireValidUser() {
        return true;
    }

    @Override
    public int getMajorRoleRequirement() {
        return 3;
    }

    @Override
    public int[] getApplicationAreas() {
        // A new array is built on each call, so a caller that edits the returned array does not
        // change what later calls return.
        return new int[]{4, 7, 10};
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public Version getVersion() {
        return version;
    }

    public ClassOutline getClassOutline() {
        return classOutline;
    }

    public Year getYear() {
        return year;
    }

    public boolean isAllvy() {
        return allvy;
    }

    public void setAllvy(boolean allvy) {
        this.allvy = allvy;
    }
}
