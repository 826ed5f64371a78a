/*
 * Identifies a monitored object by a type string and an id string fixed at construction, and
 * carries whatever ProcessRecord a caller attaches with setProcessRecord. Two monitors are equal
 * when both id and type match, compared case-sensitively.
 */
package com.zalvorio.ClientServer.Data.ProcessMonitor;

import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

public class GenericProcessMonitor implements Monitorable, XMLConvert {
    private static final long serialVersionUID = 50000L;

    private String objectType;
    private String objectId;

    /**
     * Null until setProcessRecord is called, and equals ignores it, so monitors with different
     * records but the same type and id are equal.
     */
    private ProcessRecord processRecord;

    public GenericProcessMonitor(String objectType, String objectId) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    /** Allows unique processing of each different type of
     * object for the viewer/reportor
     */
    public String getObjectType() {
        return objectType;
    }

    /** Provide the objectId for the ProcessReport
     */
    public String getObjectId() {
        return objectId;
    }

    public boolean equals(Object o){
        if(!(o instanceof GenericProcessMonitor)) return false;
        GenericProcessMonitor in = (GenericProcessMonitor)o;
        // equals is called on the argument's fields, so a null objectId or objectType on the
        // argument throws NullPointerException instead of returning false.
        if(!(in.objectId.equals(objectId))) return false;
        if(!(in.objectType.equals(objectType))) return false;

        return true;
    }


    public void setProcessRecord(ProcessRecord processRecord) {
        this.processRecord = processRecord;
    }

    public ProcessRecord getProcessRecord() {
        return processRecord;
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }
}
