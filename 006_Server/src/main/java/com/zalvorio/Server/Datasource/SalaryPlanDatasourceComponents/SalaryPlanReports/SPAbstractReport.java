/*
 * Base for built-in salary plan reports. It stores the seqNo given at construction and defines
 * identity by report scheme, so two reports are equal when their schemes compare equal, whatever
 * their seqNo. ReportSeqComp orders by seqNo first and breaks ties with that scheme comparison.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports;

import java.util.Comparator;

public abstract class SPAbstractReport implements SPReport {

    private int seqNo;

    @SuppressWarnings("unchecked")
    public SPAbstractReport(int seqNo) {
        this.seqNo = seqNo;
    }

    @Override
    public int getSeqNo() {
        return seqNo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object o) {
        // A non-report argument compares as -1, so equals returns false for it, null included.
        if (!(o instanceof SPReport)) {
            return -1;
        }
        SPReport in = (SPReport) o;
        return this.getReportScheme().compareTo(in.getReportScheme());
    }

    @Override
    public boolean equals(Object o) {
        return compareTo(o) == 0;
    }

    public static class ReportSeqComp implements Comparator {

        @SuppressWarnings("unchecked")
        @Override
        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof SPReport)) {
                return -1;
            }
            if (!(o2 instanceof SPReport)) {
                return -1;
            }
            // Example: seqNo 3 against 5 gives -2, so the first sorts earlier; equal seqNos fall
            // through to the scheme comparison.
            int i = ((SPReport) o1).getSeqNo() - ((SPReport) o2).getSeqNo();
            if (i != 0) {
                return i;
            }
            return ((SPReport) o1).compareTo((SPReport) o2);
        }
    }
}
