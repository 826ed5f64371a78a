/*
 * Pairs a template id with a compiled JasperReport, an optional raw byte array and a transform
 * flag, all simply stored. Identity rests on the id alone. compareTo orders by String comparison
 * of ids, and equals is true only when that comparison gives zero. FreeFormReport's contains,
 * remove and indexOf lookups rely on this id-based equality.
 */
package com.zalvorio.ClientServer.Data.FreeFormReports;

import java.io.Serializable;

import net.sf.jasperreports.engine.JasperReport;

public class FreeFormReportTemplate implements Serializable, Comparable {

    private static final long serialVersionUID = 50000L;

    private String templateId;
    /**
     * Kept separately from jasperReport; nothing in this class derives one from the other or keeps
     * them in step.
     */
    private byte[] jasperReportData = null;
    private JasperReport jasperReport;
    private boolean transform = false;

    /**
     * Both shorter constructors chain to the full one, which defaults the report to null and
     * transform to false.
     */
    public FreeFormReportTemplate(String templateId) {
        this(templateId, null);
    }

    public FreeFormReportTemplate(String templateId, JasperReport jasperReport) {
        this(templateId, jasperReport, false);
    }

    public FreeFormReportTemplate(String templateId, JasperReport jasperReport, boolean transform) {
        this.templateId = templateId;
        this.jasperReport = jasperReport;
        this.transform = transform;
    }

    public JasperReport getJasperReport() {
        return jasperReport;
    }

    public void setJasperReport(JasperReport jasperReport) {
        this.jasperReport = jasperReport;
    }

    public boolean isTransform() {
        return transform;
    }

    public void setTransform(boolean transform) {
        this.transform = transform;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows compareTo, so it is true only for another template whose id compares as
        // zero. A non-template yields -1 and therefore false.
        return (this.compareTo(o) == 0);
    }

    public int compareTo(Object o) {
        if (!(o instanceof FreeFormReportTemplate))
            return -1;
        FreeFormReportTemplate in = (FreeFormReportTemplate) o;
        // Lexicographic id order: "A" against "B" gives a negative result.
        return (this.getTemplateId().compareTo(in.getTemplateId()));
    }

    public byte[] getJasperReportData() {
        return jasperReportData;
    }

    public void setJasperReportData(byte[] jasperReportData) {
        this.jasperReportData = jasperReportData;
    }
}
