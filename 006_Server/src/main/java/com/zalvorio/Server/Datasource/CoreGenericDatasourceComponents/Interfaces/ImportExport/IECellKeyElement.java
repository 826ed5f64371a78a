package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

/**
 * Cell key element object class for import/export.
 */
public class IECellKeyElement extends ImportExport {
    /**
     * Only the key columns 1 to 4 and the element columns 16 and 17 are used; this record links a
     * key to one element item.
     */
    private String versionId;
    private String classId;
    private String year;
    private String keyId;
    private String element;
    private String elementItem;

    @Override
    public int getRecordType() {
        // Record type 6 marks a key element row.
        return 6;
    }

    @Override
    public Object[] toArray() {
        Object[] result = new Object[32];

        result[0] = getRecordType();
        result[1] = versionId;
        result[2] = classId;
        result[3] = year;
        result[4] = keyId;
        result[16] = element;
        result[17] = elementItem;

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
        // 5 fields, 11 placeholders (columns 5 to 15), 2 fields and 13 tabs give 31 tabs, matching
        // the array indexes 0 to 4 and 16 to 17. Null in any field throws, because nothing here
        // passes through checkString.
        return tabField(getRecordType()) + // Record type
                tabField(this.versionId) +
                tabField(this.classId) +
                tabField(this.year) +
                tabField(this.keyId) +
                getTabs(11) + // Place holder fields
                tabField(this.element) +
                tabField(this.elementItem) +
                getTabs(13) + // Place holder fields
                "\n" // Final <cr>
                ;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public String getElementItem() {
        return elementItem;
    }

    public void setElementItem(String elementItem) {
        this.elementItem = elementItem;
    }
}
