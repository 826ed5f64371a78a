/*
 * Identifies a version data delete to the process monitor, reporting the type "Version Data
 * Delete" and the version id. The ProcessRecord is null until setProcessRecord is called.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Interfaces.Monitorable;

import java.io.Serializable;

public class VersionDeleteMonitorable implements Serializable, Monitorable {
    private static final long serialVersionUID = 50000L;
    private String versionId = "";
    private ProcessRecord processRecord;

    /**
     * Keeps only the id string and not the Version, so later changes to that Version leave the id
     * reported here unchanged.
     */
    public VersionDeleteMonitorable(Version version) {
        this.versionId = version.getVersionId();
    }

    public ProcessRecord getProcessRecord() {
        return processRecord;
    }

    public String getObjectType() {
        return "Version Data Delete";
    }

    public String getObjectId() {
        return versionId;
    }

    public void setProcessRecord(ProcessRecord pr) {
        this.processRecord = pr;
    }
}
