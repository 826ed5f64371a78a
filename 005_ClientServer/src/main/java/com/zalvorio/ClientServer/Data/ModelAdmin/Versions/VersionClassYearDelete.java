package com.zalvorio.ClientServer.Data.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * Contains information about deletable version/class/year combination
 * records and data allowing users to confirm records to delete rather
 * than auto deleting.
 *
 */
public class VersionClassYearDelete implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000L;
    private VersionClassYear versionClassYear;
    private String message = ""; //message to present users
    /**
     * Defaults to true, so callers have to clear it explicitly when nothing else remains for the
     * version and year.
     */
    private boolean dataRemainingAfterDelete = true; //true if other data remains for version/year (but, of course, not class)
    private boolean allClassYears = false; //true if all class years for version/year to be deleted

    /**
     * The versionClassYear is not checked here, and it may be null.
     */
    public VersionClassYearDelete(VersionClassYear versionClassYear) {
        setVersionClassYear(versionClassYear);
    }


    public String toXML() {
        String xml = "";
        return xml;
    }

    public boolean fromXML(String xml) {
        boolean success = false;
        return success;
    }

    public VersionClassYear getVersionClassYear() {
        return versionClassYear;
    }

    public void setVersionClassYear(VersionClassYear versionClassYear) {
        this.versionClassYear = versionClassYear;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isDataRemainingAfterDelete() {
        return dataRemainingAfterDelete;
    }

    public void setDataRemainingAfterDelete(boolean dataRemainingAfterDelete) {
        this.dataRemainingAfterDelete = dataRemainingAfterDelete;
    }

    public boolean isAllClassYears() {
        return allClassYears;
    }

    public void setAllClassYears(boolean allClassYears) {
        this.allClassYears = allClassYears;
    }
}
