/*
 * Holds one report definition: its type code, id, description, sequence number, an ordered list of
 * templates, two names stored as strings (data source factory and UI manager) and a params object.
 * Templates are keyed by their id. addTemplate replaces a template with the same id, and
 * getTemplate finds the compiled JasperReport by matching a probe template against the list. Two
 * reports are equal when their ids match, but they sort by sequence number. The changed and
 * sequenceChanged flags are only stored and read here, so callers must set them.
 */
package com.zalvorio.ClientServer.Data.FreeFormReports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JasperReport;

public class FreeFormReport implements Serializable, Comparable {

    private static final long serialVersionUID = 50000L;

    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_CAPITAL = 1;
    public static final int TYPE_REQUEST = 2;

    private int seqNo = 0;
    /**
     * The default type is TYPE_CAPITAL, not TYPE_UNDEFINED, so the id-only constructor produces a
     * capital report.
     */
    private int type = TYPE_CAPITAL;
    private String id;
    private String description = "";
    private List<FreeFormReportTemplate> templates = new ArrayList<FreeFormReportTemplate>();
    private String dataSourceFactory = "";
    private String uiManager = "";
    private FreeFormReportParams params;
    private boolean changed = false;
    private boolean sequenceChanged = false;

    public FreeFormReport(String id) {
        this.id = id;
    }

    public FreeFormReport(int type, String id) {
        setType(type);
        setId(id);
    }

    public long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * contains and remove use the template's equals, which compares only template ids. The first
     * template with the same id is therefore dropped, and the new one is appended at the end:
     * adding a new "a" to [a, b] gives [b, a].
     */
    public void addTemplate(FreeFormReportTemplate template) {
        if (templates.contains(template))
            templates.remove(template);
        templates.add(template);
    }

    /**
     * The probe template has a null report and matches by id alone. The result is null when no
     * template has that id, and also when the matching template holds no compiled report.
     */
    public JasperReport getTemplate(String templateId) {
        FreeFormReportTemplate template = new FreeFormReportTemplate(templateId);
        int i = templates.indexOf(template);
        if (i < 0)
            return null;
        else {
            return templates.get(i).getJasperReport();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the ids are compared. Two reports with different sequence numbers can be equal even
        // though compareTo between them is nonzero.
        if (!(o instanceof FreeFormReport))
            return false;
        FreeFormReport that = (FreeFormReport) o;
        return (this.getId().equals(that.getId()));
    }

    /**
     * Sorts in ascending sequence order: seqNo 3 against seqNo 5 gives -2. A non-report argument
     * gives -1, and the id is ignored.
     */
    public int compareTo(Object o) {
        if (!(o instanceof FreeFormReport))
            return -1;
        FreeFormReport that = (FreeFormReport) o;
        return (this.getSeqNo() - that.getSeqNo());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Falls back to the id when the description is null or only whitespace, so "  " shows the id.
     * toString uses this method too.
     */
    public String getDescription() {
        if (description == null || description.trim().length() == 0)
            return getId();
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this report's templates
     * directly.
     */
    public List<FreeFormReportTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<FreeFormReportTemplate> templates) {
        this.templates = templates;
    }

    public String getDataSourceFactory() {
        return dataSourceFactory;
    }

    public void setDataSourceFactory(String dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public FreeFormReportParams getParams() {
        return params;
    }

    public void setParams(FreeFormReportParams params) {
        this.params = params;
    }

    public String getUIManager() {
        return uiManager;
    }

    public void setUIManager(String uiManager) {
        this.uiManager = uiManager;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isSequenceChanged() {
        return sequenceChanged;
    }

    public void setSequenceChanged(boolean sequenceChanged) {
        this.sequenceChanged = sequenceChanged;
    }
}
