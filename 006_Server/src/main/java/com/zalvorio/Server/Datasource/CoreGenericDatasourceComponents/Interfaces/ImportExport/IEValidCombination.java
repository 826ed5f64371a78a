package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

/**
 * Valid combination object class for import/export.
 */
public class IEValidCombination extends ImportExport {
    private String classId;
    private String keyId;

    @Override
    public int getRecordType() {
        // Record type 5 marks a valid combination row; only the class id and key id are set, at
        // the same columns as in the cell and key records.
        return 5;
    }

    @Override
    public Object[] toArray() {
        Object[] result = new Object[32];

        // Column order must exactly match what's specified in the typedef
        result[0] = getRecordType();
        result[2] = classId;
        result[4] = keyId;

        return result;
    }

    /**
     * Generate the string for this record, intended to be stored in a TSV file.
     * This method should return a string terminated with a '\n'.
     * <p>
     * Column sizes and order must exactly match those specified in the typedef.
     */
    @Override
    public String toString() {
        // The single tabs keep columns 1 and 3 empty, so the class id sits at column 2 and the key
        // id at column 4; 26 more tabs reach 32 columns.
        return tabField(getRecordType()) + // Record type (property)
                "\t" + // Place holder
                tabField(this.classId) +
                "\t" + // Place holder
                tabField(this.keyId) +
                getTabs(26) + // Place holder fields
                "\n" // Final <cr>
                ;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
