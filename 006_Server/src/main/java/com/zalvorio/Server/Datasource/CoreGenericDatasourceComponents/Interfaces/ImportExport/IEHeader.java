package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

/**
 * Header record for import/export, holding the import and run identifiers.
 */
public class IEHeader extends ImportExport {
    private String importId;
    private int runId;

    /**
     * A header carries only the import and run ids; it writes no TSV row and no array.
     */
    public IEHeader(String importId, int runId) {
        super();
        this.importId = importId;
        this.runId = runId;
    }

    @Override
    public String toString() {
        // An empty string, with no newline, so a header adds nothing to the TSV output.
        return "";
    }

    /**
     * Gets the import identifier
     *
     * @return the importId
     */
    public String getImportId() {
        return importId;
    }

    /**
     * Gets the run identifier
     *
     * @return the runId
     */
    public int getRunId() {
        return runId;
    }

    @Override
    public int getRecordType() {
        // -1 is outside the record types 0 to 8, so a header cannot be taken for a data row.
        return -1;
    }

    @Override
    public Object[] toArray() {
        // Callers that collect arrays must check for null here, since every other record returns
        // 32 slots.
        return null;
    }

}
