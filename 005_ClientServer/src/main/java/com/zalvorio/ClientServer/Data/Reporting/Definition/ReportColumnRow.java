/*
 * Interface for report columns and rows that can carry limitations, exposing the limitations and
 * how they combine.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import java.util.List;

//////////////////////////////////////////////////////////////////////
//
//	ReportColumnRow
//
// Common limitation accessors for report columns and rows
//
//////////////////////////////////////////////////////////////////////


public interface ReportColumnRow extends Comparable {
    /**
     * Codes returned by getLimitOperation, named for AND and OR.
     */
    public static final int REPORT_COLUMNROW_LIMIT_AND = 0;
    public static final int REPORT_COLUMNROW_LIMIT_OR = 1;

    public int compareTo(Object obj);

    public boolean isLimited();

    public int getLimitOperation();

    public List<? extends ReportColumnRowLimitation> getLimits();

    public boolean isDataColumnRow();
}
