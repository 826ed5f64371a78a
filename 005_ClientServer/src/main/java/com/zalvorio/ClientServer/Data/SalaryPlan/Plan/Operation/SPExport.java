/*
 * Describes one export run, either summary or detail, and holds the ProcessRecord that monitoring
 * code attaches to it. Ordering and equality depend only on the summary flag: a detail export
 * sorts before a summary one, and two exports with the same flag are equal. The object type and id
 * strings give a label such as "Export Summary" or "Export Detail".
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class SPExport implements Serializable, XMLConvert, Comparable, Monitorable, Cloneable {
    private boolean summary;
    private ProcessRecord processRecord;

    public SPExport(boolean summary) {
        this.summary = summary;
    }


    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }

    public boolean equals(Object o) {
        return compareTo(o) == 0;
    }

    /**
     * Maps the flag to 1 or 0 and subtracts, so summary against detail gives 1 - 0 = 1, and equal
     * flags give 0. Any non-SPExport argument gives -1.
     */
    public int compareTo(Object o) {
        if (! (o instanceof SPExport)) return -1;
        SPExport in = (SPExport) o;
        int ii = this.isSummary() ? 1 : 0;
        int jj = in.isSummary() ? 1 : 0;
        return ii - jj;
    }


    public String getObjectType() {
        return "Salary Plan Export";
    }

    public String getObjectId() {
        return "Export "+(isSummary() ? "Summary" : "Detail");
    }

    /**
     * Null until a caller sets it.
     */
    public void setProcessRecord(ProcessRecord processRecord) {
        this.processRecord = processRecord;
    }

    public ProcessRecord getProcessRecord() {
        return processRecord;
    }

    public boolean isSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }

}
