/*
 * Acts as a Monitorable built only from a type and an id, holding whatever ProcessRecord is set on
 * it. It defines no equals, so two placeholders are equal only when they are the same instance.
 */
package com.zalvorio.ClientServer.Data.ProcessMonitor;

import com.zalvorio.ClientServer.Interfaces.Monitorable;

public class MonitorablePlaceHolder implements Monitorable {
    private static final long serialVersionUID = 50000L;
    private String type;
    private String id;
    private ProcessRecord processRecord;

    public MonitorablePlaceHolder(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getObjectType() {
        return type;
    }

    public String getObjectId() {
        return id;
    }

    public void setProcessRecord(ProcessRecord pr) {
        processRecord = pr;
    }

    public ProcessRecord getProcessRecord() {
        return processRecord;
    }

}
